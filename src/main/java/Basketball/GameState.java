package Basketball;

final class GameState
{
	GameState(GameCanvas gamecanvas)
	{
		colorBlue = 0;
		colorGreen = 0;
		colorRed = 0;
		isUser = true;
		ready = true;
		userTeam = 0;
		stage = 1;
		pickValue = 0;
		quarterLengthIndex = 0;
		formationCount = 3;
		flagP = true;
		skip = true;
		kitCombination = 2;
		alternateKit = new boolean[2];
		scores = new int[2];
		pairingScores = new int[2][8];
		grid = new int[4][4];
		lineup = new int[]{1, 2, 3, 4};
		period = 1;
		bracket = new int[31];
		seasonPosition = 1;
		formation = 7;
		pickCount = 16;
		picks = new int[16];
		pairings = new int[2][8];
		friendlyMatch = false;
		fillColors = new int[2];
		borderColors = new int[2];
		textColors = new int[2];
		shadowColors = new int[2];
		cupWon = false;
		eliminated = false;
		host = gamecanvas;
		pairs = new int[2];
		pairs[0] = 1;
		pairs[1] = 1;
		quarterMinutes = new int[6];
		for(int i = 0; i < 6; i++)
		{
			quarterMinutes[i] = 2 + i * 2;
		}
		
		players = new PlayerRecord[2][playersPerTeam];
		for(int j = 0; j < 12; j++)
		{
			players[0][j] = new PlayerRecord();
			players[1][j] = new PlayerRecord();
		}
		
		clearGrid();
		colorYellow = host.packColor(200, 200, 50);
		colorBlue = host.packColor(50, 150, 200);
		colorGreen = host.packColor(50, 200, 50);
		colorRed = host.packColor(200, 50, 50);
	}
	
	/**
	 * Converts an integer to a string. Otherwise, it returns a
	 * blank string.
	 */
	final String toText(int i)
	{
		try
		{
			return Integer.toString(i);
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Packs red, green and blue components into one 0xRRGGBB value.
	 */
	final int packColor(int red, int green, int blue)
	{
		return blue + (green << 8) + ((red << 8) << 8);
	}
	
	/**
	 * Parses an integer from a string, or returns 0 if it cannot
	 * be parsed.
	 */
	final int parseNumber(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	
	/**
	 * Sets the two alternateKit flags, which choose the color variant
	 * of each side, according to the kitCombination value.
	 */
	final void applyKitCombination()
	{
		if(kitCombination == 1)
		{
			alternateKit[0] = true;
			alternateKit[1] = true;
			return;
		}
		if(kitCombination == 2)
		{
			alternateKit[0] = false;
			alternateKit[1] = true;
			return;
		}
		if(kitCombination == 3)
		{
			alternateKit[0] = false;
			alternateKit[1] = false;
			return;
		}
		if(kitCombination == 4)
		{
			alternateKit[0] = true;
			alternateKit[1] = false;
			return;
		}
	}
	
	
	/**
	 * Stores the pick count and fills picks, bracket and
	 * pairings for the current stage. From the second stage on,
	 * the side with the higher result of each pairing becomes a
	 * pick.
	 */
	final void fillPicks(int i)
	{
		pickCount = i;
		int k = 0;

		if (stage>1)
		{
			for(int i2 = 0; i2 < pickCount; i2++)
			{	
				if(pairingScores[0][i2] < pairingScores[1][i2])
				{
					picks[k] = pairings[1][i2];
				}
				else
					picks[k] = pairings[0][i2];

				k++;
			}	
		}
		
		if(stage == 1)
		{	
			pairings[0][0] = bracket[0] = picks[0] = grid[0][0];
			pairings[1][0] = bracket[1] = picks[1] = grid[1][0];
			pairings[0][1] = bracket[2] = picks[2] = grid[2][0];
			pairings[1][1] = bracket[3] = picks[3] = grid[3][0];
			pairings[0][2] = bracket[4] = picks[4] = grid[0][1];
			pairings[1][2] = bracket[5] = picks[5] = grid[1][1];
			pairings[0][3] = bracket[6] = picks[6] = grid[2][1];
			pairings[1][3] = bracket[7] = picks[7] = grid[3][1];
			pairings[0][4] = bracket[8] = picks[8] = grid[0][2];
			pairings[1][4] = bracket[9] = picks[9] = grid[1][2];
			pairings[0][5] = bracket[10] = picks[10] = grid[2][2];
			pairings[1][5] = bracket[11] = picks[11] = grid[3][2];
			pairings[0][6] = bracket[12] = picks[12] = grid[0][3];
			pairings[1][6] = bracket[13] = picks[13] = grid[1][3];
			pairings[0][7] = bracket[14] = picks[14] = grid[2][3];
			pairings[1][7] = bracket[15] = picks[15] = grid[3][3];
			return;
		}
		if(stage == 2)
		{
			pairings[0][0] = bracket[16] = picks[0];
			pairings[1][0] = bracket[17] = picks[1];
			pairings[0][1] = bracket[18] = picks[2];
			pairings[1][1] = bracket[19] = picks[3];
			pairings[0][2] = bracket[20] = picks[4];
			pairings[1][2] = bracket[21] = picks[5];
			pairings[0][3] = bracket[22] = picks[6];
			pairings[1][3] = bracket[23] = picks[7];
			return;
		}
		if(stage == 3)
		{
			pairings[0][0] = bracket[24] = picks[0];
			pairings[1][0] = bracket[25] = picks[1];
			pairings[0][1] = bracket[26] = picks[2];
			pairings[1][1] = bracket[27] = picks[3];
			return;
		}
		if(stage == 4)
		{
			pairings[0][0] = bracket[28] = picks[0];
			pairings[1][0] = bracket[29] = picks[1];
			return;
		}
		if(stage == 5)
		{
			pairings[0][0] = bracket[30] = picks[0];
		}
	}
	
	
	/**
	 * Applies the kit combination and sets the colors of both sides
	 * from pairs.
	 */
	final void applyPicks()
	{		
		applyKitCombination();

		try
        {
            setTeamColors(0, pairs[0]);
			setTeamColors(1, pairs[1]);
        }
        catch(Exception e)
        {
            return;
        }
	}
	
	/**
	 * Returns false if the given team is among the current picks.
	 */
	final boolean isUnpicked(int i)
	{
		for(int j = 0; j < pickCount; j++)
		{
			if(picks[j] == i)
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns true if the given team is the single remaining pick.
	 */
	final boolean isOnlyPick(int test)
	{
		if(pickCount == 1 && picks[0] == test)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Fills the picks for stage 1 to 5 with 16, 8, 4, 2 or 1
	 * teams. In the last stage it also records whether the user
	 * team is the one left.
	 */
	final void applyChoice(int i)
	{
		if(i == 1)
		{
			fillPicks(16);
			return;
		}
		if(i == 2)
		{
			fillPicks(8);
			return;
		}
		if(i == 3)
		{
			fillPicks(4);
			return;
		}
		if(i == 4)
		{
			fillPicks(2);
			return;
		}
		if(i == 5)
		{
			fillPicks(1);
		    cupWon = isOnlyPick(userTeam);
		}
	}
	
	
	/**
	 * Deletes the record store of the given save slot.
	 */
	final void deleteGame(int i)
	{		
		host.deleteStore(new StringBuffer().append("SaveGame").append(i).toString());
	}
	
	
	
	/**
	 * Finds the pairing that contains the given team and stores
	 * both of its teams in pairs. isUser is set when the user team
	 * is the first of the pair.
	 */
	final void selectPair(int i)
	{
		for(int j = 0; j < pickCount / 2; j++)
		{
			if(pairings[0][j] != i && pairings[1][j] != i)
			{
				continue;
			}
			pairs[0] = pairings[0][j];
			pairs[1] = pairings[1][j];
			if(pairs[0] == userTeam)
			{
				isUser = true;
			}
			else
			{
				isUser = false;
			}
		}
	}
	
	/**
	 * If the record store of the last team is empty, copies every
	 * team from the /dat/team resource into its own record store.
	 */
	final void saveTeams()
	{
		boolean flag = false;
		
		host.openRecordStore(new StringBuffer().append("TEAM").append(teamCount - 1).toString());
		
		try
		{
			if(host.recordStore.getNumRecords() <= 0)
			{
				flag = true;
			}
		}
		catch(Exception e) { }
		
		host.closeRecords();
		if(!flag)
		{
			return;
		}
		
		host.progressMax = teamCount;
		
		for (int i=0; i<teamCount; i++)
		{

			host.drawProgressBar(host.messages[i + 1], true);
				
			loadTeam(i + 1, true);

			host.deleteStore(new StringBuffer().append("TEAM").append(Integer.toString(i)).toString());
			host.openRecordStore(new StringBuffer().append("TEAM").append(Integer.toString(i)).toString());
			for(int j = 0; j < playersPerTeam; j++)
			{
				host.saveRecord(new StringBuffer().append(players[0][j].name).append(",").append(players[0][j].role).append(",").append(players[0][j].shirtNumber).append(",").append(players[0][j].dribbling).append(",").append(players[0][j].agility).append(",").append(players[0][j].age).append(",").append(players[0][j].passing).append(",").append(players[0][j].shooting).toString());
			}
			
			host.closeRecords();
			
		}
	}
	
	/**
	 * Reads the tournament state from the given save slot,
	 * converting each stored string back to its value and
	 * advancing the progress bar after every entry.
	 */
	final void loadGame(int i)
	{
		int j = 1;
		host.openRecordStore(new StringBuffer().append("SaveGame").append(i).toString());
		
		host.progressMax = 89;
	    host.progressValue = 0;
	    host.brush.setColor(189, 154, 115);
	    host.drawPrimitive(2, 0, 0, host.canvasWidth, host.canvasHeight);
	    host.drawSprite(1, host.centerX, host.centerY, host.anchorCenter);
		userTeam = parseNumber(host.getRecordString(j));
		j++;
		host.drawProgressBar(host.messages[83], false);
		stage = parseNumber(host.getRecordString(j));
		j++;
		host.drawProgressBar(host.messages[83], false);
		for(int k = 0; k < 4; k++)
		{
			for(int i2 = 0; i2 < 4; i2++)
			{
				grid[i2][k] = parseNumber(host.getRecordString(j));
				j++;
				host.drawProgressBar(host.messages[83], false);				
			}
			
		}
		
		for(int l = 0; l < 31; l++)
		{
			bracket[l] = parseNumber(host.getRecordString(j));
			j++;
			host.drawProgressBar(host.messages[83], false);				
			
		}
		
		pickCount = parseNumber(host.getRecordString(j));
		j++;
		host.drawProgressBar(host.messages[83], false);				
		for(int i1 = 0; i1 < 16; i1++)
		{
			picks[i1] = parseNumber(host.getRecordString(j));
			j++;
			host.drawProgressBar(host.messages[83], false);				
			
		}
		
		for(int j1 = 0; j1 < 8; j1++)
		{
			for(int k1 = 0; k1 < 2; k1++)
			{
				pairings[k1][j1] = parseNumber(host.getRecordString(j));
				j++;
				host.drawProgressBar(host.messages[83], false);				
				
			}
			
		}
		
		if(host.getRecordString(j).compareTo("true") == 0)
		{
			eliminated = true;
		}
		else
			eliminated = false;
		j++;
		host.drawProgressBar(host.messages[83], false);
		
		if(host.getRecordString(j).compareTo("true") == 0)
		{
			cupWon = true;
		}
		else
			cupWon = false;
		j++;
		host.drawProgressBar(host.messages[83], false);
		
		for(int k1 = 0; k1 < 4; k1++)
		{
			lineup[k1] = parseNumber(host.getRecordString(j));
			j++;
			host.drawProgressBar(host.messages[83], false);				
			
		}
		
		
		period = parseNumber(host.getRecordString(j));
		host.drawProgressBar(host.messages[83], false);				
		
		host.closeRecords();
	}
	
	/**
	 * Loads the group grid from the given line of the /dat/grp
	 * resource, or numbers the teams in order if the argument is
	 * not positive.
	 */
	final void loadGrid(int i)
	{
		int j = 1;
		if(i > 0)
		{
			host.openResource("/dat/grp");
			for(int i1 = 1; i1 < i; i1++)
			{				
				host.readLine();
			}
			
			String s = host.readLine();
			for(int j1 = 0; j1 < teamCount >> 2; j1++)
			{
				for(int k = 0; k < teamCount >> 2; k++)
				{
					grid[k][j1] = parseNumber(host.getField(s,j,','));
					j++;					
				}
			}
			
			host.releaseStream();
			return;
		}
		
		for(int j1 = 0; j1 < teamCount >> 2; j1++)
		{
			for(int k = 0; k < teamCount >> 2; k++)
			{
				grid[k][j1] = j;
				j++;
			}
		}
		
	}
	
	/**
	 * Reads one comma-separated player line into the first team
	 * when the flag is set, otherwise into the second.
	 */
	final void parsePlayer(int i, String s, boolean flag)
	{
		int j = 1;
		if(flag)
		{
			j = 0;
		}
		players[j][i].name = host.getField(s, 1, ',');
		players[j][i].role = host.getField(s, 2, ',');
		players[j][i].shirtNumber = parseNumber(host.getField(s, 3, ','));
		players[j][i].dribbling = parseNumber(host.getField(s, 4, ','));
		players[j][i].agility = parseNumber(host.getField(s, 5, ','));
		players[j][i].age = parseNumber(host.getField(s, 6, ','));
		players[j][i].passing = parseNumber(host.getField(s, 7, ','));
		players[j][i].shooting = parseNumber(host.getField(s, 8, ','));
	}
	
	/**
	 * Skips to the given team in the /dat/team resource and parses
	 * its player lines.
	 */
	final void loadTeam(int i, boolean flag)
	{
		host.openResource("/dat/team");
		for(int j = 0; j < (i - 1) * 12; j++)
		{
			host.readLine();
		}
		
		for(int k = 0; k < playersPerTeam; k++)
		{
			String s = host.readLine();
			parsePlayer(k, s, flag);
		}
		
		host.releaseStream();
	}


	/**
	 * Parses the players of the given team from its record store
	 * instead of the resource file.
	 */

	final void loadTeamRecords(int i, boolean flag)
	{
		host.openRecordStore(new StringBuffer().append("TEAM").append(i - 1).toString());
		for(int j = 0; j < playersPerTeam; j++)
		{
			String s = host.getRecordString(j + 1);
			parsePlayer(j, s, flag);
		}
		host.closeRecords();
	}

	
	/**
	 * Sets the colors of a side for the given team number; the
	 * side's alternateKit flag chooses between the two variants.
	 */
	final void setTeamColors(int whichTeam, int team)
	{
		if(team == 1)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 24859);
			else 
			setColors(false, whichTeam, 24859, 24859, 24859, packColor(255, 255, 255));
		}
		
		if(team == 2)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 0xBC0800);
			else 
			setColors(false, whichTeam, 0xBC0800, 0xBC0800, 0xBC0800, packColor(255, 255, 255));
		}

		
		if(team == 3)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xB2865A, 0xB2865A, 0xB2865A, 0xA81E38);
			else 
			setColors(false, whichTeam, 0xA81E38, 0xA81E38, 0xA81E38, packColor(255, 255, 255));
		}

		
		if(team == 4)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xB91A17, 0xB91A17, 0xB91A17, 0x0752C9);
			else 
			setColors(false, whichTeam, 0x0752C9, 0x0752C9, 0x0752C9,  packColor(255, 255, 255));
		}

		
		if(team == 5)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xffcc00, 0xffcc00, 0xffcc00, 0x003366);
			else 
			setColors(false, whichTeam, 0xffcc00, 0xffcc00, 0xffcc00, packColor(255, 255, 255));
		}
		

		if(team == 6)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xcc3333, 0xcc3333, 0xcc3333, packColor(0, 0, 0));
			else 
			setColors(false, whichTeam, 0xcc3333, 0xcc3333, 0xcc3333, packColor(255, 255, 255));
		}

			
		if(team == 7)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xfe4d00, 0xfe4d00, 0xfe4d00, 0x294CA0);
			else 
			setColors(false, whichTeam, 0x294CA0, 0x294CA0, 0x294CA0, packColor(255, 255, 255));
		}
		
		if(team == 8)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xcc0000, 0xcc0000, 0xcc0000, packColor(0, 0, 0));
			else 
			setColors(false, whichTeam, 0xcc0000, 0xcc0000, 0xcc0000, packColor(255, 255, 255));
		}
		
		if(team == 9)
		{			
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0x6c95e1, 0x6c95e1, 0x6c95e1, 0x2B417F);
			else 
			setColors(false, whichTeam, 0x2B417F, 0x2B417F, 0x2B417F, packColor(255, 255, 255));
		}
		
		if(team == 10)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xffb90c, 0xffb90c, 0xffb90c, 0x0664A7);
			else 
			setColors(false, whichTeam, 0x0664A7, 0x0664A7, 0x0664A7, packColor(255, 255, 255));
		}
		
		if(team == 11)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xa8a8a7, 0xa8a8a7, 0xa8a8a7, 0xed1614);
			else 
			setColors(false, whichTeam, 0xed1614, 0xED1614, 0xED1614, packColor(255, 255, 255));
		}
		
		if(team == 12)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xf7c10d, 0xf7c10d, 0xf7c10d, packColor(0x56, 0x09, 0x6F));
			else 
			setColors(false, whichTeam, packColor(0x56, 0x09, 0x6F), packColor(0x56, 0x09, 0x6F), packColor(0x56, 0x09, 0x6F), 0xf7c10d);
		}

		if(team == 13)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), 0X19366E);
			else 
			setColors(false, whichTeam, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), packColor(255, 255, 255));
		}
		
		if(team == 14)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, 0xED171F, 0xED171F, 0xED171F, packColor(0, 0, 0));
			else 
			setColors(false, whichTeam, 0xED171F, 0xED171F, 0xED171F, packColor(255, 255, 255));
		}
		
		if(team == 15)
		{			
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), 0x7423A0);
			else 
			setColors(false, whichTeam, 0x7423A0, 0x7423A0, 0x7423A0, packColor(255, 255, 255));
		}
		
		if(team == 16)
		{
			if (alternateKit[whichTeam])
			setColors(true, whichTeam, packColor(255, 255, 255), packColor(255, 255, 255), packColor(255, 255, 255), packColor(0, 0, 0));
			else 
			setColors(false, whichTeam, packColor(0, 0, 0), packColor(0, 0, 0), packColor(0, 0, 0), packColor(255, 255, 255));
		}
		
	}

	
	/**
	 * Sets the eliminated flag if the user team is no longer among the
	 * picks; otherwise selects the user team's pairing, resets the
	 * scores and kit combination and applies the picks.
	 */
	final void advance()
	{
		if(isUnpicked(userTeam))
		{
			eliminated = true;
			return;
		}
		else selectPair(userTeam);		
        scores[0] = 0;
        scores[1] = 0;
		kitCombination = 2;
		applyPicks();
	}

	/**
	 * Stores the four colors of the given side. The boolean
	 * argument is not used.
	 */
	final void setColors(boolean flag, int side, int fill, int border, int text, int shadow)
	{
		fillColors[side] = fill;
		borderColors[side] = border;
		textColors[side] = text;
		shadowColors[side] = shadow;
	}
	
	/**
	 * Fills both scores with random points over 4 turns per minute
	 * of the chosen quarter length, plus one. With the flag set, a tie is broken by one
	 * extra point. Returns false if an exception occurs.
	 */
	final boolean simulateRound(int i, int j, int ai[], boolean flag)
	{
		ai[0] = 0;
		ai[1] = 0;
		int k = 0;
		
		 try
         {
			for(; k <= quarterMinutes[quarterLengthIndex] * 4; k++)
			{
				ai[0] += host.randomInt(3) + 1;
				ai[1] += host.randomInt(3) + 1;
			}
			
			
			if(ai[0] == ai[1] && flag)
			{
				if(host.randomInt(90) > host.randomInt(90))
				{
					ai[0]++;
					return true;
				}
				else
				{
					 ai[1]++;
					return true;
				}
			}
			else return true;
        } 
		catch(Exception e)
        {
             return false;
        } 
	}
	
	/**
	 * Fills the group grid with zeros.
	 */
	final void clearGrid()
	{
		for(int i = 0; i < teamCount >> 2; i++)
		{
			for(int j = 0; j < teamCount >> 2; j++)
			{
				grid[j][i] = 0;
			}
		}
	}
	
	/**
	 * Replaces the given save slot with the current tournament
	 * state, in the same order loadGame reads it.
	 */
	final void saveGame(int i)
	{
		host.deleteStore(new StringBuffer().append("SaveGame").append(i).toString());
		host.openRecordStore(new StringBuffer().append("SaveGame").append(i).toString());
		
		host.progressMax = 89;
	    host.progressValue = 0;
	    host.brush.setColor(189, 154, 115);
	    host.drawPrimitive(2, 0, 0, host.canvasWidth, host.canvasHeight);
	    host.drawSprite(1, host.centerX, host.centerY, host.anchorCenter);
		host.saveRecord(toText(userTeam));
		host.drawProgressBar(host.messages[82], false);
		host.saveRecord(toText(stage));
		host.drawProgressBar(host.messages[82], false);
		for(int j = 0; j < 4; j++)
		{
			for(int k = 0; k < 4; k++)
			{
				host.saveRecord(toText(grid[k][j]));
				host.drawProgressBar(host.messages[82], false);				
				
			}
			
		}
		
		for(int i1 = 0; i1 < 31; i1++)
		{
			host.saveRecord(toText(bracket[i1]));
			host.drawProgressBar(host.messages[82], false);				
			
		}
		
		host.saveRecord(toText(pickCount));
		host.drawProgressBar(host.messages[82], false);				
		for(int j1 = 0; j1 < 16; j1++)
		{
			 host.saveRecord(toText(picks[j1]));
			 host.drawProgressBar(host.messages[82], false);				
			
		}
		
		for(int k1 = 0; k1 < 8; k1++)
		{
			for(int l1 = 0; l1 < 2; l1++)
			{
				host.saveRecord(toText(pairings[l1][k1]));
				host.drawProgressBar(host.messages[82], false);				
								
			}
			
		}
		
		
		if(eliminated)
		{
			host.saveRecord("true");
			host.drawProgressBar(host.messages[82], false);				
			
		}
		else
		{
			host.saveRecord("false");
			host.drawProgressBar(host.messages[82], false);				
			
		}
		
		if(cupWon)
		{
			host.saveRecord("true");
			host.drawProgressBar(host.messages[82], false);				
			
		}
		else
		{
			host.saveRecord("false");
			host.drawProgressBar(host.messages[82], false);				
			
		}
		
		for(int j2 = 0; j2 < 4; j2++)
		{
			host.saveRecord(toText(lineup[j2]));
			host.drawProgressBar(host.messages[82], false);				
						
		}
		
		host.saveRecord(toText(period));	
		host.drawProgressBar(host.messages[82], false);				
						
		
		host.closeRecords();
	}
	
	/**
	 * Overwrites the records of the given team with the players
	 * of the first side.
	 */
	final void saveTeam(int i)
	{
		host.progressMax = playersPerTeam;
		host.progressValue = 0;
		host.openRecordStore(new StringBuffer().append("TEAM").append(Integer.toString(i)).toString());
		for(int j = 0; j < playersPerTeam; j++)
		{
			host.writeRecord(new StringBuffer().append(players[0][j].name).append(",").append(players[0][j].role).append(",").append(players[0][j].shirtNumber).append(",").append(players[0][j].dribbling).append(",").append(players[0][j].agility).append(",").append(players[0][j].age).append(",").append(players[0][j].passing).append(",").append(players[0][j].shooting).toString(), j + 1);
			host.drawLoadingScreen();
		}
		
		host.closeRecords();
	}
	
	int colorYellow;
	
	
	int colorBlue;
	
	
	int colorGreen;
	
	
	int colorRed;
	
	
	boolean friendlyMatch;
	
	
	/**
	 * Set in the last stage when the user team is the only pick
	 * left.
	 */
	boolean cupWon;	
	
	int stage;
	
	int userTeam;
	
	
	/**
	 * Values 1 to 4 select the alternateKit combination.
	 */
	int kitCombination;
	
	
	boolean eliminated;
	
	
	/**
	 * Team numbers of the four groups.
	 */
	int[][] grid;
		
	
	boolean ready;
	
	
	int formation;
	
	int[] picks;
	
	
	int[] lineup;
	
	
	boolean flagP;
	
	
	/**
	 * Team numbers of the two sides of the current match.
	 */
	int[] pairs;
	
	
	/**
	 * Quarter lengths in minutes, 2 to 12.
	 */
	int[] quarterMinutes;
	
	int pickCount;
	
	
	/**
	 * Index into quarterMinutes.
	 */
	int quarterLengthIndex;
	
	
	int formationCount;
	
	boolean isUser;
	
	/**
	 * Team numbers of every stage of the tournament.
	 */
	int[] bracket;
	
	
	int pickValue;

	
	boolean skip;

	
	int period;
	
	
	int fillColors[];
	
	
	int borderColors[];
	
	
	int textColors[];
	
	
	int shadowColors[];
	
	
	/**
	 * Rosters of both sides.
	 */
	PlayerRecord players[][];
	
	
	/**
	 * Chooses the color variant of each side.
	 */
	boolean alternateKit[];
	
	
	static int playersPerTeam = 12;
	static int teamCount = 16;

	
	int scores[];

	int seasonPosition;

	/**
	 * Results of each pairing; fillPicks keeps the side with the
	 * higher value.
	 */
	int pairingScores[][];
	
	/**
	 * The pairings of the current stage.
	 */
	int[][] pairings;
	
	GameCanvas host;

	// Match-set-up state the menus read: team slot being picked, CPU level 1..6,
	// back to the main menu after the match, the user's cup match skipped and lost
	int cursor = 0;
	int fouls = 3;
	boolean finished = false;
	boolean locked = false;
	boolean toggleOption;
	boolean optionFlag;
}
