/*
 * Provides the drawing, input, resource and sound layer for a game. Callers draw into an
 * off-screen image through helpers that do nothing while canDraw is false, and flushFrame then
 * asks paint to copy that image to the screen, centred by offsetX and offsetY. initScreen must run
 * before any drawing, because it creates the back buffer and the graphics context that setFont and
 * every draw helper use. Key events fill two held-key tables that the isXHeld and releaseX helpers
 * read and clear. Text resources, packed archive files, palette-recoloured PNGs, sounds and the
 * record store all go through the shared buffer, stream and slot arrays kept here.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BasketballCanvas extends Canvas
{
    /**
     * Colour table of 32 RGB triples (96 bytes). loadPalette fills it and createPaletteImage
     * copies it into PNG palette chunks, so at most the first 32 colours of an image can be
     * replaced.
     */
    public byte[] palette;
    /**
     * When true, loadBob builds each image through loadPaletteBob with palette instead of loading
     * the PNG as stored.
     */
    public boolean paletteMode;
    public boolean textEditing;
    /**
     * Set by drawBob when its drawImage call threw. Cleared at the start of every drawBob call,
     * including calls skipped because canDraw is false.
     */
    public boolean drawFailed;
    public String label;
    public int colorMode;
    /**
     * Key codes compared by the isXHeld and releaseX helpers. Negative values are looked up in
     * softKeyDown at their negated index, so upKey -1 reads softKeyDown[1].
     */
    public int upKey;
    public int downKey;
    public int leftKey;
    public int rightKey;
    public int selectKey;
    public int backKey;
    public int fireKey;
    public int clearKey;
    /**
     * Graphics anchor combinations. They stay zero until initScreen assigns them.
     */
    public int anchorMidLeft;
    public int anchorMidCenter;
    public int anchorMidRight;
    public int anchorTopLeft;
    public int anchorTopCenter;
    public int anchorTopRight;
    public int anchorBottomLeft;
    public int anchorBottomCenter;
    public int anchorBottomRight;
    public Font font;
    public int fontStyle;
    public int lineHeight;
    public int halfLineHeight;
    /**
     * Set by initScreen when the width is 176 or the height is 208. While it is set, drawText
     * queues text for paint to draw on the screen instead of drawing it into the back buffer.
     */
    public boolean narrowScreen;
    public boolean showLoadProgress;
    public boolean paused;
    public int frameTime;
    /**
     * One row per scanline of the view plus two. Each row holds two x edges written by rasterLine
     * and read by drawPolygon as the span to fill; initScreen creates the array.
     */
    public int[][] spanEdges;
    /**
     * Holds the four vertices of drawPolygon as x,y pairs in slots 0 to 7.
     */
    public int[] polyCoords;
    public int tempCounter;
    /**
     * drawProgressBar divides by total, so total must be above zero before any progress bar is
     * drawn.
     */
    public int total;
    public int progress;
    /**
     * Current depth of the clip stack kept by pushClip and popClip in the four clipStack arrays
     * below.
     */
    public int clipDepth;
    public int clipStackSize;
    public int[] clipStackX;
    public int[] clipStackY;
    public int[] clipStackW;
    public int[] clipStackH;
    public int pendingCount;
    public int shownCount;
    /**
     * Shared read buffer and stream used by the text reader, countResourceBytes and loadSound.
     * Each of these replaces them, so only one resource can be read through them at a time.
     */
    public byte[] buffer;
    public int bufferSize;
    public InputStream resourceStream;
    public boolean endOfStream;
    /**
     * readPos counts bytes handed out (counting from 1), bufferEnd counts bytes loaded into buffer
     * so far, and bufferBase places the current fill so readByte can index it. lineCount and
     * markPos are only reset by the stream methods.
     */
    public int lineCount;
    public int markPos;
    public int readPos;
    public int fileSize;
    public int bufferEnd;
    public int bufferBase;
    /**
     * Interface strings filled by initStrings. Of the 110 slots, 0 to 101 are assigned.
     */
    public String[] texts;
    public int selectedIndex;
    public int language;
    public int stringCount;
    public boolean needsBackground;
    /**
     * Set by flushFrame and cleared by paint after it copies the back buffer. It is volatile
     * because flushFrame spins on it while paint runs on the event thread.
     */
    public volatile boolean needsFrame;
    public int tickCounter;
    /**
     * Milliseconds the frame loop is ahead (positive) or behind (negative). throttleFrame keeps it
     * together with lastFrameTime.
     */
    public long frameDebt;
    public long lastFrameTime;
    /**
     * throttleFrame clears this when the loop falls behind. Every draw helper and flushFrame
     * return without drawing while it is false.
     */
    public boolean canDraw;
    public int queueCapacity;
    /**
     * Parallel arrays forming the narrow-screen text queue; queueLength is its length.
     */
    public String[] queuedTexts;
    public int[] queuedAnchors;
    public int[] queuedColors;
    public int[] queuedX;
    public int[] queuedY;
    public int[] queuedStyle;
    public int[] queuedClipX;
    public int[] queuedClipY;
    public int[] queuedClipW;
    public int[] queuedClipH;
    public Font[] queuedFonts;
    /**
     * Next free queue slot. initScreen resets it to 0, and so does paint after the queue is drawn.
     */
    public int queueLength;
    public Random random;
    // Fixed-point cosine and sine, scaled by 128, one entry per degree
    public int[] cosTable;
    public int[] sinTable;
    public int[] spareTableA;
    public int[] spareTableB;
    public int frameCounter;
    public Graphics graphics;
    public Image backBuffer;
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int centerX;
    public int centerY;
    public int screenWidth;
    public int screenHeight;
    public int clipMinX;
    public int clipRight;
    public int clipTop;
    public int clipBottom;
    /**
     * Held state for key codes 0 to 99 and for negative codes -1 to -99, the latter stored at the
     * negated index. keyPressed drops codes outside that range.
     */
    public boolean[] keyDown;
    public boolean[] softKeyDown;
    /**
     * Image slots addressed by index in every bob method. An empty slot reads as width and height
     * 0.
     */
    public Image[] bobImages;
    /**
     * Output of projectCamera and projectRotated, which the caller reads right after each call.
     * relX, relY and relZ keep the camera-relative coordinates of the last point.
     */
    public int screenX;
    public int screenY;
    public int cameraOriginX;
    public int cameraOriginY;
    public int cameraOriginZ;
    public int relX;
    public int relY;
    public int relZ;
    /**
     * Projection constants set in initScreen: focalLength scales x, perspectiveScale scales y and
     * depthFactor scales depth. Because relZ is clamped to zero or more, the divisor is never
     * below cameraDistance.
     */
    public int focalLength;
    public int perspectiveScale;
    public int depthFactor;
    public int cameraDistance;
    public int screenCenterX;
    public int screenCenterY;
    /**
     * Archive read by readFromArchive. For each packed file, fileNames, fileSizes and fileOffsets
     * give its bare name, its length and its byte offset within this resource.
     */
    public String archivePath;
    public String[] fileNames;
    public int[] fileSizes;
    public int[] fileOffsets;
    public Class resourceClass;
    /**
     * Scratch rectangles of drawSpriteCell: clip* is the cell on screen and patch* is the
     * rectangle filled under the sprite.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    public int patchX;
    public int patchY;
    public int patchW;
    public int patchH;
    /**
     * Code of the last key accepted by keyPressed, shared across instances. resetLastKey sets it
     * back to 0.
     */
    public static int lastKey;
    /**
     * State of applyTextKey. textTimer counts calls since the last digit key, lastKeyGroup is the
     * digit key whose letters are being cycled (-1 or 60 for none), and maxTextLength limits the
     * space added by the right key.
     */
    public int textTimer;
    public int lastKeyGroup;
    public int maxTextLength;
    /**
     * CRC-32 lookup table shared by all instances and filled on first use by initCrcTable.
     * crcReady is per instance, so each new instance refills the table once.
     */
    private static long[] crcTable;
    private boolean crcReady;
    /**
     * Per-slot sound data for ten slots. loadSound sets soundPriorities[i] to i, and playingSound
     * holds the slot last started by playSound, with 0 meaning none.
     */
    public int[] soundPriorities;
    public int[] soundVolumes;
    public Sound[] sounds;
    public int playingSound;
    /**
     * While this is 0, playSound stops the requested sound and returns false.
     */
    public int soundEnabled;
    public Sound bgmSound;
    public RecordStore recordStore;
    
    /**
     * Sets defaults only. The back buffer, fonts and anchors wait for initScreen, which must run
     * before any drawing because graphics is null until then.
     */
    public BasketballCanvas() {
        this.palette = new byte[96];
        this.paletteMode = false;
        this.textEditing = true;
        this.drawFailed = false;
        this.label = "";
        this.colorMode = 0;
        this.upKey = -1;
        this.downKey = -2;
        this.leftKey = -3;
        this.rightKey = -4;
        this.selectKey = -6;
        this.backKey = -7;
        this.fireKey = -5;
        this.clearKey = -8;
        this.font = null;
        this.fontStyle = 1;
        this.lineHeight = 8;
        this.halfLineHeight = 4;
        this.narrowScreen = false;
        this.showLoadProgress = false;
        this.paused = false;
        this.frameTime = 100;
        this.tempCounter = 0;
        this.total = 0;
        this.progress = 0;
        this.clipDepth = 0;
        this.clipStackSize = 5;
        // One more slot than clipStackSize, because pushClip writes at the depth before capping
        // it, so slot 5 gets written.
        this.clipStackX = new int[this.clipStackSize + 1];
        this.clipStackY = new int[this.clipStackSize + 1];
        this.clipStackW = new int[this.clipStackSize + 1];
        this.clipStackH = new int[this.clipStackSize + 1];
        this.pendingCount = 0;
        this.shownCount = 0;
        this.buffer = null;
        this.bufferSize = 1024;
        this.endOfStream = false;
        this.lineCount = 0;
        this.markPos = 0;
        this.readPos = 0;
        this.fileSize = 0;
        this.bufferEnd = 0;
        this.bufferBase = 0;
        this.texts = new String[110];
        this.selectedIndex = 0;
        this.language = 1;
        this.needsBackground = true;
        this.needsFrame = true;
        this.tickCounter = 0;
        this.queueCapacity = 40;
        this.queuedTexts = new String[this.queueCapacity];
        this.queuedAnchors = new int[this.queueCapacity];
        this.queuedColors = new int[this.queueCapacity];
        this.queuedX = new int[this.queueCapacity];
        this.queuedY = new int[this.queueCapacity];
        this.queuedStyle = new int[this.queueCapacity];
        this.queuedClipX = new int[this.queueCapacity];
        this.queuedClipY = new int[this.queueCapacity];
        this.queuedClipW = new int[this.queueCapacity];
        this.queuedClipH = new int[this.queueCapacity];
        this.queuedFonts = new Font[this.queueCapacity];
        this.queueLength = 0;
        this.random = new Random();
        this.cosTable = new int[361];
        this.sinTable = new int[361];
        this.spareTableA = new int[30];
        this.spareTableB = new int[30];
        this.frameCounter = 0;
        this.keyDown = new boolean[100];
        this.softKeyDown = new boolean[100];
        this.bobImages = new Image[100];
        this.resourceClass = this.getClass();
        this.textTimer = 0;
        this.lastKeyGroup = 60;
        this.maxTextLength = 20;
        this.crcReady = false;
        this.soundPriorities = new int[10];
        this.soundVolumes = new int[10];
        this.sounds = new Sound[10];
        this.playingSound = 0;
        this.soundEnabled = 1;
        this.bgmSound = null;
        this.setFullScreenMode(true);
    }
    
    /**
     * Fits the view into the screen and creates the off-screen image that every draw helper writes
     * to. The view size is clamped to the screen size and then centred: a 176x208 view on a
     * 240x320 screen gives offsetX 32 and offsetY 56. It also seeds the random generator, resets
     * the camera and the text queue, and sizes spanEdges to the view height.
     */
    public void initScreen(final int viewWidth, final int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // The bitwise | evaluates both comparisons, and either one alone selects the queued text
        // path.
        if ((this.screenWidth == 176) | (this.screenHeight == 208)) {
            this.narrowScreen = true;
        }
        // A reported height of 146 is treated as 160 for the centring below.
        if (this.screenHeight == 146) {
            this.screenHeight = 160;
        }
        if (this.screenWidth <= this.viewWidth) {
            this.viewWidth = (short)this.screenWidth;
        }
        if (this.screenHeight <= this.viewHeight) {
            this.viewHeight = (short)this.screenHeight;
        }
        this.offsetX = this.screenWidth - this.viewWidth >> 1;
        this.offsetY = this.screenHeight - this.viewHeight >> 1;
        this.clipMinX = 0;
        this.clipRight = this.viewWidth;
        this.clipTop = 0;
        this.clipBottom = this.viewHeight;
        this.backBuffer = null;
        this.backBuffer = Image.createImage(this.viewWidth, this.viewHeight);
        this.graphics = this.backBuffer.getGraphics();
        // Needs the graphics created on the line above, since setFont applies the font to it and
        // measures lineHeight from it.
        this.setFont(32, 0, 8);
        this.random.setSeed(System.currentTimeMillis());
        this.centerX = this.viewWidth >> 1;
        this.centerY = this.viewHeight >> 1;
        this.needsBackground = true;
        this.needsFrame = true;
        this.queueLength = 0;
        this.cameraOriginX = 0;
        this.cameraOriginY = 2000;
        this.cameraOriginZ = -1000;
        this.focalLength = 1000;
        this.perspectiveScale = 1000;
        this.depthFactor = 70;
        this.cameraDistance = 8500;
        // Projection origin, one pixel left of and five pixels above the view centre.
        this.screenCenterX = -1 + this.centerX;
        this.screenCenterY = -5 + this.centerY;
        this.anchorTopLeft = (0x10 | 0x4);
        this.anchorTopCenter = (0x10 | 0x1);
        this.anchorTopRight = (0x10 | 0x8);
        this.anchorMidLeft = (0x2 | 0x4);
        this.anchorMidCenter = (0x2 | 0x1);
        this.anchorMidRight = (0x2 | 0x8);
        this.anchorBottomLeft = (0x20 | 0x4);
        this.anchorBottomCenter = (0x20 | 0x1);
        this.anchorBottomRight = (0x20 | 0x8);
        // Only the first 20 of the 40 font slots are filled here. drawText writes the font of
        // every slot it uses, so the others are set before paint reads them.
        for (int i = 0; i < 20; ++i) {
            this.queuedFonts[i] = this.font;
        }
        // viewHeight + 2 rows keep index viewHeight, which rasterLine may write, in range.
        this.spanEdges = new int[this.viewHeight + 2][2];
        this.polyCoords = new int[16];
    }
    
    /**
     * Advances the loading bar by one step and shows it at once. progress is clamped to total, and
     * the red part is viewWidth*progress/total - 1 wide: with viewWidth 128, total 10 and progress
     * 3 it is 37 pixels. With drawBackground set, the whole view is first repainted with the
     * splash colour and bob 1.
     */
    public void drawProgressBar(final String message, final boolean drawBackground) {
        if (drawBackground) {
            this.graphics.setColor(255, 158, 0);
            this.drawPrimitive(2, 0, 0, this.viewWidth, this.viewHeight);
            this.drawBob(1, this.centerX, this.centerY, this.anchorMidCenter);
        }
        ++this.progress;
        if (this.progress > this.total) {
            this.progress = this.total;
        }
        this.graphics.setColor(0);
        // Draws a black bar background, then the red fill, then a white outline one line tall plus
        // two pixels, at the bottom of the view.
        this.drawPrimitive(2, 0, this.viewHeight - this.lineHeight - 3, this.viewWidth - 1, this.lineHeight + 2);
        this.graphics.setColor(250, 10, 10);
        this.drawPrimitive(2, 0, this.viewHeight - this.lineHeight - 3, this.viewWidth * this.progress / this.total - 1, this.lineHeight + 2);
        this.graphics.setColor(255, 255, 255);
        this.drawPrimitive(1, 0, this.viewHeight - this.lineHeight - 3, this.viewWidth - 1, this.lineHeight + 2);
        // The message is centred in the bar. On narrow screens style 1 also gives it a shadow.
        this.drawText(1, this.centerX, this.viewHeight - this.halfLineHeight - 1, message, 0);
        this.flushFrame();
    }
    
    /**
     * The start-up splash: the loading background with the splash bob, shown at once.
     */
    public void drawSplash() {
        this.graphics.setColor(255, 158, 0);
        this.drawPrimitive(2, 0, 0, this.viewWidth, this.viewHeight);
        this.drawBob(1, this.centerX, this.centerY, this.anchorMidCenter);
        this.flushFrame();
    }
    
    /**
     * For mode 1, plays a four-step wipe in the given colour. Each pass draws lines every four
     * pixels across and down, shifted one pixel from the last pass, then flushes and pauses 125
     * ms; a final fill covers the whole view. Other modes only reset the frame timer. canDraw is
     * forced true before each pass so a late frame cannot skip a step.
     */
    public void drawPattern(final int mode, final int red, final int green, final int blue, final String caption) {
        this.canDraw = true;
        this.resetFrameTimer();
        if (mode == 1) {
            this.graphics.setColor(red, green, blue);
            for (int i = 0; i <= 3; ++i) {
                this.canDraw = true;
                for (int j = i; j <= this.viewHeight; j += 4) {
                    this.graphics.drawRect(0, j, this.viewWidth, 1);
                }
                for (int k = i; k <= this.viewWidth; k += 4) {
                    this.graphics.drawRect(k, 0, 1, this.viewHeight);
                }
                this.flushFrame();
                this.throttleFrame(125);
            }
            this.canDraw = true;
            this.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            this.flushFrame();
            this.throttleFrame(125);
        }
        // Resets again so the time spent in the wipe is not counted as frame debt by the next
        // throttleFrame.
        this.resetFrameTimer();
    }
    
    /**
     * face, style and size are javax.microedition.lcdui.Font constants. drawText uses
     * halfLineHeight to turn a line centre into a top edge.
     */
    public void setFont(final int face, final int style, final int size) {
        this.font = Font.getFont(face, style, size);
        this.graphics.setFont(this.font);
        this.lineHeight = this.getFontHeight();
        this.halfLineHeight = this.lineHeight >> 1;
    }
    
    // On narrow screens text is queued and drawn straight onto the screen in paint()
    public void drawText(final int style, final int x, final int y, final String text, final int align) {
        if (!this.canDraw) {
            return;
        }
        // align 1 anchors left, 0 centres and -1 anchors right, each at the top of the text. Any
        // other value leaves anchor 0, which drawString takes as top left.
        int anchor = 0;
        if (align == 1) {
            anchor = (0x10 | 0x4);
        }
        if (align == 0) {
            anchor = (0x10 | 0x1);
        }
        if (align == -1) {
            anchor = (0x10 | 0x8);
        }
        if (!this.narrowScreen) {
            // y is the vertical centre of the line, so halfLineHeight is subtracted for the TOP
            // anchor. style is ignored on this path.
            this.graphics.drawString(text, x, y - this.halfLineHeight, anchor);
            return;
        }
        // Text whose centre lies from -14 to viewHeight - 1 is queued and anything else is
        // dropped. Coordinates and the current clip are moved into screen space by offsetX and
        // offsetY, because paint draws the queue straight onto the screen.
        if ((y < this.viewHeight) & (y > -15)) {
            this.queuedStyle[this.queueLength] = style;
            this.queuedX[this.queueLength] = x + this.offsetX;
            this.queuedY[this.queueLength] = y + this.offsetY - this.halfLineHeight;
            this.queuedTexts[this.queueLength] = text;
            this.queuedAnchors[this.queueLength] = anchor;
            this.queuedColors[this.queueLength] = this.graphics.getColor();
            this.queuedClipX[this.queueLength] = this.graphics.getClipX() + this.offsetX;
            this.queuedClipY[this.queueLength] = this.graphics.getClipY() + this.offsetY;
            this.queuedClipW[this.queueLength] = this.graphics.getClipWidth();
            this.queuedClipH[this.queueLength] = this.graphics.getClipHeight();
            this.queuedFonts[this.queueLength] = this.font;
            ++this.queueLength;
            // When the queue is full, queueLength stays at 39, so each further string overwrites
            // the last slot.
            if (this.queueLength >= this.queueCapacity) {
                this.queueLength = this.queueCapacity - 1;
            }
        }
    }
    
    /**
     * Reads a text palette. Two header lines are skipped, the third gives the colour count, and
     * each following line holds red, green and blue as space-separated fields 1 to 3: the line
     * "255 158 0" stores the bytes of 255, 158 and 0. A non-numeric value ends reading, entries
     * read before it are kept, and the resource is closed either way.
     */
    public void loadPalette(final String path) {
        this.openResourceStream(path);
        this.readLine();
        this.readLine();
        try {
            for (int count = Integer.parseInt(this.readLine()), i = 0; i < count; ++i) {
                final String line = this.readLine();
                final int red = Integer.parseInt(this.getField(line, 1, ' '));
                final int green = Integer.parseInt(this.getField(line, 2, ' '));
                final int blue = Integer.parseInt(this.getField(line, 3, ' '));
                this.palette[i * 3 + 0] = (byte)red;
                this.palette[i * 3 + 1] = (byte)green;
                this.palette[i * 3 + 2] = (byte)blue;
            }
        }
        catch (NumberFormatException ex) {}
        this.closeResource();
    }
    
    /**
     * Loads /pics/<name>.png into slot index. The lower-cased path is tried as a plain resource
     * first; if that throws IOException, the name with its original case is looked up in the
     * archive. The old image is dropped and the garbage collector run first, so it can be
     * collected before the new one is decoded.
     */
    public void loadBob(final int index, final String name) {
        final String path = new StringBuffer().append("/pics/").append(name).toString();
        if (this.bobImages[index] != null) {
            this.bobImages[index] = null;
            System.gc();
        }
        try {
            if (!this.paletteMode) {
                try {
                    this.bobImages[index] = Image.createImage(new StringBuffer().append(path.toLowerCase()).append(".png").toString());
                }
                catch (IOException ex) {
                    final byte[] bytes = this.readFromArchive(new StringBuffer().append(path).append(".png").toString());
                    if (bytes != null) {
                        try {
                            this.bobImages[index] = Image.createImage(bytes, 0, bytes.length);
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
            else {
                this.loadPaletteBob(index, new StringBuffer().append(path.toLowerCase()).append(".png").toString(), this.palette);
            }
        }
        catch (Exception ex3) {
            // Any other exception only prints the path, and the slot stays empty.
            System.out.println(new StringBuffer().append("Error loading bob ").append(path).toString());
        }
        // Each bob load counts as one progress step when showLoadProgress is set.
        if (this.showLoadProgress) {
            this.drawProgressBar("", true);
        }
    }
    
    /**
     * Returns a packed file's bytes from the archive resource, or null when the name is not
     * listed. Only the part after the last '/' is compared, case-sensitively, and the last
     * matching entry wins.
     */
    public byte[] readFromArchive(final String path) {
        int fileIndex = -1;
        int nameStart = 0;
        for (int i = 0; i < path.length(); ++i) {
            if (path.charAt(i) == '/') {
                nameStart = i + 1;
            }
        }
        final String fileName = path.substring(nameStart);
        for (int j = 0; j < this.fileNames.length; ++j) {
            if (this.fileNames[j].equals(fileName)) {
                fileIndex = j;
            }
        }
        if (fileIndex < 0) {
            return null;
        }
        final byte[] data = new byte[this.fileSizes[fileIndex]];
        // The archive is reopened on every call and skipped forward to the file's offset.
        final DataInputStream stream = new DataInputStream(this.resourceClass.getResourceAsStream(this.archivePath));
        int offset = 0;
        int remaining = data.length;
        try {
            stream.skipBytes(this.fileOffsets[fileIndex]);
            int read;
            // read may return fewer bytes than asked, so the loop keeps reading into the rest of
            // the array until one call returns exactly the bytes still missing. For a 3000-byte
            // file read 1024 at a time, remaining goes 3000, 1976, 952, and the third call's 952
            // ends the loop.
            while ((read = stream.read(data, offset, remaining)) != remaining) {
                remaining -= read;
                offset += read;
            }
            stream.close();
        }
        catch (Exception ex) {
            try {
                stream.close();
            }
            catch (Exception ex2) {}
        }
        return data;
    }
    
    /**
     * Non-negative codes clear keyDown[keyCode], and negative codes clear softKeyDown at the
     * negated code, matching how keyPressed stored them.
     */
    public void releaseKey(final int keyCode) {
        if (keyCode >= 0) {
            this.keyDown[keyCode] = false;
        }
        else {
            this.softKeyDown[-keyCode] = false;
        }
    }
    
    /**
     * Clears every held key, so a press made before a screen change is not read by the next
     * screen.
     */
    public void releaseAllKeys() {
        for (int i = 0; i < this.keyDown.length; ++i) {
            this.keyDown[i] = false;
        }
        for (int i = 0; i < this.softKeyDown.length; ++i) {
            this.softKeyDown[i] = false;
        }
    }
    
    /**
     * Returns 0 for an empty slot, and so does getBobWidth.
     */
    public short getBobHeight(final int index) {
        if (this.bobImages[index] != null) {
            return (short)this.bobImages[index].getHeight();
        }
        return 0;
    }
    
    public short getBobWidth(final int index) {
        if (this.bobImages[index] != null) {
            return (short)this.bobImages[index].getWidth();
        }
        return 0;
    }
    
    /**
     * Draws one 25x30 frame of a sprite sheet laid out eight frames per row, with (x, y) as the
     * bottom centre of the frame. Frame n (counting from 1) sits in column (n-1)%8 and row
     * (n-1)/8, and the sheet is drawn shifted by that many cells: for frame 10 the sheet's top
     * left goes to x-37, y-59. A patch rectangle in the current colour is filled under the sprite
     * first.
     */
    public void drawSpriteCell(final int bob, final int frame, final int x, final int y, final boolean flag, final int mode) {
        this.clipX = x - 12;
        this.clipY = y - 29;
        this.clipW = 25;
        this.clipH = 30;
        // Cells wholly off the view return early, before the clip is saved. The right edge trims
        // the clip width; the left edge is left to the Graphics clip.
        if (this.clipX < -this.clipW) {
            return;
        }
        if (this.clipX > this.viewWidth - this.clipW) {
            if (this.clipX > this.viewWidth) {
                return;
            }
            this.clipW = this.viewWidth - this.clipX;
        }
        if (this.clipY < -this.clipH) {
            return;
        }
        if (this.clipY > this.viewHeight) {
            return;
        }
        // The caller's clip is saved before the cell clip is set, and popClip restores it at the
        // end.
        this.pushClip();
        this.graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        // Patch offsets are relative to the cell's top left. Frames 1 to 31 have entries.
        if (frame < 16) {
            if (frame == 1) {
                this.patchX = 14;
                this.patchY = 8;
                this.patchW = 4;
                this.patchH = 13;
            }
            else if (frame == 2) {
                this.patchX = 7;
                this.patchY = 8;
                this.patchW = 4;
                this.patchH = 13;
            }
            else if (frame == 3) {
                this.patchX = 7;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 4) {
                this.patchX = 13;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 5) {
                this.patchX = 5;
                this.patchY = 9;
                this.patchW = 5;
                this.patchH = 11;
            }
            else if (frame == 6) {
                this.patchX = 9;
                this.patchY = 7;
                this.patchW = 5;
                this.patchH = 10;
            }
            else if (frame == 7) {
                this.patchX = 9;
                this.patchY = 7;
                this.patchW = 5;
                this.patchH = 10;
            }
            else if (frame == 8) {
                this.patchX = 9;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 10;
            }
            else if (frame == 9) {
                this.patchX = 8;
                this.patchY = 7;
                this.patchW = 5;
                this.patchH = 10;
            }
            else if (frame == 10) {
                this.patchX = 9;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 11;
            }
            else if (frame == 11) {
                this.patchX = 10;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 12) {
                this.patchX = 9;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 13) {
                this.patchX = 10;
                this.patchY = 6;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 14) {
                this.patchX = 8;
                this.patchY = 5;
                this.patchW = 5;
                this.patchH = 12;
            }
            else if (frame == 15) {
                this.patchX = 9;
                this.patchY = 5;
                this.patchW = 5;
                this.patchH = 12;
            }
        }
        else if (frame == 16) {
            this.patchX = 9;
            this.patchY = 5;
            this.patchW = 5;
            this.patchH = 12;
        }
        else if (frame == 17) {
            this.patchX = 9;
            this.patchY = 5;
            this.patchW = 5;
            this.patchH = 12;
        }
        else if (frame == 18) {
            this.patchX = 11;
            this.patchY = 4;
            this.patchW = 5;
            this.patchH = 12;
        }
        else if (frame == 19) {
            this.patchX = 10;
            this.patchY = 5;
            this.patchW = 5;
            this.patchH = 12;
        }
        else if (frame == 20) {
            this.patchX = 11;
            this.patchY = 4;
            this.patchW = 5;
            this.patchH = 13;
        }
        else if (frame == 21) {
            this.patchX = 12;
            this.patchY = 5;
            this.patchW = 5;
            this.patchH = 12;
        }
        else if (frame == 22) {
            this.patchX = 10;
            this.patchY = 5;
            this.patchW = 6;
            this.patchH = 12;
        }
        else if (frame == 23) {
            this.patchX = 10;
            this.patchY = 5;
            this.patchW = 6;
            this.patchH = 12;
        }
        else if (frame == 24) {
            this.patchX = 10;
            this.patchY = 5;
            this.patchW = 6;
            this.patchH = 14;
        }
        else if (frame == 25) {
            this.patchX = 9;
            this.patchY = 5;
            this.patchW = 6;
            this.patchH = 14;
        }
        else if (frame == 26) {
            this.patchX = 9;
            this.patchY = 5;
            this.patchW = 6;
            this.patchH = 12;
        }
        else if (frame == 27) {
            this.patchX = 9;
            this.patchY = 4;
            this.patchW = 6;
            this.patchH = 12;
        }
        else if (frame == 28) {
            this.patchX = 10;
            this.patchY = 4;
            this.patchW = 6;
            this.patchH = 12;
        }
        else if (frame == 29) {
            this.patchX = 14;
            this.patchY = 9;
            this.patchW = 5;
            this.patchH = 11;
        }
        else if (frame == 30) {
            this.patchX = 12;
            this.patchY = 7;
            this.patchW = 5;
            this.patchH = 11;
        }
        else if (frame == 31) {
            this.patchX = 8;
            this.patchY = 7;
            this.patchW = 5;
            this.patchH = 11;
        }
        // Frames outside 1 to 31 keep the patch offsets of the previous call. The offsets are
        // measured from x - clipW/2 and y - 30, so frame 1 at (50, 100) fills 4x13 at (52, 78).
        // When the right edge has trimmed clipW, the patch moves left with it.
        this.patchX += x - (this.clipW >> 1);
        this.patchY += y - this.clipH;
        // Fills with the colour the caller set, under the sprite drawn next.
        this.drawPrimitive(2, this.patchX, this.patchY, this.patchW, this.patchH);
        this.drawBob(bob, x - (frame - 1) % 8 * 25 - 12, y - (frame - 1) / 8 * 30 - 29, this.anchorTopLeft);
        this.popClip();
    }
    
    /**
     * Draws a whole image with the given anchor. It returns at once while canDraw is false. Any
     * exception from drawImage, such as for an empty slot, is printed and sets drawFailed instead
     * of propagating.
     */
    public void drawBob(final int index, final int x, final int y, final int anchor) {
        this.drawFailed = false;
        if (!this.canDraw) {
            return;
        }
        try {
            this.graphics.drawImage(this.bobImages[index], x, y, anchor);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Bob[").append(index).append("] ").append(ex.getMessage()).toString());
            this.drawFailed = true;
        }
    }
    
    /**
     * Draws an image into the band from top to bottom by showing its four corners. Each quarter of
     * the band is clipped and filled from the matching corner of the image, so the middle of the
     * image is cut away rather than scaled. The width follows the band height in the image's
     * aspect ratio, and neither size exceeds the image: a 40x20 image in a band 10 high is 20
     * wide, with 10x5 quarters.
     */
    public void drawBobCorners(final int index, final int x, final int top, final int bottom) {
        if (!this.canDraw) {
            return;
        }
        // Bands wholly below or above the view are skipped before the clip is saved.
        if ((top > this.viewHeight) | (bottom < 0)) {
            return;
        }
        this.pushClip();
        try {
            int height = bottom - top;
            // An empty slot has height 0, so this division throws. The catch below swallows the
            // exception and the clip is still restored.
            int width = this.getBobWidth(index) * height / this.getBobHeight(index);
            if (width - this.getBobWidth(index) > 0) {
                width = this.getBobWidth(index);
            }
            if (height - this.getBobHeight(index) > 0) {
                height = this.getBobHeight(index);
            }
            final int halfWidth = width >> 1;
            final int halfHeight = height >> 1;
            // The left half is skipped once it starts right of the view, and the right half once x
            // is at or left of -halfWidth.
            if (x - halfWidth < this.viewWidth) {
                this.graphics.setClip(x - halfWidth, top, halfWidth, halfHeight);
                this.graphics.drawImage(this.bobImages[index], x - halfWidth, top, 0x10 | 0x4);
                this.graphics.setClip(x - halfWidth, top + halfHeight, halfWidth, halfHeight);
                this.graphics.drawImage(this.bobImages[index], x - halfWidth, top + height, 0x20 | 0x4);
            }
            if (x > -halfWidth) {
                this.graphics.setClip(x, top, halfWidth, halfHeight);
                this.graphics.drawImage(this.bobImages[index], x + halfWidth, top, 0x10 | 0x8);
                this.graphics.setClip(x, top + halfHeight, halfWidth, halfHeight);
                this.graphics.drawImage(this.bobImages[index], x + halfWidth, top + height, 0x20 | 0x8);
            }
        }
        catch (Exception ex) {}
        this.popClip();
    }
    
    /**
     * Event-thread drawing. While SplashScreen.stage is not -1, stages 10, 11 and 12 are drawn by
     * SplashScreen and the game frame is not shown. Otherwise the back buffer is copied to the
     * screen at the view offset, but only when a frame was flushed and drawing is allowed.
     * Clearing needsFrame releases the wait in flushFrame.
     */
    public void paint(final Graphics graphics) {
        try {
            if (SplashScreen.stage != -1) {
                switch (SplashScreen.stage) {
                    case 10: {
                        SplashScreen.drawLogo(graphics);
                        break;
                    }
                    case 11: {
                        SplashScreen.drawTitleStage(graphics);
                        break;
                    }
                    case 12: {
                        SplashScreen.drawLoadingStage(graphics);
                        break;
                    }
                }
                return;
            }
            // On the first frame after needsBackground is set, the whole screen, including the
            // border around the view, is painted black, the back buffer is cleared and another
            // repaint is requested.
            if (this.needsBackground & this.needsFrame) {
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                this.clearScreen();
                graphics.setColor(255, 255, 255);
                graphics.setColor(0, 0, 0);
                this.repaint();
                this.needsBackground = false;
            }
            if (this.canDraw && this.needsFrame) {
                this.needsFrame = false;
                graphics.drawImage(this.backBuffer, this.offsetX, this.offsetY, 0x10 | 0x4);
                // Queued text is drawn over the copied frame directly in screen coordinates. The
                // queue is emptied after each copied frame on every screen size.
                if (this.narrowScreen) {
                    this.drawQueuedText(graphics);
                }
                this.queueLength = 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Replays the text queue with each entry's own font, clip and colour. Style 1 entries first
     * get a black copy one pixel right and down as a shadow. The clip is reset to the full screen
     * afterwards.
     */
    public void drawQueuedText(final Graphics graphics) {
        for (int i = 0; i < this.queueLength; ++i) {
            graphics.setFont(this.queuedFonts[i]);
            graphics.setClip(this.queuedClipX[i], this.queuedClipY[i], this.queuedClipW[i], this.queuedClipH[i]);
            if (this.queuedStyle[i] == 1) {
                graphics.setColor(0);
                graphics.drawString(this.queuedTexts[i], this.queuedX[i] + 1, this.queuedY[i] + 1, this.queuedAnchors[i]);
            }
            graphics.setColor(this.queuedColors[i]);
            graphics.drawString(this.queuedTexts[i], this.queuedX[i], this.queuedY[i], this.queuedAnchors[i]);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Integer square root by Newton's iteration on value - 1, rounding each step up and stopping
     * when the estimate repeats. For 16, target 15 gives 15, 8, 5, 4, 4 and returns 4. For 10,
     * target 9 gives 9, 5, 3, 3 and returns 3. Negative input gives 0, and inputs 0 to 2 give 1.
     */
    public static int integerSqrt(final long value) {
        if (value < 0L) {
            return 0;
        }
        if (value < 3L) {
            return 1;
        }
        long target = value - 1L;
        long root = target;
        long previous = 0L;
        while (root != previous) {
            previous = root;
            root = previous + target / previous + 1L >> 1;
        }
        return (int)root;
    }
    
    /**
     * Brings the angle into 0 to 360 before the lookup; 360 itself is kept, since the table has
     * 361 entries. 450 reads entry 90 and -90 reads entry 270. initTrigTables must have run first,
     * or every entry is 0.
     */
    public int getCos(int angle) {
        if (angle > 360) {
            angle %= 360;
        }
        else if (angle < 0) {
            angle = this.mod(angle, 360);
        }
        return this.cosTable[angle];
    }
    
    public int getSin(int angle) {
        if (angle > 360) {
            angle %= 360;
        }
        else if (angle < 0) {
            angle = this.mod(angle, 360);
        }
        return this.sinTable[angle];
    }
    
    /**
     * Finds the angle whose table cosine and sine match the pair. It scans 0 to 180 for the first
     * angle where cosValue - cos(i) changes sign from its sign at 0, then picks i or 360 - i by
     * the sign of sinValue. For (0, -128) the sign is -1 at 0 and 0 at 90, and the sine signs
     * differ, so it returns 270. With no change, as for cosValue -200, it returns -1.
     */
    public int findAngle(final int cosValue, final int sinValue) {
        final int sign = this.signum(cosValue - this.getCos(0));
        for (int i = 0; i <= 180; ++i) {
            if (this.signum(cosValue - this.getCos(i)) != sign) {
                if (this.signum(sinValue) == this.signum(this.getSin(i))) {
                    return i;
                }
                return this.mod(-i, 360);
            }
        }
        return -1;
    }
    
    /**
     * Sets exact values, scaled by 128, at 17 points about every 22.5 degrees, and fills the
     * angles between them by straight-line interpolation. Intermediate values are therefore close
     * to true cosine and sine but not exact. This must run before getCos, getSin, findAngle or
     * projectRotated.
     */
    public void initTrigTables() {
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
        this.interpolateTrig(0, 22);
        this.interpolateTrig(22, 45);
        this.interpolateTrig(45, 68);
        this.interpolateTrig(68, 90);
        this.interpolateTrig(90, 112);
        this.interpolateTrig(112, 135);
        this.interpolateTrig(135, 158);
        this.interpolateTrig(158, 180);
        this.interpolateTrig(180, 202);
        this.interpolateTrig(202, 225);
        this.interpolateTrig(225, 248);
        this.interpolateTrig(248, 270);
        this.interpolateTrig(270, 292);
        this.interpolateTrig(292, 315);
        this.interpolateTrig(315, 338);
        this.interpolateTrig(338, 360);
    }
    
    /**
     * Fills the open range between from and to linearly, with integer division rounding toward
     * zero. For 0 to 22, angle 11 gets cos 128 + (-11*11)/22 = 123 and sin 47*11/22 = 23.
     */
    public void interpolateTrig(final int from, final int to) {
        final int cosFrom = this.cosTable[from];
        final int cosTo = this.cosTable[to];
        final int sinFrom = this.sinTable[from];
        final int sinTo = this.sinTable[to];
        final int span = to - from;
        for (int i = from + 1; i < to; ++i) {
            this.cosTable[i] = cosFrom + (cosTo - cosFrom) * (i - from) / span;
            this.sinTable[i] = sinFrom + (sinTo - sinFrom) * (i - from) / span;
        }
    }
    
    /**
     * Gives a remainder from 0 to divisor - 1 for a positive divisor, unlike %, which keeps the
     * sign of value: mod(-30, 360) is -30 + 360 = 330. A divisor of 0 returns 0.
     */
    public int mod(final int value, final int divisor) {
        if (divisor == 0) {
            return 0;
        }
        int remainder = value - value / divisor * divisor;
        if (remainder < 0) {
            remainder += divisor;
        }
        return remainder;
    }
    
    public int abs(final int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }
    
    /**
     * True while fire or select is held, and the bitwise | reads both keys. Keys stay held until a
     * release call or keyReleased, so callers release them to react once per press.
     */
    public boolean isActionPressed() {
        return this.isKeyHeld(this.fireKey) | this.isKeyHeld(this.selectKey);
    }
    
    public boolean isUpHeld() {
        return this.isKeyHeld(this.upKey);
    }
    
    public boolean isDownHeld() {
        return this.isKeyHeld(this.downKey);
    }
    
    public boolean isLeftHeld() {
        return this.isKeyHeld(this.leftKey);
    }
    
    public boolean isRightHeld() {
        return this.isKeyHeld(this.rightKey);
    }
    
    /**
     * The clear key also counts as back, and releaseBack clears both.
     */
    public boolean isBackHeld() {
        return this.isKeyHeld(this.backKey) || this.isKeyHeld(this.clearKey);
    }
    
    public void releaseUp() {
        this.releaseKey(this.upKey);
    }
    
    public void releaseDown() {
        this.releaseKey(this.downKey);
    }
    
    public void releaseLeft() {
        this.releaseKey(this.leftKey);
    }
    
    public void releaseRight() {
        this.releaseKey(this.rightKey);
    }
    
    public void releaseBack() {
        this.releaseKey(this.backKey);
        this.releaseKey(this.clearKey);
    }
    
    /**
     * Code 0 always reads false here, even though keyPressed can store it.
     */
    public boolean isKeyHeld(final int keyCode) {
        if (keyCode > 0) {
            return this.keyDown[keyCode];
        }
        if (keyCode < 0) {
            return this.softKeyDown[-keyCode];
        }
        return false;
    }
    
    /**
     * Clears the key's held state; releaseKey handles the sign of the code.
     */
    public void keyReleased(final int keyCode) {
        this.releaseKey(keyCode);
    }
    
    public static void resetLastKey() {
        BasketballCanvas.lastKey = 0;
    }
    
    /**
     * While SplashScreen.stage is 12, every key goes to SmsPayment.onKey and the held-key tables
     * are untouched. Codes of ±100 and beyond are dropped.
     */
    public void keyPressed(final int keyCode) {
        if (SplashScreen.stage != -1 && SplashScreen.stage == 12) {
            SmsPayment.onKey(keyCode);
            return;
        }
        if ((keyCode > 99) | (keyCode < -99)) {
            return;
        }
        if (keyCode >= 0) {
            this.keyDown[keyCode] = true;
        }
        else {
            this.softKeyDown[-keyCode] = true;
        }
        BasketballCanvas.lastKey = keyCode;
    }
    
    /**
     * Returns the lowest held non-negative code first, then a held soft key as a negative code. 0
     * means none is held, which is also what a held code 0 returns.
     */
    public int getPressedKey() {
        for (int i = 0; i < this.keyDown.length; ++i) {
            if (this.keyDown[i]) {
                return i;
            }
        }
        for (int j = 0; j < this.softKeyDown.length; ++j) {
            if (this.softKeyDown[j]) {
                return -j;
            }
        }
        return 0;
    }
    
    // Multi-tap text entry on the number keys; left deletes, right appends a space
    public String applyTextKey(final String text) {
        // The text is split into head and its last character, which the digit keys replace or
        // extend. With seven or more characters, head is the first six and last is the seventh, so
        // results built from them keep only those seven plus any new one.
        String head = "";
        String last = "";
        final int repeatDelay = 10;
        this.textEditing = false;
        final int length = text.length();
        if (length > 0) {
            if (length < 7) {
                head = text.substring(0, length - 1);
                last = text.substring(length - 1, length);
            }
            else {
                head = text.substring(0, 6);
                last = text.substring(6, 7);
            }
        }
        // textTimer counts down once per call to -10 and then stops. When it reaches 0, ten calls
        // after a digit key, lastKeyGroup is cleared so the next digit appends a new character
        // instead of cycling the last one.
        if (this.textTimer > -10) {
            --this.textTimer;
            if (this.textTimer == 0) {
                this.lastKeyGroup = -1;
            }
        }
        // Keys are checked from 0 to 9 and only the first held one is used per call. Each is
        // released as it is handled, so one press changes the text once.
        if (this.isKeyHeld(48)) {
            this.releaseKey(48);
            this.textTimer = repeatDelay;
            // A key different from the last one appends its first character, while the same key
            // within the timer replaces the last character with the next in its cycle. Key 0
            // cycles space and 0.
            if (this.lastKeyGroup != 0) {
                this.lastKeyGroup = 0;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append(" ").toString();
            }
            if (last.compareTo(" ") == 0) {
                return new StringBuffer().append(head).append("0").toString();
            }
            return new StringBuffer().append(head).append(" ").toString();
        }
        else if (this.isKeyHeld(49)) {
            this.releaseKey(49);
            this.textTimer = repeatDelay;
            // Key 1 cycles full stop, 1 and space.
            if (this.lastKeyGroup != 1) {
                this.lastKeyGroup = 1;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append(".").toString();
            }
            if (last.compareTo(".") == 0) {
                return new StringBuffer().append(head).append("1").toString();
            }
            if (last.compareTo("1") == 0) {
                return new StringBuffer().append(head).append(" ").toString();
            }
            return new StringBuffer().append(head).append(".").toString();
        }
        else if (this.isKeyHeld(50)) {
            this.releaseKey(50);
            this.textTimer = repeatDelay;
            // Starting from empty text, five presses of key 2 give A, B, C, 2 and one more
            // character. A sixth press matches none of the tests and wraps back to A.
            if (this.lastKeyGroup != 2) {
                this.lastKeyGroup = 2;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("A").toString();
            }
            if (last.compareTo("A") == 0) {
                return new StringBuffer().append(head).append("B").toString();
            }
            if (last.compareTo("B") == 0) {
                return new StringBuffer().append(head).append("C").toString();
            }
            if (last.compareTo("C") == 0) {
                return new StringBuffer().append(head).append("2").toString();
            }
            if (last.compareTo("2") == 0) {
                return new StringBuffer().append(head).append("?").toString();
            }
            return new StringBuffer().append(head).append("A").toString();
        }
        else if (this.isKeyHeld(51)) {
            this.releaseKey(51);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 3) {
                this.lastKeyGroup = 3;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("D").toString();
            }
            if (last.compareTo("D") == 0) {
                return new StringBuffer().append(head).append("E").toString();
            }
            if (last.compareTo("E") == 0) {
                return new StringBuffer().append(head).append("F").toString();
            }
            if (last.compareTo("F") == 0) {
                return new StringBuffer().append(head).append("3").toString();
            }
            return new StringBuffer().append(head).append("D").toString();
        }
        else if (this.isKeyHeld(52)) {
            this.releaseKey(52);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 4) {
                this.lastKeyGroup = 4;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("G").toString();
            }
            if (last.compareTo("G") == 0) {
                return new StringBuffer().append(head).append("H").toString();
            }
            if (last.compareTo("H") == 0) {
                return new StringBuffer().append(head).append("I").toString();
            }
            if (last.compareTo("I") == 0) {
                return new StringBuffer().append(head).append("4").toString();
            }
            return new StringBuffer().append(head).append("G").toString();
        }
        else if (this.isKeyHeld(53)) {
            this.releaseKey(53);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 5) {
                this.lastKeyGroup = 5;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("J").toString();
            }
            if (last.compareTo("J") == 0) {
                return new StringBuffer().append(head).append("K").toString();
            }
            if (last.compareTo("K") == 0) {
                return new StringBuffer().append(head).append("L").toString();
            }
            if (last.compareTo("L") == 0) {
                return new StringBuffer().append(head).append("5").toString();
            }
            return new StringBuffer().append(head).append("J").toString();
        }
        else if (this.isKeyHeld(54)) {
            this.releaseKey(54);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 6) {
                this.lastKeyGroup = 6;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("M").toString();
            }
            if (last.compareTo("M") == 0) {
                return new StringBuffer().append(head).append("N").toString();
            }
            if (last.compareTo("N") == 0) {
                return new StringBuffer().append(head).append("O").toString();
            }
            if (last.compareTo("O") == 0) {
                return new StringBuffer().append(head).append("6").toString();
            }
            if (last.compareTo("6") == 0) {
                return new StringBuffer().append(head).append("?").toString();
            }
            return new StringBuffer().append(head).append("M").toString();
        }
        else if (this.isKeyHeld(55)) {
            this.releaseKey(55);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 7) {
                this.lastKeyGroup = 7;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("P").toString();
            }
            if (last.compareTo("P") == 0) {
                return new StringBuffer().append(head).append("Q").toString();
            }
            if (last.compareTo("Q") == 0) {
                return new StringBuffer().append(head).append("R").toString();
            }
            if (last.compareTo("R") == 0) {
                return new StringBuffer().append(head).append("S").toString();
            }
            if (last.compareTo("S") == 0) {
                return new StringBuffer().append(head).append("7").toString();
            }
            return new StringBuffer().append(head).append("P").toString();
        }
        else if (this.isKeyHeld(56)) {
            this.releaseKey(56);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 8) {
                this.lastKeyGroup = 8;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("T").toString();
            }
            if (last.compareTo("T") == 0) {
                return new StringBuffer().append(head).append("U").toString();
            }
            if (last.compareTo("U") == 0) {
                return new StringBuffer().append(head).append("V").toString();
            }
            if (last.compareTo("V") == 0) {
                return new StringBuffer().append(head).append("8").toString();
            }
            return new StringBuffer().append(head).append("T").toString();
        }
        else if (this.isKeyHeld(57)) {
            this.releaseKey(57);
            this.textTimer = repeatDelay;
            if (this.lastKeyGroup != 9) {
                this.lastKeyGroup = 9;
                return new StringBuffer().append(new StringBuffer().append(head).append(last).toString()).append("W").toString();
            }
            if (last.compareTo("W") == 0) {
                return new StringBuffer().append(head).append("X").toString();
            }
            if (last.compareTo("X") == 0) {
                return new StringBuffer().append(head).append("Y").toString();
            }
            if (last.compareTo("Y") == 0) {
                return new StringBuffer().append(head).append("Z").toString();
            }
            if (last.compareTo("Z") == 0) {
                return new StringBuffer().append(head).append("9").toString();
            }
            return new StringBuffer().append(head).append("W").toString();
        }
        else {
            // Left deletes the last character of the full text, and right appends one space while
            // the text is shorter than maxTextLength. Both clear lastKeyGroup so the next digit
            // appends.
            if (this.isKeyHeld(this.leftKey)) {
                this.releaseKey(this.leftKey);
                this.lastKeyGroup = -1;
                if (length > 1) {
                    return text.substring(0, length - 1);
                }
                return "";
            }
            else {
                if (this.isKeyHeld(this.rightKey)) {
                    this.releaseKey(this.rightKey);
                    this.lastKeyGroup = -1;
                    if (length < this.maxTextLength) {
                        // Padding with spaces and cutting to length + 1 adds exactly one space.
                        return new StringBuffer().append(text).append("                          ").toString().substring(0, length + 1);
                    }
                }
                return text;
            }
        }
    }
    
    /**
     * Shows a scrolling text page and returns when the text has scrolled past or an exit key is
     * pressed. The lines come from two built-in blocks chosen by path, and stringCount sets how
     * many are shown. Each 100 ms frame draws rows 13 pixels apart and moves them up one pixel;
     * every 14 frames topLine advances by one. Up and down step a line by hand. initStrings must
     * run first, because texts[22] is drawn as the footer.
     */
    public void runTextScreen(final String path, final int alignment) {
        final int leftAlign = 1;
        int index = 0;
        int finished = 0;
        final String[] locStrings = new String[100];
        this.drawPattern(1, 0, 0, 0, "");
        this.releaseAllKeys();
        this.resetFrameTimer();
        // The path is compared with ==, so a block is chosen only when the caller passes the same
        // String object, as the same literal does. Other paths leave every line null and keep the
        // previous stringCount.
        if (path == "/dat/h1") {
            locStrings[index++] = "游戏操控：";
            locStrings[index++] = "五项导航键的";
            locStrings[index++] = "方向键上 - 向上移动";
            locStrings[index++] = "方向键左 - 向左移动";
            locStrings[index++] = "方向键右 - 向右移动";
            locStrings[index++] = "方向键下 - 向下移动";
            locStrings[index++] = "中键 - 行动";
            locStrings[index++] = "左软键 - 暂停";
            locStrings[index++] = "";
            locStrings[index++] = "游戏中按中键使球员行动。";
            locStrings[index++] = "球员带球与否导致行动不同。";
            locStrings[index++] = "当队员带球时按住中键，";
            locStrings[index++] = "该队员会显示能量槽。";
            locStrings[index++] = "投球力度取决于按住中键的时间";
            locStrings[index++] = "";
            locStrings[index++] = "按住中键，在能量槽显示绿色时";
            locStrings[index++] = "松开，将把球传向脚底显示绿十";
            locStrings[index++] = "字的队友。";
            locStrings[index++] = "按住中键，在能量槽显示红色时";
            locStrings[index++] = "松开，为投篮动作。";
            locStrings[index++] = "不带球时，球员按其脚下不同颜";
            locStrings[index++] = "色光环可执行不同动作，";
            locStrings[index++] = "红色光环：抢断";
            locStrings[index++] = "蓝色光环：抄截";
            locStrings[index++] = "黄色光环：冲刺";
            locStrings[index++] = "在暂停菜单的“编队”选项里可";
            locStrings[index++] = "进行队伍编组和队员替换";
            locStrings[index++] = "一场赛事结束时可以存档，共可";
            locStrings[index++] = "保存三个档。红色方槽为已存档";
            locStrings[index++] = "，绿色方槽为空白档";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            locStrings[index++] = null;
            // Only the first 39 lines are shown; the draw loop never reaches the rest of the
            // block.
            this.stringCount = 39;
        }
        else if (path == "/dat/a1") {
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            locStrings[index++] = "";
            // Only the first 18 lines of this block are shown.
            this.stringCount = 18;
        }
        // Writes all 100 entries to standard output, null ones included.
        for (int i = 0; i < 100; ++i) {
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("locStrings").append(i).toString()).append("==").toString()).append(locStrings[i]).toString());
        }
        // Starting at -5 leaves five empty rows above the first line, so the text scrolls in from
        // below.
        int topLine = -5;
        final int lastLine = this.stringCount - 1;
        int scroll = 0;
        while (finished == 0) {
            this.graphics.setColor(189, 154, 115);
            this.drawPrimitive(2, 0, 0, this.viewWidth, this.viewHeight);
            // Number of 13-pixel rows that fit in the view less 40 pixels, at least 3. With a
            // 208-pixel view that is 12, and 14 rows are drawn so that partly visible rows at both
            // ends are covered.
            int visibleLines = (this.viewHeight - 40) / 13;
            boolean roomy = false;
            if (visibleLines > 2) {
                roomy = true;
            }
            if (visibleLines < 3) {
                visibleLines = 3;
            }
            this.graphics.setColor(255, 255, 255);
            this.pushClip();
            // Lines are clipped to the band 12 pixels in from the top and from the bottom of the
            // view.
            if (roomy) {
                this.graphics.setClip(0, 12, this.viewWidth, this.viewHeight - 24);
            }
            else {
                this.graphics.setClip(0, 12, this.viewWidth, this.viewHeight - 24);
            }
            int row = 0;
            this.setFont(0, 0, 8);
            for (int i = topLine; i < topLine + visibleLines + 2; ++i) {
                ++row;
                if (((i >= 0 ? 1 : 0) & (i < this.stringCount ? 1 : 0)) != 0) {
                    if (alignment == 1) {
                        this.drawText(0, 4, 10 + row * 13 - scroll, locStrings[i], leftAlign);
                    }
                    else {
                        this.drawText(0, this.centerX, 10 + row * 13 - scroll, locStrings[i], 0);
                    }
                }
            }
            // scroll runs from 0 to 13 and wraps after 14 frames. The page ends once topLine
            // reaches stringCount - visibleLines + 2, which is 29 for 39 lines and 12 visible
            // rows.
            ++scroll;
            if (scroll > 13) {
                scroll = 0;
                ++topLine;
                if (topLine >= this.stringCount - visibleLines + 2) {
                    finished = 1;
                }
            }
            this.popClip();
            if (this.isDownHeld()) {
                // Down jumps to the next line and sets scroll to 13, and up steps back and resets
                // scroll. Down stops at stringCount - visibleLines and up stops at 0.
                scroll = 13;
                this.releaseDown();
                if (topLine < this.stringCount - visibleLines) {
                    ++topLine;
                }
            }
            if (this.isUpHeld()) {
                scroll = 0;
                this.releaseUp();
                if (topLine > 0) {
                    --topLine;
                }
            }
            // Any of these codes ends the page, among them fire, key 5, code -7 and the '#' code
            // 35.
            if (this.isKeyHeld(35) | this.isKeyHeld(this.fireKey) | this.isKeyHeld(53) | this.isKeyHeld(-11) | this.isKeyHeld(-7) | this.isKeyHeld(32) | this.isKeyHeld(-32) | this.isKeyHeld(13) | this.isKeyHeld(-22)) {
                finished = 1;
                this.releaseAllKeys();
            }
            this.graphics.setColor(255, 255, 255);
            // The back label is drawn right-aligned in the bottom corner on every frame.
            this.drawText(1, this.viewWidth - 2, this.viewHeight - (this.halfLineHeight - 1), this.texts[22], -1);
            this.flushFrame();
            this.throttleFrame(100);
        }
        this.releaseAllKeys();
        this.drawPattern(1, 0, 0, 0, "");
    }
    
    /**
     * Starts frame timing from now with no debt and drawing allowed. Call it after any pause so
     * the time away is not treated as lag.
     */
    public void resetFrameTimer() {
        this.lastFrameTime = System.currentTimeMillis();
        this.frameDebt = 0L;
        this.canDraw = true;
    }
    
    // Busy-waits to hold the frame time; drawing is skipped while running behind
    public void throttleFrame(final int frameMillis) {
        // frameDebt gains frameMillis minus the time since the last call. When ahead, the loop
        // spins until the debt is used up and drawing stays on. When behind, canDraw is cleared so
        // the next frame skips drawing; once the debt passes eight frames (-800 ms for 100 ms
        // frames), it is dropped and drawing resumes. With 100 ms frames, 40 ms of work waits
        // about 60 ms, and 150 ms of work leaves -50 and skips the next draw.
        final long now = System.currentTimeMillis();
        final long elapsed = now - this.lastFrameTime;
        this.frameDebt += frameMillis - elapsed;
        if (this.frameDebt > 0L) {
            if (this.canDraw) {
                long waited = 0L;
                while (this.frameDebt - waited > 0L) {
                    waited = System.currentTimeMillis() - now;
                }
                this.frameDebt -= waited;
            }
            this.canDraw = true;
        }
        else {
            this.canDraw = false;
            if (this.frameDebt < -(frameMillis << 3)) {
                this.canDraw = true;
                this.frameDebt = 0L;
            }
        }
        this.lastFrameTime = System.currentTimeMillis();
    }
    
    /**
     * Marks the canvas paused, so the next flushFrame resets the frame timer, and stops sound slot
     * 1.
     */
    public void hideNotify() {
        this.paused = true;
        this.stopSound(1);
    }
    
    public void showNotify() {
        this.stopSound(1);
    }
    
    /**
     * Shows the back buffer now. It requests a repaint of the view area, forces it with
     * serviceRepaints and then spins until paint clears needsFrame. While canDraw is false it
     * draws nothing, and the first flush after hideNotify resets the frame timer first.
     */
    public void flushFrame() {
        if (this.paused) {
            this.paused = false;
            this.resetFrameTimer();
        }
        if (!this.canDraw) {
            return;
        }
        this.needsFrame = true;
        this.repaint(this.offsetX, this.offsetY, this.viewWidth, this.viewHeight);
        this.serviceRepaints();
        while (this.needsFrame) {}
    }
    
    /**
     * Perspective projection into screenX and screenY. Depth beyond the camera origin is scaled by
     * depthFactor, clamped at 0 and divided by 8 before being added to cameraDistance; y is
     * negated so larger y goes up. With the initScreen values, (1000, 2000, -1000) lands 117
     * pixels right of screenCenterX. At z = 0 the divisor is 8500 + 8750, so the same x lands 57
     * pixels right.
     */
    public void projectCamera(final int x, final int y, final int z) {
        this.relX = x - this.cameraOriginX;
        this.relY = y - this.cameraOriginY;
        this.relZ = z - this.cameraOriginZ;
        this.relZ *= this.depthFactor;
        if (this.relZ < 0) {
            this.relZ = 0;
        }
        this.screenX = this.relX * this.focalLength / (this.cameraDistance + (this.relZ >> 3)) + this.screenCenterX;
        this.screenY = -(this.relY * this.perspectiveScale / (this.cameraDistance + (this.relZ >> 3))) + this.screenCenterY;
    }
    
    /**
     * Rotates the point about the pivot by angleX, then angleY, then angleZ in degrees, using the
     * 128-scaled tables and shifting each product right by 7. It then projects the result in the
     * same way as projectCamera. Here depth is clamped first and scaled as relZ*depthFactor/4, and
     * the camera offsets are subtracted from the pivot-relative rotated coordinates.
     */
    public void projectRotated(final int x, final int y, final int z, final int pivotX, final int pivotY, final int pivotZ, final int angleX, final int angleY, final int angleZ) {
        final int dx = x - pivotX;
        final int dy = y - pivotY;
        final int dz = z - pivotZ;
        final int x1 = dx;
        final int y1 = dy * this.getCos(angleX) + dz * this.getSin(angleX) >> 7;
        final int z1 = dz * this.getCos(angleX) - dy * this.getSin(angleX) >> 7;
        final int x2 = x1 * this.getCos(angleY) + z1 * this.getSin(angleY) >> 7;
        final int y2 = y1;
        final int z2 = z1 * this.getCos(angleY) - x1 * this.getSin(angleY) >> 7;
        final int x3 = x2 * this.getCos(angleZ) + y2 * this.getSin(angleZ) >> 7;
        final int y3 = y2 * this.getCos(angleZ) - x2 * this.getSin(angleZ) >> 7;
        final int z3 = z2;
        this.relX = x3 - this.cameraOriginX;
        this.relY = y3 - this.cameraOriginY;
        this.relZ = z3 - this.cameraOriginZ;
        if (this.relZ < 0) {
            this.relZ = 0;
        }
        this.screenX = this.relX * this.focalLength / (this.cameraDistance + (this.relZ * this.depthFactor >> 2)) + this.screenCenterX;
        this.screenY = -(this.relY * this.perspectiveScale / (this.cameraDistance + (this.relZ * this.depthFactor >> 2))) + this.screenCenterY;
    }
    
    /**
     * Fills the view and two extra rows with black, and leaves the clip set to that area.
     */
    public void clearScreen() {
        if (!this.canDraw) {
            return;
        }
        this.graphics.setClip(0, 0, this.viewWidth, this.viewHeight + 2);
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight + 2);
    }
    
    /**
     * Fills a quadrilateral scanline by scanline. rasterLine stores each edge's x per row in
     * spanEdges, upward edges in column 0 and downward edges in column 1, so the vertex order
     * decides which side is which. With shift 1, coordinates are halved and each row becomes a
     * 2-pixel-tall run, filled when outline is 0 and drawn as lines otherwise. With shift 0, each
     * row shows bob through a 3-pixel-tall clip, jittered by up to a pixel.
     */
    public void drawPolygon(final int bob, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int x4, final int y4, final int shift, final int outline) {
        if (!this.canDraw) {
            return;
        }
        // Skips the shape when all four x values are left of clipMinX or all are right of
        // clipRight. The next test does the same for y against clipTop and clipBottom.
        if (((x1 < this.clipMinX ? 1 : 0) & (x3 < this.clipMinX ? 1 : 0) & (x2 < this.clipMinX ? 1 : 0) & (x4 < this.clipMinX ? 1 : 0) | (x1 > this.clipRight ? 1 : 0) & (x3 > this.clipRight ? 1 : 0) & (x2 > this.clipRight ? 1 : 0) & (x4 > this.clipRight ? 1 : 0)) != 0) {
            return;
        }
        if (((y1 < this.clipTop ? 1 : 0) & (y3 < this.clipTop ? 1 : 0) & (y2 < this.clipTop ? 1 : 0) & (y4 < this.clipTop ? 1 : 0) | (y1 > this.clipBottom ? 1 : 0) & (y3 > this.clipBottom ? 1 : 0) & (y2 > this.clipBottom ? 1 : 0) & (y4 > this.clipBottom ? 1 : 0)) != 0) {
            return;
        }
        final int clipBottom = this.clipBottom;
        final int clipTop = this.clipTop;
        // minY and maxY start at the opposite clip edges, and the vertex scan below lowers minY
        // and raises maxY from there.
        int minY = clipBottom >> shift;
        int maxY = clipTop >> shift;
        this.polyCoords[0] = x1 >> shift;
        this.polyCoords[1] = y1 >> shift;
        this.polyCoords[2] = x2 >> shift;
        this.polyCoords[3] = y2 >> shift;
        this.polyCoords[4] = x3 >> shift;
        this.polyCoords[5] = y3 >> shift;
        this.polyCoords[6] = x4 >> shift;
        this.polyCoords[7] = y4 >> shift;
        int lastVertex = 4;
        --lastVertex;
        // Edges 1-2, 2-3 and 3-4 are traced here; the closing edge 4-1 is traced after the height
        // check. The fourth vertex's y joins the range separately.
        for (int i = 0; i < lastVertex; ++i) {
            final int base = i * 2;
            final int vertexX = this.polyCoords[base];
            final int vertexY = this.polyCoords[base + 1];
            if (vertexY < minY) {
                minY = vertexY;
            }
            if (vertexY > maxY) {
                maxY = vertexY;
            }
            this.rasterLine(vertexX, vertexY, this.polyCoords[base + 2], this.polyCoords[base + 3]);
        }
        final int lastX = this.polyCoords[lastVertex * 2];
        final int lastY = this.polyCoords[lastVertex * 2 + 1];
        if (lastY < minY) {
            minY = lastY;
        }
        if (lastY > maxY) {
            maxY = lastY;
        }
        // A shape with no height is skipped.
        if (maxY <= minY) {
            return;
        }
        // The clip is saved only for a shape that is drawn, so the early returns leave none.
        this.pushClip();
        this.rasterLine(lastX, lastY, this.polyCoords[0], this.polyCoords[1]);
        if (minY < 0) {
            minY = 0;
        }
        if (maxY > this.viewHeight) {
            maxY = this.viewHeight;
        }
        // For shift 1 a span runs from column 1 to column 0, so column 1 must hold the left edge;
        // for shift 0 it runs from column 0 to column 1. The two modes therefore need opposite
        // vertex orders.
        if (shift == 1) {
            if (outline == 0) {
                for (int j = minY; j <= maxY; ++j) {
                    this.graphics.fillRect(this.spanEdges[j][1] << 1, j << 1, this.spanEdges[j][0] - this.spanEdges[j][1] + 1 << 1, 2);
                }
            }
            else {
                for (int k = minY; k <= maxY; ++k) {
                    this.graphics.drawLine(this.spanEdges[k][1] << 1, k << 1, this.spanEdges[k][0] << 1, k << 1);
                }
            }
        }
        if (shift == 0) {
            for (int l = minY; l <= maxY; ++l) {
                this.graphics.setClip(this.spanEdges[l][0], l, this.spanEdges[l][1] - this.spanEdges[l][0] + 1, 3);
                // randomInt(2) moves the image by 0 or 1 pixel in each direction on each row.
                this.graphics.drawImage(this.bobImages[bob], this.spanEdges[l][0] + this.randomInt(2), l + this.randomInt(2), this.anchorTopLeft);
            }
        }
        this.popClip();
    }
    
    // Walks an edge and stores its x per scanline in spanEdges
    public void rasterLine(final int x1, final int y1, final int x2, final int y2) {
        // Horizontal edges store nothing, since the other edges supply the x values for that row.
        final int viewHeight = this.viewHeight;
        if (y1 == y2) {
            return;
        }
        int dy = y2 - y1;
        int dx = x2 - x1;
        int error = 0;
        int x = x1;
        int direction = 0;
        if (dy < 0) {
            dy = -dy;
        }
        if (dx < 0) {
            dx = -dx;
            direction = -1;
        }
        else {
            direction = 1;
        }
        // Steep edges start the error term at half of dy so that x steps in the middle of each
        // run. Each row adds dx, and when the error passes dy - 1, x steps once for each dy taken
        // off. From (0,0) down to (4,8), rows 0 to 8 get x = 0, 1, 1, 2, 2, 3, 3, 4, 4.
        if (dy > dx) {
            error = dy >> 1;
        }
        final int threshold = dy - 1;
        // An upward edge writes rows y1 down to y2 into column 0, and a downward edge writes rows
        // y1 up to y2 into column 1. The loop ends are clamped at 0 and viewHeight, and only rows
        // 0 to viewHeight are written.
        if (direction == 1) {
            if (y1 > y2) {
                int end = y2 - 1;
                if (end <= 0) {
                    end = 0;
                }
                for (int i = y1; i > end; --i) {
                    if (i <= viewHeight && i >= 0) {
                        this.spanEdges[i][0] = x;
                    }
                    error += dx;
                    if (error > threshold) {
                        do {
                            error -= dy;
                            ++x;
                        } while (error >= dy);
                    }
                }
            }
            else {
                int end = y2 + 1;
                if (end >= viewHeight) {
                    end = viewHeight;
                }
                for (int j = y1; j < end; ++j) {
                    if (j <= viewHeight && j >= 0) {
                        this.spanEdges[j][1] = x;
                    }
                    error += dx;
                    if (error > threshold) {
                        do {
                            error -= dy;
                            ++x;
                        } while (error >= dy);
                    }
                }
            }
        }
        else if (y1 > y2) {
            int end = y2 - 1;
            if (end <= 0) {
                end = 0;
            }
            for (int k = y1; k > end; --k) {
                if (k <= viewHeight && k >= 0) {
                    this.spanEdges[k][0] = x;
                }
                error += dx;
                if (error > threshold) {
                    do {
                        error -= dy;
                        --x;
                    } while (error >= dy);
                }
            }
        }
        else {
            int end = y2 + 1;
            if (end >= viewHeight) {
                end = viewHeight;
            }
            for (int l = y1; l < end; ++l) {
                if (l <= viewHeight && l >= 0) {
                    this.spanEdges[l][1] = x;
                }
                error += dx;
                if (error > threshold) {
                    do {
                        error -= dy;
                        --x;
                    } while (error >= dy);
                }
            }
        }
    }
    
    /**
     * Mode 3 outlines and mode 4 fills a rounded rectangle; other modes draw nothing.
     */
    public void drawRoundShape(final int mode, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        if (!this.canDraw) {
            return;
        }
        if (mode == 3) {
            this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        if (mode == 4) {
            this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }
    
    /**
     * Mode 0 takes width and height as the second end point of a line, and mode 5 as its offset
     * from (x, y). Mode 1 outlines and mode 2 fills a rectangle; under MIDP rules the outline
     * covers one pixel more in each direction than the fill.
     */
    public void drawPrimitive(final int mode, final int x, final int y, final int width, final int height) {
        if (!this.canDraw) {
            return;
        }
        if (mode == 0) {
            this.graphics.drawLine(x, y, width, height);
        }
        if (mode == 1) {
            this.graphics.drawRect(x, y, width, height);
        }
        if (mode == 2) {
            this.graphics.fillRect(x, y, width, height);
        }
        if (mode == 5) {
            this.graphics.drawLine(x, y, x + width, y + height);
        }
    }
    
    /**
     * Counts a resource's length by reading it to the end through a fresh buffer, since the stream
     * reports no size. The path is lower-cased, and a missing resource or a read error gives 0.
     * The stream is closed afterwards, so a caller that wants the data must open it again.
     */
    public int countResourceBytes(final String path) {
        int read = -2;
        int total = 0;
        this.buffer = null;
        this.resourceStream = null;
        System.gc();
        this.buffer = new byte[this.bufferSize];
        this.resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
        if (this.resourceStream == null) {
            return 0;
        }
        try {
            // The loop ends on -1 or on a read of 0 bytes.
            while (((read != -1 ? 1 : 0) & (read != 0 ? 1 : 0)) != 0) {
                read = this.resourceStream.read(this.buffer);
                if (read != -1) {
                    total += read;
                }
            }
            this.resourceStream.close();
            return total;
        }
        catch (IOException ex) {
            this.resourceStream = null;
            return 0;
        }
    }
    
    /**
     * Checks only that the lower-cased resource exists. The stream stays open in resourceStream,
     * and a new buffer is allocated.
     */
    public boolean openResource(final String path) {
        this.buffer = null;
        this.resourceStream = null;
        System.gc();
        this.buffer = new byte[this.bufferSize];
        this.resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
        return this.resourceStream != null;
    }
    
    /**
     * Builds the standard reflected CRC-32 table used for PNG chunk checksums, one entry per byte
     * value, by eight shift-and-xor steps each.
     */
    private void initCrcTable() {
        for (int i = 0; i < 256; ++i) {
            long crc = i;
            for (int j = 0; j < 8; ++j) {
                if ((crc & 0x1L) != 0x0L) {
                    crc = (0xEDB88320L ^ crc >> 1);
                }
                else {
                    crc >>= 1;
                }
            }
            BasketballCanvas.crcTable[i] = crc;
        }
        this.crcReady = true;
    }
    
    /**
     * Folds bytes start to end - 1 into a running CRC with one table lookup per byte. The & 0xFF
     * keeps only the low byte, so sign extension of data[i] has no effect.
     */
    private long updateCrc(final long crc, final byte[] data, final int start, final int end) {
        long value = crc;
        if (!this.crcReady) {
            this.initCrcTable();
        }
        for (int i = start; i < end; ++i) {
            value = (BasketballCanvas.crcTable[(int)((value ^ data[i]) & 0xFFL)] ^ value >> 8);
        }
        return value;
    }
    
    /**
     * Standard CRC-32 framing: start from all ones and invert the result.
     */
    private long computeCrc(final byte[] data, final int start, final int end) {
        return this.updateCrc(4294967295L, data, start, end) ^ 0xFFFFFFFFL;
    }
    
    // Replaces the PLTE chunk of a PNG with the given palette and rewrites the chunk CRC
    public Image createPaletteImage(final String path, final byte[] palette) {
        byte[] data = null;
        int length = 0;
        // Data comes from a plain resource when openResource finds one, otherwise from the
        // archive; if neither has it, null is returned.
        if (!this.openResource(path)) {
            data = this.readFromArchive(path);
            if (data == null) {
                return null;
            }
            length = data.length;
        }
        else {
            // openResource only tells that the resource is there; its stream is not read.
            try {
                this.resourceStream.close();
            }
            catch (IOException ex) {}
            // The size is counted in a separate pass, then the resource is opened again and read
            // in full into an array of that size.
            length = this.getResourceSize(path);
            if (length == -1) {
                return null;
            }
            final DataInputStream stream = new DataInputStream(this.resourceClass.getResourceAsStream(path));
            data = new byte[length];
            try {
                stream.readFully(data);
                stream.close();
            }
            catch (Exception ex) {
                try {
                    stream.close();
                }
                catch (Exception ex2) {}
                System.out.println("Error Creating Image:");
                System.out.println(ex.getMessage());
                return null;
            }
        }
        // Scans for the chunk type bytes 80, 76, 84, 69, the ASCII letters PLTE. On every step
        // colorCount is recomputed from the two bytes before the current position, so at the P it
        // holds the low 16 bits of the chunk length divided by 3. When the loop stops, i points at
        // the first palette byte.
        int matched = 0;
        int colorCount = 0;
        int i;
        for (i = 0; i < data.length && matched < 4; ++i) {
            if (i > 1) {
                colorCount = ((data[i - 1] & 0xFF) + ((data[i - 2] & 0xFF) << 8)) / 3;
            }
            if (data[i] == 80) {
                ++matched;
                ++i;
                if (data[i] == 76) {
                    ++matched;
                    ++i;
                    if (data[i] == 84) {
                        ++matched;
                        ++i;
                        if (data[i] == 69) {
                            ++matched;
                        }
                    }
                }
            }
        }
        final int chunkData = i;
        if (matched < 4) {
            System.out.println(new StringBuffer().append("Error, file ").append(path).append(" doesn't contain a palette!").toString());
        }
        else {
            // Copies at most palette.length / 3 colours and no more than the chunk holds: a
            // 16-colour chunk of length 48 gets the first 48 bytes of palette.
            for (int entry = 0; entry < palette.length && entry / 3 < colorCount; entry += 3) {
                data[i] = palette[entry];
                ++i;
                data[i] = palette[entry + 1];
                ++i;
                data[i] = palette[entry + 2];
                ++i;
            }
        }
        // The CRC covers the 4 type bytes and the colorCount * 3 data bytes, as PNG requires, and
        // is stored big-endian right after the data.
        final long crc = this.computeCrc(data, chunkData - 4, chunkData + colorCount * 3);
        final int crcPos = chunkData + colorCount * 3;
        data[crcPos] = (byte)((crc & ~0xFFFFFFL) >> 24);
        data[crcPos + 1] = (byte)((crc & 0xFF0000L) >> 16);
        data[crcPos + 2] = (byte)((crc & 0xFF00L) >> 8);
        data[crcPos + 3] = (byte)(crc & 0xFFL);
        Image image;
        try {
            // Decodes the first length bytes, and any decoding error gives null.
            image = Image.createImage(data, 0, length);
        }
        catch (Exception ex3) {
            return null;
        }
        System.gc();
        return image;
    }
    
    /**
     * Finds a resource's length by reading it in 4096-byte chunks. Returns -1 if reading fails,
     * including when the resource is missing and the wrapped stream is null.
     */
    public int getResourceSize(final String path) {
        DataInputStream stream = new DataInputStream(this.resourceClass.getResourceAsStream(path));
        int total = 0;
        final byte[] chunk = new byte[4096];
        try {
            int read;
            while ((read = stream.read(chunk)) > 0) {
                total += read;
            }
            stream.close();
            stream = null;
            return total;
        }
        catch (Exception ex) {
            try {
                stream.close();
                stream = null;
            }
            catch (Exception ex2) {}
            return -1;
        }
    }
    
    /**
     * Stores the recoloured image in the slot and returns it, or null when it could not be built.
     */
    public Image loadPaletteBob(final int index, final String path, final byte[] palette) {
        this.bobImages[index] = this.createPaletteImage(path, palette);
        return this.bobImages[index];
    }
    
    /**
     * Opens path for readByte and readLine. The resource is first counted by countResourceBytes to set
     * fileSize, then reopened, so reading starts at the first byte. An empty or missing resource
     * returns false.
     */
    public boolean openResourceStream(final String path) {
        this.endOfStream = false;
        this.lineCount = 0;
        this.markPos = 0;
        this.bufferEnd = 0;
        this.readPos = 0;
        this.bufferBase = 0;
        this.resourceStream = null;
        this.fileSize = this.countResourceBytes(path.toLowerCase());
        if (this.fileSize == 0) {
            return false;
        }
        this.resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
        if (this.resourceStream == null) {
            return false;
        }
        this.buffer = null;
        this.buffer = new byte[this.bufferSize];
        if (this.resourceStream == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Closes the text stream, resets every reader position and drops the buffer. A new stream must
     * be opened before reading again.
     */
    public void closeResource() {
        try {
            this.resourceStream.close();
            this.endOfStream = false;
        }
        catch (IOException ex) {}
        this.endOfStream = false;
        this.buffer = null;
        this.lineCount = 0;
        this.markPos = 0;
        this.readPos = 0;
        this.bufferEnd = 0;
        this.bufferBase = 0;
        System.gc();
    }
    
    /**
     * Returns the next byte of the text stream, refilling buffer from the stream when readPos
     * passes the bytes loaded so far. Bytes are sign-extended, so 0xFF comes back as -1, the same
     * value as end of stream. After a read error it returns 0.
     */
    public int readByte() {
        int read = 0;
        ++this.readPos;
        if (this.readPos > this.bufferEnd) {
            read = 0;
            try {
                read = this.resourceStream.read(this.buffer);
                if (((read == -1 ? 1 : 0) | (read == 0 ? 1 : 0)) != 0) {
                    return -1;
                }
            }
            catch (Exception ex) {
                return 0;
            }
            // The new fill is placed bufferSize past the old end, which the index below undoes.
            this.bufferBase = this.bufferEnd + this.bufferSize;
            this.bufferEnd += read;
        }
        // Maps the 1-based readPos into the current fill, which starts after the bytes of the
        // fills before it, however full each one was. With bufferSize 1024, position 1 reads
        // buffer[0]. After a first fill of 1024 (bufferBase 2048), position 1025 reads 1025 -
        // 2048 + 1023 = 0 as well.
        return this.buffer[this.readPos - this.bufferBase + this.bufferSize - 1];
    }
    
    /**
     * Reads one line of up to 512 bytes, stopping at CR, LF, end of stream or a returned 0, the
     * last two also setting endOfStream. The byte after the terminator is read and dropped, so
     * lines are expected to end in a two-byte CR LF pair. Bytes become text in the platform
     * default encoding.
     */
    public String readLine() {
        final byte[] line = new byte[512];
        int length = 0;
        char c = '\0';
        int value = -2;
        while (c != '\n' && c != '\r' && value != -1 && value != 0) {
            value = this.readByte();
            if (((value == -1 ? 1 : 0) | (value == 0 ? 1 : 0)) != 0) {
                this.endOfStream = true;
            }
            c = (char)(byte)value;
            if (c != '\n' && c != '\r' && value != -1 && value != 0) {
                line[length] = (byte)value;
                ++length;
            }
        }
        this.readByte();
        return new String(line, 0, length);
    }
    
    /**
     * Returns field number field (counting from 1) of text, split at separator. -1 returns the
     * whole text, and a missing field gives "". In "12 34 56", field 2 ends at the second space
     * and gives "34", and field 3 runs to the last character and gives "56".
     */
    public String getField(final String text, final int field, final char separator) {
        int count = 0;
        int unusedIndex = 0;
        int start = 0;
        if (field == -1) {
            return text;
        }
        for (int i = 0; i < text.length(); ++i) {
            if (((text.charAt(i) == separator ? 1 : 0) | (i == text.length() - 1 ? 1 : 0)) != 0) {
                if (field == ++count) {
                    if (i == text.length() - 1) {
                        return text.substring(start, i + 1);
                    }
                    return text.substring(start, i);
                }
                else {
                    start = i + 1;
                }
            }
        }
        return "";
    }
    
    public int getTextWidth(final String text) {
        return this.font.stringWidth(text);
    }
    
    public int getFontHeight() {
        return this.font.getHeight();
    }
    
    /**
     * Saves the current clip at clipDepth. The depth is capped at clipStackSize, so once the cap
     * is reached each further push rewrites slot 5. Every push must be matched by a popClip.
     */
    public void pushClip() {
        this.clipStackX[this.clipDepth] = this.graphics.getClipX();
        this.clipStackY[this.clipDepth] = this.graphics.getClipY();
        this.clipStackW[this.clipDepth] = this.graphics.getClipWidth();
        this.clipStackH[this.clipDepth] = this.graphics.getClipHeight();
        ++this.clipDepth;
        if (this.clipDepth > this.clipStackSize) {
            this.clipDepth = this.clipStackSize;
        }
    }
    
    /**
     * Restores the clip saved at the new depth. A pop on an empty stack restores slot 0.
     */
    public void popClip() {
        --this.clipDepth;
        if (this.clipDepth < 0) {
            this.clipDepth = 0;
        }
        this.graphics.setClip(this.clipStackX[this.clipDepth], this.clipStackY[this.clipDepth], this.clipStackW[this.clipDepth], this.clipStackH[this.clipDepth]);
    }
    
    /**
     * Packs the components as 0xRRGGBB for Graphics.setColor(int): 255, 158, 0 gives 0xFF9E00.
     */
    public int packColor(final int red, final int green, final int blue) {
        return blue + (green << 8) + (red << 8 << 8);
    }
    
    /**
     * Fills the interface strings that other code reads by index; texts[22] is the footer of
     * runTextScreen.
     */
    public void initStrings() {
        this.texts[0] = "";
        this.texts[1] = "克里夫兰骑士";
        this.texts[2] = "奥拉多魔术";
        this.texts[3] = "凯尔特人";
        this.texts[4] = "老鹰";
        this.texts[5] = "雄鹿";
        this.texts[6] = "热火";
        this.texts[7] = "山猫";
        this.texts[8] = "多伦多猛龙";
        this.texts[9] = "洛杉矶湖人";
        this.texts[10] = "达拉斯小牛";
        this.texts[11] = "掘金";
        this.texts[12] = "犹他爵士";
        this.texts[13] = "太阳";
        this.texts[14] = "马刺";
        this.texts[15] = "雷霆";
        this.texts[16] = "休斯顿火箭";
        this.texts[17] = "友谊赛";
        this.texts[18] = "季后赛";
        this.texts[19] = "编队";
        this.texts[20] = "退出";
        this.texts[21] = "选择";
        this.texts[22] = "后退";
        this.texts[23] = "客队";
        this.texts[24] = "主队";
        this.texts[25] = "玩家";
        this.texts[26] = "电脑";
        this.texts[27] = "每节时间";
        this.texts[28] = "难度";
        this.texts[29] = "加时赛";
        this.texts[30] = "罚球";
        this.texts[31] = "队服";
        this.texts[32] = "设置";
        this.texts[33] = "是";
        this.texts[34] = "否";
        this.texts[35] = "编队";
        this.texts[36] = "载入…";
        this.texts[37] = "确定";
        this.texts[38] = "换人";
        this.texts[39] = "开始比赛";
        this.texts[40] = "";
        this.texts[41] = "";
        this.texts[42] = "";
        this.texts[43] = "";
        this.texts[44] = "主菜单";
        this.texts[45] = "分区";
        this.texts[46] = "默认";
        this.texts[47] = "个性化";
        this.texts[48] = "随机";
        this.texts[49] = "选队";
        this.texts[50] = "确认";
        this.texts[51] = "第一轮";
        this.texts[52] = "分区";
        this.texts[53] = "开赛";
        this.texts[54] = "结束赛事";
        this.texts[55] = "比赛结果";
        this.texts[56] = "载入";
        this.texts[57] = "失败！";
        this.texts[58] = "你";
        this.texts[59] = "夺冠了！";
        this.texts[60] = "命名";
        this.texts[61] = "对";
        this.texts[62] = "半决赛";
        this.texts[63] = "决赛";
        this.texts[64] = "美国职业篮球赛";
        this.texts[65] = "选项";
        this.texts[66] = "帮助";
        this.texts[67] = "关于";
        this.texts[68] = "按键设置";
        this.texts[69] = "上";
        this.texts[70] = "下";
        this.texts[71] = "左";
        this.texts[72] = "右";
        this.texts[73] = "行动";
        this.texts[74] = "行动 2";
        this.texts[75] = "音效：";
        this.texts[76] = "载入季后赛";
        this.texts[77] = "保存季后赛";
        this.texts[78] = "覆盖吗？";
        this.texts[79] = "新季后赛";
        this.texts[80] = "已存档";
        this.texts[81] = "空白档";
        this.texts[82] = "保存中…";
        this.texts[83] = "载入中…";
        this.texts[84] = "(84)";
        this.texts[85] = "分区";
        this.texts[86] = "加时";
        this.texts[87] = "伤员";
        this.texts[88] = "";
        this.texts[89] = "";
        this.texts[90] = "";
        this.texts[91] = "犯规！";
        this.texts[92] = "罚球！";
        this.texts[93] = "命中！";
        this.texts[94] = "";
        this.texts[95] = "";
        this.texts[96] = "";
        this.texts[97] = "本节结束！";
        this.texts[98] = "比赛结束！";
        this.texts[99] = "";
        this.texts[100] = "加时赛！";
        this.texts[101] = "";
    }
    
    public int signum(final long value) {
        if (value < 0L) {
            return -1;
        }
        if (value > 0L) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Scales the magnitude of a random int to 0..range. With range 2 the result is 0 or 1, and it
     * is 2 only when nextInt returns Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public int randomInt(final int range) {
        final long max = 2147483647L;
        long value = this.random.nextInt();
        if (value < 0L) {
            value = -value;
        }
        return (int)(range * value / max);
    }
    
    /**
     * Replaces slot index with the resource at the lower-cased path, releasing the previous Sound
     * first. The size comes from countResourceBytes, and the data is read in full. soundPriorities[index]
     * is set to index, which makes the slot number the playback priority.
     */
    public void loadSound(final int index, final String path, final int type) {
        this.resourceStream = null;
        if (this.sounds[index] != null) {
            this.sounds[index].release();
            this.sounds[index] = null;
        }
        // The resource is counted first so buffer can be sized exactly for readFully, which
        // replaces the shared read buffer. Any failure leaves the slot empty.
        final int size = this.countResourceBytes(path.toLowerCase());
        this.buffer = null;
        this.buffer = new byte[size];
        try {
            this.resourceStream = this.getClass().getResourceAsStream(path.toLowerCase());
            new DataInputStream(this.resourceStream).readFully(this.buffer);
            this.resourceStream.close();
            this.soundPriorities[index] = index;
            this.sounds[index] = new Sound(this.buffer, type);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reports whether the slot's state is 0, which playSound and stopSound also treat as playing.
     * An empty slot gives false.
     */
    public boolean isSoundPlaying(final int index) {
        if (this.sounds[index] != null) {
            return this.sounds[index].getState() == 0;
        }
        return false;
    }
    
    /**
     * If the slot was playing, playingSound is cleared whichever slot it named.
     */
    public void stopSound(final int index) {
        if (this.sounds[index] != null) {
            if (this.isSoundPlaying(index)) {
                this.playingSound = 0;
            }
            this.sounds[index].stop();
        }
    }
    
    /**
     * Starts slot index with the given loop count unless sound is off or a higher-priority slot is
     * still playing. Priorities equal slot numbers, so with slot 5 playing a request for slot 3 is
     * refused, while a request for slot 7 stops slot 5 and starts. Slot 0 never blocks another,
     * since playingSound 0 means none. A sound already playing is stopped and restarted.
     */
    public boolean playSound(final int index, final int volume, final int channel, final int loops) {
        if (this.sounds[index] == null) {
            return false;
        }
        if (this.soundEnabled == 0) {
            this.stopSound(index);
            return false;
        }
        if (this.playingSound > 0 && this.playingSound != index && this.sounds[this.playingSound].getState() == 0) {
            if (this.soundPriorities[this.playingSound] > this.soundPriorities[index]) {
                return false;
            }
            this.sounds[this.playingSound].stop();
            this.playingSound = 0;
        }
        try {
            if (this.sounds[index] != null && this.sounds[index].getState() == 0) {
                this.sounds[index].stop();
            }
            this.sounds[index].play(loops);
            this.playingSound = index;
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Opens the store, creating it if absent. On failure recordStore keeps its previous value.
     */
    public void openRecordStore(final String name) {
        try {
            this.recordStore = RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Appends the text as a new record in the platform default encoding; errors are ignored.
     */
    public void addRecord(final String text) {
        byte[] bytes = null;
        bytes = new byte[text.length()];
        bytes = text.getBytes();
        try {
            this.recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Overwrites record recordId. Returns false if the store rejects the write or was never
     * opened.
     */
    public boolean setRecord(final String text, final int recordId) {
        byte[] bytes = null;
        bytes = new byte[text.length()];
        bytes = text.getBytes();
        try {
            this.recordStore.setRecord(recordId, bytes, 0, bytes.length);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Rebuilds the text one byte per char by a plain cast. The result equals the text given to
     * addRecord only when every character was stored as a single byte below 0x80. Any failure
     * returns the four-letter string "null".
     */
    public String getRecordText(final int recordId) {
        String text = "";
        byte[] record = null;
        record = new byte[150];
        try {
            record = this.recordStore.getRecord(recordId);
            for (int i = 0; i < record.length; ++i) {
                text = new StringBuffer().append(text).append((char)record[i]).toString();
            }
            return text;
        }
        catch (Exception ex) {
            return "null";
        }
    }
    
    /**
     * Deletes the named store; errors are ignored.
     */
    public void deleteRecordStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Closes the store; errors, including a store that was never opened, are ignored.
     */
    public void closeRecordStore() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    static {
        BasketballCanvas.lastKey = 0;
        // The CRC table array exists before any instance is created, and the first updateCrc call
        // of each instance fills its entries.
        BasketballCanvas.crcTable = new long[256];
    }
}
