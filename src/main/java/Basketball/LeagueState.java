/*
 * Holds one run of a 16-team knockout: its settings, the 4x4 seeding grid, the current pairings
 * and their scores, a 31-slot bracket history, and the rosters and kit colours of the match in
 * play. initGrid fills the grid, setStage with fillLineup turns the grid or the previous round's
 * scores into new pairings and bracket slots, and prepareNextMatch picks the user's match from
 * those pairings and colours both sides through refreshColors and setScheme. saveGame and loadGame
 * write and read the tournament fields as a fixed sequence of text records in a per-slot record
 * store, so the two must keep the same order. saveTeams seeds one record store per team from
 * bundled data, and loadTeam and saveTeam move a roster between those stores and rosters.
 */
package Basketball;

final class LeagueState
{
	/**
	 * Canvas shared by the random, drawing, progress, record store and resource steps below.
	 */
	private CourtCanvas gameCanvas;
	/**
	 * Players per roster; the static block sets it to 12 and the constructor sizes both rosters
	 * from it, so it must hold its value before the first LeagueState is built.
	 */
	static int rosterSize;
	/**
	 * teamCount >> 2 gives the grid side, 4 for 16 teams, and teamCount - 1 names the last team
	 * store that saveTeams checks.
	 */
	static int teamCount;
	int colorOne;
	int colorTwo;
	int colorThree;
	int colorFour;
	boolean userIsFirst;
	boolean ready;
	int selectedTeam;
	int bracketRound;
	/**
	 * Team numbers of sides 0 and 1 in the current match; refreshColors also uses them as colour
	 * scheme numbers.
	 */
	int[] matchTeams;
	int phase;
	int[] difficultyRolls;
	/**
	 * Index into difficultyRolls, so valid values run 0 to 5.
	 */
	int difficulty;
	int matchLength;
	boolean soundOn;
	boolean vibrationOn;
	/**
	 * Read by refreshColors to set alternateKit; values 1 to 4 have an effect.
	 */
	int kitMode;
	boolean[] alternateKit;
	/**
	 * Indexed [side][player]; side 0 is also where readTeamFile and saveTeam work.
	 */
	Player[][] rosters;
	int[] matchScores;
	/**
	 * Indexed [side][pairing], parallel to pairings; fillLineup reads it to find each winner.
	 */
	int[][] pairingScores;
	/**
	 * Indexed [column][row]; the 16 cells hold the team numbers that make up round 1.
	 */
	int[][] groupGrid;
	private int[] seeds;
	int currentRound;
	/**
	 * Slots 0 to 15 hold round 1, 16 to 23 round 2, 24 to 27 round 3, 28 and 29 round 4, and 30
	 * the last team: 16 + 8 + 4 + 2 + 1 = 31.
	 */
	int[] bracket;
	int leagueType;
	int periodLength;
	/**
	 * Number of live entries at the front of lineup.
	 */
	int teamsLeft;
	private int[] lineup;
	/**
	 * Indexed [side][match]; pairing i is pairings[0][i] against pairings[1][i].
	 */
	int[][] pairings;
	boolean completed;
	boolean wonTournament;
	boolean completedTournament;
	/**
	 * One colour per side, index 0 or 1, written together with the next three arrays by
	 * setColorSet.
	 */
	int[] teamFillColor;
	int[] teamStrokeColor;
	int[] teamTextColor;
	int[] teamOutlineColor;
	
	LeagueState(final CourtCanvas cvs)
	{
		colorOne = 0;
		colorTwo = 0;
		colorThree = 0;
		colorFour = 0;
		userIsFirst = true;
		ready = true;
		selectedTeam = 0;
		bracketRound = 1;
		matchTeams = (new int[2]);
		phase = 0;
		difficultyRolls = (new int[6]);
		difficulty = 0;
		matchLength = 3;
		soundOn = true;
		vibrationOn = true;
		kitMode = 2;
		alternateKit = (new boolean[2]);
		rosters = (new Player[2][rosterSize]);
		matchScores = (new int[2]);
		pairingScores = (new int[2][8]);
		groupGrid = (new int[4][4]);
		seeds = (new int[] {1, 2, 3, 4});
		currentRound = 1;
		bracket = (new int[31]);
		leagueType = 1;
		periodLength = 7;
		teamsLeft = 16;
		lineup = (new int[16]);
		pairings = (new int[2][8]);
		completed = false;
		wonTournament = false;
		completedTournament = false;
		teamFillColor = (new int[2]);
		teamStrokeColor = (new int[2]);
		teamTextColor = (new int[2]);
		teamOutlineColor = (new int[2]);
		gameCanvas = cvs;
		matchTeams[0] = 1;
		matchTeams[1] = 1;
		// difficultyRolls becomes 2, 4, 6, 8, 10, 12 for difficulty 0 to 5.
		for (int i = 0; i < 6; i++) {
			difficultyRolls[i] = 2 + (i << 1);
		}
		
		// parseTeamLine writes into these Player objects and never creates them, so they must
		// exist before any roster load.
		for (int i = 0; i < rosterSize; i++)
		{
			rosters[0][i] = new Player();
			rosters[1][i] = new Player();
		}
		
		clearGrid();
		colorOne = CourtCanvas.packRgb(200, 200, 50);
		colorTwo = CourtCanvas.packRgb(50, 150, 200);
		colorThree = CourtCanvas.packRgb(50, 200, 50);
		colorFour = CourtCanvas.packRgb(200, 50, 50);
	}
	
	/**
	 * Fills scores[0] and scores[1] with random totals, so scores needs at least two slots. The
	 * draw count grows with difficulty: 0 gives (2 << 2) + 1 = 9 draws per side, and 5 gives
	 * (12 << 2) + 1 = 49.
	 */
	final boolean rollScores(final int[] scores, final boolean decisive)
	{
		scores[0] = 0;
		scores[1] = 0;
		
		try
		{
			for (int i = 0; i <= difficultyRolls[difficulty] << 2; i++) {
				scores[0] += gameCanvas.randomScale(3) + 1;
				scores[1] += gameCanvas.randomScale(3) + 1;
			}
			
			// With decisive set, a tie gets one extra point for a random side, so the result is
			// never level.
			if (scores[0] == scores[1] && decisive)
			{
				// Two independent draws pick the side; equal draws give the point to side 1.
				if (gameCanvas.randomScale(90) > gameCanvas.randomScale(90)) {
					scores[0]++;
				} else {
					scores[1]++;
				}
				return true;
			}
			
			return true;
		}
		catch (Exception e)
		{
			// Any exception, such as a difficulty outside 0 to 5 indexing past difficultyRolls,
			// reports false, and scores may then hold a partial total.
			return false;
		}
	}
	
	/**
	 * kitMode 1 to 4 picks which sides wear the alternate kit. Any other value keeps the
	 * previous choice. Any exception while applying the colours is ignored.
	 */
	final void refreshColors()
	{
		if (kitMode == 1)
		{
			alternateKit[0] = true;
			alternateKit[1] = true;
		}
		else if (kitMode == 2)
		{
			alternateKit[0] = false;
			alternateKit[1] = true;
		}
		else if (kitMode == 3)
		{
			alternateKit[0] = false;
			alternateKit[1] = false;
		}
		else if (kitMode == 4)
		{
			alternateKit[0] = true;
			alternateKit[1] = false;
		}
		
		try
		{
			// Team numbers double as scheme numbers, so team n is drawn with scheme n.
			setScheme(0, matchTeams[0]);
			setScheme(1, matchTeams[1]);
			return;
		}
		catch (Exception e) {}
	} /* refreshColors */
	
	/**
	 * side must be 0 or 1. Schemes 1 to 16 set fill, stroke and text to one colour and the outline
	 * to another. Any other number leaves that side's colours untouched.
	 */
	final void setScheme(final int side, final int colorScheme)
	{
		// In schemes such as 1, the alternate kit moves the main colour from fill to outline;
		// schemes 5, 6, 8, 13 and 14 keep the same fill in both kits and change only the outline.
		if (colorScheme == 1) {
			if (alternateKit[side]) {
				setColorSet(side, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 24859);
			} else {
				setColorSet(side, 24859, 24859, 24859, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 2) {
			if (alternateKit[side]) {
				setColorSet(side, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 12322816);
			} else {
				setColorSet(side, 12322816, 12322816, 12322816, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 3) {
			if (alternateKit[side]) {
				setColorSet(side, 11699802, 11699802, 11699802, 11017784);
			} else {
				setColorSet(side, 11017784, 11017784, 11017784, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 4) {
			if (alternateKit[side]) {
				setColorSet(side, 12130839, 12130839, 12130839, 479945);
			} else {
				setColorSet(side, 479945, 479945, 479945, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 5) {
			if (alternateKit[side]) {
				setColorSet(side, 16763904, 16763904, 16763904, 13158);
			} else {
				setColorSet(side, 16763904, 16763904, 16763904, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 6) {
			if (alternateKit[side]) {
				setColorSet(side, 13382451, 13382451, 13382451, packColor(0, 0, 0));
			} else {
				setColorSet(side, 13382451, 13382451, 13382451, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 7) {
			if (alternateKit[side]) {
				setColorSet(side, 16665856, 16665856, 16665856, 2706592);
			} else {
				setColorSet(side, 2706592, 2706592, 2706592, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 8) {
			if (alternateKit[side]) {
				setColorSet(side, 13369344, 13369344, 13369344, packColor(0, 0, 0));
			} else {
				setColorSet(side, 13369344, 13369344, 13369344, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 9) {
			if (alternateKit[side]) {
				setColorSet(side, 7116257, 7116257, 7116257, 2834815);
			} else {
				setColorSet(side, 2834815, 2834815, 2834815, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 10) {
			if (alternateKit[side]) {
				setColorSet(side, 16759052, 16759052, 16759052, 418983);
			} else {
				setColorSet(side, 418983, 418983, 418983, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 11) {
			if (alternateKit[side]) {
				setColorSet(side, 11053223, 11053223, 11053223, 15537684);
			} else {
				setColorSet(side, 15537684, 15537684, 15537684, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 12) {
			if (alternateKit[side]) {
				setColorSet(side, 16236813, 16236813, 16236813, 5638511);
			} else {
				setColorSet(side, 5638511, 5638511, 5638511, 16236813);
			}
		}
		
		if (colorScheme == 13) {
			if (alternateKit[side]) {
				setColorSet(side, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), 1652334);
			} else {
				setColorSet(side, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 14) {
			if (alternateKit[side]) {
				setColorSet(side, 15537951, 15537951, 15537951, packColor(0, 0, 0));
			} else {
				setColorSet(side, 15537951, 15537951, 15537951, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 15) {
			if (alternateKit[side]) {
				setColorSet(side, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 7611296);
			} else {
				setColorSet(side, 7611296, 7611296, 7611296, packColor(255, 255, 255));
			}
		}
		
		if (colorScheme == 16) {
			if (alternateKit[side]) {
				setColorSet(side, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), packColor(0, 0, 0));
			} else {
				setColorSet(side, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), packColor(255, 255, 255));
			}
		}
	}
	
	/**
	 * side indexes all four arrays, so only 0 or 1 is valid; anything else throws, which
	 * refreshColors swallows.
	 */
	private void setColorSet(final int side, final int fill, final int stroke, final int text, final int outline)
	{
		teamFillColor[side] = fill;
		teamStrokeColor[side] = stroke;
		teamTextColor[side] = text;
		teamOutlineColor[side] = outline;
	}
	
	final void deleteSave(final int slot)
	{
		// The store name is "SaveGame" plus the slot, so slot 2 gives "SaveGame2", the name
		// saveGame and loadGame use.
		gameCanvas.deleteRecordStore((new StringBuffer()).append("SaveGame").append(slot).toString());
	}
	
	final void loadGame(final int slot)
	{
		// cnt tracks the next record number; records are read from 1 in exactly the order saveGame
		// added them.
		int cnt = 1;
		gameCanvas.openRecordStore((new StringBuffer()).append("SaveGame").append(slot).toString());
		// 89 is the record count: 2 single values, 16 grid cells, 31 bracket slots, teamsLeft, 16
		// lineup entries, 16 pairing sides, 2 flags, 4 seeds and currentRound.
		gameCanvas.progressTotal = 89;
		gameCanvas.progressCount = 0;
		gameCanvas.offGraphics.setColor(6840644);
		gameCanvas.drawPrimitive(2, 0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
		gameCanvas.drawBob(1, gameCanvas.viewWidth, gameCanvas.viewHeight, gameCanvas.anchorCenter);
		// The first two reads use fixed record numbers 1 and 2 but still advance cnt, so the grid
		// loop starts at record 3.
		selectedTeam = parseIntOrZero(gameCanvas.getRecord(1));
		++cnt;
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		bracketRound = parseIntOrZero(gameCanvas.getRecord(2));
		++cnt;
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		
		int i;
		for (i = 0; i < 4; ++i) 
		{
			for (int j = 0; j < 4; ++j) 
			{
				// j runs first, as in saveGame, so records 3 to 6 hold groupGrid[0..3][0].
				groupGrid[j][i] = parseIntOrZero(gameCanvas.getRecord(cnt));
				++cnt;
				gameCanvas.drawProgress(gameCanvas.textTable[83], true);
			}
		}
		
		for (i = 0; i < 31; ++i) 
		{
			bracket[i] = parseIntOrZero(gameCanvas.getRecord(cnt));
			++cnt;
			gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		}
		
		teamsLeft = parseIntOrZero(gameCanvas.getRecord(cnt));
		++cnt;
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		
		for (i = 0; i < 16; ++i) 
		{
			lineup[i] = parseIntOrZero(gameCanvas.getRecord(cnt));
			++cnt;
			gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		}
		
		for (i = 0; i < 8; ++i) 
		{
			for (int j = 0; j < 2; ++j) 
			{
				// Records alternate side 0 and side 1 of each pairing.
				pairings[j][i] = parseIntOrZero(gameCanvas.getRecord(cnt));
				++cnt;
				gameCanvas.drawProgress(gameCanvas.textTable[83], true);
			}
		}
		
		// Only the exact text "true" sets the flag; any other text loads as false.
		if (gameCanvas.getRecord(cnt).compareTo("true") == 0) {
			completed = true;
		} else {
			completed = false;
		}
		
		++cnt;
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		
		if (gameCanvas.getRecord(cnt).compareTo("true") == 0) {
			wonTournament = true;
		} else {
			wonTournament = false;
		}
		
		++cnt;
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		
		for (i = 0; i < 4; ++i) 
		{
			seeds[i] = parseIntOrZero(gameCanvas.getRecord(cnt));
			++cnt;
			gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		}
		
		// Last record, so cnt is not advanced before closing.
		currentRound = parseIntOrZero(gameCanvas.getRecord(cnt));
		gameCanvas.drawProgress(gameCanvas.textTable[83], true);
		gameCanvas.closeRecordStore();
	}
	
	final void saveGame(final int slot)
	{
		// Deleting first leaves the store holding only the records added below, in the sequence
		// loadGame reads back by number.
		gameCanvas.deleteRecordStore((new StringBuffer()).append("SaveGame").append(slot).toString());
		gameCanvas.openRecordStore((new StringBuffer()).append("SaveGame").append(slot).toString());
		// Same 89 records as loadGame reads, one progress step each.
		gameCanvas.progressTotal = 89;
		gameCanvas.progressCount = 0;
		gameCanvas.offGraphics.setColor(6840644);
		gameCanvas.drawPrimitive(2, 0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
		gameCanvas.drawBob(1, gameCanvas.viewWidth, gameCanvas.viewHeight, gameCanvas.anchorCenter);
		gameCanvas.addRecord(toText(selectedTeam));
		gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		gameCanvas.addRecord(toText(bracketRound));
		gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		
		int i;
		for (i = 0; i < 4; ++i) 
		{
			for (int j = 0; j < 4; ++j) 
			{
				gameCanvas.addRecord(toText(groupGrid[j][i]));
				gameCanvas.drawProgress(gameCanvas.textTable[82], true);
			}
		}
		
		for (i = 0; i < 31; ++i) 
		{
			gameCanvas.addRecord(toText(bracket[i]));
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		
		gameCanvas.addRecord(toText(teamsLeft));
		gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		
		for (i = 0; i < 16; ++i) 
		{
			gameCanvas.addRecord(toText(lineup[i]));
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		
		for (i = 0; i < 8; ++i) 
		{
			for (int j = 0; j < 2; ++j) 
			{
				gameCanvas.addRecord(toText(pairings[j][i]));
				gameCanvas.drawProgress(gameCanvas.textTable[82], true);
			}
		}
		
		// Flags are stored as the text "true" or "false", which loadGame compares against.
		if (completed)
		{
			gameCanvas.addRecord("true");
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		else
		{
			gameCanvas.addRecord("false");
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		
		if (wonTournament)
		{
			gameCanvas.addRecord("true");
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		else
		{
			gameCanvas.addRecord("false");
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		
		for (i = 0; i < 4; ++i) 
		{
			gameCanvas.addRecord(toText(seeds[i]));
			gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		}
		
		gameCanvas.addRecord(toText(currentRound));
		gameCanvas.drawProgress(gameCanvas.textTable[82], true);
		gameCanvas.closeRecordStore();
	}

	/**
	 * Any parse failure, including null or non-numeric text, gives 0, so a missing or damaged
	 * record loads as zero instead of stopping the load.
	 */
	private static int parseIntOrZero(final String str)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Decimal text of value, such as "-3" for -3, which parseIntOrZero turns back into the number.
	 */
	private static String toText(final int value)
	{
		try
		{
			return Integer.toString(value);
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	final void clearGrid()
	{
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				groupGrid[j][i] = 0;
			}
		}
	}
	
	/**
	 * With lineNumber > 0, that line of /dat/grp supplies 16 comma-separated team numbers, filled
	 * row by row. With lineNumber 0 or less, teams 1 to 16 go in order: groupGrid[0][0] = 1,
	 * groupGrid[1][0] = 2, groupGrid[3][3] = 16.
	 */
	final void initGrid(final int lineNumber)
	{
		String line = null;
		int cnt = 1;
		
		if (lineNumber > 0)
		{
			gameCanvas.openResourceStream("/dat/grp");
			int k;
			// Skips lineNumber - 1 lines, so lineNumber 1 reads the first line.
			for (k = 1; k < lineNumber; k++) {
				gameCanvas.readLine();
			}
			// Reads the chosen line once, then takes its fields 1 to 16 in turn as cnt counts up.
			for (line = gameCanvas.readLine(), k = 0; k < teamCount >> 2; k++) {
				for (int j = 0; j < teamCount >> 2; j++) {
					groupGrid[j][k] = parseIntOrZero(CourtCanvas.getField(line, cnt, ','));
					++cnt;
				}
			}
			gameCanvas.closeResource();
			return;
		}
		for (int i = 0; i < (teamCount >> 2); i++) {
			for (int j = 0; j < (teamCount >> 2); j++) {
				groupGrid[j][i] = cnt;
				++cnt;
			}
		}
	}
	
	/**
	 * stage 1 to 5 sets up a round with 16, 8, 4, 2 or 1 team left. Any other value changes
	 * nothing. Step 5 also records whether the user's team is the one left.
	 */
	final void setStage(final int stage)
	{
		if (stage == 1) {
			fillLineup(16);
		} else if (stage == 2) {
			fillLineup(8);
		} else if (stage == 3) {
			fillLineup(4);
		} else if (stage == 4) {
			fillLineup(2);
		} else if (stage == 5)
		{
			fillLineup(1);
			
			// After fillLineup(1), lineup[0] is the single remaining team, compared here with the
			// user's team.
			if (teamsLeft == 1 && lineup[0] == selectedTeam)
			{
				wonTournament = true;
			}
			else
			{
				wonTournament = false;
			}
		}
	}
	
	/**
	 * teams becomes teamsLeft before the winner loop, so that loop walks one previous pairing
	 * per surviving team. bracketRound is not changed here. The caller must keep it matched to
	 * teams (round 1 with 16, round 2 with 8, and so on), or the wrong bracket slots are
	 * written.
	 */
	private void fillLineup(final int teams)
	{
		teamsLeft = teams;
		int idx = 0;
		
		// Winners of the previous round's pairings move on
		if (bracketRound > 1)
		{
			// Side 1 advances only with a strictly higher score, so a tie sends side 0 through:
			// scores 70 and 70 in pairing 2 put pairings[0][2] into lineup[2].
			for (int i = 0; i < teamsLeft; i++) {
				if (pairingScores[0][i] < pairingScores[1][i]) {
					this.lineup[idx] = this.pairings[1][i];
				} else {
					this.lineup[idx] = this.pairings[0][i];
				}
				
				idx++;
			}
		}
		
		// Round 1 takes the grid row by row, two pairings per row, so the default grid gives 1
		// against 2, 3 against 4, up to 15 against 16, and the same numbers fill bracket slots 0
		// to 15.
		if (bracketRound == 1)
		{
			pairings[0][0] = bracket[0] = lineup[0] = groupGrid[0][0];
			pairings[1][0] = bracket[1] = lineup[1] = groupGrid[1][0];
			pairings[0][1] = bracket[2] = lineup[2] = groupGrid[2][0];
			pairings[1][1] = bracket[3] = lineup[3] = groupGrid[3][0];
			pairings[0][2] = bracket[4] = lineup[4] = groupGrid[0][1];
			pairings[1][2] = bracket[5] = lineup[5] = groupGrid[1][1];
			pairings[0][3] = bracket[6] = lineup[6] = groupGrid[2][1];
			pairings[1][3] = bracket[7] = lineup[7] = groupGrid[3][1];
			pairings[0][4] = bracket[8] = lineup[8] = groupGrid[0][2];
			pairings[1][4] = bracket[9] = lineup[9] = groupGrid[1][2];
			pairings[0][5] = bracket[10] = lineup[10] = groupGrid[2][2];
			pairings[1][5] = bracket[11] = lineup[11] = groupGrid[3][2];
			pairings[0][6] = bracket[12] = lineup[12] = groupGrid[0][3];
			pairings[1][6] = bracket[13] = lineup[13] = groupGrid[1][3];
			pairings[0][7] = bracket[14] = lineup[14] = groupGrid[2][3];
			pairings[1][7] = bracket[15] = lineup[15] = groupGrid[3][3];
			return;
		}
		
		if (bracketRound == 2)
		{
			// Neighbours in lineup are paired, so the winners of pairings 0 and 1 meet in pairing
			// 0.
			pairings[0][0] = bracket[16] = lineup[0];
			pairings[1][0] = bracket[17] = lineup[1];
			pairings[0][1] = bracket[18] = lineup[2];
			pairings[1][1] = bracket[19] = lineup[3];
			pairings[0][2] = bracket[20] = lineup[4];
			pairings[1][2] = bracket[21] = lineup[5];
			pairings[0][3] = bracket[22] = lineup[6];
			pairings[1][3] = bracket[23] = lineup[7];
			return;
		}
		
		if (bracketRound == 3)
		{
			pairings[0][0] = bracket[24] = lineup[0];
			pairings[1][0] = bracket[25] = lineup[1];
			pairings[0][1] = bracket[26] = lineup[2];
			pairings[1][1] = bracket[27] = lineup[3];
			return;
		}
		
		if (bracketRound == 4)
		{
			pairings[0][0] = bracket[28] = lineup[0];
			pairings[1][0] = bracket[29] = lineup[1];
			return;
		}
		
		// One team is left, so only side 0 of pairing 0 and slot 30 are set.
		if (bracketRound == 5) {
			pairings[0][0] = bracket[30] = lineup[0];
		}
	} /* fillLineup */
	
	final boolean notInLineup(final int team)
	{
		// Only the first teamsLeft entries count; later entries still hold teams from earlier
		// rounds.
		for (int loop = 0; loop < teamsLeft; loop++)
		{
			if (lineup[loop] == team)
				return false;
		}
		
		return true;
	}
	
	/**
	 * If the user's team is out, marks the run as completed. Otherwise it puts both teams of that
	 * team's match into matchTeams and resets the score. userIsFirst is true only when the
	 * user's team is on side 0. If no pairing holds the team, matchTeams keeps its previous pair.
	 */
	final void prepareNextMatch()
	{
		if (notInLineup(selectedTeam))
		{
			completed = true;
		}
		else
		{
			int team = selectedTeam;
			
			// Scans the teamsLeft / 2 live pairings; with one team left the loop does not run.
			for (int i = 0; i < teamsLeft / 2; i++)
			{
				if (pairings[0][i] == team || pairings[1][i] == team)
				{
					matchTeams[0] = pairings[0][i];
					matchTeams[1] = pairings[1][i];

					if (matchTeams[0] == selectedTeam)
					{
						userIsFirst = true;
					}
					else
					{
						userIsFirst = false;
					}
				}
			}
			
			matchScores[0] = 0;
			matchScores[1] = 0;
			// kitMode 2 gives side 0 its main kit and side 1 its alternate kit before the colours
			// are applied.
			kitMode = 2;
			refreshColors();
		}
	}
	
	final void saveTeams()
	{
		boolean lastStoreEmpty = false;
		// The last team's store, TEAM15 with 16 teams, serves as the marker: all team stores are
		// rebuilt only when it holds no records, and if getNumRecords throws the flag stays false
		// and nothing is rebuilt.
		gameCanvas.openRecordStore((new StringBuffer()).append("TEAM").append(teamCount - 1).toString());
		
		try
		{
			if (gameCanvas.recordStore.getNumRecords() <= 0) {
				lastStoreEmpty = true;
			}
		}
		catch (Exception e) {}
		
		gameCanvas.closeRecordStore();
		
		if (lastStoreEmpty)
		{
			gameCanvas.progressTotal = teamCount;
			
			for (int k = 0; k < teamCount; k++)
			{
				gameCanvas.drawProgress(gameCanvas.textTable[k + 1], true);
				// Team k + 1 is read into rosters[0] and then written to store TEAMk, so team 1
				// lands in TEAM0.
				readTeamFile(k + 1, true);
				gameCanvas.deleteRecordStore((new StringBuffer()).append("TEAM").append(Integer.toString(k)).toString());
				gameCanvas.openRecordStore((new StringBuffer()).append("TEAM").append(Integer.toString(k)).toString());
				
				for (int i = 0; i < rosterSize; i++)
				{
					// Eight comma-separated fields in the order parseTeamLine reads them: first
					// name, last name, number, speed, shooting, passing, defense, stamina.
					gameCanvas.addRecord((new StringBuffer()).append(rosters[0][i].firstName).append(",").append(rosters[0][i].lastName).append(",").append(rosters[0][i].number).append(",").append(rosters[0][i].speed).append(",").append(rosters[0][i].shooting).append(",").append(rosters[0][i].passing).append(",").append(rosters[0][i].defense).append(",").append(rosters[0][i].stamina).toString());
				}
				
				gameCanvas.closeRecordStore();
			}
			
		}
	}
	
	final void saveTeam(final int teamIndex)
	{
		// teamIndex is the store suffix itself, so saveTeam(0) writes TEAM0, which loadTeam(1)
		// reads; only rosters[0] is saved.
		gameCanvas.openRecordStore((new StringBuffer()).append("TEAM").append(Integer.toString(teamIndex)).toString());
		
		for (int i = 0; i < rosterSize; i++) {
			// Overwrites records 1 to rosterSize by number, the records saveTeams first creates.
			gameCanvas.setRecord((new StringBuffer()).append(rosters[0][i].firstName).append(",").append(rosters[0][i].lastName).append(",").append(rosters[0][i].number).append(",").append(rosters[0][i].speed).append(",").append(rosters[0][i].shooting).append(",").append(rosters[0][i].passing).append(",").append(rosters[0][i].defense).append(",").append(rosters[0][i].stamina).toString(), i + 1);
		}
		
		gameCanvas.closeRecordStore();
	}
	
	private void readTeamFile(final int teamIndex, final boolean flag)
	{
		gameCanvas.openResourceStream("/dat/team");
		
		// Each team takes 12 lines in /dat/team, so team 3 skips 24 lines; this stride is a
		// literal, while the count of lines read comes from rosterSize.
		for (int i = 0; i < (teamIndex - 1) * 12; i++) {
			gameCanvas.readLine();
		}
		
		for (int i = 0; i < rosterSize; i++)
		{
			// Loads into rosters[0] each time.
			parseTeamLine(i, gameCanvas.readLine(), true);
		}
		
		gameCanvas.closeResource();
	}
	
	/**
	 * teamIndex is 1-based here: 1 opens "TEAM0". home true loads into rosters[0], and false loads
	 * into rosters[1].
	 */
	final void loadTeam(final int teamIndex, final boolean home)
	{
		gameCanvas.openRecordStore((new StringBuffer()).append("TEAM").append(teamIndex - 1).toString());
		
		for (int i = 0; i < rosterSize; i++)
		{
			// Record i + 1 fills player i.
			parseTeamLine(i, gameCanvas.getRecord(i + 1), home);
		}
		
		gameCanvas.closeRecordStore();
	}

	private void parseTeamLine(final int index, final String line, final boolean home)
	{
		// side stays 1 unless home is true.
		int side = 1;
		
		if (home) {
			side = 0;
		}
		
		rosters[side][index].firstName = CourtCanvas.getField(line, 1, ',');
		rosters[side][index].lastName = CourtCanvas.getField(line, 2, ',');
		// Numeric fields that fail to parse become 0.
		rosters[side][index].number = parseIntOrZero(CourtCanvas.getField(line, 3, ','));
		rosters[side][index].speed = parseIntOrZero(CourtCanvas.getField(line, 4, ','));
		rosters[side][index].shooting = parseIntOrZero(CourtCanvas.getField(line, 5, ','));
		rosters[side][index].passing = parseIntOrZero(CourtCanvas.getField(line, 6, ','));
		rosters[side][index].defense = parseIntOrZero(CourtCanvas.getField(line, 7, ','));
		rosters[side][index].stamina = parseIntOrZero(CourtCanvas.getField(line, 8, ','));
	}
	
	private static int packColor(final int r, final int g, final int b)
	{
		// Builds 0xRRGGBB with red shifted 16 bits, green 8 and blue in the low byte, so
		// packColor(255, 255, 255) gives 16777215; since the parts are added, a channel above 255
		// carries into the next.
		return b + (g << 8) + ((r << 8) << 8);
	}
	
	/**
	 * Runs when the class is first initialized, before any constructor, so each side's roster gets
	 * 12 slots.
	 */
	static
	{
		rosterSize = 12;
		teamCount = 16;
	}

}
