import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service: it shows no ads. showAtStart hands on to the MIDlet's
 * startMainApp() as the service does once its start ad is over; showAtEnd shows nothing.
 */
public class VservManager {
  private final MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config) {
    this.midlet = midlet;
  }

  public void showAtStart() {
    ((ToeJugglingMIDlet) midlet).startMainApp();
  }

  public void showAtEnd() {
  }
}
