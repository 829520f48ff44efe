import javax.microedition.midlet.MIDlet;

/**
 * Tells ToeJugglingMIDlet.startMainApp which way to go: 1 once the player has asked to exit
 * (ExitTask), 0 until then.
 */
public class AppLauncher {
  /**
   * Only ExitTask sets this to 1; nothing shown sets it back to 0.
   */
  static byte result = 0;

  /**
   * The midlet argument is not read; the answer is the static result alone.
   */
  public static byte check(MIDlet midlet) {
    return result;
  }
}
