/*
 * Plays the cup mode end to end in the headless emulator by pressing keys and checking the game's
 * fields and the pixels on screen. The tests run in @Order and share one static game, so each one
 * starts on the screen where the one before it stopped. playRound forces the result of the user's
 * match by writing both scores and gameOver, then waits until every other pairing of the round has
 * been simulated. The bracket and grid saved in test 8 are compared again after the load in test
 * 11.
 */
package Basketball;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs J29-J39: the cup from the main menu's second item; the user's matches are ended from here. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CupTest {
    /**
     * One game for the whole class, started once in start(); later tests depend on earlier tests
     * having moved it through the menus.
     */
    static MainPRG game;
    /**
     * The cup state is taken once from game.court and read directly for the grid, bracket, stage
     * and pickCount.
     */
    static GameState cup;
    /**
     * Copy of cup.bracket made after saving; the load test must find it unchanged.
     */
    static int[] savedLog;
    static int[][] savedGrid;

    @BeforeAll
    static void start() throws Exception {
        game = HeadlessDriver.toMainMenu();
        cup = game.court;
    }

    static void keys(String... names) throws Exception {
        for (String k : names) HeadlessDriver.key(k);
    }

    /** Plays the round from the bracket: match options, Play, the user's match ended won or lost, the results. */
    static void playRound(boolean userWins) throws Exception {
        // Keeps the home TeamStats object of the previous match, so the wait below accepts only a
        // newly created one. It is null before the first match.
        TeamStats before = game.teams == null ? null : game.teams[0];
        keys("ENTER", "ENTER", "ENTER");
        HeadlessDriver.waitFor("the user's match", 30000, () -> game.matchRunning && game.teams[0] != before);
        // A change in crowdOffset is taken as proof that the match loop has run a frame before the
        // result is forced.
        int frame = game.crowdOffset;
        HeadlessDriver.waitFor("the match loop", 30000, () -> game.crowdOffset != frame);
        boolean home = cup.pairs[0] == cup.userTeam;
        // With home == userWins, the home side gets 60 exactly when the user's side should win.
        // For example, a user playing away who should win gives false == true, which is false, so
        // the home side gets 40 and the away side gets 60.
        game.teams[0].score = home == userWins ? 60 : 40;
        game.teams[1].score = home == userWins ? 40 : 60;
        game.gameOver = true;
        // Half of the teams still in the cup is the number of pairings, for example 16 >> 1 = 8 in
        // the first round. The progress bar must reach that number.
        int pairings = cup.pickCount >> 1;
        HeadlessDriver.waitFor("the other results", 30000, () -> !game.matchRunning
                && game.canvas.progressMax == pairings && game.canvas.progressValue == pairings);
        Thread.sleep(300);
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the bracket", 10000, () -> game.nextScreen == "eurocup");
    }

    static int rgb(BufferedImage img, int x, int y) {
        // Drops the alpha byte so the pixel can be compared with plain 0xRRGGBB constants.
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test @Order(1)
    void cupItemOpensNewOrLoadWithTitleAndSoftKeys() throws Exception {
        // Right moves to the second main-menu item, and Enter opens it.
        keys("RIGHT", "ENTER");
        assertEquals("newloadcup", game.nextScreen);
        assertTrue(game.newCup);
        HeadlessDriver.key("RIGHT");
        assertFalse(game.newCup, "Right chooses load");
        HeadlessDriver.key("LEFT");
        assertTrue(game.newCup, "Left chooses new");
        BufferedImage img = HeadlessDriver.shot();
        int h = img.getHeight();
        assertEquals(0x000000, rgb(img, 1, 8), "title bar");
        assertEquals(0xbd9a73, rgb(img, 2, 40), "page background");
        assertEquals(0xffffff, rgb(img, 0, h - 5), "soft-key label box");
    }

    @Test @Order(2)
    void randomGroupsFillTheGridWithAPresetLineOfGrp() throws Exception {
        HeadlessDriver.key("ENTER");
        assertEquals("cup_selectflag", game.nextScreen);
        assertTrue(game.choosingGroups);
        keys("DOWN", "DOWN");
        // Two Down presses from the first mode reach mode 3, the random groups.
        assertEquals(3, game.groupMode);
        HeadlessDriver.key("ENTER");
        assertTrue(game.choosingOwnTeam, "a full grid goes to choosing the team");
        StringBuilder line = new StringBuilder();
        // Joins the grid row by row (grid is indexed [col][row]) into 16 comma-separated team
        // numbers, the form of one line of /dat/grp.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) line.append(line.length() > 0 ? "," : "").append(cup.grid[col][row]);
        }
        InputStream in = MainPRG.class.getResourceAsStream("/dat/grp");
        // The delimiter \A matches only at the start of input, so next() returns the whole
        // resource as one string.
        String grp = new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        assertTrue(Arrays.asList(grp.split("\r\n")).contains(line.toString()), line.toString());
    }

    @Test @Order(3)
    void groupsFilledByHandTakeTheNextFreeTeamInEachCell() throws Exception {
        HeadlessDriver.key("F2");
        assertTrue(game.choosingGroups, "back to the group modes, grid cleared");
        assertEquals(0, cup.grid[0][0]);
        keys("UP", "ENTER");
        assertTrue(game.placingGroups);
        assertEquals(1, game.placingTeam, "the first team to place");
        keys("DOWN", "UP");
        assertEquals(1, game.placingTeam);
        // Each cell is chosen with Enter, cursor keys, Enter. At i = 4, 8 and 12, Down follows
        // Right to reach the next row, so the sixteenth team lands in grid[3][3].
        for (int i = 0; i < 16; i++) {
            HeadlessDriver.key("ENTER");
            if (i > 0) HeadlessDriver.key("RIGHT");
            if (i > 0 && i % 4 == 0) HeadlessDriver.key("DOWN");
            HeadlessDriver.key("ENTER");
            if (i == 0) {
                assertEquals(1, cup.grid[0][0]);
                HeadlessDriver.key("UP");
                // Team 1 is already placed, so Up from team 2 moves past it to 16.
                assertEquals(16, game.placingTeam, "Up skips the placed team 1");
                HeadlessDriver.key("DOWN");
                assertEquals(2, game.placingTeam);
            }
        }
        assertEquals(16, cup.grid[3][3]);
        assertTrue(game.choosingOwnTeam, "the full grid goes to choosing the team");
    }

    @Test @Order(4)
    void chosenAndConfirmedTeamStartsTheBracket() throws Exception {
        keys("RIGHT", "DOWN", "ENTER");
        assertFalse(game.choosingOwnTeam, "confirm state");
        HeadlessDriver.key("ENTER");
        assertEquals("eurocup", game.nextScreen);
        assertEquals(6, cup.userTeam);
        assertEquals(1, cup.stage);
        assertEquals(16, cup.pickCount);
        // Bracket slot 1 takes its team from grid cell [1][0].
        assertEquals(cup.grid[1][0], cup.bracket[1]);
    }

    @Test @Order(5)
    void bracketScrollsSidewaysAndFitsAboveTheSoftKeys() throws Exception {
        HeadlessDriver.key("DOWN");
        assertTrue(game.bracketScrollX < 0);
        while (game.bracketScrollX < 0) HeadlessDriver.key("UP");
        assertEquals(0, game.bracketScrollX);
        // Nine first-round row spacings plus a 5 pixel margin must stay above the soft-key line,
        // which is one font height above the bottom.
        assertTrue(game.rowSpacing[0] * 9 + 5 < game.canvas.canvasHeight - game.canvas.getFontHeight(), "last first-round row");
    }

    @Test @Order(6)
    void roundPlaysTheUserMatchAndSimulatesTheOthers() throws Exception {
        // Opens the pre-match menu and leaves it with F2. The cup screen must still follow.
        keys("ENTER", "ENTER", "F2", "ENTER");
        assertEquals("eurocup", game.nextScreen, "leaving the pre-match menu keeps the cup");
        HeadlessDriver.waitFor("the menu images", 10000, () -> !game.backToMenu);
        playRound(true);
        assertEquals(2, cup.stage);
        assertEquals(8, cup.pickCount);
        // Winners of the first round fill bracket[16 + i] for pairing i. Team 6 advances into slot
        // 18, the slot of pairing 2.
        assertEquals(6, cup.bracket[16 + 2], "the user's team advances");
    }

    @Test @Order(7)
    void winnersOfTheRoundAdvanceOnTheBracket() {
        for (int i = 0; i < 8; i++) {
            // The away team sits in the odd slot 2i+1 and wins only with the higher away score;
            // otherwise the home team in slot 2i wins. This matches the check below, which rules
            // out ties.
            int winner = cup.pairingScores[0][i] < cup.pairingScores[1][i] ? cup.bracket[2 * i + 1] : cup.bracket[2 * i];
            assertTrue(cup.pairingScores[0][i] != cup.pairingScores[1][i] && cup.pairingScores[0][i] > 0);
            assertEquals(winner, cup.bracket[16 + i], "pairing " + i);
        }
    }

    @Test @Order(8)
    void saveWritesTheCupIntoTheChosenSlot() throws Exception {
        HeadlessDriver.key("RIGHT");
        assertEquals("savegame", game.nextScreen);
        assertTrue(game.slotEmpty[1], "slot 1 empty");
        keys("DOWN", "ENTER");
        assertTrue(game.confirmPrompt, "confirmation");
        HeadlessDriver.key("ENTER");
        assertEquals("eurocup", game.nextScreen);
        assertFalse(game.slotEmpty[1]);
        assertEquals(6, game.slotTeam[1]);
        // clone() on a 2-D array copies only the outer array, so each grid row is cloned on its
        // own. This keeps the snapshot apart from later changes to the cup.
        savedLog = cup.bracket.clone();
        savedGrid = new int[][] {cup.grid[0].clone(), cup.grid[1].clone(), cup.grid[2].clone(), cup.grid[3].clone()};
    }

    @Test @Order(9)
    void quitTheCupAfterConfirmation() throws Exception {
        HeadlessDriver.key("F2");
        assertTrue(game.confirmPrompt);
        HeadlessDriver.key("ENTER");
        assertEquals("mainmenu", game.nextScreen);
        // Quitting clears the bracket, so the load below cannot pass on state left over from
        // before.
        assertEquals(0, cup.bracket[16]);
    }

    @Test @Order(10)
    void loadingAnEmptySlotDoesNothing() throws Exception {
        // Goes through the cup item and the load choice to the slot list; Up selects slot 0, which
        // stays empty.
        keys("RIGHT", "ENTER", "RIGHT", "ENTER", "UP");
        assertEquals("loadgame", game.nextScreen);
        assertEquals(0, game.saveSlot);
        assertTrue(game.slotEmpty[0]);
        HeadlessDriver.key("ENTER");
        assertFalse(game.confirmPrompt);
        assertEquals("loadgame", game.nextScreen);
    }

    @Test @Order(11)
    void savedCupLoadsBackToTheSameTeamRoundAndBracket() throws Exception {
        keys("DOWN", "ENTER", "ENTER");
        assertEquals("eurocup", game.nextScreen);
        assertEquals(6, cup.userTeam);
        assertEquals(2, cup.stage);
        assertEquals(8, cup.pickCount);
        assertArrayEquals(savedLog, cup.bracket);
        for (int i = 0; i < 4; i++) assertArrayEquals(savedGrid[i], cup.grid[i]);
    }

    @Test @Order(12)
    void losingARoundShowsTheLoserScreen() throws Exception {
        // The user loses the second round, but the round is still completed and the stage moves on
        // to 3.
        playRound(false);
        assertEquals(3, cup.stage);
        HeadlessDriver.key("ENTER");
        assertEquals("losercup", game.nextScreen);
        HeadlessDriver.key("ENTER");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(13)
    void winningTheFinalShowsTheWinnerScreen() throws Exception {
        keys("RIGHT", "ENTER", "ENTER", "ENTER", "ENTER", "ENTER");
        assertEquals("eurocup", game.nextScreen);
        // Sixteen teams are halved four times: 16, 8, 4, 2, 1.
        for (int round = 0; round < 4; round++) playRound(true);
        // The winner's slot is 30, after the 16 + 8 + 4 + 2 slots of the earlier rounds.
        assertEquals(cup.userTeam, cup.bracket[30]);
        HeadlessDriver.key("ENTER");
        assertEquals("winnercup", game.nextScreen);
        assertEquals(0x000000, rgb(HeadlessDriver.shot(), 1, 8), "title bar");
        HeadlessDriver.key("ENTER");
        assertEquals("mainmenu", game.nextScreen);
    }
}
