package Basketball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class MainPRG
  extends MIDlet
  implements Runnable
{
  boolean[] roundDone = new boolean[3];
  int[] optionValues = new int[3];
  int[] rowSpacing;
  int iconX;
  int stateCounter;
  

  final void drawCupBracket(int offsetX)
  {
    if (court.pickCount > 8) {
      drawTitle(canvas.messages[51]);
    } else if (court.pickCount == 8) {
      drawTitle(canvas.messages[85] + " " + canvas.messages[62]);
    } else if (court.pickCount == 4) {
      drawTitle(canvas.messages[85] + " " + canvas.messages[63]);
    } else if (court.pickCount <= 2) {
      drawTitle(canvas.messages[63]);
    }
    canvas.brush.setColor(255, 255, 255);
    // Slots 0-15 are the first round (left and right halves), later slots converge to the final in slot 30.
    for (int slot = 0; slot < 31; slot++) {
      if (slot < 8) {
        canvas.drawPrimitive(5, 22 + offsetX, rowSpacing[0] * (slot + 2) + 5, 14, 0);
        if (slot % 2 == 0) {
          canvas.drawPrimitive(5, 37 + offsetX, rowSpacing[0] * (slot + 2) + 5, 0, rowSpacing[0]);
        }
        drawPlayerIcon(court.seasonLog[slot], 12 + offsetX, rowSpacing[0] * (slot + 2) - 4, 1, false);
      }
      if (slot >= 8 && slot < 16) {
        canvas.drawPrimitive(5, 287 + offsetX, rowSpacing[0] * (slot - 8 + 2) + 5, 13, 0);
        if (slot % 2 == 0) {
          canvas.drawPrimitive(5, 287 + offsetX, rowSpacing[0] * (slot - 8 + 2) + 5, 0, rowSpacing[0]);
        }
        drawPlayerIcon(court.seasonLog[slot], 312 + offsetX, rowSpacing[0] * (slot - 8 + 2) - 4, 1, false);
      }
      if (slot >= 16 && slot < 20) {
        int pos = slot - 16;
        canvas.drawPrimitive(5, 50 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 72 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 87 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
        }
        drawPlayerIcon(court.seasonLog[slot], 64 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 20 && slot < 24) {
        int pos = slot - 20;
        canvas.drawPrimitive(5, 250 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 272 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 237 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
        }
        drawPlayerIcon(court.seasonLog[slot], 264 + offsetX, rowSpacing[0] * ((pos << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 24 && slot < 26) {
        int pos = slot - 24;
        canvas.drawPrimitive(5, 100 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 122 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 137 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
        }
        drawPlayerIcon(court.seasonLog[slot], 114 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot >= 26 && slot < 28) {
        int pos = slot - 26;
        canvas.drawPrimitive(5, 200 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
        canvas.drawPrimitive(5, 222 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
        if (pos % 2 == 0) {
          canvas.drawPrimitive(5, 187 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
        }
        drawPlayerIcon(court.seasonLog[slot], 214 + offsetX, rowSpacing[0] * (pos * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
      }
      if (slot == 28) {
        canvas.drawPrimitive(5, 151 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
        drawPlayerIcon(court.seasonLog[slot], 136 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
      }
      if (slot == 29) {
        canvas.drawPrimitive(5, 178 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
        drawPlayerIcon(court.seasonLog[slot], 188 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
      }
      if (slot == 30) {
        drawPlayerIcon(court.seasonLog[slot], 166 + offsetX, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 8, 0, false);
      }
    }
  }

  final void drawArrowDown(int xPos, int yPos)
  {
    canvas.brush.drawLine(xPos - 4, yPos - 2, xPos + 4, yPos - 2);
    canvas.brush.drawLine(xPos - 3, yPos - 1, xPos + 3, yPos - 1);
    canvas.brush.drawLine(xPos - 2, yPos, xPos + 2, yPos);
    canvas.brush.drawLine(xPos - 1, yPos + 1, xPos + 1, yPos + 1);
    canvas.brush.drawLine(xPos, yPos + 2, xPos, yPos + 2);
  }
  
  final void drawTeamGrid()
  {
    if (!canvas.canPaint) { return;
    }
    int j = 1;
    
    if ((nextScreen == "selectflag") | (nextScreen == "cup_selectflag") & this.confirmDone) {
      if (nextScreen == "selectflag") {
        drawProgressBar(canvas.centerX - canvas.centerX / 2 + 8, -8, canvas.centerX / 9, this.facingY);
      } else
        drawProgressBar(canvas.centerX, 5, canvas.centerX / 9, this.facingY);
    }
    for (int i = 0; i < 4; i++) {
      for (int k = 0; k < 4; k++) {
        if (nextScreen == "selectflag") {
          drawPlayerIcon(j, canvas.canvasWidth / 5 * (k + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 0, false);
          
          j++;
          if (((court.pairs[0] - 1) % 4 == k) && ((court.pairs[0] - 1) / 4 == i) && (court.cursor > 0)) {
            this.drawSpinner(canvas.canvasWidth / 5 * (k + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 30, false);
          }
          
          if (((court.pairs[1] - 1) % 4 == k) && ((court.pairs[1] - 1) / 4 == i) && (court.cursor > 1)) {
            this.drawSpinner(canvas.canvasWidth / 5 * (k + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 30, true);
          }
          
          if ((court.pairs[court.cursor] - 1) % 4 == k && (court.pairs[court.cursor] - 1) / 4 == i && (court.cursor < 2)) {
            if (court.cursor == 0) {
              this.drawSpinner(canvas.canvasWidth / 5 * (k + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 30, false);
            } else {
              this.drawSpinner(canvas.canvasWidth / 5 * (k + 1) - 2, 18 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 30, true);
            }
          }
        }
        else if (nextScreen == "teamedit") {
          drawPlayerIcon(j, 10 + canvas.canvasWidth / 5 * (k + 1) - 8, 20 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 0, false);
          
          this.drawSpinner(canvas.canvasWidth / 5 * (this.awayTeamIndex + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.awayBaseX + 1), 30, false);
          
          
          j++;
        } else if (court.grid[k][i] == 0) {
          canvas.brush.setColor(255, 255, 255);
          canvas.brush.drawArc(canvas.canvasWidth / 5 * (k + 1) - 15, 19 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 30, 30, 0, 360);
        } else {
          drawPlayerIcon(court.grid[k][i], 10 + canvas.canvasWidth / 5 * (k + 1) - 8, 20 + (canvas.canvasHeight / 3 << 1) / 4 * (i + 1), 0, false);
        }
        
      }
    }
    

    if (this.confirmDone) this.drawSpinner(canvas.canvasWidth / 5 * (this.awayTeamIndex + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.awayBaseX + 1), 30, false);
    if ((!this.editingPlayer) && (!this.editingState) && (!this.confirmDone)) {
      this.drawSpinner(canvas.canvasWidth / 5 * (this.awayTeamIndex + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.awayBaseX + 1), 30, false);
    }
    if ((this.editingState) && (this.isPaused2)) this.drawSpinner(canvas.canvasWidth / 5 * (this.awayTeamIndex + 1), 19 + (canvas.canvasHeight / 3 << 1) / 4 * (this.awayBaseX + 1), 30, false);
  }
  
  final void drawSelectionMarkers(boolean leftSelected, boolean rightSelected) {
    if (leftSelected)
      drawPlayerIcon(court.pairs[0], 17, 2, 0, true);
    if (rightSelected)
      drawPlayerIcon(court.pairs[1], canvas.canvasWidth - 16, 2, 0, true);
  }
  
  final void drawControlsMenu() {
    int stepHeight = canvas.canvasHeight / 10;
    canvas.brush.setColor(255, 150, 0);
    
    if (this.menuPage == 0) {
      drawHintLine(stepHeight * (this.menuPage + 2) - 2);
    } else {
      this.canvas.drawRoundPrimitive(4, 10, stepHeight * (this.menuPage + 3) - (this.canvas.cfHeightH + 1), this.canvas.canvasWidth - 20, this.canvas.getFontHeight() + 3, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 0, 8);
    canvas.drawTextAligned(1, (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[75], -1);
    
    if (canvas.masterVolume == 0) {
      canvas.brush.setColor(255, 0, 0);
      canvas.drawTextAligned(1, 6 + (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[34], 1);
    } else {
      canvas.brush.setColor(0, 255, 0);
      canvas.drawTextAligned(1, 6 + (canvas.canvasWidth >> 3) * 5, stepHeight << 1, canvas.messages[33], 1);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(0, 1, 0);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 3, canvas.messages[68], 0);
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 0, 8);
    this.highlightSelection(1);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 4, canvas.messages[69] + " - " + ((Canvas)canvas).getKeyName(this.keyDown), 0);
    this.highlightSelection(2);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 5, canvas.messages[70] + " - " + ((Canvas)canvas).getKeyName(this.keyDownLeft), 0);
    this.highlightSelection(3);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 6, canvas.messages[71] + " - " + ((Canvas)canvas).getKeyName(this.downKey), 0);
    this.highlightSelection(4);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 7, canvas.messages[72] + " - " + ((Canvas)canvas).getKeyName(this.keyRight), 0);
    this.highlightSelection(5);
    canvas.drawTextAligned(1, canvas.centerX, stepHeight * 8, canvas.messages[73] + " - " + ((Canvas)canvas).getKeyName(this.keyFire), 0);
  }
  
  final void drawStatusText()
  {
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(0, 1, 0);
    int midY = (canvas.canvasHeight >> 2) - 20;
    int ox;
    if (this.editingPlayer) {
      canvas.drawTextAligned(1, canvas.centerX, midY, canvas.messages[45 + this.commandCode], 0);
      ox = (int)(System.currentTimeMillis() / 5L % 360L);
      
      canvas.brush.setColor(255, 230 - canvas.absValue(canvas.cosine(ox)), 0);
      drawHintLine(midY);
    } else {
      if (this.confirmDone) {
        canvas.drawTextAligned(1, 2, canvas.getFontHeight() + 2 + canvas.cfHeightH, canvas.messages[this.court.grid[this.awayTeamIndex][this.awayBaseX]], 1);
        return;
      }
      if (this.editingState) {
        canvas.drawTextAligned(1, canvas.centerX - 10, midY, canvas.messages[this.currentValue], 0);
        if (!this.isPaused2) {
          ox = (int)(System.currentTimeMillis() / 5L % 360L);
          canvas.brush.setColor(255, 230 - canvas.absValue(canvas.cosine(ox)), 0);
          drawRightArrow(canvas.canvasWidth - 5, midY);
          drawBracket(canvas.canvasWidth - 42, midY);
        }
        drawPlayerIcon(this.currentValue, canvas.canvasWidth - 22, this.bottomBarHeight + 2, 0, true);
      } else if ((!this.editingPlayer) && (!this.confirmDone) && (!this.editingState)) {
        canvas.drawTextAligned(1, canvas.centerX, midY, canvas.messages[50], 0);
      }
    }
  }
  
  final void drawBracket(int xPos, int yPos) {
    canvas.brush.drawLine(xPos + 2, yPos - 4, xPos + 2, yPos + 4);
    canvas.brush.drawLine(xPos + 1, yPos - 3, xPos + 1, yPos + 3);
    canvas.brush.drawLine(xPos, yPos - 2, xPos, yPos + 2);
    canvas.brush.drawLine(xPos - 1, yPos - 1, xPos - 1, yPos + 1);
    canvas.brush.drawLine(xPos - 2, yPos, xPos - 2, yPos);
  }
  
  final void drawFrame()
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(0, 0, this.bottomBarHeight, canvas.canvasWidth, this.bottomBarHeight);
    canvas.drawPrimitive(0, 0, canvas.canvasHeight - (this.bottomBarHeight + 3), canvas.canvasWidth, canvas.canvasHeight - (this.bottomBarHeight + 3));
  }
  
  final void drawOptions(boolean endOfTournament)
  {
    int stepHeight = canvas.canvasHeight / 10;
    drawSubHeader(1);
    drawFrame();
    
    if (endOfTournament) {
      drawTitle(canvas.messages[76]);
    } else
      drawTitle(canvas.messages[77]);
    
    for (int i = 0; i < 3; i++) {
      drawStatusBox((canvas.canvasWidth >> 3) * (2 + (i << 1)), stepHeight * 3, this.roundDone[i], i == this.selectedIndex);
    }
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 0, 8);
    if (this.selectedIndex < 3) {
      drawPlayerIcon(this.optionValues[this.selectedIndex], canvas.canvasWidth >> 2, stepHeight * 7 - 10, 0, false);
      if (this.optionValues[this.selectedIndex] > 0)
        canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) + 30, stepHeight * 7 + 1, canvas.messages[this.optionValues[this.selectedIndex]], 1);
      else
        canvas.drawTextAligned(1, (canvas.canvasWidth >> 2) + 30, stepHeight * 7 + 1, canvas.messages[81], 1);
    }
    if ((this.compactLayout & !this.roundDone[this.selectedIndex]) & !endOfTournament) {
      canvas.brush.setColor(255, 50, 50);
      canvas.setFontStyle(0, 1, 8);
      canvas.drawTextAligned(1, canvas.centerX, stepHeight * 8 + (stepHeight >> 1), canvas.messages[78], 0);
    }
    drawBottomLabels(canvas.messages[21], canvas.messages[22]);
  }
  
  final void drawCaptainMarkers(boolean leftSelected, boolean rightSelected) {
    if (leftSelected)
      drawPlayerIcon(this.court.pairs[0], 17, 55, 0, true);
    if (rightSelected)
      drawPlayerIcon(this.court.pairs[1], canvas.canvasWidth - 16, 55, 0, true);
  }
  
  final void drawMessageScreen(int messageIndex) {
    drawSubHeader(1);
    drawFrame();
    drawTitle(canvas.messages[64]);
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 1, 16);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY - 20, canvas.messages[messageIndex], 0);
    drawPlayerIcon(messageIndex, canvas.centerX, canvas.centerY - 8, 0, true);
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(0, 1, 8);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY + 30, canvas.messages[57], 0);
    drawBottomLabels(canvas.messages[37], "");
  }
  
  final void drawSettingsItems(int centerX, int centerY)
  {
    if (!canvas.canPaint) return;
    canvas.setFontStyle(0, 1, 8);
    int startY = centerY - (4 * this.bottomBarHeight >> 1) + canvas.cfHeightH;
    
    this.iconX = drawSliderKnob(canvas.centerX - 45, this.iconX, true, startY + 8 + this.bottomBarHeight * (this.division - 1));
    this.iconX = drawSliderKnob(canvas.centerX + 45, this.iconX, false, startY + 8 + this.bottomBarHeight * (this.division - 1));
    

    setHighlight(1, this.division);
    canvas.drawTextAligned(1, centerX, startY + canvas.cfHeightH, canvas.messages[39], 0);
    setHighlight(2, this.division);
    canvas.drawTextAligned(1, centerX, startY + this.bottomBarHeight * 1 + canvas.cfHeightH, canvas.messages[35], 0);
    setHighlight(3, this.division);
    if ((this.court.enabled | !this.court.enabled & !this.allowPairing))
    {
      canvas.drawTextAligned(1, centerX, startY + (this.bottomBarHeight << 1) + canvas.cfHeightH, canvas.messages[44], 0);
    }
    else {
      canvas.drawTextAligned(1, centerX, startY + (this.bottomBarHeight << 1) + canvas.cfHeightH, canvas.messages[54], 0);
    }
  }
  
  final void drawHighlightBar()
  {
    drawSubHeader(1);
    drawFrame();
    drawTitle(canvas.messages[18]);
    
    canvas.brush.setColor(255, 0, 0);
    if (this.hasCup) {
      canvas.drawRoundPrimitive(4, 10, canvas.centerY - (canvas.getFontHeight() + canvas.cfHeightH) - 3, canvas.canvasWidth - 20, canvas.getFontHeight() + 3, 10, 10);
    }
    else if (!this.hasCup) {
      canvas.drawRoundPrimitive(4, 10, canvas.centerY + (canvas.getFontHeight() - canvas.cfHeightH) - 3, canvas.canvasWidth - 20, canvas.getFontHeight() + 3, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.setFontStyle(0, 1, 16);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY - canvas.getFontHeight(), canvas.messages[79], 0);
    canvas.drawTextAligned(1, canvas.centerX, canvas.centerY + canvas.getFontHeight(), canvas.messages[76], 0);
    drawBottomLabels(canvas.messages[21], canvas.messages[22]);
  }
  
  final void drawStatsPanel()
  {
    if (!canvas.canPaint) return;
    int widthTile = canvas.canvasWidth >> 3;
    int heightTile = canvas.canvasHeight >> 3;
    
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 0, 8);
    canvas.drawTextAligned(1, widthTile * 5, heightTile * 4 - 4, canvas.messages[27] + ":", -1);
    canvas.drawTextAligned(1, widthTile * 5, heightTile * 5 - 4, canvas.messages[28] + ":", -1);
    canvas.drawTextAligned(1, canvas.centerX, heightTile * 6 + 2, canvas.messages[31], 0);
    
    canvas.brush.setColor(255, 255, 0);
    canvas.drawTextAligned(1, widthTile * 6, heightTile * 4 - 4, Integer.toString(this.court.rounds[this.court.roundIndex]) + " " + canvas.messages[101], 0);
    
    for (int i = 1; i <= this.court.fouls; i++) {
      if (this.court.enabled) {
        canvas.brush.setColor(255, 255 - i * 40, 0);
      } else {
        canvas.brush.setColor(220, 220, 220);
      }
      canvas.drawRoundPrimitive(4, widthTile * 6 - 15 + i * 6 - 3, heightTile * 5 - 6, 5, 5, 10, 10);
    }
    
    canvas.brush.setColor(255, 255, 0);
    canvas.brush.setColor(court.shadowColors[0]);
    canvas.drawPrimitive(2, canvas.canvasWidth / 6 - (canvas.imageWidth(60) >> 1) + 6, heightTile * 6 + 4 + 3 - (canvas.imageHeight(60) >> 1), 7, 22);
    canvas.drawSprite(60, canvas.canvasWidth / 6, heightTile * 6 + 4, canvas.anchorCenter);
    
    canvas.brush.setColor(court.shadowColors[1]);
    canvas.drawPrimitive(2, canvas.canvasWidth / 6 * 5 - (canvas.imageWidth(60) >> 1) + 6, heightTile * 6 + 4 + 3 - (canvas.imageHeight(60) >> 1), 7, 22);
    canvas.drawSprite(60, canvas.canvasWidth / 6 * 5, heightTile * 6 + 4, canvas.anchorCenter);
    
    canvas.brush.setColor(100, 255, 100);
    if (this.cardCount < 5) {
      drawHintLine(-4 + heightTile * (this.cardCount + 1));
    }
    else if (this.cardCount == 5) {
      drawHintLine(2 + heightTile * (this.cardCount + 1));
    }
  }
  
  // Title bar: black 16-px bar with a white line under it and the bold title centred.
  final void drawTitle(String title)
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(0);
    canvas.drawPrimitive(2, 0, 0, canvas.canvasWidth, 16);
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(0, 0, 16, canvas.canvasWidth, 16);
    canvas.setFontStyle(0, 1, 0);
    canvas.drawTextAligned(0, canvas.centerX, 8, title, 0);
  }
  
  // Soft-key labels bottom-left/right; while the confirmation prompt is up (compactLayout) the yes/no texts instead.
  final void drawBottomLabels(String left, String right)
  {
    if (!canvas.canPaint) return;
    canvas.brush.setColor(255, 255, 255);
    canvas.setFontStyle(0, 0, 8);
    int barHeight = canvas.getFontHeight();
    if (!this.compactLayout) {
      canvas.brush.setColor(0);
      if (left.length() > 0) canvas.drawPrimitive(2, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(left) + 2, barHeight);
      if (right.length() > 0) canvas.drawPrimitive(2, canvas.canvasWidth - canvas.stringWidth(right) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(right) + 3, barHeight);
      canvas.brush.setColor(255, 255, 255);
      if (left.length() > 0) canvas.drawPrimitive(1, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(left) + 2, barHeight);
      if (right.length() > 0) canvas.drawPrimitive(1, canvas.canvasWidth - canvas.stringWidth(right) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(right) + 3, barHeight);
      if (left.length() > 0) canvas.drawTextAligned(0, 2, canvas.canvasHeight + canvas.cfHeightH + 2 - barHeight, left, 1);
      if (right.length() > 0) canvas.drawTextAligned(0, canvas.canvasWidth - 2, canvas.canvasHeight + canvas.cfHeightH + 2 - barHeight, right, -1);
      return;
    }
    canvas.brush.setColor(0);
    canvas.drawPrimitive(2, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[50]) + 2, barHeight);
    canvas.drawPrimitive(2, canvas.canvasWidth - canvas.stringWidth(canvas.messages[22]) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[22]) + 3, barHeight);
    canvas.brush.setColor(255, 255, 255);
    canvas.drawPrimitive(1, 0, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[50]) + 2, barHeight);
    canvas.drawPrimitive(1, canvas.canvasWidth - canvas.stringWidth(canvas.messages[22]) - 3, canvas.canvasHeight - barHeight, canvas.stringWidth(canvas.messages[22]) + 3, barHeight);
    canvas.brush.setColor(50, 250, 50);
    canvas.drawTextAligned(0, 2, canvas.canvasHeight - (canvas.cfHeightH - 2), canvas.messages[50], 1);
    canvas.brush.setColor(250, 50, 50);
    canvas.drawTextAligned(0, canvas.canvasWidth - 2, canvas.canvasHeight - (canvas.cfHeightH - 2), canvas.messages[22], -1);
  }
  
  // Right-pointing twin of drawBracket.
  final void drawRightArrow(int xPos, int yPos) {
    canvas.brush.drawLine(xPos - 2, yPos - 4, xPos - 2, yPos + 4);
    canvas.brush.drawLine(xPos - 1, yPos - 3, xPos - 1, yPos + 3);
    canvas.brush.drawLine(xPos, yPos - 2, xPos, yPos + 2);
    canvas.brush.drawLine(xPos + 1, yPos - 1, xPos + 1, yPos + 1);
    canvas.brush.drawLine(xPos + 2, yPos, xPos + 2, yPos);
  }
  
  // Team rating: an outlined box 9*(size-1) wide holding count (at most 8) stars clipped to count*(size-1).
  final void drawProgressBar(int x, int y, int size, int count)
  {
    size--;
    canvas.pushClip();
    if (count > 8) count = 8;
    canvas.setFontStyle(0, 0, 8);
    canvas.brush.setColor(190, 190, 200);
    canvas.drawRoundPrimitive(3, x, y + 1, 9 * size, canvas.getFontHeight() - 1, 8, 8);
    canvas.brush.setClip(x + 1, y + 2, count * size, canvas.getFontHeight());
    canvas.brush.setColor(0);
    canvas.drawTextAligned(1, x + 3, y + 2 + canvas.cfHeightH, "***********", 1);
    canvas.brush.setColor(255, 200, 0);
    canvas.drawTextAligned(1, x + 3, y + 2 + canvas.cfHeightH, "***********", 1);
    canvas.popClip();
  }
}
