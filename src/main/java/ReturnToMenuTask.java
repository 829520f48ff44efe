/** Back on the exit question: the main menu. */
public class ReturnToMenuTask extends GameTask {
  ReturnToMenuTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    // State 1 is the main menu. The repaint shows it without waiting for the loop.
    game.screenState = 1;
    game.repaintIfNeeded();
  }
}
