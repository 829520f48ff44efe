import java.util.TimerTask;

/** Closes the MIDlet once its end ad has been asked for. */
public class StartupTask extends TimerTask {
  private final ToeJugglingMIDlet midlet;

  StartupTask(ToeJugglingMIDlet midlet) {
    this.midlet = midlet;
  }

  public void run() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }
}
