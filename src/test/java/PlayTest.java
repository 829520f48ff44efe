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
    Phone.waitFor(() -> game.screenState == 1 && game.menuIndex == 0);
  }

  static AnimatedPart player() {
    return game.playerSprites[game.playerFrame];
  }

  /** PLAY, then OK on the player choice once its prompt is in: the game opens. */
  static void startGame() {
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 10 && game.promptSprite.getFrameId() == 1);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 2);
  }

  /** OK on the opening prompt: the kick-up plays, then play (the idle frame 2). */
  static void kickUp() {
    Phone.waitFor(() -> game.promptSprite.getFrameId() == 1);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> player().getFrameId() == 2);
  }

  @Test
  public void playerChoiceCyclesAndWrapsBackGoesToMenuOkStartsAGame() {
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 10);
    Phone.press(Phone.LEFT);
    Phone.waitFor(() -> game.playerFrame == 2);
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> game.playerFrame == 0);
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> game.playerFrame == 1);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
    startGame();
    assertEquals(0, game.score);
    kickUp();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    Phone.press(Phone.UP);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void openingPromptThenKickUpThenArrowsStepThePlayerThenTheLostBallGivesTheScoreScreen() {
    startGame();
    assertTrue(Phone.paintTexts(game).contains(game.getString(16)));
    kickUp();
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> player().getX() == 140 && player().getFrameId() == 2);
    Phone.press(Phone.LEFT);
    Phone.waitFor(() -> player().getX() == 120 && player().getFrameId() == 2);
    Phone.waitFor(() -> game.screenState == 15);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 2);
    kickUp();
    Phone.waitFor(() -> game.screenState == 15);
    assertTrue(Phone.paintTexts(game).contains("SCORE 0"));
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void pauseMenuResumesTheSameGameFlipsSoundAndLeavesTheGame() {
    startGame();
    kickUp();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    int ballY = game.ballSprite.getY();
    Phone.sleep(300);
    assertEquals(ballY, game.ballSprite.getY());
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 2 && game.ballSprite.getY() != ballY);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 6);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> !game.soundOn);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.soundOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void systemPauseDuringPlayLandsOnThePauseMenuAndStartAppResumes() throws Exception {
    startGame();
    kickUp();
    MIDletBridge.getMIDletAccess().pauseApp();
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
    game.sound.playing = null;
    game.soundOn = false;
    game.sound.play(0);
    assertNull(game.sound.playing);
    game.soundOn = true;
    game.sound.play(0);
    assertNotNull(game.sound.playing);
  }
}
