/*
 * Provides the game's drawing, input, resource, text, sound, storage and projection helpers on one
 * MIDP canvas. All drawing goes through `brush` into an offscreen image; `flushFrame` asks for a
 * repaint, and `paint` copies that image centred on the real screen, then draws any queued texts
 * on top. `frameDelay` paces each frame and clears `canPaint` when the game runs behind, which
 * turns the drawing helpers into no-ops. `setScreenSize` must run before any drawing or font call,
 * `initTrigTables` before `cosine`, `sine` or projection, and `loadResourceIndex` before
 * `readFileBytes`. Key handlers fill boolean arrays that the game polls and clears.
 */
package Basketball;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class GameCanvas extends Canvas {

	int clipMaxY;
	int clipMinX;
	int anchorBottomCenter;
	int anchorCenter;
	int anchorTopCenter;
	int anchorBottomLeft;
	int anchorMiddleLeft;
	int anchorTopLeft;
	int anchorBottomRight;
	int anchorMiddleRight;
	int anchorTopRight;
	int clipMaxX;
	int clipMinY;
	/**
	 * Images by slot number. `drawSprite` loads the fixed slots listed in `loadSpriteById` on
	 * first use, and other slots must be filled with `loadSprite`.
	 */
	Image imgs[];
	int bufferSize;
	/**
	 * Together with `streamBytesRead` and `bufferPos`, maps the running byte count onto the 1 KB
	 * `streamBuffer` that `readByte` refills chunk by chunk.
	 */
	int streamBase;
	int streamBytesRead;
	Class resourceClass;
	int fillColor;
	int strokeColor;
	long frameTimeAccum;
	int offsetX;
	int offsetY;
	/**
	 * Cosine scaled by 128 for whole degrees 0..360, with index 360 repeating index 0; it is
	 * filled by `initTrigTables`.
	 */
	int cosT[];
	int progressValue;
	/**
	 * Slot of the sound last started by `playSound`. The value 0 means none, so slot 0 is never
	 * protected by priority.
	 */
	int playingSoundSlot;
	int currentLanguage;
	int fontHeightCache;
	Player soundPlayers[];
	/**
	 * Per-slot priority. A playing sound with a strictly higher value blocks a new one.
	 */
	int soundPriority[];
	InputStream soundStreams[];
	byte streamBuffer[];
	boolean streamEof;
	boolean needFullRepaint;
	int animFrame;
	boolean needsFlush;
	/**
	 * Parallel arrays of `textQueueSize` entries that hold one queued string each, with its screen
	 * position, colour, clip and font, for `drawQueuedTexts`.
	 */
	int textAnchors[];
	Font textFonts[];
	int textClipH[];
	int textClipW[];
	int textClipX[];
	int textClipY[];
	int textColors[];
	int textX[];
	int textY[];
	int textShadow[];
	String textStrings[];
	int frameHeight;
	int screenWidth;
	int screenHeight;
	InputStream inputStream;
	int keyDown;
	int keyLeft;
	int keyFire;
	int keyRight;
	int keySoftLeft;
	int keySoftRight;
	int keyUp;
	/**
	 * Held state for negative key codes, indexed by the code's magnitude. `keyState` covers codes
	 * 0..99.
	 */
	boolean negativeKeyState[];
	boolean keyState[];
	/**
	 * Countdown used by `typeText`. When it reaches 0, the next press of the same digit starts a
	 * new character instead of cycling the last one.
	 */
	int tapTimer;
	int lineCount;
	Font currentFont;
	int maxTextLength;
	int clipStackMax;
	int textQueueCount;
	int progressMax;
	int canvasWidth;
	int centerX;
	int canvasHeight;
	int centerY;
	String messages[];
	int fontHalfHeight;
	boolean usePalettedLoad;
	int lastTapKey;
	int languageCount;
	/**
	 * 32 RGB triples filled by `loadPalette` and written into PNG palettes when `usePalettedLoad`
	 * is set.
	 */
	public byte palette[] = new byte[96];
	boolean pauseFlag;
	boolean clearOnRelease;
	int globeScrollX;
	int globeScrollY;
	boolean largeScreen;
	int sinT[];
	int tabAnim;
	/**
	 * Volume gate for `playSound`. A value of 0 stops the current sound and refuses new ones.
	 */
	int masterVolume;
	int roundCorners;
	long frameStartTime;
	int fps;
	int bufferPos;
	int resourceSize;
	boolean showLoadProgress;
	VolumeControl volumeControls[];
	int frameWidth;
	int camOriginX;
	int projectedX;
	int frameX;
	int relativeX;
	int camOriginY;
	int projectedY;
	int frameY;
	int relativeY;
	int camOriginZ;
	int depth;
	int focalOffset;
	int screenOffsetX;
	int screenOffsetY;
	/**
	 * Lookup table for the reflected CRC-32 polynomial, built lazily by `crcUpdate`.
	 */
	private static long crcTable[] = new long[256];
	private boolean crcInitialized;
	int focalX;
	int focalY;
	int depthScale;
	/**
	 * Cleared by `frameDelay` when a frame overruns. Every drawing helper checks it, so a late
	 * frame is computed but not drawn.
	 */
	boolean canPaint;
	/**
	 * Saved clip rectangles for `pushClip` and `popClip`, with `clipStackMax` + 1 entries.
	 */
	int clipStackH[];
	int clipStackW[];
	int clipStackX[];
	int clipStackY[];
	Graphics brush;
	int fillBoxHeight;
	int quadPoints[];
	int clipStackTop;
	int textQueueSize;
	Image offscreen;
	/**
	 * One row per canvas scanline. Column 0 holds the x written by upward edges and column 1 the x
	 * written by downward edges, both filled by `rasterizeEdge`.
	 */
	int scanEdges[][];
	Random random;
	String resourceName;
	/**
	 * Index of the packed resource file read by `loadResourceIndex`: entry sizes, names and byte
	 * offsets at the same position in each array.
	 */
	int resourceSizes[];
	String resourceNames[];
	int resourceOffsets[];
	RecordStore recordStore;
	int fillBoxWidth;
	int fillBoxX;
	int fillBoxY;

	/**
	 * Sets default state only. No drawing is possible until `setScreenSize` creates the offscreen
	 * image and `brush`.
	 */
	GameCanvas() {
		usePalettedLoad = false;
		clearOnRelease = true;
		keyUp = getKeyCode(UP);
		keyDown = getKeyCode(DOWN);
		keyLeft = getKeyCode(LEFT);
		keyRight = getKeyCode(RIGHT);
		keyFire = getKeyCode(FIRE);
		// The soft keys use fixed negative codes rather than `getKeyCode`.
		keySoftLeft = -21;
		keySoftRight = -22;
		currentFont = null;
		roundCorners = 1;
		fontHeightCache = 8;
		fontHalfHeight = 4;
		largeScreen = false;
		showLoadProgress = false;
		pauseFlag = false;
		fps = 100;
		tabAnim = 0;
		progressMax = 0;
		progressValue = 0;
		clipStackTop = 0;
		clipStackMax = 5;
		// The stacks get one slot more than `clipStackMax`, because `pushClip` stops the top index
		// at `clipStackMax` and writes to that slot before clamping.
		clipStackX = new int[clipStackMax + 1];
		clipStackY = new int[clipStackMax + 1];
		clipStackW = new int[clipStackMax + 1];
		clipStackH = new int[clipStackMax + 1];
		globeScrollX = 0;
		globeScrollY = 0;
		streamBuffer = null;
		bufferSize = 1024;
		streamEof = false;
		bufferPos = 0;
		resourceSize = 0;
		streamBytesRead = 0;
		streamBase = 0;
		messages = new String[110];
		languageCount = 0;
		currentLanguage = 1;
		needFullRepaint = true;
		needsFlush = true;
		animFrame = 0;
		textQueueSize = 40;
		textStrings = new String[textQueueSize];
		textAnchors = new int[textQueueSize];
		textColors = new int[textQueueSize];
		textX = new int[textQueueSize];
		textY = new int[textQueueSize];
		textShadow = new int[textQueueSize];
		textClipX = new int[textQueueSize];
		textClipY = new int[textQueueSize];
		textClipW = new int[textQueueSize];
		textClipH = new int[textQueueSize];
		textFonts = new Font[textQueueSize];
		textQueueCount = 0;
		random = new Random();
		// There are 361 entries so that angle 360, which `cosine` and `sine` let through, is a
		// valid index.
		cosT = new int[361];
		sinT = new int[361];
		// Key codes from -99 to 99 are tracked. `keyPressed` and `keyReleased` ignore any others.
		keyState = new boolean[100];
		negativeKeyState = new boolean[100];
		imgs = new Image[512];
		resourceClass = getClass();
		tapTimer = 0;
		// Starts at a value that matches no digit, so the first digit pressed in `typeText` always
		// appends a new character.
		lastTapKey = 60;
		maxTextLength = 20;
		crcInitialized = false;
		// Ten sound slots. The stream, player, volume control and priority arrays are all indexed
		// by the same slot number.
		soundPriority = new int[10];
		soundStreams = new InputStream[10];
		volumeControls = new VolumeControl[10];
		soundPlayers = new Player[10];
		masterVolume = 50;
		playingSoundSlot = 0;
	}

	final int absValue(int i) {
		if (i > 0)
			return i;
		else
			return -i;
	}

	/**
	 * Appends `s` in the platform's default encoding as a new record. Any failure is swallowed,
	 * including a store that was never opened.
	 */
	final void saveRecord(String s) {
		byte bytes[] = s.getBytes();
		try {
			recordStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception exception) {
		}
	}

	/**
	 * Returns the lowest held non-negative code, else the negated lowest held negative code, else
	 * 0. A held key with code 0 also gives 0.
	 */
	final int firstPressedKey() {
		for (int i = 0; i < keyState.length; i++)
			if (keyState[i])
				return i;

		for (int j = 0; j < negativeKeyState.length; j++)
			if (negativeKeyState[j])
				return -j;

		return 0;
	}

	/**
	 * Turns a direction given as a cosine value `i` (scaled by 128) and a vertical sign `j` into
	 * degrees. It scans 0..180 for the first angle where `i - cosine` changes sign from its value
	 * at 0°. For example, i=0 and j=100 changes sign at 90° and gives 90, while j=-100 gives 270.
	 * It returns -1 when no change occurs, as for i above 128.
	 */
	final int findAngleTo(int i, int j) {
		int k = sign(i - cosine(0));
		for (int l = 0; l <= 180; l++)
			if (sign(i - cosine(l)) != k) {
				if (sign(j) == sign(sine(l)))
					return l;
				// The sign of `j` disagrees with this angle's sine, so the mirror angle below the
				// axis is used: 360 - l.
				return mod(-l, 360);
			}

		return -1;
	}

	/**
	 * An empty slot gives 0 rather than throwing. The value is cast to `short`.
	 */
	final short imageHeight(int i) {
		if (imgs[i] != null)
			return (short) imgs[i].getHeight();
		else
			return 0;
	}

	final short imageWidth(int i) {
		if (imgs[i] != null)
			return (short) imgs[i].getWidth();
		else
			return 0;
	}

	/**
	 * Standard CRC-32 over `data[i]` up to but excluding `data[j]`, starting from all ones and
	 * inverting the result, as PNG chunks need.
	 */
	private final long computeCrc(byte data[], int i, int j) {
		return crcUpdate(0xffffffffL, data, i, j) ^ 0xffffffffL;
	}

	// Multi-tap text entry on the number keys; left deletes, right adds a space
	public final String typeText(String s) {
		// `s1` is everything but the last character and `s4` is the last character. Cycling a key
		// replaces `s4`, and a new key appends after it.
		String s1 = "", s4 = "";
		int t = 0;
		// Stops `keyReleased` from clearing keys, so each press stays set until the branch below
		// consumes it with `clearKey`.
		clearOnRelease = false;
		t = s.length();
		if (t > 0) {
			s1 = s.substring(0, t - 1);
			s4 = s.substring(t - 1, t);
		}
		// Each call counts down, and after 10 calls with no digit `lastTapKey` is reset. The count
		// stops falling at -10.
		if (tapTimer > -10) {
			tapTimer--;
			if (tapTimer == 0)
				lastTapKey = -1;
		}
		if (isKeyHeld(KEY_NUM0)) {
			clearKey(KEY_NUM0);
			tapTimer = 10;
			// A different key from last time appends its first letter; the line below rebuilds the
			// same `s` from `s1` and `s4`.
			if (lastTapKey != 0) {
				lastTapKey = 0;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append(" ").toString();
			}
			// Repeated presses of 0 toggle the last character between a space and "0".
			if (s4.compareTo(" ") == 0)
				s = (new StringBuffer()).append(s1).append("0").toString();
			else
				s = (new StringBuffer()).append(s1).append(" ").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM1)) {
			clearKey(KEY_NUM1);
			tapTimer = 10;
			if (lastTapKey != 1) {
				lastTapKey = 1;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append(".").toString();
			}
			if (s4.compareTo(".") == 0)
				s = (new StringBuffer()).append(s1).append("1").toString();
			else if (s4.compareTo("1") == 0)
				s = (new StringBuffer()).append(s1).append(" ").toString();
			else
				s = (new StringBuffer()).append(s1).append(".").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM2)) {
			clearKey(KEY_NUM2);
			tapTimer = 10;
			if (lastTapKey != 2) {
				lastTapKey = 2;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("A").toString();
			}
			// Quick repeats of 2 step the last character A→B→C→2, then to a character given as an
			// octal escape, and anything else returns to A. So "" pressed four times gives "A",
			// "B", "C", "2".
			if (s4.compareTo("A") == 0)
				s = (new StringBuffer()).append(s1).append("B").toString();
			else if (s4.compareTo("B") == 0)
				s = (new StringBuffer()).append(s1).append("C").toString();
			else if (s4.compareTo("C") == 0)
				s = (new StringBuffer()).append(s1).append("2").toString();
			else if (s4.compareTo("2") == 0)
				s = (new StringBuffer()).append(s1).append("\307").toString();
			else
				s = (new StringBuffer()).append(s1).append("A").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM3)) {
			clearKey(KEY_NUM3);
			tapTimer = 10;
			if (lastTapKey != 3) {
				lastTapKey = 3;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("D").toString();
			}
			if (s4.compareTo("D") == 0)
				s = (new StringBuffer()).append(s1).append("E").toString();
			else if (s4.compareTo("E") == 0)
				s = (new StringBuffer()).append(s1).append("F").toString();
			else if (s4.compareTo("F") == 0)
				s = (new StringBuffer()).append(s1).append("3").toString();
			else
				s = (new StringBuffer()).append(s1).append("D").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM4)) {
			clearKey(KEY_NUM4);
			tapTimer = 10;
			if (lastTapKey != 4) {
				lastTapKey = 4;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("G").toString();
			}
			if (s4.compareTo("G") == 0)
				s = (new StringBuffer()).append(s1).append("H").toString();
			else if (s4.compareTo("H") == 0)
				s = (new StringBuffer()).append(s1).append("I").toString();
			else if (s4.compareTo("I") == 0)
				s = (new StringBuffer()).append(s1).append("4").toString();
			else
				s = (new StringBuffer()).append(s1).append("G").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM5)) {
			clearKey(KEY_NUM5);
			tapTimer = 10;
			if (lastTapKey != 5) {
				lastTapKey = 5;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("J").toString();
			}
			if (s4.compareTo("J") == 0)
				s = (new StringBuffer()).append(s1).append("K").toString();
			else if (s4.compareTo("K") == 0)
				s = (new StringBuffer()).append(s1).append("L").toString();
			else if (s4.compareTo("L") == 0)
				s = (new StringBuffer()).append(s1).append("5").toString();
			else
				s = (new StringBuffer()).append(s1).append("J").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM6)) {
			clearKey(KEY_NUM6);
			tapTimer = 10;
			if (lastTapKey != 6) {
				lastTapKey = 6;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("M").toString();
			}
			if (s4.compareTo("M") == 0)
				s = (new StringBuffer()).append(s1).append("N").toString();
			else if (s4.compareTo("N") == 0)
				s = (new StringBuffer()).append(s1).append("O").toString();
			else if (s4.compareTo("O") == 0)
				s = (new StringBuffer()).append(s1).append("6").toString();
			else if (s4.compareTo("6") == 0)
				s = (new StringBuffer()).append(s1).append("\321").toString();
			else
				s = (new StringBuffer()).append(s1).append("M").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM7)) {
			clearKey(KEY_NUM7);
			tapTimer = 10;
			if (lastTapKey != 7) {
				lastTapKey = 7;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("P").toString();
			}
			if (s4.compareTo("P") == 0)
				s = (new StringBuffer()).append(s1).append("Q").toString();
			else if (s4.compareTo("Q") == 0)
				s = (new StringBuffer()).append(s1).append("R").toString();
			else if (s4.compareTo("R") == 0)
				s = (new StringBuffer()).append(s1).append("S").toString();
			else if (s4.compareTo("S") == 0)
				s = (new StringBuffer()).append(s1).append("7").toString();
			else
				s = (new StringBuffer()).append(s1).append("P").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM8)) {
			clearKey(KEY_NUM8);
			tapTimer = 10;
			if (lastTapKey != 8) {
				lastTapKey = 8;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("T").toString();
			}
			if (s4.compareTo("T") == 0)
				s = (new StringBuffer()).append(s1).append("U").toString();
			else if (s4.compareTo("U") == 0)
				s = (new StringBuffer()).append(s1).append("V").toString();
			else if (s4.compareTo("V") == 0)
				s = (new StringBuffer()).append(s1).append("8").toString();
			else
				s = (new StringBuffer()).append(s1).append("T").toString();
			return s;
		}
		if (isKeyHeld(KEY_NUM9)) {
			clearKey(KEY_NUM9);
			tapTimer = 10;
			if (lastTapKey != 9) {
				lastTapKey = 9;
				s = (new StringBuffer()).append(s1).append(s4).toString();
				return (new StringBuffer()).append(s).append("W").toString();
			}
			if (s4.compareTo("W") == 0)
				s = (new StringBuffer()).append(s1).append("X").toString();
			else if (s4.compareTo("X") == 0)
				s = (new StringBuffer()).append(s1).append("Y").toString();
			else if (s4.compareTo("Y") == 0)
				s = (new StringBuffer()).append(s1).append("Z").toString();
			else if (s4.compareTo("Z") == 0)
				s = (new StringBuffer()).append(s1).append("9").toString();
			else
				s = (new StringBuffer()).append(s1).append("W").toString();
			return s;
		}
		// Left deletes the last character. A one-character or empty string becomes "".
		if (isKeyHeld(keyLeft)) {
			clearKey(keyLeft);
			lastTapKey = -1;
			if (t > 1) {
				s = s.substring(0, t - 1);
				return s;
			} else {
				return "";
			}
		}
		// Right appends one space, taken from the padded string and cut to length t+1, but only
		// while the text is shorter than `maxTextLength`.
		if (isKeyHeld(keyRight)) {
			clearKey(keyRight);
			lastTapKey = -1;
			if (t < maxTextLength)
				return (new StringBuffer()).append(s)
						.append("                          ").toString().substring(0, t + 1);
		}
		return s;
	}

	/**
	 * Fills the whole offscreen canvas with black and leaves the clip covering all of it.
	 */
	final void clearBuffer() {
		if (canPaint) {
			brush.setClip(0, 0, canvasWidth, canvasHeight);
			brush.setColor(0, 0, 0);
			brush.fillRect(0, 0, canvasWidth, canvasHeight);
		}
	}

	final void closeRecords() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Resets the shared stream state whether or not `close` succeeds, so the next `openResource`
	 * starts from byte 0.
	 */
	final void releaseStream() {
		try {
			inputStream.close();
			streamEof = false;
		} catch (IOException ioexception) {
		}
		streamEof = false;
		streamBuffer = null;
		bufferPos = 0;
		streamBytesRead = 0;
		streamBase = 0;
		System.gc();
	}

	/**
	 * Wraps the angle into 0..360 first. A negative angle goes through `mod`, so cosine(-90) reads
	 * `cosT[270]`, and 450 becomes 90. Exactly 360 is kept and is a valid index.
	 */
	final int cosine(int i) {
		if (i > 360)
			i %= 360;
		else if (i < 0)
			i = mod(i, 360);
		return cosT[i];
	}

	final void deleteStore(String s) {
		try {
			RecordStore.deleteRecordStore(s);
		} catch (Exception exception) {
		}
	}

	final boolean isDownPressed() {
		return isKeyHeld(keyDown);
	}

	/**
	 * Mode 1 is a wipe to colour (j,k,l). It draws a grid of 1-pixel lines every 4 pixels,
	 * shifting it by one pixel on each of four passes, then fills solid. Each step is shown for
	 * 125 ms. Other modes only reset the frame timer.
	 */
	final void fillPattern(int i, int j, int k, int l) {
		canPaint = true;
		resetFrameTimer();
		if (i == 1) {
			brush.setColor(j, k, l);
			for (j = 0; j <= 3; j++) {
				canPaint = true;
				// `canPaint` is forced true before each pass, so a slow frame cannot suppress part
				// of the wipe. The colour parameters are reused as loop counters only after
				// `setColor` has consumed them.
				for (k = j; k <= canvasHeight; k += 4)
					brush.drawRect(0, k, canvasWidth, 1);

				for (k = j; k <= canvasWidth; k += 4)
					brush.drawRect(k, 0, 1, canvasHeight);

				flushFrame();
				frameDelay(125);
			}

			canPaint = true;
			brush.fillRect(0, 0, canvasWidth, canvasHeight);
			flushFrame();
			frameDelay(125);
		}
		resetFrameTimer();
	}

	/**
	 * Opens the lower-cased resource into `inputStream` with a fresh buffer, and reports whether
	 * it exists. It does not reset the read counters; `openResource` does that.
	 */
	final boolean loadResource(String s) {
		streamBuffer = null;
		inputStream = null;
		System.gc();
		streamBuffer = new byte[bufferSize];
		inputStream = (getClass()).getResourceAsStream(s.toLowerCase());
		if (inputStream != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the whole resource only to count its bytes, then closes it. It returns 0 for a missing
	 * resource, a read error or an empty file, which `openResource` treats alike.
	 */
	final int readResourceSize(String s) {
		int i = -2;
		int j = 0;
		streamBuffer = null;
		inputStream = null;
		System.gc();
		streamBuffer = new byte[bufferSize];
		inputStream = (getClass()).getResourceAsStream(s.toLowerCase());
		if (inputStream == null) {
			return 0;
		}
		try {
			// Stops on end of stream (-1) or on a read that returns 0 bytes.
			while ((i != -1) & (i != 0))
				if ((i = inputStream.read(streamBuffer)) != -1)
					j += i;
			inputStream.close();
		} catch (IOException ioexception) {
			inputStream = null;
			return 0;
		}
		return j;
	}

	// On large screens the text is queued and drawn over the copied frame in paint()
	final void drawTextAligned(int shadow, int x, int y, String s, int align) {
		if (!canPaint)
			return;
		// Alignment 1 anchors left, 0 centres and -1 anchors right. Any other value leaves anchor
		// 0, which MIDP draws like top-left. The y passed in is the text's vertical centre, so
		// half the font height is subtracted.
		int anchor = 0;
		if (align == 1)
			anchor = Graphics.TOP | Graphics.LEFT;
		if (align == 0)
			anchor = Graphics.TOP | Graphics.HCENTER;
		if (align == -1)
			anchor = Graphics.TOP | Graphics.RIGHT;
		if (!largeScreen) {
			brush.drawString(s, x, y - fontHalfHeight, anchor);
			return;
		}
		// Only texts whose centre line lies between -15 and `canvasHeight` are queued. On small
		// screens the `shadow` flag has no effect because the text is drawn directly.
		if ((y < canvasHeight) & (y > -15)) {
			textShadow[textQueueCount] = shadow;
			// Queued positions and clips are shifted by the screen offset, because `paint` draws
			// them with the screen's `Graphics` rather than into the offscreen image.
			textX[textQueueCount] = x + offsetX;
			textY[textQueueCount] = y + offsetY - fontHalfHeight;
			textStrings[textQueueCount] = s;
			textAnchors[textQueueCount] = anchor;
			textColors[textQueueCount] = brush.getColor();
			textClipX[textQueueCount] = brush.getClipX() + offsetX;
			textClipY[textQueueCount] = brush.getClipY() + offsetY;
			textClipW[textQueueCount] = brush.getClipWidth();
			textClipH[textQueueCount] = brush.getClipHeight();
			textFonts[textQueueCount] = currentFont;
			textQueueCount++;
			// When the queue is full, the last slot is overwritten by each later text.
			if (textQueueCount >= textQueueSize)
				textQueueCount = textQueueSize - 1;
		}
	}

	/**
	 * Fills the table entries strictly between seed angles `i` and `j` by linear interpolation
	 * with integer division. Between 0 (128) and 22 (117), entry 11 becomes 128 + (-11·11)/22 =
	 * 123.
	 */
	final void interpolateAngles(int i, int j) {
		int l = cosT[i];
		int i1 = cosT[j];
		int j1 = sinT[i];
		int k1 = sinT[j];
		int m = j - i;
		for (int n = i + 1; n < j; n++) {
			cosT[n] = l + (i1 - l) * (n - i) / m;
			sinT[n] = j1 + (k1 - j1) * (n - i) / m;
		}
	}

	/**
	 * Counts the bytes of the resource as named, without lower-casing, in 4 KB reads. Any
	 * exception, including one from a missing resource, gives -1.
	 */
	public final int getResourceLength(String s) {
		DataInputStream datainputstream = new DataInputStream(resourceClass
				.getResourceAsStream(s));
		int j = 0;
		byte buffer[] = new byte[4096];
		try {
			int k;
			while ((k = datainputstream.read(buffer)) > 0)
				j += k;
			datainputstream.close();
			datainputstream = null;
		} catch (Exception exception) {
			try {
				datainputstream.close();
			} catch (Exception closeException) {
			}
			return -1;
		}
		return j;
	}

	/**
	 * Returns the 1-based field `i` of `s` split on `c`. For example, getField("10 20 30", 2, ' ')
	 * gives "20", and field 3 runs to the end to give "30". Index -1 returns `s` unchanged, while
	 * 0 or an index past the last field gives "".
	 */
	final String getField(String s, int i, char c) {
		int j = 0;
		int k = 0;
		if (i == -1)
			return s;
		for (int l = 0; l < s.length(); l++)
			if ((s.charAt(l) == c) | (l == s.length() - 1)) {
				if (i != ++j)
					k = l + 1;
				else if (l == s.length() - 1)
					return s.substring(k, l + 1);
				else
					return s.substring(k, l);
			}

		return "";
	}

	/**
	 * Replays the texts queued by `drawTextAligned` onto the screen, each with its saved font,
	 * clip and colour.
	 */
	final void drawQueuedTexts(Graphics g) {
		for (int i = 0; i < textQueueCount; i++) {
			g.setFont(textFonts[i]);
			g.setClip(textClipX[i], textClipY[i], textClipW[i],
					textClipH[i]);
			// The shadow is the same string in black, one pixel down and right, drawn first so the
			// coloured text lies on top.
			if (textShadow[i] == 1) {
				g.setColor(0);
				g.drawString(textStrings[i], textX[i] + 1,
						textY[i] + 1, textAnchors[i]);
			}
			g.setColor(textColors[i]);
			g.drawString(textStrings[i], textX[i], textY[i],
					textAnchors[i]);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Sizes the offscreen canvas to the requested `i`×`j`, shrunk to the real screen if needed. It
	 * centres the canvas with `offsetX` and `offsetY`, creates `brush` and a default font, and
	 * resets camera and anchor values. It must run before drawing.
	 */
	final void setScreenSize(int i, int j) {
		canvasWidth = i;
		canvasHeight = j;
		screenWidth = getWidth();
		screenHeight = getHeight();
		if ((screenWidth == 176) | (screenHeight == 208))
			largeScreen = true;
		if (screenHeight == 146)
			screenHeight = 160;
		// The canvas never exceeds the screen. A smaller canvas is centred, so a 176×208 request
		// on a 240×320 screen gives offsets 32 and 56.
		if (screenWidth <= canvasWidth) {
			canvasWidth = (short) screenWidth;
		}
		if (screenHeight <= canvasHeight) {
			canvasHeight = (short) screenHeight;
		}
		offsetX = screenWidth - canvasWidth >> 1;
		offsetY = screenHeight - canvasHeight >> 1;
		clipMinX = 0;
		clipMaxX = canvasWidth;
		clipMinY = 0;
		clipMaxY = canvasHeight;
		offscreen = null;
		offscreen = Image.createImage(canvasWidth, canvasHeight);
		brush = offscreen.getGraphics();
		setFontStyle(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		random.setSeed(System.currentTimeMillis());
		centerX = canvasWidth >> 1;
		centerY = canvasHeight >> 1;
		needFullRepaint = true;
		needsFlush = true;
		textQueueCount = 0;
		// Default camera used by both projection methods. With these values the world origin
		// projects 76 pixels below `screenOffsetY` in `projectPoint`.
		camOriginX = 0;
		camOriginY = 2000;
		camOriginZ = -1000;
		focalX = 1000;
		focalY = 1000;
		depthScale = 70;
		focalOffset = 8500;
		screenOffsetX = -1 + centerX;
		screenOffsetY = -5 + centerY;
		anchorTopLeft = Graphics.TOP | Graphics.LEFT;
		anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
		anchorTopRight = Graphics.TOP | Graphics.RIGHT;
		anchorMiddleLeft = Graphics.VCENTER | Graphics.LEFT;
		anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
		anchorMiddleRight = Graphics.VCENTER | Graphics.RIGHT;
		anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
		anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
		anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
		// Only the first 20 of the 40 queue font slots are primed here. Later entries get their
		// font when `drawTextAligned` queues them.
		for (j = 0; j < 20; j++)
			textFonts[j] = currentFont;

		// Has `canvasHeight` + 2 rows because `rasterizeEdge` may write row `canvasHeight` itself.
		scanEdges = new int[canvasHeight + 2][2];
		quadPoints = new int[16];
	}

	/**
	 * Seeds 17 exact values at roughly 22.5° steps, scaled by 128, with 360 equal to 0, then
	 * interpolates the 16 gaps between them. The result is a coarse piecewise-linear table.
	 */
	final void initTrigTables() {
		cosT[0] = 128;
		cosT[22] = 117;
		cosT[45] = 89;
		cosT[68] = 47;
		cosT[90] = 0;
		cosT[112] = -47;
		cosT[135] = -89;
		cosT[158] = -117;
		cosT[180] = -128;
		cosT[202] = -117;
		cosT[225] = -89;
		cosT[248] = -47;
		cosT[270] = 0;
		cosT[292] = 47;
		cosT[315] = 89;
		cosT[338] = 117;
		cosT[360] = 128;
		sinT[0] = 0;
		sinT[22] = 47;
		sinT[45] = 89;
		sinT[68] = 117;
		sinT[90] = 128;
		sinT[112] = 117;
		sinT[135] = 89;
		sinT[158] = 47;
		sinT[180] = 0;
		sinT[202] = -47;
		sinT[225] = -89;
		sinT[248] = -117;
		sinT[270] = -128;
		sinT[292] = -117;
		sinT[315] = -89;
		sinT[338] = -47;
		sinT[360] = 0;
		interpolateAngles(0, 22);
		interpolateAngles(22, 45);
		interpolateAngles(45, 68);
		interpolateAngles(68, 90);
		interpolateAngles(90, 112);
		interpolateAngles(112, 135);
		interpolateAngles(135, 158);
		interpolateAngles(158, 180);
		interpolateAngles(180, 202);
		interpolateAngles(202, 225);
		interpolateAngles(225, 248);
		interpolateAngles(248, 270);
		interpolateAngles(270, 292);
		interpolateAngles(292, 315);
		interpolateAngles(315, 338);
		interpolateAngles(338, 360);
	}

	/**
	 * Streams text resource `s` into `as` from index `k`, splitting any line wider than `l` pixels
	 * with `breakLine`. When the stored index reaches `i`, it stops and returns field `j` of that
	 * line split on '#'. An `i` of -1 never matches, so the whole file is loaded and "" is
	 * returned. `lineCount` receives the stopping index.
	 */
	final String wrapText(String s, int i, int j, String as[], int k, int l) {
		openResource(s);
		int i1 = k;
		while (!streamEof) {
			String s1 = readLine();
			// Keeps every line except an empty one read at end of file. This stops a trailing line
			// break from adding a blank entry.
			if (!streamEof | (s1.length() > 0)) {
				String s3 = s1;
				// Each split stores the fitting prefix and continues with the remainder. `as` must
				// have room for all wrapped lines.
				while (stringWidth(s3) > l) {
					as[i1] = breakLine(s3, l);
					s3 = s3.substring(as[i1].length(), s3.length());
					i1++;
				}

				as[i1] = s3;
				if (i == i1) {
					releaseStream();
					lineCount = i1;
					return getField(as[i1], j, '#');
				}
				i1++;
			}
		}
		releaseStream();
		lineCount = i1;
		return "";
	}

	final void resetFrameTimer() {
		frameStartTime = System.currentTimeMillis();
		frameTimeAccum = 0L;
		canPaint = true;
	}

	/**
	 * Shows `s`.png from the packed file for `i` milliseconds. The image opens from a horizontal
	 * line at `centerY`: the upper half grows upward and a wobbling reflection grows below.
	 */
	final void showSplash(String s, int i) {
		byte pngBytes[];
		Image image = null;
		if ((pngBytes = readFileBytes((new StringBuffer()).append(s).append(".png")
				.toString())) != null)
			try {
				image = Image.createImage(pngBytes, 0, pngBytes.length);
			} catch (Exception exception) {
			}
		long l = System.currentTimeMillis();
		int i1 = centerX - image.getWidth() / 2;
		int j1 = centerY;
		brush.setColor(0, 0, 0);
		brush.fillRect(0, 0, canvasWidth, canvasHeight);
		do {
			int elapsed = (int) (System.currentTimeMillis() - l);
			// Shifting left then right by 10 keeps the low 22 bits of the elapsed time. It is then
			// capped at 1000, which brings the revealed height to about 98% of the image, since
			// 1000/1024.
			int progress = elapsed << 10 >> 10;
			if (progress > 1000)
				progress = 1000;
			// Revealed height in pixels: for example, an image 64 high after 500 ms gives
			// 64·500>>10 = 31.
			int k = image.getHeight() * progress >> 10;
			brush.fillRect(0, j1 - k, canvasWidth, (k << 1) + 2);
			brush.setClip(0, j1 - k, canvasWidth, k);
			brush.drawImage(image, i1, j1 - k, Graphics.TOP | Graphics.LEFT);
			// the mirrored half wobbles line by line
			for (int k1 = 0; k1 < k; k1 += 2) {
				// The reflection draws every second row only. Row j1+k1 shows image row k−k1−1, so
				// lower screen rows take higher image rows, mirroring the top half.
				brush.setClip(0, j1 + k1, canvasWidth, 1);
				// The divisor falls from 20 toward 4 as k1 nears k, so the sideways wobble of up
				// to 128/divisor pixels grows further from the centre line.
				brush.drawImage(image, i1 + cosine(((elapsed >> 2) + (k1 << 7)) % 360)
						/ (20 - (k1 << 4) / k), j1 - k + (k1 << 1) + 1, Graphics.TOP | Graphics.LEFT);
			}

			brush.setClip(0, 0, canvasWidth, canvasHeight);
			flushFrame();
		} while (System.currentTimeMillis() - l < i);
		System.gc();
	}

	/**
	 * Positive codes read `keyState`, negative codes read `negativeKeyState` by magnitude, and 0
	 * is never held. Codes must lie within -99..99.
	 */
	final boolean isKeyHeld(int i) {
		if (i > 0)
			return keyState[i];
		if (i < 0)
			return negativeKeyState[-i];
		else
			return false;
	}

	/**
	 * A non-null stream marks a loaded slot. `loadSound` closes the stream but keeps the
	 * reference, so this release still runs.
	 */
	final void releasePlayer(int i) {
		if (soundStreams[i] != null)
			try {
				stopPlayer(i);
				soundPlayers[i].deallocate();
				soundPlayers[i].close();
				soundPlayers[i] = null;
				soundStreams[i].close();
				soundStreams[i] = null;
			} catch (IOException ioexception) {
			}
	}

	final boolean isLeftPressed() {
		return isKeyHeld(keyLeft);
	}

	/**
	 * Reads bytes through `readByte` up to a CR or LF, at most 512 bytes, and returns them in the
	 * default encoding. A read result of -1 or 0 ends the line and sets `streamEof`.
	 */
	final String readLine() {
		byte lineBytes[] = new byte[512];
		int i = 0;
		char c = '\0';
		int j = 0;
		// The loop stops on a line break, end of stream or a 0 byte. Because `readByte` returns
		// signed bytes, a data byte of 0xFF also reads as -1.
		for (j = -2; (c != '\n') && (c != '\r') && ((j != -1) & (j != 0));) {
			if ((j = readByte()) == -1 | (j == 0))
				streamEof = true;
			if ((c = (char) (byte) j) != '\n' && c != '\r' && j != -1
					&& j != 0)
				lineBytes[i++] = (byte) j;
		}

		// Consumes one more byte after the terminator, which takes the second byte of a CR LF
		// pair.
		j = readByte();
		return new String(lineBytes, 0, i);
	}

	/**
	 * Loads "/pics/" + `s` + ".png" into slot `i`, first freeing any old image.
	 */
	final void loadSprite(int i, String s) {
		s = (new StringBuffer()).append("/pics/").append(s).toString();
		if (imgs[i] != null) {
			imgs[i] = null;
			System.gc();
		}
		try {
			// The normal path tries the lower-cased path in the jar first. On an `IOException` it
			// falls back to the packed file through `readFileBytes`, which ignores the directory
			// part.
			if (!usePalettedLoad)
				try {
					imgs[i] = Image.createImage((new StringBuffer()).append(
							s.toLowerCase()).append(".png").toString());
				} catch (IOException ioexception) {
					byte pngBytes[];
					if ((pngBytes = readFileBytes((new StringBuffer()).append(s)
							.append(".png").toString())) != null)
						try {
							imgs[i] = Image.createImage(pngBytes, 0, pngBytes.length);
						} catch (Exception exception) {
						}
				}
			else
				loadPalettedSprite(i, (new StringBuffer()).append(
						s.toLowerCase()).append(".png").toString(), palette);
		} catch (Exception loadException) {
		}
		if (showLoadProgress)
			drawProgressBar("", true);
	}

	/**
	 * Fills slot `i` with the PNG recoloured by `newPalette`. Slot `i` ends up null when
	 * `createPalettedImage` fails.
	 */
	final Image loadPalettedSprite(int i, String s, byte newPalette[]) {
		imgs[i] = createPalettedImage(s, newPalette);
		return imgs[i];
	}

	// Replaces the PLTE chunk of a PNG with the given palette and fixes its CRC
	final Image createPalettedImage(String s, byte newPalette[]) {
		byte data[];
		int i = 0;
		// Prefers a jar resource, read whole using the length from `getResourceLength`. A missing
		// resource falls back to the packed file.
		if (!loadResource(s)) {
			if ((data = readFileBytes(s)) == null)
				return null;
			i = data.length;
		} else {
			releaseStream();
			if ((i = getResourceLength(s)) == -1)
				return null;
			DataInputStream datainputstream = new DataInputStream(resourceClass
					.getResourceAsStream(s));
			data = new byte[i];
			try {
				datainputstream.readFully(data);
				datainputstream.close();
			} catch (Exception exception) {
				try {
					datainputstream.close();
				} catch (Exception closeException) {
				}
				return null;
			}
		}
		// Searches for the bytes 'P','L','T','E'. On each step it first takes the two bytes before
		// the current position as the low 16 bits of a chunk length, so when the tag matches,
		// `paletteEntries` is that length divided by 3.
		int j = 0, p = 0, paletteEntries = 0;
		for (p = 0; p < data.length && j < 4; p++) {
			if (p > 1)
				paletteEntries = ((data[p - 1] & 0xff) + ((data[p - 2] & 0xff) << 8)) / 3;
			j = 0;
			if (data[p] == 80) {
				j++;
				if (data[++p] == 76) {
					j++;
					if (data[++p] == 84) {
						j++;
						if (data[++p] == 69)
							j++;
					}
				}
			}
		}

		// After a match, `p` points just past the tag, at the first palette byte. A length of 48
		// gives 16 entries.
		int start = p;
		if (j < 4)
			System.out
					.println((new StringBuffer())
							.append("Error, file ")
							.append(s)
							.append(
									" doesn't contain a palette!").toString());
		else
			for (int k = 0; k < newPalette.length && k / 3 < paletteEntries; k += 3) {
				data[p] = newPalette[k];
				p++;
				data[p] = newPalette[k + 1];
				p++;
				data[p] = newPalette[k + 2];
				p++;
			}

		// The PNG chunk CRC covers the 4-byte type plus the data, from `start`-4 up to the end of
		// the palette. It is written big-endian right after the data.
		long crc = computeCrc(data, start - 4, start + paletteEntries * 3);
		int crcPos = start + paletteEntries * 3;
		data[crcPos] = (byte) ((crc & ~0xffffffL) >> 24);
		data[crcPos + 1] = (byte) ((crc & 0xff0000L) >> 16);
		data[crcPos + 2] = (byte) ((crc & 0xff00L) >> 8);
		data[crcPos + 3] = (byte) (crc & 0xffL);
		Image image;
		try {
			image = Image.createImage(data, 0, i);
		} catch (Exception imageException) {
			return null;
		}
		System.gc();
		return image;
	}

	/**
	 * Restores the last saved clip. Popping an empty stack reapplies slot 0 instead of going
	 * negative.
	 */
	final void popClip() {
		clipStackTop--;
		if (clipStackTop < 0)
			clipStackTop = 0;
		brush.setClip(clipStackX[clipStackTop], clipStackY[clipStackTop],
				clipStackW[clipStackTop], clipStackH[clipStackTop]);
	}

	/**
	 * Format: two ignored lines, a count line, then one "r g b" line per entry in decimal. The
	 * count must not exceed 32, the size of `palette`. A malformed number stops the loading but
	 * keeps the entries already read.
	 */
	final void loadPalette(String s) {
		openResource(s);
		readLine();
		readLine();
		try {
			int i = Integer.parseInt(readLine());
			for (int j = 0; j < i; j++) {
				String s1 = readLine();
				int k = Integer.parseInt(getField(s1, 1, ' '));
				int l = Integer.parseInt(getField(s1, 2, ' '));
				int i1 = Integer.parseInt(getField(s1, 3, ' '));
				palette[j * 3 + 0] = (byte) k;
				palette[j * 3 + 1] = (byte) l;
				palette[j * 3 + 2] = (byte) i1;
			}

		} catch (NumberFormatException numberformatexception) {
		}
		releaseStream();
	}

	/**
	 * `s1` is the content type passed to `Manager.createPlayer`. The player is realized and its
	 * volume control looked up. Any failure leaves the slot partly filled and is ignored.
	 */
	final void loadSound(int i, String s, String s1) {
		if (soundStreams[i] != null) {
			releasePlayer(i);
		}
		try {
			soundStreams[i] = (getClass()).getResourceAsStream(s.toLowerCase());
			soundPlayers[i] = Manager.createPlayer(soundStreams[i], s1);
			soundPlayers[i].realize();
			volumeControls[i] = (VolumeControl) soundPlayers[i]
					.getControl("VolumeControl");
			// After `realize` the stream is closed, but the reference is kept. `releasePlayer`
			// checks that reference.
			soundStreams[i].close();
		} catch (Exception exception) {
		}
	}

	/**
	 * Mathematical modulo in 0..j-1 for positive `j`. For example, mod(-90, 360) gives -90 - 0 =
	 * -90 and then +360 = 270. A `j` of 0 returns 0 instead of throwing.
	 */
	final int mod(int i, int j) {
		if (j == 0)
			return 0;
		i -= i / j * j;
		if (i < 0)
			i += j;
		return i;
	}

	/**
	 * Overwrites record id `i` and returns false on any failure, such as a missing id or an
	 * unopened store.
	 */
	final boolean writeRecord(String s, int i) {
		byte bytes[] = s.getBytes();
		try {
			recordStore.setRecord(i, bytes, 0, bytes.length);
			return true;
		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * The left soft key counts as fire too, which is why `clearFireKeys` clears both.
	 */
	final boolean isFirePressed() {
		return (isKeyHeld(keyFire)) | (isKeyHeld(keySoftLeft));
	}

	/**
	 * Creates the store if it does not exist. On failure `recordStore` keeps its previous value.
	 */
	final void openRecordStore(String s) {
		try {
			recordStore = RecordStore.openRecordStore(s, true);
		} catch (Exception exception) {
		}
	}

	/**
	 * Prepares `inputStream` for `readByte` and `readLine` and resets all read counters. The
	 * resource is opened twice: once to measure it, once to read it. An empty or missing resource
	 * returns false.
	 */
	final boolean openResource(String s) {
		streamEof = false;
		streamBytesRead = 0;
		bufferPos = 0;
		streamBase = 0;
		inputStream = null;
		resourceSize = readResourceSize(s.toLowerCase());
		if (resourceSize == 0)
			return false;
		inputStream = (getClass()).getResourceAsStream(s.toLowerCase());
		if (inputStream == null) {
			return false;
		}
		streamBuffer = null;
		streamBuffer = new byte[bufferSize];
		if (inputStream == null)
			return false;
		return true;
	}

	/**
	 * `k` is the volume and `l` the loop count passed to `Player.setLoopCount`. It returns whether
	 * slot `i` started.
	 */
	final boolean playSound(int i, int j, int k, int l) {
		if (soundPlayers[i] == null)
			return false;
		// With the master volume at 0, any current sound is stopped and nothing plays.
		if (masterVolume == 0) {
			if (playingSoundSlot != 0 && soundPlayers[playingSoundSlot] != null
					&& isPlaying(playingSoundSlot))
				stopPlayer(playingSoundSlot);
			playingSoundSlot = 0;
			return false;
		}
		// Another slot that is still playing blocks this one only if its priority is strictly
		// higher; otherwise it is stopped. For example, priority 2 playing blocks a new priority
		// 1, but not another 2.
		if (playingSoundSlot > 0 && playingSoundSlot != i
				&& soundPlayers[playingSoundSlot] != null
				&& isPlaying(playingSoundSlot)) {
			if (soundPriority[playingSoundSlot] > soundPriority[i])
				return false;
			stopPlayer(playingSoundSlot);
			playingSoundSlot = 0;
		}
		try {
			// Replaying the current slot stops it first, so `start` begins again instead of
			// continuing.
			if (i == playingSoundSlot && soundPlayers[i] != null
					&& isPlaying(i))
				stopPlayer(i);
			setVolume(i, k);
			soundPlayers[i].setLoopCount(l);
			soundPlayers[i].start();
			playingSoundSlot = i;
			return true;
		} catch (Exception exception) {
			playingSoundSlot = 0;
			return false;
		}
	}

	// 400 is Player.STARTED
	final boolean isPlaying(int i) {
		return ((soundPlayers[i].getState() == Player.STARTED) & i == playingSoundSlot);
	}

	/**
	 * Tries the lazy loader for a missing image even when `canPaint` is false. A failed draw, such
	 * as with a null image, is swallowed.
	 */
	final void drawSprite(int i, int j, int k, int l) {
		if (imgs[i] == null)
			try {
				loadSpriteById(i);
			} catch (Exception exception) {
			}
		if (canPaint)
			try {
				brush.drawImage(imgs[i], j, k, l);
			} catch (Exception drawException) {
			}
	}

	// Small 15x10 flag icons, with an optional drop shadow offset
	final void drawIcon(int flag, int x, int y, int shadow) {
		if (!canPaint)
			return;
		// The caller's colour is saved and restored at the end, because each pattern changes it.
		int i1 = brush.getColor();
		if (shadow != 0) {
			brush.setColor(100, 100, 100);
			drawPrimitive(2, x + shadow, y + shadow, 15, 10);
		}
		// Pattern 0 is a grey outlined box; patterns 1..34 are fixed designs. Any other value
		// draws only the shadow.
		if (flag == 0) {
			brush.setColor(80, 80, 80);
			drawPrimitive(2, x, y, 14, 9);
			brush.setColor(128, 128, 128);
			drawPrimitive(1, x, y, 14, 9);
		}
		if (flag == 1) {
			brush.setColor(225, 0, 0);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			for (int j1 = 0; j1 < 10; j1 += 2)
				drawPrimitive(0, x, y + j1, x + 15, y + j1);

			brush.setColor(0, 0, 225);
			drawPrimitive(2, x, y, 5, 5);
		} else if (flag == 2) {
			brush.setColor(0, 190, 0);
			drawPrimitive(2, x, y, 5, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(255, 0, 0);
			drawPrimitive(2, x + 10, y, 5, 10);
		} else if (flag == 3) {
			brush.setColor(250, 250, 250);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(0, 0, 225);
			drawPrimitive(2, x, y + 1, 15, 2);
			drawPrimitive(2, x, y + 7, 15, 2);
			drawPrimitive(0, x + 5, y + 4, x + 9, y + 4);
			drawPrimitive(0, x + 7, y + 2, x + 7, y + 6);
			drawPrimitive(0, x + 5, y + 5, x + 9, y + 5);
		} else if (flag == 4) {
			brush.setColor(0, 225, 0);
			drawPrimitive(2, x, y, 5, 10);
			brush.setColor(250, 250, 250);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x + 10, y, 5, 10);
			brush.setColor(190, 190, 0);
			drawPrimitive(2, x + 6, y + 3, 3, 4);
		} else if (flag == 5) {
			brush.setColor(200, 0, 0);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x + 5, y, 2, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 6) {
			brush.setColor(0, 0, 0);
			drawPrimitive(2, x, y, 5, 10);
			brush.setColor(190, 190, 0);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x + 10, y, 5, 10);
		} else if (flag == 7) {
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(190, 0, 0);
			brush.fillArc(x + 5, y + 3, 5, 5, 0, 360);
		} else if (flag == 8) {
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x + 5, y, 2, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 9) {
			brush.setColor(0, 190, 0);
			drawPrimitive(2, x, y, 5, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(190, 100, 0);
			drawPrimitive(2, x + 10, y, 5, 10);
		} else if (flag == 10) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(0, 0, 230);
			drawPrimitive(2, x + 5, y, 2, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 11) {
			brush.setColor(0, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(190, 190, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 12) {
			brush.setColor(50, 50, 190);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(200, 200, 0);
			drawPrimitive(2, x + 5, y, 2, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 13) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(230, 230, 0);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 14) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 15) {
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 16) {
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(0, x + 1, y, x + 15, y + 9);
			drawPrimitive(0, x + 14, y, x, y + 9);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x + 7, y, 2, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 17) {
			brush.setColor(100, 100, 190);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			for (int k1 = 1; k1 < 10; k1 += 2)
				drawPrimitive(0, x, y + k1, x + 14, y + k1);

			brush.setColor(100, 100, 190);
			drawPrimitive(2, x, y, 5, 5);
			brush.setColor(230, 230, 230);
			drawPrimitive(0, x + 2, y, x + 2, y + 4);
			drawPrimitive(0, x, y + 2, x + 4, y + 2);
		} else if (flag == 18) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x + 7, y + 2, 2, 6);
			drawPrimitive(2, x + 5, y + 4, 6, 2);
		} else if (flag == 19) {
			brush.setColor(250, 250, 250);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 5, 10);
			drawPrimitive(2, x + 10, y, 5, 10);
			drawPrimitive(2, x + 6, y + 3, 3, 3);
			drawPrimitive(0, x + 7, y + 2, x + 7, y + 7);
		} else if (flag == 20) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
			brush.setColor(0, 0, 0);
			drawPrimitive(0, x + 6, y + 5, x + 8, y + 5);
			drawPrimitive(0, x + 7, y + 2, x + 7, y + 6);
			drawPrimitive(0, x + 5, y + 4, x + 9, y + 4);
		} else if (flag == 21) {
			brush.setColor(50, 50, 190);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(0, x + 10, y + 2, x + 10, y + 2);
			drawPrimitive(0, x + 3, y + 7, x + 3, y + 7);
			drawPrimitive(0, x + 13, y + 4, x + 13, y + 4);
			brush.setColor(50, 50, 190);
			drawPrimitive(2, x, y, 7, 5);
			brush.setColor(230, 230, 230);
			drawPrimitive(0, x, y, x + 7, y + 5);
			drawPrimitive(0, x + 7, y, x, y + 5);
			brush.setColor(190, 0, 0);
			drawPrimitive(0, x + 4, y, x + 4, y + 5);
			drawPrimitive(0, x, y + 3, x + 7, y + 3);
		} else if (flag == 22) {
			brush.setColor(0, 0, 230);
			drawPrimitive(2, x, y, 5, 10);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x + 5, y, 5, 10);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x + 10, y, 5, 10);
		} else if (flag == 23) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 5);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y + 5, 15, 5);
			brush.setColor(0, 0, 0);
			drawPrimitive(2, x, y + 1, 2, 8);
			drawPrimitive(2, x + 2, y + 3, 2, 4);
			brush.setColor(0, 190, 0);
			drawPrimitive(0, x, y, x + 5, y + 5);
			drawPrimitive(0, x, y + 9, x + 4, y + 5);
			drawPrimitive(2, x + 5, y + 4, 10, 2);
		} else if (flag == 24) {
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(250, 250, 250);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 25) {
			brush.setColor(255, 255, 255);
			drawPrimitive(2, x, y, 15, 5);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 5, 15, 5);
			brush.setColor(0, 0, 190);
			drawPrimitive(2, x, y + 2, 3, 6);
			drawPrimitive(0, x, y, x + 5, y + 5);
			drawPrimitive(0, x, y + 9, x + 4, y + 5);
			drawPrimitive(0, x, y + 1, x + 4, y + 5);
			drawPrimitive(0, x, y + 8, x + 3, y + 5);
		} else if (flag == 26) {
			brush.setColor(240, 240, 0);
			drawPrimitive(2, x, y, 15, 4);
			brush.setColor(0, 190, 190);
			drawPrimitive(2, x, y + 5, 15, 4);
			brush.setColor(120, 215, 85);
			drawPrimitive(2, x, y + 4, 15, 1);
		} else if (flag == 27) {
			brush.setColor(0, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(250, 0, 0);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(0, 190, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 28) {
			brush.setColor(0, 190, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(190, 190, 0);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 29) {
			brush.setColor(50, 50, 250);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(225, 225, 225);
			drawPrimitive(2, x, y + 2, 15, 2);
			drawPrimitive(2, x, y + 6, 15, 2);
			brush.setColor(190, 0, 0);
			drawPrimitive(2, x, y + 2, 3, 6);
			drawPrimitive(0, x, y, x + 5, y + 5);
			drawPrimitive(0, x, y + 9, x + 4, y + 5);
			drawPrimitive(0, x, y + 1, x + 4, y + 5);
			drawPrimitive(0, x, y + 8, x + 3, y + 5);
		} else if (flag == 30) {
			brush.setColor(0, 136, 0);
			drawPrimitive(2, x, y, 6, 10);
			brush.setColor(240, 0, 0);
			drawPrimitive(2, x + 6, y, 9, 10);
			brush.setColor(232, 152, 0);
			drawRoundPrimitive(3, x + 3, y + 2, 6, 6, 20, 20);
			brush.setColor(248, 248, 248);
			drawPrimitive(0, x + 5, y + 3, x + 6, y + 4);
			brush.setColor(64, 64, 64);
			drawPrimitive(0, x + 4, y + 3, x + 5, y + 4);
			drawPrimitive(0, x + 6, y + 3, x + 7, y + 4);
		} else if (flag == 31) {
			brush.setColor(240, 0, 0);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(248, 248, 248);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(0, 16, 136);
			drawPrimitive(2, x, y + 7, 15, 3);
			brush.setColor(240, 0, 0);
			drawPrimitive(0, x + 5, y + 3, x + 8, y + 6);
			drawPrimitive(0, x + 7, y + 3, x + 9, y + 5);
			drawPrimitive(0, x + 5, y + 5, x + 7, y + 7);
			drawPrimitive(0, x + 9, y + 3, x + 9, y + 3);
			brush.setColor(16, 88, 248);
			drawPrimitive(0, x + 5, y + 2, x + 9, y + 2);
		} else if (flag == 32) {
			brush.setColor(255, 255, 255);
			drawPrimitive(2, x, y, 15, 10);
			brush.setColor(240, 0, 0);
			drawPrimitive(2, x + 6, y, 3, 10);
			drawPrimitive(2, x, y + 4, 15, 2);
		} else if (flag == 33) {
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(94, 176, 13);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(200, 0, 0);
			drawPrimitive(2, x, y + 7, 15, 3);
		} else if (flag == 34) {
			brush.setColor(166, 31, 11);
			drawPrimitive(2, x, y, 15, 3);
			brush.setColor(230, 230, 230);
			drawPrimitive(2, x, y + 3, 15, 4);
			brush.setColor(166, 31, 11);
			drawPrimitive(2, x, y + 7, 15, 3);
		}
		brush.setColor(i1);
	}

	/**
	 * Kind 0 draws a line between two points, 1 an outlined rectangle, 2 a filled rectangle, and 5
	 * a line from a point by a delta. Any other kind draws nothing.
	 */
	final void drawPrimitive(int i, int j, int k, int l, int i1) {
		if (!canPaint)
			return;
		if (i == 0)
			brush.drawLine(j, k, l, i1);
		if (i == 1)
			brush.drawRect(j, k, l, i1);
		if (i == 2)
			brush.fillRect(j, k, l, i1);
		if (i == 5)
			brush.drawLine(j, k, j + l, k + i1);
	}

	/**
	 * Kind 3 outlines and kind 4 fills a rounded rectangle with arc sizes `j1` and `k1`.
	 */
	final void drawRoundPrimitive(int i, int j, int k, int l, int i1, int j1,
			int k1) {
		if (!canPaint)
			return;
		if (i == 3)
			brush.drawRoundRect(j, k, l, i1, j1, k1);
		if (i == 4)
			brush.fillRoundRect(j, k, l, i1, j1, k1);
	}

	// Draws the given frame of a 25x30 sprite sheet, filling a small rectangle behind it first
	final void drawPlayerFrame(int image, int frame, int x, int y, boolean flag, int i1) {
		// The 25×30 cell is placed with (x, y) at its bottom centre: left = x−12, top = y−29.
		frameX = x - 12;
		frameY = y - 29;
		frameWidth = 25;
		frameHeight = 30;
		// The frame is skipped when fully off the top or the sides; a frame off the bottom is
		// skipped too. Near the right edge the clip width is narrowed.
		if (frameX < -frameWidth)
			return;
		if (frameX > canvasWidth - frameWidth) {
			if (frameX > canvasWidth)
				return;
			frameWidth = canvasWidth - frameX;
		}
		if (frameY < -frameHeight)
			return;
		if (frameY > canvasHeight)
			return;
		pushClip();
		brush.setClip(frameX, frameY, frameWidth, frameHeight);
		// Each frame number from 1 to 31 selects a fixed rectangle inside the cell. Other numbers
		// keep the previous frame's values, since these are fields.
		if (frame < 16) {
			if (frame == 1) {
				fillBoxX = 14;
				fillBoxY = 8;
				fillBoxWidth = 4;
				fillBoxHeight = 13;
			} else if (frame == 2) {
				fillBoxX = 7;
				fillBoxY = 8;
				fillBoxWidth = 4;
				fillBoxHeight = 13;
			} else if (frame == 3) {
				fillBoxX = 7;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 4) {
				fillBoxX = 13;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 5) {
				fillBoxX = 5;
				fillBoxY = 9;
				fillBoxWidth = 5;
				fillBoxHeight = 11;
			} else if (frame == 6) {
				fillBoxX = 9;
				fillBoxY = 7;
				fillBoxWidth = 5;
				fillBoxHeight = 10;
			} else if (frame == 7) {
				fillBoxX = 9;
				fillBoxY = 7;
				fillBoxWidth = 5;
				fillBoxHeight = 10;
			} else if (frame == 8) {
				fillBoxX = 9;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 10;
			} else if (frame == 9) {
				fillBoxX = 8;
				fillBoxY = 7;
				fillBoxWidth = 5;
				fillBoxHeight = 10;
			} else if (frame == 10) {
				fillBoxX = 9;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 11;
			} else if (frame == 11) {
				fillBoxX = 10;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 12) {
				fillBoxX = 9;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 13) {
				fillBoxX = 10;
				fillBoxY = 6;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 14) {
				fillBoxX = 8;
				fillBoxY = 5;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			} else if (frame == 15) {
				fillBoxX = 9;
				fillBoxY = 5;
				fillBoxWidth = 5;
				fillBoxHeight = 12;
			}
		} else if (frame == 16) {
			fillBoxX = 9;
			fillBoxY = 5;
			fillBoxWidth = 5;
			fillBoxHeight = 12;
		} else if (frame == 17) {
			fillBoxX = 9;
			fillBoxY = 5;
			fillBoxWidth = 5;
			fillBoxHeight = 12;
		} else if (frame == 18) {
			fillBoxX = 11;
			fillBoxY = 4;
			fillBoxWidth = 5;
			fillBoxHeight = 12;
		} else if (frame == 19) {
			fillBoxX = 10;
			fillBoxY = 5;
			fillBoxWidth = 5;
			fillBoxHeight = 12;
		} else if (frame == 20) {
			fillBoxX = 11;
			fillBoxY = 4;
			fillBoxWidth = 5;
			fillBoxHeight = 13;
		} else if (frame == 21) {
			fillBoxX = 12;
			fillBoxY = 5;
			fillBoxWidth = 5;
			fillBoxHeight = 12;
		} else if (frame == 22) {
			fillBoxX = 10;
			fillBoxY = 5;
			fillBoxWidth = 6;
			fillBoxHeight = 12;
		} else if (frame == 23) {
			fillBoxX = 10;
			fillBoxY = 5;
			fillBoxWidth = 6;
			fillBoxHeight = 12;
		} else if (frame == 24) {
			fillBoxX = 10;
			fillBoxY = 5;
			fillBoxWidth = 6;
			fillBoxHeight = 14;
		} else if (frame == 25) {
			fillBoxX = 9;
			fillBoxY = 5;
			fillBoxWidth = 6;
			fillBoxHeight = 14;
		} else if (frame == 26) {
			fillBoxX = 9;
			fillBoxY = 5;
			fillBoxWidth = 6;
			fillBoxHeight = 12;
		} else if (frame == 27) {
			fillBoxX = 9;
			fillBoxY = 4;
			fillBoxWidth = 6;
			fillBoxHeight = 12;
		} else if (frame == 28) {
			fillBoxX = 10;
			fillBoxY = 4;
			fillBoxWidth = 6;
			fillBoxHeight = 12;
		} else if (frame == 29) {
			fillBoxX = 14;
			fillBoxY = 9;
			fillBoxWidth = 5;
			fillBoxHeight = 11;
		} else if (frame == 30) {
			fillBoxX = 12;
			fillBoxY = 7;
			fillBoxWidth = 5;
			fillBoxHeight = 11;
		} else if (frame == 31) {
			fillBoxX = 8;
			fillBoxY = 7;
			fillBoxWidth = 5;
			fillBoxHeight = 11;
		}
		// Turns the cell-relative rectangle into canvas coordinates. It is drawn in the caller's
		// current colour before the sprite.
		fillBoxX += x - (frameWidth >> 1);
		fillBoxY += y - frameHeight;
		drawPrimitive(2, fillBoxX, fillBoxY, fillBoxWidth, fillBoxHeight);
		// The sheet holds 8 cells per row, so frame f is at column (f−1)%8 and row (f−1)/8. Frame
		// 10 shifts the sheet left by 25 and up by 30, so that cell lands under the clip.
		drawSprite(image, x - (frame - 1) % 8 * 25 - 12, y - (frame - 1) / 8 * 30 - 29,
				anchorTopLeft);
		popClip();
	}

	// Scan-converts a quad; j2 == 1 draws at half resolution, j2 == 0 fills with image i
	final void drawTexturedQuad(int i, int j, int k, int l, int i1, int j1,
			int k1, int l1, int i2, int j2, int k2) {
		if (!canPaint) {
			return;
		}

		// Trivial rejection: the quad is skipped when all four x values, or all four y values, lie
		// beyond the same clip bound.
		if ((j < clipMinX && l < clipMinX && j1 < clipMinX && l1 < clipMinX)
				|| (j > clipMaxX && l > clipMaxX && j1 > clipMaxX && l1 > clipMaxX)) {
			return;
		}

		if ((k < clipMinY && i1 < clipMinY && k1 < clipMinY && i2 < clipMinY)
				|| (k > clipMaxY && i1 > clipMaxY && k1 > clipMaxY && i2 > clipMaxY)) {
			return;
		}

		// `j2` is a right shift applied to every coordinate: 1 works at half resolution and 0 at
		// full. The y range starts inverted, so the first vertex sets both ends.
		int minY = clipMaxY >> j2;
		int maxY = clipMinY >> j2;
		quadPoints[0] = j >> j2;
		quadPoints[1] = k >> j2;
		quadPoints[2] = l >> j2;
		quadPoints[3] = i1 >> j2;
		quadPoints[4] = j1 >> j2;
		quadPoints[5] = k1 >> j2;
		quadPoints[6] = l1 >> j2;
		quadPoints[7] = i2 >> j2;

		// Edges 0→1, 1→2 and 2→3 are rasterized here and edge 3→0 below, while the vertical extent
		// is collected. An extent of 0 rows draws nothing.
		for (int l3 = 0; l3 < 3; l3++) {
			int i4 = l3 * 2;
			int j3 = quadPoints[i4];
			int j4;
			if ((j4 = quadPoints[i4 + 1]) < minY) {
				minY = j4;
			}
			if (j4 > maxY) {
				maxY = j4;
			}
			rasterizeEdge(j3, j4, quadPoints[i4 + 2], quadPoints[i4 + 3]);
		}

		int l3 = quadPoints[6];
		int k4;
		if ((k4 = quadPoints[7]) < minY) {
			minY = k4;
		}
		if (k4 > maxY) {
			maxY = k4;
		}
		if (maxY <= minY) {
			return;
		}
		pushClip();
		rasterizeEdge(l3, k4, quadPoints[0], quadPoints[1]);
		if (minY < 0) {
			minY = 0;
		}
		if (maxY > canvasHeight - 1) {
			maxY = canvasHeight - 1;
		}
		// At half resolution each scanline becomes a 2-pixel-tall span from column 1 to column 0.
		// This assumes the corners' winding order puts column 1 on the left. `k2` chooses a filled
		// span (0) or a line.
		if (j2 == 1) {
			if (k2 == 0) {
				for (int l4 = minY; l4 <= maxY; l4++) {
					brush.fillRect(scanEdges[l4][1] << 1, l4 << 1, scanEdges[l4][0] - scanEdges[l4][1] + 1 << 1, 2);
				}

			} else {
				for (int i5 = minY; i5 <= maxY; i5++) {
					brush.drawLine(scanEdges[i5][1] << 1, i5 << 1, scanEdges[i5][0] << 1, i5 << 1);
				}

			}
		}
		// At full resolution each scanline is clipped to a 3-row band from column 0 to column 1,
		// and image `i` is drawn there.
		if (j2 == 0) {
			for (int j5 = minY; j5 <= maxY; j5++) {
				brush.setClip(scanEdges[j5][0], j5, scanEdges[j5][1]
						- scanEdges[j5][0] + 1, 3);
				// The image is drawn at the span's left edge with a random shift of about a pixel
				// on each axis, giving a rough texture.
				brush.drawImage(imgs[i], scanEdges[j5][0] + randomInt(2),
						j5 + randomInt(2), anchorTopLeft);
			}
		}
		popClip();
	}

	/**
	 * Fits image `i` into the box from y=`k` to y=`l`, centred on x=`j`. It draws four quadrants,
	 * each anchored at one corner of the box, so a smaller box keeps the image's corners and crops
	 * its middle rather than scaling. Both sizes are capped at the image's own.
	 */
	final void drawScaledSprite(int i, int j, int k, int l) {
		if (canPaint) {
			if ((k > canvasHeight) | (l < 0)) {
				return;
			}
			pushClip();
			try {
				int j1 = l - k;
				int i1;
				// The width follows the image's aspect ratio: an image 40×60 in a 30-pixel box
				// gives width 20 and quarter cells 10×15. A missing image makes this division
				// throw, and the catch absorbs it.
				if ((i1 = imageWidth(i) * j1 / imageHeight(i))
						- imageWidth(i) > 0) {
					i1 = imageWidth(i);
				}
				if (j1 - imageHeight(i) > 0) {
					j1 = imageHeight(i);
				}
				int j2 = i1 >> 1;
				int k2 = j1 >> 1;
				if (j - j2 < canvasWidth) {
					brush.setClip(j - j2, k, j2, k2);
					brush.drawImage(imgs[i], j - j2, k, Graphics.TOP | Graphics.LEFT);
					brush.setClip(j - j2, k + k2, j2, k2);
					brush.drawImage(imgs[i], j - j2, k + j1, Graphics.BOTTOM | Graphics.LEFT);
				}
				if (j > -j2) {
					brush.setClip(j, k, j2, k2);
					brush.drawImage(imgs[i], j + j2, k, Graphics.TOP | Graphics.RIGHT);
					brush.setClip(j, k + k2, j2, k2);
					brush.drawImage(imgs[i], j + j2, k + j1, Graphics.BOTTOM | Graphics.RIGHT);
				}
			} catch (Exception exception) {
			}
			popClip();
		}
	}

	/**
	 * Draws a tab with label `s` that slides up from the bottom edge. Side -1 puts it bottom-left
	 * and 1 bottom-right. `tabAnim` grows by 6 per call and stops at 90 unless `flag` is set. At
	 * 180 or more nothing is drawn.
	 */
	final void drawSideTab(String s, int i, int j, int k, boolean flag) {
		if (canPaint & tabAnim < 180) {
			setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			if (tabAnim < 90 | flag)
				tabAnim += 6;
			fillColor = j;
			strokeColor = k;

			int k1 = stringWidth(s) + 2;
			int l1 = fontHeightCache + 2;
			int i1;
			// The raise angle follows `tabAnim` up to 40 and is held there until `tabAnim` passes
			// 140. From there the sine falls toward 180 and the tab slides back down.
			if ((tabAnim < 40) | (tabAnim > 140))
				i1 = tabAnim;
			else
				i1 = 40;
			// The tab rises by sine·height/64: at 40° that is about 1.2 times its own height above
			// the bottom edge.
			int j1 = canvasHeight - (sine(i1) * l1 >> 6);

			if (i == -1) {
				drawButton(1, j1, k1, l1, 8, 8);
				drawTextAligned(0, 3, j1 - 6 + fontHeightCache, s, 1);
			}
			if (i == 1) {
				drawButton(canvasWidth - k1 - 1, j1, k1, l1, 8, 8);
				drawTextAligned(0, canvasWidth - k1 + 1, j1 - 4 + fontHeightCache, s, 1);
			}
		}
	}

	// Scrolling world map (image 1) masked by image 2
	final void drawGlobe(int i, int j, int k, int l, boolean flag) {
		if (imgs[2] != null) {
			// Eases the scroll toward (`k`, `l`) by a quarter of the gap plus one step, so it
			// always arrives. From 0 toward -100, the first step is -25-1 = -26.
			globeScrollX += (k - globeScrollX >> 2) + sign(k - globeScrollX);
			globeScrollY += (l - globeScrollY >> 2) + sign(l - globeScrollY);
			// Horizontal wrap of the scroll within the map's width, kept in 0..width-1 for the
			// usual range of `globeScrollX`.
			int i1 = (-globeScrollX + imageWidth(1)) % imageWidth(1);
			if (canPaint) {
				int j1 = brush.getClipX();
				int k1 = brush.getClipY();
				int i2 = brush.getClipWidth();
				int j2 = brush.getClipHeight();
				int k2 = i - (imageWidth(2) >> 1);
				int l2 = j - (imageHeight(2) >> 1);
				int i3 = imageWidth(2);
				int j3 = imageHeight(2);
				// Intersects the caller's clip with image 2's bounds centred at (`i`, `j`), so the
				// map shows only inside the mask area.
				if (j1 > k2) {
					i3 -= j1 - k2;
					k2 = j1;
				}
				if (k1 > l2) {
					j3 -= k1 - l2;
					l2 = k1;
				}
				if (i2 < i3)
					i3 = i2;
				if (j2 < j3)
					j3 = j2;
				brush.setClip(k2, l2, i3, j3);
				// Three copies of the map side by side cover the view at any wrap offset, so
				// scrolling never shows a gap.
				drawSprite(1, i + i1 + (imageWidth(1) >> 1), j, anchorCenter);
				drawSprite(1, i + i1 - (imageWidth(1) >> 1), j, anchorCenter);
				drawSprite(1, i + i1 - (imageWidth(1) >> 1) - imageWidth(1), j,
						anchorCenter);

				if (imgs[2] != null)
					drawSprite(2, i, j, anchorCenter);
				// Optionally marks `globeScrollY` with a small red dot, measured from the top of
				// the mask.
				if (canPaint & flag) {
					brush.setColor(255, 0, 0);
					drawRoundPrimitive(4, i - 2, j + globeScrollY - 2
							- (imageHeight(2) >> 1), 4, 4, 4, 4);
				}

				brush.setClip(j1, k1, i2, j2);
			}
		}
	}

	/**
	 * Packs 0..255 components into the 0xRRGGBB form used by `setColor(int)`, `fillColor` and
	 * `strokeColor`.
	 */
	final int packColor(int i, int j, int k) {
		return k + (j << 8) + (i << 16);
	}

	/**
	 * Scales the magnitude of a random int into 0..i. The value `i` itself comes up only in rare
	 * edge cases, so randomInt(2) is almost always 0 or 1.
	 */
	final int randomInt(int i) {
		long l;
		if ((l = random.nextInt()) < 0L)
			l = -l;
		return (int) (i * l / 0x7fffffffL);
	}

	/**
	 * `bufferPos` counts the bytes taken so far. When it passes the bytes loaded, the next chunk
	 * replaces the buffer. It returns -1 at end of stream and 0 on a read error, and otherwise the
	 * byte as a signed value.
	 */
	final int readByte() {
		int i;
		bufferPos++;
		if (bufferPos > streamBytesRead) {
			try {
				if (((i = inputStream.read(streamBuffer)) == -1) | (i == 0))
					return -1;
			} catch (Exception exception) {
				return 0;
			}
			streamBytesRead += i;
			// `streamBase` becomes the chunk's starting count plus `bufferSize`, so the index
			// below is `bufferPos`−chunkStart−1. After a 1024-byte chunk and a 300-byte chunk,
			// `streamBase` is 2048 and byte 1025 is at index 0.
			streamBase = streamBytesRead - i + bufferSize;
		}
		return streamBuffer[bufferPos - streamBase + bufferSize - 1];
	}

	/**
	 * Each stored byte becomes one char directly, without charset decoding. Any failure returns
	 * the literal string "null".
	 */
	final String getRecordString(int i) {
		String s = "";
		try {
			byte bytes[] = recordStore.getRecord(i);
			for (int j = 0; j < bytes.length; j++) {
				s = (new StringBuffer()).append(s).append((char) bytes[j]).toString();
			}
			return s;
		} catch (Exception exception) {
			return "null";
		}
	}

	// Reads one entry from the packed resource file indexed by loadResourceIndex
	public final byte[] readFileBytes(String s) {
		int i = -1;
		int start = 0;
		for (int j = 0; j < s.length(); j++)
			if (s.charAt(j) == '/')
				start = j + 1;

		s = s.substring(start);
		// The name is matched without its directory. The search does not stop at a match, so with
		// duplicate names the last entry wins. `loadResourceIndex` must have run first.
		for (int k = 0; k < resourceNames.length; k++)
			if (resourceNames[k].equals(s))
				i = k;

		if (i < 0) {
			return null;
		}
		byte data[] = new byte[resourceSizes[i]];
		DataInputStream datainputstream = new DataInputStream(resourceClass
				.getResourceAsStream(resourceName));
		int j1 = 0;
		int i1 = data.length;
		try {
			// Skips to the entry's offset in the packed file, then reads until a single read
			// returns exactly the bytes still missing.
			datainputstream.skip(resourceOffsets[i]);

			int k1;
			while ((k1 = datainputstream.read(data, j1, i1)) != i1) {
				i1 -= k1;
				j1 += k1;
			}
			datainputstream.close();
			return data;
		} catch (Exception exception) {
			try {
				datainputstream.close();
			} catch (Exception closeException) {
			}
		}
		// When reading fails, the array is still returned with whatever bytes were read.
		return data;
	}

	final void clearDownKey() {
		clearKey(keyDown);
	}

	/**
	 * Codes of 0 or more clear `keyState`, and negative codes clear `negativeKeyState` by
	 * magnitude.
	 */
	final void clearKey(int i) {
		if (i >= 0) {
			keyState[i] = false;
			return;
		} else {
			negativeKeyState[-i] = false;
			return;
		}
	}

	final void clearAllKeys() {
		for (int i = 0; i < keyState.length; i++)
			keyState[i] = false;

		for (int j = 0; j < negativeKeyState.length; j++)
			negativeKeyState[j] = false;
	}

	final void clearLeftKey() {
		clearKey(keyLeft);
	}

	final void clearFireKeys() {
		clearKey(keyFire);
		clearKey(keySoftLeft);
	}

	final void clearRightKey() {
		clearKey(keyRight);
	}

	final void clearSoftRightKey() {
		clearKey(keySoftRight);
	}

	final void clearUpKey() {
		clearKey(keyUp);
	}

	final boolean isRightPressed() {
		return isKeyHeld(keyRight);
	}

	/**
	 * Saves the current clip. Past `clipStackMax` levels, the top entry is overwritten instead of
	 * growing the stack.
	 */
	final void pushClip() {
		clipStackX[clipStackTop] = brush.getClipX();
		clipStackY[clipStackTop] = brush.getClipY();
		clipStackW[clipStackTop] = brush.getClipWidth();
		clipStackH[clipStackTop] = brush.getClipHeight();
		clipStackTop++;
		if (clipStackTop > clipStackMax)
			clipStackTop = clipStackMax;
	}

	/**
	 * With `flag` false, loads the messages of language file "/dat/l"+`i` and returns
	 * `currentLanguage`, not `i`. With `flag` true, runs a chooser with a ring of flags over a
	 * scrolling map until fire or 5 is pressed. It then loads the chosen language's messages and
	 * returns its number.
	 */
	final int selectLanguage(int i, boolean flag) {
		if (!flag) {
			wrapText((new StringBuffer()).append("/dat/l").append(i).toString(),
					-1, -1, messages, 0, 320);
			return currentLanguage;
		}
		int done = 0;
		boolean found = true;
		// Probes "/dat/l1", "/dat/l2", … until one fails to open, so the languages must be
		// numbered without gaps. With none found, it returns 0.
		languageCount = 1;
		while (found)
			if (found = openResource((new StringBuffer()).append("/dat/l").append(
					languageCount).toString())) {
				releaseStream();
				languageCount++;
			}
		languageCount--;
		if (languageCount < 1)
			return languageCount;
		int flagIcons[] = new int[languageCount + 1];
		String languageNames[] = new String[languageCount + 1];
		resetFrameTimer();
		canPaint = true;
		currentLanguage = i;
		if (currentLanguage > languageCount)
			currentLanguage = 1;
		for (int l = 1; l <= languageCount; l++) {
			languageNames[l] = wrapText((new StringBuffer()).append("/dat/l").append(l)
					.toString(), 0, 1, messages, 0, 320);
			flagIcons[l] = parseIntSafe(wrapText((new StringBuffer()).append("/dat/l")
					.append(l).toString(), 0, 2, messages, 0, 320));
		}
		int p = 0;
		int rotation = 0;
		// The map and mask take slots 1 and 2 for the chooser only and are freed after it.
		loadSprite(1, "planisfero");
		loadSprite(2, "planimask");
		int scrollX = 0;
		while (done == 0) {
			int mindim = canvasWidth;
			int tabY = canvasHeight - (canvasHeight >> 2) + 1;
			if (canvasHeight < canvasWidth)
				mindim = canvasHeight;
			animFrame++;
			if (animFrame > 10)
				animFrame = 0;
			fillColor = packColor(255, 255, 255);
			strokeColor = packColor(100, 100, 100);
			drawButton(0, 0, canvasWidth - 1, canvasHeight - 1, 4, 4);
			scrollX -= 2;
			drawGlobe(centerX, centerY, scrollX, 0, false);
			fillColor = packColor(190, 190, 190);
			strokeColor = packColor(150, 150, 150);
			drawButton(5, tabY - 3, canvasWidth - 11, canvasHeight - (tabY - 3) - 6, 8, 8);
			// Target ring rotation that puts the selected language's flag at 90°, directly below
			// the centre. With 4 languages and language 2 selected, the target is 0.
			int target = mod(360 * (currentLanguage - 1) / languageCount - 90, 360);
			// rotate the ring of flags towards the selected language
			if (absValue(p - target) > 20) {
				p -= 10;
			} else if (absValue(p - target) > 10) {
				p -= 5;
			} else if (absValue(p - target) > 0) {
				p--;
			}
			// The rotation only decreases, by 10, 5 or 1 depending on the remaining gap, and wraps
			// below 0. So the ring always turns the same way until it reaches the target.
			if (p < 0)
				p += 360;
			// A 30° step per frame makes the selected flag move in a small circle of about 2
			// pixels, and its shadow offset changes with it.
			rotation += 30;
			rotation = mod(rotation, 360);
			int q = cosine(rotation) >> 6;
			int r = sine(rotation) >> 6;
			for (int l = 1; l <= languageCount; l++) {
				// Flags are spaced evenly around a radius of mindim·128/300, about 0.43 of the
				// shorter side: 75 pixels for 176.
				int angle = mod(-p + 360 * (l - 1) / languageCount, 360);
				brush.setColor(140, 140, 140);
				if (l == currentLanguage)
					drawIcon(flagIcons[l], centerX + cosine(angle) * mindim / 300 - 7 + q,
							centerY + sine(angle) * mindim / 300 + r - 3, 3 + (q >> 1));
				else
					drawIcon(flagIcons[l], centerX + cosine(angle) * mindim / 300 - 7,
							centerY + sine(angle) * mindim / 300 - 3, 3);
			}

			brush.setColor(50, 50, 50);
			drawTextAligned(0, centerX, tabY + fontHalfHeight, languageNames[currentLanguage], 0);

			// Every arrow key steps the selection back by one, wrapping to the last language. Each
			// key is cleared so one press moves only once.
			if (isUpPressed() | isDownPressed() | isLeftPressed()
					| isRightPressed()) {
				canPaint = true;
				clearUpKey();
				clearDownKey();
				clearLeftKey();
				clearRightKey();
				currentLanguage--;
				if (currentLanguage < 1)
					currentLanguage = languageCount;
			}
			if (isFirePressed() || isKeyHeld(KEY_NUM5)) {
				canPaint = true;
				clearFireKeys();
				clearKey(KEY_NUM5);
				done = 1;
			}

			drawSideTab("Ok", -1, packColor(255, 255, 255),
					packColor(0, 0, 0), true);

			flushFrame();
			frameDelay(100);
		}
		// The map images are freed before the chosen language's messages are loaded.
		imgs[1] = null;
		imgs[2] = null;
		System.gc();

		wrapText((new StringBuffer()).append("/dat/l").append(currentLanguage)
				.toString(), -1, -1, messages, 0, 320);
		return currentLanguage;
	}

	// Reads the index of the packed resource file: 32-byte names followed by offset and size
	public final void loadResourceIndex(String s) {
		byte nameBytes[] = new byte[32];
		resourceName = s;
		DataInputStream datainputstream = new DataInputStream(resourceClass
				.getResourceAsStream(resourceName));
		try {
			datainputstream.skip(32L);
			// The entry count is the first entry's offset divided by 40. This holds when the
			// 40-byte index entries (32-byte name, two big-endian ints) are followed directly by
			// the data.
			int i = datainputstream.readInt() / 40;
			datainputstream.close();
			resourceNames = new String[i];
			resourceOffsets = new int[i];
			resourceSizes = new int[i];
			datainputstream = new DataInputStream(resourceClass
					.getResourceAsStream(resourceName));
			for (int j = 0; j < i; j++) {
				int k = 0;
				int i1 = 32;
				int k1;
				// Reads exactly 32 name bytes, looping over short reads.
				while ((k1 = datainputstream.read(nameBytes, k, i1)) != i1) {
					i1 -= k1;
					k += k1;
				}
				i1 = 32;
				// Trims trailing spaces (byte value 32) from the end of the name. For example,
				// "ball.png" padded to 32 bytes gives length 8.
				for (k1 = nameBytes.length - 1; k1 >= 0; k1--)
					if (nameBytes[k1] == 32)
						i1 = k1;
					else
						k1 = -1;

				resourceNames[j] = new String(nameBytes, 0, i1);
				resourceOffsets[j] = datainputstream.readInt();
				resourceSizes[j] = datainputstream.readInt();
			}

			datainputstream.close();
		} catch (Exception exception) {
			try {
				datainputstream.close();
			} catch (Exception closeException) {
			}
		}
	}

	/**
	 * `j` is the level passed to `VolumeControl.setLevel`. A slot without a volume control is
	 * ignored.
	 */
	final void setVolume(int i, int j) {
		try {
			volumeControls[i].setLevel(j);
		} catch (Exception exception) {
		}
	}

	final int sign(long l) {
		if (l < 0L)
			return -1;
		if (l > 0L)
			return 1;
		else
			return 0;
	}

	/**
	 * Same wrapping as `cosine`, reading `sinT`; positive values point down on screen in the
	 * projections and the flag ring.
	 */
	final int sine(int i) {
		if (i > 360)
			i %= 360;
		else if (i < 0)
			i = mod(i, 360);
		return sinT[i];
	}

	final boolean isSoftRightPressed() {
		return isKeyHeld(keySoftRight);
	}

	/**
	 * Clears the tracked slot before stopping it, so `playSound` no longer sees it as current.
	 * `deallocate` releases the player's resources, and the next `start` acquires them again.
	 */
	final void stopPlayer(int i) {
		if (soundPlayers[i] != null) {
			if (playingSoundSlot == i)
				playingSoundSlot = 0;
			try {
				soundPlayers[i].stop();
				soundPlayers[i].deallocate();
			} catch (MediaException mediaexception) {
			}
		}
	}

	/**
	 * Returns the longest prefix of `s`, ending at a space, a '.' or the last character, whose
	 * text before that break fits within `i` pixels. The break character is included. When even
	 * the first break is too wide, it returns one character, so `wrapText` still advances.
	 */
	final String breakLine(String s, int i) {
		int l = 0;
		for (int j = 0; j < s.length(); j++)
			if ((s.charAt(j) == ' ') | (s.charAt(j) == '.')
					| (j == s.length() - 1)) {
				if (stringWidth(s.substring(0, j)) <= i)
					l = j;
				else
					return s.substring(0, l + 1);
			}

		return s;
	}

	// Waits out the rest of the frame; skips painting while running behind
	final void frameDelay(int i) {
		long l;
		long l1 = (l = System.currentTimeMillis()) - frameStartTime;
		// Adds this frame's spare time, the target `i` minus the time actually taken, to a running
		// balance. For example, with i=100 a 60 ms frame adds 40 and a 150 ms frame takes off 50.
		frameTimeAccum += i - l1;
		if (frameTimeAccum > 0L) {
			if (canPaint) {
				long l2 = 0L;
				// With a positive balance it busy-waits that many milliseconds and then subtracts
				// the time waited. No wait happens when the last frame was skipped.
				for (; frameTimeAccum - l2 > 0L; l2 = System.currentTimeMillis()
						- l)
					;
				frameTimeAccum -= l2;
			}
			canPaint = true;
		} else {
			canPaint = false;
			// A negative balance skips drawing the next frame to catch up. Falling more than eight
			// frames behind, for example -801 at i=100, gives up and draws again with the balance
			// reset.
			if (frameTimeAccum < -(i << 3)) {
				canPaint = true;
				frameTimeAccum = 0L;
			}
		}
		frameStartTime = System.currentTimeMillis();
	}

	final int getFontHeight() {
		return currentFont.getHeight();
	}

	/**
	 * Both font helpers need `currentFont`, which `setScreenSize` sets through `setFontStyle`.
	 */
	final int stringWidth(String s) {
		return currentFont.stringWidth(s);
	}

	final int parseIntSafe(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException numberformatexception) {
			return -1;
		}
	}

	/**
	 * Moves the point to `origin`, rotates it about the x, y and z axes in that order, then
	 * applies the camera and a perspective divide. The tables are scaled by 128, so each product
	 * is shifted right by 7.
	 */
	public final void projectPoint(int x3d, int y3d, int z3d, int originX,
			int originY, int originZ, int xrot, int yrot, int zrot) {
		int x3d1 = x3d - originX;
		int y3d1 = y3d - originY;
		int z3d1 = z3d - originZ;
		// At angle 0 the cosine is 128 and the sine 0, so 128·y>>7 leaves y unchanged.
		int y3d2 = cosine(xrot) * y3d1 + sine(xrot) * z3d1 >> 7;
		int z3d2 = cosine(xrot) * z3d1 - sine(xrot) * y3d1 >> 7;
		int x3d2 = cosine(yrot) * x3d1 + sine(yrot) * z3d2 >> 7;
		int z3d3 = cosine(yrot) * z3d2 - sine(yrot) * x3d1 >> 7;
		int x3d3 = cosine(zrot) * x3d2 + sine(zrot) * y3d2 >> 7;
		int y3d3 = cosine(zrot) * y3d2 - sine(zrot) * x3d2 >> 7;
		relativeX = x3d3 - camOriginX;
		relativeY = y3d3 - camOriginY;
		depth = z3d3 - camOriginZ;
		// Points behind the camera are clamped to depth 0 and project as if on the camera plane.
		if (depth < 0)
			depth = 0;
		// Screen x = relative·focal/(depth·scale/4 + `focalOffset`) + screen offset. For the
		// origin with default settings, the y divisor is 17500 + 8500 = 26000, and
		// -(-2000·1000/26000) = 76 pixels below `screenOffsetY`, because y is negated so world up
		// is screen up.
		projectedX = relativeX * focalX
				/ ((depth * depthScale >> 2) + focalOffset)
				+ screenOffsetX;
		projectedY = -(relativeY
				* focalY
				/ ((depth * depthScale >> 2) + focalOffset)) + screenOffsetY;
	}

	/**
	 * Same projection without rotation. Depth is scaled before the shift by 3, so the origin's
	 * divisor is 70000>>3 + 8500 = 17250, which places it 115 pixels below `screenOffsetY`.
	 */
	public final void projectPointFlat(int x, int y, int z) {
		relativeX = x - camOriginX;
		relativeY = y - camOriginY;
		depth = (z - camOriginZ) * depthScale;
		if (depth < 0)
			depth = 0;
		projectedX = relativeX * focalX / ((depth >> 3) + focalOffset)
				+ screenOffsetX;
		projectedY = -(relativeY * focalY / ((depth >> 3) + focalOffset))
				+ screenOffsetY;
	}

	final boolean isUpPressed() {
		return isKeyHeld(keyUp);
	}

	final void flushFrame() {
		// After the canvas was hidden, the timer restarts, so the time away does not count as lag
		// in `frameDelay`.
		if (pauseFlag) {
			pauseFlag = false;
			resetFrameTimer();
		}
		if (!canPaint)
			return;
		needsFlush = true;
		// Requests a repaint of the canvas area on screen, and `serviceRepaints` waits until
		// `paint` has run.
		repaint(offsetX, offsetY, canvasWidth, canvasHeight);
		serviceRepaints();
	}

	/**
	 * `flag` redraws the orange background with image 1. Each call moves the bar one step, capped
	 * at `progressMax`, which must be positive because it divides the width.
	 */
	final void drawProgressBar(String s, boolean flag) {
		if (flag) {
			brush.setColor(255, 158, 0);
			drawPrimitive(2, 0, 0, canvasWidth, canvasHeight);
			drawSprite(1, centerX, centerY, anchorCenter);
		}
		progressValue++;
		if (progressValue > progressMax)
			progressValue = progressMax;
		brush.setColor(0);
		drawPrimitive(2, 0, canvasHeight - fontHeightCache - 3, canvasWidth - 1,
				fontHeightCache + 2);
		brush.setColor(250, 10, 10);
		// Filled width is the share done of the canvas width: with `progressMax` 10 and 3 done on
		// 176 pixels, 176·3/10−1 = 51.
		drawPrimitive(2, 0, canvasHeight - fontHeightCache - 3, canvasWidth
				* progressValue / progressMax - 1, fontHeightCache + 2);
		brush.setColor(255, 255, 255);
		drawPrimitive(1, 0, canvasHeight - fontHeightCache - 3, canvasWidth - 1,
				fontHeightCache + 2);
		drawTextAligned(1, centerX, canvasHeight - fontHalfHeight - 1, s, 0);
		flushFrame();
	}

	public final void drawLoadingScreen() {
		resetFrameTimer();
		clearBuffer();
		pushClip();
		// The background is clipped above the bottom 19 pixels, which are kept for the progress
		// bar drawn below.
		brush.setClip(0, 0, canvasWidth, canvasHeight - 16 - 3);
		brush.setColor(189, 154, 115);
		drawPrimitive(2, 0, 0, canvasWidth, canvasHeight);
		drawSprite(1, centerX, centerY, anchorCenter);
		popClip();
		brush.setColor(255, 255, 255);
		setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		brush.drawString(messages[36], centerX, centerY - fontHalfHeight, Graphics.TOP | Graphics.HCENTER);
		brush.setColor(0);
		setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		progressValue++;
		if (progressValue > progressMax)
			progressValue = progressMax;
		brush.setColor(0);
		drawPrimitive(2, 0, canvasHeight - fontHeightCache - 3, canvasWidth - 1,
				fontHeightCache + 2);
		brush.setColor(250, 10, 10);
		drawPrimitive(2, 0, canvasHeight - fontHeightCache - 3, canvasWidth
				* progressValue / progressMax - 1, fontHeightCache + 2);
		brush.setColor(255, 255, 255);
		drawPrimitive(1, 0, canvasHeight - fontHeightCache - 3, canvasWidth - 1,
				fontHeightCache + 2);
		flushFrame();
		frameDelay(80);
	}

	// Scrolls a text resource up the screen until it ends or a key is pressed
	final void scrollText(String s, int i) {
		int done = 0;
		String s1[] = new String[100];
		fillPattern(1, 0, 0, 0);
		clearAllKeys();
		resetFrameTimer();
		// Lines are wrapped 12 pixels narrower than the canvas into a 100-line array, which the
		// text must not exceed.
		wrapText(s, -1, -1, s1, 0, canvasWidth - 12);
		// The first shown line index starts at -5, so the text begins five line slots below the
		// top. `l1` is the pixel scroll within a slot.
		int i1 = -5;
		int l1 = 0;
		while (done == 0) {
			brush.setColor(189, 154, 115);
			drawPrimitive(2, 0, 0, canvasWidth, canvasHeight);
			drawSprite(1, centerX, centerY, anchorCenter);
			// Lines are 18 pixels apart, and the number of visible lines is based on the height
			// less 40, with at least 3.
			int j1 = (canvasHeight - 40) / 18;
			if (j1 < 3)
				j1 = 3;
			brush.setColor(255, 255, 255);
			pushClip();
			brush.setClip(0, 12, canvasWidth, canvasHeight - 30);
			int j = 0;
			setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			for (int i2 = i1; i2 < i1 + j1 + 2; i2++) {
				j++;
				if ((i2 >= 0) & (i2 < lineCount)) {
					if (i == 1) {
						drawTextAligned(0, 4, 10 + j * 18 - l1, s1[i2], 1);
					} else {
						drawTextAligned(0, centerX, 10 + j * 18 - l1, s1[i2], 0);
					}
				}
			}

			// Every 14 frames the text moves on one line. It ends once the last lines have
			// scrolled past, when the first index reaches `lineCount`−visible+2.
			if (++l1 > 13) {
				l1 = 0;
				i1++;
				if (i1 >= lineCount - j1 + 2) {
					done = 1;
				}
			}
			popClip();
			if (isDownPressed()) {
				l1 = 13;
				clearDownKey();
				if (i1 < lineCount - j1) {
					i1++;
				}
			}
			if (isUpPressed()) {
				l1 = 0;
				clearUpKey();
				if (i1 > 0) {
					i1--;
				}
			}
			// Any of a fixed set of key codes ends the scroll at once.
			if (isKeyHeld(KEY_POUND) | isKeyHeld(keyFire) | isKeyHeld(KEY_NUM5)
					| isKeyHeld(-22) | isKeyHeld(-5) | isKeyHeld(-7)
					| isKeyHeld(32) | isKeyHeld(-32) | isKeyHeld(13)) {
				done = 1;
				clearAllKeys();
			}
			brush.setColor(255, 255, 255);
			drawTextAligned(1, canvasWidth - 2, canvasHeight - (fontHalfHeight - 1),
					messages[22], -1);
			flushFrame();
			frameDelay(100);
		}
		clearAllKeys();
		fillPattern(1, 0, 0, 0);
	}

	/**
	 * Fills with `fillColor` and outlines with `strokeColor`; set both first. When `roundCorners`
	 * is 0 the arcs are dropped and the box is square. The fill starts one pixel inside on the
	 * left.
	 */
	final void drawButton(int j, int k, int l, int i1, int j1, int k1) {
		if (!canPaint)
			return;
		if (roundCorners == 0) {
			j1 = 0;
			k1 = 0;
		}
		if ((j1 != 0) | (k1 != 0)) {
			brush.setColor(fillColor);
			drawRoundPrimitive(4, j + 1, k, l - 1, i1, j1, k1);
			brush.setColor(strokeColor);
			drawRoundPrimitive(3, j, k, l, i1, j1, k1);
			return;
		} else {
			brush.setColor(fillColor);
			drawPrimitive(2, j + 1, k, l - 1, i1);
			brush.setColor(strokeColor);
			drawRoundPrimitive(3, j, k, l, i1, 0, 0);
			return;
		}
	}

	/**
	 * Only sets a flag; `flushFrame` acts on it at the next frame.
	 */
	protected final void hideNotify() {
		pauseFlag = true;
	}

	/**
	 * Codes outside -99..99 are ignored, matching the 100-entry arrays. A press stays set until it
	 * is released or cleared.
	 */
	protected final void keyPressed(int i) {
		if ((i >= 100) | (i <= -100))
			return;
		if (i >= 0) {
			keyState[i] = true;
			return;
		} else {
			negativeKeyState[-i] = true;
			return;
		}
	}

	/**
	 * With `clearOnRelease` off, as `typeText` sets it, released keys stay set until `clearKey` or
	 * `clearAllKeys`.
	 */
	protected final void keyReleased(int i) {
		if ((i >= 100) | (i <= -100))
			return;
		if (clearOnRelease)
			if (i >= 0) {
				keyState[i] = false;
				return;
			} else {
				negativeKeyState[-i] = false;
				return;
			}
	}

	/**
	 * Builds the table for the reflected polynomial 0xEDB88320 by eight shift steps per byte
	 * value.
	 */
	private final void initCrcTable() {
		for (int i = 0; i < 256; i++) {
			long l = i;
			for (int j = 0; j < 8; j++)
				if ((l & 1L) != 0L)
					l = 0xedb88320L ^ (l >> 1);
				else
					l >>= 1;

			crcTable[i] = l;
		}

		crcInitialized = true;
	}

	/**
	 * The first flush after `needFullRepaint` blacks the whole screen, including the borders
	 * around the centred canvas, and asks for another full repaint. Each later flush copies the
	 * offscreen image to its offset.
	 */
	protected final void paint(Graphics g) {
		if (needFullRepaint & needsFlush) {
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			// The offscreen image is blanked too, so that first copy shows black.
			clearBuffer();
			g.setColor(255, 255, 255);
			repaint();
			needFullRepaint = false;
		}
		// `needsFlush` ensures each `flushFrame` copies the image once. Queued texts are drawn
		// over it on large screens, and the queue is emptied either way.
		if (canPaint && needsFlush) {
			needsFlush = false;
			g.drawImage(offscreen, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			if (largeScreen)
				drawQueuedTexts(g);
			textQueueCount = 0;
		}
	}

	// Records the x of each scanline crossed by the edge (x1,y1)-(x2,y2)
	final void rasterizeEdge(int x1, int y1, int x2, int y2) {
		int maxIndex = canvasHeight;
		if (y1 == y2)
			return;
		int dy = y2 - y1;
		int dx = x2 - x1;
		int e = 0;
		int x = x1;
		int step;
		if (dy < 0)
			dy = -dy;
		if (dx < 0) {
			dx = -dx;
			step = -1;
		} else {
			step = 1;
		}
		// Steep edges start the error at half of dy, so x steps near the middle of each run
		// instead of at its start.
		if (dy > dx)
			e = dy >> 1;
		int threshold = dy - 1;
		// Edges going up store their x in column 0 and edges going down in column 1. This is how
		// `drawTexturedQuad` gets both ends of each span. Rows outside 0..`canvasHeight` are
		// skipped.
		if (step == 1) {
			if (y1 > y2) {
				int end = y2 - 1;
				if (end <= 0)
					end = 0;
				for (int y = y1; y > end; y--) {
					if (y <= maxIndex && y >= 0)
						scanEdges[y][0] = x;
					// Each row adds dx to the error; past dy−1, x steps until the error is below
					// dy. From (0,0) to (4,2), rows 0, 1 and 2 get x = 0, 2 and 4.
					if ((e += dx) > threshold)
						do {
							e -= dy;
							x++;
						} while (e >= dy);
				}
				return;
			}
			int end = y2 + 1;
			if (end >= maxIndex)
				end = maxIndex;
			for (int y = y1; y < end; y++) {
				if (y <= maxIndex && y >= 0)
					scanEdges[y][1] = x;
				if ((e += dx) > threshold)
					do {
						e -= dy;
						x++;
					} while (e >= dy);
			}
			return;
		}
		if (y1 > y2) {
			int end = y2 - 1;
			if (end <= 0)
				end = 0;
			for (int y = y1; y > end; y--) {
				if (y <= maxIndex && y >= 0)
					scanEdges[y][0] = x;
				if ((e += dx) > threshold)
					do {
						e -= dy;
						x--;
					} while (e >= dy);
			}
			return;
		}
		int end = y2 + 1;
		if (end >= maxIndex)
			end = maxIndex;
		for (int y = y1; y < end; y++) {
			if (y <= maxIndex && y >= 0)
				scanEdges[y][1] = x;
			if ((e += dx) > threshold)
				do {
					e -= dy;
					x--;
				} while (e >= dy);
		}
	}

	/**
	 * Maps the fixed slot numbers to their image names. Any other slot is left empty, and
	 * `drawSprite` then swallows the failed draw.
	 */
	final void loadSpriteById(int i) {
		switch (i) {
		case 5:
			loadSprite(5, "ball");
			return;

		case 6:
			loadSprite(6, "star");
			return;

		case 9:
			loadSprite(9, "wstl");
			return;

		case 24:
			loadSprite(24, "shd");
			return;

		case 30:
			loadSprite(30, "spr");
			return;

		case 38:
			loadSprite(38, "t");
			break;

		case 40:
			loadSprite(40, "sx");
			return;

		case 41:
			loadSprite(41, "dx");
			return;

		case 42:
			loadSprite(42, "ew");
			return;

		case 43:
			loadSprite(43, "bsk");
			return;

		case 44:
			loadSprite(44, "sxd");
			return;

		case 45:
			loadSprite(45, "dxd");
			return;

		case 46:
			loadSprite(46, "b1");
			return;

		case 47:
			loadSprite(47, "b2");
			return;

		case 48:
			loadSprite(48, "b3");
			return;

		case 49:
			loadSprite(49, "bs1");
			return;

		case 50:
			loadSprite(50, "bs2");
			return;

		case 51:
			loadSprite(51, "frm");
			return;

		case 60:
			loadSprite(60, "shirt");
			return;

		default:
			break;
		}
	}

	/**
	 * Caches the font height and half height. Drawing code uses the half height to centre text
	 * vertically, so change fonts only through here.
	 */
	final void setFontStyle(int face, int style, int size) {
		currentFont = Font.getFont(face, style, size);
		brush.setFont(currentFont);
		fontHeightCache = getFontHeight();
		fontHalfHeight = fontHeightCache >> 1;
	}

	/**
	 * Newton's method on l−1, with rounding up. For example, 10 goes 9→5→3→3 and gives 3, and 16
	 * gives 4. Negative input gives 0, while 0, 1 and 2 give 1.
	 */
	static final int isqrt(long l) {
		if (l < 0L) {
			return 0;
		}
		if (l < 3L) {
			return 1;
		}
		long l1 = l - 1L;
		long l2 = l1;
		for (long l3 = 0L; l2 != l3; l2 = l2 + l1 / l3 + 1L >> 1)
			l3 = l2;

		return (int) l2;
	}

	/**
	 * Updates the running CRC for `data[i]` up to but excluding `data[j]`, building the table on
	 * first use.
	 */
	private final long crcUpdate(long l, byte data[], int i, int j) {
		long l1 = l;
		if (!crcInitialized)
			initCrcTable();
		for (int k = i; k < j; k++)
			l1 = crcTable[(int) ((l1 ^ data[k]) & 0xffL)] ^ (l1 >> 8);

		return l1;
	}
}
