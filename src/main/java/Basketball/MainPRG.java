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
        homeScore = 0;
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
        selectedTeam = 0;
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
        particleCapacity = 5;
        particles = new Tally[particleCapacity];
        messageY = 0;
        messageText = "";
        messageX = 0;
        messageTimer = 0;
        keyFireHeld = false;
        fontHeight = 12;
        lineHeight = 12;
        currentScreen = "mainmenu";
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
        rowHeight = 16;
        menuColumns = 1;
        loading = false;
        exitRequested = false;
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
        listScroll = rowHeight * (listTop - 1);
        listOffset = 0;
        if (canvas == null) {
            canvas = new GameCanvas();
            display = Display.getDisplay(this);
            cupState = new GameState(canvas);
            gameThread.start();
        }
    }

    final void setGameAction(int i, int nPlayer) {
        if (teams[0].side == i) {
            teams[0].score += nPlayer;
        } else {
            teams[1].score += nPlayer;
        }
        lastScoringSide = i;
        scoreFlashTimer = 30;
    }

    final void snapPlayerCell(int xy, int nPlayer) {
        if (xy == 0) {
            players[nPlayer].faceX = canvas.sign((long) players[nPlayer].dirX);
        } else {
            players[nPlayer].faceY = canvas.sign((long) players[nPlayer].dirY);
        }
        if (players[0].focusPlayer == nPlayer && looseBallTicks < 5 && players[nPlayer].dirX == 0 && players[nPlayer].dirY == 0) {
            if (xy == 0) {
                players[nPlayer].dirX = canvas.sign((long) players[nPlayer].dirX);
            } else {
                players[nPlayer].dirY = canvas.sign((long) players[nPlayer].dirY);
            }
        }
        if (autoFace && players[0].possession != nPlayer && canvas.sign((long) (players[nPlayer].moveY >> 7)) == canvas.sign((long) players[nPlayer].faceY)
                && canvas.sign((long) (players[nPlayer].moveX >> 7)) == canvas.sign((long) players[nPlayer].faceX)) {
            if (xy == 0) {
                players[nPlayer].dirY = canvas.sign((long) (players[nPlayer].moveY >> 7));
            } else {
                players[nPlayer].dirX = canvas.sign((long) (players[nPlayer].moveX >> 7));
            }
        }
    }

    final int countActiveOnTeam(int nTeam) {
        int n = 0;
        for (int i = 1; i < 12; i++) {
            if (players[i + 11 * nTeam].onCourt) {
                n++;
            }
        }
        return n;
    }

    final void chooseMovement(int nPlayer, int nTeam) {
        setPlayerTarget(nPlayer, nTeam);
        if (!checkRespawn(nPlayer, nTeam) && players[players[0].possession].possession > holdLimit | players[0].possession == 0
                | players[0].possession == nPlayer | players[0].inbounder == nPlayer | jumpBall | freeThrowShot) {

            if (breakawayPlayer != 0) {

                if (players[breakawayPlayer].team == nTeam) {
                    if (breakawayPlayer == nPlayer) {
                        players[nPlayer].targetX = -courtHalf * teams[nTeam].side;
                        players[nPlayer].targetY = 0;
                        if (canvas.randomInt(100) > 90) {
                            passBall(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    } else if (players[nPlayer].slot > 4) {
                        players[nPlayer].targetX = players[breakawayPlayer].posX;
                        players[nPlayer].targetY = players[breakawayPlayer].posY;
                        if (approxDistance(nPlayer, breakawayPlayer) < 256 && canvas.randomInt(100) > 95) {
                            passBall(nPlayer, nTeam);
                            resetPlayerState(nPlayer, throwState);
                        }
                    }
                }
            } else if (ballInPlay & deadBallTimer == 0 & restartTimer == 0 | players[0].inbounder == nPlayer) {

                if (players[0].inbounder == nPlayer) {

                    if (!players[nPlayer].placed) {
                        players[nPlayer].posX = camX + 1500 * canvas.sign((long) (players[nPlayer].posX - camX));
                    }

                    players[nPlayer].targetX = players[0].posX - (canvas.sign((long) teams[players[nPlayer].team].side) << 6);
                    players[nPlayer].targetY = players[0].posY + (canvas.sign((long) players[0].posY) << 6);

                    if (players[nPlayer].possession >= holdLimit >> 1) {

                        if (freeThrowShot) {
                            moveTowardPoint(nPlayer, nTeam, 20);
                        } else {
                            pickPassTarget(nPlayer, nTeam, true, false);
                        }
                    }
                } else if (players[0].possession == nPlayer) {

                    players[nPlayer].targetX = (courtHalf - courtThirtySecond) * teams[nTeam].side;

                    if (players[nPlayer].posX * teams[nTeam].side + (courtQuarter + courtEighth) > 0) {
                        players[nPlayer].targetY = 0;
                    } else {
                        players[nPlayer].targetY = players[nPlayer].homeY;
                    }

                    if (approxDistance(teams[1 - nTeam].lineup[1], 0) < 350 & canvas.absValue(players[0].posX) < courtHalf - courtSixteenth) {
                        if (canvas.absValue(players[nPlayer].posY) > courtEighth) {
                            players[nPlayer].targetY = players[teams[1 - nTeam].lineup[1]].posY - 500 * canvas.sign((long) players[nPlayer].posY);
                        } else {
                            players[nPlayer].targetY = players[teams[1 - nTeam].lineup[1]].posY + 500 * canvas.sign((long) players[nPlayer].posY);
                        }
                    }

                    if (players[nPlayer].animState == defaultFrame | players[nPlayer].animState == runState) {

                        boolean pickRandomTarget = approxDistance(teams[1 - nTeam].lineup[1], 0) < 256 - (difficulty << 1)
                                & canvas.randomInt(100) > 55 + difficulty
                                | players[0].inbounder == nPlayer;

                        boolean shouldPass = false;

                        if ((players[nPlayer].posX - courtQuarter) * teams[nTeam].side > 0) {

                            if (players[nPlayer].inputY == 0 & players[nPlayer].inputX == 0 & canvas.randomInt(100) > 90 + (difficulty >> 2)
                                    | canvas.randomInt(100) > 100 - canvas.absValue(players[nPlayer].posX >> 8)) {

                                shouldPass = true;
                                pickRandomTarget = false;
                            } else if (canvas.randomInt(100) > 50 + (difficulty >> 1)
                                    && (players[nPlayer].inputY != 0 | players[nPlayer].inputX != 0)) {

                                shouldPass = false;
                                pickRandomTarget = true;
                            }
                        }

                        if (players[nPlayer].inputY == 0 & players[nPlayer].inputX == 0) {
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
                        | players[players[0].possession].team != players[nPlayer].team & teams[nTeam].lineup[1] == nPlayer) {

                    if (teams[nTeam].lineup[1] == nPlayer) {

                        flagPlayerActions(nPlayer, nTeam);
                        if (canvas.randomInt(100) > difficulty >> 1 & players[nPlayer].canJump) {
                            if (players[0].posZ < 3000 & players[0].velZ < 0) {
                                resetAction(nPlayer, nTeam);
                            }
                        } else if (canvas.randomInt(100) > 80 & players[nPlayer].canSteal) {

                            if (!players[players[0].possession].shielded) {
                                applyActionCooldown(nPlayer, 5);
                            }
                        } else if (canvas.randomInt(100) > difficulty + 10 && players[nPlayer].velZ == 0
                                && players[nPlayer].strength + players[nPlayer].stamina >> 1 < 450) {

                            for (int repeat = 1; repeat < 2; repeat++) {
                                applyJoystickMovement(nPlayer, nTeam);
                            }
                        }
                    }

                    if (players[0].possession == 0 & looseBallTicks > difficulty >> 4
                            | players[players[0].possession].possession > difficulty >> 4 & players[players[0].possession].team != nTeam) {

                        players[nPlayer].targetX = players[0].posX + (players[0].velX >> 2);
                        players[nPlayer].targetY = players[0].posY + (players[0].velY >> 2);
                    } else if (players[players[0].possession].team != players[nPlayer].team & teams[nTeam].lineup[1] == nPlayer) {

                        if (players[players[0].possession].possession > difficulty >> 6 | teams[nTeam].ballPlayer != -1) {
                            if (nTeam == 0) {
                                computeDrawPosition(nPlayer, nPlayer + 11);
                            } else {
                                computeDrawPosition(nPlayer, nPlayer - 11);
                            }
                        }
                    } else {

                        players[nPlayer].targetX = players[players[0].possession].posX + (teams[nTeam].side << 10);
                        players[nPlayer].targetY = -players[players[0].possession].homeY;
                    }

                } else if (players[players[0].possession].team != players[nPlayer].team & players[0].possession != 0) {

                    if (nTeam == 0) {
                        computeDrawPosition(nPlayer, nPlayer + 11);
                    } else {
                        computeDrawPosition(nPlayer, nPlayer - 11);
                    }
                }
            } else if (!jumpBall) {

                if (players[0].inbounder != nPlayer) {

                    players[nPlayer].targetX = players[0].posX + (canvas.cosine(players[nPlayer].slot << 7) << 3);
                    players[nPlayer].targetY = players[0].posY + (canvas.sine(players[nPlayer].slot << 7) << 3);

                    if (freeThrowLineup | freeThrowShot) {
                        players[nPlayer].targetX = 0;

                        if (players[players[0].inbounder].team != nTeam) {
                            if (nPlayer == 2) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 3) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 4) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 3);
                            }

                            if (nPlayer == 13) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 7);
                            }
                            if (nPlayer == 14) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 7);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 3);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 3);
                            }
                        } else {

                            if (nPlayer == 4) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 5) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 5);
                            }

                            if (nPlayer == 15) {
                                players[nPlayer].targetY = courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 5);
                            }
                            if (nPlayer == 16) {
                                players[nPlayer].targetY = -courtSixteenth;
                                players[nPlayer].targetX = canvas.sign((long) players[0].posX) * (courtQuarter + courtThirtySecond * 5);
                            }
                        }
                    } else if (inboundMode) {

                        for (loopSlot = 1; loopSlot <= 3; loopSlot++) {
                            if (teams[nTeam].lineup[loopSlot] == nPlayer) {
                                if (teams[nTeam].side == -canvas.sign((long) inboundSide)) {
                                    if (canvas.absValue(courtHalf * canvas.sign((long) inboundSide) - players[0].posX) < courtQuarter + courtSixteenth) {
                                        players[nPlayer].targetX = players[0].posX + canvas.sign((long) (courtHalf * inboundSide)) * 800;
                                        players[nPlayer].targetY = (players[0].posY >> 1) + (players[0].posY >> 2) + (loopSlot - 1 << 8);
                                    }
                                } else if (players[nPlayer].targetX * canvas.sign((long) inboundSide) - players[players[0].inbounder].posX + 256 > 0) {
                                    players[nPlayer].targetX = players[players[0].inbounder].posX - (canvas.sign((long) inboundSide) << 8);
                                }
                            }
                        }
                    }
                }
            } else {

                players[nPlayer].targetX = teams[nTeam].formation.offsetX[players[nPlayer].slot] - (teams[nTeam].side << 7);
                players[nPlayer].targetY = teams[nTeam].formation.offsetY[players[nPlayer].slot] - (teams[nTeam].side << 6);

                if (nPlayer == jumperIndex + nTeam * 11) {
                    players[nPlayer].targetX = -(courtSixteenth * teams[nTeam].side >> 1);
                    players[nPlayer].targetY = 0;
                } else if (nPlayer == 4 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].side);
                    players[nPlayer].targetY = -courtThirtySecond;
                } else if (nPlayer == 3 + nTeam * 11) {
                    players[nPlayer].targetX = -(courtEighth * teams[nTeam].side);
                    players[nPlayer].targetY = courtThirtySecond;
                }

                if (players[nPlayer].targetX * teams[nTeam].side > 0) {
                    players[nPlayer].targetX = -players[nPlayer].targetX;
                }
            }
        }
        updatePlayerSpeed(nPlayer, nTeam);
    }

    final void updateDefaultMove(int nPlayer, int nTeam) {

        if (chaseTarget > 0) {

            players[nPlayer].targetX = players[chaseTarget].posX - (canvas.sign((long) (players[chaseTarget].posX + 1)) << 8);
            players[nPlayer].targetY = players[chaseTarget].posY - (canvas.sign((long) (players[chaseTarget].posY + 1)) << 8);
        } else if (supportTarget > 0) {

            players[nPlayer].targetX = players[supportTarget].posX + (canvas.sign((long) (players[supportTarget].posX + 1)) << 8);
            players[nPlayer].targetY = players[supportTarget].posY - (canvas.sign((long) (players[supportTarget].posY + 1)) << 8);
        } else if (jumpBall) {

            if (players[0].inbounder == nPlayer) {

                if (!players[nPlayer].placed) {
                    players[nPlayer].posX = camX + 1500 * canvas.sign((long) (players[nPlayer].posX - camX));
                }

                players[nPlayer].targetX = players[0].posX;
                players[nPlayer].targetY = players[0].posY + (courtThirtySecond >> 1);

                if (players[nPlayer].possession >= holdLimit >> 1) {

                    // toss the ball up
                    players[0].velZ = 6000;
                    players[0].inbounder = 0;
                    deadBallTimer = 0;
                    jumpBall = false;
                    inboundSide = 0;

                    if (teams[0].ballPlayer == -2 | teams[0].ballPlayer != -1) {
                        updateTeamBallOwner(0, inboundSide == 0);
                    }

                    if (teams[1].ballPlayer == -2 | teams[1].ballPlayer != -1) {
                        updateTeamBallOwner(1, inboundSide == 0);
                    }

                    players[nPlayer].possession = 0;
                } else {
                    players[nPlayer].possession++;

                    players[0].posZ = 800;
                    players[0].velZ = 0;
                }
            }
        } else {

            players[nPlayer].targetX = players[0].posX - (canvas.sign((long) (players[0].posX + 1)) << 9);
            players[nPlayer].targetY = players[0].posY - (canvas.sign((long) (players[0].posY + 1)) << 9);
        }
        updatePlayerSpeed(nPlayer, nTeam);
    }

    final int playerDistance(int player1Idx, int player2Idx) {

        int dx, dy, distance;
        dx = players[player1Idx].posX - players[player2Idx].posX;
        dy = players[player1Idx].posY - players[player2Idx].posY;
        distance = GameCanvas.isqrt((long) (dx * dx + dy * dy));

        return distance;
    }

    final int distanceToPoint(int vecIdx, int x, int y) {

        int dx, dy, distance;
        dx = players[vecIdx].posX - x;
        dy = players[vecIdx].posY - y;
        distance = GameCanvas.isqrt((long) (dx * dx + dy * dy));

        return distance;
    }

    final boolean isOutsideRange(int vecIdx) {

        int distance;
        int dx = players[vecIdx].posX;
        int dy = (players[vecIdx].posY >> 1) * 3;
        int ballX = courtHalf * canvas.sign((long) players[0].posX);

        dx = dx - ballX;

        distance = GameCanvas.isqrt((long) (dy * dy + dx * dx));

        if (distance > courtQuarter + courtThirtySecond) {
            return true;
        } else {
            return false;
        }
    }

    final void updateTeamBallOwner(int nTeam, boolean reset) {

        int oldBallIdx = teams[nTeam].ballPlayer;

        if (teams[nTeam].lineup[1] != 0 & players[teams[nTeam].lineup[1]].available) {
            teams[nTeam].ballPlayer = teams[nTeam].lineup[1];
        } else if (teams[nTeam].lineup[2] != 0 & players[teams[nTeam].lineup[2]].available) {
            teams[nTeam].ballPlayer = teams[nTeam].lineup[2];
        }

        if (oldBallIdx != teams[nTeam].ballPlayer & oldBallIdx > 0 & teams[nTeam].ballPlayer > 0) {

            players[teams[nTeam].ballPlayer].dirX = players[oldBallIdx].dirX;
            players[teams[nTeam].ballPlayer].dirY = players[oldBallIdx].dirY;
        }
    }

    final void flagPlayerActions(int nPlayer, int nTeam) {

        players[nPlayer].canSteal = false;
        players[nPlayer].canJump = false;

        if (players[nPlayer].actionCooldown < 1 && (teams[nTeam].ballPlayer == -1 | teams[nTeam].ballPlayer == nPlayer)
                && (players[nPlayer].animState == runState | players[nPlayer].animState == defaultFrame)) {

            if (players[0].possession != 0) {
                if (players[nPlayer].stealCooldown < 1 && playerDistance(nPlayer, 0) < 640) {
                    players[nPlayer].canSteal = true;
                }
            } else {
                if (players[0].posZ > 1000 && teams[nTeam].actionTimer <= 0 && playerDistance(nPlayer, 0) < 250) {
                    players[nPlayer].canJump = true;
                }
            }
        }
    }
}
