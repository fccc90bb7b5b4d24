package Basketball;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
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
    int animFrame;
    IntBuffer runBackAnim;
    IntBuffer jumpAnim;
    IntBuffer hopForwardAnim;
    boolean firstFrame;
    int pauseTicks;
    private int loadProgress;
    boolean autoFace;
    int bigDistance;
    int stepDelay;
    // ticks a player may hold the ball before acting
    int holdLimit;
    int scoreFlashTimer;
    int stealState;
    String statusText;
    boolean gamePaused;
    int homeScore;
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
    int difficulty;
    int dunkState;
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
    int selectedTeam;
    int homeTeamId;
    int awayTeamId;
    boolean teamsChosen;
    boolean demoMode;
    int particleCapacity;
    int demoTimer;
    int defaultFrame;
    int idleTicks;
    boolean ballInPlay;
    int bigDistanceOffset;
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
    int cameraX;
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
    int cameraY;
    int cameraTargetX;
    int cameraTargetY;
    int halfWidth;
    int halfHeight;
    int hudX;
    int hudY;
    int hudWidth;
    boolean hudDirty;
    int passPower;
    int blockState;
    int[][] teamStats = new int[2][3];
    int rowStart;
    int rowEnd;
    int courtThreeEighths;
    int fallState;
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
    int[] cupScores;
    int cupStage;
    boolean cupFirstMatch;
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

    public MainPRG() {
        homeTeamId = 0;
        awayTeamId = 0;
        jumperIndex = 10;
        selectedMode = 2;
        quarterCount = 3;
        homeScore = 17;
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
        gameThread = new Thread(this);
        frameCounter = 0;
        soundTimer = 0;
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
        defaultFrame = 0;
        runState = 1;
        walkState = 2;
        jumpState = 4;
        blockState = 5;
        stealState = 6;
        fallState = 7;
        catchState = 8;
        dunkState = 9;
        celebrateState = 10;
        throwState = 11;
        stepDelay = 20;
        demoTimer = 0;
        showHud = true;
        selectedTeam = 7;
        cameraX = 0;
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
        lowBound = -35000;
        courtHalf = 3000;
        bigDistance = 10000;
        courtQuarter = courtHalf >> 1;
        courtEighth = courtQuarter >> 1;
        courtSixteenth = courtEighth >> 1;
        courtThirtySecond = courtSixteenth >> 1;
        courtThreeEighths = courtQuarter + courtEighth;
        bigDistanceOffset = bigDistance + courtQuarter;
        camX = 0;
        camTargetX = 0;
        replayStart = 0;
        replayEnd = 0;
        passPower = 0;
        throwTimer = 0;
        players = new BasketballGameState[26];
        teams = new TeamStats[2];
        particleIndex = 0;
        playerOrder = new int[26];
        particleCount = 5;
        particles = new Tally[particleCount];
        messageY = 0;
        messageText = "";
        messageX = 0;
        messageTimer = 0;
        keyFireHeld = false;
        fontHeight = 12;
        lineHeight = 12;
        nextScreen = "mainmenu";
        listTop = 1;
        listVisible = 3;
        cupMatch = 1;
        screenChanged = false;
        cupMode = false;
        cupScores = new int[2];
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
        listScroll = bottomBarHeight * (listTop - 1);
        listOffset = 0;
        if (canvas == null) {
            canvas = new GameCanvas();
            display = Display.getDisplay(this);
            court = new GameState(canvas);
            gameThread.start();
        }
    }

    final void setGameAction(int i, int nPlayer) {
        if (teams[0].rebounds == i) {
            teams[0].fouls += nPlayer;
        } else {
            teams[1].fouls += nPlayer;
        }
        lastScoringSide = i;
        scoreFlashTimer = 30;
    }

    final void snapPlayerCell(int xy, int nPlayer) {
        if (xy == 0) {
            players[nPlayer].pointsThisQuarter = canvas.sign((long) players[nPlayer].dirX);
        } else {
            players[nPlayer].pointsLastQuarter = canvas.sign((long) players[nPlayer].dirY);
        }
        if (players[0].focusPlayer == nPlayer && looseBallTicks < 5 && players[nPlayer].dirX == 0 && players[nPlayer].dirY == 0) {
            if (xy == 0) {
                players[nPlayer].dirX = canvas.sign((long) players[nPlayer].dirX);
            } else {
                players[nPlayer].dirY = canvas.sign((long) players[nPlayer].dirY);
            }
        }
        if (autoFace && players[0].homeFouls != nPlayer && canvas.sign((long) (players[nPlayer].lastComboCount >> 7)) == canvas.sign((long) players[nPlayer].pointsLastQuarter)
                && canvas.sign((long) (players[nPlayer].awayStreak >> 7)) == canvas.sign((long) players[nPlayer].pointsThisQuarter)) {
            if (xy == 0) {
                players[nPlayer].dirY = canvas.sign((long) (players[nPlayer].lastComboCount >> 7));
            } else {
                players[nPlayer].dirX = canvas.sign((long) (players[nPlayer].awayStreak >> 7));
            }
        }
    }

    final int countActiveOnTeam(int nTeam) {
        int n = 0;
        for (int i = 1; i < 12; i++) {
            if (players[i + 11 * nTeam].isPaused) {
                n++;
            }
        }
        return n;
    }

    final void updatePlayerSteer(int nPlayer, int nTeam) {
        setPlayerTarget(nPlayer, nTeam);
        if (!checkRespawn(nPlayer, nTeam) && players[players[0].homeFouls].homeFouls > holdLimit | players[0].homeFouls == 0
                | players[0].homeFouls == nPlayer | players[0].inbounder == nPlayer | jumpBall | freeThrowShot) {

            if (breakawayPlayer != 0) {

                if (players[breakawayPlayer].playerCount == nTeam) {
                    if (breakawayPlayer == nPlayer) {
                        players[nPlayer].targetX = -courtHalf * teams[nTeam].rebounds;
                        players[nPlayer].foulLimit = 0;
                        if (canvas.randomInt(100) > 90) {
                            passBall(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    } else if (players[nPlayer].shotClock > 4) {
                        players[nPlayer].targetX = players[breakawayPlayer].homeStreak;
                        players[nPlayer].foulLimit = players[breakawayPlayer].pendingEvents;
                        if (approxDistance(nPlayer, breakawayPlayer) < 256 && canvas.randomInt(100) > 95) {
                            passBall(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    }
                }
            } else if (ballInPlay & deadBallTimer == 0 & restartTimer == 0 | players[0].inbounder == nPlayer) {

                if (players[0].inbounder == nPlayer) {

                    if (!players[nPlayer].onScreen) {
                        players[nPlayer].homeStreak = camX + 1500 * canvas.sign((long) (players[nPlayer].homeStreak - camX));
                    }

                    players[nPlayer].targetX = players[0].homeStreak - (canvas.sign((long) teams[players[nPlayer].playerCount].rebounds) << 6);
                    players[nPlayer].foulLimit = players[0].pendingEvents + (canvas.sign((long) players[0].pendingEvents) << 6);

                    if (players[nPlayer].homeFouls >= holdLimit >> 1) {

                        if (freeThrowShot) {
                            moveTowardPoint(nPlayer, nTeam, 20);
                        } else {
                            pickPassTarget(nPlayer, nTeam, true, false);
                        }
                    }
                } else if (players[0].homeFouls == nPlayer) {

                    players[nPlayer].targetX = (courtHalf - courtThirtySecond) * teams[nTeam].rebounds;

                    if (players[nPlayer].homeStreak * teams[nTeam].rebounds + (courtQuarter + courtEighth) > 0) {
                        players[nPlayer].foulLimit = 0;
                    } else {
                        players[nPlayer].foulLimit = players[nPlayer].homeY;
                    }

                    if (approxDistance(teams[1 - nTeam].shots[1], 0) < 350 & canvas.absValue(players[0].homeStreak) < courtHalf - courtSixteenth) {
                        if (canvas.absValue(players[nPlayer].pendingEvents) > courtEighth) {
                            players[nPlayer].foulLimit = players[teams[1 - nTeam].shots[1]].pendingEvents - 500 * canvas.sign((long) players[nPlayer].pendingEvents);
                        } else {
                            players[nPlayer].foulLimit = players[teams[1 - nTeam].shots[1]].pendingEvents + 500 * canvas.sign((long) players[nPlayer].pendingEvents);
                        }
                    }

                    if (players[nPlayer].cameraDistance == defaultFrame | players[nPlayer].cameraDistance == runState) {

                        boolean pickRandomTarget = approxDistance(teams[1 - nTeam].shots[1], 0) < 256 - (difficulty << 1)
                                & canvas.randomInt(100) > 55 + difficulty
                                | players[0].inbounder == nPlayer;

                        boolean shouldPass = false;

                        if ((players[nPlayer].homeStreak - courtQuarter) * teams[nTeam].rebounds > 0) {

                            if (players[nPlayer].lastComboCount == 0 & players[nPlayer].awayStreak == 0 & canvas.randomInt(100) > 90 + (difficulty >> 2)
                                    | canvas.randomInt(100) > 100 - canvas.absValue(players[nPlayer].homeStreak >> 8)) {

                                shouldPass = true;
                                pickRandomTarget = false;
                            } else if (canvas.randomInt(100) > 50 + (difficulty >> 1)
                                    && (players[nPlayer].lastComboCount != 0 | players[nPlayer].awayStreak != 0)) {

                                shouldPass = false;
                                pickRandomTarget = true;
                            }
                        }

                        if (players[nPlayer].lastComboCount == 0 & players[nPlayer].awayStreak == 0) {
                            pickRandomTarget = false;
                        }

                        if (pickRandomTarget) {
                            pickPassTarget(nPlayer, nTeam, true, false);
                        }

                        if (shouldPass) {
                            moveTowardPoint(nPlayer, nTeam, 20);
                            resetPlayerState(nPlayer, throwState);
                            passBall(nPlayer, nTeam);
                        }
                    }
                } else if (players[0].passTarget == nPlayer
                        | players[players[0].homeFouls].playerCount != players[nPlayer].playerCount & teams[nTeam].shots[1] == nPlayer) {

                    if (teams[nTeam].shots[1] == nPlayer) {

                        setPlayerAction(nPlayer, nTeam);
                        if (canvas.randomInt(100) > difficulty >> 1 & players[nPlayer].isOvertime) {
                            if (players[0].comboCount < 3000 & players[0].dribbleCount < 0) {
                                resetAction(nPlayer, nTeam);
                            }
                        } else if (canvas.randomInt(100) > 80 & players[nPlayer].isTimerStopped) {

                            if (!players[players[0].homeFouls].shielded) {
                                applyActionCooldown(nPlayer, 5);
                            }
                        } else if (canvas.randomInt(100) > difficulty + 10 && players[nPlayer].dribbleCount == 0
                                && players[nPlayer].strength + players[nPlayer].rebounds >> 1 < 450) {

                            for (int repeat = 1; repeat < 2; repeat++) {
                                applyJoystickMovement(nPlayer, nTeam);
                            }
                        }
                    }

                    if (players[0].homeFouls == 0 & looseBallTicks > difficulty >> 4
                            | players[players[0].homeFouls].homeFouls > difficulty >> 4 & players[players[0].homeFouls].playerCount != nTeam) {

                        players[nPlayer].targetX = players[0].homeStreak + (players[0].touchCount >> 2);
                        players[nPlayer].foulLimit = players[0].pendingEvents + (players[0].passCount >> 2);
                    } else if (players[players[0].homeFouls].playerCount != players[nPlayer].playerCount & teams[nTeam].shots[1] == nPlayer) {

                        if (players[players[0].homeFouls].homeFouls > difficulty >> 6 | teams[nTeam].assists != -1) {
                            if (nTeam == 0) {
                                computeDrawPosition(nPlayer, nPlayer + 11);
                            } else {
                                computeDrawPosition(nPlayer, nPlayer - 11);
                            }
                        }
                    } else {

                        players[nPlayer].targetX = players[players[0].homeFouls].homeStreak + (teams[nTeam].rebounds << 10);
                        players[nPlayer].foulLimit = -players[players[0].homeFouls].homeY;
                    }

                } else if (players[players[0].homeFouls].playerCount != players[nPlayer].playerCount & players[0].homeFouls != 0) {

                    if (nTeam == 0) {
                        computeDrawPosition(nPlayer, nPlayer + 11);
                    } else {
                        computeDrawPosition(nPlayer, nPlayer - 11);
                    }
                }
            } else if (!jumpBall) {

                if (players[0].inbounder != nPlayer) {

                    players[nPlayer].targetX = players[0].homeStreak + (canvas.cosine(players[nPlayer].shotClock << 7) << 3);
                    players[nPlayer].foulLimit = players[0].pendingEvents + (canvas.sine(players[nPlayer].shotClock << 7) << 3);

                    if (freeThrowLineup | freeThrowShot) {
                        players[nPlayer].targetX = 0;

                        if (players[players[0].inbounder].playerCount != nTeam) {
                            if (nPlayer == 2) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 3) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 4) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 3);
                            }

                            if (nPlayer == 13) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 14) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 3);
                            }
                        } else {

                            if (nPlayer == 4) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 5);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].foulLimit = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].foulLimit = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].homeStreak) * (courtQuarter + courtThirtySecond * 5);
                            }
                        }
                    } else if (inboundMode) {

                        for (loopSlot = 1; loopSlot <= 3; loopSlot++) {
                            if (teams[nTeam].shots[loopSlot] == nPlayer) {
                                if (teams[nTeam].rebounds == -canvas.sign((long) inboundSide)) {
                                    if (canvas.absValue(courtHalf * canvas.sign((long) inboundSide) - players[0].homeStreak) < courtQuarter + courtSixteenth) {
                                        players[nPlayer].targetX = players[0].homeStreak + canvas.sign((long) (courtHalf * inboundSide)) * 800;
                                        players[nPlayer].foulLimit = (players[0].pendingEvents >> 1) + (players[0].pendingEvents >> 2) + (loopSlot - 1 << 8);
                                    }
                                } else if (players[nPlayer].targetX * canvas.sign((long) inboundSide) - players[players[0].inbounder].homeStreak + 256 > 0) {
                                    players[nPlayer].targetX = players[players[0].inbounder].homeStreak - (canvas.sign((long) inboundSide) << 8);
                                }
                            }
                        }
                    }
                }
            } else {

                players[nPlayer].targetX = teams[nTeam].formation.homeScores[players[nPlayer].shotClock] - (teams[nTeam].rebounds << 7);
                players[nPlayer].foulLimit = teams[nTeam].formation.awayScores[players[nPlayer].shotClock] - (teams[nTeam].rebounds << 6);

                if (nPlayer == jumperIndex + nTeam * 11) {
                    players[nPlayer].targetX = -(courtSixteenth * teams[nTeam].rebounds >> 1);
                    players[nPlayer].foulLimit = 0;
                } else if (nPlayer == 4 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].rebounds);
                    players[nPlayer].foulLimit = -courtThirtySecond;
                } else if (nPlayer == 3 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].rebounds);
                    players[nPlayer].foulLimit = courtThirtySecond;
                }

                if (players[nPlayer].targetX * teams[nTeam].rebounds > 0) {
                    players[nPlayer].targetX = -players[nPlayer].targetX;
                }
            }
        }
        updatePlayerSpeed(nPlayer, nTeam);
    }

    final void resolvePlayerMove(int nPlayer, int nTeam) {

        if (chaseTarget > 0) {

            players[nPlayer].targetX = players[chaseTarget].homeStreak - (canvas.sign((long) (players[chaseTarget].homeStreak + 1)) << 8);
            players[nPlayer].foulLimit = players[chaseTarget].pendingEvents - (canvas.sign((long) (players[chaseTarget].pendingEvents + 1)) << 8);
        } else if (supportTarget > 0) {

            players[nPlayer].targetX = players[supportTarget].homeStreak + (canvas.sign((long) (players[supportTarget].homeStreak + 1)) << 8);
            players[nPlayer].foulLimit = players[supportTarget].pendingEvents - (canvas.sign((long) (players[supportTarget].pendingEvents + 1)) << 8);
        } else if (jumpBall) {

            if (players[0].inbounder == nPlayer) {

                if (!players[nPlayer].onScreen) {
                    players[nPlayer].homeStreak = camX + 1500 * canvas.sign((long) (players[nPlayer].homeStreak - camX));
                }

                players[nPlayer].targetX = players[0].homeStreak;
                players[nPlayer].foulLimit = players[0].pendingEvents + (courtThirtySecond >> 1);

                if (players[nPlayer].homeFouls >= holdLimit >> 1) {

                    // toss the ball up
                    players[0].dribbleCount = 6000;
                    players[0].inbounder = 0;
                    deadBallTimer = 0;
                    jumpBall = false;
                    inboundSide = 0;

                    if (teams[0].assists == -2 | teams[0].assists != -1) {
                        setPossessionState(0, inboundSide == 0);
                    }

                    if (teams[1].assists == -2 | teams[1].assists != -1) {
                        setPossessionState(1, inboundSide == 0);
                    }

                    players[nPlayer].homeFouls = 0;
                } else {
                    players[nPlayer].homeFouls++;

                    players[0].comboCount = 800;
                    players[0].dribbleCount = 0;
                }
            }
        } else {

            players[nPlayer].targetX = players[0].homeStreak - (canvas.sign((long) (players[0].homeStreak + 1)) << 9);
            players[nPlayer].foulLimit = players[0].pendingEvents - (canvas.sign((long) (players[0].pendingEvents + 1)) << 9);
        }
        updatePlayerSpeed(nPlayer, nTeam);
    }

    final int playerDistance(int player1Idx, int player2Idx) {

        int dx, dy, distance;
        dx = players[player1Idx].homeStreak - players[player2Idx].homeStreak;
        dy = players[player1Idx].pendingEvents - players[player2Idx].pendingEvents;
        distance = GameCanvas.isqrt((long) (dx * dx + dy * dy));

        return distance;
    }

    final int distanceToPoint(int vecIdx, int x, int y) {

        int dx, dy, distance;
        dx = players[vecIdx].homeStreak - x;
        dy = players[vecIdx].pendingEvents - y;
        distance = GameCanvas.isqrt((long) (dx * dx + dy * dy));

        return distance;
    }

    final boolean isOutsideRange(int vecIdx) {

        int distance;
        int dx = players[vecIdx].homeStreak;
        int dy = (players[vecIdx].pendingEvents >> 1) * 3;
        int ballX = courtHalf * canvas.sign((long) players[0].homeStreak);

        dx = dx - ballX;

        distance = GameCanvas.isqrt((long) (dy * dy + dx * dx));

        if (distance > courtQuarter + courtThirtySecond) {
            return true;
        } else {
            return false;
        }
    }

    final void setPossessionState(int nTeam, boolean reset) {

        int oldBallIdx = teams[nTeam].assists;

        if (teams[nTeam].shots[1] != 0 & players[teams[nTeam].shots[1]].isMuted) {
            teams[nTeam].assists = teams[nTeam].shots[1];
        } else if (teams[nTeam].shots[2] != 0 & players[teams[nTeam].shots[2]].isMuted) {
            teams[nTeam].assists = teams[nTeam].shots[2];
        }

        if (oldBallIdx != teams[nTeam].assists & oldBallIdx > 0 & teams[nTeam].assists > 0) {

            players[teams[nTeam].assists].dirX = players[oldBallIdx].dirX;
            players[teams[nTeam].assists].dirY = players[oldBallIdx].dirY;
        }
    }

    final void setPlayerAction(int nPlayer, int nTeam) {

        players[nPlayer].isTimerStopped = false;
        players[nPlayer].isOvertime = false;

        if (players[nPlayer].actionCooldown < 1 && (teams[nTeam].assists == -1 | teams[nTeam].assists == nPlayer)
                && (players[nPlayer].cameraDistance == runState | players[nPlayer].cameraDistance == defaultFrame)) {

            if (players[0].homeFouls != 0) {
                if (players[nPlayer].stealCooldown < 1 && playerDistance(nPlayer, 0) < 640) {
                    players[nPlayer].isTimerStopped = true;
                }
            } else {
                if (players[0].comboCount > 1000 && teams[nTeam].points <= 0 && playerDistance(nPlayer, 0) < 250) {
                    players[nPlayer].isOvertime = true;
                }
            }
        }
    }

    final void setPlayerTarget(int nPlayer, int nTeam) {

        int nSlot = players[nPlayer].shotClock;

        // the formation spot lies in the attacking half; it is mirrored into the own half while the other team has the ball
        players[nPlayer].homeY = teams[nTeam].formation.awayScores[nSlot];
        players[nPlayer].targetX = teams[nTeam].formation.homeScores[nSlot];

        if ((players[nPlayer].targetX * teams[nTeam].rebounds > 0) != (players[players[0].homeFouls].playerCount == nTeam)) {
            players[nPlayer].targetX = -players[nPlayer].targetX;
        }

        // the formation slides with the ball
        players[nPlayer].targetX += players[0].homeStreak >> 2;
        players[nPlayer].foulLimit = players[nPlayer].homeY + (players[0].pendingEvents >> 2);
    }

    final void updatePlayerSpeed(int nPlayer, int nTeam) {

        int dx = players[nPlayer].targetX - players[nPlayer].homeStreak;
        int dy = players[nPlayer].foulLimit - players[nPlayer].pendingEvents;
        boolean idle = players[nPlayer].cameraDistance == defaultFrame | players[nPlayer].cameraDistance == runState;

        // far from the target the player only gets a direction; close to it an idle player closes the gap directly
        if (dx > 100) {
            players[nPlayer].awayStreak = 1;
        } else if (dx < -100) {
            players[nPlayer].awayStreak = -1;
        } else if (idle) {
            players[nPlayer].touchCount = dx;
        }

        if (dy > 100) {
            players[nPlayer].lastComboCount = 1;
        } else if (dy < -100) {
            players[nPlayer].lastComboCount = -1;
        } else if (idle) {
            players[nPlayer].passCount = dy;
        }

        // the cooldowns set by applyActionCooldown run out while the computer steers the player
        if (players[nPlayer].actionCooldown > 0) {
            players[nPlayer].actionCooldown--;
        }
        if (players[nPlayer].stealCooldown > 0) {
            players[nPlayer].stealCooldown--;
        }
    }

    final void applyActionCooldown(int nPlayer, int n) {

        int dx = players[0].homeStreak + (players[0].touchCount >> 4) - players[nPlayer].homeStreak;
        int dy = players[0].pendingEvents + (players[0].passCount >> 4) - players[nPlayer].pendingEvents;
        int distance = GameCanvas.isqrt((long) (dx * dx + dy * dy)) + 1;

        // lunge at the ball
        resetPlayerState(nPlayer, stealState);
        players[nPlayer].touchCount = (dx << 10) / distance;
        players[nPlayer].passCount = (dy << 10) / distance;
        players[nPlayer].pointsThisQuarter = canvas.sign((long) dx);
        players[nPlayer].pointsLastQuarter = canvas.sign((long) dy);

        // no other action for the next n * 4 frames, no further steal for n * 10
        players[nPlayer].actionCooldown = n << 2;
        players[nPlayer].stealCooldown = n * 10;
    }
}
