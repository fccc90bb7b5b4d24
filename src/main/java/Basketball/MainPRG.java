/*
 * Runs a basketball game as a MIDlet. The constructor builds the canvas and starts a thread whose
 * run enters startGame, which loads saved settings and loops over handleMenuKeys and
 * drawMenuScreen; that menu is a screen machine keyed by the nextScreen string. A chosen match
 * runs inside startMatch, whose frame loop steps players through updatePlayerRange, updateActor
 * and updatePlayerPhysics, moves the ball and camera, applies the rules in updateGame and then
 * draws. Everything shares the players array (index 0 the ball, 1 to 11 and 12 to 22 the two
 * teams, 23 the referee) and the two-entry teams array, and restarts pass between methods as small
 * codes in pendingRestart and activeRestart.
 */
package Basketball;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import unnamed.iMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class MainPRG extends MIDlet implements Runnable {
    /**
     * Frame lists filled by initShapes and then shared through the pose fields that drawPlayer
     * reads (runRight, idleLeft and the rest); what each list is used for is fixed by that pose
     * assignment at the end of initShapes, not by the field's own name.
     */
    IntBuffer logoScreen;
    IntBuffer menuScreen;
    IntBuffer gameScreen;
    IntBuffer helpScreen;
    IntBuffer dialogPanel;
    IntBuffer halftimeScreen;
    IntBuffer courtScreen;
    IntBuffer overlayView;
    IntBuffer buttonSprite;
    IntBuffer dialogView;
    IntBuffer arrowPanel;
    IntBuffer pickPanel;
    IntBuffer optionPanel;
    IntBuffer arrowSprite;
    IntBuffer bannerView;
    IntBuffer crowdSprite;
    IntBuffer bracketPanel;
    IntBuffer resultPanel;
    IntBuffer foulScreen;
    IntBuffer hoopLeft;
    IntBuffer hoopRight;
    IntBuffer shapeRimLeft;
    IntBuffer ballSprite;
    IntBuffer shapeCourtEdge;
    IntBuffer cameraSprite;
    IntBuffer dunkAnim;
    IntBuffer crouchAnim;
    IntBuffer blockLeftAnim;
    IntBuffer blockRightAnim;
    IntBuffer guardLeftAnim;
    IntBuffer guardRightAnim;
    IntBuffer passAnim;
    IntBuffer passForwardAnim;
    IntBuffer catchForwardAnim;
    IntBuffer crouchForwardAnim;
    IntBuffer dribbleForwardAnim;
    /**
     * Only the constructor default is shown for this counter; frame cycling in the match goes
     * through animPhase and each player's frame and frameTimer instead.
     */
    int animFrame;
    IntBuffer runBackAnim;
    IntBuffer jumpAnim;
    IntBuffer hopForwardAnim;
    boolean firstFrame;
    /**
     * Counters and flags from here to the end of the block get their defaults in the constructor;
     * those the match reads are reset again by startMatch and setupPossession before each game.
     */
    int pauseTicks;
    private int loadProgress;
    boolean autoFace;
    int bigDistance;
    int stepDelay;
    // ticks a player may hold the ball before acting
    int holdLimit;
    /**
     * Set to 30 by addPoints each time a basket counts, alongside lastScoringSide.
     */
    int scoreFlashTimer;
    int stealState;
    String statusText;
    boolean gamePaused;
    /**
     * State code of the ball: startMatch gives players[0] this state (17), and drawPlayer plays
     * the scoreAnim sequence for it with a spin rate that grows with the ball's speed.
     */
    int ballAnimState;
    int awayScore;
    int homeFouls;
    int awayFouls;
    int keyState;
    GameCanvas canvas;
    int gameTime;
    int quarterTime;
    int jumpState;
    int courtSixteenth;
    boolean menuVisible;
    int restartTimer;
    boolean vibrationOn;
    int breakawayPlayer;
    int courtHalf;
    int messageTimer;
    /**
     * Trail for showParticleText: entry 0 leads at the screen centre, and moveParticles makes each
     * later entry chase its predecessor; the array holds particleCount entries, allocated in the
     * constructor and filled with Tally objects by startMatch.
     */
    Tally[] particles;
    String messageText;
    int messageX;
    int messageY;
    int shakeTimer;
    int throwTimer;
    int looseBallTicks;
    boolean inboundMode;
    boolean inboundReady;
    int lastScoringSide;
    int lastScorePoints;
    int quarterCount;
    int periodIndex;
    int shotTimer;
    /**
     * Copied each frame by updatePlayerRange from computerDifficulty for a computer side and set
     * to 50 for a user side; many AI thresholds in updatePlayerSteer and the catch range in
     * updateActor read it.
     */
    int difficulty;
    int leapState;
    int particleIndex;
    int replayFrame;
    boolean replayActive;
    int throwState;
    int viewX;
    int viewY;
    int viewTargetX;
    int viewTargetY;
    int viewSpeed;
    boolean jumpBall;
    int jumperIndex;
    int courtQuarter;
    boolean musicOn;
    int mainMenuLength;
    int homeTeamId;
    int awayTeamId;
    boolean teamsChosen;
    boolean demoMode;
    int particleCapacity;
    int demoTimer;
    int idleState;
    int idleTicks;
    boolean ballInPlay;
    int bigDistanceOffset;
    /**
     * Draw-order table rebuilt by sortPlayerOrder: playerOrder[rank] holds the players index drawn
     * at that rank, so drawScene walks ranks 0 to 23.
     */
    int[] playerOrder;
    boolean showHud;
    int fadeLevel;
    int fadeTarget;
    int frameCounter;
    boolean menuChanged;
    int menuSelection;
    int shotResult;
    boolean freeThrowLineup;
    boolean freeThrowShot;
    boolean overtime;
    // index 0 holds the ball; the team members follow in blocks of 11
    BasketballGameState[] players;
    int screenWidth;
    int screenHeight;
    int shotFromX;
    int courtEighth;
    int lowBound;
    int celebrateState;
    int chaseTarget;
    int selectedMode;
    int foulCount;
    int pageIndex;
    int runState;
    int assistPlayer;
    int courtThirtySecond;
    int shotFromY;
    int cameraTargetX;
    int cameraTargetY;
    int halfWidth;
    int halfHeight;
    int hudX;
    int midCourtScreenY;
    int hudWidth;
    boolean hudDirty;
    int passPower;
    int blockState;
    /**
     * Per team: [0] the 1-based roster row going off, [1] the 1-based row coming on (0 when
     * nothing is planned, a value above 5 meaning a bench player), [2] how many substitutions were
     * planned this match, checked against 300000.
     */
    int[][] substitutionPlan = new int[2][3];
    int rowStart;
    int rowEnd;
    int courtThreeEighths;
    int fallState;
    /**
     * Entry 0 is the home side and entry 1 the away side as startMatch builds them; attackDir is
     * -1 or +1 and flips for both at the start of quarter 2.
     */
    TeamStats[] teams;
    int rowHeight;
    int walkState;
    int catchState;
    int inboundSide;
    boolean gameOver;
    boolean saved;
    boolean halftime;
    int deadBallTimer;
    int listScroll;
    int supportTarget;
    int listOffset;
    boolean confirmPending;
    int soundTimer;
    int winnerSide;
    Display display;
    int selectedOption;
    boolean keyLeftHeld;
    boolean keyRightHeld;
    boolean keyFireHeld;
    int lastKey;
    boolean[] optionFlags;
    int menuColumns;
    int loopSlot;
    GameState cupState;
    int cupRounds;
    int cupRound;
    int cupMatch;
    int listTop;
    int listVisible;
    int cupOpponent;
    int cupWins;
    int[] rosterRows;
    int cupStage;
    boolean cupFirstMatch;
    /**
     * Only the declaration of this MatchState is shown; the rotating court model drawn on menus is
     * the separate mesh field.
     */
    MatchState globe;
    int statPasses;
    int statShots;
    int statHits;
    int statSteals;
    int statBlocks;
    int statRebounds;
    int statFouls;
    int statDunks;
    int statThrees;
    int opponentShots;
    int opponentHits;
    int opponentSteals;
    int opponentBlocks;
    int opponentRebounds;
    int opponentFouls;
    int opponentDunks;
    int opponentThrees;
    int touchX;
    int touchY;
    int dragX;
    int dragY;
    int layoutX;
    int layoutY;
    int layoutWidth;
    int layoutHeight;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int textX;
    int textY;
    int textWidth;
    int textHeight;
    boolean cupMode;
    boolean dialogOpen;
    boolean loading;
    boolean needsRepaint;
    boolean exitRequested;
    boolean resumeRequested;
    String inputText;
    String currentScreen;
    boolean screenChanged;
    int replayStart;
    int replayEnd;
    int replayCursor;
    int[] cupTeams;
    /**
     * Sixteen slots allocated in the constructor.
     */
    int[] keyBuffer;
    Thread gameThread;
    private int fontHeight;
    int tickCount;
    int menuAnim;
    int camX;
    int camY;
    int camSpeed;
    private int lineHeight;
    int shakeX;
    int shakeY;
    int flashTimer;
    int[] soundQueue;
    int lastTickTime;
    int camTargetX;

    /**
     * Sets the defaults for the whole game, derives the court fractions from courtHalf, and builds
     * the canvas, the display handle and the GameState before the game thread starts.
     */
    public MainPRG() {
        homeTeamId = 0;
        awayTeamId = 0;
        // Roster slot that contests a jump ball: updatePlayerSteer sends player jumperIndex + 11 ×
        // team, that is 5 or 16, to the centre circle.
        jumperIndex = 5;
        selectedMode = 2;
        quarterCount = 3;
        ballAnimState = 17;
        homeFouls = 0;
        awayScore = 0;
        keyState = 0;
        keyBuffer = new int[16];
        lastKey = 0;
        menuChanged = false;
        rowStart = 0;
        rowEnd = 0;
        statusText = "";
        pageIndex = 0;
        loopSlot = 1;
        awayFouls = 0;
        menuSelection = 0;
        difficulty = 0;
        assistPlayer = 0;
        supportTarget = 0;
        chaseTarget = 0;
        breakawayPlayer = 0;
        pauseTicks = 0;
        scoreFlashTimer = 0;
        musicOn = true;
        inputText = "";
        // The thread runs this object's run method, which enters startGame; it is only started at
        // the end of the constructor, once canvas and court exist.
        gameThread = new Thread(this);
        frameCounter = 0;
        soundTimer = 0;
        // With 60, the holder AI passes or shoots after the restart taker has waited holdLimit >>
        // 1, that is 30 frames, and team-mates stop chasing once a holder has kept the ball past
        // 60.
        holdLimit = 60;
        demoMode = false;
        firstFrame = true;
        gamePaused = false;
        gameOver = false;
        menuVisible = false;
        autoFace = true;
        restartTimer = 0;
        shotTimer = 0;
        foulCount = 0;
        quarterTime = 0;
        looseBallTicks = 0;
        lastScorePoints = 0;
        lastScoringSide = 0;
        fadeTarget = 0;
        fadeLevel = 0;
        shakeTimer = 0;
        inboundSide = 0;
        deadBallTimer = 0;
        halftime = false;
        ballInPlay = false;
        winnerSide = 0;
        idleState = 0;
        // Player state codes read through these fields; a second set declared further down gives
        // the same numbers other names (stateIdle 0, stateRun 1, stateCarry and holdState 2,
        // stateSteal and lungeState 6, stateReceive 8, stateRebound 9, stateDefend 10,
        // throwingState 11), and both sets must stay equal for updateActor and drawPlayer to
        // agree.
        runState = 1;
        walkState = 2;
        jumpState = 4;
        blockState = 5;
        stealState = 6;
        fallState = 7;
        catchState = 8;
        leapState = 9;
        celebrateState = 10;
        throwState = 11;
        stepDelay = 20;
        demoTimer = 0;
        showHud = true;
        mainMenuLength = 7;
        shotFromX = 0;
        periodIndex = 0;
        replayFrame = 0;
        shotResult = 0;
        replayActive = false;
        vibrationOn = false;
        overtime = false;
        idleTicks = 0;
        saved = false;
        lastTickTime = 0;
        shakeX = 0;
        tickCount = 0;
        shakeY = 0;
        gameTime = 0;
        // Court lengths are in world units: courtHalf 3000 is the distance from the centre line to
        // either end.
        lowBound = -35000;
        courtHalf = 3000;
        bigDistance = 10000;
        // Each fraction is the previous one shifted right by one: 3000 gives 1500, then 750, 375
        // and 187 (the last shift drops the half), and three-eighths is 1500 + 750 = 2250.
        courtQuarter = courtHalf >> 1;
        courtEighth = courtQuarter >> 1;
        courtSixteenth = courtEighth >> 1;
        courtThirtySecond = courtSixteenth >> 1;
        courtThreeEighths = courtQuarter + courtEighth;
        // 10000 + 1500 = 11500.
        bigDistanceOffset = bigDistance + courtQuarter;
        camX = 0;
        camTargetX = 0;
        replayStart = 0;
        replayEnd = 0;
        passPower = 0;
        throwTimer = 0;
        // Filled by startMatch: slot 0 becomes the ball, 1 to 22 the two teams, and 23 the referee
        // spawned with team 1.
        players = new BasketballGameState[26];
        teams = new TeamStats[2];
        particleIndex = 0;
        playerOrder = new int[26];
        // particleCount has to be set before the particles array below is sized from it;
        // startMatch creates one Tally per slot.
        particleCount = 5;
        particles = new Tally[particleCount];
        messageY = 0;
        messageText = "";
        messageX = 0;
        messageTimer = 0;
        keyFireHeld = false;
        fontHeight = 12;
        lineHeight = 12;
        // The menu loop in startGame starts on the main menu; every screen change is an assignment
        // to nextScreen.
        nextScreen = "mainmenu";
        listTop = 1;
        listVisible = 3;
        cupMatch = 1;
        screenChanged = false;
        cupMode = false;
        rosterRows = new int[2];
        cupWins = 0;
        selectedOption = 0;
        statPasses = 0;
        cupRounds = 7;
        bottomBarHeight = 16;
        menuColumns = 1;
        loading = false;
        finished = false;
        needsRepaint = true;
        resumeRequested = false;
        confirmPending = false;
        dialogOpen = false;
        keyLeftHeld = false;
        optionFlags = new boolean[3];
        keyRightHeld = false;
        cupFirstMatch = true;
        cupTeams = new int[3];
        cupRound = 0;
        cupOpponent = 0;
        cupStage = 1;
        replayCursor = 0;
        camY = 0;
        flashTimer = 0;
        menuAnim = 0;
        camSpeed = 4;
        soundQueue = new int[4];
        // Both factors are set above, so this is 16 × (1 − 1) = 0.
        listScroll = bottomBarHeight * (listTop - 1);
        listOffset = 0;
        // Built once: the canvas in full-screen mode, the Display of this MIDlet, and the
        // GameState that holds rosters and settings, with the thread started last so that run
        // finds all three.
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            display = Display.getDisplay(this);
            court = new GameState(canvas);
            gameThread.start();
        }
    }

    /**
     * Credits the team whose attack direction equals side, the sign of the ball's x when it
     * dropped through a hoop; for example side +1 with teams[1].attackDir +1 adds to
     * teams[1].score.
     */
    final void addPoints(int side, int points) {
        if (teams[0].attackDir == side) {
            teams[0].score += points;
        } else {
            teams[1].score += points;
        }
        lastScoringSide = side;
        scoreFlashTimer = 30;
    }

    /**
     * Turns player nPlayer toward its input on one axis: axis 0 sets facingX from the sign of
     * dirX, axis 1 sets facingY from dirY; updatePlayerControl calls it once per axis whenever an
     * arrow is held.
     */
    final void faceInputDirection(int axis, int nPlayer) {
        if (axis == 0) {
            players[nPlayer].facingX = canvas.sign(players[nPlayer].dirX);
        } else {
            players[nPlayer].facingY = canvas.sign(players[nPlayer].dirY);
        }
        // For the ball's focus player within 5 frames of the last touch, a zero direction is
        // rewritten as its own sign.
        if (players[0].focusPlayer == nPlayer && framesSinceTouch < 5 && players[nPlayer].dirX == 0 && players[nPlayer].dirY == 0) {
            if (axis == 0) {
                players[nPlayer].dirX = canvas.sign(players[nPlayer].dirX);
            } else {
                players[nPlayer].dirY = canvas.sign(players[nPlayer].dirY);
            }
        }
        // With autoFace on and a player not holding the ball, when the sign of the momentum (moveX
        // and moveY shifted down by 7) matches the facing on both axes, the other axis's direction
        // is taken from that momentum so a diagonal run is kept.
        if (autoFace && players[0].possession != nPlayer && canvas.sign(players[nPlayer].moveY >> 7) == canvas.sign(players[nPlayer].facingY)
                && canvas.sign(players[nPlayer].moveX >> 7) == canvas.sign(players[nPlayer].facingX)) {
            if (axis == 0) {
                players[nPlayer].dirY = canvas.sign(players[nPlayer].moveY >> 7);
            } else {
                players[nPlayer].dirX = canvas.sign(players[nPlayer].moveX >> 7);
            }
        }
    }

    /**
     * Counts the team's roster slots 1 to 11 (indexes 1 + 11 × nTeam up to 11 + 11 × nTeam) that
     * are on the court.
     */
    final int countActiveOnTeam(int nTeam) {
        int n = 0;
        for (int i = 1; i < 12; i++) {
            if (players[i + 11 * nTeam].onCourt) {
                n++;
            }
        }
        return n;
    }

    /**
     * Decides where a computer-steered player runs this frame by writing targetX and targetY, then
     * lets steerToTarget turn that into movement. The formation spot from setPlayerTarget is the
     * default and is overwritten only in the cases below.
     */
    final void updatePlayerSteer(int nPlayer, int nTeam) {
        setPlayerTarget(nPlayer, nTeam);
        // walkOffCourt runs first on every call and may itself set a target; only when it returns
        // false, and the holder has kept the ball past holdLimit, or the ball is loose, or this
        // player holds it, takes the restart or a jump ball or free throw is on, do the special
        // cases apply.
        if (!walkOffCourt(nPlayer, nTeam) && players[players[0].possession].possession > holdLimit | players[0].possession == 0
                | players[0].possession == nPlayer | players[0].inbounder == nPlayer | jumpBall | freeThrowShot) {

            // A breakaway overrides everything for the breakaway player's team; the other team
            // keeps its formation target.
            if (breakawayPlayer != 0) {

                if (players[breakawayPlayer].team == nTeam) {
                    if (breakawayPlayer == nPlayer) {
                        // The breakaway player heads for the far end at −courtHalf × attackDir on
                        // the centre line, and jumps into the throwing state when randomInt(100)
                        // exceeds 90.
                        players[nPlayer].targetX = -courtHalf * teams[nTeam].attackDir;
                        players[nPlayer].targetY = 0;
                        if (canvas.randomInt(100) > 90) {
                            startJump(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    } else if (players[nPlayer].rosterSlot > 4) {
                        // Team-mates with roster slot above 4 shadow the breakaway player and may
                        // jump too when within an approximate distance of 256 and randomInt(100)
                        // exceeds 95.
                        players[nPlayer].targetX = players[breakawayPlayer].x;
                        players[nPlayer].targetY = players[breakawayPlayer].y;
                        if (approxDistance(nPlayer, breakawayPlayer) < 256 && canvas.randomInt(100) > 95) {
                            startJump(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    }
                }
            } else if (ballInPlay & activeRestart == 0 & restartTimer == 0 | players[0].inbounder == nPlayer) {

                if (players[0].inbounder == nPlayer) {

                    // A taker who is off screen is moved to 1500 units from the camera on his own
                    // side, so he is placed near the view rather than walking in from afar.
                    if (!players[nPlayer].onScreen) {
                        players[nPlayer].x = camX + 1500 * canvas.sign(players[nPlayer].x - camX);
                    }

                    // The taker stands 64 units behind the ball against his attack direction and
                    // 64 units further out from the centre line than the ball.
                    players[nPlayer].targetX = players[0].x - (canvas.sign(teams[players[nPlayer].team].attackDir) << 6);
                    players[nPlayer].targetY = players[0].y + (canvas.sign(players[0].y) << 6);

                    // After waiting half of holdLimit (30 frames with the default 60) the taker
                    // shoots a free throw at power 20, or otherwise passes.
                    if (players[nPlayer].possession >= holdLimit >> 1) {

                        if (freeThrowShot) {
                            shootAtBasket(nPlayer, nTeam, 20);
                        } else {
                            // as the user's throw-in: a team-mate in every direction
                            findPassCandidates(nPlayer, nTeam, false, true);
                            pickPassTarget(nPlayer, nTeam, true, false);
                        }
                    }
                } else if (players[0].possession == nPlayer) {

                    // The holder runs toward 2813 units (3000 − 187) along his attack direction.
                    players[nPlayer].targetX = (courtHalf - courtThirtySecond) * teams[nTeam].attackDir;

                    // While x × attackDir + 2250 is positive, so not deep at the other end, the
                    // holder aims for the centre line y = 0; deeper back he keeps his formation
                    // lane.
                    if (players[nPlayer].x * teams[nTeam].attackDir + (courtQuarter + courtEighth) > 0) {
                        players[nPlayer].targetY = 0;
                    } else {
                        players[nPlayer].targetY = players[nPlayer].formationY;
                    }

                    // When the nearest opponent is within an approximate distance of 350 of the
                    // ball and the ball is not within 375 of an end, the holder swerves to 500
                    // units beside that opponent: toward the centre if he is more than 750 off it,
                    // toward the sideline otherwise.
                    if (approxDistance(teams[1 - nTeam].nearest[1], 0) < 350 & canvas.absValue(players[0].x) < courtHalf - courtSixteenth) {
                        if (canvas.absValue(players[nPlayer].y) > courtEighth) {
                            players[nPlayer].targetY = players[teams[1 - nTeam].nearest[1]].y - 500 * canvas.sign(players[nPlayer].y);
                        } else {
                            players[nPlayer].targetY = players[teams[1 - nTeam].nearest[1]].y + 500 * canvas.sign(players[nPlayer].y);
                        }
                    }

                    // Shooting and passing are only decided while the holder stands or runs, not
                    // during a jump, throw or steal.
                    if (players[nPlayer].state == idleState | players[nPlayer].state == runState) {

                        // Pass when pressed: the nearest opponent within 256 − 2 × difficulty and
                        // randomInt(100) above 55 + difficulty, or always when the holder is the
                        // restart taker.
                        boolean pickRandomTarget = approxDistance(teams[1 - nTeam].nearest[1], 0) < 256 - (difficulty << 1)
                                & canvas.randomInt(100) > 55 + difficulty
                                | players[0].inbounder == nPlayer;

                        boolean shouldPass = false;

                        // Past the line x = 1500 in the attack direction the holder may shoot:
                        // standing still with randomInt(100) above 90 + difficulty / 4, or at any
                        // speed when the draw beats 100 − |x >> 8|; at x = 2560 that bar is 100 −
                        // 10 = 90.
                        if ((players[nPlayer].x - courtQuarter) * teams[nTeam].attackDir > 0) {

                            if (players[nPlayer].moveY == 0 & players[nPlayer].moveX == 0 & canvas.randomInt(100) > 90 + (difficulty >> 2)
                                    | canvas.randomInt(100) > 100 - canvas.absValue(players[nPlayer].x >> 8)) {

                                shouldPass = true;
                                pickRandomTarget = false;
                            } else if (canvas.randomInt(100) > 50 + (difficulty >> 1)
                                    && (players[nPlayer].moveY != 0 | players[nPlayer].moveX != 0)) {

                                shouldPass = false;
                                pickRandomTarget = true;
                            }
                        }

                        // A holder who is not moving never passes this frame.
                        if (players[nPlayer].moveY == 0 & players[nPlayer].moveX == 0) {
                            pickRandomTarget = false;
                        }

                        if (pickRandomTarget) {
                            pickPassTarget(nPlayer, nTeam, true, false);
                        }

                        // The shouldPass flag leads to a shot: shootAtBasket at power 20, then the
                        // throwing state and a jump.
                        if (shouldPass) {
                            shootAtBasket(nPlayer, nTeam, 20);
                            resetPlayerState(nPlayer, throwState);
                            startJump(nPlayer, nTeam);
                        }
                    }
                } else if (players[0].passTarget == nPlayer
                        | players[players[0].possession].team != players[nPlayer].team & teams[nTeam].nearest[1] == nPlayer) {

                    if (teams[nTeam].nearest[1] == nPlayer) {

                        // The nearest player first refreshes canJump and canSteal, then tries in
                        // order a leap at a falling ball below height 3000, a lunge at the ball
                        // unless the holder is shielded, or an extra push of joystick movement
                        // when his mean of strength and passing is under 450.
                        markPossibleActions(nPlayer, nTeam);
                        if (canvas.randomInt(100) > difficulty >> 1 & players[nPlayer].canJump) {
                            if (players[0].z < 3000 & players[0].velZ < 0) {
                                leapAtBall(nPlayer, nTeam);
                            }
                        } else if (canvas.randomInt(100) > 80 & players[nPlayer].canSteal) {

                            if (!players[players[0].possession].shielded) {
                                lungeAtBall(nPlayer, 5);
                            }
                        } else if (canvas.randomInt(100) > difficulty + 10 && players[nPlayer].velZ == 0
                                && players[nPlayer].strength + players[nPlayer].passing >> 1 < 450) {

                            for (int repeat = 1; repeat < 2; repeat++) {
                                applyJoystickMovement(nPlayer, nTeam);
                            }
                        }
                    }

                    // Chase the ball itself, led by a quarter of its velocity, when it has been
                    // loose longer than difficulty >> 4 frames or an opponent has held it that
                    // long.
                    if (players[0].possession == 0 & framesSinceTouch > difficulty >> 4
                            | players[players[0].possession].possession > difficulty >> 4 & players[players[0].possession].team != nTeam) {

                        players[nPlayer].targetX = players[0].x + (players[0].velX >> 2);
                        players[nPlayer].targetY = players[0].y + (players[0].velY >> 2);
                    } else if (players[players[0].possession].team != players[nPlayer].team & teams[nTeam].nearest[1] == nPlayer) {

                        // Otherwise the nearest defender marks the player with the same roster
                        // slot on the other team, index ± 11, once the holder has kept the ball
                        // past difficulty >> 6 frames or the team is user-controlled.
                        if (players[players[0].possession].possession > difficulty >> 6 | teams[nTeam].controlledPlayer != -1) {
                            if (nTeam == 0) {
                                markOpponent(nPlayer, nPlayer + 11);
                            } else {
                                markOpponent(nPlayer, nPlayer - 11);
                            }
                        }
                    } else {

                        // A receiver of his own team's ball runs 1024 units ahead of the holder in
                        // the attack direction, on the mirror of the holder's formation lane.
                        players[nPlayer].targetX = players[players[0].possession].x + (teams[nTeam].attackDir << 10);
                        players[nPlayer].targetY = -players[players[0].possession].formationY;
                    }

                } else if (players[players[0].possession].team != players[nPlayer].team & players[0].possession != 0) {

                    // Any other player whose side lacks the ball marks the opponent with the same
                    // roster slot.
                    if (nTeam == 0) {
                        markOpponent(nPlayer, nPlayer + 11);
                    } else {
                        markOpponent(nPlayer, nPlayer - 11);
                    }
                }
            } else if (!jumpBall) {

                if (players[0].inbounder != nPlayer) {

                    players[nPlayer].targetX = players[0].x + (canvas.cosine(players[nPlayer].rosterSlot << 7) << 3);
                    players[nPlayer].targetY = players[0].y + (canvas.sine(players[nPlayer].rosterSlot << 7) << 3);

                    // For free throws everyone else heads for x = 0; only the players listed below
                    // get lane spots.
                    if (freeThrowLineup | freeThrowShot) {
                        players[nPlayer].targetX = 0;

                        // When the other side shoots, team-0 players 2 to 5 and team-1 players 13
                        // to 16 line up at y ±375, at 1500 + 7 × 187 = 2809 or 1500 + 3 × 187 =
                        // 2061 from the centre on the ball's side.
                        if (players[players[0].inbounder].team != nTeam) {
                            if (nPlayer == 2) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 3) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 4) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 3);
                            }

                            if (nPlayer == 13) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 14) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 3);
                            }
                        } else {

                            // When the own side shoots, players 4, 5, 15 and 16 take the middle
                            // spots at 1500 + 5 × 187 = 2435.
                            if (nPlayer == 4) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 5);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign(players[0].x) * (courtQuarter + courtThirtySecond * 5);
                            }
                        }
                    } else if (inboundMode) {

                        for (loopSlot = 1; loopSlot <= 3; loopSlot++) {
                            if (teams[nTeam].nearest[loopSlot] == nPlayer) {
                                // When the team's attack direction is opposite to the sign of
                                // inboundSide and the ball lies within 1875 of that end, each of
                                // the three stands 800 units past the ball toward the end, spread
                                // in y by 256 per slot.
                                if (teams[nTeam].attackDir == -canvas.sign(inboundSide)) {
                                    if (canvas.absValue(courtHalf * canvas.sign(inboundSide) - players[0].x) < courtQuarter + courtSixteenth) {
                                        players[nPlayer].targetX = players[0].x + canvas.sign(courtHalf * inboundSide) * 800;
                                        players[nPlayer].targetY = (players[0].y >> 1) + (players[0].y >> 2) + (loopSlot - 1 << 8);
                                    }
                                } else if (players[nPlayer].targetX * canvas.sign(inboundSide) - players[players[0].inbounder].x + 256 > 0) {
                                    players[nPlayer].targetX = players[players[0].inbounder].x - (canvas.sign(inboundSide) << 8);
                                }
                            }
                        }
                    }
                }
            } else {

                // Jump ball: the formation spot is pulled 128 back in x and 64 in y against the
                // attack direction.
                players[nPlayer].targetX = teams[nTeam].formation.spotX[players[nPlayer].rosterSlot] - (teams[nTeam].attackDir << 7);
                players[nPlayer].targetY = teams[nTeam].formation.spotY[players[nPlayer].rosterSlot] - (teams[nTeam].attackDir << 6);

                // The jumper stands about 187 behind the centre spot (375 × attackDir halved), and
                // slots 4 and 3 take points 750 behind centre at y −187 and +187.
                if (nPlayer == jumperIndex + nTeam * 11) {
                    players[nPlayer].targetX = -(courtSixteenth * teams[nTeam].attackDir >> 1);
                    players[nPlayer].targetY = 0;
                } else if (nPlayer == 4 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].attackDir);
                    players[nPlayer].targetY = -courtThirtySecond;
                } else if (nPlayer == 3 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].attackDir);
                    players[nPlayer].targetY = courtThirtySecond;
                }

                // Any target left in the attacking half is mirrored into the own half, so nobody
                // starts the jump ball on the wrong side.
                if (players[nPlayer].targetX * teams[nTeam].attackDir > 0) {
                    players[nPlayer].targetX = -players[nPlayer].targetX;
                }
            }
        }
        steerToTarget(nPlayer, nTeam);
    }

    /**
     * Sets the target for players on the press or cover order and for the referee (index 23, sent
     * here by updateActor): follow chaseTarget, support supportTarget, run the jump-ball toss, or
     * stand off the ball.
     */
    final void resolvePlayerMove(int nPlayer, int nTeam) {

        if (chaseTarget > 0) {

            // Adding 1 before taking the sign makes x = 0 count as positive, so the player stops
            // 256 units short of the chased player on the centre side.
            players[nPlayer].targetX = players[chaseTarget].x - (canvas.sign(players[chaseTarget].x + 1) << 8);
            players[nPlayer].targetY = players[chaseTarget].y - (canvas.sign(players[chaseTarget].y + 1) << 8);
        } else if (supportTarget > 0) {

            players[nPlayer].targetX = players[supportTarget].x + (canvas.sign(players[supportTarget].x + 1) << 8);
            players[nPlayer].targetY = players[supportTarget].y - (canvas.sign(players[supportTarget].y + 1) << 8);
        } else if (jumpBall) {

            // During a jump ball only the taker (the referee, made inbounder by setupPossession)
            // handles the toss.
            if (players[0].inbounder == nPlayer) {

                if (!players[nPlayer].onScreen) {
                    players[nPlayer].x = camX + 1500 * canvas.sign(players[nPlayer].x - camX);
                }

                players[nPlayer].targetX = players[0].x;
                players[nPlayer].targetY = players[0].y + (courtThirtySecond >> 1);

                // After holdLimit >> 1 frames of holding the ball at height 800 the toss goes up,
                // the restart and jump-ball flags clear and both sides may switch their controlled
                // player.
                if (players[nPlayer].possession >= holdLimit >> 1) {

                    // toss the ball up
                    players[0].velZ = 6000;
                    players[0].inbounder = 0;
                    activeRestart = 0;
                    jumpBall = false;
                    inboundSide = 0;

                    // The first alternative is already covered by the second (−2 differs from −1),
                    // so any user-controlled side switches; a computer side, at −1, keeps its
                    // steering.
                    if (teams[0].controlledPlayer == -2 | teams[0].controlledPlayer != -1) {
                        switchControlledPlayer(0, inboundSide == 0);
                    }

                    if (teams[1].controlledPlayer == -2 | teams[1].controlledPlayer != -1) {
                        switchControlledPlayer(1, inboundSide == 0);
                    }

                    players[nPlayer].possession = 0;
                } else {
                    // Each frame before the toss the taker's counter rises and the ball is pinned
                    // at height 800 with no vertical speed.
                    players[nPlayer].possession++;

                    players[0].z = 800;
                    players[0].velZ = 0;
                }
            }
        } else {

            // With no other role the player stands 512 units from the ball on the side toward the
            // centre, x = 0 counting as positive.
            players[nPlayer].targetX = players[0].x - (canvas.sign(players[0].x + 1) << 9);
            players[nPlayer].targetY = players[0].y - (canvas.sign(players[0].y + 1) << 9);
        }
        steerToTarget(nPlayer, nTeam);
    }

    /**
     * Euclidean distance between two players on the floor; with coordinates of a few thousand
     * units the squares stay well inside int.
     */
    final int playerDistance(int player1Idx, int player2Idx) {

        int dx, dy;
        dx = players[player1Idx].x - players[player2Idx].x;
        dy = players[player1Idx].y - players[player2Idx].y;
        return GameCanvas.isqrt(dx * dx + dy * dy);
    }

    /**
     * Euclidean distance from a player to a floor point, computed as in playerDistance.
     */
    final int distanceToPoint(int index, int x, int y) {

        int dx, dy;
        dx = players[index].x - x;
        dy = players[index].y - y;
        return GameCanvas.isqrt(dx * dx + dy * dy);
    }

    /**
     * True when the player is further than 1687 (1500 + 187) from the basket on the ball's side,
     * with y weighted by 1.5; for example x 1000, y 0 and the ball at positive x gives 2000, so
     * true.
     */
    final boolean isOutsideRange(int index) {

        int distance;
        int dx = players[index].x;
        int dy = (players[index].y >> 1) * 3;
        int basketX = courtHalf * canvas.sign(players[0].x);

        dx = dx - basketX;

        distance = GameCanvas.isqrt(dy * dy + dx * dx);

        if (distance > courtQuarter + courtThirtySecond) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands the team's control to the player nearest the ball if he is fully on screen, else to
     * the second nearest if that one is; otherwise the controlled player stays as before.
     */
    final void switchControlledPlayer(int nTeam, boolean reset) {

        int oldControlled = teams[nTeam].controlledPlayer;

        if (teams[nTeam].nearest[1] != 0 & players[teams[nTeam].nearest[1]].fullyVisible) {
            teams[nTeam].controlledPlayer = teams[nTeam].nearest[1];
        } else if (teams[nTeam].nearest[2] != 0 & players[teams[nTeam].nearest[2]].fullyVisible) {
            teams[nTeam].controlledPlayer = teams[nTeam].nearest[2];
        }

        // When control moves between two real players, the new one inherits the old one's held
        // direction so the user's movement continues without a stop.
        if (oldControlled != teams[nTeam].controlledPlayer & oldControlled > 0 & teams[nTeam].controlledPlayer > 0) {

            players[teams[nTeam].controlledPlayer].dirX = players[oldControlled].dirX;
            players[teams[nTeam].controlledPlayer].dirY = players[oldControlled].dirY;
        }
    }

    /**
     * Recomputes canSteal and canJump, which the AI and the marker colour in drawPlayer read; both
     * stay false during an action cooldown, for a player the user is not steering, or outside the
     * idle and run states.
     */
    final void markPossibleActions(int nPlayer, int nTeam) {

        players[nPlayer].canSteal = false;
        players[nPlayer].canJump = false;

        if (players[nPlayer].actionCooldown < 1 && (teams[nTeam].controlledPlayer == -1 | teams[nTeam].controlledPlayer == nPlayer)
                && (players[nPlayer].state == runState | players[nPlayer].state == idleState)) {

            // With the ball held, a steal needs an expired steal cooldown and a distance under
            // 640; with it loose, a jump needs the ball above 1000, the team's jump cooldown run
            // out and a distance under 250.
            if (players[0].possession != 0) {
                if (players[nPlayer].stealCooldown < 1 && playerDistance(nPlayer, 0) < 640) {
                    players[nPlayer].canSteal = true;
                }
            } else {
                if (players[0].z > 1000 && teams[nTeam].jumpCooldown <= 0 && playerDistance(nPlayer, 0) < 250) {
                    players[nPlayer].canJump = true;
                }
            }
        }
    }

    final void setPlayerTarget(int nPlayer, int nTeam) {

        int nSlot = players[nPlayer].rosterSlot;

        // the formation spot lies in the attacking half; it is mirrored into the own half while the other team has the ball
        players[nPlayer].formationY = teams[nTeam].formation.spotY[nSlot];
        players[nPlayer].targetX = teams[nTeam].formation.spotX[nSlot];

        // Example: a spot at x 1200 for a team attacking +1 while the opponents hold the ball:
        // 1200 × 1 > 0 is true, own possession is false, so the spot is mirrored to −1200.
        if ((players[nPlayer].targetX * teams[nTeam].attackDir > 0) != (players[players[0].possession].team == nTeam)) {
            players[nPlayer].targetX = -players[nPlayer].targetX;
        }

        // the formation slides with the ball
        players[nPlayer].targetX += players[0].x >> 2;
        // A quarter of the ball's x and y is added, so a ball at x 2000 shifts the whole formation
        // 500 toward it.
        players[nPlayer].targetY = players[nPlayer].formationY + (players[0].y >> 2);
    }

    final void steerToTarget(int nPlayer, int nTeam) {

        int dx = players[nPlayer].targetX - players[nPlayer].x;
        int dy = players[nPlayer].targetY - players[nPlayer].y;
        // Players in the idle or run state may snap onto the target; those in jumps, throws or
        // other actions only get a direction.
        boolean idle = players[nPlayer].state == idleState | players[nPlayer].state == runState;

        // far from the target the player only gets a direction; close to it an idle player closes the gap directly
        if (dx > 100) {
            players[nPlayer].moveX = 1;
        } else if (dx < -100) {
            players[nPlayer].moveX = -1;
        } else if (idle) {
            players[nPlayer].velX = dx;
        }

        if (dy > 100) {
            players[nPlayer].moveY = 1;
        } else if (dy < -100) {
            players[nPlayer].moveY = -1;
        } else if (idle) {
            players[nPlayer].velY = dy;
        }
    }

    /**
     * Sends player nPlayer in the steal state toward where the ball will be 1/16 of its velocity
     * later; the +1 in the distance keeps the divisions below from dividing by zero when the
     * player stands on that point.
     */
    final void lungeAtBall(int nPlayer, int cooldown) {

        int dx = players[0].x + (players[0].velX >> 4) - players[nPlayer].x;
        int dy = players[0].y + (players[0].velY >> 4) - players[nPlayer].y;
        int distance = GameCanvas.isqrt(dx * dx + dy * dy) + 1;

        // lunge at the ball
        resetPlayerState(nPlayer, stealState);
        // The direction is scaled to a length of 1024, the same scale steerPlayer uses.
        players[nPlayer].velX = (dx << 10) / distance;
        players[nPlayer].velY = (dy << 10) / distance;
        players[nPlayer].facingX = canvas.sign(dx);
        players[nPlayer].facingY = canvas.sign(dy);

        // no other action for the next cooldown * 4 frames, no further steal for cooldown * 10
        players[nPlayer].actionCooldown = cooldown << 2;
        players[nPlayer].stealCooldown = cooldown * 10;
    }
    IntBuffer boardScreen;
    IntBuffer ballScreen;
    IntBuffer shadowScreen;
    IntBuffer hoopScreen;
    IntBuffer netScreen;
    IntBuffer fontScreen;
    IntBuffer digitScreen;
    IntBuffer panelScreen;
    IntBuffer iconScreen;
    IntBuffer cursorScreen;
    int resumeDelay;
    int rimShakeTimer;
    /**
     * Second set of state codes, matching the numbers of the first set near the top; stateJump and
     * rebound are both 15.
     */
    int stateReceive = 8;
    int startMode;
    int stateGuard = 3;
    /**
     * Half-width of the backboard in y used for the bounce test and, less 64, as the clamp on a
     * ball sitting in the net.
     */
    int backboardHalfWidth = 200;
    int controlLock;
    int pendingAction;
    /**
     * x of the backboards at each end; updateGame measures the hoop, the rim and the baseline from
     * it.
     */
    int backboardX = 3000;
    int foulState;
    int foulCall;
    boolean forceHold;
    int scoredSide;
    int scoreTimer;
    int orderPress = 1;
    int backcourtSide;
    int quarter;
    int stateJump = 15;
    int clockTicks;
    boolean quarterFlag;
    int stateCarry = 2;
    boolean clockStopped;
    /**
     * Half-width of the court in y; a ball beyond ±1500 is over a sideline.
     */
    int sidelineY = 1500;
    boolean overtimeEnabled;
    int freezeFrames;
    int extraPeriods;
    int stateIdle;
    int shootoutDelay;
    boolean catchEnabled = true;
    int restartCode;
    boolean homeShootsNext;
    int shootoutRound;
    boolean freeThrowMode;
    boolean shootoutMode;
    int shotX;
    int shotY;
    int shotClock;
    /**
     * How far the ball may go behind a backboard before updateGame pushes it back: 3000 + 200 =
     * 3200.
     */
    int courtMargin = 200;
    int stateRebound = 9;
    int busyFrames;
    int orderCover = 2;
    int quarterLength;
    int stateRun = 1;
    /**
     * Used by updateGame both as the backcourt threshold in x and as the three-point margin: a
     * shot from beyond 1500 + 250 = 1750 counts three.
     */
    int lineOffset = 250;
    int savedBallX;
    int savedBallY;
    boolean autoHold;
    int stateFallen = 7;
    int stateSteal = 6;
    int stateBlock = 5;
    int stateDefend = 10;
    int inboundX;
    boolean ballCaught;
    boolean scoringEnabled = true;
    boolean countdownActive;
    int whistleTimer;
    int inboundTimer;
    int catchRange;
    int openingTeam;
    GameState settings;

    /**
     * Grants the next free throw, if any is owed, and returns 1; 0 means none. A team qualifies
     * when the last basket's side matches its attack direction or it still has bonus throws, and
     * loses any leftover throws otherwise.
     */
    final int awardNextFreeThrow() {
        if ((this.canvas.sign(this.scoredSide) == this.teams[0].attackDir) | (this.teams[0].bonusThrows > 0)) {
            if (this.teams[0].freeThrows > 0) {
                this.scoredSide = 0;
                this.teams[0].freeThrows--;
                this.teams[0].bonusThrows--;
                // The owner is set to the other side's first player, so that startNextPlay, which
                // takes the shooter from the side opposite the owner, picks him from this team;
                // owner 12 lets team 0 shoot.
                this.players[0].owner = 12;
                // foulCall 2 makes the next updateGame schedule restart code −5, a free throw.
                this.foulCall = 2;
                this.activeRestart = 0;
                return 1;
            }
        } else {
            this.teams[0].freeThrows = 0;
            this.teams[0].bonusThrows = 0;
        }
        if ((this.canvas.sign(this.scoredSide) == this.teams[1].attackDir) | (this.teams[1].bonusThrows > 0)) {
            if (this.teams[1].freeThrows > 0) {
                this.scoredSide = 0;
                this.teams[1].freeThrows--;
                this.teams[1].bonusThrows--;
                this.players[0].owner = 1;
                this.foulCall = 2;
                this.activeRestart = 0;
                return 1;
            }
        } else {
            this.teams[1].freeThrows = 0;
            this.teams[1].bonusThrows = 0;
        }
        return 0;
    }

    /**
     * One frame of refereeing: it detects baskets, rim and board contacts, out-of-bounds and
     * violations, schedules restarts, runs the clocks and periods, and drives the shoot-out.
     * startMatch calls it after moving players, ball and camera.
     */
    final void updateGame() {
        if (this.resetDelay > 0) {
            this.resetDelay--;
        }
        // Shoot-out: once shootoutDelay reaches 0 the next kick is set up and the delay becomes −1
        // until a restart sets it again.
        if (this.shootoutMode) {
            if (this.shootoutDelay > 0) {
                this.shootoutDelay--;
            } else if (this.shootoutDelay == 0) {
                this.activeRestart = 0;
                this.shootoutDelay = -1;
                this.scoredSide = 0;
                // True on even rounds: (round >> 1) << 1 equals round only when the low bit is
                // clear, so round 4 gives true and round 5 false.
                this.homeShootsNext = (this.shootoutRound >> 1) << 1 == this.shootoutRound;
                if (this.shootoutRound > 0) {
                    if (this.homeShootsNext) {
                        this.teams[0].shootoutShots++;
                    } else {
                        this.teams[1].shootoutShots++;
                    }
                }
                // During the first 10 rounds the shoot-out ends when the lead exceeds (11 − round)
                // >> 1; in round 6 that is 2, so a three-point lead ends it.
                if (this.shootoutRound < 10) {
                    if (this.canvas.absValue(this.teams[0].score - this.teams[1].score) > (11 - this.shootoutRound) >> 1) {
                        this.gameOver = true;
                    }
                } else if (this.homeShootsNext && this.canvas.absValue(this.teams[0].score - this.teams[1].score) != 0) {
                    this.gameOver = true;
                }
                if (!this.gameOver) {
                    // Every tenth round, round 0 included, the hit tables and shot counters start
                    // again.
                    if (this.shootoutRound % 10 == 0) {
                        for (int slot = 0; slot < 5; slot++) {
                            this.teams[0].shootoutHits[slot] = false;
                            this.teams[1].shootoutHits[slot] = false;
                        }
                        this.teams[0].shootoutShots = 0;
                        this.teams[1].shootoutShots = 0;
                        this.teams[0].freeThrows = 0;
                        this.teams[0].bonusThrows = 0;
                        this.teams[1].freeThrows = 0;
                        this.teams[1].bonusThrows = 0;
                    }
                    this.shootoutRound++;
                    // When homeShootsNext is true the owner is team 0's first player, so
                    // startNextPlay takes the shooter from team 1, and a basket marks team 1's hit
                    // table.
                    if (this.homeShootsNext) {
                        this.players[0].owner = 1;
                    } else {
                        this.players[0].owner = 12;
                    }
                    saveBallX();
                    // Code ±5 is a free throw; its sign is minus the attack direction of the
                    // owner's team.
                    this.pendingRestart = -5 * this.teams[this.players[this.players[0].owner].team].attackDir;
                    this.whistleTimer = 15;
                    startNextPlay();
                }
            }
        }
        // A pendingRestart of 0 means the ball is live and every rule below is checked; otherwise
        // the else branch further down counts toward the restart.
        if (this.pendingRestart == 0) {
            this.resumeDelay = 25;
            // foulCall 1 (set by callFoul) becomes restart code ±4; during a restart or busy
            // period, user-controlled sides go to −2 so checkSwitchDefender picks a player again.
            if (this.foulCall == 1) {
                saveBallX();
                this.pendingRestart = -4 * this.teams[this.players[this.players[0].owner].team].attackDir;
                showParticleText(this.canvas.messages[91], 40, 0);
                if ((this.inboundTimer > 0) | (this.busyFrames > 0)) {
                    if (this.teams[0].controlledPlayer > -1) {
                        this.teams[0].controlledPlayer = -2;
                    }
                    if (this.teams[1].controlledPlayer > -1) {
                        this.teams[1].controlledPlayer = -2;
                    }
                    this.resumeDelay = 25;
                }
                this.whistleTimer = 15;
            }
            // foulCall 2 (bonus foul or awarded free throw) becomes restart code ±5.
            if (this.foulCall == 2) {
                saveBallX();
                this.pendingRestart = -5 * this.teams[this.players[this.players[0].owner].team].attackDir;
                showParticleText(this.canvas.messages[92], 40, 0);
                this.whistleTimer = 15;
            }
            // ball over a sideline
            if ((this.players[0].y < -this.sidelineY) | (this.players[0].y > this.sidelineY)) {
                // saveBallX keeps the ball's x in throwInX so startNextPlay puts the throw-in
                // where the ball went out; code ±1 is a sideline throw-in.
                saveBallX();
                this.pendingRestart = -this.teams[this.players[this.players[0].owner].team].attackDir;
                this.whistleTimer = 15;
            }
            // backcourt violation, in live play: not while a restart's ball waits at its spot
            if ((this.players[0].owner != 0) & (this.openingTeam != 0) & (this.activeRestart == 0)) {
                // Once the holder's team has the ball more than 250 past the centre line in its
                // attack direction, that direction is remembered in backcourtSide.
                if ((this.canvas.sign(this.players[0].x) == this.teams[this.players[this.players[0].owner].team].attackDir) & (this.canvas.absValue(this.players[0].x) > this.lineOffset)) {
                    this.backcourtSide = this.teams[this.players[this.players[0].owner].team].attackDir;
                }
                // Taking the ball back over the centre line after that gives the other side a
                // throw-in; a catch by the other team clears backcourtSide in updateActor.
                if ((this.backcourtSide != 0) & (this.canvas.sign(this.players[0].x) != this.backcourtSide)) {
                    saveBallX();
                    this.pendingRestart = -this.teams[this.players[this.players[0].owner].team].attackDir;
                    this.whistleTimer = 15;
                }
            }
            // ball falling through the hoop
            if ((this.canvas.absValue(this.players[0].y) < 90) & (this.canvas.absValue(this.players[0].x) < this.backboardX - 20)
                    & (this.canvas.absValue(this.players[0].x) > this.backboardX - 180)
                    && this.players[0].z < 2100 & this.scoredSide == 0 & this.players[0].velZ < 0 & this.scoringEnabled) {
                // The ball counts on its way down only, once per basket (scoredSide must still be
                // 0), inside 20 to 180 units in front of a backboard, within 90 of the centre line
                // and below height 2100.
                this.scoredSide = this.canvas.sign(this.players[0].x);
                this.players[0].velX = 0;
                this.players[0].velY = 0;
                this.players[0].y = 0;
                // The ball is parked in the net, 100 in front of the board, so the clamps of the
                // scored branch below hold it there.
                this.players[0].x = (this.backboardX - 100) * this.canvas.sign(this.players[0].x);
                if (this.shootoutMode) {
                    if (this.homeShootsNext) {
                        this.teams[1].shootoutHits[this.teams[1].shootoutShots] = true;
                    } else {
                        this.teams[0].shootoutHits[this.teams[0].shootoutShots] = true;
                    }
                } else {
                    this.scoreTimer = 50;
                }
                // The distance from the shot origin stored by throwBall or startJump to the basket
                // decides the points; example: shot from x 1000, y 0 at the +3000 end gives |1000
                // − 3000| = 2000 > 1750, so three points.
                int dx = this.shotFromX - this.backboardX * this.canvas.sign(this.players[0].x);
                int distance = GameCanvas.isqrt(this.shotFromY * this.shotFromY + dx * dx);
                // A free throw is always worth one point.
                if (this.freeThrowPhase) {
                    addPoints(this.scoredSide, 1);
                } else if (distance > this.sidelineY + this.lineOffset) {
                    addPoints(this.scoredSide, 3);
                } else {
                    addPoints(this.scoredSide, 2);
                }
                this.whistleTimer = 15;
            }
            // ball hitting the rim
            if (this.scoredSide == 0 && ((this.canvas.absValue(this.players[0].y) < 120) & (this.players[0].z > 1750) & (this.players[0].z < 2100)
                    & (this.canvas.absValue(this.players[0].x) < this.backboardX + 100) & (this.canvas.absValue(this.players[0].x) > this.backboardX - 220)) && this.players[0].velZ < 100) {
                // Any rim touch restarts the 24.9 s shot clock and sets the rim shake.
                this.shotClock = 24900;
                this.rimShakeTimer = 15;
                // A slow ball (falling slower than 2000) drops onto the rim at −512 and is pulled
                // halfway toward the ring centre 110 in front of the board; a fast one bounces
                // back up from 2100 at half speed, pulled the same way.
                if (this.players[0].velZ > -2000) {
                    this.players[0].velZ = -512;
                    this.players[0].velX -= (this.players[0].x - (this.backboardX - 110) * this.canvas.sign(this.players[0].x)) >> 1;
                    this.players[0].velY -= this.players[0].y >> 1;
                } else {
                    this.players[0].z = 2100;
                    this.players[0].velZ = -(this.players[0].velZ >> 1);
                    this.players[0].velX -= (this.players[0].x - (this.backboardX - 110) * this.canvas.sign(this.players[0].x)) >> 1;
                    this.players[0].velY -= this.players[0].y >> 1;
                }
            }
            // backboard or baseline
            if ((this.players[0].x > this.backboardX) | (this.players[0].x < -this.backboardX)) {
                // Between heights 1650 and 3400 and within 200 of the centre line the ball hits
                // the backboard and comes back at half speed.
                if ((this.canvas.absValue(this.players[0].y) < this.backboardHalfWidth) & (this.players[0].z > 1650) & (this.players[0].z < 3400)) {
                    this.players[0].x = this.backboardX * this.canvas.sign(this.players[0].x);
                    this.players[0].velX = -(this.players[0].velX >> 1);
                } else if (this.teams[this.players[this.players[0].owner].team].attackDir == this.canvas.sign(this.players[0].x)) {
                    this.pendingRestart = -2 * this.teams[this.players[this.players[0].owner].team].attackDir;
                    if (this.scoredSide == 0) {
                        saveBallX();
                        this.whistleTimer = 15;
                    }
                } else {
                    this.pendingRestart = 2 * this.teams[this.players[this.players[0].owner].team].attackDir;
                    if (this.scoredSide == 0) {
                        saveBallX();
                        this.whistleTimer = 15;
                    }
                }
            }
            if (this.pendingRestart != 0) {
                // In a shoot-out every restart other than the next free throw only schedules the
                // next kick five frames later.
                if (this.shootoutMode & this.canvas.absValue(this.pendingRestart) != 5) {
                    this.shootoutDelay = 5;
                }
                startSubstitution();
            }
        } else if (this.scoredSide == 0) {
            if (this.freezeFrames == 0) {
                this.restartTimer++;
            }
            if (this.restartTimer == this.resumeDelay) {
                this.savedBallX = this.players[0].x;
                this.savedBallY = this.players[0].y;
            }
            // Fifteen frames after resumeDelay, and not while busyFrames run, the restart is
            // started; a quarter-start code ±20 puts the ball at activeRestart and runs it as
            // baseline code 2, or in overtime sets up a fresh possession.
            if (this.restartTimer > this.resumeDelay + 15) {
                this.inboundTimer = 0;
                if (this.busyFrames == 0) {
                    this.restartTimer = 0;
                    if (this.canvas.absValue(this.pendingRestart) == 20) {
                        if (!this.overtime) {
                            this.players[0].x = this.activeRestart;
                            this.pendingRestart = 2 * this.canvas.sign(this.activeRestart);
                            startNextPlay();
                        } else {
                            setupPossession(1);
                        }
                    } else {
                        startNextPlay();
                    }
                    // If starting the play moved the ball away from the noted spot, one of banner
                    // paths 1 to 7 sweeps the frozen frame off the screen.
                    if ((this.savedBallX != this.players[0].x) | (this.savedBallY != this.players[0].y)) {
                        showBanner(this.canvas.randomInt(7) + 1);
                    }
                }
            }
        }
        // After a basket the ball is held inside the net area: below the board top, within 136
        // (200 − 64) of the centre line and no more than 3378 (3000 + 250 + 128) from centre,
        // bouncing back at half speed from each limit.
        if (this.scoredSide != 0) {
            if (this.players[0].z > 1024 && this.canvas.absValue(this.players[0].y) < this.backboardHalfWidth - 64 && this.canvas.absValue(this.players[0].x) > this.backboardX) {
                this.players[0].z = 1023;
                this.players[0].velZ = -(this.players[0].velZ >> 1);
            }
            if (this.canvas.absValue(this.players[0].y) > this.backboardHalfWidth - 64) {
                this.players[0].y = this.canvas.sign(this.players[0].y) * (this.backboardHalfWidth - 64);
                this.players[0].velY = -(this.players[0].velY >> 1);
            }
            if (this.players[0].x * this.canvas.sign(this.players[0].x) > this.backboardX + this.lineOffset + 128) {
                this.players[0].x = (this.backboardX + this.lineOffset + 128 - 2) * this.canvas.sign(this.players[0].x);
                this.players[0].velX = -(this.players[0].velX >> 1);
            }
            // scoreTimer starts at 50 after a basket, so the 80 limit gives 31 frames of
            // celebration; in a shoot-out it does not advance.
            if (!this.shootoutMode) {
                this.scoreTimer++;
            }
            if (this.scoreTimer > 80) {
                this.pendingAction = 0;
                // setupPossession(2) lines the teams up; a jump-ball code ±10 left in
                // activeRestart, or overtime with time on the clock, is then turned into an
                // immediate baseline restart.
                setupPossession(2);
                if (this.overtime & this.quarterTime != 0) {
                    this.players[0].x = this.activeRestart;
                    this.pendingRestart = 2 * this.canvas.sign(this.activeRestart);
                    startNextPlay();
                }
                if ((this.canvas.absValue(this.activeRestart) == 10) & !this.overtime) {
                    this.players[0].x = this.activeRestart;
                    this.pendingRestart = 2 * this.canvas.sign(this.activeRestart);
                    startNextPlay();
                }
                this.scoreTimer = 0;
            }
        }
        // keep the ball inside the arena
        if (this.players[0].x > this.backboardX + this.courtMargin) {
            this.players[0].x = this.backboardX + this.courtMargin;
            this.players[0].velX = -(this.players[0].velX >> 2);
        } else if (-this.players[0].x > this.backboardX + this.courtMargin) {
            this.players[0].x = -(this.backboardX + this.courtMargin);
            this.players[0].velX = -(this.players[0].velX >> 2);
        }
        if (this.players[0].y > this.sidelineY + this.lineOffset) {
            this.players[0].y = this.sidelineY + this.lineOffset;
            this.players[0].velY = -(this.players[0].velY >> 2);
        } else if (-this.players[0].y > this.sidelineY + this.lineOffset) {
            this.players[0].y = -(this.sidelineY + this.lineOffset);
            this.players[0].velY = -(this.players[0].velY >> 2);
        }
        // The clocks stop during a quarter change (code 20); they advance 100 ms per frame only in
        // live play outside a shoot-out.
        if (!this.clockStopped & (this.pendingRestart != 20)) {
            if (this.activeRestart == 0 && !this.shootoutMode) {
                this.quarterTime += 100;
                if (this.shotClock > 0) {
                    this.shotClock -= 100;
                } else {
                    // shot clock expired
                    this.shotClock = 0;
                    // When the shot clock runs out the ball is placed in the net as after a
                    // basket, with no points added, and scoreTimer 5 makes the restart follow 76
                    // frames later.
                    if ((this.players[0].velZ > 0) & (this.players[0].owner != 0)) {
                        this.shotClock = 24900;
                        this.scoredSide = this.canvas.sign(this.teams[this.players[this.players[0].owner].team].attackDir);
                        this.players[0].velX = 0;
                        this.players[0].velY = 0;
                        this.players[0].y = 0;
                        this.players[0].x = (this.backboardX - 100) * this.canvas.sign(this.players[0].x);
                        this.scoreTimer = 5;
                        this.whistleTimer = 15;
                    }
                }
            }
            // quarterLength is in milliseconds (minutes × 60000 in startMatch); at the end of a
            // period the quarter fouls are cleared and the next period is set up.
            if (this.quarterTime > this.quarterLength) {
                this.quarterTime = 0;
                this.clockTicks = 0;
                this.teams[0].quarterFouls = 0;
                this.teams[1].quarterFouls = 0;
                this.quarterFlag = false;
                this.quarter++;
                // The teams change ends for the second half.
                if (this.quarter == 2) {
                    this.teams[0].attackDir = -this.teams[0].attackDir;
                    this.teams[1].attackDir = -this.teams[1].attackDir;
                }
                // Alternating possession: in quarter 3 the team that did not open the game gets
                // the ball, otherwise the opening team does; openingTeam is 1 + team of the first
                // catch.
                if (this.quarter == 3) {
                    this.scoredSide = -this.teams[this.openingTeam - 1].attackDir;
                    this.players[0].owner = 1 + (1 - (this.openingTeam - 1)) * 11;
                } else {
                    this.scoredSide = -this.teams[1 - (this.openingTeam - 1)].attackDir;
                    this.players[0].owner = 1 + (this.openingTeam - 1) * 11;
                }
                // Code 20 is the period start, handled by the restart branch above once the delay
                // has passed.
                this.pendingRestart = 20;
                showParticleText(this.canvas.messages[97], 40, 0);
                if (this.quarter < 4) {
                    this.canvas.playSound(2, 1, this.canvas.masterVolume, 2);
                }
                // After quarter 4, or after any overtime period, the game ends unless overtime is
                // enabled and the scores are level.
                if (this.quarter > 3 | this.overtime) {
                    this.canvas.playSound(2, 1, this.canvas.masterVolume, 3);
                    showParticleText(this.canvas.messages[98], 40, 0);
                    if (this.overtimeEnabled & this.teams[0].score == this.teams[1].score) {
                        showParticleText(this.canvas.messages[100], 40, 0);
                        // Overtime lasts 300000 ms (five minutes) with 12-minute quarters;
                        // otherwise the period length is halved when leaving quarter 4.
                        if (this.court.quarterMinutes[this.court.quarterLengthIndex] == 12) {
                            this.quarterLength = 300000;
                        } else if (this.quarter == 4) {
                            this.quarterLength /= 2;
                        }
                        this.quarter = 0;
                        this.overtime = true;
                        this.extraPeriods = 3;
                    } else {
                        this.gameOver = true;
                    }
                }
            }
        }
        // The whistle sound plays once, on its first decrement to 14, and the timer only counts
        // down while countdownActive is set.
        if (this.whistleTimer > 0) {
            if (this.whistleTimer == 14) {
                this.canvas.playSound(2, 1, this.canvas.masterVolume, 1);
            }
            if (!this.clockStopped) {
                // Example: 12-minute quarters add 120 / 12 = 10 to clockTicks per whistle frame.
                this.clockTicks += 120 / this.court.quarterMinutes[this.court.quarterLengthIndex];
            }
            if (this.countdownActive) {
                this.whistleTimer--;
            }
        }
    }

    /**
     * Start mode 0 for a friendly match, 1 for a cup match.
     */
    final void updateStartMode() {
        if (this.court.friendlyMatch) {
            this.startMode = 0;
        } else {
            this.startMode = 1;
        }
    }

    // random duel of court-zone skills between the catcher and the current holder
    final boolean winsDuel(int catcher, int holder) {
        // A loose ball or a holder catching his own ball is won outright.
        if ((catcher == 0) | (holder == 0) | (catcher == holder)) {
            return true;
        }
        int catcherSkill;
        // The skill compared depends on where each player stands: beyond 200 from the centre line
        // toward his basket shooting, beyond 200 toward his own end agility, in between passing;
        // example: catcher skill 80 against holder skill 60 wins only when randomInt(80) returns
        // above 60.
        if ((this.players[catcher].x - this.courtMargin) * this.teams[this.players[catcher].team].attackDir > 0) {
            catcherSkill = this.players[catcher].shooting;
        } else if ((this.players[catcher].x + this.courtMargin) * this.teams[this.players[catcher].team].attackDir < 0) {
            catcherSkill = this.players[catcher].agility;
        } else {
            catcherSkill = this.players[catcher].passing;
        }
        int holderSkill;
        if ((this.players[holder].x - this.courtMargin) * this.teams[this.players[holder].team].attackDir > 0) {
            holderSkill = this.players[holder].shooting;
        } else if ((this.players[holder].x + this.courtMargin) * this.teams[this.players[holder].team].attackDir < 0) {
            holderSkill = this.players[holder].agility;
        } else {
            holderSkill = this.players[holder].passing;
        }
        return this.canvas.randomInt(catcherSkill) > holderSkill;
    }

    /**
     * Runs one player for one frame: picks who steers him (the user, the press or cover logic, or
     * the computer AI), applies movement, then tries to catch, steal or deflect the ball.
     * updatePlayerRange calls it before updatePlayerPhysics for each player in the range.
     */
    final void updateActor(int index, int team) {
        // the cooldowns set by lungeAtBall run out each frame, whoever steers the player
        if (this.players[index].actionCooldown > 0) {
            this.players[index].actionCooldown--;
        }
        if (this.players[index].stealCooldown > 0) {
            this.players[index].stealCooldown--;
        }
        // Steering only applies in the free states (run, idle, defend, carry) or to the current
        // pass target, so jumps, throws and falls play out untouched.
        if ((this.players[index].state == this.stateRun) | (this.players[index].state == this.stateIdle) | (this.players[index].state == this.stateDefend)
                | (this.players[0].passTarget == index) | (this.players[index].state == this.stateCarry)) {
            // Without the steady flag, momentum eases by one step toward zero each frame on both
            // axes.
            if (!this.players[index].steady) {
                this.players[index].moveX -= this.canvas.sign(this.players[index].moveX);
                this.players[index].moveY -= this.canvas.sign(this.players[index].moveY);
            }
            // The user steers the controlled player only when no whistle is running and controls
            // are not locked; otherwise the same player falls through to the AI.
            if ((index == this.teams[team].controlledPlayer) & (this.whistleTimer == 0) & (this.controlLock == 0)) {
                updatePlayerControl(index, team);
            } else if ((this.players[index].order == this.orderPress) | (index == 23)) {
                resolvePlayerMove(index, team);
            } else if (this.players[index].order == this.orderCover) {
                resolvePlayerMove(index, team);
            } else {
                updatePlayerSteer(index, team);
            }
            // During a restart the taker holding the ball does not move.
            if ((this.activeRestart == 0) | (this.players[0].possession != index)) {
                applyJoystickMovement(index, team);
            }
            // Any intended movement turns idle into run and none turns run back into idle.
            if ((this.players[index].moveX != 0) | (this.players[index].moveY != 0)) {
                if (this.players[index].state == this.stateIdle) {
                    this.players[index].state = this.stateRun;
                }
            } else if (this.players[index].state == this.stateRun) {
                this.players[index].state = this.stateIdle;
            }
        }
        // The ball (0) and the referee (23) never catch; catchRange is reset to the base of 64 for
        // every other player.
        if ((index != 0) & (index < 23)) {
            this.catchRange = 64;
            if (this.players[index].catchDelay < 1) {
                // A catch is attempted only in an action-ready state, with no foul called, the
                // ball not in another player's hands, a holder who has kept it under 25 frames,
                // and no shield (or a 5% chance past it); the last operand reads (catchEnabled and
                // no free throw) or this player is the pass target, since & binds tighter than |.
                if (((this.players[index].state == this.stateIdle) | (this.players[index].state == this.stateRun) | (this.players[index].state == this.stateGuard)
                        | (this.players[index].state == this.stateReceive) | (this.players[index].state == this.stateSteal) | (this.players[index].state == this.stateDefend)
                        | (this.players[index].state == this.stateJump) | (this.players[index].state == this.stateRebound) | (this.players[index].state == this.stateCarry))
                        && this.foulCall == 0 && ((this.players[0].inHand == 0) | (this.players[0].inHand == index))
                        && ((this.players[this.players[0].possession].possession < 25) | (this.players[0].possession == index) | (this.players[0].inHand == index))
                        && ((this.players[this.players[0].possession].shieldTime == 0) | (this.canvas.randomInt(100) > 95))
                        && this.catchEnabled & !this.freeThrowPhase | this.players[0].passTarget == index) {
                    if (this.players[0].lastDeflector == index) {
                        this.catchRange = 64;
                    }
                    // Bigger reach while defending (100), stealing (150), jumping or rebounding
                    // (128); a higher difficulty shrinks every range by difficulty / 2.
                    if ((this.players[index].state == this.stateBlock) | (this.players[index].state == this.stateDefend)) {
                        this.catchRange = 100;
                    }
                    if (this.players[index].state == this.stateSteal) {
                        this.catchRange = 150;
                    }
                    if (this.players[index].state == this.stateJump) {
                        this.catchRange = 128;
                    }
                    if (this.players[index].state == this.stateRebound) {
                        this.catchRange = 128;
                    }
                    this.catchRange -= this.difficulty >> 1;
                    // The catch box is measured from a point 64 units ahead of the player in his
                    // facing; example: a stealer at difficulty 50 gets range 150 − 25 = 125, so
                    // within 265 in y, 270 in x and 725 in height, and he must then win the duel.
                    if (((this.canvas.absValue(this.players[index].y + (this.players[index].facingY << 6) - this.players[0].y) < 140 + this.catchRange) | (this.players[0].inHand == index))
                            && ((this.canvas.absValue(this.players[index].x + (this.players[index].facingX << 6) - this.players[0].x) < 145 + this.catchRange)
                            | (this.players[0].inHand == index))
                            && ((this.canvas.absValue(this.players[index].z - this.players[0].z) < 600 + this.catchRange) | (this.players[0].inHand == index))
                            && winsDuel(index, this.players[0].possession)) {
                        // checkNearBasket flags a catcher standing near the basket he attacks.
                        checkNearBasket(index, team);
                        // A change of team restarts the shot clock and forgets the backcourt side.
                        if (this.players[index].team != this.players[this.players[0].owner].team) {
                            this.shotClock = 24900;
                            this.backcourtSide = 0;
                        }
                        // Taking the ball from someone else resets the catcher's counters and puts
                        // the ball at his hands, or, during a restart, positions him as the taker.
                        if (this.players[0].possession != index) {
                            this.players[index].catchDelay = 0;
                            this.players[index].holdCounter = 0;
                            this.players[index].possession = 0;
                            this.players[index].possession = 0;
                            this.players[index].inHand = 0;
                            if (this.activeRestart == 0) {
                                placeBallNearPlayer(index);
                            }
                            if (this.activeRestart != 0) {
                                this.inboundTimer = 0;
                                placeRestartTaker(index, team);
                            }
                            // The former holder may not catch again for 10 frames; a lunging
                            // stealer who ends up within 180 of him knocks him down and is called
                            // for a foul.
                            if (this.players[0].possession != 0) {
                                this.players[this.players[0].possession].catchDelay = 10;
                                this.players[this.players[0].possession].holdCounter = 0;
                                this.players[this.players[0].possession].possession = 0;
                                this.players[this.players[0].possession].possession = 0;
                                this.players[this.players[0].possession].inHand = 0;
                                if (this.players[index].state == this.stateSteal && playerDistance(index, this.players[0].possession) < 180) {
                                    checkNearBasket(this.players[0].possession, this.players[this.players[0].possession].team);
                                    countFall(this.players[0].possession, this.stateFallen);
                                    callFoul(index, team);
                                }
                            }
                        }
                        // A catch in a jump or rebound holds the ball at hand height, 950 above
                        // the player and 90 ahead of him.
                        if ((this.players[index].state == this.stateJump) | (this.players[index].state == this.stateRebound)) {
                            this.players[0].inHand = index;
                            this.players[0].possession = index;
                            if (this.players[index].z > 5) {
                                this.players[0].x = this.players[index].x + 90 * this.players[index].facingX;
                                this.players[0].y = this.players[index].y;
                                this.players[0].z = this.players[index].z + 950;
                                this.players[0].velX = 0;
                                this.players[0].velZ = 0;
                                this.players[0].velY = 0;
                            }
                            this.ballCaught = true;
                        } else {
                            // autoHold or forceHold turns any touch into a held ball.
                            if (this.autoHold | this.forceHold) {
                                this.players[0].inHand = index;
                            }
                            // A held ball, or one caught in the air, sits 950 above the player
                            // during play, or 850 during a restart, with all its speed cleared.
                            if ((this.players[0].inHand == index) | (this.players[index].z > 0)) {
                                if (this.activeRestart == 0) {
                                    placeBallNearPlayer(index);
                                    this.players[0].x = this.players[index].x + 90 * this.players[index].facingX;
                                    this.players[0].y = this.players[index].y;
                                    this.players[0].z = this.players[index].z + 950;
                                } else {
                                    this.players[0].z = this.players[index].z + 850;
                                }
                                this.players[0].velX = 0;
                                this.players[0].velZ = 0;
                                this.players[0].velY = 0;
                                this.players[0].absVelX = 0;
                                this.players[0].absVelZ = 0;
                                this.players[0].absVelY = 0;
                            } else if (this.players[0].inHand != index) {
                                // ball deflected off the player
                                if ((this.activeRestart == 0) & (this.players[index].state != this.stateIdle)) {
                                    // A moving player pushes the deflected ball with an eighth of
                                    // his velocity and loses 1/32 of his own; a ball lying on the
                                    // floor pops up at 3000.
                                    placeBallNearPlayer(index);
                                    this.players[0].velX = this.players[index].velX >> 3;
                                    this.players[0].velY = this.players[index].velY >> 3;
                                    this.players[0].absVelX = this.canvas.absValue(this.players[0].velX);
                                    this.players[0].absVelY = this.canvas.absValue(this.players[0].velY);
                                }
                                this.players[index].velX -= this.players[index].velX >> 5;
                                this.players[index].velY -= this.players[index].velY >> 5;
                                if (this.players[0].z <= 0) {
                                    this.players[0].velZ = 3000;
                                }
                            }
                            this.players[0].lastDeflector = 0;
                            this.ballCaught = true;
                            // Touching the ball during a restart starts the countdown, and the
                            // player is placed as taker unless the side is user-controlled with no
                            // whistle running.
                            if (this.activeRestart != 0) {
                                this.inboundTimer = 0;
                                this.countdownActive = true;
                                if ((this.teams[team].controlledPlayer == -1) | (this.whistleTimer > 0)) {
                                    placeRestartTaker(index, team);
                                } else {
                                    resetPlayerState(index, team);
                                }
                            }
                        }
                        // The first alternative is already covered by the second, so any
                        // user-controlled side may hand control to the new ball holder.
                        if ((this.teams[team].controlledPlayer == -2) | (this.teams[team].controlledPlayer != -1)) {
                            switchControlledPlayer(team, this.activeRestart == 0);
                        }
                        this.players[0].owner = index;
                        this.players[0].possession = index;
                        // The first catch of the game fixes openingTeam (1 + team), turns the
                        // catcher to face his own end, and picks his pass option.
                        if (this.openingTeam == 0) {
                            this.openingTeam = 1 + team;
                            this.players[index].facingX = -this.teams[team].attackDir;
                            findPassCandidates(index, team, false, true);
                            this.players[index].passOption = pickPassTarget(index, this.players[index].team, this.teams[this.players[index].team].controlledPlayer < 0, true);
                            pickPassTarget(index, team, this.teams[team].controlledPlayer < 0, false);
                        }
                    }
                }
                // Reached whenever catchDelay is below 1, catch or not; the decrement below
                // therefore only runs while a delay is still counting.
                return;
            }
            this.players[index].catchDelay--;
        }
    }

    // The user's player: the bound arrows move him; with the ball a tap of Fire passes and a held
    // Fire charges the shot that its release throws; without it Fire takes control of the team-mate
    // nearest the ball, or, when he already has it, jumps at a ball in the air or tries a steal.
    final void updatePlayerControl(int index, int team) {
        this.players[index].dirX = 0;
        this.players[index].dirY = 0;
        if (this.canvas.isKeyHeld(this.keyLeft)) {
            this.players[index].dirX = -1;
        } else if (this.canvas.isKeyHeld(this.keyRight)) {
            this.players[index].dirX = 1;
        }
        if (this.canvas.isKeyHeld(this.keyUp)) {
            this.players[index].dirY = 1;
        } else if (this.canvas.isKeyHeld(this.keyDown)) {
            this.players[index].dirY = -1;
        }
        this.players[index].moveX = this.players[index].dirX;
        this.players[index].moveY = this.players[index].dirY;
        if ((this.players[index].dirX != 0) | (this.players[index].dirY != 0)) {
            faceInputDirection(0, index);
            faceInputDirection(1, index);
        }
        // With the ball, Fire builds shotPower up to 35 while held; releasing above 8 shoots and
        // releasing at 1 to 8 passes, so a 20-frame hold gives a shot.
        boolean fire = this.canvas.isKeyHeld(this.keyFire);
        if (this.players[0].possession == index) {
            if (fire) {
                if (this.players[index].shotPower < 35) {
                    this.players[index].shotPower++;
                }
            } else if (this.players[index].shotPower > 0) {
                if (this.players[index].shotPower > 8) {
                    // The shot uses power 20 whatever shotPower reached; shootAtBasket adds its
                    // distance bonus to it.
                    shootAtBasket(index, team, 20);
                    resetPlayerState(index, this.throwState);
                    startJump(index, team);
                } else {
                    // a throw-in looks for a team-mate in every direction, open play only ahead
                    if (this.players[0].inbounder == index) {
                        findPassCandidates(index, team, false, true);
                    }
                    pickPassTarget(index, team, true, false);
                    resetPlayerState(index, this.throwState);
                }
                this.players[index].shotPower = 0;
            }
        } else if (fire) {
            // Fire is cleared so one press acts once rather than every frame it stays down.
            this.canvas.clearKey(this.keyFire);
            int nearest = this.teams[team].nearest[1];
            // Control moves to the team-mate nearest the ball when that is someone else.
            if ((nearest != index) & (nearest != 0)) {
                switchControlledPlayer(team, false);
            } else if ((this.players[0].possession == 0) & (this.players[0].z > 1000)) {
                leapAtBall(index, team);
            } else if ((this.players[0].possession != 0) & (this.players[index].stealCooldown < 1)) {
                lungeAtBall(index, 5);
            }
        }
    }

    int horizonOffset = 10000;


    int ballHeight;
    int courtBottom = 375;
    int courtHalfLength = 3000;
    /**
     * Frames since the ball was last held or caught: startMatch zeroes it on a catch frame and
     * adds one otherwise.
     */
    int framesSinceTouch;
    int courtHalfHeight = 1500;
    int ballState;

    boolean assistOn;

    int awayOffset = 750;
    int floorY;
    /**
     * Besides its use for the ball, this 300 is a spacing for court lines, margins and camera
     * limits throughout.
     */
    int ballRadius = 300;
    int crowdOffset;

    /**
     * Set by updateBall while the ball climbs above 2000 and cleared below 1850, so small bounces
     * between the two leave it unchanged.
     */
    boolean highPowerFlag;

    GameState court;

    /**
     * Court model built by buildCourtMesh and loadFormationPoints and rotated on the menus by
     * drawMeshOverlay.
     */
    MatchState mesh;

    int midCourtScreenX;
    int vanishLeftX;
    int courtLeftX;
    int courtBackLeftX;
    int courtBackRightX;
    int hoopLeftTopX;
    int hoopLeftBottomX;
    int hoopRightTopX;
    int hoopRightBottomX;
    int boardLeftX;
    int boardRightX;
    int goalLeftX;
    int goalCenterX;
    int baselineX;
    int sidelineX;
    int arcLeftX;
    int arcRightX;
    int courtTopY;
    int courtLeftY;
    int courtBackY;
    int courtRightY;
    int hoopTopY;
    int hoopBottomY;
    int hoopRightTopY;
    int hoopRightBottomY;
    int boardTopY;
    int boardBottomY;
    int rimTopY;
    int rimBottomY;
    int arcTopY;
    int arcBottomY;
    int camVelX;
    int camVelY;
    int scanX;
    int homeBaseX;
    int scanY;
    int homeCourtX;
    int camFocusY;

    // Parts are numbered 1 = minutes, 2 = seconds, 3 = hundredths; only parts fromPart..toPart are written.
    final String formatTime(long millis, int fromPart, int toPart) {
        // Example: 83456 ms gives 1 minute, remainder 23456, 23 seconds, remainder 456, 45
        // hundredths, so parts 1 to 2 read "01:23"; minutes above 99 simply print with more
        // digits.
        long minutes = millis / 60000L;
        long remainderA;
        long seconds = (remainderA = millis - minutes * 60000L) / 1000L;
        long remainderB;
        long hundredths = (remainderB = remainderA - seconds * 1000L) / 10L;
        String result = "";
        String minuteText;
        if (minutes < 10L) {
            minuteText = new StringBuffer().append("0").append(minutes).toString();
        } else {
            minuteText = new StringBuffer().append("").append(minutes).toString();
        }
        String secondText;
        if (seconds < 10L) {
            secondText = new StringBuffer().append("0").append(seconds).toString();
        } else {
            secondText = new StringBuffer().append("").append(seconds).toString();
        }
        String hundredthText;
        if (hundredths < 10L) {
            hundredthText = new StringBuffer().append("0").append(hundredths).toString();
        } else {
            hundredthText = new StringBuffer().append("").append(hundredths).toString();
        }
        // Each part is written when it lies in fromPart..toPart, followed by a colon only when a
        // later part is also requested.
        if (((fromPart <= 1 ? 1 : 0) & (toPart >= 1 ? 1 : 0)) != 0) {
            result = new StringBuffer().append(result).append(minuteText).toString();
            if (toPart > 1) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        if (((fromPart <= 2 ? 1 : 0) & (toPart >= 2 ? 1 : 0)) != 0) {
            result = new StringBuffer().append(result).append(secondText).toString();
            if (toPart > 2) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        if (((fromPart <= 3 ? 1 : 0) & (toPart >= 3 ? 1 : 0)) != 0) {
            result = new StringBuffer().append(result).append(hundredthText).toString();
            if (toPart > 3) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        return result;
    }

    // Court line points first, then the segments joining them.
    final void buildCourtMesh() {
        // Points are (x, 0, z) with x across the court up to ±1500 and z along it up to ±3000: 0
        // to 3 are the corners, 4 and 5 the centre line ends.
        mesh.setPoint(0, -courtHalfHeight, 0, -courtHalfLength);
        mesh.setPoint(1, -courtHalfHeight, 0, courtHalfLength);
        mesh.setPoint(2, courtHalfHeight, 0, courtHalfLength);
        mesh.setPoint(3, courtHalfHeight, 0, -courtHalfLength);
        mesh.setPoint(4, -courtHalfHeight, 0, 0);
        mesh.setPoint(5, courtHalfHeight, 0, 0);
        // Points 6 to 13 form an octagon of radius 750 with corners cut at 300, standing for the
        // centre circle.
        mesh.setPoint(6, -awayOffset, 0, ballRadius);
        mesh.setPoint(7, -ballRadius, 0, awayOffset);
        mesh.setPoint(8, ballRadius, 0, awayOffset);
        mesh.setPoint(9, awayOffset, 0, ballRadius);
        mesh.setPoint(10, awayOffset, 0, -ballRadius);
        mesh.setPoint(11, ballRadius, 0, -awayOffset);
        mesh.setPoint(12, -ballRadius, 0, -awayOffset);
        mesh.setPoint(13, -awayOffset, 0, -ballRadius);
        // Points 14 to 20 and 21 to 27 form the curve at each end, 1125 (750 + 375) out from the
        // middle and reaching 1875 into the court.
        mesh.setPoint(14, -awayOffset - courtBottom, 0, -courtHalfLength);
        mesh.setPoint(15, -awayOffset - courtBottom, 0, -courtHalfLength + courtBottom);
        mesh.setPoint(16, -awayOffset, 0, -courtHalfLength + courtHalfHeight);
        mesh.setPoint(17, 0, 0, -courtHalfLength + courtHalfHeight + courtBottom);
        mesh.setPoint(18, awayOffset, 0, -courtHalfLength + courtHalfHeight);
        mesh.setPoint(19, awayOffset + courtBottom, 0, -courtHalfLength + courtBottom);
        mesh.setPoint(20, awayOffset + courtBottom, 0, -courtHalfLength);
        mesh.setPoint(21, -awayOffset - courtBottom, 0, courtHalfLength);
        mesh.setPoint(22, -awayOffset - courtBottom, 0, courtHalfLength - courtBottom);
        mesh.setPoint(23, -awayOffset, 0, courtHalfLength - courtHalfHeight);
        mesh.setPoint(24, 0, 0, courtHalfLength - courtHalfHeight - courtBottom);
        mesh.setPoint(25, awayOffset, 0, courtHalfLength - courtHalfHeight);
        mesh.setPoint(26, awayOffset + courtBottom, 0, courtHalfLength - courtBottom);
        mesh.setPoint(27, awayOffset + courtBottom, 0, courtHalfLength);
        mesh.setPoint(28, -courtBottom, 0, -courtHalfLength);
        mesh.setPoint(29, -courtBottom, 0, -courtHalfLength + awayOffset);
        mesh.setPoint(30, -ballRadius, 0, -courtHalfLength + awayOffset + courtBottom + ballRadius);
        mesh.setPoint(31, ballRadius, 0, -courtHalfLength + awayOffset + courtBottom + ballRadius);
        mesh.setPoint(32, courtBottom, 0, -courtHalfLength + awayOffset);
        mesh.setPoint(33, courtBottom, 0, -courtHalfLength);
        mesh.setPoint(34, -courtBottom, 0, courtHalfLength);
        mesh.setPoint(35, -courtBottom, 0, courtHalfLength - awayOffset);
        mesh.setPoint(36, -ballRadius, 0, courtHalfLength - awayOffset - courtBottom - ballRadius);
        mesh.setPoint(37, ballRadius, 0, courtHalfLength - awayOffset - courtBottom - ballRadius);
        mesh.setPoint(38, courtBottom, 0, courtHalfLength - awayOffset);
        mesh.setPoint(39, courtBottom, 0, courtHalfLength);
        mesh.setLine(0, 0, 1);
        mesh.setLine(1, 1, 2);
        mesh.setLine(2, 2, 3);
        mesh.setLine(3, 3, 0);
        mesh.setLine(4, 4, 5);
        mesh.setLine(5, 6, 7);
        mesh.setLine(6, 7, 8);
        mesh.setLine(7, 8, 9);
        mesh.setLine(8, 9, 10);
        mesh.setLine(9, 10, 11);
        mesh.setLine(10, 11, 12);
        mesh.setLine(11, 12, 13);
        mesh.setLine(12, 13, 6);
        mesh.setLine(13, 14, 15);
        mesh.setLine(14, 15, 16);
        mesh.setLine(15, 16, 17);
        mesh.setLine(16, 17, 18);
        mesh.setLine(17, 18, 19);
        mesh.setLine(18, 19, 20);
        mesh.setLine(19, 21, 22);
        mesh.setLine(20, 22, 23);
        mesh.setLine(21, 23, 24);
        mesh.setLine(22, 24, 25);
        mesh.setLine(23, 25, 26);
        mesh.setLine(24, 26, 27);
        mesh.setLine(25, 28, 29);
        mesh.setLine(26, 29, 30);
        mesh.setLine(27, 30, 31);
        mesh.setLine(28, 31, 32);
        mesh.setLine(29, 32, 33);
        mesh.setLine(30, 29, 32);
        mesh.setLine(31, 34, 35);
        mesh.setLine(32, 35, 36);
        mesh.setLine(33, 36, 37);
        mesh.setLine(34, 37, 38);
        mesh.setLine(35, 38, 39);
        mesh.setLine(36, 35, 38);
    }

    /**
     * Builds the frame lists that drawPlayer plays and points the pose fields at them; startMatch
     * calls it before any player is drawn.
     */
    final void initShapes() {

        // Each list holds frame numbers within sprite 51, the player sheet drawn by
        // drawPlayerFrame, and count says how many play; lists allocated with room for 3 but count
        // 2 play two frames.
        hoopRight = new IntBuffer(2);
        hoopRight.values[0] = 3;
        hoopRight.values[1] = 3;
        hoopRight.count = 2;
        dialogView = new IntBuffer(2);
        dialogView.values[0] = 4;
        dialogView.values[1] = 4;
        dialogView.count = 2;
        dialogPanel = new IntBuffer(3);
        dialogPanel.values[0] = 16;
        dialogPanel.values[1] = 14;
        dialogPanel.count = 2;
        crouchForwardAnim = new IntBuffer(3);
        crouchForwardAnim.values[0] = 20;
        crouchForwardAnim.values[1] = 18;
        crouchForwardAnim.count = 2;
        crouchAnim = new IntBuffer(3);
        crouchAnim.values[0] = 7;
        crouchAnim.values[1] = 8;
        crouchAnim.count = 2;
        hopForwardAnim = new IntBuffer(3);
        hopForwardAnim.values[0] = 11;
        hopForwardAnim.values[1] = 12;
        hopForwardAnim.count = 2;
        pickPanel = new IntBuffer(1);
        pickPanel.values[0] = 3;
        pickPanel.count = 1;
        logoScreen = new IntBuffer(1);
        logoScreen.values[0] = 4;
        logoScreen.count = 1;
        optionPanel = new IntBuffer(1);
        optionPanel.values[0] = 28;
        optionPanel.count = 1;
        arrowPanel = new IntBuffer(1);
        arrowPanel.values[0] = 31;
        arrowPanel.count = 1;
        guardRightAnim = new IntBuffer(1);
        guardRightAnim.values[0] = 30;
        guardRightAnim.count = 1;
        guardLeftAnim = new IntBuffer(1);
        guardLeftAnim.values[0] = 22;
        guardLeftAnim.count = 1;
        foulScreen = new IntBuffer(1);
        foulScreen.values[0] = 25;
        foulScreen.count = 1;
        ballSprite = new IntBuffer(1);
        ballSprite.values[0] = 3;
        ballSprite.count = 1;
        shapeRimLeft = new IntBuffer(1);
        shapeRimLeft.values[0] = 4;
        shapeRimLeft.count = 1;
        bannerView = new IntBuffer(2);
        bannerView.values[0] = 15;
        bannerView.values[1] = 17;
        bannerView.count = 2;
        hoopLeft = new IntBuffer(2);
        hoopLeft.values[0] = 19;
        hoopLeft.values[1] = 21;
        hoopLeft.count = 2;
        blockRightAnim = new IntBuffer(1);
        blockRightAnim.values[0] = 3;
        blockRightAnim.count = 1;
        blockLeftAnim = new IntBuffer(1);
        blockLeftAnim.values[0] = 4;
        blockLeftAnim.count = 1;
        helpScreen = new IntBuffer(1);
        helpScreen.values[0] = 26;
        helpScreen.count = 1;
        dunkAnim = new IntBuffer(1);
        dunkAnim.values[0] = 27;
        dunkAnim.count = 1;
        gameScreen = new IntBuffer(1);
        gameScreen.values[0] = 12;
        gameScreen.count = 1;
        jumpAnim = new IntBuffer(1);
        jumpAnim.values[0] = 7;
        jumpAnim.count = 1;

        bracketPanel = new IntBuffer(2);
        bracketPanel.values[0] = 23;
        bracketPanel.values[1] = 25;
        bracketPanel.count = 2;
        halftimeScreen = new IntBuffer(2);
        halftimeScreen.values[0] = 22;
        halftimeScreen.values[1] = 24;
        halftimeScreen.count = 2;
        overlayView = new IntBuffer(4);
        overlayView.values[0] = 21;
        overlayView.values[1] = 18;
        overlayView.values[2] = 19;
        overlayView.values[3] = 20;
        overlayView.count = 4;
        courtScreen = new IntBuffer(4);
        courtScreen.values[0] = 14;
        courtScreen.values[1] = 15;
        courtScreen.values[2] = 16;
        courtScreen.values[3] = 17;
        courtScreen.count = 4;
        resultPanel = new IntBuffer(4);
        resultPanel.values[0] = 6;
        resultPanel.values[1] = 7;
        resultPanel.values[2] = 9;
        resultPanel.values[3] = 8;
        resultPanel.count = 4;
        catchForwardAnim = new IntBuffer(4);
        catchForwardAnim.values[0] = 10;
        catchForwardAnim.values[1] = 11;
        catchForwardAnim.values[2] = 13;
        catchForwardAnim.values[3] = 12;
        catchForwardAnim.count = 4;

        // The ball's sequence: the ball uses spriteBase 0, so these values are sprite slots 46, 47
        // and 48, which loadMatchSprites loads, played 46, 47, 48, 47.
        shapeCourtEdge = new IntBuffer(4);
        shapeCourtEdge.values[0] = 46;
        shapeCourtEdge.values[1] = 47;
        shapeCourtEdge.values[2] = 48;
        shapeCourtEdge.values[3] = 47;
        shapeCourtEdge.count = 4;

        menuScreen = new IntBuffer(3);
        menuScreen.values[0] = 1;
        menuScreen.values[1] = 5;
        menuScreen.values[2] = 31;
        menuScreen.count = 3;

        crowdSprite = new IntBuffer(3);
        crowdSprite.values[0] = 2;
        crowdSprite.values[1] = 29;
        crowdSprite.values[2] = 30;
        crowdSprite.count = 3;

        // Poses read by drawPlayer: the sequences above under their pose names (frames of sprite 51).
        scoreAnim = shapeCourtEdge;
        runRight = overlayView;
        runLeft = courtScreen;
        runUp = resultPanel;
        runDown = catchForwardAnim;
        jumpRight = crouchForwardAnim;
        jumpLeft = dialogPanel;
        jumpUp = screenUp = crouchAnim;
        jumpDown = screenDown = hopForwardAnim;
        screenLeft = bannerView;
        screenRight = hoopLeft;
        idleLeft = pickPanel;
        idleRight = logoScreen;
        idleUp = jumpAnim;
        idleDown = gameScreen;
        catchLeft = ballSprite;
        catchRight = shapeRimLeft;
        catchUpLeft = dunkAnim;
        catchUpRight = optionPanel;
        catchDownLeft = arrowPanel;
        catchDownRight = guardRightAnim;
        holdLeftUp = blockRightAnim;
        holdRightUp = blockLeftAnim;
        holdDown = helpScreen;
        reboundRight = guardLeftAnim;
        reboundLeft = foulScreen;
        reboundHighRight = menuScreen;
        reboundHighLeft = crowdSprite;
        dunkRight = halftimeScreen;
        dunkLeft = bracketPanel;
        ownerRight = dialogView;
        ownerLeft = hoopRight;
    }


    /**
     * Swaps two roster records of a team in court.players; walkOffCourt and confirmFormation use
     * it to exchange a starter and a bench player.
     */
    final void swapRosterPlayers(int team, int slotA, int slotB) {
        PlayerRecord temp;
        new PlayerRecord();
        temp = court.players[team][slotA];
        court.players[team][slotA] = court.players[team][slotB];
        court.players[team][slotB] = temp;
    }

    /**
     * Cheap distance: the mean of |dx| and |dy| (+ binds before >>); (300, 400) gives 350 where
     * the true distance is 500.
     */
    final int approxDistance(int indexA, int indexB) {
        return canvas.absValue(players[indexA].x - players[indexB].x)
                + canvas.absValue(players[indexA].y - players[indexB].y)
                >> 1;
    }

    /**
     * Finds the holder's two closest team-mates, kept in nearestMate and secondMate (0 for none);
     * pickPassTarget reads them.
     */
    final void findPassCandidates(int playerIndex, int team, boolean facingFilter, boolean requireClose) {
        int firstIndex = 1;
        int lastIndex = 6;
        // Team 0 searches indexes 1 to 6 and team 1 indexes 12 to 16.
        if (team == 1) {
            firstIndex = 12;
            lastIndex = 16;
        }
        players[playerIndex].nearestMate = 0;
        players[playerIndex].secondMate = 0;

        int dirX = 0;
        int dirY = 0;
        // With facingFilter only team-mates level with or ahead of the holder in the attack
        // direction, and on his facing side in y, count; dirY 0 accepts both sides.
        if (facingFilter) {
            dirX = canvas.sign(teams[players[playerIndex].team].attackDir);
            dirY = canvas.sign(players[playerIndex].facingY);
        }

        int bestDist = courtHalfLength;
        int secondDist = courtHalfLength;
        for (int candidate = firstIndex; candidate <= lastIndex; candidate++) {
            if (candidate != playerIndex
                    && players[candidate].onCourt
                    && (players[candidate].x - players[playerIndex].x) * dirX >= 0
                    && (players[candidate].y - players[playerIndex].y) * dirY >= 0) {
                int dist = canvas.absValue(players[candidate].x - players[playerIndex].x)
                        + canvas.absValue(players[candidate].y - players[playerIndex].y)
                        >> 1;
                // With requireClose, team-mates at an approximate distance of 3000 or more are
                // skipped.
                if (!requireClose | dist < courtHalfLength) {
                    // A new best pushes the old best to second place; an unset slot always takes
                    // the candidate.
                    if (dist < bestDist | players[playerIndex].nearestMate == 0) {
                        players[playerIndex].secondMate = players[playerIndex].nearestMate;
                        players[playerIndex].nearestMate = candidate;
                        bestDist = dist;
                    } else if (dist < secondDist | players[playerIndex].secondMate == 0) {
                        players[playerIndex].secondMate = candidate;
                        secondDist = dist;
                    }
                }
            }
        }
    }

    /**
     * With justFind it only returns the chosen team-mate's index (0 for none); otherwise it throws
     * to that team-mate at power 8 and returns 0. The flag preferY tries secondMate before
     * nearestMate, and without it a holder who has no team-mate shoots.
     */
    final int pickPassTarget(int playerIndex, int team, boolean preferY, boolean justFind) {
        if (preferY) {
            if (players[playerIndex].secondMate != 0) {
                if (justFind) {
                    return players[playerIndex].secondMate;
                }
                throwBall(playerIndex, players[playerIndex].secondMate, team, 8);
            } else if (players[playerIndex].nearestMate != 0) {
                if (justFind) {
                    return players[playerIndex].nearestMate;
                }
                throwBall(playerIndex, players[playerIndex].nearestMate, team, 8);
            } else if (justFind) {
                return 0;
            }
        } else if (players[playerIndex].nearestMate != 0) {
            if (justFind) {
                return players[playerIndex].nearestMate;
            }
            throwBall(playerIndex, players[playerIndex].nearestMate, team, 8);
        } else if (players[playerIndex].secondMate != 0) {
            if (justFind) {
                return players[playerIndex].secondMate;
            }
            throwBall(playerIndex, players[playerIndex].secondMate, team, 8);
        } else {
            if (justFind) {
                return 0;
            }
            shootAtBasket(playerIndex, team, 20);
        }
        return 0;
    }

    /**
     * Shoots at the basket in the team's attack direction: the thrower is turned that way and the
     * power gains one point per 9 units of distance, at most 12.
     */
    final void shootAtBasket(int playerIndex, int team, int power) {
        players[playerIndex].facingX = teams[team].attackDir;
        int targetDx = (courtHalfLength - 128) * players[playerIndex].facingX - players[playerIndex].x;
        int targetDy = 0 - players[playerIndex].y;
        // Example: from x 1000, y 0 toward the +2872 aim point the distance is 1872, 1872 / 9 =
        // 208, capped at 12, so power 32; from x 2800 it is 72 / 9 = 8 and power 28.
        int extra = GameCanvas.isqrt(targetDx * targetDx + targetDy * targetDy) / 9;
        if (extra > 12) {
            extra = 12;
        }
        throwBall(playerIndex, 0, team, power + extra);
    }

    /**
     * Puts the ball 72 units (64 + 8) ahead of the player along facingX, 64 along facingY, and 2
     * units down in y.
     */
    final void placeBallNearPlayer(int playerIndex) {
        players[0].x = players[playerIndex].x
                + (players[playerIndex].facingX << 6)
                + (players[playerIndex].facingX << 3);
        players[0].y = players[playerIndex].y
                + (players[playerIndex].facingY << 6)
                - 2;
    }

    /**
     * Counts a fall for playerIndex when the first fall, or when the player at otherIndex moves
     * faster than 10 (computeSpeed); the second and later counted falls add an injury.
     */
    final void countFall(int playerIndex, int otherIndex) {
        if (computeSpeed(otherIndex) > 10 | players[playerIndex].fallCount == 0) {
            players[playerIndex].fallCount++;
            if (players[playerIndex].fallCount > 1) {
                players[playerIndex].injuries++;
            }
        }
    }

    /**
     * Aim control for a restart taker: the aim angle either sweeps automatically (assistOn) or
     * turns with the joystick, and the taker is placed behind the ball opposite the aim.
     */
    final void updatePlayerFacing(int playerIndex, int team) {
        if (assistOn) {
            // The automatic sweep swings around attackDir × 90 degrees by up to a sixteenth of the
            // cosine amplitude, with ballState advancing 5 per call as its phase.
            players[playerIndex].aimAngle = teams[team].attackDir * 90 + (canvas.cosine(ballState) >> 4);
            ballState += 5;
        } else {
            players[playerIndex].aimAngle -= (players[playerIndex].moveY * canvas.sine(players[playerIndex].aimAngle)) >> 5;
            players[playerIndex].aimAngle += (players[playerIndex].moveX * canvas.cosine(players[playerIndex].aimAngle)) >> 5;
        }
        players[playerIndex].moveX = 0;
        players[playerIndex].moveY = 0;
        // The aim point lies eight sine and cosine units from the ball, and the player stands half
        // a unit behind it, so the two positions stay on one line.
        players[playerIndex].aimX = players[0].x + (canvas.sine(players[playerIndex].aimAngle) << 3);
        players[playerIndex].aimY = players[0].y + (canvas.cosine(players[playerIndex].aimAngle) << 3);
        players[playerIndex].x = players[0].x - (canvas.sine(players[playerIndex].aimAngle) >> 1);
        players[playerIndex].y = players[0].y - (canvas.cosine(players[playerIndex].aimAngle) >> 1);
    }

    /**
     * Ball step for a frame: a short steering nudge after a touch, defender switching for both
     * teams, the trail reference, the height flag and then physics.
     */
    final void updateBall(int playerIndex, int otherIndex) {
        // Between 4 and 9 frames after the last touch the held direction adds 256 of speed on the
        // axis the ball is moving least along.
        if (framesSinceTouch > 3 && framesSinceTouch < 10) {
            if (players[playerIndex].absVelY > players[playerIndex].absVelX) {
                players[playerIndex].velX += canvas.sign(players[playerIndex].moveX) << 8;
            } else {
                players[playerIndex].velY += canvas.sign(players[playerIndex].moveY) << 8;
            }
        }
        checkSwitchDefender(0);
        checkSwitchDefender(1);
        // The ball's position before this frame's move is kept for the trail that drawPlayer draws
        // behind a fast ball.
        savePosition(playerIndex);
        if (players[0].z > 2000) {
            highPowerFlag = true;
        } else if (players[0].z < 1850) {
            highPowerFlag = false;
        }
        updatePlayerPhysics(playerIndex, otherIndex);
    }

    /**
     * Moves the camera a quarter of the way toward the followed player each frame, at most 300
     * units per axis.
     */
    final void updateCamera(int playerIndex) {
        if (assistOn) {
            // With assist on the camera aims midway between the player and the end he is at (sign
            // of his x).
            camVelX = (players[playerIndex].x + courtHalfLength * canvas.sign(players[playerIndex].x) >> 1) - camX >> 2;
            camVelY = players[playerIndex].y - camFocusY >> 2;
        } else {
            camVelX = (players[playerIndex].x - camX) >> 2;
            camVelY = (players[playerIndex].y - camFocusY) >> 2;
        }

        // The height used to tilt the view never drops below 1000.
        if (players[0].z < 1000) {
            ballHeight = 1000;
        } else {
            ballHeight = players[0].z;
        }
        // floorY eases a quarter of the way toward −24000 each frame.
        floorY += (-24000 - floorY) >> 2;
        if (camVelX > 300) {
            camVelX = 300;
        }
        if (camVelX < -300) {
            camVelX = -300;
        }
        if (camVelY > 300) {
            camVelY = 300;
        }
        if (camVelY < -300) {
            camVelY = -300;
        }
        // The camera x stays within ±2250 and the focus y within −75 to 525; the clamps act before
        // this frame's step is added.
        if (camX < -courtHalfLength + awayOffset) {
            camX = -courtHalfLength + awayOffset;
        }
        if (camX > courtHalfLength - awayOffset) {
            camX = courtHalfLength - awayOffset;
        }
        if (camFocusY < -courtBottom + ballRadius) {
            camFocusY = -courtBottom + ballRadius;
        }
        if (camFocusY > awayOffset - courtBottom + 150) {
            camFocusY = awayOffset - courtBottom + 150;
        }
        camX += camVelX;
        camFocusY += camVelY;
    }


    /**
     * Draws the arena background in parallax strips, then the near end of the court with its
     * markings, then the court lines and centre circle; the projections here set fields such as
     * midCourtScreenY that other drawing reuses.
     */
    final void renderCourt() {
        canvas.brush.setColor(230, 255, 230);
        canvas.screenOffsetY = (floorY >> 6) - 180 + (camFocusY >> 4) + (ballHeight >> 7) + (ballHeight >> 8);
        canvas.camOriginX = camX;
        canvas.projectPointFlat(-courtHalfLength, floorY, courtHalfLength + horizonOffset + 500);
        int projectedBase = canvas.projectedY;
        // Each background strip scrolls with the camera at its own rate (camX / 16 for tiles 10
        // and 30, / 64 for sprite 20, / 32 for sprite 21); mod keeps the start within one tile and
        // two extra tiles are drawn to the left.
        scanX = canvas.mod(-(camX >> 4), canvas.imageWidth(10)) - (canvas.imageWidth(10) << 1);
        int limit1 = canvas.canvasWidth - canvas.imageWidth(10);
        while (scanX < limit1) {
            scanY = projectedBase;
            scanX += canvas.imageWidth(10);
            canvas.drawSprite(10, scanX, scanY, canvas.anchorTopLeft);
            scanY += canvas.imageHeight(10);
        }
        scanY = projectedBase - (canvas.imageHeight(20) << 1) - canvas.imageHeight(20);
        scanY += canvas.imageHeight(20) - (canvas.imageHeight(20) >> 3);
        scanX = canvas.mod(-(camX >> 6), canvas.imageWidth(20)) - (canvas.imageWidth(20) << 1);
        int limit2 = canvas.canvasWidth - canvas.imageWidth(20);
        if (scanY > -canvas.imageHeight(20)) {
            while (scanX < limit2) {
                scanX += canvas.imageWidth(20);
                // The crowd row bobs with a cosine of crowdOffset + x, so startMatch advancing
                // crowdOffset by 40 each frame makes it ripple.
                canvas.drawSprite(20, scanX, scanY + (canvas.cosine(crowdOffset + scanX) >> 7), canvas.anchorTopLeft);
            }
        }
        scanY += canvas.imageHeight(21) - (canvas.imageHeight(21) >> 2) - (canvas.imageHeight(21) >> 3);
        scanX = canvas.mod(-(camX >> 5), canvas.imageWidth(21)) - (canvas.imageWidth(21) << 1);
        int limit3 = canvas.canvasWidth - canvas.imageWidth(21);
        if (scanY > -canvas.imageHeight(21)) {
            while (scanX < limit3) {
                scanX += canvas.imageWidth(21);
                canvas.drawSprite(21, scanX, scanY, canvas.anchorTopLeft);
            }
        }
        scanY = projectedBase;
        scanX = canvas.mod(-(camX >> 4), canvas.imageWidth(30)) - (canvas.imageWidth(30) << 1);
        int limit4 = canvas.canvasWidth - canvas.imageWidth(30);
        while (scanX < limit4) {
            scanX += canvas.imageWidth(30);
            canvas.drawSprite(30, scanX, scanY, canvas.anchorBottomLeft);
        }
        canvas.projectPointFlat(0, floorY, horizonOffset + courtHalfHeight);
        midCourtScreenX = canvas.projectedX;
        midCourtScreenY = canvas.projectedY;
        canvas.projectPointFlat(-courtHalfLength, floorY, horizonOffset + courtHalfLength);
        vanishLeftX = canvas.projectedX;
        courtTopY = canvas.projectedY;
        canvas.projectPointFlat(courtHalfLength, floorY, horizonOffset + courtHalfLength);
        courtLeftX = canvas.projectedX;
        courtLeftY = canvas.projectedY;
        canvas.projectPointFlat(-courtHalfLength, floorY, horizonOffset);
        courtBackLeftX = canvas.projectedX;
        courtBackY = canvas.projectedY;
        canvas.projectPointFlat(courtHalfLength, floorY, horizonOffset);
        courtBackRightX = canvas.projectedX;
        courtRightY = canvas.projectedY;
        canvas.pushClip();
        // Only the end the camera is nearer to is drawn in detail: the positive end for camX > 0,
        // the negative end otherwise.
        if (camX > 0) {
            canvas.projectPointFlat(courtHalfLength, floorY, homeBaseX + courtBottom - 64);
            hoopLeftTopX = canvas.projectedX;
            hoopTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, floorY, homeBaseX + courtBottom - 64);
            hoopLeftBottomX = canvas.projectedX;
            hoopBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength, floorY, homeCourtX - courtBottom + 64);
            hoopRightTopX = canvas.projectedX;
            hoopRightTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, floorY, homeCourtX - courtBottom + 64);
            hoopRightBottomX = canvas.projectedX;
            hoopRightBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, floorY, homeBaseX + courtBottom + 64);
            boardLeftX = canvas.projectedX;
            boardTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, floorY, homeCourtX - courtBottom - 64);
            boardRightX = canvas.projectedX;
            boardBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - courtBottom, floorY, homeBaseX + courtBottom);
            canvas.projectPointFlat(courtHalfLength - courtBottom, floorY, homeCourtX - courtBottom);
            canvas.projectPointFlat(courtHalfLength, floorY, homeBaseX + courtBottom + 64);
            goalLeftX = canvas.projectedX;
            rimTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength, floorY, homeCourtX - courtBottom - 64);
            goalCenterX = canvas.projectedX;
            rimBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, floorY, horizonOffset + courtHalfHeight);
            baselineX = canvas.projectedX;
            canvas.projectPointFlat(courtHalfLength, floorY, horizonOffset + courtHalfHeight);
            sidelineX = canvas.projectedX;
            canvas.projectPointFlat(courtHalfHeight - courtBottom, floorY, horizonOffset + courtHalfLength - ballRadius);
            arcLeftX = canvas.projectedX;
            arcTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength + awayOffset, floorY, horizonOffset + courtBottom);
            arcRightX = canvas.projectedX;
            arcBottomY = canvas.projectedY;
            // Arc start angle leans by the arc's screen offset from the centre divided by 64 on
            // the right end and by 128 on the left end.
            canvas.brush.drawArc(arcLeftX + 1, arcTopY, arcRightX - arcLeftX, arcBottomY - arcTopY, 90 + (arcRightX - canvas.centerX >> 6), 180);
            canvas.drawPrimitive(0, courtLeftX, arcTopY, courtLeftX - 44, arcTopY);
            canvas.drawPrimitive(0, courtBackRightX - 2, arcBottomY, courtBackRightX - 44, arcBottomY);
            canvas.brush.setColor(0, 0, 170);
            canvas.drawPrimitive(2, baselineX, hoopRightBottomY, sidelineX - baselineX, hoopTopY - hoopRightBottomY);
            canvas.brush.setColor(255, 255, 255);
            canvas.drawPrimitive(0, courtLeftX, courtLeftY, courtBackRightX, courtRightY);
            // The circle at the end is drawn twice under two clips, so only its halves outside the
            // painted lane area show.
            canvas.brush.setClip(0, midCourtScreenY, boardLeftX, canvas.canvasHeight - midCourtScreenY);
            drawCourtCircle(baselineX, midCourtScreenY);
            canvas.brush.setClip(0, 0, boardRightX, midCourtScreenY);
            drawCourtCircle(baselineX, midCourtScreenY);
        } else {
            canvas.projectPointFlat(-courtHalfLength, floorY, homeBaseX + courtBottom - 64);
            hoopLeftTopX = canvas.projectedX;
            hoopTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, floorY, homeBaseX + courtBottom - 64);
            hoopLeftBottomX = canvas.projectedX;
            hoopBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength, floorY, homeCourtX - courtBottom + 64);
            hoopRightTopX = canvas.projectedX;
            hoopRightTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, floorY, homeCourtX - courtBottom + 64);
            hoopRightBottomX = canvas.projectedX;
            hoopRightBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, floorY, homeBaseX + courtBottom + 64);
            boardLeftX = canvas.projectedX;
            boardTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, floorY, homeCourtX - courtBottom - 64);
            boardRightX = canvas.projectedX;
            boardBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + courtBottom, floorY, homeBaseX + courtBottom);
            canvas.projectPointFlat(-courtHalfLength + courtBottom, floorY, homeCourtX - courtBottom);
            canvas.projectPointFlat(-courtHalfLength, floorY, homeBaseX + courtBottom + 64);
            goalLeftX = canvas.projectedX;
            rimTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength, floorY, homeCourtX - courtBottom - 64);
            goalCenterX = canvas.projectedX;
            rimBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, floorY, horizonOffset + courtHalfHeight);
            baselineX = canvas.projectedX;
            canvas.projectPointFlat(-courtHalfLength, floorY, horizonOffset + courtHalfHeight);
            sidelineX = canvas.projectedX;
            canvas.projectPointFlat(-courtHalfHeight + courtBottom, floorY, horizonOffset + courtHalfLength - ballRadius);
            arcLeftX = canvas.projectedX;
            arcTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength - awayOffset, floorY, horizonOffset + courtBottom);
            arcRightX = canvas.projectedX;
            arcBottomY = canvas.projectedY;
            canvas.brush.drawArc(arcRightX - 2, arcTopY, arcLeftX - arcRightX, arcBottomY - arcTopY, 90 + (arcRightX - canvas.centerX >> 7), -180);
            canvas.drawPrimitive(0, vanishLeftX, arcTopY, vanishLeftX + 44, arcTopY);
            canvas.drawPrimitive(0, courtBackLeftX + 2, arcBottomY, courtBackLeftX + 44, arcBottomY);
            canvas.brush.setColor(0, 0, 170);
            canvas.drawPrimitive(2, sidelineX, hoopRightTopY, baselineX - sidelineX, hoopBottomY - hoopRightTopY);
            canvas.brush.setColor(255, 255, 255);
            canvas.drawPrimitive(0, vanishLeftX, courtTopY, courtBackLeftX, courtBackY);
            canvas.brush.setClip(boardLeftX, midCourtScreenY, canvas.canvasWidth - boardLeftX, canvas.canvasHeight - midCourtScreenY);
            drawCourtCircle(baselineX, midCourtScreenY);
            canvas.brush.setClip(boardRightX, 0, canvas.canvasWidth - boardRightX, midCourtScreenY);
            drawCourtCircle(baselineX, midCourtScreenY);
        }
        canvas.popClip();
        canvas.drawPrimitive(0, boardLeftX, boardTopY, goalLeftX, rimTopY);
        canvas.drawPrimitive(0, boardRightX, boardBottomY, goalCenterX, rimBottomY);
        canvas.drawPrimitive(0, hoopLeftTopX, hoopTopY, hoopLeftBottomX, hoopBottomY);
        canvas.drawPrimitive(0, hoopRightTopX, hoopRightTopY, hoopRightBottomX, hoopRightBottomY);
        canvas.drawPrimitive(0, hoopLeftBottomX, hoopBottomY, hoopRightBottomX, hoopRightBottomY);
        canvas.drawPrimitive(0, vanishLeftX, courtTopY, courtLeftX, courtLeftY);
        canvas.drawPrimitive(0, courtBackLeftX, courtBackY, courtBackRightX, courtRightY);
        // The shift binds after the additions, so each end of the centre line is the midpoint of
        // the two side lines.
        canvas.drawPrimitive(0, vanishLeftX + courtLeftX >> 1, courtLeftY, courtBackLeftX + courtBackRightX >> 1, courtRightY);
        drawCourtCircle(midCourtScreenX, midCourtScreenY);
    }


    // Throws the ball from player to team-mate target, or at the basket the team attacks when target is 0.
    // power is the launch speed upwards (power << 8); the flight time follows from the height to reach,
    // and the aim leads a running receiver by that time. The throw spot is kept in shotFromX/shotFromY
    // (same formula as startJump) for the 2-or-3-points decision.
    final void throwBall(int player, int target, int team, int power) {
        // The aim height is 2050 for a shot and the receiver's height plus 500 for a pass.
        int aimZ = 2050;
        if (target != 0) {
            aimZ = players[target].z + 500;
        }
        placeBallNearPlayer(player);
        // a throw leaves the hands inside the lines, a throw-in from behind them too
        players[0].x = keepWithin(players[0].x, backboardX);
        players[0].y = keepWithin(players[0].y, sidelineY);
        players[0].z = players[player].z + 950;
        players[0].velZ = power << 8;
        // Flight time from height z to aimZ under gravity 712 per frame with positions moving velZ
        // / 16 per frame: rise = velZ + 356, disc = rise² − 22784 × (aimZ − z) with 22784 = 2 ×
        // 712 × 16, and a negative disc is treated as 0.
        long rise = players[0].velZ + 356;
        long disc = rise * rise - 22784L * (aimZ - players[0].z);
        if (disc < 0) {
            disc = 0;
        }
        // Example: power 20 from the floor gives velZ 5120, z 950 and aimZ 2050, so rise 5476,
        // disc 29986576 − 25062400 = 4924176, its root 2219, and frames = (5476 + 2219 + 711) /
        // 712 = 11.
        int frames = (int) ((rise + GameCanvas.isqrt(disc) + 711) / 712);
        if (frames < 1) {
            frames = 1;
        }
        int aimX = (courtHalfLength - 128) * teams[team].attackDir;
        int aimY = 0;
        if (target != 0) {
            // the computer runs its receiver on to the ball; the user's receiver stands unless an arrow is held
            int lead = teams[team].controlledPlayer == -1 ? frames : 0;
            aimX = players[target].x + (players[target].velX * lead >> 4);
            aimY = players[target].y + (players[target].velY * lead >> 4);
        }
        // Spread grows with power: a power-32 shot scatters by randomInt(256) − 128 on each axis.
        int spread = power << 2;
        aimX += canvas.randomInt(spread << 1) - spread;
        aimY += canvas.randomInt(spread << 1) - spread;
        if (target != 0) {
            // a pass is aimed inside the court
            aimX = keepWithin(aimX, backboardX - 200);
            aimY = keepWithin(aimY, sidelineY - 200);
        }
        // Horizontal speed in sixteenths per frame covers the gap in the computed number of
        // frames: a 1100-unit gap over 11 frames gives 1600.
        players[0].velX = ((aimX - players[0].x) << 4) / frames;
        players[0].velY = ((aimY - players[0].y) << 4) / frames;
        players[0].absVelX = canvas.absValue(players[0].velX);
        players[0].absVelY = canvas.absValue(players[0].velY);
        players[0].absVelZ = canvas.absValue(players[0].velZ);
        // The thrower loses the ball and cannot catch it for 10 frames; owner and passerIndex
        // remember him.
        players[0].possession = 0;
        players[0].inHand = 0;
        players[0].owner = player;
        players[0].passTarget = target;
        players[0].passerIndex = player;
        players[player].catchDelay = 10;
        players[player].holdCounter = 0;
        players[player].possession = 0;
        // the ball is live once it leaves the hands of a restart, and the restart has no taker any more
        activeRestart = 0;
        players[0].inbounder = 0;
        shotFromX = players[player].x;
        // The origin y is stored at two thirds, as in startJump.
        shotFromY = (players[player].y << 1) / 3;
    }

    // value, or the nearest of -limit and limit when it lies beyond them
    final int keepWithin(int value, int limit) {
        // Example: keepWithin(3200, 3000) returns 3000 and keepWithin(−3200, 3000) returns −3000.
        return canvas.absValue(value) > limit ? limit * canvas.sign(value) : value;
    }

    // Ground speed of players[index]: |velX| + |velY| >> 6 (about 12 to 17 for a running player, 0 standing).
    final int computeSpeed(int index) {
        return canvas.absValue(players[index].velX) + canvas.absValue(players[index].velY) >> 6;
    }
    boolean humanControlled;
    boolean clockRunning;
    boolean freeThrowPhase;
    boolean freeThrowOn;

    int throwInX;

    int activeRestart;
    int alternateTeam;
    int activeDefender;
    int redCardPlayer;
    int particleTimer;
    int foulTimer;
    int elapsedTicks;
    int resetDelay;
    int gameTimeRemaining;
    int gameClock;
    int colCursor;
    int cursorPos;
    /**
     * Restart code waiting to start: ±1 sideline, ±2 baseline, ±4 foul throw-in, ±5 free throw,
     * ±10 jump ball, 20 period start; its sign follows the attack direction of the team that gives
     * up the ball.
     */
    int pendingRestart;
    int computerDifficulty;
    int benchSlot;
    int subOutIndex;
    int subInSlot;
    int fatigueLevel;

    int particleCount;
    int particleSpread;
    String particleText;

    int bannerPath;
    int bannerOffset;

    int animPhase;

    int bonusFoulLimit;

    int playPhase;




    /**
     * Steps animPhase through 0, 2, 4, 6, 8 and 10 and back to 0.
     */
    final void advanceFrame() {
        animPhase += 2;
        if (animPhase > 10) {
            animPhase = 0;
        }
    }

    /**
     * While particleTimer runs, each trail particle moves halfway toward the one before it plus
     * randomInt(particleSpread); the leading particle 0 is never moved.
     */
    final void moveParticles() {
        if (particleTimer > 0) {
            for (int i = 1; i < this.particleCount; i++) {
                particles[i].velX = ((this.particles[(i - 1)].x - this.particles[i].x) >> 1) + canvas.randomInt(particleSpread);
                particles[i].velY = ((this.particles[(i - 1)].y - this.particles[i].y) >> 1) + canvas.randomInt(particleSpread);

                particles[i].x += this.particles[i].velX;
                particles[i].y += this.particles[i].velY;
            }
            particleTimer--;
        }
    }

    /**
     * Moves one body (ball, player or referee) by its velocity and applies floor contact,
     * bouncing, friction and gravity.
     */
    final void updatePlayerPhysics(int i, int team) {
        // On screen a body moves velocity / 16 per frame; off screen it moves velocity / 4, four
        // times as far, while updatePlayerRange steps unseen players only every other frame.
        if (this.players[i].onScreen) {
            players[i].x += (this.players[i].velX >> 4);
            players[i].z += (this.players[i].velZ >> 4);
            players[i].y += (this.players[i].velY >> 4);
        } else {
            players[i].x += (this.players[i].velX >> 2);
            players[i].z += (this.players[i].velZ >> 2);
            players[i].y += (this.players[i].velY >> 2);
        }

        // In open play the holder stays inside x ±2700 and y ±1200; a restart taker is exempt.
        if (openPlay && (i != 0) && (i == this.players[0].possession) && (i != this.players[0].inbounder)) {
            if (this.players[i].x > this.courtHalfLength - this.ballRadius) {
                this.players[i].x = (this.courtHalfLength - this.ballRadius);
            }
            if (this.players[i].x < -this.courtHalfLength + this.ballRadius) {
                this.players[i].x = (-this.courtHalfLength + this.ballRadius);
            }
            if (this.players[i].y > this.courtHalfHeight - this.ballRadius) {
                this.players[i].y = (this.courtHalfHeight - this.ballRadius);
            }
            if (this.players[i].y < -this.courtHalfHeight + this.ballRadius) {
                this.players[i].y = (-this.courtHalfHeight + this.ballRadius);
            }

        }

        if (this.players[i].cooldown > 0) {
            players[i].cooldown -= 1;
        }
        if (this.players[i].z <= 0) {
            this.players[i].shotMode = 0;

            if (i == 0) {
                this.players[i].moveX = 0;
                this.players[i].moveY = 0;
            }
            this.players[i].z = 0;

            // After any cooldown, friction halves the speed on the floor each frame; computer
            // players lose one more unit so they come to a full stop.
            if (this.players[i].cooldown < 1) {
                if (i == this.teams[team].controlledPlayer) {
                    this.players[i].velX -= (this.players[i].velX >> 1);
                    this.players[i].velY -= (this.players[i].velY >> 1);
                } else {
                    players[i].velX -= ((this.players[i].velX >> 1) + canvas.sign(this.players[i].velX));
                    players[i].velY -= ((this.players[i].velY >> 1) + canvas.sign(this.players[i].velY));
                }
            }

            if (i == 0) {
                // The ball bounces with half its falling speed: landing at −3000 it leaves at
                // +1500, landing at −900 it leaves at +450, which the 512 floor below then stops.
                this.players[i].velZ = -(this.players[i].velZ >> 1);
                // When a free-throw ball comes to rest without a taker and throws remain, foulCall
                // 2 grants the next throw with the owner swapped, so startNextPlay picks the
                // shooter from the right side.
                if ((this.freeThrowOn & (this.players[0].inbounder == 0)) && (canvas.absValue(this.players[i].velZ) < 10)) {
                    if ((this.teams[0].freeThrows > 0) | (this.teams[1].freeThrows > 0)) {
                        this.foulCall = 2;
                        if (this.players[0].owner > 11) {
                            this.players[0].owner = 1;
                            this.teams[1].freeThrows -= 1;
                            this.teams[1].bonusThrows -= 1;
                        } else {
                            this.players[0].owner = 12;
                            this.teams[0].freeThrows -= 1;
                            this.teams[0].bonusThrows -= 1;
                        }
                    }
                    this.freeThrowOn = false;
                }
            } else {
                this.players[i].velZ = 0;
            }

            this.players[i].absVelX = canvas.absValue(this.players[i].velX);
            this.players[i].absVelZ = canvas.absValue(this.players[i].velZ);
            this.players[i].absVelY = canvas.absValue(this.players[i].velY);

            // Speeds below 64 on the floor and vertical speeds below 512 are zeroed.
            if (this.players[i].absVelX < 64) {
                this.players[i].velX = 0;
                this.players[i].absVelX = 0;
            }
            if (this.players[i].absVelY < 64) {
                this.players[i].velY = 0;
                this.players[i].absVelY = 0;
            }
            if (this.players[i].absVelZ < 512) {
                this.players[i].velZ = 0;
                this.players[i].absVelZ = 0;
            }
        } else {
            // gravity while airborne
            this.players[i].velZ -= 712;

            this.players[i].absVelZ = canvas.absValue(this.players[i].velZ);
        }

        // onScreen controls the move scale above and takes effect on the next call.
        this.players[i].onScreen = ((canvas.absValue(this.players[i].x - this.camX) < 1550) & (canvas.absValue(this.players[i].y - this.camFocusY) < 2650));
    }

    /**
     * Adds one frame of the player's running speed on the floor in the direction of moveX and
     * moveY; in the air nothing is added.
     */
    final void applyJoystickMovement(int i, int team) {
        if (this.players[i].z <= 1) {
            if (this.players[i].moveX > 0) {
                // The x push is biased by 32 against the attack direction: with speed 400 and
                // attackDir +1, running forward adds 368 and running back adds 432 in magnitude.
                players[i].velX += (this.players[i].speed - (this.teams[team].attackDir << 5));
            } else if (this.players[i].moveX < 0) {
                players[i].velX += (-this.players[i].speed - (this.teams[team].attackDir << 5));
            }

            if (this.players[i].moveY > 0) {
                players[i].velY += this.players[i].speed;
            } else if (this.players[i].moveY < 0) {
                players[i].velY -= this.players[i].speed;
            }
        }
    }

    final void advanceBanner() {
        if (this.bannerPath != 0) {
            this.bannerOffset += 8;
        }
    }

    /**
     * Steps one range of players: sets the difficulty for the side, refreshes who is nearest the
     * ball, then runs updateActor and updatePlayerPhysics for each player on court.
     */
    final void updatePlayerRange(int team, int rangeStart, int rangeEnd) {
        if (teams[team].controlledPlayer == -1) {
            this.difficulty = this.computerDifficulty;
        } else {
            this.difficulty = 50;
        }

        // The referee range (23) only records where the ball will be after a quarter of its
        // velocity.
        if (rangeStart == 23) {
            for (int slot = rangeStart; slot <= rangeEnd; slot++) {
                this.players[slot].ballDx = (this.players[0].x + (this.players[0].velX >> 2) - this.players[slot].x);
                this.players[slot].ballDy = (this.players[0].y + (this.players[0].velY >> 2) - this.players[slot].y);
            }
        } else {
            findNearestToBall(team, rangeStart, rangeEnd);
        }

        for (int slot = rangeStart; slot <= rangeEnd; slot++) {
            // Players visible in the last frame are stepped every frame; the others only on frames
            // when alternateTeam, which startMatch flips each frame, equals their team.
            if ((this.players[slot].visible | (this.alternateTeam == team)) && this.players[slot].onCourt) {
                updateActor(slot, team);
                updatePlayerPhysics(slot, team);
            }
        }
    }

    /**
     * Draws the match HUD: the black score bar, the clock panel, the shot clock, the particle
     * text, substitution and foul notices, the focused player's name and the shoot-out tally.
     */
    final void drawHud() {
        this.canvas.brush.setColor(0);
        this.canvas.drawPrimitive(2, 0, 0, this.canvas.canvasWidth, 32);

        this.canvas.drawRoundPrimitive(4, 0, this.canvas.canvasHeight - 40, 46, 39, 20, 20);
        this.canvas.brush.setColor(255, 255, 255);
        this.canvas.drawRoundPrimitive(3, 0, this.canvas.canvasHeight - 40, 46, 39, 20, 20);

        this.canvas.drawPrimitive(0, 0, 32, this.canvas.canvasWidth, 32);
        this.canvas.setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // The score is ordered by ends: the team attacking the negative end is listed on the left.
        if (this.teams[0].attackDir < 0) {
            drawTeamIconClip(this.teams[1].icon, 17, 1, 0);
            drawTeamIconClip(this.teams[0].icon, 88, 1, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[1].score).append(" - ").append(this.teams[0].score).toString(), 0);
        } else {
            drawTeamIconClip(this.teams[0].icon, 17, 2, 0);
            drawTeamIconClip(this.teams[1].icon, 88, 2, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[0].score).append(" - ").append(this.teams[1].score).toString(), 0);
        }

        int y = this.canvas.canvasHeight - 9;
        int x = 3;

        this.canvas.brush.setColor(255, 255, 255);
        // Quarter number from 1 and the time left as mm:ss; example: 12-minute quarters (720000
        // ms) after 83456 ms leave 636544, shown "10:36".
        this.canvas.drawTextAligned(0, x, y, new StringBuffer().append(this.quarter + 1).append(" ").append(formatTime(this.quarterLength - this.quarterTime, 1, 2)).toString(), 1);

        int secondsLeft;
        // The seconds part of the shot clock: 12300 gives "12", coloured yellow since it is over 5
        // and not over 15.
        secondsLeft = Integer.parseInt(formatTime(this.shotClock, 2, 2));
        if (secondsLeft > 15) {
            this.canvas.brush.setColor(80, 250, 80);
        } else if (secondsLeft > 5) {
            this.canvas.brush.setColor(255, 200, 0);
        } else if (secondsLeft >= 0) {
            this.canvas.brush.setColor(255, 80, 80);
        }

        this.canvas.drawTextAligned(0, x + 20, y - 18, "" + secondsLeft, 0);

        this.canvas.brush.setColor(255, 255, 255);
        drawParticles();

        int shownPlayer = 0;

        // A pending substitution lists both shirt numbers as "S:out/in", team 0 first.
        if ((substitutionPlan[0][1] > 0) | (substitutionPlan[1][1] > 0)) {
            this.canvas.brush.setColor(255, 255, 255);
            String stats = "";

            if (substitutionPlan[0][1] > 0) {
                stats = new StringBuffer().append("S:").append(court.players[0][(substitutionPlan[0][0] - 1)].shirtNumber).append("/").append(court.players[0][(substitutionPlan[0][1] - 1)].shirtNumber).toString();
            } else if (substitutionPlan[1][1] > 0) {
                stats = new StringBuffer().append("S:").append(court.players[1][(substitutionPlan[1][0] - 1)].shirtNumber).append("/").append(court.players[1][(substitutionPlan[1][1] - 1)].shirtNumber).toString();
            }

            this.canvas.drawTextAligned(1, this.canvas.canvasWidth - 5, this.canvas.canvasHeight - 24, stats, -1);

            if (this.subInSlot > 0) {
                shownPlayer = this.subOutIndex;
            } else if (this.redCardPlayer > 0) {
                this.statusText = new StringBuffer().append(" ").append(this.canvas.messages[88]).toString();

                this.canvas.brush.setColor(255, 0, 0);

                this.canvas.drawPrimitive(2, this.canvas.canvasWidth - 15, this.canvas.canvasHeight - 20, 10, 15);
                shownPlayer = this.redCardPlayer;
            } else if (this.activeDefender > 0) {
                this.statusText = new StringBuffer().append(" ").append(this.canvas.messages[89]).toString();

                this.canvas.brush.setColor(255, 200, 0);

                this.canvas.drawPrimitive(2, this.canvas.canvasWidth - 15, this.canvas.canvasHeight - 20, 10, 15);
                shownPlayer = this.activeDefender;
            }
        }

        // With nothing special to show, the name under the clock is the ball's last owner.
        if (shownPlayer == 0) {
            this.statusText = "";

            if ((this.resetDelay > 0) & (this.resetDelay < 15)) {
                this.canvas.drawSprite(9, this.canvas.canvasWidth - 5, 5, this.canvas.anchorBottomRight);
            }
            shownPlayer = this.players[0].owner;
        }

        if (shownPlayer != 0) {
            // During a substitution the incoming player is listed with a green arrow and the
            // outgoing one, a line higher, with a red arrow.
            if (this.subInSlot != 0) {
                this.statusText = "";

                int rowY = 0;
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, 52, new StringBuffer().append(court.players[this.players[shownPlayer].team][(this.substitutionPlan[this.players[shownPlayer].team][1] - 1)].shirtNumber).append(" ").append(court.players[this.players[shownPlayer].team][(this.substitutionPlan[this.players[shownPlayer].team][1] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(0, 255, 0);
                drawArrow(1, 13, 52);

                rowY = 52 - this.canvas.fontHeightCache;

                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, rowY, new StringBuffer().append(court.players[this.players[shownPlayer].team][(this.substitutionPlan[this.players[shownPlayer].team][0] - 1)].shirtNumber).append(" ").append(court.players[this.players[shownPlayer].team][(this.substitutionPlan[this.players[shownPlayer].team][0] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(255, 0, 0);
                drawArrow(-1, 0, rowY);
            } else {
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, this.canvas.canvasWidth - 4, this.canvas.canvasHeight - 9, new StringBuffer().append(this.players[shownPlayer].name).append(" ").append(this.players[shownPlayer].shirtNumber).append(this.statusText).toString(), -1);
            }
        }
        // Free-throw and shoot-out tally: one box per attempt and team, green for a hit, red for a
        // miss, outlined in black.
        if (this.freeThrowPhase) {
            this.canvas.brush.translate(this.canvas.canvasWidth - 45, 0);
            for (int team = 0; team < 2; team++) {
                for (int slot = 0; slot < 5; slot++) {
                    if (slot < this.teams[team].shootoutShots) {
                        if (this.teams[team].shootoutHits[slot]) {
                            this.canvas.brush.setColor(0, 255, 0);
                        } else {
                            this.canvas.brush.setColor(255, 0, 0);
                        }

                        this.canvas.drawPrimitive(2, slot << 3, (this.canvas.fontHeightCache << 1) + (team << 3), 6, 4);
                    }

                    this.canvas.brush.setColor(0);

                    this.canvas.drawPrimitive(1, slot << 3, (this.canvas.fontHeightCache << 1) + (team << 3), 6, 4);
                }

            }

            this.canvas.brush.translate(-(this.canvas.canvasWidth - 45), 0);
        }
    }

    /**
     * Draws the shot-power bar beside a player: a full green bar below power 15, above it a red
     * bar of twice the excess; power 25 gives 20 pixels.
     */
    final void drawStaminaBar(int i) {
        int x = players[i].screenX - 2 - (players[i].facingX << 4);

        if (players[i].shotPower > 0) {
            if (players[i].shotPower < 15) {
                canvas.brush.setColor(0, 255, 0);

                canvas.drawPrimitive(2, x, players[i].screenY - 35, 4, 35);
            } else {
                canvas.brush.setColor(255, 0, 0);

                canvas.drawPrimitive(2, x, players[i].screenY - (players[i].shotPower - 15 << 1), 4, players[i].shotPower - 15 << 1);
            }

            canvas.brush.setColor(0, 0, 0);

            canvas.drawPrimitive(1, x, players[i].screenY - 35, 4, 35);
        }
    }

    /**
     * Restarts the animation of the new state from its first frame.
     */
    final void resetPlayerState(int i, int state) {
        players[i].frame = 0;
        players[i].frameTimer = 0;
        players[i].state = state;
    }

    /**
     * Starts a floating text effect for a number of frames: the lead sits at the screen centre and
     * the trail starts out along a random angle, with colours fading from white.
     */
    final void showParticleText(String text, int frames, int spread) {
        particleSpread = spread;
        particleTimer = frames;
        particleText = text;

        int angle = canvas.randomInt(360);

        particles[0].x = canvas.centerX;
        particles[0].y = canvas.centerY;

        for (int i = 1; i < particleCount; i++) {
            particles[i].x = ((canvas.centerX * canvas.cosine(angle)) >> 7);
            particles[i].y = ((canvas.centerY * canvas.sine(angle)) >> 7);
            particles[i].velX = 0;
            particles[i].velY = 0;

            // later particles fade toward black
            int color = (255 * (particleCount - i + 1) / particleCount);
            particles[i].color = canvas.packColor(color, color, color);
        }
    }

    /**
     * Calls a foul against the team: foulCall 1 for a throw-in, or 2 with one free throw for the
     * other side once the quarter fouls exceed bonusFoulLimit (4 in startMatch).
     */
    final void callFoul(int fouler, int team) {

        this.foulCall = 1;
        this.teams[team].quarterFouls += 1;

        if (this.teams[team].quarterFouls > this.bonusFoulLimit) {
            this.foulCall = 2;
            this.teams[(1 - team)].bonusThrows = 1;
            this.teams[(1 - team)].freeThrows = 1;
        }

        // When randomInt(100) is above 95 the current holder loses 100 of speed, down to a floor
        // of 200 at which condition 1 is set.
        if (canvas.randomInt(100) > 95) {
            this.players[this.players[0].possession].speed -= 100;

            if (this.players[this.players[0].possession].speed < 200) {
                this.players[this.players[0].possession].speed = 200;
                this.players[this.players[0].possession].condition = 1;
            }

            if (canvas.randomInt(100) > 25) {
                countFall(fouler, team);
            }
            return;
        }

        if (canvas.randomInt(100) > 50) {
            countFall(fouler, team);
        }
    }

    /**
     * Sets up the next possession after a basket or at the start: substitutions, formations,
     * computer difficulty and restart state; mode 1 scatters both teams near the centre, mode 2
     * puts them on formation spots.
     */
    final void setupPossession(int mode) {
        this.playPhase = 0;
        startSubstitution();

        setFormationOffsets(0);
        setFormationOffsets(1);

        int diff = 0;

        if (this.teams[0].controlledPlayer == -1) {
            diff = (this.teams[1].score - this.teams[0].score);
        } else if (this.teams[1].controlledPlayer == -1) {
            diff = (this.teams[0].score - this.teams[1].score);
        }

        // Example: 3 allowed fouls and the user two points ahead give 50 − (5 << 3) = 10.
        this.computerDifficulty = (50 - ((this.court.fouls + diff) << 3));

        this.restartTimer = 0;
        this.resetDelay = 30;
        this.clockRunning = false;
        // A nonzero scoredSide leaves a jump-ball code ±10 in activeRestart.
        this.activeRestart = (10 * this.scoredSide);
        this.pendingRestart = 0;
        this.foulCall = 0;
        this.redCardPlayer = 0;
        this.activeDefender = 0;
        this.foulTimer = 0;
        this.cursorPos = 0;

        // When a free throw is owed the rest is skipped; the ball goes to x ±1800 (1500 + 300) on
        // its side.
        if (awardNextFreeThrow() == 1) {
            // the ball that went in leaves the hoop for the free-throw spot, so it is not counted again
            players[0].x = (courtHalfHeight + ballRadius) * canvas.sign(players[0].x);
            return;
        }
        players[0].x = 0;
        players[0].z = 0;
        players[0].y = 0;
        players[0].velX = 0;
        players[0].velZ = 0;
        players[0].velY = 0;

        this.scoredSide = 0;
        resetPlayers();
        this.pendingRestart = (4 * this.scoredSide);

        for (int team = 0; team <= 1; team++) {
            if (this.teams[team].controlledPlayer != -1) {
                this.teams[team].controlledPlayer = -2;
            }

            if (mode == 1) {
                for (int slot = 1; slot < 12; slot++) {
                    // Mode 1 puts the players within ±160 of the centre line, below y −750 and 128
                    // further down per roster slot.
                    this.players[(slot + 11 * team)].x = (canvas.randomInt(10) - 5 << 5);
                    this.players[(slot + 11 * team)].y = (-this.awayOffset - (this.players[slot].rosterSlot << 7) + (canvas.randomInt(10) - 5 << 5));
                    resetPlayerState(slot + 11 * team, this.idleState);
                }

            } else if (mode == 2) {
                for (int slot = 1; slot < 12; slot++) {
                    this.players[(slot + 11 * team)].x = this.teams[team].formation.spotX[slot];
                    this.players[(slot + 11 * team)].y = this.teams[team].formation.spotY[slot];
                    this.players[(slot + 11 * team)].velX = 0;
                    this.players[(slot + 11 * team)].velY = 0;
                    this.players[(slot + 11 * team)].moveX = 0;
                    this.players[(slot + 11 * team)].moveY = 0;

                    // Mode 2 mirrors every spot into the team's own half.
                    if (this.players[(slot + 11 * team)].x * this.teams[team].attackDir > 0) {
                        this.players[(slot + 11 * team)].x = (-this.players[(slot + 11 * team)].x);
                    }
                    resetPlayerState(slot + 11 * team, this.idleState);
                }
            }

            // The referee stands at the ball, 150 units up in y.
            this.players[23].x = this.players[0].x;
            this.players[23].y = this.players[0].y + (this.ballRadius >> 1);

            // For the team whose attack direction is opposite to the restart's sign, the highest
            // on-court slot from 5 down is found and the referee becomes the ball's taker.
            if (canvas.sign(this.activeRestart) == -this.teams[team].attackDir) {
                this.benchSlot = 5;

                while (!this.players[(this.benchSlot + 11 * team)].onCourt) {
                    this.benchSlot -= 1;
                }

                this.players[0].inbounder = 23;

                if (mode == 1) {
                    this.players[(this.benchSlot + 11 * team)].y = (-this.courtHalfLength + this.awayOffset);
                }
            }
        }

        this.freeThrowOn = false;
    }

    /**
     * Starts the pending restart: resets the players, picks a taker from the side opposite the
     * ball's owner, places the ball for the kind of restart and makes activeRestart the pending
     * code.
     */
    final void startNextPlay() {
        this.playPhase = 0;
        this.freeThrowOn = false;
        resetPlayers();

        this.canvas.clearAllKeys();

        int taker = 0;
        int opp = 1 - this.players[this.players[0].owner].team;

        this.players[0].passerIndex = 0;

        // Sideline, baseline and foul restarts take the opposing side's player nearest the ball,
        // else the second nearest, else a random slot 2 to 8 until an on-court one turns up.
        if (canvas.absValue(this.pendingRestart) == 1) {
            while ((!this.players[taker].onCourt) | (taker == 0)) {
                taker = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].nearest[2] != 0) {
                    taker = this.teams[opp].nearest[2];
                }

                if (this.teams[opp].nearest[1] != 0) {
                    taker = this.teams[opp].nearest[1];
                }
            }

            // Sideline throw-in at throwInX, 32 inside the line on the ball's side.
            this.players[0].x = this.throwInX;
            this.players[0].z = 0;

            this.players[0].y = ((this.courtHalfHeight - 32) * canvas.sign(this.players[0].y));
        }

        if (canvas.absValue(this.pendingRestart) == 2) {
            while ((!this.players[taker].onCourt) | (taker == 0)) {
                taker = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].nearest[2] != 0) {
                    taker = this.teams[opp].nearest[2];
                }

                if (this.teams[opp].nearest[1] != 0) {
                    taker = this.teams[opp].nearest[1];
                }
            }

            // Baseline restart at the end the ball is on, on the centre line.
            this.players[0].x = (canvas.sign(this.players[0].x) * this.courtHalfLength);
            this.players[0].z = 0;

            this.players[0].y = 0;
        }

        if (canvas.absValue(this.pendingRestart) == 4) {
            while ((!this.players[taker].onCourt) | (taker == 0)) {
                taker = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].nearest[2] != 0) {
                    taker = this.teams[opp].nearest[2];
                }

                if (this.teams[opp].nearest[1] != 0) {
                    taker = this.teams[opp].nearest[1];
                }
            }

            this.players[0].x = this.throwInX;
            this.players[0].z = 0;

            this.players[0].y = ((this.courtHalfHeight - 32) * canvas.sign(this.players[0].y + 1));
        }

        // Free throw: the first on-court player of the shooting side, counting up from slot 1,
        // takes it with the ball at 1800 from the centre.
        if (canvas.absValue(this.pendingRestart) == 5) {
            this.freeThrowOn = true;
            int count = 0;

            while ((!this.players[taker].onCourt) | (taker == 0)) {
                taker = 1 + opp * 11 + count;
                count++;
            }

            this.players[0].x = ((this.courtHalfHeight + this.ballRadius) * this.teams[opp].attackDir);
            this.players[0].z = 0;

            this.players[0].y = 0;

            // Every on-court player is moved to x ±1500 on the ball's side, and the first player
            // of the other team goes near the basket at ±2813.
            for (int team = 0; team <= 1; team++) {
                for (int slot = 1; slot < 12; slot++) {
                    if (this.players[(slot + 11 * team)].onCourt) {
                        this.players[(slot + 11 * team)].x = (canvas.sign(this.players[0].x) * (this.courtHalfLength - this.courtHalfHeight));
                        this.players[(slot + 11 * team)].y = 0;
                    }
                }
            }

            int defender = 1 + (1 - opp) * 11;
            this.players[defender].x = ((this.courtHalfLength - (this.courtBottom >> 1)) * this.teams[opp].attackDir);
            this.players[defender].z = 0;

            this.players[defender].y = 0;

        }

        // User-controlled sides wait at −2 so checkSwitchDefender gives them a new player.
        if (this.teams[0].controlledPlayer > -1) {
            this.teams[0].controlledPlayer = -2;
        }

        if (this.teams[1].controlledPlayer > -1) {
            this.teams[1].controlledPlayer = -2;
        }

        this.players[0].velX = 0;
        this.players[0].velZ = 0;
        this.players[0].velY = 0;

        // The taker is also the pass target, so the catch test in updateActor lets him take the
        // ball even when catching is disabled.
        this.players[0].inbounder = this.players[0].passTarget = taker;

        this.players[taker].shotReady = false;
        this.players[taker].wait = 0;
        this.players[taker].shotPower = 0;

        resetPlayerState(taker, this.idleState);
        this.activeRestart = this.pendingRestart;
        this.pendingRestart = 0;
        this.foulCall = 0;

        this.resetDelay = 30;
        this.clockRunning = false;
    }

    /**
     * Creates a fresh player record at index with defaults; rank adds 50 to reach per step, and
     * rosterSlot becomes 1 to 11 within the team.
     */
    final void spawnPlayer(int team, int index, int rank, int startX, int startY) {
        this.players[index] = null;

        this.players[index] = new BasketballGameState();

        this.players[index].speed = 400;

        this.players[index].reach = (50 + rank * 50);

        this.players[index].rosterSlot = index - team * 11;
        this.players[index].drawRank = index;
        this.players[index].x = startX;
        this.players[index].z = 0;
        this.players[index].y = startY;
        this.players[index].velX = 0;
        this.players[index].velZ = 0;
        this.players[index].velY = 0;
        this.players[index].absVelX = 0;
        this.players[index].absVelZ = 0;
        this.players[index].absVelY = 0;
        this.players[index].facingX = this.teams[team].attackDir;
        this.players[index].facingY = 0;
        this.players[index].frame = 0;
        this.players[index].frameTimer = 0;
        this.players[index].state = this.idleState;
        this.players[index].wait = 0;
        this.players[index].shotPower = 0;

        this.players[index].team = team;
        this.players[index].onCourt = true;
    }

    /**
     * Freezes the current screen into image 500 with a two-pixel yellow frame and starts banner
     * path path; createBannerImage must have created that image.
     */
    final void showBanner(int path) {
        Graphics graphics;
        (graphics = canvas.imgs[500].getGraphics()).drawImage(this.canvas.offscreen, 0, 0, this.canvas.anchorTopLeft);
        graphics.setColor(255, 200, 0);
        graphics.drawRect(0, 0, this.canvas.canvasWidth - 1, this.canvas.canvasHeight - 1);
        graphics.drawRect(1, 1, this.canvas.canvasWidth - 3, this.canvas.canvasHeight - 3);

        this.bannerPath = path;
        this.bannerOffset = 0;
    }

    final void createBannerImage() {
        this.canvas.imgs[500] = Image.createImage(this.canvas.canvasWidth, this.canvas.canvasHeight);
    }

    /**
     * Marks an opponent: a point a quarter of his velocity ahead, 256 toward his attacking end,
     * and in y 256 toward the centre line when |y| is 512 or more; because the shift rounds down,
     * y −300 also moves 256 up, to −44.
     */
    final void markOpponent(int player, int opponent) {
        players[player].targetX =
            (
                players[opponent].x
                + (players[opponent].velX >> 2)
                + (teams[players[opponent].team].attackDir << 8)
            );
        players[player].targetY =
            (
                players[opponent].y
                + (players[opponent].velY >> 2)
                - (canvas.sign(players[opponent].y >> 9) << 8)
            );
    }

    /**
     * Starts a jump from the floor (z < 10): shotMode 1 jumps toward the hoop the player faces at
     * 5500 with 1.5 times the horizontal gap as speed, otherwise straight up at 4500.
     */
    final void startJump(int idx, int team) {
        if (players[idx].z < 10) {
            if (players[idx].shotMode == 1) {
                // aim at the hoop on the side the player faces
                int dx = ((courtHalfLength - 128) * players[idx].facingX) - players[idx].x;
                int dy = (0 - players[idx].y);

                players[idx].velZ = 5500;
                players[idx].velX = dx * 3 / 2;
                players[idx].velY = dy * 3 / 2;
            } else {
                players[idx].velZ = 4500;
            }

            this.shotFromX = this.players[idx].x;
            this.shotFromY = ((this.players[idx].y << 1) / 3);
            // Lifting z to 10 keeps another call this frame from jumping again.
            players[idx].z = 10;
        }
    }

    /**
     * Jumps at a ball in the air toward where it will be after half its velocity, at half the gap
     * as speed; the team cannot jump again for 10 decrements of jumpCooldown, which startMatch
     * counts down for one team per frame.
     */
    final void jumpTowardBall(int idx, int team) {
        this.teams[team].jumpCooldown = 10;

        startJump(idx, team);

        players[idx].velX = ((players[0].x + (players[0].velX >> 1) - players[idx].x) >> 1);
        players[idx].velY = ((players[0].y + (players[0].velY >> 1) - players[idx].y) >> 1);
        players[idx].facingX = canvas.sign(players[idx].velX);
        players[idx].facingY = canvas.sign(players[idx].velY);
        players[idx].absVelX = canvas.absValue(players[idx].velX);
        players[idx].absVelZ = canvas.absValue(players[idx].velZ);
        players[idx].absVelY = canvas.absValue(players[idx].velY);
    }

    final void drawParticles() {
        if (this.particleTimer > 0) {
            int textColor = this.canvas.brush.getColor();

            // the trail, faded toward black, under the leading text
            for (int i = this.particleCount - 1; i > 0; i--) {
                this.canvas.brush.setColor(this.particles[i].color);
                this.canvas.drawTextAligned(0, this.particles[i].x, this.particles[i].y, this.particleText, 0);
            }

            this.canvas.brush.setColor(textColor);
            this.canvas.drawTextAligned(0, this.particles[0].x, this.particles[0].y, this.particleText, 0);
        }
    }

    /**
     * Small arrow in the brush colour: dir 1 points right with its tip at x − 3, any other value
     * points left with its tip at x + 2.
     */
    final void drawArrow(int dir, int x, int y) {
        if (dir == 1) {
            this.canvas.brush.drawLine(-10 + x, y - 1, -4 + x, y - 1);
            this.canvas.brush.drawLine(-10 + x, y, -3 + x, y);
            this.canvas.brush.drawLine(-10 + x, y + 1, -4 + x, y + 1);
            this.canvas.brush.drawLine(-5 + x, y - 2, -5 + x, y + 2);
            this.canvas.brush.drawLine(-6 + x, y - 3, -6 + x, y + 3);
            return;
        }
        this.canvas.brush.drawLine(3 + x, y - 1, 9 + x, y - 1);
        this.canvas.brush.drawLine(2 + x, y, 9 + x, y);
        this.canvas.brush.drawLine(3 + x, y + 1, 9 + x, y + 1);
        this.canvas.brush.drawLine(4 + x, y - 2, 4 + x, y + 2);
        this.canvas.brush.drawLine(5 + x, y - 3, 5 + x, y + 3);
    }
    IntBuffer scoreAnim;
    IntBuffer catchLeft;
    IntBuffer catchUpLeft;
    IntBuffer catchDownLeft;
    IntBuffer catchRight;
    IntBuffer catchUpRight;
    IntBuffer catchDownRight;
    IntBuffer ownerLeft;
    IntBuffer ownerRight;
    IntBuffer otherPose;
    IntBuffer extraPose;
    IntBuffer reboundLeft;
    IntBuffer reboundRight;
    IntBuffer idleDown;
    IntBuffer idleLeft;
    IntBuffer idleRight;
    IntBuffer idleUp;
    IntBuffer dunkLeft;
    IntBuffer dunkRight;
    IntBuffer runUp;
    IntBuffer runLeft;
    IntBuffer runRight;
    IntBuffer runDown;
    IntBuffer reboundHighLeft;
    IntBuffer reboundHighRight;
    IntBuffer jumpUp;
    IntBuffer jumpLeft;
    IntBuffer jumpRight;
    IntBuffer jumpDown;
    IntBuffer screenUp;
    IntBuffer screenLeft;
    IntBuffer screenRight;
    IntBuffer screenDown;
    IntBuffer holdLeftUp;
    IntBuffer holdRightUp;
    IntBuffer holdDown;
    /**
     * Third set of state codes matching the first: throwingState 11, landingState 14, rebound 15,
     * hoopTarget 13, lungeState 6, holdState 2.
     */
    int throwingState = 11;
    int shownRating;
    int nearestDistance;
    int courtNearMargin = 200;
    int restartMarker = 2;
    int landingState = 14;
    int rebound = 15;
    boolean paused;
    boolean optionFlag;
    boolean settingFlag;
    /**
     * 10000 + 1500 = 11500 added to y before projecting, so drawPlayer and drawDottedLine map
     * court y the same way.
     */
    int cameraOffset = horizonOffset + courtHalfHeight;
    int possessionTimer;
    int activeHumanPlayer;
    int refereeMarker = 1;
    int courtFarMargin = 100;
    int savedX;
    int savedZ;
    int savedY;
    int midX;
    int midZ;
    int midY;
    int hoopTarget = 13;
    /**
     * Only the declaration of this table is shown; substitutions use substitutionPlan.
     */
    int[][] team = new int[2][3];
    int lungeState = 6;
    int holdState = 2;
    int activeDefendingPlayer;
    int animStep;
    int[] teamRatings;

    /**
     * Picks the pose for the player's current action, draws the player when it is
     * on screen and advances its animation.
     */
	final void drawPlayer(int i, int team)
    {
	// animStep is how far frameTimer advances this frame; every 256 moves to the next frame, and
	// states that leave it at 0 hold their frame.
	animStep = 0;
	// A lunge shows the screen poses by the faster axis and plays at 150 per frame, a new frame
	// about every two frames.
	if(players[i].state == lungeState)
	{
	    if(players[i].absVelX >= players[i].absVelY)
	    {
		if(players[i].facingX >= 0)
		    players[i].pose = screenRight;
		else
		if(players[i].facingX < 0)
		    players[i].pose = screenLeft;
	    } else
	    if(players[i].facingY >= 0)
		players[i].pose = screenDown;
	    else
	    if(players[i].facingY < 0)
		players[i].pose = screenUp;
	    animStep += 150;
	} else
	if(players[i].state == holdState)
	{
	    // Holding a restart ball the player freezes on one frame and faces the ball.
	    players[i].frame = players[i].frameTimer = 0;
	    players[i].facingX = canvas.sign(players[i].ballDx);
	    players[i].facingY = canvas.sign(players[i].ballDy);
	    if(players[i].facingY < 0)
	    {
		if(players[i].facingX > 0)
		    players[i].pose = holdRightUp;
		else
		    players[i].pose = holdLeftUp;
	    } else
	    {
		players[i].pose = holdDown;
	    }
	} else
	if(players[i].state == hoopTarget)
	{
	    // In state 13 the player keeps height, the pose follows velX and the animation runs at
	    // 200.
	    players[i].drawOffsetY = players[i].velZ = 0;
	    if(players[i].velX >= 0)
		players[i].pose = hoopRight;
	    if(players[i].velX < 0)
		players[i].pose = hoopLeft;
	    animStep += 200;
	} else
	if(players[i].state == landingState)
	{
	    // Landing shows one of two frames by whether the player still rises, flipped for the two
	    // attack directions, and returns to idle below height 5.
	    players[i].pose = courtScreen;
	    players[i].drawOffsetY = 0;
	    if(teams[team].attackDir > 0)
	    {
		if(players[i].velZ > 0)
		    players[i].frame = 0;
		else
		    players[i].frame = 1;
	    } else
	    if(players[i].velZ > 0)
		players[i].frame = 1;
	    else
		players[i].frame = 0;
	    if(players[i].z < 5)
	    {
		players[i].velX = players[i].velZ = players[i].velY = players[i].z = 0;
		resetPlayerState(i, idleState);
	    }
	    animStep = 0;
	    players[i].frameTimer = 0;
	} else
	if(players[i].state == leapState)
	{
	    // A leap picks its dunk pose from velX, then the facing, then the attack direction, and
	    // ends below height 5.
	    players[i].drawOffsetY = 0;
	    if(players[i].velX > 0)
		players[i].pose = dunkRight;
	    else
	    if(players[i].velX < 0)
		players[i].pose = dunkLeft;
	    else
	    if(players[i].facingX > 0)
		players[i].pose = dunkRight;
	    else
	    if(players[i].facingX < 0)
		players[i].pose = dunkLeft;
	    else
	    if(teams[team].attackDir > 0)
		players[i].pose = dunkRight;
	    else
	    if(teams[team].attackDir < 0)
		players[i].pose = dunkLeft;
	    if(players[i].z < 5)
	    {
		players[i].velX = players[i].velY = players[i].z = 0;
		resetPlayerState(i, idleState);
	    }
	    animStep = 0;
	    players[i].frameTimer = 0;
	} else
	if(players[i].state == rebound)
	{
	    // A rebound picks its pose the same way and ends below height 2, clearing highRebound.
	    players[i].drawOffsetY = 0;
	    if(players[i].facingX > 0)
		players[i].pose = reboundRight;
	    else
	    if(players[i].facingX < 0)
		players[i].pose = reboundLeft;
	    else
	    if(teams[team].attackDir > 0)
		players[i].pose = reboundRight;
	    else
	    if(teams[team].attackDir < 0)
		players[i].pose = reboundLeft;
	    if(players[i].z < 2)
	    {
		players[i].velX = players[i].velY = players[i].z = 0;
		resetPlayerState(i, idleState);
		players[i].highRebound = 0;
	    }
	    if(players[i].highRebound == 1)
	    {
		if(players[i].facingX > 0)
		    players[i].pose = reboundHighRight;
		else
		if(players[i].facingX < 0)
		    players[i].pose = reboundHighLeft;
		else
		if(teams[team].attackDir > 0)
		    players[i].pose = reboundHighRight;
		else
		if(teams[team].attackDir < 0)
		    players[i].pose = reboundHighLeft;
		// (velZ + 2000) >> 12 is 0 for −2000 ≤ velZ < 2096, so the first test means just past the
		// top: frame 1; rising shows frame 0 and falling faster than 2000 shows frame 2.
		if((players[i].velZ + 2000 >> 12 == 0) & (players[i].velZ < 0))
		    players[i].frame = 1;
		else
		if(players[i].velZ > 0)
		    players[i].frame = 0;
		else
		if(players[i].velZ < 0)
		    players[i].frame = 2;
		// A high rebounder coming down within 128 of an end shoots at once if the ball's
		// guardLeftAnim names him.
		if((players[i].velZ < 0) & (canvas.absValue(players[i].x) > courtHalfLength - 128))
		{
		    if(players[0].guardLeftAnim == i)
		    {
			shootAtBasket(i, team, 20);
		    }
		    players[i].highRebound = 0;
		}
	    }
	    animStep = 0;
	    players[i].frameTimer = 0;
	} else
	if(players[i].state == catchState)
	{
	    // A catching dive stops 32 short of the ends, picks a pose from the y direction (velY >>
	    // 8) and the x direction, and ends below height 5.
	    if(canvas.absValue(players[i].x) > courtHalfLength - 32)
		players[i].x = (courtHalfLength - 32) * canvas.sign(players[i].x);
	    players[i].drawOffsetY = 5;
	    if(players[i].velY >> 8 > 0)
	    {
		if(players[i].velX > 0)
		    players[i].pose = catchDownRight;
		else
		    players[i].pose = catchDownLeft;
	    } else
	    if(players[i].velY >> 8 < 0)
	    {
		if(players[i].velX > 0)
		    players[i].pose = catchUpRight;
		else
		    players[i].pose = catchUpLeft;
	    } else
	    {
		players[i].drawOffsetY = 0;
		if(teams[players[i].team].attackDir < 0)
		    players[i].pose = catchLeft;
		else
		if(teams[players[i].team].attackDir > 0)
		    players[i].pose = catchRight;
	    }
	    if(players[i].z < 5)
	    {
		players[i].velX = players[i].velZ = players[i].velY = players[i].z = 0;
		resetPlayerState(i, idleState);
	    }
	    animStep = 0;
	    players[i].frame = 0;
	    players[i].frameTimer = 0;
	} else
	if(players[i].state == jumpState)
	{
	    // A jump run uses the run-style poses of the faster axis and drops back to running below a
	    // combined speed of 200.
	    if((players[i].absVelX != 0) | (players[i].absVelY != 0))
	    {
		players[i].facingX = 0;
		players[i].facingY = 0;
		if(players[i].absVelX > players[i].absVelY)
		{
		    players[i].facingX = canvas.sign(players[i].moveX);
		    if(players[i].moveX > 0)
			players[i].pose = jumpRight;
		    else
			players[i].pose = jumpLeft;
		    // Running speed sets the animation rate: |velX| 400 gives 400 / 4 + 40 = 140 per
		    // frame.
		    animStep = (players[i].absVelX >> 2) + 40;
		} else
		{
		    players[i].facingY = canvas.sign(players[i].moveY);
		    if(players[i].moveY > 0)
			players[i].pose = jumpDown;
		    else
			players[i].pose = jumpUp;
		    animStep = (players[i].absVelY >> 2) + 40;
		    // A tired player (condition 1) repeats only the first frames of the up and down
		    // sequences.
		    if(players[i].condition == 1 & players[i].frame > 2)
			players[i].frame = 0;
		}
	    }
	    if(players[i].absVelX + players[i].absVelY < 200)
		resetPlayerState(i, runState);
	} else
	if(players[i].state == runState)
	{
	    if((players[i].absVelX != 0) | (players[i].absVelY != 0))
	    {
		players[i].facingX = 0;
		players[i].facingY = 0;
		// Running with the ball in hand clears the ball's guardLeftAnim.
		if(players[0].inHand == i)
		    players[0].guardLeftAnim = 0;
		if(players[i].absVelX > players[i].absVelY)
		{
		    players[i].facingX = canvas.sign(players[i].moveX);
		    if(players[i].moveX > 0)
			players[i].pose = runRight;
		    else
			players[i].pose = runLeft;
		    animStep = (players[i].absVelX >> 2) + 40;
		} else
		{
		    players[i].facingY = canvas.sign(players[i].moveY);
		    if(players[i].moveY > 0)
			players[i].pose = runDown;
		    else
			players[i].pose = runUp;
		    animStep = (players[i].absVelY >> 2) + 40;
		    if(players[i].condition == 1 & players[i].frame > 2)
			players[i].frame = 0;
		}
	    } else
	    {
		resetPlayerState(i, idleState);
	    }
	} else
	if(players[i].state == idleState)
	{
	    // An idle player faces the ball along its larger offset.
	    players[i].facingX = 0;
	    players[i].facingY = 0;
	    if(canvas.absValue(players[i].ballDx) >= canvas.absValue(players[i].ballDy))
	    {
		players[i].facingX = canvas.sign(players[i].ballDx);
		if(players[i].facingX > 0)
		    players[i].pose = idleRight;
		else
		    players[i].pose = idleLeft;
	    } else
	    {
		players[i].facingY = canvas.sign(players[i].ballDy);
		if(players[i].facingY > 0)
		    players[i].pose = idleDown;
		else
		    players[i].pose = idleUp;
	    }
	    // A player dribbling in place pushes a ball above 500 back down at −1000 and shows frame 1
	    // while it falls above 300.
	    if(players[0].inHand == i)
	    {
		if(players[0].z > 500)
		{
		    players[i].frame = 0;
		    players[0].velZ = -1000;
		    players[0].z = 500;
		}
		if((players[0].z > 300) & (players[0].velZ < 0))
		    players[i].frame = 1;
		else
		    players[i].frame = 0;
		players[i].frameTimer = 0;
	    }
	} else
	if(players[i].state == throwingState)
	{
	    // While throwing the player stops and faces his attack direction at a fixed rate of 128.
	    players[i].velX = players[i].velY = 0;
	    players[i].facingX = teams[team].attackDir;
	    players[i].facingY = 0;
	    if(players[i].facingX > 0)
		players[i].pose = ownerRight;
	    else
		players[i].pose = ownerLeft;
	    animStep = 128;
	} else
	if(players[i].state == ballAnimState)
	{
	    players[i].pose = scoreAnim;
	    // The ball spins only when its speed divided by 8 is nonzero: |velX| 800 gives 100 + 100 =
	    // 200.
	    if(players[i].absVelX + players[i].absVelY >> 3 != 0)
	    {
		if(players[i].absVelX > players[i].absVelY)
		    animStep = (players[i].absVelX >> 3) + 100;
		else
		    animStep = (players[i].absVelY >> 3) + 100;
	    }
	}

	// A pose change can leave the frame past the new sequence's end, so it is wrapped before
	// drawing.
	if(players[i].frame > players[i].pose.count - 1)
	    players[i].frame = 0;

	canvas.projectPointFlat(players[i].x, floorY, players[i].y + cameraOffset);
	players[i].screenX = canvas.projectedX;
	players[i].screenY = canvas.projectedY;
	players[i].visible = false;
	players[i].fullyVisible = false;
	// visible allows 15 pixels of slack at the sides; fullyVisible needs the body well inside the
	// screen, and switchControlledPlayer only hands control to fully visible players.
	if(players[i].screenX > -15 && players[i].screenX < canvas.canvasWidth + 15 && players[i].screenY > -5 && players[i].screenY < canvas.canvasHeight + 25)
	{
	    players[i].visible = true;
	    if(players[i].screenX > -5 && players[i].screenX < canvas.canvasWidth - 5 && players[i].screenY > 0 && players[i].screenY < canvas.canvasHeight - 10)
		players[i].fullyVisible = true;
	}

	if(players[i].visible)
	{
	    if(i != 0)
	    {
		// Sprite 14 is drawn under each player at the floor point.
		canvas.drawSprite(14, players[i].screenX, players[i].screenY, canvas.anchorCenter);

		if(players[i].condition == 1)
		{
		    canvas.drawSprite(35, players[i].screenX,  players[i].screenY - 35, canvas.anchorCenter);
		    // A tired player on a computer side schedules a substitution when none is pending: the
		    // first roster entry from 11 to 22 that is healthy, not already moving and of the same
		    // role replaces him, with 11 kept as the incoming row when none fits.
		    if(teams[team].controlledPlayer == -1 && substitutionPlan[team][2] < 300000 && substitutionPlan[team][1] == 0)
		    {
			substitutionPlan[team][0] = players[i].rosterSlot;
			substitutionPlan[team][1] = 11;
			substitutionPlan[team][2]++;

			for(int slot = 11; slot <= 22; slot++)
			{
			    if(slot == i || court.players[team][slot].injuries > 0 || court.players[team][slot].goingOff || court.players[team][slot].comingOn || court.players[team][slot].role.compareTo(players[i].role) != 0)
				continue;
			    substitutionPlan[team][1] = slot + 1;
			    slot = 22;
			}
		    }
		}

		// The active human or defending player shows his shirt number above him.
		if(i == activeDefendingPlayer | i == activeHumanPlayer)
		{
		    canvas.brush.setColor(255, 255, 255);
		    canvas.drawTextAligned(0, players[i].screenX, players[i].screenY - 35, "" + players[i].shirtNumber, 0);
		}

		// Drawn players are held within 300 of the ends and 100 beyond the far or 200 beyond the
		// near sideline.
		if(players[i].x > courtHalfLength + ballRadius)
		    players[i].x = courtHalfLength + ballRadius;
		if(players[i].x < -courtHalfLength - ballRadius)
		    players[i].x = -courtHalfLength - ballRadius;
		if(players[i].y > courtHalfHeight + courtFarMargin)
		    players[i].y = courtHalfHeight + courtFarMargin;
		if(players[i].y < -courtHalfHeight - courtNearMargin)
		    players[i].y = -courtHalfHeight - courtNearMargin;

		// With assist on, a user side also sees markers when the ball is on its own half.
		boolean markDefenders = false;
		if(teams[team].controlledPlayer != -1 && assistOn & (canvas.sign(players[0].x) == -teams[team].attackDir))
		    markDefenders = true;
		if(i == teams[team].controlledPlayer | markDefenders)
		{
		    markPossibleActions(i, team);
		    // Ring colour: green for a user holding the ball, black for a computer holder, blue
		    // when a jump is possible, red when a steal is possible, amber otherwise.
		    if(players[0].inHand == i)
		    {
			if(isUserPlayer(i))
			    canvas.brush.setColor(0, 200, 0);
			else
			    canvas.brush.setColor(0, 0, 0);
		    } else
		    if(players[i].canJump)
			canvas.brush.setColor(0, 0, 255);
		    else
		    if(players[i].canSteal)
			canvas.brush.setColor(200, 0, 0);
		    else
			canvas.brush.setColor(200, 170, 0);

		    canvas.drawRoundPrimitive(3, canvas.projectedX - 10, canvas.projectedY - 4, 20, 8, 8, 8);
		    // The pass option's floor point is projected and pinned to the screen edge so its
		    // marker stays visible, with its shirt number shown when he is on screen.
		    if(players[0].inHand == i && players[i].passOption != 0)
		    {
			canvas.projectPointFlat(players[players[i].passOption].x, floorY, players[players[i].passOption].y + cameraOffset);
			players[players[i].passOption].screenX = canvas.projectedX;
			players[players[i].passOption].screenY = canvas.projectedY;
			int markerX = canvas.projectedX;
			int markerY = canvas.projectedY;
			// keep the marker of the pass target on screen
			if(markerX > canvas.canvasWidth)
			    markerX = canvas.canvasWidth;
			else
			if(markerX < 0)
			    markerX = 0;
			if(markerY > canvas.canvasHeight)
			    markerY = canvas.canvasHeight;
			else
			if(markerY < 0)
			    markerY = 0;

			canvas.brush.setColor(255, 255, 255);
			if(players[players[i].passOption].visible)
			    canvas.drawTextAligned(1, markerX, markerY - 35, "" + players[players[i].passOption].shirtNumber, 0);

			canvas.drawSprite(15, markerX, markerY, canvas.anchorCenter);
		    }

		    // While the player aims a restart throw the dotted aim line is drawn, except during
		    // pause.
		    if(players[0].activePlayer == i && !paused)
			drawDottedLine(players[0].x, players[0].y, players[i].aimX, players[i].aimY);
		}
	    }
	    if(i == 0)
	    {
		canvas.drawSprite(24, players[i].screenX, players[i].screenY, canvas.anchorCenter);
		// trail images behind a fast ball
		if(players[i].absVelX + players[i].absVelY > 1200)
		{
		    // The trail points lie halfway and three quarters of the way from the last frame's
		    // position: one ghost above a combined speed of 1200, two above 2500.
		    midX = savedX + players[i].x >> 1;
		    midZ = savedZ + players[i].z >> 1;
		    midY = savedY + players[i].y >> 1;
		    savedX = midX + players[i].x >> 1;
		    savedZ = midZ + players[i].z >> 1;
		    savedY = midY + players[i].y >> 1;
		    if(players[i].absVelX + players[i].absVelY > 2500)
		    {
			canvas.projectPointFlat(midX, floorY, midY + cameraOffset);
			// Height shows as z / 64 + z / 128 pixels above the floor point: z 2048 is 48 pixels.
			canvas.drawSprite(49, canvas.projectedX, canvas.projectedY + players[i].drawOffsetY - ((midZ >> 6) + (midZ >> 7)), canvas.anchorBottomCenter);
			canvas.projectPointFlat(savedX, floorY, savedY + cameraOffset);
			canvas.drawSprite(50, canvas.projectedX, canvas.projectedY + players[i].drawOffsetY - ((savedZ >> 6) + (savedZ >> 7)), canvas.anchorBottomCenter);
		    } else
		    {
			canvas.projectPointFlat(savedX, floorY, savedY + cameraOffset);
			canvas.drawSprite(49, canvas.projectedX, canvas.projectedY + players[i].drawOffsetY - ((midZ >> 6) + (midZ >> 7)), canvas.anchorBottomCenter);
		    }
		}
	    }
	    if(i != 0)
	    {
		canvas.brush.setColor(court.shadowColors[players[i].team]);
		// Players are drawn from sheet 51 tinted with their team's shadow colour; the ball is
		// drawn directly as sprite spriteBase plus the frame value.
		canvas.drawPlayerFrame(51, players[i].pose.values[players[i].frame], players[i].screenX, players[i].screenY + players[i].drawOffsetY - ((players[i].z >> 6) + (players[i].z >> 7)), false, 1);
	    } else
	    {
		canvas.drawSprite(players[i].spriteBase+players[i].pose.values[players[i].frame], players[i].screenX, players[i].screenY + players[i].drawOffsetY - ((players[i].z >> 6) + (players[i].z >> 7)), canvas.anchorBottomCenter);
	    }

	    // The referee marker is green while a human player is active, red for an active defender;
	    // the restart marker leans 3 pixels toward the sign of pendingRestart.
	    if(players[i].markerKind == refereeMarker)
	    {
		if(activeHumanPlayer > 0)
		    drawPlayerMarker(1, i, 0, -2);
		else
		if(activeDefendingPlayer > 0)
		    drawPlayerMarker(0, i, 0, -2);
	    } else
	    if(players[i].markerKind == restartMarker)
	    {
		if(pendingRestart > 0)
		    drawPlayerMarker(2, i, 3, -5);
		else
		if(pendingRestart < 0)
		    drawPlayerMarker(2, i, -3, -5);
		else
		    drawPlayerMarker(2, i, 0, -2);
	    }

            // The animation only advances while the body is drawn; 256 of frameTimer make one
            // frame.
            players[i].frameTimer += animStep;
            if(players[i].frameTimer > 256)
            {
                players[i].frameTimer -= 256;
                players[i].frame++;
                // At the end of a sequence every body except the ball returns to idle, so one-shot
                // actions end there; a runner keeps his frameTimer.
                if(players[i].frame > players[i].pose.count - 1)
                {
                    players[i].frame = 0;
                    if(players[i].state != ballAnimState)
                    {
                        players[i].drawOffsetY = 0;
                        players[i].frame = 0;
                        if(players[i].state != runState)
                            players[i].frameTimer = 0;
                        players[i].state = idleState;
                    }
                }
            }
	}
    }

    /**
     * Draws the banner sprite along the path chosen by bannerPath.
     */
    final void drawBanner()
    {
	    	if(bannerPath != 0)
	    	{
				// The spiral radius grows with bannerOffset / 128 times the cosine amplitude while
				// its angle turns four times as fast as the offset grows.
				int spiralX = canvas.cosine(bannerOffset << 2) * bannerOffset >> 7;
				int spiralY = canvas.sine(bannerOffset << 2) * bannerOffset >> 7;

				if(bannerPath == 1)
				{
				    canvas.drawSprite(500, spiralX + canvas.centerX, spiralY + canvas.centerY, canvas.anchorCenter);
				    // Each path ends once bannerOffset, rising 8 per frame, passes centerY: with
				    // centerY 160 that takes 21 frames.
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 2)
				{
				    canvas.drawSprite(500, canvas.centerX + (bannerOffset << 1), canvas.centerY + (bannerOffset << 1), canvas.anchorCenter);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 3)
				{
				    canvas.drawSprite(500, spiralX + (bannerOffset << 1) + canvas.centerX, spiralY + (bannerOffset << 1) + canvas.centerY, canvas.anchorCenter);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 4)
				{
				    // Paths 4 to 7 stretch the image by the offset instead of moving it whole.
				    canvas.drawScaledSprite(500, spiralX + canvas.centerX, spiralY, spiralY - (bannerOffset << 1) + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 5)
				{
				    canvas.drawScaledSprite(500, spiralX + canvas.centerX, spiralY + (bannerOffset << 1), spiralY + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 6)
				{
				    canvas.drawScaledSprite(500, spiralX + canvas.centerX, spiralY + bannerOffset, spiralY - bannerOffset + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				} else
				if(bannerPath == 7)
				{
				    canvas.drawScaledSprite(500, -spiralX + canvas.centerX, -spiralY + bannerOffset, -spiralY - bannerOffset + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerPath = 0;
				}
			}
    }

    final void leapAtBall(int playerIndex, int teamIndex)
    {
	jumpTowardBall(playerIndex, teamIndex);
	resetPlayerState(playerIndex, leapState);
    }

    /**
     * Angle from the ball toward the player's aim point, from a direction scaled to 128; an aim
     * point on the ball gives 0.
     */
    final int angleToBall(int playerIndex)
    {
	int dy = players[playerIndex].aimY - players[0].y;
	int dx = players[playerIndex].aimX - players[0].x;
	int dist;
	if((dist = GameCanvas.isqrt(dy * dy + dx * dx)) != 0)
	    return canvas.findAngleTo((dy << 7) / dist, (dx << 7) / dist);
	else
	    return 0;
    }

    /**
     * Keeps the three players of the range nearest to the ball, sorted by distance,
     * in slots 1 to 3 of the team's tables; slot 0 is scratch space.
     */
    final void findNearestToBall(int teamIndex, int firstPlayer, int lastPlayer)
    {
	// Every slot is reset to player 0 at distance 100000, so any on-court player beats the empty
	// entries.
	teams[teamIndex].nearest[3] = 0;
	teams[teamIndex].nearestDist[3] = 100000;
	teams[teamIndex].nearest[2] = 0;
	teams[teamIndex].nearestDist[2] = 100000;
	teams[teamIndex].nearest[1] = 0;
	teams[teamIndex].nearestDist[1] = 100000;
	teams[teamIndex].nearest[0] = 0;
	teams[teamIndex].nearestDist[0] = 100000;
	for(int playerIndex = firstPlayer; playerIndex <= lastPlayer; playerIndex++)
	    if(players[playerIndex].onCourt)
	    {
			// The ball is measured an eighth of its velocity ahead, and the offsets are kept in
			// ballDx and ballDy for the idle facing in drawPlayer.
			players[playerIndex].ballDx = players[0].x + (players[0].velX >> 3) - players[playerIndex].x;
			players[playerIndex].ballDy = players[0].y + (players[0].velY >> 3) - players[playerIndex].y;
			teams[teamIndex].nearest[0] = playerIndex;
			teams[teamIndex].nearestDist[0] = canvas.absValue(players[playerIndex].ballDx) + canvas.absValue(players[playerIndex].ballDy) >> 1;
			// Insertion: the candidate in slot 0 goes into the first slot it beats, the later
			// entries move down one, and slot = 3 ends the scan; example: distances 200 and 500
			// stored, 300 arrives, it goes into slot 2 and 500 moves to slot 3.
			for(int slot = 1; slot <= 3; slot++)
			    if(teams[teamIndex].nearestDist[0] < teams[teamIndex].nearestDist[slot])
			    {
					for(int k = 3; k >= slot; k--)
					{
					    teams[teamIndex].nearest[k] = teams[teamIndex].nearest[k - 1];
					    teams[teamIndex].nearestDist[k] = teams[teamIndex].nearestDist[k - 1];
					}

					teams[teamIndex].nearest[slot] = teams[teamIndex].nearest[0];
					teams[teamIndex].nearestDist[slot] = teams[teamIndex].nearestDist[0];
					slot = 3;
			    }

			// nearestDistance keeps the smallest nearest distance over all ranges this frame;
			// startMatch resets it each frame.
			if(teams[teamIndex].nearestDist[1] < nearestDistance)
			    nearestDistance = teams[teamIndex].nearestDist[1];
	    }
    }

    /**
     * Shows the rating of a 1-based team number; 0 is an empty grid cell and leaves the shown
     * rating unchanged.
     */
    final void showTeamRating(int teamNumber)
    {
	if(teamNumber == 0)
	    return;
	else
	{
	    shownRating = teamRatings[teamNumber - 1];
	    return;
	}
    }

    /**
     * Walks a substituted or injured player off and returns true while it does so, so
     * updatePlayerSteer skips its normal targets; for everyone else it returns false at once.
     */
    final boolean walkOffCourt(int playerIndex, int teamIndex)
    {
		if(subOutIndex != playerIndex && players[playerIndex].injuries < 1)
			return false;
		// First to the centre line, then below the near sideline at y −1800 (1500 + 300); once
		// past 1700 (1500 + 200) he leaves.
		if(canvas.absValue(players[playerIndex].x) > 256)
		{
			players[playerIndex].targetX = 0;
			players[playerIndex].targetY = -courtHalfHeight;
		} else if(players[playerIndex].y > -courtHalfHeight - courtNearMargin)
		{
			players[playerIndex].targetX = 0;
			players[playerIndex].targetY = -courtHalfHeight - ballRadius;
		} else
		{
			// An injured player simply goes off court.
			if(players[playerIndex].injuries > 0)
			{
				players[playerIndex].onCourt = false;
			} else
			{
				// For a substitution the live stats are written to the rosters, the two records
				// swapped, and the stats read back, so this body now carries the incoming player,
				// who then rests 200 frames if tired or 450 otherwise.
				copyPlayerStats(1);
				court.players[teamIndex][substitutionPlan[teamIndex][0] - 1].goingOff = false;
				court.players[teamIndex][substitutionPlan[teamIndex][1] - 1].comingOn = false;
				swapRosterPlayers(teamIndex, substitutionPlan[teamIndex][0] - 1, substitutionPlan[teamIndex][1] - 1);
				copyPlayerStats(-1);
				if(players[playerIndex].condition == 1)
				    players[playerIndex].restTimer = 200;
				else
				    players[playerIndex].restTimer = 450;
			}
			// The plan is cleared and possessionTimer set 25 frames past cursorPos.
			clearSubstitution(teamIndex);
			possessionTimer = cursorPos + 25;
			activeHumanPlayer = 0;
			activeDefendingPlayer = 0;
		}
		return true;
	}

    /**
     * Whether player playerIndex plays for a side the user controls (teams[teamIndex].controlledPlayer is -1 for a
     * computer side); false for the ball and the referee.
     */
    final boolean isUserPlayer(int playerIndex)
    {
	int teamIndex = players[playerIndex].team;
	if(playerIndex == 0 || playerIndex > 22 || teamIndex < 0 || teamIndex > 1)
	    return false;
	return teams[teamIndex].controlledPlayer != -1;
    }

    /**
     * Draws a small arrow over player playerIndex's head, shifted by (dx, dy): kind 0 marks the
     * active defender (red), kind 1 the active human player (green), kind 2 the restart (yellow).
     */
    final void drawPlayerMarker(int kind, int playerIndex, int dx, int dy)
    {
	int x = players[playerIndex].screenX + dx;
	int y = players[playerIndex].screenY - 44 + dy;
	if(kind == 0)
	    canvas.brush.setColor(200, 0, 0);
	else
	if(kind == 1)
	    canvas.brush.setColor(0, 200, 0);
	else
	    canvas.brush.setColor(255, 255, 0);
	canvas.brush.fillTriangle(x - 4, y - 6, x + 4, y - 6, x, y);
    }

	IntBuffer logoSprite;

	IntBuffer introSprite;

	IntBuffer assistArrowSprite;


	IntBuffer cloudSprite;

	IntBuffer trophySprite;

	IntBuffer frameSprite;

	IntBuffer footballIconSprite;

	IntBuffer rectIconSprite;

	IntBuffer errorIconSprite;


	IntBuffer roundstateSprite;

	IntBuffer crossSprite;

	IntBuffer moving1Sprite;

	IntBuffer moving2Sprite;

	IntBuffer roundSprite;

	IntBuffer flagSprite;

	int courtTop = horizonOffset;




	boolean passShot;




	boolean pauseAllowed;





	boolean sameTeamShot;








	boolean sidelineRestart;


	int steerFrame;



	int attackSide;

	boolean awaitingKey;


	int optionsRow;


	// Sorts the lineup order of the active players by position, then rebuilds the lookup table.
	final void sortPlayerOrder() {

		// Sorts the drawRank values by y with pairwise swaps among the depth-sorted players; swaps
		// only exchange values, so drawRank stays a permutation of 0 to 23 and the table below is
		// filled entirely.
		int swapSize = 0;
		int outer = 0;
		int inner = 0;
		for (outer = 0; outer < 23; outer++) {
			if (players[outer].depthSorted) {
				// Two players are out of order when their y order and their rank order disagree.
				for (inner = outer + 1; inner <= 23; inner++)
					if (players[inner].depthSorted
							&& ((players[outer].y < players[inner].y ? 1 : 0) & (players[outer].drawRank < players[inner].drawRank ? 1
									: 0) | (players[outer].y > players[inner].y ? 1 : 0) & (players[outer].drawRank > players[inner].drawRank ? 1
											: 0)) != 0) {
						swapSize = players[outer].drawRank;
						players[outer].drawRank = players[inner].drawRank;
						players[inner].drawRank = swapSize;
					}
			}
		}
		for (int index = 0; index <= 23; index++) {
			playerOrder[players[index].drawRank] = index;
		}
	}

	/**
	 * Places the restart taker behind the ball, aims him at his chosen pass option or the basket,
	 * and freezes him in the hold or idle state.
	 */
	final void placeRestartTaker(int playerNum, int teamIndex) {
		// Baseline: 64 behind the ball against the attack direction, aiming down the court.
		if (baselineRestart) {
			players[playerNum].x = players[0].x
					- (canvas.sign(teams[teamIndex].attackDir) << 6);
			players[playerNum].y = players[0].y;
			players[playerNum].aimX = courtHalfLength
					* canvas.sign(teams[teamIndex].attackDir);
			players[playerNum].aimY = players[0].y;
		} else if (freeThrowPhase) {
			players[playerNum].x = players[0].x
					- (canvas.sign(teams[teamIndex].attackDir) << 6);
			players[playerNum].y = players[0].y;
			players[playerNum].aimX = courtHalfLength
					* canvas.sign(players[0].y);
			players[playerNum].aimY = players[0].y
					+ ((canvas.randomInt(11) - 5) << 7);

		} else if (sidelineRestart) {
			players[playerNum].x = players[0].x
					- (canvas.sign(teams[teamIndex].attackDir) << 6);
			players[playerNum].y = players[0].y
					+ (canvas.sign(players[0].y) << 6);
			players[playerNum].aimX = courtHalfLength
					* canvas.sign(teams[teamIndex].attackDir);
			players[playerNum].aimY = 0;
		}
		players[playerNum].facingX = canvas
				.sign(players[0].x
						- players[playerNum].x);
		players[playerNum].facingY = canvas
				.sign(players[0].y
						- players[playerNum].y);
		players[playerNum].replayIndex = 0;
		players[playerNum].replayCount = 0;
		players[playerNum].fastMode = false;
		ballState = 0;
		// The pass option only counts team-mates ahead and on the facing side within 3000.
		findPassCandidates(playerNum, teamIndex, true, true);
		players[playerNum].passOption = pickPassTarget(playerNum,
				players[playerNum].team,
				teams[players[playerNum].team].controlledPlayer < 0, true);
		// A free-throw taker aims at the basket on the ball's side; with no pass option the aim is
		// 2400 (3000 − 600) out on the side of the last score.
		if (freeThrowPhase) {
			players[playerNum].aimX = courtHalfLength
					* canvas.sign(players[0].x);
			players[playerNum].aimY = 0;
		} else if (players[playerNum].passOption == 0) {
			players[playerNum].aimX = (courtHalfLength - (ballRadius << 1))
					* canvas.sign(lastScoringSide);
			players[playerNum].aimY = 0;
		} else {
			players[playerNum].aimX = players[players[playerNum].passOption].x;
			players[playerNum].aimY = players[players[playerNum].passOption].y;
		}
		// The aim is turned into an angle and back, so the aim point and the taker's spot follow
		// the same rule as updatePlayerFacing.
		players[playerNum].aimAngle = angleToBall(playerNum);
		players[playerNum].aimX = players[0].x
				+ (canvas.sine(players[playerNum].aimAngle) << 3);
		players[playerNum].aimY = players[0].y
				+ (canvas.cosine(players[playerNum].aimAngle) << 3);
		players[playerNum].x = players[0].x
				- (canvas.sine(players[playerNum].aimAngle) >> 1);
		players[playerNum].y = players[0].y
				- (canvas.cosine(players[playerNum].aimAngle) >> 1);
		if (players[0].inHand == playerNum) {
			resetPlayerState(playerNum, holdState);
		} else {
			resetPlayerState(playerNum, idleState);
		}
		players[playerNum].velX = 0;
		players[playerNum].velY = 0;
		players[playerNum].facingX = canvas
				.sign(players[0].x
						- players[playerNum].x);
		players[playerNum].facingY = canvas
				.sign(players[0].y
						- players[playerNum].y);
		players[playerNum].moveX = 0;
		players[playerNum].moveY = 0;
	}

	/**
	 * Projection settings for the match view; runMatchMenu calls this again on resuming because
	 * the menus change them.
	 */
	final void initMatchView() {
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		canvas.screenOffsetY = -(canvas.canvasHeight << 1);
		canvas.focalX = 10000;
		canvas.focalY = 3000;
		canvas.depthScale = 70;
		canvas.focalOffset = 8500;
		canvas.camOriginX = 0;
		canvas.camOriginY = 2000;
		canvas.camOriginZ = -1000;
	}

	/**
	 * Resets the replay, rebound and pass-option fields of slots 1 to 5 of both teams and puts
	 * them in the idle state.
	 */
	final void resetPlayers() {
		for (int side = 0; side <= 1; side++) {
			for (int slot = 1; slot < 6; slot++) {
				players[slot + 11 * side].replayCount = 0;
				players[slot + 11 * side].replayIndex = 0;
				players[slot + 11 * side].homeRebounds = 0;
				players[slot + 11 * side].passOption = 0;
				resetPlayerState(slot + 11 * side, idleState);
				players[slot + 11 * side].fastMode = false;
			}
		}
	}

	/**
	 * Clears the team's plan and the shared roster cursors and substitution indexes.
	 */
	final void clearSubstitution(int teamIndex) {
		substitutionPlan[teamIndex][0] = 0;
		substitutionPlan[teamIndex][1] = 0;
		rosterRows[0] = 0;
		rosterRows[1] = 0;
		subOutIndex = 0;
		subInSlot = 0;
	}

	/**
	 * throwInX is where startNextPlay places sideline and foul throw-ins.
	 */
	final void saveBallX() {
		throwInX = players[0].x;
	}

	final void savePosition(int playerId) {
		savedX = players[playerId].x;
		savedZ = players[playerId].z;
		savedY = players[playerId].y;
	}

	/**
	 * Clears number, injuries, stamina and the going-off and coming-on flags of roster slots 1
	 * onward for both sides.
	 */
	final void resetStatistics() {
		for (int side = 0; side <= 1; side++) {
			for (int slot = 1; slot < GameState.playersPerTeam; slot++) {
				court.players[side][slot].number = 0;
				court.players[side][slot].injuries = 0;
				court.players[side][slot].stamina = 0;
				court.players[side][slot].goingOff = false;
				court.players[side][slot].comingOn = false;
			}
		}
	}

	/**
	 * Puts the player in the steal state and points his velocity at the ball's point a sixteenth
	 * of its velocity ahead, also storing the angle index.
	 */
	final void steerPlayer(int playerId, int angleIdx) {
		resetPlayerState(playerId, stealState);
		players[playerId].targetAngle = angleIdx;
		int dx = (players[0].x + (players[0].velX >> 4))
				- players[playerId].x;
		int dy = (players[0].y + (players[0].velY >> 4))
				- players[playerId].y;
		int dist = GameCanvas.isqrt(dx * dx + dy * dy);

		int unitX = (dx << 10) / dist;
		int unitY = (dy << 10) / dist;

		players[playerId].velX = unitX;
		players[playerId].velY = unitY; // unit vector scaled by 1024
	}

	/**
	 * Draws 15 dots, each 1/16 of the way further, from the origin toward the target; the y shift
	 * is the same 11500 drawPlayer adds, so the line matches the players.
	 */
	final void drawDottedLine(int originX, int originY, int targetX, int targetY) {
		final int steps = 15;
		int stepX = (targetX - originX) >> 4;
		int stepY = (targetY - originY) >> 4;
		int curX = originX;
		int curY = originY + courtTop + courtHalfHeight;

		canvas.brush.setColor(255, 200, 0); // orange

		for (int i = 1; i <= steps; i++) {
			curX += stepX;
			curY += stepY;
			canvas.projectPointFlat(curX, floorY, curY);
			canvas.drawPrimitive(2, canvas.projectedX, canvas.projectedY, 2, 2);
		}
	}

	final void checkSwitchDefender(int teamIndex) {
		// The first && pair binds first: switch when the side waits at −2 and catching is allowed,
		// or when the user's player is not fully visible or not the one nearest the ball.
		if (teams[teamIndex].controlledPlayer == -2 & catchEnabled || teams[teamIndex].controlledPlayer > -1
				&& ((!players[teams[teamIndex].controlledPlayer].fullyVisible ? 1 : 0) | (teams[teamIndex].controlledPlayer != teams[teamIndex].nearest[1] ? 1 : 0)) != 0)
			switchControlledPlayer(teamIndex, !freeThrowPhase);
	}

	/**
	 * Starts a pending substitution with a bench player coming in (plan row above 5); team 0 is
	 * served first, and subOutIndex is the player index, 11 higher for team 1.
	 */
	final void startSubstitution() {
		if (substitutionPlan[0][1] > 5) {
			subOutIndex = substitutionPlan[0][0];
			subInSlot = substitutionPlan[0][1];
		} else if (substitutionPlan[1][1] > 5) {
			subOutIndex = substitutionPlan[1][0] + 11;
			subInSlot = substitutionPlan[1][1];
		}
	}

	final void checkNearBasket(int playerIndex, int teamIndex) {
		players[playerIndex].nearBasket = false;

		// The second test is the stricter one, so only players within 750 of the centre line
		// qualify.
		if (canvas.absValue(players[playerIndex].y) < awayOffset + courtBottom + ballRadius
				&& canvas.absValue(players[playerIndex].y) < awayOffset) {
			// Near his own basket the flag stays false; within 1125 (750 + 375) of the basket he
			// attacks it becomes true.
			if (canvas.absValue(players[playerIndex].x + (courtHalfLength * teams[teamIndex].attackDir)) < awayOffset + courtBottom)
				return;
			if (canvas.absValue(players[playerIndex].x - (courtHalfLength * teams[teamIndex].attackDir)) < awayOffset + courtBottom)
				players[playerIndex].nearBasket = true;
		}
	}

	/**
	 * Copies stats between the live players and the roster records: direction 1 writes players 1
	 * to 22 into court.players, anything else reads them back; rosterSlot − 1 maps slot 1 to row
	 * 0.
	 */
	final void copyPlayerStats(int direction) {
		if (direction == 1) {
			for (int l = 1; l <= 22; l++) {
				court.players[players[l].team][players[l].rosterSlot - 1].number = players[l].injuryCount;
				court.players[players[l].team][players[l].rosterSlot - 1].injuries = players[l].injuries;
				court.players[players[l].team][players[l].rosterSlot - 1].stamina = players[l].gameDelay;
				court.players[players[l].team][players[l].rosterSlot - 1].shirtNumber = players[l].shirtNumber;
				court.players[players[l].team][players[l].rosterSlot - 1].name = players[l].name;
				court.players[players[l].team][players[l].rosterSlot - 1].role = players[l].role;
				court.players[players[l].team][players[l].rosterSlot - 1].dribbling = players[l].dribbling;
				court.players[players[l].team][players[l].rosterSlot - 1].agility = players[l].agility;
				court.players[players[l].team][players[l].rosterSlot - 1].passing = players[l].passing;
				court.players[players[l].team][players[l].rosterSlot - 1].shooting = players[l].shooting;
			}
			return;
		}
		for (int m = 1; m <= 22; m++) {
			players[m].injuryCount = court.players[players[m].team][players[m].rosterSlot - 1].number;
			players[m].injuries = court.players[players[m].team][players[m].rosterSlot - 1].injuries;
			players[m].gameDelay = court.players[players[m].team][players[m].rosterSlot - 1].stamina;
			players[m].shirtNumber = court.players[players[m].team][players[m].rosterSlot - 1].shirtNumber;
			players[m].name = court.players[players[m].team][players[m].rosterSlot - 1].name;
			players[m].role = court.players[players[m].team][players[m].rosterSlot - 1].role;
			players[m].dribbling = court.players[players[m].team][players[m].rosterSlot - 1].dribbling;
			players[m].agility = court.players[players[m].team][players[m].rosterSlot - 1].agility;
			players[m].passing = court.players[players[m].team][players[m].rosterSlot - 1].passing;
			players[m].shooting = court.players[players[m].team][players[m].rosterSlot - 1].shooting;
		}

	}

	final void setFormationOffsets(int teamIndex) {
		new SeasonStats();
		// The formation file's first field goes to spotY here and its second to spotX, so a file
		// line "x,z" becomes court y and x.
		SeasonStats base = loadFormation(teams[teamIndex].rating);
		for (int slot = 1; slot < 12; slot++) {
			// Example: a second field of 1000 gives 1500 plus 0 to 144 of jitter, times the attack
			// direction; y gets the same scaling with ±80 jitter.
			teams[teamIndex].formation.spotX[slot] = ((base.spotY[slot] * 3 >> 1)
					+ (canvas.randomInt(10) << 4)) * teams[teamIndex].attackDir;
			teams[teamIndex].formation.spotY[slot] = ((base.spotX[slot] * 3 >> 1)
					+ ((canvas.randomInt(10) - 5) << 4)) * teams[teamIndex].attackDir;
		}
	}

	/**
	 * One step of the match loading screen: the bar advances one unit up to progressMax;
	 * loadMatchSprites calls it 14 times to match the progressMax of 14 set in startMatch.
	 */
	public final void drawLoadingBar() {
		canvas.clearBuffer();

		canvas.drawSprite(32, canvas.centerX, 30, canvas.anchorTopLeft);
		drawCaptainMarkers(true, true);

		canvas.brush.setColor(255, 255, 255);
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		canvas.brush.drawString(canvas.messages[36], canvas.centerX,
				canvas.centerY - canvas.fontHalfHeight + 30, Graphics.TOP | Graphics.HCENTER);
		canvas.brush.setColor(0);
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		canvas.progressValue++;
		if (canvas.progressValue > canvas.progressMax) {
			canvas.progressValue = canvas.progressMax;
		}

		canvas.brush.setColor(0);
		canvas.drawPrimitive(2, 0, canvas.canvasHeight - canvas.fontHeightCache - 3,
				canvas.canvasWidth - 1, canvas.fontHeightCache + 2);

		canvas.brush.setColor(250, 10, 10);
		canvas.drawPrimitive(2, 0, canvas.canvasHeight - canvas.fontHeightCache - 3,
				(canvas.canvasWidth * canvas.progressValue / canvas.progressMax) - 1,
				canvas.fontHeightCache + 2);

		canvas.brush.setColor(255, 255, 255);
		canvas.drawPrimitive(1, 0, canvas.canvasHeight - canvas.fontHeightCache - 3,
				canvas.canvasWidth - 1, canvas.fontHeightCache + 2);
		canvas.flushFrame();
	}

	/**
	 * Opens the match menu when pause was requested and this call is allowed; startMatch enables
	 * it only around this call, so a pause from elsewhere waits for the next frame.
	 */
	final void checkPauseMenu() {
		if (canvas.pauseFlag & pauseAllowed) {
			runMatchMenu();
			canvas.fillPattern(1, 0, 0, 0);
			canvas.pauseFlag = false;
			canvas.resetFrameTimer();
		}
		canvas.flushFrame();
	}

	/**
	 * Progress screen between cup matches: the result layout with a red bar filling in steps up to
	 * progressMax.
	 */
	final void showRoundProgress(String message, int home, int away, int homeScore,
			int awayScore) {
		canvas.canPaint = true;
		canvas.clearBuffer();
		drawScoreComparison(home, away, homeScore, awayScore);
		canvas.progressValue++;
		if (canvas.progressValue > canvas.progressMax) {
			canvas.progressValue = canvas.progressMax;
		}

		canvas.pushClip();
		canvas.brush.setClip(10 + canvas.clipMinX,
				canvas.clipMaxY - 35,
				((canvas.canvasWidth - 20) * canvas.progressValue) / canvas.progressMax,
				15);
		canvas.brush.setColor(150, 10, 10);
		canvas.drawRoundPrimitive(4, 10 + canvas.clipMinX,
				canvas.clipMaxY - 35,
				((canvas.canvasWidth - 20) * canvas.progressValue) / canvas.progressMax,
				15, 13, 13);
		canvas.popClip();

		canvas.brush.setColor(255, 255, 255);
		canvas.drawRoundPrimitive(3, 10 + canvas.clipMinX, canvas.clipMaxY - 35,
				canvas.canvasWidth - 20, 15, 8, 8);
		canvas.drawTextAligned(1, canvas.centerX, canvas.clipMaxY - 27, message, 0);
		canvas.flushFrame();
	}

	/**
	 * While a new key is awaited the selected control row is red and the others white; otherwise
	 * the colour is left unchanged.
	 */
	final void highlightSelection(int itemIndex) {
		if (awaitingKey) {
			if (optionsRow == itemIndex) {
				canvas.brush.setColor(255, 0, 0);
				return;
			}
			canvas.brush.setColor(255, 255, 255);
		}
	}


	// Reads the formation file /dat/t<team>: one header line, then 11 lines "x,z";
	// field 1 goes to spotX[1..11], field 2 to spotY[1..11].
	final SeasonStats loadFormation(int team) {
		SeasonStats data = new SeasonStats();
		String line = null;
		canvas.openResource("/dat/t" + team);
		canvas.readLine();
		for (int i = 1; i <= 11; i++) {
			line = canvas.readLine();
			data.spotX[i] = Integer.parseInt(canvas.getField(line, 1, ','));
			data.spotY[i] = Integer.parseInt(canvas.getField(line, 2, ','));
		}
		canvas.releaseStream();
		return data;
	}
    IntBuffer firstScreen;
    IntBuffer secondScreen;
    IntBuffer thirdScreen;
    IntBuffer fourthScreen;
    IntBuffer fifthScreen;
    IntBuffer sixthScreen;
    IntBuffer seventhScreen;
    IntBuffer eighthScreen;
    IntBuffer ninthScreen;
    IntBuffer tenthScreen;
    IntBuffer eleventhScreen;
    boolean backToMenu;
    private int sideWidth;
    boolean resumeMatch;
    int burstTimer;
    int animFrame2;
    boolean passing;
    int playerIndex;
    int possessionTeam;
    int energyMeter;
    boolean isLoaded;
    int keyDown;
    int keyLeft;
    int keyFire;
    int keyRight;
    int keyUp;
    boolean matchRunning;
    int bottomBarHeight = 16;
    boolean confirmPrompt;
    int visibleRows = 3;
    boolean deleteMode;
    boolean finished;
    int groupMode;
    int saveSlot;
    int matchMenuRow;
    int mainMenuItem;
    int matchOptionRow;
    int rosterPick;
    int placingTeam = 1;
    boolean newCup;
    int rosterTop;
    boolean editMode;
    boolean quickPlay;
    boolean placingGroups;
    boolean choosingGroups;
    boolean placingOnGrid;
    boolean choosingOwnTeam;
    String nextScreen;
    boolean rosterCursorOn;
    int editedTeam;
    private int arrowX;
    int bracketScrollX;
    int gridColumn;
    int scrollStep = 4;
    private int arrowBob;
    int gridRow;

    // Dispatches the pressed keys to the menu screen named by nextScreen.
    final void handleMenuKeys() {
        // While a control key is being rebound the first pressed key is taken, unless it is
        // already bound to one of the five controls.
        if (awaitingKey && canvas.firstPressedKey() != 0) {
            int newKey;
            if ((newKey = canvas.firstPressedKey()) != keyUp && newKey != keyDown && newKey != keyLeft && newKey != keyRight && newKey != keyFire) {
                if (optionsRow == 1) {
                    keyUp = canvas.firstPressedKey();
                }
                if (optionsRow == 2) {
                    keyDown = canvas.firstPressedKey();
                }
                if (optionsRow == 3) {
                    keyLeft = canvas.firstPressedKey();
                }
                if (optionsRow == 4) {
                    keyRight = canvas.firstPressedKey();
                }
                if (optionsRow == 5) {
                    keyFire = canvas.firstPressedKey();
                }
            }
            canvas.clearAllKeys();
            awaitingKey = false;
            return;
        }
        if (confirmPrompt) {
            handleConfirmDialog();
            return;
        }
        // In player edit mode the typed text edits the selected player's name.
        if (nextScreen == "playeredit" && editMode) {
            court.players[0][rosterRows[0]].name = canvas.typeText(court.players[0][rosterRows[0]].name);
        }
        // Left and right move through the menu lists on most screens.
        if (canvas.isLeftPressed()) {
            if (nextScreen == "mainmenu") {
                canvas.clearLeftKey();
                mainMenuItem--;
                if (mainMenuItem < 1) {
                    mainMenuItem = mainMenuLength;
                }
            } else if (nextScreen == "selectflag") {
                canvas.clearLeftKey();
                moveTeamCursorLeft();
            } else if (nextScreen == "matchoption") {
                canvas.clearLeftKey();
                matchOptionRow--;
                // Left and right step matchOptionRow between rows 3 and 4 only.
                if (matchOptionRow < 3) {
                    matchOptionRow = 4;
                }
            } else if (nextScreen == "options") {
                canvas.clearLeftKey();
                if (!awaitingKey && optionsRow > 0) {
                    optionsRow--;
                }
            } else if (nextScreen == "matchmenu") {
                canvas.clearLeftKey();
                matchMenuRow--;
                if (matchMenuRow < 1) {
                    matchMenuRow = 3;
                }
            } else if (nextScreen == "formation") {
                canvas.clearLeftKey();
                if (rosterCursorOn) {
                    // On the formation screen the cursor moves over the roster, wrapping, and the
                    // visible window follows.
                    rosterRows[rosterPick]--;
                    if (rosterRows[rosterPick] < 0) {
                        rosterRows[rosterPick] = GameState.playersPerTeam - 1;
                    }
                    scrollFormationList(rosterRows[rosterPick], true);
                } else if (rosterTop > 0) {
                    rosterTop--;
                }
            } else if (nextScreen == "teamedit") {
                canvas.clearLeftKey();
                gridRow--;
                if (gridRow < 0) {
                    gridRow = 3;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearLeftKey();
                if (choosingOwnTeam || placingGroups && placingOnGrid) {
                    gridRow--;
                    if (gridRow < 0) {
                        gridRow = 3;
                    }
                    showTeamRating(court.grid[gridColumn][gridRow]);
                }
            } else if (nextScreen == "playeredit") {
                canvas.clearLeftKey();
                if (!editMode) {
                    rosterRows[rosterPick]--;
                    if (rosterRows[rosterPick] < 0) {
                        rosterRows[rosterPick] = GameState.playersPerTeam - 1;
                    }
                    scrollFormationList(rosterRows[rosterPick], true);
                }
            } else if (nextScreen != "loadgame" && nextScreen != "savegame") {
                if (nextScreen == "newloadcup") {
                    canvas.clearLeftKey();
                    newCup = true;
                }
            } else {
                canvas.clearLeftKey();
                loadSaveSlots();
            }
        }
        if (canvas.isRightPressed()) {
            if (nextScreen == "mainmenu") {
                canvas.clearRightKey();
                mainMenuItem++;
                if (mainMenuItem > mainMenuLength) {
                    mainMenuItem = 1;
                }
            } else if (nextScreen == "selectflag") {
                canvas.clearRightKey();
                moveTeamCursorRight();
            } else if (nextScreen == "matchoption") {
                canvas.clearRightKey();
                matchOptionRow++;
                if (matchOptionRow > 4) {
                    matchOptionRow = 3;
                }
            } else if (nextScreen == "options") {
                canvas.clearRightKey();
                if (!awaitingKey && optionsRow < 5) {
                    optionsRow++;
                }
            } else if (nextScreen == "matchmenu") {
                canvas.clearRightKey();
                matchMenuRow++;
                if (matchMenuRow > 3) {
                    matchMenuRow = 1;
                }
            } else if (nextScreen == "formation") {
                canvas.clearRightKey();
                if (rosterCursorOn) {
                    rosterRows[rosterPick]++;
                    if (rosterRows[rosterPick] >= GameState.playersPerTeam) {
                        rosterRows[rosterPick] = 0;
                    }
                    scrollFormationList(rosterRows[rosterPick], false);
                } else if (rosterTop + visibleRows < GameState.playersPerTeam) {
                    rosterTop++;
                }
            } else if (nextScreen == "teamedit") {
                canvas.clearRightKey();
                gridRow++;
                if (gridRow > 3) {
                    gridRow = 0;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearRightKey();
                if (choosingOwnTeam || placingGroups && placingOnGrid) {
                    gridRow++;
                    if (gridRow > 3) {
                        gridRow = 0;
                    }
                    showTeamRating(court.grid[gridColumn][gridRow]);
                }
            } else if (nextScreen == "playeredit") {
                canvas.clearRightKey();
                if (!editMode) {
                    rosterRows[0]++;
                    if (rosterRows[0] >= GameState.playersPerTeam) {
                        rosterRows[0] = 0;
                    }
                    scrollFormationList(rosterRows[0], false);
                }
            } else if (nextScreen != "loadgame" && nextScreen != "savegame") {
                if (nextScreen == "newloadcup") {
                    canvas.clearRightKey();
                    newCup = false;
                } else if (nextScreen == "eurocup") {
                    canvas.clearRightKey();
                    nextScreen = "savegame";
                    loadSaveSlots();
                }
            } else {
                canvas.clearRightKey();
                loadSaveSlots();
            }
        }
        // Up and down change values on most screens; on the main menu they do nothing.
        if (canvas.isUpPressed() && nextScreen != "mainmenu") {
            if (nextScreen == "homeaway") {
                canvas.clearUpKey();
                court.isUser = true;
            } else if (nextScreen == "selectflag") {
                canvas.clearUpKey();
                moveTeamCursorUp();
            } else if (nextScreen == "matchoption") {
                canvas.clearUpKey();
                changeMatchOption("left");
            } else if (nextScreen == "options") {
                canvas.clearUpKey();
                if (optionsRow == 0) {
                    if (canvas.masterVolume > 0) {
                        canvas.masterVolume = 0;
                        canvas.stopPlayer(1);
                    } else {
                        canvas.masterVolume = 50;
                        canvas.stopPlayer(1);
                        canvas.playSound(1, 1, canvas.masterVolume, 100);
                    }
                }
            } else if (nextScreen == "formation") {
                canvas.clearUpKey();
                if (court.formation <= 1) {
                    court.formation = court.formationCount;
                } else {
                    court.formation--;
                }
                loadFormationPoints(court.formation);
            } else if (nextScreen == "teamedit") {
                canvas.clearUpKey();
                gridColumn--;
                if (gridColumn < 0) {
                    gridColumn = 3;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearUpKey();
                if (choosingGroups) {
                    if (groupMode > 1) {
                        groupMode--;
                    } else {
                        groupMode = 3;
                    }
                } else if (!choosingOwnTeam && (!placingGroups || !placingOnGrid)) {
                    if (placingGroups && !placingOnGrid) {
                        placingTeam = nextFreeTeam(false);
                    }
                } else {
                    gridColumn--;
                    if (gridColumn < 0) {
                        gridColumn = 3;
                    }
                    showTeamRating(court.grid[gridColumn][gridRow]);
                }
            } else if (nextScreen == "eurocup") {
                if (bracketScrollX <= -scrollStep) {
                    bracketScrollX += scrollStep;
                }
            } else if (nextScreen == "loadgame" || nextScreen == "savegame") {
                canvas.clearUpKey();
                if (saveSlot > 0) {
                    saveSlot--;
                }
                loadSaveSlots();
            }
        }
        if (canvas.isDownPressed() && nextScreen != "mainmenu") {
            if (nextScreen == "homeaway") {
                canvas.clearDownKey();
                court.isUser = false;
            } else if (nextScreen == "selectflag") {
                canvas.clearDownKey();
                moveTeamCursorDown();
            } else if (nextScreen == "matchoption") {
                canvas.clearDownKey();
                changeMatchOption("right");
            } else if (nextScreen == "options") {
                canvas.clearDownKey();
                if (optionsRow == 0) {
                    if (canvas.masterVolume > 0) {
                        canvas.masterVolume = 0;
                        canvas.stopPlayer(1);
                    } else {
                        canvas.masterVolume = 50;
                        canvas.stopPlayer(1);
                        canvas.playSound(1, 1, canvas.masterVolume, 100);
                    }
                }
            } else if (nextScreen == "formation") {
                canvas.clearDownKey();
                if (court.formation >= court.formationCount) {
                    court.formation = 1;
                } else {
                    court.formation++;
                }
                loadFormationPoints(court.formation);
            } else if (nextScreen == "teamedit") {
                canvas.clearDownKey();
                gridColumn++;
                if (gridColumn > 3) {
                    gridColumn = 0;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearDownKey();
                if (choosingGroups) {
                    if (groupMode < 3) {
                        groupMode++;
                    } else {
                        groupMode = 1;
                    }
                } else if (!choosingOwnTeam && (!placingGroups || !placingOnGrid)) {
                    if (placingGroups && !placingOnGrid) {
                        placingTeam = nextFreeTeam(true);
                    }
                } else {
                    gridColumn++;
                    if (gridColumn > 3) {
                        gridColumn = 0;
                    }
                    showTeamRating(court.grid[gridColumn][gridRow]);
                }
            } else if (nextScreen == "eurocup") {
                if (bracketScrollX > -(324 - canvas.canvasWidth)) {
                    bracketScrollX -= scrollStep;
                }
            } else if (nextScreen == "loadgame" || nextScreen == "savegame") {
                canvas.clearDownKey();
                if (saveSlot < 2) {
                    saveSlot++;
                }
                loadSaveSlots();
            }
        }
        // Fire confirms the current screen.
        if (canvas.isFirePressed() | canvas.isKeyHeld(keyFire)) {
            if (nextScreen == "mainmenu") {
                canvas.clearAllKeys();
                selectMainMenuItem();
            } else if (nextScreen == "homeaway") {
                canvas.clearAllKeys();
                nextScreen = "selectflag";
                showTeamRating(1);
            } else if (nextScreen == "selectflag") {
                canvas.clearAllKeys();
                confirmFlagSelection();
            } else if (nextScreen == "matchoption") {
                canvas.clearAllKeys();
                nextScreen = "matchmenu";
                matchMenuRow = 1;
                court.loadTeamRecords(court.pairs[0], true);
                court.loadTeamRecords(court.pairs[1], false);
            } else if (nextScreen == "options") {
                canvas.clearAllKeys();
                if (!awaitingKey && optionsRow > 0) {
                    awaitingKey = true;
                }
            } else if (nextScreen == "matchmenu") {
                canvas.clearAllKeys();
                selectMatchMenuItem();
            } else if (nextScreen == "formation") {
                canvas.clearAllKeys();
                confirmFormation();
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearAllKeys();
                confirmCupSelection();
            } else if (nextScreen == "eurocup") {
                canvas.clearAllKeys();
                advanceCupRound();
            } else if (nextScreen == "losercup") {
                canvas.clearAllKeys();
                resetMenuState();
                nextScreen = "mainmenu";
                backToMenu = true;
            } else if (nextScreen == "winnercup") {
                canvas.clearAllKeys();
                resetMenuState();
                nextScreen = "mainmenu";
                backToMenu = true;
            } else if (nextScreen == "teamedit") {
                canvas.clearAllKeys();
                openPlayerEdit();
            } else if (nextScreen == "playeredit") {
                canvas.clearAllKeys();
                if (!editMode) {
                    editMode = true;
                } else {
                    editMode = false;
                    canvas.clearOnRelease = true;
                }
            } else if (nextScreen != "loadgame" && nextScreen != "savegame") {
                if (nextScreen == "newloadcup") {
                    canvas.clearAllKeys();
                    openLoadScreen();
                }
            } else {
                canvas.clearAllKeys();
                updateLoadSaveState();
            }
        }
        // The right soft key goes back a step on each screen, and on match menu and cup screens
        // asks for confirmation.
        if (canvas.isSoftRightPressed()) {
            if (nextScreen == "homeaway") {
                canvas.clearSoftRightKey();
                court.isUser = true;
                nextScreen = "mainmenu";
                backToMenu = true;
                return;
            }
            if (nextScreen == "selectflag") {
                canvas.clearSoftRightKey();
                if (court.cursor > 0) {
                    // Stepping back from the second pick resets it to team 1 and returns the
                    // cursor to the first pick.
                    court.pairs[court.cursor] = 1;
                    court.cursor--;
                    showTeamRating(court.pairs[court.cursor]);
                } else {
                    court.pairs[court.cursor] = 1;
                    computeBarWidth();
                    nextScreen = "homeaway";
                }
                return;
            }
            if (nextScreen == "matchoption") {
                canvas.clearSoftRightKey();
                if (court.friendlyMatch) {
                    nextScreen = "selectflag";
                } else {
                    nextScreen = "eurocup";
                }
                return;
            }
            if (nextScreen == "options") {
                canvas.clearSoftRightKey();
                // Saving keys and sound draws six loading steps (five keys and the volume).
                canvas.progressMax = 6;
                canvas.progressValue = 0;
                saveKeys();
                saveSound();
                nextScreen = "mainmenu";
                backToMenu = true;
                return;
            }
            if (nextScreen == "matchmenu") {
                canvas.clearSoftRightKey();
                quickPlay = true;
                confirmPrompt = true;
                return;
            }
            if (nextScreen == "formation") {
                canvas.clearSoftRightKey();
                if (rosterCursorOn) {
                    rosterCursorOn = false;
                    rosterRows[0] = 0;
                    rosterRows[1] = 0;
                } else {
                    rosterPick = 0;
                    rosterTop = 0;
                    rosterCursorOn = false;
                    nextScreen = "matchmenu";
                }
                return;
            }
            if (nextScreen == "teamedit") {
                canvas.clearSoftRightKey();
                resetMenuState();
                nextScreen = "mainmenu";
                backToMenu = true;
                return;
            }
            if (nextScreen == "playeredit") {
                canvas.clearAllKeys();
                court.saveTeam(editedTeam - 1);
                nextScreen = "teamedit";
                editMode = false;
                canvas.clearOnRelease = true;
                return;
            }
            if (nextScreen == "cup_selectflag") {
                canvas.clearSoftRightKey();
                if (choosingGroups) {
                    nextScreen = "newloadcup";
                } else if (placingGroups) {
                    if (placingOnGrid) {
                        placingOnGrid = false;
                    } else {
                        court.clearGrid();
                        choosingGroups = true;
                        placingGroups = false;
                        choosingOwnTeam = false;
                    }
                } else if (choosingOwnTeam) {
                    court.clearGrid();
                    choosingGroups = true;
                    placingGroups = false;
                    choosingOwnTeam = false;
                } else if (!choosingGroups && !choosingOwnTeam && !placingGroups) {
                    choosingGroups = false;
                    placingGroups = false;
                    choosingOwnTeam = true;
                }
                return;
            }
            if (nextScreen == "eurocup") {
                canvas.clearSoftRightKey();
                confirmPrompt = true;
                return;
            }
            if (nextScreen == "loadgame") {
                canvas.clearSoftRightKey();
                deleteMode = false;
                saveSlot = 0;
                nextScreen = "newloadcup";
                return;
            }
            if (nextScreen == "savegame") {
                canvas.clearSoftRightKey();
                deleteMode = false;
                saveSlot = 0;
                nextScreen = "eurocup";
                advanceLeagueRound();
                return;
            }
            if (nextScreen == "newloadcup") {
                canvas.clearSoftRightKey();
                nextScreen = "mainmenu";
                backToMenu = true;
            }
        }
    }

    // Handles the keys while the confirmation prompt is shown.
    final void handleConfirmDialog() {
        // Fire confirms: leaving the main menu ends the program, leaving a cup returns to the
        // menu, and on the match menu it quits the match or the cup.
        if (canvas.isFirePressed() | canvas.isKeyHeld(keyFire)) {
            canvas.clearAllKeys();
            confirmPrompt = false;
            if (nextScreen == "mainmenu") {
                finished = true;
            }
            if (nextScreen == "eurocup") {
                nextScreen = "mainmenu";
                backToMenu = true;
                resetMenuState();
            } else if (nextScreen == "matchmenu") {
                if (!quickPlay) {
                    if (court.friendlyMatch) {
                        nextScreen = "mainmenu";
                        if (!matchRunning) {
                            resetMenuState();
                        }
                        court.finished = true;
                    } else {
                        nextScreen = "eurocup";
                    }
                    backToMenu = true;
                } else {
                    if (court.friendlyMatch) {
                        nextScreen = "mainmenu";
                    } else {
                        nextScreen = "eurocup";
                    }
                    court.finished = true;
                    backToMenu = true;
                    quickPlay = false;
                }
            } else if (nextScreen == "loadgame") {
                if (!deleteMode) {
                    court.loadGame(saveSlot);
                    nextScreen = "eurocup";
                    court.friendlyMatch = false;
                    advanceLeagueRound();
                } else if (deleteMode) {
                    court.deleteGame(saveSlot);
                    loadSaveSlots();
                    deleteMode = false;
                }
            } else if (nextScreen == "savegame") {
                if (!deleteMode) {
                    court.saveGame(saveSlot);
                    loadSaveSlots();
                    nextScreen = "eurocup";
                    advanceLeagueRound();
                } else if (deleteMode) {
                    court.deleteGame(saveSlot);
                    loadSaveSlots();
                    deleteMode = false;
                }
            }
        }
        // The right soft key dismisses the prompt without acting.
        if (canvas.isKeyHeld(canvas.keySoftRight)) {
            canvas.clearKey(canvas.keySoftRight);
            confirmPrompt = false;
            quickPlay = false;
        }
    }

    /**
     * Match menu: row 1 starts the friendly or the cup round, or resumes a running match, row 2
     * opens the formation screen, row 3 asks before quitting.
     */
    final void selectMatchMenuItem() {
        if (matchMenuRow == 1) {
            if (!matchRunning) {
                if (court.friendlyMatch) {
                    // A friendly is played to the end here, then its result shows and the menu
                    // resets.
                    startMatch(court.pairs[0], court.pairs[1], court.ready);
                    showMatchResults();
                    resetMenuState();
                    nextScreen = "mainmenu";
                    backToMenu = true;
                } else {
                    playRoundMatches();
                    nextScreen = "eurocup";
                }
            } else {
                resumeMatch = true;
            }
            return;
        }
        if (matchMenuRow == 2) {
            nextScreen = "formation";
            loadFormationPoints(court.formation);
            return;
        }
        if (matchMenuRow == 3) {
            confirmPrompt = true;
        }
    }

    /**
     * Main menu items 1 to 7: friendly, cup, team editor, options, the two scrolled text files for
     * the current language, and exit with confirmation.
     */
    final void selectMainMenuItem() {
        if (mainMenuItem == 1) {
            court.finished = false;
            court.friendlyMatch = true;
            court.cursor = 0;
            court.pairs[0] = 1;
            court.pairs[1] = 1;
            court.fouls = 3;
            computeBarWidth();
            nextScreen = "homeaway";
            return;
        }
        if (mainMenuItem == 2) {
            court.finished = false;
            court.friendlyMatch = false;
            newCup = true;
            nextScreen = "newloadcup";
            return;
        }
        if (mainMenuItem == 3) {
            nextScreen = "teamedit";
            return;
        }
        if (mainMenuItem == 4) {
            nextScreen = "options";
            return;
        }
        if (mainMenuItem == 5) {
            canvas.scrollText(new StringBuffer().append("/dat/h").append(canvas.currentLanguage).toString(), 1);
            return;
        }
        if (mainMenuItem == 6) {
            canvas.scrollText(new StringBuffer().append("/dat/a").append(canvas.currentLanguage).toString(), 0);
            return;
        }
        if (mainMenuItem == 7) {
            confirmPrompt = true;
        }
    }

    /**
     * Changes the value on the selected match option row in the given direction.
     */
    final void changeMatchOption(String direction) {
        if (matchOptionRow == 3) {
            if (direction == "left") {
                // Quarter-length choices 0 to 5 wrap around.
                court.quarterLengthIndex--;
                if (court.quarterLengthIndex < 0) {
                    court.quarterLengthIndex = 5;
                }
            } else {
                court.quarterLengthIndex++;
                if (court.quarterLengthIndex > 5) {
                    court.quarterLengthIndex = 0;
                }
            }
            return;
        }
        // The foul count can only change for a friendly, 1 to 6 with wrap.
        if (matchOptionRow == 4 & court.friendlyMatch) {
            if (direction == "left") {
                court.fouls--;
                if (court.fouls < 1) {
                    court.fouls = 6;
                }
            } else {
                court.fouls++;
                if (court.fouls > 6) {
                    court.fouls = 1;
                }
            }
            return;
        }
        if (matchOptionRow == 1) {
            if (!court.friendlyMatch) {
                court.toggleOption = false;
            } else if (court.toggleOption) {
                court.toggleOption = false;
            } else {
                court.toggleOption = true;
            }
            return;
        }
        if (matchOptionRow == 2) {
            if (!court.friendlyMatch) {
                court.ready = false;
            } else if (court.ready) {
                court.ready = false;
            } else {
                court.ready = true;
            }
            return;
        }
        // Kit combinations 1 to 4 wrap, and the kits are reapplied at once.
        if (matchOptionRow == 5) {
            if (direction == "left") {
                court.kitCombination--;
                if (court.kitCombination < 1) {
                    court.kitCombination = 4;
                }
                refreshKits();
                return;
            }
            court.kitCombination++;
            if (court.kitCombination > 4) {
                court.kitCombination = 1;
            }
            refreshKits();
        }
    }

    // Keeps the selected row inside the visible window of the list.
    final void scrollFormationList(int index, boolean wrap) {
        // Example with 3 visible rows: top 0 and the cursor moving forward to row 3 gives top 1;
        // wrapping backward from row 0 to the last row sets top to the last three rows.
        if (index >= visibleRows + rosterTop || index < rosterTop) {
            if (!wrap) {
                if (index >= visibleRows + rosterTop) {
                    if (rosterTop < GameState.playersPerTeam - visibleRows) {
                        rosterTop++;
                    }
                } else {
                    rosterTop = 0;
                }
                return;
            }
            if (wrap) {
                if (index < rosterTop) {
                    if (rosterTop > 0) {
                        rosterTop--;
                    } else {
                        rosterTop = GameState.playersPerTeam - visibleRows;
                    }
                    return;
                }
                rosterTop = GameState.playersPerTeam - visibleRows;
            }
        }
    }

    /**
     * Hands shutdown to iMidlet.fxEnd.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        iMidlet.fxEnd();
    }

    /**
     * Draws one bobbing menu arrow and returns its eased y: the x bobs by up to a quarter of the
     * cosine amplitude, and y closes an eighth of the gap plus one pixel per frame.
     */
    final int drawMenuArrow(int knobX, int knobY, boolean left, int targetY) {
        if (left) {
            knobX -= canvas.absValue(canvas.cosine((int) ((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        } else if (!left) {
            knobX += canvas.absValue(canvas.cosine((int) ((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        }
        if (knobY > targetY) {
            knobY -= (knobY - targetY >> 3) + 1;
        } else if (knobY < targetY) {
            knobY += (targetY - knobY >> 3) + 1;
        }
        canvas.brush.setClip(knobX - 8, knobY - 8, 16, 16);
        // Sprite 5 holds 8 frames of 16 pixels; the clip shows one of them, changing every 128 ms.
        int dotX = knobX - ((int) ((System.currentTimeMillis() >> 7) % 8L) << 4);
        canvas.drawSprite(5, dotX - 8, knobY - 8, Graphics.TOP | Graphics.LEFT);
        canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
        return knobY;
    }

    // Slides the bobbing arrow towards the home or away side.
    final void drawHomeAwayArrow() {
        arrowBob = 128 - canvas.absValue(canvas.cosine((int) ((System.currentTimeMillis() >> 3) % 360L)));
        arrowBob = arrowBob * canvas.canvasHeight >> 9;
        canvas.drawSprite(24, arrowX, (canvas.centerY >> 1) + canvas.centerY + 2, canvas.anchorCenter);
        drawCursor(arrowX, arrowBob + canvas.centerY);
        if (court.isUser && arrowX > canvas.canvasWidth >> 3) {
            arrowX += -((arrowX - (canvas.canvasWidth >> 3) >> 3) + 1);
            return;
        }
        if (!court.isUser && arrowX < (canvas.canvasWidth >> 3) * 7) {
            arrowX += ((canvas.canvasWidth >> 3) * 7 - arrowX >> 3) + 1;
        }
    }

    /**
     * Draws the rotating court model from the mesh: the court quad textured with sprite 16 and the
     * lines over it; on the formation screen also the formation points, with the selected starter
     * pulsing.
     */
    final void drawMeshOverlay(int originX, int originY) {
        if (!canvas.canPaint) {
            return;
        }
        canvas.screenOffsetX = -1 + canvas.centerX;
        canvas.screenOffsetY = -5 + canvas.centerY;
        canvas.focalX = 1000;
        canvas.focalY = 1000;
        canvas.depthScale = 100;
        canvas.focalOffset = 15000;
        canvas.camOriginX = 0;
        canvas.camOriginY = courtHalfHeight + awayOffset;
        canvas.camOriginZ = -(courtHalfLength + courtHalfHeight);
        mesh.update();
        mesh.angle += 2;
        if (mesh.angle > 360) {
            mesh.angle -= 360;
        }
        canvas.brush.setColor(0, 150, 0);
        canvas.drawTexturedQuad(16, originX + mesh.projectedX[mesh.lineStart[0]], originY + mesh.projectedY[mesh.lineStart[0]], originX + mesh.projectedX[mesh.lineStart[1]], originY + mesh.projectedY[mesh.lineStart[1]], originX + mesh.projectedX[mesh.lineStart[2]],
                originY + mesh.projectedY[mesh.lineStart[2]], originX + mesh.projectedX[mesh.lineStart[3]], originY + mesh.projectedY[mesh.lineStart[3]], 0, 0);
        canvas.brush.setColor(200, 200, 200);
        for (int i = 0; i < mesh.size; i++) {
            if (i < 40 || i > 39 && nextScreen == "formation") {
                canvas.brush.drawLine(originX + mesh.projectedX[mesh.lineStart[i]], originY + mesh.projectedY[mesh.lineStart[i]], originX + mesh.projectedX[mesh.lineEnd[i]], originY + mesh.projectedY[mesh.lineEnd[i]]);
            }
        }
        if (nextScreen == "formation") {
            canvas.brush.setColor(0);
            // Only rows 0 to 4, the starting five, have a point to highlight.
            if (rosterCursorOn & rosterRows[rosterPick] < 5) {
                canvas.brush.setColor(255, canvas.absValue(canvas.cosine((int) (System.currentTimeMillis() / 10L % 360L))), 0);
                canvas.drawRoundPrimitive(4, -1 + originX + mesh.projectedX[40 + rosterRows[rosterPick]], -1 + originY + mesh.projectedY[40 + rosterRows[rosterPick]], 3, 3, 30, 30);
            }
        }
    }

    /**
     * Draws left and right arrows that pulse inward by up to 5 pixels.
     */
    final void drawSideArrows(int y) {
        sideWidth = pulse(5, true);
        if (canvas.canPaint) {
            drawArrow(1, canvas.canvasWidth - sideWidth, y);
            drawArrow(-1, sideWidth, y);
        }
    }

    /**
     * Draws the menu background between the title and bottom bars: a solid colour with sprite 1
     * centred.
     */
    final void drawBackground(int offset) {
        if (!canvas.canPaint) {
            return;
        }
        canvas.pushClip();
        canvas.brush.setClip(0, bottomBarHeight, canvas.canvasWidth, canvas.canvasHeight - (bottomBarHeight << 1) - 3);
        canvas.brush.setColor(189, 154, 115);
        canvas.drawPrimitive(2, 0, 0, canvas.canvasWidth, canvas.canvasHeight);
        canvas.drawSprite(1, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.popClip();
    }

    /**
     * Filled circle 82 by 32 pixels with a white edge, used for the centre and end circles.
     */
    final void drawCourtCircle(int x, int y) {
        canvas.brush.setColor(231, 77, 24);
        canvas.brush.fillArc(x - 41, y - 16, 82, 32, 0, 360);
        canvas.brush.setColor(255, 255, 255);
        canvas.brush.drawArc(x - 41, y - 16, 82, 32, 0, 360);
    }

    // Returns 0 to amplitude following |cos(time)| (positive), or 0 to 2*amplitude following cos(time).
    final int pulse(int amplitude, boolean positive) {
        int wave;
        if (positive) {
            wave = 128 - canvas.absValue(canvas.cosine((int) (System.currentTimeMillis() / 5L % 360L)));
        } else {
            wave = 128 - canvas.cosine((int) (System.currentTimeMillis() / 5L % 360L));
        }
        return wave * amplitude / 128;
    }

    // Refreshes both teams' kits after the kit combination (court.kitCombination) changed.
    final void refreshKits() {
        court.applyPicks();
    }

    // Steps from placingTeam to the next team (wrapping 1..teamCount) not yet placed in the grid.
    final int nextFreeTeam(boolean forward) {
        int step = 0;
        int taken;
        do {
            if (forward) {
                step++;
            } else {
                step--;
            }
            // Stepping below team 1 jumps to the last team and past the last jumps to team 1;
            // after a full lap with every other team placed, step returns to 0 and placingTeam
            // itself is returned.
            if (placingTeam + step < 1) {
                step = GameState.teamCount - placingTeam;
            }
            if (placingTeam + step > GameState.teamCount) {
                step = -(placingTeam - 1);
            }
            taken = 0;
            for (int row = 0; row < 4 && taken == 0; row++) {
                for (int col = 0; col < 4 && taken == 0; col++) {
                    if (court.grid[col][row] == placingTeam + step) {
                        taken = 1;
                    }
                }
            }
            if (step == 0) {
                return placingTeam;
            }
        } while (taken != 0);
        return placingTeam + step;
    }
  boolean[] slotEmpty = new boolean[3];
  int[] slotTeam = new int[3];
  int[] rowSpacing;
  int menuArrowY;
  int stateCounter;
  

  final void drawCupBracket(int offsetX)
  {
    // The title depends on how many teams are left: more than 8, then 8, then 4, then 2 or fewer.
    if (court.pickCount > 8) {
      drawTitle(canvas.messages[51]);
    } else if (court.pickCount == 8) {
      drawTitle(canvas.messages[85] + " " + canvas.messages[62]);
    } else if (court.pickCount == 4) {
      drawTitle(canvas.messages[85] + " " + canvas.messages[63]);
    } else if (court.pickCount <= 2) {
      drawTitle(canvas.messages[63]);
    }
    canvas.brush.setColor(255, 255, 255);
    // Slots 0-15 are the first round (left and right halves), later slots converge to the final in slot 30.
    for (int slot = 0; slot < 31; slot++) {
      // rowSpacing[0] is a tenth of the screen height; each round's boxes sit halfway between the
      // two they join.
      if (slot < 8) {
        canvas.drawPrimitive(5, 22 + offsetX, rowSpacing[0] * (slot + 2) + 5, 14, 0);
        if (slot % 2 == 0) {
          canvas.drawPrimitive(5, 37 + offsetX, rowSpacing[0] * (slot + 2) + 5, 0, rowSpacing[0]);
        }
        drawTeamIcon(court.bracket[slot], 12 + offsetX, rowSpacing[0] * (slot + 2) - 4, 1, false);
      }
      if (slot >= 8 && slot < 16) {
        canvas.drawPrimitive(5, 287 + offsetX, rowSpacing[0] * (slot - 8 + 2) + 5, 13, 0);
        if (slot % 2 == 0) {
          canvas.drawPrimitive(5, 287 + offsetX, rowSpacing[0] * (slot - 8 + 2) + 5, 0, rowSpacing[0]);
        }
        drawTeamIcon(court.bracket[slot], 312 + offsetX, rowSpacing[0] * (slot - 8 + 2) - 4, 1, false);
      }
      if (slot >= 16 && slot < 20) {
        int pos = slot - 16;
        canvas.drawPrimitive(5, 50 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 72 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 87 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
        }
        drawTeamIcon(court.bracket[slot], 64 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 20 && slot < 24) {
        int pos = slot - 20;
        canvas.drawPrimitive(5, 250 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 272 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 237 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
        }
        drawTeamIcon(court.bracket[slot], 264 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 24 && slot < 26) {
        int pos = slot - 24;
        canvas.drawPrimitive(5, 100 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 122 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 137 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
        }
        drawTeamIcon(court.bracket[slot], 114 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 26 && slot < 28) {
        int pos = slot - 26;
        canvas.drawPrimitive(5, 200 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 222 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 187 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
        }
        drawTeamIcon(court.bracket[slot], 214 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot == 28) {
        canvas.drawPrimitive(5, 151 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
        drawTeamIcon(court.bracket[slot], 136 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
      }
      if (slot == 29) {
        canvas.drawPrimitive(5, 178 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
        drawTeamIcon(court.bracket[slot], 188 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
      }
      if (slot == 30) {
        drawTeamIcon(court.bracket[slot], 166 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 8, 0, false);
      }
    }
  }

  final void drawArrowDown(int xPos, int yPos)
  {
    canvas.brush.drawLine(xPos - 4, yPos - 2, xPos + 4, yPos - 2);
    canvas.brush.drawLine(xPos - 3, yPos - 1, xPos + 3, yPos - 1);
    canvas.brush.drawLine(xPos - 2, yPos, xPos + 2, yPos);
    canvas.brush.drawLine(xPos - 1, yPos + 1, xPos + 1, yPos + 1);
    canvas.brush.drawLine(xPos, yPos + 2, xPos, yPos + 2);
  }
  
  /**
   * Draws the 4 × 4 team grid for the flag, team editor and cup screens with the rating stars and
   * spinners on the current picks.
   */
  final void drawTeamGrid()
  {
    if (!canvas.canPaint) { return;
    }
    int teamNumber = 1;
    
    if ((nextScreen == "selectflag") | (nextScreen == "cup_selectflag") & this.choosingOwnTeam) {
      if (nextScreen == "selectflag") {
        drawRatingStars(canvas.centerX - canvas.centerX / 2 + 8, 1, canvas.centerX / 9, this.shownRating);
      } else
        drawRatingStars(canvas.centerX, 5, canvas.centerX / 9, this.shownRating);
    }
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        if (nextScreen == "selectflag") {
          // Team numbers run row by row from 1, so team n sits in column (n − 1) % 4 and row (n −
          // 1) / 4.
          drawTeamIcon(teamNumber, canvas.canvasWidth / 5 * (col + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 0, false);
          
          teamNumber++;
          // A green spinner marks the first pick once chosen and a red one the second; the pick
          // being made spins green or red by cursor.
          if (((court.pairs[0] - 1) % 4 == col) && ((court.pairs[0] - 1) / 4 == row) && (court.cursor > 0)) {
            this.drawSpinner(canvas.canvasWidth / 5 * (col + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 30, false);
          }
          
          if (((court.pairs[1] - 1) % 4 == col) && ((court.pairs[1] - 1) / 4 == row) && (court.cursor > 1)) {
            this.drawSpinner(canvas.canvasWidth / 5 * (col + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 30, true);
          }
          
          if ((court.pairs[court.cursor] - 1) % 4 == col && (court.pairs[court.cursor] - 1) / 4 == row && (court.cursor < 2)) {
            if (court.cursor == 0) {
              this.drawSpinner(canvas.canvasWidth / 5 * (col + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 30, false);
            } else {
              this.drawSpinner(canvas.canvasWidth / 5 * (col + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 30, true);
            }
          }
        }
        else if (nextScreen == "teamedit") {
          drawTeamIcon(teamNumber, 10 + canvas.canvasWidth / 5 * (col + 1) - 8, 20 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 0, false);
          
          this.drawSpinner(canvas.canvasWidth / 5 * (this.gridColumn + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.gridRow + 1), 30, false);
          
          
          teamNumber++;
        } else if (court.grid[col][row] == 0) {
          canvas.brush.setColor(255, 255, 255);
          canvas.brush.drawArc(canvas.canvasWidth / 5 * (col + 1) - 15, 19 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 30, 30, 0, 360);
        } else {
          drawTeamIcon(court.grid[col][row], 10 + canvas.canvasWidth / 5 * (col + 1) - 8, 20 + (canvas.canvasHeight / 3 << 1) / 4 * (row + 1), 0, false);
        }
        
      }
    }
    

    if (this.choosingOwnTeam) this.drawSpinner(canvas.canvasWidth / 5 * (this.gridColumn + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.gridRow + 1), 30, false);
    if ((!this.choosingGroups) && (!this.placingGroups) && (!this.choosingOwnTeam)) {
      this.drawSpinner(canvas.canvasWidth / 5 * (this.gridColumn + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.gridRow + 1), 30, false);
    }
    if ((this.placingGroups) && (this.placingOnGrid)) this.drawSpinner(canvas.canvasWidth / 5 * (this.gridColumn + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.gridRow + 1), 30, false);
  }
  
  final void drawSelectionMarkers(boolean leftSelected, boolean rightSelected) {
    if (leftSelected)
      drawTeamIcon(court.pairs[0], 17, 2, 0, true);
    if (rightSelected)
      drawTeamIcon(court.pairs[1], canvas.canvasWidth - 16, 2, 0, true);
  }
  
  /**
   * Draws the options screen: the sound row and the five control keys with their current key
   * names.
   */
  final void drawControlsMenu() {
    int stepHeight = canvas.canvasHeight / 10;
    canvas.brush.setColor(255, 150, 0);
    
    // The sound row gets side arrows, a key row a highlight bar.
    if (this.optionsRow == 0) {
      drawSideArrows(stepHeight * (this.optionsRow + 2) - 2);
    } else {
      this.canvas.drawRoundPrimitive(4, 10, stepHeight * (this.optionsRow + 3) - (this.canvas.fontHalfHeight + 1), this.canvas.canvasWidth - 20, this.canvas.getFontHeight() + 3, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    canvas.drawTextAligned(1, (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[75], -1);
    
    if (canvas.masterVolume == 0) {
      canvas.brush.setColor(255, 0, 0);
      canvas.drawTextAligned(1, 6 + (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[34], 1);
    } else {
      canvas.brush.setColor(0, 255, 0);
      canvas.drawTextAligned(1, 6 + (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[33], 1);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 3, canvas.messages[68], 0);
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.highlightSelection(1);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 4, canvas.messages[69] + " - " + ((Canvas)canvas).getKeyName(this.keyUp), 0);
    this.highlightSelection(2);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 5, canvas.messages[70] + " - " + ((Canvas)canvas).getKeyName(this.keyDown), 0);
    this.highlightSelection(3);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 6, canvas.messages[71] + " - " + ((Canvas)canvas).getKeyName(this.keyLeft), 0);
    this.highlightSelection(4);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 7, canvas.messages[72] + " - " + ((Canvas)canvas).getKeyName(this.keyRight), 0);
    this.highlightSelection(5);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 8, canvas.messages[73] + " - " + ((Canvas)canvas).getKeyName(this.keyFire), 0);
  }
  
  /**
   * Draws the cup header for the current step: group mode choice, own team choice, or team
   * placement.
   */
  final void drawCupHeader()
  {
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    int midY = (canvas.canvasHeight >> 2) - 20;
    int pulseAngle;
    if (this.choosingGroups) {
      canvas.drawTextAligned(1, canvas.centerX, midY, canvas.messages[45 + this.groupMode], 0);
      pulseAngle = (int)(System.currentTimeMillis() / 5L % 360L);
      
      canvas.brush.setColor(255, 230 - canvas.absValue(canvas.cosine(pulseAngle)), 0);
      drawSideArrows(midY);
    } else {
      if (this.choosingOwnTeam) {
        canvas.drawTextAligned(1, 2, canvas.getFontHeight() + 2 + canvas.fontHalfHeight, canvas.messages[this.court.grid[this.gridColumn][this.gridRow]], 1);
        return;
      }
      if (this.placingGroups) {
        canvas.drawTextAligned(1, canvas.centerX - 10, midY, canvas.messages[this.placingTeam], 0);
        if (!this.placingOnGrid) {
          pulseAngle = (int)(System.currentTimeMillis() / 5L % 360L);
          canvas.brush.setColor(255, 230 - canvas.absValue(canvas.cosine(pulseAngle)), 0);
          drawRightArrow(canvas.canvasWidth - 5, midY);
          drawLeftArrow(canvas.canvasWidth - 42, midY);
        }
        drawTeamIcon(this.placingTeam, canvas.canvasWidth - 22, this.bottomBarHeight + 2, 0, true);
      } else if ((!this.choosingGroups) && (!this.choosingOwnTeam) && (!this.placingGroups)) {
        canvas.drawTextAligned(1, canvas.centerX, midY, canvas.messages[50], 0);
      }
    }
  }
  
  final void drawLeftArrow(int xPos, int yPos) {
    canvas.brush.drawLine(xPos + 2, yPos - 4, xPos + 2, yPos + 4);
    canvas.brush.drawLine(xPos + 1, yPos - 3, xPos + 1, yPos + 3);
    canvas.brush.drawLine(xPos, yPos - 2, xPos, yPos + 2);
    canvas.brush.drawLine(xPos - 1, yPos - 1, xPos - 1, yPos + 1);
    canvas.brush.drawLine(xPos - 2, yPos, xPos - 2, yPos);
  }
  
  final void drawFrame()
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(0, 0, this.bottomBarHeight, canvas.canvasWidth, this.bottomBarHeight);
    canvas.drawPrimitive(0, 0, canvas.canvasHeight - (this.bottomBarHeight + 3), canvas.canvasWidth, canvas.canvasHeight - (this.bottomBarHeight + 3));
  }
  
  /**
   * Draws the three save slots with the selected slot's team, and a warning when saving over a
   * used slot.
   */
  final void drawSaveSlots(boolean endOfTournament)
  {
    int stepHeight = canvas.canvasHeight / 10;
    drawBackground(1);
    drawFrame();
    
    if (endOfTournament) {
      drawTitle(canvas.messages[76]);
    } else
      drawTitle(canvas.messages[77]);
    
    for (int i = 0; i < 3; i++) {
      drawStatusBox((canvas.canvasWidth >> 3) * (2 + (i << 1)), stepHeight * 3, this.slotEmpty[i], i == this.saveSlot);
    }
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    if (this.saveSlot < 3) {
      drawTeamIcon(this.slotTeam[this.saveSlot], canvas.canvasWidth >> 2, stepHeight * 7 - 10, 0, false);
      if (this.slotTeam[this.saveSlot] > 0)
        canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) + 30, stepHeight * 7 + 1, canvas.messages[this.slotTeam[this.saveSlot]], 1);
      else
        canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) + 30, stepHeight * 7 + 1, canvas.messages[81], 1);
    }
    // The overwrite warning shows only when the prompt is up for a used slot on the save screen.
    if ((this.confirmPrompt & !this.slotEmpty[this.saveSlot]) & !endOfTournament) {
      canvas.brush.setColor(255, 50, 50);
      canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      canvas.drawTextAligned(1, canvas.centerX, stepHeight * 8 + (stepHeight >> 1), canvas.messages[78], 0);
    }
    drawBottomLabels(canvas.messages[21], canvas.messages[22]);
  }
  
  final void drawCaptainMarkers(boolean leftSelected, boolean rightSelected) {
    if (leftSelected)
      drawTeamIcon(this.court.pairs[0], 17, 55, 0, true);
    if (rightSelected)
      drawTeamIcon(this.court.pairs[1], canvas.canvasWidth - 16, 55, 0, true);
  }
  
  final void drawMessageScreen(int messageIndex) {
    drawBackground(1);
    drawFrame();
    drawTitle(canvas.messages[64]);
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY - 20, canvas.messages[messageIndex], 0);
    drawTeamIcon(messageIndex, canvas.centerX, canvas.centerY - 8, 0, true);
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY + 30, canvas.messages[57], 0);
    drawBottomLabels(canvas.messages[37], "");
  }
  
  /**
   * Draws the match menu with arrows easing to the selected row; the third item reads one text
   * while a cup match runs and another otherwise.
   */
  final void drawMatchMenu(int centerX, int centerY)
  {
    if (!canvas.canPaint) return;
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int startY = centerY - (4 * this.bottomBarHeight >> 1) + canvas.fontHalfHeight;
    
    this.menuArrowY = drawMenuArrow(canvas.centerX - 45, this.menuArrowY, true, startY + 8 + this.bottomBarHeight * (this.matchMenuRow - 1));
    this.menuArrowY = drawMenuArrow(canvas.centerX + 45, this.menuArrowY, false, startY + 8 + this.bottomBarHeight * (this.matchMenuRow - 1));
    

    setHighlight(1, this.matchMenuRow);
    canvas.drawTextAligned(1, centerX, startY + canvas.fontHalfHeight, canvas.messages[39], 0);
    setHighlight(2, this.matchMenuRow);
    canvas.drawTextAligned(1, centerX, startY + this.bottomBarHeight * 1 + canvas.fontHalfHeight, canvas.messages[35], 0);
    setHighlight(3, this.matchMenuRow);
    if ((this.court.friendlyMatch | !this.court.friendlyMatch & !this.matchRunning))
    {
      canvas.drawTextAligned(1, centerX, startY + (this.bottomBarHeight << 1) + canvas.fontHalfHeight, canvas.messages[44], 0);
    }
    else {
      canvas.drawTextAligned(1, centerX, startY + (this.bottomBarHeight << 1) + canvas.fontHalfHeight, canvas.messages[54], 0);
    }
  }
  
  /**
   * Highlights the new-cup or load-cup line by newCup.
   */
  final void drawNewOrLoadCup()
  {
    drawBackground(1);
    drawFrame();
    drawTitle(canvas.messages[18]);
    
    canvas.brush.setColor(255, 0, 0);
    if (this.newCup) {
      canvas.drawRoundPrimitive(4, 10, canvas.centerY - (canvas.getFontHeight() + canvas.fontHalfHeight) - 3, canvas.canvasWidth - 20, canvas.getFontHeight() + 3, 10, 10);
    }
    else if (!this.newCup) {
      canvas.drawRoundPrimitive(4, 10, canvas.centerY + (canvas.getFontHeight() - canvas.fontHalfHeight) - 3, canvas.canvasWidth - 20, canvas.getFontHeight() + 3, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY - canvas.getFontHeight(), canvas.messages[79], 0);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY + canvas.getFontHeight(), canvas.messages[76], 0);
    drawBottomLabels(canvas.messages[21], canvas.messages[22]);
  }
  
  /**
   * Draws the match options: quarter length, one dot per allowed foul (yellow to red in a
   * friendly, grey in a cup) and the two kits.
   */
  final void drawMatchOptions()
  {
    if (!canvas.canPaint) return;
    int widthTile = canvas.canvasWidth >> 3;
    int heightTile = canvas.canvasHeight >> 3;
    
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    canvas.drawTextAligned(1, widthTile * 5, heightTile * 4 - 4, canvas.messages[27] + ":", -1);
    canvas.drawTextAligned(1, widthTile * 5, heightTile * 5 - 4, canvas.messages[28] + ":", -1);
    canvas.drawTextAligned(1, canvas.centerX, heightTile * 6 + 2, canvas.messages[31], 0);
    
    canvas.brush.setColor(255, 255, 0);
    canvas.drawTextAligned(1, widthTile * 6, heightTile * 4 - 4, Integer.toString(this.court.quarterMinutes[this.court.quarterLengthIndex]) + " " + canvas.messages[101], 0);
    
    for (int i = 1; i <= this.court.fouls; i++) {
      if (this.court.friendlyMatch) {
        canvas.brush.setColor(255, 255 - i * 40, 0);
      } else {
        canvas.brush.setColor(220, 220, 220);
      }
      canvas.drawRoundPrimitive(4, widthTile * 6 - 15 + i * 6 - 3, heightTile * 5 - 6, 5, 5, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.brush.setColor(court.shadowColors[0]);
    canvas.drawPrimitive(2, canvas.canvasWidth / 6 - (canvas.imageWidth(60) >> 1) + 6, heightTile * 6 + 4 + 3 - (canvas.imageHeight(60) >> 1), 7, 22);
    canvas.drawSprite(60, canvas.canvasWidth / 6, heightTile * 6 + 4, canvas.anchorCenter);
    
    canvas.brush.setColor(court.shadowColors[1]);
    canvas.drawPrimitive(2, canvas.canvasWidth / 6 * 5 - (canvas.imageWidth(60) >> 1) + 6, heightTile * 6 + 4 + 3 - (canvas.imageHeight(60) >> 1), 7, 22);
    canvas.drawSprite(60, canvas.canvasWidth / 6 * 5, heightTile * 6 + 4, canvas.anchorCenter);
    
    canvas.brush.setColor(100, 255, 100);
    // Side arrows mark the selected row; row 5 sits 6 pixels lower.
    if (this.matchOptionRow < 5) {
      drawSideArrows(-4 + heightTile * (this.matchOptionRow + 1));
    }
    else if (this.matchOptionRow == 5) {
      drawSideArrows(2 + heightTile * (this.matchOptionRow + 1));
    }
  }
  
  // Title bar: black 16-px bar with a white line under it and the bold title centred.
  final void drawTitle(String title)
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(0);
    canvas.drawPrimitive(2, 0, 0, canvas.canvasWidth, 16);
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(0, 0, 16, canvas.canvasWidth, 16);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    canvas.drawTextAligned(0, canvas.centerX, 8, title, 0);
  }
  
  // Soft-key labels bottom-left/right; while the confirmation prompt is up (confirmPrompt) the yes/no texts instead.
  final void drawBottomLabels(String left, String right)
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int barHeight = canvas.getFontHeight();
    if (!this.confirmPrompt) {
      canvas.brush.setColor(0);
      if (left.length() > 0) canvas.drawPrimitive(2, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(left) + 2, barHeight);
      if (right.length() > 0) canvas.drawPrimitive(2, canvas.canvasWidth - canvas.stringWidth(right) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(right) + 3, barHeight);
      canvas.brush.setColor(255, 255, 255);
      if (left.length() > 0) canvas.drawPrimitive(1, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(left) + 2, barHeight);
      if (right.length() > 0) canvas.drawPrimitive(1, canvas.canvasWidth - canvas.stringWidth(right) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(right) + 3, barHeight);
      if (left.length() > 0) canvas.drawTextAligned(0, 2, canvas.canvasHeight + canvas.fontHalfHeight + 2 - barHeight, left, 1);
      if (right.length() > 0) canvas.drawTextAligned(0, canvas.canvasWidth - 2, canvas.canvasHeight + canvas.fontHalfHeight + 2 - barHeight, right, -1);
      return;
    }
    canvas.brush.setColor(0);
    canvas.drawPrimitive(2, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[50]) + 2, barHeight);
    canvas.drawPrimitive(2, canvas.canvasWidth - canvas.stringWidth(canvas.messages[22]) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[22]) + 3, barHeight);
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(1, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[50]) + 2, barHeight);
    canvas.drawPrimitive(1, canvas.canvasWidth - canvas.stringWidth(canvas.messages[22]) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[22]) + 3, barHeight);
    canvas.brush.setColor(50, 250, 50);
    canvas.drawTextAligned(0, 2, canvas.canvasHeight - (canvas.fontHalfHeight - 2), canvas.messages[50], 1);
    canvas.brush.setColor(250, 50, 50);
    canvas.drawTextAligned(0, canvas.canvasWidth - 2, canvas.canvasHeight - (canvas.fontHalfHeight - 2), canvas.messages[22], -1);
  }
  
  // Right-pointing twin of drawLeftArrow.
  final void drawRightArrow(int xPos, int yPos) {
    canvas.brush.drawLine(xPos - 2, yPos - 4, xPos - 2, yPos + 4);
    canvas.brush.drawLine(xPos - 1, yPos - 3, xPos - 1, yPos + 3);
    canvas.brush.drawLine(xPos, yPos - 2, xPos, yPos + 2);
    canvas.brush.drawLine(xPos + 1, yPos - 1, xPos + 1, yPos + 1);
    canvas.brush.drawLine(xPos + 2, yPos, xPos + 2, yPos);
  }
  
  // Team rating: an outlined box 9*(size-1) wide holding count (at most 8) stars clipped to count*(size-1).
  final void drawRatingStars(int x, int y, int size, int count)
  {
    // size is reduced by one before use; the text holds 11 stars, of which the clip shows count ×
    // (size − 1) pixels.
    size--;
    canvas.pushClip();
    if (count > 8) count = 8;
    canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    canvas.brush.setColor(190, 190, 200);
    canvas.drawRoundPrimitive(3, x, y + 1, 9 * size, canvas.getFontHeight() - 1, 8, 8);
    canvas.brush.setClip(x + 1, y + 2, count * size, canvas.getFontHeight());
    canvas.brush.setColor(0);
    canvas.drawTextAligned(1, x + 3, y + 2 + canvas.fontHalfHeight, "***********", 1);
    canvas.brush.setColor(255, 200, 0);
    canvas.drawTextAligned(1, x + 3, y + 2 + canvas.fontHalfHeight, "***********", 1);
    canvas.popClip();
  }
	
	
	int restartKind;
	int matchPhase;
	int courtOrigin;
	int tickLimit;
	boolean overtimeFlag;
	int scrollX;
	int scrollY;
	int menuOffset;
	boolean baselineRestart;
	boolean fireHeld;
	int maxPlayers;
	boolean openPlay;
	int clockFrames;
	int activeHuman;
	int homeOffset;
	boolean actionDone;
	int blinkCounter;
	int possessionTeam2;
	
	/**
	 * Loads the key bindings: the canvas defaults first, then any saved ones from the "Keys"
	 * store, stored as key + 256.
	 */
	final void loadKeys()
	{	
		keyUp = canvas.keyUp;
		keyDown = canvas.keyDown;
		keyLeft = canvas.keyLeft;
		keyRight = canvas.keyRight;
		keyFire = canvas.keyFire;
		
		canvas.openRecordStore("Keys");
		if(canvas.getRecordString(1) == "null") {canvas.closeRecords(); return;}
		
		int storedKey = 0;
		
		try{ storedKey = Integer.parseInt(canvas.getRecordString(1)) - 256; }catch (Exception e){ }
		// Only stored values above 1 are accepted, so "206" gives −50 and a stored "1" keeps the
		// default.
		if(storedKey > -255) { keyUp = storedKey; }
		try{ storedKey = Integer.parseInt(canvas.getRecordString(2)) - 256; }catch (Exception e){ }
		if(storedKey > -255) { keyDown = storedKey; }
		try{ storedKey = Integer.parseInt(canvas.getRecordString(3)) - 256; }catch (Exception e){ }
		if(storedKey > -255) { keyLeft = storedKey; }
		try{ storedKey = Integer.parseInt(canvas.getRecordString(4)) - 256; }catch (Exception e){ }
		if(storedKey > -255) { keyRight = storedKey; }
		try{ storedKey = Integer.parseInt(canvas.getRecordString(5)) - 256; }catch (Exception e){ }
		if(storedKey > -255) { keyFire = storedKey; }
		try{ Integer.parseInt(canvas.getRecordString(6)); }catch (Exception e){  }
		
		canvas.closeRecords();
	}
	
	/**
	 * Reads the saved language number from the "Lang" store, if one exists.
	 */
	final void loadLanguage(){
		
		//Reads from record store:
		canvas.openRecordStore("Lang");
		
		//If it's empty:
		if(canvas.getRecordString(1) == "null") {canvas.closeRecords(); return;}
		
		canvas.currentLanguage = Integer.parseInt(canvas.getRecordString(1));
		
		canvas.closeRecords();
	}
	
	/**
	 * Load and save screens: Fire on a used slot asks for confirmation when loading, on any slot
	 * when saving, and on a used slot when deleting; row 3 toggles delete mode.
	 */
	final void updateLoadSaveState() 
	{
		if ((this.saveSlot >= 3) || (deleteMode)) {
			if ((this.saveSlot < 3) && (deleteMode) && (!slotEmpty[this.saveSlot])) {
				confirmPrompt = true;
			}
		} else if ((nextScreen == "loadgame") && (!slotEmpty[this.saveSlot])) {
			confirmPrompt = true;
		} else if (nextScreen == "savegame") {
			confirmPrompt = true;
		}
		if (this.saveSlot == 3) {
			if (deleteMode) {
				deleteMode = false;	
			} else {
				deleteMode = true;	
			}
		}
	}
	
	/**
	 * Reads the saved volume from the "Sound" store, if one exists.
	 */
	final void loadSound(){
		
		//Reads from record store:
		canvas.openRecordStore("Sound");
		
		//If it's empty:
		if(canvas.getRecordString(1) == "null") {canvas.closeRecords(); return;}
		
		canvas.masterVolume = Integer.parseInt(canvas.getRecordString(1));
		
		canvas.closeRecords();
	}
	
	final void loadFormationPoints ( int team )
	{
		//Reads the formation file into the court points 40-50:
		SeasonStats base = loadFormation(team);
		
		for(int i = 0; i < 11; ++i)
		{
			// Each formation point is a line from a point to itself, which drawMeshOverlay draws
			// as a dot.
			mesh.setPoint(  40 + i, base.spotX[i + 1], 0, base.spotY[i + 1] );
			mesh.setLine(  40 + i, 40 + i, 40 + i );
		}
	}
	
	/**
	 * Frees the menu-only sprites, then loads each match sprite not yet loaded with a loading bar
	 * step each; an exception ends loading silently.
	 */
	public final void loadMatchSprites()
	{
		try{
			canvas.imgs[5] = null;
			canvas.imgs[6] = null;
			canvas.imgs[24] = null;
			canvas.imgs[42] = null;
			canvas.imgs[38] = null;
			canvas.imgs[60] = null;
			
			System.gc();
			
			drawLoadingBar();
			
			if ( canvas.imgs[9] == null ) canvas.loadSprite(9,"wstl");
			
			drawLoadingBar();
			
			if ( canvas.imgs[30] == null ) canvas.loadSprite(30,"spr");
			
			drawLoadingBar();
			
			if ( canvas.imgs[40] == null ) canvas.loadSprite(40,"sx");
			
			drawLoadingBar();
			
			if ( canvas.imgs[41] == null ) canvas.loadSprite(41,"dx");
			
			drawLoadingBar();
			
			if ( canvas.imgs[43] == null ) canvas.loadSprite(43,"bsk");
			
			drawLoadingBar();
			
			if ( canvas.imgs[44] == null ) canvas.loadSprite(44,"sxd");
			
			drawLoadingBar();
			
			if ( canvas.imgs[49] == null ) canvas.loadSprite(49,"bs1");
			
			drawLoadingBar();
			
			if ( canvas.imgs[45] == null ) canvas.loadSprite(45,"dxd");
			
			drawLoadingBar();
			
			if ( canvas.imgs[46] == null ) canvas.loadSprite(46,"b1");
			
			drawLoadingBar();
			
			if ( canvas.imgs[47] == null ) canvas.loadSprite(47,"b2");
			
			drawLoadingBar();
			
			if ( canvas.imgs[48] == null ) canvas.loadSprite(48,"b3");
			
			drawLoadingBar();
			
			if ( canvas.imgs[50] == null ) canvas.loadSprite(50,"bs2");
			
			drawLoadingBar();
			
			if ( canvas.imgs[51] == null ) canvas.loadSprite(51,"frm");
			
			drawLoadingBar();
			
		}catch(Exception e){}
	}
	
	/**
	 * The reverse of loadMatchSprites: frees the match sprites and loads the menu sprites, with 7
	 * loading screen steps to match startMatch's progressMax of 7.
	 */
	public final void loadMenuSprites()
	{
		try{
			canvas.imgs[9] = null;
			canvas.imgs[30] = null;
			canvas.imgs[40] = null;
			canvas.imgs[41] = null;
			canvas.imgs[43] = null;
			canvas.imgs[44] = null;
			canvas.imgs[49] = null;
			canvas.imgs[45] = null;
			canvas.imgs[46] = null;
			canvas.imgs[47] = null;
			canvas.imgs[48] = null;
			canvas.imgs[50] = null;
			canvas.imgs[51] = null;
			
			System.gc();
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[5] == null ) canvas.loadSprite(5,"ball");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[6] == null ) canvas.loadSprite(6,"star");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[24] == null ) canvas.loadSprite(24,"shd");

			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[42] == null ) canvas.loadSprite(42, "ew");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[38] == null ) canvas.loadSprite(38,"t");
							
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[60] == null ) canvas.loadSprite(60,"shirt");
							
			canvas.drawLoadingScreen();
			
		}catch(Exception e){}
	}
	
	final void moveTeamCursorDown()
	{
		// Down moves four teams on in the 16-team grid and wraps; example: team 14 goes to 18 − 16
		// = 2, and if the first pick is 2 the second pick moves on to 6.
		court.pairs[court.cursor] += 4;
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] -= 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor] += 4;
		}
		
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] -= 16;
		}

		showTeamRating(court.pairs[court.cursor]);
	}
	
	final void moveTeamCursorLeft()
	{
		court.pairs[court.cursor]--;
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] = 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor]--;
		}
		
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] = 16;
		}

		showTeamRating(court.pairs[court.cursor]);
	}

	final void moveTeamCursorRight()
	{
		court.pairs[court.cursor]++;
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] = 1;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor]++;
		}
		
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] = 1;
		}

		showTeamRating(court.pairs[court.cursor]);
	}
	
	final void moveTeamCursorUp()
	{
		court.pairs[court.cursor] -= 4;
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] += 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor] -= 4;
		}

		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] += 16;
		}

		showTeamRating(court.pairs[court.cursor]);

	}

	/**
	 * After the cup advances a round the next screen is the match options, the winner screen or
	 * the loser screen.
	 */
	final void advanceCupRound()
	{
		court.advance();

		if (!court.eliminated) {
			if (!court.cupWon) {
				matchOptionRow = 3;
				court.kitCombination = 2;
				nextScreen = "matchoption";
			} else {
				nextScreen = "winnercup";
			}
		} else {
			nextScreen = "losercup";
		}

	}

	/**
	 * Starts a new cup at stage 1 and shows the bracket.
	 */
	final void startEuroCup()
	{
		court.stage = 1;
		court.applyChoice(court.stage);

		nextScreen = "eurocup";
	}

	/**
	 * Releases the display and requests the pause menu for when the match loop next checks.
	 */
	public void pauseApp() 
	{
		display.setCurrent(null);
		canvas.pauseFlag = true;
	}
	
	/**
	 * Plays one cup round: the user's match first, then every other pairing is simulated with a
	 * progress screen, and the user's result is shown before the stage advances.
	 */
	final void playRoundMatches()
	{
		int i = 0;
		
		int userHomeScore = 0, userAwayScore = 0;
		
		boolean isHalf = true;
		
		// Overtime is allowed only with 16 teams or fewer left.
		if(court.pickCount > 16){ isHalf = false; }
		
		for(i = 0; i < court.pickCount / 2; ++i){
			
			if((court.pairings[0][i] == court.userTeam) || (court.pairings[1][i] == court.userTeam)){
				
				court.loadTeamRecords(court.pairings[0][i], true);
				court.loadTeamRecords(court.pairings[1][i], false);				
				
				if(court.locked == false)
					startMatch(court.pairings[0][i], court.pairings[1][i], isHalf);
				
				// A locked match is recorded as a loss for the user: his score is 21 per
				// quarter-length step and the opponent's 1 to 3 points more.
				if(court.locked == true){
					court.locked = false;
					
					if(court.pairings[0][i] == court.userTeam){
						court.scores[0] = 21 * (court.quarterLengthIndex + 1);
						court.scores[1] = court.scores[0] + (canvas.randomInt(3) + 1);
					}
					else{
						court.scores[1] = 21 * (court.quarterLengthIndex + 1);
						court.scores[0] = court.scores[1] + (canvas.randomInt(3) + 1);						
					}
				}
				
				userHomeScore = court.scores[0];
				userAwayScore = court.scores[1];
				court.pairingScores[0][i] = court.scores[0];
				court.pairingScores[1][i] = court.scores[1];	
			}
		}
		
		
		canvas.progressMax = court.pickCount >> 1;
		canvas.progressValue = 0;
		
		for(i = 0; i < court.pickCount >> 1; ++i){
			
			showRoundProgress(canvas.messages[56], court.pairs[0], court.pairs[1], userHomeScore, userAwayScore);
			
			court.loadTeamRecords(court.pairings[0][i], true);
			court.loadTeamRecords(court.pairings[1][i], false);			
		
			if((court.pairings[0][i] != court.userTeam) && (court.pairings[1][i] != court.userTeam)){
				court.simulateRound(court.pairings[0][i], court.pairings[1][i], court.scores, isHalf);
				court.pairingScores[0][i] = court.scores[0];
				court.pairingScores[1][i] = court.scores[1];							
			}			
		}
		//The simulated pairings overwrote the scores: the user's match is shown:
		court.scores[0] = userHomeScore;
		court.scores[1] = userAwayScore;
		showMatchResults();

		court.stage++;
		court.applyChoice(court.stage);

	}

	/**
	 * Sets up and plays a whole match, frame by frame, until the game ends or the user quits, then
	 * stores the score and restores the menu sprites.
	 */
	final void startMatch(int home, int away, boolean isHalf){
		
		int i=0, j;		
		
		matchRunning = true;    		
		
		backToMenu = false;		
		possessionTeam2 = 0;
        
        overtimeEnabled = isHalf;
        
    	canvas.stopPlayer(1);
    	canvas.stopPlayer(2);
    	
    	System.out.println("Using prefetch!");
    	
    	try{ canvas.soundPlayers[2].prefetch(); }catch(Exception e){}
    
    	canvas.usePalettedLoad = false;
    	canvas.fillPattern(1,0,0,0);
    	
    	canvas.canPaint = true;
    	
    	//Loads match images:
    	
    	canvas.progressMax = 14;
    	canvas.progressValue = 0;
    	loadMatchSprites();
    	
        initShapes();        
        
        //Start up values:
        
        court.pairs[0] = home;
        court.pairs[1] = away;        
        
    	teams[0]=new TeamStats();
    	teams[1]=new TeamStats();
        
        teams[0].attackDir = (-1);
        teams[0].shootoutShots = ( 0 );
        teams[0].score = ( 0 );
        teams[0].icon = drawTeamIcon(home,0,0, 0, false);
        teams[0].controlledPlayer = -1;
        teams[0].rating = 1;
        teams[0].freeThrows = ( 0 );
        teams[0].bonusThrows = ( 0 );
        teams[0].quarterFouls = ( 0 );
        
        for ( i = 0; i < 5; i++ ) {
            teams[0].shootoutHits[i] = false;
        }        
        
        substitutionPlan[0][2] = 0;
        
        // The user's side gets controlledPlayer 0; computer sides stay at −1.
        if ( home == court.userTeam ) {
            possessionTeam = 0;
            teams[0].controlledPlayer = 0;
            teams[0].rating = ( court.formation );
        }
        
        teams[1].attackDir = ( 1 );
        teams[1].shootoutShots = ( 0 );
        teams[1].score = ( 0 );
        teams[1].icon = drawTeamIcon(away,0,0, 0, false);
        teams[1].rating = court.formation;
        teams[1].controlledPlayer = -1;
        teams[1].rating = 1;
        teams[1].freeThrows = ( 0 );
        teams[1].bonusThrows = ( 0 );
        teams[1].quarterFouls = ( 0 );
        
        for ( i = 0; i < 5; i++ ) {
        	
            teams[1].shootoutHits[i] = false;  
            
        }        
        
        substitutionPlan[1][2] = 0;
        
        if ( away == court.userTeam ) {
            possessionTeam = 1;
            teams[1].controlledPlayer = 0;
            teams[1].rating = court.formation;
        }
        
        i = (0);
        j = (0);
        // Each team gets formation spots and eleven players; slots 6 to 11 start off the court.
        while ( j <= 1 ) {
            
            setFormationOffsets(j);
            
            for ( i = 1; i < 12; i++ ) 
                spawnPlayer(j,i+11*j,j,teams[j].formation.spotX[i],teams[j].formation.spotY[i]);            
            
            for ( i = 6; i < 12; i++ ) 
                players[i+11*j].onCourt = (false);            
            
            j++;
        }
        
        initMatchView();
        
        court.applyPicks();
        
        canvas.canPaint = true;
        
        canvas.clearBuffer();
        
        //Resets alert strings:
        canvas.textQueueCount = 0;
        
    	canvas.progressMax = 7;
    	canvas.progressValue = 0;
    	
    	for ( i = 0; i < particleCount; i++ ) {
            particles[i] = new Tally();
        }
    	
    	
    	camX = ( 0 );
    	camY = ( 0 );
    	homeCourtX = ( courtOrigin+homeOffset);
    	homeBaseX = ( courtOrigin+awayOffset);
        // The referee is player 23, spawned with team 1, with the referee marker.
        i= 23;
        spawnPlayer(1,i,2,0,0);
        players[i].markerKind = (refereeMarker);
        players[i].speed = (400);        
        players[i].shooting = (1);
        players[i].onCourt = (true);
        // The ball is players[0], team −1, in the ball animation state.
        players[0] = new BasketballGameState();
        players[0].spriteBase = (0);
        players[0].state = (ballAnimState);
        players[0].facingX = (1);
        players[0].team = (-1);
        players[0].onCourt = (true);
        
        //Cleans match result variables:
        resetStatistics();        

        //Sets default font values:
        canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        //Resets match variables:
        quarterTime = 0;
        colCursor = 0;
        gameOver = false;
        quarter = 0;
        scoredSide = 1;
        energyMeter=(0);
        isLoaded = false;

        overtime = false;
        freeThrowPhase = false;
        activeRestart=(0);
        ballCaught = false;
        gameOver = false;
        firstFrame = true;      

        // Quarter length in milliseconds: 12 minutes give 720000.
        quarterLength = 1000*60*court.quarterMinutes[court.quarterLengthIndex];
        clockFrames = 0;        
        
        canvas.stopPlayer(1);
        canvas.stopPlayer(2);
        
        //Sets all player statistics:
        copyPlayerStats(-1);

        //Determines starting possession team:
        setupPossession(1);    
        
        bonusFoulLimit=( 4 );        
        canvas.fillPattern(1, 0, 0, 0);
        canvas.resetFrameTimer();
        
        resetDelay = 30;
        
        do {

        	crowdOffset += 40;
        	
            if ( animFrame2++ > 1 ) {
                animFrame2 =(0);
            }
            
            if ( blinkCounter++ > 15 ) {
                blinkCounter = (0);
            }
            
            ballCaught = (false);
            
            // The ball is live only with no score and no restart pending or active; the flags
            // below are derived from the active restart code each frame.
            catchEnabled = ballInPlay = openPlay = ((scoredSide == 0) &((pendingRestart == 0) & (activeRestart == 0)));
            
            restartKind = canvas.absValue(activeRestart);
            
            sidelineRestart = (restartKind == 1);
            baselineRestart = (restartKind == 2);
            passing = (restartKind == 4);
            freeThrowShot = freeThrowPhase = (restartKind == 5 | freeThrowOn);
            jumpBall = fireHeld = (restartKind == 10);
            
            // One team per frame counts down its jump cooldown and gets its unseen players
            // stepped.
            alternateTeam = 1 - alternateTeam;

            if ( teams[alternateTeam].jumpCooldown > 0 ) {
                teams[alternateTeam].jumpCooldown--;
            }
            
            nearestDistance = (100000);
            	
            // Team 0's players 1 to 5, team 1's players 12 to 16 and the referee are stepped in
            // that order.
            updatePlayerRange(0,1,5);
            updatePlayerRange(1,12,16);
            updatePlayerRange(1,23,23);
            
            // The holder's pass option is refreshed each frame for the marker drawn in drawPlayer.
            if ( players[0].possession != 0 ) {
                
				j = players[0].possession;
				
				checkNearBasket(j,players[j].team);        
				findPassCandidates(j,players[j].team,true,true);                
				players[j].passOption = pickPassTarget(j,players[j].team,((teams[players[j].team].controlledPlayer < 0)),true);                
            }

            updateBall(0,0);
            
            moveParticles();

            // The camera follows a substitution, a foul, the active defender or the active human
            // player, in that order, else the ball.
            if ( subInSlot > 0 ) {
            	
            	updateCamera(subOutIndex);
            	
            	
            } else if ( foulTimer > 0 ) {
            	
            	updateCamera(foulTimer);
            	
            } else if ( activeDefender > 0 ) {
            	
            	updateCamera(activeDefender);
            	
            } else if ( activeHuman > 0) {
            	
            	updateCamera(activeHuman);
            	
            } else {
            	
            	updateCamera(0);
            	
            }
            
            updateGame();

            // Possession lasts only while updateActor confirms the catch each frame; a frame
            // without one clears it and counts framesSinceTouch.
            if ( !ballCaught ) {
                
                j=players[0].possession;
                players[j].possession = 0;
                
				j=players[0].inHand;
				players[j].inHand = 0;
                
                players[0].possession = 0;
                players[0].inHand = (0);
                
                framesSinceTouch++;
                
            } else {
                framesSinceTouch = 0;
                if ( players[0].possession != 0 ) {
                    
                    j=players[0].possession;
                    
                    // A held frame counts up the holder's possession and hand counters, which
                    // holdLimit and the AI compare against.
                    players[j].possession++;
                    
                }
                if ( players[0].inHand != 0 ) {
                    
                	j=players[0].inHand;
                    
					players[j].inHand++;
					
                }
            }
            
            if ( canvas.canPaint ) {
            	
                renderCourt();
                
                sortPlayerOrder();
                drawScene();
                drawStaminaBar(players[0].possession);
                drawHud();
                drawBanner();
            }     
            
    		advanceBanner();

            advanceFrame();    
                            
            pauseAllowed = (true);
            
            checkPauseMenu();
            
            pauseAllowed = (false);
            
            canvas.frameDelay(canvas.fps);
            
            //If the user presses menu (star or pound key):
            if(canvas.isKeyHeld(Canvas.KEY_STAR) | (canvas.isKeyHeld(Canvas.KEY_POUND)))
            {
            	canvas.pauseFlag = true;
            }

            // After the game ends quarter rises by one per frame, so the loop ends once it passes
            // 50: from quarter 4 that is 47 more frames of the final scene.
            if ( gameOver ) {
            	quarter++;
            }

        } while (!(backToMenu | quarter > 50));

        canvas.stopPlayer(1);
        canvas.stopPlayer(2);
        
        court.scores[0] = teams[0].score;
        court.scores[1] = teams[1].score;
        
        // Quitting a match counts as a loss for the user's side, by 1 to 3 points.
        if(backToMenu)
        {
        	if ( teams[0].controlledPlayer == -1 ) 
        	{
        		court.scores[1] = 21 * (court.quarterLengthIndex + 1);
        		court.scores[0] = court.scores[1] + (canvas.randomInt(3) + 1);
        	}
        	else
        	{
        		court.scores[0] = 21 * (court.quarterLengthIndex + 1);
        		court.scores[1] = court.scores[0] + (canvas.randomInt(3) + 1);
        	}
        		
        }
        
        backToMenu = false;
        matchRunning = false;
        
        canvas.fillPattern(1,0,0,0);
        canvas.progressMax = 7;
        canvas.progressValue = 0;
        
        loadMenuSprites();
    }
	
	final void advanceLeagueRound()
	{
		court.advance();

		if (!court.eliminated) {
			if (!court.cupWon) {
				matchOptionRow = 3;
			} else {
				nextScreen = "winnercup";
			}
		} else {
			nextScreen = "losercup";
		}

	}
	
	/**
	 * Draws one 16-pixel frame of sprite 5, changing every 128 ms.
	 */
	final void drawCursor(int x, int y) { 
		if (!canvas.canPaint){
			return;
		}

		canvas.brush.setClip(x - 8, y - 8, 16, 16);

		// Cycles through 8 frames of 16 pixels:
		int frameX = x - (((int) ((System.currentTimeMillis() >> 7) % 8) << 4));

		canvas.drawSprite(5, frameX - 8, y - 8, canvas.anchorTopLeft);

		canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
		}
	
	
		// Spinner that changes color:
	
		final void drawSpinner(int x, int y, int diameter, boolean secondTeam) {
			// Five 30-degree arcs trail one another, fading from full green or red, turning with
			// the clock; the second team's spinner is half a turn ahead.
			final int radius = diameter >> 1;
			int startAngle = (int) ((System.currentTimeMillis() >> 2) % 360);
		
			if (secondTeam) {
				startAngle -= 180;
			}
		
			for (int i = 0; i < 5; i++) {
				if (!secondTeam) {
					canvas.brush.setColor(50 * i, 255, 50 * i);
				} else {
					canvas.brush.setColor(255, 50 * i, 50 * i);
				}
	
				canvas.brush.drawArc(x - radius, y, diameter, diameter, startAngle - (30 * i), 30);
				canvas.brush.drawArc(x - radius - 1, y - 1, diameter + 2, diameter + 2, startAngle - (30 * i), 30);
			}
		}
	
	
		/**
		 * Draws a team icon when it is near the screen and returns the team number, which
		 * startMatch keeps as the team's icon.
		 */
		final int drawTeamIcon(int teamNumber, int posX, int posY, int iconKind, boolean b) { // Team icon.
		
			if (!canvas.canPaint) {
				return 0;
			}
			if ((posX > -16) & (posX < canvas.canvasWidth + 16)) {
	
				drawTeamIconClip(teamNumber, posX, posY, iconKind);
	
			}
			return teamNumber;
		}
	
	
	    /**
	     * Icons sit in sprite 0 in columns per team: 30-pixel icons in the top row, 20-pixel icons
	     * 30 pixels below; team 3's 30-pixel icon is the sheet shifted 60 pixels left.
	     */
	    final void drawTeamIconClip(final int teamNumber, final int posX, final int posY, int iconKind)
	    {
	        int iconLeft;
	        int iconTop;

	        if (iconKind == 0) { //30 pixel icon:

	            iconLeft = posX - 16;
	            iconTop = posY;

	            canvas.brush.setClip(iconLeft, iconTop, 30, 30);

	            canvas.drawSprite(0, iconLeft - (teamNumber - 1) * 30, iconTop, Graphics.TOP | Graphics.LEFT);

	            canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
	            return;
	        }

	        //20 pixel icon:
	        iconLeft = posX - 10;
	        iconTop = posY;

	        canvas.brush.setClip(iconLeft, iconTop, 20, 20);

	        canvas.drawSprite(0, iconLeft - (teamNumber - 1) * 20, iconTop - 30, Graphics.TOP | Graphics.LEFT);

	        canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
	    }
	
		/**
		 * Draws the seven main menu items with bobbing arrows easing to the selected one.
		 */
		final void drawMainMenu ( int centerX, int centerY, int menuLen ) {
		
			if (canvas.canPaint) {
		
				canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
				int startY = (centerY - ((menuLen * bottomBarHeight) >> 1) + canvas.fontHalfHeight);
		
				// These 2 are the arrow images:
				menuArrowY = drawMenuArrow(canvas.centerX - 45, menuArrowY, true,
				startY + 10 + bottomBarHeight * (mainMenuItem - 1));
				
				menuArrowY = drawMenuArrow(canvas.centerX + 45, menuArrowY, false,
				startY + 10 + bottomBarHeight * (mainMenuItem - 1));
				
				canvas.brush.setColor(255, 255, 255);
		
				setHighlight(1, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + canvas.fontHalfHeight + 2, canvas.messages[17], 0);
	
				setHighlight(2, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 1 + canvas.fontHalfHeight + 2, canvas.messages[18], 0);
	
				setHighlight(3, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 2 + canvas.fontHalfHeight + 2, canvas.messages[19], 0);
	
				setHighlight(4, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 3 + canvas.fontHalfHeight + 2, canvas.messages[65], 0);
	
				setHighlight(5, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 4 + canvas.fontHalfHeight + 2, canvas.messages[66], 0);
	
				setHighlight(6, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 5 + canvas.fontHalfHeight + 2, canvas.messages[67], 0);
	
				setHighlight(7, mainMenuItem);
			
				canvas.drawTextAligned(1, canvas.centerX, startY + bottomBarHeight * 6 + canvas.fontHalfHeight + 2, canvas.messages[20], 0);
		
			}
		}
	
		/**
		 * Save slot box: green when empty, red when used, its edge blinking with bit 3 of the
		 * clock when selected.
		 */
		final void drawStatusBox(final int drawX, final int drawY, final boolean healthy, final boolean blink) {
			
			if (healthy) {
				canvas.brush.setColor(20, 200, 20);
			} else {
				canvas.brush.setColor(200, 20, 20);
			}
		
			canvas.drawRoundPrimitive(4, drawX - 15, drawY - 10, 30, 20, 20, 20);
		
			if (blink & (int) (System.currentTimeMillis() >> 3) % 2 == 0) {
				canvas.brush.setColor(0);
			} else {
				canvas.brush.setColor(255, 255, 255);
			}
		
			canvas.drawRoundPrimitive(3, drawX - 15, drawY - 10, 30, 20, 20, 20);
		
		}
	
	/**
	 * Resets the menu and cup state to a new start: 16 teams, picks at team 1, cursors at the top
	 * and an empty bracket and grid.
	 */
	final void resetMenuState()
	{
		court.pickCount = 16;
		court.eliminated = false;
		court.cupWon = false;
		court.pairs[0] = 1;
		court.pairs[1] = 1;
		court.cursor = 0;
		matchMenuRow = 1;
		matchOptionRow = 3;
		mainMenuItem = 1;
		court.isUser = true;
		confirmPrompt = false;
		
		placingGroups = false;
		placingOnGrid = false;
		choosingGroups = true;
		choosingOwnTeam = false;
		court.optionFlag = true;
		court.ready = true;
		
		rosterCursorOn = false;
		editMode = false;

		groupMode = 1;
		
		gridColumn = 0;
		gridRow = 0;
		bracketScrollX = 0;
		
		rosterRows[0]=0;
		rosterRows[1]=0;
		
		rosterTop = 0;
		
		for(int i = 0; i < 31; ++i){
			court.bracket[i] = 0;
		}		
		
		court.clearGrid();

	}
	
    public final void run()
    {
            startGame();
    }
	
    /**
     * Rewrites the "Keys" store with each key + 256, the form loadKeys reads back.
     */
    final void saveKeys()
    {
    	canvas.deleteStore("Keys");
    	canvas.openRecordStore("Keys");
    	
    	canvas.saveRecord(Integer.toString(keyUp + 256) );
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyDown + 256) );
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyLeft + 256 ));
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyRight + 256));  
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyFire + 256) );
    	canvas.drawLoadingScreen();
    	
    	canvas.closeRecords();    	
    }
    
    final void saveLanguage()
    {
    	canvas.deleteStore("Lang");
    	canvas.openRecordStore("Lang");
    	
    	canvas.saveRecord(Integer.toString(canvas.currentLanguage));
    	
    	canvas.closeRecords();    	
    }
    
    final void saveSound()
    {
    	canvas.deleteStore("Sound");
    	canvas.openRecordStore("Sound");
    	
    	canvas.saveRecord(Integer.toString(canvas.masterVolume) );
    	canvas.drawLoadingScreen();
    	
    	canvas.closeRecords();    	
    }




	private int barWidth;





	



	int keyCode;
	
	

	   
    
	/**
	 * Fire on the cup setup: applies the group mode, ends own team choice, places a team in the
	 * grid, or, once all is chosen, starts the cup with the selected team.
	 */
	final void confirmCupSelection() {
		if (choosingGroups) {
			applyGroupMode();
			showTeamRating(court.grid[0][0]);
		} else if (choosingOwnTeam) {
			choosingGroups = false;
			choosingOwnTeam = false;
			placingGroups = false;
		} else if (placingGroups) {
			if (placingOnGrid == false) {
				placingOnGrid = true;
			} else {
				// Placing a team moves on to the next unplaced one; a full grid goes on to
				// choosing the user's team.
				court.grid[gridColumn][gridRow] = placingTeam;
				placingTeam = nextFreeTeam(true);
				placingOnGrid = false;
				if (isGridFilled()) {
					choosingGroups = false;
					placingGroups = false;
					choosingOwnTeam = true;
					placingOnGrid = false;
					gridColumn = 0;
					gridRow = 0;
					showTeamRating(court.grid[gridColumn][gridRow]);
				}
			}
			
		} else if (choosingGroups == false && choosingOwnTeam == false && placingGroups == false) {
			court.userTeam = court.grid[gridColumn][gridRow];
			court.seasonPosition = gridRow+1;
			startEuroCup();

		}
	}
	/**
	 * Opens the player editor for the team under the grid cursor.
	 */
	final void openPlayerEdit() {
		court.loadGrid(0);
		editedTeam = court.grid[gridColumn][gridRow];
		court.clearGrid();
		rosterRows[0] = 0;
		rosterTop = 0;
		court.isUser = true;
		rosterCursorOn = true;
		court.loadTeamRecords(editedTeam,true);
		nextScreen = "playeredit";
	}

	/**
	 * Group mode 1 uses preset grid 0, mode 2 lets the user place all teams, mode 3 picks a preset
	 * grid 1 to 9 at random.
	 */
	final void applyGroupMode() {
		if (groupMode == 1) {
			court.loadGrid(0);
			choosingGroups = false;
			placingGroups = false;
			choosingOwnTeam = true;
			gridColumn = 0;
			gridRow = 0;
		} else if (groupMode == 2) {
			court.clearGrid();
			choosingGroups = false;
			placingGroups = true;
			choosingOwnTeam = false;
			placingOnGrid = false;
			gridColumn = 0;
			gridRow = 0;
		} else if (groupMode == 3) {
			court.loadGrid(canvas.randomInt(9) + 1);
			choosingGroups = false;
			placingGroups = false;
			choosingOwnTeam = true;
			gridColumn = 0;
			gridRow = 0;
		}

	}
	final void openLoadScreen() {
		if (newCup) {
			nextScreen = "cup_selectflag";
		} else if (newCup == false) {
			nextScreen = "loadgame";
			loadSaveSlots();
		}
	}

	/**
	 * Formation screen Fire: the first press shows the cursor, the next picks a first row, the
	 * next the second row; then the two are swapped, or during a match a starter and a bench
	 * player are scheduled as a substitution.
	 */
	final void confirmFormation() {
		boolean canSwap = true;
		
		selectRosterSide();
		if (rosterCursorOn == false) {
			rosterPick = 0;
			rosterTop = 0;
			rosterCursorOn = true;
			return;
		}
		if (rosterPick < 1) {
			if (court.players[rosterSide][rosterRows[0]].injuries > 0
					|| court.players[rosterSide][rosterRows[0]].goingOff || court.players[rosterSide][rosterRows[0]].comingOn) {
				canSwap = false;
			}
			if (canSwap) {
				rosterPick++;
				rosterRows[1] = rosterRows[0];
			}
			return;
		}
		// A second row with an injured, already moving player is refused, and so is a bench row
		// when the limit is reached or a plan is pending.
		if (court.players[rosterSide][rosterRows[1]].injuries > 0
				|| court.players[rosterSide][rosterRows[1]].goingOff || court.players[rosterSide][rosterRows[1]].comingOn
				|| substitutionPlan[rosterSide][2] > 300000 & rosterRows[1] > 4
				|| substitutionPlan[rosterSide][1] > 0 & rosterRows[1] > 4) {
			canSwap = false;
		}
		if (canSwap) {
			System.gc();
			rosterCursorOn = false;
			// Rows above 4 are bench players; the plan stores 1-based rows, the starter going off
			// and the bench player coming on.
			if ((rosterRows[1] > 4 | rosterRows[0] > 4) & matchRunning) {
				resumeMatch = true;
				if (rosterRows[1] > 4) {
					if (rosterRows[0] <= 4) {
						court.players[rosterSide][rosterRows[0]].goingOff = true;
						court.players[rosterSide][rosterRows[1]].comingOn = true;
						substitutionPlan[rosterSide][0] = rosterRows[0] + 1;
						substitutionPlan[rosterSide][1] = rosterRows[1] + 1;
						substitutionPlan[rosterSide][2]++;
					}
				} else if (rosterRows[0] > 4) {
					court.players[rosterSide][rosterRows[1]].goingOff = true;
					court.players[rosterSide][rosterRows[0]].comingOn = true;
					substitutionPlan[rosterSide][1] = rosterRows[0] + 1;
					substitutionPlan[rosterSide][0] = rosterRows[1] + 1;
					substitutionPlan[rosterSide][2]++;
				}
			} else {
				swapRosterPlayers(rosterSide, rosterRows[0], rosterRows[1]);
			}
		}
	}

	/**
	 * Confirms the first pick and preselects a different team for the second, or, after both, sets
	 * the user's team and moves to match options.
	 */
	final void confirmFlagSelection() {
		if (court.cursor < 1) {
			court.cursor++;
			if (court.pairs[court.cursor - 1] != 1) {
				court.pairs[court.cursor] = 1;
			} else {
				court.pairs[court.cursor] = 2;
			}
			showTeamRating(court.pairs[court.cursor]);
		} else {
			matchOptionRow = 3;
			court.kitCombination = 4;
			court.applyPicks();
			if (court.isUser) {
				court.userTeam = court.pairs[0];
			} else {
				court.userTeam = court.pairs[1];
			}
			nextScreen = "matchoption";
		}
	}

	final void setHighlight(int item, int selected) {
		if (item == selected) {
			canvas.brush.setColor(255, 200, 0);
		} else {
			canvas.brush.setColor(255, 255, 255);
		}
	}

	/**
	 * The bar width follows the home or away choice: an eighth or seven eighths of the screen.
	 */
	final void computeBarWidth() {
		if (court.isUser) {
			barWidth = canvas.canvasWidth >> 3;
		} else {
			barWidth = (canvas.canvasWidth >> 3) * 7;
		}
	}



	int rosterSide;

	

	int passTarget;
	




	
	


	 

    public void startApp() {
        display.setCurrent(canvas);
    }

	/**
	 * Reads each of the three save stores: an empty store marks the slot empty, otherwise its
	 * first record gives the team.
	 */
	final void loadSaveSlots() {
		for (int slot = 0; slot < 3; slot++) {
			canvas.openRecordStore("SaveGame" + slot);
			if (canvas.getRecordString(1) == "null") {
				slotTeam[slot] = 0;
				slotEmpty[slot] = true;
			} else if (canvas.getRecordString(1) != "null") {
				slotTeam[slot] = Integer.parseInt(canvas.getRecordString(1));
				slotEmpty[slot] = false;
			}
			canvas.closeRecords();
		}
	}

	/**
	 * Shows the result until Fire is pressed, redrawing every 100 ms.
	 */
	final void showMatchResults() {
		canvas.resetFrameTimer();
		while (canvas.isFirePressed() == false & canvas.isKeyHeld(keyFire) == false) {
			canvas.clearBuffer();
			drawScoreComparison(court.pairs[0], court.pairs[1], court.scores[0], court.scores[1]);
			drawBottomLabels(canvas.messages[37], "");
			canvas.flushFrame();
			canvas.frameDelay(100);
		}
		if (court.finished & court.friendlyMatch) {
			resetMenuState();
		}
		canvas.clearAllKeys();
	}

	// The side whose roster the formation screen edits: the user's team.
	final void selectRosterSide() {
		if (court.isUser) {
			rosterSide = 0;
		} else {
			rosterSide = 1;
		}
	}

	// True when every cell of the 4x4 cup grid holds a team.
	final boolean isGridFilled() {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				if (court.grid[col][row] == 0) {
					return false;
				}
			}
		}
		return true;
	}

	// Result screen: both team icons and names, and their scores below the 30 pixel icons.
	final void drawScoreComparison(int home, int away, int homeScore, int awayScore) {
		drawBackground(1);
		drawTeamIcon(home, canvas.canvasWidth >> 2, canvas.centerY - 5, 0, true);
		drawTeamIcon(away, (canvas.canvasWidth >> 2) * 3, canvas.centerY - 5, 0, true);
		canvas.brush.setColor(255, 255, 255);
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		canvas.drawTextAligned(1, canvas.canvasWidth >> 2, canvas.centerY - 20, canvas.messages[home], 0);
		canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) * 3, canvas.centerY - 20, canvas.messages[away], 0);
		canvas.brush.setColor(255, 255, 0);
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		canvas.drawTextAligned(1, canvas.canvasWidth >> 2, canvas.centerY + 40, Integer.toString(homeScore), 0);
		canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) * 3, canvas.centerY + 40, Integer.toString(awayScore), 0);
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	// Start-up in the engine's order, then the menu loop until the exit is confirmed.
	final void startGame()
	{
		canvas.setScreenSize(canvas.getWidth(), canvas.getHeight());
		canvas.initTrigTables();
		canvas.loadResourceIndex("/dat/res");
		canvas.showSplash("mf", 4000);

		//Language: the saved one is preselected on the globe
		loadLanguage();
		canvas.selectLanguage(canvas.currentLanguage, true);
		saveLanguage();
		loadKeys();
		loadSound();

		//First run: the rosters go into their record stores
		court.saveTeams();
		loadTeamRatings();

		canvas.loadSound(1, "/dat/menu", "audio/midi");
		canvas.loadSound(2, "/dat/wstl", "audio/midi");
		canvas.playSound(1, 1, canvas.masterVolume, 100);

		rowSpacing = new int[4];
		rowSpacing[0] = canvas.canvasHeight / 10;
		rowSpacing[1] = canvas.canvasHeight / 5;
		rowSpacing[2] = canvas.canvasHeight / 3;
		rowSpacing[3] = canvas.canvasHeight / 2;

		//Court points 0-39 and the formation points 40-50
		mesh = new MatchState(canvas, true, 51);
		buildCourtMesh();
		createBannerImage();

		resetMenuState();
		nextScreen = "mainmenu";
		loadTitleImages();
		canvas.resetFrameTimer();

		while (!finished) {
			handleMenuKeys();
			drawMenuScreen();
			canvas.flushFrame();
			canvas.frameDelay(100);
			if (backToMenu) {
				loadTitleImages();
				backToMenu = false;
			}
		}

		try { destroyApp(true); } catch (Exception e) { }
		notifyDestroyed();
	}

	// The title background and the team icon sheet, and the menu sprites.
	final void loadTitleImages()
	{
		canvas.loadSprite(0, "team");
		canvas.loadSprite(1, "title");
		loadMenuSprites();
		//Court tiles, the player shadow and the line-up court texture, which no other loader names
		canvas.loadSprite(10, "w1");
		canvas.loadSprite(14, "shd");
		canvas.loadSprite(16, "field");
		canvas.loadSprite(20, "peop");
		canvas.loadSprite(21, "w2");
	}

	// Team rating of the selection grid: the mean of fields 5-7 of /dat/team per player, less 12.
	final void loadTeamRatings()
	{
		teamRatings = new int[GameState.teamCount];
		canvas.openResource("/dat/team");
		for (int i = 0; i < GameState.teamCount; i++) {
			int sum = 0;
			for (int j = 0; j < GameState.playersPerTeam; j++) {
				String line = canvas.readLine();
				sum += Integer.parseInt(canvas.getField(line, 5, ','))
						+ Integer.parseInt(canvas.getField(line, 6, ','))
						+ Integer.parseInt(canvas.getField(line, 7, ','));
			}
			// Example: when every player's three fields sum to 18, the rating is 18 − 12 = 6
			// stars.
			teamRatings[i] = sum / GameState.playersPerTeam - 12;
		}
		canvas.releaseStream();
	}

	// Draws the screen named by nextScreen, and the confirmation prompt while it is up.
	final void drawMenuScreen()
	{
		canvas.clearBuffer();
		drawBackground(1);
		if (nextScreen == "mainmenu") {
			drawMainMenu(canvas.centerX, canvas.centerY, mainMenuLength);
			drawBottomLabels(canvas.messages[21], "");
		} else if (nextScreen == "homeaway") {
			drawHomeAwayArrow();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "selectflag" || nextScreen == "teamedit") {
			drawTeamGrid();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "cup_selectflag") {
			drawCupHeader();
			drawTeamGrid();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "matchoption") {
			drawTitle(canvas.messages[18 - (court.friendlyMatch ? 1 : 0)]);
			drawSelectionMarkers(true, true);
			drawMatchOptions();
			drawBottomLabels(canvas.messages[37], canvas.messages[22]);
		} else if (nextScreen == "options") {
			drawTitle(canvas.messages[65]);
			drawControlsMenu();
			drawBottomLabels(optionsRow > 0 ? canvas.messages[21] : "", canvas.messages[22]);
		} else if (nextScreen == "matchmenu") {
			drawSelectionMarkers(true, true);
			drawMatchMenu(canvas.centerX, canvas.centerY);
			drawBottomLabels(canvas.messages[21], canvas.messages[20]);
		} else if (nextScreen == "formation") {
			drawMeshOverlay(0, 24 - canvas.centerY);
			drawSquadList();
			drawTitle(canvas.messages[35]);
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "eurocup") {
			drawCupBracket(bracketScrollX);
			drawBottomLabels(canvas.messages[37], canvas.messages[20]);
		} else if (nextScreen == "loadgame") {
			drawSaveSlots(true);
		} else if (nextScreen == "savegame") {
			drawSaveSlots(false);
		} else if (nextScreen == "newloadcup") {
			drawNewOrLoadCup();
		} else if (nextScreen == "playeredit") {
			drawSquadList();
			drawTitle(canvas.messages[editedTeam]);
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "winnercup" || nextScreen == "losercup") {
			drawMessageScreen(court.userTeam);
		}
	}

	// The pause menu of a match: play resumes, line-up opens the formation screen, quit forfeits.
	final void runMatchMenu()
	{
		String screen = nextScreen;
		nextScreen = "matchmenu";
		matchMenuRow = 1;
		resumeMatch = false;
		canvas.clearAllKeys();
		canvas.resetFrameTimer();
		while (!resumeMatch && !backToMenu) {
			handleMenuKeys();
			drawMenuScreen();
			canvas.flushFrame();
			canvas.frameDelay(100);
		}
		resumeMatch = false;
		if (!backToMenu) {
			nextScreen = screen;
			initMatchView();
		}
		canvas.clearAllKeys();
	}

	// Draws the ball, the players and the referee back to front, in the order sortPlayerOrder left.
	final void drawScene()
	{
		// drawPlayer is called for the ball even when it is not on court.
		for (int k = 0; k <= 23; k++) {
			int playerIndex = playerOrder[k];
			if (playerIndex == 0) {
				drawPlayer(0, 0);
			} else if (players[playerIndex] != null && players[playerIndex].onCourt) {
				drawPlayer(playerIndex, players[playerIndex].team);
			}
		}
	}

	// The roster of the side on the formation and player-edit screens: shirt number and name, the
	// rows being swapped behind a bar; injured players red, out grey, in blue.
	final void drawSquadList()
	{
		if (!canvas.canPaint) return;
		selectRosterSide();
		canvas.setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int i = rosterTop; i < rosterTop + visibleRows && i < GameState.playersPerTeam; i++) {
			int y = 1 + canvas.centerY + 12 * (i - rosterTop);
			PlayerRecord record = court.players[rosterSide][i];
			if (rosterCursorOn && (i == rosterRows[0] || rosterPick > 0 && i == rosterRows[1])) {
				canvas.brush.setColor(255, 150, 0);
				canvas.drawRoundPrimitive(4, 2, y - 7, canvas.canvasWidth - 4, 12, 10, 10);
			}
			canvas.brush.setColor(255, 255, 255);
			if (record.injuries > 0) canvas.brush.setColor(255, 0, 0);
			if (record.goingOff) canvas.brush.setColor(100, 100, 100);
			if (record.comingOn) canvas.brush.setColor(9, 200, 255);
			canvas.drawTextAligned(0, 4, y, Integer.toString(record.shirtNumber) + " " + record.name, 1);
		}
	}
}
