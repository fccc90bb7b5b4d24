package Basketball;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    boolean humanControlled;
    boolean clockRunning;
    boolean blocked;
    boolean computerMode;

    int kickoffX;

    int ballControl;
    int activeTeam2;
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
    int ballHeldBy;
    int ballHeld2;
    int defaultShotClock;
    int benchSlot;
    int bestIndex;
    int bestCount;
    int fatigueLevel;

    int particleCount;
    int particleLife;
    String particleImage;

    int bannerTimer;
    int bannerOffset;

    int animPhase;

    int bonusTime;

    int playPhase;




    final void advanceFrame() {
        animPhase += 2;
        if (animPhase > 10) {
            animPhase = 0;
        }
    }

    final void shakeParticles() {
        if (particleTimer > 0) {
            for (int i = 1; i < this.particleCount; i++) {
                particles[i].velX = ((this.particles[(i - 1)].x - this.particles[i].x) >> 1) + canvas.randomInt(particleLife);
                particles[i].velY = ((this.particles[(i - 1)].y - this.particles[i].y) >> 1) + canvas.randomInt(particleLife);

                particles[i].x += this.particles[i].velX;
                particles[i].y += this.particles[i].velY;
            }
            particleTimer--;
        }
    }

    final void updatePlayerPhysics(int i, int team) {
        if (this.players[i].onScreen) {
            players[i].homeStreak += (this.players[i].touchCount >> 4);
            players[i].comboCount += (this.players[i].dribbleCount >> 4);
            players[i].pendingEvents += (this.players[i].passCount >> 4);
        } else {
            players[i].homeStreak += (this.players[i].touchCount >> 2);
            players[i].comboCount += (this.players[i].dribbleCount >> 2);
            players[i].pendingEvents += (this.players[i].passCount >> 2);
        }

        if (canPass && (i != 0) && (i == this.players[0].activeIndex) && (i != this.players[0].inbounder)) {
            if (this.players[i].homeStreak > this.courtHalfLength - this.ballRadius) {
                this.players[i].homeStreak = (this.courtHalfLength - this.ballRadius);
            }
            if (this.players[i].homeStreak < -this.courtHalfLength + this.ballRadius) {
                this.players[i].homeStreak = (-this.courtHalfLength + this.ballRadius);
            }
            if (this.players[i].pendingEvents > this.courtHalfHeight - this.ballRadius) {
                this.players[i].pendingEvents = (this.courtHalfHeight - this.ballRadius);
            }
            if (this.players[i].pendingEvents < -this.courtHalfHeight + this.ballRadius) {
                this.players[i].pendingEvents = (-this.courtHalfHeight + this.ballRadius);
            }

        }

        if (this.players[i].cooldown > 0) {
            players[i].cooldown -= 1;
        }
        if (this.players[i].comboCount <= 0) {
            this.players[i].shotMode = 0;

            if (i == 0) {
                this.players[i].awayStreak = 0;
                this.players[i].lastComboCount = 0;
            }
            this.players[i].comboCount = 0;

            if (this.players[i].cooldown < 1) {
                if (i == this.teams[team].assists) {
                    this.players[i].touchCount -= (this.players[i].touchCount >> 1);
                    this.players[i].passCount -= (this.players[i].passCount >> 1);
                } else {
                    players[i].touchCount -= ((this.players[i].touchCount >> 1) + canvas.sign((long) this.players[i].touchCount));
                    players[i].passCount -= ((this.players[i].passCount >> 1) + canvas.sign((long) this.players[i].passCount));
                }
            }

            if (i == 0) {
                this.players[i].dribbleCount = -(this.players[i].dribbleCount >> 1);
                if ((this.computerMode & (this.players[0].inbounder == 0)) && (canvas.absValue(this.players[i].dribbleCount) < 10)) {
                    if ((this.teams[0].steals > 0) | (this.teams[1].steals > 0)) {
                        this.passTimer = 2;
                        if (this.players[0].owner > 11) {
                            this.players[0].owner = 1;
                            this.teams[1].steals -= 1;
                            this.teams[1].blocks -= 1;
                        } else {
                            this.players[0].owner = 12;
                            this.teams[0].steals -= 1;
                            this.teams[0].blocks -= 1;
                        }
                    }
                    this.computerMode = false;
                }
            } else {
                this.players[i].dribbleCount = 0;
            }

            this.players[i].quarter = canvas.absValue(this.players[i].touchCount);
            this.players[i].absVelZ = canvas.absValue(this.players[i].dribbleCount);
            this.players[i].playIndex = canvas.absValue(this.players[i].passCount);

            if (this.players[i].quarter < 64) {
                this.players[i].touchCount = 0;
                this.players[i].quarter = 0;
            }
            if (this.players[i].playIndex < 64) {
                this.players[i].passCount = 0;
                this.players[i].playIndex = 0;
            }
            if (this.players[i].absVelZ < 512) {
                this.players[i].dribbleCount = 0;
                this.players[i].absVelZ = 0;
            }
        } else {
            // gravity while airborne
            this.players[i].dribbleCount -= 712;

            this.players[i].absVelZ = canvas.absValue(this.players[i].dribbleCount);
        }

        this.players[i].onScreen = ((canvas.absValue(this.players[i].homeStreak - this.camX) < 1550) & (canvas.absValue(this.players[i].pendingEvents - this.awayCourtX) < 2650));
    }

    final void applyJoystickMovement(int i, int team) {
        if (this.players[i].comboCount <= 1) {
            if (this.players[i].awayStreak > 0) {
                players[i].touchCount += (this.players[i].screenHeight - (this.teams[team].rebounds << 5));
            } else if (this.players[i].awayStreak < 0) {
                players[i].touchCount += (-this.players[i].screenHeight - (this.teams[team].rebounds << 5));
            }

            if (this.players[i].lastComboCount > 0) {
                players[i].passCount += this.players[i].screenHeight;
            } else if (this.players[i].lastComboCount < 0) {
                players[i].passCount -= this.players[i].screenHeight;
            }
        }
    }

    final void advanceBannerTimer() {
        if (this.bannerTimer != 0) {
            this.bannerOffset += 8;
        }
    }

    final void updatePlayerRange(int team, int rangeStart, int rangeEnd) {
        if (teams[team].assists == -1) {
            this.fatigueLevel = this.defaultShotClock;
        } else {
            this.fatigueLevel = 50;
        }

        if (rangeStart == 23) {
            for (int slot = rangeStart; slot <= rangeEnd; slot++) {
                this.players[slot].turnovers = (this.players[0].homeStreak + (this.players[0].touchCount >> 2) - this.players[slot].homeStreak);
                this.players[slot].blocks = (this.players[0].pendingEvents + (this.players[0].passCount >> 2) - this.players[slot].pendingEvents);
            }
        } else {
            findNearestOpponents(team, rangeStart, rangeEnd);
        }

        for (int slot = rangeStart; slot <= rangeEnd; slot++) {
            if ((this.players[slot].isActive | (this.activeTeam2 == team)) && this.players[slot].isPaused) {
                updateActor(slot, team);
                updatePlayerPhysics(slot, team);
            }
        }
    }

    final void drawHud() {
        this.canvas.brush.setColor(0);
        this.canvas.drawPrimitive(2, 0, 0, this.canvas.canvasWidth, 32);

        this.canvas.drawRoundPrimitive(4, 0, this.canvas.canvasHeight - 40, 46, 39, 20, 20);
        this.canvas.brush.setColor(255, 255, 255);
        this.canvas.drawRoundPrimitive(3, 0, this.canvas.canvasHeight - 40, 46, 39, 20, 20);

        this.canvas.drawPrimitive(0, 0, 32, this.canvas.canvasWidth, 32);
        this.canvas.setFontStyle(64, 1, 8);

        if (this.teams[0].rebounds < 0) {
            drawPlayerNumber(this.teams[1].position, 17, 1, 0);
            drawPlayerNumber(this.teams[0].position, 88, 1, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[1].fouls).append(" - ").append(this.teams[0].fouls).toString(), 0);
        } else {
            drawPlayerNumber(this.teams[0].position, 17, 2, 0);
            drawPlayerNumber(this.teams[1].position, 88, 2, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[0].fouls).append(" - ").append(this.teams[1].fouls).toString(), 0);
        }

        int x0 = 0;
        int y = this.canvas.canvasHeight - 9;
        int x = 3;

        this.canvas.brush.setColor(255, 255, 255);
        this.canvas.drawTextAligned(0, x, y, new StringBuffer().append(this.quarter + 1).append(" ").append(formatTime((long) (this.gameTime - this.gameClock), 1, 2)).toString(), 1);

        int secondsLeft;
        secondsLeft = Integer.parseInt(formatTime((long) this.shotClock, 2, 2));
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

        int startPlayers = 0;

        if ((teamStats[0][1] > 0) | (teamStats[1][1] > 0)) {
            this.canvas.brush.setColor(255, 255, 255);
            String stats = "";

            if (teamStats[0][1] > 0) {
                stats = new StringBuffer().append("S:").append(court.players[0][(teamStats[0][0] - 1)].defense).append("/").append(court.players[0][(teamStats[0][1] - 1)].defense).toString();
            } else if (teamStats[1][1] > 0) {
                stats = new StringBuffer().append("S:").append(court.players[1][(teamStats[1][0] - 1)].defense).append("/").append(court.players[1][(teamStats[1][1] - 1)].defense).toString();
            }

            this.canvas.drawTextAligned(1, this.canvas.canvasWidth - 5, this.canvas.canvasHeight - 24, stats, -1);

            if (this.bestCount > 0) {
                startPlayers = this.bestIndex;
            } else if (this.redCardPlayer > 0) {
                this.statusText = new StringBuffer().append(" ").append(this.canvas.messages[88]).toString();

                this.canvas.brush.setColor(255, 0, 0);

                this.canvas.drawPrimitive(2, this.canvas.canvasWidth - 15, this.canvas.canvasHeight - 20, 10, 15);
                startPlayers = this.redCardPlayer;
            } else if (this.activeDefender > 0) {
                this.statusText = new StringBuffer().append(" ").append(this.canvas.messages[89]).toString();

                this.canvas.brush.setColor(255, 200, 0);

                this.canvas.drawPrimitive(2, this.canvas.canvasWidth - 15, this.canvas.canvasHeight - 20, 10, 15);
                startPlayers = this.activeDefender;
            }
        }

        if (startPlayers == 0) {
            this.statusText = "";

            if ((this.resetDelay > 0) & (this.resetDelay < 15)) {
                this.canvas.drawSprite(9, this.canvas.canvasWidth - 5, 5, this.canvas.anchorBottomRight);
            }
            startPlayers = this.players[0].owner;
        }

        if (startPlayers != 0) {
            if (this.bestCount != 0) {
                this.statusText = "";

                int rowY = 0;
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, 52, new StringBuffer().append(court.players[this.players[startPlayers].playerCount][(this.teamStats[this.players[startPlayers].playerCount][1] - 1)].defense).append(" ").append(court.players[this.players[startPlayers].playerCount][(this.teamStats[this.players[startPlayers].playerCount][1] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(0, 255, 0);
                drawCross(1, 13, 52);

                rowY = 52 - this.canvas.fontHeightCache;

                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, rowY, new StringBuffer().append(court.players[this.players[startPlayers].playerCount][(this.teamStats[this.players[startPlayers].playerCount][0] - 1)].defense).append(" ").append(court.players[this.players[startPlayers].playerCount][(this.teamStats[this.players[startPlayers].playerCount][0] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(255, 0, 0);
                drawCross(-1, 0, rowY);
            } else {
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, this.canvas.canvasWidth - 4, this.canvas.canvasHeight - 9, new StringBuffer().append(this.players[startPlayers].messageText).append(" ").append(this.players[startPlayers].zIndex).append(this.statusText).toString(), -1);
            }
        }
        if (this.blocked) {
            this.canvas.brush.translate(this.canvas.canvasWidth - 45, 0);
            for (int team = 0; team < 2; team++) {
                for (int slot = 0; slot < 5; slot++) {
                    if (slot < this.teams[team].minutes) {
                        if (this.teams[team].injured[slot]) {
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

    final void drawStaminaBar(int i) {
        int x = players[i].screenX - 2 - (players[i].pointsThisQuarter << 4);

        if (players[i].stamina > 0) {
            if (players[i].stamina < 15) {
                canvas.brush.setColor(0, 255, 0);

                canvas.drawPrimitive(2, x, players[i].shotClockLimit - 35, 4, 35);
            } else {
                canvas.brush.setColor(255, 0, 0);

                canvas.drawPrimitive(2, x, players[i].shotClockLimit - (players[i].stamina - 15 << 1), 4, players[i].stamina - 15 << 1);
            }

            canvas.brush.setColor(0, 0, 0);

            canvas.drawPrimitive(1, x, players[i].shotClockLimit - 35, 4, 35);
        }
    }

    final void resetPlayerState(int i, int mode) {
        players[i].highlightCount = 0;
        players[i].lastShotTime = 0;
        players[i].cameraDistance = mode;
    }

    final void setupScreen(String imageName, int params, int height) {
        particleLife = height;
        particleTimer = params;
        particleImage = imageName;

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

    final void decideAction(int i, int team) {
        int spare = 0;

        this.passTimer = 1;
        this.teams[team].turnovers += 1;

        if (this.teams[team].turnovers > this.bonusTime) {
            this.passTimer = 2;
            this.teams[(1 - team)].blocks = 1;
        }

        if (canvas.randomInt(100) > 95) {
            this.players[this.players[0].activeIndex].screenHeight -= 100;

            if (this.players[this.players[0].activeIndex].screenHeight < 200) {
                this.players[this.players[0].activeIndex].screenHeight = 200;
                this.players[this.players[0].activeIndex].fouled = 1;
            }

            if (canvas.randomInt(100) > 25) {
                updateShotCount(i, team);
            }
            return;
        }

        if (canvas.randomInt(100) > 50) {
            updateShotCount(i, team);
        }
    }

    final void setupPossession(int mode) {
        this.playPhase = 0;
        findBestShooter();

        setFormationOffsets(0);
        setFormationOffsets(1);

        int diff = 0;

        if (this.teams[0].assists == -1) {
            diff = (this.teams[1].fouls - this.teams[0].fouls);
        } else if (this.teams[1].assists == -1) {
            diff = (this.teams[0].fouls - this.teams[1].fouls);
        }

        this.defaultShotClock = (50 - ((this.court.fouls + diff) << 3));

        this.elapsedTicks = 0;
        this.resetDelay = 30;
        this.clockRunning = false;
        this.ballControl = (10 * this.ballHeldBy);
        this.ballHeld2 = 0;
        this.passTimer = 0;
        this.redCardPlayer = 0;
        this.activeDefender = 0;
        this.foulTimer = 0;
        this.cursorPos = 0;

        if (checkSteal() == 1) {
            return;
        }
        players[0].homeStreak = 0;
        players[0].comboCount = 0;
        players[0].pendingEvents = 0;
        players[0].touchCount = 0;
        players[0].dribbleCount = 0;
        players[0].passCount = 0;

        this.ballHeldBy = 0;
        resetPlayers();
        this.ballHeld2 = (4 * this.ballHeldBy);

        for (int team = 0; team <= 1; team++) {
            if (this.teams[team].assists != -1) {
                this.teams[team].assists = -2;
            }

            if (mode == 1) {
                for (int slot = 1; slot < 12; slot++) {
                    this.players[(slot + 11 * team)].homeStreak = (canvas.randomInt(10) - 5 << 5);
                    this.players[(slot + 11 * team)].pendingEvents = (-this.awayOffset - (this.players[slot].shotClock << 7) + (canvas.randomInt(10) - 5 << 5));
                    resetPlayerState(slot + 11 * team, this.defaultFrame);
                }

            } else if (mode == 2) {
                for (int slot = 1; slot < 12; slot++) {
                    this.players[(slot + 11 * team)].homeStreak = this.teams[team].formation.homeScores[slot];
                    this.players[(slot + 11 * team)].pendingEvents = this.teams[team].formation.awayScores[slot];
                    this.players[(slot + 11 * team)].touchCount = 0;
                    this.players[(slot + 11 * team)].passCount = 0;
                    this.players[(slot + 11 * team)].awayStreak = 0;
                    this.players[(slot + 11 * team)].lastComboCount = 0;

                    if (this.players[(slot + 11 * team)].homeStreak * this.teams[team].rebounds > 0) {
                        this.players[(slot + 11 * team)].homeStreak = (-this.players[(slot + 11 * team)].homeStreak);
                    }
                    resetPlayerState(slot + 11 * team, this.defaultFrame);
                }
            }

            this.players[23].homeStreak = this.players[0].homeStreak;
            this.players[23].pendingEvents = this.players[0].pendingEvents + (this.ballRadius >> 1);

            if (canvas.sign((long) this.ballControl) == -this.teams[team].rebounds) {
                this.benchSlot = 5;

                while (!this.players[(this.benchSlot + 11 * team)].isPaused) {
                    this.benchSlot -= 1;
                }

                this.players[0].inbounder = 23;

                if (mode == 1) {
                    this.players[(this.benchSlot + 11 * team)].pendingEvents = (-this.courtHalfLength + this.awayOffset);
                }
            }
        }

        this.computerMode = false;
    }

    final void startNextPlay() {
        this.playPhase = 0;
        this.computerMode = false;
        resetPlayers();

        this.canvas.clearAllKeys();

        int next = 0;
        int opp = 1 - this.players[this.players[0].owner].playerCount;

        this.players[0].passerIndex = 0;
        this.players[0].activeIndex = 0;

        if (canvas.absValue(this.ballHeld2) == 1) {
            while ((!this.players[next].isPaused) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].shots[2] != 0) {
                    next = this.teams[opp].shots[2];
                }

                if (this.teams[opp].shots[1] != 0) {
                    next = this.teams[opp].shots[1];
                }
            }

            this.players[0].homeStreak = this.kickoffX;
            this.players[0].comboCount = 0;

            this.players[0].pendingEvents = ((this.courtHalfHeight - 32) * canvas.sign((long) this.players[0].pendingEvents));
        }

        if (canvas.absValue(this.ballHeld2) == 2) {
            while ((!this.players[next].isPaused) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].shots[2] != 0) {
                    next = this.teams[opp].shots[2];
                }

                if (this.teams[opp].shots[1] != 0) {
                    next = this.teams[opp].shots[1];
                }
            }

            this.players[0].homeStreak = (canvas.sign((long) this.players[0].homeStreak) * this.courtHalfLength);
            this.players[0].comboCount = 0;

            this.players[0].pendingEvents = 0;
        }

        if (canvas.absValue(this.ballHeld2) == 4) {
            while ((!this.players[next].isPaused) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].shots[2] != 0) {
                    next = this.teams[opp].shots[2];
                }

                if (this.teams[opp].shots[1] != 0) {
                    next = this.teams[opp].shots[1];
                }
            }

            this.players[0].homeStreak = this.kickoffX;
            this.players[0].comboCount = 0;

            this.players[0].pendingEvents = ((this.courtHalfHeight - 32) * canvas.sign((long) (this.players[0].pendingEvents + 1)));
        }

        if (canvas.absValue(this.ballHeld2) == 5) {
            this.computerMode = true;
            int count = 0;

            while ((!this.players[next].isPaused) | (next == 0)) {
                next = 1 + opp * 11 + count;
                count++;
            }

            this.players[0].homeStreak = ((this.courtHalfHeight + this.ballRadius) * this.teams[opp].rebounds);
            this.players[0].comboCount = 0;

            this.players[0].pendingEvents = 0;

            for (int team = 0; team <= 1; team++) {
                for (int slot = 1; slot < 12; slot++) {
                    if (this.players[(slot + 11 * team)].isPaused) {
                        this.players[(slot + 11 * team)].homeStreak = (canvas.sign((long) this.players[0].homeStreak) * (this.courtHalfLength - this.courtHalfHeight));
                        this.players[(slot + 11 * team)].pendingEvents = 0;
                    }
                }
            }

            int defender = 1 + (1 - opp) * 11;
            this.players[defender].homeStreak = ((this.courtHalfLength - (this.courtBottom >> 1)) * this.teams[opp].rebounds);
            this.players[defender].comboCount = 0;

            this.players[defender].pendingEvents = 0;

        }

        if (this.teams[0].assists > -1) {
            this.teams[0].assists = -2;
        }

        if (this.teams[1].assists > -1) {
            this.teams[1].assists = -2;
        }

        this.players[0].touchCount = 0;
        this.players[0].dribbleCount = 0;
        this.players[0].passCount = 0;

        this.players[0].inbounder = next;

        this.players[next].shotReady = false;
        this.players[next].wait = 0;
        this.players[next].stamina = 0;

        resetPlayerState(next, this.defaultFrame);
        this.ballControl = this.ballHeld2;
        this.ballHeld2 = 0;
        this.passTimer = 0;

        this.resetDelay = 30;
        this.clockRunning = false;
    }

    final void spawnPlayer(int team, int index, int rank, int startX, int startY) {
        this.players[index] = null;

        this.players[index] = new BasketballGameState();

        this.players[index].screenHeight = 400;

        this.players[index].reach = (50 + rank * 50);

        this.players[index].shotClock = index - team * 11;
        this.players[index].lineupSize = index;
        this.players[index].homeStreak = startX;
        this.players[index].comboCount = 0;
        this.players[index].pendingEvents = startY;
        this.players[index].touchCount = 0;
        this.players[index].dribbleCount = 0;
        this.players[index].passCount = 0;
        this.players[index].quarter = 0;
        this.players[index].absVelZ = 0;
        this.players[index].playIndex = 0;
        this.players[index].pointsThisQuarter = this.teams[team].rebounds;
        this.players[index].pointsLastQuarter = 0;
        this.players[index].highlightCount = 0;
        this.players[index].lastShotTime = 0;
        this.players[index].cameraDistance = this.defaultFrame;
        this.players[index].wait = 0;
        this.players[index].stamina = 0;

        this.players[index].playerCount = team;
        this.players[index].isPaused = true;
    }

    final void showBanner(int duration) {
        Graphics graphics;
        (graphics = canvas.imgs[500].getGraphics()).drawImage(this.canvas.offscreen, 0, 0, this.canvas.anchorDefault);
        graphics.setColor(255, 200, 0);
        graphics.drawRect(0, 0, this.canvas.canvasWidth - 1, this.canvas.canvasHeight - 1);
        graphics.drawRect(1, 1, this.canvas.canvasWidth - 3, this.canvas.canvasHeight - 3);

        this.bannerTimer = duration;
        this.bannerOffset = 0;
    }

    final void createBannerImage() {
        this.canvas.imgs[500] = Image.createImage(this.canvas.canvasWidth, this.canvas.canvasHeight);
    }

    final void computeDrawPosition(int idx, int src) {
        players[idx].targetX =
            (
                players[src].homeStreak
                + (players[src].touchCount >> 2)
                + (teams[players[src].playerCount].rebounds << 8)
            );
        players[idx].foulLimit =
            (
                players[src].pendingEvents
                + (players[src].passCount >> 2)
                - (canvas.sign((long) (players[src].pendingEvents >> 9)) << 8)
            );
    }

    final void passBall(int idx, int team) {
        if (players[idx].comboCount < 10) {
            if (players[idx].shotMode == 1) {
                // aim at the hoop on the side the player faces
                int dx = ((courtHalfLength - 128) * players[idx].pointsThisQuarter) - players[idx].homeStreak;
                int dy = (0 - players[idx].pendingEvents);

                players[idx].dribbleCount = 5500;
                players[idx].touchCount = dx * 3 / 2;
                players[idx].passCount = dy * 3 / 2;
            } else {
                players[idx].dribbleCount = 4500;
            }

            this.cameraX = this.players[idx].homeStreak;
            this.cameraY = ((this.players[idx].pendingEvents << 1) / 3);
            players[idx].comboCount = 10;
        }
    }

    final void stealBall(int idx, int team) {
        this.teams[team].points = 10;

        passBall(idx, team);

        players[idx].touchCount = ((players[0].homeStreak + (players[0].touchCount >> 1) - players[idx].homeStreak) >> 1);
        players[idx].passCount = ((players[0].pendingEvents + (players[0].passCount >> 1) - players[idx].pendingEvents) >> 1);
        players[idx].pointsThisQuarter = canvas.sign((long) players[idx].touchCount);
        players[idx].pointsLastQuarter = canvas.sign((long) players[idx].passCount);
        players[idx].quarter = canvas.absValue(players[idx].touchCount);
        players[idx].absVelZ = canvas.absValue(players[idx].dribbleCount);
        players[idx].playIndex = canvas.absValue(players[idx].passCount);
    }

    final void drawParticles() {
        if (this.particleTimer > 0) {
            int textColor = this.canvas.brush.getColor();

            // the trail, faded toward black, under the leading text
            for (int i = this.particleCount - 1; i > 0; i--) {
                this.canvas.brush.setColor(this.particles[i].color);
                this.canvas.drawTextAligned(0, this.particles[i].x, this.particles[i].y, this.particleImage, 0);
            }

            this.canvas.brush.setColor(textColor);
            this.canvas.drawTextAligned(0, this.particles[0].x, this.particles[0].y, this.particleImage, 0);
        }
    }

    final void drawCross(int dir, int x, int y) {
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
}
