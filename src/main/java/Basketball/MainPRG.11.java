package Basketball;

public class MainPRG extends MIDlet implements Runnable {

	// Start-up in the engine's order, then the menu loop until the exit is confirmed.
	final void startGame()
	{
		canvas.setScreenSize(canvas.getWidth(), canvas.getHeight());
		canvas.initTrigTables();
		canvas.loadResourceIndex("/dat/res");
		canvas.showSplash("mf", 4000);

		//Language: the saved one is preselected on the globe
		loadLanguage();
		canvas.selectLevel(canvas.currentLevel, true);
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
		rowSpacing[0] = canvas.canvasHeight / 8;
		rowSpacing[1] = canvas.canvasHeight / 5;
		rowSpacing[2] = canvas.canvasHeight / 3;
		rowSpacing[3] = canvas.canvasHeight / 2;

		//Court points 0-39 and the formation points 40-50
		mesh = new MatchState(canvas, true, 51);
		buildCourtMesh();
		createBannerImage();

		resetGameState();
		nextScreen = "mainmenu";
		loadTitleImages();
		canvas.resetFrameTimer();

		while (!finished) {
			handleMenuKeys();
			drawMenuScreen();
			canvas.flushFrame();
			canvas.frameDelay(100);
			if (isReady) {
				loadTitleImages();
				isReady = false;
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
		loadMatchImages();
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
		speedTable = new int[GameState.teamCount];
		canvas.openResource("/dat/team");
		for (int i = 0; i < GameState.teamCount; i++) {
			int sum = 0;
			for (int j = 0; j < GameState.playersPerTeam; j++) {
				String line = canvas.readLine();
				sum += Integer.parseInt(canvas.getField(line, 5, ','))
						+ Integer.parseInt(canvas.getField(line, 6, ','))
						+ Integer.parseInt(canvas.getField(line, 7, ','));
			}
			speedTable[i] = sum / GameState.playersPerTeam - 12;
		}
		canvas.releaseStream();
	}

	// Draws the screen named by nextScreen, and the confirmation prompt while it is up.
	final void drawMenuScreen()
	{
		drawSubHeader(1);
		if (nextScreen == "mainmenu") {
			drawScoreboard(canvas.centerX, canvas.centerY, selectedTeam);
			drawBottomLabels(canvas.messages[21], "");
		} else if (nextScreen == "homeaway") {
			drawHomeAwayArrow();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "selectflag" || nextScreen == "teamedit") {
			drawTeamGrid();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "cup_selectflag") {
			drawStatusText();
			drawTeamGrid();
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "matchoption") {
			drawTitle(canvas.messages[18 - (court.enabled ? 1 : 0)]);
			drawSelectionMarkers(true, true);
			drawStatsPanel();
			drawBottomLabels(canvas.messages[37], canvas.messages[22]);
		} else if (nextScreen == "options") {
			drawTitle(canvas.messages[65]);
			drawControlsMenu();
			drawBottomLabels(menuPage > 0 ? canvas.messages[21] : "", canvas.messages[22]);
		} else if (nextScreen == "matchmenu") {
			drawSelectionMarkers(true, true);
			drawSettingsItems(canvas.centerX, canvas.centerY);
			drawBottomLabels(canvas.messages[21], canvas.messages[20]);
		} else if (nextScreen == "formation") {
			drawMeshOverlay(canvas.centerX, canvas.centerY >> 1);
			drawSquadList();
			drawTitle(canvas.messages[35]);
			drawBottomLabels(canvas.messages[21], canvas.messages[22]);
		} else if (nextScreen == "eurocup") {
			drawCupBracket(selectedTeamIndex);
			drawBottomLabels(canvas.messages[37], canvas.messages[20]);
		} else if (nextScreen == "loadgame") {
			drawOptions(true);
		} else if (nextScreen == "savegame") {
			drawOptions(false);
		} else if (nextScreen == "newloadcup") {
			drawHighlightBar();
		} else if (nextScreen == "playeredit") {
			drawSquadList();
			drawTitle(canvas.messages[court.userTeam]);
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
		division = 1;
		isPaused = false;
		canvas.clearAllKeys();
		canvas.resetFrameTimer();
		while (!isPaused && !isReady) {
			handleMenuKeys();
			drawMenuScreen();
			canvas.flushFrame();
			canvas.frameDelay(100);
		}
		isPaused = false;
		if (!isReady) {
			nextScreen = screen;
		}
		canvas.clearAllKeys();
	}

	// Draws the ball, the players and the referee back to front, in the order sortPlayerOrder left.
	final void drawScene()
	{
		for (int k = 0; k <= 23; k++) {
			int i = playerOrder[k];
			if (i == 0) {
				updateActor2(0, 0);
			} else if (players[i] != null && players[i].isPaused) {
				updateActor2(i, players[i].playerCount);
			}
		}
	}

	// The roster of the side on the formation and player-edit screens: shirt number and name, the
	// rows being swapped behind a bar; injured players red, out grey, in blue.
	final void drawSquadList()
	{
		if (!canvas.canPaint) return;
		updateSoundMode();
		canvas.setFontStyle(0, 0, 8);
		for (int i = pairStep; i < pairStep + visibleRows && i < GameState.playersPerTeam; i++) {
			int y = 1 + canvas.centerY + 12 * (i - pairStep);
			PlayerRecord p = court.players[activeTeam][i];
			if (busy && (i == cupScores[0] | pairCount > 0 && i == cupScores[1])) {
				canvas.brush.setColor(255, 150, 0);
				canvas.drawRoundPrimitive(4, 2, y - 7, canvas.canvasWidth - 4, 12, 10, 10);
			}
			canvas.brush.setColor(255, 255, 255);
			if (p.rebounding > 0) canvas.brush.setColor(255, 0, 0);
			if (p.starter) canvas.brush.setColor(100, 100, 100);
			if (p.benched) canvas.brush.setColor(9, 200, 255);
			canvas.drawTextAligned(0, 4, y, Integer.toString(p.defense) + " " + p.name, 1);
		}
	}
}
