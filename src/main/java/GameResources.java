/**
 * Resource names shared by the game's screens.
 */
public interface GameResources {
  /** The rect tables of the three player sets; all of them cut the same player sheet. */
  String PLAYER_FILES[] = { "/player0.txt", "/player1.txt", "/player2.txt" };
}
