/** Quitting from the pause menu: the game is reset. */
public class ResetGameTask extends GameTask {
  ResetGameTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    // Runs on the Timer's thread, not the canvas loop thread.
    game.resetGame();
  }
}
