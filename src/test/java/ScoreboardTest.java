/*
 * Runs a sequence of games in name order, each step starting where the previous one left the game.
 * The steps cover name entry with nothing stored, a board load with no server listening, and a
 * submission once ScoreServer runs on Phone.port seeded with six scores. They then page that board
 * and restart, after which the stored name must come back. The steps depend on one another, so
 * none can run alone or out of order.
 */
import static org.junit.Assert.*;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Name entry, score submission and the scoreboard, one game after another, with the score server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreboardTest {
  static ScoreGame game;

  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu(Phone.BACK);
    game = Phone.game;
  }

  /**
   * Reads the whole reply body as one token, since the \A delimiter matches only at the start of
   * input.
   */
  static String get(String path) throws Exception {
    Scanner in = new Scanner(new URL("http://localhost:" + Phone.port + path).openStream(), "UTF-8");
    String reply = in.useDelimiter("\\A").next();
    in.close();
    return reply;
  }

  /** Plays a game from the main menu and lets the ball drop: the score screen, then what NameEntryTask opens. */
  static void gameOver(int expectedScreen) {
    Phone.waitFor(() -> game.screenState == 1);
    Phone.startGame();
    Phone.kickUp();
    Phone.waitFor(() -> game.screenState == 15);
    // Waiting for screen 15 first makes the second wait see the screen that follows the score
    // screen: 11 when no name is stored, 12 otherwise.
    Phone.waitFor(() -> game.screenState == expectedScreen);
  }

  @Test
  public void step1_withNoNameStoredTheNameEntryTakesTheNameAndSubmitStoresIt() {
    gameOver(11);
    for (char c : "Zoë Annx".toCharArray()) {
      Phone.press(c);
    }
    // The star key deletes the last character, dropping the typed x.
    Phone.press('*');
    assertEquals("Zoë Ann", TextEntryScreen.inputText);
    assertTrue(Phone.paintTexts(game).contains("Zoë Ann"));
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> game.menuIndex == 3);
    Phone.press(Phone.UP);
    Phone.waitFor(() -> game.menuIndex == 0);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 1);
    // After the submit the name must be kept in record 8, which the later steps rely on to skip
    // name entry.
    assertNotNull(game.readRecord(8));
  }

  @Test
  public void step2_withTheServerDownTheBoardShowsNoEntries() {
    // No server listens yet, so the board load fails and shows string 32 rather than any entry.
    gameOver(12);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 9);
    assertTrue(game.loadFailed);
    List<String> texts = Phone.paintTexts(game);
    assertTrue(texts.contains(game.getString(32)));
    assertFalse(texts.contains("Zoë An"));
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void step3_theSubmissionSendsTheStoredNameAndOpensTheBoardOnThePlayersRank() throws Exception {
    ScoreServer.start(Phone.port);
    // Seeds p10 to p60, so the player's score of 0 later ranks seventh of seven.
    for (int points = 10; points <= 60; points += 10) {
      get("/updatescore?name=p" + points + "&score=" + points);
    }
    gameOver(12);
    while (game.menuIndex < 1) {
      Phone.press(Phone.DOWN);
    }
    assertTrue(game.scrollOffset > 0);
    // FIRE flips the marked option: the news choice goes off, then terms acceptance goes off. OK
    // is then refused and screen 12 stays, until FIRE accepts the terms again.
    Phone.press(Phone.FIRE);
    assertFalse(game.newsOptIn);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertFalse(game.termsAccepted);
    Phone.press(Phone.OK);
    Phone.sleep(300);
    assertEquals(12, game.screenState);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.OK);
    Phone.waitFor(() -> game.screenState == 9);
    // Seven scores put entries 5 and 6 on page 1. The board opens there because rank 7 becomes
    // index 6.
    assertEquals("7~p10:10~Zoë Ann:0~", get("/getscore?page=1"));
    assertEquals(1, game.pageIndex);
    Phone.waitFor(() -> game.lastScreen == 9);
    Phone.sleep(300);
    List<String> texts = Phone.paintTexts(game);
    assertTrue(texts.contains("YOUR RANK 7"));
    assertTrue(texts.contains("7"));
    // The board shows the name clipped to six characters.
    assertTrue(texts.contains("Zoë An"));
    assertTrue(texts.contains("10"));
  }

  @Test
  public void step4_leftAndRightPageWhileThereIsAPage() {
    // With seven scores page 1 is the last, so RIGHT keeps it; LEFT on page 0 likewise stays put.
    Phone.press(Phone.RIGHT);
    Phone.sleep(200);
    assertEquals(1, game.pageIndex);
    Phone.press(Phone.LEFT);
    Phone.waitFor(() -> game.pageIndex == 0 && game.loaded && ScoreGame.scores.length == 5);
    assertTrue(Phone.paintTexts(game).contains("p60"));
    Phone.press(Phone.LEFT);
    Phone.sleep(200);
    assertEquals(0, game.pageIndex);
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> game.pageIndex == 1 && game.lastPage && ScoreGame.scores.length == 2);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> game.screenState == 1);
  }

  @Test
  public void step5_theStoredNameSurvivesARestart() throws Exception {
    Phone.restart();
    game = Phone.game;
    // Clearing the static field makes the name seen after the game come from storage rather than
    // from step1's typing.
    TextEntryScreen.inputText = "";
    Phone.toMenu(Phone.BACK);
    gameOver(12);
    assertEquals("Zoë Ann", TextEntryScreen.inputText);
  }
}
