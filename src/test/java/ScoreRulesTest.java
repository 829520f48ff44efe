/*
 * Drives ScoreGame's score-board loading against a local HTTP server on Phone.port whose body and
 * delay come from the static fields reply and delay. Each test sets these before it triggers a
 * fetch. The tests check how the reply's count decides lastPage, when a reply counts as failed,
 * how a rank picks the page, and that a slow fetch still lets keys through.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** How the game reads the score server's replies, against a server that answers what the test sets. */
public class ScoreRulesTest {
  static ScoreGame game;
  /**
   * Read by the server's handler thread on each request, so a test must set it before the fetch
   * starts.
   */
  static String reply;
  static int delay;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    game = Phone.game;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Phone.port), 0);
    server.createContext("/", exchange -> {
      Phone.sleep(delay);
      byte body[] = reply.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    });
    server.start();
  }

  /**
   * reply is set before setMode(0) because the assertions right after the call expect the fetch
   * for this page to have used it.
   */
  static void load(int page, String text) {
    game.pageIndex = page;
    reply = text;
    game.setMode(0);
  }

  @Test
  public void countScoresOnPageFindsTheLastPage() {
    // Page 2 holds entries 10 to 14: a count of 12 or 15 ends within it, so lastPage is set, while
    // 16 leaves an entry beyond it.
    load(2, "12~k:2~l:1~");
    assertArrayEquals(new String[] { "k:2", "l:1" }, ScoreGame.scores);
    assertTrue(game.lastPage);
    load(2, "15~k:5~l:4~m:3~n:2~o:1~");
    assertEquals(5, ScoreGame.scores.length);
    assertTrue(game.lastPage);
    load(2, "16~k:6~l:5~m:4~n:3~o:2~");
    assertEquals(5, ScoreGame.scores.length);
    assertFalse(game.lastPage);
    assertFalse(game.loadFailed);
  }

  @Test
  public void aShortReplyFailsTheLoad() {
    // The count 7 calls for five entries on page 0 but only two arrive, so the load is marked
    // failed though it is still marked loaded.
    load(0, "7~a:7~b:6~");
    assertTrue(game.loadFailed);
    assertTrue(game.loaded);
  }

  @Test
  public void theRankPicksItsPage() {
    reply = "0~";
    game.setSelectedRank("7");
    // Rank text "7" becomes index 6, which lies on page 1 (6 / 5). Text that is not a number
    // leaves both values as they were.
    assertEquals(6, game.selectedRank);
    assertEquals(1, game.pageIndex);
    game.setSelectedRank("none");
    assertEquals(6, game.selectedRank);
    assertEquals(1, game.pageIndex);
  }

  @Test
  public void theBoardFetchesItsPageWithoutHoldingUpTheGame() {
    Phone.waitFor(() -> game.screenState == 14);
    reply = "0~";
    // The server holds each reply for 2000 ms, yet BACK must reach screen 1 within 1500 ms.
    // Afterwards delay is reset and the fetch waited out, so it cannot spill into another test.
    delay = 2000;
    game.loaded = false;
    game.screenState = 9;
    Phone.waitFor(() -> game.lastScreen == 9);
    long start = System.currentTimeMillis();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
    assertTrue(System.currentTimeMillis() - start < 1500);
    delay = 0;
    Phone.waitFor(() -> game.loaded);
  }
}
