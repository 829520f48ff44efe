import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds (0 the splash music, 1 every fifth point, 2 a hit) while the game's
 * sound is on; each play starts a new player, and stop() stops the one playing. A phone that
 * cannot play them goes on without sound.
 */
public class SoundManager {
  private final ScoreGame game;
  private byte sounds[][];
  Player playing;

  SoundManager(ScoreGame game) {
    this.game = game;
  }

  public void init() {
    sounds = new byte[3][];
    for (int i = 0; i < sounds.length; i++) {
      // A missing file leaves a null entry. Playing it then fails inside play's catch.
      sounds[i] = ResourceLoader.readBytes("/sound" + i + ".wav");
    }
  }

  public void play(int id) {
    // With sound off, or before init, no player is made and playing keeps its last value.
    if (!game.soundOn || sounds == null) {
      return;
    }
    try {
      // Each call makes a new Player. stop() reaches only the most recent one.
      playing = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/x-wav");
      playing.start();
    }
    catch (Throwable t) {
    }
  }

  public void stop() {
    try {
      if (playing != null) {
        playing.stop();
      }
    }
    catch (Throwable t) {
    }
  }
}
