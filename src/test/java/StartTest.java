import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu(Phone.BACK);
  }

  @Test
  public void soundQuestionBackLeavesSoundOff() {
    assertFalse(Phone.game.soundOn);
  }
}
