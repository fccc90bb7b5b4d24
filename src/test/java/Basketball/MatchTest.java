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
        game = HeadlessDriver.toMainMenu();
        newMatch();
    }

    /** From the main menu: a friendly of the shortest length, the user at home. */
    static void newMatch() throws Exception {
        BasketballGameState last = ball;
        int frame = game.crowdOffset;
        go("ENTER", "homeaway");
        go("ENTER", "selectflag");
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        go("ENTER", "matchoption");
        go("ENTER", "matchmenu");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.waitFor("the match loop", 30000, () -> game.matchRunning && game.players[23] != null && game.players[0] != last && game.crowdOffset > frame + 400);
        ball = game.players[0];
    }

    static void go(String key, String screen) throws Exception {
        for (int i = 0; i < 5 && game.nextScreen != screen; i++) {
            HeadlessDriver.key(key);
        }
        assertEquals(screen, game.nextScreen);
    }

    /** Waits for open play (no whistle, no restart, no ball flying at a basket) with the user in control of one of his players, and returns that player. */
    static int control() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!openPlay()) {
            if (game.activeRestart != 0 && game.whistleTimer == 0 && game.teams[0].controlledPlayer > 0 && ball.possession == game.teams[0].controlledPlayer) {
                HeadlessDriver.key("ENTER");
            }
            assertTrue(System.currentTimeMillis() < end, "open play within a minute: " + state());
            Thread.sleep(50);
        }
        return game.teams[0].controlledPlayer;
    }

    /**
     * Open play with the user in control, and time enough left in the quarter for a play staged from it to reach its restart:
     * the clock runs on through a whistle and a basket's wait, and a quarter that ended meanwhile would take the restart.
     */
    static boolean openPlay() {
        return game.whistleTimer == 0 && game.activeRestart == 0 && game.pendingRestart == 0 && game.scoredSide == 0 && game.teams[0].controlledPlayer > 0
                && game.players[game.teams[0].controlledPlayer].state <= game.runState && ball.z < 1000 && game.quarterLength - game.quarterTime > 15000;
    }

    /** Stages a play with the user's player in the pause menu, once in open play; when a whistle came before the pause, it waits for open play again. */
    static void fromOpenPlay(java.util.function.IntConsumer placing) throws Exception {
        for (boolean[] placed = {false}; !placed[0]; ) {
            int p = control();
            paused(() -> {
                if (placed[0] = openPlay()) {
                    placing.accept(p);
                }
            });
        }
    }

    static void until(String what, long ms, java.util.function.BooleanSupplier cond) throws Exception {
        try {
            HeadlessDriver.waitFor(what, ms, cond);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + state());
        }
    }

    static String state() {
        return "ball " + ball.x + "," + ball.y + "," + ball.z + " holder " + ball.possession + " (" + game.players[ball.possession].possession
                + " frames, state " + game.players[ball.possession].state + ", mates " + game.players[ball.possession].nearestMate + "/" + game.players[ball.possession].secondMate
                + ") inbounder " + ball.inbounder + " thrower " + ball.passerIndex
                + " restart " + game.activeRestart + "/" + game.pendingRestart + " whistle " + game.whistleTimer + " user " + game.teams[0].controlledPlayer
                + (game.teams[0].controlledPlayer > 0 ? " state " + game.players[game.teams[0].controlledPlayer].state + " stamina " + game.players[game.teams[0].controlledPlayer].shotPower
                + " mates " + game.players[game.teams[0].controlledPlayer].nearestMate + "," + game.players[game.teams[0].controlledPlayer].secondMate : "");
    }

    /** Brings player p to a spot inside the court, away from the lines. */
    static BasketballGameState place(int p) {
        return place(p, -1200);
    }

    static BasketballGameState place(int p, int x) {
        BasketballGameState q = game.players[p];
        q.velX = q.velY = 0;
        q.x = x;
        q.y = 300;
        return q;
    }

    /** Sends the other team far up the court, out of the way for a few seconds. */
    static void clearOpponents() {
        clear(12, 2600);
    }

    static void clear(int first, int x) {
        for (int i = first; i < first + 5; i++) {
            place(i, x).y = 250 * (i - first - 2);
        }
    }

    /** Drops the ball loose at player p's feet (at the given height and upward speed). */
    static void ballAt(int p, int z, int vz) {
        ball.owner = ball.possession = ball.inHand = ball.passTarget = 0;
        ball.velX = ball.velY = 0;
        ball.x = game.players[p].x;
        ball.y = game.players[p].y;
        ball.z = z;
        ball.velZ = vz;
    }

    /** Puts the ball at player p's feet; he (or a team-mate beside him) catches it and keeps it. Returns the holder. */
    static int ballTo(int p) throws Exception {
        int team = game.players[p].team;
        for (int attempt = 0; ; attempt++) {
            // a ball still flying from the last play may land (or score) first: then put it down again
            game.players[p].catchDelay = 0;
            ballAt(p, 0, 0);
            try {
                HeadlessDriver.waitFor("the catch", 4000, () -> ball.possession != 0 && game.players[ball.possession].team == team
                        && game.players[ball.possession].possession > 2);
                return ball.possession;
            } catch (AssertionError e) {
                assertTrue(attempt < 2, "the catch: " + state());
                control();
            }
        }
    }

    /** The first player of the other team on the court. */
    static int firstRival() {
        int rival = 12;
        while (!game.players[rival].onCourt) {
            rival++;
        }
        return rival;
    }

    /** Holds a key on another thread, started; join it to wait for the release. */
    static Thread holdAside(String key, int ms) {
        Thread t = new Thread(() -> {
            try {
                HeadlessDriver.hold(key, ms);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        return t;
    }

    /** Holds a key on another thread; true when the condition held at some moment while it was down or just after. */
    static boolean seenWhile(String key, int ms, java.util.function.BooleanSupplier cond) throws Exception {
        Thread t = holdAside(key, ms);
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

    /** Pauses the match with the star key, places state while the match loop waits in its pause menu, and plays on with Fire. */
    static void paused(Runnable placing) throws Exception {
        HeadlessDriver.key("*");
        until("the pause menu", 5000, MatchTest::inPauseMenu);
        placing.run();
        HeadlessDriver.key("ENTER");
        until("play again", 5000, () -> !inPauseMenu());
    }

    /** True while the game's thread runs the pause menu, where the match loop waits for Play. */
    static boolean inPauseMenu() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getMethodName().equals("runMatchMenu")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fire lunges of a user's player at a rival who has just caught the ball at x, the user's player 150 further towards the
     * basket the user attacks, with the user's side at the given team fouls; true once one takes the ball, which next to the
     * holder is a foul. The duel is random:
     * randomInt(the lunger's rating) > the holder's rating, each rated for his zone (in his own half agility, in the other
     * half shooting), so the pair with the best odds is chosen, and it has tries enough that a game which keeps the rule cannot fail.
     */
    static boolean lungeTakes(int x, int fouls) throws Exception {
        boolean userHalf = x * game.teams[0].attackDir < 0;
        int q = 0, r = 0;
        for (int i = 1; i <= 11; i++) {
            if (game.players[i].onCourt && (q == 0 || rating(i, userHalf) > rating(q, userHalf))) {
                q = i;
            }
            if (game.players[i + 11].onCourt && (r == 0 || rating(i + 11, !userHalf) < rating(r, !userHalf))) {
                r = i + 11;
            }
        }
        int stealer = q, holder = r;
        for (int attempt = 0; attempt < 40; attempt++) {
            control();
            paused(() -> {
                place(holder, x).possession = 1;
                place(stealer, x + 150 * game.teams[0].attackDir).stealCooldown = game.players[stealer].actionCooldown = 0;
                ballAt(holder, 0, 0);
                ball.owner = ball.possession = holder;
                game.teams[0].quarterFouls = fouls;
                game.camX = x;
            });
            for (long end = System.currentTimeMillis() + 3000; game.teams[0].controlledPlayer != stealer && System.currentTimeMillis() < end; ) {
                Thread.sleep(20); // the user takes the player nearest the ball
            }
            if (game.teams[0].controlledPlayer == stealer && ball.possession == holder && seenWhile("ENTER", 300, () -> ball.possession == stealer && game.foulCall != 0)) {
                return true;
            }
        }
        return false;
    }

    static int rating(int p, boolean ownHalf) {
        return ownHalf ? game.players[p].agility : game.players[p].shooting;
    }

    /** True when, within 6 seconds, a frame queues a text that starts with the prefix (the queue is drawn and emptied at each paint). */
    static boolean hudShows(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            String[] queue = game.canvas.textStrings;
            for (int i = Math.min(game.canvas.textQueueCount, queue.length) - 1; i >= 0; i--) {
                if (queue[i] != null && queue[i].startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test @Order(1)
    void tipOffPutsTheBallInPlayOnTheDrawnCourt() throws Exception {
        assertEquals(120000, game.quarterLength, "the shortest match: quarters of 2 minutes");
        int onCourt = 0;
        for (int i = 1; i <= 22; i++) {
            onCourt += game.players[i].onCourt ? 1 : 0;
        }
        assertEquals(10, onCourt);
        // the centre of each side (slot 5, 16) goes to the centre circle; the user jumps with Fire, the computer by itself
        until("the toss", 30000, () -> game.activeRestart == 0);
        assertTrue(seenWhile("ENTER", 1500, () -> game.players[5].state == game.leapState), "the user's centre jumps: " + state());
        until("the other centre's jump", 3000, () -> game.players[16].state == game.leapState);
        until("a team to win the tip-off", 30000, () -> game.openingTeam != 0);
        until("the game clock", 10000, () -> game.quarterTime > 500);
        assertTrue(floor() > 100, "the court floor fills the picture");
    }

    static int floor() throws Exception {
        BufferedImage img = HeadlessDriver.shot();
        int floor = 0;
        for (int y = 60; y < 160; y += 10) {
            for (int x = 5; x < 170; x += 10) {
                floor += (img.getRGB(x, y) & 0xFFFFFF) == 0xC8965A ? 1 : 0;
            }
        }
        return floor;
    }

    @Test @Order(2)
    void arrowsMoveTheControlledPlayer() throws Exception {
        control();
        assertTrue(seenWhile("LEFT", 1200, () -> game.players[game.teams[0].controlledPlayer].dirX == -1 && game.players[game.teams[0].controlledPlayer].velX < 0),
                "running towards -x: " + state());
        assertTrue(seenWhile("UP", 1200, () -> game.players[game.teams[0].controlledPlayer].velY > 0), "running into the court: " + state());
    }

    @Test @Order(3)
    void aTapOfFirePassesAndAHeldFireShootsAtTheBasket() throws Exception {
        place(control());
        clearOpponents();
        int p = ballTo(game.teams[0].controlledPlayer);
        int mate = p == 1 ? 2 : 1;
        // ahead, on the side the holder faces: where the game looks for a receiver
        place(mate, game.players[p].x + 600 * game.teams[0].attackDir).y = game.players[p].y
                + 600 * game.players[p].facingY;
        until("a team-mate ahead", 3000, () -> game.players[p].nearestMate == mate);
        int[] pass = new int[1];
        assertTrue(seenWhile("ENTER", 300, () -> ball.passerIndex == p && ball.possession != p && (pass[0] = ball.passTarget) >= 0), "the pass:\n" + log);
        assertEquals(0, game.players[pass[0]].team, "to the team-mate ahead");
        // the receiver turns into the user's player during the flight and stops: the ball still comes to him
        until("the catch", 3000, () -> ball.possession != 0 || game.pendingRestart != 0);
        assertEquals(pass[0], ball.possession, "caught by the receiver");
        int[] shot = new int[2];
        boolean shotSeen = false;
        for (int attempt = 0; attempt < 3 && !shotSeen; attempt++) { // a steal's foul may stop play first
            place(control());
            clearOpponents();
            int q = ballTo(game.teams[0].controlledPlayer);
            shotSeen = seenWhile("ENTER", 2000, () -> ball.passerIndex == q && ball.possession != q && (shot[0] = ball.passTarget) >= 0
                && (shot[1] = Integer.signum(ball.velX)) != 2);
        }
        assertTrue(shotSeen, "the shot: " + state());
        assertEquals(0, shot[0], "a shot has no receiver");
        assertEquals(game.teams[0].attackDir, shot[1], "towards the basket the team attacks");
    }

    @Test @Order(4)
    void withoutTheBallFireJumpsStealsOrSwitchesPlayer() throws Exception {
        int p = control();
        BasketballGameState me = place(p);
        clearOpponents();
        ballAt(p, 3000, 6000);
        until("the user nearest the ball", 3000, () -> game.teams[0].nearest[1] == p && game.teams[0].controlledPlayer == p);
        HeadlessDriver.hold("ENTER", 300);
        until("a jump at the ball in the air", 2000, () -> me.state == game.leapState);

        control();
        int rival = firstRival();
        place(rival, 1200);
        ballTo(rival);
        int q = game.teams[0].nearest[1];
        game.players[q].x = game.players[rival].x - 150;
        game.players[q].y = game.players[rival].y;
        until("the user nearest", 3000, () -> game.teams[0].controlledPlayer == q);
        int stealer = game.teams[0].controlledPlayer;
        assertTrue(seenWhile("ENTER", 300, () -> game.players[stealer].stealCooldown > 0), "a steal attempt: " + state());

        int r = control();
        int mate = r == 1 ? 2 : 1;
        place(mate);
        ballAt(mate, 0, 0);
        game.players[r].x = -2500;
        until("control to pass to the team-mate nearest the ball", 3000, () -> game.teams[0].controlledPlayer != r);
    }

    /** Drops the ball through the hoop of the basket at side (+1 or -1), as thrown by the thrower from (fromX, fromY). */
    static void basket(int thrower, int side, int fromX, int fromY) {
        game.shotFromX = fromX;
        game.shotFromY = fromY;
        ball.possession = ball.inHand = 0;
        ball.owner = thrower;
        ball.velX = ball.velY = 0;
        ball.x = 2900 * side;
        ball.y = 0;
        ball.z = 2060;
        ball.velZ = -200;
    }

    @Test @Order(5)
    void aBasketCountsTwoInsideTheArcAndThreeBeyondItThenTheOtherTeamInbounds() throws Exception {
        int side = game.teams[0].attackDir;
        int before = game.teams[0].score;
        basket(control(), side, side * 2000, 0);
        until("the basket", 3000, () -> game.teams[0].score != before);
        assertEquals(before + 2, game.teams[0].score, "1000 from the board: 2 points");
        until("the inbound from the baseline", 20000, () -> Math.abs(game.activeRestart) == 2);
        assertEquals(1, game.players[ball.inbounder].team, "by the team scored on");
        basket(control(), side, side * 1000, 0);
        until("the basket", 3000, () -> game.teams[0].score != before + 2);
        assertEquals(before + 5, game.teams[0].score, "2000 from the board: 3 points");
        // the user's inbound after a basket of the other team, his inbounder behind the baseline turned to face out: the throw starts in play
        int rival = firstRival();
        int other = game.teams[1].score, out = game.teams[1].attackDir;
        control();
        basket(rival, out, out * 2000, 0);
        until("the user's inbound from the baseline", 25000, () -> game.teams[1].score != other && Math.abs(game.activeRestart) == 2
                && game.whistleTimer == 0 && ball.possession == game.teams[0].controlledPlayer && game.teams[0].controlledPlayer > 0);
        Thread turn = holdAside(out > 0 ? "RIGHT" : "LEFT", 600);
        Thread.sleep(250);
        HeadlessDriver.hold("ENTER", 80); // thrown facing out of the court
        turn.join();
        until("the throw", 5000, () -> game.activeRestart == 0);
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(5)) {
            assertTrue(Math.abs(game.pendingRestart) != 2, "not called out as it is thrown: " + state());
        }
    }

    @Test @Order(6)
    void theShotClockRunsDownAndItsViolationHandsTheBallOver() throws Exception {
        int p = control();
        place(p);
        clearOpponents();
        ballTo(p);
        int clock = game.shotClock;
        until("the shot clock", 3000, () -> game.shotClock < clock);
        game.shotClock = 0;
        until("the violation", 5000, () -> game.scoredSide != 0);
        until("the other team's inbound", 20000, () -> game.activeRestart != 0 && game.players[ball.inbounder].team == 1);
    }

    @Test @Order(7)
    void aFoulInTheBonusGivesAFreeThrowThatCountsOne() throws Exception {
        // the foul routine of a steal on the holder; a basket at the same moment would cancel its whistle, so foul again
        int p = control();
        game.teams[0].quarterFouls = game.bonusFoulLimit - 1;
        for (int attempt = 0; Math.abs(game.pendingRestart) != 4 && Math.abs(game.activeRestart) != 4; attempt++) {
            assertTrue(attempt < 3, "a team foul under the bonus is a throw-in: " + state());
            game.teams[0].quarterFouls = game.bonusFoulLimit - 1;
            game.callFoul(ball.owner = control(), 0);
            HeadlessDriver.waitFor("the whistle", 10000, () -> game.foulCall == 0);
        }
        assertEquals(game.canvas.messages[91], game.particleText, "the foul banner");
        for (int attempt = 0; Math.abs(game.pendingRestart) != 5 && Math.abs(game.activeRestart) != 5; attempt++) {
            assertTrue(attempt < 3, "a team foul in the bonus is a free throw: " + state());
            game.callFoul(ball.owner = control(), 0);
            HeadlessDriver.waitFor("the whistle", 10000, () -> game.foulCall == 0);
        }
        until("the free throw", 20000, () -> Math.abs(game.activeRestart) == 5);
        assertEquals(game.canvas.messages[92], game.particleText, "the free-throw banner");
        assertEquals(1, game.players[ball.inbounder].team, "taken by the team fouled");
        int before = game.teams[1].score;
        basket(ball.owner, game.teams[1].attackDir, game.teams[1].attackDir * 1700, 0);
        until("the free throw in", 3000, () -> game.teams[1].score != before);
        assertEquals(before + 1, game.teams[1].score);
    }

    @Test @Order(8)
    void aBallOverTheSidelineIsThrownInByTheOtherTeam() throws Exception {
        fromOpenPlay(p -> {
            place(p);
            ballAt(p, 5000, 0); // out of everybody's reach
            ball.owner = p;
            ball.y = game.sidelineY + 100;
        });
        until("the throw-in", 20000, () -> Math.abs(game.activeRestart) == 1);
        assertEquals(1, game.players[ball.inbounder].team);
        // off the other team over the baseline the user attacks: his inbounder there, nobody further on, throws in to a team-mate with a tap
        fromOpenPlay(q -> {
            ballAt(q, 5000, 0); // out of everybody's reach
            ball.owner = firstRival();
            ball.x = (game.backboardX + 100) * game.teams[0].attackDir;
        });
        until("the user's throw-in", 20000, () -> game.activeRestart != 0 && game.whistleTimer == 0 && ball.possession == game.teams[0].controlledPlayer && ball.inbounder == ball.possession);
        assertEquals(2, Math.abs(game.activeRestart), "from the baseline: " + state());
        aloneAtTheBaseline(0);
        HeadlessDriver.key("ENTER");
        until("the throw to a team-mate", 3000, () -> game.activeRestart == 0 && ball.passTarget != 0);
        assertEquals(0, game.players[ball.passTarget].team);
    }

    /** Sends the inbounder's team-mates of the given team well inside the court, so that none is further on than him. */
    static void aloneAtTheBaseline(int team) throws Exception {
        int inbounder = ball.inbounder;
        paused(() -> {
            for (int i = 1 + 11 * team; i <= 11 + 11 * team; i++) {
                if (i != inbounder) {
                    place(i, 0);
                }
            }
        });
        until("nobody further on", 3000, () -> game.players[inbounder].nearestMate == 0);
    }

    @Test @Order(9)
    void theHudShowsScoreClockAndTheBallHolder() throws Exception {
        place(control());
        clearOpponents();
        int p = ballTo(game.teams[0].controlledPlayer);
        int left = game.teams[0].attackDir < 0 ? 1 : 0;
        String score = game.teams[left].score + " - " + game.teams[1 - left].score;
        assertTrue(hudShows(score), "the score " + score);
        assertTrue(hudShows((game.quarter + 1) + " 0"), "the quarter and the time left");
        String holder = game.players[p].name + " " + game.players[p].shirtNumber;
        assertTrue(hudShows(holder), "the holder " + holder);
    }

    @Test @Order(10)
    void quartersEndOnTheClockAndTheTeamsChangeEndsAtHalftime() throws Exception {
        int direction = game.teams[0].attackDir;
        for (int q = 1; q <= 2; q++) {
            int next = q;
            control();
            game.quarterTime = game.quarterLength - 300;
            until("the end of the quarter", 5000, () -> game.quarter == next);
            assertEquals(game.canvas.messages[97], game.particleText);
        }
        assertEquals(-direction, game.teams[0].attackDir, "the other basket after halftime");
        // a tie after the fourth quarter goes to overtime; the match after it plays its quarters again
        for (int q = 3; q <= 5; q++) {
            control();
            game.teams[1].score = game.teams[0].score + (q == 5 ? 1 : 0);
            game.quarterTime = game.quarterLength - 300;
            until("the end of the period", 5000, () -> game.quarterTime < 1000 || game.gameOver);
        }
        assertTrue(game.overtime, "overtime played");
        until("the end of the match", 10000, () -> !game.matchRunning);
        go("ENTER", "mainmenu");
        until("the main menu", 10000, () -> !game.backToMenu);
        newMatch();
        control();
        game.quarterTime = game.quarterLength - 300;
        until("the end of the first quarter", 5000, () -> game.quarter != 0);
        Thread.sleep(2000);
        assertTrue(game.matchRunning && !game.gameOver, "the next match goes on");
    }

    @Test @Order(11)
    void pauseMenuResumesAndOpensTheLineUp() throws Exception {
        control();
        HeadlessDriver.key("*");
        int frame = game.crowdOffset;
        Thread.sleep(800);
        assertEquals(frame, game.crowdOffset, "the match stands still");
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        assertEquals("formation", game.nextScreen);
        HeadlessDriver.key("F2");
        assertEquals("matchmenu", game.nextScreen);
        HeadlessDriver.key("LEFT");
        HeadlessDriver.key("ENTER");
        until("play again", 3000, () -> game.crowdOffset != frame);
        assertTrue(floor() > 100, "the court is drawn again");
        // Line-up: Fire, the first starter, five rows on, the first substitute: he comes on and play goes on
        control();
        String sub = game.court.players[0][5].name;
        for (String k : new String[] {"*", "RIGHT", "ENTER", "ENTER", "ENTER", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "ENTER"}) {
            HeadlessDriver.key(k);
        }
        // he comes on at the next dead ball (at the latest the shot clock's, 24 s) once the starter has walked off
        until("the substitute on court", 60000, () -> game.players[1].onCourt && sub.equals(game.players[1].name));
        // the user's throw-in, taken with Fire in control()
        int p = control();
        place(p);
        ballAt(p, 0, 0);
        ball.owner = 12;
        ball.y = game.sidelineY + 100;
        until("the throw-in", 20000, () -> Math.abs(game.activeRestart) == 1);
        assertEquals(0, game.players[ball.inbounder].team);
        control();
    }

    @Test @Order(12)
    void quittingIsAForfeitAndTheResultLeadsToTheMainMenu() throws Exception {
        control();
        HeadlessDriver.key("*");
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("RIGHT");
        HeadlessDriver.key("ENTER");
        HeadlessDriver.key("ENTER");
        until("the end of the match", 10000, () -> !game.matchRunning);
        assertEquals(21, game.court.scores[0], "the user's team loses 21");
        assertTrue(game.court.scores[1] > 21 && game.court.scores[1] <= 24, "to 22-24");
        HeadlessDriver.key("ENTER");
        until("the main menu", 10000, () -> game.nextScreen == "mainmenu" && !game.backToMenu);
    }

    @Test @Order(13)
    void afterTheOtherTeamsThrowInTheUserControlsAPlayerOnceTheBallIsLive() throws Exception {
        if (!game.matchRunning) {
            newMatch(); // after J28's forfeit
        }
        boolean seen = false;
        for (int attempt = 0; attempt < 4 && !seen; attempt++) {
            int p = control();
            place(p);
            ballAt(p, 0, 0);
            ball.owner = p;
            ball.y = game.sidelineY + 100;
            until("the throw-in", 20000, () -> game.activeRestart != 0);
            if (game.players[ball.inbounder].team == 1) {
                assertTrue(game.teams[0].controlledPlayer < 0, "nobody during the restart: " + state());
                until("the throw caught", 20000, () -> game.activeRestart == 0 && ball.possession > 11 || game.pendingRestart != 0);
                if (game.pendingRestart == 0) {
                    // a player of the user's side in sight of the holder, out of his reach
                    BasketballGameState q = game.players[game.teams[0].nearest[1]];
                    q.x = game.players[ball.possession].x + 400;
                    q.y = game.players[ball.possession].y;
                    until("a player of the user's side", 3000, () -> game.teams[0].controlledPlayer > 0);
                    seen = true;
                }
            }
        }
        assertTrue(seen, "the other team's throw-in caught in open play: " + state());
    }

    @Test @Order(14)
    void aFireLungeNextToTheHolderTakesTheBallAtTimes() throws Exception {
        // in the user's half, before the bonus
        assertTrue(lungeTakes(-1200 * game.teams[0].attackDir, 0), "the ball taken: " + state());
    }

    /** A foul of the user's side in the bonus (the foul routine of a steal, as in J24): the other team goes to the line. */
    static void bonusFoul() throws Exception {
        for (int attempt = 0; Math.abs(game.pendingRestart) != 5 && Math.abs(game.activeRestart) != 5; attempt++) {
            assertTrue(attempt < 3, "a team foul in the bonus is a free throw: " + state());
            game.teams[0].quarterFouls = game.bonusFoulLimit;
            ball.owner = control(); // the fouler touched the ball last, as after the steal that calls the foul
            game.callFoul(ball.owner, 0);
            HeadlessDriver.waitFor("the whistle", 10000, () -> game.foulCall == 0);
        }
        until("the free throw", 20000, () -> Math.abs(game.activeRestart) == 5);
    }

    /** Waits for the free throw to leave the shooter's hands and lets it drop short of the ring. */
    static void missThrow() throws Exception {
        for (long end = System.currentTimeMillis() + 20000; game.activeRestart != 0 && System.currentTimeMillis() < end; Thread.sleep(1)) {
        }
        ball.velX = ball.velY = 0;
    }

    @Test @Order(15)
    void aFoulInTheBonusGivesTwoFreeThrows() throws Exception {
        bonusFoul();
        int before = game.teams[1].score;
        missThrow();
        basket(ball.passerIndex, game.teams[1].attackDir, game.teams[1].attackDir * 1700, 0); // the first goes in
        until("the second free throw", 30000, () -> Math.abs(game.activeRestart) == 5);
        assertEquals(before + 1, game.teams[1].score, "the throw that went in counts once");
        assertEquals(0, game.teams[1].freeThrows, "the last of the series");
    }

    @Test @Order(16)
    void aMissedFreeThrowIsReboundedAndPlayGoesOn() throws Exception {
        if (Math.abs(game.activeRestart) != 5) {
            bonusFoul();
            missThrow();
            until("the second free throw", 30000, () -> Math.abs(game.activeRestart) == 5);
        }
        missThrow();
        until("a player with the ball or a restart", 20000, () -> ball.possession != 0 || game.pendingRestart != 0 || game.activeRestart != 0);
        assertTrue(ball.possession != 0 && game.pendingRestart == 0 && game.activeRestart == 0, "the rebound in open play: " + state());
    }

    @Test @Order(17)
    void theOtherTeamThrowsInFromBehindTheBaselineItAttacks() throws Exception {
        // off the user's side over the baseline the other team attacks: its inbounder there has nobody further on to throw to
        fromOpenPlay(p -> {
            ballAt(p, 5000, 0); // out of everybody's reach
            ball.owner = p;
            ball.x = (game.backboardX + 100) * game.teams[1].attackDir;
        });
        until("the other team's inbound", 20000, () -> Math.abs(game.activeRestart) == 2 && ball.possession == ball.inbounder && ball.inbounder > 11);
        int thrower = ball.inbounder;
        aloneAtTheBaseline(1);
        // he throws once he has held the ball for half the hold limit, not when a team-mate happens to walk behind him
        until("the throw", 20000, () -> game.activeRestart == 0 || game.players[thrower].possession > (game.holdLimit >> 1) + 1);
        assertEquals(0, game.activeRestart, "thrown after half the hold limit: " + state());
        assertEquals(thrower, ball.passerIndex, "thrown by the inbounder: " + state());
        assertEquals(1, game.players[ball.passTarget].team, "to a team-mate");
    }

    @Test @Order(18)
    void aLungeInTheBonusThatTakesTheBallGivesBothFreeThrows() throws Exception {
        // in the other team's half: the ball taken there lies in the fouler's front court, the free throws at the other end
        assertTrue(lungeTakes(1200 * game.teams[0].attackDir, game.bonusFoulLimit), "the ball taken: " + state());
        until("the free throw", 20000, () -> Math.abs(game.activeRestart) == 5);
        assertEquals(1, game.players[ball.inbounder].team, "taken by the team fouled");
        missThrow();
        until("the second free throw", 30000, () -> Math.abs(game.activeRestart) == 5);
    }
}
