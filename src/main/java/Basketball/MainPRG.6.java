package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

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




	boolean ballHeld;





	boolean sameTeamShot;








	boolean assistFlag;


	int steerFrame;



	int attackSide;

	boolean highlightEnabled;


	int menuPage;


	// Sorts the lineup order of the active players by position, then rebuilds the lookup table.
	final void sortPlayerOrder() {

		int temp = 0;
		int outer = 0;
		int inner = 0;
		for (outer = 0; outer < 23; outer++) {
			if (players[outer].isFinished) {
				for (inner = outer + 1; inner <= 23; inner++)
					if (players[inner].isFinished
							&& ((players[outer].pendingEvents < players[inner].pendingEvents ? 1 : 0) & (players[outer].lineupSize < players[inner].lineupSize ? 1
									: 0) | (players[outer].pendingEvents > players[inner].pendingEvents ? 1 : 0) & (players[outer].lineupSize > players[inner].lineupSize ? 1
											: 0)) != 0) {
						temp = players[outer].lineupSize;
						players[outer].lineupSize = players[inner].lineupSize;
						players[inner].lineupSize = temp;
					}
			}
		}
		for (int index = 0; index <= 23; index++) {
			playerOrder[players[index].lineupSize] = index;
		}
	}

	final void placePlayer(int playerNum, int passTeamNo) {
		if (dribbling) {
			players[playerNum].homeStreak = players[0].homeStreak
					- (canvas.sign((long) teams[passTeamNo].rebounds) << 6);
			players[playerNum].pendingEvents = players[0].pendingEvents;
			players[playerNum].threePointers = courtHalfLength
					* canvas.sign((long) teams[passTeamNo].rebounds);
			players[playerNum].freeThrows = players[0].pendingEvents;
		} else if (blocked) {
			players[playerNum].homeStreak = players[0].homeStreak
					- (canvas.sign((long) teams[passTeamNo].rebounds) << 6);
			players[playerNum].pendingEvents = players[0].pendingEvents;
			players[playerNum].threePointers = courtHalfLength
					* canvas.sign((long) players[0].pendingEvents);
			players[playerNum].freeThrows = players[0].pendingEvents
					+ ((canvas.randomInt(11) - 5) << 7);

		} else if (assistFlag) {
			players[playerNum].homeStreak = players[0].homeStreak
					- (canvas.sign((long) teams[passTeamNo].rebounds) << 6);
			players[playerNum].pendingEvents = players[0].pendingEvents
					+ (canvas.sign((long) players[0].pendingEvents) << 6);
			players[playerNum].threePointers = courtHalfLength
					* canvas.sign((long) teams[passTeamNo].rebounds);
			players[playerNum].freeThrows = 0;
		}
		players[playerNum].pointsThisQuarter = canvas
				.sign((long) (players[0].homeStreak
						- players[playerNum].homeStreak));
		players[playerNum].pointsLastQuarter = canvas
				.sign((long) (players[0].pendingEvents
						- players[playerNum].pendingEvents));
		players[playerNum].replayIndex = 0;
		players[playerNum].replayCount = 0;
		players[playerNum].fastMode = false;
		ballState = 0;
		findNeighbors(playerNum, passTeamNo, true, true);
		players[playerNum].ballPossession = pickPassTarget(playerNum,
				players[playerNum].playerCount,
				teams[players[playerNum].playerCount].assists < 0, true);
		if (blocked) {
			players[playerNum].threePointers = courtHalfLength
					* canvas.sign((long) players[0].homeStreak);
			players[playerNum].freeThrows = 0;
		} else if (players[playerNum].ballPossession == 0) {
			players[playerNum].threePointers = (courtHalfLength - (ballRadius << 1))
					* canvas.sign((long) lastScoringSide);
			players[playerNum].freeThrows = 0;
		} else {
			players[playerNum].threePointers = players[players[playerNum].ballPossession].homeStreak;
			players[playerNum].freeThrows = players[players[playerNum].ballPossession].pendingEvents;
		}
		players[playerNum].frameCount = angleToBall(playerNum);
		players[playerNum].threePointers = players[0].homeStreak
				+ (canvas.sine(players[playerNum].frameCount) << 3);
		players[playerNum].freeThrows = players[0].pendingEvents
				+ (canvas.cosine(players[playerNum].frameCount) << 3);
		players[playerNum].homeStreak = players[0].homeStreak
				- (canvas.sine(players[playerNum].frameCount) >> 1);
		players[playerNum].pendingEvents = players[0].pendingEvents
				- (canvas.cosine(players[playerNum].frameCount) >> 1);
		if (players[0].awayTimeouts == playerNum) {
			resetPlayerState(playerNum, ballHoldFrame);
		} else {
			resetPlayerState(playerNum, defaultFrame);
		}
		players[playerNum].touchCount = 0;
		players[playerNum].passCount = 0;
		players[playerNum].pointsThisQuarter = canvas
				.sign((long) (players[0].homeStreak
						- players[playerNum].homeStreak));
		players[playerNum].pointsLastQuarter = canvas
				.sign((long) (players[0].pendingEvents
						- players[playerNum].pendingEvents));
		players[playerNum].awayStreak = 0;
		players[playerNum].lastComboCount = 0;
	}

	final void initSettings() {
		canvas.setFontStyle(0, 1, 8);
		canvas.screenOffsetY = -(canvas.canvasHeight << 1);
		canvas.focalX = 10000;
		canvas.focalY = 3000;
		canvas.depthScale = 70;
		canvas.focalOffset = 8500;
		canvas.camOriginX = 0;
		canvas.camOriginY = 2000;
		canvas.camOriginZ = -1000;
	}

	final void resetPlayers() {
		for (int d = 0; d <= 1; d++) {
			for (int e = 1; e < 6; e++) {
				players[e + 11 * d].replayCount = 0;
				players[e + 11 * d].replayIndex = 0;
				players[e + 11 * d].homeRebounds = 0;
				players[e + 11 * d].ballPossession = 0;
				resetPlayerState(e + 11 * d, defaultFrame);
				players[e + 11 * d].fastMode = false;
			}
		}
	}

	final void resetTeamStats(int passTeamNo) {
		teamStats[passTeamNo][0] = 0;
		teamStats[passTeamNo][1] = 0;
		cupScores[0] = 0;
		cupScores[1] = 0;
		bestIndex = 0;
		bestCount = 0;
	}

	final void saveBallX() {
		kickoffX = players[0].homeStreak;
	}

	final void savePosition(int playerId) {
		savedX = players[playerId].homeStreak;
		savedDir = players[playerId].comboCount;
		savedY = players[playerId].pendingEvents;
	}

	final void resetStatistics() {
		for (int a = 0; a <= 1; a++) {
			for (int c = 1; c < GameState.playersPerTeam; c++) {
				court.players[a][c].number = 0;
				court.players[a][c].rebounding = 0;
				court.players[a][c].stamina = 0;
				court.players[a][c].starter = false;
				court.players[a][c].benched = false;
			}
		}
	}

	final void steerPlayer(int playerId, int angleIdx) {
		resetPlayerState(playerId, stealState);
		players[playerId].targetAngle = angleIdx;
		int dx = (players[0].homeStreak + (players[0].touchCount >> 4))
				- players[playerId].homeStreak;
		int dy = (players[0].pendingEvents + (players[0].passCount >> 4))
				- players[playerId].pendingEvents;
		int dist = GameCanvas.isqrt((long) (dx * dx + dy * dy));

		int unitX = (dx << 10) / dist;
		int unitY = (dy << 10) / dist;

		players[playerId].touchCount = unitX;
		players[playerId].passCount = unitY; // unit vector scaled by 1024
	}

	final void drawDottedLine(int originX, int originY, int targetX, int targetY) {
		final int steps = 15;
		int stepX = (targetX - originX) >> 4;
		int tmp = 0;
		int stepY = (targetY - originY) >> 4;
		int curX = originX;
		int curY = originY + courtTop + courtHalfHeight;
		int unused = 0;

		canvas.brush.setColor(255, 200, 0); // orange

		for (int i = 1; i <= steps; i++) {
			curX += stepX;
			curY += stepY;
			canvas.projectPointFlat(curX, cameraAngle, curY);
			canvas.drawPrimitive(2, canvas.projectedX, canvas.projectedY, 2, 2);
		}
	}

	final void checkSwitchDefender(int teamIndex) {
		if (teams[teamIndex].assists > -1
				&& ((!players[teams[teamIndex].assists].isMuted ? 1 : 0) | (teams[teamIndex].assists != teams[teamIndex].shots[1] ? 1 : 0)) != 0)
			setPossessionState(teamIndex, !blocked);
	}

	final void findBestShooter() {
		if (teamStats[0][1] > 5) {
			bestIndex = teamStats[0][0];
			bestCount = teamStats[0][1];
		} else if (teamStats[1][1] > 5) {
			bestIndex = teamStats[1][0] + 11;
			bestCount = teamStats[1][1];
		}
	}

	final void checkNearSideline(int playerIndex, int teamIndex) {
		players[playerIndex].isRunning = false;

		if (canvas.absValue(players[playerIndex].pendingEvents) < awayOffset + courtBottom + ballRadius
				&& canvas.absValue(players[playerIndex].pendingEvents) < awayOffset) {
			if (canvas.absValue(players[playerIndex].homeStreak + (courtHalfLength * teams[teamIndex].rebounds)) < awayOffset + courtBottom)
				return;
			if (canvas.absValue(players[playerIndex].homeStreak - (courtHalfLength * teams[teamIndex].rebounds)) < awayOffset + courtBottom)
				players[playerIndex].isRunning = true;
		}
	}

	final void copyPlayerStats(int direction) {
		if (direction == 1) {
			for (int l = 1; l <= 22; l++) {
				court.players[players[l].playerCount][players[l].shotClock - 1].number = players[l].injuryCount;
				court.players[players[l].playerCount][players[l].shotClock - 1].rebounding = players[l].substitutions;
				court.players[players[l].playerCount][players[l].shotClock - 1].stamina = players[l].gameDelay;
				court.players[players[l].playerCount][players[l].shotClock - 1].defense = players[l].zIndex;
				court.players[players[l].playerCount][players[l].shotClock - 1].name = players[l].messageText;
				court.players[players[l].playerCount][players[l].shotClock - 1].role = players[l].statusText;
				court.players[players[l].playerCount][players[l].shotClock - 1].dribbling = players[l].timeouts;
				court.players[players[l].playerCount][players[l].shotClock - 1].agility = players[l].retryCount;
				court.players[players[l].playerCount][players[l].shotClock - 1].passing = players[l].rebounds;
				court.players[players[l].playerCount][players[l].shotClock - 1].shooting = players[l].screenWidth;
			}
			return;
		}
		for (int m = 1; m <= 22; m++) {
			players[m].injuryCount = court.players[players[m].playerCount][players[m].shotClock - 1].number;
			players[m].substitutions = court.players[players[m].playerCount][players[m].shotClock - 1].rebounding;
			players[m].gameDelay = court.players[players[m].playerCount][players[m].shotClock - 1].stamina;
			players[m].zIndex = court.players[players[m].playerCount][players[m].shotClock - 1].defense;
			players[m].messageText = court.players[players[m].playerCount][players[m].shotClock - 1].name;
			players[m].statusText = court.players[players[m].playerCount][players[m].shotClock - 1].role;
			players[m].timeouts = court.players[players[m].playerCount][players[m].shotClock - 1].dribbling;
			players[m].retryCount = court.players[players[m].playerCount][players[m].shotClock - 1].agility;
			players[m].rebounds = court.players[players[m].playerCount][players[m].shotClock - 1].passing;
			players[m].screenWidth = court.players[players[m].playerCount][players[m].shotClock - 1].shooting;
		}

	}

	final void setFormationOffsets(int teamIndex) {
		new SeasonStats();
		Object previous = null;
		SeasonStats base = loadTeamData(teams[teamIndex].rating);
		for (int litIndex = 1; litIndex < 12; litIndex++) {
			teams[teamIndex].formation.homeScores[litIndex] = ((base.awayScores[litIndex] * 3 >> 1)
					+ (canvas.randomInt(10) << 4)) * teams[teamIndex].rebounds;
			teams[teamIndex].formation.awayScores[litIndex] = ((base.homeScores[litIndex] * 3 >> 1)
					+ ((canvas.randomInt(10) - 5) << 4)) * teams[teamIndex].rebounds;
		}
	}

	public final void drawTimeBar() {
		canvas.clearBuffer();

		canvas.drawSprite(32, canvas.centerX, 30, canvas.anchorDefault);
		drawCaptainMarkers(true, true);

		canvas.brush.setColor(255, 255, 255);
		canvas.setFontStyle(0, 1, 0);
		canvas.brush.drawString(canvas.messages[36], canvas.centerX,
				canvas.centerY - canvas.cfHeightH + 30, 17);
		canvas.brush.setColor(0);
		canvas.setFontStyle(0, 0, 8);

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

	final void checkLoadComplete() {
		if (canvas.pauseFlag & ballHeld) {
			runMatchMenu();
			canvas.fillPattern(1, 0, 0, 0);
			canvas.pauseFlag = false;
			canvas.resetFrameTimer();
		}
		canvas.flushFrame();
	}

	final void displayTime(String message, int x, int y, int width,
			int height) {
		canvas.canPaint = true;
		canvas.clearBuffer();
		drawScoreComparison(x, y, width, height);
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

	final void highlightSelection(int itemIndex) {
		if (highlightEnabled) {
			if (menuPage == itemIndex) {
				canvas.brush.setColor(255, 0, 0);
				return;
			}
			canvas.brush.setColor(255, 255, 255);
		}
	}


	// Reads the formation file /dat/t<team> like loadTeamFile: one header line, then 11 lines "x,z";
	// field 1 goes to homeScores[1..11], field 2 to awayScores[1..11].
	final SeasonStats loadTeamData(int team) {
		SeasonStats data = new SeasonStats();
		String line = null;
		canvas.openResource("/dat/t" + team);
		canvas.readLine();
		for (int i = 1; i <= 11; i++) {
			line = canvas.readLine();
			data.homeScores[i] = Integer.parseInt(canvas.getField(line, 1, ','));
			data.awayScores[i] = Integer.parseInt(canvas.getField(line, 2, ','));
		}
		canvas.releaseStream();
		return data;
	}
}
