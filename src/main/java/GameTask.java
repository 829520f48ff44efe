import java.util.TimerTask;

/** A timer task that acts on the game. */
public abstract class GameTask extends TimerTask {
  /**
   * run comes on the Timer's thread, beside the canvas loop thread.
   */
  protected final ScoreGame game;

  GameTask(ScoreGame game) {
    this.game = game;
  }
}
