import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, on a game of the test's own (loaded through its loading screen and
 * then run frame by frame, as the loop runs it), and on the animation and frame classes.
 */
public class RulesTest {
  static ScoreGame game;
  static int ballStep;

  @BeforeClass
  public static void load() throws Exception {
    // This test's own ScoreGame is never shown, so it is updated and painted by hand.
    Phone.start();
    game = new ScoreGame(Phone.midlet);
    // Started, it stays on the loading screen, state 0, until painting moves it on.
    game.onStateChange(0);
    while (game.screenState == 0) {
      Phone.paintTexts(game);
    }
    // Sound on, so a hit leaves a player in sound.playing.
    game.soundOn = true;
  }

  static void frame() {
    // Update then paint, in the same order as the loop.
    game.update();
    Phone.paintTexts(game);
  }

  static AnimatedPart player() {
    return game.playerSprites[game.playerFrame];
  }

  /** A new game past its prompt and kick-up, the ball falling (ballStep: its sideways step). */
  static void play() {
    game.screenState = 2;
    game.resetGame();
    while (game.promptSprite.getFrameId() != 1) {
      frame();
    }
    // Pressed and released before the frame: the press still counts, since flushFrame takes the
    // pressed keys.
    game.keyPressed(Phone.OK);
    game.keyReleased(Phone.OK);
    while (player().getFrameId() != 2) {
      frame();
    }
    int x, y;
    // Frames run until the ball moves down. ballStep is its x change over that one frame.
    do {
      x = game.ballSprite.getX();
      y = game.ballSprite.getY();
      frame();
    }
    while (game.ballSprite.getY() <= y);
    ballStep = game.ballSprite.getX() - x;
  }

  /** Puts the ball so that the next frame brings its bottom centre to (x, y). */
  static void ballTo(int x, int y) {
    // The next frame adds ballStep to x.
    game.ballSprite.setX(x - ballStep);
    game.ballSprite.setY(y - 6);
  }

  @Test
  public void eachHitAreaGivesItsFrameAndHeightAPointAndTheHitSound() {
    // the player stands at x 120 with its feet at y 320
    int areas[][] = { { 120, 242, 8, 15 }, { 148, 270, 7, 15 }, { 158, 296, 4, 9 } };
    for (int i = 0; i < areas.length; i++) {
      play();
      game.sound.playing = null;
      ballTo(areas[i][0], areas[i][1]);
      frame();
      assertEquals(1, game.score);
      assertEquals(areas[i][2], player().getFrameId());
      assertEquals(areas[i][3], game.height);
      assertNotNull(game.sound.playing);
    }
    // the first kick of a game goes out slowly
    assertEquals(1, game.ballSpeedX);
    // a step's foot (area 2) gives the heel flick
    play();
    ballTo(158, 296);
    // The step comes in the same frame as the hit.
    game.keyPressed(Phone.RIGHT);
    game.keyReleased(Phone.RIGHT);
    frame();
    assertEquals(1, game.score);
    // The heel flick frame depends on which way the ball travels.
    assertEquals(ballStep > 0 ? 9 : 10, player().getFrameId());
    assertEquals(12, game.height);
  }

  @Test
  public void ballBelowTheScreenOrOffASideEndsTheGameWithTheScoreScreen() {
    play();
    // y 341 is below the 320-high screen. Frame 11 is the lost ball.
    ballTo(120, 341);
    frame();
    assertEquals(11, player().getFrameId());
    // Enough painted frames for the ending to reach the score screen.
    for (int i = 0; i < 17; i++) {
      Phone.paintTexts(game);
    }
    assertEquals(15, game.screenState);
    play();
    // Off the side the ball is moving toward.
    ballTo(ballStep > 0 ? 253 : -13, 200);
    frame();
    assertEquals(11, player().getFrameId());
  }

  @Test
  public void scoreMilestonesPlayTheSoundShowTheScoreAndRaiseTheSpeedBonus() {
    play();
    game.sound.playing = null;
    // The milestone is taken up when painting; a second paint must not take it again.
    game.score = 100;
    assertTrue(Phone.paintTexts(game).contains(" 100"));
    assertEquals(1, game.speedBonus);
    assertNotNull(game.sound.playing);
    game.sound.playing = null;
    Phone.paintTexts(game);
    assertEquals(1, game.speedBonus);
    assertNull(game.sound.playing);
  }

  static AnimatedPart part(int loops, int dx[], int interpolate) {
    int data[] = new int[dx.length];
    for (int i = 0; i < dx.length; i++) {
      // dX goes in bits 12-21 and interpolation only on segment 0. Every segment uses duration
      // index 0, 100 ms.
      data[i] = (dx[i] & 0x3FF) << 12 | (i == 0 ? interpolate : 0);
    }
    AnimatedPart part = new AnimatedPart();
    part.setFrameSet(new SpriteData(null, new int[] { (loops & 0x3F) << 10 | dx.length }, data,
        new int[dx.length], new int[] { 100 }));
    part.setFrame(0);
    return part;
  }

  @Test
  public void animationEndsOnItsLastSegmentWrapsWhenLoopingAndInterpolates() {
    AnimatedPart once = part(1, new int[] { 0, 10, 20 }, 0);
    assertTrue(once.advance(100));
    assertTrue(once.advance(100));
    // Once it has ended on its last segment, advance returns false and the part stays there.
    assertFalse(once.advance(100));
    assertFalse(once.advance(100));
    assertEquals(20, once.getX());
    assertEquals(2, once.getSegmentIndex());

    AnimatedPart looping = part(-1, new int[] { 0, 10 }, 0);
    for (int i = 0; i < 3; i++) {
      assertTrue(looping.advance(100));
    }
    // Each loop starts where the last one ended: 10, then 10, then 20.
    assertEquals(20, looping.getX());

    AnimatedPart smooth = part(-1, new int[] { 0, 10 }, 1);
    smooth.advance(50);
    // Halfway through the 100 ms between 0 and 10 gives 5.
    assertEquals(5, smooth.getX());
  }

  @Test
  public void theSizeFollowsTheFrameSet() {
    AnimatedPart part = new AnimatedPart();
    part.setFrameSet(game.sheets[0]);
    part.setFrame(0);
    assertEquals(40, part.getWidth(0));
    part.setFrame(3);
    assertEquals(24, part.getWidth(0));
    assertEquals(24, part.getHeight(0));
  }

  @Test
  public void frameOffsetsMirrorWithTheFlips() {
    // Offset -3, -8, size 10x20. Flip 2 gives -(-3+10) = -7 and flip 1 gives -(-8+20) = -12.
    FrameData frame = new FrameData(null, 0, new int[] { -3, -8, 10, 20 });
    assertEquals(-3, frame.getOffsetX(0));
    assertEquals(-7, frame.getOffsetX(2));
    assertEquals(-8, frame.getOffsetY(2));
    assertEquals(-12, frame.getOffsetY(1));
  }
}
