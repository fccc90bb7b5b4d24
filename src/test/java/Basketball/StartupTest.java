/*
 * Brings one shared game to the main menu and checks start-up, menu stepping, the help and about
 * texts, and pause and resume. It also checks that sound and key options are saved to record
 * stores and read back, and that exit asks first. The tests run in Order sequence, and each
 * continues from the menu item and screen the previous one left.
 */
package Basketball;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/** Jobs J1-J8 and J40: start-up, main menu, help, about, options, exit, interruption. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest {
    static MainPRG game;

    @BeforeAll
    static void start() throws Exception {
        game = HeadlessDriver.toMainMenu();
    }

    /**
     * Opens the named store on the canvas, reads record id as a string, and closes the store
     * before returning it.
     */
    static String record(String store, int id) {
        game.canvas.openRecordStore(store);
        String s = game.canvas.getRecordString(id);
        game.canvas.closeRecords();
        return s;
    }

    @Test @Order(1)
    void startUpLoadsLanguageRostersAndShowsMainMenu() {
        assertEquals("mainmenu", game.nextScreen);
        // The language loaded at start-up supplies message 17.
        assertEquals("Friendly match", game.canvas.messages[17]);
        assertEquals("1", record("Lang", 1));
        // Record 1 of the TEAM15 roster store begins with that team's first player name.
        assertTrue(record("TEAM15", 1).startsWith("Rockets 1,"));
        assertTrue(game.teamRatings[2] > game.teamRatings[0], "team ratings come from /dat/team");
        // a click on the skin's soft buttons reaches keyPressed only on a full-screen canvas
        assertTrue(DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode(), "the canvas is full screen");
        assertEquals(208, game.canvas.getHeight(), "the 176x208 screen the match view is laid out for");
    }

    @Test @Order(2)
    void leftAndRightWalkTheSevenMenuItems() throws Exception {
        HeadlessDriver.key("d"); // key code 100: ignored, and the keys after it still reach the game
        // From item 1, RIGHT gives 2; two LEFTs go 2 to 1 and wrap to 7; RIGHT wraps 7 back to 1.
        HeadlessDriver.key("RIGHT");
        assertEquals(2, game.mainMenuItem);
        HeadlessDriver.key("LEFT");
        HeadlessDriver.key("LEFT");
        assertEquals(7, game.mainMenuItem);
        HeadlessDriver.key("RIGHT");
        assertEquals(1, game.mainMenuItem);
    }

    @Test @Order(3)
    void helpAndAboutScrollTheirTexts() throws Exception {
        // Four RIGHTs from item 1 reach item 5, the help; the wait allows 5 s for its text to lay
        // out at least 10 lines.
        for (int i = 0; i < 4; i++) HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the help text", 5000, () -> game.canvas.lineCount >= 10);
        int helpLines = game.canvas.lineCount;
        HeadlessDriver.key("ENTER");
        // ENTER closes the help, and RIGHT then ENTER opens the about text, which must be longer
        // than 4 lines but shorter than the help.
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the about text", 5000, () -> game.canvas.lineCount > 4 && game.canvas.lineCount < helpLines);
        HeadlessDriver.key("ENTER");
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(4)
    void optionsTurnSoundOffAndRedefineAKeyIntoTheirStores() throws Exception {
        while (game.mainMenuItem != 4) HeadlessDriver.key("LEFT");
        HeadlessDriver.key("ENTER");
        assertEquals("options", game.nextScreen);
        // UP on the options screen sets the volume to 0.
        HeadlessDriver.key("UP");
        assertEquals(0, game.canvas.masterVolume);
        // RIGHT moves to the key settings and ENTER waits for a key; the next key pressed becomes
        // keyUp.
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.key("2");
        assertEquals('2', game.keyUp);
        HeadlessDriver.key("F2");
        HeadlessDriver.waitFor("the main menu", 5000, () -> game.nextScreen == "mainmenu");
        assertEquals("0", record("Sound", 1));
        // The Keys store keeps the key code plus 256: '2' is 50, so the record reads "306".
        assertEquals(Integer.toString('2' + 256), record("Keys", 1));
    }

    @Test @Order(5)
    void savedSoundAndKeysComeBackOnTheNextStart() {
        // Clears both values so the loads can be seen restoring them.
        game.keyUp = 0;
        game.canvas.masterVolume = 50;
        game.loadKeys();
        game.loadSound();
        assertEquals('2', game.keyUp);
        // Down and fire were not redefined, so they come back equal to the canvas's own values.
        assertEquals(game.canvas.keyDown, game.keyDown);
        assertEquals(game.canvas.keyFire, game.keyFire);
        assertEquals(0, game.canvas.masterVolume);
    }

    @Test @Order(6)
    void pauseAndResumeShowTheSameCanvas() {
        // Pausing sets the canvas pause flag; resuming must put the same canvas back on the
        // display.
        game.pauseApp();
        assertTrue(game.canvas.pauseFlag);
        game.startApp();
        assertSame(game.canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
        assertEquals("mainmenu", game.nextScreen);
    }

    @Test @Order(7)
    void exitAsksForConfirmationThenEnds() throws Exception {
        while (game.mainMenuItem != 7) HeadlessDriver.key("LEFT");
        // ENTER on item 7 raises the prompt and F2 cancels it; the two ENTERs below reopen it and
        // confirm.
        HeadlessDriver.key("ENTER");
        assertTrue(game.confirmPrompt);
        HeadlessDriver.key("F2");
        assertFalse(game.confirmPrompt, "the right soft key cancels");
        assertFalse(game.finished);
        HeadlessDriver.key("ENTER");
        HeadlessDriver.key("ENTER");
        assertTrue(game.finished);
        assertNotEquals("options", game.nextScreen);
    }
}
