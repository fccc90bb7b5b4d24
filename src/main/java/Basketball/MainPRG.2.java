package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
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
    int stateReceive;
    int startMode;
    int stateGuard;
    int backboardHalfWidth;
    int controlLock;
    int pendingAction;
    int backboardX;
    int foulState;
    int passTimer;
    boolean forceHold;
    int scoredSide;
    int scoreTimer;
    int orderPress;
    int backcourtSide;
    int quarter;
    int stateJump;
    int clockTicks;
    boolean quarterFlag;
    int stateCarry;
    boolean clockStopped;
    int sidelineY;
    boolean overtimeEnabled;
    int freezeFrames;
    int extraPeriods;
    int stateIdle;
    int shootoutDelay;
    boolean catchEnabled;
    int restartCode;
    boolean homeShootsNext;
    int shootoutRound;
    boolean freeThrowMode;
    boolean shootoutMode;
    int shotX;
    int shotY;
    int shotClock;
    int courtMargin;
    int stateRebound;
    int busyFrames;
    int orderCover;
    int quarterLength;
    int stateRun;
    int lineOffset;
    int savedBallX;
    int savedBallY;
    boolean autoHold;
    int stateFallen;
    int stateSteal;
    int stateBlock;
    int stateDefend;
    int inboundX;
    boolean ballCaught;
    boolean scoringEnabled;
    boolean countdownActive;
    int whistleTimer;
    int inboundTimer;
    int catchRange;
    int openingTeam;
    GameState settings;

    final int awardFreeThrow() {
        if ((this.canvas.sign((long) this.scoredSide) == this.teams[0].direction) | (this.teams[0].bonusThrows > 0)) {
            if (this.teams[0].freeThrows > 0) {
                this.scoredSide = 0;
                this.teams[0].freeThrows--;
                this.teams[0].bonusThrows--;
                this.players[0].owner = 12;
                this.foulState = 2;
                this.inboundX = 0;
                return 1;
            }
        } else {
            this.teams[0].freeThrows = 0;
            this.teams[0].bonusThrows = 0;
        }
        if ((this.canvas.sign((long) this.scoredSide) == this.teams[1].direction) | (this.teams[1].bonusThrows > 0)) {
            if (this.teams[1].freeThrows > 0) {
                this.scoredSide = 0;
                this.teams[1].freeThrows--;
                this.teams[1].bonusThrows--;
                this.players[0].owner = 1;
                this.foulState = 2;
                this.inboundX = 0;
                return 1;
            }
        } else {
            this.teams[1].freeThrows = 0;
            this.teams[1].bonusThrows = 0;
        }
        return 0;
    }

    final void updateReferee() {
        if (this.shootoutMode) {
            if (this.shootoutDelay > 0) {
                this.shootoutDelay--;
            } else if (this.shootoutDelay == 0) {
                this.inboundX = 0;
                this.shootoutDelay = -1;
                this.scoredSide = 0;
                this.homeShootsNext = (this.shootoutRound >> 1) << 1 == this.shootoutRound;
                if (this.shootoutRound > 0) {
                    if (this.homeShootsNext) {
                        this.teams[0].shootoutIndex++;
                    } else {
                        this.teams[1].shootoutIndex++;
                    }
                }
                if (this.shootoutRound < 10) {
                    if (this.canvas.absValue(this.teams[0].score - this.teams[1].score) > (11 - this.shootoutRound) >> 1) {
                        this.gameOver = true;
                    }
                } else if (this.homeShootsNext && this.canvas.absValue(this.teams[0].score - this.teams[1].score) != 0) {
                    this.gameOver = true;
                }
                if (!this.gameOver) {
                    if (this.shootoutRound % 10 == 0) {
                        for (int slot = 0; slot < 5; slot++) {
                            this.teams[0].shootoutHits[slot] = false;
                            this.teams[1].shootoutHits[slot] = false;
                        }
                        this.teams[0].shootoutIndex = 0;
                        this.teams[1].shootoutIndex = 0;
                        this.teams[0].freeThrows = 0;
                        this.teams[0].bonusThrows = 0;
                        this.teams[1].freeThrows = 0;
                        this.teams[1].bonusThrows = 0;
                    }
                    this.shootoutRound++;
                    if (this.homeShootsNext) {
                        this.players[0].owner = 1;
                    } else {
                        this.players[0].owner = 12;
                    }
                    saveBallX();
                    this.restartCode = -5 * this.teams[this.players[this.players[0].owner].team].direction;
                    this.whistleTimer = 15;
                    startNextPlay();
                }
            }
        }
        if (this.restartCode == 0) {
            this.resumeDelay = 25;
            if (this.foulState == 1) {
                saveBallX();
                this.restartCode = -4 * this.teams[this.players[this.players[0].owner].team].direction;
                setupScreen(this.canvas.messages[91], 40, 0);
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
            if (this.foulState == 2) {
                saveBallX();
                this.restartCode = -5 * this.teams[this.players[this.players[0].owner].team].direction;
                setupScreen(this.canvas.messages[92], 40, 0);
                this.whistleTimer = 15;
            }
            // ball over a sideline
            if ((this.players[0].y < -this.sidelineY) | (this.players[0].y > this.sidelineY)) {
                saveBallX();
                this.restartCode = -this.teams[this.players[this.players[0].owner].team].direction;
                this.whistleTimer = 15;
            }
            // backcourt violation
            if ((this.players[0].owner != 0) & (this.openingTeam != 0)) {
                if ((this.canvas.sign((long) this.players[0].x) == this.teams[this.players[this.players[0].owner].team].direction) & (this.canvas.absValue(this.players[0].x) > this.lineOffset)) {
                    this.backcourtSide = this.teams[this.players[this.players[0].owner].team].direction;
                }
                if ((this.backcourtSide != 0) & (this.canvas.sign((long) this.players[0].x) != this.backcourtSide)) {
                    saveBallX();
                    this.restartCode = -this.teams[this.players[this.players[0].owner].team].direction;
                    this.whistleTimer = 15;
                }
            }
            // ball falling through the hoop
            if ((this.canvas.absValue(this.players[0].y) < 90) & (this.canvas.absValue(this.players[0].x) < this.backboardX - 20)
                    & (this.canvas.absValue(this.players[0].x) > this.backboardX - 180)
                    && this.players[0].z < 2100 & this.scoredSide == 0 & this.players[0].vz < 0 & this.scoringEnabled) {
                this.scoredSide = this.canvas.sign((long) this.players[0].x);
                this.players[0].vx = 0;
                this.players[0].vy = 0;
                this.players[0].y = 0;
                this.players[0].x = (this.backboardX - 100) * this.canvas.sign((long) this.players[0].x);
                if (this.shootoutMode) {
                    if (this.homeShootsNext) {
                        this.teams[1].shootoutHits[this.teams[1].shootoutIndex] = true;
                    } else {
                        this.teams[0].shootoutHits[this.teams[0].shootoutIndex] = true;
                    }
                } else {
                    this.scoreTimer = 50;
                }
                int dx = this.shotX - this.backboardX * this.canvas.sign((long) this.players[0].x);
                int distance = GameCanvas.isqrt((long) (this.shotY * this.shotY + dx * dx));
                if (this.freeThrowMode) {
                    setGameAction(this.scoredSide, 1);
                } else if (distance > this.sidelineY + this.lineOffset) {
                    setGameAction(this.scoredSide, 3);
                } else {
                    setGameAction(this.scoredSide, 2);
                }
                this.whistleTimer = 15;
            }
            // ball hitting the rim
            if (this.scoredSide == 0 && ((this.canvas.absValue(this.players[0].y) < 120) & (this.players[0].z > 1750) & (this.players[0].z < 2100)
                    & (this.canvas.absValue(this.players[0].x) < this.backboardX + 100) & (this.canvas.absValue(this.players[0].x) > this.backboardX - 220)) && this.players[0].vz < 100) {
                this.shotClock = 24900;
                this.rimShakeTimer = 15;
                if (this.players[0].vz > -2000) {
                    this.players[0].vz = -512;
                    this.players[0].vx -= (this.players[0].x - (this.backboardX - 110) * this.canvas.sign((long) this.players[0].x)) >> 1;
                    this.players[0].vy -= this.players[0].y >> 1;
                } else {
                    this.players[0].z = 2100;
                    this.players[0].vz = -(this.players[0].vz >> 1);
                    this.players[0].vx -= (this.players[0].x - (this.backboardX - 110) * this.canvas.sign((long) this.players[0].x)) >> 1;
                    this.players[0].vy -= this.players[0].y >> 1;
                }
            }
            // backboard or baseline
            if ((this.players[0].x > this.backboardX) | (this.players[0].x < -this.backboardX)) {
                if ((this.canvas.absValue(this.players[0].y) < this.backboardHalfWidth) & (this.players[0].z > 1650) & (this.players[0].z < 3400)) {
                    this.players[0].x = this.backboardX * this.canvas.sign((long) this.players[0].x);
                    this.players[0].vx = -(this.players[0].vx >> 1);
                } else if (this.teams[this.players[this.players[0].owner].team].direction == this.canvas.sign((long) this.players[0].x)) {
                    this.restartCode = -2 * this.teams[this.players[this.players[0].owner].team].direction;
                    if (this.scoredSide == 0) {
                        saveBallX();
                        this.whistleTimer = 15;
                    }
                } else {
                    this.restartCode = 2 * this.teams[this.players[this.players[0].owner].team].direction;
                    if (this.scoredSide == 0) {
                        saveBallX();
                        this.whistleTimer = 15;
                    }
                }
            }
            if (this.restartCode != 0) {
                if (this.shootoutMode & this.canvas.absValue(this.restartCode) != 5) {
                    this.shootoutDelay = 5;
                }
                findBestShooter();
            }
        } else if (this.scoredSide == 0) {
            if (this.freezeFrames == 0) {
                this.restartTimer++;
            }
            if (this.restartTimer == this.resumeDelay) {
                this.savedBallX = this.players[0].x;
                this.savedBallY = this.players[0].y;
            }
            if (this.restartTimer > this.resumeDelay + 15) {
                this.inboundTimer = 0;
                if (this.busyFrames == 0) {
                    this.restartTimer = 0;
                    if (this.canvas.absValue(this.restartCode) == 20) {
                        if (!this.overtime) {
                            this.players[0].x = this.inboundX;
                            this.restartCode = 2 * this.canvas.sign((long) this.inboundX);
                            startNextPlay();
                        } else {
                            setupPossession(1);
                        }
                    } else {
                        startNextPlay();
                    }
                    if ((this.savedBallX != this.players[0].x) | (this.savedBallY != this.players[0].y)) {
                        showBanner(this.canvas.randomInt(7) + 1);
                    }
                }
            }
        }
        if (this.scoredSide != 0) {
            if (this.players[0].z > 1024 && this.canvas.absValue(this.players[0].y) < this.backboardHalfWidth - 64 && this.canvas.absValue(this.players[0].x) > this.backboardX) {
                this.players[0].z = 1023;
                this.players[0].vz = -(this.players[0].vz >> 1);
            }
            if (this.canvas.absValue(this.players[0].y) > this.backboardHalfWidth - 64) {
                this.players[0].y = this.canvas.sign((long) this.players[0].y) * (this.backboardHalfWidth - 64);
                this.players[0].vy = -(this.players[0].vy >> 1);
            }
            if (this.players[0].x * this.canvas.sign((long) this.players[0].x) > this.backboardX + this.lineOffset + 128) {
                this.players[0].x = (this.backboardX + this.lineOffset + 128 - 2) * this.canvas.sign((long) this.players[0].x);
                this.players[0].vx = -(this.players[0].vx >> 1);
            }
            if (!this.shootoutMode) {
                this.scoreTimer++;
            }
            if (this.scoreTimer > 80) {
                this.pendingAction = 0;
                setupPossession(2);
                if (this.overtime & this.quarterTime != 0) {
                    this.players[0].x = this.inboundX;
                    this.restartCode = 2 * this.canvas.sign((long) this.inboundX);
                    startNextPlay();
                }
                if ((this.canvas.absValue(this.inboundX) == 10) & !this.overtime) {
                    this.players[0].x = this.inboundX;
                    this.restartCode = 2 * this.canvas.sign((long) this.inboundX);
                    startNextPlay();
                }
                this.scoreTimer = 0;
            }
        }
        // keep the ball inside the arena
        if (this.players[0].x > this.backboardX + this.courtMargin) {
            this.players[0].x = this.backboardX + this.courtMargin;
            this.players[0].vx = -(this.players[0].vx >> 2);
        } else if (-this.players[0].x > this.backboardX + this.courtMargin) {
            this.players[0].x = -(this.backboardX + this.courtMargin);
            this.players[0].vx = -(this.players[0].vx >> 2);
        }
        if (this.players[0].y > this.sidelineY + this.lineOffset) {
            this.players[0].y = this.sidelineY + this.lineOffset;
            this.players[0].vy = -(this.players[0].vy >> 2);
        } else if (-this.players[0].y > this.sidelineY + this.lineOffset) {
            this.players[0].y = -(this.sidelineY + this.lineOffset);
            this.players[0].vy = -(this.players[0].vy >> 2);
        }
        if (!this.clockStopped & (this.restartCode != 20)) {
            if (this.inboundX == 0 && !this.shootoutMode) {
                this.quarterTime += 100;
                if (this.shotClock > 0) {
                    this.shotClock -= 100;
                } else {
                    // shot clock expired
                    this.shotClock = 0;
                    if ((this.players[0].vz > 0) & (this.players[0].owner != 0)) {
                        this.shotClock = 24900;
                        this.scoredSide = this.canvas.sign((long) this.teams[this.players[this.players[0].owner].team].direction);
                        this.players[0].vx = 0;
                        this.players[0].vy = 0;
                        this.players[0].y = 0;
                        this.players[0].x = (this.backboardX - 100) * this.canvas.sign((long) this.players[0].x);
                        this.scoreTimer = 5;
                        this.whistleTimer = 15;
                    }
                }
            }
            if (this.quarterTime > this.quarterLength) {
                this.quarterTime = 0;
                this.clockTicks = 0;
                this.teams[0].quarterFouls = 0;
                this.teams[1].quarterFouls = 0;
                this.quarterFlag = false;
                this.quarter++;
                if (this.quarter == 2) {
                    this.teams[0].direction = -this.teams[0].direction;
                    this.teams[1].direction = -this.teams[1].direction;
                }
                if (this.quarter == 3) {
                    this.scoredSide = -this.teams[this.openingTeam - 1].direction;
                    this.players[0].owner = 1 + (1 - (this.openingTeam - 1)) * 11;
                } else {
                    this.scoredSide = -this.teams[1 - (this.openingTeam - 1)].direction;
                    this.players[0].owner = 1 + (this.openingTeam - 1) * 11;
                }
                this.restartCode = 20;
                setupScreen(this.canvas.messages[97], 40, 0);
                if (this.quarter < 4) {
                    this.canvas.playSound(2, 1, this.canvas.masterVolume, 2);
                }
                if (this.quarter > 3 | this.overtime) {
                    this.canvas.playSound(2, 1, this.canvas.masterVolume, 3);
                    setupScreen(this.canvas.messages[98], 40, 0);
                    if (this.overtimeEnabled & this.teams[0].score == this.teams[1].score) {
                        setupScreen(this.canvas.messages[100], 40, 0);
                        if (this.settings.quarterMinutes[this.settings.lengthIndex] == 12) {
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
        if (this.whistleTimer > 0) {
            if (this.whistleTimer == 14) {
                this.canvas.playSound(2, 1, this.canvas.masterVolume, 1);
            }
            if (!this.clockStopped) {
                this.clockTicks += 120 / this.settings.quarterMinutes[this.settings.lengthIndex];
            }
            if (this.countdownActive) {
                this.whistleTimer--;
            }
        }
    }

    final void updateStartMode() {
        if (this.settings.practice) {
            this.startMode = 0;
        } else {
            this.startMode = 1;
        }
    }

    // random duel of court-zone skills between the catcher and the current holder
    final boolean canBlock(int catcher, int holder) {
        if ((catcher == 0) | (holder == 0) | (catcher == holder)) {
            return true;
        }
        int catcherSkill;
        if ((this.players[catcher].x - this.courtMargin) * this.teams[this.players[catcher].team].direction > 0) {
            catcherSkill = this.players[catcher].skillFront;
        } else if ((this.players[catcher].x + this.courtMargin) * this.teams[this.players[catcher].team].direction < 0) {
            catcherSkill = this.players[catcher].skillBack;
        } else {
            catcherSkill = this.players[catcher].skillMid;
        }
        int holderSkill;
        if ((this.players[holder].x - this.courtMargin) * this.teams[this.players[holder].team].direction > 0) {
            holderSkill = this.players[holder].skillFront;
        } else if ((this.players[holder].x + this.courtMargin) * this.teams[this.players[holder].team].direction < 0) {
            holderSkill = this.players[holder].skillBack;
        } else {
            holderSkill = this.players[holder].skillMid;
        }
        return this.canvas.randomInt(catcherSkill) > holderSkill;
    }

    final void updateActor(int index, int team) {
        if ((this.players[index].state == this.stateRun) | (this.players[index].state == this.stateIdle) | (this.players[index].state == this.stateDefend)
                | (this.players[0].passTarget == index) | (this.players[index].state == this.stateCarry)) {
            if (!this.players[index].steady) {
                this.players[index].moveX -= this.canvas.sign((long) this.players[index].moveX);
                this.players[index].moveY -= this.canvas.sign((long) this.players[index].moveY);
            }
            if ((index == this.teams[team].controlledPlayer) & (this.whistleTimer == 0) & (this.controlLock == 0)) {
                updatePlayerControl(index, team);
            } else if (this.players[index].order == this.orderPress) {
                resolvePlayerMove(index, team);
            } else if (this.players[index].order == this.orderCover) {
                resolvePlayerMove(index, team);
            } else {
                updatePlayerSteer(index, team);
            }
            if ((this.inboundX == 0) | (this.players[0].holder != index)) {
                applyJoystickMovement(index, team);
            }
            if ((this.players[index].moveX != 0) | (this.players[index].moveY != 0)) {
                if (this.players[index].state == this.stateIdle) {
                    this.players[index].state = this.stateRun;
                }
            } else if (this.players[index].state == this.stateRun) {
                this.players[index].state = this.stateIdle;
            }
        }
        if ((index != 0) & (index < 23)) {
            this.catchRange = 64;
            if (this.players[index].catchDelay < 1) {
                if (((this.players[index].state == this.stateIdle) | (this.players[index].state == this.stateRun) | (this.players[index].state == this.stateGuard)
                        | (this.players[index].state == this.stateReceive) | (this.players[index].state == this.stateSteal) | (this.players[index].state == this.stateDefend)
                        | (this.players[index].state == this.stateJump) | (this.players[index].state == this.stateRebound) | (this.players[index].state == this.stateCarry))
                        && this.foulState == 0 && ((this.players[0].lockedHolder == 0) | (this.players[0].lockedHolder == index))
                        && ((this.players[this.players[0].holder].holdTime < 25) | (this.players[0].holder == index) | (this.players[0].lockedHolder == index))
                        && ((this.players[this.players[0].holder].shieldTime == 0) | (this.canvas.randomInt(100) > 95))
                        && this.catchEnabled & !this.freeThrowMode | this.players[0].passTarget == index) {
                    if (this.players[0].lastDeflector == index) {
                        this.catchRange = 64;
                    }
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
                    if (((this.canvas.absValue(this.players[index].y + (this.players[index].faceY << 6) - this.players[0].y) < 140 + this.catchRange) | (this.players[0].lockedHolder == index))
                            && ((this.canvas.absValue(this.players[index].x + (this.players[index].faceX << 6) - this.players[0].x) < 145 + this.catchRange)
                            | (this.players[0].lockedHolder == index))
                            && ((this.canvas.absValue(this.players[index].z - this.players[0].z) < 600 + this.catchRange) | (this.players[0].lockedHolder == index))
                            && canBlock(index, this.players[0].holder)) {
                        checkNearSideline(index, team);
                        if (this.players[index].team != this.players[this.players[0].owner].team) {
                            this.shotClock = 24900;
                            this.backcourtSide = 0;
                        }
                        if (this.players[0].holder != index) {
                            this.players[index].catchDelay = 0;
                            this.players[index].holdCounter = 0;
                            this.players[index].holdTime = 0;
                            this.players[index].holder = 0;
                            this.players[index].lockedHolder = 0;
                            if (this.inboundX == 0) {
                                placeBallNearPlayer(index);
                            }
                            if (this.inboundX != 0) {
                                this.inboundTimer = 0;
                                placePlayer(index, team);
                            }
                            if (this.players[0].holder != 0) {
                                this.players[this.players[0].holder].catchDelay = 10;
                                this.players[this.players[0].holder].holdCounter = 0;
                                this.players[this.players[0].holder].holdTime = 0;
                                this.players[this.players[0].holder].holder = 0;
                                this.players[this.players[0].holder].lockedHolder = 0;
                                if (this.players[index].state == this.stateSteal && playerDistance(index, this.players[0].holder) < 180) {
                                    checkNearSideline(this.players[0].holder, this.players[this.players[0].holder].team);
                                    updateShotCount(this.players[0].holder, this.stateFallen);
                                    decideAction(index, team);
                                }
                            }
                        }
                        if ((this.players[index].state == this.stateJump) | (this.players[index].state == this.stateRebound)) {
                            this.players[0].lockedHolder = index;
                            this.players[0].holder = index;
                            if (this.players[index].z > 5) {
                                this.players[0].x = this.players[index].x + 90 * this.players[index].faceX;
                                this.players[0].y = this.players[index].y;
                                this.players[0].z = this.players[index].z + 950;
                                this.players[0].vx = 0;
                                this.players[0].vz = 0;
                                this.players[0].vy = 0;
                            }
                            this.ballCaught = true;
                        } else {
                            if (this.autoHold | this.forceHold) {
                                this.players[0].lockedHolder = index;
                            }
                            if ((this.players[0].lockedHolder == index) | (this.players[index].z > 0)) {
                                if (this.inboundX == 0) {
                                    placeBallNearPlayer(index);
                                    this.players[0].x = this.players[index].x + 90 * this.players[index].faceX;
                                    this.players[0].y = this.players[index].y;
                                    this.players[0].z = this.players[index].z + 950;
                                } else {
                                    this.players[0].z = this.players[index].z + 850;
                                }
                                this.players[0].vx = 0;
                                this.players[0].vz = 0;
                                this.players[0].vy = 0;
                                this.players[0].spinX = 0;
                                this.players[0].spinZ = 0;
                                this.players[0].spinY = 0;
                            } else if (this.players[0].lockedHolder != index) {
                                // ball deflected off the player
                                if ((this.inboundX == 0) & (this.players[index].state != this.stateIdle)) {
                                    placeBallNearPlayer(index);
                                    this.players[0].vx = this.players[index].vx >> 3;
                                    this.players[0].vy = this.players[index].vy >> 3;
                                    this.players[0].spinX = this.canvas.absValue(this.players[0].vx);
                                    this.players[0].spinY = this.canvas.absValue(this.players[0].vy);
                                }
                                this.players[index].vx -= this.players[index].vx >> 5;
                                this.players[index].vy -= this.players[index].vy >> 5;
                                if (this.players[0].z <= 0) {
                                    this.players[0].vz = 3000;
                                }
                            }
                            this.players[0].lastDeflector = 0;
                            this.ballCaught = true;
                            if (this.inboundX != 0) {
                                this.inboundTimer = 0;
                                this.countdownActive = true;
                                if ((this.teams[team].controlledPlayer == -1) | (this.whistleTimer > 0)) {
                                    placePlayer(index, team);
                                } else {
                                    resetPlayerState(index, team);
                                }
                            }
                        }
                        if ((this.teams[team].controlledPlayer == -2) | (this.teams[team].controlledPlayer != -1)) {
                            setPossessionState(team, this.inboundX == 0);
                        }
                        this.players[0].owner = index;
                        this.players[0].holder = index;
                        this.passTimer = 0;
                        if (this.openingTeam == 0) {
                            this.openingTeam = 1 + team;
                            this.players[index].faceX = -this.teams[team].direction;
                            findNeighbors(index, team, false, true);
                            this.players[index].plan = pickPassTarget(index, this.players[index].team, this.teams[this.players[index].team].controlledPlayer < 0, true);
                            pickPassTarget(index, team, this.teams[team].controlledPlayer < 0, false);
                        }
                    }
                }
                return;
            }
            this.players[index].catchDelay--;
        }
    }
}
