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
            players[i].posX += (this.players[i].velX >> 4);
            players[i].height += (this.players[i].velZ >> 4);
            players[i].posY += (this.players[i].velY >> 4);
        } else {
            players[i].posX += (this.players[i].velX >> 2);
            players[i].height += (this.players[i].velZ >> 2);
            players[i].posY += (this.players[i].velY >> 2);
        }

        if (humanControlled && (i != 0) && (i == this.players[0].activeIndex) && (i != this.players[0].targetIndex)) {
            if (this.players[i].posX > this.courtHalfLength - this.ballRadius) {
                this.players[i].posX = (this.courtHalfLength - this.ballRadius);
            }
            if (this.players[i].posX < -this.courtHalfLength + this.ballRadius) {
                this.players[i].posX = (-this.courtHalfLength + this.ballRadius);
            }
            if (this.players[i].posY > this.courtHalfHeight - this.ballRadius) {
                this.players[i].posY = (this.courtHalfHeight - this.ballRadius);
            }
            if (this.players[i].posY < -this.courtHalfHeight + this.ballRadius) {
                this.players[i].posY = (-this.courtHalfHeight + this.ballRadius);
            }

        }

        if (this.players[i].cooldown > 0) {
            players[i].cooldown -= 1;
        }
        if (this.players[i].height <= 0) {
            this.players[i].state = 0;

            if (i == 0) {
                this.players[i].joyX = 0;
                this.players[i].joyY = 0;
            }
            this.players[i].height = 0;

            if (this.players[i].cooldown < 1) {
                if (i == this.teams[team].ballState) {
                    this.players[i].velX -= (this.players[i].velX >> 1);
                    this.players[i].velY -= (this.players[i].velY >> 1);
                } else {
                    players[i].velX -= ((this.players[i].velX >> 1) + canvas.sign((long) this.players[i].velX));
                    players[i].velY -= ((this.players[i].velY >> 1) + canvas.sign((long) this.players[i].velY));
                }
            }

            if (i == 0) {
                this.players[i].velZ = -(this.players[i].velZ >> 1);
                if ((this.computerMode & (this.players[0].targetIndex == 0)) && (canvas.absValue(this.players[i].velZ) < 10)) {
                    if ((this.teams[0].timeouts > 0) | (this.teams[1].timeouts > 0)) {
                        this.passTimer = 2;
                        if (this.players[0].ballHolder > 11) {
                            this.players[0].ballHolder = 1;
                            this.teams[1].timeouts -= 1;
                            this.teams[1].pending -= 1;
                        } else {
                            this.players[0].ballHolder = 12;
                            this.teams[0].timeouts -= 1;
                            this.teams[0].pending -= 1;
                        }
                    }
                    this.computerMode = false;
                }
            } else {
                this.players[i].velZ = 0;
            }

            this.players[i].absVelX = canvas.absValue(this.players[i].velX);
            this.players[i].absVelZ = canvas.absValue(this.players[i].velZ);
            this.players[i].absVelY = canvas.absValue(this.players[i].velY);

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

        this.players[i].onScreen = ((canvas.absValue(this.players[i].posX - this.camX) < 1550) & (canvas.absValue(this.players[i].posY - this.awayCourtX) < 2650));
    }

    final void applyJoystickMovement(int i, int team) {
        if (this.players[i].height <= 1) {
            if (this.players[i].joyX > 0) {
                players[i].velX += (this.players[i].speed - (this.teams[team].dir << 5));
            } else if (this.players[i].joyX < 0) {
                players[i].velX += (-this.players[i].speed - (this.teams[team].dir << 5));
            }

            if (this.players[i].joyY > 0) {
                players[i].velY += this.players[i].speed;
            } else if (this.players[i].joyY < 0) {
                players[i].velY -= this.players[i].speed;
            }
        }
    }

    final void advanceBannerTimer() {
        if (this.bannerTimer != 0) {
            this.bannerOffset += 8;
        }
    }

    final void updatePlayerRange(int team, int rangeStart, int rangeEnd) {
        if (teams[team].ballState == -1) {
            this.fatigueLevel = this.defaultShotClock;
        } else {
            this.fatigueLevel = 50;
        }

        if (rangeStart == 23) {
            for (int slot = rangeStart; slot <= rangeEnd; slot++) {
                this.players[slot].relX = (this.players[0].posX + (this.players[0].velX >> 2) - this.players[slot].posX);
                this.players[slot].relY = (this.players[0].posY + (this.players[0].velY >> 2) - this.players[slot].posY);
            }
        } else {
            findNearestOpponents(team, rangeStart, rangeEnd);
        }

        for (int slot = rangeStart; slot <= rangeEnd; slot++) {
            if ((this.players[slot].isActive | (this.activeTeam2 == team)) && this.players[slot].alive) {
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

        if (this.teams[0].dir < 0) {
            drawPlayerNumber(this.teams[1].colorIndex, 17, 1, 0);
            drawPlayerNumber(this.teams[0].colorIndex, 88, 1, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[1].points).append(" - ").append(this.teams[0].points).toString(), 0);
        } else {
            drawPlayerNumber(this.teams[0].colorIndex, 17, 2, 0);
            drawPlayerNumber(this.teams[1].colorIndex, 88, 2, 0);
            this.canvas.drawTextAligned(1, 52, 17, new StringBuffer().append(this.teams[0].points).append(" - ").append(this.teams[1].points).toString(), 0);
        }

        int x0 = 0;
        int y = this.canvas.canvasHeight - 9;
        int x = 3;

        this.canvas.brush.setColor(255, 255, 255);
        this.canvas.drawTextAligned(0, x, y, new StringBuffer().append(this.colCursor + 1).append(" ").append(formatTime((long) (this.gameTime - this.gameClock), 1, 2)).toString(), 1);

        int secondsLeft;
        secondsLeft = Integer.parseInt(formatTime((long) this.gameTimeRemaining, 2, 2));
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
                stats = new StringBuffer().append("S:").append(court.players[0][(teamStats[0][0] - 1)].points).append("/").append(court.players[0][(teamStats[0][1] - 1)].points).toString();
            } else if (teamStats[1][1] > 0) {
                stats = new StringBuffer().append("S:").append(court.players[0][(teamStats[1][0] - 1)].points).append("/").append(court.players[1][(teamStats[1][1] - 1)].points).toString();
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
            startPlayers = this.players[0].ballHolder;
        }

        if (startPlayers != 0) {
            if (this.bestCount != 0) {
                this.statusText = "";

                int rowY = 0;
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, 52, new StringBuffer().append(court.players[this.players[startPlayers].team][(this.teamStats[this.players[startPlayers].team][1] - 1)].points).append(" ").append(court.players[this.players[startPlayers].team][(this.teamStats[this.players[startPlayers].team][1] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(0, 255, 0);
                drawCross(1, 13, 52);

                rowY = 52 - this.canvas.fontHeightCache;

                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, 15, rowY, new StringBuffer().append(court.players[this.players[startPlayers].team][(this.teamStats[this.players[startPlayers].team][0] - 1)].points).append(" ").append(court.players[this.players[startPlayers].team][(this.teamStats[this.players[startPlayers].team][0] - 1)].name).append(this.statusText).toString(), 1);

                this.canvas.brush.setColor(255, 0, 0);
                drawCross(-1, 0, rowY);
            } else {
                this.canvas.brush.setColor(255, 255, 255);
                this.canvas.drawTextAligned(1, this.canvas.canvasWidth - 4, this.canvas.canvasHeight - 9, new StringBuffer().append(this.players[startPlayers].name).append(" ").append(this.players[startPlayers].number).append(this.statusText).toString(), -1);
            }
        }
        if (this.blocked) {
            this.canvas.brush.translate(this.canvas.canvasWidth - 45, 0);
            for (int team = 0; team < 2; team++) {
                for (int slot = 0; slot < 5; slot++) {
                    if (slot < this.teams[team].foulCount) {
                        if (this.teams[team].foulFlags[slot]) {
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
        int x = players[i].screenX - 2 - (players[i].facingX << 4);

        if (players[i].stamina > 0) {
            if (players[i].stamina < 15) {
                canvas.brush.setColor(0, 255, 0);

                canvas.drawPrimitive(2, x, players[i].screenY - 35, 4, 35);
            } else {
                canvas.brush.setColor(255, 0, 0);

                canvas.drawPrimitive(2, x, players[i].screenY - (players[i].stamina - 15 << 1), 4, players[i].stamina - 15 << 1);
            }

            canvas.brush.setColor(0, 0, 0);

            canvas.drawPrimitive(1, x, players[i].screenY - 35, 4, 35);
        }
    }

    final void resetPlayerState(int i, int mode) {
        players[i].shotTicks = 0;
        players[i].passTicks = 0;
        players[i].moveMode = mode;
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
        this.teams[team].stallCount += 1;

        if (this.teams[team].stallCount > this.bonusTime) {
            this.passTimer = 2;
            this.teams[(1 - team)].pending = 1;
        }

        if (canvas.randomInt(100) > 95) {
            this.players[this.players[0].activeIndex].speed -= 100;

            if (this.players[this.players[0].activeIndex].speed < 200) {
                this.players[this.players[0].activeIndex].speed = 200;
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

        if (this.teams[0].ballState == -1) {
            diff = (this.teams[1].points - this.teams[0].points);
        } else if (this.teams[1].ballState == -1) {
            diff = (this.teams[0].points - this.teams[1].points);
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
        players[0].posX = 0;
        players[0].height = 0;
        players[0].posY = 0;
        players[0].velX = 0;
        players[0].velZ = 0;
        players[0].velY = 0;

        this.ballHeldBy = 0;
        resetPlayers();
        this.ballHeld2 = (4 * this.ballHeldBy);

        for (int team = 0; team <= 1; team++) {
            if (this.teams[team].ballState != -1) {
                this.teams[team].ballState = -2;
            }

            if (mode == 1) {
                for (int slot = 1; slot < 12; slot++) {
                    this.players[(slot + 11 * team)].posX = (canvas.randomInt(10) - 5 << 5);
                    this.players[(slot + 11 * team)].posY = (-this.awayOffset - (this.players[slot].slot << 7) + (canvas.randomInt(10) - 5 << 5));
                    resetPlayerState(slot + 11 * team, this.defaultFrame);
                }

            } else if (mode == 2) {
                for (int slot = 1; slot < 12; slot++) {
                    this.players[(slot + 11 * team)].posX = this.teams[team].formation.offsetX[slot];
                    this.players[(slot + 11 * team)].posY = this.teams[team].formation.offsetY[slot];
                    this.players[(slot + 11 * team)].velX = 0;
                    this.players[(slot + 11 * team)].velY = 0;
                    this.players[(slot + 11 * team)].joyX = 0;
                    this.players[(slot + 11 * team)].joyY = 0;

                    if (this.players[(slot + 11 * team)].posX * this.teams[team].dir > 0) {
                        this.players[(slot + 11 * team)].posX = (-this.players[(slot + 11 * team)].posX);
                    }
                    resetPlayerState(slot + 11 * team, this.defaultFrame);
                }
            }

            this.players[23].posX = this.players[0].posX;
            this.players[23].posY = this.players[0].posY + (this.ballRadius >> 1);

            if (canvas.sign((long) this.ballControl) == -this.teams[team].dir) {
                this.benchSlot = 5;

                while (!this.players[(this.benchSlot + 11 * team)].alive) {
                    this.benchSlot -= 1;
                }

                this.players[0].targetIndex = 23;

                if (mode == 1) {
                    this.players[(this.benchSlot + 11 * team)].posY = (-this.courtHalfLength + this.awayOffset);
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
        int opp = 1 - this.players[this.players[0].ballHolder].team;

        this.players[0].passerIndex = 0;
        this.players[0].activeIndex = 0;

        if (canvas.absValue(this.ballHeld2) == 1) {
            while ((!this.players[next].alive) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].forced[2] != 0) {
                    next = this.teams[opp].forced[2];
                }

                if (this.teams[opp].forced[1] != 0) {
                    next = this.teams[opp].forced[1];
                }
            }

            this.players[0].posX = this.kickoffX;
            this.players[0].height = 0;

            this.players[0].posY = ((this.courtHalfHeight - 32) * canvas.sign((long) this.players[0].posY));
        }

        if (canvas.absValue(this.ballHeld2) == 2) {
            while ((!this.players[next].alive) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].forced[2] != 0) {
                    next = this.teams[opp].forced[2];
                }

                if (this.teams[opp].forced[1] != 0) {
                    next = this.teams[opp].forced[1];
                }
            }

            this.players[0].posX = (canvas.sign((long) this.players[0].posX) * this.courtHalfLength);
            this.players[0].height = 0;

            this.players[0].posY = 0;
        }

        if (canvas.absValue(this.ballHeld2) == 4) {
            while ((!this.players[next].alive) | (next == 0)) {
                next = 2 + opp * 11 + canvas.randomInt(7);
                if (this.teams[opp].forced[2] != 0) {
                    next = this.teams[opp].forced[2];
                }

                if (this.teams[opp].forced[1] != 0) {
                    next = this.teams[opp].forced[1];
                }
            }

            this.players[0].posX = this.kickoffX;
            this.players[0].height = 0;

            this.players[0].posY = ((this.courtHalfHeight - 32) * canvas.sign((long) (this.players[0].posY + 1)));
        }

        if (canvas.absValue(this.ballHeld2) == 5) {
            this.computerMode = true;
            int count = 0;

            while ((!this.players[next].alive) | (next == 0)) {
                next = 1 + opp * 11 + count;
                count++;
            }

            this.players[0].posX = ((this.courtHalfHeight + this.ballRadius) * this.teams[opp].dir);
            this.players[0].height = 0;

            this.players[0].posY = 0;

            for (int team = 0; team <= 1; team++) {
                for (int slot = 1; slot < 12; slot++) {
                    if (this.players[(slot + 11 * team)].alive) {
                        this.players[(slot + 11 * team)].posX = (canvas.sign((long) this.players[0].posX) * (this.courtHalfLength - this.courtHalfHeight));
                        this.players[(slot + 11 * team)].posY = 0;
                    }
                }
            }

            int defender = 1 + (1 - opp) * 11;
            this.players[defender].posX = ((this.courtHalfLength - (this.courtBottom >> 1)) * this.teams[opp].dir);
            this.players[defender].height = 0;

            this.players[defender].posY = 0;

        }

        if (this.teams[0].ballState > -1) {
            this.teams[0].ballState = -2;
        }

        if (this.teams[1].ballState > -1) {
            this.teams[1].ballState = -2;
        }

        this.players[0].velX = 0;
        this.players[0].velZ = 0;
        this.players[0].velY = 0;

        this.players[0].targetIndex = next;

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

        this.players[index].speed = 400;

        this.players[index].reach = (50 + rank * 50);

        this.players[index].slot = index - team * 11;
        this.players[index].id = index;
        this.players[index].posX = startX;
        this.players[index].height = 0;
        this.players[index].posY = startY;
        this.players[index].velX = 0;
        this.players[index].velZ = 0;
        this.players[index].velY = 0;
        this.players[index].absVelX = 0;
        this.players[index].absVelZ = 0;
        this.players[index].absVelY = 0;
        this.players[index].facingX = this.teams[team].dir;
        this.players[index].facingY = 0;
        this.players[index].shotTicks = 0;
        this.players[index].passTicks = 0;
        this.players[index].moveMode = this.defaultFrame;
        this.players[index].wait = 0;
        this.players[index].stamina = 0;

        this.players[index].team = team;
        this.players[index].alive = true;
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
        players[idx].drawX =
            (
                players[src].posX
                + (players[src].velX >> 2)
                + (teams[players[src].team].dir << 8)
            );
        players[idx].drawY =
            (
                players[src].posY
                + (players[src].velY >> 2)
                - (canvas.sign((long) (players[src].posY >> 9)) << 8)
            );
    }

    final void passBall(int idx, int team) {
        if (players[idx].height < 10) {
            if (players[idx].state == 1) {
                // aim at the hoop on the side the player faces
                int dx = ((courtHalfLength - 128) * players[idx].facingX) - players[idx].posX;
                int dy = (0 - players[idx].posY);

                players[idx].velZ = 5500;
                players[idx].velX = dx * 3 / 2;
                players[idx].velY = dy * 3 / 2;
            } else {
                players[idx].velZ = 4500;
            }

            this.cameraX = this.players[idx].posX;
            this.cameraY = ((this.players[idx].posY << 1) / 3);
            players[idx].height = 10;
        }
    }

    final void stealBall(int idx, int team) {
        this.teams[team].stealTimer = 10;

        passBall(idx, team);

        players[idx].velX = ((players[0].posX + (players[0].velX >> 1) - players[idx].posX) >> 1);
        players[idx].velY = ((players[0].posY + (players[0].velY >> 1) - players[idx].posY) >> 1);
        players[idx].facingX = canvas.sign((long) players[idx].velX);
        players[idx].facingY = canvas.sign((long) players[idx].velY);
        players[idx].absVelX = canvas.absValue(players[idx].velX);
        players[idx].absVelZ = canvas.absValue(players[idx].velZ);
        players[idx].absVelY = canvas.absValue(players[idx].velY);
    }
}
