/*
 * Drives one headless MIDlet through Phone's key presses, started once for the whole class with OK
 * as the sound answer. The tests share its ScoreGame, so each must leave it on the main menu with
 * the first entry selected, which the per-test wait checks before running. The player choice,
 * pause menu and score screen are reached by pressing keys and then waiting on screenState, the
 * player frame or the ball position.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Playing through the headless MIDlet (started with sound on): player choice, play, pause, sound. */
public class PlayTest {
  static ScoreGame game;

  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu(Phone.OK);
    game = Phone.game;
  }

  @Before
  public void atTheMenu() {
    // A test that ends anywhere else makes this wait throw after ten seconds.
    Phone.waitFor(() -> game.screenState == 1 && game.menuIndex == 0);
  }

  @Test
  public void playerChoiceCyclesAndWrapsBackGoesToMenuOkStartsAGame() {
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 10);
    // From player 0, LEFT wraps to 2, then RIGHT wraps 2 to 0, then 0 to 1.
    Phone.press(Phone.LEFT);
    Phone.waitFor(() -> game.playerFrame == 2);
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> game.playerFrame == 0);
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> game.playerFrame == 1);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
    Phone.startGame();
    assertEquals(0, game.score);
    Phone.kickUp();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    // UP from the first pause entry reaches the entry that leaves for the menu.
    Phone.press(Phone.UP);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void openingPromptThenKickUpThenArrowsStepThePlayerThenTheLostBallGivesTheScoreScreen() {
    Phone.startGame();
    assertTrue(Phone.paintTexts(game).contains(game.getString(16)));
    Phone.kickUp();
    Phone.press(Phone.RIGHT);
    // Each arrow steps the player 20 px (120 to 140 and back) and ends on the idle frame 2.
    Phone.waitFor(() -> Phone.player().getX() == 140 && Phone.player().getFrameId() == 2);
    Phone.press(Phone.LEFT);
    Phone.waitFor(() -> Phone.player().getX() == 120 && Phone.player().getFrameId() == 2);
    // With no hit, the falling ball ends the game on the score screen.
    Phone.waitFor(() -> game.screenState == 15);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 2);
    Phone.kickUp();
    Phone.waitFor(() -> game.screenState == 15);
    assertTrue(Phone.paintTexts(game).contains("SCORE 0"));
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void pauseMenuResumesTheSameGameFlipsSoundAndLeavesTheGame() {
    Phone.startGame();
    Phone.kickUp();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    int ballY = game.ballSprite.getY();
    // While paused, the ball must not move for 300 ms.
    Phone.sleep(300);
    assertEquals(ballY, game.ballSprite.getY());
    Phone.press(Phone.OK);
    // OK on the first entry resumes the same game, so the ball moves on from where it stopped.
    Phone.waitFor(() -> game.screenState == 2 && game.ballSprite.getY() != ballY);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> !game.soundOn);
    // The second OK on the sound entry turns sound back on for the other tests.
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.soundOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void systemPauseDuringPlayLandsOnThePauseMenuAndStartAppResumes() throws Exception {
    Phone.startGame();
    Phone.kickUp();
    MIDletBridge.getMIDletAccess().pauseApp();
    // No wait is needed, because pauseApp switches to the pause menu before returning.
    assertEquals(6, game.screenState);
    MIDletBridge.getMIDletAccess().startApp();
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> game.menuIndex == 1);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void soundPlaysOnlyWhileSoundIsOn() {
    // Cleared so that a non-null player can only come from the play call below.
    game.sound.playing = null;
    game.soundOn = false;
    game.sound.play(0);
    assertNull(game.sound.playing);
    game.soundOn = true;
    game.sound.play(0);
    assertNotNull(game.sound.playing);
  }
}
