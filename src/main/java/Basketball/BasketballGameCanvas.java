/*
 * Runs a basketball game's menus, cup and match on a full-screen canvas, keeping all state in
 * fields and in parallel per-player arrays. Key events only set flags in two lookup tables; the
 * handle* methods poll those flags, clear them, and change the screen string that the draw*Screen
 * methods branch on. Drawing goes through the shared Graphics in gfx. Frames are paced by
 * resetFrameTimer, waitFrame and flush, and waitFrame turns drawEnabled off when a frame runs
 * late, which most draw helpers check before drawing. Text, team data, palettes, sounds and images
 * come from a byte-stream reader (openResource, readLine, readByte) and from a packed archive
 * indexed by loadResourceIndex. setupScreen must run before anything that sets a font or draws,
 * because it creates gfx.
 */
package Basketball;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A single object that owns every piece of game state; methods talk to each other through these
 * shared fields, not through parameters.
 */
final class BasketballGameCanvas extends FullCanvas {

   /**
    * Frame sequences built by initSequences: each holds frame numbers in frames[0..frameCount-1];
    * the name suffix lists the frames it holds.
    */
   IntBuffer seqBall;
   IntBuffer seqSingle4A;
   IntBuffer seqFirstSpare;
   IntBuffer seqSecondSpare;
   IntBuffer seqSingle3A;
   IntBuffer seqThirdSpare;
   IntBuffer seqFourthSpare;
   IntBuffer seqFifthSpare;
   IntBuffer seqSixthSpare;
   IntBuffer seqSingle11;
   IntBuffer seqSingle7;
   IntBuffer seqSeventhSpare;
   IntBuffer seqSingle4B;
   IntBuffer seqSingle3B;
   IntBuffer seqSingle12A;
   IntBuffer seqPair5x13A;
   IntBuffer seqPair8x14A;
   IntBuffer seqSingle9A;
   IntBuffer seqRepeat4;
   IntBuffer seqRepeat3;
   IntBuffer seqPair6x7;
   IntBuffer seqPair5x13B;
   IntBuffer seqPair8x14B;
   IntBuffer seqPair10x11;
   IntBuffer seqTriple2x4;
   IntBuffer seqTriple1x3;
   IntBuffer seqPair10x12;
   IntBuffer seqPair6x9;
   IntBuffer seqSingle9B;
   IntBuffer seqSingle13;
   IntBuffer seqSingle8;
   IntBuffer seqSingle12B;
   IntBuffer seqLong6x7;
   IntBuffer seqLong5x13;
   IntBuffer seqLong8x14;
   IntBuffer seqLong10x11;
   IntBuffer seqSingle4C;
   IntBuffer seqSingle3C;
   IntBuffer seqSingle12C;
   boolean needsRedraw;
   int colorA;
   int wobbleOffset;
   boolean autoPlay;
   /**
    * Anchor combinations filled in by setupScreen and passed to drawSprite; they stay 0 until
    * then.
    */
   int anchorBottomCenter;
   int anchorCenter;
   int anchorTopCenter;
   int anchorBottomLeft;
   int anchorLeftCenter;
   int anchorTopLeft;
   int anchorBottomRight;
   int anchorRightCenter;
   /**
    * Image slots by id, e.g. 0 flag strip, 1 title, 2 splash, 10 to 51 match sprites, 60 shirt; a
    * null slot is skipped by drawSprite and gives size 0 from spriteWidth/spriteHeight.
    */
   Image sprites[];
   /**
    * readByte keeps a window over the open stream: streamPos counts bytes consumed, streamLimit
    * counts bytes read so far, and streamBase grows by bufferSize on each refill.
    */
   int bufferSize;
   int streamBase;
   int streamLimit;
   Class owner;
   int colorC;
   /**
    * Milliseconds of time still owed to frame pacing; waitFrame adds each frame's budget minus
    * elapsed time and pays it off by busy-waiting.
    */
   long frameDebt;
   boolean benchSwapInMatch;
   int offsetX;
   int offsetY;
   /**
    * Cosine and sine for whole degrees 0 to 360 inclusive, scaled so 1.0 is 128; filled by
    * buildTrigTables and read through cosLookup and sinLookup.
    */
   int cosTable[];
   int progress;
   int currentSound;
   int teamSumA;
   int languageId;
   int teamSumB;
   int teamSumC;
   int activeSide;
   int ratingValue;
   int teamRatings[];
   int textHeight;
   Sound sounds[];
   int soundPriority[];
   byte readBuffer[];
   int colorD;
   boolean streamEof;
   int goalX;
   boolean firstPaint;
   int animFrame;
   String statusText;
   int statusTimer;
   boolean dirtyFlag;
   int matchStage;
   int groupGrid[][];
   int frameHeight;
   int canvasWidthReal;
   int canvasHeightReal;
   InputStream resourceStream;
   int keyDown;
   int keyLeft;
   int keyFire;
   int keyRight;
   int keySoftLeft;
   int keySoftRight;
   int keyUp;
   int bindDown;
   int bindLeft;
   int bindFire;
   int bindRight;
   int bindUp;
   /**
    * Held-key flags: keyHeldPos is indexed by key code for codes 0 to 99, keyHeldNeg by the
    * negated code for codes -1 to -99.
    */
   boolean keyHeldNeg[];
   boolean keyHeldPos[];
   int textLineCount;
   Font font;
   int subInPlayer;
   int subOutPlayer;
   boolean matchInProgress;
   int clipDepthMax;
   int progressMax;
   int screenW;
   int centerX;
   int screenH;
   int centerY;
   String texts[];
   int fontHalfHeight;
   boolean loadWithPalette;
   int initialState;
   int positionIndex[];
   /**
    * Replacement palette for decodePalettedImage: 96 bytes, so 32 RGB entries, filled by
    * loadPalette.
    */
   public byte paletteBytes[] = new byte[96];
   boolean wasHidden;
   int colorP;
   int playerPrevX[];
   int playerPrevY[];
   int playerSpin[];
   int playerHomeX[];
   int playerHomeY[];
   boolean playerActive[];
   int playerForceX[];
   int playerForceZ[];
   int playerForceY[];
   int lastDirX[];
   int lastDirY[];
   boolean playerJumping[];
   int deltaX[];
   int deltaY[];
   int playerAttr5[];
   int ballTargetX[];
   int ballTargetY[];
   int ballTrackX[];
   int ballTrackY[];
   int playerSlot[];
   boolean playerStarter[];
   boolean playerBlocked[];
   boolean playerOut[];
   boolean playerInjured[];
   boolean playerWaiting[];
   int playerMatchStat[];
   int playerAttr6[];
   String playerName[];
   int playerBody[];
   int playerStrength[];
   int playerNumber[];
   int playerAttr7[];
   int playerFoul[];
   int ballHolder[];
   int playerMoveX[];
   int playerMoveY[];
   int userPlayer[];
   String playerPosition[];
   int playerCards[];
   boolean playerReady[];
   boolean playerHasBall[];
   int playerEjected[];
   int drawOrder[];
   int playerKind[];
   boolean playerMarked[];
   int playerLane[];
   int playerTeam[];
   int playerHeading[];
   boolean playerBusy[];
   int shotPower[];
   int passPower[];
   int playerCourse[];
   boolean playerSubbed[];
   int playerWarnings[];
   int playerState[];
   /**
    * Per-entity arrays share one index of 26: index 0 is the ball (placeBallAtPlayer and
    * aimDirection use it), team t players are 1 + 11t to 11 + 11t, so 1 to 11 and 12 to 22.
    */
   IntBuffer playerSequences[];
   int playerStamina[];
   int playerAnimTimer[];
   int playerFacingX[];
   int playerFacingZ[];
   int playerFacingY[];
   int playerRadius[];
   int playerAttr4[];
   int playerScreenX[];
   int playerScreenY[];
   int playerAnimStep[];
   int playerTargetX[];
   int playerTargetY[];
   boolean playerVisible[];
   int playerVelX[];
   int playerVelZ[];
   int playerVelY[];
   int playerX[];
   int moveDirX[];
   int playerShotState[];
   int moveDirY[];
   int playerFrame[];
   int playerY[];
   int shotOriginX;
   int shotOriginY;
   boolean keyReleaseEnabled;
   int defaultMode;
   int sinTable[];
   int soundEnabled;
   long lastFrameTime;
   /**
    * Per side: [0] squad row + 1 of the player sent off, [1] squad row + 1 of the one sent on, [2]
    * number of substitutions made.
    */
   int substitutions[][];
   int courtLength;
   int courtWidth;
   int matchTeams[];
   String teamNames[];
   int squadAttr5[][];
   int squadAttr3[][];
   int squadMatchStat[][];
   int squadAttr6[][];
   String squadNames[][];
   int squadNumbers[][];
   int squadAttr7[][];
   String squadPositions[][];
   int squadEjected[][];
   boolean squadSubbedOut[][];
   int squadAttr4[][];
   boolean squadSubbedIn[][];
   int squadWarnings[][];
   int rowHeight;
   int streamPos;
   int fileLength;
   boolean showLoadProgress;
   int frameWidth;
   int cameraX;
   int projectedX;
   int frameClipX;
   int relativeX;
   int cameraY;
   int projectedY;
   int frameClipY;
   int relativeY;
   int cameraZ;
   int relativeDepth;
   boolean confirmPrompt;
   int focalDepth;
   int projectionCenterX;
   int projectionCenterY;
   int shirtColor[];
   int shortsColor[];
   int sockColor[];
   int trimColor[];
   /**
    * CRC-32 lookup table shared by all instances; built lazily by buildCrcTable on first use.
    */
   private static long crcTable[] = new long[256];
   private boolean crcReady;
   int chosenTeam;
   int projectionScaleX;
   int projectionScaleY;
   int depthScale;
   int difficulty;
   int visibleRows;
   boolean drawEnabled;
   boolean waitingForKey;
   /**
    * Flags shown on the cup bracket: 0 to 15 first round, 16 to 23 second, 24 to 27 third, 28 and
    * 29 final pair, 30 winner.
    */
   int bracketSlots[];
   int clipH[];
   int clipW[];
   int clipXs[];
   int clipYs[];
   boolean exitRequested;
   boolean musicOn;
   boolean cupReset;
   boolean singleMatch;
   /**
    * Current round's pairings: match i is bracketTeams[0][i] against bracketTeams[1][i], with
    * scores at the same place in bracketScores.
    */
   int bracketTeams[][];
   int groupMode;
   Graphics gfx;
   int panelHeight;
   boolean userIsFirst;
   boolean eliminated;
   int finalScore[];
   int periodLengths[];
   int menuCount;
   int formationCount;
   int clipDepth;
   int cupStage;
   int matchMenuSel;
   int mainMenuSel;
   int matchOptionSel;
   int optionSel;
   /**
    * Squad rows per team; loadTeamRatings, loadTeamSquad and the formation screen all assume each
    * team has this many lines in the team file.
    */
   static int rosterSize = 12;
   int swapStep;
   int swapPicks[];
   int formationCursor;
   static int teamCount = 16;
   int customTeam;
   int kitMode;
   int scrollPos;
   Image offscreen;
   boolean drawSoundFlag;
   int selSlot;
   int matchLengthIdx;
   Random rng;
   int roundTeams[];
   int teamsInRound;
   String packPath;
   int resLength[];
   String resNames[];
   int resOffset[];
   boolean backPrompt;
   RecordStore recordStore;
   boolean customGroups;
   boolean choosingGroupMode;
   boolean customPicking;
   boolean choosingTeam;
   boolean barSlideIn;
   /**
    * Current screen; the handlers compare it with == against string literals, so it must only be
    * given literal values for those checks to match.
    */
   String screen;
   boolean swapping;
   int selectedTeams[];
   int barSlide;
   int bracketScores[][];
   boolean alternateKit[];
   int panelWidth;
   boolean cupWon;
   int cupScroll;
   int panelX;
   int gridCol;
   int scrollStep;
   int panelY;
   int gridRow;
   int barOffset;
   int rowSpacing[];

   /**
    * Sets default key codes, sizes and every array; nothing here touches gfx, so setupScreen is
    * still needed before drawing.
    */
   BasketballGameCanvas() {
      loadWithPalette = false;
      keyReleaseEnabled = true;
      keyUp = -1;
      keyDown = -2;
      keyLeft = -3;
      keyRight = -4;
      // Fire follows whatever key the device maps to the FIRE game action.
      keyFire = getKeyCode(FIRE);
      keySoftLeft = -6;
      keySoftRight = -7;
      font = null;
      textHeight = 8;
      fontHalfHeight = 4;
      showLoadProgress = false;
      wasHidden = false;
      courtWidth = 80;
      courtLength = 130;
      progressMax = 0;
      progress = 0;
      clipDepth = 0;
      clipDepthMax = 5;
      // One saved clip rectangle per nesting level plus one, indexed by clipDepth in pushClip and
      // popClip.
      clipXs = new int[clipDepthMax + 1];
      clipYs = new int[clipDepthMax + 1];
      clipW = new int[clipDepthMax + 1];
      clipH = new int[clipDepthMax + 1];
      readBuffer = null;
      bufferSize = 1024;
      streamEof = false;
      streamPos = 0;
      fileLength = 0;
      streamLimit = 0;
      streamBase = 0;
      // Holds one language file read line by line; texts are later fetched by fixed index, e.g.
      // texts[team] for a team's name.
      texts = new String[110];
      languageId = 1;
      firstPaint = true;
      dirtyFlag = true;
      animFrame = 0;
      rng = new Random();
      // 361 entries so that both 0 and 360 degrees have their own value.
      cosTable = new int[361];
      sinTable = new int[361];
      // Size 100 matches the bound keyPressed and keyReleased check, so codes of 100 or more, or
      // -100 or less, are never stored.
      keyHeldPos = new boolean[100];
      keyHeldNeg = new boolean[100];
      sprites = new Image[512];
      owner = getClass();
      barSlideIn = false;
      barSlide = 0;
      barOffset = 0;
      crcReady = false;
      soundPriority = new int[10];
      sounds = new Sound[10];
      currentSound = 0;
      soundEnabled = 1;
      musicOn = true;
      drawSoundFlag = true;
      kitMode = 2;
      shirtColor = new int[2];
      shortsColor = new int[2];
      sockColor = new int[2];
      trimColor = new int[2];
      finalScore = new int[2];
      int order[] = {
         1, 2, 3, 4
      };
      formationCursor = 1;
      formationCount = 7;
      cupReset = false;
      goalX = 3000;
      selSlot = 0;
      activeSide = 0;
      mainMenuSel = 1;
      rowHeight = 16;
      menuCount = 6;
      ratingValue = 0;
      gridCol = 0;
      gridRow = 0;
      colorP = 0;
      colorD = 0;
      colorC = 0;
      colorA = 0;
      groupMode = 1;
      customTeam = 1;
      cupScroll = 0;
      chosenTeam = 0;
      teamsInRound = 16;
      optionSel = 0;
      difficulty = 3;
      cupStage = 1;
      matchLengthIdx = 0;
      matchOptionSel = 3;
      matchMenuSel = 1;
      swapStep = 0;
      scrollPos = 0;
      visibleRows = 0;
      teamSumA = 0;
      teamSumC = 0;
      teamSumB = 0;
      subInPlayer = 0;
      subOutPlayer = 0;
      statusTimer = 0;
      matchStage = 0;
      initialState = 0;
      defaultMode = 1;
      scrollStep = 4;
      bracketSlots = new int[31];
      rowSpacing = new int[4];
      roundTeams = new int[16];
      selectedTeams = new int[2];
      groupGrid = new int[4][4];
      periodLengths = new int[6];
      swapPicks = new int[2];
      bracketTeams = new int[2][8];
      bracketScores = new int[2][8];
      substitutions = new int[2][3];
      positionIndex = new int[26];
      alternateKit = new boolean[2];
      exitRequested = false;
      waitingForKey = false;
      singleMatch = true;
      customGroups = false;
      customPicking = false;
      choosingGroupMode = true;
      confirmPrompt = false;
      userIsFirst = true;
      choosingTeam = false;
      matchInProgress = false;
      swapping = false;
      eliminated = false;
      cupWon = false;
      benchSwapInMatch = false;
      needsRedraw = true;
      backPrompt = false;
      autoPlay = true;
      screen = "mainmenu";
      statusText = "";
      teamRatings = new int[teamCount];
      matchTeams = new int[2];
      teamNames = new String[2];
      squadNames = new String[2][rosterSize];
      squadPositions = new String[2][rosterSize];
      squadAttr3 = new int[2][rosterSize];
      squadAttr4 = new int[2][rosterSize];
      squadAttr7 = new int[2][rosterSize];
      squadAttr6 = new int[2][rosterSize];
      squadAttr5 = new int[2][rosterSize];
      squadNumbers = new int[2][rosterSize];
      squadWarnings = new int[2][rosterSize];
      squadEjected = new int[2][rosterSize];
      squadMatchStat = new int[2][rosterSize];
      squadSubbedOut = new boolean[2][rosterSize];
      squadSubbedIn = new boolean[2][rosterSize];
      playerSequences = new IntBuffer[26];
      playerAttr7 = new int[26];
      playerAttr6 = new int[26];
      playerAttr5 = new int[26];
      playerStamina = new int[26];
      playerAttr4 = new int[26];
      playerTeam = new int[26];
      playerSlot = new int[26];
      userPlayer = new int[26];
      ballHolder = new int[26];
      playerMoveY = new int[26];
      playerMoveX = new int[26];
      playerKind = new int[26];
      playerFoul = new int[26];
      playerCards = new int[26];
      playerBody = new int[26];
      playerStrength = new int[26];
      playerHomeX = new int[26];
      playerHomeY = new int[26];
      playerPrevX = new int[26];
      playerPrevY = new int[26];
      ballTrackX = new int[26];
      ballTrackY = new int[26];
      ballTargetX = new int[26];
      ballTargetY = new int[26];
      playerX = new int[26];
      playerShotState = new int[26];
      playerY = new int[26];
      playerTargetX = new int[26];
      playerTargetY = new int[26];
      playerScreenX = new int[26];
      playerScreenY = new int[26];
      playerVelX = new int[26];
      playerVelZ = new int[26];
      playerVelY = new int[26];
      playerForceX = new int[26];
      playerForceZ = new int[26];
      playerForceY = new int[26];
      playerFacingX = new int[26];
      playerFacingZ = new int[26];
      playerFacingY = new int[26];
      playerSpin = new int[26];
      playerFrame = new int[26];
      playerAnimTimer = new int[26];
      playerAnimStep = new int[26];
      playerState = new int[26];
      drawOrder = new int[26];
      shotPower = new int[26];
      passPower = new int[26];
      playerRadius = new int[26];
      playerWarnings = new int[26];
      playerEjected = new int[26];
      playerMatchStat = new int[26];
      playerNumber = new int[26];
      playerCourse = new int[26];
      deltaX = new int[26];
      deltaY = new int[26];
      playerHeading = new int[26];
      moveDirY = new int[26];
      moveDirX = new int[26];
      lastDirY = new int[26];
      lastDirX = new int[26];
      playerLane = new int[26];
      playerPosition = new String[26];
      playerName = new String[26];
      playerVisible = new boolean[26];
      playerHasBall = new boolean[26];
      playerSubbed = new boolean[26];
      playerBusy = new boolean[26];
      playerStarter = new boolean[26];
      playerWaiting = new boolean[26];
      playerOut = new boolean[26];
      playerInjured = new boolean[26];
      playerJumping = new boolean[26];
      playerBlocked = new boolean[26];
      playerActive = new boolean[26];
      playerMarked = new boolean[26];
      playerReady = new boolean[26];
   }

   final int absValue(int n) {
      if (n > 0) return n;
      return -n;
   }

   /**
    * Appends a new record holding the string's bytes; any record-store error is swallowed, so a
    * failed save leaves no trace.
    */
   final void saveRecord(String str) {
      str.length();
      byte data[] = str.getBytes();
      try {
         recordStore.addRecord(data, 0, data.length);
      } catch (Exception e) {}
   }

   /**
    * Positive codes are searched first, then negative ones, so with both held the positive code
    * wins; 0 means nothing is held, which also hides a held code 0.
    */
   final int firstPressedKey() {
      for (int i = 0; i < keyHeldPos.length; i++) {
         if (keyHeldPos[i]) return i;
      }

      for (int j = 0; j < keyHeldNeg.length; j++) {
         if (keyHeldNeg[j]) return -j;
      }

      return 0;
   }

   /**
    * Walks degrees 0 to 180 until the cosine table crosses cosVal, then uses the sign of sinVal to
    * choose that angle or its mirror below the axis. Example: cosVal 0, sinVal -128: the start
    * sign is -1, at 90 the difference becomes 0, sin(90) is positive but sinVal is not, so it
    * returns 270. A cosVal below -128 never crosses and gives -1.
    */
   final int findAngleToward(int cosVal, int sinVal) {
      int cosSign = signum(cosVal - cosLookup(0));
      for (int i = 0; i <= 180; i++) {
         if (signum(cosVal - cosLookup(i)) != cosSign) {
            if (signum(sinVal) == signum(sinLookup(i))) return i;
            return modulo(-i, 360);
         }
      }
      return -1;
   }

   /**
    * Records the sign of the movement on one axis; for the user's player before stage 5 with no
    * movement it reapplies that sign. In autoplay, a non-holder whose ball tracking matches both
    * last directions gets the other axis steered toward the ball.
    */
   final void updateDirection(int axis, int player) {
      if (axis == 0) lastDirX[player] = signum(moveDirX[player]);
      else lastDirY[player] = signum(moveDirY[player]);
      if (userPlayer[0] == player && matchStage < 5 && moveDirX[player] == 0 && moveDirY[player] == 0) {
         if (axis == 0) moveDirX[player] = signum(moveDirX[player]);
         else moveDirY[player] = signum(moveDirY[player]);
      }
      if (autoPlay && ballHolder[0] != player && signum(ballTrackY[player] >> 7) == signum(lastDirY[player]) && signum(ballTrackX[player] >> 7) == signum(lastDirX[player])) {
         if (axis == 0) {
            moveDirY[player] = signum(ballTrackY[player] >> 7);
            return;
         }
         moveDirX[player] = signum(ballTrackX[player] >> 7);
      }
   }

   /**
    * Counts active flags for the team's slots 1 to 11, i.e. entities 1 to 11 for team 0 and 12 to
    * 22 for team 1.
    */
   final int countActivePlayers(int team) {
      int sum = 0;
      for (int i = 1; i < 12; i++)
         if (playerActive[i + 11 * team]) sum++;

      return sum;
   }

   final short spriteHeight(int id) {
      if (sprites[id] != null) return (short) sprites[id].getHeight();
      return 0;
   }

   final short spriteWidth(int id) {
      if (sprites[id] != null) return (short) sprites[id].getWidth();
      return 0;
   }

   /**
    * Straight-line distance between two entities via integerSqrt, so results are whole numbers and
    * inputs of 0 to 2 squared come out as 1.
    */
   final int playerDistance(int p1, int p2) {
      int dx = playerX[p1] - playerX[p2];
      int dy = playerY[p1] - playerY[p2];
      return integerSqrt(dx * dx + dy * dy);
   }

   final int pointDistance(int p, int x, int y) {
      int dx = playerX[p] - x;
      int dy = playerY[p] - y;
      return integerSqrt(dx * dx + dy * dy);
   }

   /**
    * Standard CRC-32 over data[start..end): starts from all ones and inverts the result, as used
    * for PNG chunks.
    */
   private final long crc32(byte data[], int start, int end) {
      return crcUpdate(4294967295L, data, start, end) ^ 0xffffffffL;
   }

   /**
    * The side shown on squad screens is the user's: 0 when the user holds the first slot,
    * otherwise 1.
    */
   final void selectActiveSide() {
      if (userIsFirst) {
         activeSide = 0;
         return;
      }
      activeSide = 1;
   }

   /**
    * Resets the clip first so the black fill covers the whole logical screen even after a narrow
    * clip.
    */
   final void clearScreen() {
      if (!drawEnabled) return;
      gfx.setClip(0, 0, screenW, screenH);
      gfx.setColor(0, 0, 0);
      gfx.fillRect(0, 0, screenW, screenH);
   }

   final void closeRecordStore() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {}
   }

   /**
    * Drops the stream, buffer and window counters even if close throws, so the next openResource
    * starts from a clean state.
    */
   final void closeResourceStream() {
      try {
         resourceStream.close();
         streamEof = false;
      } catch (IOException e) {}
      streamEof = false;
      readBuffer = null;
      resourceStream = null;
      streamPos = 0;
      streamLimit = 0;
      streamBase = 0;
      System.gc();
   }

   /**
    * Splits milliseconds into two-digit minutes, seconds and hundredths and joins the parts from
    * start to end with colons. Example: 83456 ms gives 01, 23, 45; start 1, end 3 gives 01:23:45,
    * start 2, end 2 gives 23.
    */
   final String formatTime(long time, int start, int end) {
      long minutes = time / 60000L;
      long rest = time - minutes * 60000L;
      long seconds = rest / 1000L;
      long hundredths = (rest - seconds * 1000L) / 10L;
      String s = "";
      String m;
      if (minutes < 10L) m = "0" + minutes;
      else m = "" + minutes;
      String secs;
      if (seconds < 10L) secs = "0" + seconds;
      else secs = "" + seconds;
      String h;
      if (hundredths < 10L) h = "0" + hundredths;
      else h = "" + hundredths;
      if (start <= 1 & end >= 1) {
         s += m;
         if (end > 1) s += ":";
      }
      if (start <= 2 & end >= 2) {
         s += secs;
         if (end > 2) s += ":";
      }
      if (start <= 3 & end >= 3) {
         s += h;
         if (end > 3) s += ":";
      }
      return s;
   }

   /**
    * Indexes above 360 wrap with %, negatives go through modulo, so -30 reads entry 330 and 400
    * reads 40; 360 itself is a valid entry.
    */
   final int cosLookup(int idx) {
      if (idx > 360) idx %= 360;
      else if (idx < 0) idx = modulo(idx, 360);

      return cosTable[idx];
   }

   /**
    * Each buffer's frameCount, not its capacity, says how many frames are used; some are built
    * with room for 3 but use 2. seqBall's one frame, 46, is the sprite slot loadMatchGraphics
    * fills with the ball image.
    */
   final void initSequences() {
      seqRepeat3 = new IntBuffer(2);
      seqRepeat3.frames[0] = 3;
      seqRepeat3.frames[1] = 3;
      seqRepeat3.frameCount = 2;
      seqRepeat4 = new IntBuffer(2);
      seqRepeat4.frames[0] = 4;
      seqRepeat4.frames[1] = 4;
      seqRepeat4.frameCount = 2;
      seqLong8x14 = new IntBuffer(3);
      seqLong8x14.frames[0] = 8;
      seqLong8x14.frames[1] = 14;
      seqLong8x14.frameCount = 2;
      seqLong5x13 = new IntBuffer(3);
      seqLong5x13.frames[0] = 5;
      seqLong5x13.frames[1] = 13;
      seqLong5x13.frameCount = 2;
      seqLong6x7 = new IntBuffer(3);
      seqLong6x7.frames[0] = 6;
      seqLong6x7.frames[1] = 7;
      seqLong6x7.frameCount = 2;
      seqLong10x11 = new IntBuffer(3);
      seqLong10x11.frames[0] = 10;
      seqLong10x11.frames[1] = 11;
      seqLong10x11.frameCount = 2;
      seqSingle3C = new IntBuffer(1);
      seqSingle3C.frames[0] = 3;
      seqSingle3C.frameCount = 1;
      seqSingle4C = new IntBuffer(1);
      seqSingle4C.frames[0] = 4;
      seqSingle4C.frameCount = 1;
      seqSingle12C = new IntBuffer(1);
      seqSingle12C.frames[0] = 12;
      seqSingle12C.frameCount = 1;
      seqSingle8 = new IntBuffer(1);
      seqSingle8.frames[0] = 8;
      seqSingle8.frameCount = 1;
      seqSingle13 = new IntBuffer(1);
      seqSingle13.frames[0] = 13;
      seqSingle13.frameCount = 1;
      seqSingle9B = new IntBuffer(1);
      seqSingle9B.frames[0] = 9;
      seqSingle9B.frameCount = 1;
      seqSingle12B = new IntBuffer(1);
      seqSingle12B.frames[0] = 12;
      seqSingle12B.frameCount = 1;
      seqSingle3A = new IntBuffer(1);
      seqSingle3A.frames[0] = 3;
      seqSingle3A.frameCount = 1;
      seqSingle4A = new IntBuffer(1);
      seqSingle4A.frames[0] = 4;
      seqSingle4A.frameCount = 1;
      seqPair8x14A = new IntBuffer(2);
      seqPair8x14A.frames[0] = 8;
      seqPair8x14A.frames[1] = 14;
      seqPair8x14A.frameCount = 2;
      seqPair5x13A = new IntBuffer(2);
      seqPair5x13A.frames[0] = 5;
      seqPair5x13A.frames[1] = 13;
      seqPair5x13A.frameCount = 2;
      seqSingle3B = new IntBuffer(1);
      seqSingle3B.frames[0] = 3;
      seqSingle3B.frameCount = 1;
      seqSingle4B = new IntBuffer(1);
      seqSingle4B.frames[0] = 4;
      seqSingle4B.frameCount = 1;
      seqSingle12A = new IntBuffer(1);
      seqSingle12A.frames[0] = 12;
      seqSingle12A.frameCount = 1;
      seqSingle9A = new IntBuffer(1);
      seqSingle9A.frames[0] = 9;
      seqSingle9A.frameCount = 1;
      seqSingle11 = new IntBuffer(1);
      seqSingle11.frames[0] = 11;
      seqSingle11.frameCount = 1;
      seqSingle7 = new IntBuffer(1);
      seqSingle7.frames[0] = 7;
      seqSingle7.frameCount = 1;
      seqPair6x9 = new IntBuffer(2);
      seqPair6x9.frames[0] = 6;
      seqPair6x9.frames[1] = 9;
      seqPair6x9.frameCount = 2;
      seqPair10x12 = new IntBuffer(2);
      seqPair10x12.frames[0] = 10;
      seqPair10x12.frames[1] = 12;
      seqPair10x12.frameCount = 2;
      seqPair5x13B = new IntBuffer(2);
      seqPair5x13B.frames[0] = 5;
      seqPair5x13B.frames[1] = 13;
      seqPair5x13B.frameCount = 2;
      seqPair8x14B = new IntBuffer(2);
      seqPair8x14B.frames[0] = 8;
      seqPair8x14B.frames[1] = 14;
      seqPair8x14B.frameCount = 2;
      seqPair6x7 = new IntBuffer(2);
      seqPair6x7.frames[0] = 6;
      seqPair6x7.frames[1] = 7;
      seqPair6x7.frameCount = 2;
      seqPair10x11 = new IntBuffer(2);
      seqPair10x11.frames[0] = 10;
      seqPair10x11.frames[1] = 11;
      seqPair10x11.frameCount = 2;
      seqBall = new IntBuffer(1);
      seqBall.frames[0] = 46;
      seqBall.frameCount = 1;
      seqTriple1x3 = new IntBuffer(3);
      seqTriple1x3.frames[0] = 1;
      seqTriple1x3.frames[1] = 1;
      seqTriple1x3.frames[2] = 3;
      seqTriple1x3.frameCount = 3;
      seqTriple2x4 = new IntBuffer(3);
      seqTriple2x4.frames[0] = 2;
      seqTriple2x4.frames[1] = 2;
      seqTriple2x4.frames[2] = 4;
      seqTriple2x4.frameCount = 3;
   }

   /**
    * Removes the whole named store; errors, including a store that does not exist, are ignored.
    */
   final void deleteRecordStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {}
   }

   final boolean isDownPressed() {
      return isKeyHeld(keyDown);
   }

   /**
    * Swaps one squad row with another across all thirteen per-row squad arrays; any new per-row
    * squad array must be added here or rows will come apart.
    */
   final void swapSquadRows(int side, int a, int b) {
      int tempAttr3 = squadAttr3[side][a];
      int tempAttr4 = squadAttr4[side][a];
      int tempAttr7 = squadAttr7[side][a];
      int tempAttr6 = squadAttr6[side][a];
      int tempAttr5 = squadAttr5[side][a];
      int tempNumber = squadNumbers[side][a];
      int tempWarnings = squadWarnings[side][a];
      int tempEjected = squadEjected[side][a];
      int tempMatchStat = squadMatchStat[side][a];
      String tempName = squadNames[side][a];
      String tempPos = squadPositions[side][a];
      boolean tempOut = squadSubbedOut[side][a];
      boolean tempIn = squadSubbedIn[side][a];
      squadAttr3[side][a] = squadAttr3[side][b];
      squadAttr4[side][a] = squadAttr4[side][b];
      squadAttr7[side][a] = squadAttr7[side][b];
      squadAttr6[side][a] = squadAttr6[side][b];
      squadAttr5[side][a] = squadAttr5[side][b];
      squadNumbers[side][a] = squadNumbers[side][b];
      squadWarnings[side][a] = squadWarnings[side][b];
      squadEjected[side][a] = squadEjected[side][b];
      squadMatchStat[side][a] = squadMatchStat[side][b];
      squadNames[side][a] = squadNames[side][b];
      squadPositions[side][a] = squadPositions[side][b];
      squadSubbedOut[side][a] = squadSubbedOut[side][b];
      squadSubbedIn[side][a] = squadSubbedIn[side][b];
      squadAttr3[side][b] = tempAttr3;
      squadAttr4[side][b] = tempAttr4;
      squadAttr7[side][b] = tempAttr7;
      squadAttr6[side][b] = tempAttr6;
      squadAttr5[side][b] = tempAttr5;
      squadNumbers[side][b] = tempNumber;
      squadWarnings[side][b] = tempWarnings;
      squadEjected[side][b] = tempEjected;
      squadMatchStat[side][b] = tempMatchStat;
      squadNames[side][b] = tempName;
      squadPositions[side][b] = tempPos;
      squadSubbedOut[side][b] = tempOut;
      squadSubbedIn[side][b] = tempIn;
   }

   /**
    * Style 1 draws a grid of 1-pixel lines spaced 4 apart, shifting by one pixel per pass, so
    * after four passes every row and column is covered, then fills the screen solid. Each pass
    * waits 125 ms, about 625 ms in all; other styles only reset the frame timer.
    */
   final void screenTransition(int style, int red, int green, int blue, String text) {
      drawEnabled = true;
      resetFrameTimer();
      if (style == 1) {
         gfx.setColor(red, green, blue);
         for (int phase = 0; phase <= 3; phase++) {
            drawEnabled = true;
            for (int y = phase; y <= screenH; y += 4) {
               gfx.drawRect(0, y, screenW, 1);
            }
            for (int x = phase; x <= screenW; x += 4) {
               gfx.drawRect(x, 0, 1, screenH);
            }
            flush();
            waitFrame(125);
         }
         drawEnabled = true;
         gfx.fillRect(0, 0, screenW, screenH);
         flush();
         waitFrame(125);
      }
      resetFrameTimer();
   }

   /**
    * Half of the sum of the axis gaps: + binds tighter than >>, so gaps 10 and -4 give (10 + 4) >>
    * 1 = 7.
    */
   final int manhattanDistance(int p1, int p2) {
      return absValue(playerX[p1] - playerX[p2]) + absValue(playerY[p1] - playerY[p2]) >> 1;
   }

   /**
    * Allocates a fresh read buffer and opens the lowercased path; returns false when no such
    * resource exists, leaving resourceStream null.
    */
   final boolean prepareResource(String path) {
      readBuffer = null;
      resourceStream = null;
      System.gc();
      readBuffer = new byte[bufferSize];
      resourceStream = owner.getResourceAsStream(path.toLowerCase());
      if (resourceStream != null) return true;
      return false;
   }

   /**
    * Counts a resource's bytes by reading it to the end, since the stream gives no length up
    * front, then closes it. Returns 0 when the resource is missing or a read fails, so callers
    * must reopen the stream to read the data.
    */
   final int resourceLength(String path) {
      int got = -2;
      int total = 0;
      readBuffer = null;
      resourceStream = null;
      System.gc();
      readBuffer = new byte[bufferSize];
      resourceStream = owner.getResourceAsStream(path.toLowerCase());
      if (resourceStream == null) return 0;
      try {
         // Starts at -2 so the loop runs at least once, and stops on end of stream (-1) or a read
         // of 0 bytes.
         while (got != -1 & got != 0) {
            if ((got = resourceStream.read(readBuffer)) != -1) total += got;
         }
         resourceStream.close();
         return total;
      } catch (IOException e) {
         resourceStream = null;
         return 0;
      }
   }

   /**
    * y is the vertical middle of the text: fontHalfHeight is subtracted before drawing with a TOP
    * anchor. align 1 is left, 0 centered, -1 right; shadow 1 adds one dark copy one pixel
    * down-right, and shadow above 1 adds four diagonal copies as an outline.
    */
   final void drawText(int shadow, int x, int y, String text, int align) {
      if (!drawEnabled) return;
      int flags = 0;
      if (align == 1) flags = Graphics.TOP | Graphics.LEFT;
      if (align == 0) flags = Graphics.TOP | Graphics.HCENTER;
      if (align == -1) flags = Graphics.TOP | Graphics.RIGHT;
      if (shadow == 1) {
         int tmp = gfx.getColor();
         gfx.setColor(50, 50, 50);
         gfx.drawString(text, x + 1, y - fontHalfHeight + 1, flags);
         gfx.setColor(tmp);
      }
      if (shadow > 1) {
         int tmp = gfx.getColor();
         gfx.setColor(50, 50, 50);
         gfx.drawString(text, x + 1, y - fontHalfHeight + 1, flags);
         gfx.drawString(text, x + 1, y - fontHalfHeight - 1, flags);
         gfx.drawString(text, x - 1, y - fontHalfHeight + 1, flags);
         gfx.drawString(text, x - 1, y - fontHalfHeight - 1, flags);
         gfx.setColor(tmp);
      }
      gfx.drawString(text, x, y - fontHalfHeight, flags);
   }

   /**
    * Fills the entries between two keyed angles by straight-line interpolation with integer
    * division. Example: between 0 (cos 128) and 22 (cos 117), entry 11 is 128 + (-11 * 11) / 22 =
    * 128 - 5 = 123.
    */
   final void interpolateTables(int start, int end) {
      int cos1 = cosTable[start];
      int cos2 = cosTable[end];
      int sin1 = sinTable[start];
      int sin2 = sinTable[end];
      int span = end - start;
      for (int i = start + 1; i < end; i++) {
         cosTable[i] = cos1 + (cos2 - cos1) * (i - start) / span;
         sinTable[i] = sin1 + (sin2 - sin1) * (i - start) / span;
      }
   }

   /**
    * Puts the ball (entity 0) in front of the player: 72 units along x per unit of facing (64 + 8)
    * and 64 along y, less 2.
    */
   final void placeBallAtPlayer(int player) {
      playerX[0] = playerX[player] + (playerFacingX[player] << 6) + (playerFacingX[player] << 3);
      playerY[0] = playerY[player] + (playerFacingY[player] << 6) - 2;
   }

   /**
    * Returns the 1-based field split on sep; -1 returns the whole line and a field past the end
    * returns "". The last field ends at the final character. Example: "a,bc,d" field 2 is "bc",
    * field 3 is "d".
    */
   final String splitField(String line, int field, char sep) {
      int fieldIdx = 0;
      int idx = 0;
      if (field == -1) return line;
      for (int i = 0; i < line.length(); i++) {
         if (line.charAt(i) == sep | i == line.length() - 1) {
            if (field == ++fieldIdx) {
               if (i == line.length() - 1) return line.substring(idx, i + 1);
               return line.substring(idx, i);
            }
            idx = i + 1;
         }
      }
      return "";
   }

   /**
    * Steps 0, 2, 4, 6, 8, 10 and back to 0, so six distinct values.
    */
   final void advanceAnim() {
      animFrame += 2;
      if (animFrame > 10) animFrame = 0;
   }

   /**
    * Below 15 the full 35-pixel bar is green; from 15 on a red bar grows from the bottom by 2
    * pixels per point over 15, e.g. power 25 gives 20 pixels. The bar sits 16 pixels behind the
    * player along its facing and gets a black outline.
    */
   final void drawPowerBar(int player) {
      int xPos = playerScreenX[player] - 2 - (playerFacingX[player] << 4);
      if (shotPower[player] > 0) {
         if (shotPower[player] < 15) {
            gfx.setColor(0, 255, 0);
            drawShape(2, xPos, playerScreenY[player] - 35, 4, 35);
         } else {
            gfx.setColor(255, 0, 0);
            drawShape(2, xPos, playerScreenY[player] - (shotPower[player] - 15 << 1), 4, shotPower[player] - 15 << 1);
         }
         gfx.setColor(0, 0, 0);
         drawShape(1, xPos, playerScreenY[player] - 35, 4, 35);
      }
   }

   /**
    * Clears the animation counters so the new state always starts from its first step.
    */
   final void setPlayerState(int player, int state) {
      playerAnimTimer[player] = 0;
      playerAnimStep[player] = 0;
      playerState[player] = state;
   }

   /**
    * The message stays up for duration calls of drawStatus, which draws it centered and counts
    * down.
    */
   final void showStatus(String str, int duration, int unused) {
      statusTimer = duration;
      statusText = str;
   }

   /**
    * visibleRows = ((screenH - 2 * rowHeight) / 2) / 12: with screenH 208 and rowHeight 16, (176
    * >> 1) / 12 = 7 rows. rowSpacing holds 1/8, 1/5, 1/3 and 1/2 of the height; rowSpacing[0] lays
    * out the bracket.
    */
   final void setupLayout() {
      drawEnabled = true;
      clearScreen();
      visibleRows = (screenH - (rowHeight << 1) >> 1) / 12;
      rowSpacing[0] = screenH / 8;
      rowSpacing[1] = screenH / 5;
      rowSpacing[2] = screenH / 3;
      rowSpacing[3] = screenH / 2;
      setFont(64, 0, 8);
   }

   /**
    * Match lengths run 2, 4, 6, 8, 10, 12, chosen by matchLengthIdx 0 to 5; the four colors fill
    * the position badges in drawSquadList.
    */
   final void initTables() {
      selectedTeams[0] = 1;
      selectedTeams[1] = 1;
      for (int i = 0; i < 6; i++) {
         periodLengths[i] = 2 + i * 2;
      }

      clearGroupGrid();
      colorP = packColor(200, 200, 50);
      colorD = packColor(50, 150, 200);
      colorC = packColor(50, 200, 50);
      colorA = packColor(200, 50, 50);
   }

   /**
    * Order matters: trig tables first because the splash animation reads cosLookup; the resource
    * index before anything read from the pack; texts before loadImage can show progress text; and
    * the palette before loading the splash with loadWithPalette set. setupScreen must already have
    * run, since setupLayout sets a font on gfx.
    */
   final void loadStartup() {
      resetFrameTimer();
      buildTrigTables();
      loadResourceIndex("/dat/res");
      showSplashImage("mf", 4000);
      loadTeamRatings();
      loadLanguage(1, false);
      loadKeyBindings();
      loadSoundSetting();
      loadSound(1, "/dat/menu", 1);
      loadSound(2, "/dat/wstl", 1);
      stopSound(1);
      playSound(1, 1, soundEnabled, 100);
      setupLayout();
      showTitle();
      barSlideIn = true;
      sprites[2] = null;
      System.gc();
      loadPalette("/dat/back");
      loadWithPalette = true;
      loadImage(2, "splash");
      loadWithPalette = false;
   }

   /**
    * playerSlot becomes 1 to 11 within the team (player - 11 * team), which syncSquad turns into
    * squad row slot - 1; each entity starts at rest, facing facing on x, in initialState.
    */
   final void setupPlayer(int team, int facing, int player, int unused, int x, int y) {
      playerSequences[player] = new IntBuffer(6);
      playerRadius[player] = 400;
      playerStamina[player] = 50;
      playerSlot[player] = player - team * 11;
      drawOrder[player] = player;
      playerX[player] = x;
      playerShotState[player] = 0;
      playerY[player] = y;
      playerVelX[player] = 0;
      playerVelZ[player] = 0;
      playerVelY[player] = 0;
      playerForceX[player] = 0;
      playerForceZ[player] = 0;
      playerForceY[player] = 0;
      playerFacingX[player] = facing;
      playerFacingZ[player] = 0;
      playerFacingY[player] = 0;
      playerAnimTimer[player] = 0;
      playerAnimStep[player] = 0;
      playerState[player] = initialState;
      passPower[player] = 0;
      shotPower[player] = 0;
      playerTeam[player] = team;
      playerActive[player] = true;
   }

   /**
    * The requested size is cut down to the real canvas and the rest is split evenly as offsetX and
    * offsetY, so the logical screen is centered. Example: canvas 176 x 208 with request 176 x 176
    * gives offsetY 16. A reported height of 146 is treated as 160.
    */
   final void setupScreen(int w, int h) {
      screenW = w;
      screenH = h;
      canvasWidthReal = getWidth();
      canvasHeightReal = getHeight();
      if (canvasHeightReal == 146) canvasHeightReal = 160;

      if (canvasWidthReal <= screenW) screenW = (short) canvasWidthReal;

      if (canvasHeightReal <= screenH) screenH = (short) canvasHeightReal;

      offsetX = canvasWidthReal - screenW >> 1;
      offsetY = canvasHeightReal - screenH >> 1;
      offscreen = null;
      // gfx starts out drawing into an image of the logical screen size; paint later replaces gfx
      // with the Graphics it is given.
      offscreen = Image.createImage(screenW, screenH);
      gfx = offscreen.getGraphics();
      offscreen = null;
      setFont(32, 0, 8);
      rng.setSeed(System.currentTimeMillis());
      centerX = screenW >> 1;
      centerY = screenH >> 1;
      firstPaint = true;
      dirtyFlag = true;
      cameraX = 0;
      cameraY = 2000;
      cameraZ = -1000;
      projectionScaleX = 1000;
      projectionScaleY = 1000;
      depthScale = 70;
      focalDepth = 8500;
      projectionCenterX = -1 + centerX;
      projectionCenterY = -5 + centerY;
      anchorTopLeft = Graphics.TOP | Graphics.LEFT;
      anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
      anchorLeftCenter = Graphics.VCENTER | Graphics.LEFT;
      anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
      anchorRightCenter = Graphics.VCENTER | Graphics.RIGHT;
      anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
      anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
      anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
   }

   /**
    * Keys in 17 values per table, about every 22.5 degrees scaled to 128, then interpolateTables
    * fills each gap; 0 and 360 hold the same values so lookups wrap smoothly.
    */
   final void buildTrigTables() {
      cosTable[0] = 128;
      cosTable[22] = 117;
      cosTable[45] = 89;
      cosTable[68] = 47;
      cosTable[90] = 0;
      cosTable[112] = -47;
      cosTable[135] = -89;
      cosTable[158] = -117;
      cosTable[180] = -128;
      cosTable[202] = -117;
      cosTable[225] = -89;
      cosTable[248] = -47;
      cosTable[270] = 0;
      cosTable[292] = 47;
      cosTable[315] = 89;
      cosTable[338] = 117;
      cosTable[360] = 128;
      sinTable[0] = 0;
      sinTable[22] = 47;
      sinTable[45] = 89;
      sinTable[68] = 117;
      sinTable[90] = 128;
      sinTable[112] = 117;
      sinTable[135] = 89;
      sinTable[158] = 47;
      sinTable[180] = 0;
      sinTable[202] = -47;
      sinTable[225] = -89;
      sinTable[248] = -117;
      sinTable[270] = -128;
      sinTable[292] = -117;
      sinTable[315] = -89;
      sinTable[338] = -47;
      sinTable[360] = 0;
      interpolateTables(0, 22);
      interpolateTables(22, 45);
      interpolateTables(45, 68);
      interpolateTables(68, 90);
      interpolateTables(90, 112);
      interpolateTables(112, 135);
      interpolateTables(135, 158);
      interpolateTables(158, 180);
      interpolateTables(180, 202);
      interpolateTables(202, 225);
      interpolateTables(225, 248);
      interpolateTables(248, 270);
      interpolateTables(270, 292);
      interpolateTables(292, 315);
      interpolateTables(315, 338);
      interpolateTables(338, 360);
   }

   /**
    * Reads lines from first on; any line wider than maxWidth is split with fitLine into several
    * entries. When index reaches wanted it stops and returns that line's field split on '#'; -1
    * reads the whole file and returns "". textLineCount is set to the number of entries written,
    * and lines must be large enough for the wrapped text.
    */
   final String readTextLines(String path, int wanted, int field, String lines[], int first, int maxWidth) {
      int index = first;
      openResource(path);
      while (!streamEof) {
         String line = readLine();
         if (!streamEof) {
            String rest = line;
            while (stringWidth(rest) > maxWidth) {
               lines[index] = fitLine(rest, maxWidth);
               rest = rest.substring(lines[index].length(), rest.length());
               index++;
            }
            lines[index] = rest;
            if (wanted == index) {
               closeResourceStream();
               textLineCount = index;
               return splitField(lines[index], field, '#');
            }
            index++;
         }
      }
      closeResourceStream();
      textLineCount = index;
      return "";
   }

   /**
    * Sets the start of the next frame to now and clears the debt, so time spent loading is not
    * counted as lag.
    */
   final void resetFrameTimer() {
      lastFrameTime = System.currentTimeMillis();
      frameDebt = 0L;
      drawEnabled = true;
   }

   /**
    * Reads the image from the pack, then for duration ms reveals it from the middle outward with a
    * wavy mirrored copy below. scale is the elapsed time capped at 1000, so the visible
    * half-height reaches height * 1000 / 1024 after one second.
    */
   final void showSplashImage(String name, int duration) {
      Image image = null;
      byte data[];
      if ((data = readPackedResource(name + ".png")) != null) {
         try {
            image = Image.createImage(data, 0, data.length);
         } catch (Exception e) {}
      }
      long start = System.currentTimeMillis();
      image.getHeight();
      int left = centerX - image.getWidth() / 2;
      int middle = centerY;
      gfx.setColor(0, 0, 0);
      gfx.fillRect(0, 0, screenW, screenH);
      do {
         int elapsed = (int) (System.currentTimeMillis() - start);
         int scale = elapsed << 10 >> 10;
         if (scale > 1000) scale = 1000;
         int half = image.getHeight() * scale >> 10;
         gfx.fillRect(0, middle - half, screenW, (half << 1) + 2);
         gfx.setClip(0, middle - half, screenW, half);
         gfx.drawImage(image, left, middle - half, Graphics.TOP | Graphics.LEFT);
         // wavy mirrored reflection below the image
         for (int row = 0; row < half; row += 2) {
            gfx.setClip(0, middle + row, screenW, 1);
            gfx.drawImage(image, left + cosLookup(((elapsed >> 2) + (row << 7)) % 360) / (20 - (row << 4) / half),
                  middle - half + (row << 1) + 1, Graphics.TOP | Graphics.LEFT);
         }
         gfx.setClip(0, 0, screenW, screenH);
         flush();
      } while (System.currentTimeMillis() - start < duration);
      System.gc();
   }

   /**
    * Only starts a shot when the shot state is below 10, then sets it to 10 so repeat calls do
    * nothing until it is lowered again. Kind 1 aims at the goal point ((goalX - 128) * facing, 0)
    * with 1.5 times the gap as velocity: facing 1, x 1000, y 300 gives velX 2808 and velY -450.
    */
   final void shoot(int player, int unused) {
      if (playerShotState[player] < 10) {
         if (playerKind[player] == 1) {
            int dx = (goalX - 128) * playerFacingX[player] - playerX[player];
            int dy = 0 - playerY[player];
            playerVelZ[player] = 5500;
            playerVelX[player] = dx * 3 / 2;
            playerVelY[player] = dy * 3 / 2;
         } else {
            playerVelZ[player] = 4500;
         }
         shotOriginX = playerX[player];
         shotOriginY = (playerY[player] << 1) / 3;
         playerShotState[player] = 10;
      }
   }

   /**
    * Code 0 is never reported as held; the code must lie between -99 and 99 to stay inside the
    * tables.
    */
   final boolean isKeyHeld(int key) {
      if (key > 0) return keyHeldPos[key];
      if (key < 0) return keyHeldNeg[-key];
      return false;
   }

   final boolean isLeftPressed() {
      return isKeyHeld(keyLeft);
   }

   /**
    * Collects bytes until CR, LF, end of stream or a 0 byte, keeping up to 512, then reads one
    * extra byte to consume the second byte of a two-byte line ending. streamEof is set when the
    * end is reached, so callers check it after each line.
    */
   final String readLine() {
      byte line[] = new byte[512];
      int len = 0;
      char c = '\0';
      int value = -2;
      while (c != '\n' && c != '\r' && value != -1 && value != 0) {
         if ((value = readByte()) == -1 | value == 0) streamEof = true;
         if ((c = (char) (byte) value) != '\n' && c != '\r' && value != -1 && value != 0) {
            line[len] = (byte) value;
            len++;
         }
      }
      readByte();
      return new String(line, 0, len);
   }

   /**
    * Frees the old image in the slot before loading to keep peak memory low. It first tries a
    * standalone /pics/ resource and falls back to the packed archive when that load throws
    * IOException; with loadWithPalette set it goes through decodePalettedImage. When
    * showLoadProgress is set it also advances the loading bar.
    */
   final void loadImage(int slot, String name) {
      String path = "/pics/" + name;
      if (sprites[slot] != null) {
         sprites[slot] = null;
         System.gc();
      }
      try {
         if (!loadWithPalette) {
            try {
               sprites[slot] = Image.createImage(path.toLowerCase() + ".png");
            } catch (IOException e) {
               byte data[];
               if ((data = readPackedResource(path + ".png")) != null) {
                  try {
                     sprites[slot] = Image.createImage(data, 0, data.length);
                  } catch (Exception e1) {}
               }
            }
         } else {
            loadPalettedImage(slot, path.toLowerCase() + ".png", paletteBytes);
         }
      } catch (Exception e) {}
      if (showLoadProgress) drawLoadProgress(texts[36], false);
   }

   final Image loadPalettedImage(int slot, String path, byte palette[]) {
      sprites[slot] = decodePalettedImage(path, palette);
      return sprites[slot];
   }

   // Loads a PNG, replaces its PLTE chunk with the given palette and fixes the chunk CRC.
   final Image decodePalettedImage(String path, byte palette[]) {
      byte data[];
      int length;
      // A standalone resource is read in full after measuring it; otherwise the bytes come from
      // the packed archive, and null means neither exists.
      if (!prepareResource(path)) {
         if ((data = readPackedResource(path)) == null) return null;
         length = data.length;
      } else {
         closeResourceStream();
         if ((length = resourceLength(path)) == -1) return null;
         DataInputStream in = new DataInputStream(owner.getResourceAsStream(path));
         data = new byte[length];
         try {
            in.readFully(data);
            in.close();
         } catch (Exception e) {
            try {
               in.close();
            } catch (Exception e1) {}
            return null;
         }
      }
      int matched = 0;
      int entries = 0;
      int pos;
      // Scans for the ASCII chunk type PLTE. At each byte the two bytes before it are read as the
      // low 16 bits of a big-endian chunk length and divided by 3, so when the type is found,
      // entries holds the palette's colour count.
      for (pos = 0; pos < data.length && matched < 4; pos++) {
         if (pos > 1) entries = ((data[pos - 1] & 0xff) + ((data[pos - 2] & 0xff) << 8)) / 3;
         if (data[pos] == 80) {
            matched++;
            pos++;
            if (data[pos] == 76) {
               matched++;
               pos++;
               if (data[pos] == 84) {
                  matched++;
                  pos++;
                  if (data[pos] == 69) {
                     matched++;
                  }
               }
            }
         }
      }
      // The match loop's final increment leaves pos on the first data byte after the chunk type,
      // i.e. the start of the palette entries.
      int chunkStart = pos;
      if (matched >= 4) {
         // Copies at most entries colours, and no more than the palette array holds, over the
         // file's palette bytes.
         for (int i = 0; i < palette.length && i / 3 < entries; i += 3) {
            data[pos] = palette[i];
            pos++;
            data[pos] = palette[i + 1];
            pos++;
            data[pos] = palette[i + 2];
            pos++;
         }
      }
      // The chunk CRC covers the 4 type bytes plus the data, so it starts 4 bytes before the data;
      // it is written back big-endian after the data.
      long crc = crc32(data, chunkStart - 4, chunkStart + entries * 3);
      int crcPos = chunkStart + entries * 3;
      data[crcPos] = (byte) ((crc & ~0xffffffL) >> 24);
      data[crcPos + 1] = (byte) ((crc & 0xff0000L) >> 16);
      data[crcPos + 2] = (byte) ((crc & 0xff00L) >> 8);
      data[crcPos + 3] = (byte) (crc & 0xffL);
      Image image;
      try {
         image = Image.createImage(data, 0, length);
      } catch (Exception e) {
         return null;
      }
      System.gc();
      return image;
   }

   /**
    * Pairs with pushClip; the depth never drops below 0, so an extra pop reapplies the bottom
    * entry.
    */
   final void popClip() {
      clipDepth--;
      if (clipDepth < 0) clipDepth = 0;
      gfx.setClip(clipXs[clipDepth], clipYs[clipDepth], clipW[clipDepth], clipH[clipDepth]);
   }

   /**
    * Skips two header lines, reads a count, then count lines of space-separated red, green and
    * blue; a bad number stops parsing and keeps the entries read so far.
    */
   final void loadPalette(String path) {
      openResource(path);
      readLine();
      readLine();
      try {
         int count = Integer.parseInt(readLine());
         for (int i = 0; i < count; i++) {
            String line = readLine();
            int red = Integer.parseInt(splitField(line, 1, ' '));
            int green = Integer.parseInt(splitField(line, 2, ' '));
            int blue = Integer.parseInt(splitField(line, 3, ' '));
            paletteBytes[i * 3 + 0] = (byte) red;
            paletteBytes[i * 3 + 1] = (byte) green;
            paletteBytes[i * 3 + 2] = (byte) blue;
         }
      } catch (NumberFormatException e) {}
      closeResourceStream();
   }

   /**
    * Releases the sound already in the slot, sizes a buffer with resourceLength, then reopens and
    * reads the whole file into it. The slot number doubles as the sound's priority in playSound;
    * an IOException leaves the slot empty.
    */
   final void loadSound(int slot, String path, int type) {
      resourceStream = null;
      if (sounds[slot] != null) {
         sounds[slot].release();
         sounds[slot] = null;
      }
      int len = resourceLength(path.toLowerCase());
      readBuffer = null;
      readBuffer = new byte[len];
      try {
         resourceStream = getClass().getResourceAsStream(path.toLowerCase());
         new DataInputStream(resourceStream).readFully(readBuffer);
         resourceStream.close();
         soundPriority[slot] = slot;
         sounds[slot] = new Sound(readBuffer, type);
      } catch (IOException e) {}
   }

   /**
    * true frees the splash and loads twelve match sprites with the loading bar on, one step each,
    * matching progressMax 12. false frees those sprites and reloads the splash with the background
    * palette.
    */
   final void loadMatchGraphics(boolean load) {
      if (load) {
         sprites[2] = null;
         System.gc();
         loadImage(0, "team");
         drawEnabled = true;
         clearScreen();
         progressMax = 12;
         progress = 0;
         drawFlag(matchTeams[0], 20, 14, 0, false);
         drawFlag(matchTeams[1], screenW - 20, screenH - 40, 0, false);
         drawVersus(teamNames[0], teamNames[1]);
         showLoadProgress = true;
         loadImage(10, "w1");
         loadImage(11, "w2");
         loadImage(12, "spr");
         loadImage(13, "peop");
         loadImage(14, "shd");
         loadImage(40, "sx");
         loadImage(41, "dx");
         loadImage(43, "bsk");
         loadImage(44, "sxd");
         loadImage(45, "dxd");
         loadImage(46, "ball");
         loadImage(51, "frm");
         showLoadProgress = false;
         return;
      }
      sprites[2] = null;
      sprites[10] = null;
      sprites[11] = null;
      sprites[12] = null;
      sprites[13] = null;
      sprites[14] = null;
      sprites[40] = null;
      sprites[41] = null;
      sprites[43] = null;
      sprites[44] = null;
      sprites[45] = null;
      sprites[46] = null;
      sprites[51] = null;
      System.gc();
      loadWithPalette = true;
      loadPalette("/dat/back");
      loadImage(2, "splash");
      loadWithPalette = false;
   }

   /**
    * Always returns 0 to divisor - 1 for a positive divisor, e.g. modulo(-30, 360) = -30 + 360 =
    * 330; divisor 0 returns 0.
    */
   final int modulo(int value, int divisor) {
      if (divisor == 0) return 0;
      int rest;
      if ((rest = value - value / divisor * divisor) < 0) rest += divisor;
      return rest;
   }

   /**
    * Oscillates with a 1.8 s period (one degree per 5 ms). With positive set, 128 - |cos| gives 0
    * to amplitude; otherwise 128 - cos gives 0 to twice amplitude. Example: amplitude 5 at cos 0
    * gives 5.
    */
   final int pulse(int amplitude, boolean positive) {
      int wave;
      if (positive) wave = 128 - absValue(cosLookup((int) (System.currentTimeMillis() / 5L % 360L)));
      else wave = 128 - cosLookup((int) (System.currentTimeMillis() / 5L % 360L));
      return wave * amplitude / 128;
   }

   /**
    * Fire or the left soft key both count as confirming.
    */
   final boolean isFirePressed() {
      return isKeyHeld(keyFire) | isKeyHeld(keySoftLeft);
   }

   /**
    * Opens the named store, creating it if missing; on failure recordStore keeps its previous
    * value.
    */
   final void openRecordStore(String name) {
      try {
         recordStore = RecordStore.openRecordStore(name, true);
      } catch (Exception e) {}
   }

   /**
    * Resets the stream window, measures the file (which opens and closes it once), then reopens it
    * for reading; a length of 0 is treated the same as a missing file.
    */
   final boolean openResource(String path) {
      streamEof = false;
      streamLimit = 0;
      streamPos = 0;
      streamBase = 0;
      resourceStream = null;
      fileLength = resourceLength(path.toLowerCase());
      if (fileLength == 0) return false;
      resourceStream = owner.getResourceAsStream(path.toLowerCase());
      if (resourceStream == null) return false;
      readBuffer = null;
      readBuffer = new byte[bufferSize];
      if (resourceStream == null) return false;
      return true;
   }

   /**
    * In rebind mode the first held key is taken for the action in optionSel 1 to 5, unless it is
    * already bound to any action. Keys are cleared and rebind mode ends either way, so a rejected
    * key simply leaves the old binding.
    */
   final void handleKeyRebind() {
      if (waitingForKey && firstPressedKey() != 0) {
         int key;
         if ((key = firstPressedKey()) != bindUp && key != bindDown && key != bindLeft && key != bindRight && key != bindFire) {
            if (optionSel == 1) bindUp = firstPressedKey();
            if (optionSel == 2) bindDown = firstPressedKey();
            if (optionSel == 3) bindLeft = firstPressedKey();
            if (optionSel == 4) bindRight = firstPressedKey();
            if (optionSel == 5) bindFire = firstPressedKey();
         }
         clearAllKeys();
         waitingForKey = false;
         return;
      }
      if (confirmPrompt) {
         handleConfirmPrompt();
      }
   }

   /**
    * A Sound state of 0 is treated as playing. While another slot is playing, a lower slot number
    * cannot interrupt a higher one, since the slot number is its priority; a higher one stops it
    * first. The requested slot is restarted if it is already playing.
    */
   final boolean playSound(int slot, int priority, int enabled, int loops) {
      if (sounds[slot] == null) return false;
      if (soundEnabled == 0) {
         stopSound(slot);
         return false;
      }
      if (currentSound > 0 && currentSound != slot && sounds[currentSound].getState() == 0) {
         if (soundPriority[currentSound] > soundPriority[slot]) return false;
         sounds[currentSound].stop();
         currentSound = 0;
      }
      try {
         if (sounds[slot] != null && sounds[slot].getState() == 0) sounds[slot].stop();
         sounds[slot].play(loops);
         currentSound = slot;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   final boolean isSoundPlaying(int slot) {
      if (sounds[slot] != null) {
         if (sounds[slot].getState() == 0) return true;
         return false;
      }
      return false;
   }

   /**
    * Shows the splash over an orange fill, loads the title image, then blocks for 2 s.
    */
   final void showTitle() {
      progressMax = 2;
      progress = 0;
      loadImage(2, "splash");
      gfx.setColor(255, 158, 0);
      drawShape(2, 0, 0, screenW, screenH);
      drawSprite(2, centerX, centerY, anchorCenter);
      drawEnabled = true;
      flush();
      loadImage(1, "title");
      busyWait(2000);
   }

   /**
    * Beyond 100 units on an axis it only sets a move direction; within that dead zone, and only in
    * the initial or default state, it sets the velocity to the remaining gap so the player stops
    * on the target. The y branch returns early.
    */
   final void steerToTarget(int player, int unused) {
      deltaX[player] = ballTargetX[player] - playerX[player];
      deltaY[player] = ballTargetY[player] - playerY[player];
      if (deltaX[player] > 100) moveDirX[player] = 1;
      else if (deltaX[player] < -100) moveDirX[player] = -1;
      else if (playerState[player] == initialState | playerState[player] == defaultMode) playerVelX[player] = deltaX[player];
      if (deltaY[player] > 100) {
         moveDirY[player] = 1;
         return;
      }
      if (deltaY[player] < -100) {
         moveDirY[player] = -1;
         return;
      }
      if (playerState[player] == initialState | playerState[player] == defaultMode) playerVelY[player] = deltaY[player];
   }

   /**
    * dir 1 draws the arrow left of x, any other value draws the same shape mirrored to the right.
    */
   final void drawArrow(int dir, int x, int y) {
      if (dir == 1) {
         gfx.drawLine(-10 + x, y - 1, -4 + x, y - 1);
         gfx.drawLine(-10 + x, y, -3 + x, y);
         gfx.drawLine(-10 + x, y + 1, -4 + x, y + 1);
         gfx.drawLine(-5 + x, y - 2, -5 + x, y + 2);
         gfx.drawLine(-6 + x, y - 3, -6 + x, y + 3);
         return;
      }
      gfx.drawLine(3 + x, y - 1, 9 + x, y - 1);
      gfx.drawLine(2 + x, y, 9 + x, y);
      gfx.drawLine(3 + x, y + 1, 9 + x, y + 1);
      gfx.drawLine(4 + x, y - 2, 4 + x, y + 2);
      gfx.drawLine(5 + x, y - 3, 5 + x, y + 3);
   }

   /**
    * Errors from drawing, such as an empty slot, are swallowed, so a missing image draws nothing.
    */
   final void drawSprite(int img, int x, int y, int anchor) {
      if (drawEnabled) {
         try {
            gfx.drawImage(sprites[img], x, y, anchor);
         } catch (Exception e) {}
      }
   }

   final void drawStatus() {
      if (statusTimer > 0) {
         drawText(0, centerX, centerY, statusText, 0);
         statusTimer--;
      }
   }

   /**
    * Type 0 is a line between two points, 1 an outlined rectangle, 2 a filled rectangle, 5 a line
    * from (a, b) offset by (c, d); other types draw nothing.
    */
   final void drawShape(int type, int a, int b, int c, int d) {
      if (!drawEnabled) return;
      if (type == 0) {
         gfx.drawLine(a, b, c, d);
      }
      if (type == 1) {
         gfx.drawRect(a, b, c, d);
      }
      if (type == 2) {
         gfx.fillRect(a, b, c, d);
      }
      if (type == 5) {
         gfx.drawLine(a, b, a + c, b + d);
      }
   }

   final void drawRoundShape(int type, int x, int y, int w, int h, int arc1, int arc2) {
      if (!drawEnabled) return;
      if (type == 3) {
         gfx.drawRoundRect(x, y, w, h, arc1, arc2);
      }
      if (type == 4) gfx.fillRoundRect(x, y, w, h, arc1, arc2);
   }

   /**
    * Draws one 16 x 22 cell from a sheet with 7 cells per row, anchored at the feet (x, y). Frame
    * n is at column (n - 1) % 7 and row (n - 1) / 7; frame 9 is column 1, row 1. Before the
    * sprite, a small rectangle in the current colour is filled at a per-frame spot behind it;
    * frames outside 1 to 14 keep the last spot's values. Every exit pops the clip it pushed.
    */
   final void drawPlayerFrame(int img, int frame, int x, int y, boolean flag, int unused) {
      pushClip();
      frameClipX = x - 8;
      frameClipY = y - 22;
      frameWidth = 16;
      frameHeight = 22;
      if (frameClipX < -frameWidth) {
         popClip();
         return;
      }
      if (frameClipX > screenW - frameWidth) {
         if (frameClipX > screenW) {
            popClip();
            return;
         }
         frameWidth = screenW - frameClipX;
      }
      if (frameClipY < -frameHeight) {
         popClip();
         return;
      }
      if (frameClipY > screenH) {
         popClip();
         return;
      }
      gfx.setClip(frameClipX, frameClipY, frameWidth, frameHeight);

      if (frame == 1) {
         panelX = 8;
         panelY = 6;
         panelWidth = 3;
         panelHeight = 10;
      } else if (frame == 2) {
         panelX = 6;
         panelY = 5;
         panelWidth = 3;
         panelHeight = 10;
      } else if (frame == 3) {
         panelX = 6;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 10;
      } else if (frame == 4) {
         panelX = 6;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 10;
      } else if (frame == 5) {
         panelX = 7;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 10;
      } else if (frame == 6) {
         panelX = 5;
         panelY = 5;
         panelWidth = 4;
         panelHeight = 9;
      } else if (frame == 7) {
         panelX = 6;
         panelY = 5;
         panelWidth = 4;
         panelHeight = 8;
      } else if (frame == 8) {
         panelX = 6;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 10;
      } else if (frame == 9) {
         panelX = 6;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 9;
      } else if (frame == 10) {
         panelX = 6;
         panelY = 5;
         panelWidth = 4;
         panelHeight = 8;
      } else if (frame == 11) {
         panelX = 7;
         panelY = 5;
         panelWidth = 4;
         panelHeight = 9;
      } else if (frame == 12) {
         panelX = 6;
         panelY = 4;
         panelWidth = 4;
         panelHeight = 10;
      } else if (frame == 13) {
         panelX = 6;
         panelY = 3;
         panelWidth = 4;
         panelHeight = 11;
      } else if (frame == 14) {
         panelX = 5;
         panelY = 5;
         panelWidth = 4;
         panelHeight = 9;
      }

      // The table values are relative to the cell's top-left, which is x - 8, y - 22 (when
      // frameWidth was not narrowed at the right edge).
      panelX += x - (frameWidth >> 1);
      panelY += y - frameHeight;
      drawShape(2, panelX, panelY, panelWidth, panelHeight);

      drawSprite(img, x - (frame - 1) % 7 * frameWidth - (frameWidth >> 1), y - (frame - 1) / 7 * frameHeight - frameHeight, anchorTopLeft);
      popClip();
   }

   /**
    * Packs into 0xRRGGBB, e.g. (200, 200, 50) gives 200 * 65536 + 200 * 256 + 50.
    */
   final int packColor(int r, int g, int b) {
      return b + (g << 8) + (r << 8 << 8);
   }

   /**
    * Scales the absolute value of a random int into 0 to max - 1; only Integer.MIN_VALUE, whose
    * absolute value exceeds 2^31 - 1, can give max itself.
    */
   final int randomBelow(int max) {
      long m = 2147483647L;
      long l;
      if ((l = rng.nextInt()) < 0L) l = -l;
      return (int) (max * l / m);
   }

   /**
    * Refills the buffer whenever streamPos passes streamLimit, then indexes by position within the
    * current buffer. With bufferSize 1024, byte 1 gives base 1024 and index 1 - 1024 + 1023 = 0,
    * and byte 1025 gives base 2048 and index 0 again. Returns -1 at end of stream and 0 if the
    * read throws; byte values come back signed.
    */
   final int readByte() {
      streamPos++;
      if (streamPos > streamLimit) {
         int got;
         try {
            if ((got = resourceStream.read(readBuffer)) == -1 | got == 0) return -1;
         } catch (Exception e) {
            return 0;
         }
         streamLimit += got;
         streamBase += bufferSize;
      }
      return readBuffer[streamPos - streamBase + bufferSize - 1];
   }

   /**
    * Turns each byte into one char; any failure, such as a missing store or record, returns the
    * literal "null", which callers test with ==.
    */
   final String readRecordString(int id) {
      String str = "";
      try {
         byte data[] = recordStore.getRecord(id);
         for (int i = 0; i < data.length; i++)
            str += (char) data[i];

         return str;
      } catch (Exception e) {
         return "null";
      }
   }

   /**
    * Looks up the file name after the last '/' in the archive index (the last match wins), then
    * skips to its offset in the pack and reads resLength bytes. Returns null for an unknown name;
    * a read error still returns the buffer as far as it was filled.
    */
   public final byte[] readPackedResource(String path) {
      int fileIdx = -1;
      int start = 0;
      for (int i = 0; i < path.length(); i++)
         if (path.charAt(i) == '/') start = i + 1;

      String name = path.substring(start);
      for (int i = 0; i < resNames.length; i++)
         if (resNames[i].equals(name)) fileIdx = i;

      if (fileIdx < 0) return null;
      byte bytes[] = new byte[resLength[fileIdx]];
      DataInputStream in = new DataInputStream(owner.getResourceAsStream(packPath));
      int offset = 0;
      int bytesLeft = bytes.length;
      try {
         in.skip(resOffset[fileIdx]);
         int read;
         for (; (read = in.read(bytes, offset, bytesLeft)) != bytesLeft; bytesLeft -= read, offset += read) {}

         in.close();
      } catch (Exception e) {
         try {
            in.close();
         } catch (Exception e2) {}
      }
      System.gc();
      return bytes;
   }

   /**
    * Angle from the ball to this player's target: both components are scaled to 128, with the y
    * part passed as the cosine and the x part as the sine; a zero distance gives 0.
    */
   final int aimDirection(int player) {
      int dy = playerTargetY[player] - playerY[0];
      int dx = playerTargetX[player] - playerX[0];
      int len;
      if ((len = integerSqrt(dy * dy + dx * dx)) != 0) return findAngleToward((dy << 7) / len, (dx << 7) / len);
      return 0;
   }

   /**
    * team is 1-based; while custom groups are being built and no team is being chosen, the rating
    * shown is left as it was.
    */
   final void updateTeamRating(int team) {
      if (groupMode != 2 | choosingTeam) ratingValue = teamRatings[team - 1];
   }

   /**
    * Reads rosterSize lines per team in file order and sums comma fields 5, 6 and 7 over all of
    * them. The rating is that total divided by rosterSize minus 12, e.g. a sum of 600 gives 50 -
    * 12 = 38.
    */
   final void loadTeamRatings() {
      if (teamCount == 0) return;
      openResource("/dat/team");
      for (int i = 0; i < teamCount; i++) {
         teamSumA = 0;
         teamSumC = 0;
         teamSumB = 0;
         for (int j = 0; j < rosterSize; j++) {
            String line = readLine();
            teamSumA += Integer.parseInt(splitField(line, 5, ','));
            teamSumB += Integer.parseInt(splitField(line, 6, ','));
            teamSumC += Integer.parseInt(splitField(line, 7, ','));
         }

         teamRatings[i] = (teamSumA + teamSumB + teamSumC) / rosterSize - 12;
      }

      closeResourceStream();
      System.gc();
   }

   /**
    * drawOrder[i] is a rank for entity i: for each visible pair it swaps ranks so that the smaller
    * playerY carries the larger rank. positionIndex then maps each rank back to its entity; this
    * needs drawOrder to be a permutation of 0 to 23, as setupPlayer's drawOrder[p] = p starts it.
    */
   final void sortDrawOrder() {
      for (int i = 0; i < 23; i++)
         if (playerVisible[i]) {
            for (int j = i + 1; j <= 23; j++)
               if (playerVisible[j] && (playerY[i] < playerY[j] & drawOrder[i] < drawOrder[j] | playerY[i] > playerY[j] & drawOrder[i] > drawOrder[j])) {
                  int temp = drawOrder[i];
                  drawOrder[i] = drawOrder[j];
                  drawOrder[j] = temp;
               }
         }

      for (int i = 0; i <= 23; i++)
         positionIndex[drawOrder[i]] = i;

   }

   /**
    * Match camera: a wider projection than the menu one in setupScreen, with its centre pushed
    * well above the screen.
    */
   final void resetCamera() {
      setFont(0, 1, 8);
      projectionCenterY = -(screenH << 1);
      projectionScaleX = 10000;
      projectionScaleY = 4500;
      depthScale = 70;
      focalDepth = 8500;
      cameraX = 0;
      cameraY = 2000;
      cameraZ = -1000;
   }

   final void releaseDown() {
      clearKey(keyDown);
   }

   /**
    * Both positive codes and code 0 are cleared in the positive table.
    */
   final void clearKey(int key) {
      if (key >= 0) {
         keyHeldPos[key] = false;
         return;
      }
      keyHeldNeg[-key] = false;
   }

   final void clearAllKeys() {
      for (int i = 0; i < keyHeldPos.length; i++)
         keyHeldPos[i] = false;

      for (int i = 0; i < keyHeldNeg.length; i++)
         keyHeldNeg[i] = false;

   }

   final void releaseLeft() {
      clearKey(keyLeft);
   }

   /**
    * Only squad slots 1 to 5 of each team (entities 1 to 5 and 12 to 16) are cleared and set back
    * to the initial state.
    */
   final void resetPlayerActions() {
      for (int g = 0; g <= 1; g++) {
         for (int j = 1; j < 6; j++) {
            passPower[j + 11 * g] = 0;
            shotPower[j + 11 * g] = 0;
            playerFoul[j + 11 * g] = 0;
            playerCards[j + 11 * g] = 0;
            setPlayerState(j + 11 * g, initialState);
            playerBusy[j + 11 * g] = false;
         }
      }
   }

   final void releaseRight() {
      clearKey(keyRight);
   }

   final void releaseSoftRight() {
      clearKey(keySoftRight);
   }

   /**
    * The substitution count in [2] is kept, since it limits later swaps in handleFormationSelect.
    */
   final void resetSubstitutions(int side) {
      substitutions[side][0] = 0;
      substitutions[side][1] = 0;
      swapPicks[0] = 0;
      swapPicks[1] = 0;
      subOutPlayer = 0;
      subInPlayer = 0;
   }

   final void releaseUp() {
      clearKey(keyUp);
   }

   final boolean isRightPressed() {
      return isKeyHeld(keyRight);
   }

   /**
    * Saves the current clip and moves up one level; past clipDepthMax the top entry is
    * overwritten, so a later popClip restores the newest save.
    */
   final void pushClip() {
      clipXs[clipDepth] = gfx.getClipX();
      clipYs[clipDepth] = gfx.getClipY();
      clipW[clipDepth] = gfx.getClipWidth();
      clipH[clipDepth] = gfx.getClipHeight();
      clipDepth++;
      if (clipDepth > clipDepthMax) clipDepth = clipDepthMax;
   }

   /**
    * Reads the whole language file /dat/l<language> into texts from index 0, wrapped at 320
    * pixels; it returns the stored languageId, which it does not change.
    */
   final int loadLanguage(int language, boolean skip) {
      if (!skip) {
         readTextLines("/dat/l" + language, -1, -1, texts, 0, 320);
         return languageId;
      }
      return languageId;
   }

   /**
    * Each index entry is a 32-byte space-padded name followed by a 4-byte offset and a 4-byte
    * length, 40 bytes in all. The int at byte 32 is the first entry's offset; since the data
    * starts right after the index, dividing it by 40 gives the entry count.
    */
   public final void loadResourceIndex(String path) {
      byte entry[] = new byte[32];
      packPath = path;
      DataInputStream in = new DataInputStream(owner.getResourceAsStream(packPath));
      try {
         in.skip(32L);
         int nb = in.readInt() / 40;
         in.close();
         resNames = new String[nb];
         resOffset = new int[nb];
         resLength = new int[nb];
         in = new DataInputStream(owner.getResourceAsStream(packPath));
         for (int i = 0; i < nb; i++) {
            int offset = 0;
            int got;
            // Repeats reads until the full 32 bytes of the name field are in the buffer.
            for (int left = 32; (got = in.read(entry, offset, left)) != left; left -= got, offset += got) {}

            // Scans back from the end while bytes are spaces; k ends at the first trailing space,
            // so a name padded to 32 bytes is cut to its real length, and a name with no padding
            // keeps all 32 bytes.
            int k = 32;
            for (int j = entry.length - 1; j >= 0; j--)
               if (entry[j] == 32) k = j;
               else j = -1;

            resNames[i] = new String(entry, 0, k);
            resOffset[i] = in.readInt();
            resLength[i] = in.readInt();
         }

         in.close();
      } catch (Exception e) {
         try {
            in.close();
         } catch (Exception e2) {}
      }
      System.gc();
   }

   /**
    * Clears warnings, ejections, match stats and substitution flags for squad rows 1 to rosterSize
    * - 1 of both sides; row 0 is left as is.
    */
   final void resetSquadStatus() {
      for (int side = 0; side <= 1; side++) {
         for (int i = 1; i < rosterSize; i++) {
            squadWarnings[side][i] = 0;
            squadEjected[side][i] = 0;
            squadMatchStat[side][i] = 0;
            squadSubbedOut[side][i] = false;
            squadSubbedIn[side][i] = false;
         }
      }
   }

   final int signum(long value) {
      if (value < 0L) return -1;
      if (value > 0L) return 1;
      return 0;
   }

   final int sinLookup(int idx) {
      if (idx > 360) idx %= 360;
      else if (idx < 0) idx = modulo(idx, 360);

      return sinTable[idx];
   }

   final boolean isSoftRightPressed() {
      return isKeyHeld(keySoftRight);
   }

   /**
    * Clears currentSound only when this slot was playing, so playSound stops tracking it.
    */
   final void stopSound(int slot) {
      if (sounds[slot] != null) {
         if (isSoundPlaying(slot)) currentSound = 0;
         sounds[slot].stop();
      }
   }

   /**
    * Any unparsable string, including null, becomes 0.
    */
   final int parseIntSafe(String str) {
      try {
         return Integer.parseInt(str);
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Tries break points at spaces, periods and the last character; at the first one whose prefix
    * is too wide it returns the text up to and including the previous break. Example: with room
    * for "one two" only, "one two three" returns "one two ".
    */
   final String fitLine(String text, int maxWidth) {
      int lastBreak = 0;
      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) == ' ' | text.charAt(i) == '.' | i == text.length() - 1) {
            if (stringWidth(text.substring(0, i)) > maxWidth) return text.substring(0, lastBreak + 1);
            lastBreak = i;
         }
      }
      return text;
   }

   /**
    * Adds this frame's budget minus the time spent to the debt. With debt left it busy-waits it
    * off and draws next frame; e.g. budget 100 and 30 ms used waits 70 ms. When behind it turns
    * drawing off to catch up, until the debt passes eight frames, e.g. -800 ms at 100, when it
    * resets and draws anyway.
    */
   final void waitFrame(int frameTime) {
      long now;
      long elapsed = (now = System.currentTimeMillis()) - lastFrameTime;
      frameDebt += frameTime - elapsed;
      if (frameDebt > 0L) {
         if (drawEnabled) {
            long waited;
            for (waited = 0L; frameDebt - waited > 0L; waited = System.currentTimeMillis() - now) {}
            frameDebt -= waited;
         }
         drawEnabled = true;
         // The soft-key and title bars slide only on frames that were on time: up to 31 while
         // sliding in, then back down to 0.
         if (!barSlideIn) {
            if (barSlide > 0) barSlide--;
         } else {
            barSlide++;
            if (barSlide > 30) barSlideIn = false;
         }
      } else {
         drawEnabled = false;
         if (frameDebt < -(frameTime << 3)) {
            drawEnabled = true;
            frameDebt = 0L;
         }
      }
      lastFrameTime = System.currentTimeMillis();
   }

   final int fontHeight() {
      return font.getHeight();
   }

   final int stringWidth(String str) {
      return font.stringWidth(str);
   }

   /**
    * Perspective projection of a world point into projectedX and projectedY; depth behind the
    * camera is clamped to 0. Example with setupScreen's camera: (1000, 0, 0) gives depth 70000,
    * divisor 8750 + 8500 = 17250, so x is 1000000 / 17250 = 57 and y is 2000000 / 17250 = 115 from
    * the projection centre.
    */
   public final void project(int x, int y, int z) {
      relativeX = x - cameraX;
      relativeY = y - cameraY;
      relativeDepth = (z - cameraZ) * depthScale;
      if (relativeDepth < 0) relativeDepth = 0;
      projectedX = relativeX * projectionScaleX / ((relativeDepth >> 3) + focalDepth) + projectionCenterX;
      projectedY = -(relativeY * projectionScaleY / ((relativeDepth >> 3) + focalDepth)) + projectionCenterY;
   }

   /**
    * A stored incoming row above 5 means a bench player (squad row 5 or later plus 1); side 0 is
    * checked first. For side 1 the outgoing number is moved up by 11 to the team's entity range,
    * while subInPlayer stays a squad row number.
    */
   final void pickPendingSubstitution() {
      if (substitutions[0][1] > 5) {
         subOutPlayer = substitutions[0][0];
         subInPlayer = substitutions[0][1];
         return;
      }
      if (substitutions[1][1] > 5) {
         subOutPlayer = substitutions[1][0] + 11;
         subInPlayer = substitutions[1][1];
      }
   }

   final boolean isUpPressed() {
      return isKeyHeld(keyUp);
   }

   /**
    * Direction 1 copies match entities 1 to 22 back into the squad tables; any other value copies
    * squad rows into the entities. Both use playerTeam and playerSlot, so setupPlayer must have
    * run; substitution flags and squadAttr3 are not copied.
    */
   final void syncSquad(int direction) {
      if (direction == 1) {
         for (int p = 1; p <= 22; p++) {
            squadWarnings[playerTeam[p]][playerSlot[p] - 1] = playerWarnings[p];
            squadEjected[playerTeam[p]][playerSlot[p] - 1] = playerEjected[p];
            squadMatchStat[playerTeam[p]][playerSlot[p] - 1] = playerMatchStat[p];
            squadNumbers[playerTeam[p]][playerSlot[p] - 1] = playerNumber[p];
            squadNames[playerTeam[p]][playerSlot[p] - 1] = playerName[p];
            squadPositions[playerTeam[p]][playerSlot[p] - 1] = playerPosition[p];
            squadAttr7[playerTeam[p]][playerSlot[p] - 1] = playerAttr7[p];
            squadAttr6[playerTeam[p]][playerSlot[p] - 1] = playerAttr6[p];
            squadAttr5[playerTeam[p]][playerSlot[p] - 1] = playerAttr5[p];
            squadAttr4[playerTeam[p]][playerSlot[p] - 1] = playerAttr4[p];
         }
         return;
      }
      for (int p = 1; p <= 22; p++) {
         playerWarnings[p] = squadWarnings[playerTeam[p]][playerSlot[p] - 1];
         playerEjected[p] = squadEjected[playerTeam[p]][playerSlot[p] - 1];
         playerMatchStat[p] = squadMatchStat[playerTeam[p]][playerSlot[p] - 1];
         playerNumber[p] = squadNumbers[playerTeam[p]][playerSlot[p] - 1];
         playerName[p] = squadNames[playerTeam[p]][playerSlot[p] - 1];
         playerPosition[p] = squadPositions[playerTeam[p]][playerSlot[p] - 1];
         playerAttr7[p] = squadAttr7[playerTeam[p]][playerSlot[p] - 1];
         playerAttr6[p] = squadAttr6[playerTeam[p]][playerSlot[p] - 1];
         playerAttr5[p] = squadAttr5[playerTeam[p]][playerSlot[p] - 1];
         playerAttr4[p] = squadAttr4[playerTeam[p]][playerSlot[p] - 1];
      }
   }

   /**
    * After the app was hidden the frame timer is reset so the gap is not treated as lag. It
    * repaints only the logical screen area and blocks in serviceRepaints until paint has run;
    * nothing is shown on frames where drawEnabled is off.
    */
   final void flush() {
      if (wasHidden) {
         wasHidden = false;
         resetFrameTimer();
      }
      if (!drawEnabled) return;
      dirtyFlag = true;
      repaint(offsetX, offsetY, screenW, screenH);
      serviceRepaints();
   }

   /**
    * Advances progress by one, capped at progressMax, and draws a red bar of screenW * progress /
    * progressMax - 1 pixels under the text; with progressMax 12, progress 6 and width 176 that is
    * 87.
    */
   final void drawLoadProgress(String text, boolean background) {
      setFont(0, 1, 0);
      if (background) {
         gfx.setColor(255, 158, 0);
         drawShape(2, 0, 0, screenW, screenH);
         drawSprite(2, centerX, centerY, anchorCenter);
      }
      progress++;
      if (progress > progressMax) progress = progressMax;
      gfx.setColor(0);
      drawShape(2, 0, screenH - textHeight - 3, screenW - 1, textHeight + 2);
      gfx.setColor(250, 10, 10);
      drawShape(2, 0, screenH - textHeight - 3, screenW * progress / progressMax - 1, textHeight + 2);
      gfx.setColor(255, 255, 255);
      drawShape(1, 0, screenH - textHeight - 3, screenW - 1, textHeight + 2);
      drawText(1, centerX, screenH - fontHalfHeight - 2, text, 0);
      flush();
   }

   /**
    * Reads a help or about file into a local array, then scrolls it up one pixel per 100 ms frame,
    * starting 5 lines below the top so text rolls in. Every 14 pixels the top line advances, and
    * the screen ends once the last lines have passed or a confirm or back key is held. Up and down
    * move a whole line at a time.
    */
   final void showScrollingText(String path, int align) {
      int done = 0;
      String lines[] = new String[100];
      screenTransition(1, 0, 0, 0, "");
      clearAllKeys();
      resetFrameTimer();
      gfx.setColor(255, 255, 255);
      setFont(0, 1, 0);
      gfx.drawString(texts[36], centerX, centerY - fontHalfHeight - 2, Graphics.TOP | Graphics.HCENTER);
      flush();
      gfx.setColor(0);
      setFont(0, 0, 8);
      readTextLines(path, -1, -1, lines, 0, screenW - 12);
      int top = -5;
      int offset = 0;
      while (done == 0) {
         barSlideIn = true;
         drawBackground(1);
         int rows;
         // Lines that fit between the 12-pixel bars at 13 pixels each, never fewer than 3.
         if ((rows = (screenH - 40) / 13) < 3) rows = 3;
         gfx.setColor(255, 255, 255);
         pushClip();
         gfx.setClip(0, 12, screenW, screenH - 24);
         int row = 0;
         setFont(0, 0, 8);
         for (int line = top; line < top + rows + 2; line++) {
            row++;
            if (line >= 0 & line < textLineCount) {
               if (align == 1) drawText(0, 4, 10 + row * 13 - offset, lines[line], 1);
               else drawText(0, centerX, 10 + row * 13 - offset, lines[line], 0);
            }
         }
         if (++offset > 13) {
            offset = 0;
            top++;
            if (top >= textLineCount - rows + 2) done = 1;
         }
         popClip();
         if (isDownPressed()) {
            offset = 13;
            releaseDown();
            if (top < textLineCount - rows) top++;
         }
         if (isUpPressed()) {
            offset = 0;
            releaseUp();
            if (top > 0) top--;
         }
         if (isKeyHeld(KEY_POUND) | isKeyHeld(KEY_NUM5) | isKeyHeld(-5) | isKeyHeld(-7) | isKeyHeld(32) | isKeyHeld(-32) | isKeyHeld(13)) {
            done = 1;
            clearAllKeys();
         }
         drawSoftKeys("", texts[22], false);
         flush();
         waitFrame(100);
      }
      System.gc();
      clearAllKeys();
      screenTransition(1, 0, 0, 0, "");
   }

   /**
    * Mode 1 puts both sides in alternate kit, 2 only side 1, 3 neither, 4 only side 0; other
    * values leave the flags unchanged.
    */
   final void applyKitMode() {
      if (kitMode == 1) {
         alternateKit[0] = true;
         alternateKit[1] = true;
         return;
      }
      if (kitMode == 2) {
         alternateKit[0] = false;
         alternateKit[1] = true;
         return;
      }
      if (kitMode == 3) {
         alternateKit[0] = false;
         alternateKit[1] = false;
         return;
      }
      if (kitMode == 4) {
         alternateKit[0] = true;
         alternateKit[1] = false;
      }
   }

   /**
    * From stage 2 on, the previous round's winners are gathered first: the loop runs teams times,
    * one per previous pairing, and a tie goes to side 0. Stage 1 instead pairs the group grid
    * column by column, and each stage then writes its teams into the bracket slots for its round
    * and into the new pairings.
    */
   final void buildRound(int teams) {
      teamsInRound = teams;
      int index = 0;
      if (cupStage > 1) {
         for (int i = 0; i < teamsInRound; i++) {
            if (bracketScores[0][i] < bracketScores[1][i]) roundTeams[index] = bracketTeams[1][i];
            else roundTeams[index] = bracketTeams[0][i];
            index++;
         }
      }
      if (cupStage == 1) {
         bracketTeams[0][0] = bracketSlots[0] = roundTeams[0] = groupGrid[0][0];
         bracketTeams[1][0] = bracketSlots[1] = roundTeams[1] = groupGrid[1][0];
         bracketTeams[0][1] = bracketSlots[2] = roundTeams[2] = groupGrid[2][0];
         bracketTeams[1][1] = bracketSlots[3] = roundTeams[3] = groupGrid[3][0];
         bracketTeams[0][2] = bracketSlots[4] = roundTeams[4] = groupGrid[0][1];
         bracketTeams[1][2] = bracketSlots[5] = roundTeams[5] = groupGrid[1][1];
         bracketTeams[0][3] = bracketSlots[6] = roundTeams[6] = groupGrid[2][1];
         bracketTeams[1][3] = bracketSlots[7] = roundTeams[7] = groupGrid[3][1];
         bracketTeams[0][4] = bracketSlots[8] = roundTeams[8] = groupGrid[0][2];
         bracketTeams[1][4] = bracketSlots[9] = roundTeams[9] = groupGrid[1][2];
         bracketTeams[0][5] = bracketSlots[10] = roundTeams[10] = groupGrid[2][2];
         bracketTeams[1][5] = bracketSlots[11] = roundTeams[11] = groupGrid[3][2];
         bracketTeams[0][6] = bracketSlots[12] = roundTeams[12] = groupGrid[0][3];
         bracketTeams[1][6] = bracketSlots[13] = roundTeams[13] = groupGrid[1][3];
         bracketTeams[0][7] = bracketSlots[14] = roundTeams[14] = groupGrid[2][3];
         bracketTeams[1][7] = bracketSlots[15] = roundTeams[15] = groupGrid[3][3];
         return;
      }
      if (cupStage == 2) {
         bracketTeams[0][0] = bracketSlots[16] = roundTeams[0];
         bracketTeams[1][0] = bracketSlots[17] = roundTeams[1];
         bracketTeams[0][1] = bracketSlots[18] = roundTeams[2];
         bracketTeams[1][1] = bracketSlots[19] = roundTeams[3];
         bracketTeams[0][2] = bracketSlots[20] = roundTeams[4];
         bracketTeams[1][2] = bracketSlots[21] = roundTeams[5];
         bracketTeams[0][3] = bracketSlots[22] = roundTeams[6];
         bracketTeams[1][3] = bracketSlots[23] = roundTeams[7];
         return;
      }
      if (cupStage == 3) {
         bracketTeams[0][0] = bracketSlots[24] = roundTeams[0];
         bracketTeams[1][0] = bracketSlots[25] = roundTeams[1];
         bracketTeams[0][1] = bracketSlots[26] = roundTeams[2];
         bracketTeams[1][1] = bracketSlots[27] = roundTeams[3];
         return;
      }
      if (cupStage == 4) {
         bracketTeams[0][0] = bracketSlots[28] = roundTeams[0];
         bracketTeams[1][0] = bracketSlots[29] = roundTeams[1];
         return;
      }
      if (cupStage == 5) {
         bracketTeams[0][0] = bracketSlots[30] = roundTeams[0];
      }
   }

   /**
    * Only while waiting for a key press does this recolour option rows: red for the one being
    * rebound, white for the rest.
    */
   final void setOptionColor(int item) {
      if (waitingForKey) {
         if (optionSel == item) {
            gfx.setColor(255, 0, 0);
            return;
         }
         gfx.setColor(255, 255, 255);
      }
   }

   /**
    * Errors while applying kits are swallowed, so a failure leaves the previous colours.
    */
   final void updateKits() {
      applyKitMode();
      try {
         setTeamKit(0, selectedTeams[0]);
         setTeamKit(1, selectedTeams[1]);
      } catch (Exception e) {}
   }

   /**
    * Each screen handles down its own way and clears the key so one press moves one step. The main
    * menu wraps 6 to 1, match options cycle only between rows 3 and 4, the formation screen moves
    * the swap cursor with wrap-around and keeps it visible, and the cup grid wraps rows 0 to 3.
    */
   final void handleDown() {
      if (screen == "mainmenu") {
         releaseDown();
         mainMenuSel++;
         if (mainMenuSel > menuCount) mainMenuSel = 1;
         return;
      }
      if (screen == "selectflag") {
         releaseDown();
         moveFlagDown();
         return;
      }
      if (screen == "matchoption") {
         releaseDown();
         matchOptionSel++;
         if (matchOptionSel > 4) matchOptionSel = 3;
         return;
      }
      if (screen == "options") {
         releaseDown();
         if (!waitingForKey && optionSel < 5) optionSel++;
         return;
      }
      if (screen == "matchmenu") {
         releaseDown();
         matchMenuSel++;
         if (matchMenuSel > 3) matchMenuSel = 1;
         return;
      }
      if (screen == "formation") {
         releaseDown();
         if (swapping) {
            swapPicks[swapStep]++;
            if (swapPicks[swapStep] >= rosterSize) swapPicks[swapStep] = 0;
            scrollToRow(swapPicks[swapStep], false);
         } else if (scrollPos + visibleRows < rosterSize) scrollPos++;
         return;
      }
      if (screen == "cup_selectflag") {
         releaseDown();
         if (choosingTeam || customGroups && customPicking) {
            gridRow++;
            if (gridRow > 3) gridRow = 0;
            updateTeamRating(groupGrid[gridCol][gridRow]);
         }
      }
   }

   /**
    * On confirm the action depends on the screen: leave the game from the main menu, quit the cup
    * back to the menu, or leave a match. In the match menu, backPrompt chooses between the abandon
    * path and the back path, and a single match returns to the main menu while a cup returns to
    * the bracket. The right soft key cancels both prompts.
    */
   final void handleConfirmPrompt() {
      if (isFirePressed() | isKeyHeld(bindFire)) {
         clearAllKeys();
         confirmPrompt = false;
         if (screen == "mainmenu") exitRequested = true;
         if (screen == "eurocup") {
            screen = "mainmenu";
            sprites[0] = null;
            System.gc();
            loadImage(1, "title");
            needsRedraw = true;
            resetGameState();
         } else if (screen == "matchmenu") {
            if (!backPrompt) {
               if (singleMatch) {
                  screen = "mainmenu";
                  if (!matchInProgress) resetGameState();
                  cupReset = true;
               } else {
                  sprites[60] = null;
                  System.gc();
                  loadImage(0, "team");
                  screen = "eurocup";
               }
               needsRedraw = true;
            } else {
               if (singleMatch) {
                  screen = "mainmenu";
                  reloadTitle();
               } else {
                  screen = "eurocup";
               }
               cupReset = true;
               needsRedraw = true;
               backPrompt = false;
            }
         }
      }
      if (isKeyHeld(keySoftRight)) {
         clearKey(keySoftRight);
         confirmPrompt = false;
         backPrompt = false;
      }
   }

   /**
    * Mirrors handleRight: sound toggles, formations step down with wrap, group modes step 3, 2, 1,
    * 3, and in the bracket a left press scrolls back toward 0.
    */
   final void handleLeft() {
      if (screen == "selectflag") {
         releaseLeft();
         moveFlagLeft();
         return;
      }
      if (screen == "matchoption") {
         releaseLeft();
         changeMatchOption("left");
         return;
      }
      if (screen == "options") {
         releaseLeft();
         if (optionSel == 0) {
            if (soundEnabled > 0) {
               soundEnabled = 0;
               stopSound(1);
            } else {
               soundEnabled = 1;
               playSound(1, 1, soundEnabled, 100);
            }
         }
         return;
      }
      if (screen == "formation") {
         releaseLeft();
         if (formationCursor <= 1) formationCursor = formationCount;
         else formationCursor--;
         return;
      }
      if (screen == "cup_selectflag") {
         releaseLeft();
         if (choosingGroupMode) {
            if (groupMode > 1) groupMode--;
            else groupMode = 3;
         } else if (!choosingTeam && (!customGroups || !customPicking)) {
            if (customGroups && !customPicking) customTeam = nextFreeTeam(false);
         } else {
            gridCol--;
            if (gridCol < 0) gridCol = 3;
            updateTeamRating(groupGrid[gridCol][gridRow]);
         }
         return;
      }
      if (screen == "eurocup" && cupScroll <= -scrollStep) cupScroll += scrollStep;
   }

   /**
    * A team is out when it is not among the first teamsInRound entries of roundTeams.
    */
   final boolean isOutOfRound(int team) {
      for (int i = 0; i < teamsInRound; i++) {
         if (roundTeams[i] == team) return false;
      }
      return true;
   }

   /**
    * Item 1 starts a single match, 2 the cup, 3 options, 4 and 5 show help and about text in the
    * current language (then reload the title the text screens replaced), 6 asks to confirm
    * quitting.
    */
   final void activateMainMenu() {
      if (mainMenuSel == 1) {
         loadTeamImage();
         cupReset = false;
         singleMatch = true;
         selSlot = 0;
         selectedTeams[0] = 1;
         selectedTeams[1] = 1;
         difficulty = 3;
         screen = "selectflag";
         updateTeamRating(selectedTeams[selSlot]);
         return;
      }
      if (mainMenuSel == 2) {
         loadTeamImage();
         cupReset = false;
         singleMatch = false;
         screen = "cup_selectflag";
         return;
      }
      if (mainMenuSel == 3) {
         screen = "options";
         return;
      }
      if (mainMenuSel == 4) {
         showScrollingText("/dat/h" + languageId, 1);
         loadImage(1, "title");
         return;
      }
      if (mainMenuSel == 5) {
         showScrollingText("/dat/a" + languageId, 0);
         loadImage(1, "title");
         return;
      }
      if (mainMenuSel == 6) {
         confirmPrompt = true;
      }
   }

   /**
    * Fire handling by screen; keys are cleared first so the press is not handled again by the next
    * screen. Leaving match options frees the shirt image and loads both squads, home then away.
    */
   final void handleSelect() {
      if (screen == "mainmenu") {
         clearAllKeys();
         activateMainMenu();
         return;
      }
      if (screen == "selectflag") {
         clearAllKeys();
         confirmTeamPick();
         return;
      }
      if (screen == "matchoption") {
         clearAllKeys();
         screen = "matchmenu";
         matchMenuSel = 1;
         sprites[60] = null;
         System.gc();
         loadTeamSquad(selectedTeams[0], true);
         loadTeamSquad(selectedTeams[1], false);
         return;
      }
      if (screen == "options") {
         clearAllKeys();
         if (!waitingForKey && optionSel > 0) waitingForKey = true;
         return;
      }
      if (screen == "formation") {
         clearAllKeys();
         handleFormationSelect();
         return;
      }
      if (screen == "cup_selectflag") {
         clearAllKeys();
         handleCupSelect();
         return;
      }
      if (screen == "eurocup") {
         clearAllKeys();
         startNextMatch();
         return;
      }
      if (screen == "losercup") {
         clearAllKeys();
         resetGameState();
         screen = "mainmenu";
         reloadTitle();
         needsRedraw = true;
         return;
      }
      if (screen == "winnercup") {
         clearAllKeys();
         resetGameState();
         screen = "mainmenu";
         reloadTitle();
         needsRedraw = true;
      }
   }

   /**
    * Row 3 steps the match length 0 to 5 with wrap; row 4 steps difficulty 1 to 6 in single
    * matches only. Rows 1 and 2 toggle flags in single matches and force them off in the cup, and
    * row 5 steps the kit mode 1 to 4. dir is compared by identity with "left", so callers must
    * pass that literal.
    */
   final void changeMatchOption(String dir) {
      if (matchOptionSel == 3) {
         if (dir == "left") {
            matchLengthIdx--;
            if (matchLengthIdx < 0) matchLengthIdx = 5;
         } else {
            matchLengthIdx++;
            if (matchLengthIdx > 5) matchLengthIdx = 0;
         }
         return;
      }
      if (matchOptionSel == 4 & singleMatch) {
         if (dir == "left") {
            difficulty--;
            if (difficulty < 1) difficulty = 6;
         } else {
            difficulty++;
            if (difficulty > 6) difficulty = 1;
         }
         return;
      }

      if (matchOptionSel == 1) {
         if (!singleMatch) musicOn = false;
         else if (musicOn) musicOn = false;
         else musicOn = true;
         return;
      }

      if (matchOptionSel == 2) {
         if (!singleMatch) drawSoundFlag = false;
         else if (drawSoundFlag) drawSoundFlag = false;
         else drawSoundFlag = true;
         return;
      }

      if (matchOptionSel == 5) {
         if (dir == "left") {
            kitMode--;
            if (kitMode < 1) kitMode = 4;
            refreshKits();
            return;
         }
         kitMode++;
         if (kitMode > 4) kitMode = 1;
         refreshKits();
      }
   }

   /**
    * Besides the mirrored cases, in the bracket it scrolls in steps of scrollStep down to -(324 -
    * screenW), the bracket being 324 pixels wide: with width 176 it stops at -148.
    */
   final void handleRight() {
      if (screen == "selectflag") {
         releaseRight();
         moveFlagRight();
         return;
      }
      if (screen == "matchoption") {
         releaseRight();
         changeMatchOption("right");
         return;
      }
      if (screen == "options") {
         releaseRight();
         if (optionSel == 0) {
            if (soundEnabled > 0) {
               soundEnabled = 0;
               stopSound(1);
            } else {
               soundEnabled = 1;
               playSound(1, 1, soundEnabled, 100);
            }
         }
         return;
      }
      if (screen == "formation") {
         releaseRight();
         if (formationCursor >= formationCount) formationCursor = 1;
         else formationCursor++;
         return;
      }
      if (screen == "cup_selectflag") {
         releaseRight();
         if (choosingGroupMode) {
            if (groupMode < 3) groupMode++;
            else groupMode = 1;
         } else if (!choosingTeam && (!customGroups || !customPicking)) {
            if (customGroups && !customPicking) customTeam = nextFreeTeam(true);
         } else {
            gridCol++;
            if (gridCol > 3) gridCol = 0;
            updateTeamRating(groupGrid[gridCol][gridRow]);
         }
         return;
      }
      if (screen == "eurocup" && cupScroll > -(324 - screenW)) cupScroll -= scrollStep;
   }

   /**
    * Keeps the swap cursor inside the visible rows. Going down past the bottom scrolls one row,
    * and a cursor that wrapped to row 0 jumps the view to the top. Going up past the top scrolls
    * one row or wraps, and a cursor that wrapped to the last row jumps to the bottom.
    */
   final void scrollToRow(int row, boolean up) {
      if (row >= visibleRows + scrollPos || row < scrollPos) {
         if (!up) {
            if (row >= visibleRows + scrollPos) {
               if (scrollPos < rosterSize - visibleRows) scrollPos++;
            } else {
               scrollPos = 0;
            }
            return;
         }
         if (up) {
            if (row < scrollPos) {
               if (scrollPos > 0) scrollPos--;
               else scrollPos = rosterSize - visibleRows;
               return;
            }
            scrollPos = rosterSize - visibleRows;
         }
      }
   }

   /**
    * Back steps out by one level per screen; the options screen saves key bindings and the sound
    * setting on the way out. In the match menu and bracket it only raises a confirm prompt. In the
    * cup selection it unwinds custom picking, then the group choice, then the team choice.
    */
   final void handleBack() {
      barSlideIn = true;
      if (screen == "selectflag") {
         releaseSoftRight();
         if (selSlot > 0) {
            selectedTeams[selSlot] = 1;
            selSlot--;
         } else {
            selectedTeams[selSlot] = 1;
            screen = "mainmenu";
            reloadTitle();
         }
         return;
      }
      if (screen == "matchoption") {
         releaseSoftRight();
         sprites[60] = null;
         System.gc();
         loadImage(0, "team");
         if (singleMatch) screen = "selectflag";
         else screen = "eurocup";
         return;
      }
      if (screen == "options") {
         releaseSoftRight();
         saveKeyBindings();
         saveSoundSetting();
         screen = "mainmenu";
         reloadTitle();
         needsRedraw = true;
         return;
      }
      if (screen == "matchmenu") {
         releaseSoftRight();
         backPrompt = true;
         confirmPrompt = true;
         return;
      }
      if (screen == "formation") {
         releaseSoftRight();
         if (swapping) {
            swapping = false;
            swapPicks[0] = 0;
            swapPicks[1] = 0;
         } else {
            swapStep = 0;
            scrollPos = 0;
            swapping = false;
            screen = "matchmenu";
         }
         return;
      }
      if (screen == "cup_selectflag") {
         releaseSoftRight();
         if (choosingGroupMode) {
            groupMode = 1;
            screen = "mainmenu";
            reloadTitle();
         } else if (customGroups) {
            if (customPicking) customPicking = false;
            else {
               clearGroupGrid();
               choosingGroupMode = true;
               customGroups = false;
               choosingTeam = false;
            }
         } else if (choosingTeam) {
            clearGroupGrid();
            choosingGroupMode = true;
            customGroups = false;
            choosingTeam = false;
         } else if (!choosingGroupMode && !choosingTeam && !customGroups) {
            choosingGroupMode = false;
            customGroups = false;
            choosingTeam = true;
         }
         return;
      }
      if (screen == "eurocup") {
         releaseSoftRight();
         confirmPrompt = true;
      }
   }

   /**
    * Mirrors handleDown with the opposite steps and the same wrap ranges.
    */
   final void handleUp() {
      if (screen == "mainmenu") {
         releaseUp();
         mainMenuSel--;
         if (mainMenuSel < 1) mainMenuSel = menuCount;
         return;
      }
      if (screen == "selectflag") {
         releaseUp();
         moveFlagUp();
         return;
      }
      if (screen == "matchoption") {
         releaseUp();
         matchOptionSel--;
         if (matchOptionSel < 3) matchOptionSel = 4;
         return;
      }
      if (screen == "options") {
         releaseUp();
         if (!waitingForKey && optionSel > 0) optionSel--;
         return;
      }
      if (screen == "matchmenu") {
         releaseUp();
         matchMenuSel--;
         if (matchMenuSel < 1) matchMenuSel = 3;
         return;
      }
      if (screen == "formation") {
         releaseUp();
         if (swapping) {
            swapPicks[swapStep]--;
            if (swapPicks[swapStep] < 0) swapPicks[swapStep] = rosterSize - 1;
            scrollToRow(swapPicks[swapStep], true);
         } else if (scrollPos > 0) scrollPos--;
         return;
      }
      if (screen == "cup_selectflag") {
         releaseUp();
         if (choosingTeam || customGroups && customPicking) {
            gridRow--;
            if (gridRow < 0) gridRow = 3;
            updateTeamRating(groupGrid[gridCol][gridRow]);
         }
      }
   }

   final boolean isLastTeam(int team) {
      if (teamsInRound == 1 && roundTeams[0] == team) return true;
      return false;
   }

   /**
    * Stage 1 to 5 plays with 16, 8, 4, 2 and 1 teams; at stage 5 the cup is won when the last team
    * left is the user's.
    */
   final void setupCupStage(int stage) {
      if (stage == 1) {
         buildRound(16);
         return;
      }
      if (stage == 2) {
         buildRound(8);
         return;
      }
      if (stage == 3) {
         buildRound(4);
         return;
      }
      if (stage == 4) {
         buildRound(2);
         return;
      }
      if (stage == 5) {
         buildRound(1);
         cupWon = isLastTeam(chosenTeam);
      }
   }

   /**
    * The arrows move in and out by up to 5 pixels with pulse.
    */
   final void drawSideArrows(int y) {
      wobbleOffset = pulse(5, true);
      if (drawEnabled) {
         drawArrow(1, screenW - wobbleOffset, y);
         drawArrow(-1, wobbleOffset, y);
      }
   }

   final void drawBackground(int style) {
      if (!drawEnabled) return;
      if (style == 1) {
         gfx.setColor(189, 154, 115);
         drawShape(2, 0, 0, screenW, screenH);
         drawSprite(2, centerX, centerY, anchorCenter);
      }
   }

   /**
    * Draws a 324-pixel-wide bracket shifted by scroll: first-round flags on the far left and right
    * edges, later rounds moving toward the centre at x 162. Rows use rowSpacing[0] (screenH / 8),
    * so first-round slot 0 sits at -28 + 2 * rowSpacing[0]. The title bar text depends on how many
    * teams remain.
    */
   final void drawBracket(int scroll) {
      gfx.setColor(255, 255, 255);
      for (int slot = 0; slot < 31; slot++) {
         if (slot < 8) {
            drawShape(5, 22 + scroll, -28 + rowSpacing[0] * (slot + 2) + 5, 14, 0);
            if (slot % 2 == 0) drawShape(5, 37 + scroll, -28 + rowSpacing[0] * (slot + 2) + 5, 0, rowSpacing[0]);
            drawFlag(bracketSlots[slot], 12 + scroll, -28 + rowSpacing[0] * (slot + 2) - 4, 1, false);
         }
         if (slot >= 8 && slot < 16) {
            drawShape(5, 287 + scroll, -28 + rowSpacing[0] * (slot - 8 + 2) + 5, 13, 0);
            if (slot % 2 == 0) drawShape(5, 287 + scroll, -28 + rowSpacing[0] * (slot - 8 + 2) + 5, 0, rowSpacing[0]);
            drawFlag(bracketSlots[slot], 312 + scroll, -28 + rowSpacing[0] * (slot - 8 + 2) - 4, 1, false);
         }
         if (slot >= 16 && slot < 20) {
            int pair = slot - 16;
            drawShape(5, 50 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, -13, 0);
            drawShape(5, 72 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, 14, 0);
            if (pair % 2 == 0) drawShape(5, 87 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, 0, rowSpacing[0] << 1);
            drawFlag(bracketSlots[slot], 62 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) - 6, 0, false);
         }
         if (slot >= 20 && slot < 24) {
            int pair = slot - 20;
            drawShape(5, 250 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, -13, 0);
            drawShape(5, 272 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, 14, 0);
            if (pair % 2 == 0) drawShape(5, 237 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) + 5, 0, rowSpacing[0] << 1);
            drawFlag(bracketSlots[slot], 262 + scroll, -28 + (rowSpacing[0] * ((pair << 1) + 2) + (rowSpacing[0] >> 1)) - 6, 0, false);
         }
         if (slot >= 24 && slot < 26) {
            int pair = slot - 24;
            drawShape(5, 100 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, -13, 0);
            drawShape(5, 122 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, 14, 0);
            if (pair % 2 == 0) drawShape(5, 137 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, 0, rowSpacing[0] << 2);
            drawFlag(bracketSlots[slot], 112 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) - 6, 0, false);
         }
         if (slot >= 26 && slot < 28) {
            int pair = slot - 26;
            drawShape(5, 200 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, -13, 0);
            drawShape(5, 222 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, 14, 0);
            if (pair % 2 == 0) drawShape(5, 187 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) + 5, 0, rowSpacing[0] << 2);
            drawFlag(bracketSlots[slot], 212 + scroll, -28 + (rowSpacing[0] * (pair * 4 + 3) + (rowSpacing[0] >> 1)) - 6, 0, false);
         }
         if (slot == 28) {
            drawShape(5, 151 + scroll, -28 + rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
            drawFlag(bracketSlots[slot], 134 + scroll, -28 + rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 2, 1, false);
         }
         if (slot == 29) {
            drawShape(5, 178 + scroll, -28 + rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
            drawFlag(bracketSlots[slot], 186 + scroll, -28 + rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 2, 1, false);
         }
         if (slot == 30) {
            drawFlag(bracketSlots[slot], 162 + scroll, -28 + rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 6, 0, false);
         }
      }
      if (teamsInRound > 8) {
         drawTitleBar(texts[51], true);
         return;
      }
      if (teamsInRound == 8) {
         drawTitleBar(texts[62], true);
         return;
      }
      if (teamsInRound == 4) {
         drawTitleBar(texts[63], true);
         return;
      }
      if (teamsInRound <= 2) {
         drawTitleBar(texts[63], true);
      }
   }

   final void drawArrowDown(int x, int y) {
      gfx.drawLine(x - 4, y - 2, x + 4, y - 2);
      gfx.drawLine(x - 3, y - 1, x + 3, y - 1);
      gfx.drawLine(x - 2, y, x + 2, y);
      gfx.drawLine(x - 1, y + 1, x + 1, y + 1);
      gfx.drawLine(x, y + 2, x, y + 2);
   }

   /**
    * In single-match selection the grid shows teams 1 to 16 row by row and marks the first pick in
    * green and the second in red. Otherwise it shows the cup group grid, with empty cells as
    * circles, and a green cursor while a team or grid cell is being picked.
    */
   final void drawTeamGrid() {
      if (!drawEnabled) return;
      int team = 1;
      int colW = screenW / 5;
      if (screen == "selectflag" | screen == "cup_selectflag" & choosingTeam) drawRatingStars(centerX - centerX / 2 + 8, 1, centerX / 9, ratingValue);
      for (int row = 0; row < 4; row++) {
         for (int col = 0; col < 4; col++) {
            if (screen == "selectflag") {
               drawFlag(team, 9 + colW * (col + 1), 7 + 24 * (row + 1), 0, false);
               team++;
               if ((selectedTeams[0] - 1) % 4 == col && (selectedTeams[0] - 1) / 4 == row && selSlot > 0) drawSpinner(9 + colW * (col + 1), 7 + 24 * (row + 1), 20, false);
               if ((selectedTeams[1] - 1) % 4 == col && (selectedTeams[1] - 1) / 4 == row && selSlot > 1) drawSpinner(9 + colW * (col + 1), 7 + 24 * (row + 1), 20, true);
               if ((selectedTeams[selSlot] - 1) % 4 == col && (selectedTeams[selSlot] - 1) / 4 == row && selSlot < 2) {
                  if (selSlot == 0) drawSpinner(9 + colW * (col + 1), 7 + 24 * (row + 1), 20, false);
                  else drawSpinner(9 + colW * (col + 1), 7 + 24 * (row + 1), 20, true);
               }
            } else if (groupGrid[col][row] == 0) {
               gfx.setColor(255, 255, 255);
               gfx.drawArc(colW * (col + 1) - 1, 7 + 24 * (row + 1), 20, 20, 0, 360);
            } else {
               drawFlag(groupGrid[col][row], 9 + colW * (col + 1), 7 + 24 * (row + 1), 0, false);
            }
         }
      }

      if (choosingTeam) drawSpinner(9 + colW * (gridCol + 1), 7 + 24 * (gridRow + 1), 20, false);
      if (!choosingGroupMode && !customGroups && !choosingTeam) drawSpinner(9 + colW * (gridCol + 1), 7 + 24 * (gridRow + 1), 20, false);
      if (customGroups && customPicking) drawSpinner(9 + colW * (gridCol + 1), 7 + 24 * (gridRow + 1), 20, false);
   }

   /**
    * Sound is option 0, marked with side arrows; options 1 to 5 are the key bindings, marked with
    * a filled bar and listed with their current key names.
    */
   final void drawOptions() {
      int row = screenH / 10;
      gfx.setColor(255, 0, 0);
      if (optionSel == 0) {
         drawSideArrows(row * (optionSel + 2) - 2);
      } else {
         drawRoundShape(4, 10, row * (optionSel + 4) - (fontHalfHeight + 1), screenW - 20, fontHeight(), 10, 10);
      }
      gfx.setColor(255, 255, 255);
      setFont(0, 0, 8);
      drawText(0, (screenW >> 3) * 5, row << 1, texts[75], -1);
      if (soundEnabled == 0) {
         gfx.setColor(255, 0, 0);
         drawText(0, 6 + (screenW >> 3) * 5, row << 1, texts[34], 1);
      } else {
         gfx.setColor(0, 255, 0);
         drawText(0, 6 + (screenW >> 3) * 5, row << 1, texts[33], 1);
      }
      gfx.setColor(255, 255, 0);
      drawText(0, centerX, row * 3 + 6, texts[68], 0);
      gfx.setColor(255, 255, 255);
      setOptionColor(1);
      drawText(0, centerX, row * 5, texts[69] + " - " + getKeyName(bindUp), 0);
      setOptionColor(2);
      drawText(0, centerX, row * 6, texts[70] + " - " + getKeyName(bindDown), 0);
      setOptionColor(3);
      drawText(0, centerX, row * 7, texts[71] + " - " + getKeyName(bindLeft), 0);
      setOptionColor(4);
      drawText(0, centerX, row * 8, texts[72] + " - " + getKeyName(bindRight), 0);
      setOptionColor(5);
      drawText(0, centerX, row * 9, texts[73] + " - " + getKeyName(bindFire), 0);
   }

   /**
    * In group-mode choice the title is texts[46] to texts[48] for modes 1 to 3; in custom groups
    * it shows the team to place and, when not placing, arrows to change it.
    */
   final void drawCupHeader() {
      gfx.setColor(255, 255, 0);
      setFont(0, 1, 0);
      if (choosingGroupMode) {
         drawText(1, centerX, (screenH >> 2) - 20, texts[45 + groupMode], 0);
         gfx.setColor(255, 230 - absValue(cosLookup((int) (System.currentTimeMillis() / 5L % 360L))), 0);
         drawSideArrows((screenH >> 2) - 20);
         return;
      }
      if (choosingTeam) {
         drawText(1, centerX, (screenH >> 2) - 12, texts[groupGrid[gridCol][gridRow]], 0);
         return;
      }
      if (customGroups) {
         drawText(1, 2, (screenH >> 2) - 20, texts[customTeam], 1);
         if (!customPicking) {
            gfx.setColor(255, 230 - absValue(cosLookup((int) (System.currentTimeMillis() / 5L % 360L))), 0);
            drawArrowRight(screenW - 5, (screenH >> 2) - 20);
            drawArrowLeft(screenW - 42, (screenH >> 2) - 20);
         }
         drawFlag(customTeam, screenW - 22, 4, 0, true);
         return;
      }
      if (!choosingGroupMode && !choosingTeam && !customGroups) {
         drawText(1, centerX, (screenH >> 2) - 20, texts[50], 0);
      }
   }

   final void drawArrowLeft(int x, int y) {
      gfx.drawLine(x + 2, y - 4, x + 2, y + 4);
      gfx.drawLine(x + 1, y - 3, x + 1, y + 3);
      gfx.drawLine(x, y - 2, x, y + 2);
      gfx.drawLine(x - 1, y - 1, x - 1, y + 1);
      gfx.drawLine(x - 2, y, x - 2, y);
   }

   final void showTeamNotice(int team) {
      drawBackground(1);
      gfx.setColor(255, 255, 255);
      setFont(0, 1, 16);
      drawText(1, centerX, centerY - 20, texts[team], 0);
      drawFlag(team, centerX, centerY - 8, 0, true);
      gfx.setColor(255, 255, 0);
      setFont(0, 1, 8);
      drawText(1, centerX, centerY + 30, texts[57], 0);
      drawSoftKeys(texts[37], "", confirmPrompt);
   }

   /**
    * The third item shows texts[44] except during a cup match in progress, where it shows
    * texts[54].
    */
   final void drawMatchMenu(int x, int y) {
      if (!drawEnabled) return;
      setFont(0, 1, 8);
      int startY = y - (4 * rowHeight >> 1) + fontHalfHeight;
      setMenuItemStyle(1, matchMenuSel);
      drawText(0, x, startY + fontHalfHeight, texts[39], 0);
      setMenuItemStyle(2, matchMenuSel);
      drawText(0, x, startY + rowHeight * 1 + fontHalfHeight, texts[35], 0);
      setMenuItemStyle(3, matchMenuSel);
      if (singleMatch | !singleMatch & !matchInProgress) {
         drawText(0, x, startY + (rowHeight << 1) + fontHalfHeight, texts[44], 0);
         return;
      }
      drawText(0, x, startY + (rowHeight << 1) + fontHalfHeight, texts[54], 0);
   }

   /**
    * Rows are spaced screenH / 8 apart; the side arrows go on row matchOptionSel + 1, so row 3
    * lines up with the match length line at 8 + 4 * y2. Difficulty shows as that many dots, shaded
    * in single matches and grey in the cup.
    */
   final void drawMatchOptions() {
      if (!drawEnabled) return;
      int x2 = screenW >> 3;
      int y2 = screenH >> 3;
      gfx.setColor(255, 255, 255);
      setFont(0, 1, 16);
      drawText(0, centerX, (screenH >> 2) - 6, texts[selectedTeams[0]], 0);
      drawText(0, centerX, (screenH >> 2) + 22 - 6, texts[selectedTeams[1]], 0);

      gfx.setColor(255, 255, 255);
      setFont(0, 0, 8);
      drawText(0, x2 * 5, 8 + y2 * 4, texts[27] + ":", -1);
      drawText(0, x2 * 5, 8 + y2 * 5, texts[28] + ":", -1);
      drawText(0, centerX, 14 + y2 * 6, texts[31], 0);
      gfx.setColor(255, 255, 0);
      setFont(0, 1, 8);
      drawText(2, centerX, (screenH >> 2) + 13 - 4, texts[61], 0);

      setFont(0, 0, 8);
      drawText(0, x2 * 6, 8 + y2 * 4, Integer.toString(periodLengths[matchLengthIdx]) + " " + texts[101], 0);

      for (int i = 1; i <= difficulty; i++) {
         if (singleMatch) gfx.setColor(255, 255 - i * 40, 0);
         else gfx.setColor(220, 220, 220);
         drawRoundShape(4, x2 * 6 - 15 + i * 6 - 3, 6 + y2 * 5, 5, 5, 10, 10);
      }

      gfx.setColor(255, 255, 0);
      gfx.setColor(trimColor[0]);
      drawShape(2, 2 + screenW / 6, 5 + (4 + y2 * 6), 5, 9);
      gfx.setColor(trimColor[1]);
      drawShape(2, 2 + screenW / 6 * 5, 5 + (4 + y2 * 6), 5, 9);
      drawSprite(60, screenW / 6, 4 + y2 * 6, anchorTopLeft);
      drawSprite(60, screenW / 6 * 5, 4 + y2 * 6, anchorTopLeft);
      gfx.setColor(100, 255, 100);
      if (matchOptionSel < 5) {
         drawSideArrows(8 + y2 * (matchOptionSel + 1));
         return;
      }
      if (matchOptionSel == 5) drawSideArrows(16 + y2 * (matchOptionSel + 1));
   }

   /**
    * Draws visibleRows squad rows from scrollPos on: number, name and a coloured badge for
    * position codes P, D, C and A. Later colour checks win, so a substituted-in player shows in
    * blue even if warned. Names are clipped so they stay clear of the badge.
    */
   final void drawSquadList() {
      if (!drawEnabled) return;
      gfx.setColor(255, 230 - absValue(cosLookup((int) ((System.currentTimeMillis() >> 3) % 360L))), 0);
      setFont(64, 0, 8);
      if (scrollPos > 0) drawArrowUp(centerX, centerY - 12);
      if (scrollPos + visibleRows < rosterSize) drawArrowDown(centerX, centerY + 12 * visibleRows - 3);
      selectActiveSide();

      for (int i = scrollPos; i < visibleRows + scrollPos; i++) {
         drawSwapHighlight(i, 12, userIsFirst);
         if (squadPositions[activeSide][i].compareTo("P") == 0) {
            gfx.setColor(colorP);
            drawRoundShape(4, screenW - 21, centerY + 12 * (i - scrollPos) - 6, 19, 12, 10, 10);
            gfx.setColor(255, 255, 255);
            drawText(0, screenW - 11, 1 + centerY + 12 * (i - scrollPos), texts[40], 0);
         }
         if (squadPositions[activeSide][i].compareTo("D") == 0) {
            gfx.setColor(colorD);
            drawRoundShape(4, screenW - 21, centerY + 12 * (i - scrollPos) - 6, 19, 12, 10, 10);
            gfx.setColor(255, 255, 255);
            drawText(0, screenW - 11, 1 + centerY + 12 * (i - scrollPos), texts[41], 0);
         }
         if (squadPositions[activeSide][i].compareTo("C") == 0) {
            gfx.setColor(colorC);
            drawRoundShape(4, screenW - 21, centerY + 12 * (i - scrollPos) - 6, 19, 12, 10, 10);
            gfx.setColor(255, 255, 255);
            drawText(0, screenW - 11, 1 + centerY + 12 * (i - scrollPos), texts[42], 0);
         }
         if (squadPositions[activeSide][i].compareTo("A") == 0) {
            gfx.setColor(colorA);
            drawRoundShape(4, screenW - 21, centerY + 12 * (i - scrollPos) - 6, 19, 12, 10, 10);
            gfx.setColor(255, 255, 255);
            drawText(0, screenW - 11, 1 + centerY + 12 * (i - scrollPos), texts[43], 0);
         }
         gfx.setColor(255, 255, 255);

         drawText(0, 4, 1 + centerY + 12 * (i - scrollPos), Integer.toString(squadNumbers[activeSide][i]), 1);

         if (squadWarnings[activeSide][i] > 0) gfx.setColor(255, 255, 0);
         if (squadEjected[activeSide][i] > 0) gfx.setColor(255, 0, 0);
         if (squadSubbedOut[activeSide][i]) gfx.setColor(100, 100, 100);
         if (squadSubbedIn[activeSide][i]) gfx.setColor(9, 200, 255);
         gfx.setClip(0, 0, screenW - 26, screenH);
         drawText(0, stringWidth(Integer.toString(squadNumbers[activeSide][i])) + 8, 1 + centerY + 12 * (i - scrollPos), squadNames[activeSide][i], 1);
         gfx.setClip(0, 0, screenW, screenH);
      }
   }

   /**
    * Draws a row of stars clipped to count * (size - 1) pixels inside an outline of 9 * (size -
    * 1), so the rating shows as partial stars; count is capped at 8.
    */
   final void drawRatingStars(int x, int y, int size, int count) {
      size--;
      selectActiveSide();
      pushClip();
      if (count > 8) count = 8;
      setFont(0, 0, 8);
      gfx.setColor(190, 190, 200);
      drawRoundShape(3, x, y + 1, 9 * size, textHeight - 1, 8, 8);
      gfx.setClip(x + 1, y + 2, count * size, textHeight);
      gfx.setColor(0);
      drawText(1, x + 3, y + 2 + fontHalfHeight, "***********", 1);
      gfx.setColor(255, 200, 0);
      drawText(1, x + 3, y + 2 + fontHalfHeight, "***********", 1);
      popClip();
   }

   final void drawScore(int home, int away, int homeScore, int awayScore) {
      drawBackground(1);
      drawFlag(home, screenW >> 2, centerY - 5, 0, true);
      drawFlag(away, (screenW >> 2) * 3, centerY - 5, 0, true);
      gfx.setColor(255, 255, 255);
      setFont(0, 0, 8);
      drawText(1, screenW >> 2, centerY - 20, texts[home], 0);
      drawText(1, (screenW >> 2) * 3, centerY - 20, texts[away], 0);
      gfx.setColor(255, 255, 0);
      setFont(0, 1, 16);
      drawText(1, screenW >> 2, centerY + 30, Integer.toString(homeScore), 0);
      drawText(1, (screenW >> 2) * 3, centerY + 30, Integer.toString(awayScore), 0);
      setFont(0, 0, 8);
   }

   final void drawArrowRight(int x, int y) {
      gfx.drawLine(x - 2, y - 4, x - 2, y + 4);
      gfx.drawLine(x - 1, y - 3, x - 1, y + 3);
      gfx.drawLine(x, y - 2, x, y + 2);
      gfx.drawLine(x + 1, y - 1, x + 1, y + 1);
      gfx.drawLine(x + 2, y, x + 2, y);
   }

   /**
    * Normal mode draws the given labels in boxes that slide up with barSlide, limited to the text
    * height; an empty label draws nothing. In prompt mode the labels are fixed to texts[50] and
    * texts[22] in green and red.
    */
   final void drawSoftKeys(String left, String right, boolean prompt) {
      if (!drawEnabled) return;
      gfx.setColor(255, 255, 255);
      setFont(0, 0, 8);
      if (!prompt) {
         if (barSlide > textHeight) barOffset = textHeight;
         else barOffset = barSlide;
         gfx.setColor(0);
         if (left.compareTo("") != 0) drawShape(2, 0, screenH - barOffset, stringWidth(left) + 2, textHeight);
         if (right.compareTo("") != 0) drawShape(2, screenW - stringWidth(right) - 3, screenH - barOffset, stringWidth(right) + 3, textHeight);
         gfx.setColor(255, 255, 255);
         if (left.compareTo("") != 0) drawShape(1, 0, screenH - barOffset, stringWidth(left) + 2, textHeight);
         if (right.compareTo("") != 0) drawShape(1, screenW - stringWidth(right) - 3, screenH - barOffset, stringWidth(right) + 3, textHeight);
         if (left.length() > 0) drawText(0, 2, screenH + fontHalfHeight + 2 - barOffset, left, 1);
         if (right.length() > 0) drawText(0, screenW - 2, screenH + fontHalfHeight + 2 - barOffset, right, -1);
         return;
      }
      gfx.setColor(0);
      drawShape(2, 0, screenH - textHeight, stringWidth(texts[50]) + 2, textHeight);
      drawShape(2, screenW - stringWidth(texts[22]) - 3, screenH - textHeight, stringWidth(texts[22]) + 3, textHeight);
      gfx.setColor(255, 255, 255);
      drawShape(1, 0, screenH - textHeight, stringWidth(texts[50]) + 2, textHeight);
      drawShape(1, screenW - stringWidth(texts[22]) - 3, screenH - textHeight, stringWidth(texts[22]) + 3, textHeight);
      gfx.setColor(50, 250, 50);
      drawText(0, 2, screenH - (fontHalfHeight - 2), texts[50], 1);
      gfx.setColor(250, 50, 50);
      drawText(0, screenW - 2, screenH - (fontHalfHeight - 2), texts[22], -1);
   }

   /**
    * At step 0 the cursor row pulses red; at step 1 the first pick stays solid red and the second
    * cursor pulses green.
    */
   final void drawSwapHighlight(int row, int spacing, boolean flag) {
      if (swapping) {
         if (swapStep == 0) {
            if (swapPicks[swapStep] == row) {
               gfx.setColor(230 - absValue(cosLookup((int) (System.currentTimeMillis() / 10L % 360L))), 0, 0);
               if (flag) drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
               else drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
            }
            return;
         }
         if (swapStep == 1) {
            if (swapPicks[0] == row) {
               gfx.setColor(255, 0, 0);
               if (flag) drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
               else drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
            }
            if (swapPicks[swapStep] == row) {
               gfx.setColor(0, 230 - absValue(cosLookup((int) (System.currentTimeMillis() / 10L % 360L))), 0);
               if (flag) {
                  drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
                  return;
               }
               drawRoundShape(4, 1, centerY + spacing * (row - scrollPos) - 6, screenW - 24, 12, 10, 10);
            }
         }
      }
   }

   /**
    * The two labels swap sides with activeSide, using texts[25] and texts[26]; the second team
    * name appears only after the first pick is made.
    */
   final void drawSquadHeader() {
      setFont(0, 0, 8);
      gfx.setColor(255, 255, 0);
      selectActiveSide();
      drawText(0, 2, 1 + fontHalfHeight, texts[25 + activeSide], 1);
      drawText(0, screenW - 2, 1 + fontHalfHeight, texts[26 - activeSide], -1);
      gfx.setColor(255, 255, 255);
      drawText(0, 2, 2 + (fontHeight() + fontHalfHeight), texts[selectedTeams[0]], 1);
      if (selSlot > 0) drawText(0, screenW - 2, 2 + (fontHeight() + fontHalfHeight), texts[selectedTeams[1]], -1);
   }

   /**
    * The sliding bar grows with barSlide up to 16 pixels; the fixed bar is always 16 pixels high.
    */
   final void drawTitleBar(String title, boolean sliding) {
      if (!drawEnabled) return;
      if (barSlide > 16) barOffset = 16;
      else barOffset = barSlide;
      if (sliding) {
         gfx.setColor(0);
         drawShape(2, 0, 0, screenW, barOffset - 1);
         gfx.setColor(255, 255, 255);
         drawShape(0, 0, barOffset - 1, screenW, barOffset - 1);
         setFont(0, 1, 0);
         drawText(0, centerX, barOffset - 8, title, 0);
         return;
      }
      gfx.setColor(0);
      drawShape(2, 0, 0, screenW, 16);
      gfx.setColor(255, 255, 255);
      drawShape(0, 0, 16, screenW, 16);
      setFont(0, 1, 0);
      drawText(0, centerX, 8, title, 0);
   }

   /**
    * Without the shirt image it steps each side through both kit variants before updateKits sets
    * the real ones.
    */
   final void refreshKits() {
      if (sprites[60] == null) {
         alternateKit[0] = true;
         setTeamKit(0, selectedTeams[0]);
         alternateKit[0] = false;
         setTeamKit(0, selectedTeams[0]);
         alternateKit[1] = true;
         setTeamKit(1, selectedTeams[1]);
         alternateKit[1] = false;
         setTeamKit(1, selectedTeams[1]);
      }
      updateKits();
   }

   final void drawArrowUp(int x, int y) {
      gfx.drawLine(x - 4, y + 2, x + 4, y + 2);
      gfx.drawLine(x - 3, y + 1, x + 3, y + 1);
      gfx.drawLine(x - 2, y, x + 2, y);
      gfx.drawLine(x - 1, y - 1, x + 1, y - 1);
      gfx.drawLine(x, y - 2, x, y - 2);
   }

   final void showTeamNoticeTwoLines(int team) {
      drawBackground(1);
      gfx.setColor(255, 255, 255);
      setFont(0, 1, 16);
      drawText(1, centerX, centerY - 20, texts[team], 0);
      drawFlag(team, centerX, centerY - 8, 0, true);
      gfx.setColor(255, 255, 0);
      setFont(0, 1, 8);
      drawText(1, centerX, centerY + 30, texts[58], 0);
      drawText(1, centerX, centerY + 50, texts[59], 0);
      drawSoftKeys(texts[37], "", confirmPrompt);
   }

   /**
    * Loads the user's pairing into selectedTeams and records whether the user is the first side;
    * if the team appears in more than one pairing the last one wins.
    */
   final void findMatchOf(int team) {
      for (int i = 0; i < teamsInRound / 2; i++) {
         if (bracketTeams[0][i] == team || bracketTeams[1][i] == team) {
            selectedTeams[0] = bracketTeams[0][i];
            selectedTeams[1] = bracketTeams[1][i];
            if (selectedTeams[0] == chosenTeam) userIsFirst = true;
            else userIsFirst = false;
         }
      }
   }

   /**
    * The grid counts as full when no cell holds 0.
    */
   final boolean isGridFull() {
      for (int row = 0; row < 4; row++)
         for (int col = 0; col < 4; col++)
            if (groupGrid[col][row] == 0) return false;

      return true;
   }

   final void drawCupSelectScreen() {
      drawBackground(1);
      drawCupHeader();
      drawConferenceBar();
      drawTeamGrid();
      if (choosingGroupMode || customGroups || choosingTeam) drawSoftKeys(texts[21], texts[22], confirmPrompt);
      if (!choosingGroupMode && !customGroups && !choosingTeam) drawSoftKeys(texts[33], texts[34], confirmPrompt);
   }

   final void drawEuroCupScreen() {
      drawBackground(1);
      drawBracket(cupScroll);
      if (!isOutOfRound(chosenTeam)) {
         drawSoftKeys(texts[37], texts[20], confirmPrompt);
         return;
      }
      drawSoftKeys(texts[37], texts[20], confirmPrompt);
   }

   final void drawSelectFlagScreen() {
      drawBackground(1);
      drawConferenceBar();
      drawTeamGrid();
      drawSquadHeader();
      drawSoftKeys(texts[21], texts[22], confirmPrompt);
   }

   final void drawFormationScreen() {
      if (!barSlideIn) {
         barSlideIn = true;
         barSlide = 50;
      }
      drawBackground(1);
      gfx.setColor(255, 255, 255);
      drawRoundShape(4, 4, 4 + (centerY >> 1) - 8, screenW - 10, 16, 20, 20);
      gfx.setColor(0);
      setFont(0, 1, 16);
      drawText(0, centerX, 2 + (centerY >> 1) + 1, texts[chosenTeam], 0);
      if (swapping) {
         if (swapStep < 1) drawSoftKeys(texts[38], texts[22], confirmPrompt);
         else drawSoftKeys(texts[37], texts[22], confirmPrompt);
      } else {
         drawSoftKeys(texts[21], texts[22], confirmPrompt);
      }
      drawSquadList();
      drawTitleBar(texts[38], false);
   }

   final void drawOptionsScreen() {
      drawBackground(1);
      drawOptions();
      gfx.setColor(255, 255, 255);
      barSlideIn = true;
      if (optionSel > 0) drawSoftKeys(texts[21], texts[22], confirmPrompt);
      else drawSoftKeys("", texts[22], confirmPrompt);
      drawTitleBar(texts[65], false);
   }

   final void drawMatchMenuScreen() {
      drawBackground(1);
      drawMatchMenu(centerX, centerY);
      drawSoftKeys(texts[21], texts[20], confirmPrompt);
   }

   final void drawMainMenuScreen() {
      drawBackground(1);
      drawMainMenu(centerX, 38, menuCount);
      drawSoftKeys(texts[21], "", confirmPrompt);
   }

   /**
    * In the cup, difficulty follows the stage, never below 2, and is reapplied every time this
    * screen is drawn.
    */
   final void drawMatchOptionScreen() {
      if (!singleMatch) {
         difficulty = cupStage;
         if (difficulty < 2) difficulty = 2;
      }
      drawBackground(1);
      drawMatchOptions();
      drawSoftKeys(texts[37], texts[22], confirmPrompt);
      drawTitleBar(texts[32], true);
   }

   /**
    * Steps through team numbers 1 to teamCount with wrap-around, skipping any already in the group
    * grid. Example: from 16 going forward, 17 wraps to step -15, i.e. team 1. If the search comes
    * back to step 0 it returns the current team.
    */
   final int nextFreeTeam(boolean forward) {
      int step = 0;
      int taken;
      do {
         if (forward) step++;
         else step--;
         if (customTeam + step < 1) step = teamCount - customTeam;
         if (customTeam + step > teamCount) step = -(customTeam - 1);
         taken = 0;
         for (int row = 0; row < 4 && taken == 0; row++) {
            for (int col = 0; col < 4 && taken == 0; col++) {
               if (groupGrid[col][row] == customTeam + step) taken = 1;
            }
         }
         if (step == 0) return customTeam;
      } while (taken != 0);
      return customTeam + step;
   }

   /**
    * flush sees this flag and resets the frame timer, so time spent hidden does not make later
    * frames skip drawing.
    */
   protected final void hideNotify() {
      wasHidden = true;
   }

   /**
    * Codes outside -99 to 99 are dropped so they cannot index past the 100-entry tables.
    */
   protected final void keyPressed(int keyCode) {
      if (keyCode >= 100 | keyCode <= -100) return;
      if (keyCode >= 0) {
         keyHeldPos[keyCode] = true;
         return;
      }
      keyHeldNeg[-keyCode] = true;
   }

   /**
    * Releases are ignored while keyReleaseEnabled is off, which keeps keys held until cleared in
    * code.
    */
   protected final void keyReleased(int keyCode) {
      if (keyCode >= 100 | keyCode <= -100) return;
      if (keyReleaseEnabled) {
         if (keyCode >= 0) {
            keyHeldPos[keyCode] = false;
            return;
         }
         keyHeldNeg[-keyCode] = false;
      }
   }

   final void reloadTitle() {
      sprites[0] = null;
      System.gc();
      loadImage(1, "title");
   }

   /**
    * line > 0 reads that 1-based line of the groups file and fills the grid row by row from 16
    * comma fields; 0 fills it with teams 1 to 16 in order, so cell [c][r] gets 4r + c + 1.
    */
   final void loadGroups(int line) {
      int field = 1;
      if (line > 0) {
         openResource("/dat/grp");
         for (int i = 1; i < line; i++) readLine();
         String row = readLine();
         for (int r = 0; r < teamCount >> 2; r++) {
            for (int c = 0; c < teamCount >> 2; c++) {
               groupGrid[c][r] = parseIntSafe(splitField(row, field, ','));
               field++;
            }
         }
         closeResourceStream();
         return;
      }
      for (int r = 0; r < teamCount >> 2; r++) {
         for (int c = 0; c < teamCount >> 2; c++) {
            groupGrid[c][r] = field;
            field++;
         }
      }
   }

   /**
    * Defaults come first, so a missing store or a missing first record keeps the built-in keys.
    * After that, a record that is missing or not a number takes the last value parsed, or 0 when
    * none was parsed yet.
    */
   final void loadKeyBindings() {
      bindUp = keyUp;
      bindDown = keyDown;
      bindLeft = keyLeft;
      bindRight = keyRight;
      bindFire = KEY_NUM5;
      openRecordStore("Keys");
      if (readRecordString(1) == "null") {
         closeRecordStore();
         return;
      }
      // Bindings are stored with 256 added so negative key codes are saved as non-negative text; a
      // stored value of 1 or less gives -255 or less and leaves that binding unchanged.
      int val = 0;
      try {
         val = Integer.parseInt(readRecordString(1)) - 256;
      } catch (Exception e) {}
      if (val > -255) bindUp = val;

      try {
         val = Integer.parseInt(readRecordString(2)) - 256;
      } catch (Exception e) {}
      if (val > -255) bindDown = val;

      try {
         val = Integer.parseInt(readRecordString(3)) - 256;
      } catch (Exception e) {}
      if (val > -255) bindLeft = val;

      try {
         val = Integer.parseInt(readRecordString(4)) - 256;
      } catch (Exception e) {}
      if (val > -255) bindRight = val;

      try {
         val = Integer.parseInt(readRecordString(5)) - 256;
      } catch (Exception e) {}
      if (val > -255) bindFire = val;

      closeRecordStore();
   }

   /**
    * Fields 1 to 8 of the comma-separated line are name, position code, five numeric attributes
    * and shirt number; bad numbers become 0.
    */
   final void parseSquadRow(int row, String line, boolean home) {
      int side = 1;
      if (home) side = 0;
      squadNames[side][row] = splitField(line, 1, ',');
      squadPositions[side][row] = splitField(line, 2, ',');
      squadAttr3[side][row] = parseIntSafe(splitField(line, 3, ','));
      squadAttr4[side][row] = parseIntSafe(splitField(line, 4, ','));
      squadAttr5[side][row] = parseIntSafe(splitField(line, 5, ','));
      squadAttr6[side][row] = parseIntSafe(splitField(line, 6, ','));
      squadAttr7[side][row] = parseIntSafe(splitField(line, 7, ','));
      squadNumbers[side][row] = parseIntSafe(splitField(line, 8, ','));
   }

   /**
    * With no saved record the default (on) stays; the saved text must be a number.
    */
   final void loadSoundSetting() {
      openRecordStore("Sound");
      if (readRecordString(1) == "null") {
         closeRecordStore();
         return;
      }
      soundEnabled = Integer.parseInt(readRecordString(1));
      closeRecordStore();
   }

   /**
    * Skips 12 lines per earlier team, then reads rosterSize rows, so the team file must hold 12
    * lines per team in team order, in step with rosterSize.
    */
   final void loadTeamSquad(int team, boolean home) {
      openResource("/dat/team");
      for (int i = 0; i < (team - 1) * 12; i++)
         readLine();

      for (int i = 0; i < rosterSize; i++) {
         parseSquadRow(i, readLine(), home);
      }

      closeResourceStream();
   }

   /**
    * Each team 1 to 16 has a main and an alternate set of packed RGB colours; any other team
    * number leaves the side's colours unchanged.
    */
   final void setTeamKit(int side, int team) {
      if (team == 1) {
         if (alternateKit[side]) setKitColors(true, side, 16777215, 16777215, 16777215, 24859);
         else setKitColors(false, side, 24859, 24859, 24859, 16777215);
      }
      if (team == 2) {
         if (alternateKit[side]) setKitColors(true, side, 16777215, 16777215, 16777215, 12322816);
         else setKitColors(false, side, 12322816, 12322816, 12322816, 16777215);
      }
      if (team == 3) {
         if (alternateKit[side]) setKitColors(true, side, 11699802, 11699802, 11699802, 11017784);
         else setKitColors(false, side, 11017784, 11017784, 11017784, 16777215);
      }
      if (team == 4) {
         if (alternateKit[side]) setKitColors(true, side, 12130839, 12130839, 12130839, 479945);
         else setKitColors(false, side, 479945, 479945, 479945, 16777215);
      }
      if (team == 5) {
         if (alternateKit[side]) setKitColors(true, side, 16763904, 16763904, 16763904, 13158);
         else setKitColors(false, side, 16763904, 16763904, 16763904, 16777215);
      }
      if (team == 6) {
         if (alternateKit[side]) setKitColors(true, side, 13382451, 13382451, 13382451, 0);
         else setKitColors(false, side, 13382451, 13382451, 13382451, 16777215);
      }
      if (team == 7) {
         if (alternateKit[side]) setKitColors(true, side, 16665856, 16665856, 16665856, 2706592);
         else setKitColors(false, side, 2706592, 2706592, 2706592, 16777215);
      }
      if (team == 8) {
         if (alternateKit[side]) setKitColors(true, side, 13369344, 13369344, 13369344, 0);
         else setKitColors(false, side, 13369344, 13369344, 13369344, 16777215);
      }
      if (team == 9) {
         if (alternateKit[side]) setKitColors(true, side, 7116257, 7116257, 7116257, 2834815);
         else setKitColors(false, side, 2834815, 2834815, 2834815, 16777215);
      }
      if (team == 10) {
         if (alternateKit[side]) setKitColors(true, side, 16759052, 16759052, 16759052, 418983);
         else setKitColors(false, side, 418983, 418983, 418983, 16777215);
      }
      if (team == 11) {
         if (alternateKit[side]) setKitColors(true, side, 11053223, 11053223, 11053223, 15537684);
         else setKitColors(false, side, 15537684, 15537684, 15537684, 16777215);
      }
      if (team == 12) {
         if (alternateKit[side]) setKitColors(true, side, 16236813, 16236813, 16236813, 5638511);
         else setKitColors(false, side, 5638511, 5638511, 5638511, 16236813);
      }
      if (team == 13) {
         if (alternateKit[side]) setKitColors(true, side, 0, 0, 0, 1652334);
         else setKitColors(false, side, 0, 0, 0, 16777215);
      }
      if (team == 14) {
         if (alternateKit[side]) setKitColors(true, side, 15537951, 15537951, 15537951, 0);
         else setKitColors(false, side, 15537951, 15537951, 15537951, 16777215);
      }
      if (team == 15) {
         if (alternateKit[side]) setKitColors(true, side, 16777215, 16777215, 16777215, 7611296);
         else setKitColors(false, side, 7611296, 7611296, 7611296, 16777215);
      }
      if (team == 16) {
         if (alternateKit[side]) {
            setKitColors(true, side, 16777215, 16777215, 16777215, 0);
            return;
         }
         setKitColors(false, side, 0, 0, 0, 16777215);
      }
   }

   /**
    * Builds the byte-wise table for the reflected CRC-32 polynomial, the one PNG uses.
    */
   private final void buildCrcTable() {
      for (int i = 0; i < 256; i++) {
         long value = i;
         for (int bit = 0; bit < 8; bit++) {
            if ((value & 1L) != 0L) value = 0xedb88320L ^ value >> 1;
            else value >>= 1;
         }
         crcTable[i] = value;
      }
      crcReady = true;
   }

   /**
    * Moves the pick down one grid row (4 teams) and wraps within 1 to 16. The second pick skips
    * one more row if it lands on the first: with the first on team 5, moving the second down from
    * 1 gives 5, which then becomes 9.
    */
   final void moveFlagDown() {
      selectedTeams[selSlot] += 4;
      if (selectedTeams[selSlot] > 16) selectedTeams[selSlot] -= 16;
      if (selSlot == 1 && selectedTeams[selSlot] == selectedTeams[selSlot - 1]) selectedTeams[selSlot] += 4;
      if (selectedTeams[selSlot] > 16) selectedTeams[selSlot] -= 16;
      updateTeamRating(selectedTeams[selSlot]);
   }

   /**
    * One step left with wrap from 1 to 16; the second pick skips over the first pick's team.
    */
   final void moveFlagLeft() {
      selectedTeams[selSlot]--;
      if (selectedTeams[selSlot] < 1) selectedTeams[selSlot] = 16;
      if (selSlot == 1 && selectedTeams[selSlot] == selectedTeams[selSlot - 1]) selectedTeams[selSlot]--;
      if (selectedTeams[selSlot] < 1) selectedTeams[selSlot] = 16;
      updateTeamRating(selectedTeams[selSlot]);
   }

   /**
    * One step right with wrap from 16 to 1; the second pick skips over the first pick's team.
    */
   final void moveFlagRight() {
      selectedTeams[selSlot]++;
      if (selectedTeams[selSlot] > 16) selectedTeams[selSlot] = 1;
      if (selSlot == 1 && selectedTeams[selSlot] == selectedTeams[selSlot - 1]) selectedTeams[selSlot]++;
      if (selectedTeams[selSlot] > 16) selectedTeams[selSlot] = 1;
      updateTeamRating(selectedTeams[selSlot]);
   }

   /**
    * One grid row up, wrapping by 16; the second pick skips another row if it lands on the first
    * pick's team.
    */
   final void moveFlagUp() {
      selectedTeams[selSlot] -= 4;
      if (selectedTeams[selSlot] < 1) selectedTeams[selSlot] += 16;
      if (selSlot == 1 && selectedTeams[selSlot] == selectedTeams[selSlot - 1]) selectedTeams[selSlot] -= 4;
      if (selectedTeams[selSlot] < 1) selectedTeams[selSlot] += 16;
      updateTeamRating(selectedTeams[selSlot]);
   }

   /**
    * Checks whether the user is still in the cup, then goes to match options, to the winner screen
    * when the cup is won, or to the loser screen.
    */
   final void startNextMatch() {
      advanceCup();
      if (!eliminated) {
         if (!cupWon) {
            matchOptionSel = 3;
            kitMode = 2;
            screen = "matchoption";
            sprites[0] = null;
            System.gc();
            loadImage(60, "shirt");
         } else {
            screen = "winnercup";
         }
         return;
      }
      screen = "losercup";
   }

   /**
    * Builds the first round from the group grid and shows the bracket.
    */
   final void startCup() {
      cupStage = 1;
      setupCupStage(cupStage);
      screen = "eurocup";
      System.gc();
   }

   /**
    * On the first paint the whole canvas is blacked out once; every paint then stores the given
    * Graphics in gfx, which later drawing calls use.
    */
   protected final void paint(Graphics g) {
      if (firstPaint & dirtyFlag) {
         g.setClip(0, 0, getWidth(), getHeight());
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, getWidth(), getHeight());
         clearScreen();
         g.setColor(255, 255, 255);
         repaint();
         firstPaint = false;
      }
      gfx = g;
   }

   /**
    * Sets up the user's next pairing with zeroed scores and the default kits, or marks the user as
    * eliminated.
    */
   final void advanceCup() {
      if (!isOutOfRound(chosenTeam)) {
         findMatchOf(chosenTeam);
         finalScore[0] = 0;
         finalScore[1] = 0;
         kitMode = 2;
         updateKits();
         return;
      }
      eliminated = true;
   }

   /**
    * Five 30-degree arcs trail the leading angle with colours fading to white; the spinner turns
    * one degree every 4 ms, and the red one is turned half a circle from the green.
    */
   final void drawSpinner(int x, int y, int size, boolean red) {
      int half = size >> 1;
      int angle = (int) ((System.currentTimeMillis() >> 2) % 360L);
      if (red) angle -= 180;
      for (int i = 0; i < 5; i++) {
         if (!red) gfx.setColor(i * 50, 255, i * 50);
         else gfx.setColor(255, i * 50, i * 50);
         gfx.drawArc(x - half, y, size, size, angle - 30 * i, 30);
         gfx.drawArc(x - half - 1, y - 1, size + 2, size + 2, angle - 30 * i, 30);
      }
   }

   final void setKitColors(boolean alternate, int side, int shirt, int shorts, int socks, int trim) {
      shirtColor[side] = shirt;
      shortsColor[side] = shorts;
      sockColor[side] = socks;
      trimColor[side] = trim;
   }

   final void drawConferenceBar() {
      gfx.setColor(255, 255, 255);
      drawShape(2, 0, screenH - 102, 15, 101);
      gfx.setColor(0);
      drawShape(1, 0, screenH - 102, 15, 50);
      drawShape(1, 0, screenH - 51, 15, 50);
      gfx.setColor(2183638);
      drawShape(2, 2, screenH - 100, 12, 47);
      gfx.setColor(15663104);
      drawShape(2, 2, screenH - 49, 12, 47);
      gfx.setColor(255, 255, 255);
      setFont(0, 0, 8);
      drawText(0, 8, screenH - 93, "E", 0);
      drawText(0, 8, screenH - 81, "A", 0);
      drawText(0, 8, screenH - 69, "S", 0);
      drawText(0, 8, screenH - 57, "T", 0);
      drawText(0, 8, screenH - 42, "W", 0);
      drawText(0, 8, screenH - 30, "E", 0);
      drawText(0, 8, screenH - 18, "S", 0);
      drawText(0, 8, screenH - 6, "T", 0);
   }

   /**
    * Flags more than 10 pixels off either side are skipped; returns the team, or 0 when drawing is
    * off.
    */
   final int drawFlag(int team, int x, int y, int style, boolean flag) {
      if (!drawEnabled) return 0;
      if (x > -10 & x < screenW + 10) drawFlagClipped(team, x, y, style);
      return team;
   }

   /**
    * Sprite slot 0 is a strip of 20-pixel-wide flags, team n at offset (n - 1) * 20, shown through
    * a 20 x 20 clip for style 0 or 20 x 16 otherwise; the clip is then reset to the full screen.
    */
   final void drawFlagClipped(int team, int x, int y, int style) {
      if (style == 0) {
         int left = x - 10;
         int top = y - 0;
         gfx.setClip(left, top, 20, 20);
         drawSprite(0, left - (team - 1) * 20, top, Graphics.TOP | Graphics.LEFT);
         gfx.setClip(0, 0, screenW, screenH);
         return;
      }
      int left = x - 10;
      int top = y - 0;
      gfx.setClip(left, top, 20, 16);
      drawSprite(0, left - (team - 1) * 20, top, Graphics.TOP | Graphics.LEFT);
      gfx.setClip(0, 0, screenW, screenH);
   }

   /**
    * Six items spaced rowHeight - 1 apart below the title image; the selected item is red and
    * bold.
    */
   final void drawMainMenu(int x, int y, int count) {
      if (!drawEnabled) return;
      setFont(0, 1, 8);
      drawSprite(1, centerX, 0, anchorTopCenter);
      gfx.setColor(255, 255, 255);
      setMenuItemStyle(1, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 0 + fontHalfHeight, texts[17], 0);
      setMenuItemStyle(2, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 1 + fontHalfHeight, texts[18], 0);
      setMenuItemStyle(3, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 2 + fontHalfHeight, texts[65], 0);
      setMenuItemStyle(4, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 3 + fontHalfHeight, texts[66], 0);
      setMenuItemStyle(5, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 4 + fontHalfHeight, texts[67], 0);
      setMenuItemStyle(6, mainMenuSel);
      drawText(0, centerX, y + (rowHeight - 1) * 5 + fontHalfHeight, texts[20], 0);
   }

   /**
    * The versus text is drawn four times offset diagonally in red, then once in white on top, with
    * the two team names above and below.
    */
   final void drawVersus(String home, String away) {
      setFont(64, 1, 0);
      gfx.setColor(255, 0, 0);
      drawText(0, centerX + 1, centerY + 1, texts[61], 0);
      drawText(0, centerX + 1, centerY - 1, texts[61], 0);
      drawText(0, centerX - 1, centerY + 1, texts[61], 0);
      drawText(0, centerX - 1, centerY - 1, texts[61], 0);
      gfx.setColor(255, 255, 255);
      drawText(0, centerX, centerY, texts[61], 0);
      setFont(64, 1, 16);
      drawText(0, centerX, 44, home, 0);
      drawText(0, centerX, screenH - 50, away, 0);
   }

   /**
    * Runs periodLengths * 4 + 1 rounds, each adding 1 to 3 points per side: length 2 gives 9
    * rounds, so 9 to 27 points each. When decisive, a tie is broken by one extra point to a random
    * side. Returns false only if an exception stops the loop.
    */
   final boolean simulateScore(int home, int away, int score[], boolean decisive) {
      score[0] = 0;
      score[1] = 0;
      int round = 0;
      try {
         for (; round <= periodLengths[matchLengthIdx] * 4; round++) {
            score[0] += randomBelow(3) + 1;
            score[1] += randomBelow(3) + 1;
         }
         if (score[0] == score[1] && decisive) {
            if (randomBelow(90) > randomBelow(90)) {
               score[0]++;
               return true;
            }
            score[1]++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   final void clearGroupGrid() {
      for (int row = 0; row < 4; row++) {
         for (int col = 0; col < 4; col++) {
            groupGrid[col][row] = 0;
         }
      }
   }

   /**
    * Puts the menu, selection, cup and formation state back to starting values; team data, key
    * bindings and sound settings are kept.
    */
   final void resetGameState() {
      teamsInRound = 16;
      eliminated = false;
      cupWon = false;
      selectedTeams[0] = 1;
      selectedTeams[1] = 1;
      selSlot = 0;
      matchMenuSel = 1;
      matchOptionSel = 3;
      mainMenuSel = 1;
      userIsFirst = true;
      confirmPrompt = false;
      customGroups = false;
      customPicking = false;
      choosingGroupMode = true;
      choosingTeam = false;
      musicOn = true;
      drawSoundFlag = true;
      swapping = false;
      groupMode = 1;
      gridCol = 0;
      gridRow = 0;
      cupScroll = 0;
      swapPicks[0] = 0;
      swapPicks[1] = 0;
      scrollPos = 0;
      for (int i = 0; i < 31; i++) {
         bracketSlots[i] = 0;
      }
      clearGroupGrid();
   }

   /**
    * Deletes and recreates the store so the five bindings land in records 1 to 5, in the order
    * loadKeyBindings reads them.
    */
   final void saveKeyBindings() {
      deleteRecordStore("Keys");
      openRecordStore("Keys");
      saveRecord(Integer.toString(bindUp + 256));
      saveRecord(Integer.toString(bindDown + 256));
      saveRecord(Integer.toString(bindLeft + 256));
      saveRecord(Integer.toString(bindRight + 256));
      saveRecord(Integer.toString(bindFire + 256));
      closeRecordStore();
   }

   /**
    * Same delete-then-write pattern, so the setting is record 1.
    */
   final void saveSoundSetting() {
      deleteRecordStore("Sound");
      openRecordStore("Sound");
      saveRecord(Integer.toString(soundEnabled));
      closeRecordStore();
   }

   /**
    * Steps the cup selection: the group mode is applied, then a custom team is placed in the
    * chosen cell until the grid is full, which moves on to picking the user's team. Once picked,
    * the user's team starts the cup.
    */
   final void handleCupSelect() {
      if (choosingGroupMode) {
         applyGroupMode();
         updateTeamRating(groupGrid[0][0]);
         return;
      }
      if (choosingTeam) {
         choosingGroupMode = false;
         choosingTeam = false;
         customGroups = false;
         return;
      }
      if (customGroups) {
         if (!customPicking) {
            customPicking = true;
         } else {
            // Places the current team, then moves on to the next team not yet placed.
            groupGrid[gridCol][gridRow] = customTeam;
            customTeam = nextFreeTeam(true);
            customPicking = false;
            if (isGridFull()) {
               choosingGroupMode = false;
               customGroups = false;
               choosingTeam = true;
               customPicking = false;
               gridCol = 0;
               gridRow = 0;
               updateTeamRating(groupGrid[gridCol][gridRow]);
            }
         }
         return;
      }
      if (!choosingGroupMode && !choosingTeam && !customGroups) {
         chosenTeam = groupGrid[gridCol][gridRow];
         startCup();
      }
   }

   final void applyGroupMode() {
      if (groupMode == 1) {
         loadGroups(0);
         choosingGroupMode = false;
         customGroups = false;
         choosingTeam = true;
         gridCol = 0;
         gridRow = 0;
         return;
      }
      if (groupMode == 2) {
         clearGroupGrid();
         choosingGroupMode = false;
         customGroups = true;
         choosingTeam = false;
         customPicking = false;
         gridCol = 0;
         gridRow = 0;
         return;
      }
      if (groupMode == 3) {
         loadGroups(randomBelow(9) + 1);
         choosingGroupMode = false;
         customGroups = false;
         choosingTeam = true;
         gridCol = 0;
         gridRow = 0;
      }
   }

   /**
    * The first select enters swap mode. The next one accepts the first row unless it is ejected or
    * already substituted, and the third validates the second row the same way. Rows 5 and up are
    * the bench; a bench pick is refused once a substitution is stored or the count limit is
    * passed.
    */
   final void handleFormationSelect() {
      int allowed = 1;
      selectActiveSide();
      if (!swapping) {
         swapStep = 0;
         scrollPos = 0;
         swapping = true;
         return;
      }
      if (swapStep < 1) {
         if (squadEjected[activeSide][swapPicks[0]] > 0 || squadSubbedOut[activeSide][swapPicks[0]] || squadSubbedIn[activeSide][swapPicks[0]]) allowed = 0;
         if (allowed != 0) {
            swapStep++;
            swapPicks[1] = swapPicks[0];
         }
         return;
      }
      if (squadEjected[activeSide][swapPicks[1]] > 0 || squadSubbedOut[activeSide][swapPicks[1]] || squadSubbedIn[activeSide][swapPicks[1]]
            || substitutions[activeSide][2] > 300000 & swapPicks[1] > 4
            || substitutions[activeSide][1] > 0 & swapPicks[1] > 4) {
         allowed = 0;
      }
      if (allowed != 0) {
         System.gc();
         swapping = false;
         // during a match a swap with the bench counts as a substitution
         if ((swapPicks[1] > 4 | swapPicks[0] > 4) & matchInProgress) {
            benchSwapInMatch = true;
            if (swapPicks[1] > 4) {
               if (swapPicks[0] <= 4) {
                  squadSubbedOut[activeSide][swapPicks[0]] = true;
                  squadSubbedIn[activeSide][swapPicks[1]] = true;
                  substitutions[activeSide][0] = swapPicks[0] + 1;
                  substitutions[activeSide][1] = swapPicks[1] + 1;
                  substitutions[activeSide][2]++;
               }
            } else if (swapPicks[0] > 4) {
               squadSubbedOut[activeSide][swapPicks[1]] = true;
               squadSubbedIn[activeSide][swapPicks[0]] = true;
               substitutions[activeSide][1] = swapPicks[0] + 1;
               substitutions[activeSide][0] = swapPicks[1] + 1;
               substitutions[activeSide][2]++;
            }
            return;
         }
         swapSquadRows(activeSide, swapPicks[0], swapPicks[1]);
      }
   }

   /**
    * The first confirm moves to the second pick, starting it on team 1 or 2 so it differs from the
    * first. The second confirm fixes the user's team, sets kit mode 4 and opens match options with
    * the shirt image loaded.
    */
   final void confirmTeamPick() {
      if (selSlot < 1) {
         selSlot++;
         if (selectedTeams[selSlot - 1] != 1) selectedTeams[selSlot] = 1;
         else selectedTeams[selSlot] = 2;
         updateTeamRating(selectedTeams[selSlot]);
         return;
      }
      chosenTeam = selectedTeams[1];
      if (userIsFirst) chosenTeam = selectedTeams[0];
      matchOptionSel = 3;
      kitMode = 4;
      updateKits();
      screen = "matchoption";
      sprites[0] = null;
      System.gc();
      loadImage(60, "shirt");
   }

   final void setMenuItemStyle(int item, int selected) {
      if (item == selected) {
         gfx.setColor(255, 0, 0);
         setFont(64, 1, 0);
         return;
      }
      gfx.setColor(255, 255, 255);
      setFont(64, 0, 0);
   }

   /**
    * Arguments are MIDP Font constants: face 0 system, 32 monospace, 64 proportional; style 0
    * plain, 1 bold; size 0 medium, 8 small, 16 large. The text height and half-height are
    * refreshed for drawText's vertical centring.
    */
   final void setFont(int face, int style, int size) {
      font = Font.getFont(face, style, size);
      gfx.setFont(font);
      textHeight = fontHeight();
      fontHalfHeight = textHeight >> 1;
   }

   /**
    * Spins the thread for the given time; nothing else runs on it meanwhile.
    */
   final void busyWait(int millis) {
      long start = System.currentTimeMillis();
      while (System.currentTimeMillis() - start < millis) {}
   }

   /**
    * Newton's method with rounding up, run on value - 1: for 100 the guesses go 99, 50, 26, 15,
    * 11, 10 and then stay at 10. Inputs 0 to 2 return 1, negatives 0.
    */
   static final int integerSqrt(long value) {
      if (value < 0L) return 0;
      if (value < 3L) return 1;
      long base;
      long estimate = base = value - 1L;
      for (long previous = 0L; estimate != previous; previous = estimate, estimate = estimate + base / previous + 1L >> 1) {}
      return (int) estimate;
   }

   /**
    * Frees the title image before loading the flag strip into slot 0, so both are not held at
    * once.
    */
   final void loadTeamImage() {
      sprites[1] = null;
      System.gc();
      loadImage(0, "team");
   }

   /**
    * Builds the table on first use, then folds in one byte at a time; masking after the xor keeps
    * the index in 0 to 255 even for negative bytes.
    */
   private final long crcUpdate(long crc, byte data[], int start, int end) {
      long value = crc;
      if (!crcReady) buildCrcTable();
      for (int i = start; i < end; i++) {
         value = crcTable[(int) ((value ^ data[i]) & 0xffL)] ^ value >> 8;
      }
      return value;
   }

   /**
    * Redraws the final score every 100 ms until fire is held; in single-match mode after a prompt,
    * cupReset also clears the game state.
    */
   final void showResultScreen() {
      resetFrameTimer();
      while (!isFirePressed() & !isKeyHeld(bindFire)) {
         clearScreen();
         drawScore(selectedTeams[0], selectedTeams[1], finalScore[0], finalScore[1]);
         drawSoftKeys(texts[37], "", confirmPrompt);
         flush();
         waitFrame(100);
      }
      if (cupReset) resetGameState();
      clearAllKeys();
   }
}
