package Basketball;

import com.samsung.util.AudioClip;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class BasketballCanvas extends Canvas {

    // Shape types for drawShape and drawRoundShape
    static final int DRAW_LINE = 0;
    static final int DRAW_LINE_RECT = 1;
    static final int DRAW_BLOCK = 2;
    static final int DRAW_LINE_POLY = 3;
    static final int DRAW_BLOCK_POLY = 4;
    static final int DRAW_BLOCK_LINE = 5;
    // Text kind for drawText without a shadow
    static final int DRAW_COLOR = 0;

    /**
     * Holds 32 RGB entries of 3 bytes each, indexed by colour number.
     */
    public byte[] palette = new byte[96];
    boolean usePalette = false;
    // Key interface
    boolean keysEnabled = true;

    // Image drawing
    boolean drawFailed = false;

    // Multitap input
    String inputText = "";

    int shakeTimer = 0;

    // Drawing colours
    int red;
    int green;
    int blue;

    // Key assignment
    int keyUp =         getKeyCode(Canvas.UP);
    int keyDown =       getKeyCode(Canvas.DOWN);
    int keyLeft =       getKeyCode(Canvas.LEFT);
    int keyRight =      getKeyCode(Canvas.RIGHT);
    int keyFire =       getKeyCode(Canvas.FIRE);
    int softKeyLeft =  -6;   // SoftKey1/SoftKeyLeft
    int softKeyRight = -7;   // SoftKey2/SoftKeyRight

    // Font
    // - anchor codes (set in initLayout)
    int leftVCenter;
    int hCenterVCenter;
    int rightVCenter;
    int leftTop;
    int hCenterTop;
    int rightTop;
    int leftBottom;
    int hCenterBottom;
    int rightBottom;
    // - fonts
    Font font = null;
    // - rounded panels
    int roundedCorners = 1;
    int fontHeight = 8;
    int halfFontHeight = 4;

    // Screen properties
    boolean deferTextDraw = false;
    boolean loadingScreen = false;

    // Needed for the game
    boolean hidden = false;
    int maxStep = 100;
    /**
     * For each row, column 0 holds the X of an edge going up and column 1 the X of an edge going
     * down, as filled by traceEdge.
     */
    int[][] spans;
    int[] polyPoints;
    int popupPhase = 0;
    int progressMax = 0;
    int progress = 0;

    // - clipping
    int clipStackDepth = 0;
    /**
     * The clip stacks have clipStackMax + 1 slots.
     */
    int clipStackMax = 5;
    int[] clipXStack = new int[clipStackMax + 1];
    int[] clipYStack = new int[clipStackMax + 1];
    int[] clipWidthStack = new int[clipStackMax + 1];
    int[] clipHeightStack = new int[clipStackMax + 1];
    // - smoothed scroll
    int smoothX = 0;
    int smoothY = 0;
    // - colours
    int panelFillColor;
    int panelOutlineColor;
    byte[] resourceBuffer = null;
    // - source to read from
    int bufferSize = 1024;
    InputStream resourceStream;
    boolean streamEnded = false;

    // Buffers
    int sourcePos = 0;
    int sourceMark = 0;
    int bufferPos = 0;
    int streamLength = 0;
    int bufferLimit = 0;
    int bufferBase = 0;

    // Labels loaded through getWrappedLine
    String[] labels = new String[110];
    int levelCount = 0;
    int currentLevel = 1;
    // Line counting
    int lineCount;

    // Frame state
    boolean needsClear = true;
    boolean needsRepaint = true;
    int animFrame = 0;
    long sleepDebt;
    long frameStart;
    boolean canDraw;
    /**
     * Texts beyond this many per frame overwrite the last slot, as described in drawText.
     */
    int maxTexts = 40;
    String[] textStrings = new String[maxTexts];
    int[] textAnchors = new int[maxTexts];
    int[] textColors = new int[maxTexts];
    int[] textX = new int[maxTexts];
    int[] textY = new int[maxTexts];
    int[] textKinds = new int[maxTexts];
    int[] clipXs = new int[maxTexts];
    int[] clipYs = new int[maxTexts];
    int[] clipWs = new int[maxTexts];
    int[] clipHs = new int[maxTexts];
    Font[] textFonts = new Font[maxTexts];
    int textCount = 0;
    Random random = new Random();
    /**
     * Indexes run from 0 to 360 inclusive, with values scaled by 128 as described in initTables.
     */
    int[] cosTable = new int[361];
    int[] sinTable = new int[361];
    int[] scratchY = new int[30];
    int[] scratchX = new int[30];
    int spareCounter = 0;

    // Backing image and graphics
    Graphics offGraphics;
    Image backBuffer;
    int offsetX;
    int offsetY;
    int viewWidth;
    int viewHeight;
    int centerX;
    int centerY;
    int screenWidth;
    int screenHeight;
    int clipMinX;
    int clipMaxX;
    int clipMinY;
    int clipMaxY;

    // Pressed flags for positive and negative (soft) key codes
    boolean[] keyStates = new boolean[100];
    boolean[] softKeyStates = new boolean[100];

    // Image slots
    Image[] images = new Image[512];

    // Projection
    int projX;
    int projY;
    int cameraX;
    int cameraY;
    int cameraZ;
    int relX;
    int relY;
    int depth;
    int focalX;
    // Focal length Y
    int focalY;
    int depthScale;
    int viewDistance;
    // Origin
    int originX;
    int originY;
    String resourceName;
    String[] packNames;
    int[] packSizes;
    int[] packOffsets;
    Class ownerClass = this.getClass();

    // Sprite clipping area and frame box for drawPlayerFrame
    int drawX;
    int drawY;
    int drawW;
    int drawH;
    int frameX;
    int frameY;
    int frameW;
    int frameH;
    // Multitap input
    int pendingCount = 0;
    /**
     * Starts at a value that no digit key uses, so the first tap always appends.
     */
    int lastTapKey = 60;
    int maxTextLength = 20;
    private static long[] crcTable = new long[256];
    private boolean crcReady = false;

    long spareLong;
    int spareNum;
    // Record store and sound
    RecordStore recordStore;
    AudioClip audioClip;
    boolean soundEnabled = true;

    /**
     * Fits a view of width x height, centred, on the real screen, and builds the back buffer and
     * the drawing tables. offGraphics is created before selectFont because selectFont sets the
     * font on it.
     */
    void initLayout(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        // Screen
        screenWidth = getWidth();
        screenHeight = getHeight();

        // A width of 176 or a height of 208 switches text to be queued and drawn straight to the
        // screen, as described in drawText.
        if (screenWidth == 176 | screenHeight == 208) {
            deferTextDraw = true;
        }

        // A reported height of 146 is treated as 160.
        if (screenHeight == 146) {
            screenHeight = 160;
        }

        // Fix screen properties
        if (screenWidth <= viewWidth) {
            viewWidth = (short) screenWidth;
        }
        if (screenHeight <= viewHeight) {
            viewHeight = (short) screenHeight;
        }

        // Centres the view: a 176x208 screen with a 128x128 view gives offsets of 24 and 40.
        offsetX = (screenWidth - viewWidth) >> 1;
        offsetY = (screenHeight - viewHeight) >> 1;

        clipMinX = 0;
        clipMaxX = viewWidth;
        clipMinY = 0;
        clipMaxY = viewHeight;

        // Back buffer
        backBuffer = null;
        backBuffer = Image.createImage(viewWidth, viewHeight);
        offGraphics = backBuffer.getGraphics();

        // General settings
        selectFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random.setSeed(System.currentTimeMillis());

        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;

        needsClear = true;
        needsRepaint = true;
        textCount = 0;

        // Projection settings
        cameraX = 0;
        cameraY = 2000;
        cameraZ = -1000;
        focalX = 1000;
        focalY = 1000;
        depthScale = 70;
        viewDistance = 8500;

        originX = -1 + centerX;
        originY = -5 + centerY;

        // Font
        leftTop = (0 | Graphics.TOP    | Graphics.LEFT);
        hCenterTop = (0 | Graphics.TOP    | Graphics.HCENTER);
        rightTop = (0 | Graphics.TOP    | Graphics.RIGHT);
        leftVCenter = (0 | Graphics.VCENTER    | Graphics.LEFT);
        hCenterVCenter = (0 | Graphics.VCENTER    | Graphics.HCENTER);
        rightVCenter = (0 | Graphics.VCENTER    | Graphics.RIGHT);
        leftBottom = (0 | Graphics.BOTTOM    | Graphics.LEFT);
        hCenterBottom = (0 | Graphics.BOTTOM    | Graphics.HCENTER);
        rightBottom = (0 | Graphics.BOTTOM    | Graphics.RIGHT);

        // Only the first 20 of the maxTexts font slots are preset. drawTexts only reads slots that
        // drawText has filled.
        for (int i = 0; i < 20; i++) {
            textFonts[i] = font;
        }

        // Create drawing buffers
        spans = new int[viewHeight + 2][2];
        // spans above has viewHeight + 2 rows because traceEdge stores rows 0 to viewHeight
        // inclusive. polyPoints holds the four corner pairs of fillTexturedPolygon.
        polyPoints = new int[16];
    }

    //<editor-fold defaultstate="collapsed" desc="SPLASH">
    void drawSplash(String imageName, int duration) {
        // Shows image imageName from the packed file for duration milliseconds. It opens out from the
        // centre line during about the first second, and the lower half is a rippling copy drawn
        // on every other row.
        Image img = null;
        byte[] pngBytes = null;
        int maxStep = 1000;
        pngBytes = readResource(imageName + ".png");
        if (pngBytes != null) {
            try {
                img = Image.createImage (pngBytes, 0, pngBytes.length);
            }
            catch (Exception ex) {}
        }
        long startTime = System.currentTimeMillis();
        int imageHeight = img.getHeight();
        int drawX = centerX - img.getWidth() / 2;
        int drawY = centerY;
        offGraphics.setColor(0, 0, 0);
        offGraphics.fillRect(0, 0, viewWidth, viewHeight);
        boolean showing = true;
        while (showing) {
            int elapsed = (int) (System.currentTimeMillis() - startTime);
            // step is the elapsed time in ms, capped at maxStep = 1000, and read as a fraction of
            // 1024. After 500 ms, an image 100 pixels high gives y = 100 * 500 >> 10 = 48.
            int step = elapsed << 10 >> 10;
            if (step > maxStep) {
                step = maxStep;
            }
            int y = img.getHeight() * step >> 10;
            offGraphics.fillRect(0, drawY - y, viewWidth, (y << 1) + 2);
            offGraphics.setClip(0, drawY - y, viewWidth, y);
            offGraphics.drawImage (img, drawX, drawY - y, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < y; i += 2) {
                offGraphics.setClip(0, drawY + i, viewWidth, 1);
                // Row i is shifted by a table value of up to ±128 divided by 20 - 16i / y. Since i
                // < y, the divisor stays between 5 and 20. Rows near the bottom ripple by up to
                // about 25 pixels, and rows near the top by about 6.
                offGraphics.drawImage (img, drawX + cos(((elapsed >> 2) + (i << 7)) % 360) / (20 - (i << 4) / y), drawY - y + (i << 1) + 1, Graphics.TOP | Graphics.LEFT);
            }
            offGraphics.setClip(0, 0, viewWidth, viewHeight);
            flushFrame();
            if (System.currentTimeMillis() - startTime >= duration) {
                showing = false;
            }
        }
        img = null;
        System.gc();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="LOADING SCREEN">
    // Loading screen with a progress bar
    public void drawHud() {
        // progressMax must be above 0 before this is called. Each call moves the bar one step and
        // holds it at progressMax. Example: a viewWidth of 176 at step 44 of 88 gives a bar 87
        // pixels wide.
        resetFrameTimer();
        clearScreen();
        // Background
        pushClip();
        // The background is clipped to leave the bottom 19 pixels for the bar.
        offGraphics.setClip(0, 0, viewWidth, viewHeight - 16 - 3);
        offGraphics.setColor(189, 154, 115);
        drawShape(DRAW_BLOCK, 0, 0, viewWidth, viewHeight);
        // Icon
        drawImage(1, centerX, centerY, hCenterVCenter);
        popClip();
        offGraphics.setColor(255, 255, 255);
        selectFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        offGraphics.drawString(labels[36],
                centerX, centerY - halfFontHeight, (0 | Graphics.TOP | Graphics.HCENTER));
        offGraphics.setColor(0x000000);
        selectFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Progress bar
        progress++;
        if (progress > progressMax) {
            progress = progressMax;
        }
        offGraphics.setColor(0x000000);
        drawShape(DRAW_BLOCK, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);
        offGraphics.setColor(250, 10, 10);
        drawShape(DRAW_BLOCK, 0, viewHeight - fontHeight - 3, ((viewWidth * progress) / progressMax) - 1, fontHeight + 2);
        offGraphics.setColor(255, 255, 255);
        drawShape(DRAW_LINE_RECT, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);
        flushFrame();
        frameLimit(80);
    }

    /**
     * Draws the same bar as drawHud, plus s with a shadow at the bottom. When bg is true it also
     * repaints the background and image 1.
     */
    void drawProgressMessage(String s, boolean bg) {
        // Draw background
        if (bg) {
            offGraphics.setColor(255, 158, 0);
            drawShape(DRAW_BLOCK, 0, 0, viewWidth, viewHeight);
            drawImage(1, centerX, centerY, hCenterVCenter);
        }
        // Update progress bar
        progress++;
        if (progress > progressMax) {
            progress = progressMax;
        }
        // Draw progress bar
        offGraphics.setColor(0x000000);
        drawShape(DRAW_BLOCK, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);
        offGraphics.setColor(250, 10, 10);
        drawShape(DRAW_BLOCK, 0, viewHeight - fontHeight - 3, ((viewWidth * progress) / progressMax) - 1, fontHeight + 2);
        offGraphics.setColor(255, 255, 255);
        drawShape(DRAW_LINE_RECT, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);
        // Draw text (with shadow)
        drawText(1, centerX, viewHeight - halfFontHeight - 2, s, 0);
        flushFrame();
    }

    /**
     * Only option DRAW_LINE_RECT draws anything. Four frames of 2-pixel lines every 4 pixels, each
     * shifted by one pixel, cover the view in the given colour about 125 ms apart; a final fill
     * then completes it.
     */
    void drawStripedBackground(int option, int red, int green, int blue) {
        // initialize variables
        canDraw = true;
        int totalStripes = 3;
        int size = 4;
        int clearing = 2;
        resetFrameTimer();
        if (option == DRAW_LINE_RECT) {
            offGraphics.setColor(red, green, blue);
            for (int offset = 0; offset <= totalStripes; offset++) {
                // canDraw is forced on for each pass, so a frame skip from frameLimit never hides
                // a step of the wipe.
                canDraw = true;
                // Horizontal
                for (int y = offset; y <= viewHeight; y += size) {
                    offGraphics.drawRect(0, y, viewWidth, clearing - 1);
                }
                // Vertical
                for (int x = offset; x <= viewWidth; x += size) {
                    offGraphics.drawRect(x, 0, clearing - 1, viewHeight);
                }
                // Update the buffer
                flushFrame();
                frameLimit(125);
            }
            canDraw = true;
            // Erase it all
            offGraphics.fillRect(0, 0, viewWidth, viewHeight);
            flushFrame();
            frameLimit(125);
        }
        // Restart the chronometer
        resetFrameTimer();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="TEXT">
    void selectFont(int face, int style, int size) {
        // Keeps fontHeight and halfFontHeight in step with the font. textWidth and the text
        // wrapping use whichever font was selected last.
        font = Font.getFont(face, style, size);
        offGraphics.setFont(font);
        fontHeight = getFontHeight();
        halfFontHeight = fontHeight >> 1;
    }

    /**
     * Draws text with y as the vertical middle of the line. align picks the anchor: 1 left, 0 centre,
     * -1 right. Any other align gives anchor 0, which MIDP treats as top-left. kind = 1 adds a black
     * shadow one pixel down and to the right, but only in deferTextDraw mode; otherwise kind is not used.
     */
    void drawText(int kind, int x, int y, String text, int align) {
        if (!canDraw) {
            return;
        }
        // Map the alignment value to an anchor code
        int alignment = 0;
        if (align == 1) {
            alignment = (0 | Graphics.TOP | Graphics.LEFT);
        }
        if (align == 0) {
            alignment = (0 | Graphics.TOP | Graphics.HCENTER);
        }
        if (align == -1) {
            alignment = (0 | Graphics.TOP | Graphics.RIGHT);
        }
        if (!deferTextDraw) {
            offGraphics.drawString(text, x, y - halfFontHeight, alignment);
        } else {
            // Avoid out of screen drawings
            if (y < viewHeight & y > -15) {
                // Queue the text to be drawn directly in paint()
                textKinds[textCount] = kind;
                // In deferTextDraw mode the text is queued and later drawn by paint onto the screen
                // itself, so the position and clip are moved into screen coordinates by offsetX
                // and offsetY. Only texts with y between -15 and viewHeight are queued.
                textX[textCount] = x + offsetX;
                textY[textCount] = y + offsetY - halfFontHeight;
                textStrings[textCount] = text;
                textAnchors[textCount] = alignment;
                textColors[textCount] = offGraphics.getColor();
                clipXs[textCount] = offGraphics.getClipX() + offsetX;
                clipYs[textCount] = offGraphics.getClipY() + offsetY;
                clipWs[textCount] = offGraphics.getClipWidth();
                clipHs[textCount] = offGraphics.getClipHeight();
                textFonts[textCount] = font;
                // Next text slot
                textCount++;
                // Once all maxTexts slots are used, later texts keep overwriting the last slot
                // until paint empties the queue.
                if (textCount >= maxTexts) {
                    textCount = maxTexts - 1;
                }
            }
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="IMAGES">
    void setPaletteEntry(int index, int r, int g, int b) {
        // Stores a single palette colour
        palette[3 * index + 0] = (byte) r;
        palette[3 * index + 1] = (byte) g;
        palette[3 * index + 2] = (byte) b;
    }

    /**
     * Reads a text palette: two header lines, a line with the colour count, then one line per
     * colour whose first three space-separated fields are red, green and blue. palette holds 32
     * colours (96 bytes), so the count must not exceed 32. A field that is not a number stops the
     * reading, and colours already read are kept.
     */
    void loadPalette(String s) {
        // Stores the palette into its buffer
        // Internal variables
        int totalColours = 0;
        // Open resource
        openResource(s);
        // Skip the first 2 lines of the file
        readLine();
        readLine();
        // Read the total of colours in the palette
        try {
            totalColours = Integer.parseInt(readLine());
            // Read the palette
            int line = 0;
            while (line < totalColours) {
                String loadedLine = readLine();
                int read1 = Integer.parseInt(splitField(loadedLine, 1, ' '));
                int read2 = Integer.parseInt(splitField(loadedLine, 2, ' '));
                int read3 = Integer.parseInt(splitField(loadedLine, 3, ' '));
                palette[line * 3 + 0] = (byte) read1;
                palette[line * 3 + 1] = (byte) read2;
                palette[line * 3 + 2] = (byte) read3;
                line++;
            }
        }
        catch (NumberFormatException ex) {}
        closeResource();
    }

    /**
     * Loads /pics/<name>.png into slot index. It tries the JAR with a lower-cased path first, then the
     * packed file by base name, or recolours the image with palette when usePalette is set. A
     * failure leaves the slot null. During a loading screen, each call also advances the progress
     * bar.
     */
    void loadImage(int index, String name) {
        // Loads an image into memory
        // Internal variables
        String path = "/pics/" + name;
        // Release the image already in this slot
        if (images[index] != null) {
            // The old image is released and collected before the new one is created, so only one
            // is held at a time.
            images[index] = null;
            System.gc();
        }
        // Load the image
        try {
            // Check if the images need to be loaded through a palette
            if (!usePalette) {
                try {
                    images[index] = Image.createImage(path.toLowerCase() + ".png");
                }
                catch (IOException e) {
                    // Fall back to the packed resource file
                    byte[] bytes = readResource(path + ".png");
                    if (bytes != null) {
                        try {
                            images[index] = Image.createImage(bytes, 0, bytes.length);
                        }
                        catch (Exception ex) {}
                    }
                }
            } else {
                loadPaletteImage(index, path.toLowerCase() + ".png", palette);
            }
        }
        // Error when loading the image
        catch (Exception e) {}
        // If you're in a loading screen, make it show up
        if (loadingScreen) {
            drawProgressMessage("", true);
        }
    }

    /**
     * Reads the index of the packed resource file res. The index is a run of 40-byte entries: a
     * 32-byte name padded with spaces, a 4-byte offset and a 4-byte size.
     */
    public void loadResourceIndex(String res) {
        // Internal variables
        byte[] nameBuffer = new byte[32];
        int nameLength;
        int bytesCount = 0;
        int offset;
        int totalFiles;

        // Setup the editor
        resourceName = res;
        DataInputStream in = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
        
        // Check if the resource actually exists
        if (in == null) {
            return;
        }

        // Read the resource info
        try {
            // Read out total file entries
            in.skip(32);
            // The int at byte 32 is the first entry's offset field. It is taken as the length of
            // the index, so the first entry's data must start right after the index. Example: 400
            // / 40 gives 10 entries.
            totalFiles = in.readInt()/(32+4+4);
            in.close();

            // Setup buffers
            packNames = new String[totalFiles];
            packOffsets = new int[totalFiles];
            packSizes = new int[totalFiles];

            // Load each file name and offset in the index
            in = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
            // The first stream was used up by the count, so it is reopened and read from byte 0,
            // where the first entry's name starts.
            for (int i = 0; i < totalFiles; i++) {
                // read may return fewer bytes than asked. The loop keeps reading until one call
                // returns exactly the bytes still missing.
                offset = 0;
                nameLength = 32;
                // read entry name
                while ((bytesCount = in.read(nameBuffer, offset, nameLength)) != nameLength) {
                    offset += bytesCount;
                    nameLength -= bytesCount;
                }
                // Strip the trailing spaces from the name
                offset = 32;
                // offset ends on the first trailing space. "ball.png" padded to 32 bytes gives 8,
                // and a name made only of spaces gives an empty string.
                for (int j = nameBuffer.length - 1; j >= 0; j--) {
                    if (nameBuffer[j] == 0x20) {
                        offset = j;
                    } else {
                        j = -1;
                    }
                }
                packNames[i] = new String(nameBuffer, 0x00, offset);
                packOffsets[i] = in.readInt();
                packSizes[i] = in.readInt();
            }
            in.close();
        }
        catch (Exception ex) {
            try {
                in.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Busy-waits, so nothing else runs on this thread in the meantime.
     */
    void delay(int msTime) {
        long timeReference = System.currentTimeMillis();
        while (System.currentTimeMillis() - timeReference < msTime) {
        }
    }
    
    /**
     * Returns the bytes of the packed entry whose name matches the part of res after its last '/',
     * or null when no entry has that name. loadResourceIndex must have filled packNames first.
     * With duplicate names the last entry wins.
     */
    public byte[] readResource(String res) {
        // Clear slash from path
        int index = -1;
        int slashPos = 0;
        for (int i = 0; i < res.length(); i++) {
            if (res.charAt(i) == '/') {
                slashPos = i + 1;
            }
        }
        res = res.substring(slashPos);
        // Check if the file exists
        for (int i = 0; i < packNames.length; i++) {
            if (packNames[i].equals(res)) {
                index = i;
            }
        }
        // If it doesn't just quit
        if (index < 0) {
            return null;
        }
        // Read the file
        byte[] buffer = new byte[packSizes[index]];
        // Load the "archive"
        DataInputStream in = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
        // Seek for the entry
        int offset = 0;
        // Reads until a single read call returns exactly the bytes still missing. Example: a
        // 1000-byte entry read as 600 and then 400 stops after the second call.
        int requestedLength = buffer.length;
        int count;
        try {
            // Read the entry from the "archive"
            in.skip(packOffsets[index]);
            // Keep reading until the whole requested length has arrived
            while ((count = in.read(buffer, offset, requestedLength)) != requestedLength) {
                requestedLength -= count;
                offset += count;
            }
            // Close the stream
            in.close();
            // Return the entry bytes
            return buffer;
        }
        catch (Exception ex) {
            try {
                in.close();
            }
            catch (Exception ex2) {
            }
        }
        // If any error occurs just return the buffer
        return buffer;
    }

    void releaseKey(int k) {
        // Marks a key as not pressed
        if (k >= 0) {
            keyStates[k] = false;
        } else {
            softKeyStates[-k] = false;
        }
    }

    void clearKeys() {
        // Restores all keys to state false
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = false;
        }
        for (int i = 0; i < softKeyStates.length; i++) {
            softKeyStates[i] = false;
        }
    }

    short imageHeight(int slot) {
        short height = 0;

        if (images[slot] != null) {
            height = (short) images[slot].getHeight();
        }

        return height;
    }

    short imageWidth(int slot) {
        short width = 0;

        if (images[slot] != null) {
            width = (short) images[slot].getWidth();
        }

        return width;
    }

    /**
     * Draws frame number frame, counting from 1, from a sprite sheet of 25x30 cells with 8 cells
     * per row. The cell's top-left lands at (x - 12, y - 29), and drawing is clipped to that cell.
     * Example: frame 10 is column 1, row 1, so the sheet is placed at (x - 37, y - 59). Before the
     * sprite, a filled box in the current colour is drawn from the per-frame table below, and the
     * sprite covers it.
     */
    void drawPlayerFrame(int imgSlot, int frame, int x, int y, boolean animationEnded, int endFrame) {
        // Setup variables
        pushClip();
        drawX = x - 12;
        drawY = y - 29;
        drawW = 25;
        drawH = 30;
        // Don't draw outside the screen's X range
        if (drawX < -drawW) {
            popClip();
            return;
        } else {
            // When the sprite is partly off the right edge, the clip is narrowed instead of
            // skipping the draw.
            if (drawX > viewWidth - drawW) {
                if (drawX > viewWidth) {
                    popClip();
                    return;
                } else {
                    drawW = viewWidth - drawX;
                }
            }
        }
        // Don't draw outside the screen's Y range
        if (drawY < -drawH) {
            popClip();
            return;
        } else {
            if (drawY > viewHeight) {
                popClip();
                return;
            }
        }
        // Draw the current sprite
        offGraphics.setClip (drawX, drawY, drawW, drawH);
        if (frame < 16) {
            if (frame == 1) {
                frameX = 14;
                frameY = 8;
                frameW = 4;
                frameH = 13;
            } else {
                if (frame == 2) {
                    frameX = 7;
                    frameY = 8;
                    frameW = 4;
                    frameH = 13;
                } else {
                    if (frame == 3) {
                        frameX = 7;
                        frameY = 6;
                        frameW = 5;
                        frameH = 12;
                    } else {
                        if (frame == 4) {
                            frameX = 13;
                            frameY = 6;
                            frameW = 5;
                            frameH = 12;
                        } else {
                            if (frame == 5) {
                                frameX = 5;
                                frameY = 9;
                                frameW = 5;
                                frameH = 11;
                            } else {
                                if (frame == 6) {
                                    frameX = 9;
                                    frameY = 7;
                                    frameW = 5;
                                    frameH = 10;
                                } else {
                                    if (frame == 7) {
                                        frameX = 9;
                                        frameY = 7;
                                        frameW = 5;
                                        frameH = 10;
                                    } else {
                                        if (frame == 8) {
                                            frameX = 9;
                                            frameY = 6;
                                            frameW = 5;
                                            frameH = 10;
                                        } else {
                                            if (frame == 9) {
                                                frameX = 8;
                                                frameY = 7;
                                                frameW = 5;
                                                frameH = 10;
                                            } else {
                                                if (frame == 10) {
                                                    frameX = 9;
                                                    frameY = 6;
                                                    frameW = 5;
                                                    frameH = 11;
                                                } else {
                                                    if (frame == 11) {
                                                        frameX = 10;
                                                        frameY = 6;
                                                        frameW = 5;
                                                        frameH = 12;
                                                    } else {
                                                        if (frame == 12) {
                                                            frameX = 9;
                                                            frameY = 6;
                                                            frameW = 5;
                                                            frameH = 12;
                                                        } else {
                                                            if (frame == 13) {
                                                                frameX = 10;
                                                                frameY = 6;
                                                                frameW = 5;
                                                                frameH = 12;
                                                            } else {
                                                                if (frame == 14) {
                                                                    frameX = 8;
                                                                    frameY = 5;
                                                                    frameW = 5;
                                                                    frameH = 12;
                                                                } else {
                                                                    if (frame == 15) {
                                                                        frameX = 9;
                                                                        frameY = 5;
                                                                        frameW = 5;
                                                                        frameH = 12;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (frame == 16) {
                frameX = 9;
                frameY = 5;
                frameW = 5;
                frameH = 12;
            } else {
                if (frame == 17) {
                    frameX = 9;
                    frameY = 5;
                    frameW = 5;
                    frameH = 12;
                } else {
                    if (frame == 18) {
                        frameX = 11;
                        frameY = 4;
                        frameW = 5;
                        frameH = 12;
                    } else {
                        if (frame == 19) {
                            frameX = 10;
                            frameY = 5;
                            frameW = 5;
                            frameH = 12;
                        } else {
                            if (frame == 20) {
                                frameX = 11;
                                frameY = 4;
                                frameW = 5;
                                frameH = 13;
                            } else {
                                if (frame == 21) {
                                    frameX = 12;
                                    frameY = 5;
                                    frameW = 5;
                                    frameH = 12;
                                } else {
                                    if (frame == 22) {
                                        frameX = 10;
                                        frameY = 5;
                                        frameW = 6;
                                        frameH = 12;
                                    } else {
                                        if (frame == 23) {
                                            frameX = 10;
                                            frameY = 5;
                                            frameW = 6;
                                            frameH = 12;
                                        } else {
                                            if (frame == 24) {
                                                frameX = 10;
                                                frameY = 5;
                                                frameW = 6;
                                                frameH = 14;
                                            } else {
                                                if (frame == 25) {
                                                    frameX = 9;
                                                    frameY = 5;
                                                    frameW = 6;
                                                    frameH = 14;
                                                } else {
                                                    if (frame == 26) {
                                                        frameX = 9;
                                                        frameY = 5;
                                                        frameW = 6;
                                                        frameH = 12;
                                                    } else {
                                                        if (frame == 27) {
                                                            frameX = 9;
                                                            frameY = 4;
                                                            frameW = 6;
                                                            frameH = 12;
                                                        } else {
                                                            if (frame == 28) {
                                                                frameX = 10;
                                                                frameY = 4;
                                                                frameW = 6;
                                                                frameH = 12;
                                                            } else {
                                                                if (frame == 29) {
                                                                    frameX = 14;
                                                                    frameY = 9;
                                                                    frameW = 5;
                                                                    frameH = 11;
                                                                } else {
                                                                    if (frame == 30) {
                                                                        frameX = 12;
                                                                        frameY = 7;
                                                                        frameW = 5;
                                                                        frameH = 11;
                                                                    } else {
                                                                        if (frame == 31) {
                                                                            frameX = 8;
                                                                            frameY = 7;
                                                                            frameW = 5;
                                                                            frameH = 11;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Add displacement
        frameX += x - (drawW >> 1);
        frameY += y - drawH;
        drawShape(DRAW_BLOCK, frameX, frameY, frameW, frameH);
        drawImage (imgSlot,
                x - 25 * ((frame - 1) % 8) - 12,
                y - 30 * ((frame - 1) / 8) - 29,
                leftTop);
        popClip();
    }

    /**
     * Loads the slot on first use through loadImageById. drawFailed reports whether the draw
     * threw, for example for a slot that is still empty.
     */
    void drawImage(int slot, int x, int y, int anchor) {
        drawFailed = false;
        if (images[slot] == null) {
            try {
                loadImageById(slot);
            } catch (Exception e) {
            }
        }
        if (canDraw) {
            try {
                offGraphics.drawImage(images[slot], x, y, anchor);
            } catch (Exception ex) {
                drawFailed = true;
            }
        }
    }

    void loadImageById(int slot) {
        switch (slot) {
            case 5:
                loadImage(5, "ball");
                break;

            case 6:
                loadImage(6, "star");
                break;

            case 9:
                loadImage(9, "wstl");
                break;

            case 24:
                loadImage(24, "shd");
                break;

            case 30:
                loadImage(30, "spr");
                break;

            case 38:
                loadImage(38, "t");
                break;

            case 40:
                loadImage(40, "sx");
                break;

            case 41:
                loadImage(41, "dx");
                break;

            case 42:
                loadImage(42, "ew");
                break;

            case 43:
                loadImage(43, "bsk");
                break;

            case 44:
                loadImage(44, "sxd");
                break;

            case 45:
                loadImage(45, "dxd");
                break;

            case 46:
                loadImage(46, "b1");
                break;

            case 47:
                loadImage(47, "b2");
                break;

            case 48:
                loadImage(48, "b3");
                break;

            case 49:
                loadImage(49, "bs1");
                break;

            case 50:
                loadImage(50, "bs2");
                break;

            case 51:
                loadImage(51, "frm");
                break;

            case 60:
                loadImage(60, "shirt");
                break;
        }
    }

    /**
     * Fits image slot, without scaling, into the box from y = topY to y = bottomY centred on x. The
     * width keeps the image's aspect ratio, capped at the image size, and each quarter of the box
     * shows the matching corner of the image. Example: a 40x20 image in a box 10 pixels high gets
     * a 20x10 box, showing a 10x5 piece of each corner. An empty slot has height 0, so the
     * division throws and nothing is drawn.
     */
    void drawImageCorners(int slot, int x, int topY, int bottomY) {
        // Draws the four corner quarters of a loaded image on the graphics given
        // Only draw if buffer is enabled
        if (canDraw) {
            // Don't draw out of screen range
            if (topY > viewHeight | bottomY < 0) {
                return;
            }
            // Internal variables
            int boxWidth;
            int boxHeight;
            int halfWidth;
            int halfHeight;
            pushClip();
            try {
                boxHeight = bottomY - topY;
                boxWidth= imageWidth(slot) * boxHeight / imageHeight(slot);
                // Check that the given sizes won't show an error
                if (boxWidth - imageWidth(slot) > 0) {
                    boxWidth= imageWidth(slot);
                }
                if (boxHeight - imageHeight(slot) > 0) {
                    boxHeight = imageHeight(slot);
                }
                // Calculate drawing pointers
                halfWidth = boxWidth>> 1;
                halfHeight = boxHeight>> 1;
                // Check if the image is on sight
                if (x - halfWidth < viewWidth) {
                    // Draw top-left corner
                    offGraphics.setClip(x - halfWidth, topY, halfWidth, halfHeight);
                    offGraphics.drawImage(
                    images[slot],
                    x - halfWidth, topY,
                    0 | Graphics.TOP | Graphics.LEFT);
                    // Draw bottom-left corner
                    offGraphics.setClip(x - halfWidth, topY + halfHeight, halfWidth, halfHeight);
                    offGraphics.drawImage(
                    images[slot],
                    x - halfWidth, topY + boxHeight,
                    0 | Graphics.BOTTOM | Graphics.LEFT);
                }
                // Check if the image is on sight
                if (x > -halfWidth) {
                    // Draw top-right corner
                    offGraphics.setClip(x, topY, halfWidth, halfHeight);
                    offGraphics.drawImage(
                    images[slot],
                    x + halfWidth, topY,
                    0 | Graphics.TOP | Graphics.RIGHT);
                    // Draw bottom-right corner
                    offGraphics.setClip(x, topY + halfHeight, halfWidth, halfHeight);
                    offGraphics.drawImage(
                    images[slot],
                    x + halfWidth, topY + boxHeight,
                    0 | Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            // Error when drawing the image
            catch (Exception e) {
            }
            popClip();
        }
    }

    /**
     * The first pass clears the whole display, including the border around the centred view, and
     * asks for another repaint to show the frame. Queued texts are drawn after the back buffer,
     * straight onto the screen. The queue is emptied only when a frame is actually shown.
     */
    protected void paint(Graphics g) {
        // Clear the area set if the clear needs to be done
        if (needsClear & needsRepaint) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // This also blacks out the back buffer when canDraw is true.
            clearScreen();
            g.setColor(0xFFFFFF);
            repaint();
            needsClear = false;
        }
        // Draw the frame's backing image and any queued text
        if (canDraw & needsRepaint) {
            needsRepaint = false;
            g.drawImage(backBuffer, offsetX, offsetY, 0 | Graphics.TOP | Graphics.LEFT);
            // Draw the queued texts
            if (deferTextDraw) {
                drawTexts(g);
            }
            // Prepare for another frame
            textCount = 0;
        }
    }

    /**
     * Draws the queued texts, each with the font, colour and clip it had when queued. Kind 1 first
     * gets a black copy one pixel down and to the right.
     */
    void drawTexts(Graphics g) {
        // Draw all text from a frame
        for (int i = 0; i < textCount; i++) {
            g.setFont(textFonts[i]);
            g.setClip(clipXs[i], clipYs[i], clipWs[i], clipHs[i]);
            // Draw shadows
            if (textKinds[i] == 1) {
                g.setColor(0, 0, 0);
                g.drawString(textStrings[i],
                        textX[i] + 1, textY[i] + 1,
                        textAnchors[i]);
            }
            // Draw the text
            g.setColor(textColors[i]);
            g.drawString(textStrings[i],
                    textX[i], textY[i],
                    textAnchors[i]);
        }
        // Reset clipping box
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Integer square root by Newton steps on value - 1, rounding each step up. Negative input gives
     * 0, and 0, 1 and 2 all give 1. Example for value = 100: the steps are 99, 50, 26, 15, 11, 10,
     * 10, giving 10.
     */
    static int isqrt(long value) {
        if (value < 0) {
            return 0;
        }

        if (value < 3) {
            return 1;
        }

        long n = value - 1;
        long x1 = n;
        long x0 = 0;

        while (x1 != x0) {
            x0 = x1;
            x1 = (x0 + (n / x0)) + 1 >> 1;
        }

        return (int) x1;
    }

    /**
     * Accepts any angle. Values above 360 are reduced with %, and negative values with modulo, so
     * cos(-90) reads index 270.
     */
    int cos(int angle) {
        // Check bounds
        if (angle > 360) {
            angle = angle % 360;
        } else if (angle < 0) {
            angle = modulo(angle, 360);
        }
        // Calculate cos
        return cosTable[angle];
    }

    int sin(int angle) {
        // Check bounds
        if (angle > 360) {
            angle = angle % 360;
        } else if (angle < 0) {
            angle = modulo(angle, 360);
        }
        // Calculate sin
        return sinTable[angle];
    }

    /**
     * Finds the first angle from 0 to 180 where cosTable, falling from 128 to -128, crosses target.
     * The sign of side compared with sinTable then picks that angle or 360 minus it. Example: target = 0
     * is met at 90, so side > 0 gives 90 and side < 0 gives 270. A target above 128 or below -128 is never
     * crossed and gives -1.
     */
    int findAngle(int target, int side) {
        // Internals variables
        int degree;
        // Scan the cos to check using target
        int cosSign = signum(target - cos(0));
        for (degree = 0; degree <= 180; degree++) {
            // Values changed
            if (signum(target - cos(degree)) != cosSign) {
                // Just keep the degree found
                if (signum(side) == signum(sin(degree))) {
                    return degree;
                } else {
                    return modulo(-degree, 360);
                }
            }
        }
        // could not be found
        return -1;
    }

    /**
     * Builds both tables, scaled by 128, from 17 anchor points about 22.5 degrees apart, with
     * straight-line steps between them. cosTable holds 128 at 0 and 0 at 90; sinTable holds 0 at 0
     * and 128 at 90. Index 360 repeats the value at index 0, so every angle from 0 to 360 can be
     * read directly.
     */
    void initTables() {
        // Create two tables (sin and cos), scaled to 128
        // Fill the main points in the cos table

        cosTable[0] =   128;
        cosTable[22] =  117;
        cosTable[45] =  89;
        cosTable[68] =  47;
        cosTable[90] =  0;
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

        // fill the main points in the sin table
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

        // interpolate every value in both tables
        interpolateTable (0, 22);
        interpolateTable (22, 45);
        interpolateTable (45, 68);
        interpolateTable (68, 90);

        interpolateTable (90, 112);
        interpolateTable (112, 135);
        interpolateTable (135, 158);
        interpolateTable (158, 180);

        interpolateTable (180, 202);
        interpolateTable (202, 225);
        interpolateTable (225, 248);
        interpolateTable (248, 270);

        interpolateTable (270, 292);
        interpolateTable (292, 315);
        interpolateTable (315, 338);
        interpolateTable (338, 360);
    }

    void interpolateTable(int from, int to) {
        // Interpolates in the sin and cos tables
        // internal variables
        int startCos = 0;
        int endCos = 0;
        int startSin = 0;
        int endSin = 0;
        int range = to - from;
        // get values in temp variables
        startCos = cosTable[from];
        endCos = cosTable[to];
        startSin = sinTable[from];
        endSin = sinTable[to];
        // Interpolate
        for (int i = from + 1; i < to; i++) {
            // Integer division truncates toward zero: cosTable[11] = 128 + (-11 * 11) / 22 = 123.
            cosTable[i] = startCos + ((endCos - startCos) * (i - from)) / range;
            sinTable[i] = startSin + ((endSin - startSin) * (i - from)) / range;
        }
    }

    int parseIntSafe(String text) {
        // Safe parsing of integers
        try {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException ex) {}
        return -1;
    }

    /**
     * For positive divisor the result lies in 0..divisor-1, unlike %: modulo(-90, 360) is 270. A zero
     * divisor gives 0.
     */
    int modulo(int value, int divisor) {
        // Applies the module
        // Check for x/0
        if (divisor == 0) {
            return 0;
        }
        // Do division
        int div = value - ((value / divisor) * divisor);
        // Adjust if it's negative
        if (div < 0) {
            div += divisor;
        }
        // Return value
        return div;
    }

    int abs(int value) {
        // Returns the absolute value of value
        // Check if absolute needs to be computed
        if (value > 0) {
            // Return value directly
            return value;
        }
        // Flipping sign
        return -value;
    }

    /**
     * Both FIRE and the left soft key count as confirm.
     */
    boolean isConfirmPressed() {
        return (isKeyDown(keyFire) | isKeyDown(softKeyLeft));
    }

    boolean isUpPressed() {
        return isKeyDown(keyUp);
    }

    boolean isDownPressed() {
        return isKeyDown(keyDown);
    }

    boolean isLeftPressed() {
        return isKeyDown(keyLeft);
    }

    boolean isRightPressed() {
        return isKeyDown(keyRight);
    }

    boolean isSoftLeftPressed() {
        return isKeyDown(softKeyLeft);
    }

    boolean isSoftRightPressed() {
        return isKeyDown(softKeyRight);
    }

    /**
     * The consume methods clear a flag so a held key acts only once; the flag is set again only by
     * the next keyPressed.
     */
    void consumeSoftLeft() {
        releaseKey(softKeyLeft);
    }

    void consumeConfirm() {
        releaseKey(keyFire);
        releaseKey(softKeyLeft);
    }

    void consumeUp() {
        releaseKey(keyUp);
    }

    void consumeDown() {
        releaseKey(keyDown);
    }

    void consumeLeft() {
        releaseKey(keyLeft);
    }

    void consumeRight() {
        releaseKey(keyRight);
    }

    void consumeSoftRight() {
        releaseKey(softKeyRight);
    }

    /**
     * Spins until the key is down. A requestedKey of 0 accepts any key and returns the highest
     * code found down, scanning from the soft keys upward.
     */
    int waitForKey(int requestedKey) {
        // Wait for a key in the keyboard and return the code for that key
        int keyPressed = 0;
        while (keyPressed == 0) {
            if (requestedKey == 0) {
                for (int k = -softKeyStates.length+1; k < keyStates.length; k++) {
                    if (isKeyDown(k)) {
                        keyPressed = k;
                    }
                }
            } else {
                if (isKeyDown(requestedKey)) {
                    keyPressed = requestedKey;
                }
            }
        }
        return keyPressed;
    }

    /**
     * Positive codes index keyStates, and negative codes index softKeyStates by their magnitude.
     * Code 0 is never down, which waitForKey and firstKeyDown use to mean no key.
     */
    boolean isKeyDown(int keyCode) {
        if (keyCode > 0) {
            return keyStates[keyCode];
        } else {
            if (keyCode < 0) {
                return softKeyStates[-keyCode];
            }
        }
        return false;
    }

    /**
     * While keysEnabled is false, releases are ignored, so flags stay set until releaseKey
     * consumes them.
     */
    protected void keyReleased(int k) {
        // Filter the key
        if (k >= 100 | k <= -100) {
            return;
        }
        if (keysEnabled) {
            if (k >= 0) {
                keyStates[k] = false;
            } else {
                softKeyStates[-k] = false;
            }
        }
    }

    /**
     * Codes of ±100 and beyond are ignored. Unlike releases, presses are recorded even while
     * keysEnabled is false.
     */
    protected void keyPressed(int k) {
        // Filter the key
        if (k >= 100 | k <= -100) {
            return;
        }
        if (k >= 0) {
            keyStates[k] = true;
        } else {
            softKeyStates[-k] = true;
        }
    }

    /**
     * Returns the lowest normal key code that is down, or else the negated index of a soft key, or
     * else 0.
     */
    int firstKeyDown() {
        // Checks for a pressed key
        // Normal keys
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i]) {
                return i;
            }
        }
        // Softkeys
        for (int i = 0; i < softKeyStates.length; i++) {
            if (softKeyStates[i]) {
                return -i;
            }
        }
        return 0;
    }

    void waitKeyRelease(int key) {
        // Wait until a key is released
        while (isKeyDown(key)) {
        }
    }

    void waitAllKeysReleased() {
        // Wait until all keys are released
        for (int i = -softKeyStates.length+1; i < keyStates.length; i++) {
            while (isKeyDown(i)) {
            }
        }
    }

    /**
     * Called once per frame with the current text; returns the text after any key pressed since
     * the last call. Tapping the same digit key again cycles the last character, and a different
     * key appends one. After 10 calls without a digit the cycle ends, and the next tap appends.
     * Example: tapping 2 three times gives "A", then "B", then "C". Key codes 48 to 57 are the
     * keypad digits 0 to 9.
     */
    public String multiTapInput(String text) {
        // Implements the multitap input system to get text input from the user
        // The returned value is the input.
        // Internal Variables
        String front = "";
        String lastChar = "";
        int length = 0;
        // keysEnabled is cleared next, so keyReleased stops clearing flags. Each press then stays
        // set until a releaseKey call below consumes it.
        int timeout = 10;
        // Disable keys
        keysEnabled = false;
        // Get variables
        length = text.length();
        // front is every character but the last, and lastChar is the last one; both stay empty when text is
        // empty.
        if (length > 0) {
            front = text.substring(0, length - 1);
            lastChar = text.substring(length - 1, length);
        }
        // Check if counter hasn't been changed
        if (pendingCount > -10) {
            // Counts down from timeout on every call and stops at -10. Reaching 0 ends the current
            // cycle.
            pendingCount--;
            if (pendingCount == 0) {
                lastTapKey = -1;
            }
        }

        // Space
        if (isKeyDown(KEY_NUM0)) {
            releaseKey(KEY_NUM0);
            pendingCount = timeout;
            // Check if the last tap was in this key
            if (lastTapKey != 0) {
                // Key 0: the first tap appends a space, a second tap turns it into 0, and a third
                // turns it back into a space.
                lastTapKey = 0;
                return front + lastChar + " ";
            } else {
                // Check if 0 needs to be typed
                if (lastChar.compareTo(" ") == 0) {
                    return front + "0";
                } else {
                    return front + " ";
                }
            }
        }
        // 1 [.1]
        if (isKeyDown(KEY_NUM1)) {
            releaseKey(KEY_NUM1);
            pendingCount = timeout;
            if (lastTapKey != 1) {
                lastTapKey = 1;
                return front + lastChar + ".";
            } else {
                if (lastChar.compareTo(".") == 0) {
                    return front + "1";
                } else if (lastChar.compareTo("1") == 0) {
                    return front + " ";
                } else {
                    return front + ".";
                }
            }
        }
        // 2 [ABC2Ç]
        if (isKeyDown(KEY_NUM2)) {
            releaseKey(KEY_NUM2);
            pendingCount = timeout;
            if (lastTapKey != 2) {
                lastTapKey = 2;
                return front + lastChar + "A";
            } else {
                if (lastChar.compareTo("A") == 0) {
                    return front + "B";
                } else if (lastChar.compareTo("B") == 0) {
                    return front + "C";
                } else if (lastChar.compareTo("C") == 0) {
                    return front + "2";
                } else if (lastChar.compareTo("2") == 0) {
                    return front + "\u00c7";
                } else {
                    return front + "A";
                }
            }
        }
        // 3 [DEF3]
        if (isKeyDown(KEY_NUM3)) {
            releaseKey(KEY_NUM3);
            pendingCount = timeout;
            if (lastTapKey != 3) {
                lastTapKey = 3;
                return front + lastChar + "D";
            } else {
                if (lastChar.compareTo("D") == 0) {
                    return front + "E";
                } else if (lastChar.compareTo("E") == 0) {
                    return front + "F";
                } else if (lastChar.compareTo("F") == 0) {
                    return front + "3";
                } else {
                    return front + "D";
                }
            }
        }
        // 4 [GHI4]
        if (isKeyDown(KEY_NUM4)) {
            releaseKey(KEY_NUM4);
            pendingCount = timeout;
            if (lastTapKey != 4) {
                lastTapKey = 4;
                return front + lastChar + "G";
            } else {
                if (lastChar.compareTo("G") == 0) {
                    return front + "H";
                } else if (lastChar.compareTo("H") == 0) {
                    return front + "I";
                } else if (lastChar.compareTo("I") == 0) {
                    return front + "4";
                } else {
                    return front + "G";
                }
            }
        }
        // 5 [JKL5]
        if (isKeyDown(KEY_NUM5)) {
            releaseKey(KEY_NUM5);
            pendingCount = timeout;
            if (lastTapKey != 5) {
                lastTapKey = 5;
                return front + lastChar + "J";
            } else {
                if (lastChar.compareTo("J") == 0) {
                    return front + "K";
                } else if (lastChar.compareTo("K") == 0) {
                    return front + "L";
                } else if (lastChar.compareTo("L") == 0) {
                    return front + "5";
                } else {
                    return front + "J";
                }
            }
        }
        // 6 [MNO6Ñ]
        if (isKeyDown(KEY_NUM6)) {
            releaseKey(KEY_NUM6);
            pendingCount = timeout;
            if (lastTapKey != 6) {
                lastTapKey = 6;
                return front + lastChar + "M";
            } else {
                if (lastChar.compareTo("M") == 0) {
                    return front + "N";
                } else if (lastChar.compareTo("N") == 0) {
                    return front + "O";
                } else if (lastChar.compareTo("O") == 0) {
                    return front + "6";
                } else if (lastChar.compareTo("6") == 0) {
                    return front + "\u00d1";
                } else {
                    return front + "M";
                }
            }
        }
        // 7 [PQRS7]
        if (isKeyDown(KEY_NUM7)) {
            releaseKey(KEY_NUM7);
            pendingCount = timeout;
            if (lastTapKey != 7) {
                lastTapKey = 7;
                return front + lastChar + "P";
            } else {
                if (lastChar.compareTo("P") == 0) {
                    return front + "Q";
                } else if (lastChar.compareTo("Q") == 0) {
                    return front + "R";
                } else if (lastChar.compareTo("R") == 0) {
                    return front + "S";
                } else if (lastChar.compareTo("S") == 0) {
                    return front + "7";
                } else {
                    return front + "P";
                }
            }
        }
        // 8 [TUV8]
        if (isKeyDown(KEY_NUM8)) {
            releaseKey(KEY_NUM8);
            pendingCount = timeout;
            if (lastTapKey != 8) {
                lastTapKey = 8;
                return front + lastChar + "T";
            } else {
                if (lastChar.compareTo("T") == 0) {
                    return front + "U";
                } else if (lastChar.compareTo("U") == 0) {
                    return front + "V";
                } else if (lastChar.compareTo("V") == 0) {
                    return front + "8";
                } else {
                    return front + "T";
                }
            }
        }
        // 9 [WXYZ9]
        if (isKeyDown(KEY_NUM9)) {
            releaseKey(KEY_NUM9);
            pendingCount = timeout;
            if (lastTapKey != 9) {
                lastTapKey = 9;
                return front + lastChar + "W";
            } else {
                if (lastChar.compareTo("W") == 0) {
                    return front + "X";
                } else if (lastChar.compareTo("X") == 0) {
                    return front + "Y";
                } else if (lastChar.compareTo("Y") == 0) {
                    return front + "Z";
                } else if (lastChar.compareTo("Z") == 0) {
                    return front + "9";
                } else {
                    return front + "W";
                }
            }
        }
        // Delete a char
        if (isKeyDown(keyLeft)) {
            releaseKey(keyLeft);
            lastTapKey = -1;
            // Left deletes the last character. With one character or none, it returns an empty
            // string.
            if (length > 1) {
                return text.substring(0, length - 1);
            } else {
                return "";
            }
        }
        // Add a space
        if (isKeyDown(keyRight)) {
            releaseKey(keyRight);
            lastTapKey = -1;
            // Right adds one space, up to maxTextLength characters. Digit taps have no such limit
            // here.
            if (length < maxTextLength) {
                return (text + "                          ").substring(0, length + 1);
            }
        }
        return text;
    }

    /**
     * Scrolls the wrapped lines of text file fileName upward by one pixel per frame until the end has
     * passed or an exit key is pressed. alignment = 1 left-aligns the text at x = 4; any other value
     * centres it. The buffer holds at most 100 wrapped lines.
     */
    void showScrollingText(String fileName, int alignment) {
        // Displays an auto-scrolling list with the contents of the specified text file
        // Up/Down scroll, any of the confirm keys exits
        // Internal variables
        boolean animOut = false;
        String textBuffer;
        // currentLine starts at -5, so the first line appears five rows below the top before the
        // scrolling reaches it.
        int currentLine = -5;
        int lastLine = 0;
        int relativeY = 0;
        int relativeCurrentLine = 0;
        int lineSeparation = 18;
        int areaVisible = 0;
        boolean scroll = false;
        String[] wrapped = new String[100];
        // Draw stripes background
        drawStripedBackground(DRAW_LINE_RECT, 0, 0, 0);
        // Clear keypad
        clearKeys();
        // Reset frame timer
        resetFrameTimer();
        // Load the text file
        textBuffer = getWrappedLine(fileName, -1, -1, wrapped, 0, viewWidth - 12);
        // Store the last line
        lastLine = lineCount - 1;
        while (!animOut) {
            offGraphics.setColor(189, 154, 115);
            drawShape(DRAW_BLOCK, 0, 0, viewWidth, viewHeight);
            // Draw icon in the center
            drawImage(1, centerX, centerY, hCenterVCenter);
            // Check if scroll is needed
            areaVisible = (((viewHeight - 20) - 20) / lineSeparation);
            // areaVisible above counts the 18-pixel lines that fit between 20-pixel margins: a
            // 208-pixel-high view gives (208 - 40) / 18 = 9.
            scroll = (areaVisible > 2);
            // Recalculate
            if (areaVisible < 3) {
                // Minimum area to draw
                areaVisible = 3;
            }
            // Draw the list
            offGraphics.setColor(255, 255, 255);
            pushClip();
            if (scroll) {
                offGraphics.setClip(0, 12, viewWidth, viewHeight - 30);
            } else {
                offGraphics.setClip(0, 12, viewWidth, viewHeight - 30);
            }
            relativeCurrentLine = 0;
            selectFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            for (int i = currentLine; i < currentLine + areaVisible + 2; i++) {
                relativeCurrentLine++;
                if (i >= 0 & i < lineCount) {
                    if (alignment == 1) {
                        drawText(DRAW_COLOR,
                                4, 10 + (relativeCurrentLine * lineSeparation) - relativeY,
                                wrapped[i],
                                1);
                    } else {
                        drawText(DRAW_COLOR,
                                centerX, 10 + (relativeCurrentLine * lineSeparation) - relativeY,
                                wrapped[i],
                                0);
                    }
                }
            }
            relativeY++;
            // A new line starts every 14 frames, when relativeY passes lineSeparation - 5 = 13.
            // The list closes once currentLine reaches lineCount - areaVisible + 2.
            if (relativeY > lineSeparation - 5) {
                relativeY = 0;
                // Raise the drawn list
                currentLine++;
                if (currentLine >= lineCount - areaVisible + 2) {
                    animOut = true;
                }
            }
            popClip();
            // Scroll up/down
            if (isDownPressed()) {
                // Setting relativeY to 13 makes the next frame advance again, so Down moves one
                // line at once and another on the following frame.
                relativeY = lineSeparation - 5;
                consumeDown();
                if (currentLine < lineCount - areaVisible) {
                    currentLine++;
                }
            }
            if (isUpPressed()) {
                relativeY = 0;
                consumeUp();
                if (currentLine > 0) {
                    currentLine--;
                }
            }
            // Check for any key
            if (isKeyDown(KEY_POUND) | isKeyDown(keyFire) | isKeyDown(KEY_NUM5) |
                    isKeyDown(22) | isKeyDown(-5) | isKeyDown(-7) |
                    isKeyDown(32) | isKeyDown(-32) | isKeyDown(13)) {
                // Any of the listed key codes ends the list. The flags are cleared so the press
                // does not carry into the next screen.
                animOut = true;
                clearKeys();
            }
            // Display "cancel" message (with shadow)
            offGraphics.setColor(255, 255, 255);
            drawText(1, viewWidth - 2, viewHeight - (halfFontHeight - 1), labels[22], -1);
            // Draw buffered graphic
            flushFrame();
            frameLimit(100);
        }
        clearKeys();
        // Draw stripes background
        drawStripedBackground(DRAW_LINE_RECT, 0x000000, 0, 0);
    }

    /**
     * Starts a new pacing period with no debt and with drawing allowed. Call it before a loop that
     * uses frameLimit.
     */
    void resetFrameTimer() {
        frameStart = System.currentTimeMillis();
        sleepDebt = 0;
        canDraw = true;
    }

    /**
     * Paces a frame to interval milliseconds with a busy wait. sleepDebt carries unused or overrun time
     * from one frame to the next. At interval = 100, a 60 ms frame waits 40 ms. A 150 ms frame leaves a
     * debt of -50 and sets canDraw false, so the next frame is skipped. Once the overrun passes
     * eight frames' worth (-800 at interval = 100), it draws anyway and clears the debt.
     */
    void frameLimit(int interval) {
        // Internal variables
        long elapsed = 0;
        long now = System.currentTimeMillis();
        elapsed = now - frameStart;
        sleepDebt += interval - elapsed;
        if (sleepDebt > 0) {
            if (canDraw) {
                // Sleep for a while
                elapsed = 0;
                while (sleepDebt - elapsed > 0) {
                    elapsed = System.currentTimeMillis() - now;
                }
                // Any time waited past the debt stays as a small negative debt for the next frame.
                sleepDebt -= elapsed;
            }
            canDraw = true;
        } else {
            canDraw = false;
            // Too far behind: draw anyway and reset the debt
            if (sleepDebt < -(interval << 3)) {
                canDraw = true;
                sleepDebt = 0;
            }
        }
        // The next frame's time is measured from here, after the wait.
        frameStart = System.currentTimeMillis();
    }

    /**
     * flushFrame checks this flag and restarts the frame timer when the canvas comes back.
     */
    protected void hideNotify() {
        hidden = true;
    }

    int totalMemory() {
        return (int) Runtime.getRuntime().totalMemory();
    }

    /**
     * Sizes are shown in KiB (>> 10). The last number is the key code from firstKeyDown.
     */
    void showMemoryStats() {
        // Displays the current amount of memory
        // Internal variables
        int free;
        int used;
        int total;

        System.gc();
        free = (int) Runtime.getRuntime().freeMemory();
        total = totalMemory();
        used = total - free;
        offGraphics.setColor(255, 255, 255);
        selectFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawText(DRAW_COLOR,
                2, 2 + halfFontHeight,
                "U:" + (used >> 10) + "/F:" + (free >> 10) + "/T:" + (total >> 10) + ":" + firstKeyDown(),
                1);
    }

    /**
     * Shows the back buffer. It asks for a repaint of the view area and then spins until paint
     * clears needsRepaint, so the frame is on screen before the caller draws the next one. It does
     * nothing while canDraw is false, which is how frameLimit skips frames.
     */
    void flushFrame() {
        // First check if the canvas is back to life again
        if (hidden) {
            hidden = false;
            // While the canvas was hidden the time gap would count as overrun and skip frames, so
            // the timer restarts instead.
            resetFrameTimer();
        }
        // Check if graphics are allowed to be drawn
        if (!canDraw) {
            return;
        }
        needsRepaint = true;
        repaint(offsetX, offsetY, viewWidth, viewHeight);
        serviceRepaints();
        while (needsRepaint) {
        }
    }

    // Simple math
    public void updateProjection(int oX, int oY, int oZ) {
        // Perspective projection of a world point into projX and projY around originX and originY.
        // Depth is multiplied by depthScale and divided by 8. Points behind the camera are clamped
        // to depth 0, where the divisor is viewDistance. With the initLayout camera, point (1000,
        // 0, 0) gives depth 70000 and divisor 8750 + 8500 = 17250, so projX = originX + 57 and
        // projY = originY + 115. Y is negated so that larger Y moves up the screen. relX * focalX
        // must fit an int, so |relX| must stay below about 2.1 million.
        relX = oX - cameraX;
        relY = oY - cameraY;
        depth = (oZ - cameraZ) * depthScale;
        if (depth < 0) {
            depth = 0;
        }
        // Compute projections
        projX = relX * focalX / ((depth >> 3) + viewDistance) + originX;
        projY = -(relY * focalY / ((depth >> 3) + viewDistance)) + originY;
    }

    /**
     * Rotates (oX, oY, oZ) about (oCX, oCY, oCZ) by three table angles, then projects it as
     * updateProjection does, but with depth * depthScale / 4. Each product with a table value is
     * shifted right by 7 to undo the scale of 128. With all three angles 0 the point is unchanged,
     * because cosTable gives 128 there and sinTable gives 0.
     */
    public void projectQuad(int oX, int oY, int oZ, int oCX, int oCY, int oCZ, int angle1, int angle2, int angle3) {
        // Internal variables
        int rX;
        int rY;
        int rZ;
        int trX;
        int trX2;
        int trY2;
        int trZ2;

        oX = oX - oCX;
        oY = oY - oCY;
        oZ = oZ - oCZ;

        trX = oX;
        trY2 = cos(angle1) * oY + sin(angle1) * oZ >> 7;
        trZ2 = cos(angle1) * oZ - sin(angle1) * oY >> 7;

        trX2 = cos(angle2) * trX + sin(angle2) * trZ2 >> 7;
        trZ2 = cos(angle2) * trZ2 - sin(angle2) * trX >> 7;

        rX  = cos(angle3) * trX2 + sin(angle3) * trY2 >> 7;
        rY  = cos(angle3) * trY2 - sin(angle3) * trX2 >> 7;
        rZ  = trZ2;

        relX = rX - cameraX;
        relY = rY - cameraY;
        depth = rZ - cameraZ;
        if (depth < 0) {
            depth = 0;
        }

        projX = relX * focalX / (((depth * depthScale) >> 2) + viewDistance) + originX;
        projY = -(relY * focalY / (((depth * depthScale) >> 2) + viewDistance)) + originY;
    }

    void clearScreen() {
        // Sets off-screen image to black
        if (canDraw) {
            offGraphics.setClip(0, 0, viewWidth, viewHeight);
            offGraphics.setColor(0, 0, 0);
            offGraphics.fillRect(0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * keyCode is passed on to waitForKey, so 0 waits for any key.
     */
    void showMessageScreen (String s, int keyCode) {
        // Shows a message panel on a white screen and waits for the given key
        resetFrameTimer();
        textCount = 0;
        canDraw = true;
        needsClear = false;
        clearScreen(); //clear the image
        // now next, draws the white background
        offGraphics.setColor(255, 255, 255);
        offGraphics.fillRect(0, 0, viewWidth, viewHeight);

        offGraphics.setColor(0, 0, 0);

        // draw the message panel and the message
        panelOutlineColor = rgb (100, 100, 100);
        panelFillColor = rgb (190, 190, 190);
        drawPanel (5, centerY - 5, viewWidth - 10, 20, 8, 8);
        selectFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawText(DRAW_COLOR,
                 centerX, centerY,
                 s,
                 0);
        flushFrame();
        waitForKey(keyCode);
        clearKeys();
    }

    /**
     * Fills a four-corner polygon row by row from the spans table. interlaceStep 1 halves every
     * coordinate and paints each row two pixels high: mode 0 fills it, any other mode draws one
     * line per row. interlaceStep 0 draws image texIndex through a clip for each row. The order of
     * the corners matters, as described at the fill loops.
     */
    void fillTexturedPolygon(
            int texIndex,
            int pX0,
            int pY0,
            int pX1,
            int pY1,
            int pX2,
            int pY2,
            int pX3,
            int pY3,
            int interlaceStep,
            int mode) {
        // Internal variables
        int topPoint = 0;
        int bottomPoint = 0;
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;
        int ulX;
        int ulY;
        int drX;
        int drY;

        // Check visibility
        if (!canDraw) {
            return;
        }
        pushClip();
        // Don't draw out of range (X)
        if (pX0 < clipMinX & pX1 < clipMinX & pX2 < clipMinX & pX3 < clipMinX) {
            // The polygon is skipped entirely only when all four corners lie beyond the same side
            // of the clip bounds.
            popClip();
            return;
        }
        if (pX0 > clipMaxX & pX1 > clipMaxX & pX2 > clipMaxX & pX3 > clipMaxX) {
            popClip();
            return;
        }
        // Don't draw out of range (Y)
        if (pY0 < clipMinY & pY1 < clipMinY & pY2 < clipMinY & pY3 < clipMinY) {
            popClip();
            return;
        }
        if (pY0 > clipMaxY & pY1 > clipMaxY & pY2 > clipMaxY & pY3 > clipMaxY) {
            popClip();
            return;
        }
        // Find the top and bottom point
        topPoint = clipMaxY;
        bottomPoint = clipMinY;

        // Top starts at the lower bound and bottom at the upper bound, so any corner inside
        // replaces them. Both are scaled the same way as the corners.
        topPoint = topPoint >> interlaceStep;
        bottomPoint = bottomPoint >> interlaceStep;

        // Corner points adjusted to interlace scaling
        x0 = pX0 >> interlaceStep;
        y0 = pY0 >> interlaceStep;
        x1 = pX1 >> interlaceStep;
        y1 = pY1 >> interlaceStep;
        polyPoints[0] = x0;
        polyPoints[1] = y0;
        polyPoints[2] = x1;
        polyPoints[3] = y1;

        x0 = pX2 >> interlaceStep;
        y0 = pY2 >> interlaceStep;
        x1 = pX3 >> interlaceStep;
        y1 = pY3 >> interlaceStep;

        polyPoints[4] = x0;
        polyPoints[5] = y0;
        polyPoints[6] = x1;
        polyPoints[7] = y1;

        // Edges 0→1, 1→2 and 2→3 are traced here and 3→0 after the loop, so the outline is always
        // closed.
        for (int i = 0; i < 3; i++) {
            // Get the start point of the current edge
            x0 = polyPoints[i * 2 + 0];
            y0 = polyPoints[i * 2 + 1];
            // Check new top and bottom points
            if (y0 < topPoint) {
                topPoint = y0;
            }
            if (y0 > bottomPoint) {
                bottomPoint = y0;
            }
            // Trace the edge
            traceEdge (x0, y0, polyPoints[i * 2 + 2], polyPoints[i * 2 + 3]);
        }
        // Trace the final edge of the quad
        x0 = polyPoints[3 * 2];
        y0 = polyPoints[3 * 2 + 1];
        // Get top and bottom points
        if (y0 < topPoint) {
            topPoint = y0;
        }
        if (y0 > bottomPoint) {
            bottomPoint = y0;
        }
        // Nothing to fill
        if (bottomPoint <= topPoint) {
            popClip();
            return;
        }
        // Trace the edge
        traceEdge (x0, y0, polyPoints[0], polyPoints[1]);

        // Adjust top/bottom to remain inside view height
        if (topPoint < 0) {
            topPoint = 0;
        }
        if (bottomPoint > viewHeight - 1) {
            bottomPoint = viewHeight - 1;
        }
        // Fill the quad at double scale
        if (interlaceStep == 1) {
            // In this branch column 1 is the left end of a row. Corners must therefore run with
            // the left side going down and the right side going up, for example top-left,
            // bottom-left, bottom-right, top-right. The opposite order gives a negative width and
            // nothing is filled.
            if (mode == 0) {
                for (int i = topPoint; i <= bottomPoint; i++) {
                    offGraphics.fillRect (spans[i][1] << 1,
                            i << 1,
                            (spans[i][0] - spans[i][1] + 1) << 1,
                            2);
                }
            } else {
                for (int i = topPoint; i <= bottomPoint; i++) {
                    offGraphics.drawLine (spans[i][1] << 1,
                            i << 1,
                            spans[i][0] << 1,
                            i << 1);
                }
            }
        }
        // Textured fill: draw the texture one clipped row at a time
        if (interlaceStep == 0) {
            // In this branch column 0 is taken as the left end, the reverse of the filled branch,
            // so textured polygons need the opposite corner order. Each row's clip is 3 pixels
            // tall, and the texture is shifted by randomInt(2) on both axes.
            for (int i = topPoint; i <= bottomPoint; i++) {
                ulX = spans[i][0];
                ulY = i;
                drX = spans[i][1];
                drY = i;
                // Let's draw using clipping
                offGraphics.setClip(ulX, ulY, drX - ulX + 1, 3);
                offGraphics.drawImage(images[texIndex], ulX + randomInt(2), ulY + randomInt(2), leftTop);
            }
        }
        popClip();
    }

    /**
     * Walks an edge one row at a time and records its X for each row in spans. Edges whose Y
     * decreases go in column 0, and edges whose Y increases go in column 1. Rows outside
     * 0..viewHeight are walked but not stored.
     */
    void traceEdge(int startX, int startY, int endX, int endY) {
        // Walks the edge one row at a time and stores its X position in the span table
        // Internals
        int errorLimit = 0;
        int dx = 0;
        int dy = 0;
        int error = 0;
        int stopRow = 0;
        // Check that the edge is drawable
        if (startY == endY) {
            // A horizontal edge adds no rows; the edges on either side of it already cover that
            // row.
            return;
        }
        // Get parameters for the equation
        dy = (endY - startY);
        dx = endX - startX;
        // if the edge is pointing up, invert the delta
        if (dy < 0) {
            dy = -dy;
        }
        // Direction of the X steps
        int axisChange = 0;
        if (dx < 0) {
            dx  = -dx;
            axisChange = -1;
        } else {
            axisChange =  1;
        }
        // Apply offset
        if (dy > dx) {
            // Starting the error at half the row count spreads the X steps evenly on steep edges.
            // Example from (0,0) to (3,6): error starts at 3, errorLimit is 5, and rows 0..6 get X
            // values 0, 1, 1, 2, 2, 3, 3.
            error = dy >> 1;
        }
        errorLimit = dy - 1;
        int px = startX;
        if (startY > endY) {
            // Edge going up: stored in column 0
            stopRow = endY - 1;
            if (stopRow <= 0) {
                stopRow = 0;
            }
            for (int i = startY; i > stopRow; i--) {
                if (i <= viewHeight & i >= 0) {
                    spans[i][0] = px;
                }
                // Move the line
                error = error + dx;
                if (error > errorLimit) {
                    // On shallow edges, with more X than Y, this steps X several times within one
                    // row.
                    do {
                        error = error - dy;
                        px += axisChange;
                    } while (error >= dy);
                }
            }
        } else {
            // Edge going down: stored in column 1
            stopRow = endY + 1;
            if (stopRow >= viewHeight) {
                stopRow = viewHeight;
            }
            for (int i = startY; i < stopRow; i++) {
                if (i <= viewHeight & i >= 0) {
                    spans[i][1] = px;
                }
                // move the line
                error = error + dx;
                if (error > errorLimit) {
                    do {
                        error = error - dy;
                        px += axisChange;
                    } while (error >= dy);
                }
            }
        }
    }

    /**
     * Only DRAW_LINE_POLY and DRAW_BLOCK_POLY draw anything here; other types do nothing.
     */
    void drawRoundShape(int type, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Draws a rounded rect on the off-screen graphics using the specified values and format
        if (!canDraw) {
            return;
        }
        if (type == DRAW_LINE_POLY) {
            offGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        if (type == DRAW_BLOCK_POLY) {
            offGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    /**
     * DRAW_LINE takes width and height as the end point, while DRAW_BLOCK_LINE takes them as
     * offsets from (x, y). The rounded types are handled only by drawRoundShape.
     */
    void drawShape(int type, int x, int y, int width, int height) {
        // Draws a shape on the off-screen graphics using the specified values and format
        if (!canDraw) {
            return;
        }
        if (type == DRAW_LINE) {
            offGraphics.drawLine(x, y, width, height);
        }
        if (type == DRAW_LINE_RECT) {
            offGraphics.drawRect(x, y, width, height);
        }
        if (type == DRAW_BLOCK) {
            offGraphics.fillRect(x, y, width, height);
        }
        if (type == DRAW_BLOCK_LINE) {
            offGraphics.drawLine(x, y, x + width, y + height);
        }
    }

    /**
     * Reads resource path, lower-cased, to its end only to count its bytes, then closes it. It
     * returns 0 when the resource is missing or a read fails, so a missing resource and an empty
     * one look the same.
     */
    int measureResource(String path) {
        // Reads a resource through once and returns its size
        // Internal variables
        int read = -2;
        int count = 0;

        resourceBuffer = null;
        resourceStream = null;
        System.gc();
        resourceBuffer = new byte[bufferSize];
        resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
        if (resourceStream == null) {
            return 0;
        }
        try {
            while (read != -1 & read != 0) {
                read = resourceStream.read(resourceBuffer);
                if (read != -1) {
                    count += read;
                }
            }
            resourceStream.close();
            return count;
        }
        catch (IOException ex) {
        }
        resourceStream = null;
        return 0;
    }

    boolean resourceExists(String path) {
        // Opens a resource and reports whether it exists
        resourceBuffer = null;
        resourceStream = null;
        System.gc();
        resourceBuffer = new byte[bufferSize];
        resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
        
        closeResource();
        return (resourceStream != null);
    }

    /*
     * Build a table of numbers the CRC algorithm will need to do its calculation
     */
    private void buildCrcTable() {
        // Builds the reflected CRC-32 table for polynomial 0xEDB88320. Only right shifts are used,
        // so each value stays within 32 bits.
        long crc;
        for (int n = 0; n < 256; n++) {
            crc = n;
            for (int k = 0; k < 8; k++) {
                if ((crc & 1) != 0) {
                    crc = 0xEDB88320L ^ (crc >> 1);
                } else {
                    crc = crc >> 1;
                }
            }
            crcTable[n] = crc;
        }
        crcReady = true;
    }

    /*
     * Update a CRC value with some bytes
     */
    private long updateCrc(long crc, byte[] buf, int off, int len) {
        // The table is static but is built on first use by each instance.
        if (!crcReady) {
            buildCrcTable();
        }
        // len is an end index, not a count, so the loop covers off to len - 1.
        for (int n = off; n < len; n++) {
            // buf[n] is sign-extended in the xor, but the & 0xFF keeps only the low byte, so bytes
            // above 0x7F still index the right entry.
            crc = crcTable[(int) ((crc ^ buf[n]) & 0xFF)] ^ (crc >> 8);
        }
        return crc;
    }

    /*
     * Get the CRC value
     */
    private long computeCrc(byte[] buffer, int from, int to) {
        // This is CRC-32 as used by PNG chunks: it starts from all ones and inverts the result.
        // from and to are start and end indexes, with to exclusive.
        return updateCrc(0xFFFFFFFFL, buffer, from, to) ^ 0xFFFFFFFFL;
    }

    /**
     * Loads PNG path from the JAR, or from the packed file when the JAR lacks it. It then
     * overwrites the PLTE colours with paletteBytes and rewrites that chunk's CRC so the image
     * decoder accepts the changed bytes. Returns null when the file is missing, cannot be read or
     * does not decode.
     */
    Image loadPngWithPalette(String path, byte[] paletteBytes) {
        // Variable declaration
        byte[] spriteBytes;
        int imgLength;
        int offset;
        int i;
        int x;

        // Check if the file exists in JAR
        // If it doesn't, read it from the packed resource file
        if (!resourceExists(path)) {
            spriteBytes = readResource(path);
            if (spriteBytes == null) {
                return null;
            }
            imgLength = spriteBytes.length;
        }
        else {
            imgLength = resourceLength(path);
            if (imgLength == -1) {
                return null;
            }
            DataInputStream in = new DataInputStream(ownerClass.getResourceAsStream(path));
            spriteBytes = new byte[imgLength];
            try {
                in.readFully(spriteBytes);
                in.close();
            } catch (Exception ex) {
                try {
                    in.close();
                }
                catch (Exception ex2) {
                    
                }
                return null;
            }
        }

        // Search for the PNG chunk (4 ASCII bytes: P, L, T, E)
        int i2 = 0;
        int colorsCount = 0;
        // After the final 'E' matches, the for-loop increment leaves i on the first palette byte,
        // and the loop ends because i2 is 4.
        for (i = 0; i < spriteBytes.length && i2 < 4; i++) {
            if (i > 1) {
                // These are the two bytes before the current position, read as the low half of the
                // big-endian chunk length. At the 'P' of PLTE they give the palette length in
                // bytes, so 48 gives 16 colours and 0x0300 gives 256. The bytes are signed, so
                // this holds only while the low byte is below 0x80.
                colorsCount = (spriteBytes[i - 1] + (spriteBytes[i - 2] << 8)) / 3;
            }
            i2 = 0;
            if (spriteBytes[i] == 0x50) {
                i2++;
                i++;
                if (spriteBytes[i] == 0x4C) {
                    i2++;
                    i++;
                    if (spriteBytes[i] == 0x54) {
                        i2++;
                        i++;
                        if (spriteBytes[i] == 0x45) {
                            i2++;
                        }
                    }
                }
            }
        }

        // Position just after the PLTE tag
        offset = i;

        // verify that a PLTE chunk was found to replace the palette
        if (i2 < 4) {
            // print an error
            System.out.println("Error, file " + path + " doesn't contain a palette!");
        } else {
            // replace each of the byte in the palette with the new one
            for (x = 0; x < paletteBytes.length && x / 3 < colorsCount; x += 3) {
                // Replaces at most colorsCount entries and at most paletteBytes.length / 3 of
                // them. Colours past the shorter of the two keep their values from the file.
                spriteBytes[i] = paletteBytes[x + 0];
                i++;
                spriteBytes[i] = paletteBytes[x + 1];
                i++;
                spriteBytes[i] = paletteBytes[x + 2];
                i++;
            }
        }

        // Compute the CRC-32 checksum
        long crc = computeCrc (spriteBytes, offset - 4, offset + (colorsCount * 3));

        // Replace the previous CRC checksum with the new one
        int c = offset + (colorsCount * 3);
        // The chunk CRC covers the 4 type bytes and the colour data, from offset - 4 up to the end
        // of the colours. It is stored big-endian right after the data.
        spriteBytes[c + 0 + 0] = (byte) ((crc & 0xFF000000) >> 24);
        spriteBytes[c + 0 + 1] = (byte) ((crc & 0x00FF0000) >> 16);
        spriteBytes[c + 0 + 2] = (byte) ((crc & 0x0000FF00) >> 8);
        spriteBytes[c + 0 + 3] = (byte) ((crc & 0x000000FF) >> 0);

        // Create the image 
        Image tImg = null;
        try {
            tImg = Image.createImage (spriteBytes, 0, imgLength);
        }
        catch (Exception e) {
            return null;
        }

        // Free some memory
        spriteBytes = null;
        paletteBytes = null;

        System.gc();

        return tImg;
    }

    /**
     * Returns -1 on a read error.
     */
    public int resourceLength(String path) {
        // Gets the length of the resource path
        DataInputStream in = new DataInputStream(ownerClass.getResourceAsStream(path));
        // Internal variables
        int totalCount = 0;
        int count = 0;
        byte[] buffer = new byte[4096];
        try {
            while ((count = in.read(buffer)) > 0) {
                totalCount += count;
            }
            in.close();
            in = null;
            return totalCount;
        } catch (Exception ex) {
            try {
                in.close();
                in = null;
            } catch (Exception ex2) {
                in = null;
            }
        }
        return (-1);
    }

    Image loadPaletteImage(int slot, String path, byte[] paletteBytes) {
        // Creates an image from resource path with palette paletteBytes
        images[slot] = loadPngWithPalette(path, paletteBytes);
        return images[slot];
    }

    /**
     * Counts the resource in a first pass, then opens a fresh stream for readByte because the
     * first one is used up. A missing or empty resource returns false.
     */
    boolean openResource(String path) {
        // Opens a resource file for reading
        // Internal variables
        streamEnded = false;
        sourcePos = 0;
        sourceMark = 0;
        bufferPos = 0;
        bufferLimit = 0;
        bufferBase = 0;
        resourceStream = null;

        streamLength = measureResource(path.toLowerCase());
        
        if (streamLength == 0) {
            return false;
        }
        // load resource
        resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());

        if (resourceStream == null) {
            return false;
        }
        resourceBuffer = null;
        resourceBuffer = new byte[bufferSize];

        if (resourceStream == null) {
            return false;
        }

        return true;
    }

    /**
     * Must follow openResource. It resets the read position so the next openResource starts clean.
     */
    void closeResource() {
        // Internal variables
        try {
            resourceStream.close();
            streamEnded = false;
        } catch (Exception ex) {
            streamEnded = false;
        }
        streamEnded = false;
        resourceBuffer = null;
        sourcePos = 0;
        sourceMark = 0;
        bufferPos = 0;
        bufferLimit = 0;
        bufferBase = 0;
        System.gc();
    }

    /**
     * Returns the next byte of the open resource as a signed value, refilling resourceBuffer one
     * bufferSize block at a time. bufferBase grows by a whole bufferSize on every refill, so the
     * index below stays in range only while every refill except the last returns a full block.
     */
    int readByte() {
        // Reads a byte from a stream
        // Set returning value
        int b = 0;
        // Increase read position
        bufferPos++;
        // Check if buffer limit was reached
        if (bufferPos > bufferLimit) {
            // Internal variables
            int totalCount = 0;
            int count = 0;
            // Refill buffer
            try {
                // A zero-length read is reported as end of stream, the same as -1. An exception
                // returns 0, which readLine also takes as the end.
                count = resourceStream.read(resourceBuffer);
                if (count != -1) {
                    totalCount += count;
                    if (count == 0) {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } catch (Exception ex) {
                return 0;
            }
            bufferLimit += count;
            // Worked example with bufferSize 1024. The first byte has bufferPos 1 and bufferBase
            // 1024, giving index 1 - 1024 + 1023 = 0. Byte 1025, after the second refill, has
            // bufferBase 2048 and again gives index 0.
            bufferBase += bufferSize;
        }
        // Index into the current buffer window
        b = resourceBuffer[(bufferPos - bufferBase) + bufferSize - 1];
        // The buffer is a byte array, so a stored 0x00 comes back as 0 and 0xFF as -1. readLine
        // treats both as the end of the stream.
        return b;
    }

    String readLine() {
        // Reads a line from a stream
        // Set returning value
        byte[] linePart = new byte[512];
        int position = 0;
        char c = '\0';
        int b = 0;

        b = -2;
        // Stops at LF (10), CR (13), -1 or 0. A line must fit the 512-byte linePart buffer.
        while (!(c == 10 | c == 13 | b == -1 | b == 0)) {
            b = readByte();
            if (b == -1 | b == 0) {
                // streamEnded is set by the read that reaches the end, so getWrappedLine drops the
                // line in which this happened.
                streamEnded = true;
            }
            c = ((char) ((byte) (b)));
            if (!(c == 10 | c == 13 | b == -1 | b == 0)) {
                linePart[position] = (byte) (b);
                position++;
            }
        }
        // The byte after the terminator is read and dropped. Lines are therefore expected to end
        // with a two-byte pair such as CR LF; a one-byte ending would lose the first character of
        // the next line.
        b = readByte();
        return new String(linePart, 0x00, position);
    }

    /**
     * Returns field number field, counting from 1, of text split on delimiter. field = -1 returns text whole, and a
     * field past the end returns "". Example: splitField("ab#3", 2, '#') gives "3".
     */
    String splitField(String text, int field, char delimiter) {
        // Returns a substring from a string, divided by a character, according to field
        int counting = 0;
        int initialIndex = 0;
        int indexCount = 0;
        if (field == -1) {
            return text;
        }
        // Search for the given delimiter, and store the result
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == delimiter | i == text.length() - 1) {
                counting++;
                if (field == counting) {
                    if (i == text.length() - 1) {
                        return text.substring(initialIndex, i + 1);
                    }
                    return text.substring(initialIndex, i);
                } else {
                    initialIndex = i + 1;
                }
            }
        }
        return "";
    }

    /**
     * Loads text file fileName into lines starting at index start, wrapping each line to maxWidth pixels in the
     * current font. lines must have room for every wrapped line. After a full load lineCount is the
     * next free index; after an early stop at line stopLine it is stopLine itself.
     */
    String getWrappedLine(String fileName, int stopLine, int field, String[] lines, int start, int maxWidth) {
        // Reads the specified data file into wrapped lines and counts the total of lines read
        // Internal variables
        int count = start;
        String buffer = "";

        openResource(fileName);

        while (!streamEnded) {
            // A line is kept only if reading it did not reach the end. So the last line of a file
            // must also end with a terminator to be stored.
            String line = readLine();
            // Only add non-void lines
            if (!streamEnded) {
                // Wrap the line
                while (textWidth(line) > maxWidth) {
                    // fitText cuts off the longest prefix that fits, breaking after a space or a
                    // full stop. The rest of the line is wrapped again until it fits.
                    lines[count] = fitText(line, maxWidth);
                    line = line.substring(lines[count].length(), line.length());
                    count++;
                }
                // Store the wrapped line
                lines[count] = line;
                // Loading stops at stored line index stopLine and returns its field number field, split on '#'. stopLine
                // = -1 never matches, so the whole file is loaded and "" is returned.
                if (stopLine == count) {
                    closeResource();
                    lineCount = count;
                    return splitField(lines[count], field, '#');
                } else {
                    // Wrapped
                    count++;
                }
            }
        }
        closeResource();
        // Store how many lines have been loaded
        lineCount = count;
        return "";
    }

    /**
     * Scans the break points (space, full stop, last character) and returns the text up to and
     * including the last break point whose preceding text still fits maxWidth pixels. Example: if "BIG"
     * fits and "BIG RED" does not, "BIG RED BALL" gives "BIG ". When even the first break point
     * overflows, only the first character is returned. When no break point overflows, text is
     * returned whole.
     */
    String fitText(String text, int maxWidth) {
        // Searches for a blank space in text and returns the fitted string according to maxWidth
        // Internal variables
        int lastBlank = 0;
        // Search for a blank space in text, and only return the limit if fits maxWidth
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ' | text.charAt(i) == '.' | i == text.length() - 1) {
                if (textWidth(text.substring(0, i)) > maxWidth) {
                    return text.substring(0, lastBlank + 1);
                }
                lastBlank = i;
            }
        }
        return text;
    }

    int textWidth(String s) {
        return font.stringWidth(s);
    }

    int getFontHeight() {
        return font.getHeight();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="EFFECTS">
    void drawIcon(int iconIndex, int positionX, int positionY, int shadow) {
        // Draws a 15x10 flag icon picked by iconIndex
        if (!canDraw) {
            return;
        }

        // The caller's colour is saved here and restored at the end. Icons are 15x10, and an
        // iconIndex outside 0..34 draws only the shadow.
        int color = offGraphics.getColor();

        // Drop shadow
        if (shadow != 0) {
            offGraphics.setColor (100, 100, 100);
            drawShape(DRAW_BLOCK, positionX + shadow, positionY + shadow, 15, 10);
        }
        // Empty grey icon
        if (iconIndex == 0) {
            offGraphics.setColor(80, 80, 80);
            drawShape(DRAW_BLOCK, positionX, positionY, 14, 9);
            offGraphics.setColor(128, 128, 128);
            drawShape(DRAW_LINE_RECT, positionX, positionY, 14, 9);
        }
        if (iconIndex == 1) {
            offGraphics.setColor(225, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(230, 230, 230);
            for (int i = 0; i < 10; i+=2) {
                drawShape(DRAW_LINE, positionX, positionY + i, positionX + 15, positionY + i);
            }
            offGraphics.setColor(0, 0, 225);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 5);
        }
        else if (iconIndex == 2) {
            offGraphics.setColor(0, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor(255, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
        }
        else if (iconIndex == 3) {
            offGraphics.setColor(250, 250, 250);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(0, 0, 225);
            drawShape(DRAW_BLOCK, positionX, positionY + 1, 15, 2);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 2);
            drawShape(DRAW_LINE, positionX + 5, positionY + 4, positionX + 9, positionY + 4);
            drawShape(DRAW_LINE, positionX + 7, positionY + 2, positionX + 7, positionY + 6);
            drawShape(DRAW_LINE, positionX + 5, positionY + 5, positionX + 9, positionY + 5);
        }
        else if (iconIndex == 4) {
            offGraphics.setColor(0, 225, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            offGraphics.setColor(250, 250, 250);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor (190, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
            offGraphics.setColor(190, 190, 0);
            drawShape(DRAW_BLOCK, positionX + 6, positionY + 3, 3, 4);
        }
        else if (iconIndex == 5) {
            offGraphics.setColor (200, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor (230, 230, 230);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 2, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 6) {
            offGraphics.setColor(0, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            offGraphics.setColor(190, 190, 0);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
        }
        else if (iconIndex == 7) {
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(190, 0, 0);
            offGraphics.fillArc(positionX + 5, positionY + 3, 5, 5, 0, 360);
        }
        else if (iconIndex == 8) {
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 2, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 9) {
            offGraphics.setColor (0, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor(190, 100, 0);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
        }
        else if (iconIndex == 10) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(0, 0, 230);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 2, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 11) {
            offGraphics.setColor(0, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(190, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 12) {
            offGraphics.setColor(50, 50, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(200, 200, 0);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 2, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 13) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(230, 230, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 14) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 15) {
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 16) {
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape (DRAW_LINE, positionX + 1, positionY, positionX + 15, positionY + 9);
            drawShape (DRAW_LINE, positionX + 14, positionY, positionX, positionY + 9);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 7, positionY, 2, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 17) {
            offGraphics.setColor(100, 100, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(230, 230, 230);
            for (int i = 1; i < 10; i+=2) {
                drawShape(DRAW_LINE, positionX, positionY + i, positionX + 14, positionY + i);
            }
            offGraphics.setColor(100, 100, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 5);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_LINE, positionX + 2, positionY, positionX + 2, positionY + 4);
            drawShape(DRAW_LINE, positionX, positionY + 2, positionX + 4, positionY + 2);
        }
        else if (iconIndex == 18) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX + 7, positionY + 2, 2, 6);
            drawShape(DRAW_BLOCK, positionX + 5, positionY + 4, 6, 2);
        }
        else if (iconIndex == 19) {
            offGraphics.setColor(250, 250, 250);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
            drawShape(DRAW_BLOCK, positionX + 6, positionY + 3, 3, 3);
            drawShape(DRAW_LINE, positionX + 7, positionY + 2, positionX + 7, positionY + 7);
        }
        else if (iconIndex == 20) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
            offGraphics.setColor(0, 0, 0);
            drawShape(DRAW_LINE, positionX + 6, positionY + 5, positionX + 8, positionY + 5);
            drawShape(DRAW_LINE, positionX + 7, positionY + 2, positionX + 7, positionY + 6);
            drawShape(DRAW_LINE, positionX + 5, positionY + 4, positionX + 9, positionY + 4);
        }
        else if (iconIndex == 21) {
            offGraphics.setColor(50, 50, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_LINE, positionX + 10, positionY + 2, positionX + 10, positionY + 2);
            drawShape(DRAW_LINE, positionX + 3, positionY + 7, positionX + 3, positionY + 7);
            drawShape(DRAW_LINE, positionX + 13, positionY + 4, positionX + 13, positionY + 4);
            offGraphics.setColor(50, 50, 190);
            drawShape(DRAW_BLOCK, positionX, positionY, 7, 5);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_LINE, positionX, positionY, positionX + 7, positionY + 5);
            drawShape(DRAW_LINE, positionX + 7, positionY, positionX, positionY + 5);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_LINE, positionX + 4, positionY, positionX + 4, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 3, positionX + 7, positionY + 3);
        }
        else if (iconIndex == 22) {
            offGraphics.setColor(0, 0, 230);
            drawShape(DRAW_BLOCK, positionX, positionY, 5, 10);
            offGraphics.setColor(230, 230, 230);
            drawShape(DRAW_BLOCK, positionX + 5, positionY, 5, 10);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 10, positionY, 5, 10);
        }
        else if (iconIndex == 23) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 5);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 5, 15, 5);
            offGraphics.setColor(0, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 1, 2, 8);
            drawShape (DRAW_BLOCK, positionX + 2, positionY + 3, 2, 4);
            offGraphics.setColor (0, 190, 0);
            drawShape(DRAW_LINE, positionX, positionY, positionX + 5, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 9, positionX + 4, positionY + 5);
            drawShape(DRAW_BLOCK, positionX + 5, positionY + 4, 10, 2);
        }
        else if (iconIndex == 24) {
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(250, 250, 250);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 25) {
            offGraphics.setColor(255, 255, 255);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 5);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 5, 15, 5);
            offGraphics.setColor(0, 0, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 2, 3, 6);
            drawShape(DRAW_LINE, positionX, positionY, positionX + 5, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 9, positionX + 4, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 1, positionX + 4, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 8, positionX + 3, positionY + 5);
        }
        else if (iconIndex == 26) {
            offGraphics.setColor(240, 240, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 4);
            offGraphics.setColor(0, 190, 190);
            drawShape(DRAW_BLOCK, positionX, positionY + 5, 15, 4);
            offGraphics.setColor(120, 215, 85);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 1);
        }
        else if (iconIndex == 27) {
            offGraphics.setColor(0, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(250, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(0, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 28) {
            offGraphics.setColor(0, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(190, 190, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 29) {
            offGraphics.setColor(50, 50, 250);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(225, 225, 225);
            drawShape(DRAW_BLOCK, positionX, positionY + 2, 15, 2);
            drawShape(DRAW_BLOCK, positionX, positionY + 6, 15, 2);
            offGraphics.setColor(190, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 2, 3, 6);
            drawShape(DRAW_LINE, positionX, positionY, positionX + 5, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 9, positionX + 4, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 1, positionX + 4, positionY + 5);
            drawShape(DRAW_LINE, positionX, positionY + 8, positionX + 3, positionY + 5);
        }
        else if (iconIndex == 30) {
            offGraphics.setColor(0, 136, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 6, 10);
            offGraphics.setColor(240, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 6, positionY, 9, 10);
            offGraphics.setColor(232, 152, 0);
            drawRoundShape(DRAW_LINE_POLY, positionX + 3, positionY + 2, 6, 6, 20, 20);
            offGraphics.setColor(248, 248, 248);
            drawShape(DRAW_LINE, positionX + 5, positionY + 3, positionX + 6, positionY + 4);
            offGraphics.setColor(64, 64, 64);
            drawShape(DRAW_LINE, positionX + 4, positionY + 3, positionX + 5, positionY + 4);
            drawShape(DRAW_LINE, positionX + 6, positionY + 3, positionX + 7, positionY + 4);
        }
        else if (iconIndex == 31) {
            offGraphics.setColor(240, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor(248, 248, 248);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor(0, 16, 136);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
            offGraphics.setColor(240, 0, 0);
            drawShape(DRAW_LINE, positionX + 5, positionY + 3, positionX + 8, positionY + 6);
            drawShape(DRAW_LINE, positionX + 7, positionY + 3, positionX + 9, positionY + 5);
            drawShape(DRAW_LINE, positionX + 5, positionY + 5, positionX + 7, positionY + 7);
            drawShape(DRAW_LINE, positionX + 9, positionY + 3, positionX + 9, positionY + 3);
            offGraphics.setColor(16, 88, 248);
            drawShape(DRAW_LINE, positionX + 5, positionY + 2, positionX + 9, positionY + 2);
        }
        else if (iconIndex == 32) {
            offGraphics.setColor(255, 255, 255);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 10);
            offGraphics.setColor(240, 0, 0);
            drawShape(DRAW_BLOCK, positionX + 6, positionY, 3, 10);
            drawShape(DRAW_BLOCK, positionX, positionY + 4, 15, 2);
        }
        else if (iconIndex == 33) {
            offGraphics.setColor (230, 230, 230);
            drawShape(DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor (94, 176, 13);
            drawShape(DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor (200, 0, 0);
            drawShape(DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        else if (iconIndex == 34) {
            offGraphics.setColor (166, 31, 11);
            drawShape (DRAW_BLOCK, positionX, positionY, 15, 3);
            offGraphics.setColor (230, 230, 230);
            drawShape (DRAW_BLOCK, positionX, positionY + 3, 15, 4);
            offGraphics.setColor (166, 31, 11);
            drawShape (DRAW_BLOCK, positionX, positionY + 7, 15, 3);
        }
        // Restore the previous colour
        offGraphics.setColor(color);
    }

    /**
     * A vertical split sweeps across the icon as shakeTimer counts from 0 to 30. During the first
     * 15 steps, the part left of positionX + shakeTimer is drawn one pixel lower. After that, the
     * lower copy moves to the right of positionX + shakeTimer - 15. The timer advances even when
     * canDraw is false.
     */
    void drawShakeEffect(int iconIndex, int positionX, int positionY, int shadow) {
        shakeTimer++;

        if (shakeTimer > 30) {
            shakeTimer = 0;
        }

        if (!canDraw) {
            return;
        }

        pushClip();

        offGraphics.setClip(0, 0, positionX + shakeTimer, viewHeight);

        if (shakeTimer < 15) {
            drawIcon(iconIndex, positionX, positionY + 1, shadow);
            offGraphics.setClip(positionX + shakeTimer, 0, viewWidth - (positionX + shakeTimer), viewHeight);
            drawIcon(iconIndex, positionX, positionY, shadow);
        } else {
            drawIcon(iconIndex, positionX, positionY, shadow);
            offGraphics.setClip(positionX + shakeTimer - 15, 0, viewWidth - (positionX + shakeTimer - 15), viewHeight);
            drawIcon(iconIndex, positionX, positionY + 1, shadow);
        }

        popClip();

    }

    /**
     * The stack holds clipStackMax + 1 areas. Pushes beyond that overwrite the top slot, and pops
     * below the bottom keep restoring slot 0.
     */
    void pushClip() {
        // Pushes the current clipping area to the stack
        clipXStack[clipStackDepth] = offGraphics.getClipX();
        clipYStack[clipStackDepth] = offGraphics.getClipY();
        clipWidthStack[clipStackDepth] = offGraphics.getClipWidth();
        clipHeightStack[clipStackDepth] = offGraphics.getClipHeight();
        clipStackDepth++;
        if (clipStackDepth > clipStackMax) {
            clipStackDepth = clipStackMax;
        }
    }

    void popClip() {
        // Pops back the current clipping area and updates it
        clipStackDepth--;
        if (clipStackDepth < 0) {
            clipStackDepth = 0;
        }
        offGraphics.setClip(clipXStack[clipStackDepth], clipYStack[clipStackDepth], clipWidthStack[clipStackDepth], clipHeightStack[clipStackDepth]);
    }

    /**
     * Draws image 1 scrolling sideways inside the box of image 2, centred on (baseX, baseY), with
     * image 2 drawn over it. Nothing is drawn until image 2 is loaded. The clip is narrowed to
     * image 2's box within the current clip and restored afterwards.
     */
    void drawGlobe (int baseX, int baseY, int x, int y, boolean showMarker) {
        // Draws the scrolling strip (slot 1) clipped to its mask (slot 2), with an optional red marker
        if (images[2] != null) {
            // Smooth the scroll position
            smoothX += ((x - smoothX) >> 2) + signum(x - smoothX);
            // These two lines move the smoothed position a quarter of the way to the target plus
            // one pixel, so it always arrives. From 0 towards 10 it goes 3, 5, 7, 8, 9, 10.
            smoothY += ((y - smoothY) >> 2) + signum(y - smoothY);

            // Compute the shift
            int stripOffset = (-smoothX + imageWidth (1)) % imageWidth (1);
            // stripOffset is the strip's offset within one image width. Java's % keeps the sign, so it
            // lies between -width and width, and the three copies below cover that range.
            if (canDraw) {
                int savedClipX = offGraphics.getClipX(),
                        savedClipY = offGraphics.getClipY(),
                        savedClipWidth = offGraphics.getClipWidth(),
                        savedClipHeight = offGraphics.getClipHeight();

                // ensure that we aren't drawing on restricted areas
                int clipX = baseX - (imageWidth (2) >> 1);
                int clipY = baseY - (imageHeight (2) >> 1);
                int clipWidth = imageWidth (2);
                int clipHeight = imageHeight (2);
                // Adapt bounds to within max
                if (savedClipX > clipX) {
                    clipWidth -= (savedClipX - clipX);
                    clipX = savedClipX;
                }
                if (savedClipY > clipY) {
                    clipHeight -= (savedClipY - clipY);
                    clipY = savedClipY;
                }
                if (savedClipWidth < clipWidth) {
                    clipWidth = savedClipWidth;
                }
                if (savedClipHeight < clipHeight) {
                    clipHeight = savedClipHeight;
                }
                offGraphics.setClip(clipX, clipY, clipWidth, clipHeight);

                // draw the strip three times to cover the wrap
                drawImage(1, baseX + stripOffset + (imageWidth (1) >> 1), baseY, hCenterVCenter);
                drawImage(1, baseX + stripOffset - (imageWidth (1) >> 1), baseY, hCenterVCenter);
                drawImage(1, baseX + stripOffset - (imageWidth (1) >> 1) - imageWidth (1), baseY, hCenterVCenter);
                // Draw the mask on top
                if (images[2] != null) {
                    drawImage(2, baseX, baseY, hCenterVCenter);
                }

                // Red marker
                if (canDraw & showMarker) {
                    offGraphics.setColor (255, 0, 0);
                    drawRoundShape(DRAW_BLOCK_POLY, 
                            baseX - 2, 
                            baseY + smoothY - 2 - (imageHeight (2)>> 1),
                            4, 4, 4, 4);
                }

                offGraphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            }
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="STUFF2">
    int rgb(int r, int g, int b) {
        // Packs channels in 0..255 as 0xRRGGBB: rgb(100, 100, 100) is 0x646464.
        return b + (g << 8) + (r << 8 << 8);
    }

    /**
     * Splits a value from rgb into red, green and blue. It expects no bits above 0xFFFFFF.
     */
    void splitRgb(int c) {
        red = c >> 8 >> 8;
        c -= red << 8 << 8;
        green = c >> 8;
        c -= green << 8;
        blue = c;
    }

    /**
     * Each call advances popupPhase by 6, and with keepSliding false it stops at 90. The banner rises while
     * the phase goes from 0 to 40, holds between 40 and 140, and sinks above 140. It is not drawn
     * at all from 180 on, so with keepSliding true it shows for about 30 calls. side = -1 anchors it left and
     * side = 1 right; any other value draws nothing.
     */
    void drawSlidingBanner(String text, int side, int fillColor, int outlineColor, boolean keepSliding) {
        // Draws a banner sliding in at the bottom, anchored to the left or right
        if (canDraw & popupPhase < 180) {
            selectFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Update the popup phase or leave it as it is
            if (popupPhase < 90 | keepSliding) {
                popupPhase += 6;
            }
            // Set color
            panelFillColor = fillColor;
            panelOutlineColor = outlineColor;
            // Calculate boundaries
            int length = textWidth(text) + 2;
            int height = fontHeight + 2;
            int newPopupPhase = 0;
            // Hold the banner fully shown in the middle of the phase
            if (popupPhase < 40 | popupPhase > 140) {
                newPopupPhase = popupPhase;

            } else {
                newPopupPhase = 40;
            }
            int bannerY = 0;
            // Get the initial value
            bannerY = viewHeight - ((sin(newPopupPhase) * height) >> 6);
            // Anchor left
            if (side == -1) {
                drawPanel(1, bannerY, length, height, 8, 8);
                drawText(DRAW_COLOR,
                        3 , bannerY - 5 + fontHeight,
                        text,
                        1);
            }
            // Anchor right
            if (side == 1) {
                drawPanel(viewWidth - length - 1, bannerY, length, height, 8, 8);
                drawText(DRAW_COLOR,
                        viewWidth - length + 1, bannerY - 5 + fontHeight,
                        text,
                        1);
            }
        }
    }

    /**
     * Fills with panelFillColor, one pixel to the right and one pixel narrower, and then outlines
     * with panelOutlineColor. When roundedCorners is 0 the corners are square.
     */
    void drawPanel(
            int x,
            int y,
            int panelWidth,
            int panelHeight,
            int arcWidth,
            int arcHeight) {
        // Draw a rounded panel. To get a rectangle, set arcWidth and arcHeight to 0
        // Validate
        if (!canDraw) {
            return;
        }
        // Square corners when disabled
        if (roundedCorners == 0) {
            arcWidth = 0;
            arcHeight = 0;
        }
        // Draw panels using the panel colours
        if (arcWidth != 0 | arcHeight != 0) {
            offGraphics.setColor(panelFillColor);
            drawRoundShape(DRAW_BLOCK_POLY, x + 1, y, panelWidth - 1, panelHeight, arcWidth, arcHeight);
            offGraphics.setColor(panelOutlineColor);
            drawRoundShape(DRAW_LINE_POLY, x, y, panelWidth, panelHeight, arcWidth, arcHeight);
        } else {
            offGraphics.setColor(panelFillColor);
            drawShape(DRAW_BLOCK, x + 1, y, panelWidth - 1, panelHeight);
            offGraphics.setColor(panelOutlineColor);
            drawRoundShape(DRAW_LINE_POLY, x, y, panelWidth, panelHeight, 0, 0);
        }
    }

    /**
     * With list false, loads /dat/l<levelNumber> into labels and returns currentLevel without
     * showing anything. Otherwise it counts the level files, shows them on a ring and returns the
     * chosen level number. It returns 0 when no level file exists.
     */
    int selectLevel(int levelNumber, boolean list) {
        // Displays a rotating ring of level icons to choose from, or just loads the level when no list is required. Returns the selected level.
        if (!list) {
            getWrappedLine(
            "/dat/l" + levelNumber,
            -1, -1,
            labels,
            0,
            320);
            return currentLevel;
        }
        // Internal variables
        int rotation = 0;
        int y = 0;
        int selectY = 0;
        boolean enter = false;
        // Check that the file exists to count the total of levels.
        boolean fileAvailable = true;
        levelCount = 1;
        while (fileAvailable) {
            // Probes /dat/l1, /dat/l2 and so on until one is missing or empty; openResource
            // reports a length of 0 as missing. If /dat/l1 and /dat/l2 exist, levelCount ends at
            // 3, and the decrement below makes it 2.
            fileAvailable = openResource("/dat/l" + levelCount);
            if (fileAvailable) {
                closeResource();
                levelCount++;
            }
        }
        // Fix level counting
        levelCount--;
        // No level found
        if (levelCount < 1) {
            return levelCount;
        }
        // Create buffers and hold each level's names
        int[] levelIcons = new int[levelCount + 1];
        String[] levelNames = new String[levelCount + 1];
        // Reset timer
        resetFrameTimer();
        canDraw = true;
        // Now, get level info
        currentLevel = levelNumber;
        if (currentLevel > levelCount) {
            currentLevel = 1;
        }
        // Read all files
        for (int i = 1; i <= levelCount; i++) {
            // Line 0 of each level file is read twice. Field 1, split on '#', is the name, and
            // field 2 is the icon index for drawIcon. A field that is not a number gives -1, for
            // which drawIcon draws only the shadow.
            levelNames[i] = getWrappedLine("/dat/l" + i, 0, 1, labels, 0, 320);
            levelIcons[i] = parseIntSafe(getWrappedLine("/dat/l" + i, 0, 2, labels, 0, 320));
        }
        // Animation controls
        int selectX = 0;
        int selectStep = 0;
        // Load assets
        loadImage(1, "planisfero");
        loadImage(2, "planimask");
        // Run the routine
        int x = 0;
        while (!enter) {
            y = viewHeight - (viewHeight >> 2) + 1;
            int ringSize = viewWidth;
            if (viewHeight < viewWidth) {
                ringSize = viewHeight;
            }
            // Update global counters
            animFrame++;
            // Reset animation timer
            if (animFrame > 10) {
                animFrame = 0;
            }
            // Draw the background panel
            panelFillColor = rgb(255, 255, 255);
            panelOutlineColor = rgb(100, 100, 100);
            drawPanel(0, 0, viewWidth - 1, viewHeight - 1, 4, 4);
            // Scroll the map
            x -= 2;
            drawGlobe(
                    centerX, centerY,
                    x, 0,
                    false);
            // - Draw level info panel
            panelFillColor = rgb(190, 190, 190);
            panelOutlineColor = rgb(150, 150, 150);
            drawPanel(
                    5, y - 3,
                    viewWidth - 11,
                    viewHeight - (y - 3) - 6,
                    8, 8);

            // - Turn the ring towards the current level
            int targetAngle = modulo((360 * (currentLevel - 1)) / levelCount - 90, 360);
            // targetAngle is the current level's ring angle minus 90, wrapped to 0..359. For
            // example, level 1 of 4 gives 270 and level 2 gives 0. Once rotation matches it, the
            // current level sits at angle 90, where cosTable is 0 and sinTable is 128, straight
            // below the centre. rotation only ever decreases, by 10, 5 or 1 depending on the
            // distance, and wraps below 0.
            if (abs(rotation - targetAngle) > 20) {
                rotation -= 10;
            } else {
                if (abs(rotation - targetAngle) > 10) {
                    rotation -= 5;
                } else {
                    if (abs(rotation - targetAngle) > 0) {
                        rotation--;
                    }
                }
            }
            // Keep the rotation positive
            if (rotation < 0) {
                rotation += 360;
            }

            // - Setup selected icon animation values
            selectStep += 30;
            selectStep = modulo(selectStep, 360);
            // Table values shifted right by 6 give -2..2. The selected icon traces this small
            // circle every 12 frames, at 30 degrees per step.
            selectX = cos(selectStep) >> 6;
            selectY = sin(selectStep) >> 6;

            // - Draw the circle
            for (int i = 1; i <= levelCount; i++) {
                // Calculate the currentAngle
                int currentAngle = modulo(-rotation + ((360 * (i - 1)) / levelCount), 360);
                offGraphics.setColor(140, 140, 140);
                if (i == currentLevel) {
                    // The ring radius is 128 * ringSize / 300, about 43% of the shorter side of
                    // the view: 54 pixels for a ringSize of 128.
                    int iconX = (centerX + cos(currentAngle) * ringSize / 300) - 7;
                    int iconY = (centerY + sin(currentAngle) * ringSize / 300) - 3;
                    drawIcon(levelIcons[i], iconX + selectX, iconY + selectY, 3 + (selectX >> 1));
                } else {
                    int iconX = (centerX + cos(currentAngle) * ringSize / 300) - 7;
                    int iconY = (centerY + sin(currentAngle) * ringSize / 300) - 3;
                    drawIcon(levelIcons[i], iconX, iconY, 3);
                }
            }
            // Draw the level's name
            offGraphics.setColor(50, 50, 50);
            drawText(DRAW_COLOR,
                    centerX, y + halfFontHeight,
                    levelNames[currentLevel],
                    0);
            // Move between levels
            if (isUpPressed() | isDownPressed() | isLeftPressed() | isRightPressed()) {
                canDraw = true;
                consumeUp();
                consumeDown();
                consumeLeft();
                consumeRight();

                // Every direction key steps to the previous level, wrapping from 1 to levelCount.
                currentLevel--;
                if (currentLevel < 1) {
                    currentLevel = levelCount;
                }
            }
            // Check when the enter is pressed
            if (isConfirmPressed() || isKeyDown(KEY_NUM5)) {
                // Key code 53, the keypad 5, also confirms.
                canDraw = true;
                consumeConfirm();
                releaseKey(KEY_NUM5);
                enter = true;
            }

            // display "ok" softkey
            drawSlidingBanner(
            "Ok",
            -1,
            rgb(255, 255, 255),
            rgb(0, 0, 0),
            true);

            // Draw buffer image
            flushFrame();
            frameLimit(100);
        }
        // Unload images
        images[1] = null;
        images[2] = null;
        // Slots 1 and 2 are now empty, so drawGlobe draws nothing until slot 2 is loaded
        // again.
        System.gc();
        // Return values
        getWrappedLine(
        "/dat/l" + currentLevel,
        -1, -1,
        labels,
        0,
        320);
        // labels now holds the chosen level file, loaded just above.
        return currentLevel;
    }
    //</editor-fold>

    int signum(long value) {
        // Return 1 if >0, -1 if <0 and 0 if =0
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Scales the magnitude of nextInt into 0..range; range itself comes out only at the extremes of
     * nextInt. Example: range = 10 and a nextInt of -1073741824 give 10 * 1073741824 / 2147483647 =
     * 5.
     */
    int randomInt(int range) {
        // Returns a random number belonging to [0-range]
        long rndMax = 2147483647;
        long value = 0;

        value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        value = (range * (value) / rndMax);
        return (int) value;
    }

    /**
     * Returns -1 when the store cannot be read.
     */
    int recordCount (RecordStore rs) {
        // Retrieves how many records does the record-store have
        // Internal variables
        int records = 0;
        records = -1;
        try {
            records = rs.getNumRecords();
        } catch (Exception ex) {
        }
        return records;
    }

    void writeRecord(String text, RecordStore rs) throws Exception {
        // Appends a string to the record store
        // Convert the string to bytes
        byte[] bytes = new byte[text.length()];
        bytes = text.getBytes();
        // Add the record
        rs.addRecord(bytes, 0, bytes.length);
        bytes = null;
    }

    /**
     * Reads record getNextRecordID() - 1, so it throws when that newest record has been deleted.
     * Each byte becomes one char, so only single-byte characters read back as they were written.
     */
    String readLastRecord(RecordStore rs) throws Exception {
        // Internal variables
        String text = "";
        byte[] bytes = new byte[150];

        // Retrieve the last record
        bytes = rs.getRecord(rs.getNextRecordID() - 1);
        // Convert bytes to string
        for (int t = 0; t < bytes.length; t++) {
            text += (char) bytes[t];
        }
        bytes = null;
        return text;
    }

    /**
     * Maps 0..9 to '0'..'9' and values above 9 to '?'.
     */
    char digitToChar(byte digit) {
        // Store the digit
        if (digit <= 9) {
            return (char) (digit + '0');
        }
        return '?';
    }

    /**
     * Returns -1 for anything other than '0'..'9'.
     */
    byte charToDigit(char c) {
        if (((byte) c) >= ((byte) '0') &&
                ((byte) c) <= ((byte) '9')) {
            return (byte) (((byte) c) - ((byte) '0'));
        }
        return (byte) (-1);
    }

    //<editor-fold defaultstate="collapsed" desc="MYRMS">
    void openRecordStore (String recordName) {
        // Opens a record-store. Creates a new one if the one specified doesn't exist.
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception ex) {
        }
    }
    
    void addRecord(String s) {
        // Adds a record to the record-store
        byte[] buffer = new byte[s.length()];
        buffer = s.getBytes();
        try {
            recordStore.addRecord(buffer, 0, buffer.length);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Returns true only when the record was replaced.
     */
    boolean updateRecord(String s, int recordId) {
        // Replaces the data in the given record with the new string
        byte[] buffer = new byte[s.length()];
        buffer = s.getBytes();
        try {
            recordStore.setRecord(recordId, buffer, 0, buffer.length);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }
    
    /**
     * Returns the text "null", not a null reference, on any failure. Bytes are turned into chars
     * one by one, as in readLastRecord.
     */
    String readRecord(int recordNumber) {
        // Retrieves a string from the record-store
        // Internal variables
        String text = "";
        byte[] buffer = new byte[150];
        // Try reading the record-store
        try {
            buffer = recordStore.getRecord(recordNumber);
            for (int t = 0; t < buffer.length; t++) {
                text += (char) buffer[t];
            }
            return text;
        } catch (Exception ex) {
        }
        return "null";
    }
    
    /**
     * Returns 0 on success and -1 when the delete fails.
     */
    int deleteRecord(int recordId) {
        // Removes a record from the record-store
        try {
            recordStore.deleteRecord(recordId);
            return 0;
        } catch (Exception ex) {
        }
        return -1;
    }
    
    void deleteRecordStore(String recordName) {
        // Removes a record store
        try {
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception ex) {
        }
    }
    
    void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }
    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="SOUND">
    void loadSound(String path) {
        // Loads a sound clip when the device supports it
        if (AudioClip.isSupported()) {
            try {
                audioClip = new AudioClip(1, path);
            }
            catch (Exception e) {
                System.out.println("loadSound: " + e.toString());
            }
        }
    }

    void playSound (int loops) {
        // Plays the loaded sound clip
        if (audioClip == null) {
            return;
        }
        try {
            audioClip.play(loops, 3);
        }
        catch (Exception ex) {
            System.out.println("playSound: " + ex.toString());
        }
    }

    void stopSound() {
        if (audioClip == null) {
            return;
        }
        audioClip.stop();
    }
    
    //</editor-fold>
    
}
