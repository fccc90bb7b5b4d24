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
    static MainPRG game;

    @BeforeAll
    static void start() throws Exception {
        game = HeadlessDriver.toMainMenu();
    }

    static void keys(String... names) throws Exception {
        for (String n : names) HeadlessDriver.key(n);
    }

    @Test @Order(1)
    void homeAwayChoosesTheUsersSide() throws Exception {
        keys("ENTER");
        assertEquals("homeaway", game.nextScreen);
        keys("DOWN");
        assertFalse(game.court.isUser);
        keys("UP");
        assertTrue(game.court.isUser);
        keys("F2");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(2)
    void selectFlagPicksTwoTeamsWithTheirRatingAndKits() throws Exception {
        keys("ENTER", "DOWN", "ENTER");
        assertEquals("selectflag", game.nextScreen);
        keys("RIGHT", "RIGHT");
        assertEquals(3, game.court.pairs[0]);
        assertEquals(game.speedTable[2], game.facingY, "the rating bar shows the team under the cursor");
        keys("ENTER", "DOWN", "ENTER");
        assertEquals("matchoption", game.nextScreen);
        assertEquals(5, game.court.pairs[1]);
        assertEquals(5, game.court.userTeam, "playing away, the user has the second pick");
        assertNotEquals(game.court.shadowColors[0], game.court.shadowColors[1]);
    }

    @Test @Order(3)
    void matchOptionSetsLengthAndLevelThenLoadsBothRosters() throws Exception {
        keys("DOWN", "RIGHT", "UP");
        assertEquals(4, game.court.rounds[game.court.roundIndex]);
        assertEquals(2, game.court.fouls);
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
        assertEquals(1, game.court.level);
        int[] first = game.mesh.sourceZ.clone();
        keys("DOWN");
        assertEquals(2, game.court.level);
        assertFalse(java.util.Arrays.equals(first, game.mesh.sourceZ), "/dat/t2 moves the formation points");
        String a = game.court.players[1][1].name, b = game.court.players[1][2].name;
        keys("ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER");
        assertEquals(b, game.court.players[1][1].name);
        assertEquals(a, game.court.players[1][2].name);
        keys("F2");
        assertEquals("matchmenu", game.nextScreen);
    }

    @Test @Order(5)
    void quitFromTheMatchMenuAsksFirst() throws Exception {
        keys("RIGHT");
        assertEquals(3, game.division);
        keys("ENTER");
        assertTrue(game.compactLayout, "the confirmation prompt is up");
        assertEquals("matchmenu", game.nextScreen);
        keys("ENTER");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(6)
    void teamEditOpensTheChosenTeam() throws Exception {
        keys("RIGHT", "RIGHT", "ENTER");
        assertEquals("teamedit", game.nextScreen);
        keys("RIGHT", "DOWN", "ENTER");
        assertEquals("playeredit", game.nextScreen);
        assertEquals(6, game.selectedPlayer);
        assertTrue(game.court.players[0][0].name.startsWith("Hawks"));
    }

    @Test @Order(7)
    void playerEditTypesANameAndSavesTheTeam() throws Exception {
        keys("RIGHT", "ENTER");
        assertTrue(game.editMode);
        for (int i = 0; i < 8; i++) keys("LEFT");
        keys("2", "2");
        Thread.sleep(1500);
        keys("3");
        assertEquals("BD", game.court.players[0][1].name);
        keys("ENTER");
        assertFalse(game.editMode);
        keys("F2");
        HeadlessDriver.waitFor("the team grid", 5000, () -> game.nextScreen == "teamedit");
    }

    // The rules the screens rest on.

    @Test @Order(8)
    void theSecondPickSkipsTheFirstTeam() {
        game.court.cursor = 1;
        game.court.pairs[0] = 2;
        game.court.pairs[1] = 1;
        game.stepSelectionNext();
        assertEquals(3, game.court.pairs[1]);
    }

    @Test @Order(9)
    void aSwapRefusesAnInjuredPlayer() {
        game.court.isUser = true;
        game.busy = true;
        game.pairCount = 0;
        game.cupScores[0] = 3;
        game.court.players[0][3].rebounding = 2;
        game.confirmFormation();
        assertEquals(0, game.pairCount, "the injured player is not taken");
        game.court.players[0][3].rebounding = 0;
    }

    @Test @Order(10)
    void theSavedNameIsWhatAMatchLoads() {
        game.court.loadTeamRecords(6, false);
        assertEquals("BD", game.court.players[1][1].name);
        assertEquals("Hawks 3", game.court.players[1][2].name);
    }
}
