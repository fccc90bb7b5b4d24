/*
 * Runs the game's drawing, key input, resource loading, sound and save storage from one
 * full-screen canvas. Everything is drawn into an off-screen image through offGraphics; flushFrame
 * requests a repaint and waits for it, and paint copies that image centred on the device screen,
 * then replays any text that drawText queued while deferTextDraw is set. waitFrame paces a loop to
 * a fixed interval and clears frameReady when the loop runs behind, which makes the drawing
 * routines and flushFrame return at once so that frames are skipped. Images and text come either
 * from jar resources or from a packed archive indexed by readResourceIndex, and text files are
 * read line by line through openResourceStream, readLine and closeResource. initScreen must run
 * before any drawing, because it creates the back buffer, anchors and edge buffer, and
 * buildTrigTables must run before cos or sin.
 */
package Basketball;

import com.nokia.mid.ui.FullCanvas;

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

final class CourtCanvas extends FullCanvas {

	// drawPrimitive / drawRoundRectShape modes
	private static final int LINE = 0, OUTLINE = 1, FILLRECT = 2, OUTROUND = 3, FILLROUND = 4;

	/**
	 * Three bytes per colour (r, g, b), so 32 entries. setPaletteColor and loadPaletteFile write
	 * it, and createPaletteImage copies it over an image's PLTE data.
	 */
	private byte[] palette = new byte[96];

	/**
	 * When true, loadBob builds each image through createPaletteImage with this palette instead of
	 * loading the PNG unchanged.
	 */
	boolean usePalette = false;							// Use an external palette or not

	/**
	 * typeCharacter sets this false, after which keyReleased leaves key states set and callers
	 * clear them with releaseKey or the consume methods.
	 */
	private boolean keysEnabled = true;					// When false, key releases are ignored

	int colorRed;												// Unpacked RGB values go here (set by unpackRgb)
	int colorGreen;
	int colorBlue;

	// Arrow Button Controls
	int keyUp = this.getKeyCode(Canvas.UP);
	/**
	 * These are device key codes for the game actions. isKeyDown accepts positive or negative
	 * codes, so whichever sign the device reports is handled.
	 */
	int keyDown = this.getKeyCode(Canvas.DOWN);
	int keyLeft = this.getKeyCode(Canvas.LEFT);
	int keyRight = this.getKeyCode(Canvas.RIGHT);

	/**
	 * Fixed negative codes. Because they are negative they are stored in keysDownAlt at indexes 5,
	 * 6 and 7.
	 */
	private int softKeyLeft = -5;		// Menu Button Controls
	private int softKeyRight = -6;
	int keyMenu = -7;

	/**
	 * Anchor combinations for drawImage and drawString. They are filled in by initScreen and stay
	 * 0 until it runs.
	 */
	int anchorMiddleLeft;                                       // Graphic Variables
	int anchorCenter;
	int anchorMiddleRight;

	int anchorTopLeft;
	int anchorTopCenter;
	int anchorTopRight;
	int anchorBottomLeft;
	int anchorBottomCenter;
	int anchorBottomRight;

	private Font font = null;                                      // Font Settings
	/**
	 * drawButton forces both arcs to 0 when this is 0, giving square corners.
	 */
	private int bevelStyle = 1;   						// 0 disables rounded button corners

	/**
	 * Defaults until setFont replaces them with the real font height and half of it. drawText
	 * shifts text up by fontHalfHeight, so its y gives the vertical middle of a line.
	 */
	int fontHeight = 8;        																// Variables for Drawing Text
	int fontHalfHeight = 4;
	/**
	 * Set by initScreen for 176-wide or 208-tall screens. drawText then queues strings, and paint
	 * draws them onto the device Graphics after copying the back buffer instead of into
	 * offGraphics.
	 */
	private boolean deferTextDraw = false;
	/**
	 * While true, loadBob calls drawProgress after each image, advancing the bar one step per
	 * load.
	 */
	boolean loadingScreen = false;
	/**
	 * Set by hideNotify. The next flushFrame clears it and restarts frame timing, so the time
	 * spent hidden is not counted as lag.
	 */
	boolean wasHidden = false;
	
	
	int timeLimit = 100;

	/**
	 * One row per view line plus two, sized by initScreen. rasterEdge writes [y][0] from edges
	 * running upward and [y][1] from edges running downward, so a quad whose corners go round in
	 * the right order gives each row's start x and end x.
	 */
	private int[][] edgeBuffer;												// Rasterizer edge buffer
	/**
	 * Holds the x,y pairs of the four quad corners in order. drawQuad uses only the first eight
	 * slots.
	 */
	private int[] polyCoords;        										// Poly Coordinates for Quad Drawing


	/**
	 * runLevelSelect adds 6 per drawn frame up to 180 and does not reset it.
	 */
	private int slideOffset = 0;            										// Slide-in position of the "Ok" button
	/**
	 * drawProgress increments progressValue once per call and caps it at progressMax. The bar
	 * width is viewWidth * progressValue / progressMax.
	 */
	int progressMax = 0;													// Progress Bar
	int progressValue = 0;

	/**
	 * pushClip and popClip keep up to clipStackMax saved clips in the parallel arrays, clamping
	 * the depth at both ends.
	 */
	private int clipStackDepth = 0;												// Clipping Stack
	private int clipStackMax = 5;
	private int[] clipStackX = new int[clipStackMax + 1];
	private int[] clipStackY = new int[clipStackMax + 1];
	private int[] clipStackW = new int[clipStackMax + 1];
	private int[] clipStackH = new int[clipStackMax + 1];

	/**
	 * Eased scroll position of the world map in runLevelSelect. Each frame it moves a quarter of
	 * the way toward its target, plus one pixel.
	 */
	private int swayX = 0;                                       // Bobs Sway Variables
	private int swayY = 0;

	/**
	 * Packed RGB fill and outline colours that drawButton reads. Callers set them with packRgb
	 * before each button.
	 */
	private int colorHighlight;                                      // drawButton Colors
	private int colorShadow;

	/**
	 * State for the buffered reader. readByte refills readBuffer in readBufferSize pieces from
	 * resStream, bufPos counts the bytes consumed, bufLimit counts the bytes fetched so far, and
	 * bufBase advances one buffer per refill. streamEnded is set by readLine at the end of the
	 * data.
	 */
	private byte[] readBuffer = null;												// ResourceStream Variables
	private int readBufferSize = 1024;
	private InputStream resStream;
	private boolean streamEnded = false;
	private int bufPos = 0;
	private int resLength = 0;
	private int bufLimit = 0;
	private int bufBase = 0;

	/**
	 * Lines that wrapText fills when it is given this array. showScrollingText draws entry 22 in
	 * its bottom-right corner.
	 */
	String[] textTable = new String[110];												// For Text Loading

	/**
	 * Counted by runLevelSelect from how many /dat/l<n> files open in a row. currentLevel is the
	 * 1-based selection it returns.
	 */
	private int levelCount = 0;												// For Level Selection
	int currentLevel = 1;
	/**
	 * Number of wrapped lines from the last wrapText call, or the stop line when it stopped early.
	 */
	private int lineCount;

	/**
	 * paint uses needsBackground for a one-time black fill of the whole device screen. needsFlush
	 * is set by flushFrame and cleared by paint once the buffer is copied, so a repaint that
	 * flushFrame did not request copies nothing.
	 */
	private boolean needsBackground = true;												// Rendering Variables
	private boolean needsFlush = true;
	/**
	 * Counts 0 to 10 and wraps in the runLevelSelect loop.
	 */
	private int animFrame = 0;
	/**
	 * Running balance kept by waitFrame in milliseconds. Positive means ahead of schedule (time
	 * left to wait) and negative means behind.
	 */
	private long frameDebt;
	private long frameStart;
	/**
	 * False marks the current frame as skipped: the drawing routines and flushFrame return without
	 * doing anything.
	 */
	boolean frameReady;
	
	
	private int maxTextItems = 40;

	/**
	 * Parallel arrays, one slot per deferred string. Each slot stores the text, anchor, colour,
	 * screen position, mode, clip and font as they were when drawText was called, and paint
	 * replays and empties them.
	 */
	private String[] textQueue = new String[maxTextItems];						// Deffered Text Drawing Variablse
	private int[] textQueueAlign = new int[maxTextItems];
	private int[] textQueueColor = new int[maxTextItems];
	private int[] textQueueX = new int[maxTextItems];
	private int[] textQueueY = new int[maxTextItems];
	private int[] textQueueMode = new int[maxTextItems];
	private int[] textQueueClipX = new int[maxTextItems];
	private int[] textQueueClipY = new int[maxTextItems];
	private int[] textQueueClipW = new int[maxTextItems];
	private int[] textQueueClipH = new int[maxTextItems];
	private Font[] textQueueFont = new Font[maxTextItems];
	int textQueueCount = 0;														// End Deffered Text Drawing Variables

	/**
	 * Seeded from the clock in initScreen. It drives the jitter that randomScale returns.
	 */
	private Random rng = new Random();                                          // Ramdom Number Generator

	/**
	 * The index is degrees 0 to 360 inclusive, and the values are scaled so that 128 stands for
	 * 1.0. Both tables are filled by buildTrigTables.
	 */
	private int[] cosTable = new int[361];                                      // Cos Lookup Table
	private int[] sinTable = new int[361];                                      // Sin Lookup Table

	/**
	 * All drawing goes through this Graphics into backImage. paint copies backImage to the screen
	 * at screenOffsetX and screenOffsetY.
	 */
	Graphics offGraphics;
	Image backImage;                 // Back buffer graphic

	/**
	 * Margins that centre the view inside the device screen. paint and the deferred text queue add
	 * them to view coordinates.
	 */
	private int screenOffsetX;        // centering values
	private int screenOffsetY;
	int viewWidth;
	int viewHeight;
	int centerX;
	int centerY;
	private int screenWidth;
	private int screenHeight;         // hardware dimensions
	int originX;
	/**
	 * drawQuad skips quads whose corners all lie left of 0 or right of clipLimitX, and likewise
	 * above 0 or below clipLimitY. initScreen sets both limits to the view size.
	 */
	private int clipLimitX;
	private int originY;
	int clipLimitY;

	/**
	 * Indexed by non-negative key code. keysDownAlt holds negative codes at their negated index,
	 * so only codes -99 to 99 are tracked.
	 */
	private boolean[] keysDown = new boolean[100];
	private boolean[] keysDownAlt = new boolean[100];    // control keys
	/**
	 * Image slots shared by the whole game. Some routines use fixed slots: 1 and 2 in
	 * runLevelSelect, 1 in drawProgress, 16 in drawQuad and 500 in drawPost.
	 */
	Image[] bobImages = new Image[512];        // for many, many bobs

	// ProjectPoint() variables -
	int projX;
	/**
	 * Screen position written by projectPoint and projectQuad.
	 */
	int projY;        // output screen coordinates
	/**
	 * Camera and lens settings read by projectPoint and projectQuad. initScreen gives them their
	 * defaults.
	 */
	int cameraX;
	int cameraY;
	int cameraZ;        // camera position
	private int relX;
	private int relY;
	private int relZ;        // point position relative to the camera
	int focalX;
	int focalY;        // aspect ratio values
	/**
	 * depthScale multiplies depth and depthBias is added to the divisor. Because relZ is clamped
	 * at 0, the divisor stays at least depthBias.
	 */
	int depthScale;
	int depthBias;        // image size values
	int centerOffsetX;
	int centerOffsetY;    // screen centering values

	/**
	 * Archive file named in readResourceIndex. resNames, resOffsets and resSizes form its table of
	 * contents, which readResourceBytes searches by bare file name.
	 */
	private String resourceName;                    // name of open resource
	private String[] resNames;                      // resource names & offsets
	private int[] resSizes;
	private int[] resOffsets;
	/**
	 * Every archive and measured-resource read goes through this class's getResourceAsStream.
	 * Paths starting with '/' are taken from the jar root.
	 */
	private Class ownClass = this.getClass(); // app class

	// drawCalendar clip rectangle
	private int cellX;
	private int cellY;
	private int cellWidth;
	private int cellHeight;
	/**
	 * typeCharacter counts this down once per call. When it reaches 0, lastKeyGroup becomes -1, so
	 * the next press of the same key starts a new character instead of cycling; the start value 60
	 * matches no key.
	 */
	private int keyRepeatTimer = 0;   	                          // for TypeChar
	private int lastKeyGroup = 60;
	private int maxTextLength = 20;
	/**
	 * Standard CRC-32 lookup table, the one PNG chunks use. createPaletteImage builds it on first
	 * use, and crcReady records that this has been done.
	 */
	private static long[] crcTable = new long[256];                   // for CRCs
	private boolean crcReady = false;


	/**
	 * Per-slot priority compared in playSound. A playing sound with strictly higher priority
	 * blocks a new one.
	 */
	int[] soundPriority = new int[10];       // how important is the sound?
	/**
	 * One resource stream, player and volume control per slot 0 to 9, set up by playSoundLoad.
	 */
	private InputStream[] soundStreams = new InputStream[10]; // InputStream for sound file
	private VolumeControl[] volumeCtrls = new VolumeControl[10];      // for setting volume
	private Player[] players = new Player[10];      // for playing sounds
	int soundVolume = 50;                               // current sound volume
	/**
	 * Slot playing now. 0 also means none, so playSound never stops or outranks a sound in slot 0
	 * for priority.
	 */
	private int activeSound = 0;
	
	/**
	 * Record store opened by openRecordStore. The record methods use it and swallow every
	 * exception.
	 */
	RecordStore saveStore;                                         // Open recordstore
	

	//----------------------------------------------------------------------------------------------
	// Initialization Functions  
	//----------------------------------------------------------------------------------------------


	final void initScreen(int vw, int vh) {                              // Init Screen Resolution

		// The requested view size is clamped below to the device screen.
		this.viewWidth = vw;                               // Get Width of Area
		this.viewHeight = vh;                               // Get Height of Area
		this.screenWidth = this.getWidth();                                     // Get Width of Device
		this.screenHeight = this.getHeight();                                    // Get Height of Device

		if ((this.screenWidth == 176) | (this.screenHeight == 208)) this.deferTextDraw = true;        // On 176-wide or 208-tall screens text drawing is deferred
		if (this.screenHeight == 146) this.screenHeight = 160;                            // Treat a 146-pixel height as 160

		// The view never exceeds the device; when it is smaller it is centred by the offsets
		// below. For example, a 176x208 screen with a 128x128 view gives offsets 24 and 40.
		if (this.screenWidth <= this.viewWidth) this.viewWidth = (short) this.screenWidth;   // If our View Height and Width is greater than device, fit to screen
		if (this.screenHeight <= this.viewHeight) this.viewHeight = (short) this.screenHeight;

		this.screenOffsetX = (this.screenWidth - this.viewWidth) >> 1;                                // Center on Screen if Needed
		this.screenOffsetY = (this.screenHeight - this.viewHeight) >> 1;
		this.originX = 0;                                // Reset Origin to 0 , 0
		this.clipLimitX = this.viewWidth;
		this.originY = 0;
		this.clipLimitY = this.viewHeight;

		this.backImage = null;
		this.backImage = Image.createImage(this.viewWidth, this.viewHeight);            // Create the back image at size of our View Area
		this.offGraphics = this.backImage.getGraphics();                                                  // Create Off Screen Graphics for this back image
		// Must follow the creation of offGraphics, because setFont writes to it. In the Font API,
		// 32, 0 and 8 are FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
		this.setFont(32, 0, 8);

		// End Create Backscreen


		this.rng.setSeed(System.currentTimeMillis());  // Lets Setup a Basic Random Seed

		this.centerX = this.viewWidth >> 1;                        // Lets Calculate a Center
		this.centerY = this.viewHeight >> 1;                         // Calculate Center Y


		this.needsBackground = true;                          // Lets Not Draw Background yet, delay this
		this.needsFlush = true;

		this.textQueueCount = 0;                                         // dereffered text queue

		// projectpoint() varianbles
		this.cameraX = 0;
		// Default camera and lens values for the projection routines. Callers can change the
		// public fields afterwards.
		this.cameraY = 2000;
		this.cameraZ = -1000;

		this.focalX = 1000;
		this.focalY = 1000;

		this.depthScale = 70;
		this.depthBias = 8500;

		// Projected points are centred one pixel left of and five pixels above the view centre.
		this.centerOffsetX = (this.centerX - 1);                   // screen centering
		this.centerOffsetY = (this.centerY - 5) ;

		this.anchorTopLeft = Graphics.TOP | Graphics.LEFT;
		this.anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
		this.anchorTopRight = Graphics.TOP | Graphics.RIGHT;
		this.anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
		this.anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
		this.anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;

		// Anchors on the vertical center line.
		this.anchorMiddleLeft = Graphics.VCENTER | Graphics.LEFT;
		this.anchorCenter = Graphics.VCENTER | Graphics.HCENTER;
		this.anchorMiddleRight = Graphics.VCENTER | Graphics.RIGHT;

		// Gives the first 20 queue slots the current font. drawText stores the font of every slot
		// it queues.
		for (int i = 0; i < 20; i++) {
			this.textQueueFont[i] = this.font;
		}

		// rasterEdge writes rows up to and including viewHeight, so the buffer needs more than
		// viewHeight rows.
		this.edgeBuffer = new int[this.viewHeight + 2][2];                                        // Edge Buffer for rasterizing
		this.polyCoords = new int[16];

	}   // end InitScreen()

	/**
	 * Plays a four-second intro and blocks the caller meanwhile. The image grows out from the
	 * middle of the screen, with the top half drawn normally and the lower half built from every
	 * other mirrored row with a cosine ripple. The image is looked up in the archive, so
	 * readResourceIndex must have run.
	 */
	final void showSplash(String imageName, int time) {               // Shows Loading Screen

		
		Image loadingImage = null;
		byte[] resBytes;
		
		// Bob loading
		if ((resBytes = this.readResourceBytes(imageName + ".png")) != null) {
			// A decoding failure is only logged; loadingImage then stays null.
			try {
				loadingImage = Image.createImage(resBytes, 0, resBytes.length);
			}
			catch (Exception e) {
				System.out.println("LoadBob Failed From Res: " + imageName);
			}
		}

		// Elapsed time since this point drives both the growth and the ripple phase.
		long startTime = System.currentTimeMillis(); // save start time
		int pulseAmount;
		int pulseHeight = loadingImage.getHeight(); // save image height
		int bobX = this.centerX - (loadingImage.getWidth() / 2); // save image X position
		int bobY = this.centerY; // save image Y position

		// Draw Background
		this.offGraphics.setColor(0, 0, 0);
		this.offGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);

		do { // runs for 4 seconds
			int ticks = (int) (System.currentTimeMillis() - startTime); // get current time ticks

			// The shifts leave ticks unchanged over the four-second run, so the opening grows with
			// elapsed milliseconds up to 1000. At 500 ms with a 64-pixel image, pulseAmount is 64
			// * 500 >> 10 = 31 rows above the centre.
			pulseAmount = (ticks << 10) >> 10; // pulse amount is increased as we scale up
			if (pulseAmount > 1000) pulseAmount = 1000;
			pulseAmount = (pulseHeight * pulseAmount) >> 10; // pulse amount is last pulse amount multiplied by height, divided by 1024

			// Uses the black set above to erase the previous frame's strip, two rows taller than
			// both halves together.
			this.offGraphics.fillRect(0, bobY - pulseAmount, this.viewWidth, (pulseAmount << 1) + 2); // clear off of screen from last pulse amount
			// Upper half: the image top is placed pulseAmount rows above the centre and clipped to
			// that band, so only its top pulseAmount rows show.
			this.offGraphics.setClip(0, bobY - pulseAmount, this.viewWidth, pulseAmount); // set clipping rectangle for the pulse amount
			this.offGraphics.drawImage(loadingImage, bobX, bobY - pulseAmount, Graphics.TOP | Graphics.LEFT); // draw bob

			for (int k = 0; k < pulseAmount; k += 2) { // loop through elements of the scanline to scale
				this.offGraphics.setClip(0, bobY + k, this.viewWidth, 1); // set a clip rect for one line
				// Each even row k below the center line shows image row (pulseAmount - k - 1), so
				// the lower half mirrors the upper one. The divisor runs from 20 at k = 0 down to
				// 5 near the bottom, so with cos() in -128..128 the sideways wave grows from about
				// 6 to 25 pixels. Odd rows stay black from the fill above.
				this.offGraphics.drawImage(loadingImage, bobX + // draw the element at out variable bobX to center
						(cos(((ticks >> 2) + (k << 7)) % 360)   // horizontal wave offset
								/ (20 - ((k << 4) / pulseAmount))),
						bobY - pulseAmount + (k << 1) + 1,
						Graphics.TOP | Graphics.LEFT);
			}

			this.offGraphics.setClip(0, 0, this.viewWidth, this.viewHeight); // restore our full screen clip
			this.flushFrame();
		} while ((System.currentTimeMillis() - startTime) < 4000);

		// Optional: Empty Garbage Collector
		System.gc();

	} // end showSplash()


	//-----------------------------------------------------------------------------------------------
	// Front end routines
	//-----------------------------------------------------------------------------------------------


	final void drawProgress(String message, boolean drawCircle) { // draw progress bar

		// Image slot 1 is redrawn centred only when drawCircle is set. The bar occupies the bottom
		// fontHeight + 3 rows.
		if (drawCircle) {
			this.drawBob(1, centerX, centerY, anchorCenter);
		}

		// Each call is one step. progressMax must be set beforehand and be above zero, because it
		// is the divisor of the bar width.
		this.progressValue++;
		if (this.progressValue > this.progressMax) this.progressValue = this.progressMax;

		this.offGraphics.setColor(0);
		this.drawPrimitive(FILLRECT, 0, this.viewHeight - this.fontHeight - 3, this.viewWidth - 1, this.fontHeight + 2);
		this.offGraphics.setColor(250, 10, 10);
		this.drawPrimitive(FILLRECT, 0, this.viewHeight - this.fontHeight - 3, (this.viewWidth * this.progressValue / this.progressMax) - 1, this.fontHeight + 2);
		this.offGraphics.setColor(255, 255, 255);
		this.drawPrimitive(OUTLINE, 0, this.viewHeight - this.fontHeight - 3, this.viewWidth - 1, this.fontHeight + 2);

		// OUTLINE mode gives the message a black shadow only when text is deferred; drawn
		// directly, the mode is not used.
		this.drawText(OUTLINE, centerX, this.viewHeight - this.fontHalfHeight - 1, message, 0);

		this.flushFrame();

	} // end ProgressBar()


	/**
	 * Blanks the screen in five steps. Four passes draw black one-pixel grid lines every fourth
	 * row and column, each pass offset by one, so the grid closes up; a final full fill follows.
	 * Each step is shown and held for 125 ms.
	 */
	final void playWipe(int color, int bobNum, int bobX, int bobY) {  // wipes the screen with a grid of lines
		// frameReady is forced true before each step so that flushFrame shows it even if the
		// caller was skipping frames; waitFrame may clear it between steps.
		this.frameReady = true;
		this.resetFrameTimer();
		this.offGraphics.setColor(0, 0, 0);
		for (int y = 0; y <= 3; y++) { // clear in 4 passes
			this.frameReady = true; // force the printing
			for (int x = y; x <= this.viewHeight; x += 4)
				this.offGraphics.drawRect(0, x, this.viewWidth, 1);
			for (int x = y; x <= this.viewWidth; x += 4)
				this.offGraphics.drawRect(x, 0, 1, this.viewHeight);
			this.flushFrame();
			this.waitFrame(125);
		}
		this.frameReady = true;
		this.offGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
		this.flushFrame();
		this.waitFrame(125);
		// Restarts timing so the waits spent in the wipe are not counted as lag on the caller's
		// next frame.
		this.resetFrameTimer();

	} // end PlayWipe()

	/**
	 * Looks the font up by face, style and size and also applies it to offGraphics, so fontHeight
	 * and fontHalfHeight match what is drawn next.
	 */
	final void setFont(int face, int style, int size) {

		this.font = Font.getFont(face, style, size);
		this.offGraphics.setFont(this.font);

		this.fontHeight = this.font.getHeight();
		this.fontHalfHeight = this.fontHeight >> 1;

	} // end setfont()


	/**
	 * Draws only in frames that are not skipped. An align of 1 means left, 0 centred and -1 right,
	 * and any other value gives anchor 0. y is the middle row of the text.
	 */
	final void drawText(int drawmode, int x, int y, String drawstring, int align) {   // draw text on the background 
																		  // Note : when text is deferred it gets drawn on top in paint()

		if (this.frameReady == false) return;
		int anchor = 0;
		if (align == 1) anchor = Graphics.TOP | Graphics.LEFT;
		if (align == 0) anchor = Graphics.TOP | Graphics.HCENTER;
		if (align == -1) anchor = Graphics.TOP | Graphics.RIGHT;

		// Queued entries store screen coordinates (view offset added) and the current clip, colour
		// and font, because paint draws them later on the device Graphics.
		if (this.deferTextDraw == false) {
			this.offGraphics.drawString(drawstring, x, y - this.fontHalfHeight, anchor);
		}
		else {

			// Only text whose y lies between -15 and viewHeight, exclusive, is queued.
			if ((y < this.viewHeight) & (y > -15)) {

				this.textQueueMode[this.textQueueCount] = drawmode;
				this.textQueueX[this.textQueueCount] = x + this.screenOffsetX;
				this.textQueueY[this.textQueueCount] = y + this.screenOffsetY - this.fontHalfHeight;

				this.textQueue[this.textQueueCount] = drawstring;
				this.textQueueAlign[this.textQueueCount] = anchor;
				this.textQueueColor[this.textQueueCount] = this.offGraphics.getColor();

				this.textQueueClipX[this.textQueueCount] = this.offGraphics.getClipX() + this.screenOffsetX;
				this.textQueueClipY[this.textQueueCount] = this.offGraphics.getClipY() + this.screenOffsetY;
				this.textQueueClipW[this.textQueueCount] = this.offGraphics.getClipWidth();
				this.textQueueClipH[this.textQueueCount] = this.offGraphics.getClipHeight();

				this.textQueueFont[this.textQueueCount] = this.font;

				this.textQueueCount++;
				// When the queue is full the count stays on the last slot, so each further string
				// replaces the one stored there.
				if (this.textQueueCount >= this.maxTextItems) this.textQueueCount = this.maxTextItems - 1;
			}
		}

	}    // end drawtext()        

	// color palette supporting virtual palette in image
	final void setPaletteColor(int colornum, int r, int g, int b) { // palette must be RGB bytes

		// colornum must be 0 to 31, because palette holds 32 three-byte entries.
		this.palette[colornum * 3] = (byte) r;
		this.palette[colornum * 3 + 1] = (byte) g;
		this.palette[colornum * 3 + 2] = (byte) b;

	} // end setpalettecolor()


	/**
	 * Reads a text palette. The third line holds the colour count, and each following line gives
	 * r, g and b separated by spaces. A non-numeric value stops the loading and keeps the entries
	 * already set.
	 */
	final void loadPaletteFile(String filename) {             // load palette to internal format
		String rline;
		this.openResourceStream(filename);
		rline = this.readLine();
		rline = this.readLine();
		rline = this.readLine(); // number of colors
		try {
			int numentries = Integer.parseInt(rline);
			for (int e = 0; e < numentries; e++) {
				rline = this.readLine();
				int r = Integer.parseInt(getField(rline, 1, ' '));
				int g = Integer.parseInt(getField(rline, 2, ' '));
				int b = Integer.parseInt(getField(rline, 3, ' '));

				this.palette[e * 3] = (byte) r;
				this.palette[e * 3 + 1] = (byte) g;
				this.palette[e * 3 + 2] = (byte) b;
			}
		}
		catch (NumberFormatException x) {
		}
		this.closeResource();
	}

	/**
	 * Loads /pics/<name>.png into bobImages[num]. It tries the jar resource by lower-case path
	 * first, then the packed archive by file name, or uses createPaletteImage when usePalette is
	 * set. A failed load leaves the slot null.
	 */
	final void loadBob(int num, String name) {          // load graphics into memory
		String fn;
		Image newImage = null;
		byte[] resource;
		// filename processing
		fn = "/pics/" + name;

		// Dropping the old image before collecting lets its memory be reclaimed before the new one
		// is decoded.
		if (this.bobImages[num] != null) {
			this.bobImages[num] = null;
			System.gc();
		}

		try {
			if (this.usePalette == false) {

				try {
					// The path is lower-cased for the jar lookup. The archive fallback below uses
					// the name as given, after its last '/'.
					newImage = Image.createImage(fn.toLowerCase() + ".png");
				}
				catch (IOException e) {

					if ((resource = readResourceBytes(fn + ".png")) != null) {
						try {
							newImage = Image.createImage(resource, 0, resource.length);
						}
						catch (Exception e1) {
						}
					}
				}

				this.bobImages[num] = newImage;        // store bob
			}
			else {                         // use virtual palette
				this.bobImages[num] = this.createPaletteImage(fn.toLowerCase() + ".png", this.palette);
				newImage = this.bobImages[num];        // store bob
			}
		}
		catch (Exception e) {
			System.out.println("Error loading bob " + fn);
		}

		// While loadingScreen is set, each load also advances and redraws the progress bar.
		if (this.loadingScreen) {
			this.drawProgress("", true);
		}

	} // end LoadBob()

	/**
	 * Builds the archive index. Each entry is a 32-byte name padded with trailing spaces, then a
	 * 4-byte offset and a 4-byte size, 40 bytes in all. The first entry's offset divided by 40
	 * gives the entry count, so the table must start the file and the data must begin right after
	 * it.
	 */
	public final void readResourceIndex(String resName) {

		byte[] buf = new byte[32];
		this.resourceName = resName;
		DataInputStream in = new DataInputStream(this.ownClass.getResourceAsStream(this.resourceName));
		try {
			in.skip(32);                            // skip first 32 bytes
			int numFiles = in.readInt() / 40;       // 32 bytes per name, + 4 bytes per offset and length
			in.close();
			this.resNames = new String[numFiles];
			this.resOffsets = new int[numFiles];
			this.resSizes = new int[numFiles];
			int i, offset, left, got;
			in = new DataInputStream(this.ownClass.getResourceAsStream(this.resourceName));
			for (int f = 0; f < numFiles; f++) {
				offset = 0;
				left = 32;
				// read may return fewer bytes than requested, so this loops until all 32 name
				// bytes are in.
				while ((got = in.read(buf, offset, left)) != left) {
					left -= got;
					offset += got;
				}
				i = 32;
				// Scans back from the end while the bytes are spaces, leaving i on the first
				// padding space. For example, "ball.png" plus 24 spaces gives i = 8, and a name
				// with no padding keeps all 32 bytes.
				for (int j = buf.length - 1; j >= 0; j--) if (buf[j] == ' ') i = j; else j = -1;
				this.resNames[f] = new String(buf, 0, i);
				this.resOffsets[f] = in.readInt();
				this.resSizes[f] = in.readInt();
			}
			in.close();
		}
		catch (Exception e) {
			try {
				System.out.println("Error resource file!");
				in.close();
			}
			catch (Exception e2) {
			}
		}
	}


	/**
	 * Looks a file up in the archive index by the part after its last '/', then reads
	 * resSizes[entry] bytes starting at its offset. Returns null when the name is not indexed.
	 * readResourceIndex must have run first.
	 */
	private byte[] readResourceBytes(String fileName) {

		int entry = -1, i, offset, left, got;
		for (i = 0, offset = 0; i < fileName.length(); i++) {
			if (fileName.charAt(i) == '/') offset = i + 1;
		}
		fileName = fileName.substring(offset);
		for (i = 0; i < this.resNames.length; i++) {
			// With duplicate names, the last matching entry wins.
			if (this.resNames[i].equals(fileName)) entry = i;
		}
		if (entry < 0) return null;

		byte[] buf = new byte[this.resSizes[entry]];
		DataInputStream in = new DataInputStream(this.ownClass.getResourceAsStream(this.resourceName));
		offset = 0;
		left = buf.length;
		try {
			in.skip(this.resOffsets[entry]);
			while ((got = in.read(buf, offset, left)) != left) {
				left -= got;
				offset += got;
			}
			in.close();
		}
		catch (Exception e) {
			try {
				in.close();
			}
			catch (Exception e2) {
			}
		}
		return buf;
	}



	//----------------------------------------------------------------------------------------------
	// Key state functions
	//----------------------------------------------------------------------------------------------

	final void releaseKey(int k) {

		// Non-negative codes index keysDown and negative ones index keysDownAlt at -k.
		if (k >= 0) {
			this.keysDown[k] = false;
		}
		else {
			this.keysDownAlt[-k] = false;
		}

	} // end ReleaseKey()

	/**
	 * Clears every key in both arrays, so that a press which ended one screen is not seen by the
	 * next.
	 */
	final void clearKeys() {
		for (int k = 0; k < this.keysDown.length; k++) {
			this.keysDown[k] = false;
		}
		for (int k = 0; k < this.keysDownAlt.length; k++) {
			this.keysDownAlt[k] = false;
		}
	} // end clearKeys()


	//----------------------------------------------------------------------------------------------
	// Sprite Routines
	//----------------------------------------------------------------------------------------------

	final short bobHeight(int bobimg) {

		// An empty slot reports 0 instead of throwing.
		if (this.bobImages[bobimg] != null) {

			return (short) this.bobImages[bobimg].getHeight();

		}
		return 0;

	} // end  GetBobHeight();

	/**
	 * Width of a slot's image, or 0 for an empty slot.
	 */
	final short bobWidth(int bobimg) {
		if (this.bobImages[bobimg] != null) {

			return (short) this.bobImages[bobimg].getWidth();
		}
		return 0;
	} // end GetBobWidth();


	//-------------------------------------------------------------------------------
	// Calendar cell drawing - picks one 25x30 cell out of a 7-column sheet
	//-------------------------------------------------------------------------------


	final void drawCalendar(int calendarImage, int selected, int centerX, int centerY, int lastMonth) {
		// Draws one 25x30 cell from a sheet with 7 cells per row, picked by the 1-based index
		// selected, with the cell's top-left at (centerX - 12, centerY - 29). For example,
		// selected 9 is column 1, row 1, so the sheet is shifted 25 pixels left and 30 up.
		this.pushClip();

		this.cellX = centerX - 12;
		this.cellY = centerY - 29;
		this.cellWidth = 25;
		this.cellHeight = 30;
		// Returns when the cell lies fully outside the view. A cell crossing the right edge is
		// narrowed to fit.
		if (this.cellX < -this.cellWidth) {
			this.popClip();
			return;
		}
		if (this.cellX > (this.viewWidth - this.cellWidth)) {
			if (this.cellX > this.viewWidth) {
				this.popClip();
				return;
			}
			this.cellWidth = this.viewWidth - this.cellX;
		}
		if (this.cellY < -this.cellHeight) {
			this.popClip();
			return;
		}
		if (this.cellY > this.viewHeight) {
			this.popClip();
			return;
		}

		// draw top part
		this.offGraphics.setClip(this.cellX, this.cellY + 1, this.cellWidth, (this.cellHeight - 13) - 1);
		// Rows 1 to 16 of the cell show the sheet one pixel lower. Rows 13 to 29 are then redrawn
		// from the unshifted sheet below, overwriting the overlap.
		this.drawBob(calendarImage, centerX - (((selected - 1) % 7) * 25) - 12, (centerY - (((selected - 1) / 7) * 30) - 29) + 1, this.anchorTopLeft);

		// draw bottom part
		this.offGraphics.setClip(this.cellX, this.cellY + 13, this.cellWidth, 17);
		this.drawBob(calendarImage, centerX - (((selected - 1) % 7) * 25) - 12, (centerY - (((selected - 1) / 7) * 30) - 29), this.anchorTopLeft);

		this.popClip();

	}    // end drawcalendar()

	/**
	 * Draws a slot's image with the given anchor, in non-skipped frames only. An empty slot or bad
	 * anchor is caught and logged instead of thrown.
	 */
	final void drawBob(int bob, int bobX, int bobY, int align) {

		if (this.frameReady == false) return;

		try {
			this.offGraphics.drawImage(this.bobImages[bob], bobX, bobY, align);
		}
		catch (Exception e) {
			System.out.println("Bob[" + bob + "] " + e.getMessage());
		}

	} // end drawbob()

	/**
	 * Draws image slot 500 as a post centred on postX, cropping it instead of scaling it. Each
	 * quarter is clipped separately so the image's four corners land on the post's corners, and
	 * the middle of the image is what gets cut.
	 */
	final void drawPost(int post, int postX, int topY, int bottomY) {

		if (this.frameReady == false) return;

		if ((topY > this.viewHeight) | (bottomY < 0)) return;

		this.pushClip();

		try {
			int clipHeight = bottomY - topY;
			// Width follows the image's aspect ratio, and both sizes are then capped at the image
			// size. For example, a 20x80 image with topY 10 and bottomY 50 gives a 10x40 post made
			// of four 5x20 quarters.
			int clipWidth = (this.bobWidth(500) * clipHeight) / this.bobHeight(500);
			// Clip down the post size to the image size if it requires a greater post WIDTH and HEIGHT
			if ((clipWidth - this.bobWidth(500)) > 0) clipWidth = this.bobWidth(500);
			if ((clipHeight - this.bobHeight(500)) > 0) clipHeight = this.bobHeight(500);

			// draw the image in four quarters
			int pieceH = clipWidth >> 1;
			int pieceV = clipHeight >> 1;
			if (postX - pieceH < this.viewWidth) {

				this.offGraphics.setClip(postX - pieceH, topY, pieceH, pieceV);
				this.offGraphics.drawImage(this.bobImages[500], postX - pieceH, topY, Graphics.TOP | Graphics.LEFT);
				this.offGraphics.setClip(postX - pieceH, topY + pieceV, pieceH, pieceV);
				this.offGraphics.drawImage(this.bobImages[500], postX - pieceH, topY + clipHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			if (postX > -pieceH) {

				this.offGraphics.setClip(postX, topY, pieceH, pieceV);
				this.offGraphics.drawImage(this.bobImages[500], postX + pieceH, topY, Graphics.TOP | Graphics.RIGHT);
				this.offGraphics.setClip(postX, topY + pieceV, pieceH, pieceV);
				this.offGraphics.drawImage(this.bobImages[500], postX + pieceH, topY + clipHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		catch (Exception e) {
		}

		this.popClip();

	} // end drawpost() 


	//-------------------------------------------------------------------------------
	// Event handler - triggers repaint if necessary, plus a double-buffered
	// paint process in the case of having to copy from an off-screen buffer
	//-------------------------------------------------------------------------------


	protected final void paint(Graphics g) {

		// On the first paint after initScreen this fills the whole device screen black, clears the
		// back buffer and requests another repaint. needsBackground then stays false.
		if (this.needsBackground & this.needsFlush) {
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			this.clearScreen();
			g.setColor(255, 255, 255);
			this.repaint(); // draw ourselves again!
			this.needsBackground = false;
		}

		// Copies the back buffer only when flushFrame asked for it, then replays the queued text
		// over it. The queue is emptied whenever a frame is copied.
		if (this.frameReady && this.needsFlush) {         // only if image ready and synched
			this.needsFlush = false;
			g.drawImage(this.backImage, this.screenOffsetX, this.screenOffsetY, Graphics.TOP | Graphics.LEFT);

			// Draw all Queued Text
			if (this.deferTextDraw) {
				for (int x = 0; x < this.textQueueCount; x++) {

					g.setFont(this.textQueueFont[x]);

					g.setClip(this.textQueueClipX[x], this.textQueueClipY[x], this.textQueueClipW[x], this.textQueueClipH[x]);
					// OUTLINE text gets a black copy one pixel down and right, drawn underneath
					// its own colour.
					if (this.textQueueMode[x] == OUTLINE) {
						g.setColor(0);
						g.drawString(this.textQueue[x], this.textQueueX[x] + 1, this.textQueueY[x] + 1, this.textQueueAlign[x]);
					}
					g.setColor(this.textQueueColor[x]);
					g.drawString(this.textQueue[x], this.textQueueX[x], this.textQueueY[x], this.textQueueAlign[x]);
				}
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}

			this.textQueueCount = 0;
		}

	}    // end paint()


	//-------------------------------------------------------------------------------
	// Number and Geometric routines
	//-------------------------------------------------------------------------------


	static int integerSqrt(long x) {

		// Negative input gives 0, and 0 to 2 give 1. Otherwise Newton's iteration runs on x - 1
		// with a rounding term until the estimate stops changing. For example, x = 10 goes 9, 5,
		// 3, 3 and returns 3.
		if (x < 0) return 0;
		if (x < 3) return 1;
		long f = x - 1;
		long m = 0;
		long b = x - 1;

		while (b != m) {
			m = b;
			b = (f / m + b + 1) >> 1;
		}
		return (int) b;

	}    // end integerSqrt()

	/**
	 * Table lookup in degrees, with 128 standing for 1.0. Angles above 360 wrap with % and
	 * negatives with floorMod, while 360 reads the last entry. For example, cos(-90) reads entry
	 * 270, which is 0.
	 */
	final int cos(int a) {

		if (a > 360) {
			a %= 360;
		}
		else {
			if (a < 0)
				a = floorMod(a, 360);
		}
		return this.cosTable[a];

	}   // end cos()

	/**
	 * Same wrapping as cos, so sin(450) reads entry 90, which is 128.
	 */
	final int sin(int a) {

		if (a > 360) {
			a %= 360;
		}
		else {
			if (a < 0)
				a = floorMod(a, 360);
		}
		return this.sinTable[a];

	}   // end sin()

	/**
	 * Finds the first angle r in 0..180 where cos() passes targ, then returns r when space and
	 * sin(r) have the same sign, else 360 - r. For targ 0, r is 90, so a positive space gives 90
	 * and a negative one gives 270. Returns -1 when targ lies outside -128..128.
	 */
	final int angleForCos(int targ, int space) {   // finds the angle whose table value crosses targ, using space to pick the half

		int dir = signum(targ - cos(0));
		for (int r = 0; r <= 180; r++) {
			if (signum(targ - cos(r)) != dir) {
				if (signum(space) == signum(sin(r)))
					return r;
				else
					return floorMod(-r, 360);
			}
		}
		return -1;

	}   // end angleForCos()

	/**
	 * Must run before any cos or sin call; until then both tables hold only zeros.
	 */
	final void buildTrigTables() {   // fill key angles, then interpolate between them

		// cos() returns 128 at 0, 0 at 90 and -128 at 180; sin() returns 0 at 0 and 128 at 90.
		// Only the 17 key angles are stored here, every 22 or 23 degrees, and the rest is
		// interpolated.
		this.cosTable[0] = 128;
		this.cosTable[22] = 117;
		this.cosTable[45] = 89;
		this.cosTable[68] = 47;
		this.cosTable[90] = 0;
		this.cosTable[112] = -47;
		this.cosTable[135] = -89;
		this.cosTable[158] = -117;
		this.cosTable[180] = -128;
		this.cosTable[202] = -117;
		this.cosTable[225] = -89;
		this.cosTable[248] = -47;
		this.cosTable[270] = 0;
		this.cosTable[292] = 47;
		this.cosTable[315] = 89;
		this.cosTable[338] = 117;
		this.cosTable[360] = 128;
		this.sinTable[0] = 0;
		this.sinTable[22] = 47;
		this.sinTable[45] = 89;
		this.sinTable[68] = 117;
		this.sinTable[90] = 128;
		this.sinTable[112] = 117;
		this.sinTable[135] = 89;
		this.sinTable[158] = 47;
		this.sinTable[180] = 0;
		this.sinTable[202] = -47;
		this.sinTable[225] = -89;
		this.sinTable[248] = -117;
		this.sinTable[270] = -128;
		this.sinTable[292] = -117;
		this.sinTable[315] = -89;
		this.sinTable[338] = -47;
		this.sinTable[360] = 0;
		this.interpolateTables(0, 22);
		this.interpolateTables(22, 45);
		this.interpolateTables(45, 68);
		this.interpolateTables(68, 90);
		this.interpolateTables(90, 112);
		this.interpolateTables(112, 135);
		this.interpolateTables(135, 158);
		this.interpolateTables(158, 180);
		this.interpolateTables(180, 202);
		this.interpolateTables(202, 225);
		this.interpolateTables(225, 248);
		this.interpolateTables(248, 270);
		this.interpolateTables(270, 292);
		this.interpolateTables(292, 315);
		this.interpolateTables(315, 338);
		this.interpolateTables(338, 360);

	}   // end buildTrigTables()

	/**
	 * Fills the angles strictly between two key angles by straight-line interpolation, with
	 * division truncating toward zero. For example, between 0 (128) and 22 (117), entry 11 is 128
	 * + (-11 * 11) / 22 = 128 - 5 = 123.
	 */
	private void interpolateTables(int xa, int xb) {

		int a = 0;
		int cosStart = this.cosTable[xa];
		int cosEnd = this.cosTable[xb];
		int sinStart = this.sinTable[xa];
		int sinEnd = this.sinTable[xb];
		int span = xb - xa;
		int i = xa + 1;
		while (i < xb) {
			this.cosTable[i] = cosStart + ((((cosEnd - cosStart) * (i - xa)) / span));
			this.sinTable[i] = sinStart + ((((sinEnd - sinStart) * (i - xa)) / span));
			i++;
		}

	}   // end interpolateTables()


	//----------------------------------------------------------------------------------------------                                                          
	// String functions
	//----------------------------------------------------------------------------------------------


	private static int parseIntOrNeg(String s) { // parse an integer (or return -1)

		// A null or blank string also gives -1. runLevelSelect uses this for icon numbers, and
		// drawIcon draws only the shadow for -1.
		try {
			return Integer.parseInt(s);

		}
		catch (NumberFormatException e) {
		}
		return -1;

	}   // end parseIntOrNeg()

	//----------------------------------------------------------------------------------------------
	// Misc functions
	//----------------------------------------------------------------------------------------------


	static int floorMod(int a, int m) { // modulo whose result takes the sign of a positive m
		// An m of 0 gives 0 instead of an exception. For example, floorMod(-30, 360) first gives
		// -30 - 0 = -30, then adds 360 for 330.
		if (m == 0) return 0;
		int r = a - (a / m) * m;
		if (r < 0) r += m;
		return r;
	}   // end floorMod()

	static int absValue(int a) {
		if (a > 0)
			return a;
		return -a;
	}


	/**
	 * True while either soft key (codes -5 and -6) is held.
	 */
	final boolean softKeyPressed() {

		return (this.isKeyDown(this.softKeyLeft) | this.isKeyDown(this.softKeyRight));
	}   // end SoftKeyPressed()

	final boolean upPressed() {

		return this.isKeyDown(this.keyUp);

	}   // end upPressed()

	final boolean downPressed() {

		return this.isKeyDown(this.keyDown);

	}   // end DownPressed()

	final boolean leftPressed() {

		return this.isKeyDown(this.keyLeft);

	}   // end leftPressed()

	final boolean rightPressed() {

		return this.isKeyDown(this.keyRight);

	}   // end rightPressed()

	final boolean menuPressed() {

		return this.isKeyDown(this.keyMenu);

	}   // end MenuPressed()


	/**
	 * Each consume method clears one key's down state, so a held key acts only once until it is
	 * pressed again.
	 */
	final void consumeUp() {

		this.releaseKey(this.keyUp);

	}   // end consumeUp()

	final void consumeDown() {

		this.releaseKey(this.keyDown);

	}   // end consumeDown()

	final void consumeLeft() {

		this.releaseKey(this.keyLeft);

	}   // end consumeLeft()

	final void consumeRight() {

		this.releaseKey(this.keyRight);

	}   // end consumeRight()

	final void consumeMenu() {

		this.releaseKey(this.keyMenu);

	}   // end consumeMenu()                                                                                                                                                                             


	//----------------------------------------------------------------------------------------------
	// Key Routines
	//----------------------------------------------------------------------------------------------

	// return value indicates whether key is currently down

	final boolean isKeyDown(int k) {

		// Code 0 always reads false here, though keyPressed records it in keysDown[0].
		if (k > 0) {
			return this.keysDown[k];
		}
		else if (k < 0) {
			return this.keysDownAlt[-k];
		}
		return false;

	}   // end IsKeyDown()

	/**
	 * Only codes -99 to 99 are tracked. While keysEnabled is false, releases are ignored and keys
	 * stay down until code clears them.
	 */
	protected final void keyReleased(int keyCode) {

		// Dont check keys Larger or smaller that this range
		if ((keyCode >= 100) | (keyCode <= -100)) return;

		if (this.keysEnabled) {

			if (keyCode >= 0) {
				this.keysDown[keyCode] = false;
			}
			else {
				this.keysDownAlt[-keyCode] = false;
			}
		}

	}   // end keyReleased()

	/**
	 * Presses are recorded whatever keysEnabled says, so a key stays down until it is released or
	 * consumed.
	 */
	protected final void keyPressed(int keyCode) {

		// Dont check keys Larger or smaller that this range
		if ((keyCode >= 100) | (keyCode <= -100)) return;

		if (keyCode >= 0) {
			this.keysDown[keyCode] = true;
		}
		else {
			this.keysDownAlt[-keyCode] = true;
		}
	}   // end keyPressed()


	/**
	 * Returns the lowest non-negative code held, otherwise the negative code with the smallest
	 * magnitude, otherwise 0.
	 */
	final int firstKeyDown() {          // get the first valid key down

		for (int k = 0; k < this.keysDown.length; k++) {
			if (this.keysDown[k]) return k;
		}
		for (int k = 0; k < this.keysDownAlt.length; k++) {
			if (this.keysDownAlt[k]) return -k;
		}
		return 0;

	}   // end firstKeyDown()                                                      


	/**
	 * Multi-tap text entry, called once per frame with the current text. A digit after a different
	 * key, or after the timer has run out, appends its first character; the same digit again
	 * replaces the last character with the next one in its cycle. For example, pressing 2 five
	 * times quickly gives A, B, C, 2, then Ç.
	 */
	public final String typeCharacter(String pt) {  // returns typed text

		String front = "";
		String lastChar = "";
		String ts;
		// From here on key releases are ignored, so each digit is cleared by releaseKey below and
		// acts once per press.
		this.keysEnabled = false;

		int length = pt.length();
		if (length > 0) {
			front = pt.substring(0, length - 1);
			lastChar = pt.substring(length - 1, length);
		}

		// Counts down to 0 and then on to -10, where it rests. Reaching 0 ends the current cycle.
		if (this.keyRepeatTimer > -10)
			if ((--this.keyRepeatTimer) == 0) this.lastKeyGroup = -1;

		if (this.isKeyDown(KEY_NUM0)) {
			this.releaseKey(KEY_NUM0);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 0) {
				this.lastKeyGroup = 0;
				ts = front + lastChar;
				return ts + " ";
			}
			// Repeated 0 presses alternate between a space and '0'.
			if (lastChar.compareTo(" ") == 0) return front + "0";
			return front + " ";
		}

		if (this.isKeyDown(KEY_NUM1)) {
			this.releaseKey(KEY_NUM1);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 1) {
				this.lastKeyGroup = 1;
				ts = front + lastChar;
				return ts + ".";
			}
			// Repeated 1 presses cycle through '.', '1' and a space.
			if (lastChar.compareTo(".") == 0) return front + "1";
			if (lastChar.compareTo("1") == 0) return front + " ";
			return front + ".";
		}

		if (this.isKeyDown(KEY_NUM2)) {
			this.releaseKey(KEY_NUM2);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 2) {
				this.lastKeyGroup = 2;
				ts = front + lastChar;
				return ts + "A";
			}
			if (lastChar.compareTo("A") == 0) return front + "B";
			if (lastChar.compareTo("B") == 0) return front + "C";
			if (lastChar.compareTo("C") == 0) return front + "2";
			// After the digit the cycle gives Ç, then any other last character falls through to
			// 'A' below.
			if (lastChar.compareTo("2") == 0) return front + "\u00c7";
			return front + "A";
		}

		if (this.isKeyDown(KEY_NUM3)) {
			this.releaseKey(KEY_NUM3);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 3) {
				this.lastKeyGroup = 3;
				ts = front + lastChar;
				return ts + "D";
			}
			if (lastChar.compareTo("D") == 0) return front + "E";
			if (lastChar.compareTo("E") == 0) return front + "F";
			if (lastChar.compareTo("F") == 0) return front + "3";
			return front + "D";
		}

		if (this.isKeyDown(KEY_NUM4)) {
			this.releaseKey(KEY_NUM4);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 4) {
				this.lastKeyGroup = 4;
				ts = front + lastChar;
				return ts + "G";
			}
			if (lastChar.compareTo("G") == 0) return front + "H";
			if (lastChar.compareTo("H") == 0) return front + "I";
			if (lastChar.compareTo("I") == 0) return front + "4";
			return front + "G";
		}

		if (this.isKeyDown(KEY_NUM5)) {
			this.releaseKey(KEY_NUM5);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 5) {
				this.lastKeyGroup = 5;
				ts = front + lastChar;
				return ts + "J";
			}
			if (lastChar.compareTo("J") == 0) return front + "K";
			if (lastChar.compareTo("K") == 0) return front + "L";
			if (lastChar.compareTo("L") == 0) return front + "5";
			return front + "J";
		}

		if (this.isKeyDown(KEY_NUM6)) {
			this.releaseKey(KEY_NUM6);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 6) {
				this.lastKeyGroup = 6;
				ts = front + lastChar;
				return ts + "M";
			}
			if (lastChar.compareTo("M") == 0) return front + "N";
			if (lastChar.compareTo("N") == 0) return front + "O";
			if (lastChar.compareTo("O") == 0) return front + "6";
			if (lastChar.compareTo("6") == 0) return front + "\u00D1";
			return front + "M";
		}

		if (this.isKeyDown(KEY_NUM7)) {
			this.releaseKey(KEY_NUM7);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 7) {
				this.lastKeyGroup = 7;
				ts = front + lastChar;
				return ts + "P";
			}
			if (lastChar.compareTo("P") == 0) return front + "Q";
			if (lastChar.compareTo("Q") == 0) return front + "R";
			if (lastChar.compareTo("R") == 0) return front + "S";
			if (lastChar.compareTo("S") == 0) return front + "7";
			return front + "P";
		}

		if (this.isKeyDown(KEY_NUM8)) {
			this.releaseKey(KEY_NUM8);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 8) {
				this.lastKeyGroup = 8;
				ts = front + lastChar;
				return ts + "T";
			}
			if (lastChar.compareTo("T") == 0) return front + "U";
			if (lastChar.compareTo("U") == 0) return front + "V";
			if (lastChar.compareTo("V") == 0) return front + "8";
			return front + "T";
		}

		if (this.isKeyDown(KEY_NUM9)) {
			this.releaseKey(KEY_NUM9);
			this.keyRepeatTimer = 10;
			if (this.lastKeyGroup != 9) {
				this.lastKeyGroup = 9;
				ts = front + lastChar;
				return ts + "W";
			}
			if (lastChar.compareTo("W") == 0) return front + "X";
			if (lastChar.compareTo("X") == 0) return front + "Y";
			if (lastChar.compareTo("Y") == 0) return front + "Z";
			if (lastChar.compareTo("Z") == 0) return front + "9";
			return front + "W";
		}

		if (this.isKeyDown(this.keyLeft)) {
			this.releaseKey(this.keyLeft);
			this.lastKeyGroup = -1;
			// Left removes the last character; text of one character or none becomes empty.
			if (length > 1) {
				return pt.substring(0, length - 1);
			}
			return "";
		}

		if (this.isKeyDown(this.keyRight)) {
			this.releaseKey(this.keyRight);
			this.lastKeyGroup = -1;
			// Right adds one space, taken from the literal, while the text is shorter than
			// maxTextLength; otherwise the text is returned unchanged.
			if (length < this.maxTextLength)
				return (pt + "                          ").substring(0, length + 1);
		}

		return pt;

	} // end typeCharacter()


	//-------------------------------------------------------------------------------
	// Scrolling Text Screen
	//-------------------------------------------------------------------------------


	final void showScrollingText(String filename, int alignment) {  // scrolling text screen (alignment 1 = left aligned, otherwise centered)

		String[] strings = new String[100];
		int scrollAmt, topLine;
		boolean done = false;
		this.playWipe(1, 0, 0, 0);
		this.clearKeys();
		this.resetFrameTimer();

		// A stopLine of -1 reads the whole file, and lineCount then holds the number of wrapped
		// lines.
		this.wrapText(filename, -1, -1, strings, 0, this.viewWidth - 12);

		final int num = this.lineCount;

		// scrollAmt resets only after passing lineH, so each line step takes 14 frames.
		int lineH = 13; // height between lines

		// Starting at -5 leaves five empty line slots at the top, so the text first appears lower
		// down and rises.
		topLine = -5; // make it so text starts below view
		scrollAmt = 0;

		while (!done) {

			this.offGraphics.setColor(6840644);
			this.drawPrimitive(FILLRECT, 0, 0, this.viewWidth, this.viewHeight);

			this.drawBob(1, this.centerX, this.centerY, this.anchorCenter);

			final boolean needScroll = (this.viewHeight - 40) / lineH > 2;
			// Lines that fit in the view minus 40 pixels, at least 3. Two more are drawn so partly
			// visible lines fill both ends. For example, viewHeight 128 gives 88 / 13 = 6, and 8
			// rows are drawn.
			int numLinesVisible = (this.viewHeight - 40) / lineH;
			if (numLinesVisible < 3)
				numLinesVisible = 3; // at least 3 linesVisible

			this.offGraphics.setColor(255, 255, 255); // text is white
			this.pushClip();
			this.offGraphics.setClip(0, 12, this.viewWidth, this.viewHeight - 24); // initial clip
			int ys = 0;

			this.setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			// Row ys (1-based) sits at 10 + 13 * ys - scrollAmt, so the block rises a pixel each
			// frame and then shifts by one line.
			for (int i = topLine; i < topLine + numLinesVisible + 2; i++) {
				ys++;
				if ((i >= 0) & (i < num)) {
					if (alignment == 1) {
						this.drawText(0, 4, 10 + (ys * lineH) - scrollAmt, strings[i], 1);
					}
					else {
						this.drawText(0, this.centerX, 10 + (ys * lineH) - scrollAmt, strings[i], 0);
					}
				}
			} // end display loop

			scrollAmt++;
			if (scrollAmt > lineH) {
				scrollAmt = 0;
				topLine++; // add line
				// For example, 20 lines with 6 visible end when topLine reaches 16, which is 21
				// steps from -5, or 294 frames.
				if (topLine >= (num - numLinesVisible) + 2) {
					done = true;
				}
			}

			this.popClip();

			// Down moves to the end of the current step and advances a line while more remain. Up
			// rewinds the step and goes back a line.
			if (this.downPressed()) {
				// scroll forward a line
				scrollAmt = lineH;
				this.consumeDown();
				if (topLine < num - numLinesVisible) topLine++;
			}
			if (this.upPressed()) {
				scrollAmt = 0;
				this.consumeUp();
				if (topLine > 0) topLine--;
			}

			// any of these keys leaves the screen
			if (this.isKeyDown(KEY_POUND) | this.isKeyDown(this.softKeyLeft) | this.isKeyDown(KEY_NUM5) | this.isKeyDown(-5) | this.isKeyDown(-7) | this.isKeyDown(32) | this.isKeyDown(-32) | this.isKeyDown(13)) {
				// clearKeys stops the exit press from carrying into the next screen.
				done = true;
				this.clearKeys();
			}

			this.offGraphics.setColor(255, 255, 255);
			// textTable[22] must have been loaded; it is drawn right-aligned in the bottom-right
			// corner on every frame.
			this.drawText(OUTLINE, this.viewWidth - 2, this.viewHeight - (this.fontHalfHeight - 1), this.textTable[22], -1);

			this.flushFrame();
			this.waitFrame(100);
		}

		this.clearKeys();
		this.playWipe(1, 0, 0, 0);

	} // end showScrollingText()

	//----------------------------------------------------------------------------------------------
	// Frame Synch Routines
	//----------------------------------------------------------------------------------------------


	final void resetFrameTimer() {                    // start a new interval

		// Starts a fresh interval with no debt and a frame that will be drawn. Call it after any
		// pause so the pause is not counted as lag.
		this.frameStart = System.currentTimeMillis();
		this.frameDebt = 0;
		this.frameReady = true;

	}   // end resetFrameTimer()


	final void waitFrame(int interval) { // waits out the frame, or marks frames to skip when running behind

		// Adds this interval's allowance minus the time since frameStart to frameDebt. When ahead,
		// it busy-waits off the surplus only if this frame was drawn, and marks the next frame
		// drawn. When behind, it marks the next frame skipped, unless the debt exceeds eight
		// intervals, in which case it drops the debt and draws. For example, with interval 100 and
		// 140 ms elapsed the debt is -40 and the next frame is skipped.
		long now = System.currentTimeMillis();
		long elapsed = now - this.frameStart;
		this.frameDebt += interval - elapsed;
		if (this.frameDebt > 0) {
			if (this.frameReady == true) {
				long i = 0;
				while (this.frameDebt - i > 0)
					i = System.currentTimeMillis() - now;
				this.frameDebt -= i;
			}
			this.frameReady = true;
		}
		else {
			this.frameReady = false;
			if (this.frameDebt < -(interval << 3)) { // 8 skipped frames
				this.frameReady = true;
				this.frameDebt = 0;
			}
		}
		this.frameStart = System.currentTimeMillis();

	}    // end waitFrame()


	/**
	 * The platform calls this when the canvas leaves the screen, and flushFrame then restarts
	 * frame timing.
	 */
	protected final void hideNotify() {
		this.wasHidden = true;
	}   // end hideNotify()


	/**
	 * Requests a repaint of the view area and blocks in serviceRepaints until paint has copied the
	 * buffer, so the next frame cannot be drawn over it mid-copy. Skipped frames request nothing.
	 */
	final void flushFrame() {              // displays the current frame on screen
		if (this.wasHidden) {

			this.wasHidden = false;
			this.resetFrameTimer();
		}

		if (this.frameReady == false) return;

		this.needsFlush = true;
		this.repaint(this.screenOffsetX, this.screenOffsetY, this.viewWidth, this.viewHeight);
		this.serviceRepaints();

	} // end flushFrame()


	//----------------------------------------------------------------------------------------------
	// Fast 3D Projection
	//----------------------------------------------------------------------------------------------


	public final void projectPoint(int x, int y, int z) {

		// Perspective divide: depth is scaled by depthScale, shifted down 3 and added to
		// depthBias, and points behind the camera count as at its depth. For example, with
		// initScreen's defaults the point (1000, 2000, -1000) has relZ 0, so projX = centerOffsetX
		// + 1000 * 1000 / 8500 = centerOffsetX + 117.
		this.relX = x - this.cameraX;
		this.relY = y - this.cameraY;
		this.relZ = (z - this.cameraZ) * this.depthScale;
		if (this.relZ < 0) this.relZ = 0;
		this.projX = this.centerOffsetX + (this.relX * this.focalX) / ((this.relZ >> 3) + this.depthBias);
		this.projY = this.centerOffsetY - (this.relY * this.focalY) / ((this.relZ >> 3) + this.depthBias);

	} // end project()


	/**
	 * Turns the base point about the vertical axis by alpha degrees in 128-scaled fixed point,
	 * then projects it like projectPoint, but with the depth scaled after subtracting the camera
	 * and shifted down 2 instead of 3.
	 */
	public final void projectQuad(int baseX, int baseY, int baseZ, int apexX, int apexY, int apexZ, int offsetZ, int alpha, int beta) {

		int x0=baseX, y0=baseY, z0=baseZ;
		int y1, z1, x2, z2, x3, y3, z3;
		// cosTable[0] is 128 and sinTable[0] is 0, so this step and the third one reduce to y1 =
		// y0, z1 = z0, x3 = x2, y3 = y1. Only the alpha step changes the point, and alpha 0 leaves
		// it unchanged.
		y1=(cosTable[0]*y0 + sinTable[0]*z0)>>7; z1=(cosTable[0]*z0 - sinTable[0]*y0)>>7;
		// For example, alpha 90 gives cos 0 and sin 128, so x2 = z0 and z2 = -x0.
		x2=(cos(alpha)*x0 + sin(alpha)*z1)>>7; z2=(cos(alpha)*z1 - sin(alpha)*x0)>>7;
		x3=(cosTable[0]*x2 + sinTable[0]*y1)>>7; y3=(cosTable[0]*y1 - sinTable[0]*x2)>>7; z3=z2;
		
		this.relX = x3 - this.cameraX;
		this.relY = y3 - this.cameraY;
		this.relZ = z3 - this.cameraZ;
		// A point behind the camera projects as if it were at the camera's depth.
		if (this.relZ < 0) this.relZ = 0;
		
		this.projX = this.centerOffsetX + (this.relX * this.focalX) / (((this.relZ * this.depthScale) >> 2) + this.depthBias);
		this.projY = this.centerOffsetY - (this.relY * this.focalY) / (((this.relZ * this.depthScale) >> 2) + this.depthBias);
		
	} // end projectQuad()


	/**
	 * In drawn frames only, resets the clip to the whole view and fills it black.
	 */
	final void clearScreen() {

		if (this.frameReady) {
			this.offGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
			this.offGraphics.setColor(0, 0, 0);
			this.offGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
		}

	} // end clearScreen()


	/**
	 * Fills a four-corner shape with image slot 16. rasterEdge records each row's left and right x
	 * in edgeBuffer, and each row then draws the image through a one-row-wide span clip, offset by
	 * randomScale(2) in x and y. The corners must go round the shape in order.
	 */
	final void drawQuad(int image, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int offsetX, int offsetY) { // RASTERIZER!                       

		if (this.frameReady == false) return;

		int yn, y;
		int topY = this.clipLimitY;
		int botY = 0;

		// The saved clip is restored on every exit path below. Quads whose corners all lie beyond
		// one side of the view are skipped before any edge is traced.
		this.pushClip();

		// if totally outside of the clip area, return
		if (((x1 < 0) & (x2 < 0) & (x3 < 0) & (x4 < 0)) | ((x1 > this.clipLimitX) & (x2 > this.clipLimitX) & (x3 > this.clipLimitX) & (x4 > this.clipLimitX))) {
			this.popClip();
			return;
		}
		if (((y1 < 0) & (y2 < 0) & (y3 < 0) & (y4 < 0)) | ((y1 > this.clipLimitY) & (y2 > this.clipLimitY) & (y3 > this.clipLimitY) & (y4 > this.clipLimitY))) {
			this.popClip();
			return;
		}

		this.polyCoords[0] = x1;
		this.polyCoords[1] = y1;
		this.polyCoords[2] = x2;
		this.polyCoords[3] = y2;
		this.polyCoords[4] = x3;
		this.polyCoords[5] = y3;
		this.polyCoords[6] = x4;
		this.polyCoords[7] = y4;

		// draw each edge
		int i = 0;

		int ya;
		// Edges 1-2, 2-3 and 3-4 are traced in the loop, tracking the lowest and highest y of
		// their start corners. The fourth corner's y is checked after it.
		for (yn = 0; yn < 3; yn++) {
			x1 = this.polyCoords[(yn << 1)];
			ya = this.polyCoords[(yn << 1) + 1];
			if (ya < topY) topY = ya;
			if (ya > botY) botY = ya;
			x2 = this.polyCoords[(yn << 1) + 2];
			y2 = this.polyCoords[(yn << 1) + 3];
			this.rasterEdge(x1, ya, x2, y2);
		} // end rasterEdge loop

		// A shape with no height has nothing to fill, so it returns before tracing the closing
		// edge 4-1.
		x1 = this.polyCoords[6];
		y1 = this.polyCoords[7];
		if (y1 < topY) topY = y1;
		if (y1 > botY) botY = y1;
		// ignore horizontal lines
		if (botY <= topY) {
			this.popClip();
			return;
		}
		// closing edge
		this.rasterEdge(x1, y1, this.polyCoords[0], this.polyCoords[1]);
		// Rows are clamped to the view, so edgeBuffer is read only inside its bounds.
		if (topY < 0) topY = 0;
		if (botY > (this.viewHeight - 1)) botY = this.viewHeight - 1;

		// Each row's clip runs from edgeBuffer[y][0] to edgeBuffer[y][1] inclusive and is 3 rows
		// tall, so neighbouring rows overlap.
		for (y = topY; y <= botY; y++) {
			// do static
			this.offGraphics.setClip(this.edgeBuffer[y][0], y, this.edgeBuffer[y][1] - this.edgeBuffer[y][0] + 1, 3);
			this.offGraphics.drawImage(this.bobImages[16], this.edgeBuffer[y][0] + this.randomScale(2), y + this.randomScale(2), this.anchorTopLeft);
		}

		this.popClip();

	} // end drawquad()

	/**
	 * Walks one edge a row at a time with an integer error term (Bresenham style) and stores its x
	 * for each row. Upward edges fill edgeBuffer[y][0] from ey0 to ey1, downward edges fill
	 * [y][1], and horizontal edges add no row, so they are skipped.
	 */
	private void rasterEdge(int ex0, int ey0, int ex1, int ey1) {

		int err = 0;

		int lastRow = this.viewHeight;
		if (ey0 == ey1) return;

		// Variables
		int dx, dy, stopRow, xu, y, edgeX;
		edgeX = ex0;
		dx = ex1 - ex0;
		dy = ey1 - ey0;

		if (dy < 0)
			dy = -dy;

		int addx;
		if (dx < 0) {
			dx = -dx;
			addx = -1;
		}
		else addx = 1;

		// For steep edges the error starts at half of dy, centring the x steps. For example, from
		// (0,0) to (3,6): dx 3, dy 6, err starts at 3, and rows 0 to 6 get x 0, 1, 1, 2, 2, 3, 3.
		if (dy > dx) err = dy >> 1;
		int errLimit = dy - 1;

		if (addx == 1) {              // x grows along the edge
			if (ey0 > ey1) {

				stopRow = ey1 - 1;
				if (stopRow <= 0) stopRow = 0;
				for (y = ey0; y > stopRow; y--) {
					// Rows outside 0 to viewHeight are walked but not stored.
					if (y <= lastRow && y >= 0) this.edgeBuffer[y][0] = edgeX;
					xu = dx + err;
					err = xu;

					// For shallow edges, where dx exceeds dy, x steps several times within one
					// row.
					if (xu > errLimit) {
						do {
							xu -= dy;
							edgeX++;
						}
						while (xu >= dy);
						err = xu;
					}
				} /* end for */
			}
			else {
				stopRow = ey1 + 1;
				if (stopRow >= lastRow) stopRow = lastRow;
				for (y = ey0; y < stopRow; y++) {
					if (y <= lastRow && y >= 0) this.edgeBuffer[y][1] = edgeX;
					xu = dx + err;
					err = xu;
					if (xu > errLimit) {
						do {
							xu -= dy;
							edgeX++;
						}
						while (xu >= dy);
						err = xu;
					}
				} /* end for */
			}  /* end else */
		} /* end if (addx == 1) */

		else { /* addx == -1 */
			if (ey0 > ey1) {

				stopRow = ey1 - 1;
				if (stopRow <= 0) stopRow = 0;
				for (y = ey0; y > stopRow; y--) {

					if (y <= lastRow && y >= 0) this.edgeBuffer[y][0] = edgeX;
					xu = dx + err;
					err = xu;

					if (xu > errLimit) {
						do {
							xu -= dy;
							edgeX--;
						}
						while (xu >= dy);
						err = xu;
					}
				} /* end for */
			}

			else {

				stopRow = ey1 + 1;
				if (stopRow >= lastRow) stopRow = lastRow;

				for (y = ey0; y < stopRow; y++) {
					if (y <= lastRow && y >= 0) this.edgeBuffer[y][1] = edgeX;
					xu = dx + err;
					err = xu;
					if (xu > errLimit) {
						do {
							xu -= dy;
							edgeX--;
						}
						while (xu >= dy);
						err = xu;
					}
				} /* end for */
			} /* end else */
		} /* end else (addx == -1) */

	} // end rasterEdge() -- rasterize a single edge


	final void drawRoundRectShape(int drawmode, int x, int y, int width, int height, int arcWidth, int arcHeight) {

		if (this.frameReady == false) return;
		// OUTROUND draws an outline and FILLROUND a filled shape; other modes draw nothing.
		if (drawmode == OUTROUND) this.offGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		if (drawmode == FILLROUND) this.offGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);

	} // end drawRoundRectShape()


	/**
	 * LINE takes an end point in i and j, OUTLINE and FILLRECT take width and height, and mode 5
	 * draws a line from (x, y) by the offset (i, j). Any other mode draws nothing.
	 */
	final void drawPrimitive(int drawmode, int x, int y, int i, int j) {

		if (this.frameReady == false) return;

		if (drawmode == LINE) this.offGraphics.drawLine(x, y, i, j);
		if (drawmode == OUTLINE) this.offGraphics.drawRect(x, y, i, j);
		if (drawmode == FILLRECT) this.offGraphics.fillRect(x, y, i, j);
		if (drawmode == 5) this.offGraphics.drawLine(x, y, x + i, y + j);

	} // end drawPrimitive()


	//----------------------------------------------------------------------------------------------
	// ResourceStream Routines
	//----------------------------------------------------------------------------------------------


	private int measureResource(String fn) {     // returns the size of the resource, 0 if missing

		int readBytes = -2;
		int fileSize = 0;

		// Reads the whole resource once through readBuffer just to count its bytes, then closes
		// it, so openResourceStream opens it again. The path is lower-cased.
		this.readBuffer = null;
		this.resStream = null;
		System.gc();
		this.readBuffer = new byte[this.readBufferSize];
		this.resStream = this.getClass().getResourceAsStream(fn.toLowerCase());

		if (this.resStream == null) {
			return 0;
		}
		else {
			try {
				// Stops on -1 (end of data) or on a read that returns 0 bytes.
				while ((readBytes != -1) & (readBytes != 0)) {
					readBytes = this.resStream.read(this.readBuffer);
					if (readBytes != -1) fileSize += readBytes;
				}
				this.resStream.close();
			}
			catch (IOException e) {
				this.resStream = null;
				return 0;
			}
		}

		return fileSize;

	} // end measureResource()


	/**
	 * Loads the PNG bytes, overwrites the colours right after the PLTE tag with pal, recomputes
	 * that chunk's CRC and decodes the result. Returns null when the data cannot be read or
	 * decoded.
	 */
	private Image createPaletteImage(String filename, byte[] pal) {   // replace palette in file

		byte[] datas;
		int i, imgLen, matched, entries;

		this.readBuffer = null;
		this.resStream = null;
		System.gc();
		this.readBuffer = new byte[this.readBufferSize];
		this.resStream = this.getClass().getResourceAsStream(filename.toLowerCase());

		// Falls back to the packed archive when the jar has no resource at the lower-cased path.
		if (this.resStream == null) {
			if ((datas = this.readResourceBytes(filename)) != null)
				imgLen = datas.length;
			else
				return null;
		}
		else {
			this.closeResource();
			if ((imgLen = this.resourceLength(filename)) == -1) return null;
			DataInputStream in = new DataInputStream(this.ownClass.getResourceAsStream(filename));
			datas = new byte[imgLen];
			try {
				in.readFully(datas);
				in.close();
			}
			catch (Exception e) {
				try {
					in.close();
				}
				catch (Exception e2) {
				}
				System.out.println("Error Creating Image:");
				System.out.println(e.getMessage());
				return null;
			}
		}

		// find the PLTE chunk; the two bytes before it hold its length
		matched = 0;
		entries = 0;
		// Stops once four tag bytes have matched, leaving i on the first palette byte. entries is
		// the two low bytes of the chunk length just before the tag, divided by 3; for example, a
		// length of 45 gives 15 colours.
		for (i = 0; ((i < datas.length) & (matched < 4)); i++) {
			if (i > 1) {
				entries = ((datas[i - 1] & 0xff) + (datas[i - 2] & 0xff) * 256) / 3;
			}
			if ((datas[i]) == 'P') {
				i++;
				matched++;
				if ((datas[i]) == 'L') {
					i++;
					matched++;
					if ((datas[i]) == 'T') {
						i++;
						matched++;
						if ((datas[i]) == 'E') {
							matched++;
						}
					}
				}
			}
		}

		int paletteStart = i;
		if (matched < 4) {
			System.out.println("Error, file " + filename + " doesn't contain a palette!");
		}
		else {
			// Copies at most entries colours and at most the 32 held in pal. Any further colours
			// keep the file's values.
			for (int j = 0; ((j < pal.length) & ((j / 3) < entries)); j += 3) {
				datas[i] = pal[j];
				i++;
				datas[i] = pal[j + 1];
				i++;
				datas[i] = pal[j + 2];
				i++;
			}
		}

		// recompute the PLTE chunk crc
		int crcStart = paletteStart - 4;
		// The CRC covers the 4-byte tag and entries * 3 data bytes, and it is written big-endian
		// right after them, as PNG requires.
		int crcEnd = paletteStart + entries * 3;
		long crc = 0xFFFFFFFFL;
		if (!this.crcReady) {
			for (int n = 0; n < 256; n++) {
				long c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) != 0) {
						c = 0xEDB88320L ^ (c >> 1);
					}
					else {
						c = c >> 1;
					}
				} /* end for */
				crcTable[n] = c;
			}
			this.crcReady = true;
		} /* end if */

		for (i = crcStart; i < crcEnd; i++) {
			// Table-driven CRC-32 step. datas[i] is sign-extended, but & 0xFF keeps only its low
			// byte for the index.
			crc = crcTable[(int) ((crc ^ datas[i]) & 0xFF)] ^ (crc >> 8);
		}
		crc = (crc ^ 0xFFFFFFFFL);
		i = paletteStart + entries * 3;
		datas[i] = (byte) ((crc & 0xFF000000L) >> 24);
		datas[i + 1] = (byte) ((crc & 0x00FF0000L) >> 16);
		datas[i + 2] = (byte) ((crc & 0x0000FF00L) >> 8);
		datas[i + 3] = (byte) ((crc & 0x000000FFL));

		Image loadedImage;
		try {
			// Decoding uses the edited buffer, so a PNG with a wrong CRC fails here and returns
			// null.
			loadedImage = Image.createImage(datas, 0, imgLen);
		}
		catch (Exception e) {
			return null;
		}

		datas = null;
		System.gc();
		return loadedImage;

	} // end createPaletteImage(String,byte[])


	/**
	 * Counts a jar resource's bytes by reading it in 4 KB pieces. Returns -1 on a read error, and
	 * the path is used as given.
	 */
	private int resourceLength(String filename) {        // length of a resource

		DataInputStream in = new DataInputStream(this.ownClass.getResourceAsStream(filename));
		int rlength = 0, got;
		byte[] testBuf = new byte[4096];

		try {
			while ((got = in.read(testBuf)) > 0)
				rlength += got;
			in.close();
			in = null;
		}
		catch (Exception e) {
			try {
				in.close();
			}
			catch (Exception e2) {
			}
			return -1;
		}
		return rlength;

	} // end resourceLength()     

	/**
	 * Sets up the buffered reader: it measures the resource (lower-cased path), opens it again and
	 * allocates a fresh buffer. Returns false for a missing or empty resource, which
	 * runLevelSelect relies on to count the level files.
	 */
	final boolean openResourceStream(String fn) {

		this.streamEnded = false;
		this.bufLimit = 0;
		this.bufPos = 0;
		this.bufBase = 0;
		this.resStream = null;

		// Open stream to for data
		this.resLength = this.measureResource(fn.toLowerCase());
		if (this.resLength == 0) {
			return false;
		}
		else {
			this.resStream = this.getClass().getResourceAsStream(fn.toLowerCase());
			if (this.resStream == null) return false;
		}

		// Init read buffer
		this.readBuffer = null;

		this.readBuffer = new byte[this.readBufferSize];
		if (this.resStream == null)
			return false;
		else
			return true;

	} // end OpenResourceStream()

	/**
	 * Call only after openResourceStream has succeeded, because resStream must not be null here.
	 * It resets all reader state and drops the buffer.
	 */
	final void closeResource() {

		try {
			this.resStream.close();
			this.streamEnded = false;
		}
		catch (IOException e) {
		}

		this.streamEnded = false;
		this.readBuffer = null;
		this.bufPos = 0;
		this.bufLimit = 0;
		this.bufBase = 0;
		System.gc();

	} // end closeResource()


	/**
	 * Returns the next byte as a signed value from -128 to 127, -1 at end of data or on an empty
	 * read, and 0 on a read error. bufPos is 1-based; with full 1024-byte refills, byte 1 and byte
	 * 1025 both map to slot 0 of the refill that brought them in.
	 */
	private int readByte() {

		int value, bytesRead = 0;
		this.bufPos++;
		if (this.bufPos > this.bufLimit) {
			try {
				if (((bytesRead = this.resStream.read(this.readBuffer)) == -1) | (bytesRead == 0)) return -1;
			}
			catch (Exception e) {
				return 0;
			}

			this.bufLimit = this.bufLimit + bytesRead;
			this.bufBase += this.readBufferSize;
		}
		value = this.readBuffer[this.bufPos - this.bufBase + this.readBufferSize - 1];

		return value;
	}


	/**
	 * Reads a text file and wraps each line to scrWidth pixels, storing the pieces in textField
	 * from index 0. textField must hold every wrapped line. For example, if "AAA BBB CCC" is too
	 * wide but "AAA BBB" fits, the piece is "AAA BBB " (trailing space kept) and "CCC" carries on.
	 * When wrapped line stopLine is reached, it returns that line's field number `field`, split on
	 * '#', and sets lineCount to stopLine. stopLine = -1 never matches, so the whole file is read
	 * and "" is returned.
	 */
	private String wrapText(String tFile, int stopLine, int field, String[] textField, int num, int scrWidth) {

		int lineIndex, ld, j, lastBreak;
		String fileLine, rest;
		String piece = null;

		lineIndex = 0;
		ld = 0;
		fileLine = null;

		this.openResourceStream(tFile);

		// Split every line of the file into pieces that fit scrWidth
		while (!this.streamEnded) {

			fileLine = this.readLine();

			// The final line read at end of data is kept only if it is not empty.
			if (!this.streamEnded | (fileLine.length() > 0)) {
				rest = fileLine;
				// While the remaining text is too wide, a piece ending just after the last space,
				// '.' or final character that still fits is cut off, and the break character stays
				// with the piece.
				while (this.textWidth(rest) > scrWidth) {

					lastBreak = 0;
					{
						piece = rest;

						for (j = 0; j < piece.length(); j++) {
							if ((piece.charAt(j) == ' ') | (piece.charAt(j) == '.') | (j == piece.length() - 1)) {
								// Each candidate break is measured on the text before it. The
								// first one that overflows rolls back to the previous break.
								if (this.textWidth(piece.substring(0, j)) > scrWidth) {
									j = lastBreak;
									piece = rest.substring(0, j + 1);
									break;
								}
								lastBreak = j;
							}
						}
					}
					textField[lineIndex] = piece;
					rest = rest.substring(textField[lineIndex].length(), rest.length());
					lineIndex++;
				}
				textField[lineIndex] = rest;
				if (stopLine == lineIndex) {
					this.closeResource();
					this.lineCount = lineIndex;
					return getField(textField[lineIndex], field, '#');
				}
				lineIndex++;
			}
		}

		this.closeResource();
		this.lineCount = lineIndex;
		return "";

	}   // end WrapText()

	// Reads a line from the open resource


	final String readLine() {
		// Collects bytes into a 512-byte line until CR, LF, end of data or a zero byte, then
		// decodes them with the platform's default encoding.
		int length = 0;
		int value = -2;
		char ch = 0;
		byte[] lineBytes = new byte[512];
		while (ch != '\n' && ch != '\r' && value != -1 && value != 0) {
			if (((value = this.readByte()) == -1) | (value == 0)) this.streamEnded = true;
			ch = (char) ((byte) value);
			if (ch != '\n' && ch != '\r' && value != -1 && value != 0) {
				lineBytes[length++] = (byte) value;
			}
		}
		// Discards one more byte after the break, so a CR LF pair ends the line as a single break.
		this.readByte();
		return new String(lineBytes, 0, length);
	}


	static String getField(String item, int returnField, char delimiter) {  // separates the string using the defined delimiter   (Field=index)

		// Fields are 1-based. -1 returns the whole string, a field past the end returns "", and
		// the last field runs to the end of the string. For example, getField("Arena#3", 2, '#')
		// gives "3", and field 1 gives "Arena".
		int currentField = 0;
		int start = 0;
		int l = 0;

		// Field value -1 means return whole string
		if (returnField == -1) return item;

		for (int fp = 0; fp < item.length(); fp++) {

			if ((item.charAt(fp) == delimiter) | (fp == item.length() - 1)) {

				currentField++;
				if (returnField == currentField) {
					if (fp == item.length() - 1) fp++;
					return item.substring(start, fp);
				}
				start = fp + 1;
			}
		}
		
		return "";
		
	} // end getField()


	/**
	 * Pixel width in the font last set by setFont.
	 */
	final int textWidth(String text) {

		return this.font.stringWidth(text);
		
	} // end textWidth()


	final int fontHeightValue() {

		return this.font.getHeight();
		
	} // end fontHeightValue()


	//----------------------------------------------------------------------------------------------
	// Drawing Routines
	//----------------------------------------------------------------------------------------------


	private void drawIcon(int icon, int sx, int sy, int shadow) {   // draws a small 15x10 striped icon, with an optional shadow

		// Draws one of 35 fixed 15x10 pictures numbered 0 to 34 over an optional grey shadow
		// offset by shadow pixels. Any other number draws only the shadow.
		if (this.frameReady == false) return;

		int col = this.offGraphics.getColor();
		if (shadow != 0) {
			this.offGraphics.setColor(100, 100, 100);
			this.drawPrimitive(FILLRECT, sx + shadow, sy + shadow, 15, 10);
		}

		// Icon 0's rectangles are one pixel smaller because drawRect covers width + 1 by height +
		// 1 pixels, so the box still spans 15x10.
		if (icon == 0) {
			this.offGraphics.setColor(80, 80, 80);
			drawPrimitive(FILLRECT, sx, sy, 14, 9);
			this.offGraphics.setColor(128, 128, 128);
			drawPrimitive(OUTLINE, sx, sy, 14, 9);
		}
		if (icon == 1) {
			this.offGraphics.setColor(225, 0, 0);
			drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			for (int y = 0; y < 10; y += 2) {
				this.drawPrimitive(LINE, sx, sy + y, sx + 15, sy + y);
			}
			this.offGraphics.setColor(0, 0, 225);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 5);
		}
		else if (icon == 2) {
			this.offGraphics.setColor(0, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(255, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
		}
		else if (icon == 3) {
			this.offGraphics.setColor(250, 250, 250);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(0, 0, 225);
			this.drawPrimitive(FILLRECT, sx, sy + 1, 15, 2);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 2);
			this.drawPrimitive(LINE, sx + 5, sy + 4, sx + 9, sy + 4);
			this.drawPrimitive(LINE, sx + 7, sy + 2, sx + 7, sy + 6);
			this.drawPrimitive(LINE, sx + 5, sy + 5, sx + 9, sy + 5);
		}
		else if (icon == 4) {
			this.offGraphics.setColor(0, 225, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.offGraphics.setColor(250, 250, 250);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
			this.offGraphics.setColor(190, 190, 0);
			this.drawPrimitive(FILLRECT, sx + 6, sy + 3, 3, 4);
		}
		else if (icon == 5) {
			this.offGraphics.setColor(200, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 2, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 6) {
			this.offGraphics.setColor(0, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.offGraphics.setColor(190, 190, 0);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
		}
		else if (icon == 7) {
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(190, 0, 0);
			this.offGraphics.fillArc(sx + 5, sy + 3, 5, 5, 0, 360);
		}
		else if (icon == 8) {
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 2, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 9) {
			this.offGraphics.setColor(0, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(190, 100, 0);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
		}
		else if (icon == 10) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(0, 0, 230);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 2, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 11) {
			this.offGraphics.setColor(0, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(190, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 12) {
			this.offGraphics.setColor(50, 50, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(200, 200, 0);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 2, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 13) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(230, 230, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 14) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 15) {
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 16) {
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(LINE, sx + 1, sy, sx + 15, sy + 9);
			this.drawPrimitive(LINE, sx + 14, sy, sx + 0, sy + 9);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 7, sy, 2, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 17) {
			this.offGraphics.setColor(100, 100, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			for (int y = 1; y < 10; y += 2) {
				this.drawPrimitive(LINE, sx, sy + y, sx + 14, sy + y);
			}
			this.offGraphics.setColor(100, 100, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 5);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(LINE, sx + 2, sy, sx + 2, sy + 4);
			this.drawPrimitive(LINE, sx, sy + 2, sx + 4, sy + 2);
		}
		else if (icon == 18) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx + 7, sy + 2, 2, 6);
			this.drawPrimitive(FILLRECT, sx + 5, sy + 4, 6, 2);
		}
		else if (icon == 19) {
			this.offGraphics.setColor(250, 250, 250);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
			this.drawPrimitive(FILLRECT, sx + 6, sy + 3, 3, 3);
			this.drawPrimitive(LINE, sx + 7, sy + 2, sx + 7, sy + 7);
		}
		else if (icon == 20) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);

			this.offGraphics.setColor(0, 0, 0);
			this.drawPrimitive(LINE, sx + 6, sy + 5, sx + 8, sy + 5);
			this.drawPrimitive(LINE, sx + 7, sy + 2, sx + 7, sy + 6);
			this.drawPrimitive(LINE, sx + 5, sy + 4, sx + 9, sy + 4);
		}
		else if (icon == 21) {
			this.offGraphics.setColor(50, 50, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(LINE, sx + 10, sy + 2, sx + 10, sy + 2);
			this.drawPrimitive(LINE, sx + 3, sy + 7, sx + 3, sy + 7);
			this.drawPrimitive(LINE, sx + 13, sy + 4, sx + 13, sy + 4);
			this.offGraphics.setColor(50, 50, 190);
			this.drawPrimitive(FILLRECT, sx, sy, 7, 5);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(LINE, sx, sy, sx + 7, sy + 5);
			this.drawPrimitive(LINE, sx + 7, sy, sx, sy + 5);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(LINE, sx + 4, sy, sx + 4, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 3, sx + 7, sy + 3);
		}
		else if (icon == 22) {
			this.offGraphics.setColor(0, 0, 230);
			this.drawPrimitive(FILLRECT, sx, sy, 5, 10);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx + 5, sy, 5, 10);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 10, sy, 5, 10);
		}
		else if (icon == 23) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 5);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 5, 15, 5);
			this.offGraphics.setColor(0, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 1, 2, 8);
			this.drawPrimitive(FILLRECT, sx + 2, sy + 3, 2, 4);
			this.offGraphics.setColor(0, 190, 0);
			this.drawPrimitive(LINE, sx, sy, sx + 5, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 9, sx + 4, sy + 5);
			this.drawPrimitive(FILLRECT, sx + 5, sy + 4, 10, 2);
		}
		else if (icon == 24) {
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(250, 250, 250);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 25) {
			this.offGraphics.setColor(255, 255, 255);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 5);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 5, 15, 5);
			this.offGraphics.setColor(0, 0, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 2, 3, 6);
			this.drawPrimitive(LINE, sx, sy, sx + 5, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 9, sx + 4, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 1, sx + 4, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 8, sx + 3, sy + 5);
		}
		else if (icon == 26) {
			this.offGraphics.setColor(240, 240, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 4);
			this.offGraphics.setColor(0, 190, 190);
			this.drawPrimitive(FILLRECT, sx, sy + 5, 15, 4);
			this.offGraphics.setColor(120, 215, 85);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 1);
		}
		else if (icon == 27) {
			this.offGraphics.setColor(0, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(250, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(0, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 28) {
			this.offGraphics.setColor(0, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(190, 190, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 29) {
			this.offGraphics.setColor(50, 50, 250);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(225, 225, 225);
			this.drawPrimitive(FILLRECT, sx, sy + 2, 15, 2);
			this.drawPrimitive(FILLRECT, sx, sy + 6, 15, 2);
			// stripes
			this.offGraphics.setColor(190, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 2, 3, 6);
			this.drawPrimitive(LINE, sx, sy, sx + 5, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 9, sx + 4, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 1, sx + 4, sy + 5);
			this.drawPrimitive(LINE, sx, sy + 8, sx + 3, sy + 5);
		}
		else if (icon == 30) {
			this.offGraphics.setColor(0, 136, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 6, 10);
			this.offGraphics.setColor(240, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 6, sy, 9, 10);
			this.offGraphics.setColor(232, 152, 0);
			// A 20-pixel arc on a 6x6 box rounds the outline fully into a circle.
			this.drawRoundRectShape(OUTROUND, sx + 3, sy + 2, 6, 6, 20, 20);
			this.offGraphics.setColor(248, 248, 248);
			this.drawPrimitive(LINE, sx + 5, sy + 3, sx + 6, sy + 4);
			this.offGraphics.setColor(64, 64, 64);
			this.drawPrimitive(LINE, sx + 4, sy + 3, sx + 5, sy + 4);
			this.drawPrimitive(LINE, sx + 6, sy + 3, sx + 7, sy + 4);
		}
		else if (icon == 31) {
			this.offGraphics.setColor(240, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(248, 248, 248);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(0, 16, 136);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
			this.offGraphics.setColor(240, 0, 0);
			this.drawPrimitive(LINE, sx + 5, sy + 3, sx + 8, sy + 6);
			this.drawPrimitive(LINE, sx + 7, sy + 3, sx + 9, sy + 5);
			this.drawPrimitive(LINE, sx + 5, sy + 5, sx + 7, sy + 7);
			this.drawPrimitive(LINE, sx + 9, sy + 3, sx + 9, sy + 3);
			this.offGraphics.setColor(16, 88, 248);
			this.drawPrimitive(LINE, sx + 5, sy + 2, sx + 9, sy + 2);
		}
		else if (icon == 32) {
			this.offGraphics.setColor(255, 255, 255);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 10);
			this.offGraphics.setColor(240, 0, 0);
			this.drawPrimitive(FILLRECT, sx + 6, sy, 3, 10);
			this.drawPrimitive(FILLRECT, sx, sy + 4, 15, 2);
		}
		else if (icon == 33) {
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(94, 176, 13);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(200, 0, 0);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		else if (icon == 34) {
			this.offGraphics.setColor(166, 31, 11);
			this.drawPrimitive(FILLRECT, sx, sy, 15, 3);
			this.offGraphics.setColor(230, 230, 230);
			this.drawPrimitive(FILLRECT, sx, sy + 3, 15, 4);
			this.offGraphics.setColor(166, 31, 11);
			this.drawPrimitive(FILLRECT, sx, sy + 7, 15, 3);
		}
		// Restores the colour read on entry, so drawing an icon leaves the caller's colour
		// unchanged.
		this.offGraphics.setColor(col);

	} // end drawIcon()


	//----------------------------------------------------------------------------------------------
	// these can be called in pairs
	//----------------------------------------------------------------------------------------------


	final void pushClip() {                            // stores the current clipping rectangle

		// Saves the clip into the next slot. Depth is clamped to clipStackMax, so a sixth nested
		// push overwrites the top slot.
		this.clipStackX[this.clipStackDepth] = this.offGraphics.getClipX();
		this.clipStackY[this.clipStackDepth] = this.offGraphics.getClipY();
		this.clipStackW[this.clipStackDepth] = this.offGraphics.getClipWidth();
		this.clipStackH[this.clipStackDepth] = this.offGraphics.getClipHeight();
		this.clipStackDepth++;

		if (this.clipStackDepth > this.clipStackMax) this.clipStackDepth = this.clipStackMax;

	}   // end PushClip()


	final void popClip() {                             // restores the previous clipping rectangle 

		// A pop with nothing saved stays at slot 0 and reapplies it.
		this.clipStackDepth--;
		if (this.clipStackDepth < 0) this.clipStackDepth = 0;
		this.offGraphics.setClip(this.clipStackX[this.clipStackDepth], this.clipStackY[this.clipStackDepth], this.clipStackW[this.clipStackDepth], this.clipStackH[this.clipStackDepth]);

	}   // end PopClip()


	static int packRgb(int colR, int colG, int colB) {

		// Packs in the 0xRRGGBB layout that Graphics.setColor(int) takes; components must be 0 to
		// 255 or they spill into the next one. For example, (255, 128, 0) gives 16744448.
		return colB + (colG << 8) + ((colR << 8) << 8);
		
	} // end packRgb()  


	/**
	 * Reverses packRgb for values 0 to 16777215. For example, 16744448 gives red 255 with
	 * remainder 32768, then green 128 and blue 0.
	 */
	final void unpackRgb(int col) {   // unpacks into colorRed, colorGreen and colorBlue

		this.colorRed = (col >> 8) >> 8;
		int t = col - ((this.colorRed << 8) << 8);
		this.colorGreen = t >> 8;
		this.colorBlue = t - (this.colorGreen << 8);

	} // end unpackRgb()


	private void drawButton(int x, int y, int w, int h, int arcW, int arcH) {

		// Fills the box shifted one pixel right in colorHighlight and outlines it at full size in
		// colorShadow. Corners are rounded unless both arcs are 0 or bevelStyle is 0.
		if (this.frameReady == false) return;

		if (this.bevelStyle == 0) {
			arcW = 0;
			arcH = 0;
		}
		if (arcW != 0 | arcH != 0) {
			this.offGraphics.setColor(this.colorHighlight);
			this.drawRoundRectShape(FILLROUND, x + 1, y, w - 1, h, arcW, arcH);
			this.offGraphics.setColor(this.colorShadow);
			this.drawRoundRectShape(OUTROUND, x, y, w, h, arcW, arcH);
		}
		else {
			this.offGraphics.setColor(this.colorHighlight);
			this.drawPrimitive(FILLRECT, x + 1, y, w - 1, h);
			this.offGraphics.setColor(this.colorShadow);
			this.drawRoundRectShape(OUTROUND, x, y, w, h, 0, 0);
		}

	} // end drawButton()                                                                                         


	final int runLevelSelect(int lastLevel, boolean dontClear) {  // dontClear is ignored

		// Counts the files /dat/l1, /dat/l2 and so on until one fails to open, then reads each
		// file's name and icon. It then runs a menu at 100 ms per frame with the icons on a
		// turning wheel over a scrolling map. A soft key or 5 confirms, the chosen file is loaded
		// into textTable and its number is returned; with no level files it returns 0.
		boolean done = false;

		// Open the levels file and get the level count
		boolean levelFound;

		levelFound = true;

		this.levelCount = 1;
		while (levelFound) {
			levelFound = this.openResourceStream("/dat/l" + this.levelCount);
			if (levelFound) {
				this.closeResource();
				this.levelCount++;
			}
		}
		// The count ends on the first missing file, so it is one too high here.
		this.levelCount--;
		if (this.levelCount < 1) { // no levels: avoid division by zero below
			return this.levelCount;
		}

		int[] levelIcons = new int[this.levelCount + 1];
		String[] levelNames = new String[this.levelCount + 1];

		this.resetFrameTimer();
		this.frameReady = true;

		this.currentLevel = lastLevel;
		// A lastLevel beyond the count starts again at level 1.
		if (this.currentLevel > this.levelCount) this.currentLevel = 1;

		// Get Level Names and icons
		for (int yR = 1; yR <= this.levelCount; yR++) {
			levelNames[yR] = this.wrapText("/dat/l" + yR, 0, 1, this.textTable, 0, 320);
			levelIcons[yR] = parseIntOrNeg(this.wrapText("/dat/l" + yR, 0, 2, this.textTable, 0, 320));
		}

		int placement = 0;      // current wheel angle
		int pendulum = 0;       // pulse angle of the selected icon

		this.loadBob(1, "planisfero");
		this.loadBob(2, "planimask");

		int scrollAmt = 0;

		// RENDER LOOP
		while (!done) {

			// menuSize is the smaller of the view's width and height and scales the wheel radius.
			int menuSize = this.viewWidth;
			final int menuTitleY = (this.viewHeight - (this.viewHeight >> 2)) + 1;
			if (this.viewHeight < this.viewWidth) menuSize = this.viewHeight;

			this.animFrame++;
			if (this.animFrame > 10) this.animFrame = 0;

			this.colorHighlight = packRgb(255, 255, 255);
			this.colorShadow = packRgb(100, 100, 100);
			// Background panel covering the whole view, with 4-pixel rounded corners.
			this.drawButton(0, 0, this.viewWidth - 1, this.viewHeight - 1, 4, 4); // background panel

			// Scrolling map behind the globe mask
			scrollAmt -= 2;
			int nx = this.centerX;
			int ny = this.centerY;

			if (this.bobImages[2] != null) {
				// Each frame swayX closes a quarter of its gap to scrollAmt plus one pixel, and
				// swayY eases toward 0. For example, a gap of -8 gives a step of -2 - 1 = -3.
				this.swayX += (scrollAmt - this.swayX >> 2) + signum(scrollAmt - this.swayX);
				this.swayY += (0 - this.swayY >> 2) + signum(0 - this.swayY);
				// Map offset within one map width. The three copies drawn side by side below keep
				// the mask covered as the map scrolls.
				int sx = (-this.swayX + this.bobWidth(1)) % this.bobWidth(1);

				if (this.frameReady) {
					int clipX = this.offGraphics.getClipX();
					int clipY = this.offGraphics.getClipY();
					int clipW = this.offGraphics.getClipWidth();
					int clipH = this.offGraphics.getClipHeight();

					// clip the map to the mask rectangle
					int ox = nx - (this.bobWidth(2) >> 1);
					// Intersects the mask image's rectangle with the current clip, so the map
					// copies appear only inside the mask's area.
					int oy = ny - (this.bobHeight(2) >> 1);
					int dx = this.bobWidth(2);
					int dy = this.bobHeight(2);
					if (clipX > ox) {
						dx -= clipX - ox;
						ox = clipX;
					}
					if (clipY > oy) {
						dy -= clipY - oy;
						oy = clipY;
					}
					if (clipW < dx) dx = clipW;
					if (clipH < dy) dy = clipH;
					this.offGraphics.setClip(ox, oy, dx, dy);
					this.drawBob(1, nx + sx + (this.bobWidth(1) >> 1), ny, this.anchorCenter);
					this.drawBob(1, nx + sx - (this.bobWidth(1) >> 1), ny, this.anchorCenter);
					this.drawBob(1, nx + sx - (this.bobWidth(1) >> 1) - this.bobWidth(1), ny, this.anchorCenter);
					if (this.bobImages[2] != null) {
						this.drawBob(2, nx, ny, this.anchorCenter);
					}
					if (false) {
						this.offGraphics.setColor(255, 0, 0);
						this.drawRoundRectShape(FILLROUND, nx - 2, ny + this.swayY - 2 - (this.bobHeight(2) >> 1), 4, 4, 4, 4);
					}
					// Restores the clip saved before the map was drawn.
					this.offGraphics.setClip(clipX, clipY, clipW, clipH);
				}

			}

			// Slide Panel
			this.colorHighlight = packRgb(190, 190, 190);
			this.colorShadow = packRgb(150, 150, 150);
			this.drawButton(5, menuTitleY - 3, this.viewWidth - 11, (this.viewHeight - (menuTitleY - 3)) - 6, 8, 8);

			// Target wheel angle, chosen so that the current level's icon comes to rest at 90
			// degrees, straight below the centre (cos 0, sin 128). For example, level 3 of 4 gives
			// 180 - 90 = 90.
			int selection = floorMod(360 * (this.currentLevel - 1) / this.levelCount - 90, 360);

			// turn the wheel towards the selection
			if (absValue(placement - selection) > 20) {
				// The wheel always turns by decreasing placement: 10, 5 or 1 degrees by distance,
				// wrapping below 0. When the target lies just above placement, it therefore goes
				// almost all the way round.
				placement -= 10;
			}
			else if (absValue(placement - selection) > 10) {
				placement -= 5;
			}
			else {
				if (absValue(placement - selection) > 0) placement--;
			}
			if (placement < 0) placement += 360;

			// 30 degrees a frame, so the selected icon circles with a 2-pixel radius (cos >> 6)
			// every 12 frames.
			pendulum += 30;
			pendulum = floorMod(pendulum, 360);
			int wobbleX = cos(pendulum) >> 6;
			int wobbleY = sin(pendulum) >> 6;

			for (int ys = 1; ys <= this.levelCount; ys++) {
				// Icon ys sits at its share of the circle minus placement, on a radius of 128 *
				// menuSize / 300.
				int iconAngle = floorMod(-placement + 360 * (ys - 1) / this.levelCount, 360);
				this.offGraphics.setColor(140, 140, 140);
				if (ys == this.currentLevel) {
					// Icons sit on a circle of radius 128 * menuSize / 300, about 54 pixels for
					// menuSize 128. The current level wobbles and its shadow offset changes with
					// wobbleX.
					drawIcon(levelIcons[ys], this.centerX + ((cos(iconAngle) * menuSize) / 300) - 7 + wobbleX, this.centerY + ((sin(iconAngle) * menuSize) / 300) + wobbleY - 3, 3 + (wobbleX >> 1));
				}
				else {
					drawIcon(levelIcons[ys], this.centerX + ((cos(iconAngle) * menuSize) / 300) - 7, this.centerY + ((sin(iconAngle) * menuSize) / 300) - 3, 3);
				}
			}
			// -- Level Name
			this.offGraphics.setColor(50, 50, 50);
			this.drawText(0, this.centerX, menuTitleY + this.fontHalfHeight, levelNames[this.currentLevel], 0);

			// -- Update Arrow Keys Press
			if (this.upPressed() | this.downPressed() | this.leftPressed() | this.rightPressed()) {
				// Every arrow key steps to the previous level, wrapping from 1 to the last. All
				// four are consumed, so one press moves one step.
				this.frameReady = true;
				this.consumeUp();
				this.consumeDown();
				this.consumeLeft();
				this.consumeRight();
				this.currentLevel--;
				if (this.currentLevel < 1) this.currentLevel = this.levelCount;
			}

			// Exit on a soft key or key 5
			if ((this.softKeyPressed()) || this.isKeyDown(KEY_NUM5)) {
				this.frameReady = true;
				this.releaseKey(this.softKeyLeft);
				this.releaseKey(this.softKeyRight);
				this.releaseKey(KEY_NUM5);
				done = true;
			}

			// "Ok" button slides in from the bottom
			final String okLabel = "Ok";

			if ((this.frameReady) & (this.slideOffset < 180)) {

				this.setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				this.slideOffset += 6;
				this.colorHighlight = packRgb(255, 255, 255);
				this.colorShadow = packRgb(0, 0, 0);

				// The button is sized to the "Ok" label in the small system font set above.
				int buttonW = this.textWidth(okLabel) + 2;
				int buttonH = this.fontHeight + 2;

				int slideAngle;
				// The angle follows slideOffset up to 40, holds at 40 until slideOffset passes
				// 140, then follows it again to 180.
				if ((this.slideOffset < 40) | (this.slideOffset > 140)) {
					slideAngle = this.slideOffset;
				}
				else {
					slideAngle = 40;
				}
				// sin() is 0 at angle 0, so the button starts at the bottom edge. It rises to its
				// highest point at 40, holds until 140, then sinks back at 180. With buttonH = 14,
				// angle 40 gives sin 79 and a lift of 79 * 14 >> 6 = 17 pixels.
				int buttonY = this.viewHeight - ((sin(slideAngle) * buttonH) >> 6);
				this.drawButton(1, buttonY, buttonW, buttonH, 8, 8);
				this.drawText(0, 3, buttonY - 4 + this.fontHeight, okLabel, 1);
				
			}

			this.flushFrame();
			this.waitFrame(100);

		} // end loop

		// Release the map images
		this.bobImages[1] = null;
		// Slots 1 and 2 held the map and mask loaded above, and clearing them releases those
		// images.
		this.bobImages[2] = null;

		// Optional: Empty Garbage Collector
		System.gc();

		// A stopLine of -1 reads the whole chosen file into textTable and sets lineCount.
		this.wrapText("/dat/l" + this.currentLevel, -1, -1, this.textTable, 0, 320);    // load the chosen level's text
		return this.currentLevel;

	} // end runLevelSelect()          


	//----------------------------------------------------------------------------------------------
	//Public Functions
	//----------------------------------------------------------------------------------------------

	
	static int signum(long i) {
		if (i < 0) return -1;
		if (i > 0) return 1;
		return 0;
	}   // end signum()
	
	
	/**
	 * Returns a pseudo-random int from 0 to s: the absolute value of nextInt is scaled by s /
	 * Integer.MAX_VALUE. For s = 2, it is almost always 0 or 1, and 2 only when the value is at
	 * its extreme.
	 */
	final int randomScale(int s) {

		long x = 0, y = Integer.MAX_VALUE, z;
		if ((z = this.rng.nextInt()) < 0) z = -z;
		return (int) (x + (s * z / y));

	}   // end randomScale()

	//----------------------------------------------------------------------------------------------
	//Sound Playback Wrapper
	//----------------------------------------------------------------------------------------------


	final void playSoundLoad(int si, String fn, String type) {

		// Reloading a slot first closes its old player and stream.
		if (this.soundStreams[si] != null) this.closeSound(si);

		// Creates, realizes and prefetches a player for slot si from a lower-cased resource path
		// and media type, then starts it at volume 1 and stops it. Errors are logged and can leave
		// the slot partly set up.
		try {
			this.soundStreams[si] = this.getClass().getResourceAsStream(fn.toLowerCase());
			this.players[si] = Manager.createPlayer(this.soundStreams[si], type);
			this.players[si].realize();
			this.volumeCtrls[si] = (VolumeControl) this.players[si].getControl("VolumeControl");
			this.players[si].prefetch();
			this.playSound(si, 1, 1);
			this.stopSound(si);
		}
		catch (Exception e) {
			System.out.println("NoSound " + fn + " " + e.toString() + " >> " + this.players[si]);
		}

	}   // end playSoundLoad()

	/**
	 * True only for the active slot while its player is STARTED. Slot si must hold a player.
	 */
	final boolean isPlaying(int si) {

		final boolean p = this.players[si].getState() == Player.STARTED;
		return (p & (si == this.activeSound));

	}   // end isPlaying()

	/**
	 * Does nothing for a slot without a stream. Otherwise it stops, deallocates and closes the
	 * player, then closes the stream.
	 */
	final void closeSound(int si) {

		if (this.soundStreams[si] != null) {
			try {
				this.stopSound(si);
				if (this.players[si] != null) {
					this.players[si].deallocate();
					this.players[si].close();
					this.players[si] = null;
				}
				this.soundStreams[si].close();
				this.soundStreams[si] = null;

			}
			catch (IOException e) {
			}
		}

	}   // end closeSound()

	/**
	 * Stopping the active slot clears activeSound to 0. A MediaException from the player is
	 * ignored.
	 */
	final void stopSound(int si) {

		if (this.players[si] != null) {
			if (this.activeSound == si) this.activeSound = 0;
			try {
				this.players[si].stop();
				this.players[si].realize();
			}
			catch (MediaException e) {
			}
		}

	}   // end stopSound()


	/**
	 * Starts slot si with the given volume level and loop count, keeping one sound at a time. A
	 * playing sound in another slot is stopped unless its priority is strictly higher, in which
	 * case this call returns false. Returns true once the player has started.
	 */
	final boolean playSound(int si, int volume, int repeats) {

		// Make sure the player is initialized before attempting to play a sound
		if (this.players[si] == null) return false;

		// With soundVolume at 0, every call stops both the active sound and this slot and returns
		// false.
		if (this.soundVolume == 0) {        // sound disabled?
			if ((this.activeSound != 0) && (this.players[this.activeSound] != null) && (this.isPlaying(this.activeSound))) {
				this.stopSound(this.activeSound);
			}
			this.stopSound(si);
			this.activeSound = 0;
			return false;
		}

		// Only slots above 0 take part in the priority check.
		if (this.activeSound > 0) {                 // another sound playing: the higher priority wins
			if ((this.activeSound != si) && (this.players[this.activeSound] != null) && (this.isPlaying(this.activeSound))) {
				if (this.soundPriority[this.activeSound] > this.soundPriority[si]) {
					return false;
				}
				else {
					this.stopSound(this.activeSound);
					this.activeSound = 0;
				}
			}
		}

		try {
			if ((si == this.activeSound) && (this.players[si] != null)) {
				this.stopSound(si);
			}

			try {
				// A missing volume control is only logged, and the sound still plays.
				this.volumeCtrls[si].setLevel(volume);
			}
			catch (Exception e) {
				System.out.println("NoVolume " + si);
			}          // no volume control?

			this.players[si].setLoopCount(repeats);
			this.players[si].start();
			this.activeSound = si;
		}
		catch (Exception e) {
			this.activeSound = 0;
			return false;
		}

		return true;

	}   // end playSound()


	//----------------------------------------------------------------------------------------------
	//Save Handling
	//----------------------------------------------------------------------------------------------


	final void openRecordStore(String rsName) {
		// Opens or creates the named store. A failure is ignored and leaves saveStore as it was.
		try {
			this.saveStore = RecordStore.openRecordStore(rsName, true);
		}
		catch (Exception e) {
		}

	}   // end openRecordStore()

	/**
	 * Appends the string's bytes in the platform's default encoding as a new record. The new
	 * record id is not returned, and errors are ignored.
	 */
	final void addRecord(String record) {
		int recordLen = record.length();
		byte[] recordByte = null;
		recordByte = record.getBytes();
		try {this.saveStore.addRecord(recordByte, 0, recordByte.length);
		}
		catch (Exception e) {
		}
	}   // end addRecord()


	/**
	 * Overwrites record recordNum; record store ids start at 1. Returns false on any error, such
	 * as a missing record or a store that is not open.
	 */
	final boolean setRecord(String record, int recordNum) {
		int recordLen = record.length();
		byte[] recordByte = null;
		recordByte = record.getBytes();
		try {
			this.saveStore.setRecord(recordNum, recordByte, 0, recordByte.length);
			return true;
		}
		catch (Exception e) {
			return false;
		}

	}   // end setRecord()


	/**
	 * Rebuilds the string by casting each byte to a char. Any error, including an unknown id,
	 * returns the string "null".
	 */
	final String getRecord(int recordNum) {
		String retRecord = "";
		byte[] recordByte = null;
		try {recordByte = this.saveStore.getRecord(recordNum);
			for (int rec = 0; rec < recordByte.length; rec++) {
				retRecord += (char) recordByte[rec];
			}
			return retRecord;
		}
		catch (Exception e) {
		}
		return "null";
	}   // end getRecord()

	/**
	 * Deletes the named store, ignoring errors such as the store still being open or not existing.
	 */
	final void deleteRecordStore(String rsName) {
		try {
			RecordStore.deleteRecordStore(rsName);
		}
		catch (Exception e) {
		}

	}   // end deleteRecordStore()

	/**
	 * Closes saveStore, ignoring errors such as a store that was never opened.
	 */
	final void closeRecordStore() {
		try {this.saveStore.closeRecordStore();
		}
		catch (Exception e) {
		}

	}   // end closeRecordStore()

} // That's it for CourtCanvas
