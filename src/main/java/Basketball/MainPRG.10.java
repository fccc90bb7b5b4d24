package Basketball;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {



	private int barWidth;





	



	int keyCode;
	
	

	   
    
	final void updateSetup() {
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
			court.selectedTeam = court.grid[awayTeamIndex][awayBaseX];
			court.selectedPosition = awayBaseX+1;
			startEuroCup();

		}
	}
	final void openPlayerEdit() {
		court.setupGrid(0);
		selectedPlayer = court.grid[awayTeamIndex][awayBaseX];
		court.clearGrid();
		cupScores[0] = 0;
		pairStep = 0;
		court.homeSide = true;
		busy = true;
		court.loadTeam(selectedPlayer,true);
		nextScreen = "playeredit";
	}

	final void applyCommand() {
		if (commandCode == 1) {
			court.setupGrid(0);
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
			court.setupGrid(canvas.randomInt(9) + 1);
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

	final void trySwapPair() {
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
			if (court.players[activeTeam][cupScores[0]].injury > 0
					|| court.players[activeTeam][cupScores[0]].benched || court.players[activeTeam][cupScores[0]].subbedIn) {
				ok = false;
			}
			if (ok) {
				pairCount++;
				cupScores[1] = cupScores[0];
			}
			return;
		}
		if (court.players[activeTeam][cupScores[1]].injury > 0
				|| court.players[activeTeam][cupScores[1]].benched || court.players[activeTeam][cupScores[1]].subbedIn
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
						court.players[activeTeam][cupScores[0]].benched = true;
						court.players[activeTeam][cupScores[1]].subbedIn = true;
						teamStats[activeTeam][0] = cupScores[0] + 1;
						teamStats[activeTeam][1] = cupScores[1] + 1;
						teamStats[activeTeam][2]++;
					}
				} else if (cupScores[0] > 4) {
					court.players[activeTeam][cupScores[1]].benched = true;
					court.players[activeTeam][cupScores[0]].subbedIn = true;
					teamStats[activeTeam][1] = cupScores[0] + 1;
					teamStats[activeTeam][0] = cupScores[1] + 1;
					teamStats[activeTeam][2]++;
				}
			} else {
				swapGridCells(activeTeam, cupScores[0], cupScores[1]);
			}
		}
	}

	final void showMatchOption() {
		if (court.pickCount < 1) {
			court.pickCount++;
			if (court.teams[court.pickCount - 1] != 1) {
				court.teams[court.pickCount] = 1;
			} else {
				court.teams[court.pickCount] = 2;
			}
			setPace(court.teams[court.pickCount]);
		} else {
			cardCount = 3;
			court.stage = 4;
			court.resetMatch();
			if (court.homeSide) {
				court.selectedTeam = court.teams[0];
			} else {
				court.selectedTeam = court.teams[1];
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
		if (court.homeSide) {
			barWidth = canvas.canvasWidth >> 3;
		} else {
			barWidth = (canvas.canvasWidth >> 3) * 7;
		}
	}



	int activeTeam;

	

	int passTarget;
	




	
	


	 

    public void showDisplay() {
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

	final void runSaveLoop() {
		canvas.resetFrameTimer();
		while (canvas.isFirePressed() == false & canvas.isKeyHeld(keyFire) == false) {
			canvas.clearBuffer();
			drawScoreComparison(court.teams[0], court.teams[1], court.scores[0], court.scores[1]);
			drawBottomLabels(canvas.messages[37], "");
			canvas.flushFrame();
			canvas.frameDelay(100);
		}
		if (court.finished) {
			resetGameState();
		}
		canvas.clearAllKeys();
	}
}
