/*
 * Checks the start sequence and main menu of a MIDlet started once for the class, which reaches
 * screen 1 with BACK answering the sound question. A @Before step brings each test back to screen
 * 1 with the marker at 0, since JUnit does not fix the order here and tests leave the marker
 * elsewhere. The tests cover the wrapping four-item menu, the sound label, the help screens, the
 * exit question and a pause and resume.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the main menu, HELP, and the exit question's back (the MIDlet started with sound off). */
public class StartTest {
  static ScoreGame game;

  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu(Phone.BACK);
    game = Phone.game;
  }

  @Before
  public void atTheTopOfTheMenu() {
    Phone.waitFor(() -> game.screenState == 1);
    // UP steps the marker back one item at a time, so this loop stops on 0.
    while (game.menuIndex != 0) {
      Phone.press(Phone.UP);
    }
  }

  @Test
  public void loadingThenSoundQuestionBackLeavesSoundOffThenSplashThenMenu() {
    assertFalse(game.soundOn);
    assertEquals(1, game.screenState);
  }

  @Test
  public void menuMarkerWrapsAndSoundFlipsItsLabel() {
    // UP at 0 wraps to the last item, 3, and DOWN from 3 wraps back to 0.
    Phone.press(Phone.UP);
    Phone.waitFor(() -> game.menuIndex == 3);
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> game.menuIndex == 0);
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> game.menuIndex == 1);
    assertTrue(Phone.paintTexts(game).contains("SOUND OFF"));
    // OK on item 1 flips the sound, and the item's label follows the flag.
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.soundOn);
    assertTrue(Phone.paintTexts(game).contains("SOUND ON"));
    Phone.press(Phone.OK);
    Phone.waitFor(() -> !game.soundOn);
  }

  @Test
  public void helpScreensScrollShowTheVersionAndGoBack() {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 7);
    // Help items 0, 1 and 2 open screens 8, 3 and 4. The marker must be back on 0 each time screen
    // 7 returns, since the DOWN count starts from there.
    int screens[] = { 8, 3, 4 };
    for (int item = 0; item < 3; item++) {
      Phone.waitFor(() -> game.menuIndex == 0);
      for (int i = 0; i < item; i++) {
        Phone.press(Phone.DOWN);
      }
      Phone.press(Phone.OK);
      final int screen = screens[item];
      Phone.waitFor(() -> game.screenState == screen);
      if (screen == 8) {
        // Screen 8 needs more than eight wrapped lines to scroll: DOWN moves down eight lines and
        // UP returns to the top.
        Phone.waitFor(() -> game.wrappedLines > 8);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.scrollOffset == 8);
        Phone.press(Phone.UP);
        Phone.waitFor(() -> game.scrollOffset == 0);
      }
      if (screen == 4) {
        assertTrue(Phone.paintTexts(game).contains("Version 1.0.0"));
      }
      Phone.press(Phone.BACK);
      Phone.waitFor(() -> game.screenState == 7);
    }
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void exitQuestionBackReturnsToTheMenu() {
    Phone.press(Phone.UP);
    Phone.waitFor(() -> game.menuIndex == 3);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 5);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
    // After the wait the screen must still be 1 and the same MIDlet current, so the question's
    // BACK does not also end the MIDlet.
    Phone.sleep(700);
    assertEquals(1, game.screenState);
    assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void pauseAndResumeKeepTheSameCanvasWithoutAStartAd() throws Exception {
    // Pausing and resuming must keep this canvas current and must not make AppLauncher.check
    // return 1. The marker then moving by one, wrapping with % 4, shows keys still reach the game.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertSame(game, Display.getDisplay(Phone.midlet).getCurrent());
    assertNotEquals(1, AppLauncher.check(Phone.midlet));
    int index = game.menuIndex;
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> game.menuIndex == (index + 1) % 4);
  }
}
