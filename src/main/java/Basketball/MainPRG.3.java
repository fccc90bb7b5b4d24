package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    int horizonOffset = 10000;


    int ballHeight;
    int courtBottom = 375;
    int courtHalfLength = 3000;
    int gamePhase;
    int courtHalfHeight = 1500;
    int ballState;

    boolean assistOn;

    int awayOffset = 750;
    int cameraAngle;
    int ballRadius = 300;
    int crowdOffset;

    boolean highPowerFlag;

    GameState court;

    MatchState mesh;

    int vanishX;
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
    int awayCourtX;

    // Parts are numbered 1 = minutes, 2 = seconds, 3 = hundredths; only parts fromPart..toPart are written.
    final String formatTime(long millis, int fromPart, int toPart) {
        long minutes = millis / 60000L;
        long remainderA;
        long seconds = (remainderA = millis - minutes * 60000L) / 1000L;
        long remainderB;
        long hundredths = (remainderB = remainderA - seconds * 1000L) / 10L;
        Object unusedA = null;
        Object unusedB = null;
        Object unusedC = null;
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
        mesh.setSource(0, -courtHalfHeight, 0, -courtHalfLength);
        mesh.setSource(1, -courtHalfHeight, 0, courtHalfLength);
        mesh.setSource(2, courtHalfHeight, 0, courtHalfLength);
        mesh.setSource(3, courtHalfHeight, 0, -courtHalfLength);
        mesh.setSource(4, -courtHalfHeight, 0, 0);
        mesh.setSource(5, courtHalfHeight, 0, 0);
        mesh.setSource(6, -awayOffset, 0, ballRadius);
        mesh.setSource(7, -ballRadius, 0, awayOffset);
        mesh.setSource(8, ballRadius, 0, awayOffset);
        mesh.setSource(9, awayOffset, 0, ballRadius);
        mesh.setSource(10, awayOffset, 0, -ballRadius);
        mesh.setSource(11, ballRadius, 0, -awayOffset);
        mesh.setSource(12, -ballRadius, 0, -awayOffset);
        mesh.setSource(13, -awayOffset, 0, -ballRadius);
        mesh.setSource(14, -awayOffset - courtBottom, 0, -courtHalfLength);
        mesh.setSource(15, -awayOffset - courtBottom, 0, -courtHalfLength + courtBottom);
        mesh.setSource(16, -awayOffset, 0, -courtHalfLength + courtHalfHeight);
        mesh.setSource(17, 0, 0, -courtHalfLength + courtHalfHeight + courtBottom);
        mesh.setSource(18, awayOffset, 0, -courtHalfLength + courtHalfHeight);
        mesh.setSource(19, awayOffset + courtBottom, 0, -courtHalfLength + courtBottom);
        mesh.setSource(20, awayOffset + courtBottom, 0, -courtHalfLength);
        mesh.setSource(21, -awayOffset - courtBottom, 0, courtHalfLength);
        mesh.setSource(22, -awayOffset - courtBottom, 0, courtHalfLength - courtBottom);
        mesh.setSource(23, -awayOffset, 0, courtHalfLength - courtHalfHeight);
        mesh.setSource(24, 0, 0, courtHalfLength - courtHalfHeight - courtBottom);
        mesh.setSource(25, awayOffset, 0, courtHalfLength - courtHalfHeight);
        mesh.setSource(26, awayOffset + courtBottom, 0, courtHalfLength - courtBottom);
        mesh.setSource(27, awayOffset + courtBottom, 0, courtHalfLength);
        mesh.setSource(28, -courtBottom, 0, -courtHalfLength);
        mesh.setSource(29, -courtBottom, 0, -courtHalfLength + awayOffset);
        mesh.setSource(30, -ballRadius, 0, -courtHalfLength + awayOffset + courtBottom + ballRadius);
        mesh.setSource(31, ballRadius, 0, -courtHalfLength + awayOffset + courtBottom + ballRadius);
        mesh.setSource(32, courtBottom, 0, -courtHalfLength + awayOffset);
        mesh.setSource(33, courtBottom, 0, -courtHalfLength);
        mesh.setSource(34, -courtBottom, 0, courtHalfLength);
        mesh.setSource(35, -courtBottom, 0, courtHalfLength - awayOffset);
        mesh.setSource(36, -ballRadius, 0, courtHalfLength - awayOffset - courtBottom - ballRadius);
        mesh.setSource(37, ballRadius, 0, courtHalfLength - awayOffset - courtBottom - ballRadius);
        mesh.setSource(38, courtBottom, 0, courtHalfLength - awayOffset);
        mesh.setSource(39, courtBottom, 0, courtHalfLength);
        mesh.setTarget(0, 0, 1);
        mesh.setTarget(1, 1, 2);
        mesh.setTarget(2, 2, 3);
        mesh.setTarget(3, 3, 0);
        mesh.setTarget(4, 4, 5);
        mesh.setTarget(5, 6, 7);
        mesh.setTarget(6, 7, 8);
        mesh.setTarget(7, 8, 9);
        mesh.setTarget(8, 9, 10);
        mesh.setTarget(9, 10, 11);
        mesh.setTarget(10, 11, 12);
        mesh.setTarget(11, 12, 13);
        mesh.setTarget(12, 13, 6);
        mesh.setTarget(13, 14, 15);
        mesh.setTarget(14, 15, 16);
        mesh.setTarget(15, 16, 17);
        mesh.setTarget(16, 17, 18);
        mesh.setTarget(17, 18, 19);
        mesh.setTarget(18, 19, 20);
        mesh.setTarget(19, 21, 22);
        mesh.setTarget(20, 22, 23);
        mesh.setTarget(21, 23, 24);
        mesh.setTarget(22, 24, 25);
        mesh.setTarget(23, 25, 26);
        mesh.setTarget(24, 26, 27);
        mesh.setTarget(25, 28, 29);
        mesh.setTarget(26, 29, 30);
        mesh.setTarget(27, 30, 31);
        mesh.setTarget(28, 31, 32);
        mesh.setTarget(29, 32, 33);
        mesh.setTarget(30, 29, 32);
        mesh.setTarget(31, 34, 35);
        mesh.setTarget(32, 35, 36);
        mesh.setTarget(33, 36, 37);
        mesh.setTarget(34, 37, 38);
        mesh.setTarget(35, 38, 39);
        mesh.setTarget(36, 35, 38);
    }

    final void initShapes() {

        hoopRight = new IntBuffer(2);
        hoopRight.values[0] = 3;
        hoopRight.values[1] = 3;
        hoopRight.index = 2;
        dialogView = new IntBuffer(2);
        dialogView.values[0] = 4;
        dialogView.values[1] = 4;
        dialogView.index = 2;
        dialogPanel = new IntBuffer(3);
        dialogPanel.values[0] = 16;
        dialogPanel.values[1] = 14;
        dialogPanel.index = 2;
        crouchForwardAnim = new IntBuffer(3);
        crouchForwardAnim.values[0] = 20;
        crouchForwardAnim.values[1] = 18;
        crouchForwardAnim.index = 2;
        crouchAnim = new IntBuffer(3);
        crouchAnim.values[0] = 7;
        crouchAnim.values[1] = 8;
        crouchAnim.index = 2;
        hopForwardAnim = new IntBuffer(3);
        hopForwardAnim.values[0] = 11;
        hopForwardAnim.values[1] = 12;
        hopForwardAnim.index = 2;
        pickPanel = new IntBuffer(1);
        pickPanel.values[0] = 3;
        pickPanel.index = 1;
        logoScreen = new IntBuffer(1);
        logoScreen.values[0] = 4;
        logoScreen.index = 1;
        optionPanel = new IntBuffer(1);
        optionPanel.values[0] = 28;
        optionPanel.index = 1;
        arrowPanel = new IntBuffer(1);
        arrowPanel.values[0] = 31;
        arrowPanel.index = 1;
        guardRightAnim = new IntBuffer(1);
        guardRightAnim.values[0] = 30;
        guardRightAnim.index = 1;
        guardLeftAnim = new IntBuffer(1);
        guardLeftAnim.values[0] = 22;
        guardLeftAnim.index = 1;
        foulScreen = new IntBuffer(1);
        foulScreen.values[0] = 25;
        foulScreen.index = 1;
        ballSprite = new IntBuffer(1);
        ballSprite.values[0] = 3;
        ballSprite.index = 1;
        shapeRimLeft = new IntBuffer(1);
        shapeRimLeft.values[0] = 4;
        shapeRimLeft.index = 1;
        bannerView = new IntBuffer(2);
        bannerView.values[0] = 15;
        bannerView.values[1] = 17;
        bannerView.index = 2;
        hoopLeft = new IntBuffer(2);
        hoopLeft.values[0] = 19;
        hoopLeft.values[1] = 21;
        hoopLeft.index = 2;
        blockRightAnim = new IntBuffer(1);
        blockRightAnim.values[0] = 3;
        blockRightAnim.index = 1;
        blockLeftAnim = new IntBuffer(1);
        blockLeftAnim.values[0] = 4;
        blockLeftAnim.index = 1;
        helpScreen = new IntBuffer(1);
        helpScreen.values[0] = 26;
        helpScreen.index = 1;
        dunkAnim = new IntBuffer(1);
        dunkAnim.values[0] = 27;
        dunkAnim.index = 1;
        gameScreen = new IntBuffer(1);
        gameScreen.values[0] = 12;
        gameScreen.index = 1;
        jumpAnim = new IntBuffer(1);
        jumpAnim.values[0] = 7;
        jumpAnim.index = 1;

        bracketPanel = new IntBuffer(2);
        bracketPanel.values[0] = 23;
        bracketPanel.values[1] = 25;
        bracketPanel.index = 2;
        halftimeScreen = new IntBuffer(2);
        halftimeScreen.values[0] = 22;
        halftimeScreen.values[1] = 24;
        halftimeScreen.index = 2;
        overlayView = new IntBuffer(4);
        overlayView.values[0] = 21;
        overlayView.values[1] = 18;
        overlayView.values[2] = 19;
        overlayView.values[3] = 20;
        overlayView.index = 4;
        courtScreen = new IntBuffer(4);
        courtScreen.values[0] = 14;
        courtScreen.values[1] = 15;
        courtScreen.values[2] = 16;
        courtScreen.values[3] = 17;
        courtScreen.index = 4;
        resultPanel = new IntBuffer(4);
        resultPanel.values[0] = 6;
        resultPanel.values[1] = 7;
        resultPanel.values[2] = 9;
        resultPanel.values[3] = 8;
        resultPanel.index = 4;
        catchForwardAnim = new IntBuffer(4);
        catchForwardAnim.values[0] = 10;
        catchForwardAnim.values[1] = 11;
        catchForwardAnim.values[2] = 13;
        catchForwardAnim.values[3] = 12;
        catchForwardAnim.index = 4;

        shapeCourtEdge = new IntBuffer(4);
        shapeCourtEdge.values[0] = 46;
        shapeCourtEdge.values[1] = 47;
        shapeCourtEdge.values[2] = 48;
        shapeCourtEdge.values[3] = 47;
        shapeCourtEdge.index = 4;

        menuScreen = new IntBuffer(3);
        menuScreen.values[0] = 1;
        menuScreen.values[1] = 5;
        menuScreen.values[2] = 31;
        menuScreen.index = 3;

        crowdSprite = new IntBuffer(3);
        crowdSprite.values[0] = 2;
        crowdSprite.values[1] = 29;
        crowdSprite.values[2] = 30;
        crowdSprite.index = 3;

        // Poses read by updateActor2: the sequences above under their pose names (frames of sprite 51).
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


    final void swapGridCells(int row, int colA, int colB) {
        PlayerRecord temp;
        new PlayerRecord();
        Object unusedObject = null;
        temp = court.players[row][colA];
        court.players[row][colA] = court.players[row][colB];
        court.players[row][colB] = temp;
    }

    final int approxDistance(int indexA, int indexB) {
        return canvas.absValue(players[indexA].homeStreak - players[indexB].homeStreak)
                + canvas.absValue(players[indexA].pendingEvents - players[indexB].pendingEvents)
                >> 1;
    }

    final void findNeighbors(int playerIndex, int team, boolean facingFilter, boolean requireClose) {
        int firstIndex = 1;
        int lastIndex = 6;
        if (team == 1) {
            firstIndex = 12;
            lastIndex = 16;
        }
        players[playerIndex].xPosition = 0;
        players[playerIndex].yPosition = 0;

        int dirX = 0;
        int dirY = 0;
        if (facingFilter) {
            dirX = canvas.sign(teams[players[playerIndex].playerCount].rebounds);
            dirY = canvas.sign(players[playerIndex].pointsLastQuarter);
        }

        int bestDist = courtHalfLength;
        int secondDist = courtHalfLength;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        for (int candidate = firstIndex; candidate <= lastIndex; candidate++) {
            if (candidate != playerIndex
                    && players[candidate].isPaused
                    && (players[candidate].homeStreak - players[playerIndex].homeStreak) * dirX >= 0
                    && (players[candidate].pendingEvents - players[playerIndex].pendingEvents) * dirY >= 0) {
                int dist = canvas.absValue(players[candidate].homeStreak - players[playerIndex].homeStreak)
                        + canvas.absValue(players[candidate].pendingEvents - players[playerIndex].pendingEvents)
                        >> 1;
                if (!requireClose | dist < courtHalfLength) {
                    if (dist < bestDist | players[playerIndex].xPosition == 0) {
                        players[playerIndex].yPosition = players[playerIndex].xPosition;
                        players[playerIndex].xPosition = candidate;
                        bestDist = dist;
                    } else if (dist < secondDist | players[playerIndex].yPosition == 0) {
                        players[playerIndex].yPosition = candidate;
                        secondDist = dist;
                    }
                }
            }
        }
    }

    final int pickPassTarget(int playerIndex, int team, boolean preferY, boolean justFind) {
        if (preferY) {
            if (players[playerIndex].yPosition != 0) {
                if (justFind) {
                    return players[playerIndex].yPosition;
                }
                movePlayer(playerIndex, players[playerIndex].yPosition, team, 8);
            } else if (players[playerIndex].xPosition != 0) {
                if (justFind) {
                    return players[playerIndex].xPosition;
                }
                movePlayer(playerIndex, players[playerIndex].xPosition, team, 8);
            } else if (justFind) {
                return 0;
            }
        } else if (players[playerIndex].xPosition != 0) {
            if (justFind) {
                return players[playerIndex].xPosition;
            }
            movePlayer(playerIndex, players[playerIndex].xPosition, team, 8);
        } else if (players[playerIndex].yPosition != 0) {
            if (justFind) {
                return players[playerIndex].yPosition;
            }
            movePlayer(playerIndex, players[playerIndex].yPosition, team, 8);
        } else {
            if (justFind) {
                return 0;
            }
            moveTowardPoint(playerIndex, team, 20);
        }
        return 0;
    }

    final void moveTowardPoint(int playerIndex, int team, int speed) {
        players[playerIndex].pointsThisQuarter = teams[team].rebounds;
        int targetDx = (courtHalfLength - 128) * players[playerIndex].pointsThisQuarter - players[playerIndex].homeStreak;
        int targetDy = 0 - players[playerIndex].pendingEvents;
        int extra = GameCanvas.isqrt(targetDx * targetDx + targetDy * targetDy) / 9;
        if (extra > 12) {
            extra = 12;
        }
        movePlayer(playerIndex, 0, team, speed + extra);
    }

    final void placeBallNearPlayer(int playerIndex) {
        players[0].homeStreak = players[playerIndex].homeStreak
                + (players[playerIndex].pointsThisQuarter << 6)
                + (players[playerIndex].pointsThisQuarter << 3);
        players[0].pendingEvents = players[playerIndex].pendingEvents
                + (players[playerIndex].pointsLastQuarter << 6)
                - 2;
    }

    final void updateShotCount(int playerIndex, int otherIndex) {
        if (computeSpeed(otherIndex) > 10 | players[playerIndex].fallCount == 0) {
            players[playerIndex].fallCount++;
            if (players[playerIndex].fallCount > 1) {
                players[playerIndex].substitutions++;
            }
        }
    }

    final void updatePlayerFacing(int playerIndex, int team) {
        if (assistOn) {
            players[playerIndex].frameCount = teams[team].rebounds * 90 + (canvas.cosine(ballState) >> 4);
            ballState += 5;
        } else {
            players[playerIndex].frameCount -= (players[playerIndex].lastComboCount * canvas.sine(players[playerIndex].frameCount)) >> 5;
            players[playerIndex].frameCount += (players[playerIndex].awayStreak * canvas.cosine(players[playerIndex].frameCount)) >> 5;
        }
        players[playerIndex].awayStreak = 0;
        players[playerIndex].lastComboCount = 0;
        players[playerIndex].threePointers = players[0].homeStreak + (canvas.sine(players[playerIndex].frameCount) << 3);
        players[playerIndex].freeThrows = players[0].pendingEvents + (canvas.cosine(players[playerIndex].frameCount) << 3);
        players[playerIndex].homeStreak = players[0].homeStreak - (canvas.sine(players[playerIndex].frameCount) >> 1);
        players[playerIndex].pendingEvents = players[0].pendingEvents - (canvas.cosine(players[playerIndex].frameCount) >> 1);
    }

    final void updatePlayer(int playerIndex, int otherIndex) {
        if (gamePhase > 3 && gamePhase < 10) {
            if (players[playerIndex].playIndex > players[playerIndex].quarter) {
                players[playerIndex].touchCount += canvas.sign(players[playerIndex].awayStreak) << 8;
            } else {
                players[playerIndex].passCount += canvas.sign(players[playerIndex].lastComboCount) << 8;
            }
        }
        checkSwitchDefender(0);
        checkSwitchDefender(1);
        savePosition(playerIndex);
        if (players[0].comboCount > 2000) {
            highPowerFlag = true;
        } else if (players[0].comboCount < 1850) {
            highPowerFlag = false;
        }
        updatePlayerPhysics(playerIndex, otherIndex);
    }

    final void updateCamera(int playerIndex) {
        if (assistOn) {
            camVelX = (players[playerIndex].homeStreak + courtHalfLength * canvas.sign(players[playerIndex].homeStreak) >> 1) - camX >> 2;
            camVelY = players[playerIndex].pendingEvents - awayCourtX >> 2;
        } else {
            camVelX = (players[playerIndex].homeStreak - camX) >> 2;
            camVelY = (players[playerIndex].pendingEvents - awayCourtX) >> 2;
        }

        if (players[0].comboCount < 1000) {
            ballHeight = 1000;
        } else {
            ballHeight = players[0].comboCount;
        }
        cameraAngle += (-24000 - cameraAngle) >> 2;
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
        if (camX < -courtHalfLength + awayOffset) {
            camX = -courtHalfLength + awayOffset;
        }
        if (camX > courtHalfLength - awayOffset) {
            camX = courtHalfLength - awayOffset;
        }
        if (awayCourtX < -courtBottom + ballRadius) {
            awayCourtX = -courtBottom + ballRadius;
        }
        if (awayCourtX > awayOffset - courtBottom + 150) {
            awayCourtX = awayOffset - courtBottom + 150;
        }
        camX += camVelX;
        awayCourtX += camVelY;
    }


    final void renderCourt() {
        int transparentColor = 0;
        int compressionY = 0;
        canvas.brush.setColor(230, 255, 230);
        canvas.screenOffsetY = (cameraAngle >> 6) - 180 + (awayCourtX >> 4) + (ballHeight >> 7) + (ballHeight >> 8);
        canvas.camOriginX = camX;
        canvas.projectPointFlat(-courtHalfLength, cameraAngle, courtHalfLength + horizonOffset + 500);
        int projectedBase = canvas.projectedY;
        scanX = canvas.mod(-(camX >> 4), canvas.imageWidth(10)) - (canvas.imageWidth(10) << 1);
        int limit1 = canvas.canvasWidth - canvas.imageWidth(10);
        while (scanX < limit1) {
            scanY = projectedBase;
            scanX += canvas.imageWidth(10);
            canvas.drawSprite(10, scanX, scanY, canvas.anchorDefault);
            scanY += canvas.imageHeight(10);
        }
        scanY = projectedBase - (canvas.imageHeight(20) << 1) - canvas.imageHeight(20);
        scanY += canvas.imageHeight(20) - (canvas.imageHeight(20) >> 3);
        scanX = canvas.mod(-(camX >> 6), canvas.imageWidth(20)) - (canvas.imageWidth(20) << 1);
        int limit2 = canvas.canvasWidth - canvas.imageWidth(20);
        if (scanY > -canvas.imageHeight(20)) {
            while (scanX < limit2) {
                scanX += canvas.imageWidth(20);
                canvas.drawSprite(20, scanX, scanY + (canvas.cosine(crowdOffset + scanX) >> 7), canvas.anchorDefault);
            }
        }
        scanY += canvas.imageHeight(21) - (canvas.imageHeight(21) >> 2) - (canvas.imageHeight(21) >> 3);
        scanX = canvas.mod(-(camX >> 5), canvas.imageWidth(21)) - (canvas.imageWidth(21) << 1);
        int limit3 = canvas.canvasWidth - canvas.imageWidth(21);
        if (scanY > -canvas.imageHeight(21)) {
            while (scanX < limit3) {
                scanX += canvas.imageWidth(21);
                canvas.drawSprite(21, scanX, scanY, canvas.anchorDefault);
            }
        }
        scanY = projectedBase;
        scanX = canvas.mod(-(camX >> 4), canvas.imageWidth(30)) - (canvas.imageWidth(30) << 1);
        int limit4 = canvas.canvasWidth - canvas.imageWidth(30);
        while (scanX < limit4) {
            scanX += canvas.imageWidth(30);
            canvas.drawSprite(30, scanX, scanY, canvas.anchorBottomLeft);
        }
        canvas.projectPointFlat(0, cameraAngle, horizonOffset + courtHalfHeight);
        vanishX = canvas.projectedX;
        hudY = canvas.projectedY;
        canvas.projectPointFlat(-courtHalfLength, cameraAngle, horizonOffset + courtHalfLength);
        vanishLeftX = canvas.projectedX;
        courtTopY = canvas.projectedY;
        canvas.projectPointFlat(courtHalfLength, cameraAngle, horizonOffset + courtHalfLength);
        courtLeftX = canvas.projectedX;
        courtLeftY = canvas.projectedY;
        canvas.projectPointFlat(-courtHalfLength, cameraAngle, horizonOffset);
        courtBackLeftX = canvas.projectedX;
        courtBackY = canvas.projectedY;
        canvas.projectPointFlat(courtHalfLength, cameraAngle, horizonOffset);
        courtBackRightX = canvas.projectedX;
        courtRightY = canvas.projectedY;
        canvas.pushClip();
        if (camX > 0) {
            canvas.projectPointFlat(courtHalfLength, cameraAngle, homeBaseX + courtBottom - 64);
            hoopLeftTopX = canvas.projectedX;
            hoopTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, cameraAngle, homeBaseX + courtBottom - 64);
            hoopLeftBottomX = canvas.projectedX;
            hoopBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength, cameraAngle, homeCourtX - courtBottom + 64);
            hoopRightTopX = canvas.projectedX;
            hoopRightTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, cameraAngle, homeCourtX - courtBottom + 64);
            hoopRightBottomX = canvas.projectedX;
            hoopRightBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, cameraAngle, homeBaseX + courtBottom + 64);
            boardLeftX = canvas.projectedX;
            boardTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, cameraAngle, homeCourtX - courtBottom - 64);
            boardRightX = canvas.projectedX;
            boardBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - courtBottom, cameraAngle, homeBaseX + courtBottom);
            canvas.projectPointFlat(courtHalfLength - courtBottom, cameraAngle, homeCourtX - courtBottom);
            canvas.projectPointFlat(courtHalfLength, cameraAngle, homeBaseX + courtBottom + 64);
            goalLeftX = canvas.projectedX;
            rimTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength, cameraAngle, homeCourtX - courtBottom - 64);
            goalCenterX = canvas.projectedX;
            rimBottomY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength - awayOffset - courtBottom, cameraAngle, horizonOffset + courtHalfHeight);
            baselineX = canvas.projectedX;
            canvas.projectPointFlat(courtHalfLength, cameraAngle, horizonOffset + courtHalfHeight);
            sidelineX = canvas.projectedX;
            canvas.projectPointFlat(courtHalfHeight - courtBottom, cameraAngle, horizonOffset + courtHalfLength - ballRadius);
            arcLeftX = canvas.projectedX;
            arcTopY = canvas.projectedY;
            canvas.projectPointFlat(courtHalfLength + awayOffset, cameraAngle, horizonOffset + courtBottom);
            arcRightX = canvas.projectedX;
            arcBottomY = canvas.projectedY;
            canvas.brush.drawArc(arcLeftX + 1, arcTopY, arcRightX - arcLeftX, arcBottomY - arcTopY, 90 + (arcRightX - canvas.centerX >> 6), 180);
            canvas.drawPrimitive(0, courtLeftX, arcTopY, courtLeftX - 44, arcTopY);
            canvas.drawPrimitive(0, courtBackRightX - 2, arcBottomY, courtBackRightX - 44, arcBottomY);
            canvas.brush.setColor(0, 0, 170);
            canvas.drawPrimitive(2, baselineX, hoopRightBottomY, sidelineX - baselineX, hoopTopY - hoopRightBottomY);
            canvas.brush.setColor(255, 255, 255);
            canvas.drawPrimitive(0, courtLeftX, courtLeftY, courtBackRightX, courtRightY);
            canvas.brush.setClip(0, hudY, boardLeftX, canvas.canvasHeight - hudY);
            drawCourtLines(baselineX, hudY);
            canvas.brush.setClip(0, 0, boardRightX, hudY);
            drawCourtLines(baselineX, hudY);
        } else {
            canvas.projectPointFlat(-courtHalfLength, cameraAngle, homeBaseX + courtBottom - 64);
            hoopLeftTopX = canvas.projectedX;
            hoopTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, cameraAngle, homeBaseX + courtBottom - 64);
            hoopLeftBottomX = canvas.projectedX;
            hoopBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength, cameraAngle, homeCourtX - courtBottom + 64);
            hoopRightTopX = canvas.projectedX;
            hoopRightTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, cameraAngle, homeCourtX - courtBottom + 64);
            hoopRightBottomX = canvas.projectedX;
            hoopRightBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, cameraAngle, homeBaseX + courtBottom + 64);
            boardLeftX = canvas.projectedX;
            boardTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, cameraAngle, homeCourtX - courtBottom - 64);
            boardRightX = canvas.projectedX;
            boardBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + courtBottom, cameraAngle, homeBaseX + courtBottom);
            canvas.projectPointFlat(-courtHalfLength + courtBottom, cameraAngle, homeCourtX - courtBottom);
            canvas.projectPointFlat(-courtHalfLength, cameraAngle, homeBaseX + courtBottom + 64);
            goalLeftX = canvas.projectedX;
            rimTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength, cameraAngle, homeCourtX - courtBottom - 64);
            goalCenterX = canvas.projectedX;
            rimBottomY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength + awayOffset + courtBottom, cameraAngle, horizonOffset + courtHalfHeight);
            baselineX = canvas.projectedX;
            canvas.projectPointFlat(-courtHalfLength, cameraAngle, horizonOffset + courtHalfHeight);
            sidelineX = canvas.projectedX;
            canvas.projectPointFlat(-courtHalfHeight + courtBottom, cameraAngle, horizonOffset + courtHalfLength - ballRadius);
            arcLeftX = canvas.projectedX;
            arcTopY = canvas.projectedY;
            canvas.projectPointFlat(-courtHalfLength - awayOffset, cameraAngle, horizonOffset + courtBottom);
            arcRightX = canvas.projectedX;
            arcBottomY = canvas.projectedY;
            canvas.brush.drawArc(arcRightX - 2, arcTopY, arcLeftX - arcRightX, arcBottomY - arcTopY, 90 + (arcRightX - canvas.centerX >> 7), -180);
            canvas.drawPrimitive(0, vanishLeftX, arcTopY, vanishLeftX + 44, arcTopY);
            canvas.drawPrimitive(0, courtBackLeftX + 2, arcBottomY, courtBackLeftX + 44, arcBottomY);
            canvas.brush.setColor(0, 0, 170);
            canvas.drawPrimitive(2, sidelineX, hoopRightTopY, baselineX - sidelineX, hoopBottomY - hoopRightTopY);
            canvas.brush.setColor(255, 255, 255);
            canvas.drawPrimitive(0, vanishLeftX, courtTopY, courtBackLeftX, courtBackY);
            canvas.brush.setClip(boardLeftX, hudY, canvas.canvasWidth - boardLeftX, canvas.canvasHeight - hudY);
            drawCourtLines(baselineX, hudY);
            canvas.brush.setClip(boardRightX, 0, canvas.canvasWidth - boardRightX, hudY);
            drawCourtLines(baselineX, hudY);
        }
        canvas.popClip();
        canvas.drawPrimitive(0, boardLeftX, boardTopY, goalLeftX, rimTopY);
        canvas.drawPrimitive(0, boardRightX, boardBottomY, goalCenterX, rimBottomY);
        canvas.drawPrimitive(0, hoopLeftTopX, hoopTopY, hoopLeftBottomX, hoopBottomY);
        canvas.drawPrimitive(0, hoopRightTopX, hoopRightTopY, hoopRightBottomX, hoopRightBottomY);
        canvas.drawPrimitive(0, hoopLeftBottomX, hoopBottomY, hoopRightBottomX, hoopRightBottomY);
        canvas.drawPrimitive(0, vanishLeftX, courtTopY, courtLeftX, courtLeftY);
        canvas.drawPrimitive(0, courtBackLeftX, courtBackY, courtBackRightX, courtRightY);
        canvas.drawPrimitive(0, vanishLeftX + courtLeftX >> 1, courtLeftY, courtBackLeftX + courtBackRightX >> 1, courtRightY);
        drawCourtLines(vanishX, hudY);
    }


    // Throws the ball from player to team-mate target, or at the basket the team attacks when target is 0.
    // power is the launch speed upwards (power << 8); the flight time follows from the height to reach,
    // and the aim leads a running receiver by that time. The throw spot is kept in cameraX/cameraY
    // (same formula as passBall) for the 2-or-3-points decision.
    final void movePlayer(int player, int target, int team, int power) {
        int aimZ = 2050;
        if (target != 0) {
            aimZ = players[target].comboCount + 500;
        }
        placeBallNearPlayer(player);
        players[0].comboCount = players[player].comboCount + 950;
        players[0].dribbleCount = power << 8;
        long rise = players[0].dribbleCount + 356;
        long disc = rise * rise - 22784L * (aimZ - players[0].comboCount);
        if (disc < 0) {
            disc = 0;
        }
        int frames = (int) ((rise + GameCanvas.isqrt(disc) + 711) / 712);
        if (frames < 1) {
            frames = 1;
        }
        int aimX = (courtHalfLength - 128) * teams[team].rebounds;
        int aimY = 0;
        if (target != 0) {
            aimX = players[target].homeStreak + (players[target].touchCount * frames >> 4);
            aimY = players[target].pendingEvents + (players[target].passCount * frames >> 4);
        }
        int spread = power << 2;
        aimX += canvas.randomInt(spread << 1) - spread;
        aimY += canvas.randomInt(spread << 1) - spread;
        players[0].touchCount = ((aimX - players[0].homeStreak) << 4) / frames;
        players[0].passCount = ((aimY - players[0].pendingEvents) << 4) / frames;
        players[0].quarter = canvas.absValue(players[0].touchCount);
        players[0].playIndex = canvas.absValue(players[0].passCount);
        players[0].absVelZ = canvas.absValue(players[0].dribbleCount);
        players[0].homeFouls = 0;
        players[0].awayTimeouts = 0;
        players[0].owner = player;
        players[0].passTarget = target;
        players[0].passerIndex = player;
        players[player].catchDelay = 10;
        players[player].holdCounter = 0;
        players[player].homeFouls = 0;
        cameraX = players[player].homeStreak;
        cameraY = (players[player].pendingEvents << 1) / 3;
    }

    // Ground speed of players[index]: |velX| + |velY| >> 6 (about 12 to 17 for a running player, 0 standing).
    final int computeSpeed(int index) {
        return canvas.absValue(players[index].touchCount) + canvas.absValue(players[index].passCount) >> 6;
    }
}
