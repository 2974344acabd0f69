import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen for a MIDP app. It implements Runnable, so an instance can be given to a Thread to run
 * its own loop alongside the paint and key callbacks of Canvas.
 */
public final class EquipmentCanvas extends Canvas implements Runnable {
    private Image backgroundImage;
    private Image frameImage;
    private Image cursorImage;
    private Image arrowImage;
    private Image panelImage;
    private Image buttonImage;
    private Image iconImage;
    private Image fontImage;
    private Image titleImage;
    private Image logoImage;
    private Image barImage;
    public Image headerImage;
    public Image footerImage;
    public Image portraitImage;
    public Image itemImage;
    /**
     * Screen and menu indices are bytes and hold -128..127. A compound increment past 127 wraps to
     * -128 instead of failing, so range checks must allow for negatives.
     */
    private byte screenState;
    private byte nextScreen;
    public byte menuState;
    public byte subMenuState;
    public byte selectedRow;
    public byte selectedColumn;
    public byte pageIndex;
    public byte pageCount;
    public byte tabIndex;
    public byte tabCount;
    public byte dialogState;
    public byte dialogOption;
    /**
     * Static state is shared by every instance. It survives creating a new canvas, so it is not
     * reset unless it is assigned explicitly.
     */
    public static byte gameState;
    public static byte previousState;
    /**
     * mapWidth and mapHeight are bytes, so a map dimension above 127 cannot be recorded even if
     * mapData is larger.
     */
    public byte[][] mapData;
    private boolean paused;
    public byte mapWidth;
    public byte mapHeight;
    public byte viewColumn;
    public byte viewRow;
    public Actor[] actors;
    /**
     * Live count of actors. It may be less than actors.length, so loops should stop at this count,
     * not at the array length.
     */
    public byte actorCount;
    public byte activeActor;
    public byte[][] itemGrid;
    public Goods[][] goodsTable;
    public String[] menuItems;
    public byte menuItemCount;
    public String[] messages;
    public byte messageIndex;
    public byte messageCount;
    public short[][] positions;
    public byte positionCount;
    public short[] values;
    /**
     * Static like gameState, so the scene list and sceneIndex outlive any single canvas.
     */
    public static Scene[] scenes;
    public static byte sceneIndex;
    public byte[] flags;
    private short menuX;
    private short menuHeight;
    public boolean redrawNeeded;
    public byte selectionIndex;
    private String[] descriptionLines;
    private String[] helpStrings;
    public String[] helpLines;
    private byte bossPhase;
    private short leftX;
    private short rightX;
    public int textColor;
    public static byte currentPlayer;
    public byte ammo;
    public byte shield;
    public byte actionMode;
    public String[] labels2;
    public static byte cursorX;
    public static byte bonusMultiplier;
    public static byte columns;
    public static byte cursorRow;
    public static boolean atEnd;
    public boolean dataLoaded;
    /**
     * Short counters top out at 32767; one more increment wraps negative.
     */
    public static short equipCount;
    public static short goodsCount;
    public static short extraCount;
    public byte lastSelected;
    public short distanceTravelled;
    public static byte difficultyBonus;
    public static byte checkpoint;
    public byte buyResult;
    public byte activePanel;
    public static byte lastKey;
    public static byte bossHealth;
    public static byte bossAttack;
    public static byte[] materialCounts;
    public static byte[] furnaceSlots;
    public static Goods currentCharacter;
    public static short[] resultCodes;
    public static Goods[] equipList;
    public static byte cheatCode;
    public short cropX;
    public short cropY;
    public short cropWidth;
    public short cropHeight;
    public static short scrollOffset;
    public static boolean soundOn;
    public static boolean questItemUse;
    public static boolean fullscreen;
    public static boolean advancedDrop;
    public static boolean newSkillShown;
    public short animFrame2;
    public short dragY2;
    public short hoverX;
    public short hoverY;
    public short pressX;
    public short pressY;
    public byte gravity;
    public byte jumpForce;
    public static byte rowCount;
    public static byte maxSpeed;
    public static byte listMode;
    public short boundsLeft;
    public short boundsTop;
    public short boundsRight;
    public short boundsBottom;
    public short gridX;
    public short gridTopY;
    public static byte lifeCount;
    public static byte coinCount;
    public byte keyCount;
    public Image iconSheet;
    public String[] equipInfo;
    public boolean descLoaded;
    public short cellSize;
    public short slotY1;
    public short leftOffset;
    public short fadeLevel;
    public short flashTimer;
    public short contentY;
    public short labelInset;
    public short shakeDuration;
    public static byte cursorIndex;
    public Image gameOverImage;
    public short panelOffsetX;
    public short panelOffsetY;
    public short panelOffsetX2;
    public short panelOffsetY2;
    public short panelOffsetX3;
    public short panelOffsetY3;
    public short arrowGap;
    public short pathFlags;
    public static byte lastKey2;
    public static byte animFrame;
    public static byte animTimer;
    public static byte animSpeed;
    public static byte animLimit;
    public short titleY;
    public short dragX;
    public short dragY;
    public short releaseX;
    public short buttonY;
    public short rowsHeight;
    public short footerY;
    public static byte menuIndex;
    public static String[] wrappedLines;
    public static int counter;
    public static byte flag;
    public static boolean debugMode;
    private static String[] stringPool;
    private static byte[] data;
    /**
     * Explicit 0 matches the default value for an int field.
     */
    private int callCount = 0;
    private int frameCount;
    private long lastFrameTime;
    private static long startTime;
    private static MIDlet midlet;
    private Image bufferImage;
    /**
     * Starts at 2, not the default 0, so code that tests the stage sees 2 before anything assigns
     * it.
     */
    private byte loadStage = 2;
    /**
     * One entry per possible byte value. An index taken as (b & 0xFF) always fits, but a raw
     * negative byte does not.
     */
    private final byte[] byteTable = new byte[256];
    private int posX;
    private int posY;
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;
    private int stepSize;
    private long elapsedTime;
    private int readPosition;
    private byte[] readBuffer;
    private int[] pixelData;
    private static int instanceCount;
    private static int guardInt0 = -779149751;
    private static long guardLong1 = 993553946;
    private static int guardInt2 = 319493435;
    private static long guardLong3 = 2048767013;
    private static int guardInt4 = 2048767013;
    private static long guardLong5 = 1294978629;
    private static int guardInt6 = -126576825;
    private static long guardLong7 = 19548;
    private static int guardInt8 = 1503223767;
    private static long guardLong9 = -624049017;
    private static int guardInt10 = 1907421859;
    private static long guardLong11 = 466668252;
    private static int guardInt12 = -779149751;
    private static long guardLong13 = 1333439271;
    private static int guardInt14 = 1429731422;
    private static long guardLong15 = 466668252;
    private static int guardInt16 = -353283240;
    private static long guardLong17 = 19548;
    private static int guardInt18 = 1907421859;
    private static long guardLong19 = 1488625294;
}
