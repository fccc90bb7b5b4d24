package Basketball;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {



	private int barWidth;





	



	int keyCode;
	
	

	   
    
	final void confirmCupSelection() {
		if (editingPlayer) {
			applyCommand();
			setPace(court.grid[0][0]);
		} else if (confirmDone) {
			editingPlayer = false;
			confirmDone = false;
			editingState = false;
		} else if (editingState) {
			if (isPaused2 == false) {
				isPaused2 = true;
			} else {
				court.grid[awayTeamIndex][awayBaseX] = currentValue;
				currentValue = findNextValue(true);
				isPaused2 = false;
				if (isGridFilled()) {
					editingPlayer = false;
					editingState = false;
					confirmDone = true;
					isPaused2 = false;
					awayTeamIndex = 0;
					awayBaseX = 0;
					setPace(court.grid[awayTeamIndex][awayBaseX]);
				}
			}
			
		} else if (editingPlayer == false && confirmDone == false && editingState == false) {
			court.userTeam = court.grid[awayTeamIndex][awayBaseX];
			court.seasonPosition = awayBaseX+1;
			startEuroCup();

		}
	}
	final void openPlayerEdit() {
		court.loadGrid(0);
		selectedPlayer = court.grid[awayTeamIndex][awayBaseX];
		court.clearGrid();
		cupScores[0] = 0;
		pairStep = 0;
		court.isUser = true;
		busy = true;
		court.loadTeam(selectedPlayer,true);
		nextScreen = "playeredit";
	}

	final void applyCommand() {
		if (commandCode == 1) {
			court.loadGrid(0);
			editingPlayer = false;
			editingState = false;
			confirmDone = true;
			awayTeamIndex = 0;
			awayBaseX = 0;
		} else if (commandCode == 2) {
			court.clearGrid();
			editingPlayer = false;
			editingState = true;
			confirmDone = false;
			isPaused2 = false;
			awayTeamIndex = 0;
			awayBaseX = 0;
		} else if (commandCode == 3) {
			court.loadGrid(canvas.randomInt(9) + 1);
			editingPlayer = false;
			editingState = false;
			confirmDone = true;
			awayTeamIndex = 0;
			awayBaseX = 0;
		}

	}
	final void openLoadScreen() {
		if (hasCup) {
			nextScreen = "cup_selectflag";
		} else if (hasCup == false) {
			nextScreen = "loadgame";
			loadSaveSlots();
		}
	}

	final void confirmFormation() {
		boolean ok = true;
		boolean spare = false;
		
		updateSoundMode();
		if (busy == false) {
			pairCount = 0;
			pairStep = 0;
			busy = true;
			return;
		}
		if (pairCount < 1) {
			if (court.players[activeTeam][cupScores[0]].rebounding > 0
					|| court.players[activeTeam][cupScores[0]].starter || court.players[activeTeam][cupScores[0]].benched) {
				ok = false;
			}
			if (ok) {
				pairCount++;
				cupScores[1] = cupScores[0];
			}
			return;
		}
		if (court.players[activeTeam][cupScores[1]].rebounding > 0
				|| court.players[activeTeam][cupScores[1]].starter || court.players[activeTeam][cupScores[1]].benched
				|| teamStats[activeTeam][2] > 300000 & cupScores[1] > 4
				|| teamStats[activeTeam][1] > 0 & cupScores[1] > 4) {
			ok = false;
		}
		if (ok) {
			System.gc();
			busy = false;
			if ((cupScores[1] > 4 | cupScores[0] > 4) & allowPairing) {
				isPaused = true;
				if (cupScores[1] > 4) {
					if (cupScores[0] <= 4) {
						court.players[activeTeam][cupScores[0]].starter = true;
						court.players[activeTeam][cupScores[1]].benched = true;
						teamStats[activeTeam][0] = cupScores[0] + 1;
						teamStats[activeTeam][1] = cupScores[1] + 1;
						teamStats[activeTeam][2]++;
					}
				} else if (cupScores[0] > 4) {
					court.players[activeTeam][cupScores[1]].starter = true;
					court.players[activeTeam][cupScores[0]].benched = true;
					teamStats[activeTeam][1] = cupScores[0] + 1;
					teamStats[activeTeam][0] = cupScores[1] + 1;
					teamStats[activeTeam][2]++;
				}
			} else {
				swapGridCells(activeTeam, cupScores[0], cupScores[1]);
			}
		}
	}

	final void confirmFlagSelection() {
		if (court.cursor < 1) {
			court.cursor++;
			if (court.pairs[court.cursor - 1] != 1) {
				court.pairs[court.cursor] = 1;
			} else {
				court.pairs[court.cursor] = 2;
			}
			setPace(court.pairs[court.cursor]);
		} else {
			cardCount = 3;
			court.difficulty = 4;
			court.applyPicks();
			if (court.isUser) {
				court.userTeam = court.pairs[0];
			} else {
				court.userTeam = court.pairs[1];
			}
			nextScreen = "matchoption";
		}
	}

	final void setHighlight(int left, int right) {
		if (left == right) {
			canvas.brush.setColor(255, 200, 0);
		} else {
			canvas.brush.setColor(255, 255, 255);
		}
	}

	final void computeBarWidth() {
		if (court.isUser) {
			barWidth = canvas.canvasWidth >> 3;
		} else {
			barWidth = (canvas.canvasWidth >> 3) * 7;
		}
	}



	int activeTeam;

	

	int passTarget;
	




	
	


	 

    public void startApp() {
        display.setCurrent(canvas);
    }

	final void loadSaveSlots() {
		for (int slot = 0; slot < 3; slot++) {
			canvas.openRecordStore("SaveGame" + slot);
			if (canvas.getRecordString(1) == "null") {
				optionValues[slot] = 0;
				roundDone[slot] = true;
			} else if (canvas.getRecordString(1) != "null") {
				optionValues[slot] = Integer.parseInt(canvas.getRecordString(1));
				roundDone[slot] = false;
			}
			canvas.closeRecords();
		}
	}

	final void showMatchResults() {
		canvas.resetFrameTimer();
		while (canvas.isFirePressed() == false & canvas.isKeyHeld(keyFire) == false) {
			canvas.clearBuffer();
			drawScoreComparison(court.pairs[0], court.pairs[1], court.scores[0], court.scores[1]);
			drawBottomLabels(canvas.messages[37], "");
			canvas.flushFrame();
			canvas.frameDelay(100);
		}
		if (court.finished) {
			resetGameState();
		}
		canvas.clearAllKeys();
	}

	// The side whose roster the formation screen edits: the user's team.
	final void updateSoundMode() {
		if (court.isUser) {
			activeTeam = 0;
		} else {
			activeTeam = 1;
		}
	}

	// True when every cell of the 4x4 cup grid holds a team.
	final boolean isGridFilled() {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				if (court.grid[col][row] == 0) {
					return false;
				}
			}
		}
		return true;
	}

	// Result screen: both team icons and names, and their scores below the 30 pixel icons.
	final void drawScoreComparison(int home, int away, int homeScore, int awayScore) {
		drawSubHeader(1);
		drawPlayerIcon(home, canvas.canvasWidth >> 2, canvas.centerY - 5, 0, true);
		drawPlayerIcon(away, (canvas.canvasWidth >> 2) * 3, canvas.centerY - 5, 0, true);
		canvas.brush.setColor(255, 255, 255);
		canvas.setFontStyle(0, 0, 8);
		canvas.drawTextAligned(1, canvas.canvasWidth >> 2, canvas.centerY - 20, canvas.messages[home], 0);
		canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) * 3, canvas.centerY - 20, canvas.messages[away], 0);
		canvas.brush.setColor(255, 255, 0);
		canvas.setFontStyle(0, 1, 16);
		canvas.drawTextAligned(1, canvas.canvasWidth >> 2, canvas.centerY + 40, Integer.toString(homeScore), 0);
		canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) * 3, canvas.centerY + 40, Integer.toString(awayScore), 0);
		canvas.setFontStyle(0, 0, 8);
	}
}
