/*
 * Draws and runs a full-screen game menu on a MIDP Canvas. It covers the party and its button row,
 * attribute points, skills, the bag, equipment, the system and save pages, shops, the forge
 * screens for upgrading, inlaying and dismantling, and the task list. The stage opens it with
 * openMenu or openAt, forwards key codes to handleKey and calls paintScreen every frame. handleKey
 * moves cursors and changes screenState; applyState then loads the data and resets the cursors of
 * the new state, and each draw method reads that shared state and rewrites its own layout fields
 * for the screen width. Most cursors, counts and scroll positions are static, so they are shared
 * with other classes and outlive one canvas. The constructor that takes a MIDlet is a separate
 * splash path: it decrypts and checks the payload held in data with RC4 and SHA-1, shows the image
 * it carries for a fixed number of frames on its own thread, and then hands control to Main.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable serves only the splash path: start2 runs run on a new thread, and the menu path never
 * starts a thread of its own.
 */
public final class EquipmentCanvas extends Canvas implements Runnable {
    /**
     * Splash picture decoded from the decrypted payload by loadAssets; paint draws it centred only
     * while sessionId is still below 1.
     */
    private Image backgroundImage;
    /**
     * Digit strip for every white number on the menu screens; TextUtil.drawNumber cuts it into 6
     * by 7 px digit cells.
     */
    private Image whiteDigitsImage;          // white_number_s.gf
    /**
     * 23 by 12 px button frames for the narrow button row, which shows four buttons at a time
     * across the top.
     */
    private Image narrowButtonsImage;         // piandao.gf
    /**
     * Label drawn beside the stats[32] counter on the skill screen; loadWordImages loads it once
     * and keeps it.
     */
    public Image skillPointLabelImage;           // jnd.gf
    private Image panelImage;
    /**
     * Frames of the selected button in the wide bottom row; drawMenuButtons draws the frame for
     * selectedButton - 1 over the normal button.
     */
    private Image buttonImage;         // wupin02.gf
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
     * Picks the screen: applyState loads data for it and paintScreen draws it. The values in use
     * are 1, 2, 3, 4, 6, 7, 8, 9, 10, 13 to 18 and 19, and stateTransitions links them.
     */
    public byte screenState;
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
    * Frames the save toast stays on screen; handleKey sets it to 30 after a save and drawSaveDone
    * counts it down.
    */
   public byte saveToastFrames;
    public static byte previousState;
    /**
     * mapWidth is a byte, so a map dimension above 127 cannot be recorded even if mapData is
     * larger.
     */
    public byte[][] mapData;
    private boolean paused;
    public byte mapWidth;
    public byte visibleButtonCursor;
    public byte viewColumn;
    public byte viewRow;
    public byte actorCount;
    public byte activeActor;
    /**
     * Equipment objects a slot can take, one row per bag row; buildEquipTables fills it in step
     * with equipCandidateIds, so the same index names the same piece in both.
     */
    public Goods[][] equipCandidates;
    public Goods[][] goodsTable;
    public String[] menuItems;
    public byte menuItemCount;
    public String[] messages;
    public byte messageIndex;
    public byte messageCount;
    /**
     * Not read by the code shown here; the menu uses equipCandidates and shopRows instead for its
     * lists.
     */
    public short[][] positions;
    public byte positionCount;
    public short[] values;
    /**
     * Static, so sceneIndex outlives any single canvas.
     */
    public static byte sceneIndex;
    public byte[] flags;
    private short menuY;
    private short menuHeight;
    /**
     * Not read by the drawing code shown; paintScreen repaints the whole screen each frame
     * whatever its value.
     */
    public boolean redrawNeeded;
    public byte selectionIndex;
    private String[] staffLines;
    private String[] versionLines;
    public String[] helpLines;
    /**
     * Vertical pitch between character panels: 54 px on screens 176 or wider, 46 below.
     * paintScreen case 1 stores it and case 7 reuses the last stored value for panels and cursor
     * arrows.
     */
    private byte panelPitch;
    /**
     * Recomputed by applyState on every state change from the width of four "字" glyphs, so they
     * follow the current font.
     */
    private short leftX;
    private short rightX;
    /**
     * Colour set before some labels are drawn; it stays 0 from the constructor unless other code
     * changes it.
     */
    public int textColor;
    /**
     * Focused slot of the bag grid, as one global index over goods, then equipment, then
     * materials; static so handleKey, moveLeft, moveRight and the paint code share it.
     */
    public static byte bagCursor;
    /**
     * Highlighted attribute row on the attribute tab, 0 to 3; handleKey keeps it in that range
     * with scroll.
     */
    public byte attributeRow;
    public byte unusedByte1;
    public byte actionMode;
    public String[] taskTexts;
    /**
     * Reset to 0 by applyState when the bag opens.
     */
    public static byte cursorX;
    /**
     * Task screen step: 0 lists the tasks, 1 shows the whole text of the task at taskCursor.
     */
    public static byte taskViewMode;
   /**
    * Columns of the bag grid: 6 from the constructor, 8 once drawBagScreen runs on a screen at
    * least 240 wide.
    */
   public static byte gridColumns;
    /**
     * First visible entry, shared by the bag grid (the top-left slot) and the task list (the top
     * row); each screen resets it on entry.
     */
    public static byte firstShownEntry;
    /**
     * Set when the bag window scrolls down onto the row that holds the last entry; moveLeft clears
     * it when the window scrolls back up.
     */
    public static boolean atEnd;
    public boolean dataLoaded;
    /**
     * Bag section sizes: goods, then equipment pieces, then material stacks. countBagEntries,
     * equipSelected and drawBagScreen's first paint recompute them, and the grid indexes depend on
     * all three.
     */
    public static short equipCount;
    public static short goodsCount;
    public static short extraCount;
    /**
     * Member whose skills were last loaded; case 3 of paintScreen compares it with selectedMember
     * to refresh the item cache only after a change.
     */
    public byte lastSelected;
    /**
     * Pixel offset of the help text, always 0 or a negative multiple of the font height, one step
     * per line scrolled.
     */
    public short helpScrollY;
    /**
     * Index in equipList of the first of the three visible forge boxes; equipCursor is relative to
     * it.
     */
    public static byte firstShownEquip;
    /**
     * Index of the first visible material in the forge's material row; materialCursor is relative
     * to it.
     */
    public static byte materialOffset;
    /**
     * Outcome of buyGoods: 1 when the purchase went through, 2 when it was refused; handleKey
     * turns a 2 into the refusal prompt.
     */
    public byte buyResult;
    /**
     * Forge panel with the cursor: 0 equipment, 1 materials, 2 chosen material slots.
     */
    public byte activePanel;
    /**
     * Cursor in the equipment row (0 to 2), the material row and the chosen slots of the forge
     * screens.
     */
    public static byte equipCursor;
    public static byte materialCursor;
    public static byte chosenSlotCursor;
    /**
     * Up to three material codes picked for the forge, each kind * 10 + level, with 0 for an empty
     * slot; openAt allocates a fresh array each time a screen opens.
     */
    public static byte[] chosenMaterials;
    public static byte[] furnaceSlots;
    /**
     * Not assigned by the code shown here.
     */
    public static Goods currentCharacter;
    /**
     * Result returned by Goods.removeInlays or Goods.enhanceOrInlay; only element 0 is read, and
     * -2, -1, 0 and 1 each select a message.
     */
    public static short[] resultCodes;
    /**
     * Forge candidates built by buildEquipList; null, not empty, when nothing qualifies, which the
     * draw methods test to show their notices.
     */
    public static Goods[] equipList;
    /**
     * 1 to 5, set by openAt from the state number; it tells buildEquipList which bag rows to
     * gather.
     */
    public static byte forgeKind;
    /**
     * Offsets of the stat bars inside a character panel; drawCharacterPanel rewrites them for each
     * screen width.
     */
    public short barOffsetX;
    public short barOffsetY;
    public short cropWidth;
    public short cropHeight;
    public static short scrollOffset;
   /**
    * Notice flags shown on the bag's tab 7 message; set by code not shown here.
    */
   public static boolean cannotUse;
   public static boolean questNoUse;
   public static boolean questNoDrop;
   public static boolean advancedNoDrop;
   /**
    * Besides its notice, this flag hides the bag cursor highlight while it is set.
    */
   public static boolean newSkillLearned;
    public short moneyLabelShiftX;
    public short dragY2;
    public short hoverX;
    public short hoverY;
    public short pressX;
    public short pressY;
    public byte unusedByte2;
    public byte unusedByte3;
    public static byte rowCount;
    public static byte unusedStaticByte;
    /**
     * Which of the two skill lists holds the cursor: 1 uses skillCursor1, 2 uses skillCursor2.
     */
    public static byte listMode;
    public short boundsLeft;
    public short boundsTop;
    public short boundsRight;
    public short boundsBottom;
    public short gridX;
    public short gridTopY;
    /**
     * First candidate shown in the equipment strip; it can be -1, in which case the first box
     * shows the unequip entry.
     */
    public static byte firstShownCandidate;
    /**
     * Selected candidate in equipCandidates[equipSlot]; -1 means taking the worn piece off.
     */
    public static byte candidateCursor;
    /**
     * Number of candidate boxes filled: 5 from the constructor, 3 after paintEquipmentPanel runs
     * on a narrow screen.
     */
    public byte candidatesShown;
    /**
     * 23 by 12 px label frames for attributes and stats; loadWordImages loads it lazily.
     */
    public Image menuWordsImage;            // nemuWords.gf
    /**
     * Two-part description from Goods.buildDescription; the parts are appended in order and shown
     * while descLoaded stays true.
     */
    public String[] equipInfo;
    /**
     * When false, the next paint rebuilds equipInfo; every move and most keys clear it so the text
     * follows the cursor.
     */
    public boolean descLoaded;
    /**
     * Layout offsets of the equipment screen; paintEquipmentPanel rewrites all of them on every
     * paint, so values set elsewhere have no lasting effect.
     */
    public short slotGap;
    public short slotY1;
    public short leftOffset;
    public short statsShiftY;
    public short candidateShiftX;
    public short candidateShiftY;
    public short labelInset;
    public short descTextShiftY;
    public static byte cursorIndex;
    /**
     * Material icon drawn in the forge rows; drawUpgrade loads it only while it is null, drawInlay
     * reloads it each paint.
     */
    public Image materialIconImage;
    /**
     * Panel offsets of the forge screens; each draw method sets them for the screen width and then
     * overrides the Y values for its rows.
     */
    public short panelOffsetX;
    public short panelOffsetY;
    public short panelOffsetX2;
    public short panelOffsetY2;
    public short panelOffsetX3;
    public short panelOffsetY3;
    public short arrowGap;
    public short descBoxShiftY;
    /**
     * Shop rows visible at once: 6 from the constructor, 9 on 240 px screens, and fewer on some of
     * those models.
     */
    public static byte shopRowsShown;
    /**
     * Scroll start of the shop list; shopCursorRow is the cursor's row inside the visible window,
     * so the chosen row is the sum of the two.
     */
    public static byte shopFirstRow;
    public static byte shopCursorRow;
    /**
     * Left edge of the shop icons and top of the shop list; applyState resets them on entering a
     * shop and drawShopPanel changes them on narrow screens.
     */
    public static byte shopIconX;
    public static byte shopListY;
    public short titleY;
    public short dragX;
    public short shopListShiftY;
    public short shopDescInset;
    public short shopDescY;
    public short rowsHeight;
    public short footerY;
    /**
     * Scroll state of drawScrollText, shared by every scrolling text box; resetTextScroll clears
     * it whenever new text is shown.
     */
    public static byte scrollTopLine;
    public static String[] wrappedLines;
    public static int scrollFrames;
    public static byte scrollPixels;
    public static boolean scrolling;
    /**
     * Strings read by loadAssets, paint and the checkIntegrity methods; paint replaces the first
     * 20 entries with decodeString results, one per frame.
     */
    private static String[] strTable;
    /**
     * Payload bytes that loadKey decrypts; loadAssets replaces them with the plain text and then
     * drops them.
     */
    private static byte[] data;
    /**
     * Number of strTable entries paint has decoded so far, capped at 20.
     */
    private int paintCount = 0;
    /**
     * Length of one splash frame in milliseconds; run counts frameDelay per frame toward
     * lastUpdateMillis, so 2048 / 64 gives 32 frames.
     */
    private int frameDelay;
    private long lastUpdateMillis;
    /**
     * Time counted by the splash loop; the checkIntegrity methods subtract it from the hash they
     * compute.
     */
    private static long elapsedMillis;
    private static MIDlet midlet;
    /**
     * Value the first payload byte must have before decryptPayload will accept it.
     */
    private byte flagByte = 2;
    /**
     * RC4 permutation, 256 entries, set up by initRc4Key and stirred by rc4Crypt.
     */
    private final byte[] keyBuffer = new byte[256];
    /**
     * RC4 indexes i and j, kept between rc4Crypt calls so consecutive calls continue the same
     * keystream.
     */
    private int bufferHead, bufferTail;
    /**
     * bufferCount, hashB and hashC hold the first three SHA-1 chaining words.
     */
    private int bufferCount;
    private int hashB, hashC;
    /**
     * cacheSize and cacheCount hold the fourth and fifth SHA-1 chaining words.
     */
    private int cacheSize, cacheCount;
    /**
     * Number of message bits already folded into the state, 512 per block; sha1Finish appends it
     * as the length.
     */
    private long cacheTime;
    /**
     * Bytes waiting in cacheData for a full 64-byte block.
     */
    private int cacheHits;
    /**
     * 64-byte block buffer for SHA-1; sha1Finish sets it to null once the digest is complete.
     */
    private byte[] cacheData;
    /**
     * 80-word SHA-1 message schedule reused by every sha1Block call.
     */
    private int[] cacheIndexes;
    /**
     * Counts completed splash runs. While it is 0, currentMillis returns 0, openResource and
     * currentDisplayable return null, and paint keeps drawing the splash.
     */
    private static int sessionId;
    private static int guardInt0 = -779149751;
    /**
     * Compared by checkIntegrity1 with iCal(strTable[1]) minus elapsedMillis.
     */
    private static long expectedHash1 = 993553946;
    /**
     * Compared by checkIntegrity0 with iCal(strTable[2]) minus elapsedMillis.
     */
    private static int expectedHash2 = 319493435;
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
    /**
     * Compared by checkIntegrity15 with iCal(strTable[15]) minus elapsedMillis.
     */
    private static long expectedHash15 = 466668252;
    private static int guardInt16 = -353283240;
    private static long guardLong17 = 19548;
    private static int guardInt18 = 1907421859;
    private static long guardLong19 = 1488625294;

    // ============ PRIVATE IMAGE / UI FIELDS ============
    private Image redDigitsImage;    // red_number_s.gf
    /**
     * Normal frames of the six wide-row buttons, drawn only while the button row itself is the
     * screen.
     */
    private Image menuButtonsImage;         // wupin01.gf
    /**
     * 12 by 7 px label frames; drawStatLabels uses frames 0 to 3.
     */
    private Image statLabelsImage;       // lv.gf
    /**
     * Frame drawn above, or over, the selected button in both button rows.
     */
    private Image highlightImage;      // info_command_select.gf
    /**
     * Icon of the unequip entry at the head of the candidate strip.
     */
    private Image unequipIcon;        // xiezai.gf
    /**
     * 11 by 7 px arrow shown at the ends of the narrow button row when buttons are hidden on that
     * side.
     */
    private Image arrowImage4;         // arrow.gf
    /**
     * Loaded in both branches of loadImages but only when still null, so it survives a partial
     * reload.
     */
    private Image cursorImage3;        // 云朵光标
    /**
     * 7 by 7 px frames; frame 0 is the plus marker drawn before a positive pending point or stat
     * change.
     */
    private Image addDelImage;         // 加/减按钮

    // ============ PUBLIC IMAGE FIELDS ============
    public Image headerLabelImage;
    /**
     * Label above the unspent-point counter; drawCharacterDetail also loads it if it is still
     * missing.
     */
    public Image attrPointsImage;     // sxd.gf
    /**
     * 25 by 13 px frames labelling the forge rows.
     */
    public Image weaponWordsImage;          // weaponWords

    // ============ BYTE FIELDS ============
    private byte selectedButton;
    /**
     * Index of the first button shown in the narrow row, 0 to 2; selectedButton is
     * firstVisibleButton + visibleButtonCursor.
     */
    public byte firstVisibleButton;
    /**
     * 1 while the button row has focus, 2 inside a screen; drawMenuButtons shows the highlight
     * only at 1.
     */
    public byte focusArea;
    /**
     * Set to 1 when a skill book targets a member who knows its skill; state 19 then prints the
     * notice.
     */
    public byte alreadyLearned;

    /**
     * Party from GameData.getActiveRoles, reloaded by openMenu and openAt; the member index
     * selectedMember points into it.
     */
    public static Player[] partyMembers;
    /**
     * System page: 0 the label list, 1 staff, 2 version, 3 save slots, 4 help.
     */
    public byte systemPage;
    /**
     * 1 item shop, 3 equipment shop, 5 material shop; other values leave shopRows untouched.
     */
    public byte shopType;
    /**
     * 0 shows the forge description, 1 shows the result message until back is pressed.
     */
    public byte forgeResultShown;
    /**
     * Index into partyMembers of the character shown; static so the paint and key code share it.
     */
    public static byte selectedMember;
    /**
     * Step inside the current screen; each screen uses its own values: 1 to 2 attributes, 3 to 4
     * skills, 5 to 7 bag, 8 to 10 equipment.
     */
    public byte activeTab;
    public byte skillCursor1;
    /**
     * Equipment slot picked on tab 9; the keys cycle it through 0, 1, 2, 3, 6 and 7, and it
     * indexes the bag row of the same number.
     */
    public byte equipSlot;
    public byte systemMenuCursor;
    public byte cropByteField;

    // ============ MENU FIELDS ============
    public String[] menuLabels;
    /**
     * Number appended to the shop.bin section name, so shop 2 reads "itemShop2:" for items.
     */
    public byte shopNumber;

    /**
     * Selected task in the task list; firstShownEntry is the task shown in the top row.
     */
    public static byte taskCursor;

    /**
     * Labels for the three save slots.
     */
    public String[] saveSlotLabels;

    // ============ WEAPON / EQUIPMENT ============
    public byte[][] equipCandidateIds;
    /**
     * Rows {from state, key, to state}; openNextScreen and openPreviousScreen look up the OK key 8
     * and the right soft key here.
     */
    public byte[][] stateTransitions;
    /**
     * One row per shop entry: [0] the item, equipment or material code and [1] the unit price;
     * loadShop replaces it only when the section exists.
     */
    public short[][] shopRows;
    /**
     * Owned count for each shopRows row, index for index.
     */
    public short[] ownedCounts;
    /**
     * Skill list of the selected member, read by the skill screen and by handleKey when a level is
     * bought.
     */
    public Item[] skillList;

    // ============ OFFSETS / POSITION ============
    public byte[] targetRows;
    /**
     * Vertical shift of the buy prompt; drawShopPanel also uses it as an x shift of the money
     * amount.
     */
    public short dialogY;

    // ============ BOOLEAN FIELDS ============
    private boolean stateReady;
    public boolean dataLoaded2;

   /**
    * 1 enables the selected-button highlight in drawMenuButtons; the constructor sets it.
    */
   public static byte buttonHighlight;
   /**
    * 0 or 2, flipped by toggleBlink every fourth frame; added to the cursor and arrow positions to
    * make them bob.
    */
   public byte arrowOffset;
   /**
    * Highlighted save slot, kept below GlobalSettings.rmsCount by scroll.
    */
   public byte saveSlotCursor;
   /**
    * True while the save toast shows; drawSaveDone clears it when saveToastFrames runs out.
    */
   public boolean saveToastShown;

    public Image unusedImage4;

    public Image unusedImage5;

    private Image headImage;

    // 物品
    public Goods[][] haveGoodsArray;
    private Image haveImage;
    public byte[][] equipIndexTable;
    public Item[] equipCombination;

    public static Goods focusedEntry;

    private Image mapImage;
    public byte height;

    public short attrListShiftX;

    public short attrListShiftY;

    public short heroShiftX;
    public short heroShiftY;

    public String[] descriptions;

   private Image unusedImage1;
   public Image unusedImage2;
   public Image unusedFontImage;
   public byte timeType;
   public byte viewState;
   /**
    * 1 while the bag asks whether to sell; sellYesSelected then tells which answer is highlighted.
    */
   public byte sellPromptShown;
   public byte sellYesSelected;
   /**
    * Bag message mode; while 0 the price line is refreshed, and 1 keeps the description shown even
    * during a sell prompt.
    */
   public static byte msgNum;
   public byte[][] menuNameCoords;
    public byte skillCursor2;
   public byte[][] unusedTable;
   public Goods[][] goodsGrid;
   /**
    * Bag option cursor on tab 6, 0 for the first option; bagOptionCount is 2 for goods (use and
    * drop) and 1 otherwise.
    */
   public byte bagOptionCursor;
   public byte bagOptionCount;
   /**
    * Once true, drawBagScreen stops recounting the three bag sections and relies on the counts
    * other code keeps current.
    */
   public boolean bagCounted;
   /**
    * Unit sell price of the focused bag entry, kept static so the sell prompt shows the last price
    * computed.
    */
   public static short sellPrice;
   /**
    * Bag screen offsets; drawBagScreen rewrites them for each screen width.
    */
   public short moneyShiftX;
   public short moneyShiftY;
   public short gridShiftX;
   public short gridShiftY;
   public short textBoxShiftX;
   public short textBoxShiftY;
   /**
    * Height of the bag text box in lines; only narrow screens set it, to 1, otherwise the
    * constructor's 2 stays.
    */
   public byte textBoxLines;
   /**
    * Index of the first skill shown in the list.
    */
   public byte skillListTop;
   /**
    * Visible skill rows and the matching cursor limit; drawSkillScreen sets both for each screen
    * width.
    */
   public static byte skillRows;
   public static byte maxselectid;
   public short skillHeaderX;
   public short skillHeaderY;
   public short skillNameShift;
   public short skillDescShiftY;
   public short skillListX;
   public short skillListY;

	public byte subMode;

	public boolean threadRunning;

    /**
     * Shop step: 0 browsing, 1 asking yes or no, 2 showing the refusal message.
     */
    public byte confirmMode;
    /**
     * 1 when "是" is highlighted in the buy prompt, 0 for "否".
     */
    public byte yesSelected;
    /**
     * Quantity to buy, kept between 0 and 99 by handleKey and reset to 0 after a purchase.
     */
    public byte buyCount;

    private byte lastMode;
    /**
     * 1-based position of the chosen candidate while equipSelected runs; 0 means the unequip
     * entry.
     */
    public byte equipChoice;

    public byte screenMode;
    public Item[] items;
    public String[] menuTexts;
    public byte step;
    private String[] hintTexts;
    public static boolean refresh;
    public short timer;
    /**
     * Task rows visible at once; drawTaskList sets it for widths 128, 176 and 240 only.
     */
    public static byte visibleTaskRows;

    public static byte bonusMultiplier;
    public static boolean soundOn;
    private Image unusedImage3;
    private Image arrowImg;
    public Image skillPointImg;
    public byte screenIndex1;
    public byte unusedCount;
    public int unusedCounter;
    public static short maxUseSkill;
    public static byte skillFocus;
    public static boolean advancedDrop;
    public byte buyType;
    public static boolean questItemUse;
    public static boolean fullscreen;
    public static boolean newSkillShown;
    private static String[] stringPool;
    private int callCount = 0;
    private int frameCount;
    private long lastFrameTime;
    private Image bufferImage;
    private byte loadStage = 2;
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
    private static long guardLong1 = 993553946;
    private static int guardInt2 = 319493435;
    private static long guardLong15 = 466668252;
    public String[] unusedTexts;
    public static byte equipOffset;
    public byte focusPanel;
    public static byte unusedSelection;
    public static byte[] smeltMsgNum;
    public static short[] smeltResult;
    public Image titleImg;
    public short xOffset;
    public short unusedX1;
    public short unusedY1;
    public short unusedX2;
    public short unusedY2;
    public short unusedSpacing;
    public short labelImgSize;

    // ============ CONSTRUCTOR ============
    public EquipmentCanvas() {
        // Starts the menu on the button row with button 1 selected and the bag, skill and shop
        // layouts at their narrow defaults; the images and transition table are loaded last.
        firstVisibleButton = 0;
        visibleButtonCursor = 1;
        alreadyLearned = 0;
        stateTransitions = null;

        // Wide-screen pitch; paintScreen case 1 corrects it for narrow screens before it is used.
        panelPitch = 54;
        leftX = 0;
        rightX = 0;
        textColor = 0;

        dataLoaded2 = false;
        buyResult = 1;
        activePanel = 0;

        barOffsetX = 0;
        barOffsetY = 0;
        cropWidth = 0;
        cropHeight = 0;

        moneyLabelShiftX = 0;
        dragY2 = 0;
        hoverX = 0;
        hoverY = 0;
        pressX = 0;
        pressY = 0;

        unusedByte2 = 2;
        unusedByte3 = 0;
        boundsLeft = 0;
        boundsTop = 0;
        boundsRight = 0;
        boundsBottom = 0;

        gridX = 0;
        gridTopY = 0;

        cropByteField = 5;

        equipInfo = new String[2];
        descLoaded = false;

        slotGap = 0;
        slotY1 = 0;
        leftOffset = 0;
        statsShiftY = 0;
        candidateShiftX = 0;
        candidateShiftY = 0;
        labelInset = 0;
        descTextShiftY = 0;
        panelOffsetX = 0;
        panelOffsetY = 0;
        panelOffsetX2 = 0;
        panelOffsetY2 = 0;
        panelOffsetX3 = 0;
        panelOffsetY3 = 0;
        arrowGap = 0;
        descBoxShiftY = 0;
        dialogY = 0;
        titleY = 0;
        dragX = 0;
        shopListShiftY = 0;
        shopDescInset = 0;
        shopDescY = 0;
        // Same as (6 + 1) * 16 + 10, the height drawShopPanel computes for six rows of 16 px; it
        // recomputes the value on every paint.
        rowsHeight = 122;

        focusArea = 1;
        firstVisibleButton = 0;
        visibleButtonCursor = 1;
        // firstVisibleButton 0 plus visibleButtonCursor 1 makes button 1 the selected one,
        // matching both button rows.
        selectedButton = (byte) (firstVisibleButton + visibleButtonCursor);

        // The button row is the first screen, but stateReady stays false until applyState has run,
        // so paintScreen draws no body before that.
        screenState = 1;
        stateReady = false;

        // Layout values the drawing code keeps where it sets none for the screen width: the bag
        // grid's columns and text lines, the skill rows, the shop rows, the equipment candidates
        // shown, and the highlight of the chosen button.
        gridColumns = 6;
        textBoxLines = 2;
        skillRows = maxselectid = 3;
        shopRowsShown = 6;
        candidatesShown = 5;
        buttonHighlight = 1;

        // The table must exist before any key is handled, because openNextScreen and
        // openPreviousScreen read it.
        loadStateTransitions();
        loadImages();
    }

    /**
     * Each row is {from state, key, to state}. Key 8 is OK, so from state 3 OK leads to 4, and the
     * right soft key from 4 leads back to 3. Bag use runs 6 to 7 to 1, equipment 8 to 1, system 9
     * to 1, tasks 16 to 1, and state 19 stays put on OK. A state without a row for a key leaves
     * the screen unchanged in openNextScreen and openPreviousScreen.
     */
    private void loadStateTransitions() {
        stateTransitions = null;
        stateTransitions = new byte[16][];

        stateTransitions[0] = new byte[] { 2, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[1] = new byte[] { 3, 8, 4 };
        stateTransitions[2] = new byte[] { 4, 8, 5 };
        stateTransitions[3] = new byte[] { 5, 8, 1 };
        stateTransitions[4] = new byte[] { 5, KeyMapper.KEY_SOFT_RIGHT, 4 };
        stateTransitions[5] = new byte[] { 4, KeyMapper.KEY_SOFT_RIGHT, 3 };
        stateTransitions[6] = new byte[] { 3, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[7] = new byte[] { 6, 8, 7 };
        stateTransitions[8] = new byte[] { 7, 8, 1 };
        stateTransitions[9] = new byte[] { 7, KeyMapper.KEY_SOFT_RIGHT, 6 };
        stateTransitions[10] = new byte[] { 6, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[11] = new byte[] { 8, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[12] = new byte[] { 9, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[13] = new byte[] { 16, KeyMapper.KEY_SOFT_RIGHT, 1 };
        stateTransitions[14] = new byte[] { 19, 8, 19 };
        stateTransitions[15] = new byte[] { 19, KeyMapper.KEY_SOFT_RIGHT, 1 };
    }

    /**
     * Reads about.bin once; staffLines doubles as the loaded flag, so later calls return at once.
     * Each section lies between a start marker and an end marker and is split into lines no wider
     * than the screen minus 10 px.
     */
    private void loadAboutText() {
        if (staffLines != null) return; // 已加载

        String aboutText;
        aboutText = TextUtil.readFile("/bin/about.bin");

        // 制作人员
        staffLines = TextUtil.splitText(TextUtil.parseSection(aboutText, "staff:", "staffEnd"), "\r\n", GlobalSettings.screenSize[0] - 10);

        // 版本说明
        versionLines = TextUtil.splitText(TextUtil.parseSection(aboutText, "ver:", "verEnd"), "\r\n", GlobalSettings.screenSize[0] - 10);

        // 帮助信息
        helpLines = TextUtil.splitText(TextUtil.parseSection(aboutText, "help:", "helpEnd"), "\r\n", GlobalSettings.screenSize[0] - 10);
    }

    /**
     * Builds the candidate lists of the equipment screen for the selected member, one row per bag
     * row. A member with a type filter only sees pieces whose type is in allowedEquipTypes; in
     * both cases a null bag row becomes an empty row, so later code can read the row's length.
     */
    private void buildEquipTables() {
        // With no allowedEquipTypes on the selected set, every bag entry is shown. Otherwise only entries
        // whose type appears in allowedEquipTypes are kept.
        if (partyMembers[selectedMember].allowedEquipTypes == null) {
            // 没有限制时显示全部装备
            equipCandidateIds = new byte[GameData.equipBag.length][];
            equipCandidates = new Goods[GameData.equipBag.length][];

            for (int row = 0; row < equipCandidateIds.length; row++) {
                ObjectList ids = new ObjectList();
                ObjectList entries = new ObjectList();

                // The null test sits in the loop condition, so a missing bag row ends the loop
                // before its length is read.
                for (int i = 0; GameData.equipBag[row] != null && i < GameData.equipBag[row].length; i++) {
                    ids.add(GameData.equipBag[row][i]);
                    entries.add(GameData.equipBagEntries[row][i]);
                }

                // equipCandidateIds[row] and equipCandidates[row] are filled in step, so index k in one always
                // matches index k in the other. A null bag row yields an empty row here, not null.
                equipCandidateIds[row] = ids.toByteArray();
                equipCandidates[row] = entries.toGoodsArray();
            }
        } else {
            // 只显示当前角色可装备的
            equipCandidateIds = new byte[GameData.equipBag.length][];
            equipCandidates = new Goods[GameData.equipBag.length][];

            for (int row = 0; row < equipCandidateIds.length; row++) {
                ObjectList ids = new ObjectList();
                ObjectList entries = new ObjectList();

                for (int i = 0; GameData.equipBag[row] != null && i < GameData.equipBag[row].length; i++) {
                    // Ids in equipBag are 1-based, so id 1 reads Goods.equipTypes[0].
                    byte equipType = Goods.equipTypes[GameData.equipBag[row][i] - 1];

                    // Only pieces whose type is in the member's allowed list are kept; ids and
                    // entries are added together to keep the two lists aligned.
                    if (TextUtil.containsByte(partyMembers[selectedMember].allowedEquipTypes, equipType)) {
                        ids.add(GameData.equipBag[row][i]);
                        entries.add(GameData.equipBagEntries[row][i]);
                    }
                }

                equipCandidateIds[row] = ids.toByteArray();
                equipCandidates[row] = entries.toGoodsArray();
            }
        }
    }

    // 读取商店数据
    public final void loadShop() {
        // Fills shopRows for the current shop type and number from shop.bin, loads the matching
        // data tables, then counts what the player already owns. Each shop row takes its price
        // from the price table of its kind.
        if (GlobalSettings.debug) {
            System.out.println("读取商店数据");
        }

        if (shopType == 1) {
            String shopData;

            shopData = TextUtil.readFile("/bin/shop.bin");
            // The section key carries the shop number, so shopNumber 2 reads "itemShop2:".
            short[] items = TextUtil.parseShortArray(shopData, "itemShop"+shopNumber+":", "end", "=");

            // If the section is absent, shopRows keeps whatever it held before, and
            // computeShopCounts below then works from that older table.
            if (items != null) {
                shopRows = new short[items.length][2];

                for (int row = 0; row < items.length; row++) {
                    shopRows[row][0] = items[row];
                    // Item codes are 1-based, so code 1 takes the price at itemBuyPrices[0].
                    shopRows[row][1] = GameData.itemBuyPrices[shopRows[row][0] - 1];
                }
            }

            // 读取物品数据
            GameData.loadItemData();
        } else if (shopType == 3) {
            String shopData;

            shopData = TextUtil.readFile("/bin/shop.bin");
            // The equipment shop reads its own "equipShop" section, priced from Goods.buyPrices by
            // 1-based id.
            short[] items = TextUtil.parseShortArray(shopData, "equipShop"+shopNumber+":", "end", "=");

            if (items != null) {
                shopRows = new short[items.length][2];

                for (int row = 0; row < items.length; row++) {
                    shopRows[row][0] = items[row];
                    shopRows[row][1] = Goods.buyPrices[shopRows[row][0] - 1];
                }
            }

            // 读取装备数据
            Goods.loadTables();
        } else if (shopType == 5) {
            String shopData;

            shopData = TextUtil.readFile("/bin/shop.bin");
            // The material shop reads its "stuffShop" section; its codes are still looked up in
            // stuffBuyPrices as code - 1.
            short[] items = TextUtil.parseShortArray(shopData, "stuffShop"+shopNumber+":", "end", "=");

            if (items != null) {
                shopRows = new short[items.length][2];

                for (int row = 0; row < items.length; row++) {
                    shopRows[row][0] = items[row];
                    shopRows[row][1] = GameData.stuffBuyPrices[shopRows[row][0] - 1];
                }
            }

            // 读取材料数据
            GameData.loadStuffData();
        }

        // Runs whatever the type, so a shop with no matching type still recounts the rows it held
        // before.
        computeShopCounts(shopRows);

        if (GlobalSettings.debug) {
            System.out.println("读取商店数据完毕");
        }
    }

    /**
     * ownedCounts ends up holding how many of each shop row the player already
     * owns, index for index with shopItems. Rows with no match stay 0.
     */
    private void computeShopCounts(short[][] shopItems) {
        // With no shop rows there is nothing to count and ownedCounts keeps its old array.
        if (shopItems == null) return;

        ownedCounts = new short[shopItems.length];

        if (shopType == 5) {
            // 材料店 - 获取持有数量
            for (int row = 0; row < shopItems.length; row++) {
                // Material codes carry the kind in the tens digit, so code 23 is looked up in
                // stuffBag[2]; each stuffBag entry is {code, count}.
                byte stockRow = (byte) (shopItems[row][0] / 10);

                for (int i = 0; GameData.stuffBag[stockRow] != null && i < GameData.stuffBag[stockRow].length; i++) {
                    if (GameData.stuffBag[stockRow][i][0] == shopItems[row][0]) {
                        // Copies the stack's count, so a later matching stack overwrites an
                        // earlier one.
                        ownedCounts[row] = GameData.stuffBag[stockRow][i][1];
                    }
                }
            }
        }

        if (shopType == 1) {
            // 道具店 - 获取持有数量
            for (int row = 0; row < shopItems.length; row++) {
                // Bag items are {id, count} pairs; the count of the matching id becomes the owned
                // number.
                for (int i = 0; GameData.bagItems != null && i < GameData.bagItems.length; i++) {
                    if (GameData.bagItems[i][0] == shopItems[row][0]) {
                        ownedCounts[row] = GameData.bagItems[i][1];
                    }
                }
            }
        } else if (shopType == 3) {
            // 装备店 - 统计已有的同种装备数量
            ownedCounts = new short[shopItems.length];

            for (int row = 0; row < shopItems.length; row++) {
                short copies = 0;

                // The bag row for an equipment id is Goods.equipCategories[id - 1] - 1, so a category of 2
                // sends the count to row 1. This count includes every copy of that id in the row,
                // and rows with no copies stay 0.
                for (int i = 0; GameData.equipBag != null && GameData.equipBag[Goods.equipCategories[shopItems[row][0] - 1] - 1] != null
                        && i < GameData.equipBag[Goods.equipCategories[shopItems[row][0] - 1] - 1].length;
                        i++) {
                    // Pieces of equipment have no stack count, so each copy of the id found in its
                    // bag row adds one.
                    if (GameData.equipBag[Goods.equipCategories[shopItems[row][0] - 1] - 1][i] == shopItems[row][0]) {
                        copies++;
                    }
                }

                ownedCounts[row] = copies;
            }
        }
    }

    // 加载菜单图片
    private void loadImages() {
        // With ResourceState.partialLoad set, only the white digits, cursor, arrow and plus/minus
        // images are loaded and the others stay as they are. The flag is cleared at the end, so
        // the next call loads the full set.
        if (ResourceState.partialLoad) {
            whiteDigitsImage = TextUtil.loadImage("/tp/white_number_s.gf");

            if (cursorImage3 == null) {
                cursorImage3 = TextUtil.loadImage("/tp/cloudCursor.gf");
            }

            arrowImage4 = TextUtil.loadImage("/tp/arrow.gf");
            addDelImage = TextUtil.loadImage("/tp/adddel.gf");
        } else {
            whiteDigitsImage = TextUtil.loadImage("/tp/white_number_s.gf");
            redDigitsImage = TextUtil.loadImage("/tp/red_number_s.gf");

            if (cursorImage3 == null) {
                cursorImage3 = TextUtil.loadImage("/tp/cloudCursor.gf");
            }

            highlightImage = TextUtil.loadImage("/tp/info_command_select.gf");
            buttonImage = TextUtil.loadImage("/tp/wupin02.gf");
            narrowButtonsImage = TextUtil.loadImage("/tp/piandao.gf");
            menuButtonsImage = TextUtil.loadImage("/tp/wupin01.gf");
            statLabelsImage = TextUtil.loadImage("/tp/lv.gf");
            unequipIcon = TextUtil.loadImage("/tp/xiezai.gf");
            arrowImage4 = TextUtil.loadImage("/tp/arrow.gf");
            addDelImage = TextUtil.loadImage("/tp/adddel.gf");
        }

        ResourceState.partialLoad = false;
    }

    // 加载文字图片
    private void loadWordImages() {
        // Each word image is loaded only the first time it is needed and kept for later screens.
        if (menuWordsImage == null) {
            menuWordsImage = TextUtil.loadImage("/tp/nemuWords.gf");
        }

        if (weaponWordsImage == null) {
            weaponWordsImage = TextUtil.loadImage("/tp/weaponWords.gf");
        }

        if (skillPointLabelImage == null) {
            skillPointLabelImage = TextUtil.loadImage("/tp/jnd.gf");
        }

        if (attrPointsImage == null) {
            attrPointsImage = TextUtil.loadImage("/tp/sxd.gf");
        }
    }

    /**
     * Makes screenState ready to paint: loads the data the screen needs and resets its cursors. It
     * runs on every state change (openMenu, openAt, enterMode, openNextScreen, openPreviousScreen,
     * the state 19 path), and System.gc is called before and after the loading.
     */
    public final void applyState() {
        System.gc();

        // stateReady stays false while the state's data loads and is set true only after the switch
        // finishes. States with no case here only recompute leftX and rightX.
        stateReady = false;

        // Example: with a 12 px "字", leftX is 15 + 48 + 10 = 73 and rightX is 15 + 48 + 35 = 98.
        leftX = (short) (15 + TextUtil.font.stringWidth("字") * 4 + 10);
        rightX = (short) (15 + TextUtil.font.stringWidth("字") * 4 + 35);

        switch (screenState) {
        case 1:
            // The button row always restarts from the first member.
            selectedMember = 0;
            break;

        case 2:
            // The attribute screen opens on the member picker (tab 1) with the first member
            // selected.
            Goods.loadTables();
            loadWordImages();
            activeTab = 1;
            skillListTop = 0;
            selectedMember = 0;
            break;

        case 3:
            skillListTop = 0;
            loadWordImages();
            Item.loadData();
            // This case keeps the current selectedMember, so the list shown belongs to the
            // character already selected. That index must point at a non-null set.
            skillList = partyMembers[selectedMember].skills;
            Item.loadDetails();
            break;

        // The skill list screen opens on the description tab (3); its list and details come from
        // the selected member.
        case 4:
            Item.loadData();
            skillList = partyMembers[selectedMember].skills;
            loadWordImages();
            activeTab = 3;
            Item.loadDetails();
            break;

        case 6:
            // The bag shows goods, equipment and materials together, so all three kinds' data and
            // images are loaded before the grid is drawn.
            GameData.loadItemData();
            GameData.loadStuffData();
            Goods.loadTables();
            Goods.loadIcons();
            GameData.loadStuffImages();
            GameData.loadItemImages();
            activeTab = 5;
            // Cursor and scroll flag go back to the first slot; firstShownEntry is not reset here.
            bagCursor = 0;
            cursorX = 0;
            atEnd = false;
            break;

        case 8:
            // Equipment needs the goods tables and icons; buildEquipTables then builds the
            // candidate lists for member 0, so selectedMember must be reset first.
            Goods.loadTables();
            loadWordImages();
            Goods.loadIcons();
            selectedMember = 0;
            firstShownCandidate = 0;
            buildEquipTables();
            activeTab = 8;
            // Three text lines plus 6 px; example lineHeight 16 gives 54.
            menuHeight = (short) (TextUtil.lineHeight * 3 + 6);
            menuY = 112;

            // The menu opens at y 112 unless its height would cross the area left above one text
            // line plus 4 px, in which case it moves up to 18. For example, lineHeight 20 gives a
            // height of 66 and a bottom edge of 178. On a screen 176 high with a 16 px font the
            // limit is 156, so the menu moves to 18.
            if (menuY + menuHeight > GlobalSettings.screenSize[1] - (TextUtil.font.getHeight() + 4)) {
                menuY = 18;
            }
            break;

        case 9:
            // 系统菜单
            loadAboutText();

            // The label order matters: handleKey acts on the label text, and paintScreen draws the
            // on/off mark on row 1, which holds "音乐开关" only when music is allowed. Both lists are
            // built once and kept.
            if (GlobalSettings.allowMusic) {
                if (menuLabels == null) {
                    menuLabels = new String[] {
                        "储存进度", "音乐开关", "游戏说明", "制作人员", "版本说明", "离开游戏"
                    };
                }
            } else if (menuLabels == null) {
                menuLabels = new String[] {
                    "储存进度", "制作人员", "游戏说明", "版本说明", "离开游戏"
                };
            }

            // Built once; later visits reuse the same labels.
            if (saveSlotLabels == null) {
                saveSlotLabels = new String[] {
                    "进度一", "进度二", "进度三"
                };
            }
            break;

        case 10:
            // 商店界面
            if (shopType == 1) {
                // Only the tables and images of the current shop type are loaded.
                GameData.loadItemData();
                GameData.loadItemImages();
            } else if (shopType == 3) {
                Goods.loadTables();
                Goods.loadIcons();
            } else if (shopType == 5) {
                GameData.loadStuffData();
                GameData.loadStuffImages();
            }

            // The shop's list rows and layout are static, so entering a shop resets them for every
            // instance.
            shopFirstRow = 0;
            shopCursorRow = 0;
            shopIconX = 16;
            shopListY = 30;
            break;

        case 13:
            // Each forge state loads the goods tables and icons and rebuilds equipList from
            // forgeKind, which openAt sets; the result view is hidden and the cursor starts on the
            // equipment row.
            Goods.loadTables();
            Goods.loadIcons();
            buildEquipList();
            forgeResultShown = 0;
            activePanel = 0;
            break;

        case 14:
            Goods.loadTables();
            Goods.loadIcons();
            buildEquipList();
            forgeResultShown = 0;
            activePanel = 0;
            break;

        case 15:
            Goods.loadTables();
            Goods.loadIcons();
            buildEquipList();
            forgeResultShown = 0;
            activePanel = 0;
            break;

        case 16:
            // 任务界面 - 生成任务列表
            taskViewMode = 0;
            firstShownEntry = 0;
            taskCursor = 0;

            // One text per active task id, read from task.bin under the key "task" plus the id;
            // with no task ids taskTexts is null and the screen shows empty boxes.
            if (GameData.taskIds != null) {
                byte taskCount = (byte) GameData.taskIds.length;
                taskTexts = new String[taskCount];
                String taskText = TextUtil.readFile("/bin/task.bin");

                for (int i = 0; i < taskCount; i++) {
                    taskTexts[i] = TextUtil.readString(taskText, "task" + GameData.taskIds[i]);
                }
            } else {
                taskTexts = null;
            }
            break;

        case 17:
            Goods.loadTables();
            Goods.loadIcons();
            buildEquipList();
            forgeResultShown = 0;
            activePanel = 0;
            break;

        case 18:
            Goods.loadTables();
            Goods.loadIcons();
            buildEquipList();
            forgeResultShown = 0;
            activePanel = 0;
            break;
        }

        System.gc();
        // Set only after all the loading, so paintScreen never draws a half-loaded screen.
        stateReady = true;
    }

   /**
    * Draws one frame of the menu: the gradient, the button row, then the body of screenState while
    * stateReady is true, and finally the overlay buttons. It reads the shared cursor fields and
    * also rewrites some layout fields in the draw methods it calls.
    */
   public final void paintScreen(Graphics graphics) {
      // arrowOffset flips every fourth frame, so a full bob takes eight frames.
      if(GameCanvas.instance.frameCounter % 4 == 0) {
         this.toggleBlink();
      }

      this.drawBackdrop(graphics);
      // The button row switches between its wide layout at 176 px and its narrow one below that.
      if(GlobalSettings.screenSize[0] >= 176) {
         drawMenuButtons(graphics, 176);
      } else {
         drawMenuButtons(graphics, 128);
      }

      // These three model codes also refresh ButtonOverlay before drawing.
      if(GlobalSettings.model.equals("E6") || GlobalSettings.model.equals("E680") || GlobalSettings.model.equals("W958C")) {
         ButtonOverlay.updateButtons(3);
      }

      if(this.stateReady) {
         int offset;
         int index;
         switch(this.screenState) {
         case 1:
            offset = 0;
            // On this model the party panels are drawn 6 px higher; the translate is undone right
            // after the loop.
            if(GlobalSettings.model.equals("KG77")) {
               offset = -6;
            }

            graphics.translate(0, offset);
            index = 0;

            // panelPitch is the row pitch between character panels: 54 on wide screens, 46 on
            // narrow ones. Case 7 reads the value last stored here.
            while(partyMembers != null && index < partyMembers.length) {
               if(GlobalSettings.screenSize[0] >= 176) {
                  panelPitch = 54;
               } else {
                  panelPitch = 46;
               }

               drawCharacterPanel(graphics, partyMembers[index], 25, 12 + index * panelPitch);
               ++index;
            }

            graphics.translate(0, -offset);
            // Wide screens draw an extra bottom line above the button row, 34 px above the screen
            // bottom, since drawScreenBorder places its line at top + height - 2.
            if(GlobalSettings.screenSize[0] >= 176) {
               drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1] - 32);
            }

            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 2:
            offset = 0;
            index = 0;
            // Narrow screens draw the member detail further left and lower in the screen.
            if(GlobalSettings.screenSize[0] >= 176) {
               index = 25;
               offset = 6;
            } else {
               index = 5;
               offset = 10;
            }

            // Draws the attribute screen for the selected member with the offsets chosen above.
            drawCharacterDetail(graphics, partyMembers[selectedMember], offset, index);
            break;
         case 3:
            // The item cache is refreshed and skillList rebound only when the selected
            // character changes, not on every repaint.
            if(this.lastSelected != selectedMember) {
               this.lastSelected = selectedMember;
               Item.refreshCache();
               this.skillList = partyMembers[selectedMember].skills;
            }

            drawSkillScreen(graphics, partyMembers[selectedMember]);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 4:
            drawSkillScreen(graphics, partyMembers[selectedMember]);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 6:
            drawBagScreen(graphics);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 7:
            // Title frame at y 10, one text line plus 8 px tall, across the screen less 15 px
            // margins.
            drawRoundFrame(graphics, 15, 10, GlobalSettings.screenSize[0] - 30);
            graphics.setColor(16777215);
            // bagItems ids are 1-based against itemNames, so an id of 0 indexes itemNames[-1] and
            // throws. Anchor 17 is HCENTER|TOP.
            graphics.drawString((new StringBuffer()).append(GameData.itemNames[GameData.bagItems[bagCursor][0] - 1]).append("对谁使用？").toString(), GlobalSettings.screenSize[0] >> 1, 14, 17);
            // The panels start one text line plus 28 px from the top, below the title frame.
            offset = TextUtil.font.getHeight() + 8 + 20;
            index = 0;

            while(partyMembers != null && index < partyMembers.length) {
               // Panels use the panelPitch pitch left by case 1. The cursor rows below use the same
               // pitch, so the arrows line up with the panels.
               drawCharacterPanel(graphics, partyMembers[index], 25, offset + index * panelPitch);
               ++index;
            }

            index = 0;

            // targetRows holds the panel row indexes that get a cursor. Each cursor is a 15x12
            // clip of cursorImage3 drawn at y offset + 6 + row * panelPitch.
            while(this.targetRows != null && index < this.targetRows.length) {
               TextUtil.drawFrame(graphics, this.cursorImage3, 15, 12, 0, 42 + this.arrowOffset, offset + 6 + this.targetRows[index] * panelPitch, 20, 2);
               ++index;
            }

            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 8:
            this.paintEquipmentPanel(graphics, partyMembers[selectedMember]);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 9:
            short startY;
            // Page 0 is the label list, centred in the area below a 20 px top band.
            if(this.systemPage == 0) {
               // Example: screen height 208, six labels and a 16 px font give (208 - 20 - 96) / 2
               // + 20 = 66.
               startY = (short)((GlobalSettings.screenSize[1] - 20 - this.menuLabels.length * TextUtil.font.getHeight()) / 2 + 20);

               for(index = 0; this.menuLabels != null && index < this.menuLabels.length; ++index) {
                  if(index == this.systemMenuCursor) {
                     // The selected label uses the two-colour drawText; the others are plain
                     // white.
                     TextUtil.drawText(graphics, this.menuLabels[index], GlobalSettings.screenSize[0] / 2, startY + index * TextUtil.font.getHeight(), 14902310, 16777215, 17);
                  } else {
                     graphics.setColor(16777215);
                     graphics.drawString(this.menuLabels[index], GlobalSettings.screenSize[0] / 2, startY + index * TextUtil.font.getHeight(), 17);
                  }

                  // With music allowed, "开" or "关" is drawn to the right of row 1, offset by the
                  // width of "声音开".
                  if(GlobalSettings.allowMusic) {
                     graphics.setColor(16777215);
                     graphics.drawString(GlobalSettings.playMusic?"开":"关", GlobalSettings.screenSize[0] / 2 + TextUtil.font.stringWidth("声音开"), startY + 1 * TextUtil.font.getHeight(), 17);
                  }
               }

               if(this.cursorImage3 != null) {
                  // Anchor 24 is TOP|RIGHT, so the cursor ends just left of the label, bobbing by
                  // arrowOffset.
                  graphics.drawImage(this.cursorImage3, GlobalSettings.screenSize[0] / 2 - TextUtil.font.stringWidth("储存") + this.arrowOffset, startY + this.systemMenuCursor * TextUtil.font.getHeight() + 3, 24);
               }
            } else if(this.systemPage == 3) {
               offset = 0;
               // 240 px screens move the whole save page 60 px down, and the translate is undone
               // after the boxes.
               if(GlobalSettings.screenSize[0] == 240) {
                  offset = 60;
               }

               graphics.translate(0, offset);
               graphics.setColor(16777215);
               graphics.drawString("选择存档", GlobalSettings.screenSize[0] >> 1, 32, 33);
               // index is reused here as the width of the slot boxes, the screen width minus 30.
               index = GlobalSettings.screenSize[0] - 30;

               // startY is reused as the slot number; slots are 52 px apart from y 40, so slot 2
               // starts at y 144.
               for(startY = 0; startY < GlobalSettings.rmsCount; ++startY) {
                  fillBox(graphics, 15, 40 + startY * 52, index, 2 * TextUtil.lineHeight + 6);
                  graphics.setColor(16777215);
                  // Details come from the record store data loaded by GameData.loadRmsInfo;
                  // without them each slot only shows its number.
                  if(GameData.showDetails) {
                     if(GameData.rmsUsed[startY] == 1) {
                        String title = (new StringBuffer()).append(GameData.rmsNames[startY]).append(" 等级 ").append(GameData.rmsLevels[startY]).toString();
                        String detail = (new StringBuffer()).append(GameData.rmsYears[startY]).append("/").append(GameData.rmsMonths[startY]).append("/").append(GameData.rmsDays[startY]).append(" ").append(GameData.rmsHours[startY]).append(":").append(GameData.rmsMinutes[startY]).append(":").append(GameData.rmsSeconds[startY]).toString();
                        graphics.drawString(title, GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                        graphics.drawString(detail, GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3 + TextUtil.lineHeight, 17);
                     } else {
                        graphics.drawString((new StringBuffer()).append("存档").append(startY + 1).append(":").toString(), GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                        graphics.drawString("", GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3 + TextUtil.lineHeight, 17);
                     }
                  } else {
                     graphics.drawString((new StringBuffer()).append("存档").append(startY + 1).append(":").toString(), GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                     graphics.drawString("", 16, 40 + startY * 52 + 3 + TextUtil.lineHeight, 17);
                  }
               }

               graphics.setColor(16776960);
               // The yellow (0xFFFF00) outline uses the same geometry as fillBox, so it frames the
               // slot at saveSlotCursor exactly.
               graphics.drawRect(15, 40 + this.saveSlotCursor * 52, index, 2 * TextUtil.lineHeight + 6);
               graphics.translate(0, -offset);
               // saveToastFrames counts down the frames left for the "储存完毕" toast.
               if(this.saveToastFrames > 0) {
                  this.drawSaveDone(graphics);
               }
            } else if(this.systemPage == 1) {
               // The staff lines are centred vertically; even-indexed lines use the two-colour
               // text and odd lines plain white.
               startY = (short)((GlobalSettings.screenSize[1] - this.staffLines.length * TextUtil.lineHeight) / 2);

               for(index = 0; index < this.staffLines.length; ++index) {
                  if(index % 2 == 0) {
                     TextUtil.drawText(graphics, this.staffLines[index], GlobalSettings.screenSize[0] / 2, startY + TextUtil.lineHeight * index, 14902310, 16777215, 17);
                  } else {
                     graphics.setColor(16777215);
                     graphics.drawString(this.staffLines[index], GlobalSettings.screenSize[0] / 2, startY + TextUtil.lineHeight * index, 17);
                  }
               }
            } else if(this.systemPage == 4) {
               graphics.setColor(16777215);
               offset = TextUtil.font.getHeight();
               index = 0;

               while(this.helpLines != null && index < this.helpLines.length) {
                  // helpScrollY scrolls the help text. Line pitch is the font height, and
                  // the first line sits at font height + 5.
                  graphics.drawString(this.helpLines[index], 5, offset + 5 + this.helpScrollY + offset * index, 20);
                  ++index;
               }
            } else if(this.systemPage == 2) {
               // Anchor 33 is HCENTER|BOTTOM, so the first version line ends at mid-screen and the
               // rest follow below it.
               for(index = 0; index < this.versionLines.length; ++index) {
                  TextUtil.drawText(graphics, this.versionLines[index], GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] / 2 + TextUtil.font.getHeight() * index, 14902310, 16777215, 33);
               }
            }

            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 10:
            drawShopPanel(graphics);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 13:
            // All three upgrade states draw with material row 3, the kind listed for upgrades.
            drawUpgrade(graphics, 3);
            break;
         case 14:
            drawUpgrade(graphics, 3);
            break;
         case 15:
            drawUpgrade(graphics, 3);
            break;
         case 16:
            graphics.setColor(16777215);
            graphics.drawString("正在进行的任务", GlobalSettings.screenSize[0] >> 1, 32, 33);
            drawTaskList(graphics);
            drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 17:
            // The inlay screen draws with material kind 0, which drawInlay tests first for its
            // notice.
            drawInlay(graphics, 0);
            break;
         case 18:
            drawDismantle(graphics);
            break;
         case 19:
            // Case 19 clears to black and draws no frame. The text appears only when alreadyLearned
            // is 1.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
            graphics.setColor(16777215);
            if(this.alreadyLearned == 1) {
               graphics.drawString((new StringBuffer()).append(GameData.itemNames[GameData.bagItems[bagCursor][0] - 1]).append("己经学会!").toString(), GlobalSettings.screenSize[0] >> 1, 14, 17);
            }
            break;
         default:
            break;
         }
      }

      // Drawn last so the overlay buttons stay above every screen.
      ButtonOverlay.drawButtons(graphics);
   }

   /**
    * Rebuilds equipList from GameData.equipBagEntries according to forgeKind. Items are appended in
    * list order and null lists are skipped. With no matches or an unlisted code, equipList stays
    * null rather than empty.
    */
   private static void buildEquipList() {
      equipList = null;
      int index;
      // Code 1 gathers bag row 6, code 2 rows 0 to 2, code 3 rows 3 and 7.
      switch(forgeKind) {
      case 1:
         if(GameData.equipBagEntries[6] != null) {
            for(index = 0; index < GameData.equipBagEntries[6].length; ++index) {
               // appendEquip returns the longer array, so equipList is reassigned for each piece.
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[6][index]);
            }
         }
         break;
      case 2:
         if(GameData.equipBagEntries[0] != null) {
            for(index = 0; index < GameData.equipBagEntries[0].length; ++index) {
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[0][index]);
            }
         }

         if(GameData.equipBagEntries[1] != null) {
            for(index = 0; index < GameData.equipBagEntries[1].length; ++index) {
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[1][index]);
            }
         }

         if(GameData.equipBagEntries[2] != null) {
            for(index = 0; index < GameData.equipBagEntries[2].length; ++index) {
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[2][index]);
            }
         }
         break;
      case 3:
         if(GameData.equipBagEntries[3] != null) {
            for(index = 0; index < GameData.equipBagEntries[3].length; ++index) {
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[3][index]);
            }
         }

         if(GameData.equipBagEntries[7] != null) {
            for(index = 0; index < GameData.equipBagEntries[7].length; ++index) {
               equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[7][index]);
            }
         }
         break;
      case 4:
         // Code 4 keeps only goods from lists 6, 0 and 1 with socketCount > 0. Code 5 also
         // requires inlaidCount > 0.
         if(GameData.equipBagEntries[6] != null) {
            for(index = 0; index < GameData.equipBagEntries[6].length; ++index) {
               if(GameData.equipBagEntries[6][index].socketCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[6][index]);
               }
            }
         }

         if(GameData.equipBagEntries[0] != null) {
            for(index = 0; index < GameData.equipBagEntries[0].length; ++index) {
               if(GameData.equipBagEntries[0][index].socketCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[0][index]);
               }
            }
         }

         if(GameData.equipBagEntries[1] != null) {
            for(index = 0; index < GameData.equipBagEntries[1].length; ++index) {
               if(GameData.equipBagEntries[1][index].socketCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[1][index]);
               }
            }
         }
         break;
      case 5:
         if(GameData.equipBagEntries[6] != null) {
            for(index = 0; index < GameData.equipBagEntries[6].length; ++index) {
               if(GameData.equipBagEntries[6][index].socketCount > 0 && GameData.equipBagEntries[6][index].inlaidCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[6][index]);
               }
            }
         }

         if(GameData.equipBagEntries[0] != null) {
            for(index = 0; index < GameData.equipBagEntries[0].length; ++index) {
               if(GameData.equipBagEntries[0][index].socketCount > 0 && GameData.equipBagEntries[0][index].inlaidCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[0][index]);
               }
            }
         }

         if(GameData.equipBagEntries[1] != null) {
            for(index = 0; index < GameData.equipBagEntries[1].length; ++index) {
               if(GameData.equipBagEntries[1][index].socketCount > 0 && GameData.equipBagEntries[1][index].inlaidCount > 0) {
                  equipList = GameData.appendEquip(equipList, GameData.equipBagEntries[1][index]);
               }
            }
         }
      }

   }

   // Alternates the cursor offset so the arrow appears to bob.
   private void toggleBlink() {
      // Between 0 and 2, so the cursors move 2 px back and forth.
      if(this.arrowOffset == 0) {
         this.arrowOffset = 2;
      } else {
         this.arrowOffset = 0;
      }

   }

   /**
    * Draws only while saveToastShown. Each paint takes one from saveToastFrames, and saveToastShown clears once it reaches
    * 0, so saveToastFrames sets the toast's lifetime in frames.
    */
   private void drawSaveDone(Graphics graphics) {
      if(this.saveToastShown) {
         // Colour 38 is 0x000026, the dark blue of the eighth gradient band.
         graphics.setColor(38);
         // An 80 by 30 px box centred on the screen.
         graphics.fillRect(GlobalSettings.screenSize[0] / 2 - 40, GlobalSettings.screenSize[1] / 2 - 15, 80, 30);
         graphics.setColor(16777215);
         graphics.drawRect(GlobalSettings.screenSize[0] / 2 - 40, GlobalSettings.screenSize[1] / 2 - 15, 80, 30);
         graphics.drawString("储存完毕", GlobalSettings.screenSize[0] / 2 - 30, GlobalSettings.screenSize[1] / 2 - 7, 20);
         --this.saveToastFrames;
         if(this.saveToastFrames <= 0) {
            this.saveToastShown = false;
         }

      }
   }

   private void drawBackdrop(Graphics graphics) {
      // Every menu screen shares this backdrop; the forge screens draw it again themselves on wide
      // screens.
      drawGradientBands(graphics);
   }

   // Fills the screen with ten horizontal bands fading from blue to black.
   private static void drawGradientBands(Graphics graphics) {
      // Each band is one tenth of the screen height, and the last takes the remainder: a 208 px
      // screen gives nine 20 px bands and a 28 px bottom band from y 180.
      graphics.setColor(255);
      graphics.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(234);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 1, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(206);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 2, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(175);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 3, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(136);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 4, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(98);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 5, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(68);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 6, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(38);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 7, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(18);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 8, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(0);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 9, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] - GlobalSettings.screenSize[1] / 10 * 9);
   }

   /**
    * A black, white-edged bar one font line plus 8 px tall, spanning the screen width less 1 px.
    */
   public static void drawFrame(Graphics graphics, int x, int y) {
      graphics.setColor(0);
      graphics.fillRect(x, y, GlobalSettings.screenSize[0] - 1, TextUtil.font.getHeight() + 8);
      graphics.setColor(16777215);
      graphics.drawRect(x, y, GlobalSettings.screenSize[0] - 1, TextUtil.font.getHeight() + 8);
   }

   /**
    * The same bar with 4 px rounded corners and a width the caller picks.
    */
   private static void drawRoundFrame(Graphics graphics, int x, int y, int width) {
      graphics.setColor(0);
      graphics.fillRoundRect(x, y, width, TextUtil.font.getHeight() + 8, 4, 4);
      graphics.setColor(16777215);
      graphics.drawRoundRect(x, y, width, TextUtil.font.getHeight() + 8, 4, 4);
   }

   /**
    * Draws one party member's face and name and, except in state 7, the stat bars and labels. Face
    * images of the whole party are loaded on first use, so every panel can read an icon width.
    */
   private void drawCharacterPanel(Graphics graphics, Player player, int x, int y) {
      for(int i = 0; partyMembers != null && i < partyMembers.length; ++i) {
         if(partyMembers[i].icon == null) {
            partyMembers[i].icon = TextUtil.loadImage(partyMembers[i].faceImageName);
         }
      }

      int barInset;
      // Bars are the screen width minus 122 px on wide screens and minus 80 px on narrow ones; 176
      // px gives bars 54 px long.
      if(GlobalSettings.screenSize[0] >= 176) {
         barInset = 122;
         // Only 240-wide screens set barOffsetY here. Other wide screens keep whatever barOffsetY was set
         // before.
         if(GlobalSettings.screenSize[0] == 240) {
            this.barOffsetY = -2;
         }

         // The bars start after the selected member's icon width, so that icon must already be
         // loaded; the loop above loads all of them.
         this.barOffsetX = (short)partyMembers[selectedMember].icon.getWidth();
         if(player.icon != null) {
            graphics.drawImage(player.icon, x - 13 - 3, y + 3, 20);
            TextUtil.drawText(graphics, player.label, x - 13 + player.icon.getWidth() / 2, y + 3 + player.icon.getHeight(), 14902310, 16777215, 17);
         } else {
            TextUtil.drawText(graphics, player.label, x - 13, y, 14902310, 16777215, 20);
         }
      } else {
         this.barOffsetY = 14;
         barInset = 80;
         this.barOffsetX = -10;
         TextUtil.drawText(graphics, player.label, x - 13, y + 5, 14902310, 16777215, 20);
      }

      // The item-target screen shows only faces and names, so the bars are skipped.
      if(this.screenState == 7) {
         return;
      }

      // Bars sit 6 px below the panel top plus barOffsetY; the labels use the same origin moved 5
      // px left.
      drawStatBarDetail(graphics, player, this.whiteDigitsImage, GlobalSettings.screenSize[0] - barInset, x - 10 + this.barOffsetX, this.barOffsetY + y + 6);
      drawStatLabels(graphics, player, x + this.barOffsetX - 15, y + this.barOffsetY + 6);
   }

    private void drawCharacterDetail(Graphics g, Player hero, int heroX, int heroY) {
        // Lays out the attribute screen for one member: header and bars, then two columns of
        // labelled stats, then the pending points. Screens below 176 px use a fixed compact
        // layout, 176 to 239 px a centred one, and 240 px and up wider shifts. The selected
        // member's stats are read even though the header uses the hero argument.
        short screenHalf = (short) (GlobalSettings.screenSize[0] >> 1);
        int leftColumnX = 0;
        int rightColumnInset = 0;
        int valueShiftY = 0;
        int listBaseY = 0;
        int headOffset = 0;
        short colX = 0;
        int tenthRow = 0;
        for (int i = 0; partyMembers != null && i < partyMembers.length; ++i) {
            if (partyMembers[i].icon == null) {
                partyMembers[i].icon = TextUtil.loadImage(partyMembers[i].faceImageName);
            }
        }
        // The compact layout keeps everything inside 128 px: bar width screen minus 80 and the
        // tenth stat in row 5 of the left column.
        if (GlobalSettings.screenSize[0] < 176) {
            tenthRow = 5;
            colX = 0;
            heroShiftX = 13;
            heroShiftY = 0;
            attrListShiftX = -10;
            attrListShiftY = 0;
            leftColumnX = 13;
            rightColumnInset = 13;
            valueShiftY = 5;
            listBaseY = 44;

            TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 4 + heroShiftY, 14902310, 16777215, 17);
            drawStatBarDetail(g, hero, whiteDigitsImage, GlobalSettings.screenSize[0] - 80, heroX - 5, heroY + heroShiftY + 10);
            drawStatLabels(g, hero, heroX - 10 + 0, heroY + heroShiftY + 10);
        } else if (GlobalSettings.screenSize[0] >= 176) {
            // Wide layouts put the tenth stat in row 6 of the right column and draw the panel box
            // from y 69.
            tenthRow = 6;
            colX = screenHalf;
            drawPanelBox(g, 69);
            // The stats labels start after the selected member's icon width.
            headOffset = (short) partyMembers[selectedMember].icon.getWidth();
            if (GlobalSettings.screenSize[0] >= 240) {
                heroShiftX = 35;
                heroShiftY = 10;
                attrListShiftX = 10;
                attrListShiftY = 40;
                listBaseY = 74;
                leftColumnX = 25;
                // The 320 px layout raises the attribute list to 20 px down instead of 40.
                if (GlobalSettings.screenSize[0] == 320) {
                    attrListShiftY = 20;
                }
            } else {
                leftColumnX = 25;
                rightColumnInset = 6;
                valueShiftY = 5;
                listBaseY = 74;
                heroShiftX = 0;
                heroShiftY = 8;
                attrListShiftX = 0;
                attrListShiftY = 0;
            }
            if (hero.icon != null) {
                g.drawImage(hero.icon, heroX, heroY + 3 + heroShiftY - 8, Graphics.TOP | Graphics.LEFT);
                TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 15 + heroShiftY, 14902310, 16777215, 17);
            } else {
                g.setColor(textColor);
                TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 15 + heroShiftY, 14902310, 16777215, 17);
            }
            drawStatBarDetail(g, hero, whiteDigitsImage, GlobalSettings.screenSize[0] - 122, heroX + 35, heroY + heroShiftY);
            drawStatLabels(g, hero, heroX + headOffset + 2, heroY + heroShiftY);
        }
        // Tab 1 picks the member, so arrows bob on either side of the name.
        if (activeTab == 1) {
            g.setColor(0xFFFFFF);
            if (GlobalSettings.screenSize[1] >= 176) {
                g.drawString("请选择人物", GlobalSettings.screenSize[0] / 2, 4, Graphics.HCENTER | Graphics.TOP);
            }
            // The arrows sit 20 px outside the name's width and move toward it by arrowOffset.
            TextUtil.drawText(g, "<", GlobalSettings.screenSize[0] / 2 - TextUtil.font.stringWidth(hero.label) / 2 - 20 + arrowOffset, heroY - 15 + heroShiftY, 16250611, 11814947, 17);
            TextUtil.drawText(g, ">", GlobalSettings.screenSize[0] / 2 + TextUtil.font.stringWidth(hero.label) / 2 + 20 - arrowOffset, heroY - 15 + heroShiftY, 16250611, 11814947, 17);

        }

        // Kept in a byte; line heights above 127 would wrap.
        byte lineHeight = (byte) TextUtil.lineHeight;
        if (activeTab == 2) {
            // The highlight's x is 3 px, or 21 px when the screen is at least 176 high and the
            // hint line fits.
            int tabBaseX = 3;
            g.setColor(0xFFFFFF);
            if (GlobalSettings.screenSize[1] >= 176) {
                g.drawString("按左右键加点", GlobalSettings.screenSize[0] / 2, 4, Graphics.HCENTER | Graphics.TOP);
                tabBaseX = 21;
            }
            g.setColor(0xFFFFFF);
            // Only attributeRow values 0-3 draw a highlight, on rows 1-4 of the left column. Any other
            // value leaves the list unmarked. For example, with listBaseY 74 and attrListShiftY 0, the
            // bar for attributeRow 0 starts at y 71 plus one line height.
            switch (attributeRow) {
                case 0:
                    g.fillRect(tabBaseX, listBaseY + attrListShiftY - 3 + lineHeight * 1, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 1:
                    g.fillRect(tabBaseX, listBaseY + attrListShiftY - 3 + lineHeight * 2, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 2:
                    g.fillRect(tabBaseX, listBaseY + attrListShiftY - 3 + lineHeight * 3, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 3:
                    g.fillRect(tabBaseX, listBaseY + attrListShiftY - 3 + lineHeight * 4, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;

            }
        }
        g.setColor(10596376);
        // The summary image is drawn at summaryY + 50. That is y 75 normally, 85 on screens exactly
        // 240 px wide, and 45 below 176 px.
        int summaryY = 25;
        if (GlobalSettings.screenSize[0] >= 176) {
            if (GlobalSettings.screenSize[0] != 240) {
                summaryY = 25;
            } else {
                summaryY = 35;
            }
        } else {
            summaryY = -5;
        }
        // Loaded here as well, since this screen can draw before loadWordImages has run.
        if (attrPointsImage == null) attrPointsImage = TextUtil.loadImage("/tp/sxd.gf");
        g.drawImage(attrPointsImage, GlobalSettings.screenSize[0] / 2 - attrPointsImage.getWidth() / 2, summaryY + 50, Graphics.HCENTER | Graphics.TOP);
        // stats[31] holds the points still to spend, drawn after the label.
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[31], GlobalSettings.screenSize[0] / 2 + attrPointsImage.getWidth() / 2, summaryY + 53, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        // Icon frames 0-3 fill rows 1-4 of the left column and frames 4-8 fill rows 1-5 of the
        // right column. Each frame is a 23 by 12 px cell of menuWordsImage.
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 0, attrListShiftX + leftColumnX, attrListShiftY + listBaseY + lineHeight * 1, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 1, attrListShiftX + leftColumnX, attrListShiftY + listBaseY + lineHeight * 2, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 2, attrListShiftX + leftColumnX, attrListShiftY + listBaseY + lineHeight * 3, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 3, attrListShiftX + leftColumnX, attrListShiftY + listBaseY + lineHeight * 4, Graphics.TOP | Graphics.LEFT, 0);

        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 4, attrListShiftX + screenHalf + rightColumnInset, attrListShiftY + listBaseY + lineHeight * 1, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 5, attrListShiftX + screenHalf + rightColumnInset, attrListShiftY + listBaseY + lineHeight * 2, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 6, attrListShiftX + screenHalf + rightColumnInset, attrListShiftY + listBaseY + lineHeight * 3, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 7, attrListShiftX + screenHalf + rightColumnInset, attrListShiftY + listBaseY + lineHeight * 4, Graphics.TOP | Graphics.LEFT, 0);
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 8, attrListShiftX + screenHalf + rightColumnInset, attrListShiftY + listBaseY + lineHeight * 5, Graphics.TOP | Graphics.LEFT, 0);
        // The tenth label goes in the left column (colX 0) on narrow screens and under the right
        // column (colX half width) on wide ones.
        TextUtil.drawFrame(g, menuWordsImage, 23, 12, 9, attrListShiftX + colX + rightColumnInset, attrListShiftY + listBaseY + lineHeight * tenthRow, Graphics.TOP | Graphics.LEFT, 0);
        // Values sit 30 px right of their icons, lowered by valueShiftY. The stats indices are not in
        // sequence (35-38 on the left; 39, 40, 33, 34 and 43 on the right; 44 last), so moving a
        // row means moving its index together with its icon frame.
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[35], attrListShiftX + leftColumnX + 30, attrListShiftY + listBaseY + lineHeight + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[36], attrListShiftX + leftColumnX + 30, attrListShiftY + listBaseY + lineHeight * 2 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[37], attrListShiftX + leftColumnX + 30, attrListShiftY + listBaseY + lineHeight * 3 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[38], attrListShiftX + leftColumnX + 30, attrListShiftY + listBaseY + lineHeight * 4 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);

        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[39], attrListShiftX + screenHalf + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[40], attrListShiftX + screenHalf + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight * 2 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[33], attrListShiftX + screenHalf + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight * 3 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[34], attrListShiftX + screenHalf + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight * 4 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[43], attrListShiftX + screenHalf + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight * 5 + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawNumber(g, partyMembers[selectedMember].stats[44], attrListShiftX + colX + rightColumnInset + 30, attrListShiftY + listBaseY + lineHeight * tenthRow + valueShiftY, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.LEFT);
        //加点

        if (partyMembers[selectedMember].pendingStrength > 0) {
            // Each pending attribute shows a plus marker and its count right-aligned 60 px from
            // the column start, the marker moved 7 px left per digitCount unit so it stays in
            // front of the digits.
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + leftColumnX + 60 - GameData.digitCount(partyMembers[selectedMember].pendingStrength) * 7, attrListShiftY + listBaseY + lineHeight * 1 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingStrength, attrListShiftX + leftColumnX + 60, attrListShiftY + listBaseY + lineHeight * 1 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingAgility > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + leftColumnX + 60 - GameData.digitCount(partyMembers[selectedMember].pendingAgility) * 7, attrListShiftY + listBaseY + lineHeight * 2 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingAgility, attrListShiftX + leftColumnX + 60, attrListShiftY + listBaseY + lineHeight * 2 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingStamina > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + leftColumnX + 60 - GameData.digitCount(partyMembers[selectedMember].pendingStamina) * 7, attrListShiftY + listBaseY + lineHeight * 3 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingStamina, attrListShiftX + leftColumnX + 60, attrListShiftY + listBaseY + lineHeight * 3 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingIntellect > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + leftColumnX + 60 - GameData.digitCount(partyMembers[selectedMember].pendingIntellect) * 7, attrListShiftY + listBaseY + lineHeight * 4 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingIntellect, attrListShiftX + leftColumnX + 60, attrListShiftY + listBaseY + lineHeight * 4 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingPhysAtk > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + screenHalf + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingPhysAtk) * 7, attrListShiftY + listBaseY + lineHeight * 1 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingPhysAtk, attrListShiftX + screenHalf + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * 1 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingPhysDef > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + screenHalf + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingPhysDef) * 7, attrListShiftY + listBaseY + lineHeight * 2 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingPhysDef, attrListShiftX + screenHalf + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * 2 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingMaxHp > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + screenHalf + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingMaxHp) * 7, attrListShiftY + listBaseY + lineHeight * 3 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingMaxHp, attrListShiftX + screenHalf + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * 3 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingMaxMp > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + screenHalf + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingMaxMp) * 7, attrListShiftY + listBaseY + lineHeight * 4 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingMaxMp, attrListShiftX + screenHalf + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * 4 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingMagAtk > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + screenHalf + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingMagAtk) * 7, attrListShiftY + listBaseY + lineHeight * 5 - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingMagAtk, attrListShiftX + screenHalf + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * 5 - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        if (partyMembers[selectedMember].pendingMagDef > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, attrListShiftX + colX + rightColumnInset + 60 - GameData.digitCount(partyMembers[selectedMember].pendingMagDef) * 7, attrListShiftY + listBaseY + lineHeight * tenthRow - 3, Graphics.TOP | Graphics.RIGHT, 0);
            TextUtil.drawNumber(g, partyMembers[selectedMember].pendingMagDef, attrListShiftX + colX + rightColumnInset + 60, attrListShiftY + listBaseY + lineHeight * tenthRow - 3, whiteDigitsImage, 6, 7, Graphics.TOP | Graphics.RIGHT);
        }
        drawScreenBorder(g, 0, GlobalSettings.screenSize[1]);
    }

   /**
    * The item grid and the character skill screen. Layout depends on the screen width
    * (GlobalSettings.screenSize[0]) in four bands: below 176, 176 to 239, 240 and above, and exactly 320.
    */

   /**
    * Every grid slot has one global index over three sections: bag goods [0, goodsCount),
    * equipment [goodsCount, goodsCount+equipCount) and materials [goodsCount+equipCount, total).
    * firstShownEntry is the index of the top-left visible slot and bagCursor is the focused slot.
    */
   private void drawBagScreen(Graphics g) {
      // Cell size is 23 px on wide screens and 20 px on narrow ones, and all slot positions below
      // scale with it.
      int cellSize = 23;
      int gridLeft = 13;
      short panelWidth = 150;
      int confirmShiftX = 0;
      int priceShiftX = 0;
      int priceShiftY = 0;
      int optionShiftX = 0;
      byte optionShiftY = 0;
      // Narrow screens use 20 px cells and negative offsets to pull the grid up and left. textBoxLines
      // is set only here, so other widths keep whatever value it already holds.
      if(GlobalSettings.screenSize[0] < 176) {
         // Narrow screens also move the "use" and "drop" options onto one line, 30 px apart,
         // instead of two lines.
         optionShiftX = 30;
         gridLeft = 4;
         cellSize = 20;
         this.textBoxLines = 1;
         panelWidth = 114;
         this.moneyShiftX = 0;
         this.moneyShiftY = -13;
         this.gridShiftX = -7;
         this.gridShiftY = -13;
         this.textBoxShiftX = -7;
         this.textBoxShiftY = -23;
         g.setColor(16777215);

         // gridColumns - 1 vertical lines and three horizontal lines split the 80 px high box into
         // four rows.
         for(int i = 0; i < gridColumns - 1; ++i) {
            g.fillRect(this.gridShiftX + 24 + i * 20 + 7, this.gridShiftY + 55 - 4, 1, 80);
         }

         for(int i = 0; i < 3; ++i) {
            g.fillRect(this.gridShiftX + 4 + 7, this.gridShiftY + 75 + i * 20 - 4, GlobalSettings.screenSize[0] - 8, 1);
         }

         g.drawRect(this.gridShiftX + 4 + 7, this.gridShiftY + 55 - 4, GlobalSettings.screenSize[0] - 8, 80);
      } else if(GlobalSettings.screenSize[0] >= 176) {
         // Wide screens put the second bag option one text line lower.
         optionShiftY = (byte)TextUtil.lineHeight;
         if(GlobalSettings.screenSize[0] >= 240) {
            // The panel width is the screen width less 13 px and gridShiftX on both sides.
            panelWidth = (short)(GlobalSettings.screenSize[0] - (this.gridShiftX + 13) * 2);
            this.moneyShiftX = 19;
            this.moneyShiftY = 20;
            this.gridShiftX = 9;
            this.gridShiftY = 30;
            this.textBoxShiftX = 9;
            this.textBoxShiftY = 40;
            gridColumns = 8;
            confirmShiftX = -25;
            priceShiftX = 40;
            priceShiftY = 6;
            if(GlobalSettings.screenSize[0] == 320) {
               // The 320 px layout narrows the panel by another 82 px and moves the grid 48 px in.
               panelWidth = (short)(GlobalSettings.screenSize[0] - (this.gridShiftX + 13) * 2 - 82);
               this.gridShiftX = 48;
               this.textBoxShiftX = 48;
               confirmShiftX = -105;
            }
         } else {
            this.moneyShiftX = 0;
            this.moneyShiftY = 0;
            this.gridShiftX = 0;
            this.gridShiftY = 0;
            this.textBoxShiftX = 0;
            this.textBoxShiftY = 0;
            if(GlobalSettings.model.equals("KG77")) {
               priceShiftY = -5;
            }
         }

         g.setColor(0);
         // Two nested white rectangles give the grid a 2 px border.
         g.fillRect(this.gridShiftX + 13 + 5, this.gridShiftY + 55 - 13 + 9, panelWidth - 12, 92);
         g.setColor(16777215);
         g.drawRect(this.gridShiftX + 13 + 5, this.gridShiftY + 55 - 13 + 9, panelWidth - 12, 92);
         g.drawRect(this.gridShiftX + 13 + 4, this.gridShiftY + 55 - 13 + 8, panelWidth - 10, 94);

         for(int i = 0; i < gridColumns - 1; ++i) {
            g.fillRect(this.gridShiftX + 13 + 28 + i * 23, this.gridShiftY + 55 + 9 - 13, 1, 92);
         }

         for(int i = 0; i < 3; ++i) {
            g.fillRect(this.gridShiftX + 13 + 5, this.gridShiftY + 55 + 23 + 9 - 13 + i * 23, panelWidth - 12, 1);
         }
      }

      // The money label sits at mid-screen, with the amount 25 px to its right.
      TextUtil.drawText(g, "\u91d1\u94b1", GlobalSettings.screenSize[0] / 2, this.moneyShiftY + 30, 16250611, 11814947, 17);
      TextUtil.drawNumber(g, GameData.money, GlobalSettings.screenSize[0] / 2 + 25, this.moneyShiftY + 33, this.whiteDigitsImage, 6, 7, 17);
      // count the bag, equipment and skill slots once
      if(!this.bagCounted) {
         goodsCount = 0;
         if(GameData.bagItems != null) {
            goodsCount = (short)GameData.bagItems.length;
         } else {
            goodsCount = 0;
         }

         equipCount = 0;
         if(GameData.equipBag != null) {
            for(int i = 0; i < GameData.equipBag.length; ++i) {
               if(GameData.equipBag[i] != null) {
                  equipCount += GameData.equipBag[i].length;
               }
            }
         } else {
            equipCount = 0;
         }

         extraCount = 0;
         if(GameData.stuffBag != null) {
            for(int i = 0; i < GameData.stuffBag.length; ++i) {
               if(GameData.stuffBag[i] != null) {
                  extraCount += GameData.stuffBag[i].length;
               }
            }
         } else {
            extraCount = 0;
         }

         this.bagCounted = true;
      }

      // The highlight is filled before the icons so they paint over it. The position is relative
      // to firstShownEntry. For example, with gridColumns 8, firstShownEntry 8 and bagCursor 19, the offset is 11,
      // which gives row 1, column 3. No highlight is drawn while newSkillLearned is set.
      if(!newSkillLearned && equipCount + goodsCount + extraCount > 0) {
         byte row = (byte)((bagCursor - firstShownEntry) / gridColumns);
         byte col = (byte)((bagCursor - firstShownEntry) % gridColumns);
         if(GlobalSettings.screenSize[0] >= 176) {
            g.fillRect(this.gridShiftX + gridLeft + 5 + cellSize * col, -13 + this.gridShiftY + 55 + 9 + 23 * row, 23, 23);
         }

         if(GlobalSettings.screenSize[0] < 176) {
            g.fillRect(this.gridShiftX + gridLeft + 7 + cellSize * col, -13 + this.gridShiftY + 55 + 9 + 20 * row, 20, 20);
         }
      }

      if(equipCount + goodsCount + extraCount > 0) {
         // Four rows are visible. Slot = firstShownEntry + row*gridColumns + col, and slots at or past the
         // total stay empty.
         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < gridColumns; ++col) {
               if(firstShownEntry + row * gridColumns + col < goodsCount) {
                  // In GameData.bagItems, [0] is a 1-based goods id (image index id-1) and [1] is the
                  // count. The id must fit the byte cast, so it must be 1..127.
                  byte goodsId = (byte)GameData.bagItems[firstShownEntry + row * gridColumns + col][0];
                  short count = GameData.bagItems[firstShownEntry + row * gridColumns + col][1];
                  // Anchor 3 centres the icon in its cell; the count is drawn right-aligned in the
                  // cell's corner.
                  g.drawImage(GameData.itemImages[goodsId - 1], this.gridShiftX + 10 + (gridLeft + 7) + col * cellSize, -13 + this.gridShiftY + 10 + 64 + row * cellSize, 3);
                  TextUtil.drawNumber(g, count, this.gridShiftX + 1 + 16 + (gridLeft + 7) + col * cellSize, -13 + this.gridShiftY + 1 + 9 + 64 + row * cellSize, this.whiteDigitsImage, 6, 7, 24);
               } else if(firstShownEntry + row * gridColumns + col < equipCount + goodsCount) {
                  // getBagEquipSlot turns an index relative to the equipment section into a row and
                  // column of GameData.equipBag. Its values are 1-based icon ids.
                  int[] pos = GameData.getBagEquipSlot(firstShownEntry + row * gridColumns + col - goodsCount);
                  byte gridRow = (byte)pos[0];
                  byte gridCol = (byte)pos[1];
                  byte equipId = GameData.equipBag[gridRow][gridCol];
                  // Equipment ids in equipBag are 1-based, so icon id - 1 is read.
                  g.drawImage(Goods.icons[equipId - 1], this.gridShiftX + 10 + (gridLeft + 7) + col * cellSize, -13 + this.gridShiftY + 10 + 64 + row * cellSize, 3);
               } else if(firstShownEntry + row * gridColumns + col < equipCount + goodsCount + extraCount) {
                  int[] pos = GameData.getStuffBagSlot(firstShownEntry + row * gridColumns + col - (goodsCount + equipCount));
                  byte stuffRow = (byte)pos[0];
                  byte stuffCol = (byte)pos[1];
                  // stuffBag[r][c][0] packs kind*10 + level. For example, 23 means kind 2,
                  // level 3. Entry [1] is the number drawn on the cell.
                  byte kind = (byte)(GameData.stuffBag[stuffRow][stuffCol][0] / 10);
                  // A material kind without an image still shows its count.
                  if(GameData.stuffImages[kind] != null) {
                     g.drawImage(GameData.stuffImages[kind], this.gridShiftX + 10 + (gridLeft + 7) + col * cellSize, -13 + this.gridShiftY + 10 + 64 + row * cellSize, 3);
                  }

                  TextUtil.drawNumber(g, GameData.stuffBag[stuffRow][stuffCol][1], this.gridShiftX + 1 + 16 + (gridLeft + 7) + col * cellSize, -13 + this.gridShiftY + 1 + 9 + 64 + row * cellSize, this.whiteDigitsImage, 6, 7, 24);
               }
            }
         }
      }

      // The price is refreshed only when msgNum is 0 and bag or equipment is non-empty. Otherwise
      // sellPrice keeps its last value, which the prompt below still shows. Material prices come
      // per row from stuffSellPrices.
      if(msgNum == 0 && goodsCount + equipCount > 0) {
         if(bagCursor < goodsCount) {
            // The price depends on the section under the cursor: item sell price by id, equipment
            // sell price by the piece's equipId, or the material price of its bag row.
            sellPrice = GameData.itemSellPrices[GameData.bagItems[bagCursor][0] - 1];
         } else if(bagCursor < goodsCount + equipCount) {
            int[] pos = GameData.getBagEquipSlot(bagCursor - goodsCount);
            byte gridRow = (byte)pos[0];
            byte gridCol = (byte)pos[1];
            sellPrice = Goods.sellPrices[GameData.equipBagEntries[gridRow][gridCol].equipId - 1];
         } else if(bagCursor < goodsCount + equipCount + extraCount) {
            int[] pos = GameData.getStuffBagSlot(bagCursor - goodsCount - equipCount);
            byte stuffRow = (byte)pos[0];
            sellPrice = GameData.stuffSellPrices[stuffRow];
         }

         g.setColor(16777215);
         // Anchor 40 is BOTTOM|RIGHT, so the price ends at the right of the panel.
         g.drawString("\u5355\u4ef7:" + sellPrice, this.gridShiftX + 163 + priceShiftX, this.gridShiftY + 156 + 13 + priceShiftY, 40);
      }

      g.setColor(0);
      // The text box is textBoxLines lines tall plus 6 px of padding.
      g.fillRect(this.textBoxShiftX + 10, this.textBoxShiftY + 158 + 5, panelWidth + 6, this.textBoxLines * TextUtil.lineHeight + 6);
      g.setColor(16777215);
      g.drawRect(this.textBoxShiftX + 10, this.textBoxShiftY + 158 + 5, panelWidth + 6, this.textBoxLines * TextUtil.lineHeight + 6);
      g.setColor(16777215);
      // First line of the text box: its top plus 10 px plus one line height, because the text is
      // drawn with bottom anchors.
      short textY = (short)(this.textBoxShiftY + 158 + 10 + TextUtil.lineHeight);
      // activeTab picks the lower box. 5 shows the description, or a yes/no prompt when sellPromptShown
      // is 1. 6 shows the option list. 7 shows notice text.
      if(this.activeTab == 5) {
         // The description shows while msgNum is 1 or no sell prompt is up.
         if(msgNum == 1 || this.sellPromptShown == 0) {
            StringBuffer buffer = new StringBuffer();
            int color = 16777215;
            if(bagCursor < goodsCount) {
               buffer.append(GameData.itemNames[GameData.bagItems[bagCursor][0] - 1]);
               buffer.append("," + GameData.itemNotes[GameData.bagItems[bagCursor][0] - 1]);
               color = 16777215;
            } else if(bagCursor < goodsCount + equipCount) {
               int[] pos = GameData.getBagEquipSlot(bagCursor - goodsCount);
               byte gridRow = (byte)pos[0];
               byte gridCol = (byte)pos[1];
               Goods goods;
               if((goods = GameData.equipBagEntries[gridRow][gridCol]) != null) {
                  // equipInfo is built by Goods.buildDescription once and reused for as long as descLoaded stays
                  // true.
                  if(!this.descLoaded) {
                     // Built for the focused piece and kept while descLoaded is true; cursor moves
                     // clear the flag.
                     this.equipInfo = Goods.buildDescription(goods);
                     this.descLoaded = true;
                  }

                  buffer.append(this.equipInfo[0]);
                  buffer.append(this.equipInfo[1]);
                  color = goods.color;
               }
            } else if(bagCursor < goodsCount + equipCount + extraCount) {
               // levelBase is the kind times ten for kinds 0 to 3, so the use note index is
               // levelBase + level - 1; code 23 reads stuffUseNotes[22].
               int levelBase = 0;
               if(GameData.stuffNames == null) {
                  GameData.loadStuffData();
               }

               int[] pos = GameData.getStuffBagSlot(bagCursor - goodsCount - equipCount);
               byte stuffRow = (byte)pos[0];
               byte stuffCol = (byte)pos[1];
               byte kind = (byte)(GameData.stuffBag[stuffRow][stuffCol][0] / 10);
               buffer.append(GameData.stuffNames[kind]);
               buffer.append(GameData.stuffNotes[kind]);
               if(GameData.stuffBag[stuffRow][stuffCol][0] % 10 > 0) {
                  // Only codes with a level above 0 get ", 等级" and the level.
                  buffer.append("\uff0c\u7b49\u7ea7" + GameData.stuffBag[stuffRow][stuffCol][0] % 10);
               }

               if(GameData.stuffBag[stuffRow][stuffCol][0] / 10 == 0) {
                  levelBase = 0;
               } else if(GameData.stuffBag[stuffRow][stuffCol][0] / 10 == 1) {
                  levelBase = 10;
               } else if(GameData.stuffBag[stuffRow][stuffCol][0] / 10 == 2) {
                  levelBase = 20;
               } else if(GameData.stuffBag[stuffRow][stuffCol][0] / 10 == 3) {
                  levelBase = 30;
               }

               buffer.append(GameData.stuffUseNotes[levelBase + GameData.stuffBag[stuffRow][stuffCol][0] % 10 - 1]);
               color = 16777215;
            }

            // wrappedLines is static and is cleared right after drawing. The return ends painting,
            // so nothing after this block is drawn.
            wrappedLines = TextUtil.wrapText(buffer.toString(), panelWidth - 4);
            // The description scrolls after a 10-frame pause when it needs more lines than
            // textBoxLines.
            drawScrollText(g, wrappedLines, this.textBoxShiftX + 16, this.textBoxShiftY + 158 + 10, panelWidth - 4, 10, this.textBoxLines, color);
            wrappedLines = null;
            return;
         }

         if(this.sellPromptShown == 1) {
            g.setColor(16777215);
            // Anchor 36 is BOTTOM|LEFT; the prompt shows the unit price in sellPrice.
            g.drawString("\u5355\u4e2a" + sellPrice + "\u5143,\u662f\u5426\u51fa\u552e\uff1f", this.textBoxShiftX + 16, textY, 36);
            // With sellYesSelected == 1 the first choice is highlighted; otherwise the second is. The arrow
            // is placed 15 px left of the highlighted choice and shifted by arrowOffset.
            if(this.sellYesSelected == 1) {
               // The highlighted answer uses the two-colour text; the answers are 20 px apart near
               // the right edge, moved by confirmShiftX.
               TextUtil.drawText(g, "\u662f", this.textBoxShiftX + GlobalSettings.screenSize[0] - 35 + confirmShiftX, textY + TextUtil.lineHeight, 14902310, 16777215, 40);
               g.setColor(16777215);
               g.drawString("\u5426", this.textBoxShiftX + GlobalSettings.screenSize[0] - 15 + confirmShiftX, textY + TextUtil.lineHeight, 40);
               g.drawImage(this.cursorImage3, this.textBoxShiftX + GlobalSettings.screenSize[0] - 35 - 15 + confirmShiftX + this.arrowOffset, textY + TextUtil.lineHeight, 40);
               return;
            }

            g.setColor(16777215);
            g.drawString("\u662f", this.textBoxShiftX + GlobalSettings.screenSize[0] - 35 + confirmShiftX, textY + TextUtil.lineHeight, 40);
            TextUtil.drawText(g, "\u5426", this.textBoxShiftX + GlobalSettings.screenSize[0] - 15 + confirmShiftX, textY + TextUtil.lineHeight, 14902310, 16777215, 40);
            g.drawImage(this.cursorImage3, this.textBoxShiftX + GlobalSettings.screenSize[0] - 15 - 15 + confirmShiftX + this.arrowOffset, textY + TextUtil.lineHeight, 40);
            return;
         }
      } else if(this.activeTab == 6) {
         // bagOptionCount records how many options are offered: 2 for bag goods, 1 for equipment and
         // skills. bagOptionCursor selects which bag option is redrawn in red.
         if(bagCursor < goodsCount) {
            // Goods offer use and drop; equipment and materials offer drop only.
            this.bagOptionCount = 2;
            g.drawString("\u4f7f\u7528", this.textBoxShiftX + 16, textY, 36);
            g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16 + optionShiftX, textY + optionShiftY, 36);
         } else if(bagCursor < goodsCount + equipCount) {
            this.bagOptionCount = 1;
            g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16, textY, 36);
         } else if(bagCursor < goodsCount + equipCount + extraCount) {
            this.bagOptionCount = 1;
            g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16, textY, 36);
         }

         if(goodsCount + equipCount > 0) {
            // The selected option is drawn again in red over the white one.
            g.setColor(16711680);
            if(bagCursor < goodsCount) {
               switch(this.bagOptionCursor) {
               case 0:
                  g.drawString("\u4f7f\u7528", this.textBoxShiftX + 16, textY, 36);
                  break;
               case 1:
                  g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16 + optionShiftX, textY + optionShiftY, 36);
                  break;
               default:
                  break;
               }
            } else if(bagCursor < goodsCount + equipCount) {
               g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16, textY, 36);
            } else if(bagCursor < goodsCount + equipCount + extraCount) {
               g.drawString("\u4e22\u5f03", this.textBoxShiftX + 16, textY, 36);
            }

            g.setColor(16777215);
            return;
         }
      } else if(this.activeTab == 7) {
         StringBuffer buffer = new StringBuffer();
         int color = 16777215;
         // cannotUse or questNoUse adds the first message. questNoDrop, advancedNoDrop or newSkillLearned adds a second one after
         // it, so both can appear. Only the newSkillLearned text is drawn in colour 65535.
         if(cannotUse) {
            buffer.append("\u4e0d\u80fd\u4f7f\u7528\uff01");
         } else if(questNoUse) {
            buffer.append("\u4efb\u52a1\u9053\u5177\uff0c\u4e0d\u80fd\u4f7f\u7528\uff01");
         }

         if(questNoDrop) {
            buffer.append("\u4efb\u52a1\u9053\u5177\uff0c\u4e0d\u80fd\u4e22\u5f03\uff01");
         } else if(advancedNoDrop) {
            buffer.append("\u9ad8\u7ea7\u88c5\u5907\uff0c\u4e0d\u80fd\u4e22\u5f03\uff01");
         } else if(newSkillLearned) {
            color = 65535;
            buffer.append("\u4e60\u5f97\u65b0\u6280\u80fd\uff0c\u5728\u4e16\u754c\u5730\u56fe\u4e0a\u6309\u786e\u5b9a\u952e\u4f7f\u7528\u8be5\u6280\u80fd\uff0c\u53ef\u4ee5\u52a0\u5feb\u884c\u8d70\u901f\u5ea6\u3002\u518d\u6b21\u6309\u786e\u5b9a\u952e\u505c\u6b62\u4f7f\u7528\u3002");
         }

         // The notice scrolls after 30 frames when it needs more lines than the box.
         wrappedLines = TextUtil.wrapText(buffer.toString(), panelWidth - 4);
         drawScrollText(g, wrappedLines, this.textBoxShiftX + 16, this.textBoxShiftY + 158 + 10, panelWidth - 4, 30, this.textBoxLines, color);
         wrappedLines = null;
      }

   }

   /**
    * Draws the current character header, the stats[32] counter and a one-column skill list. The
    * layout is chosen by screen width as in drawBagScreen.
    */
   private void drawSkillScreen(Graphics g, Player player) {
      // iconX and iconStep place the list icons, and focusX places the outline of the second list.
      int iconX = 22;
      short focusX = 98;
      int iconStep = 32;
      int pointShiftY = 0;
      short textWidth = 0;
      int levelShiftX = 0;
      // Narrow screens show two rows and move the header 45 px left.
      if(GlobalSettings.screenSize[0] < 176) {
         levelShiftX = -20;
         pointShiftY = 45;
         this.skillHeaderX = -45;
         this.skillHeaderY = 0;
         this.skillNameShift = 0;
         this.skillDescShiftY = 0;
         this.skillListX = -15;
         this.skillListY = 0;
         // skillRows bounds the drawn rows and maxselectid the cursor, so both change together.
         skillRows = 2;
         maxselectid = 2;
         textWidth = (short)(GlobalSettings.screenSize[0] - 3);
      } else if(GlobalSettings.screenSize[0] >= 176) {
         if(GlobalSettings.screenSize[0] >= 240) {
            pointShiftY = 10;
            this.skillHeaderX = 30;
            this.skillHeaderY = 10;
            this.skillNameShift = 0;
            this.skillDescShiftY = 20;
            this.skillListX = 0;
            this.skillListY = 30;
            skillRows = 5;
            maxselectid = 5;
            iconStep = 46;
            iconX = 30;
            // The second list's outline is 22 px right of the screen's centre on 240 px screens.
            focusX = (short)(GlobalSettings.screenSize[0] / 2 + 22);
            if(GlobalSettings.screenSize[0] == 320) {
               skillRows = 3;
               maxselectid = 3;
               this.skillNameShift = 80;
            }
         } else {
            pointShiftY = 0;
            this.skillHeaderX = 0;
            this.skillHeaderY = 0;
            this.skillNameShift = 0;
            this.skillDescShiftY = 0;
            this.skillListX = 0;
            this.skillListY = 0;
         }

         textWidth = (short)(GlobalSettings.screenSize[0] - 9);
      }

      // The description bar is two lines plus 6 px tall, 6 px from each screen edge.
      drawBarFrame(g, 6, this.skillDescShiftY + 50, 2 * TextUtil.lineHeight + 6);

      // Player icons are created from each faceImageName the first time they are needed.
      for(int i = 0; partyMembers != null && i < partyMembers.length; ++i) {
         if(partyMembers[i].icon == null) {
            partyMembers[i].icon = TextUtil.loadImage(partyMembers[i].faceImageName);
         }
      }

      if(player.icon != null) {
         // Anchor 17 centres the face horizontally at the top.
         g.drawImage(player.icon, GlobalSettings.screenSize[0] / 2, this.skillHeaderY + 17 - 7, 17);
         // The label is placed to the right of the icon, using the width of
         // partyMembers[selectedMember].icon, so that icon must be loaded.
         TextUtil.drawText(g, player.label, GlobalSettings.screenSize[0] / 2 + partyMembers[selectedMember].icon.getWidth() / 2 + 10, this.skillHeaderY + 17 + 15, 14902310, 16777215, 20);
      } else {
         g.setColor(this.textColor);
         TextUtil.drawText(g, player.label, this.skillHeaderX + 3 + 30 + partyMembers[selectedMember].icon.getWidth() + 55, this.skillHeaderY + 17 + 15, 14902310, 16777215, 20);
      }

      // The skill-point line is drawn 16 px further right by moving the origin, then the move is
      // undone.
      g.translate(16, 0);
      g.drawImage(this.skillPointLabelImage, this.skillHeaderX, this.skillHeaderY + 17 + 80 + pointShiftY, 20);
      TextUtil.drawNumber(g, partyMembers[selectedMember].stats[32], this.skillHeaderX + 47, this.skillHeaderY + 17 + 80 + 3 + pointShiftY, this.whiteDigitsImage, 6, 7, 20);
      g.translate(-16, 0);
      // State 3 picks the member, so arrows bob on both sides of the face.
      if(this.screenState == 3) {
         TextUtil.drawText(g, "<", GlobalSettings.screenSize[0] / 2 - partyMembers[selectedMember].icon.getWidth() / 2 - 10 + this.arrowOffset, this.skillHeaderY + 17 + 7, 16250611, 11814947, 17);
         TextUtil.drawText(g, ">", GlobalSettings.screenSize[0] / 2 + partyMembers[selectedMember].icon.getWidth() / 2 + 10 - this.arrowOffset, this.skillHeaderY + 17 + 7, 16250611, 11814947, 17);
      }

      g.setColor(16777215);
      // Only the skill list state shows a description line.
      if(this.screenState == 4) {
         StringBuffer buffer = new StringBuffer();
         if(this.activeTab == 3) {
            // listMode picks which cursor names the skill being described.
            if(listMode == 1) {
               String[] desc = Item.describe(this.skillList[this.skillCursor1]);
               buffer.append(desc[0] + desc[1]);
            } else if(listMode == 2) {
               String[] desc = Item.describe(this.skillList[this.skillCursor2]);
               buffer.append(desc[0] + desc[1]);
            }
         } else if(this.activeTab == 4) {
            if(listMode == 1) {
               // An upgrade prompt appears only when stats[32] is at least skillLevel + 1. For
               // example, skillLevel 2 needs 3.
               if(partyMembers[selectedMember].stats[32] >= this.skillList[this.skillCursor1].skillLevel + 1) {
                  buffer.append("\u5347\u7ea7[" + Item.names[this.skillList[this.skillCursor1].id - 1] + "]\uff1f");
                  buffer.append("\u8bf7\u786e\u5b9a\uff01");
               } else {
                  buffer.append("\u6280\u80fd\u70b9\u4e0d\u8db3\uff01");
               }
            } else if(listMode == 2) {
               if(partyMembers[selectedMember].stats[32] >= this.skillList[this.skillCursor2].skillLevel + 1) {
                  buffer.append("\u5347\u7ea7[" + Item.names[this.skillList[this.skillCursor2].id - 1] + "]\uff1f");
                  buffer.append("\u8bf7\u786e\u5b9a\uff01");
               } else {
                  buffer.append("\u6280\u80fd\u70b9\u4e0d\u8db3\uff01");
               }
            }
         }

         // One line is visible; longer text scrolls after a 10-frame pause.
         drawScrollText(g, TextUtil.wrapText(buffer.toString(), textWidth - 12), 15, this.skillDescShiftY + 17 + 34 + 10, textWidth - 12, 10, 1, 16777215);
      }

      // Colour for the list; drawText below sets its own colours.
      g.setColor(16711935);
      if(this.skillList != null) {
         for(int row = 0; row < skillRows; ++row) {
            for(int col = 0; col < 1; ++col) {
               // skillListTop is the first visible skill index. The list has a single column and stops at
               // the first null entry or the end of skillList.
               if(this.skillList[0] != null && this.skillListTop + row * 1 + col < this.skillList.length) {
                  if(this.skillList[this.skillListTop + row * 1 + col] == null) {
                     break;
                  }

                  // Skill icons are loaded from iconName on first draw and kept on the skill.
                  if(this.skillList[this.skillListTop + row * 1 + col].image == null) {
                     this.skillList[this.skillListTop + row * 1 + col].image = TextUtil.loadImage(this.skillList[this.skillListTop + row * 1 + col].iconName);
                  }

                  g.drawImage(this.skillList[this.skillListTop + row * 1 + col].image, this.skillListX + iconX + iconStep * col, this.skillListY + 112 + 28 * row, 20);
                  // Level numbers are right-aligned 100 px past the name column, less 20 px on
                  // narrow screens.
                  TextUtil.drawNumber(g, this.skillList[this.skillListTop + row * 1 + col].skillLevel, this.skillNameShift + this.skillListX + iconX + 26 + iconStep * col + 100 + levelShiftX, this.skillListY + 110 + 9 + 28 * row, this.whiteDigitsImage, 6, 7, 24);
                  TextUtil.drawText(g, Item.names[this.skillList[this.skillListTop + row * 1 + col].id - 1], this.skillNameShift + this.skillListX + iconX + 26 + iconStep * col + 5, this.skillListY + 103 + 9 + 28 * row, 14902310, 16777215, 20);
               }
            }
         }
      }

      if(this.screenState == 4) {
         if(listMode == 1) {
            // Dividing and taking the remainder by 1 gives row = skillCursor1 - skillListTop and col = 0, matching
            // the single-column list.
            byte row = (byte)((this.skillCursor1 - this.skillListTop) / 1);
            byte col = (byte)((this.skillCursor1 - this.skillListTop) % 1);
            g.setColor(16711680);
            // The 18 px outline surrounds a 16 px icon with 1 px to spare.
            g.drawRect(this.skillListX + iconX + iconStep * col - 1, this.skillListY + 112 + 28 * row - 1, 18, 18);
            return;
         }

         if(listMode == 2) {
            byte row = (byte)((this.skillCursor2 - this.skillListTop) / 1);
            byte col = (byte)((this.skillCursor2 - this.skillListTop) % 1);
            g.setColor(16711680);
            // The second list's outline is 16 px, drawn at focusX.
            g.drawRect(this.skillListX + focusX + iconStep * col, this.skillListY + 112 + 28 * row, 16, 16);
         }
      }

   }

	/**
	 * The equipment screen. Its state sits in public and static fields that other code sets
	 * and that painting reads and partly rewrites.
	 */

	/**
	 * Draws the whole equipment screen for one party member. The layout depends on screen width: below 176
	 * px it is compact and fixed, otherwise it is centred, with extra margins from 240 px. Each
	 * call rewrites slotGap, slotY1, leftOffset, statsShiftY, candidateShiftX, candidateShiftY, labelInset and
	 * descTextShiftY, so values set elsewhere do not survive a paint. activeTab 8, 9 or 10 selects
	 * which extras are drawn. Painting can also change candidateCursor, equipInfo and descLoaded.
	 */
	private void paintEquipmentPanel(final Graphics g, final Player member)
	{
		if (GlobalSettings.screenSize[0] < 176)
		{
			// Compact layout for narrow screens
			this.candidatesShown = 3;
			this.slotGap = 5;
			this.slotY1 = 0;
			this.leftOffset = 0;
			this.statsShiftY = 0;
			this.candidateShiftX = 0;
			this.candidateShiftY = 0;
			this.labelInset = 0;
			this.descTextShiftY = 0;
			short halfWidth = (short) (GlobalSettings.screenSize[0] >> 1);
			// Anchor 24 is TOP|RIGHT, so the name ends 10 px right of centre, under the face.
			TextUtil.drawText(g, member.label, GlobalSettings.screenSize[0] / 2 + 10, this.slotY1 + 17 + 5 + 1 + member.icon.getHeight(), 14902310, 16777215, 24);
			g.setColor(10516560);
			// Six boxes at x 2, 65, 23, 44, 86 and 107 hold slots 0, 1, 2, 3, 6 and 7; left to
			// right that is 0, 2, 3, 1, 6, 7, the order the left and right keys follow.
			this.drawSquareBox(g, 2, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 65, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 23, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 44, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 86, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 107, this.slotY1 + 60 + 5 + 10, 19);
			if (this.activeTab == 9)
			{
				g.setColor(1709790);
				// The outlined slot follows the current character's equipSlot. Tab 9 and tab 10
				// (red, 0xFF0000) outline it in different colours. Values with no box draw no
				// outline.
				switch(equipSlot)
				{
				case 0:
					g.drawRect(2, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(65, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(23, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(44, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(86, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(107, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				}
			}
			// equipId is 1-based against Goods.icons and iconNames, so it must be at least 1.
			// Anchor 3 is HCENTER | VCENTER, centring the icon at box x + 10, y + 10.
			if (member.equipment[0] != null)
				bossBubble(g, Goods.icons[member.equipment[0].equipId - 1], Goods.iconNames[member.equipment[0].equipId - 1], 12, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (member.equipment[1] != null)
				bossBubble(g, Goods.icons[member.equipment[1].equipId - 1], Goods.iconNames[member.equipment[1].equipId - 1], 75, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (member.equipment[2] != null)
				bossBubble(g, Goods.icons[member.equipment[2].equipId - 1], Goods.iconNames[member.equipment[2].equipId - 1], 33, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (member.equipment[3] != null)
				bossBubble(g, Goods.icons[member.equipment[3].equipId - 1], Goods.iconNames[member.equipment[3].equipId - 1], 54, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (member.equipment[6] != null)
				bossBubble(g, Goods.icons[member.equipment[6].equipId - 1], Goods.iconNames[member.equipment[6].equipId - 1], 96, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (member.equipment[7] != null)
				bossBubble(g, Goods.icons[member.equipment[7].equipId - 1], Goods.iconNames[member.equipment[7].equipId - 1], 117, this.slotY1 + 60 + 5 + 10 + 10, 3);
			// In tab 8 the arrow beside the face shows that left and right pick the member.
			if (this.activeTab == 8)
			{
				TextUtil.drawText(g, "<", GlobalSettings.screenSize[0] / 2 + 6 + 10 + this.arrowOffset, this.slotY1 + 13 + 5 + member.icon.getHeight() + 8, 16250611, 11814947, 17);
			}
			else if (this.activeTab == 10)
			{
				// Tab 10 outlines the slot being changed in red.
				g.setColor(16711680);
				switch(equipSlot)
				{
				case 0:
					g.drawRect(2, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(65, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(23, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(44, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(86, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(107, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				}
			}
			// The source x values pick 23 by 12 cells of menuWordsImage: 92, 115, 138, 161, 184 and 207
			// are cells 4 to 9 (n * 23). These are the same frames the wide layout passes to
			// drawFrame. Rows are 14 px apart.
			g.drawRegion(this.menuWordsImage, 138, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.statsShiftY + 0 + 5 + 2, 20);
			g.drawRegion(this.menuWordsImage, 161, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.statsShiftY + 0 + 5 + 2 + 14, 20);
			g.drawRegion(this.menuWordsImage, 92, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.statsShiftY + 0 + 5 + 2 + 28, 20);
			g.drawRegion(this.menuWordsImage, 115, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.statsShiftY + 0 + 5 + 2 + 28, 20);
			g.drawRegion(this.menuWordsImage, 184, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.statsShiftY + 0 + 5 + 2, 20);
			g.drawRegion(this.menuWordsImage, 207, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.statsShiftY + 0 + 5 + 2 + 14, 20);
			g.setColor(0x000000);
			// The left column shows K, L and F and the right column E, G and H, one per row beside
			// the labels above, using whiteDigitsImage digits.
			TextUtil.drawNumber(g, member.calcMaxHp(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 5 + 2 + 6 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMaxMp(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 5 + 2 + 6 + 14 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcPhysAttack(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 5 + 2 + 6 + 28 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcPhysDefense(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.statsShiftY + 0 + 5 + 2 + 6 + 28 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMagAttack(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.statsShiftY + 0 + 5 + 2 + 6 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMagDefense(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.statsShiftY + 0 + 5 + 2 + 6 + 14 - 3, this.whiteDigitsImage, 6, 7, 24);
			if (this.activeTab == 10)
			{
				// Stat changes if the highlighted item replaced the equipped one
				short equippedHp = 0;
				short equippedMp = 0;
				short equippedPhysAtk = 0;
				short equippedPhysDef = 0;
				short equippedMagAtk = 0;
				short equippedMagDef = 0;
				// Each equipped total stays 0 for an empty slot, so a candidate's delta equals its
				// own total there.
				if (member.equipment[this.equipSlot] != null)
					equippedHp = (short) member.equipment[this.equipSlot].getHpTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMp = (short) member.equipment[this.equipSlot].getMpTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedPhysAtk = (short) member.equipment[this.equipSlot].getPhysAtkTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedPhysDef = (short) member.equipment[this.equipSlot].getPhysDefTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMagAtk = (short) member.equipment[this.equipSlot].getMagAtkTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMagDef = (short) member.equipment[this.equipSlot].getMagDefTotal();
				short hpDelta = 0;
				short mpDelta = 0;
				short physAtkDelta = 0;
				short physDefDelta = 0;
				short magAtkDelta = 0;
				short magDefDelta = 0;
				// candidateCursor -1 is the unequip entry, so each delta is the equipped total negated.
				// For example, equipped HP 30 shows -30. With nothing equipped every delta stays 0
				// and nothing is drawn.
				if (candidateCursor == -1)
				{
					hpDelta = (short) -equippedHp;
					mpDelta = (short) -equippedMp;
					physAtkDelta = (short) -equippedPhysAtk;
					physDefDelta = (short) -equippedPhysDef;
					magAtkDelta = (short) -equippedMagAtk;
					magDefDelta = (short) -equippedMagDef;
				}
				else
				{
					// A null equipCandidates cell leaves all deltas at 0, so no numbers appear for it.
					if (this.equipCandidates[this.equipSlot][candidateCursor] != null)
					{
						Goods item;
						// Each delta is the candidate's total minus the worn piece's; for example,
						// HP 45 against 30 shows +15.
						short itemHp = (short) (item = this.equipCandidates[this.equipSlot][candidateCursor]).getHpTotal();
						short itemMp = (short) item.getMpTotal();
						short itemPhysAtk = (short) item.getPhysAtkTotal();
						short itemPhysDef = (short) item.getPhysDefTotal();
						short itemMagAtk = (short) item.getMagAtkTotal();
						short itemMagDef = (short) item.getMagDefTotal();
						hpDelta = (short) (itemHp - equippedHp);
						mpDelta = (short) (itemMp - equippedMp);
						physAtkDelta = (short) (itemPhysAtk - equippedPhysAtk);
						physDefDelta = (short) (itemPhysDef - equippedPhysDef);
						magAtkDelta = (short) (itemMagAtk - equippedMagAtk);
						magDefDelta = (short) (itemMagDef - equippedMagDef);
					}
				}
				if (hpDelta != 0)
				{
					// The deltas follow the same grid. HP, MP and physical attack sit on the left
					// rows; magic attack, magic defence and physical defence sit on the right
					// rows. They use redDigitsImage digits.
					if (hpDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - GameData.digitCount(hpDelta) * 7 - 10, this.statsShiftY + 0 + 5 - 1 + 6 + 4 + 4, 24);
					// Positive deltas get the plus marker; other values are passed to drawNumber
					// as they are.
					TextUtil.drawNumber(g, hpDelta, this.leftOffset + 13 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
				if (mpDelta != 0)
				{
					if (mpDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - GameData.digitCount(mpDelta) * 7 - 10, this.statsShiftY + 0 + 5 - 1 + 14 + 6 + 4 + 4, 24);
					TextUtil.drawNumber(g, mpDelta, this.leftOffset + 13 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 14 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
				if (physAtkDelta != 0)
				{
					if (physAtkDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - GameData.digitCount(physAtkDelta) * 7 - 10, this.statsShiftY + 0 + 5 - 1 + 28 + 6 + 4 + 4, 24);
					TextUtil.drawNumber(g, physAtkDelta, this.leftOffset + 13 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 28 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
				if (physDefDelta != 0)
				{
					if (physDefDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - GameData.digitCount(physDefDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 5 - 1 + 28 + 6 + 4 + 4, 24);
					TextUtil.drawNumber(g, physDefDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 28 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
				if (magAtkDelta != 0)
				{
					if (magAtkDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - GameData.digitCount(magAtkDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 5 - 1 + 6 + 4 + 4, 24);
					TextUtil.drawNumber(g, magAtkDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
				if (magDefDelta != 0)
				{
					if (magDefDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - GameData.digitCount(magDefDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 5 - 1 + 14 + 6 + 4 + 4, 24);
					TextUtil.drawNumber(g, magDefDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.statsShiftY + 0 + 5 - 1 + 14 + 6 + 4 + 4, this.redDigitsImage, 6, 7, 24);
				}
			}
			// candidateShiftX is set to 5 here, after the zeroing above, to place the candidate strip
			// and its arrows in the compact layout.
			this.candidateShiftX = 5;
			if (this.activeTab == 10)
			{
				TextUtil.drawText(g, "<", this.candidateShiftX + 5 + this.arrowOffset, this.candidateShiftY + 120 - 15 + 5, 16250611, 11814947, 17);
				TextUtil.drawText(g, ">", this.candidateShiftX + 22 - 3 + 52 + 19 + 10 + this.arrowOffset, this.candidateShiftY + 120 - 15 + 5, 16250611, 11814947, 17);
				g.setColor(16711680);
				// The compact strip has three boxes 26 px apart; the tab 10 arrows sit at its
				// ends.
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3, this.candidateShiftY + 120 - 15 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 26, this.candidateShiftY + 120 - 15 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 52, this.candidateShiftY + 120 - 15 - 1, 19);
				g.setColor(15404558);
				// firstShownCandidate is the index of the first visible candidate and candidateCursor the selected
				// one. The outline goes 19 + 26 * (candidateCursor - firstShownCandidate) px right of candidateShiftX.
				// For example, firstShownCandidate 2 and candidateCursor 4 put it at candidateShiftX + 71.
				if (candidateCursor == firstShownCandidate)
					g.drawRect(this.candidateShiftX + 19, this.candidateShiftY + 120 - 15 - 1, 19, 19);
				else if (candidateCursor == firstShownCandidate + 1)
					g.drawRect(this.candidateShiftX + 45, this.candidateShiftY + 120 - 15 - 1, 19, 19);
				else if (candidateCursor == firstShownCandidate + 2)
					g.drawRect(this.candidateShiftX + 71, this.candidateShiftY + 120 - 15 - 1, 19, 19);
				else if (candidateCursor == firstShownCandidate + 3)
					g.drawRect(this.candidateShiftX + 97, this.candidateShiftY + 120 - 15 - 1, 19, 19);
				g.setColor(16777215);
				// A slot with no candidate list shows only the unequip icon.
				if (this.equipCandidateIds[equipSlot] == null)
				{
					g.drawImage(this.unequipIcon, this.candidateShiftX + 22 - 1, this.candidateShiftY + 120 - 15, 20);
					// Painting changes selection here. A slot with no candidate list forces the
					// static candidateCursor back to -1, the unequip entry. The deltas above were
					// already computed with the old value this frame, so the change only shows
					// from the next paint.
					candidateCursor = -1;
				}
				else
				{
					// Draws up to candidatesShown candidates starting at firstShownCandidate and skips indexes past
					// the end of the slot's list. Stored values are 1-based icon numbers, hence
					// the - 1.
					for (int i = 0; i < this.candidatesShown; ++i)
					{
						// Entries past the end of the list leave their boxes empty.
						if (firstShownCandidate + i >= this.equipCandidateIds[equipSlot].length)
							continue;
						// When firstShownCandidate is -1, the first cell shows the unequip cursor. The
						// remaining icons are placed at x + 7, y + 1 with anchor TOP | HCENTER
						// instead of from their top-left corner.
						if (firstShownCandidate == -1)
						{
							if (firstShownCandidate + i == -1)
								g.drawImage(this.unequipIcon, this.candidateShiftX + 22 - 1, this.candidateShiftY + 120 - 15, 20);
							else if (Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1] != null)
								g.drawImage(Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1], this.candidateShiftX + 22 + 26 * i + 7, this.candidateShiftY + 120 - 15 + 1, 17);
						}
						else if (Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1] != null)
							g.drawImage(Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1], this.candidateShiftX + 22 + 26 * i, this.candidateShiftY + 120 - 15, 20);
					}
				}
			}
			// Width of the text area: the screen less 15 px, plus labelInset, on each side.
			short panelWidth = (short) (GlobalSettings.screenSize[0] - (this.labelInset + 15) * 2);
			short panelHeight = (short) (GlobalSettings.screenSize[1] - 20);
			g.setColor(0x000000);
			// The description box runs from y 130 to 10 px above the screen bottom.
			g.fillRect(8, 130, GlobalSettings.screenSize[0] - 16, GlobalSettings.screenSize[1] - 140);
			g.setColor(16777215);
			g.drawRect(8, 130, GlobalSettings.screenSize[0] - 16, GlobalSettings.screenSize[1] - 140);
			g.setColor(16777215);
			switch(this.activeTab)
			{
			case 8:
				// Tab 8 shows the "选择人物" hint, anchor 17 centring it near the bottom.
				g.drawString("\u9009\u62e9\u4eba\u7269", GlobalSettings.screenSize[0] >> 1, this.descTextShiftY + panelHeight - 5, 17);
				break;

			case 9:
			{
				StringBuffer stringBuffer = new StringBuffer();
				int textColor;
				if (member.equipment[this.equipSlot] != null)
				{
					// equipInfo is built once and reused while descLoaded stays true. Tabs 9 and
					// 10 share this cache, so whatever changes equipSlot, candidateCursor or the equipped
					// item must clear descLoaded, or the previous text is shown.
					if (!this.descLoaded)
					{
						// Shows the worn piece, or the slot's name when nothing is worn.
						this.equipInfo = Goods.buildDescription(member.equipment[this.equipSlot]);
						this.descLoaded = true;
					}
					stringBuffer.append(this.equipInfo[0]);
					stringBuffer.append(this.equipInfo[1]);
					textColor = member.equipment[this.equipSlot].color;
				}
				else
				{
					switch(this.equipSlot)
					{
					case 0:
						stringBuffer.append("\u5e3d\u5b50");
						break;

					case 1:
						stringBuffer.append("\u8863\u670d");
						break;

					case 2:
						stringBuffer.append("\u978b\u5b50");
						break;

					case 3:
						stringBuffer.append("\u6212\u6307");
						break;

					case 6:
						stringBuffer.append("\u6b66\u5668");
						break;

					case 7:
						stringBuffer.append("\u9879\u94fe");
						break;
					}
					textColor = 16777215;
				}
				wrappedLines = TextUtil.wrapText(stringBuffer.toString(), panelWidth - 2);
				// One visible line; longer text scrolls after 30 frames.
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.descTextShiftY + panelHeight - 4, panelWidth - 2, 30, 1, textColor);
				wrappedLines = null;
				break;
			}

			case 10:
			{
				StringBuffer stringBuffer = new StringBuffer();
				int textColor = 16777215;
				// The unequip entry prefixes "卸下装备 " to the worn piece's description.
				if (candidateCursor == -1)
				{
					stringBuffer.append("\u5378\u4e0b\u88c5\u5907 ");
					if (member.equipment[this.equipSlot] != null)
					{
						if (!this.descLoaded)
						{
							this.equipInfo = Goods.buildDescription(member.equipment[this.equipSlot]);
							this.descLoaded = true;
						}
						stringBuffer.append(this.equipInfo[0]);
						stringBuffer.append(this.equipInfo[1]);
						textColor = member.equipment[this.equipSlot].color;
					}
				}
				else
				{
					// On a candidate entry, the description and colour come from
					// equipCandidates[equipSlot][candidateCursor], so this branch requires that cell to hold an
					// item.
					if (!this.descLoaded)
					{
						this.equipInfo = Goods.buildDescription(this.equipCandidates[this.equipSlot][candidateCursor]);
						this.descLoaded = true;
					}
					stringBuffer.append(this.equipInfo[0]);
					stringBuffer.append(this.equipInfo[1]);
					textColor = this.equipCandidates[this.equipSlot][candidateCursor].color;
				}
				wrappedLines = TextUtil.wrapText(stringBuffer.toString(), panelWidth - 2);
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.descTextShiftY + panelHeight - 4, panelWidth - 2, 30, 1, textColor);
				wrappedLines = null;
				break;
			}
			}
		}
		else if (GlobalSettings.screenSize[0] >= 176)
		{
			// Wider screens; 240 and 320 pixel widths get extra margins
			int panelLift = 0;
			// From 240 px the layout gains top margins and offsets. Exactly 320 px moves the
			// candidate strip right (candidateShiftX 76), raises the text (descTextShiftY 45) and lifts
			// the panel box 20 px. Between 176 and 239 px every offset is 0, as in the compact
			// layout.
			if (GlobalSettings.screenSize[0] >= 240)
			{
				// 240 px layouts move the slots, stats and candidate strip down, so the panel box
				// and text follow them.
				panelLift = 0;
				this.slotGap = 10;
				this.slotY1 = 30;
				this.leftOffset = 16;
				this.statsShiftY = 30;
				this.candidateShiftX = 36;
				this.candidateShiftY = 40;
				this.labelInset = 0;
				this.descTextShiftY = 90;
				if (GlobalSettings.screenSize[0] == 320)
				{
					this.candidateShiftX = 76;
					this.descTextShiftY = 45;
					panelLift = 20;
				}
			}
			else
			{
				panelLift = 0;
				this.slotGap = 5;
				this.slotY1 = 0;
				this.leftOffset = 0;
				this.statsShiftY = 0;
				this.candidateShiftX = 0;
				this.candidateShiftY = 0;
				this.labelInset = 0;
				this.descTextShiftY = 0;
			}
			// Half the slot gap, so the two middle boxes sit symmetrically around the centre.
			short halfGap = (short) (this.slotGap / 2);
			short centerX = (short) (GlobalSettings.screenSize[0] >> 1);

			// The panel box starts 136 px down, moved with the slots and the strip and lifted by
			// panelLift.
			this.drawPanelBox(g, 136 + this.slotY1 + this.candidateShiftY - panelLift);
			// Slot boxes grow outward from the centre. Slot 3 ends halfGap left of centerX, slot 1
			// starts halfGap right of it, and each further box steps 22 + slotGap. For example,
			// width 240 with halfGap 5 and slotGap 10 puts slots 0, 2 and 3 at x 29, 61 and 93,
			// and slots 1, 6 and 7 at 125, 158 and 188.
			this.drawSquareBox(g, centerX - halfGap - 22 - this.slotGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX - halfGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap + 19 + 1 + this.slotGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19);

			if (this.activeTab == 9)
			{
				g.setColor(15404558);
				switch(equipSlot)
				{
				case 0:
					g.drawRect(centerX - halfGap - 22 - this.slotGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(centerX - halfGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(centerX + halfGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(centerX + halfGap + 19 + 1 + this.slotGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				}
			}

			// Icons are centred on each box, 10 px in from its corner.
			if (member.equipment[0] != null)
				bossBubble(g, Goods.icons[member.equipment[0].equipId - 1], Goods.iconNames[member.equipment[0].equipId - 1], centerX - halfGap - 22 - this.slotGap - 22 - this.slotGap - 22 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (member.equipment[1] != null)
				bossBubble(g, Goods.icons[member.equipment[1].equipId - 1], Goods.iconNames[member.equipment[1].equipId - 1], centerX + halfGap + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (member.equipment[2] != null)
				bossBubble(g, Goods.icons[member.equipment[2].equipId - 1], Goods.iconNames[member.equipment[2].equipId - 1], centerX - halfGap - 22 - this.slotGap - 22 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (member.equipment[3] != null)
				bossBubble(g, Goods.icons[member.equipment[3].equipId - 1], Goods.iconNames[member.equipment[3].equipId - 1], centerX - halfGap - 19 - 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (member.equipment[6] != null)
				bossBubble(g, Goods.icons[member.equipment[6].equipId - 1], Goods.iconNames[member.equipment[6].equipId - 1], centerX + halfGap + 19 + 1 + this.slotGap + 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (member.equipment[7] != null)
				bossBubble(g, Goods.icons[member.equipment[7].equipId - 1], Goods.iconNames[member.equipment[7].equipId - 1], centerX + halfGap + 19 + 1 + this.slotGap + 19 + 1 + this.slotGap + 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (this.activeTab == 10)
			{
				g.setColor(16711680);
				switch(equipSlot)
				{
				case 0:
					g.drawRect(centerX - halfGap - 22 - this.slotGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(centerX - halfGap - 22 - this.slotGap - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(centerX + halfGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(centerX + halfGap + 19 + 1 + this.slotGap + 19 + 1 + this.slotGap + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				}
			}
			g.setColor(0x000000);
			// A black stats box 50 px tall, 3 px from the left edge.
			g.fillRect(3, this.statsShiftY + 0 + 10, GlobalSettings.screenSize[0] - 8, 50);
			g.setColor(16777215);
			g.drawRect(3, this.statsShiftY + 0 + 10, GlobalSettings.screenSize[0] - 8, 50);
			if (this.activeTab == 8)
				TextUtil.drawText(g, "<", member.icon.getWidth() + this.arrowOffset + 6, this.slotY1 + 10 + member.icon.getHeight() + 5, 16250611, 11814947, 17);
			if (member.icon != null)
				g.drawImage(member.icon, 6, this.slotY1 + 2 + 10, 20);
			// The name goes 2 px under the face.
			TextUtil.drawText(g, member.label, 6, this.slotY1 + 2 + 1 + 10 + 1 + member.icon.getHeight(), 14902310, 16777215, 20);
			// Frames 4 to 9 of menuWordsImage label the stat rows, 14 px apart. The left column is at
			// leftOffset + 43 and the right at leftOffset + centerX + 21.
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 6, this.leftOffset + 48 - 5, this.statsShiftY + 0 + 10 + 2, 20, 0);
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 7, this.leftOffset + 48 - 5, this.statsShiftY + 0 + 10 + 2 + 14, 20, 0);
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 4, this.leftOffset + 48 - 5, this.statsShiftY + 0 + 10 + 2 + 28, 20, 0);
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 5, this.leftOffset + centerX + 21, this.statsShiftY + 0 + 10 + 2 + 28, 20, 0);
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 8, this.leftOffset + centerX + 21, this.statsShiftY + 0 + 10 + 2, 20, 0);
			TextUtil.drawFrame(g, this.menuWordsImage, 23, 12, 9, this.leftOffset + centerX + 21, this.statsShiftY + 0 + 10 + 2 + 14, 20, 0);
			g.setColor(0x000000);
			// Totals come from the member's calc methods, so they include the worn pieces.
			TextUtil.drawNumber(g, member.calcMaxHp(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 10 + 2 + 6 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMaxMp(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 10 + 2 + 6 + 14 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcPhysAttack(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.statsShiftY + 0 + 10 + 2 + 6 + 28 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcPhysDefense(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.statsShiftY + 0 + 10 + 2 + 6 + 28 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMagAttack(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.statsShiftY + 0 + 10 + 2 + 6 - 3, this.whiteDigitsImage, 6, 7, 24);
			TextUtil.drawNumber(g, member.calcMagDefense(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.statsShiftY + 0 + 10 + 2 + 6 + 14 - 3, this.whiteDigitsImage, 6, 7, 24);

			if (this.activeTab == 10)
			{
				// Stat changes if the highlighted item replaced the equipped one
				short equippedHp = 0;
				short equippedMp = 0;
				short equippedPhysAtk = 0;
				short equippedPhysDef = 0;
				short equippedMagAtk = 0;
				short equippedMagDef = 0;
				if (member.equipment[this.equipSlot] != null)
					equippedHp = (short) member.equipment[this.equipSlot].getHpTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMp = (short) member.equipment[this.equipSlot].getMpTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedPhysAtk = (short) member.equipment[this.equipSlot].getPhysAtkTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedPhysDef = (short) member.equipment[this.equipSlot].getPhysDefTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMagAtk = (short) member.equipment[this.equipSlot].getMagAtkTotal();
				if (member.equipment[this.equipSlot] != null)
					equippedMagDef = (short) member.equipment[this.equipSlot].getMagDefTotal();
				short hpDelta = 0;
				short mpDelta = 0;
				short physAtkDelta = 0;
				short physDefDelta = 0;
				short magAtkDelta = 0;
				short magDefDelta = 0;
				if (candidateCursor == -1)
				{
					hpDelta = (short) -equippedHp;
					mpDelta = (short) -equippedMp;
					physAtkDelta = (short) -equippedPhysAtk;
					physDefDelta = (short) -equippedPhysDef;
					magAtkDelta = (short) -equippedMagAtk;
					magDefDelta = (short) -equippedMagDef;
				}
				else
				{
					if (this.equipCandidates[this.equipSlot][candidateCursor] != null)
					{
						Goods item;
						short itemHp = (short) (item = this.equipCandidates[this.equipSlot][candidateCursor]).getHpTotal();
						short itemMp = (short) item.getMpTotal();
						short itemPhysAtk = (short) item.getPhysAtkTotal();
						short itemPhysDef = (short) item.getPhysDefTotal();
						short itemMagAtk = (short) item.getMagAtkTotal();
						short itemMagDef = (short) item.getMagDefTotal();
						hpDelta = (short) (itemHp - equippedHp);
						mpDelta = (short) (itemMp - equippedMp);
						physAtkDelta = (short) (itemPhysAtk - equippedPhysAtk);
						physDefDelta = (short) (itemPhysDef - equippedPhysDef);
						magAtkDelta = (short) (itemMagAtk - equippedMagAtk);
						magDefDelta = (short) (itemMagDef - equippedMagDef);
					}
				}
				if (hpDelta != 0)
				{
					// The same delta rules apply as in the compact layout. The marker row sum 10 -
					// 1 + 6 + 4 + 4 and the number row sum 10 - 1 + 14 both give statsShiftY + 23,
					// so marker and digits line up.
					if (hpDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - GameData.digitCount(hpDelta) * 7 - 10, this.statsShiftY + 0 + 10 - 1 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, hpDelta, this.leftOffset + 48 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 14, this.redDigitsImage, 6, 7, 24);
				}
				if (mpDelta != 0)
				{
					if (mpDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - GameData.digitCount(mpDelta) * 7 - 10, this.statsShiftY + 0 + 10 - 1 + 14 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, mpDelta, this.leftOffset + 48 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 14 + 14, this.redDigitsImage, 6, 7, 24);
				}
				if (physAtkDelta != 0)
				{
					if (physAtkDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - GameData.digitCount(physAtkDelta) * 7 - 10, this.statsShiftY + 0 + 10 - 1 + 28 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, physAtkDelta, this.leftOffset + 48 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 28 + 14, this.redDigitsImage, 6, 7, 24);
				}
				if (physDefDelta != 0)
				{
					if (physDefDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - GameData.digitCount(physDefDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 10 - 1 + 28 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, physDefDelta, this.leftOffset + centerX + 21 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 28 + 14, this.redDigitsImage, 6, 7, 24);
				}
				if (magAtkDelta != 0)
				{
					if (magAtkDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - GameData.digitCount(magAtkDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 10 - 1 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, magAtkDelta, this.leftOffset + centerX + 21 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 14, this.redDigitsImage, 6, 7, 24);
				}
				if (magDefDelta != 0)
				{
					if (magDefDelta > 0)
						TextUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - GameData.digitCount(magDefDelta) * 7 + 1 - 10, this.statsShiftY + 0 + 10 - 1 + 14 + 6 + 4 + 4, 24, 0);
					TextUtil.drawNumber(g, magDefDelta, this.leftOffset + centerX + 21 + 70 - 10, this.statsShiftY + 0 + 10 - 1 + 14 + 14, this.redDigitsImage, 6, 7, 24);
				}
			}
			// The wide strip has five boxes 26 px apart, with arrows at candidateShiftX + 5 and
			// candidateShiftX + 151.
			if (this.activeTab == 10)
			{
				// The wide strip's arrows sit at its two ends.
				TextUtil.drawText(g, "<", this.candidateShiftX + 5, this.candidateShiftY + 120 - 10, 16250611, 11814947, 17);
				TextUtil.drawText(g, ">", this.candidateShiftX + 130 + 21, this.candidateShiftY + 120 - 10, 16250611, 11814947, 17);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3, this.candidateShiftY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 26, this.candidateShiftY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 52, this.candidateShiftY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 78, this.candidateShiftY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.candidateShiftX + 22 - 3 + 104, this.candidateShiftY + 120 - 10 - 1, 19);
				g.setColor(15404558);
				// The outline marks the candidate's position in the visible window; positions 0 to
				// 4 are 26 px apart.
				if (candidateCursor == firstShownCandidate)
					g.drawRect(this.candidateShiftX + 19, this.candidateShiftY + 120 - 10 - 1, 19, 19);
				else if (candidateCursor == firstShownCandidate + 1)
					g.drawRect(this.candidateShiftX + 45, this.candidateShiftY + 120 - 10 - 1, 19, 19);
				else if (candidateCursor == firstShownCandidate + 2)
					g.drawRect(this.candidateShiftX + 71, this.candidateShiftY + 120 - 10 - 1, 19, 19);
				if (candidateCursor == firstShownCandidate + 3)
					g.drawRect(this.candidateShiftX + 97, this.candidateShiftY + 120 - 10 - 1, 19, 19);
				if (candidateCursor == firstShownCandidate + 4)
					g.drawRect(this.candidateShiftX + 123, this.candidateShiftY + 120 - 10 - 1, 19, 19);
				g.setColor(16777215);
				// A slot with no candidate list forces the cursor to the unequip entry, as in the
				// compact layout.
				if (this.equipCandidateIds[equipSlot] == null)
				{
					g.drawImage(this.unequipIcon, this.candidateShiftX + 22 - 1, this.candidateShiftY + 120 - 10, 20);
					candidateCursor = -1;
				}
				else
				{
					for (int i = 0; i < this.candidatesShown; ++i)
					{
						if (firstShownCandidate + i >= this.equipCandidateIds[equipSlot].length)
							continue;
						if (firstShownCandidate == -1)
						{
							if (firstShownCandidate + i == -1)
								g.drawImage(this.unequipIcon, this.candidateShiftX + 22 - 1, this.candidateShiftY + 120 - 10, 20);
							else if (Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1] != null)
								g.drawImage(Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1], this.candidateShiftX + 22 + 26 * i + 7, this.candidateShiftY + 120 - 10 + 1, 17);
						}
						else if (Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1] != null)
							g.drawImage(Goods.icons[this.equipCandidateIds[equipSlot][firstShownCandidate + i] - 1], this.candidateShiftX + 22 + 26 * i, this.candidateShiftY + 120 - 10, 20);
					}
				}
			}
			// Text width: the screen less 15 px and labelInset on each side.
			short panelWidth = (short) (GlobalSettings.screenSize[0] - (this.labelInset + 15) * 2);
			g.setColor(16777215);
			switch(this.activeTab)
			{
			case 8:
				// Text starts at descTextShiftY + 153: y 243 from 240 px, 198 at 320 and 153 below
				// 240.
				g.drawString("\u9009\u62e9\u4eba\u7269", GlobalSettings.screenSize[0] >> 1, this.descTextShiftY + 153, 17);
				break;

			case 9:
			{
				StringBuffer stringBuffer = new StringBuffer();
				int textColor;
				if (member.equipment[this.equipSlot] != null)
				{
					if (!this.descLoaded)
					{
						this.equipInfo = Goods.buildDescription(member.equipment[this.equipSlot]);
						this.descLoaded = true;
					}
					stringBuffer.append(this.equipInfo[0]);
					stringBuffer.append(this.equipInfo[1]);
					textColor = member.equipment[this.equipSlot].color;
				}
				else
				{
					switch(this.equipSlot)
					{
					case 0:
						stringBuffer.append("\u5e3d\u5b50");
						break;

					case 1:
						stringBuffer.append("\u8863\u670d");
						break;

					case 2:
						stringBuffer.append("\u978b\u5b50");
						break;

					case 3:
						stringBuffer.append("\u6212\u6307");
						break;

					case 6:
						stringBuffer.append("\u6b66\u5668");
						break;

					case 7:
						stringBuffer.append("\u9879\u94fe");
						break;
					}
					textColor = 16777215;
				}
				wrappedLines = TextUtil.wrapText(stringBuffer.toString(), panelWidth - 2);
				// Two visible lines; longer text scrolls after 30 frames.
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.descTextShiftY + 153 - 4, panelWidth - 2, 30, 2, textColor);
				wrappedLines = null;
				break;
			}

			case 10:
			{
				StringBuffer stringBuffer = new StringBuffer();
				int textColor = 16777215;
				if (candidateCursor == -1)
				{
					stringBuffer.append("\u5378\u4e0b\u88c5\u5907 ");
					if (member.equipment[this.equipSlot] != null)
					{
						if (!this.descLoaded)
						{
							this.equipInfo = Goods.buildDescription(member.equipment[this.equipSlot]);
							this.descLoaded = true;
						}
						stringBuffer.append(this.equipInfo[0]);
						stringBuffer.append(this.equipInfo[1]);
						textColor = member.equipment[this.equipSlot].color;
					}
				}
				else
				{
					if (!this.descLoaded)
					{
						this.equipInfo = Goods.buildDescription(this.equipCandidates[this.equipSlot][candidateCursor]);
						this.descLoaded = true;
					}
					stringBuffer.append(this.equipInfo[0]);
					stringBuffer.append(this.equipInfo[1]);
					textColor = this.equipCandidates[this.equipSlot][candidateCursor].color;
				}
				wrappedLines = TextUtil.wrapText(stringBuffer.toString(), panelWidth - 2);
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.descTextShiftY + 153 - 4, panelWidth - 2, 30, 2, textColor);
				wrappedLines = null;
				break;
			}
			}
		}
	}

	/**
	 * The dismantling and upgrading screens. The screen width picks one of three fixed
	 * layouts: under 176, exactly 240, or anything else from 176 up.
	 */

	private void drawDismantle(Graphics graphics) {
		// With no equipment to dismantle, only the notice and the back label are drawn.
		if (equipList == null) {
			StringBuffer buffer = new StringBuffer();
			if (equipList == null) {
				buffer.append("没有可拆卸装备");
			}
			buffer.append("，不能进行拆卸操作！");
			graphics.setColor(0xdb5318);
			String[] lines = TextUtil.wrapText(
					buffer.toString(), GlobalSettings.screenSize[0] - 16);
			// Wrapped lines start a quarter of the way down, one line height apart.
			for (int i = 0; i < lines.length; i++) {
				graphics.drawString(lines[i], 8,
						GlobalSettings.screenSize[1] / 4 + i
								* TextUtil.lineHeight,
						Graphics.LEFT | Graphics.TOP);
			}
			// these handset models show the soft key labels mirrored
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				// Anchor LEFT|BOTTOM puts "返回" at the bottom left on these models; the others get
				// it at the bottom right.
				graphics.drawString("返回", 2, GlobalSettings.screenSize[1],
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 2,
						GlobalSettings.screenSize[1], Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			return;
		}
		// visibleLines is 1 below 176 pixels wide and 2 otherwise, and is passed to drawScrollText.
		int visibleLines = 0;
		if (GlobalSettings.screenSize[0] < 176) {
			visibleLines = 1;
			panelOffsetX = -40;
			panelOffsetY = 0;
			panelOffsetX2 = 0;
			panelOffsetY2 = 0;
			panelOffsetX3 = 0;
			panelOffsetY3 = -20;
			arrowGap = 0;
			descBoxShiftY = -12;
			graphics.setColor(0x885810);
			// Narrow screens frame the result row themselves, since they skip the backdrop.
			graphics.drawRect(0, panelOffsetY3 + 116 + 21,
					GlobalSettings.screenSize[0] - 1, 25);
		} else if (GlobalSettings.screenSize[0] >= 176) {
			visibleLines = 2;
			// Wide screens repaint the backdrop, covering what paintScreen drew before.
			drawBackdrop(graphics);
			if (GlobalSettings.screenSize[0] == 240) {
				panelOffsetX = 20;
				panelOffsetY = 30;
				panelOffsetX2 = 32;
				panelOffsetY2 = 50;
				panelOffsetX3 = 32;
				panelOffsetY3 = 70;
				arrowGap = 0;
				descBoxShiftY = 90;
				// This model raises the description box 30 px.
				if (GlobalSettings.model.equals("S1")) {
					descBoxShiftY = 60;
				} 
			} else {
				panelOffsetX = -15;
				panelOffsetY = 0;
				panelOffsetX2 = 0;
				panelOffsetY2 = 0;
				panelOffsetX3 = 0;
				panelOffsetY3 = 0;
				arrowGap = 0;
				descBoxShiftY = 0;
			}
		}
		// The forge labels need weaponWordsImage, so it is loaded before the first frame is drawn.
		loadWordImages(); 
		graphics.setColor(0);
		// A black strip from y 10 to 30 holds the instruction line.
		graphics.fillRect(2, 10, GlobalSettings.screenSize[0] - 4, 20);
		// This overwrites the panelOffsetY value chosen above, so that value only matters up to
		// and including loadWordImages.
		panelOffsetY = 10;
		// Frame 0 labels the equipment row, centred at y 45.
		TextUtil.drawFrame(graphics, weaponWordsImage, 25, 13, 0,
				GlobalSettings.screenSize[0] / 2, panelOffsetY + 35,
				Graphics.TOP | Graphics.HCENTER, 0); 
		// The equipment row sits at y 71; its arrows are 90 px apart.
		panelOffsetY = 40;
		TextUtil.drawText(graphics, "<", panelOffsetX + 55, panelOffsetY + 37, 0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER); 
		TextUtil.drawText(graphics, ">", panelOffsetX + 145, panelOffsetY + 37, 0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		// Three 19 px boxes 26 px apart, from x 68 plus panelOffsetX.
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX + 68 + k * 26, panelOffsetY
					+ 31, 19);
		} 
		graphics.setColor(0xff0000);
		// equipCursor picks the outlined slot at x = 68 + 26 * equipCursor. Red means the slot is still
		// being browsed, yellow means it has been chosen. Values outside 0..3 draw no outline.
		if (activePanel == 0) {
			switch (equipCursor) {
			case 0:
				graphics.drawRect(panelOffsetX + 68,
						panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + 68
						+ 26, panelOffsetY + 31, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + 68
						+ 52, panelOffsetY + 31, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + 68
						+ 78, panelOffsetY + 31, 19, 19);
				break;
			}
			graphics.setColor(0xffffff);
			// Panel 0 asks the player to choose the piece to dismantle.
			graphics.drawString(
					"按确定键选中拆卸装备",
					GlobalSettings.screenSize[0] / 2,
					11,
					Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics
					.setColor(0xfaf207);
			switch (equipCursor) {
			case 0:
				graphics.drawRect(panelOffsetX + 68
						+ 0, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + 68
						+ 26, panelOffsetY + 31, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + 68
						+ 52, panelOffsetY + 31, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + 68
						+ 78, panelOffsetY + 31, 19, 19);
				break;
			}
			graphics.setColor(0xffffff);
			// Any other panel means the piece has been chosen.
			graphics.drawString(
					"拆卸装备已选好",
					GlobalSettings.screenSize[0] / 2,
					11,
					Graphics.TOP | Graphics.HCENTER);
		}
		// firstShownEquip is the index of the first visible entry in equipList. Icons are looked
		// up by equipId - 1, so ids start at 1. The image is centred at box origin + 10, the
		// middle of the 19-pixel box.
		for (int k = 0; k < 3; k++) {
			if (equipList != null
					&& firstShownEquip + k < equipList.length
					&& Goods.icons[equipList[firstShownEquip
							+ k].equipId - 1] != null) {
				graphics.drawImage(
						Goods.icons[equipList[firstShownEquip
								+ k].equipId - 1], panelOffsetX + 10 + 68
								+ 26 * k,
								panelOffsetY + 10 + 31,
								Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// Text width: the screen less 13 px and arrowGap on each side.
		short textWidth = (short) (GlobalSettings.screenSize[0] - (arrowGap + 13) * 2);
		if (GlobalSettings.screenSize[0] >= 176
				&& GlobalSettings.screenSize[0] < 240) {
			// Screens 176 to 239 px wide get a two-line box; 240 px screens an 80 px box.
			fillBox(graphics, arrowGap + 13, descBoxShiftY + 130,
					textWidth, 2 * TextUtil.lineHeight + 6);
		}
		if (GlobalSettings.screenSize[0] == 240) {
			fillBox(graphics, arrowGap + 13, descBoxShiftY + 100,
					textWidth, 80);
		}
		int textColor = 0xffffff;
		graphics.setColor(textColor);
		// Result view 0 shows the piece under the cursor; result view 1 shows the message for
		// resultCodes[0].
		switch (forgeResultShown) {
		case 0:
			switch (activePanel) {
			case 0: {
				StringBuffer buffer = new StringBuffer();
				// The piece under the cursor is firstShownEquip + equipCursor.
				if (equipList[firstShownEquip
						+ equipCursor] != null) {
					if (!descLoaded) {
						equipInfo = Goods
								.buildDescription(equipList[firstShownEquip
										+ equipCursor]);
						descLoaded = true;
					}
					buffer.append(equipInfo[0]);
					buffer.append(equipInfo[1]);
					textColor = equipList[firstShownEquip
							+ equipCursor].color;
				}
				wrappedLines = TextUtil.wrapText(buffer
						.toString(), textWidth - 2);
				drawScrollText(graphics,
						wrappedLines,
						arrowGap + 17,
						descBoxShiftY + 132,
						textWidth - 2, 30, visibleLines, textColor);
				wrappedLines = null;
				break;
			}
			} 
			break;
		case 1: { 
			StringBuffer buffer = new StringBuffer();
			// -2 means this piece has been dismantled, -1 that none was available, 0 a failure and
			// 1 a success.
			switch (resultCodes[0]) {
			case -2: { 
				buffer.append("此装备己拆卸完毕,请选择下一个");
			}
				break;
			case -1: { 
				buffer.append("没有可拆卸的装备");
			}
				break;
			case 0: { 
				buffer.append("拆卸失败，继续努力!");
			}
				break;
			case 1: { 
				buffer.append("恭喜，拆卸成功！");
			}
				break;
			}
			wrappedLines = TextUtil.wrapText(
					buffer.toString(), textWidth - 2);
			drawScrollText(graphics, wrappedLines, arrowGap + 17,
					descBoxShiftY + 132, textWidth - 2, 30,
					visibleLines, textColor);
			wrappedLines = null;
		}
			break;
		}
		graphics.setColor(0xffffff);
		switch (forgeResultShown) {
		case 0:
			// On these models the soft labels are swapped: "返回" left and "拆卸" right.
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("拆卸", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			} else {
				graphics.drawString("拆卸", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		// The result view offers only "返回".
		case 1:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		}
		drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
	}

	/**
	 * Draws the upgrade screen for one slot (0..3). Three panels: equipment (activePanel 0), the
	 * slot's materials (1, cursor materialCursor) and chosenMaterials (2, cursor chosenSlotCursor).
	 */
	private void drawUpgrade(Graphics graphics, int slot) {
		// The screen is only usable when equipment exists and the slot has either a material list
		// or at least one non-zero chosenMaterials entry.
		if (equipList == null
				|| (GameData.stuffBag[slot] == null
						&& chosenMaterials[0] == 0
						&& chosenMaterials[1] == 0 && chosenMaterials[2] == 0)) {
			// The notice names what is missing: the equipment of the slot's kind and, when no
			// material either, the material of that kind.
			StringBuffer buffer = new StringBuffer();
			if (equipList == null) {
				buffer.append("没有");
				// Slots 0 to 3 name the equipment kind that could not be found.
				switch (slot) {
				case 0: { 
					buffer.append("防具");
				}
					break;
				case 1: { 
					buffer.append("首饰");
				}
					break;
				case 2: { 
					buffer.append("武器");
				}
					break;
				case 3: { 
					buffer.append("可升级的装备");
				}
					break;
				}
			}
			if (GameData.stuffBag[slot] == null
					&& chosenMaterials[0] == 0
					&& chosenMaterials[1] == 0 && chosenMaterials[2] == 0) { 
				// stuffNames is read below, so GameData must be initialised first.
				if (GameData.stuffIcons == null) {
					GameData
							.loadStuffData();
				}
				// When both are missing the two parts are joined with "，也".
				if (buffer.length() > 0) { 
					buffer.append("，也");
				}
				buffer.append("没有");
				buffer.append(GameData.stuffNames[slot]);
			}
			buffer.append("，不能进行升级操作！");
			graphics.setColor(0xdb5318);
			String[] lines = TextUtil.wrapText(
					buffer.toString(), GlobalSettings.screenSize[0] - 16);
			for (int k = 0; k < lines.length; k++) {
				graphics.drawString(lines[k], 8, GlobalSettings.screenSize[1]
						/ 4 + k * TextUtil.lineHeight, Graphics.LEFT
						| Graphics.TOP);
			}
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 2, GlobalSettings.screenSize[1],
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 2,
						GlobalSettings.screenSize[1], Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			return;
		} 
		// iconOffset is where the three boxes of each row start: 63 px narrow, 68 px wide.
		int visibleLines = 0, iconOffset = 0;
		if (GlobalSettings.screenSize[0] < 176) {
			visibleLines = 1;
			iconOffset = 63;
			panelOffsetX = -20;
			panelOffsetY = 0;
			panelOffsetX2 = -20;
			panelOffsetY2 = 0;
			panelOffsetX3 = -20;
			panelOffsetY3 = 0;
			arrowGap = 0;
			descBoxShiftY = -25;
			graphics.setColor(0x885810);
			// Narrow screens frame the chosen-material row themselves.
			graphics.drawRect(0, panelOffsetY3 + 116 + 1, GlobalSettings.screenSize[0] - 1, 25);
		} else if (GlobalSettings.screenSize[0] >= 176) {
			visibleLines = 2;
			iconOffset = 68;
			drawBackdrop(graphics);
			// 240 px screens move the three rows down and the text box to y 235 or 205.
			if (GlobalSettings.screenSize[0] == 240) {
				panelOffsetX = 32;
				panelOffsetY = 30;
				panelOffsetX2 = 32;
				panelOffsetY2 = 50;
				panelOffsetX3 = 32;
				panelOffsetY3 = 70;
				arrowGap = 10;
				descBoxShiftY = 90;
				if (GlobalSettings.model.equals("S1")) {
					descBoxShiftY = 60;
				} 
			} else {
				panelOffsetX = 0;
				panelOffsetY = 0;
				panelOffsetX2 = 0;
				panelOffsetY2 = 0;
				panelOffsetX3 = 0;
				panelOffsetY3 = 0;
				arrowGap = 10;
				descBoxShiftY = 0;
			}
		}
		loadWordImages(); 
		// The equipment row is lifted 10 px and drawn from y 21.
		panelOffsetY = -10;
		TextUtil.drawFrame(graphics, weaponWordsImage, 25, 13, 0,
				panelOffsetX + 23, panelOffsetY + 35, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawText(graphics, "<", arrowGap + panelOffsetX + 50, panelOffsetY + 37,
				0xf7f6f3, 0xb44823, Graphics.TOP | Graphics.HCENTER); 
		TextUtil.drawText(graphics, ">", arrowGap + panelOffsetX + 140, panelOffsetY + 37,
				0xf7f6f3, 0xb44823, Graphics.TOP | Graphics.HCENTER);
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX + iconOffset + k * 26,
					panelOffsetY + 31, 19);
		}
		// Panel 0 outlines the piece in red while browsing; other panels show it in yellow as
		// chosen.
		if (activePanel == 0) { 
			graphics.setColor(0xff0000);
			switch (equipCursor) {
			case 0:
				graphics.drawRect(panelOffsetX + iconOffset, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + iconOffset + 26, panelOffsetY + 31,
						19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + iconOffset + 52, panelOffsetY + 31,
						19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + iconOffset + 78, panelOffsetY + 31,
						19, 19);
				break;
			}
		} else {
			graphics.setColor(0xffff00);
			switch (equipCursor) {
			case 0:
				graphics.drawRect(panelOffsetX + iconOffset + 0, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + iconOffset + 26, panelOffsetY + 31,
						19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + iconOffset + 52, panelOffsetY + 31,
						19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + iconOffset + 78, panelOffsetY + 31,
						19, 19);
				break;
			}
		}
		// Icons are centred in their boxes; ids are 1-based, so id - 1 indexes the icons.
		for (int k = 0; k < 3; k++) {
			if (equipList != null
					&& firstShownEquip + k < equipList.length
					&& Goods.icons[equipList[firstShownEquip
							+ k].equipId - 1] != null) {
				graphics.drawImage(
						Goods.icons[equipList[firstShownEquip
								+ k].equipId - 1], panelOffsetX + 10 + iconOffset
								+ 26 * k,
								panelOffsetY + 10 + 31,
								Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// The material row is drawn from y 51, with its own label and arrows.
		panelOffsetY2 = -10;
		TextUtil.drawFrame(graphics, weaponWordsImage, 25, 13, 2,
				panelOffsetX2 + 23, panelOffsetY2 + 65, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawText(graphics, "<", arrowGap + panelOffsetX2 + 50, panelOffsetY2 + 67,
				0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		TextUtil.drawText(graphics, ">", arrowGap + panelOffsetX2 + 140, panelOffsetY2 + 67,
				0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX2 + iconOffset + k * 26,
					panelOffsetY2 + 61, 19);
		} if (activePanel == 1) {
			graphics.setColor(0xff0000);
			switch (materialCursor) {
			case 0:
				// Box 0 is outlined only when this slot has materials; the other positions are
				// outlined without that test.
				if (GameData.stuffBag[slot] != null) {
					graphics.drawRect(panelOffsetX2 + iconOffset,
							panelOffsetY2 + 61, 19, 19);
				}
				break;
			case 1:
				graphics.drawRect(panelOffsetX2 + iconOffset + 26,
						panelOffsetY2 + 61, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX2 + iconOffset + 52,
						panelOffsetY2 + 61, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX2 + iconOffset + 78,
						panelOffsetY2 + 61, 19, 19);
				break;
			}
		}
		// Material icons and names come from GameData, loaded on first need.
		if (GameData.stuffIcons == null) {
			GameData.loadStuffData();
		}
		// materialOffset is the index of the first visible material. Each entry is {code, count}. code
		// / 10 picks the icon path and name, code % 10 is the level.
		for (int k = 0; k < 3; k++) {
			if (GameData.stuffBag[slot] != null
					&& materialOffset + k < GameData.stuffBag[slot].length) {
				// The icon is loaded only while materialIconImage is null. Every material box here,
				// and the three boxes in the bottom panel, draw that same cached image until it is
				// cleared.
				if (materialIconImage == null) {
					materialIconImage = TextUtil.loadImage(
							GameData.stuffIcons[GameData.stuffBag[slot][materialOffset
							+ k][0] / 10]);
				}
				graphics.drawImage(materialIconImage, panelOffsetX2 + 10
						+ iconOffset + 26
						* k, panelOffsetY2 + 10 + 61, Graphics.HCENTER
								| Graphics.VCENTER);
				// Draws the count with digit images from whiteDigitsImage (6x7 each), right-aligned 8
				// pixels right of the box centre.
				TextUtil.drawNumber(graphics, GameData.stuffBag[slot][materialOffset
						+ k][1], panelOffsetX2 + 10 + iconOffset + 8 + 26
						* k, panelOffsetY2 + 10 + 61, whiteDigitsImage, 6, 7, Graphics.TOP
						| Graphics.RIGHT);
			}
		}
		// The chosen-material row is drawn from y 96, with two labels side by side.
		panelOffsetY3 = -20;
		TextUtil.drawFrame(graphics, weaponWordsImage, 25, 13, 1,
				panelOffsetX3 + 63, panelOffsetY3 + 99, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawFrame(graphics, weaponWordsImage, 25, 13, 2,
				panelOffsetX3 + 63 + 25, panelOffsetY3 + 99, Graphics.TOP
						| Graphics.LEFT, 0); 
		// Three boxes from x 51, 26 px apart.
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX3 + 51 + k * 26,
					panelOffsetY3 + 116, 19);
		}
		if (activePanel == 2) {
			graphics.setColor(0xff0000);
			switch (chosenSlotCursor) {
			case 0:
				graphics.drawRect(panelOffsetX3 + 51, panelOffsetY3 + 116, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX3 + 51 + 26, panelOffsetY3 + 116, 19,
						19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX3 + 51 + 52, panelOffsetY3 + 116, 19,
						19);
				break;
			}
		}
		// Chosen slots reuse the cached materialIconImage rather than loading their own icon.
		if (chosenMaterials[0] != 0) { 
			graphics.drawImage(materialIconImage, panelOffsetX3 + 10 + 51,
					panelOffsetY3 + 10 + 116, 3);
		}
		if (chosenMaterials[1] != 0) { 
			graphics.drawImage(materialIconImage, panelOffsetX3 + 10 + 51
					+ 26, panelOffsetY3 + 10 + 116, 3);
		}
		if (chosenMaterials[2] != 0) { 
			graphics.drawImage(materialIconImage, panelOffsetX3 + 10 + 51
					+ 52, panelOffsetY3 + 10 + 116, 3);
		}
		// Text width: the screen less 26 px.
		short textWidth = (short) (GlobalSettings.screenSize[0] - 26);
		if (GlobalSettings.screenSize[0] >= 176 && GlobalSettings.screenSize[0] < 240) {
			// The text bar reaches down to one font line plus 8 px above the bottom edge.
			drawBarFrame(graphics, 6, panelOffsetY3 + 10 + 151,
					GlobalSettings.screenSize[1] - (panelOffsetY3 + 10 + 151) - 8 - TextUtil.font.getHeight());
		}
		if (GlobalSettings.screenSize[0] == 240) {
			drawBarFrame(graphics, 6, panelOffsetY3 + 10 + 211,
					GlobalSettings.screenSize[1] - (panelOffsetY3 + 10 + 211) - 8 - TextUtil.font.getHeight());
		}
		int textColor = 0xffffff;
		graphics.setColor(textColor);
		switch (forgeResultShown) {
		case 0:
			// Panel 0 describes the piece, panel 1 the material under the cursor, panel 2 the
			// chosen material.
			switch (activePanel) {
			case 0: {
				StringBuffer buffer = new StringBuffer();
				if (equipList[firstShownEquip + equipCursor] != null) {
					if (!descLoaded) {
						equipInfo = Goods.buildDescription(equipList[firstShownEquip
														+ equipCursor]);
						descLoaded = true;
					}
					buffer.append(equipInfo[0]);
					buffer.append(equipInfo[1]);
					textColor = equipList[firstShownEquip + equipCursor].color;
				}
				wrappedLines = TextUtil.wrapText(buffer.toString(), textWidth
						- 2);
				drawScrollText(graphics, wrappedLines, 17, descBoxShiftY + 145,
						textWidth - 2, 20, visibleLines, textColor);
				wrappedLines = null;
				break;
			}
			case 1:
				if (GameData.stuffBag[slot] != null) {
					StringBuffer buffer = new StringBuffer();
					int tierOffset = 0;
					// Materials with a level above 0 get the level and "级" after their name.
					if (GameData.stuffBag[slot][materialOffset + materialCursor][0] % 10 > 0) {
						buffer.append(new StringBuffer()
												.append(GameData.stuffNames[GameData.stuffBag[slot][materialOffset
										+ materialCursor][0] / 10])
												.append(
														GameData.stuffBag[slot][materialOffset
																+ materialCursor][0] % 10)
												.append("级").toString());
					} else {
						buffer
								.append(GameData.stuffNames[GameData.stuffBag[slot][materialOffset
										+ materialCursor][0] / 10]);
					}
					// The use note index is tierOffset + level - 1, with tierOffset the kind times
					// ten for kinds 0 to 3.
					if (GameData.stuffBag[slot][materialOffset + materialCursor][0] / 10 == 0) {
						tierOffset = 0;
					} else if (GameData.stuffBag[slot][materialOffset + materialCursor][0] / 10 == 1) {
						tierOffset = 10;
					} else if (GameData.stuffBag[slot][materialOffset + materialCursor][0] / 10 == 2) {
						tierOffset = 20;
					} else if (GameData.stuffBag[slot][materialOffset + materialCursor][0] / 10 == 3) {
						tierOffset = 30;
					}
					buffer.append(GameData.stuffUseNotes[tierOffset
							+ GameData.stuffBag[slot][materialOffset + materialCursor][0] % 10 - 1]);
					// The material text takes the colour of the piece under the cursor.
					int itemColor = equipList[firstShownEquip + equipCursor].color;
					wrappedLines = TextUtil.wrapText(buffer
							.toString(), textWidth - 2);
					drawScrollText(graphics, wrappedLines, 17, descBoxShiftY
							+ 145, textWidth - 2, 30, visibleLines, itemColor);
					wrappedLines = null;
				}
				break;
			case 2:
				if (chosenMaterials[chosenSlotCursor] != 0) {
					// A chosenMaterials entry uses the same type * 10 encoding, so / 10 picks its
					// name.
					wrappedLines = TextUtil.wrapText(
							GameData.stuffNames[chosenMaterials[chosenSlotCursor] / 10],
							textWidth - 2);
					int itemColor = equipList[firstShownEquip + equipCursor].color;
					drawScrollText(graphics, wrappedLines, 17, descBoxShiftY + 145,
							textWidth - 2, 30, visibleLines, itemColor);
					wrappedLines = null;
				}
				break;
			}
			break;
		case 1:
			StringBuffer buffer = new StringBuffer();
			// -2 means no more upgrades allowed, -1 missing material or piece, 0 failure, 1
			// success.
			switch (resultCodes[0]) {
			case -2:
				buffer.append("升级次数已满");
				break;
			case -1:
				buffer.append("材料不足或没选择升级装备");
				break;
			case 0:
				buffer.append("升级失败，继续努力!");
				break;
			case 1:
				buffer.append("恭喜，升级成功！");
			}
			wrappedLines = TextUtil.wrapText(buffer.toString(), textWidth - 2);
			drawScrollText(graphics, wrappedLines, 17, descBoxShiftY + 145,
					textWidth - 2, 30, visibleLines, textColor);
			wrappedLines = null;
			break;
		}
		graphics.setColor(0xffffff);
		// Both views keep the model-specific side for "返回"; only view 0 adds "升级".
		switch (forgeResultShown) {
		case 0:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("升级", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			} else {
				graphics.drawString("升级", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		case 1:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		}
		drawScreenBorder(graphics, 0, GlobalSettings.screenSize[1]);
	}

    /**
     * Draws a shop: money, the visible rows, the quantity selector, the price line, and a
     * description or prompt box. Layout depends on screen width and some model codes, and it
     * writes the layout fields it uses.
     */
    private void drawShopPanel(Graphics g) {
        int yOffset = 0;
        int marginX = 0;

        // layout depends on the screen width and the device model
        if (GlobalSettings.screenSize[0] < 176) {
            this.dialogY = 0;
            this.titleY = 0;
            this.dragX = 1;
            this.shopListShiftY = 0;
            this.shopDescInset = -9;
            this.shopDescY = -12;
            // Narrow screens move the icons to x 3 and the list up to y 20.
            EquipmentCanvas.shopIconX = 0x3;
            marginX = 1;
            EquipmentCanvas.shopListY = 20;
            yOffset = 0;
        } else if (GlobalSettings.screenSize[0] >= 176) {
            yOffset = 10;
            marginX = 11;
            if (GlobalSettings.screenSize[0] == 240) {
                this.dialogY = 30;
                this.titleY = 8;
                this.dragX = 2;
                this.shopListShiftY = 12;
                this.shopDescInset = 0;
                this.shopDescY = 106;
                if (GlobalSettings.model.equals("S1")) {
                    this.shopDescY = 66;
                }
                // 240 px screens show nine rows, and these three models fewer so the rows fit
                // their height.
                EquipmentCanvas.shopRowsShown = 9;
                boolean isN73 = GlobalSettings.model.equals("N73");
                boolean isV8 = GlobalSettings.model.equals("V8");
                boolean isS1 = GlobalSettings.model.equals("S1");
                if (isN73) {
                    EquipmentCanvas.shopRowsShown = 8;
                }
                if (isV8) {
                    EquipmentCanvas.shopRowsShown = 7;
                }
                if (isS1) {
                    EquipmentCanvas.shopRowsShown = 7;
                }
            } else {
                this.dialogY = 0;
                this.titleY = 0;
                this.dragX = 2;
                this.shopListShiftY = 0;
                this.shopDescInset = 0;
                this.shopDescY = 0;
            }

        }

        g.setColor(textColor);

        TextUtil.drawText(g, "金钱", this.moneyLabelShiftX + 50, this.titleY + yOffset, 16250611, 11814947, 17);
        // The amount's x uses dialogY + 80, so on 240 px screens it sits 30 px further right.
        TextUtil.drawNumber(g, GameData.money, this.dialogY + 50 + 30, this.titleY + yOffset + 3, this.whiteDigitsImage, 6, 7, 20);

        // The money line is drawn even with no goods list, but everything after it needs
        // shopRows.
        if (shopRows == null) {
            return;
        }

        // Width of the list box: the screen less marginX on each side.
        short contentWidth = (short) (GlobalSettings.screenSize[0] - marginX * 2);
        int rowGap = 0;

        // Row pitch is one line height, since rowGap is 0.
        byte borderHeight = (byte) (TextUtil.lineHeight + rowGap);

        // One extra row leaves room for the price line: six rows with 16 px lines give 7 * 16 + 10
        // = 122.
        this.rowsHeight = (short) ((EquipmentCanvas.shopRowsShown + 1) * borderHeight + 10);
        int boxExtraHeight = 0;
        // This model code gets 5 tierOffset pixels of box height.
        if (GlobalSettings.model.equals("KG77")) {
            boxExtraHeight = 5;
        }

        drawBorderBox(g, this.dragX + marginX, this.shopListShiftY + EquipmentCanvas.shopListY, contentWidth, this.rowsHeight + boxExtraHeight);

        for (int i = 0; i < EquipmentCanvas.shopRowsShown; ++i) {
            // Rows past the end of shopRows leave their lines empty.
            if (i < shopRows.length) {
                if (shopType==1) {
                    // Each shopRows row holds an item code in column 0 and a price in column
                    // 1. Codes for shop types 1 and 3 are 1-based, hence the minus one. The row
                    // shown is the scroll start shopFirstRow plus the visible slot i.
                    if (GameData.itemImages[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1] != null) {
                        g.drawImage(GameData.itemImages[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    // The cursor row uses the two-colour text; other rows are plain white.
                    if (i == EquipmentCanvas.shopCursorRow) {
                        TextUtil.drawText(g, GameData.itemNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(GameData.itemNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (shopType == 3) {
                    if (Goods.icons[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1] != null) {
                        g.drawImage(Goods.icons[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    if (i == EquipmentCanvas.shopCursorRow) {
                        TextUtil.drawText(g, Goods.equipNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(Goods.equipNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] - 1], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (shopType == 5) {
                    // Material codes pick their image and name by the tens digit, so code 23 uses
                    // entry 2.
                    if (GameData.stuffImages[shopRows[EquipmentCanvas.shopFirstRow + i][0] / 10] != null) {
                        g.drawImage(GameData.stuffImages[shopRows[EquipmentCanvas.shopFirstRow + i][0] / 10], this.dragX + EquipmentCanvas.shopIconX, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    if (i == EquipmentCanvas.shopCursorRow) {
                        TextUtil.drawText(g, GameData.stuffNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] / 10], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(GameData.stuffNames[shopRows[EquipmentCanvas.shopFirstRow + i][0] / 10], this.dragX + EquipmentCanvas.shopIconX + 22, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // The quantity selector follows the selected row. It steps by TextUtil.lineHeight while
        // the rows step by borderHeight, and the two match only while rowGap stays 0. Anchor 17 is
        // HCENTER | TOP.
        TextUtil.drawText(g, "<", GlobalSettings.screenSize[0] - 23 - 25, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + EquipmentCanvas.shopCursorRow * TextUtil.lineHeight, 16250611, 11814947, 17);
        TextUtil.drawText(g, ">", GlobalSettings.screenSize[0] - 2 - 25, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + EquipmentCanvas.shopCursorRow * TextUtil.lineHeight, 16250611, 11814947, 17);
        TextUtil.drawNumber(g, this.buyCount, GlobalSettings.screenSize[0] - 8 - 25, this.shopListShiftY + EquipmentCanvas.shopListY + 5 + 4 + EquipmentCanvas.shopCursorRow * TextUtil.lineHeight, this.whiteDigitsImage, 6, 7, 24);

        g.setColor(16777215);
        // Unit price and total for the chosen row: 15 with buyCount 4 shows 60. Anchor 40 is
        // BOTTOM|RIGHT.
        g.drawString("单价:" +
                shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] +
                " 总价:" +
                shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] * this.buyCount,
                GlobalSettings.screenSize[0] - (marginX + 5),
                this.shopListShiftY + EquipmentCanvas.shopListY + this.rowsHeight - 2,
                40);

        short descBoxWidth = GlobalSettings.screenSize[0];
        // The box is inset by shopDescInset + 11 on each side. For example, a 240 screen with shopDescInset
        // 0 gives 240 - 22 = 218 wide, starting at x = 11.
        descBoxWidth -= (this.shopDescInset + 11) * 2;

        short descBoxY = (short) (this.shopDescY + 150);
        // dragX doubles as the box's line count: 1 on narrow screens, 2 otherwise.
        short descBoxHeight = (short) (this.dragX * TextUtil.lineHeight + 6);

        fillBox(g, (this.shopDescInset + 11), descBoxY, descBoxWidth, descBoxHeight);

        g.setColor(16777215);

        int tierOffset = 0;
        if (shopType == 1) {
            // The description is shown only when the 0-based code falls inside itemNotes.
            if (confirmMode == 0 && shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] - 1 < GameData.itemNotes.length) {
                StringBuffer desc = new StringBuffer();
                if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] > 0) {
                    // A price of 0 or less adds "(非卖品)" to the note.
                    desc.append(GameData.itemNotes[shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] - 1]);
                } else {
                    desc.append(GameData.itemNotes[shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] - 1] + "(非卖品)");
                }
                // The ownedCounts entry at the same index is shown as the owned count, and only
                // when it is positive.
                if (shopType == 1 && this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] > 0) {
                    desc.append("(已拥有" + this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] + "个)");
                }
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 2);
                // The note scrolls after 30 frames when it needs more than dragX lines.
                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.shopDescInset + 16), (this.shopDescY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }
        } else if (shopType == 3) {
            if (confirmMode == 0) {
                StringBuffer desc = new StringBuffer();
                // Equipment notes come from Goods.effectNotes by 1-based id.
                desc.append(Goods.effectNotes[shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] - 1]);

                if (shopType == 3) {
                    if (this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] > 0) {
                        desc.append("(已拥有" + this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] + "个)");
                    }
                }
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 2);

                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.shopDescInset + 16), (this.shopDescY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }

        } else if (shopType == 5) {
            if (confirmMode == 0) {
                StringBuffer desc = new StringBuffer();
                if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] > 0) {
                    desc.append(GameData.stuffNotes[shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10]);
                    if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] % 10 > 0) {
                        desc.append("，等级" + shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] % 10);
                    }
                    if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10 == 0) {
                        tierOffset = 0;
                    } else if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10 == 1) {
                        tierOffset = 10;
                    } else if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10 == 2) {
                        tierOffset = 20;
                    } else if (shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10 == 3) {
                        tierOffset = 30;
                    }
                    // The index is grade times ten plus level minus one. For example, code 23
                    // gives tierOffset 20 and level 3, so it reads index 22. Grades above 3 leave tierOffset
                    // at 0.
                    desc.append(GameData.stuffUseNotes[tierOffset + shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] % 10 - 1]);
                } else {
                    desc.append(GameData.stuffNotes[shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][0] / 10] + "(非卖品)");
                }

                if (shopType == 5) {
                    if (this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] > 0) {
                        desc.append("(已拥有" + this.ownedCounts[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow] + "个)");
                    }
                }
                // Material text is wrapped 2 px narrower than it is drawn.
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 4);
                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.shopDescInset + 16), (this.shopDescY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }
        }
        if (confirmMode == 1) {
            if (GlobalSettings.screenSize[0] < 176) {
                // Narrow screens raise the prompt by one line and draw their own box for it.
                this.dialogY = (short) (-TextUtil.lineHeight);
                fillBox(g, 2, this.shopDescY + 150 - TextUtil.lineHeight - 6, descBoxWidth, 2 * TextUtil.lineHeight + 6);
            } else if (GlobalSettings.screenSize[0] == 240) {
                this.dialogY = 0;
            }
            g.setColor(16777215);

            if (shopType == 1) {
                // Only item and equipment shops phrase the prompt; the yes and no answers are
                // drawn for all types.
                g.drawString("一共" + shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] * this.buyCount + "元,是否买入？", this.shopDescInset + 16, this.dialogY + shopDescY + 150 + TextUtil.lineHeight, 36);

            } else if (shopType == 3) {
                g.drawString("一共" + shopRows[EquipmentCanvas.shopFirstRow + EquipmentCanvas.shopCursorRow][1] * this.buyCount + "元,是否买入？", this.shopDescInset + 16, this.dialogY + shopDescY + 150 + TextUtil.lineHeight, 36);
            }
            if (yesSelected == 1) {
                // Answers sit 35 and 15 px from the right edge; the cursor is drawn 15 px left of
                // the highlighted one.
                TextUtil.drawText(g, "是", ((this.shopDescInset + GlobalSettings.screenSize[0] - 35)), shopDescY + 150 + this.dragX * TextUtil.lineHeight, 14902310, 16777215, 40);
                g.setColor(16777215);
                g.drawString("否", ((this.shopDescInset + GlobalSettings.screenSize[0] - 15)), this.shopDescY + 150 + this.dragX * TextUtil.lineHeight, 40);
                g.drawImage(this.cursorImage3, ((this.shopDescInset + GlobalSettings.screenSize[0] - 35)) - 15 + arrowOffset, this.shopDescY + 150 + this.dragX * TextUtil.lineHeight - 3, 40);

            } else {
                g.setColor(16777215);
                g.drawString("是", ((this.shopDescInset + GlobalSettings.screenSize[0] - 35)), this.shopDescY + 150 + this.dragX * TextUtil.lineHeight, 40);
                TextUtil.drawText(g, "否", ((this.shopDescInset + GlobalSettings.screenSize[0] - 15)), shopDescY + 150 + this.dragX * TextUtil.lineHeight, 14902310, 16777215, 40);
                g.drawImage(this.cursorImage3, ((this.shopDescInset + GlobalSettings.screenSize[0] - 15)) - 15 + arrowOffset, this.shopDescY + 150 + this.dragX * TextUtil.lineHeight - 3, 40);
            }

        }

        if (confirmMode == 2) {
            g.setColor(12733223);
            String msg = "背包空间满或物品数量达到上限";
            // The refusal message is wrapped to the screen width less 40 px and drawn 15 px per
            // line.
            String[] msgs = TextUtil.splitText(msg, "\r\n", GlobalSettings.screenSize[0] - 40);
            for (int i = 0; i < msgs.length; i++) {
                g.drawString(msgs[i], (this.shopDescInset + 16), this.shopDescY + 150 + TextUtil.lineHeight + 15 * i, 36);
            }
        }

    }

    private void drawStatLabels(Graphics g, Player player, int xStartOffset, int yStartOffset) {
        if (headerLabelImage == null) {
            // Loaded on first use and kept.
            headerLabelImage = TextUtil.loadImage("/tp/bf.gf");
        }

        // The header label moves right by 60 px from 240 px width, and by another 85 px at 320.
        if (GlobalSettings.screenSize[0] < 240) {
            g.drawImage(headerLabelImage, xStartOffset + 105, yStartOffset + 20, 20);

        } else if (GlobalSettings.screenSize[0] == 320) {
            g.drawImage(headerLabelImage, xStartOffset + 105 + 60 + 85, yStartOffset + 20, 20);
        } else {
            g.drawImage(headerLabelImage, xStartOffset + 105 + 60, yStartOffset + 20, 20);
        }

        for (int i = 0; i < 4; ++i) {

            // Frames 0 to 2 are stacked at 1, 11 and 20 px below the start; frame 3 goes on the
            // right with stats[0] next to it.
            TextUtil.drawFrame(g, statLabelsImage, 12, 7, 0, xStartOffset, yStartOffset + 1, 20, 0);
            TextUtil.drawFrame(g, statLabelsImage, 12, 7, 1, xStartOffset, yStartOffset + 1 + 3 + 7, 20, 0);
            TextUtil.drawFrame(g, statLabelsImage, 12, 7, 2, xStartOffset, yStartOffset + 3 + 3 + 7 + 7, 20, 0);
            if (GlobalSettings.screenSize[0] >= 176) {
                TextUtil.drawFrame(g, statLabelsImage, 12, 7, 3, GlobalSettings.screenSize[0] - xStartOffset - 5, yStartOffset - 10, 20, 0);

                if (GlobalSettings.screenSize[0] >= 240) {
                    if (GlobalSettings.screenSize[0] == 320) {
                        TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105 + 66 + 80, yStartOffset - 10, this.whiteDigitsImage, 6, 7, 20);
                    } else {
                        TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105 + 66, yStartOffset - 10, this.whiteDigitsImage, 6, 7, 20);
                    }

                } else {
                    TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105, yStartOffset - 10, this.whiteDigitsImage, 6, 7, 20);
                }
            } else if (GlobalSettings.screenSize[0] < 176) {
                TextUtil.drawFrame(g, statLabelsImage, 12, 7, 3, GlobalSettings.screenSize[0] - xStartOffset - 40, yStartOffset - 10, 20, 0);
                TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105, yStartOffset - 10, this.whiteDigitsImage, 6, 7, 20);

            }
        }
    }

    private static void drawStatBarDetail(Graphics g, Player player, Image image, int width, int xStartOffset, int yStartOffset) {
        // Bar lengths are the current value over the maximum, scaled to width - 2; hp 30 of 60
        // with width 54 gives 30 * 52 / 60 = 26 px. stats[33], stats[34] and stats[2] - stats[18]
        // must not be 0.
        short hpBar = (short) (player.stats[3] * (width - 2) / player.stats[33]);
        short mpBar = (short) (player.stats[5] * (width - 2) / player.stats[34]);
        short energyBar = (short) ((player.stats[1] - player.stats[18]) * (width - 2) / (player.stats[2] - player.stats[18]));
        int hpxStartOffset = xStartOffset + 8;
        int hpyStartOffset = yStartOffset + 4;
        int mpxStartOffset = xStartOffset + 8;
        int mpyStartOffset = yStartOffset + 11 + 2;

        g.setColor(0);
        // Short diagonals between the current and maximum numbers act as slashes; their x follows
        // the number positions for each screen width.
        if (GlobalSettings.screenSize[0] >= 240) {
            if (GlobalSettings.screenSize[0] == 320) {
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30 + 46, yStartOffset + 6 + 3
                        , xStartOffset + 67 + (width / 2) + 2 + 30 + 46, yStartOffset + 5);
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30 + 46, yStartOffset + 19 - 1
                        , xStartOffset + 67 + (width / 2) + 2 + 30 + 46, yStartOffset + 14);
            } else {
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30, yStartOffset + 6 + 3
                        , xStartOffset + 67 + (width / 2) + 2 + 30, yStartOffset + 5);
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30, yStartOffset + 19 - 1
                        , xStartOffset + 67 + (width / 2) + 2 + 30, yStartOffset + 14);
            }
        } else {
            g.drawLine(xStartOffset + 67 + (width / 2) - 2, yStartOffset + 6 + 3
                    , xStartOffset + 67 + (width / 2) + 2, yStartOffset + 2 + 3);
            g.drawLine(xStartOffset + 67 + (width / 2) - 2, yStartOffset + 19 - 1
                    , xStartOffset + 67 + (width / 2) + 2, yStartOffset + 15 - 1);
        }
        g.setColor(5709583);

        // Three 4 px tall frames: hp, mp, and the third bar 7 px below the mp bar.
        g.drawRect(hpxStartOffset, hpyStartOffset, width, 4);
        g.drawRect(mpxStartOffset, mpyStartOffset, width, 4);
        g.drawRect(mpxStartOffset, mpyStartOffset + 7, width, 4);

        g.setColor(9830400);
        // Dark rows fill each bar as the empty background before the value is drawn over it.
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 2, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 2);

        g.setColor(2509969);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 2);

        g.setColor(6838344);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 7);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1 + 7);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 2 + 7);

        if (hpBar > 0) {
            g.setColor(10498064);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 1);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 2, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 2);
        }

        if (mpBar > 0) {
            g.setColor(1603728);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 1);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 2);
        }

        if (energyBar > 0) {
            g.setColor(16314368);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 7);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 1 + 7);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 2 + 7);
        }

        TextUtil.drawNumber(g, player.stats[3], hpxStartOffset + width + 30, yStartOffset + 3, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[33], hpxStartOffset + width + 30 + 30, yStartOffset + 3, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[5], hpxStartOffset + width + 30, yStartOffset + 13 - 1, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[34], hpxStartOffset + width + 30 + 30, yStartOffset + 13 - 1, image, 6, 7, 24);
        // (stats[1] + stats[2] - 2 * stats[18]) * 100 / (stats[2] - stats[18]) - 100 is the bar's
        // percent: 150 with 100 and 200 gives 50. The byte cast limits it to -128..127.
        TextUtil.drawNumber(g, (byte) ((player.stats[1] + player.stats[2] - 2 * player.stats[18]) * 100 / (player.stats[2] - player.stats[18]) - 100), hpxStartOffset + width + 30, yStartOffset + 13 + 7, image, 6, 7, 24);
    }

    public static void drawStatBar(Graphics g, Player player, Image image, int width, int xStartOffset, int yStartOffset) {
        // The same current-over-maximum scaling as drawStatBarDetail, without the third bar;
        // stats[33] and stats[34] must not be 0.
        short hpBar = (short) (player.stats[3] * (width - 2) / player.stats[33]);
        short mpBar = (short) (player.stats[5] * (width - 2) / player.stats[34]);
        int hpxStartOffset = xStartOffset;
        int hpyStartOffset = yStartOffset + 8;
        int mpxStartOffset = xStartOffset;
        int mpyStartOffset = yStartOffset + 21;
        g.setColor(16777215);

        // White diagonals between the two numbers on each line mark them as current and maximum.
        g.drawLine(xStartOffset + (width / 2) - 2, yStartOffset + 6, xStartOffset + (width / 2) + 2, yStartOffset + 2);
        g.drawLine(xStartOffset + (width / 2) - 2, yStartOffset + 19, xStartOffset + (width / 2) + 2, yStartOffset + 15);
        g.setColor(5709583);

        g.drawRect(hpxStartOffset, hpyStartOffset, width, 3);
        g.drawRect(mpxStartOffset, mpyStartOffset, width, 3);

        g.setColor(9830400);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 1);

        g.setColor(2509969);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1);

        if (hpBar > 0) {
            // Each filled bar is two lines in a light and a darker tint.
            g.setColor(16764108);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1);

            g.setColor(16742006);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 1);
        }

        if (mpBar > 0) {
            g.setColor(14543359);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1);

            g.setColor(10469887);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 1);
        }

        // Current values end just before the bar's centre and maximum values at its right end.
        TextUtil.drawNumber(g, player.stats[3], hpxStartOffset + (width / 2) - 3, yStartOffset, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[33], hpxStartOffset + width, yStartOffset, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[5], hpxStartOffset + (width / 2) - 3, yStartOffset + 13, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[34], hpxStartOffset + width, yStartOffset + 13, image, 6, 7, 24);
    }

    /**
     * The bottom edge sits at top + height - 2, not at the screen height, so callers pass the area top
     * and height. The side edges always run the full screen height.
     */
    private static void drawScreenBorder(Graphics g, int top, int height) {
        g.setColor(16777215);
        g.fillRect(0, 0, GlobalSettings.screenSize[0], 2);
        g.fillRect(0, 0, 2, GlobalSettings.screenSize[1]);
        g.fillRect(0, top + height - 2, GlobalSettings.screenSize[0], 2);
        g.fillRect(GlobalSettings.screenSize[0] - 2, 0, 2, GlobalSettings.screenSize[1]);
    }

    private static void drawPanelBox(Graphics g, int y) {
        g.setColor(0);
        // A black box from y down to 5 px above the screen bottom, 12 px from each side, with a
        // white outline.
        g.fillRect(12, y, GlobalSettings.screenSize[0] - 24, GlobalSettings.screenSize[1] - 2 - y - 3);
        g.setColor(16777215);
        g.drawLine(12, y, GlobalSettings.screenSize[0] - 12, y);
        g.drawLine(12, y, 12, GlobalSettings.screenSize[1] - 2 - 3);
        g.drawLine(GlobalSettings.screenSize[0] - 12, y, GlobalSettings.screenSize[0] - 12, GlobalSettings.screenSize[1] - 2 - 3);
        g.drawLine(12, GlobalSettings.screenSize[1] - 2 - 3, GlobalSettings.screenSize[0] - 12, GlobalSettings.screenSize[1] - 2 - 3);
    }

    private static void fillBox(Graphics graphics, int x, int y, int width, int height) {
        // drawRect covers width + 1 by height + 1 pixels, so the outline sits on the filled area's
        // right and bottom edges plus 1 px.
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16777215);
        // 创建一个封闭区域(帧)，使用线来绘制该区域。
        graphics.drawRect(x, y, width, height);
    }

    // 绘制左右对称的框,使用线条来绘制边框
    private static void drawBarFrame(Graphics graphics, int x, int y, int height) {
        graphics.setColor(0);
        // The fill leaves an x margin on both sides; the lines below outline it with the same
        // margin.
        graphics.fillRect(x, y, GlobalSettings.screenSize[0] - 2 * x, height);
        graphics.setColor(16777215);
        graphics.drawLine(x, y, GlobalSettings.screenSize[0] - x, y);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(GlobalSettings.screenSize[0] - x, y, GlobalSettings.screenSize[0] - x, y + height);
        graphics.drawLine(x, y + height, GlobalSettings.screenSize[0] - x, y + height);
    }

    // 绘制一个边界框，宽度和高度由参数指定。该框在绘制时使用黑色填充，然后使用白色边框颜色进行绘制
    private static void drawBorderBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, width, height);
    }

    // 绘制一个正方形边框
    private static void drawSquareBox(Graphics graphics, int x, int y, int size) {
        // With size 19 the outline covers 20 px, since drawRect draws size + 1 pixels.
        graphics.setColor(0);
        graphics.fillRect(x, y, size, size);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, size, size);
    }

    // 宽屏时菜单按钮在底部一行显示全部6个,窄屏时在顶部每次显示4个并带左右箭头
    private void drawMenuButtons(Graphics graphics, int screenWidth) {
        // The wide row fits six 23 px buttons with seven equal gaps: on 176 px gap is (176 - 138)
        // / 7 = 5, so buttons start at 5, 33, 61, 89, 117 and 145.
        if (screenWidth >= 176) {
            if (this.screenState >= 1 && this.screenState <= 9) {
                // The normal buttons are drawn only on the button row; the highlight below also
                // appears on screens 2 to 9.
                if (this.stateReady && this.screenState == 1) {
                    for (int slot = 0; slot < 6; ++slot) {
                        int gap = (GlobalSettings.screenSize[0] - 138) / 7;
                        TextUtil.drawFrame(graphics, this.menuButtonsImage, 23, 12, slot, (slot + 1) * gap + slot * 23, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                    }
                }

                if (buttonHighlight == 1 && this.focusArea == 1) {
                    int gap = (GlobalSettings.screenSize[0] - 138) / 7;
                    // Each case applies the formula above with slot selectedButton - 1. The
                    // highlight frame sits 14 px above the button.
                    switch (this.selectedButton) {
                        case 1:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 0, gap, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 0, gap, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 2:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 1, 2 * gap + 23, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 1, 2 * gap + 23, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 3:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 2, 3 * gap + 46, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 2, 3 * gap + 46, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 4:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 3, 4 * gap + 69, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 3, 4 * gap + 69, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 5:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 4, 5 * gap + 92, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 4, 5 * gap + 92, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 6:
                            TextUtil.drawFrame(graphics, this.buttonImage, 23, 12, 5, 6 * gap + 115, GlobalSettings.screenSize[1] - 4 - 12, 20, 0);
                            TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 5, 6 * gap + 115, GlobalSettings.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        default:
                    }
                }
            }
        } else if (this.screenState == 1) {

            // The narrow row shows four buttons with five gaps: on 128 px gap is (128 - 10 - 92) /
            // 5 = 5, so buttons start at 10, 38, 66 and 94.
            int slot = 0;
            if (this.stateReady && this.screenState == 1) {
                for (slot = this.firstVisibleButton; slot < this.firstVisibleButton + 4; ++slot) {
                    int gap = (GlobalSettings.screenSize[0] - 10 - 92) / 5;
                    TextUtil.drawFrame(graphics, this.narrowButtonsImage, 23, 12, slot, 5 + (slot - this.firstVisibleButton + 1) * gap + (slot - this.firstVisibleButton) * 23, 4, 20, 0);
                }
            }

            if (buttonHighlight == 1 && this.focusArea == 1) {
                int gap = (GlobalSettings.screenSize[0] - 10 - 92) / 5;
                switch (this.selectedButton) {
                    case 1:
                        // selectedButton - firstVisibleButton is the 1-based visible position, so the
                        // highlight lines up with the button drawn above it.
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 0, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                        break;
                    case 2:
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 1, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                        break;
                    case 3:
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 2, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                        break;
                    case 4:
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 3, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                        break;
                    case 5:
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 4, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                        break;
                    case 6:
                        TextUtil.drawFrame(graphics, this.highlightImage, 23, 12, 5, 5 + (this.selectedButton - this.firstVisibleButton) * gap + (this.selectedButton - this.firstVisibleButton - 1) * 23, 4, 20, 0);
                }
            }

            // Arrows appear only on a side with hidden buttons: left when firstVisibleButton > 0, right
            // when the four shown do not reach button 6. Anchor 20 is TOP | LEFT and 24 is TOP |
            // RIGHT, so the right arrow ends arrowOffset px from the screen edge.
            if (this.firstVisibleButton > 0) {
                TextUtil.drawFrame(graphics, this.arrowImage4, 11, 7, 0, 0 + this.arrowOffset, 4, 20, 6);
            }

            if (this.firstVisibleButton + 4 < 6) {
                TextUtil.drawFrame(graphics, this.arrowImage4, 11, 7, 0, GlobalSettings.screenSize[0] - this.arrowOffset, 4, 24, 5);
            }
        }

    }

    /** The stage opens the menu at its button row, over the party. */
    public final void openMenu() {
        // Text scrolling restarts and the party list is reloaded before the button row opens.
        resetTextScroll();
        partyMembers = GameData.getActiveRoles();
        this.screenState = 1;
        this.applyState();
    }

    /**
     * The stage opens a screen of its own: a shop (state 10; shopType 1 items, 3 equipment, 5
     * materials; the shop number picks the shop.bin section) or the forge: 13 to 15 upgrade
     * weapons, armour and jewellery, 17 inlays, 18 dismantles (buildEquipList's forgeKind 1 to 5).
     */
    public final void openAt(int state, int shopType, int shopNumber) {
        // Every entry reloads the party and clears the forge's cursors and chosen materials.
        resetTextScroll();
        partyMembers = GameData.getActiveRoles();
        // States 13 to 15 give forge kinds 1 to 3, and 17 and 18 give 4 and 5.
        forgeKind = (byte) (state < 16 ? state - 12 : state - 13);
        chosenMaterials = new byte[3];
        equipCursor = materialCursor = chosenSlotCursor = firstShownEquip = materialOffset = 0;
        this.screenState = (byte) state;
        this.shopType = (byte) shopType;
        this.shopNumber = (byte) shopNumber;
        this.applyState();
        // loadShop runs for every state; without a shop type it only recounts the old rows.
        this.loadShop();
    }

    /**
     * The menu's keys, sent by the stage. Left and right go to moveLeft and moveRight; each screen
     * then takes what it handles itself, and the rest follows stateTransitions: OK to openNextScreen, the right
     * soft key to openPreviousScreen, or back to the stage where the table has no row.
     */
    public final void handleKey(int keyCode) {
        // Key codes become the menu's codes: 1 up, 6 down, 2 left, 5 right, 8 OK.
        int key = KeyMapper.mapKeyCode(keyCode);
        boolean ok = key == 8, back = key == KeyMapper.KEY_SOFT_RIGHT;
        // Every key restarts scrolling text, so new text starts at its first line.
        resetTextScroll();
        int vertical = key == 1 ? -1 : key == 6 ? 1 : 0, horizontal = key == 2 ? -1 : key == 5 ? 1 : 0;
        int[] cursor;
        // Left and right go to moveLeft and moveRight before the screen's own handling.
        if (horizontal < 0) {
            this.moveLeft();
        } else if (horizontal > 0) {
            this.moveRight();
        }
        switch (this.screenState) {
        case 1:
            if (ok) {
                this.enterMode();
                return;
            }
            break;
        case 2:
            // Tab 1 picks the member; on tab 2 up and down pick the attribute row (attributeRow), right
            // spends a point and left refunds one; OK keeps the points, back drops them.
            if (this.activeTab == 2) {
                // scroll keeps the row between 0 and 3.
                this.attributeRow = (byte) scroll(this.attributeRow, 0, 4, vertical, 4)[0];
                if (ok) {
                    keepSpentPoints(partyMembers);
                } else if (back) {
                    refundSpentPoints(partyMembers);
                }
                // OK or back leaves tab 2 after the points are kept or refunded.
                this.activeTab = (byte) (ok || back ? 1 : 2);
                return;
            }
            if (ok) {
                this.activeTab = 2;
                this.attributeRow = 0;
                return;
            }
            break;
        case 3:
            // OK on a member with no skills does nothing.
            if (ok && partyMembers[selectedMember].skills == null) {
                return;
            }
            listMode = 1;
            this.skillCursor1 = 0;
            break;
        case 4:
            // Tab 3 describes the skill under the cursor; OK asks to upgrade it (tab 4), and OK
            // there spends skillLevel + 1 skill points on one more level.
            if (ok || back && this.activeTab == 4) {
                Item skill = this.skillList[listMode == 1 ? this.skillCursor1 : this.skillCursor2];
                // A level costs skillLevel + 1 points, so level 2 takes 3 points to go to 3.
                if (ok && this.activeTab == 4 && partyMembers[selectedMember].stats[32] >= skill.skillLevel + 1) {
                    partyMembers[selectedMember].stats[32] -= skill.skillLevel + 1;
                    skill.skillLevel++;
                }
                // OK on tab 3 opens the upgrade question; any other key on these paths returns to
                // tab 3.
                this.activeTab = (byte) (ok && this.activeTab == 3 ? 4 : 3);
                return;
            }
            break;
        case 6:
            // Tab 5 is the grid; OK offers use (items only, bagOptionCount 2) and drop (tab 6). Use goes
            // on to the member (state 7), drop throws the whole entry away. OK on an empty grid
            // does nothing.
            if (this.activeTab == 5 && ok) {
                if (countBagEntries() > 0) {
                    this.activeTab = 6;
                    this.bagOptionCursor = 0;
                }
                return;
            }
            if (this.activeTab == 6) {
                if (vertical + horizontal != 0) {
                    // Up or left selects the first option, down or right the last.
                    this.bagOptionCursor = (byte) (vertical + horizontal < 0 ? 0 : this.bagOptionCount - 1);
                }
                // Choosing use moves to state 7 with the cursor on the first member.
                if (ok && this.bagOptionCount == 2 && this.bagOptionCursor == 0) {
                    this.targetRows = new byte[] { 0 };
                    this.openNextScreen();
                    return;
                }
                if (ok && bagCursor < goodsCount) {
                    // Dropping removes the whole stack or piece, whichever section bagCursor is
                    // in.
                    GameData.removeItemStack(GameData.bagItems[bagCursor][0]);
                } else if (ok && bagCursor < goodsCount + equipCount) {
                    cursor = GameData.getBagEquipSlot(bagCursor - goodsCount);
                    GameData.removeEquipAt(cursor[0], cursor[1]);
                } else if (ok) {
                    cursor = GameData.getStuffBagSlot(bagCursor - goodsCount - equipCount);
                    GameData.removeStuffStack(GameData.stuffBag[cursor[0]][cursor[1]][0]);
                }
                this.activeTab = (byte) (ok || back ? 5 : 6);
                // After a drop the cursor steps back when it now points past the last entry.
                if (bagCursor >= countBagEntries()) {
                    this.moveLeft();
                }
                return;
            }
            break;
        case 7:
            // The cursor row targetRows[0] is the member the item is used on. A skill book the
            // member knows already shows state 19 instead.
            this.targetRows[0] = (byte) scroll(this.targetRows[0], 0, partyMembers.length, vertical, 4)[0];
            if (ok) {
                int id = GameData.bagItems[bagCursor][0];
                // A type 2 item is checked against the member's skills as id - 7, so item 10
                // checks skill 3.
                if (GameData.itemTypes[id - 1] == 2 && TextUtil.containsByte(partyMembers[this.targetRows[0]].skillIds, id - 7)) {
                    this.alreadyLearned = 1;
                    this.screenState = 19;
                    this.applyState();
                    return;
                }
                // After use, the OK key falls through to openNextScreen, whose row leads from 7
                // back to the button row.
                useBagItem(new Player[] { partyMembers[this.targetRows[0]] }, id);
                countBagEntries();
                // The return scroll has left the menu for the scene it returns to.
                if (GameCanvas.instance.stageScene.state != 2) {
                    GameCanvas.instance.stageScene.closeMenu();
                }
            }
            break;
        case 8:
            // Tab 8 picks the member, 9 the slot (equipSlot), 10 a piece of the bag for it (candidateCursor,
            // -1 takes the worn one off); OK there is equipSelected.
            if (back && this.activeTab > 8 || ok && this.activeTab == 10) {
                if (ok) {
                    this.equipSelected();
                }
                // Back from tab 9 or 10, or OK on tab 10, steps back one tab.
                this.activeTab--;
            } else if (ok) {
                this.activeTab++;
                // Entering tab 9 or 10 starts the strip on the unequip entry.
                firstShownCandidate = candidateCursor = -1;
            } else {
                break;
            }
            // The description is rebuilt for the new tab or slot on the next paint.
            this.descLoaded = false;
            return;
        case 9:
            // systemPage 0 is the list, 3 the save slots, 1 the staff, 2 the version, 4 the help.
            if (back && this.systemPage != 0) {
                this.systemPage = 0;
                return;
            } else if (back) {
                break;
            } else if (this.systemPage == 0) {
                // The label cursor stays inside the list, with a six-row window.
                this.systemMenuCursor = (byte) scroll(this.systemMenuCursor, 0, this.menuLabels.length, vertical, 6)[0];
            } else if (this.systemPage == 3) {
                this.saveSlotCursor = (byte) scroll(this.saveSlotCursor, 0, GlobalSettings.rmsCount, vertical, 3)[0];
            } else if (this.systemPage == 4) {
                // Help scroll moves one font height per key: a 16 px font scrolled three lines
                // gives -48.
                this.helpScrollY = (short) (-TextUtil.font.getHeight() * scroll(-this.helpScrollY / TextUtil.font.getHeight(), 0, this.helpLines.length, vertical, 1)[0]);
            }
            // Only OK on the label list names a label to act on.
            String label = ok && this.systemPage == 0 ? this.menuLabels[this.systemMenuCursor] : "";
            // The save toast appears only when both GameData save calls succeed.
            if (ok && this.systemPage == 3 && GameData.saveProgress(this.saveSlotCursor) && GameData.writeRmsSlot(this.saveSlotCursor)) {
                GameData.showDetails = GameData.loadRmsInfo();
                this.saveToastFrames = 30;
                this.saveToastShown = true;
            } else if (label.equals("储存进度")) {
                GameData.showDetails = GameData.loadRmsInfo();
                this.systemPage = 3;
            } else if (label.equals("音乐开关")) {
                GlobalSettings.playMusic = !GlobalSettings.playMusic;
                if (GlobalSettings.playMusic) {
                    GameCanvas.instance.stageScene.resumeMusic();
                } else {
                    GameCanvas.instance.stageScene.pauseMusic();
                }
            } else if (label.equals("离开游戏")) {
                // destroyApp failures are ignored.
                try {
                    Main.self.destroyApp(true);
                } catch (javax.microedition.midlet.MIDletStateChangeException e) {
                }
            } else if (label.length() > 0) {
                // "制作人员" opens page 1, "版本说明" page 2, and any other label page 4.
                this.systemPage = (byte) (label.equals("制作人员") ? 1 : label.equals("版本说明") ? 2 : 4);
                this.helpScrollY = 0;
            }
            return;
        case 10:
            // confirmMode 0 browses (up and down the row, left and right the count), 1 asks
            // yes or no, 2 shows a refusal; back leaves the question, then the shop.
            if (back && this.confirmMode != 0) {
                this.confirmMode = 0;
                return;
            } else if (back || this.shopRows == null) {
                break;
            } else if (this.confirmMode == 1 && horizontal != 0) {
                // Left selects yes and right selects no.
                this.yesSelected = (byte) (horizontal < 0 ? 1 : 0);
            } else if (this.confirmMode == 1 && ok && this.yesSelected == 1) {
                this.buyGoods();
                // A refused purchase shows the refusal; a successful one returns to browsing.
                this.confirmMode = (byte) (this.buyResult == 2 ? 2 : 0);
            } else if (this.confirmMode != 0 && ok) {
                this.confirmMode = 0;
            } else if (ok && this.buyCount > 0) {
                this.confirmMode = 1;
                this.yesSelected = 1;
            } else if (this.confirmMode == 0) {
                // The buy count stays between 0 and 99.
                this.buyCount = (byte) Math.max(0, Math.min(99, this.buyCount + horizontal));
                // Moves the row inside shopRows with a window of shopRowsShown rows.
                cursor = scroll(shopFirstRow + shopCursorRow, shopFirstRow, this.shopRows.length, vertical, shopRowsShown);
                shopFirstRow = (byte) cursor[1];
                shopCursorRow = (byte) (cursor[0] - cursor[1]);
            }
            return;
        case 13:
        case 14:
        case 15:
        case 17:
        case 18:
            // activePanel 0 is the equipment, 1 the materials (kind 3 to upgrade, kinds 0 to 2
            // to inlay), 2 the slots the chosen materials go to; up and down change the panel,
            // left and right the cursor in it. The left soft key works the chosen piece and
            // forgeResultShown 1 shows the result until back.
            if (this.forgeResultShown == 1 || equipList == null) {
                // While a result or notice shows, back clears it; other keys are ignored.
                this.forgeResultShown = (byte) (back ? 0 : this.forgeResultShown);
                this.descLoaded = false;
                if (!back || equipList != null) {
                    return;
                }
            }
            // The materials listed: kinds 0 to 2 for an inlay, kind 3 (after them) for an upgrade.
            int slots = this.screenState == 17 ? 1 : 3, before = 0;
            for (int i = 0; i < 3; i++) {
                before += GameData.stuffBag[i] == null ? 0 : GameData.stuffBag[i].length;
                // Back returns each chosen material to the bag before the screen closes.
                if (back && chosenMaterials[i] != 0) {
                    GameData.addStuff(chosenMaterials[i], 1);
                }
            }
            // The number of material entries shown: kinds 0 to 2 for an inlay, kind 3 for an
            // upgrade, none for dismantling.
            int shown = this.screenState == 17 ? before : this.screenState == 18 || GameData.stuffBag[3] == null ? 0 : GameData.stuffBag[3].length;
            // Upgrade materials follow the three inlay kinds in the flat bag index.
            before = this.screenState == 17 ? 0 : before;
            if (back) {
                break;
            } else if (key == KeyMapper.KEY_SOFT_LEFT) {
                // The left soft key dismantles, or upgrades or inlays with the chosen materials,
                // then shows the result.
                resultCodes = this.screenState == 18 ? Goods.removeInlays(equipList[firstShownEquip + equipCursor]) : Goods.enhanceOrInlay(equipList[firstShownEquip + equipCursor], chosenMaterials);
                this.forgeResultShown = 1;
            } else if (ok && this.activePanel == 0) {
                this.activePanel = 1;
            } else if (ok && this.activePanel == 2 && chosenMaterials[chosenSlotCursor] != 0) {
                GameData.addStuff(chosenMaterials[chosenSlotCursor], 1);
                chosenMaterials[chosenSlotCursor] = 0;
            } else if (ok && this.activePanel == 1) {
                // The material goes into the first empty chosen slot and leaves the bag.
                for (int i = 0; shown > 0 && i < slots; i++) {
                    if (chosenMaterials[i] == 0) {
                        cursor = GameData.getStuffBagSlot(before + materialOffset + materialCursor);
                        chosenMaterials[i] = GameData.stuffBag[cursor[0]][cursor[1]][0];
                        GameData.removeStuff(chosenMaterials[i], 1);
                        // When that was the last of the code, the list shrinks by one entry.
                        shown -= GameData.countStuff(chosenMaterials[i]) == 0 ? 1 : 0;
                        break;
                    }
                }
            }
            // Dismantling has only the equipment and material panels; the others have three.
            this.activePanel = (byte) scroll(this.activePanel, 0, this.screenState == 18 ? 2 : 3, vertical, 3)[0];
            // Each cursor moves only while its own panel is active.
            cursor = scroll(firstShownEquip + equipCursor, firstShownEquip, equipList.length, this.activePanel == 0 ? horizontal : 0, 3);
            firstShownEquip = (byte) cursor[1];
            equipCursor = (byte) (cursor[0] - cursor[1]);
            cursor = scroll(materialOffset + materialCursor, materialOffset, shown, this.activePanel == 1 ? horizontal : 0, 3);
            materialOffset = (byte) cursor[1];
            materialCursor = (byte) (cursor[0] - cursor[1]);
            chosenSlotCursor = (byte) scroll(chosenSlotCursor, 0, slots, this.activePanel == 2 ? horizontal : 0, 3)[0];
            this.descLoaded = false;
            return;
        case 16:
            // taskViewMode 0 lists the tasks (taskCursor, the first shown firstShownEntry), 1 shows the
            // whole text of one.
            if (this.taskTexts == null) {
                break;
            } else if (ok || back && taskViewMode == 1) {
                taskViewMode = (byte) (ok ? 1 : 0);
                return;
            }
            // The list scrolls with visibleTaskRows rows; in detail mode the cursor stays still.
            cursor = scroll(taskCursor, firstShownEntry, this.taskTexts.length, taskViewMode == 0 ? vertical : 0, visibleTaskRows);
            taskCursor = (byte) cursor[0];
            firstShownEntry = (byte) cursor[1];
            break;
        }
        // OK moves on through stateTransitions; back leaves through it, or closes the menu when
        // the state has no back row.
        if (ok) {
            this.openNextScreen();
        } else if (back && GameData.findBagValue(this.stateTransitions, this.screenState, KeyMapper.KEY_SOFT_RIGHT) == 0) {
            GameCanvas.instance.stageScene.closeMenu();
        } else if (back) {
            this.openPreviousScreen();
        }
    }

    /**
     * A cursor moved by step over count entries of which size show at a time: {the entry, the
     * first entry shown}, both kept in range.
     */
    private static int[] scroll(int entry, int first, int count, int step, int size) {
        // Example: entry 6, first 3, count 10, step 1, size 4 gives entry 7 and first max(min(3,
        // 7), 7 - 3) = 4.
        entry = Math.max(0, Math.min(count - 1, entry + step));
        return new int[] { entry, Math.max(Math.min(first, entry), entry - size + 1) };
    }

    /**
     * Maps the 1-based menu button to a screen state: 1 to 2, 2 to 3, 3 to 6, 4 to 8, 5 to 16 and
     * 6 to 9. Any other selectedButton leaves screenState as it was, but focus still moves to column
     * 2 and applyState still runs.
     */
    public final void enterMode() {
        // stateReady is false while the new screen loads.
        this.stateReady = false;
        this.lastMode = this.selectedButton;
        this.focusArea = 2;
        switch (this.lastMode) {
            case 1:
                this.screenState = 2;
                break;
            case 2:
                this.screenState = 3;
                break;
            case 3:
                this.screenState = 6;
                break;
            case 4:
                this.screenState = 8;
                break;
            case 5:
                this.screenState = 16;
                break;
            case 6:
                this.screenState = 9;
        }

        this.applyState();
    }

    /**
     * Only a positive result from findBagValue changes the state. Screen state 1 is the button row,
     * so focus goes to column 1 there and to column 2 everywhere else. openPreviousScreen repeats this
     * with another key code, so keep the two alike.
     */
    public final void openNextScreen() {
        // Example: from state 3, the row {3, 8, 4} moves to the skill list.
        byte next;
        if ((next = GameData.findBagValue(this.stateTransitions, this.screenState, 8)) > 0) {
            this.stateReady = false;
            this.screenState = next;
            if (this.screenState == 1) {
                this.focusArea = 1;
            } else {
                this.focusArea = 2;
            }

            this.applyState();
        }

    }

    public final void openPreviousScreen() {
        // Example: from state 4, the row {4, right soft key, 3} returns to the member picker.
        byte next;
        if ((next = GameData.findBagValue(this.stateTransitions, this.screenState, KeyMapper.KEY_SOFT_RIGHT)) > 0) {
            this.stateReady = false;
            this.screenState = next;
            if (this.screenState == 1) {
                this.focusArea = 1;
            } else {
                this.focusArea = 2;
            }

            this.applyState();
        }

    }

    public final void moveRight() {
        // Right moves the cursor of the current screen; each screen uses its own cursor field.
        switch (this.screenState) {
            case 1:
                // The wide row shows all six buttons and wraps from 6 to 1.
                if (GlobalSettings.screenSize[0] >= 176) {
                    if (this.selectedButton < 6) {
                        ++this.selectedButton;
                    } else {
                        this.selectedButton = 1;
                    }
                } else if (this.visibleButtonCursor < 4) {
                    ++this.visibleButtonCursor;
                    this.selectedButton = (byte) (this.firstVisibleButton + this.visibleButtonCursor);
                } else if (this.visibleButtonCursor == 4) {
                    ++this.firstVisibleButton;
                    // Past button 6 the row wraps to the first four buttons with the cursor on
                    // button 1.
                    if (this.firstVisibleButton + this.visibleButtonCursor > 6) {
                        this.firstVisibleButton = 0;
                        this.visibleButtonCursor = 1;
                    }

                    this.selectedButton = (byte) (this.firstVisibleButton + this.visibleButtonCursor);
                }
                break;
            case 2:
                if (this.activeTab == 1) {
                    // Right stops at the last member; it does not wrap.
                    if (selectedMember < partyMembers.length - 1) {
                        selectedMember = (byte) (selectedMember + 1);
                        this.skillCursor1 = 0;
                    }
                } else if (this.activeTab == 2) {
                    // Each step right spends one point of stats[31] on a pending attribute and raises
                    // pendingPhysAtk by 2, pendingPhysDef by 2, pendingMaxHp by 5, or pendingMaxMp by 3
                    // with pendingMagAtk and pendingMagDef by 2. moveLeft refunds with the same
                    // amounts, so any change to the amounts must be made on both sides.
                    switch (this.attributeRow) {
                        case 0:
                            if (partyMembers[selectedMember].stats[31] > 0) {
                                partyMembers[selectedMember].pendingPhysAtk += 2;
                                partyMembers[selectedMember].pendingStrength = (byte) (partyMembers[selectedMember].pendingStrength + 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] - 1);
                            }
                            break;
                        case 1:
                            if (partyMembers[selectedMember].stats[31] > 0) {
                                partyMembers[selectedMember].pendingPhysDef += 2;
                                partyMembers[selectedMember].pendingAgility = (byte) (partyMembers[selectedMember].pendingAgility + 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] - 1);
                            }
                            break;
                        case 2:
                            if (partyMembers[selectedMember].stats[31] > 0) {
                                partyMembers[selectedMember].pendingMaxHp += 5;
                                partyMembers[selectedMember].pendingStamina = (byte) (partyMembers[selectedMember].pendingStamina + 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] - 1);
                            }
                            break;
                        case 3:
                            if (partyMembers[selectedMember].stats[31] > 0) {
                                partyMembers[selectedMember].pendingMaxMp += 3;
                                partyMembers[selectedMember].pendingMagAtk += 2;
                                partyMembers[selectedMember].pendingMagDef += 2;
                                partyMembers[selectedMember].pendingIntellect = (byte) (partyMembers[selectedMember].pendingIntellect + 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] - 1);
                            }
                    }
                }
                break;
            case 3:
                // Wraps in both directions over partyMembers.
                if (selectedMember < partyMembers.length - 1) {
                    selectedMember = (byte) (selectedMember + 1);
                } else {
                    selectedMember = 0;
                }

                this.skillCursor1 = 0;
                break;
            case 4:
                if (this.activeTab == 3) {
                    if (listMode == 1) {
                        // In each of the two lists, indexes 2k and 2k+1 form one row, and listMode
                        // picks the list. Right moves from even to odd, and from odd it crosses to
                        // the even index of the same row in list 2. Entering list 2 needs
                        // skillList[1] set. skillList.length bounds the index in both
                        // lists.
                        if (this.skillCursor1 % 2 == 1) {
                            if (this.skillList[1] != null && this.skillCursor1 - 1 < this.skillList.length) {
                                listMode = 2;
                                this.skillCursor2 = (byte) (this.skillCursor1 - 1);
                            }
                        } else if (this.skillCursor1 + 1 < this.skillList.length) {
                            ++this.skillCursor1;
                        } else if (this.skillList[1] != null && this.skillCursor1 < this.skillList.length) {
                            listMode = 2;
                            this.skillCursor2 = this.skillCursor1;
                        }
                    } else if (listMode == 2 && this.skillCursor2 % 2 == 0 && this.skillCursor2 + 1 < this.skillList.length) {
                        ++this.skillCursor2;
                    }
                }
                break;
            case 6:
                if (this.activeTab == 5) {
                    // The counts come from the last countBagEntries or equipSelected call and are not
                    // recomputed here. The sum is held in a byte, so it stays correct only while
                    // the bag has at most 127 entries.
                    byte total = (byte) (goodsCount + equipCount + extraCount);
                    if (bagCursor < total - 1) {
                        // The grid shows 24 cells starting at firstShownEntry, so stepping past the last
                        // visible cell scrolls one row (columns cells) down. atEnd is set when the
                        // cell being left is on the same row as the last entry.
                        if (bagCursor == 23 + firstShownEntry) {
                            firstShownEntry = (byte) (firstShownEntry + gridColumns);
                            // atEnd marks that the window now shows the last row.
                            if ((total - 1) / gridColumns == bagCursor / gridColumns) {
                                atEnd = true;
                            }
                        }

                        bagCursor = (byte) (bagCursor + 1);
                    }
                }
                break;
            case 8:
                if (this.activeTab == 8) {
                    // A new member needs new candidate lists.
                    if (selectedMember < partyMembers.length - 1) {
                        selectedMember = (byte) (selectedMember + 1);
                        this.buildEquipTables();
                    }
                } else if (this.activeTab == 9) {
                    if (partyMembers[selectedMember].equipIds != null) {
                        // The order 0, 2, 3, 1, 6, 7 follows the boxes from left to right,
                        // wrapping back to 0.
                        switch (this.equipSlot) {
                            case 0:
                                this.equipSlot = 2;
                                break;
                            case 1:
                                this.equipSlot = 6;
                                break;
                            case 2:
                                this.equipSlot = 3;
                                break;
                            case 3:
                                this.equipSlot = 1;
                                break;
                            case 6:
                                this.equipSlot = 7;
                                break;
                            case 7:
                                this.equipSlot = 0;
                        }
                    }
                } else if (this.activeTab == 10) {
                    byte listLength = 0;
                    if (this.equipCandidateIds[this.equipSlot] != null) {
                        listLength = (byte) this.equipCandidateIds[this.equipSlot].length;
                    }

                    // candidateCursor is the cursor and firstShownCandidate the first visible row of a
                    // candidatesShown-row window over equipCandidateIds[equipSlot]. When the cursor sits on the
                    // window's last row, the window scrolls first and the cursor then moves.
                    // Example: firstShownCandidate 0, candidatesShown 4, candidateCursor 3, 6 entries gives firstShownCandidate 1
                    // and candidateCursor 4.
                    if (candidateCursor <= firstShownCandidate + candidatesShown - 1) {
                        if (candidateCursor == firstShownCandidate + candidatesShown - 1 && firstShownCandidate + candidatesShown - 1 < listLength - 1) {
                            ++firstShownCandidate;
                        }

                        if (candidateCursor < listLength - 1 && candidateCursor < firstShownCandidate + candidatesShown - 1) {
                            ++candidateCursor;
                        }
                    }
                }
                break;
            default:
        }

        // Any move clears the description cache.
        this.descLoaded = false;
    }

    public final void moveLeft() {
        switch (this.screenState) {
            case 1:
                if (GlobalSettings.screenSize[0] >= 176) {
                    // The wide row wraps from 1 to 6.
                    if (this.selectedButton > 1) {
                        --this.selectedButton;
                    } else {
                        this.selectedButton = 6;
                    }
                } else if (this.visibleButtonCursor > 1) {
                    --this.visibleButtonCursor;
                    this.selectedButton = (byte) (this.firstVisibleButton + this.visibleButtonCursor);
                } else if (this.visibleButtonCursor == 1) {
                    // This mirrors moveRight: from button 1 (firstVisibleButton 0, visibleButtonCursor 1) it wraps
                    // to button 6 (firstVisibleButton 2, visibleButtonCursor 4).
                    --this.firstVisibleButton;
                    if (this.firstVisibleButton + this.visibleButtonCursor < 1) {
                        this.firstVisibleButton = 2;
                        this.visibleButtonCursor = 4;
                    }

                    this.selectedButton = (byte) (this.firstVisibleButton + this.visibleButtonCursor);
                }
                break;
            case 2:
                if (this.activeTab == 1) {
                    if (selectedMember > 0) {
                        selectedMember = (byte) (selectedMember - 1);
                        this.skillCursor1 = 0;
                    }
                } else if (this.activeTab == 2) {
                    switch (this.attributeRow) {
                        case 0:
                            if (partyMembers[selectedMember].pendingPhysAtk > 0) {
                                partyMembers[selectedMember].pendingPhysAtk -= 2;
                                partyMembers[selectedMember].pendingStrength = (byte) (partyMembers[selectedMember].pendingStrength - 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] + 1);
                            }
                            break;
                        case 1:
                            if (partyMembers[selectedMember].pendingAgility > 0) {
                                partyMembers[selectedMember].pendingPhysDef -= 2;
                                partyMembers[selectedMember].pendingAgility = (byte) (partyMembers[selectedMember].pendingAgility - 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] + 1);
                            }
                            break;
                        case 2:
                            if (partyMembers[selectedMember].pendingStamina > 0) {
                                partyMembers[selectedMember].pendingMaxHp -= 5;
                                partyMembers[selectedMember].pendingStamina = (byte) (partyMembers[selectedMember].pendingStamina - 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] + 1);
                            }
                            break;
                        case 3:
                            if (partyMembers[selectedMember].pendingIntellect > 0) {
                                partyMembers[selectedMember].pendingMaxMp -= 3;
                                partyMembers[selectedMember].pendingMagAtk -= 2;
                                partyMembers[selectedMember].pendingMagDef -= 2;
                                partyMembers[selectedMember].pendingIntellect = (byte) (partyMembers[selectedMember].pendingIntellect - 1);
                                partyMembers[selectedMember].stats[31] = (byte) (partyMembers[selectedMember].stats[31] + 1);
                            }
                    }
                }
                break;
            case 3:
                // Left wraps from the first member to the last.
                if (selectedMember > 0) {
                    selectedMember = (byte) (selectedMember - 1);
                } else {
                    selectedMember = (byte) (partyMembers.length - 1);
                }

                this.skillCursor1 = 0;
                break;
            case 4:
                if (this.activeTab == 3) {
                    if (listMode == 1) {
                        if (this.skillCursor1 % 2 == 1) {
                            this.skillCursor1 = (byte) (this.skillCursor1 - 1);
                        }
                    } else if (listMode == 2) {
                        // From the even cell of list 2, left crosses back to the odd cell of the
                        // same row in list 1, or to the same index when that row has no odd cell;
                        // this needs skillList[0] set.
                        if (this.skillCursor2 % 2 == 0) {
                            if (this.skillList[0] != null) {
                                if (this.skillCursor2 + 1 < this.skillList.length) {
                                    listMode = 1;
                                    this.skillCursor1 = (byte) (this.skillCursor2 + 1);
                                } else if (this.skillCursor2 < this.skillList.length) {
                                    listMode = 1;
                                    this.skillCursor1 = this.skillCursor2;
                                }
                            }
                        } else {
                            this.skillCursor2 = (byte) (this.skillCursor2 - 1);
                        }
                    }
                }
                break;
            case 6:
                if (this.activeTab == 5) {
                    if (bagCursor > 0) {
                        // Leaving the first visible cell scrolls the window up one row.
                        if (bagCursor == firstShownEntry) {
                            firstShownEntry = (byte) (firstShownEntry - gridColumns);
                            atEnd = false;
                        }

                        bagCursor = (byte) (bagCursor - 1);
                        // Debug output of the new cursor position.
                        System.out.println(new StringBuffer().append("L goodsIndex=").append(bagCursor).toString());
                    }
                }
                break;
            case 8:
                if (this.activeTab == 8) {
                    if (selectedMember > 0) {
                        selectedMember = (byte) (selectedMember - 1);
                        this.buildEquipTables();
                    }
                } else if (this.activeTab == 9) {
                    if (partyMembers[selectedMember].equipIds != null) {
                        // The reverse of moveRight's order: 0, 7, 6, 1, 3, 2, then back to 0.
                        switch (this.equipSlot) {
                            case 0:
                                this.equipSlot = 7;
                                break;
                            case 1:
                                this.equipSlot = 3;
                                break;
                            case 2:
                                this.equipSlot = 0;
                                break;
                            case 3:
                                this.equipSlot = 2;
                                break;
                            case 6:
                                this.equipSlot = 1;
                                break;
                            case 7:
                                this.equipSlot = 6;
                        }
                    }
                } else if (this.activeTab == 10 && candidateCursor >= firstShownCandidate) {
                    // The window can move back to -1, which shows the unequip entry.
                    if (candidateCursor == firstShownCandidate && firstShownCandidate > -1) {
                        --firstShownCandidate;
                    }

                    if (candidateCursor > firstShownCandidate) {
                        --candidateCursor;
                    }
                }
                break;
            default:
        }

        this.descLoaded = false;
    }

    /**
     * Equips the list entry under the cursor into slot equipSlot of the selected character. When
     * the cursor is on the row above the list (candidateCursor of -1, so equipChoice becomes 0), it
     * takes the piece in that slot off and puts it into the bag instead. equipChoice is borrowed
     * here as the 1-based list position.
     */
    public final void equipSelected() {
        // Slots are indexed by equipSlot, which the slot keys move between 0 and 7, so equipIds needs
        // 8 entries.
        if (partyMembers[selectedMember].equipIds == null) {
            partyMembers[selectedMember].equipIds = new byte[8];
        }

        // The bag counts are recounted first, since the full-bag check below depends on them.
        goodsCount = 0;

        // 背包物品数量
        if (GameData.bagItems != null) {
            goodsCount = (short) GameData.bagItems.length;
        } else {
            goodsCount = 0;
        }

        equipCount = 0;

        // 背包中装备数量
        if (GameData.equipBag != null) {
            for (int i = 0; i < GameData.equipBag.length; ++i) {
                if (GameData.equipBag[i] != null) {
                    equipCount += GameData.equipBag[i].length;
                }
            }
        } else {
            equipCount = 0;
        }

        extraCount = 0;

        // 其他物品数量
        if (GameData.stuffBag != null) {
            for (int i = 0; i < GameData.stuffBag.length; ++i) {
                if (GameData.stuffBag[i] != null) {
                    extraCount += GameData.stuffBag[i].length;
                }
            }
        } else {
            extraCount = 0;
        }

        // 总数
        byte totalCount = (byte) (goodsCount + equipCount + extraCount);

        // Example: candidateCursor 2 gives position 3, which reads bag entry 2; candidateCursor -1 gives 0,
        // the take-off row.
        this.equipChoice = (byte) (candidateCursor + 1);
        // Entered when a candidate is chosen, or when the unequip entry is chosen while the bag is
        // full.
        if ((this.equipChoice != 0) || (totalCount >= 48)) {
            // 装备选项
            if (equipChoice > 0) {
                // The candidate is read from the bag row equal to equipSlot, so slot and bag row
                // share one number.
                if (Goods.canEquip(partyMembers[selectedMember], GameData.equipBagEntries[this.equipSlot][this.equipChoice - 1])) {
                    // The old equipIds and equipment entries are saved before being overwritten; an id above 0
                    // means the slot was occupied, and only then does the old piece go back into
                    // the bag.
                    byte previousId = partyMembers[selectedMember].equipIds[this.equipSlot];
                    // 备份之前的物品
                    Goods oldGoods = partyMembers[selectedMember].equipment[this.equipSlot];

                    // 替换成当前物品
                    partyMembers[selectedMember].equipIds[this.equipSlot] = this.equipCandidateIds[this.equipSlot][this.equipChoice - 1];
                    // 装备
                    partyMembers[selectedMember].equipment[this.equipSlot] = new Goods();
                    partyMembers[selectedMember].equipment[this.equipSlot] = GameData.equipBagEntries[this.equipSlot][this.equipChoice - 1];

                    // 从背包中移除
                    GameData.equipBag[this.equipSlot] = TextUtil.removeByteAt(GameData.equipBag[this.equipSlot], this.equipChoice - 1);
                    GameData.equipBagEntries[this.equipSlot] = GameData.removeEquipEntry(GameData.equipBagEntries[this.equipSlot], this.equipChoice - 1);

                    if (previousId > 0) {
                        // 换下的装备放回背包
                        GameData.equipBag[this.equipSlot] = TextUtil.appendByte(GameData.equipBag[this.equipSlot], previousId);
                        GameData.equipBagEntries[this.equipSlot] = GameData.appendEquip(GameData.equipBagEntries[this.equipSlot], oldGoods);

                        // The candidate lists are rebuilt so the strip shows the new bag contents.
                        this.buildEquipTables();
                    } else {
                        this.buildEquipTables();
                        this.equipChoice = 0;
                    }

                } else {
                    // The level message is shown with a duration argument of 30.
                    GameCanvas.instance.stageScene.showMessage("\u5f53\u524d\u7b49\u7ea7\u4e0d\u591f", (short) 30);
                }
            } else {
                if (equipChoice == 0 && totalCount >= 48) {
                    // A full bag refuses to take a piece off.
                    GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1,\u4e0d\u80fd\u5378\u4e0b\u88c5\u5907", (short) 30);
                }
            }
        } else {
            // 卸载装备
            if (partyMembers[selectedMember].equipIds[this.equipSlot] > 0) {
                System.out.println("\u5378\u4e0b");
                GameData.equipBag[this.equipSlot] = TextUtil.appendByte(GameData.equipBag[this.equipSlot], partyMembers[selectedMember].equipIds[this.equipSlot]);
                GameData.equipBagEntries[this.equipSlot] = GameData.appendEquip(GameData.equipBagEntries[this.equipSlot], partyMembers[selectedMember].equipment[this.equipSlot]);

                this.buildEquipTables();
                // 清空该部位装备
                partyMembers[selectedMember].equipIds[this.equipSlot] = 0;
                partyMembers[selectedMember].equipment[this.equipSlot] = null;
            }
        }
        // The member's stats are recalculated with the new equipment.
        GameData.updateRoleStats(partyMembers[selectedMember]);

        GameData.updateRoleDatas(new Player[]{partyMembers[selectedMember]});

        this.equipChoice = 0;
    }

    public static void useBagItem(Player[] players, int itemId) {
        // The item is applied to the players, then their derived data is refreshed.
        GameData.useItem(players, itemId);

        GameData.updateRoleDatas(players);
    }

    // 获取当前背包中物品的总数量
    public static int countBagEntries() {
        // Recounts the three sections and stores them in the shared counts that the bag grid and
        // cursor code read.
        goodsCount = 0;

        // 物品
        if (GameData.bagItems != null) {
            goodsCount = (short) GameData.bagItems.length;
        } else {
            goodsCount = 0;
        }

        equipCount = 0;

        // 装备
        if (GameData.equipBag != null) {
            for (int i = 0; i < GameData.equipBag.length; ++i) {
                if (GameData.equipBag[i] != null) {
                    equipCount += GameData.equipBag[i].length;
                }
            }
        } else {
            equipCount = 0;
        }

        extraCount = 0;

        // 其他物品
        if (GameData.stuffBag != null) {
            for (int i = 0; i < GameData.stuffBag.length; ++i) {
                if (GameData.stuffBag[i] != null) {
                    extraCount += GameData.stuffBag[i].length;
                }
            }
        } else {
            extraCount = 0;
        }

        // 最后总和
        return goodsCount + equipCount + extraCount;
    }

    /**
     * The shop row is shopFirstRow + shopCursorRow. shopRows[row] holds the item id at [0] and the
     * unit price at [1], and ownedCounts[row] holds the count already owned. Example: price 15
     * with buyCount 4 costs 60.
     */
    public final void buyGoods() {
        // Held in a byte, like the other totals compared with 48.
        byte bagCount = (byte) countBagEntries();
        // Owned count after this purchase, checked against each shop type's stack limit.
        int ownedAfter = this.ownedCounts[shopFirstRow + shopCursorRow] + this.buyCount;

        // 商店购买
        if (this.shopType == 1) {
            // Cost is the unit price times buyCount.
            int cost = this.shopRows[shopFirstRow + shopCursorRow][1] * this.buyCount;
            if (GameData.money >= cost &&
                    // max number of items: 48
                    bagCount < 48 &&
                    // max number of the same item: 999
                    ownedAfter <= 999) {
                // 加入到背包中
                GameData.addItem(this.shopRows[shopFirstRow + shopCursorRow][0], this.buyCount);

                // 金钱减少
                GameData.money -= cost;
                this.buyCount = 0;

                // 重算物品清单
                this.computeShopCounts(this.shopRows);

                this.buyResult = 1;
            } else {
                this.buyResult = 2;
            }
        } else if (this.shopType == 3) {
            int cost = this.shopRows[shopFirstRow + shopCursorRow][1] * this.buyCount;
            // Each piece of equipment takes its own bag entry, so the whole count must fit.
            if (GameData.money >= cost && bagCount + this.buyCount <= 48) {
                short itemId = this.shopRows[shopFirstRow + shopCursorRow][0];

                for (int i = 0; i < this.buyCount; ++i) {
                    GameData.addEquip(itemId);
                }

                GameData.money -= cost;
                this.buyCount = 0;
                this.computeShopCounts(this.shopRows);
                this.buyResult = 1;
            } else if (bagCount + this.buyCount > 48) {
                this.buyResult = 2;
            }
        }

        if (this.shopType == 5) {
            int cost = this.shopRows[shopFirstRow + shopCursorRow][1] * this.buyCount;
            // Materials stack to at most 99.
            if (GameData.money >= cost && bagCount < 48 && ownedAfter < 100) {
                GameData.addStuff(this.shopRows[shopFirstRow + shopCursorRow][0], this.buyCount);

                GameData.money -= cost;
                this.buyCount = 0;

                // 重算物品清单
                this.computeShopCounts(this.shopRows);
                this.buyResult = 1;
            } else {
                this.buyResult = 2;
            }
        }
    }

    // 绘制循环字幕
    private static void drawScrollText(Graphics graphics, String[] lines, int x, int y, int width, int delay, int visibleLines, int color) {
        // Everything outside the box's lines is clipped.
        graphics.setClip(x, y, width, visibleLines * TextUtil.lineHeight);

        // Text that fits is drawn still; only longer text scrolls.
        if (visibleLines < lines.length) {
            // 计数帧数
            ++scrollFrames;
            // 判断是否启用动画
            if (!scrolling) {
                // Each line first pauses for delay frames, then moves up one pixel every third
                // frame while scrolling is true. With lineHeight 12, one line takes 36 frames.
                if (scrollFrames >= delay) {
                    scrolling = true;
                }
            } else {
                if (scrollFrames % 3 == 0) {
                    ++scrollPixels;
                }

                // 是否已滚动完一行
                if (scrollPixels >= TextUtil.lineHeight) {
                    // 禁用动画
                    scrolling = false;

                    // scrollTopLine becomes the new top line. Lines before it are not drawn, so once
                    // the last line has scrolled away the text restarts from the first line.
                    ++scrollTopLine;

                    // 动画状态重置
                    scrollPixels = 0;

                    // 计数器重置
                    scrollFrames = 0;

                    // 滚动到末尾后回到第一行
                    if (scrollTopLine == lines.length) {
                        scrollTopLine = 0;
                    }
                }
            }
        }

        // 设置文字颜色
        graphics.setColor(color);

        // Lines after scrollTopLine are drawn in order, each one line below the last.
        for (int line = scrollTopLine; line < lines.length; ++line) {
            // scrollPixels shifts every line up by the pixels scrolled so far, and the clip hides whatever
            // leaves the box.
            graphics.drawString(lines[line], x, y + TextUtil.lineHeight * (line - scrollTopLine) - scrollPixels, 20);
        }

        // 恢复白色
        graphics.setColor(16777215);

        // 恢复窗口剪辑
        graphics.setClip(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
    }

    /**
     * Call this before showing new text; otherwise the text starts mid-scroll, at a scrollTopLine that
     * may lie past the end of the new array.
     */
    public static void resetTextScroll() {
        scrollTopLine = 0;
        scrollFrames = 0;
        scrollPixels = 0;
        scrolling = false;
    }

    public static void keepSpentPoints(Player[] players) {
        for (int i = 0; i < players.length; i++) {
            // The pending points move into stats 19 to 22 before GameData.updateRoleStats sees them, and
            // are only zeroed after it.
            players[i].stats[19] += players[i].pendingStrength;
            players[i].stats[20] += players[i].pendingAgility;
            players[i].stats[21] += players[i].pendingStamina;
            players[i].stats[22] += players[i].pendingIntellect;
            players[i].stats[7] += 0;
            players[i].stats[8] += 0;
            players[i].stats[4] += 0;
            players[i].stats[6] += 0;
            players[i].stats[27] += 0;
            players[i].stats[28] += 0;
            GameData.updateRoleStats(players[i]);
            players[i].pendingStrength = 0;
            players[i].pendingAgility = 0;
            players[i].pendingStamina = 0;
            players[i].pendingIntellect = 0;
            players[i].pendingPhysAtk = 0;
            players[i].pendingPhysDef = 0;
            players[i].pendingMaxHp = 0;
            players[i].pendingMaxMp = 0;
            players[i].pendingMagAtk = 0;
            players[i].pendingMagDef = 0;
        }
    }

    public static void refundSpentPoints(Player[] players) {
        for (int i = 0; i < players.length; i++) {
            // Only the four attribute counts return points to stats[31]; the derived bonuses are
            // simply cleared.
            if (players[i].pendingStrength > 0) {
                players[i].stats[31] += players[i].pendingStrength;
                players[i].pendingStrength = 0;
            }
            if (players[i].pendingAgility > 0) {
                players[i].stats[31] += players[i].pendingAgility;
                players[i].pendingAgility = 0;
            }
            if (players[i].pendingStamina > 0) {
                players[i].stats[31] += players[i].pendingStamina;
                players[i].pendingStamina = 0;
            }
            if (players[i].pendingIntellect > 0) {
                players[i].stats[31] += players[i].pendingIntellect;
                players[i].pendingIntellect = 0;
            }
            players[i].pendingPhysAtk = 0;
            players[i].pendingPhysDef = 0;
            players[i].pendingMaxHp = 0;
            players[i].pendingMaxMp = 0;
            players[i].pendingMagAtk = 0;
            players[i].pendingMagDef = 0;
        }
    }

    private static void bossBubble(Graphics graphics, Image image, String name, int x, int y, int anchor) {
        // Without a name nothing is drawn.
        if (name == null) {
            return;
        }

        // A missing icon is loaded by its name for this draw only; the loaded image is not kept.
        if (image == null) {
            image = TextUtil.loadImage(name);
        }
        graphics.drawImage(image, x, y, anchor);
    }

    private void initRc4Key(byte[] data) {
        // RC4 key schedule: the permutation starts as 0 to 255 and each entry is swapped according
        // to the key bytes, used cyclically.
        for (int i = 0; i < 256; i++) {
            keyBuffer[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The sum is masked with 0xff after adding, so signed key bytes still give an index
            // from 0 to 255.
            j = j + keyBuffer[i] + data[i % data.length] & 0xff;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
        }

        // The keystream starts fresh with i and j at 0.
        bufferHead = 0;
        bufferTail = 0;

    }

    private static final int iCal(String text) {
        // Bytes are taken in the platform's default encoding, so the hash depends on it.
        byte[] bytes = text.getBytes();
        int result = 147;
        try {
            int length = bytes.length;

            while (length > 0) {
                length--;

                // The hash runs from the last byte to the first: result * 147, then XOR with the
                // byte. For one byte 65, 147 * 147 = 21609 and 21609 ^ 65 = 21544.
                result = result * 147 ^ bytes[length];
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static long currentMillis() {
        // Real time is available only after the splash has finished.
        if (sessionId >= 1) {
            return System.currentTimeMillis();
        }

        return 0L;
    }

    public static InputStream openResource(Class c, String path) {
        if (sessionId >= 1) {
            if (c != null) {
                return c.getResourceAsStream(path);
            } else {
                // A name without a leading slash would be resolved relative to the class's
                // package, so the slash is added.
                if (!path.startsWith("/")) {
                    path = new StringBuffer().append("/").append(path).toString();
                }
                return "".getClass().getResourceAsStream(path);
            }
        }

        return null;
    }

    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int counter = (char) 0;

        for (int i = 0; i < chars.length; i++) {
            // Each character becomes (c - 1) XOR its position, since subtraction binds tighter
            // than XOR.
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }
        return new String(chars);
    }

    private void rc4Crypt(byte[] encrypted, int off, byte[] buffer, int begin, int count) {
        int i = bufferHead;
        int j = bufferTail;

        // RC4 output: each step advances i and j, swaps two entries, and XORs one input byte with
        // the keystream byte.
        for (int k = 0; k < count; k++) {
            i = i + 1 & 0xff;
            j = j + keyBuffer[i] & 0xff;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
            buffer[begin + k] = (byte) (encrypted[off + k] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
        }

        // i and j are kept so the next call continues the same keystream.
        bufferHead = i;
        bufferTail = j;
    }

    // SHA-1 initial state
    private final void initSha1() {
        // The standard SHA-1 starting words; the last assignment to cacheCount sets the fifth
        // word.
        bufferCount = 1732584193;
        hashB = -271733879;
        hashC = -1732584194;
        cacheSize = 271733878;
        cacheCount = 0;
        cacheTime = 0L;
        cacheHits = 0;
        cacheCount = -1009589776;
        cacheData = new byte[64];
        cacheIndexes = new int[80];
    }

    /**
     * Writes the int big-endian, high byte first.
     */
    private static void writeIntBE(byte[] v, int off, int val) {
        v[off] = (byte) (val >>> 24);
        v[off + 1] = (byte) (val >>> 16);
        v[off + 2] = (byte) (val >>> 8);
        v[off + 3] = (byte) val;
    }

    private void sha1Block(byte[] input, int inOff) {
        int[] w = cacheIndexes;

        for (int i = 0; i < 16; i++) {
            // 每次循环都把整数赋给变量
            int value = input[inOff] << 24 | (input[inOff + 1] & 255) << 16 | (input[inOff + 2] & 255) << 8 | input[inOff + 3] & 255;
            w[i] = value;
            inOff += 4;
        }

        for (int i = 16; i < 80; i++) {
            int i2 = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            // The remaining 64 words are the XOR of four earlier words, rotated left by one bit.
            w[i] = i2 << 1 | i2 >>> 31;
        }

        int a = bufferCount, b = hashB, c = hashC, d = cacheSize, e = cacheCount;

        int i1;
        int temp;

        // Four rounds of 20 steps, each with its own mixing function and constant; the two
        // negative constants are SHA-1's third and fourth round constants as signed ints.
        for (i1 = 0; i1 < 20; ++i1) {
            temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i1] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 40; ++i1) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i1] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 60; ++i1) {
            temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i1] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 80; ++i1) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i1] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // The block's result is added into the chaining words.
        bufferCount += a;
        hashB += b;
        hashC += c;
        cacheSize += d;
        cacheCount += e;
        // Each block adds 512 bits to the message length.
        cacheTime += 512L;
    }

    private final void sha1Finish(byte[] v, int off) {
        byte[] data = this.cacheData;
        if (data != null) {
            int p = this.cacheHits;
            // The length in bits counts the buffered bytes too.
            long totalBits = this.cacheTime + (p << 3);
            data[p++] = (byte) 128;
            // With fewer than 8 bytes left for the length, an extra block is hashed. Example: 60
            // buffered bytes leave p at 61, so the block is padded, hashed, and a block of zeros
            // plus the length follows.
            if (p > 56) {
                while (p < 64) {
                    data[p++] = 0;
                }
                sha1Block(data, 0);
                p = 0;
            }

            while (p < 56) {
                data[p++] = 0;
            }

            // The 64-bit message length goes into the last 8 bytes, big-endian.
            writeIntBE(data, 56, (int) (totalBits >> 32));
            writeIntBE(data, 60, (int) totalBits);
            this.sha1Block(data, 0);
            // With the buffers released, a second call only writes the state out again.
            this.cacheData = null;
            this.cacheIndexes = null;
        }

        // The digest is the five chaining words, big-endian.
        writeIntBE(v, off, bufferCount);
        writeIntBE(v, off + 4, hashB);
        writeIntBE(v, off + 8, hashC);
        writeIntBE(v, off + 12, cacheSize);
        writeIntBE(v, off + 16, cacheCount);
    }

    private final byte[] sha1Digest() {
        // Returns the 20-byte digest of everything passed to sha1Update since initSha1.
        byte[] hash = new byte[20];
        sha1Finish(hash, 0);
        return hash;
    }

    private final void sha1Update(byte[] b, int off, int len) {
        // A partly filled buffer is completed first. Example: 10 buffered and 100 new bytes fill
        // it with 54, hash it, then keep the last 46.
        if (cacheHits > 0) {
            int fill = 64 - this.cacheHits;
            if (len >= fill) {
                System.arraycopy(b, off, this.cacheData, this.cacheHits, fill);
                sha1Block(cacheData, 0);
                this.cacheHits = 0;
                off += fill;
                len -= fill;
            }
        }

        // Whole blocks are hashed straight from the input without copying.
        while (len >= 64) {
            sha1Block(b, off);
            off += 64;
            len -= 64;
        }

        // The rest waits in cacheData.
        System.arraycopy(b, off, this.cacheData, this.cacheHits, len);
        this.cacheHits += len;
    }

    public static Displayable currentDisplayable() {
        // Returns null until the splash has run, or when nothing is on screen.
        return Display.getDisplay(midlet).getCurrent() == null ? null : sessionId < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void incrementStarted() {
        sessionId++;
    }

    private static int readIntBE(byte[] array, int offset) {
        // Reads a big-endian int; masking each byte keeps the signed bytes from spreading their
        // sign bits.
        return (array[offset] & 0xFF) << 24 |
                (array[offset + 1] & 0xFF) << 16 |
                (array[offset + 2] & 0xFF) << 8 |
                (array[offset + 3] & 0xFF);
    }

    // RC4 key comes from the SHA-1 of the header and the key; a SHA-1 trailer guards the plain text
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        int length = payload.length;
        // The payload must start with flagByte and hold at least 36 bytes: 8 header bytes, 8 bytes
        // of size and marker, and a 20-byte trailer.
        if (length >= 36 && payload[0] == flagByte) {
            this.initSha1();
            this.sha1Update(payload, 1, 7);
            this.sha1Update(key, 0, key.length);
            this.initRc4Key(this.sha1Digest());
            byte[] rc4Out = new byte[length - 8];
            // Everything after the first 8 bytes is decrypted.
            this.rc4Crypt(payload, 8, rc4Out, 0, length - 8);

            this.initSha1();
            this.sha1Update(payload, 0, 8);
            // The check covers the plain header and the decrypted bytes up to the 20-byte trailer.
            // Example: a 100-byte payload decrypts 92 bytes and checks the first 72 against the
            // trailer.
            this.sha1Update(rc4Out, 0, length - 28);
            byte[] digest = this.sha1Digest();

            for (int i = 0; i < 20; ++i) {
                if (digest[i] != rc4Out[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }

            // The decrypted part starts with the content size and a marker that must be -1.
            int size = readIntBE(rc4Out, 0);
            int marker = readIntBE(rc4Out, 4);
            byte[] result = new byte[size];
            if (marker == -1) {
                // The content is copied into an array of the stated size, so the size must be at
                // least length - 36.
                System.arraycopy(rc4Out, 8, result, 0, length - 36);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            // The 16-byte key is built from two 8-character decoded strings.
            byte[] temp = decodeString("ca;5ah85").getBytes();
            System.arraycopy(temp, 0, key, 0, 8);
            temp = decodeString("561262h4").getBytes();
            System.arraycopy(temp, 0, key, 8, 8);
            // Any exception, including a failed check, gives null.
            return decryptPayload(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadAssets() {
        try {
            data = loadKey();
            int off = 0;

            for (int i = 0; i < strTable.length; i++) {
                // The first four bytes for each strTable entry become its text, written as a
                // decimal number.
                strTable[i] = "" + ((data[off] & 255) << 24 | (data[off + 1] & 255) << 16 | (data[off + 2] & 255) << 8 | data[off + 3] & 255);
                off += 4;
            }

            // The image starts at byte 80, after room for twenty 4-byte entries.
            backgroundImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (backgroundImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            // Any failure ends the MIDlet.
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics g, String text, int x,
                                         int y) {
        // Black copies at four 1 px offsets give the white text an outline.
        g.setColor(0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    /**
     * Hands control to the Main MIDlet once the splash has finished.
     */
    public void launchMain() throws Exception {
        ((Main) midlet).afterSplashInit();
        ((Main) midlet).afterSplashStart();
    }

    /**
     * Per-frame hook of the splash loop; it does nothing, so each frame only repaints.
     */
    private void tick() {
    }

    public EquipmentCanvas(MIDlet arg0) {
        // Sets up the splash: 64 ms per frame and 2048 ms in all, then loads the payload and shows
        // the canvas full-screen.
        frameDelay = 64;
        lastUpdateMillis = 2048L;
        elapsedMillis = 0L;
        midlet = arg0;
        // Assets are loaded before the canvas is shown, so the first paint can draw the image.
        loadAssets();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        while (elapsedMillis < lastUpdateMillis) {
            // Frames are counted only while the canvas is shown; a hidden canvas neither paints
            // nor advances elapsedMillis.
            if (!isShown()) {
                continue;
            }
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            int frameTime = (int) (System.currentTimeMillis() - startTime);
            // Short frames sleep to fill 64 ms; both branches add frameDelay, so the splash lasts
            // 32 frames whatever their real length.
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (Exception e) {
                }
                elapsedMillis += frameDelay;
            } else {
                elapsedMillis += frameDelay;
            }
        }
        // sessionId becomes 1 before Main takes over, so paint stops drawing the splash.
        incrementStarted();
        try {
            launchMain();
        } catch (Exception e) {
        }
    }

    public void start2() {
        // Runs the splash loop on its own thread.
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        // Only the splash draws here; after it, paint draws nothing.
        if (sessionId < 1) {
            if (paintCount < 20) {
                // One strTable entry is decoded per paint, for the first 20 paints.
                strTable[paintCount] = this.decodeString(strTable[paintCount]);
                ++paintCount;
            }
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            if (backgroundImage != null) {
                g.drawImage(backgroundImage, getWidth()
                                / 2, getHeight()
                                / 2, 3);
            }
        }
    }

    public static boolean checkIntegrity0() {
        // Returns true when the hash of strTable[2], less elapsedMillis, differs from the expected
        // value.
        return expectedHash2 != iCal(strTable[2]) - elapsedMillis;
    }

    public static boolean checkIntegrity1() {
        // Returns true when the hash of strTable[1], less elapsedMillis, differs from the expected
        // value.
        return expectedHash1 != iCal(strTable[1]) - elapsedMillis;
    }

    /**
     * SlideShow calls this once a logo image has loaded; a loaded slide needs nothing more.
     */
    public static void onImageLoaded() {
    }

    public static boolean checkIntegrity15() {
        // Returns true when the hash of strTable[15], less elapsedMillis, differs from the
        // expected value.
        return expectedHash15 != iCal(strTable[15]) - elapsedMillis;
    }

    private void drawTaskList(Graphics g)
    {
        // Task boxes are the screen width less 15 px on each side.
        int boxWidth        = GlobalSettings.screenSize[0]-30;
        // Widths other than 128, 176 and 240 keep whatever visibleTaskRows already holds.
        switch(GlobalSettings.screenSize[0]){
            case 128:visibleTaskRows=2;break;
            case 176:visibleTaskRows=3;break;
            case 240:visibleTaskRows=5;break;
            default:break;
        }
        if(taskViewMode ==0)
        {
         for(int i=0;i<visibleTaskRows;i++)
         {
            // Boxes are 52 px apart from y 40, each two lines plus 6 px tall.
            fillBox(g,15,40+i*52,boxWidth,2*TextUtil.lineHeight+6);
            if(taskTexts!=null&&firstShownEntry+i <taskTexts.length){

                wrappedLines=TextUtil.wrapText(taskTexts[firstShownEntry+i],boxWidth-2);
                // The selected task scrolls; the others show their first two lines in cyan.
                if(firstShownEntry+i==taskCursor)
                {
                    drawScrollText(g,wrappedLines,16,40+i*52+3,boxWidth-2,30,2,0xffffff);
                }else{
                   // 静态文本
                      g.setColor(0x0fffff);
                     for(int j=0;j<2;j++)
                     {                  
                            if(j <wrappedLines.length)
                            {
                                g.drawString(wrappedLines[j] ,16 ,40+i*52+3+j*TextUtil.lineHeight,20);
                            }
                     }
                }
                // wrappedLines is a static shared buffer, dropped after each use so the wrapped lines are
                // not kept between frames.
                wrappedLines=null;
            }

         }
         if(taskTexts!=null){
                // 绘制选中区域框
                g.setColor(0xffff00);
                // The highlight row is the selection's position within the visible window,
                // taskCursor minus firstShownEntry.
                g.drawRect(15,40+(byte)(taskCursor-firstShownEntry )*52,boxWidth,2*TextUtil.lineHeight+6);
                return;
            }
        }
        else  if(taskViewMode ==1)  // 再次确认
            {
                 // The detail step shows the whole wrapped text of the selected task.
                 String[] lines=TextUtil.wrapText(taskTexts[taskCursor],boxWidth);
                 g.setColor(0xffffff);
                 for(int i=0;i<lines.length;i++)
                 {
                     g.drawString(lines[i],16,40+i*TextUtil.lineHeight,20);
                 }               
             }
    }

    //绘制可选的装备与材料
    private void drawInlay(Graphics g, int materialKind)
    {
        //如果没有可镶嵌的装备，也没有可用来镶嵌的材料，只显示提示
        if ((equipList==null)||(GameData.stuffBag[0] == null && GameData.stuffBag[1] == null && GameData.stuffBag[2] == null&&chosenMaterials[0]==0) )
        {
            // The notice names what is missing: the equipment and, when none of the three inlay
            // kinds is in the bag or chosen, the materials.
            StringBuffer sb= new StringBuffer();

            if(equipList==null)            //没有可用来镶嵌的装备
                sb.append("没有可镶嵌的装备");
            if (GameData.stuffBag[materialKind] == null && GameData.stuffBag[1] == null && GameData.stuffBag[2] == null&&chosenMaterials[0]==0)          //没有可用来镶嵌的材料
            {
                // The material data is loaded when the names are needed.
                if (GameData.stuffIcons == null)                //未加载剩余材料名，并初始化
                {
                    GameData.loadStuffData();

                }
                if( sb.length() > 0 )
                {
                    sb.append("，也");
                }
                sb.append("没有可用来镶嵌的材料");
            }
            sb.append("，不能进行镶嵌操作！");
            g.setColor(0xdb5318);
            String lines[]=TextUtil.wrapText(sb.toString(), GlobalSettings.screenSize[0]-16);

            for(int i=0;i<lines.length;i++){
                g.drawString(lines[i] ,8,GlobalSettings.screenSize[1]/4+i*TextUtil.lineHeight,20);                
            }

           if (GlobalSettings.model.equals("L6")||GlobalSettings.model.equals("L7")|| GlobalSettings.model.equals("K1")|| GlobalSettings.model.equals("E398")||GlobalSettings.model.equals("V8")||GlobalSettings.model.equals("E2"))
                g.drawString("返回",2,GlobalSettings.screenSize[1],24|4);
            else
                g.drawString("返回",GlobalSettings.screenSize[0]-2,GlobalSettings.screenSize[1],24|8);

            return;
        }
        // slotX is where each row's boxes start: 63 px narrow, 68 px wide.
        int slotX=0;     //格子的横向起始位置
        int visibleLines=0; //描述文字的滚动方式

         // Screens narrower than 176 use visibleLines 1, shift columns 20 pixels left and draw
         // their own frame around the result row instead of the backdrop.
         if(GlobalSettings.screenSize[0]<176)
         {
             visibleLines=1;
             slotX=63;
             panelOffsetX= -20;
             panelOffsetY=0;
             panelOffsetX2= -20;
             panelOffsetY2=0;
             panelOffsetX3= -20;
             panelOffsetY3=0;
             arrowGap=0;
             descBoxShiftY=-25;
             g.setColor(0x885810);
             g.drawRect(0, panelOffsetY3+116+1, GlobalSettings.screenSize[0]-1, 25);
         }
         else
         {         
            visibleLines=2;
            slotX=68;
            // Wide screens repaint the backdrop, covering what paintScreen drew.
            drawBackdrop(g);
            if (GlobalSettings.screenSize[0]==240)
            {
                panelOffsetX = 32;
                panelOffsetY = 30;
                panelOffsetX2 = 32;
                panelOffsetY2 = 50;
                panelOffsetX3 = 32;
                panelOffsetY3 = 70;
                // The right arrows of the inlay rows sit 20 px further out.
                arrowGap = 20;
                descBoxShiftY = 90;

                if (GlobalSettings.model.equals("S1"))
                {
                    descBoxShiftY = 60;
                }
            }
            else
            {
                panelOffsetX = 0;
                panelOffsetY = 0;
                panelOffsetX2 = 0;
                panelOffsetY2 = 0;
                panelOffsetX3 = 0;
                panelOffsetY3 = 0;
                arrowGap = 20;
                descBoxShiftY = 0;
            }

         }

        // loadWordImages runs after the offsets are set, before any slot is drawn.
        loadWordImages();

        // 待镶嵌装备栏
        panelOffsetY=-10;
        TextUtil.drawFrame(g, weaponWordsImage, 25, 13, 0, panelOffsetX+23, panelOffsetY+35, 20,0);
        // Arrows bracket the equipment boxes.
        TextUtil.drawText(g, "<",  panelOffsetX+53, panelOffsetY+34,0xf7f6f3,0xb44823,Graphics.TOP|Graphics.HCENTER);
        TextUtil.drawText(g, ">",  arrowGap+panelOffsetX+140, panelOffsetY+34,0xf7f6f3,0xb44823,Graphics.TOP|Graphics.HCENTER);
        for(int i=0;i<3;i++)
        {
            // Three 19-pixel squares 26 pixels apart; slot i starts at slotX+26*i, so with
            // slotX=68 they start at 68, 94 and 120.
            drawSquareBox(g,panelOffsetX+slotX+i*26,panelOffsetY+31,19);
        }
        //绘制选中待镶嵌装备
        if(activePanel==0)
        {
            g.setColor(0xff0000);
            switch(equipCursor)
            {
                case 0:
                    g.drawRect(panelOffsetX+slotX+0,panelOffsetY+31,19,19);break;
                case 1:
                    g.drawRect(panelOffsetX+slotX+26,panelOffsetY+31,19,19);break;
                case 2:
                    g.drawRect(panelOffsetX+slotX+26*2,panelOffsetY+31,19,19);break;
                case 3:
                    g.drawRect(panelOffsetX+slotX+26*3,panelOffsetY+31,19,19);break;
                default:break;
            }
        }else
        {
            g.setColor(0xffff00);
            switch(equipCursor)
            {
                case 0:
                    g.drawRect(panelOffsetX+slotX+0,panelOffsetY+31,19,19);break;
                case 1:
                    g.drawRect(panelOffsetX+slotX+26,panelOffsetY+31,19,19);break;
                case 2:
                    g.drawRect(panelOffsetX+slotX+26*2,panelOffsetY+31,19,19);break;
                case 3:
                    g.drawRect(panelOffsetX+slotX+26*3,panelOffsetY+31,19,19);break;
                default:break;
            }
        }
        // Icons are centred in their boxes.
        for(int i=0;i<3;i++)
        {
            // Equipment ids are 1-based, so icon lookup uses equipId-1. A slot past the end of
            // equipList, or with no icon, stays empty.
            if(equipList!=null&&firstShownEquip+i<equipList.length&& Goods.icons[equipList[firstShownEquip+i].equipId-1]!=null)
                g.drawImage(Goods.icons[equipList[firstShownEquip+i].equipId-1],panelOffsetX+10+slotX+26*i,panelOffsetY+10+31,Graphics.HCENTER|Graphics.VCENTER);
        }

        // 镶嵌材料栏
        panelOffsetY2=-10;
        TextUtil.drawFrame(g, weaponWordsImage, 25, 13, 2, panelOffsetX2+23, panelOffsetY2+65, 20,0);
        TextUtil.drawText(g, "<",  panelOffsetX+53, panelOffsetY2+64,0xf7f6f3,0xb44823,Graphics.TOP|Graphics.HCENTER);
        TextUtil.drawText(g, ">",  arrowGap+panelOffsetX2+140, panelOffsetY2+64,0xf7f6f3,0xb44823,Graphics.TOP|Graphics.HCENTER);
        for(int i=0;i<3;i++)
        {
            drawSquareBox(g,panelOffsetX2+slotX+i*26,panelOffsetY2+61,19);
        }

        //上方镶嵌材料数目
        short numRow=0;
        short kind0Count,kind1Count,kind2Count;
        // Lengths of the three inlay kinds' bag rows, 0 when a row is null.
        kind0Count=(GameData.stuffBag[0]!=null?(short)GameData.stuffBag[0].length:0);
        kind1Count=(GameData.stuffBag[1]!=null?(short)GameData.stuffBag[1].length:0);
        kind2Count=(GameData.stuffBag[2]!=null?(short)GameData.stuffBag[2].length:0);

        if (GameData.stuffBag[0]!= null && GameData.stuffBag[1] == null&& GameData.stuffBag[2] == null)
        {
            numRow = (short) GameData.stuffBag[0].length;
        } else if (GameData.stuffBag[1] != null && GameData.stuffBag[0] == null&& GameData.stuffBag[2] == null)
        {
            numRow = (short) GameData.stuffBag[1].length;
        }  else if (GameData.stuffBag[2] != null && GameData.stuffBag[0] == null&& GameData.stuffBag[1] == null)
        {
            numRow = (short) GameData.stuffBag[2].length;
        }   else if (GameData.stuffBag[0] != null && GameData.stuffBag[1] != null && GameData.stuffBag[2] == null)
        {
            numRow = (short) (GameData.stuffBag[0].length + GameData.stuffBag[1].length);
        } else if (GameData.stuffBag[0] != null && GameData.stuffBag[2] != null && GameData.stuffBag[1] == null)
        {
            numRow = (short) (GameData.stuffBag[0].length + GameData.stuffBag[2].length);
        }  else if (GameData.stuffBag[1] != null && GameData.stuffBag[2] != null && GameData.stuffBag[0] == null)
        {
            numRow = (short) (GameData.stuffBag[1].length + GameData.stuffBag[2].length);
        }     else if (GameData.stuffBag[0] != null && GameData.stuffBag[1] != null && GameData.stuffBag[2] != null)
        {
            numRow = (short) (GameData.stuffBag[0].length + GameData.stuffBag[1].length + GameData.stuffBag[2].length);
        }

        // numRow is the summed length of the non-null slot groups, the same as
        // kind0Count+kind1Count+kind2Count. It is 0 when all three are null.
        byte[] materialCodes=new byte[numRow];

         //绘制选中材料框
        if(activePanel==1)
        {
            g.setColor(0xff0000);
            // Panel 1 outlines the material under the cursor in red.
            switch(materialCursor)
            {
                case 0:
                    g.drawRect(panelOffsetX+slotX, panelOffsetY+61,19,19);break;
                case 1:
                    g.drawRect(panelOffsetX+slotX+26, panelOffsetY+61,19,19);break;
                case 2:
                    g.drawRect(panelOffsetX+slotX+26*2, panelOffsetY+61,19,19);break;
                case 3:
                    g.drawRect(panelOffsetX+slotX+26*3, panelOffsetY+61,19,19);break;
                default:break;
            }
        }
        // Material names are loaded on first need, before stuffIcons is indexed below.
        if (  GameData.stuffIcons== null  )        //未加载剩余材料名，并初始化
        {
            GameData.loadStuffData();

        }
       //绘画可用来镶嵌的材料
        for(int i=0;i<3;i++)
        {
            if(materialOffset+i<materialCodes.length )
            {

                // Flattens the three slot groups in order 0, 1, 2 into materialCodes, keeping element [0]
                // of each entry, so materialOffset+i indexes across all groups as one list.
                for(int k=0;k<kind0Count;k++)
                    materialCodes[k]=GameData.stuffBag[0][k][0];
                for(int k=0;k<kind1Count;k++)
                    materialCodes[kind0Count+k]=GameData.stuffBag[1][k][0];
                for(int k=0;k<kind2Count;k++)
                    materialCodes[kind0Count+kind1Count+k]=GameData.stuffBag[2][k][0];

                // Each materialCodes value packs a material kind and level as kind*10+level, so 23 is
                // kind 2 at level 3; the tens digit picks the image name.
                materialIconImage=TextUtil.loadImage(GameData.stuffIcons[materialCodes[materialOffset+i]/10]);

                // Each shown material is centred in its box.
                g.drawImage(materialIconImage,panelOffsetX2+10+slotX+26*i,panelOffsetY2+10+61,Graphics.HCENTER|Graphics.VCENTER);
            }
        }
        // 镶嵌结果栏
        panelOffsetY3=-20;
        TextUtil.drawFrame(g, weaponWordsImage, 25, 13, 1, panelOffsetX3+63, panelOffsetY3+99, 20,0);
        TextUtil.drawFrame(g, weaponWordsImage, 25, 13, 2, panelOffsetX3+63+25, panelOffsetY3+99, 20,0);
        for(int i=0;i<1;i++)
        {
            // The inlay result row has one box, centred on the screen.
            drawSquareBox(g,GlobalSettings.screenSize[0]/2-10,panelOffsetY3+116,19);
        }
        if(activePanel==2)
        {
            g.setColor(0xff0000);
            switch(chosenSlotCursor)
            {
                case 0:
                    g.drawRect(GlobalSettings.screenSize[0]/2-10,panelOffsetY3+116,19,19);break;
                default:break;
            }
        }
        // The icon of the chosen material is loaded every paint.
        materialIconImage=TextUtil.loadImage(GameData.stuffIcons[chosenMaterials[chosenSlotCursor]/10]);
         // The chosen material is drawn only when the slot holds one.
         if(chosenMaterials[0]!=0)
             g.drawImage(materialIconImage, GlobalSettings.screenSize[0]/2,panelOffsetY3+10+116,Graphics.HCENTER|Graphics.VCENTER);
         short textWidth=(short)(GlobalSettings.screenSize[0]-26);
         if(GlobalSettings.screenSize[0]>=176 && GlobalSettings.screenSize[0]<240)
         {
            // The text bar reaches down to one font line plus 8 px above the bottom edge.
            drawBarFrame(g, 6, panelOffsetY3+10+151, GlobalSettings.screenSize[1]-(panelOffsetY3+10+151)-8-TextUtil.font.getHeight());
         }
         if(GlobalSettings.screenSize[0]==240)
         {
            drawBarFrame(g, 6, panelOffsetY3+10+211, GlobalSettings.screenSize[1]-(panelOffsetY3+10+211)-8-TextUtil.font.getHeight());
         }

         int descColor=0xffffff;
         g.setColor(descColor);
         switch(forgeResultShown)
            {
                case 0:

                    switch(activePanel)
                    {

                        case 0:
                        {
                            StringBuffer sb=new StringBuffer();

                             //显示装备属性
                           if(equipList[firstShownEquip+equipCursor]!=null&&equipList[firstShownEquip+equipCursor].socketCount>0)
                           {
                                // The equipment description is built once and cached in equipInfo
                                // until descLoaded is cleared.
                                if(!descLoaded)
                                {
                                    equipInfo = Goods.buildDescription(equipList[firstShownEquip+equipCursor]);
                                    descLoaded = true;
                                }
                                sb.append(equipInfo[0]);
                                sb.append(equipInfo[1]);
                                // The description is drawn in the equipment'lines color instead of
                                // white.
                                descColor=equipList[firstShownEquip+equipCursor].color;

                           }
                            wrappedLines = TextUtil.wrapText(sb.toString(), textWidth-2);
                            drawScrollText(g, wrappedLines,17, descBoxShiftY+145, textWidth-2, 20, visibleLines, descColor);
                            wrappedLines=null;
                            break;
                        }
                        case 1:
                                      if(materialCodes.length>0){
                                          StringBuffer sb1=new StringBuffer();
                                            // Each code is kind * 10 + level.
                                            int kind=materialCodes[materialOffset+materialCursor]/10;
                                            int level=materialCodes[materialOffset+materialCursor]%10;
                                            int tierOffset=0;
                                              // A level above 0 is appended with "级".
                                              if(level>0)  sb1.append(GameData.stuffNames[kind]+level+"级");
                                              else  sb1.append(GameData.stuffNames[kind]);
                                            if(  materialCodes[materialOffset+materialCursor] /10==0)
                                            {
                                              tierOffset= 0;
                                            }   else if(  materialCodes[materialOffset+materialCursor] /10==1)
                                            {
                                              tierOffset=10;
                                            }   else if(  materialCodes[materialOffset+materialCursor] /10==2)
                                            {
                                              tierOffset=20;
                                            }   else if(  materialCodes[materialOffset+materialCursor] /10==3)
                                            {
                                              tierOffset=30;
                                            }
                                              // The note index is kind*10+level-1, so value
                                              // 23 reads stuffUseNotes[22]. Kinds above 3 leave tierOffset
                                              // at 0.
                                              sb1.append(GameData.stuffUseNotes[tierOffset+(materialCodes[materialOffset+materialCursor] %10)-1]);
                                       int color = equipList[firstShownEquip+equipCursor].color;
                                       wrappedLines = TextUtil.wrapText(sb1.toString(), textWidth-2);
                                       drawScrollText(g, wrappedLines, 17, descBoxShiftY+145, textWidth-2, 30, visibleLines, color);
                                       wrappedLines=null;
                                     }
                              break;
                        case 2:
                             if(chosenMaterials[chosenSlotCursor]!=0)
                             {
                                // The chosen material shows its name, level and "级".
                                wrappedLines = TextUtil.wrapText(GameData.stuffNames[chosenMaterials[chosenSlotCursor]/10]+chosenMaterials[chosenSlotCursor]%10+"级", textWidth-2);
                                int color = equipList[firstShownEquip+equipCursor].color;
                                drawScrollText(g, wrappedLines, 17, descBoxShiftY+145, textWidth-2, 30, visibleLines, color);
                                wrappedLines=null;
                             }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                {
                    StringBuffer sb=new StringBuffer();
                    // -2 means no inlays left, -1 missing material or piece, 0 failure, 1 success.
                    switch(resultCodes[0])
                    {
                        case -2:
                            sb.append("镶嵌次数已满");
                            break;
                        case -1:
                            sb.append("材料不足或没选择镶嵌装备");
                            break;
                        case 0:
                            sb.append("镶嵌失败，继续努力!");
                            break;
                        case 1:
                            sb.append("恭喜，镶嵌成功！");
                            break;
                        default:
                            break;
                    }
                    wrappedLines =TextUtil.wrapText(sb.toString(), textWidth-2);
                    drawScrollText(g, wrappedLines, 17, descBoxShiftY+145, textWidth-2,30,2,descColor);
                    wrappedLines=null;
                    break;
                }
                default:
                    break;

             }

         g.setColor(0xffffff);
         // The soft labels follow the same model-dependent sides as the other forge screens.
         switch(forgeResultShown)
         {
             case 0:
                 if (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("K1") ||GlobalSettings.model.equals("E398")
                         ||GlobalSettings.model.equals("V8")||GlobalSettings.model.equals("E2"))
                 {
                     g.drawString("返回",7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.LEFT);
                     g.drawString("镶嵌",GlobalSettings.screenSize[0]-7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.RIGHT);
                 }
                 else
                 {
                     g.drawString("镶嵌",7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.LEFT);
                     g.drawString("返回",GlobalSettings.screenSize[0]-7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.RIGHT);
                 }
                 break;
             case 1:
                 if (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("K1") ||GlobalSettings.model.equals("E398")
                         ||GlobalSettings.model.equals("V8")||GlobalSettings.model.equals("E2"))
                     g.drawString("返回",7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.LEFT);
                 else
                     g.drawString("返回",GlobalSettings.screenSize[0]-7,GlobalSettings.screenSize[1]-1,Graphics.BOTTOM|Graphics.RIGHT);
                 break;
             default:
                 break;
         }

        // The white border is drawn last, over the screen's edges.
        drawScreenBorder(g,0,GlobalSettings.screenSize[1]);
       return;
    }
}
