package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable
{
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
    int ballOwnerIndex = 11;
    int facingY;
    int nearestDistance;
    int courtNearMargin = 200;
    int heldMarkerState = 2;
    int landingState = 14;
    int rebound = 15;
    boolean paused;
    boolean optionFlag;
    boolean settingFlag;
    int cameraOffset = horizonOffset + courtHalfHeight;
    int possessionTimer;
    int activeHumanPlayer;
    int ballStartX = 1;
    int courtFarMargin = 100;
    int savedX;
    int savedDir;
    int savedY;
    int midX;
    int midDir;
    int swing;
    int hoopTarget = 13;
    int[][] team = new int[2][3];
    int screenState = 12;
    int ballHoldFrame = 16;
    int activeDefendingPlayer;
    int movementCost;
    int[] speedTable;

    /**
     * Picks the pose for the player's current action, draws the player when it is
     * on screen and advances its animation.
     */
	final void updateActor2(int i, int j2)
    {
	movementCost = 0;
	if(players[i].cameraDistance == screenState)
	{
	    if(players[i].quarter >= players[i].playIndex)
	    {
		if(players[i].pointsThisQuarter >= 0)
		    players[i].pose = screenRight;
		else
		if(players[i].pointsThisQuarter < 0)
		    players[i].pose = screenLeft;
	    } else
	    if(players[i].pointsLastQuarter >= 0)
		players[i].pose = screenDown;
	    else
	    if(players[i].pointsLastQuarter < 0)
		players[i].pose = screenUp;
	    movementCost += 150;
	} else
	if(players[i].cameraDistance == ballHoldFrame)
	{
	    players[i].highlightCount = players[i].lastShotTime = 0;
	    players[i].pointsThisQuarter = canvas.sign(players[i].turnovers);
	    players[i].pointsLastQuarter = canvas.sign(players[i].blocks);
	    if(players[i].pointsLastQuarter < 0)
	    {
		if(players[i].pointsThisQuarter > 0)
		    players[i].pose = holdRightUp;
		else
		    players[i].pose = holdLeftUp;
	    } else
	    {
		players[i].pose = holdDown;
	    }
	} else
	if(players[i].cameraDistance == hoopTarget)
	{
	    players[i].overtimeCount = players[i].dribbleCount = 0;
	    if(players[i].touchCount >= 0)
		players[i].pose = hoopRight;
	    if(players[i].touchCount < 0)
		players[i].pose = hoopLeft;
	    movementCost += 200;
	} else
	if(players[i].cameraDistance == landingState)
	{
	    players[i].pose = courtScreen;
	    players[i].overtimeCount = 0;
	    if(teams[j2].rebounds > 0)
	    {
		if(players[i].dribbleCount > 0)
		    players[i].highlightCount = 0;
		else
		    players[i].highlightCount = 1;
	    } else
	    if(players[i].dribbleCount > 0)
		players[i].highlightCount = 1;
	    else
		players[i].highlightCount = 0;
	    if(players[i].comboCount < 5)
	    {
		players[i].touchCount = players[i].dribbleCount = players[i].passCount = players[i].comboCount = 0;
		resetPlayerState(i, defaultFrame);
	    }
	    movementCost = 0;
	    players[i].lastShotTime = 0;
	} else
	if(players[i].cameraDistance == dunkState)
	{
	    players[i].overtimeCount = 0;
	    int k2 = 0;
	    if(players[i].touchCount > 0)
		players[i].pose = dunkRight;
	    else
	    if(players[i].touchCount < 0)
		players[i].pose = dunkLeft;
	    else
	    if(players[i].pointsThisQuarter > 0)
		players[i].pose = dunkRight;
	    else
	    if(players[i].pointsThisQuarter < 0)
		players[i].pose = dunkLeft;
	    else
	    if(teams[j2].rebounds > 0)
		players[i].pose = dunkRight;
	    else
	    if(teams[j2].rebounds < 0)
		players[i].pose = dunkLeft;
	    if(players[i].comboCount < 5)
	    {
		players[i].touchCount = players[i].passCount = players[i].comboCount = 0;
		resetPlayerState(i, defaultFrame);
	    }
	    movementCost = 0;
	    players[i].lastShotTime = 0;
	} else
	if(players[i].cameraDistance == rebound)
	{
	    players[i].overtimeCount = 0;
	    if(players[i].pointsThisQuarter > 0)
		players[i].pose = reboundRight;
	    else
	    if(players[i].pointsThisQuarter < 0)
		players[i].pose = reboundLeft;
	    else
	    if(teams[j2].rebounds > 0)
		players[i].pose = reboundRight;
	    else
	    if(teams[j2].rebounds < 0)
		players[i].pose = reboundLeft;
	    if(players[i].comboCount < 2)
	    {
		players[i].touchCount = players[i].passCount = players[i].comboCount = 0;
		resetPlayerState(i, defaultFrame);
		players[i].periodLength = 0;
	    }
	    if(players[i].periodLength == 1)
	    {
		if(players[i].pointsThisQuarter > 0)
		    players[i].pose = reboundHighRight;
		else
		if(players[i].pointsThisQuarter < 0)
		    players[i].pose = reboundHighLeft;
		else
		if(teams[j2].rebounds > 0)
		    players[i].pose = reboundHighRight;
		else
		if(teams[j2].rebounds < 0)
		    players[i].pose = reboundHighLeft;
		if((players[i].dribbleCount + 2000 >> 12 == 0) & (players[i].dribbleCount < 0))
		    players[i].highlightCount = 1;
		else
		if(players[i].dribbleCount > 0)
		    players[i].highlightCount = 0;
		else
		if(players[i].dribbleCount < 0)
		    players[i].highlightCount = 2;
		if((players[i].dribbleCount < 0) & (canvas.absValue(players[i].homeStreak) > courtHalfLength - 128))
		{
		    if(players[0].guardLeftAnim == i)
		    {
			moveTowardPoint(i, j2, 20);
		    }
		    players[i].periodLength = 0;
		}
	    }
	    movementCost = 0;
	    players[i].lastShotTime = 0;
	} else
	if(players[i].cameraDistance == catchState)
	{
	    if(canvas.absValue(players[i].homeStreak) > courtHalfLength - 32)
		players[i].homeStreak = (courtHalfLength - 32) * canvas.sign(players[i].homeStreak);
	    players[i].overtimeCount = 5;
	    if(players[i].passCount >> 8 > 0)
	    {
		if(players[i].touchCount > 0)
		    players[i].pose = catchDownRight;
		else
		    players[i].pose = catchDownLeft;
	    } else
	    if(players[i].passCount >> 8 < 0)
	    {
		if(players[i].touchCount > 0)
		    players[i].pose = catchUpRight;
		else
		    players[i].pose = catchUpLeft;
	    } else
	    {
		players[i].overtimeCount = 0;
		if(teams[players[i].playerCount].rebounds < 0)
		    players[i].pose = catchLeft;
		else
		if(teams[players[i].playerCount].rebounds > 0)
		    players[i].pose = catchRight;
	    }
	    if(players[i].comboCount < 5)
	    {
		players[i].touchCount = players[i].dribbleCount = players[i].passCount = players[i].comboCount = 0;
		resetPlayerState(i, defaultFrame);
	    }
	    movementCost = 0;
	    players[i].highlightCount = 0;
	    players[i].lastShotTime = 0;
	} else
	if(players[i].cameraDistance == jumpState)
	{
	    if((players[i].quarter != 0) | (players[i].playIndex != 0))
	    {
		players[i].pointsThisQuarter = 0;
		players[i].pointsLastQuarter = 0;
		if(players[i].quarter > players[i].playIndex)
		{
		    players[i].pointsThisQuarter = canvas.sign(players[i].awayStreak);
		    if(players[i].awayStreak > 0)
			players[i].pose = jumpRight;
		    else
			players[i].pose = jumpLeft;
		    movementCost = (players[i].quarter >> 2) + 40;
		} else
		{
		    players[i].pointsLastQuarter = canvas.sign(players[i].lastComboCount);
		    if(players[i].lastComboCount > 0)
			players[i].pose = jumpDown;
		    else
			players[i].pose = jumpUp;
		    movementCost = (players[i].playIndex >> 2) + 40;
		    if(players[i].condition == 1)
			players[i].pose.index = 3;
		}
	    }
	    if(players[i].quarter + players[i].playIndex < 200)
		resetPlayerState(i, runState);
	} else
	if(players[i].cameraDistance == runState)
	{
	    if((players[i].quarter != 0) | (players[i].playIndex != 0))
	    {
		players[i].pointsThisQuarter = 0;
		players[i].pointsLastQuarter = 0;
		if(players[0].awayTimeouts == i)
		    players[0].guardLeftAnim = 0;
		if(players[i].quarter > players[i].playIndex)
		{
		    players[i].pointsThisQuarter = canvas.sign(players[i].awayStreak);
		    if(players[i].awayStreak > 0)
			players[i].pose = runRight;
		    else
			players[i].pose = runLeft;
		    movementCost = (players[i].quarter >> 2) + 40;
		} else
		{
		    players[i].pointsLastQuarter = canvas.sign(players[i].lastComboCount);
		    if(players[i].lastComboCount > 0)
			players[i].pose = runDown;
		    else
			players[i].pose = runUp;
		    movementCost = (players[i].playIndex >> 2) + 40;
		    if(players[i].condition == 1)
			players[i].pose.index = 3;
		}
	    } else
	    {
		resetPlayerState(i, defaultFrame);
	    }
	} else
	if(players[i].cameraDistance == defaultFrame)
	{
	    players[i].pointsThisQuarter = 0;
	    players[i].pointsLastQuarter = 0;
	    if(canvas.absValue(players[i].turnovers) >= canvas.absValue(players[i].blocks))
	    {
		players[i].pointsThisQuarter = canvas.sign(players[i].turnovers);
		if(players[i].pointsThisQuarter > 0)
		    players[i].pose = idleRight;
		else
		    players[i].pose = idleLeft;
	    } else
	    {
		players[i].pointsLastQuarter = canvas.sign(players[i].blocks);
		if(players[i].pointsLastQuarter > 0)
		    players[i].pose = idleDown;
		else
		    players[i].pose = idleUp;
	    }
	    if(players[0].awayTimeouts == i)
	    {
		if(players[0].comboCount > 500)
		{
		    players[i].highlightCount = 0;
		    players[0].dribbleCount = -1000;
		    players[0].comboCount = 500;
		}
		if((players[0].comboCount > 300) & (players[0].dribbleCount < 0))
		    players[i].highlightCount = 1;
		else
		    players[i].highlightCount = 0;
		players[i].lastShotTime = 0;
	    }
	} else
	if(players[i].cameraDistance == ballOwnerIndex)
	{
	    players[i].touchCount = players[i].passCount = 0;
	    players[i].pointsThisQuarter = teams[j2].rebounds;
	    players[i].pointsLastQuarter = 0;
	    if(players[i].pointsThisQuarter > 0)
		players[i].pose = ownerRight;
	    else
		players[i].pose = ownerLeft;
	    movementCost = 128;
	} else
	if(players[i].cameraDistance == homeScore)
	{
	    players[i].pose = scoreAnim;
	    if(players[i].quarter + players[i].playIndex >> 3 != 0)
	    {
		if(players[i].quarter > players[i].playIndex)
		    movementCost = (players[i].quarter >> 3) + 100;
		else
		    movementCost = (players[i].playIndex >> 3) + 100;
	    }
	}

	if(players[i].highlightCount > players[i].pose.index - 1)
	    players[i].highlightCount = 0;

	canvas.projectPointFlat(players[i].homeStreak, cameraAngle, players[i].pendingEvents + cameraOffset);
	players[i].screenX = canvas.projectedX;
	players[i].shotClockLimit = canvas.projectedY;
	players[i].isHalftime = false;
	players[i].isMuted = false;
	if(players[i].screenX > -15 && players[i].screenX < canvas.canvasWidth + 15 && players[i].shotClockLimit > -5 && players[i].shotClockLimit < canvas.canvasHeight + 25)
	{
	    players[i].isHalftime = true;
	    if(players[i].screenX > -5 && players[i].screenX < canvas.canvasWidth - 5 && players[i].shotClockLimit > 0 && players[i].shotClockLimit < canvas.canvasHeight - 10)
		players[i].isMuted = true;
	}

	if(players[i].isHalftime)
	{
	    if(i != 0)
	    {
		canvas.drawSprite(14, players[i].screenX, players[i].shotClockLimit, canvas.anchorCenter);

		if(players[i].condition == 1)
		{
		    canvas.drawSprite(35, players[i].screenX,  players[i].shotClockLimit - 35, canvas.anchorCenter);
		    if(teams[j2].assists == -1 && teamStats[j2][2] < 300000 && teamStats[j2][1] == 0)
		    {
			teamStats[j2][0] = players[i].shotClock;
			teamStats[j2][1] = 11;
			teamStats[j2][2]++;

			for(int k3 = 11; k3 <= 22; k3++)
			{
			    if(k3 == i || court.players[j2][k3].rebounding > 0 || court.players[j2][k3].starter || court.players[j2][k3].benched || court.players[j2][k3].role.compareTo(players[i].statusText) != 0)
				continue;
			    teamStats[j2][1] = k3 + 1;
			    k3 = 22;
			}
		    }
		}

		if(i == activeDefendingPlayer | i == activeHumanPlayer)
		{
		    canvas.brush.setColor(255, 255, 255);
		    canvas.drawTextAligned(0, players[i].screenX, players[i].shotClockLimit - 35, "" + players[i].zIndex, 0);
		}

		if(players[i].homeStreak > courtHalfLength + ballRadius)
		    players[i].homeStreak = courtHalfLength + ballRadius;
		if(players[i].homeStreak < -courtHalfLength - ballRadius)
		    players[i].homeStreak = -courtHalfLength - ballRadius;
		if(players[i].pendingEvents > courtHalfHeight + courtFarMargin)
		    players[i].pendingEvents = courtHalfHeight + courtFarMargin;
		if(players[i].pendingEvents < -courtHalfHeight - courtNearMargin)
		    players[i].pendingEvents = -courtHalfHeight - courtNearMargin;

		boolean flag = false;
		if(teams[j2].assists != -1 && assistOn & (canvas.sign((long)players[0].homeStreak) == -teams[j2].rebounds))
		    flag = true;
		if(i == teams[j2].assists | flag)
		{
		    setPlayerAction(i, j2);
		    if(players[0].awayTimeouts == i)
		    {
			if(isUserPlayer(i))
			    canvas.brush.setColor(0, 200, 0);
			else
			    canvas.brush.setColor(0, 0, 0);
		    } else
		    if(players[i].isOvertime)
			canvas.brush.setColor(0, 0, 255);
		    else
		    if(players[i].isTimerStopped)
			canvas.brush.setColor(200, 0, 0);
		    else
			canvas.brush.setColor(200, 170, 0);

		    canvas.drawRoundPrimitive(3, canvas.projectedX - 10, canvas.projectedY - 4, 20, 8, 8, 8);
		    if(players[0].awayTimeouts == i && players[i].ballPossession != 0)
		    {
			canvas.projectPointFlat(players[players[i].ballPossession].homeStreak, cameraAngle, players[players[i].ballPossession].pendingEvents + cameraOffset);
			players[players[i].ballPossession].screenX = canvas.projectedX;
			players[players[i].ballPossession].shotClockLimit = canvas.projectedY;
			int wx2 = canvas.projectedX;
			int wy2 = canvas.projectedY;
			// keep the marker of the pass target on screen
			if(wx2 > canvas.canvasWidth)
			    wx2 = canvas.canvasWidth;
			else
			if(wx2 < 0)
			    wx2 = 0;
			if(wy2 > canvas.canvasHeight)
			    wy2 = canvas.canvasHeight;
			else
			if(wy2 < 0)
			    wy2 = 0;

			canvas.brush.setColor(255, 255, 255);
			if(players[players[i].ballPossession].isHalftime)
			    canvas.drawTextAligned(1, wx2, wy2 - 35, "" + players[players[i].ballPossession].zIndex, 0);

			canvas.drawSprite(15, wx2, wy2, canvas.anchorCenter);
		    }

		    if(players[0].activePlayer == i && !paused)
			drawDottedLine(players[0].homeStreak, players[0].pendingEvents, players[i].threePointers, players[i].freeThrows);
		}
	    }
	    if(i == 0)
	    {
		canvas.drawSprite(24, players[i].screenX, players[i].shotClockLimit, canvas.anchorCenter);
		// trail images behind a fast ball
		if(players[i].quarter + players[i].playIndex > 1200)
		{
		    midX = savedX + players[i].homeStreak >> 1;
		    midDir = savedDir + players[i].comboCount >> 1;
		    swing = savedY + players[i].pendingEvents >> 1;
		    savedX = midX + players[i].homeStreak >> 1;
		    savedDir = midDir + players[i].comboCount >> 1;
		    savedY = swing + players[i].pendingEvents >> 1;
		    if(players[i].quarter + players[i].playIndex > 2500)
		    {
			canvas.projectPointFlat(midX, cameraAngle, swing + cameraOffset);
			canvas.drawSprite(49, canvas.projectedX, canvas.projectedY + players[i].overtimeCount - ((midDir >> 6) + (midDir >> 7)), canvas.anchorBottomCenter);
			canvas.projectPointFlat(savedX, cameraAngle, savedY + cameraOffset);
			canvas.drawSprite(50, canvas.projectedX, canvas.projectedY + players[i].overtimeCount - ((savedDir >> 6) + (savedDir >> 7)), canvas.anchorBottomCenter);
		    } else
		    {
			canvas.projectPointFlat(savedX, cameraAngle, savedY + cameraOffset);
			canvas.drawSprite(49, canvas.projectedX, canvas.projectedY + players[i].overtimeCount - ((midDir >> 6) + (midDir >> 7)), canvas.anchorBottomCenter);
		    }
		}
	    }
	    if(i != 0)
	    {
		canvas.brush.setColor(court.shadowColors[players[i].playerCount]);
		canvas.drawBubble(51, players[i].pose.values[players[i].highlightCount], players[i].screenX, players[i].shotClockLimit + players[i].overtimeCount - ((players[i].comboCount >> 6) + (players[i].comboCount >> 7)), false, 1);
	    } else
	    {
		canvas.drawSprite(players[i].highlightIndex+players[i].pose.values[players[i].highlightCount], players[i].screenX, players[i].shotClockLimit + players[i].overtimeCount - ((players[i].comboCount >> 6) + (players[i].comboCount >> 7)), canvas.anchorBottomCenter);
	    }

	    if(players[i].replayDelay == ballStartX)
	    {
		if(activeHumanPlayer > 0)
		    drawPlayerMarker(1, i, 0, -2);
		else
		if(activeDefendingPlayer > 0)
		    drawPlayerMarker(0, i, 0, -2);
	    } else
	    if(players[i].replayDelay == heldMarkerState)
	    {
		if(ballHeld2 > 0)
		    drawPlayerMarker(2, i, 3, -5);
		else
		if(ballHeld2 < 0)
		    drawPlayerMarker(2, i, -3, -5);
		else
		    drawPlayerMarker(2, i, 0, -2);
	    }

            players[i].lastShotTime += movementCost;
            if(players[i].lastShotTime > 256)
            {
                players[i].lastShotTime -= 256;
                players[i].highlightCount++;
                if(players[i].highlightCount > players[i].pose.index - 1)
                {
                    players[i].highlightCount = 0;
                    if(players[i].cameraDistance != homeScore)
                    {
                        players[i].overtimeCount = 0;
                        players[i].highlightCount = 0;
                        if(players[i].cameraDistance != runState)
                            players[i].lastShotTime = 0;
                        players[i].cameraDistance = defaultFrame;
                    }
                }
            }
	}
    }

    /**
     * Draws the banner sprite along the path chosen by bannerTimer.
     */
    final void drawEffect()
    {
	    	if(bannerTimer != 0)
	    	{
				int k2 = canvas.cosine(bannerOffset << 2) * bannerOffset >> 7;
				int j2 = canvas.sine(bannerOffset << 2) * bannerOffset >> 7;

				if(bannerTimer == 1)
				{
				    canvas.drawSprite(500, k2 + canvas.centerX, j2 + canvas.centerY, canvas.anchorCenter);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 2)
				{
				    canvas.drawSprite(500, canvas.centerX + (bannerOffset << 1), canvas.centerY + (bannerOffset << 1), canvas.anchorCenter);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 3)
				{
				    canvas.drawSprite(500, k2 + (bannerOffset << 1) + canvas.centerX, j2 + (bannerOffset << 1) + canvas.centerY, canvas.anchorCenter);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 4)
				{
				    canvas.drawScaledSprite(500, k2 + canvas.centerX, j2, j2 - (bannerOffset << 1) + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 5)
				{
				    canvas.drawScaledSprite(500, k2 + canvas.centerX, j2 + (bannerOffset << 1), j2 + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 6)
				{
				    canvas.drawScaledSprite(500, k2 + canvas.centerX, j2 + bannerOffset, j2 - bannerOffset + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				} else
				if(bannerTimer == 7)
				{
				    canvas.drawScaledSprite(500, -k2 + canvas.centerX, -j2 + bannerOffset, -j2 - bannerOffset + canvas.canvasHeight);
				    if(bannerOffset > canvas.centerY)
						bannerTimer = 0;
				}
			}
    }

    final void resetAction(int i, int j2)
    {
	stealBall(i, j2);
	resetPlayerState(i, dunkState);
    }

    final int angleToBall(int i)
    {
	int j2 = players[i].freeThrows - players[0].pendingEvents;
	int k2 = players[i].threePointers - players[0].homeStreak;
	int l2;
	if((l2 = GameCanvas.isqrt(j2 * j2 + k2 * k2)) != 0)
	    return canvas.findAngleTo((j2 << 7) / l2, (k2 << 7) / l2);
	else
	    return 0;
    }

    /**
     * Keeps the three players of the range nearest to the ball, sorted by distance,
     * in slots 1 to 3 of the team's tables; slot 0 is scratch space.
     */
    final void findNearestOpponents(int i, int j2, int k2)
    {
	teams[i].shots[3] = 0;
	teams[i].stats[3] = 100000;
	teams[i].shots[2] = 0;
	teams[i].stats[2] = 100000;
	teams[i].shots[1] = 0;
	teams[i].stats[1] = 100000;
	teams[i].shots[0] = 0;
	teams[i].stats[0] = 100000;
	for(int l2 = j2; l2 <= k2; l2++)
	    if(players[l2].isPaused)
	    {
			players[l2].turnovers = players[0].homeStreak + (players[0].touchCount >> 3) - players[l2].homeStreak;
			players[l2].blocks = players[0].pendingEvents + (players[0].passCount >> 3) - players[l2].pendingEvents;
			teams[i].shots[0] = l2;
			teams[i].stats[0] = canvas.absValue(players[l2].turnovers) + canvas.absValue(players[l2].blocks) >> 1;
			for(int i1 = 1; i1 <= 3; i1++)
			    if(teams[i].stats[0] < teams[i].stats[i1])
			    {
					for(int j1 = 3; j1 >= i1; j1--)
					{
					    teams[i].shots[j1] = teams[i].shots[j1 - 1];
					    teams[i].stats[j1] = teams[i].stats[j1 - 1];
					}

					teams[i].shots[i1] = teams[i].shots[0];
					teams[i].stats[i1] = teams[i].stats[0];
					i1 = 3;
			    }

			if(teams[i].stats[1] < nearestDistance)
			    nearestDistance = teams[i].stats[1];
	    }
    }

    final void setPace(int i)
    {
	if(i == 0)
	    return;
	else
	{
	    facingY = speedTable[i - 1];
	    return;
	}
    }

    final boolean checkRespawn(int i, int j2)
    {
		if(bestIndex != i && players[i].substitutions < 1)
			return false;
		if(canvas.absValue(players[i].homeStreak) > 256)
		{
			players[i].targetX = 0;
			players[i].foulLimit = -courtHalfHeight;
		} else if(players[i].pendingEvents > -courtHalfHeight - courtNearMargin)
		{
			players[i].targetX = 0;
			players[i].foulLimit = -courtHalfHeight - ballRadius;
		} else
		{
			if(players[i].substitutions > 0)
			{
				players[i].isPaused = false;
			} else
			{
				copyPlayerStats(1);
				court.players[j2][teamStats[j2][0] - 1].starter = false;
				court.players[j2][teamStats[j2][1] - 1].benched = false;
				swapGridCells(j2, teamStats[j2][0] - 1, teamStats[j2][1] - 1);
				copyPlayerStats(-1);
				if(players[i].condition == 1)
				    players[i].restTimer = 200;
				else
				    players[i].restTimer = 450;
			}
			resetTeamStats(j2);
			possessionTimer = cursorPos + 25;
			activeHumanPlayer = 0;
			activeDefendingPlayer = 0;
		}
		return true;
	}

    /**
     * Whether player i plays for a side the user controls (teams[t].assists is -1 for a
     * computer side); false for the ball and the referee.
     */
    final boolean isUserPlayer(int i)
    {
	int t = players[i].playerCount;
	if(i == 0 || i > 22 || t < 0 || t > 1)
	    return false;
	return teams[t].assists != -1;
    }

    /**
     * Draws a small arrow over player i's head, shifted by (dx, dy): kind 0 marks the
     * active defender (red), kind 1 the active human player (green), kind 2 the restart (yellow).
     */
    final void drawPlayerMarker(int kind, int i, int dx, int dy)
    {
	int x = players[i].screenX + dx;
	int y = players[i].shotClockLimit - 44 + dy;
	if(kind == 0)
	    canvas.brush.setColor(200, 0, 0);
	else
	if(kind == 1)
	    canvas.brush.setColor(0, 200, 0);
	else
	    canvas.brush.setColor(255, 255, 0);
	canvas.brush.fillTriangle(x - 4, y - 6, x + 4, y - 6, x, y);
    }
}
