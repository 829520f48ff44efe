/** Runs after every tenth point: redraws the canvas. */
public class BounceTask extends GameTask {
  BounceTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    game.repaintIfNeeded();
  }
}
