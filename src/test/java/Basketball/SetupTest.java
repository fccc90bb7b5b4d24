/*
 * Drives one shared game through the single-match set-up screens and the team editor by sending
 * named keys through HeadlessDriver, then checks the screen name and state fields after each step.
 * The tests run in the order of their Order annotations, and each starts where the previous one
 * left the screens. The chosen teams, the match options and the saved player name therefore carry
 * from one test to the next. Some tests set fields directly and call one method to check a rule
 * without the screens; the last ones start a match and watch the running loop.
 */
package Basketball;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs J9-J15: the single-match set-up screens and the team editor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SetupTest {
    /**
     * Set once before any test runs and never reset, so each test relies on the screen and data
     * the test before it left.
     */
    static MainPRG game;

    @BeforeAll
    static void start() throws Exception {
        game = HeadlessDriver.toMainMenu();
    }

    /**
     * Sends the named keys one after another, in the order given.
     */
    static void keys(String... names) throws Exception {
        for (String n : names) HeadlessDriver.key(n);
    }

    @Test @Order(1)
    void homeAwayChoosesTheUsersSide() throws Exception {
        keys("ENTER");
        assertEquals("homeaway", game.nextScreen);
        // DOWN clears isUser (the away side) and UP sets it again; F2 then backs out to the main
        // menu without going further.
        keys("DOWN");
        assertFalse(game.court.isUser);
        keys("UP");
        assertTrue(game.court.isUser);
        keys("F2");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(2)
    void selectFlagPicksTwoTeamsWithTheirRatingAndKits() throws Exception {
        // ENTER reopens the home/away choice, DOWN picks away and ENTER confirms it, reaching the
        // team picker.
        keys("ENTER", "DOWN", "ENTER");
        assertEquals("selectflag", game.nextScreen);
        // Two steps right and one back leave the cursor one step right of where it started, on 2.
        keys("RIGHT", "RIGHT", "LEFT");
        assertEquals(2, game.court.pairs[0], "Left undoes Right");
        // RIGHT takes 2 to 3, and the DOWN/UP pair cancels out, leaving 3.
        keys("RIGHT", "DOWN", "UP");
        assertEquals(3, game.court.pairs[0], "Up undoes Down, a row of four");
        // With the cursor on team 3 the bar equals teamRatings[2], so the rating index is one less
        // than the cursor value.
        assertEquals(game.teamRatings[2], game.shownRating, "the rating bar shows the team under the cursor");
        // ENTER fixes the first pick, DOWN moves the second cursor, and F2 backs out to the first
        // pick again.
        keys("ENTER", "DOWN", "F2");
        assertEquals(game.teamRatings[2], game.shownRating, "back at the first pick, the bar shows its rating");
        // ENTER re-confirms the first pick, DOWN moves the second cursor and ENTER confirms it,
        // landing on team 5.
        keys("ENTER", "DOWN", "ENTER");
        assertEquals("matchoption", game.nextScreen);
        assertEquals(5, game.court.pairs[1]);
        assertEquals(5, game.court.userTeam, "playing away, the user has the second pick");
        assertNotEquals(game.court.shadowColors[0], game.court.shadowColors[1]);
    }

    @Test @Order(3)
    void matchOptionSetsLengthAndLevelThenLoadsBothRosters() throws Exception {
        // court.fouls holds the chosen level, as test 13 also relies on; quarterLengthIndex
        // selects the quarter length from quarterMinutes.
        keys("DOWN", "RIGHT", "UP");
        assertEquals(4, game.court.quarterMinutes[game.court.quarterLengthIndex]);
        assertEquals(2, game.court.fouls);
        // Confirming the options loads both rosters, players[0] for the first pick and players[1]
        // for the second.
        keys("ENTER");
        assertEquals("matchmenu", game.nextScreen);
        assertTrue(game.court.players[0][0].name.startsWith("Bears"));
        assertTrue(game.court.players[1][0].name.startsWith("Eagles"));
    }

    @Test @Order(4)
    void formationChangesAndSwapsTheLineUp() throws Exception {
        keys("RIGHT", "ENTER");
        assertEquals("formation", game.nextScreen);
        keys("DOWN");
        assertEquals(1, game.court.formation);
        // Copies the mesh's source coordinates under formation 1 so the next change can be
        // measured against them.
        int[] across = game.mesh.sourceX.clone(), along = game.mesh.sourceZ.clone();
        keys("DOWN");
        assertEquals(2, game.court.formation);
        // Points 40 to 44 are the five formation points, the same ones formationDrawn checks. Each
        // must move at least 300 as the sum of its across and along changes; a move of 200 across
        // and 100 along just passes.
        for (int i = 40; i < 45; i++) {
            assertTrue(Math.abs(across[i] - game.mesh.sourceX[i]) + Math.abs(along[i] - game.mesh.sourceZ[i]) >= 300, "/dat/t2 moves point " + i + " clearly");
        }
        // Side 1 is the user's team here, since the user took the second pick.
        String a = game.court.players[1][1].name, b = game.court.players[1][2].name;
        // This sequence picks two line-up rows and swaps them, so the two names recorded above
        // trade places.
        keys("ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER");
        assertEquals(b, game.court.players[1][1].name);
        assertEquals(a, game.court.players[1][2].name);
        keys("F2");
        assertEquals("matchmenu", game.nextScreen);
    }

    @Test @Order(5)
    void quitFromTheMatchMenuAsksFirst() throws Exception {
        // From the formation entry, RIGHT moves the match menu to row 3, the quit item.
        keys("RIGHT");
        assertEquals(3, game.matchMenuRow);
        // The first ENTER only raises the prompt and leaves the screen unchanged; the second
        // confirms and goes to the main menu.
        keys("ENTER");
        assertTrue(game.confirmPrompt, "the confirmation prompt is up");
        assertEquals("matchmenu", game.nextScreen);
        keys("ENTER");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(6)
    void teamEditOpensTheChosenTeam() throws Exception {
        keys("RIGHT", "RIGHT", "ENTER");
        assertEquals("teamedit", game.nextScreen);
        // RIGHT and DOWN move the team grid's cursor, and ENTER opens that team (6) in the player
        // editor, loaded into players[0].
        keys("RIGHT", "DOWN", "ENTER");
        assertEquals("playeredit", game.nextScreen);
        assertEquals(6, game.editedTeam);
        assertTrue(game.court.players[0][0].name.startsWith("Hawks"));
    }

    @Test @Order(7)
    void playerEditTypesANameAndSavesTheTeam() throws Exception {
        // RIGHT moves to the second player and ENTER starts name entry.
        keys("RIGHT", "ENTER");
        assertTrue(game.editMode);
        for (int i = 0; i < 8; i++) keys("LEFT");
        // Multi-tap entry: two quick presses of 2 give B, the 1.5 s pause commits it, and one
        // press of 3 gives D, making BD.
        keys("2", "2");
        Thread.sleep(1500);
        keys("3");
        assertEquals("BD", game.court.players[0][1].name);
        // The grid cursor's two fields are saved here and later combined as first * 4 + second, so
        // the check passes for any cell with the same combined index.
        int row = game.gridColumn, column = game.gridRow;
        // Leaving the editor saves the team; waitFor polls up to 5 s for the grid screen.
        keys("DOWN", "F2");
        HeadlessDriver.waitFor("the team grid", 5000, () -> game.nextScreen == "teamedit");
        // Gives the game another half second after the screen change before editMode is checked.
        Thread.sleep(500);
        assertFalse(game.editMode);
        assertEquals(row * 4 + column, game.gridColumn * 4 + game.gridRow, "the grid's cursor stays on the team edited");
    }

    // The rules the screens rest on.

    @Test @Order(8)
    void theSecondPickSkipsTheFirstTeam() {
        // Cursor 1 means the second pick is moving. The first pick holds team 2 and the second
        // cursor is on 1, so one step right would land on 2; it is skipped and the cursor lands on
        // 3.
        game.court.cursor = 1;
        game.court.pairs[0] = 2;
        game.court.pairs[1] = 1;
        game.moveTeamCursorRight();
        assertEquals(3, game.court.pairs[1]);
    }

    @Test @Order(9)
    void aSwapRefusesAnInjuredPlayer() {
        // Readies a swap on the user's side: the roster cursor is on, the first slot of the pick
        // is empty, and the slot's row points at player 3, who is made injured.
        game.court.isUser = true;
        game.rosterCursorOn = true;
        game.rosterPick = 0;
        game.rosterRows[0] = 3;
        game.court.players[0][3].injuries = 2;
        game.confirmFormation();
        assertEquals(0, game.rosterPick, "the injured player is not taken");
        // Clears the injury so later tests see a healthy player.
        game.court.players[0][3].injuries = 0;
    }

    @Test @Order(10)
    void theSavedNameIsWhatAMatchLoads() {
        // Reading team 6's records into players[1] shows the name saved in test 7 next to an
        // untouched neighbour.
        game.court.loadTeamRecords(6, false);
        assertEquals("BD", game.court.players[1][1].name);
        assertEquals("Hawks 3", game.court.players[1][2].name);
    }

    @Test @Order(11)
    void theEditorOpensTheSavedTeam() throws Exception {
        // From the team grid, ENTER reopens the player editor on the same team.
        keys("ENTER");
        assertEquals("playeredit", game.nextScreen);
        String name = game.court.players[0][1].name;
        keys("F2");
        HeadlessDriver.waitFor("the team grid", 5000, () -> game.nextScreen == "teamedit");
        keys("F2");
        // Waits for the main menu and for backToMenu to clear before the saved name is checked.
        HeadlessDriver.waitFor("the main menu", 5000, () -> game.nextScreen == "mainmenu" && !game.backToMenu);
        assertEquals("BD", name, "the name saved on leaving the editor");
    }

    /** True when frames on the screen (court drawn) show the five formation points as dots where they project as each is painted. */
    static boolean formationDrawn() throws Exception {
        // Counts frames that show all five points. A frame where point 0 is not the dot colour is
        // skipped as not showing the court; one frame with a missing formation point fails at
        // once. Of 20 looks taken 30 ms apart, more than 5 must pass.
        int frames = 0;
        for (int attempt = 0; attempt < 20; attempt++, Thread.sleep(30)) {
            Boolean drawn = HeadlessDriver.look(img -> {
                // Turns a projected y into an image row: 24 minus the canvas centre y is added to
                // each projected value.
                int top = 24 - game.canvas.centerY;
                int[] a = game.mesh.projectedX, b = game.mesh.projectedY;
                if ((img.getRGB(a[0], top + b[0]) & 0xFFFFFF) != 0xC8C8C8) return null;
                for (int i = 40; i < 45; i++) {
                    if ((img.getRGB(a[i], top + b[i]) & 0xFFFFFF) != 0xC8C8C8) return false;
                }
                return true;
            });
            if (drawn == null) continue;
            if (!drawn) return false;
            frames++;
        }
        return frames > 5;
    }

    @Test @Order(12)
    void theLineUpShowsTheFormationPointsOnTheCourt() throws Exception {
        // From the main menu these ENTERs pass home/away and both team picks to reach the match
        // options.
        keys("ENTER", "ENTER", "ENTER", "ENTER");
        assertEquals("matchoption", game.nextScreen);
        // Sets the options, confirms them, and opens the formation screen from the match menu.
        keys("RIGHT", "DOWN", "DOWN", "DOWN", "ENTER", "RIGHT", "ENTER");
        assertEquals("formation", game.nextScreen);
        assertTrue(formationDrawn(), "formation " + game.court.formation);
        int[] across = game.mesh.sourceX.clone();
        keys("DOWN");
        assertFalse(java.util.Arrays.equals(across, game.mesh.sourceX));
        assertTrue(formationDrawn(), "formation " + game.court.formation);
        // F2 returns to the match menu, and LEFT then ENTER starts the match; the wait ends once
        // the loop runs and players[23] exists.
        keys("F2", "LEFT", "ENTER");
        HeadlessDriver.waitFor("the match loop", 30000, () -> game.matchRunning && game.players[23] != null);
    }

    @Test @Order(13)
    void theComputerPlaysAtTheChosenLevel() throws Exception {
        // no score yet: the computer's team plays at 50 - level * 8 (its chances and reach grow as the value falls)
        HeadlessDriver.waitFor("the AI at level " + game.court.fouls, 5000, () -> game.difficulty == 50 - (game.court.fouls << 3));
    }

    @Test @Order(14)
    void atTheTipOffBothTeamsStandSpreadOverTheCourt() throws Exception {
        // A nonzero openingTeam marks the tip-off.
        HeadlessDriver.waitFor("the tip-off", 30000, () -> game.openingTeam != 0);
        // Holds the lowest and highest y seen for each side; both start at 0, so the minimum is
        // never above 0 and the maximum never below.
        int[][] across = new int[2][2];
        // Samples every 100 ms for 3 s.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Players 1 to 22 are split by i / 12: 1 to 11 give side 0, and 12 to 22 give side 1.
            for (int i = 1; i <= 22; i++) {
                BasketballGameState q = game.players[i];
                if (!q.onCourt) continue;
                assertTrue(Math.abs(q.y) < game.sidelineY && Math.abs(q.x) < game.courtHalfLength,
                        "player " + i + " at " + q.x + "," + q.y);
                across[i / 12][0] = Math.min(across[i / 12][0], q.y);
                across[i / 12][1] = Math.max(across[i / 12][1], q.y);
            }
        }
        // Each side must reach below -500 and above 500 across the court.
        for (int[] team : across) assertTrue(team[0] < -500 && team[1] > 500, "spread across: " + team[0] + " to " + team[1]);
    }

    @Test @Order(15)
    void aTapOfRightAfterTheNameEntryIsAShortStep() throws Exception {
        // Waits until the user controls a player and no restart or whistle is under way, so the
        // key press moves him.
        HeadlessDriver.waitFor("the user's player", 30000, () -> game.teams[0].controlledPlayer > 0 && game.activeRestart == 0 && game.whistleTimer == 0);
        BasketballGameState me = game.players[game.teams[0].controlledPlayer];
        int x = me.x;
        // A 200 ms hold, then a second of waiting; by then his horizontal speed must be back to 0.
        HeadlessDriver.hold("RIGHT", 200);
        Thread.sleep(1000);
        assertEquals(0, me.velX, "he stops after a step from " + x + " to " + me.x);
    }
}
