/**
 * Half a second into the score screen, if it still shows: with no name stored the name entry
 * opens, with one stored the score submission.
 */
public class NameEntryTask extends GameTask {
  NameEntryTask(ScoreGame game) {
    super(game);
  }

  public void run() {
    // State 15 is the score screen. If it has been left meanwhile, nothing happens.
    if (game.screenState == 15) {
      game.persistName((byte) 1);
      game.screenState = game.hasName ? 12 : 11;
    }
  }
}
