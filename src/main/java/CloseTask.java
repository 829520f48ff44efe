import java.util.TimerTask;

/** Closes the MIDlet once its end ad has been asked for. */
public class CloseTask extends TimerTask {
  private final ToeJugglingMIDlet midlet;

  CloseTask(ToeJugglingMIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * notifyDestroyed does not call destroyApp itself, so it is called first.
   */
  public void run() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }
}
