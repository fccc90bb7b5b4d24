package Basketball;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs J16-J28: a friendly match of the shortest length, the user at home (team 0), played on the keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MatchTest {
    static MainPRG game;
    static BasketballGameState ball;
    static StringBuilder log = new StringBuilder();

    @BeforeAll
    static void start() throws Exception {
        game = HeadlessDriver.start();
        HeadlessDriver.waitFor("the globe", 15000, () -> game.canvas.levelCount == 1);
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the main menu", 15000, () -> game.canvas.messages[17] != null && game.court != null);
        Thread.sleep(1500);
        go("ENTER", "homeaway");
        go("ENTER", "selectflag");
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        go("ENTER", "matchoption");
        go("ENTER", "matchmenu");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the match loop", 30000, () -> game.allowPairing && game.players[23] != null && game.crowdOffset > 400);
        ball = game.players[0];
    }

    static void go(String key, String screen) throws Exception {
        for (int i = 0; i < 5 && game.nextScreen != screen; i++) {
            HeadlessDriver.key(key);
        }
        assertEquals(screen, game.nextScreen);
    }

    /** Waits for open play with the user in control of one of his players, and returns that player. */
    static int control() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!(game.whistleTimer == 0 && game.ballControl == 0 && game.ballHeld2 == 0 && game.scoredSide == 0 && game.teams[0].assists > 0
                && game.players[game.teams[0].assists].cameraDistance <= game.runState)) {
            if (game.ballControl != 0 && game.whistleTimer == 0 && game.teams[0].assists > 0 && ball.homeFouls == game.teams[0].assists) {
                HeadlessDriver.key("ENTER");
            }
            assertTrue(System.currentTimeMillis() < end, "open play within a minute: " + state());
            Thread.sleep(50);
        }
        return game.teams[0].assists;
    }

    static void until(String what, long ms, java.util.function.BooleanSupplier cond) throws Exception {
        try {
            HeadlessDriver.waitFor(what, ms, cond);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + state());
        }
    }

    static String state() {
        return "ball " + ball.homeStreak + "," + ball.pendingEvents + "," + ball.comboCount + " holder " + ball.homeFouls + " thrower " + ball.passerIndex
                + " restart " + game.ballControl + "/" + game.ballHeld2 + " whistle " + game.whistleTimer + " user " + game.teams[0].assists
                + (game.teams[0].assists > 0 ? " state " + game.players[game.teams[0].assists].cameraDistance + " stamina " + game.players[game.teams[0].assists].stamina
                + " mates " + game.players[game.teams[0].assists].xPosition + "," + game.players[game.teams[0].assists].yPosition : "");
    }

    /** Brings player p to a spot inside the court, away from the lines. */
    static BasketballGameState place(int p) {
        return place(p, -1200);
    }

    static BasketballGameState place(int p, int x) {
        BasketballGameState q = game.players[p];
        q.touchCount = q.passCount = 0;
        q.homeStreak = x;
        q.pendingEvents = 300;
        return q;
    }

    /** Sends the other team far up the court, out of the way for a few seconds. */
    static void clearOpponents() {
        for (int i = 12; i <= 16; i++) {
            place(i, 2600).pendingEvents = 250 * (i - 14);
        }
    }

    /** Drops the ball loose at player p's feet (at the given height and upward speed). */
    static void ballAt(int p, int z, int vz) {
        ball.owner = ball.homeFouls = ball.awayTimeouts = 0;
        ball.touchCount = ball.passCount = 0;
        ball.homeStreak = game.players[p].homeStreak;
        ball.pendingEvents = game.players[p].pendingEvents;
        ball.comboCount = z;
        ball.dribbleCount = vz;
    }

    /** Puts the ball into the hands of player p: he catches it on the next frames and keeps it. */
    static void ballTo(int p) throws Exception {
        game.players[p].catchDelay = 0;
        ballAt(p, 0, 0);
        until("the catch", 5000, () -> ball.homeFouls == p && game.players[p].homeFouls > 2);
    }

    /** Holds a key on another thread; true when the condition held at some moment while it was down or just after. */
    static boolean seenWhile(String key, int ms, java.util.function.BooleanSupplier cond) throws Exception {
        Thread t = new Thread(() -> {
            try {
                HeadlessDriver.hold(key, ms);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        boolean seen = false;
        log.setLength(0);
        for (long end = System.currentTimeMillis() + ms + 2000; !seen && System.currentTimeMillis() < end; Thread.sleep(5)) {
            seen = cond.getAsBoolean();
            String now = state() + " fire " + game.canvas.isKeyHeld(game.keyFire) + "\n";
            if (log.indexOf(now) < 0) {
                log.append(now);
            }
        }
        t.join();
        return seen;
    }

    static boolean hudShows(String text) {
        String[] queue = Arrays.copyOf(game.canvas.textStrings, game.canvas.textQueueCount);
        return Arrays.asList(queue).contains(text);
    }

    @Test @Order(1)
    void tipOffPutsTheBallInPlayOnTheDrawnCourt() throws Exception {
        assertEquals(120000, game.quarterLength, "the shortest match: quarters of 2 minutes");
        int onCourt = 0;
        for (int i = 1; i <= 22; i++) {
            onCourt += game.players[i].isPaused ? 1 : 0;
        }
        assertEquals(10, onCourt);
        until("a team to win the tip-off", 30000, () -> game.openingTeam != 0);
        until("the game clock", 10000, () -> game.quarterTime > 500);
        BufferedImage img = HeadlessDriver.shot(game.canvas);
        int floor = 0;
        for (int y = 60; y < 160; y += 10) {
            for (int x = 5; x < 170; x += 10) {
                floor += (img.getRGB(x, y) & 0xFFFFFF) == 0xC8965A ? 1 : 0;
            }
        }
        assertTrue(floor > 100, "the court floor fills the picture");
    }

    @Test @Order(2)
    void arrowsMoveTheControlledPlayer() throws Exception {
        control();
        assertTrue(seenWhile("LEFT", 1200, () -> game.players[game.teams[0].assists].dirX == -1 && game.players[game.teams[0].assists].touchCount < 0),
                "running towards -x: " + state());
        assertTrue(seenWhile("UP", 1200, () -> game.players[game.teams[0].assists].passCount > 0), "running into the court: " + state());
    }

    @Test @Order(3)
    void aTapOfFirePassesAndAHeldFireShootsAtTheBasket() throws Exception {
        int p = control();
        place(p);
        int mate = p == 1 ? 2 : 1;
        clearOpponents();
        ballTo(p);
        // ahead, on the side the holder faces: where the game looks for a receiver
        place(mate, game.players[p].homeStreak + 600 * game.teams[0].rebounds).pendingEvents = game.players[p].pendingEvents
                + 600 * game.players[p].pointsLastQuarter;
        until("a team-mate ahead", 3000, () -> game.players[p].xPosition == mate);
        int[] pass = new int[1];
        assertTrue(seenWhile("ENTER", 300, () -> ball.passerIndex == p && ball.homeFouls != p && (pass[0] = ball.passTarget) >= 0), "the pass:\n" + log);
        assertEquals(0, game.players[pass[0]].playerCount, "to the team-mate ahead");
        int q = control();
        place(q);
        clearOpponents();
        ballTo(q);
        int[] shot = new int[2];
        assertTrue(seenWhile("ENTER", 2000, () -> ball.passerIndex == q && ball.homeFouls != q && (shot[0] = ball.passTarget) >= 0
                && (shot[1] = Integer.signum(ball.touchCount)) != 2), "the shot: " + state());
        assertEquals(0, shot[0], "a shot has no receiver");
        assertEquals(game.teams[0].rebounds, shot[1], "towards the basket the team attacks");
    }

    @Test @Order(4)
    void withoutTheBallFireJumpsStealsOrSwitchesPlayer() throws Exception {
        int p = control();
        BasketballGameState me = place(p);
        ballAt(p, 3000, 6000);
        until("the user nearest the ball", 3000, () -> game.teams[0].shots[1] == p && game.teams[0].assists == p);
        HeadlessDriver.hold("ENTER", 300);
        until("a jump at the ball in the air", 2000, () -> me.cameraDistance == game.dunkState);

        control();
        int rival = 12;
        while (!game.players[rival].isPaused) {
            rival++;
        }
        place(rival, 1200);
        ballTo(rival);
        int q = game.teams[0].shots[1];
        game.players[q].homeStreak = game.players[rival].homeStreak - 150;
        game.players[q].pendingEvents = game.players[rival].pendingEvents;
        until("the user nearest", 3000, () -> game.teams[0].assists == q);
        int stealer = game.teams[0].assists;
        assertTrue(seenWhile("ENTER", 300, () -> game.players[stealer].stealCooldown > 0), "a steal attempt: " + state());

        int r = control();
        int mate = r == 1 ? 2 : 1;
        place(mate);
        ballAt(mate, 0, 0);
        game.players[r].homeStreak = -2500;
        until("control to pass to the team-mate nearest the ball", 3000, () -> game.teams[0].assists != r);
    }
}
