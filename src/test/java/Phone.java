import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet headless in MicroEmulator's Large device, its .jad's score server pointed at
 * a ScoreServer on a free port of this machine, and presses the phone's keys.
 */
class Phone {
  /**
   * The emulator's key codes. -6 and -7 are the soft keys that BaseCanvas maps to 27 and 29.
   */
  static final int OK = -6, BACK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
  static ToeJugglingMIDlet midlet;
  static ScoreGame game;
  static int port;

  static void start(String... deviceArgs) throws Exception {
    // Port 0 lets the system pick a free port, which is released again for the score server.
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    File jad = File.createTempFile("toe-juggling", ".jad");
    jad.deleteOnExit();
    String text = new String(Files.readAllBytes(Paths.get("target/toe-juggling.jad")), "UTF-8");
    FileOutputStream out = new FileOutputStream(jad);
    // Points the .jad's score server address at this run's port.
    out.write(text.replace("localhost:8765", "localhost:" + port).getBytes("UTF-8"));
    out.close();
    String device[] = deviceArgs.length > 0 ? deviceArgs
        : new String[] { "--device", "org/microemu/device/large/device.xml" };
    // One flag, the device arguments, then five fixed arguments, hence six more than the device
    // arguments.
    String args[] = new String[device.length + 6];
    args[0] = "--usesystemclassloader";
    System.arraycopy(device, 0, args, 1, device.length);
    System.arraycopy(new String[] { "--rms", "memory", "ToeJugglingMIDlet", "--propertiesjad", jad.getPath() },
        0, args, device.length + 1, 5);
    Headless.main(args);
    attach();
  }

  /** Closes the MIDlet and starts it again in the same emulator, as its launcher does. */
  static void restart() throws Exception {
    MIDletBridge.getMIDletAccess().destroyApp(true);
    // getDeclaredMethod with setAccessible reaches startMidlet although it is not public.
    Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
    startMidlet.setAccessible(true);
    startMidlet.invoke(MIDletBridge.getMicroEmulator(), ToeJugglingMIDlet.class, MIDletBridge.getMIDletAccess());
    attach();
  }

  static void attach() {
    midlet = (ToeJugglingMIDlet) MIDletBridge.getCurrentMIDlet();
    // Waits up to 10 s for the game canvas to become current.
    long end = System.currentTimeMillis() + 10000;
    while (!(Display.getDisplay(midlet).getCurrent() instanceof ScoreGame) && System.currentTimeMillis() < end) {
      sleep(20);
    }
    game = (ScoreGame) Display.getDisplay(midlet).getCurrent();
  }

  /** Starts the MIDlet and answers the sound question and the splash: the main menu shows. */
  static void startToMenu(int soundKey) throws Exception {
    start();
    toMenu(soundKey);
  }

  static void toMenu(int soundKey) {
    // The sound question is 14 and the splash 13.
    waitFor(() -> game.screenState == 14);
    press(soundKey);
    waitFor(() -> game.screenState == 13);
    press(OK);
    waitFor(() -> game.screenState == 1);
  }

  /** Presses a key once the current screen has been set up (its first frame painted). */
  static void press(int keyCode) {
    // Waits until the current screen has painted its first frame.
    waitFor(() -> game.lastScreen == game.screenState);
    game.keyPressed(keyCode);
    // Holding 150 ms spans several 40 ms frames, so a flushFrame sees the press. The 100 ms after
    // release lets the screen act on it.
    sleep(150);
    game.keyReleased(keyCode);
    sleep(100);
  }

  static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // Reports the screen it stuck on.
        throw new AssertionError("timed out; screen " + game.screenState);
      }
      sleep(20);
    }
  }

  static AnimatedPart player() {
    return game.playerSprites[game.playerFrame];
  }

  /** PLAY, then OK on the player choice once its prompt is in: the game opens. */
  static void startGame() {
    press(OK);
    waitFor(() -> game.screenState == 10 && game.promptSprite.getFrameId() == 1);
    press(OK);
    waitFor(() -> game.screenState == 2);
  }

  /** OK on the opening prompt: the kick-up plays, then play (the idle frame 2). */
  static void kickUp() {
    waitFor(() -> game.promptSprite.getFrameId() == 1);
    press(OK);
    waitFor(() -> player().getFrameId() == 2);
  }

  /**
   * Paints one frame of the canvas off screen and returns the strings it drew from a point on the
   * display; like MIDP's Graphics, it refuses an anchor with no vertical part.
   */
  static List<String> paintTexts(BaseCanvas canvas) {
    final List<String> texts = new ArrayList<String>();
    J2SEMutableImage image = new J2SEMutableImage(320, 320);
    java.awt.Graphics2D g = (java.awt.Graphics2D) image.getImage().getGraphics();
    g.setClip(0, 0, 320, 320);
    canvas.paint(new J2SEDisplayGraphics(g, image) {
      public void drawString(String s, int x, int y, int anchor) {
        // Anchor 0 is let through, as MIDP allows it.
        if (anchor != 0 && (anchor & (TOP | BOTTOM | BASELINE)) == 0) {
          throw new IllegalArgumentException("anchor " + anchor);
        }
        // Counts only strings that start left of the canvas's right edge.
        if (x < canvas.getWidth()) {
          texts.add(s);
        }
        super.drawString(s, x, y, anchor);
      }
    });
    return texts;
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException e) {
      // An interrupt fails the test instead of being swallowed.
      throw new RuntimeException(e);
    }
  }
}
