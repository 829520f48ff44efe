import static org.junit.Assert.*;

import org.junit.Test;

/** A display wider than 240 pixels (the phone slid open) shows the slide-back message. */
public class WideDisplayTest {
  @Test
  public void wideDisplayShowsTheSlideBackMessageInsteadOfTheScreens() throws Exception {
    Phone.start("--resizableDevice", "320", "240");
    assertEquals(320, Phone.game.getWidth());
    assertTrue(Phone.paintTexts(Phone.game).contains("back to resume"));
    // At 320 pixels, wider than 240, the game stays on screen 0 with only the message.
    assertEquals(0, Phone.game.screenState);
  }
}
