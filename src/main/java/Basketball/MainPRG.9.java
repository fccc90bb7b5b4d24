package Basketball;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet driving the basketball game: menus, cup rounds and the match loop.
public class MainPRG extends MIDlet implements Runnable{
	
	
	int cursorIndex;
	int matchPhase;
	int courtOrigin;
	int tickLimit;
	boolean overtimeFlag;
	int scrollX;
	int scrollY;
	int menuOffset;
	boolean dribbling;
	boolean fireHeld;
	int maxPlayers;
	boolean canPass;
	int clockFrames;
	boolean blockHeld;
	int activeHuman;
	int homeOffset;
	boolean actionDone;
	int blinkCounter;
	int possessionTeam2;
	
	final void loadKeys()
	{	
		keyDown = canvas.keyUp;
		keyDownLeft = canvas.keyDown;
		downKey = canvas.keyLeft;
		keyRight = canvas.keyRight;
		keyFire = canvas.keyFire;
		
		canvas.openRecordStore("Keys");
		if(canvas.getRecordString(1) == "null") {return;}
		
		int v = 0;
		
		try{ v = Integer.parseInt(canvas.getRecordString(1)) - 256; }catch (Exception e){ }
		if(v > -255) { keyDown = v; }
		try{ v = Integer.parseInt(canvas.getRecordString(2)) - 256; }catch (Exception e){ }
		if(v > -255) { keyDownLeft = v; }
		try{ v = Integer.parseInt(canvas.getRecordString(3)) - 256; }catch (Exception e){ }
		if(v > -255) { downKey = v; }
		try{ v = Integer.parseInt(canvas.getRecordString(4)) - 256; }catch (Exception e){ }
		if(v > -255) { keyRight = v; }
		try{ v = Integer.parseInt(canvas.getRecordString(5)) - 256; }catch (Exception e){ }
		if(v > -255) { keyFire = v; }
		try{ Integer.parseInt(canvas.getRecordString(6)); }catch (Exception e){  }
		
		canvas.closeRecords();
	}
	
	final void loadLanguage(){
		
		//Reads from record store:
		canvas.openRecordStore("Lang");
		
		//If it's empty:
		if(canvas.getRecordString(1) == "null") {return;}
		
		canvas.currentLevel = Integer.parseInt(canvas.getRecordString(1));
		
		canvas.closeRecords();
	}
	
	final void updateLoadSaveState() 
	{
		if ((this.selectedIndex >= 3) || (menuToggle)) {
			if ((this.selectedIndex < 3) && (menuToggle) && (!roundDone[this.selectedIndex])) {
				compactLayout = true;
			}
		} else if ((nextScreen == "loadgame") && (!roundDone[this.selectedIndex])) {
			compactLayout = true;
		} else if (nextScreen == "savegame") {
			compactLayout = true;
		}
		if (this.selectedIndex == 3) {
			if (menuToggle) {
				menuToggle = false;	
			} else {
				menuToggle = true;	
			}
		}
	}
	
	final void loadSound(){
		
		//Reads from record store:
		canvas.openRecordStore("Sound");
		
		//If it's empty:
		if(canvas.getRecordString(1) == "null") {return;}
		
		canvas.masterVolume = Integer.parseInt(canvas.getRecordString(1));
		
		canvas.closeRecords();
	}
	
	final void loadTeamFile ( int team )
	{
		//Reads from team record store:
		int i=0, j=0;
		
		String tRcrd = null;
		
		canvas.openResource(("/dat/t") + team);	  
		canvas.readLine();
		
		for(i = 0; i < 11; ++i)
		{
			tRcrd = canvas.readLine();
			mesh.setSource(  40 + i, Integer.parseInt( canvas.getField(tRcrd, 1,',')), 0, Integer.parseInt( canvas.getField(tRcrd, 2,',')) );
		}
		canvas.releaseStream();
	}
	
	public final void loadMenuImages()
	{
		try{
			canvas.imgs[5] = null;
			canvas.imgs[6] = null;
			canvas.imgs[24] = null;
			canvas.imgs[42] = null;
			canvas.imgs[38] = null;
			canvas.imgs[60] = null;
			
			System.gc();
			
			drawTimeBar();
			
			if ( canvas.imgs[9] == null ) canvas.loadSprite(9,"wstl");
			
			drawTimeBar();
			
			if ( canvas.imgs[30] == null ) canvas.loadSprite(30,"spr");
			
			drawTimeBar();
			
			if ( canvas.imgs[40] == null ) canvas.loadSprite(40,"sx");
			
			drawTimeBar();
			
			if ( canvas.imgs[41] == null ) canvas.loadSprite(41,"dx");
			
			drawTimeBar();
			
			if ( canvas.imgs[43] == null ) canvas.loadSprite(43,"bsk");
			
			drawTimeBar();
			
			if ( canvas.imgs[44] == null ) canvas.loadSprite(44,"sxd");
			
			drawTimeBar();
			
			if ( canvas.imgs[49] == null ) canvas.loadSprite(49,"bs1");
			
			drawTimeBar();
			
			if ( canvas.imgs[45] == null ) canvas.loadSprite(45,"dxd");
			
			drawTimeBar();
			
			if ( canvas.imgs[46] == null ) canvas.loadSprite(46,"b1");
			
			drawTimeBar();
			
			if ( canvas.imgs[47] == null ) canvas.loadSprite(47,"b2");
			
			drawTimeBar();
			
			if ( canvas.imgs[48] == null ) canvas.loadSprite(48,"b3");
			
			drawTimeBar();
			
			if ( canvas.imgs[50] == null ) canvas.loadSprite(50,"bs2");
			
			drawTimeBar();
			
			if ( canvas.imgs[51] == null ) canvas.loadSprite(51,"frm");
			
			drawTimeBar();
			
		}catch(Exception e){}
	}
	
	public final void loadMatchImages()
	{
		try{
			canvas.imgs[9] = null;
			canvas.imgs[30] = null;
			canvas.imgs[40] = null;
			canvas.imgs[41] = null;
			canvas.imgs[43] = null;
			canvas.imgs[44] = null;
			canvas.imgs[49] = null;
			canvas.imgs[45] = null;
			canvas.imgs[46] = null;
			canvas.imgs[47] = null;
			canvas.imgs[48] = null;
			canvas.imgs[50] = null;
			canvas.imgs[51] = null;
			
			System.gc();
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[5] == null ) canvas.loadSprite(5,"ball");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[6] == null ) canvas.loadSprite(6,"star");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[24] == null ) canvas.loadSprite(24,"shd");

			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[42] == null ) canvas.loadSprite(42, "ew");
			
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[38] == null ) canvas.loadSprite(38,"t");
							
			canvas.drawLoadingScreen();
			
			if ( canvas.imgs[60] == null ) canvas.loadSprite(60,"shirt");
							
			canvas.drawLoadingScreen();
			
		}catch(Exception e){}
	}
	
	final void shiftSelectionForward()
	{
		court.pairs[court.cursor] += 4;
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] -= 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor] += 4;
		}
		
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] -= 16;
		}

		setPace(court.pairs[court.cursor]);
	}
	
	final void shiftSelectionBack()
	{
		court.pairs[court.cursor]--;
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] = 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor]--;
		}
		
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] = 16;
		}

		setPace(court.pairs[court.cursor]);
	}

	final void stepSelectionNext()
	{
		court.pairs[court.cursor]++;
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] = 1;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor]++;
		}
		
		if (court.pairs[court.cursor] > 16){
			court.pairs[court.cursor] = 1;
		}

		setPace(court.pairs[court.cursor]);
	}
	
	final void stepSelectionPrev()
	{
		court.pairs[court.cursor] -= 4;
		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] += 16;
		}

		//Make sure the second team differs from the first:
		if (court.pairs[1] == court.pairs[0] && (court.cursor == 1)){
			court.pairs[court.cursor] -= 4;
		}

		if (court.pairs[court.cursor] < 1){
			court.pairs[court.cursor] += 16;
		}

		setPace(court.pairs[court.cursor]);

	}

	final void advanceCupRound()
	{
		court.advance();

		if (!court.won) {
			if (!court.gameOver) {
				cardCount = 3;
				court.difficulty = 2;
				nextScreen = "matchoption";
			} else {
				nextScreen = "winnercup";
			}
		} else {
			nextScreen = "losercup";
		}

	}

	final void startEuroCup()
	{
		court.stage = 1;
		court.applyChoice(court.stage);

		nextScreen = "eurocup";
	}

	public void pauseApp() 
	{
		display.setCurrent(null);
		canvas.pauseFlag = true;
	}
	
	final void playRoundMatches()
	{
		int i = 0;
		
		int sc0 = 0, sc1 = 0;
		
		boolean hlf = true;
		
		if(court.pickCount > 16){ hlf = false; }
		
		for(i = 0; i < court.pickCount / 2; ++i){
			
			if((court.scoreTable[0][i] == court.userTeam) || (court.scoreTable[1][i] == court.userTeam)){
				
				court.loadTeamRecords(court.scoreTable[0][i], true);
				court.loadTeamRecords(court.scoreTable[1][i], false);				
				
				if(court.locked == false)
					startMatch(court.scoreTable[0][i], court.scoreTable[1][i], hlf);
				
				if(court.locked == true){
					court.locked = false;
					
					if(court.scoreTable[0][i] == court.userTeam){
						court.scores[0] = 21 * (court.roundIndex + 1);
						court.scores[1] = court.scores[0] + (canvas.randomInt(3) + 1);
					}
					else{
						court.scores[1] = 21 * (court.roundIndex + 1);
						court.scores[0] = court.scores[1] + (canvas.randomInt(3) + 1);						
					}
				}
				
				sc0 = court.scores[0];
				sc1 = court.scores[1];
				court.seasonResults[0][i] = court.scores[0];
				court.seasonResults[1][i] = court.scores[1];	
			}
		}
		
		
		canvas.progressMax = court.pickCount >> 1;
		canvas.progressValue = 0;
		
		for(i = 0; i < court.pickCount >> 1; ++i){
			
			displayTime(canvas.messages[56], court.pairs[0], court.pairs[1], sc0, sc1);
			
			court.loadTeamRecords(court.scoreTable[0][i], true);
			court.loadTeamRecords(court.scoreTable[1][i], false);			
		
			if((court.scoreTable[0][i] != court.userTeam) && (court.scoreTable[1][i] != court.userTeam)){
				court.simulateRound(court.scoreTable[0][i], court.scoreTable[1][i], court.scores, hlf);
				court.seasonResults[0][i] = court.scores[0];
				court.seasonResults[1][i] = court.scores[1];							
			}			
		}
		//The simulated pairings overwrote the scores: the user's match is shown:
		court.scores[0] = sc0;
		court.scores[1] = sc1;
		showMatchResults();

		court.stage++;
		court.applyChoice(court.stage);

	}

	final void startMatch(int home, int away, boolean isHalf){
		
		int i=0, j;		
		
		allowPairing = true;    		
		
		isReady = false;		
		possessionTeam2 = 0;
        
        overtimeEnabled = isHalf;
        
    	canvas.stopPlayer(1);
    	canvas.stopPlayer(2);
    	
    	System.out.println("Using prefetch!");
    	
    	try{ canvas.mp[2].prefetch(); }catch(Exception e){}
    
    	canvas.usePalettedLoad = false;
    	canvas.fillPattern(1,0,0,0);
    	
    	canvas.canPaint = true;
    	
    	//Loads match images:
    	
    	canvas.progressMax = 14;
    	canvas.progressValue = 0;
    	loadMenuImages();
    	
        initShapes();        
        
        //Start up values:
        
        court.pairs[0] = home;
        court.pairs[1] = away;        
        
    	teams[0]=new TeamStats();
    	teams[1]=new TeamStats();
        
        teams[0].rebounds = (-1);
        teams[0].minutes = ( 0 );
        teams[0].fouls = ( 0 );
        teams[0].position = drawPlayerIcon(home,0,0, 0, false);
        teams[0].assists = -1;
        teams[0].rating = 1;
        teams[0].steals = ( 0 );
        teams[0].blocks = ( 0 );
        teams[0].turnovers = ( 0 );
        
        for ( i = 0; i < 5; i++ ) {
            teams[0].injured[i] = false;
        }        
        
        teamStats[0][2] = 0;
        
        if ( home == court.userTeam ) {
            possessionTeam = 0;
            teams[0].assists = 0;
            teams[0].rating = ( court.level );
        }
        
        teams[1].rebounds = ( 1 );
        teams[1].minutes = ( 0 );
        teams[1].fouls = ( 0 );
        teams[1].position = drawPlayerIcon(away,0,0, 0, false);
        teams[1].rating = court.level;
        teams[1].assists = -1;
        teams[1].rating = 1;
        teams[1].steals = ( 0 );
        teams[1].blocks = ( 0 );
        teams[1].turnovers = ( 0 );
        
        for ( i = 0; i < 5; i++ ) {
        	
            teams[1].injured[i] = false;  
            
        }        
        
        teamStats[1][2] = 0;
        
        if ( away == court.userTeam ) {
            possessionTeam = 1;
            teams[1].assists = 0;
            teams[1].rating = court.level;
        }
        
        i = (0);
        j = (0);
        while ( j <= 1 ) {
            
            setFormationOffsets(j);
            
            for ( i = 1; i < 12; i++ ) 
                spawnPlayer(j,i+11*j,j,teams[j].formation.homeScores[i],teams[j].formation.awayScores[i]);            
            
            for ( i = 6; i < 12; i++ ) 
                players[i+11*j].isPaused = (false);            
            
            j++;
        }
        
        initSettings();
        
        court.applyPicks();
        
        canvas.canPaint = true;
        
        canvas.clearBuffer();
        
        //Resets alert strings:
        canvas.textQueueCount = 0;
        
    	canvas.progressMax = 7;
    	canvas.progressValue = 0;
    	
    	for ( i = 0; i < particleCount; i++ ) {
            particles[i] = new Tally();
        }
    	
    	
    	camX = ( 0 );
    	camY = ( 0 );
    	homeCourtX = ( courtOrigin+homeOffset);
    	homeBaseX = ( courtOrigin+awayOffset);
        i= 23;
        spawnPlayer(1,i,2,0,0);
        players[i].replayDelay = (ballStartX);
        players[i].screenHeight = (400);        
        players[i].screenWidth = (1);
        players[i].isPaused = (true);
        players[0] = new BasketballGameState();
        players[0].highlightIndex = (0);
        players[0].cameraDistance = (homeScore);
        players[0].pointsThisQuarter = (1);
        players[0].playerCount = (-1);
        players[0].isPaused = (true);
        
        //Cleans match result variables:
        resetStatistics();        

        //Sets default font values:
        final int CT=8;
        
        canvas.setFontStyle(0,1,CT);
        
        //Resets match variables:
        gameClock = 0;
        colCursor = 0;
        gameOver = false;
        quarter = 0;
        ballHeldBy = 1;
        energyMeter=(0);
        isLoaded = false;

        overtimeFlag = false;
        blockHeld = false;
        blocked = false;
        ballControl=(0);
        ballCaught = false;
        gameOver = false;
        firstFrame = true;      

        quarterLength = 1000*60*court.rounds[court.roundIndex];
        clockFrames = 0;        
        
        canvas.stopPlayer(1);
        canvas.stopPlayer(2);
        
        //Sets all player statistics:
        copyPlayerStats(-1);

        //Determines starting possession team:
        setupPossession(1);    
        
        bonusTime=( 4 );        
        canvas.fillPattern(1, 0, 0, 0);
        canvas.resetFrameTimer();
        
        resetDelay = 30;
        
        do {

        	crowdOffset += 40;
        	
            if ( animFrame2++ > 1 ) {
                animFrame2 =(0);
            }
            
            if ( blinkCounter++ > 15 ) {
                blinkCounter = (0);
            }
            
            ballCaught = (false);
            
            canPass = ((ballHeldBy == 0) &((ballHeld2 == 0) & (ballControl == 0)));
            
            cursorIndex = canvas.absValue(ballControl);
            
            assistFlag = (cursorIndex == 1);
            dribbling = (cursorIndex == 2);
            passing = (cursorIndex == 4);
            blocked = (cursorIndex == 5 | blockHeld);
            fireHeld = (cursorIndex == 10);
            
            activeTeam2 = 1 - activeTeam2;

            if ( teams[activeTeam2].points > 0 ) {
                teams[activeTeam2].points--;
            }
            
            nearestDistance = (100000);
            	
            updatePlayerRange(0,1,5);
            updatePlayerRange(1,12,16);
            updatePlayerRange(1,23,23);
            
            if ( players[0].homeFouls != 0 ) {
                
				j = players[0].homeFouls;
				
				checkNearSideline(j,players[j].playerCount);        
				findNeighbors(j,players[j].playerCount,true,true);                
				players[j].ballPossession = pickPassTarget(j,players[j].playerCount,((teams[players[j].playerCount].assists < 0)),true);                
            }

            updatePlayer(0,0);
            
            shakeParticles();

            if ( bestCount > 0 ) {
            	
            	updateCamera(bestIndex);
            	
            	
            } else if ( foulTimer > 0 ) {
            	
            	updateCamera(foulTimer);
            	
            } else if ( activeDefender > 0 ) {
            	
            	updateCamera(activeDefender);
            	
            } else if ( activeHuman > 0) {
            	
            	updateCamera(activeHuman);
            	
            } else {
            	
            	updateCamera(0);
            	
            }
            
            updateGame();

            if ( !ballCaught ) {
                
                j=players[0].homeFouls;
                players[j].homeFouls = 0;
                
				j=players[0].awayTimeouts;
				players[j].awayTimeouts = 0;
                
                players[0].homeFouls = 0;
                players[0].awayTimeouts = (0);
                
                gamePhase++;
                
            } else {
                if ( players[0].homeFouls != 0 ) {
                    
                    j=players[0].homeFouls;
                    
                    players[j].homeFouls++;
                    
                }
                if ( players[0].awayTimeouts != 0 ) {
                    
                	j=players[0].awayTimeouts;
                    
					players[j].awayTimeouts++;
					
                }
            }
            
            if ( canvas.canPaint ) {
            	
                renderCourt();
                
                sortPlayerOrder();
                drawScene();
                drawStaminaBar(players[0].homeFouls);
                drawHud();
                drawEffect();
            }     
            
    		advanceBannerTimer();

            advanceFrame();    
                            
            ballHeld = (true);
            
            checkLoadComplete();
            
            ballHeld = (false);
            
            canvas.frameDelay(canvas.fps);
            
            //If the user presses menu (star or pound key):
            if(canvas.isKeyHeld(42) | (canvas.isKeyHeld(35)))
            {
            	canvas.pauseFlag = true;
            }

            if ( gameOver ) {
            	quarter++;
            }

        } while (!(isReady | quarter > 50));

        canvas.stopPlayer(1);
        canvas.stopPlayer(2);
        
        court.scores[0] = teams[0].fouls;
        court.scores[1] = teams[1].fouls;
        
        if(isReady)
        {
        	if ( teams[0].assists == -1 ) 
        	{
        		court.scores[1] = 21 * (court.roundIndex + 1);
        		court.scores[0] = court.scores[1] + (canvas.randomInt(3) + 1);
        	}
        	else
        	{
        		court.scores[0] = 21 * (court.roundIndex + 1);
        		court.scores[1] = court.scores[0] + (canvas.randomInt(3) + 1);
        	}
        		
        }
        
        isReady = false;
        allowPairing = false;
        
        canvas.fillPattern(1,0,0,0);
        canvas.progressMax = 7;
        canvas.progressValue = 0;
        
        loadMatchImages();
    }
	
	final void advanceLeagueRound()
	{
		court.advance();

		if (!court.won) {
			if (!court.gameOver) {
				cardCount = 3;
			} else {
				nextScreen = "winnercup";
			}
		} else {
			nextScreen = "losercup";
		}

	}
	
	final void drawCursor(int x, int y) { 
		if (!canvas.canPaint){
			return;
		}

		canvas.brush.setClip(x - 8, y - 8, 16, 16);

		// Cycles through 8 frames of 16 pixels:
		int cAt = x - (((int) ((System.currentTimeMillis() >> 7) % 8) << 4));

		canvas.drawSprite(5, cAt - 8, y - 8, canvas.anchorDefault);

		canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
		}
	
	
		// Spinner that changes color:
	
		final void drawSpinner(int x, int y, int b, boolean c) {
			final int Z = b >> 1;
			int m = (int) ((System.currentTimeMillis() >> 2) % 360);
		
			if (c) {
				m -= 180;
			}
		
			for (int i = 0; i < 5; i++) {
				if (!c) {
					canvas.brush.setColor(50 * i, 255, 50 * i);
				} else {
					canvas.brush.setColor(255, 50 * i, 50 * i);
				}
	
				canvas.brush.drawArc(x - Z, y, b, b, m - (30 * i), 30);
				canvas.brush.drawArc(x - Z - 1, y - 1, b + 2, b + 2, m - (30 * i), 30);
			}
		}
	
	
		final int drawPlayerIcon(int num2, int posX, int posY, int spr5, boolean b) { // Player's icon.
		
			if (!canvas.canPaint) {
				return 0;
			}
			if ((posX > -16) & (posX < canvas.canvasWidth + 16)) {
	
				drawPlayerNumber(num2, posX, posY, spr5);
	
			}
			return num2;
		}
	
	
	    final void drawPlayerNumber(final int num2, final int posX, final int posY, int spr5)
	    {
	        int posx;
	        int posy;

	        if (spr5 == 0) { //30 pixel icon:

	            posx = posX - 16;
	            posy = posY;

	            canvas.brush.setClip(posx, posy, 30, 30);

	            canvas.drawSprite(0, posx - (num2 - 1) * 30, posy, 20);

	            canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
	            return;
	        }

	        //20 pixel icon:
	        posx = posX - 10;
	        posy = posY;

	        canvas.brush.setClip(posx, posy, 20, 20);

	        canvas.drawSprite(0, posx - (num2 - 1) * 20, posy - 30, 20);

	        canvas.brush.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
	    }
	
		final void drawScoreboard ( int scorex, int textY, int menuLen ) {
		
			if (canvas.canPaint) {
		
				canvas.setFontStyle(0, 1, 8);
		
				int scorey = (textY - ((menuLen * bottomBarHeight) >> 1) + canvas.cfHeightH);
		
				// These 2 are the arrow images:
				iconX = drawSliderKnob(canvas.centerX - 45, iconX, true,
				scorey + 10 + bottomBarHeight * (currentTeam - 1));
				
				iconX = drawSliderKnob(canvas.centerX + 45, iconX, false,
				scorey + 10 + bottomBarHeight * (currentTeam - 1));
				
				canvas.brush.setColor(255, 255, 255);
		
				setHighlight(1, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + canvas.cfHeightH + 2, canvas.messages[17], 0);
	
				setHighlight(2, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 1 + canvas.cfHeightH + 2, canvas.messages[18], 0);
	
				setHighlight(3, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 2 + canvas.cfHeightH + 2, canvas.messages[19], 0);
	
				setHighlight(4, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 3 + canvas.cfHeightH + 2, canvas.messages[65], 0);
	
				setHighlight(5, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 4 + canvas.cfHeightH + 2, canvas.messages[66], 0);
	
				setHighlight(6, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 5 + canvas.cfHeightH + 2, canvas.messages[67], 0);
	
				setHighlight(7, currentTeam);
			
				canvas.drawTextAligned(1, canvas.centerX, scorey + bottomBarHeight * 6 + canvas.cfHeightH + 2, canvas.messages[20], 0);
		
			}
		}
	
		final void drawStatusBox(final int drawX, final int drawY, final boolean healthy, final boolean blink) {
			int cY = drawY;
			
			if (healthy) {
				canvas.brush.setColor(20, 200, 20);
			} else {
				canvas.brush.setColor(200, 20, 20);
			}
		
			canvas.drawRoundPrimitive(4, drawX - 15, cY - 10, 30, 20, 20, 20);
		
			if (blink & (int) (System.currentTimeMillis() >> 3) % 2 == 0) {
				canvas.brush.setColor(0);
			} else {
				canvas.brush.setColor(255, 255, 255);
			}
		
			canvas.drawRoundPrimitive(3, drawX - 15, cY - 10, 30, 20, 20, 20);
		
		}
	
	final void resetGameState()
	{
		court.pickCount = 16;
		court.won = false;
		court.gameOver = false;
		court.pairs[0] = 1;
		court.pairs[1] = 1;
		court.cursor = 0;
		division = 1;
		cardCount = 3;
		currentTeam = 1;
		court.isUser = true;
		compactLayout = false;
		
		editingState = false;
		isPaused2 = false;
		editingPlayer = true;
		confirmDone = false;
		court.optionFlag = true;
		court.ready = true;
		
		busy = false;
		editMode = false;

		commandCode = 1;
		
		awayTeamIndex = 0;
		awayBaseX = 0;
		selectedTeamIndex = 0;
		
		cupScores[0]=0;
		cupScores[1]=0;
		
		pairStep = 0;
		
		for(int i = 0; i < 31; ++i){
			court.seasonLog[i] = 0;
		}		
		
		court.clearGrid();

	}
	
    public final void run()
    {
            startGame();
    }
	
    final void saveKeys()
    {
    	canvas.deleteStore("Keys");
    	canvas.openRecordStore("Keys");
    	
    	canvas.saveRecord(Integer.toString(keyDown + 256) );
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyDownLeft + 256) );
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(downKey + 256 ));
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyRight + 256));  
    	canvas.drawLoadingScreen();
    	canvas.saveRecord(Integer.toString(keyFire + 256) );
    	canvas.drawLoadingScreen();
    	
    	canvas.closeRecords();    	
    }
    
    final void saveLanguage()
    {
    	canvas.deleteStore("Lang");
    	canvas.openRecordStore("Lang");
    	
    	canvas.saveRecord(Integer.toString(canvas.currentLevel));
    	
    	canvas.closeRecords();    	
    }
    
    final void saveSound()
    {
    	canvas.deleteStore("Sound");
    	canvas.openRecordStore("Sound");
    	
    	canvas.saveRecord(Integer.toString(canvas.masterVolume) );
    	canvas.drawLoadingScreen();
    	
    	canvas.closeRecords();    	
    }

}
