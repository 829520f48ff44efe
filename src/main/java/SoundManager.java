import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds (0 the splash music, 1 every fifth point, 2 a hit) while the game's
 * sound is on. A phone that cannot play them goes on without sound.
 */
public class SoundManager {
  private final ScoreGame game;
  private Player players[];

  SoundManager(ScoreGame game) {
    this.game = game;
  }

  public void init() {
    players = new Player[3];
    for (int i = 0; i < players.length; i++) {
      try {
        players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sound" + i + ".wav"), "audio/x-wav");
        players[i].realize();
      }
      catch (Throwable t) {
        players[i] = null;
      }
    }
  }

  public void play(int id) {
    if (!game.soundOn || players == null || players[id] == null) {
      return;
    }
    try {
      players[id].start();
    }
    catch (Throwable t) {
    }
  }

  public void stop() {
    for (int i = 0; players != null && i < players.length; i++) {
      try {
        if (players[i] != null) {
          players[i].stop();
        }
      }
      catch (Throwable t) {
      }
    }
  }
}
