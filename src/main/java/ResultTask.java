/** Runs once the pause menu has opened: redraws the canvas. */
public class ResultTask extends GameTask {
  ResultTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    game.repaintIfNeeded();
  }
}
