import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT, then OK on the exit question: the end ad is asked for and the MIDlet closes. */
public class ExitTest {
  @Test
  public void exitClosesTheMidlet() throws Exception {
    // BACK on the sound question turns sound off.
    Phone.startToMenu(Phone.BACK);
    Phone.press(Phone.UP);
    Phone.press(Phone.OK);
    // UP then OK picks EXIT; state 5 is the exit question.
    Phone.waitFor(() -> Phone.game.screenState == 5);
    Phone.press(Phone.OK);
    // The MIDlet has closed once the bridge's current MIDlet is no longer this one.
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    assertEquals(1, AppLauncher.check(Phone.midlet));
  }
}
