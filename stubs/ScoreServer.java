import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, on this machine: it keeps the submitted scores in
 * memory, best first. /updatescore?name=..&score=.. answers the new score's rank (from 1);
 * /getscore?page=N answers the number of scores, then the five entries of page N as name:points,
 * each part ending in '~'. A ';' ends the query (the phone's connection options follow it).
 * Run: java -cp target/classes ScoreServer [port] (8765 by default).
 */
public class ScoreServer implements HttpHandler {
  private final List<String> names = new ArrayList<String>();
  private final List<Long> points = new ArrayList<Long>();

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new ScoreServer());
    server.start();
    return server;
  }

  public static void main(String args[]) throws IOException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
  }

  public synchronized void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String reply;
    int status = 200;
    try {
      if (exchange.getRequestURI().getPath().endsWith("/updatescore")) {
        long score = Long.parseLong(query.get("score"));
        int rank = 0;
        while (rank < points.size() && points.get(rank) >= score) {
          rank++;
        }
        names.add(rank, query.get("name"));
        points.add(rank, score);
        reply = String.valueOf(rank + 1);
      }
      else if (exchange.getRequestURI().getPath().endsWith("/getscore")) {
        int page = Integer.parseInt(query.get("page"));
        StringBuilder out = new StringBuilder().append(points.size()).append('~');
        for (int i = page * 5; i < Math.min(page * 5 + 5, points.size()); i++) {
          out.append(names.get(i)).append(':').append(points.get(i)).append('~');
        }
        reply = out.toString();
      }
      else {
        status = 404;
        reply = "";
      }
    }
    catch (RuntimeException e) {
      status = 400;
      reply = "";
    }
    byte body[] = reply.getBytes("UTF-8");
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  static Map<String, String> parseQuery(String raw) throws IOException {
    Map<String, String> query = new HashMap<String, String>();
    if (raw == null) {
      return query;
    }
    int semicolon = raw.indexOf(';');
    for (String pair : (semicolon >= 0 ? raw.substring(0, semicolon) : raw).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return query;
  }
}
