package Basketball;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.iMidlet;

public class MainPRG extends MIDlet implements Runnable {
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
    boolean isReady;
    private int sideWidth;
    boolean isPaused;
    int burstTimer;
    int animFrame2;
    boolean passing;
    int playerIndex;
    int possessionTeam;
    int energyMeter;
    boolean isLoaded;
    int keyDownLeft;
    int downKey;
    int keyFire;
    int keyRight;
    int keyDown;
    boolean allowPairing;
    int bottomBarHeight = 16;
    boolean compactLayout;
    int visibleRows = 3;
    boolean menuToggle;
    boolean finished;
    int commandCode;
    int selectedIndex;
    int division;
    int currentTeam;
    int cardCount;
    int pairCount;
    int currentValue;
    boolean hasCup;
    int pairStep;
    boolean editMode;
    boolean quickPlay;
    boolean editingState;
    boolean editingPlayer;
    boolean isPaused2;
    boolean confirmDone;
    String nextScreen;
    boolean busy;
    int selectedPlayer;
    private int arrowX;
    int selectedTeamIndex;
    int awayTeamIndex;
    int scrollStep = 4;
    private int arrowBob;
    int awayBaseX;

    // Dispatches the pressed keys to the menu screen named by nextScreen.
    final void handleMenuKeys() {
        if (highlightEnabled && canvas.firstPressedKey() != 0) {
            int newKey;
            if ((newKey = canvas.firstPressedKey()) != keyDown && newKey != keyDownLeft && newKey != downKey && newKey != keyRight && newKey != keyFire) {
                if (menuPage == 1) {
                    keyDown = canvas.firstPressedKey();
                }
                if (menuPage == 2) {
                    keyDownLeft = canvas.firstPressedKey();
                }
                if (menuPage == 3) {
                    downKey = canvas.firstPressedKey();
                }
                if (menuPage == 4) {
                    keyRight = canvas.firstPressedKey();
                }
                if (menuPage == 5) {
                    keyFire = canvas.firstPressedKey();
                }
            }
            canvas.clearAllKeys();
            highlightEnabled = false;
            return;
        }
        if (compactLayout) {
            handleConfirmDialog();
            return;
        }
        if (canvas.isLeftPressed()) {
            if (nextScreen == "mainmenu") {
                canvas.clearLeftKey();
                currentTeam--;
                if (currentTeam < 1) {
                    currentTeam = selectedTeam;
                }
            } else if (nextScreen == "selectflag") {
                canvas.clearLeftKey();
                stepSelectionPrev();
            } else if (nextScreen == "matchoption") {
                canvas.clearLeftKey();
                cardCount--;
                if (cardCount < 3) {
                    cardCount = 4;
                }
            } else if (nextScreen == "options") {
                canvas.clearLeftKey();
                if (!highlightEnabled && menuPage > 0) {
                    menuPage--;
                }
            } else if (nextScreen == "matchmenu") {
                canvas.clearLeftKey();
                division--;
                if (division < 1) {
                    division = 3;
                }
            } else if (nextScreen == "formation") {
                canvas.clearLeftKey();
                if (busy) {
                    cupScores[pairCount]--;
                    if (cupScores[pairCount] < 0) {
                        cupScores[pairCount] = GameState.playersPerTeam - 1;
                    }
                    scrollFormationList(cupScores[pairCount], true);
                } else if (pairStep > 0) {
                    pairStep--;
                }
            } else if (nextScreen == "teamedit") {
                canvas.clearLeftKey();
                awayBaseX--;
                if (awayBaseX < 0) {
                    awayBaseX = 3;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearLeftKey();
                if (confirmDone || editingState && isPaused2) {
                    awayBaseX--;
                    if (awayBaseX < 0) {
                        awayBaseX = 3;
                    }
                    setPace(court.grid[awayTeamIndex][awayBaseX]);
                }
            } else if (nextScreen == "playeredit") {
                canvas.clearLeftKey();
                if (!editMode) {
                    cupScores[pairCount]--;
                    if (cupScores[pairCount] < 0) {
                        cupScores[pairCount] = GameState.playersPerTeam - 1;
                    }
                    scrollFormationList(cupScores[pairCount], true);
                }
            } else if (nextScreen != "loadgame" && nextScreen != "savegame") {
                if (nextScreen == "newloadcup") {
                    canvas.clearLeftKey();
                    hasCup = true;
                }
            } else {
                canvas.clearLeftKey();
                loadSaveSlots();
            }
        }
        if (canvas.isRightPressed()) {
            if (nextScreen == "mainmenu") {
                canvas.clearRightKey();
                currentTeam++;
                if (currentTeam > selectedTeam) {
                    currentTeam = 1;
                }
            } else if (nextScreen == "selectflag") {
                canvas.clearRightKey();
                stepSelectionNext();
            } else if (nextScreen == "matchoption") {
                canvas.clearRightKey();
                cardCount++;
                if (cardCount > 4) {
                    cardCount = 3;
                }
            } else if (nextScreen == "options") {
                canvas.clearRightKey();
                if (!highlightEnabled && menuPage < 5) {
                    menuPage++;
                }
            } else if (nextScreen == "matchmenu") {
                canvas.clearRightKey();
                division++;
                if (division > 3) {
                    division = 1;
                }
            } else if (nextScreen == "formation") {
                canvas.clearRightKey();
                if (busy) {
                    cupScores[pairCount]++;
                    if (cupScores[pairCount] >= GameState.playersPerTeam) {
                        cupScores[pairCount] = 0;
                    }
                    scrollFormationList(cupScores[pairCount], false);
                } else if (pairStep + visibleRows < GameState.playersPerTeam) {
                    pairStep++;
                }
            } else if (nextScreen == "teamedit") {
                canvas.clearRightKey();
                awayBaseX++;
                if (awayBaseX > 3) {
                    awayBaseX = 0;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearRightKey();
                if (confirmDone || editingState && isPaused2) {
                    awayBaseX++;
                    if (awayBaseX > 3) {
                        awayBaseX = 0;
                    }
                    setPace(court.grid[awayTeamIndex][awayBaseX]);
                }
            } else if (nextScreen == "playeredit") {
                canvas.clearRightKey();
                if (!editMode) {
                    cupScores[0]++;
                    if (cupScores[0] >= GameState.playersPerTeam) {
                        cupScores[0] = 0;
                    }
                    scrollFormationList(cupScores[0], false);
                }
            } else if (nextScreen != "loadgame" && nextScreen != "savegame") {
                if (nextScreen == "newloadcup") {
                    canvas.clearRightKey();
                    hasCup = false;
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
        if (canvas.isUpPressed() && nextScreen != "mainmenu") {
            if (nextScreen == "homeaway") {
                canvas.clearUpKey();
                court.isUser = true;
            } else if (nextScreen == "selectflag") {
                canvas.clearUpKey();
                shiftSelectionBack();
            } else if (nextScreen == "matchoption") {
                canvas.clearUpKey();
                changeMatchOption("left");
            } else if (nextScreen == "options") {
                canvas.clearUpKey();
                if (menuPage == 0) {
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
                if (court.level <= 1) {
                    court.level = court.seasonLength;
                } else {
                    court.level--;
                }
                loadTeamFile(court.level);
            } else if (nextScreen == "teamedit") {
                canvas.clearUpKey();
                awayTeamIndex--;
                if (awayTeamIndex < 0) {
                    awayTeamIndex = 3;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearUpKey();
                if (editingPlayer) {
                    if (commandCode > 1) {
                        commandCode--;
                    } else {
                        commandCode = 3;
                    }
                } else if (!confirmDone && (!editingState || !isPaused2)) {
                    if (editingState && !isPaused2) {
                        currentValue = findNextValue(false);
                    }
                } else {
                    awayTeamIndex--;
                    if (awayTeamIndex < 0) {
                        awayTeamIndex = 3;
                    }
                    setPace(court.grid[awayTeamIndex][awayBaseX]);
                }
            } else if (nextScreen == "eurocup") {
                if (selectedTeamIndex <= -scrollStep) {
                    selectedTeamIndex += scrollStep;
                }
            } else if (nextScreen == "loadgame" || nextScreen == "savegame") {
                canvas.clearUpKey();
                if (selectedIndex > 0) {
                    selectedIndex--;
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
                shiftSelectionForward();
            } else if (nextScreen == "matchoption") {
                canvas.clearDownKey();
                changeMatchOption("right");
            } else if (nextScreen == "options") {
                canvas.clearDownKey();
                if (menuPage == 0) {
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
                if (court.level >= court.seasonLength) {
                    court.level = 1;
                } else {
                    court.level++;
                }
                loadTeamFile(court.level);
            } else if (nextScreen == "teamedit") {
                canvas.clearDownKey();
                awayTeamIndex++;
                if (awayTeamIndex > 3) {
                    awayTeamIndex = 0;
                }
            } else if (nextScreen == "cup_selectflag") {
                canvas.clearDownKey();
                if (editingPlayer) {
                    if (commandCode < 3) {
                        commandCode++;
                    } else {
                        commandCode = 1;
                    }
                } else if (!confirmDone && (!editingState || !isPaused2)) {
                    if (editingState && !isPaused2) {
                        currentValue = findNextValue(true);
                    }
                } else {
                    awayTeamIndex++;
                    if (awayTeamIndex > 3) {
                        awayTeamIndex = 0;
                    }
                    setPace(court.grid[awayTeamIndex][awayBaseX]);
                }
            } else if (nextScreen == "eurocup") {
                if (selectedTeamIndex > -(324 - canvas.canvasWidth)) {
                    selectedTeamIndex -= scrollStep;
                }
            } else if (nextScreen == "loadgame" || nextScreen == "savegame") {
                canvas.clearDownKey();
                if (selectedIndex < 2) {
                    selectedIndex++;
                }
                loadSaveSlots();
            }
        }
        if (canvas.isFirePressed() | canvas.isKeyHeld(keyFire)) {
            if (nextScreen == "mainmenu") {
                canvas.clearAllKeys();
                selectMainMenuItem();
            } else if (nextScreen == "homeaway") {
                canvas.clearAllKeys();
                nextScreen = "selectflag";
                setPace(1);
            } else if (nextScreen == "selectflag") {
                canvas.clearAllKeys();
                confirmFlagSelection();
            } else if (nextScreen == "matchoption") {
                canvas.clearAllKeys();
                nextScreen = "matchmenu";
                division = 1;
                court.loadTeamRecords(court.pairs[0], true);
                court.loadTeamRecords(court.pairs[1], false);
            } else if (nextScreen == "options") {
                canvas.clearAllKeys();
                if (!highlightEnabled && menuPage > 0) {
                    highlightEnabled = true;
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
                resetGameState();
                nextScreen = "mainmenu";
                isReady = true;
            } else if (nextScreen == "winnercup") {
                canvas.clearAllKeys();
                resetGameState();
                nextScreen = "mainmenu";
                isReady = true;
            } else if (nextScreen == "teamedit") {
                canvas.clearAllKeys();
                openPlayerEdit();
            } else if (nextScreen == "playeredit") {
                canvas.clearAllKeys();
                if (!editMode) {
                    editMode = true;
                } else {
                    editMode = false;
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
        if (canvas.isSoftRightPressed()) {
            if (nextScreen == "homeaway") {
                canvas.clearSoftRightKey();
                court.isUser = true;
                nextScreen = "mainmenu";
                isReady = true;
                return;
            }
            if (nextScreen == "selectflag") {
                canvas.clearSoftRightKey();
                if (court.cursor > 0) {
                    court.pairs[court.cursor] = 1;
                    court.cursor--;
                } else {
                    court.pairs[court.cursor] = 1;
                    computeBarWidth();
                    nextScreen = "homeaway";
                }
                return;
            }
            if (nextScreen == "matchoption") {
                canvas.clearSoftRightKey();
                if (court.enabled) {
                    nextScreen = "selectflag";
                } else {
                    nextScreen = "eurocup";
                }
                return;
            }
            if (nextScreen == "options") {
                canvas.clearSoftRightKey();
                canvas.progressMax = 6;
                canvas.progressValue = 0;
                saveKeys();
                saveSound();
                nextScreen = "mainmenu";
                isReady = true;
                return;
            }
            if (nextScreen == "matchmenu") {
                canvas.clearSoftRightKey();
                quickPlay = true;
                compactLayout = true;
                return;
            }
            if (nextScreen == "formation") {
                canvas.clearSoftRightKey();
                if (busy) {
                    busy = false;
                    cupScores[0] = 0;
                    cupScores[1] = 0;
                } else {
                    pairCount = 0;
                    pairStep = 0;
                    busy = false;
                    nextScreen = "matchmenu";
                }
                return;
            }
            if (nextScreen == "teamedit") {
                canvas.clearSoftRightKey();
                resetGameState();
                nextScreen = "mainmenu";
                isReady = true;
                return;
            }
            if (nextScreen == "playeredit") {
                canvas.clearSoftRightKey();
                court.saveTeam(selectedPlayer - 1);
                nextScreen = "teamedit";
                editMode = false;
                return;
            }
            if (nextScreen == "cup_selectflag") {
                canvas.clearSoftRightKey();
                if (editingPlayer) {
                    nextScreen = "newloadcup";
                } else if (editingState) {
                    if (isPaused2) {
                        isPaused2 = false;
                    } else {
                        court.clearGrid();
                        editingPlayer = true;
                        editingState = false;
                        confirmDone = false;
                    }
                } else if (confirmDone) {
                    court.clearGrid();
                    editingPlayer = true;
                    editingState = false;
                    confirmDone = false;
                } else if (!editingPlayer && !confirmDone && !editingState) {
                    editingPlayer = false;
                    editingState = false;
                    confirmDone = true;
                }
                return;
            }
            if (nextScreen == "eurocup") {
                canvas.clearSoftRightKey();
                compactLayout = true;
                return;
            }
            if (nextScreen == "loadgame") {
                canvas.clearSoftRightKey();
                menuToggle = false;
                selectedIndex = 0;
                nextScreen = "newloadcup";
                return;
            }
            if (nextScreen == "savegame") {
                canvas.clearSoftRightKey();
                menuToggle = false;
                selectedIndex = 0;
                nextScreen = "eurocup";
                advanceLeagueRound();
                return;
            }
            if (nextScreen == "newloadcup") {
                canvas.clearSoftRightKey();
                nextScreen = "mainmenu";
                isReady = true;
            }
        }
    }

    // Handles the keys while the confirmation prompt is shown.
    final void handleConfirmDialog() {
        if (canvas.isFirePressed() | canvas.isKeyHeld(keyFire)) {
            canvas.clearAllKeys();
            compactLayout = false;
            if (nextScreen == "mainmenu") {
                finished = true;
            }
            if (nextScreen == "eurocup") {
                nextScreen = "mainmenu";
                isReady = true;
                resetGameState();
            } else if (nextScreen == "matchmenu") {
                if (!quickPlay) {
                    if (court.enabled) {
                        nextScreen = "mainmenu";
                        if (!allowPairing) {
                            resetGameState();
                        }
                        court.finished = true;
                    } else {
                        nextScreen = "eurocup";
                    }
                    isReady = true;
                } else {
                    if (court.enabled) {
                        nextScreen = "mainmenu";
                    } else {
                        nextScreen = "eurocup";
                    }
                    court.finished = true;
                    isReady = true;
                    quickPlay = false;
                }
            } else if (nextScreen == "loadgame") {
                if (!menuToggle) {
                    court.loadGame(selectedIndex);
                    nextScreen = "eurocup";
                    court.enabled = false;
                    advanceLeagueRound();
                } else if (menuToggle) {
                    court.openGame(selectedIndex);
                    loadSaveSlots();
                    menuToggle = false;
                }
            } else if (nextScreen == "savegame") {
                if (!menuToggle) {
                    court.saveGame(selectedIndex);
                    loadSaveSlots();
                    nextScreen = "eurocup";
                    advanceLeagueRound();
                } else if (menuToggle) {
                    court.openGame(selectedIndex);
                    loadSaveSlots();
                    menuToggle = false;
                }
            }
        }
        if (canvas.isKeyHeld(canvas.keySoftRight)) {
            canvas.clearKey(canvas.keySoftRight);
            compactLayout = false;
            quickPlay = false;
        }
    }

    final void selectMatchMenuItem() {
        if (division == 1) {
            if (!allowPairing) {
                if (court.enabled) {
                    startMatch(court.pairs[0], court.pairs[1], court.ready);
                    showMatchResults();
                    resetGameState();
                    nextScreen = "mainmenu";
                    isReady = true;
                } else {
                    playRoundMatches();
                    nextScreen = "eurocup";
                }
            } else {
                isPaused = true;
            }
            return;
        }
        if (division == 2) {
            nextScreen = "formation";
            return;
        }
        if (division == 3) {
            compactLayout = true;
        }
    }

    final void selectMainMenuItem() {
        if (currentTeam == 1) {
            court.finished = false;
            court.enabled = true;
            court.cursor = 0;
            court.pairs[0] = 1;
            court.pairs[1] = 1;
            court.fouls = 3;
            computeBarWidth();
            nextScreen = "homeaway";
            return;
        }
        if (currentTeam == 2) {
            court.finished = false;
            court.enabled = false;
            hasCup = true;
            nextScreen = "newloadcup";
            return;
        }
        if (currentTeam == 3) {
            nextScreen = "teamedit";
            return;
        }
        if (currentTeam == 4) {
            nextScreen = "options";
            return;
        }
        if (currentTeam == 5) {
            canvas.scrollText(new StringBuffer().append("/dat/h").append(canvas.currentLevel).toString(), 1);
            return;
        }
        if (currentTeam == 6) {
            canvas.scrollText(new StringBuffer().append("/dat/a").append(canvas.currentLevel).toString(), 0);
            return;
        }
        if (currentTeam == 7) {
            compactLayout = true;
        }
    }

    final void changeMatchOption(String direction) {
        if (cardCount == 3) {
            if (direction == "left") {
                court.roundIndex--;
                if (court.roundIndex < 0) {
                    court.roundIndex = 5;
                }
            } else {
                court.roundIndex++;
                if (court.roundIndex > 5) {
                    court.roundIndex = 0;
                }
            }
            return;
        }
        if (cardCount == 4 & court.enabled) {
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
        if (cardCount == 1) {
            if (!court.enabled) {
                court.toggleOption = false;
            } else if (court.toggleOption) {
                court.toggleOption = false;
            } else {
                court.toggleOption = true;
            }
            return;
        }
        if (cardCount == 2) {
            if (!court.enabled) {
                court.ready = false;
            } else if (court.ready) {
                court.ready = false;
            } else {
                court.ready = true;
            }
            return;
        }
        if (cardCount == 5) {
            if (direction == "left") {
                court.difficulty--;
                if (court.difficulty < 1) {
                    court.difficulty = 4;
                }
                refreshLineup();
                return;
            }
            court.difficulty++;
            if (court.difficulty > 4) {
                court.difficulty = 1;
            }
            refreshLineup();
        }
    }

    // Keeps the selected row inside the visible window of the list.
    final void scrollFormationList(int index, boolean wrap) {
        if (index >= visibleRows + pairStep || index < pairStep) {
            if (!wrap) {
                if (index >= visibleRows + pairStep) {
                    if (pairStep < GameState.playersPerTeam - visibleRows) {
                        pairStep++;
                    }
                } else {
                    pairStep = 0;
                }
                return;
            }
            if (wrap) {
                if (index < pairStep) {
                    if (pairStep > 0) {
                        pairStep--;
                    } else {
                        pairStep = GameState.playersPerTeam - visibleRows;
                    }
                    return;
                }
                pairStep = GameState.playersPerTeam - visibleRows;
            }
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        iMidlet.fxEnd();
    }

    final int drawSliderKnob(int y, int x, boolean left, int targetY) {
        if (left) {
            y -= canvas.absValue(canvas.cosine((int) ((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        } else if (!left) {
            y += canvas.absValue(canvas.cosine((int) ((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        }
        if (x > targetY) {
            x -= (x - targetY >> 3) + 1;
        } else if (x < targetY) {
            x += (targetY - x >> 3) + 1;
        }
        canvas.brush.setClip(y - 8, x - 8, 16, 16);
        int dotX = y - ((int) ((System.currentTimeMillis() >> 7) % 8L) << 4);
        canvas.drawSprite(5, dotX - 8, x - 8, 20);
        canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
        return x;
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
        mesh.mode += 2;
        if (mesh.mode > 360) {
            mesh.mode -= 360;
        }
        canvas.brush.setColor(0, 150, 0);
        canvas.drawTexturedQuad(16, originX + mesh.resultA[mesh.targetX[0]], originY + mesh.resultB[mesh.targetX[0]], originX + mesh.resultA[mesh.targetX[1]], originY + mesh.resultB[mesh.targetX[1]], originX + mesh.resultA[mesh.targetX[2]],
                originY + mesh.resultB[mesh.targetX[2]], originX + mesh.resultA[mesh.targetX[3]], originY + mesh.resultB[mesh.targetX[3]], 0, 0);
        canvas.brush.setColor(200, 200, 200);
        for (int i = 0; i < MatchState.size; i++) {
            if (i < 40 || i > 39 && nextScreen == "formation") {
                canvas.brush.drawLine(originX + mesh.resultA[mesh.targetX[i]], originY + mesh.resultB[mesh.targetX[i]], originX + mesh.resultA[mesh.targetY[i]], originY + mesh.resultB[mesh.targetY[i]]);
            }
        }
        if (nextScreen == "formation") {
            canvas.brush.setColor(0);
            if (busy & cupScores[pairCount] < 5) {
                canvas.brush.setColor(255, canvas.absValue(canvas.cosine((int) (System.currentTimeMillis() / 10L % 360L))), 0);
                canvas.drawRoundPrimitive(4, -1 + originX + mesh.resultA[40 + cupScores[pairCount]], -1 + originY + mesh.resultB[40 + cupScores[pairCount]], 3, 3, 30, 30);
            }
        }
    }

    final void drawHintLine(int y) {
        sideWidth = measureSideWidth(5, true);
        if (canvas.canPaint) {
            drawCross(1, canvas.canvasWidth - sideWidth, y);
            drawCross(-1, sideWidth, y);
        }
    }

    final void drawSubHeader(int offset) {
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

    final void drawCourtLines(int x, int y) {
        canvas.brush.setColor(231, 77, 24);
        canvas.brush.fillArc(x - 41, y - 16, 82, 32, 0, 360);
        canvas.brush.setColor(255, 255, 255);
        canvas.brush.drawArc(x - 41, y - 16, 82, 32, 0, 360);
    }

    // Returns 0 to amplitude following |cos(time)| (positive), or 0 to 2*amplitude following cos(time).
    final int measureSideWidth(int amplitude, boolean positive) {
        int wave;
        if (positive) {
            wave = 128 - canvas.absValue(canvas.cosine((int) (System.currentTimeMillis() / 5L % 360L)));
        } else {
            wave = 128 - canvas.cosine((int) (System.currentTimeMillis() / 5L % 360L));
        }
        return wave * amplitude / 128;
    }

    // Refreshes both teams' kits after the kit combination (court.difficulty) changed.
    final void refreshLineup() {
        court.applyPicks();
    }

    // Steps from currentValue to the next team (wrapping 1..teamCount) not yet placed in the grid.
    final int findNextValue(boolean forward) {
        int step = 0;
        int taken;
        do {
            if (forward) {
                step++;
            } else {
                step--;
            }
            if (currentValue + step < 1) {
                step = GameState.teamCount - currentValue;
            }
            if (currentValue + step > GameState.teamCount) {
                step = -(currentValue - 1);
            }
            taken = 0;
            for (int row = 0; row < 4 && taken == 0; row++) {
                for (int col = 0; col < 4 && taken == 0; col++) {
                    if (court.grid[col][row] == currentValue + step) {
                        taken = 1;
                    }
                }
            }
            if (step == 0) {
                return currentValue;
            }
        } while (taken != 0);
        return currentValue + step;
    }
}
