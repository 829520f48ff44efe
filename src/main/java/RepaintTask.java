/** Redraws the canvas: once the pause menu has opened, and after every tenth point. */
public class RepaintTask extends GameTask {
  RepaintTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    // Nothing is drawn while the canvas is not shown.
    game.repaintIfNeeded();
  }
}
