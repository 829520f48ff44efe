/** The exit asked for on the exit question: the MIDlet's start path now closes the game. */
public class ExitTask extends GameTask {
  ExitTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    // This must be set before startMainApp, which decides through AppLauncher.check.
    AppLauncher.result = 1;
    ((ToeJugglingMIDlet) game.midlet).startMainApp();
  }
}
