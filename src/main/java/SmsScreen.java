/*
 * An SMS purchase menu for the game, run as a small state machine on the static byte state.
 * startSmsScreen loads the config text and item tables, builds an instance, puts the stage scene
 * in state 8 and pauses music. render then draws the screen that state selects, while handleKey
 * and handlePointer move between the list (0), confirm (1), sending (2), success (3), failure (4),
 * saving (5), role pick (6), money purchase (7) and already-bought (8) screens. Confirming a
 * purchase runs showBuyResult, which prepares the result text and hands the type to SmsSender2.
 * onSmsResult grants a paid type and persists the unlock flags through saveState, which loadState
 * reads back, and the right soft key on the list runs resetSmsState to free the shared tables and
 * return the scene to play.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SmsScreen
{
  /**
   * Roles offered on the role-pick screen; render refills it on every frame of state 6 from
   * GameData.getActiveRoles, and handleKey reads its length there.
   */
  public static Player[] activeRoles;
  
  public BuyMoneyScreen moneyScreen;
  
  /**
   * Wrapped lines shown on the confirm, success and failure screens; it is cleared and refilled
   * rather than replaced once it exists.
   */
  public TokenList textPanel;
  
  /**
   * Index of the first line of textPanel that drawTextPanel shows; the up and down keys on the
   * confirm screen move it.
   */
  public short scrollLine;
  
  public short panelX = 15;
  
  public short panelY = 30;
  
  /**
   * Screen width minus the panelX margin on both sides, matching the black box drawFrame paints.
   */
  public short panelWidth = (short)(GameCanvas.instance.width - panelX * 2);
  
  /**
   * Rounds the space left after the margins and one title line down to whole text lines, then adds
   * 26; with lineHeight 12 and height 320, (320-60-12-2)=246 gives 20 lines, 240 pixels, plus 26
   * makes 266.
   */
  public short panelHeight = (short)((GameCanvas.instance.height - panelY * 2 - TextUtil.lineHeight - 2) / TextUtil.lineHeight * TextUtil.lineHeight + 6 + 20);
  
  /**
   * Whole lines that fit inside the panel after 4 pixels of padding; with the 266 and 12 above
   * this is 21.
   */
  public short visibleLines = (short)((panelHeight - 4) / TextUtil.lineHeight);
  
  /**
   * Set to 1 when onSmsResult reports a paid purchase and -1 when it does not.
   */
  public static int smsResult;
  
  public static int lastSlot = -1;
  
  public static String configText;
  
  public static int scrollBarColor = 3542542;
  
  public static int scrollThumbColor = 16771948;
  
  /**
   * Type code per menu entry, parsed from the config text; it picks the branch handleKey,
   * showBuyResult, onSmsResult and drawSmsList take for the entry at the same index.
   */
  public static int[] smsTypes;
  
  public static String[] smsCodes = { "13", "14", "11", "06", "17", "14", "09", "01", "01", "24", "02", "26", "15", "23", "23" };
  
  /**
   * Static so that onSmsResult can move the screen to success or failure without holding an
   * instance.
   */
  public static byte state = 0;
  
  /**
   * Number of entries whose type is 1 or more; the list draws the first smsCount entries by index
   * and the down key stops at smsCount - 1.
   */
  public static int smsCount;
  
  public static String[] smsNames;
  
  public static String[] smsNotes;
  
  public static String[] buyInfos;
  
  public static String[] buyResults;
  
  public static StringBuffer textBuffer = new StringBuffer("");
  
  /**
   * Shared index into smsNames, smsTypes, smsNotes, buyInfos and buyResults, which are all parsed
   * in the same entry order.
   */
  public byte selectedSms = 0;
  
  /**
   * Text shown on the confirm screen, copied from buyInfos for the chosen entry before state 1 or
   * 6 is entered.
   */
  public static String currentPrompt;
  
  /**
   * Highlighted row on the role-pick screen, kept between 0 and activeRoles.length - 1 by
   * handleKey.
   */
  public int selectedChar = 0;
  
  /**
   * render draws nothing until startSmsScreen sets this, so a frame cannot run before the layout
   * and tables are ready.
   */
  public boolean active;
  
  /**
   * Reward for type 12, drawn in handleKey before confirmation; rewardItem ends in 1..23 and
   * rewardEquip in 1..32, both used minus one as name indexes in showBuyResult.
   */
  public static int rewardItem = 0;
  
  public static int rewardGold = 0;
  
  public static int rewardEquip = 0;
  
  /**
   * listTop, listGap, listBottom and softKeyHeight are reserved vertical space that drawSmsList
   * subtracts from the screen height to size a page.
   */
  public int listTop;
  
  public int listGap;
  
  public int listBottom;
  
  public int softKeyHeight;
  
  public Image arrowImage;
  
  /**
   * Index of the first list row drawn; it moves in steps of pageSize + 1 when the selection leaves
   * the page.
   */
  public int pageStart;
  
  /**
   * Set by drawSmsList on every frame; a page shows pageSize + 1 rows.
   */
  public int pageSize;
  
  /**
   * Counts render calls; every fourth call toggles arrowOffset between 0 and 3 so the page arrows
   * bob.
   */
  public static int frameCounter;
  
  public int arrowOffset;
  
  public int listX;
  
  public int itemStartY;
  
  public int itemHeight;
  
  /**
   * Current x of the scrolling note line; it falls by marqueeSpeed pixels on each drawMarquee
   * call.
   */
  public static int marqueeX;
  
  public static int marqueeSpeed;
  
  /**
   * RMS record store that saveState rewrites and loadState reads.
   */
  public static String saveStoreName = "hxsjSave";
  
  public static boolean bonusUnlocked = false;
  
  public static boolean musicOn = true;
  
  public static boolean vibrateOn = false;
  
  public static boolean skillUnlocked = false;
  
  public static boolean tutorialDone = false;
  
  public static boolean netReady = false;
  
  /**
   * Purchase flags written to and read from the save record in a fixed order; drawSmsList and
   * handleKey test them to show a bought entry as owned.
   */
  public static boolean hasExpCard;
  
  public static boolean hasMoneyCard;
  
  public static boolean hasAvoidEnemyCard;
  
  public static boolean hasFullSocketCard;
  
  public static short savedScore;
  
  public static int baseSpeed = 10;
  
  /**
   * Computed once at class load from baseSpeed, giving 50 with the initial value of 10.
   */
  public static int maxSpeed = SmsScreen.baseSpeed + 40;

    /**
     * Copies the SMS command arguments and target number into SmsSender2's static fields;
     * resetSmsState sets both back to null on exit.
     */
    public SmsScreen() {
        SmsSender2.commandArgs = GameConfig.smsCommands;
        SmsSender2.defaultTarget = GameConfig.smsPhoneNum;
    }
  
  public static void startSmsScreen(String configPath)
  {
    // The config text must be read before loadSmsData parses names, types and notes from it.
    loadConfig(configPath);
    GameData.loadItemData();
    Goods.loadTables();
    // Leaves without opening the screen while the current role is in battle or a menu is open,
    // though the config and tables are already loaded by then.
    if (GameData.roles[GameData.currentRoleIndex].inBattle) {
      return;
    }
    if (GameCanvas.instance.stageScene.activeMenu != null) {
      return;
    }
    // Optional garbage collection and pause to free memory before the screen's objects are
    // allocated.
    if (GlobalSettings.moreSleep) {
      try
      {
        System.gc();
        Thread.sleep(200L);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
    }
    GameCanvas.instance.stageScene.smsScreen = new SmsScreen();
    
    // Scene state 8 marks the SMS screen as active; handlePointer ignores touches in any other
    // scene state.
    GameCanvas.instance.stageScene.state = 8;
    if ((GlobalSettings.playMusic) && (GlobalSettings.allowMusic)) {
      GameCanvas.instance.stageScene.pauseMusic();
    }
    GameCanvas.instance.stageScene.smsScreen.initLayout();
    GameCanvas.instance.stageScene.smsScreen.loadSmsData();
    GameCanvas.instance.stageScene.smsScreen.active = true;
    if (GameCanvas.instance.stageScene.map != null) {
      for (int i = 0; 
        (GameCanvas.instance.stageScene.map.sprites != null) && (i < GameCanvas.instance.stageScene.map.sprites.length); i++) {
        // Only kind 1 sprites are cast to Player, and of those only level 2 ones are reset.
        if (GameCanvas.instance.stageScene.map.sprites[i].kind == 1 && ((Player) GameCanvas.instance.stageScene.map.sprites[i]).level == 2) {
          ((Player) GameCanvas.instance.stageScene.map.sprites[i]).reset();
        }
      }
    }
  }

    /**
     * Nulls every parsed table and the config text so the next startSmsScreen reads and parses
     * them afresh, since loadConfig, loadSmsData and loadBuyData only parse when their fields are
     * null. The scene is held in state 0 during teardown and set to 1 at the end, and the method
     * always returns true.
     */
    private static boolean resetSmsState() {
        GameCanvas.instance.stageScene.state = 0;
        configText = null;
        smsNames = null;
        SmsScreen.smsTypes = null;
        smsNotes = null;
        buyInfos = null;
        buyResults = null;
        textBuffer.delete(0, textBuffer.length());
        currentPrompt = null;
        SmsSender2.commandArgs = null;
        SmsSender2.defaultTarget = null;
        GameCanvas.instance.stageScene.smsScreen = null;
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        GameData.setMode((byte) 0);
        GameData.setSubMode((byte) 0);
        if (GlobalSettings.reloadOnExit) {
            GameCanvas.instance.stageScene.loadImages();
            GameCanvas.instance.stageScene.init();
        }
        if (GlobalSettings.playMusic && GlobalSettings.allowMusic) {
            GameCanvas.instance.stageScene.resumeMusic();
        }
        GameCanvas.instance.stageScene.state = 1;
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Returns early, leaving every layout field at zero, when EquipmentCanvas.checkIntegrity15
     * returns true; otherwise sets list geometry, clears the selection, page and screen state and
     * restarts the marquee.
     */
    private void initLayout() {
        if (EquipmentCanvas.checkIntegrity15()) {
            return;
        }
        listTop = 22;
        listGap = 5;
        listBottom = 20;
        softKeyHeight = TextUtil.font.getHeight() + 8;
        listX = 37;
        itemStartY = 60;
        itemHeight = 16;
        selectedSms = 0;
        selectedChar = 0;
        state = 0;
        pageStart = 0;
        resetMarquee();
        initTables();
    }

    /**
     * Turns a touch on an overlay button into a key press: kind 2 becomes the right soft key and
     * kind 1 becomes KEY_8, both passed through handleKey so they are mapped like real key codes.
     */
    public final void handlePointer(int x, int y) {
        if (GameCanvas.instance.stageScene.state != 8) {
            return;
        }
        FrameData row = ButtonOverlay.findButtonAt(x, y);
        if (row == null) {
            return;
        }
        if (row.kind == 2) {
            handleKey(KeyMapper.KEY_SOFT_RIGHT);
            return;//右软键
        } else {
            if (row.kind == 1) {
                handleKey(KeyMapper.KEY_8);
            }
        }

    }

    /**
     * The sender's answer for a purchase type. Paid, the purchase is granted and the flags are kept
     * in RMS, and state 3 shows the result text; unpaid, state 4 shows the failure text.
     */
    public static void onSmsResult(int type, boolean paid) {
        smsResult = paid ? 1 : -1;
        if (!paid) {
            state = 4;
            return;
        }
        switch (type) {
            case 1: hasExpCard = true; break;
            case 2: hasMoneyCard = true; break;
            case 3: skillUnlocked = true; break;
            // Type 4 adds a fixed 8888 money rather than setting a flag.
            case 4: GameData.money += 8888; break;
            case 5: GameData.featureUnlocked = true; break;
            case 6: hasAvoidEnemyCard = true; break;
            case 7: bonusUnlocked = true; break;
            case 10: hasFullSocketCard = true; break;
            // Type 12 grants the item, gold and equipment drawn in handleKey when the entry was
            // chosen.
            case 12:
                GameData.addItem(rewardItem, 1);
                GameData.money += rewardGold;
                GameData.addEquip(rewardEquip);
                break;
            default: break;
        }
        // Only the booleans and savedScore go into the record; money, items and
        // GameData.featureUnlocked are not part of it.
        saveState();
        state = 3;
    }

    /**
     * Does nothing while SmsSender2 reports busy; otherwise records the type in the static command
     * field and sends it through a new sender.
     */
    public static void dispatchSmsAction(int type)      //SMS动作
    {
        if (SmsSender2.busy) return;
        SmsSender2 sender = new SmsSender2();       //发送
        SmsSender2.command = type;
        if(GlobalSettings.debug) System.out.println("短信动作 aAct=" + type);
        sender.send(type);
    }

    /**
     * Opening, closing, deleting and reopening the store leaves it holding only the record written
     * below, which is the one loadState reads first. The field order, five booleans, one short,
     * then three booleans (10 bytes), must match loadState exactly.
     */
    public static void saveState()     //保存状态
    {
        RecordStore rs = null;
        byte[] data = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore(saveStoreName, true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(saveStoreName);
            rs = RecordStore.openRecordStore(saveStoreName, true);
        } catch (RecordStoreFullException e3) {
            e3.printStackTrace();
        } catch (RecordStoreNotFoundException e2) {
            e2.printStackTrace();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        dos = new DataOutputStream(bos);
        try {
            dos.writeBoolean(skillUnlocked);
            dos.writeBoolean(hasExpCard);
            dos.writeBoolean(hasMoneyCard);
            dos.writeBoolean(hasAvoidEnemyCard);
            dos.writeBoolean(hasFullSocketCard);
            dos.writeShort(savedScore);
            dos.writeBoolean(vibrateOn);
            dos.writeBoolean(musicOn);
            dos.writeBoolean(bonusUnlocked);
            data = bos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every value to its default first, so when the store is missing (openRecordStore with
     * false throws RecordStoreNotFoundException) or empty, data stays null and the defaults
     * remain, with music on and everything else off.
     */
    public static void loadState()     //加载状态
    {
        RecordStore rs = null;
        RecordEnumeration re = null;
        byte[] data = null;
        DataInputStream dis = null;
        musicOn = true;
        skillUnlocked = false;
        hasExpCard = (false);
        hasMoneyCard = (false);
        vibrateOn = false;
        hasAvoidEnemyCard = (false);
        hasFullSocketCard = (false);
        savedScore = (0);
        bonusUnlocked = (false);
        try
        {
            rs = RecordStore.openRecordStore(saveStoreName, false);
            re = rs.enumerateRecords(null, null, false);//enumerateRecords用来遍历RecordStore内的所有Record
            if (re.hasNextElement())
                data = rs.getRecord(re.nextRecordId());
        } catch (RecordStoreFullException e2) {
            e2.printStackTrace();
        } catch (RecordStoreNotFoundException e1) {
            e1.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            dis = new DataInputStream(bis);
            try {
                // Reads in the same order saveState writes; changing one side without the other
                // shifts every later value.
                skillUnlocked = (dis.readBoolean());
                hasExpCard = (dis.readBoolean());
                hasMoneyCard = (dis.readBoolean());
                hasAvoidEnemyCard = (dis.readBoolean());
                hasFullSocketCard = (dis.readBoolean());
                savedScore = dis.readShort();
                vibrateOn = (dis.readBoolean());
                musicOn = (dis.readBoolean());
                bonusUnlocked = (dis.readBoolean());
                rs.closeRecordStore();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (RecordStoreNotOpenException e3) {
                e3.printStackTrace();
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initTables() {
        int[] levelReq = new int[]{500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600};
        int[] itemIds = new int[]{11, 20, 21, 22, 22, 25, 13, 14, 15, 16, 17, 19};
        int[] gold = new int[]{5, 9, 12, 56, 57, 58, 59, 60, 61, 62, 63, 64};
    }

    /**
     * Parses the three entry tables only while smsNames is null, so they survive reopening until
     * resetSmsState clears them; smsCount is recounted each time.
     */
    private void loadSmsData() {        //初始化
        if (smsNames == null) {
            smsNames = TextUtil.parseStringArray(configText, "smsName:", "end", "=");
            smsTypes = TextUtil.parseIntArray(configText, "smsType:", "end", "=");
            smsNotes = TextUtil.parseStringArray(configText, "smsNote:", "end", "=");
        }
        int sz = smsTypes.length;
        smsCount = 0;
        for (int i = 0; i < sz; i++)
            if (smsTypes[i] >= 1) smsCount++;
        arrowImage = (TextUtil.loadImage("/tp/arrow.gf"));    //箭头
        TextUtil.loadImage("/tp/white_number_s.gf");//白色小数字
    }

    /**
     * Reads the config file only once; the text stays cached in configText until resetSmsState
     * clears it.
     */
    private static void loadConfig(String configPath) {
        if (configText == null) configText = TextUtil.readFile(configPath);
    }

    /**
     * The buy prompts and result texts are parsed on the first purchase choice rather than at
     * startup, and are indexed like smsNames.
     */
    private static void loadBuyData() {
        if (buyInfos == null) buyInfos = TextUtil.parseStringArray(configText, "smsBuyInfo:", "end", "=");
        if (buyResults == null) buyResults = TextUtil.parseStringArray(configText, "smsBuyOK:", "end", "=");
    }

    public final void render(Graphics g0) {
        // handleKey takes the same canvas lock around resetSmsState, so the tables are not nulled
        // in the middle of a frame.
        synchronized (GameCanvas.instance) {
            if (!active) return;
            if (frameCounter++ % 4 == 0)
                arrowOffset = ((arrowOffset == 0) ? 3 : 0);
            // On these device models the touch buttons are refreshed before each frame.
            if ((GlobalSettings.model.equals("E6")) || (GlobalSettings.model.equals("E680")) || (GlobalSettings.model.equals("W958C")))
                ButtonOverlay.updateButtons(3);
            switch (state) {
                case 0:
                    // The K506 model gets the frame with narrower side margins for the list only.
                    if (GlobalSettings.model.equals("K506"))
                        drawFrameNarrow(g0);
                    else
                        drawFrame(g0);
                    drawSmsList(g0, pageStart, selectedSms, "短信服务", smsNames, smsNotes, smsCount);
                    break;
                case 1:
                    drawFrame(g0);
                    // The confirm text is rebuilt from currentPrompt on every frame, so a new
                    // prompt shows without other setup.
                    if (textPanel != null)
                        textPanel.clear();
                    else
                        textPanel = new TokenList();
                    textPanel.appendSplit(currentPrompt, panelWidth - 10, null, 15861566);
                    g0.setColor(16777215);
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP, centring the title at the top
                    // of the screen.
                    g0.drawString("是否购买", GameCanvas.instance.width / 2, 7, 17);
                    drawTextPanel(g0, textPanel, panelX, panelY);
                    break;
                case 2:
                    drawFrame(g0);
                    g0.setColor(16777215);
                    g0.drawString("发送状态", GameCanvas.instance.width / 2, 7, 17);
                    g0.setColor(16777215);
                    int centerY = GlobalSettings.screenSize[1] / 2;
                    // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the text sits just above
                    // the centre line.
                    g0.drawString("发送中...", GlobalSettings.screenSize[0] >> 1, centerY, 33);
                    break;
                case 3:
                    // Unlike states 1 and 4, textPanel is not rebuilt here; it shows the text
                    // showBuyResult prepared before sending.
                    drawFrame(g0);
                    g0.setColor(16777215);
                    g0.drawString("成功demo.example破解", GameCanvas.instance.width / 2, 7, 17);
                    drawTextPanel(g0, textPanel, panelX, panelY);
                    break;
                case 4:
                    drawFrame(g0);
                    // The failure text is a fixed string, refilled into textPanel on every frame.
                    if (textPanel != null)
                        textPanel.clear();
                    else
                        textPanel = new TokenList();
                    g0.setColor(16777215);
                    g0.drawString("失败提示", GameCanvas.instance.width / 2, 7, 17);
                    textPanel.appendSplit("发送失败，请检查手机设置", panelWidth - 10, null, 16777215);
                    drawTextPanel(g0, textPanel, panelX, panelY);
                    break;
                case 5:
                    drawFrame(g0);
                    g0.setColor(0);
                    g0.drawString("游戏数据保存中...", GlobalSettings.screenSize[0] >> 1, GlobalSettings.screenSize[1] >> 1, 33);
                    EquipmentCanvas.drawFrame(g0, 0, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 8);
                    break;
                case 6:
                    // Each role label is drawn in rows 20 pixels apart from a third of the screen
                    // height, and the selected one is drawn again on top with TextUtil.drawText in
                    // a highlight colour.
                    activeRoles = GameData.getActiveRoles();
                    drawFrame(g0);
                    for (int i = 0; i < activeRoles.length; i++) {
                        int centerX = GlobalSettings.screenSize[0] / 2;
                        int rowY = GlobalSettings.screenSize[1] / 3 + i * 20;
                        g0.drawString(activeRoles[i].label, centerX, rowY, 33);
                    }
                    TextUtil.drawText(g0, activeRoles[selectedChar].label, GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] / 3 + selectedChar * 20, 0, 16711680, 33);
                    g0.setColor(16777215);
                    g0.drawString("选择人物", GameCanvas.instance.width / 2, 7, 17);
                    break;
                case 7:
                    // Delegates drawing to BuyMoneyScreen, creating one with the same 8888 amount
                    // that handleKey uses if none exists.
                    if (moneyScreen == null) {
                        moneyScreen = new BuyMoneyScreen(8888, 0);
                    }
                    moneyScreen.paint(g0);
                    break;
                case 8:
                    drawFrame(g0);
                    g0.drawString("是否购买", GameCanvas.instance.width / 2, 7, 17);
                    g0.drawString("其功能己购买", GameCanvas.instance.width / 2, GlobalSettings.screenSize[1] / 2, 17);
                    break;
                default:
                    break;
            }
        }
        // Drawn outside the lock and even when active is false, so the overlay buttons stay
        // visible.
        ButtonOverlay.drawButtons(g0);
    }

    public final void handleKey(int keyCode) {
        // Raw key codes are mapped first; in the mapped values used here, 1 moves up, 6 moves down
        // and 8 confirms alongside the left soft key.
        int key = KeyMapper.mapKeyCode(keyCode);
        switch (state) {
            case 1:
                if (key == KeyMapper.KEY_SOFT_RIGHT) {
                    // Backing out of a confirm returns types 1 to 12 to the list, while other
                    // types, which reach confirm through the role pick, go back to state 6.
                    if (smsTypes[selectedSms] > 0 && smsTypes[selectedSms] < 13)
                        state = 0;
                    else
                        state = 6;
                } else if (key == KeyMapper.KEY_SOFT_LEFT || key == 8) {
                    showBuyResult();
                } else if (key == 1 || key == 6) {
                    if (textPanel == null || textPanel.tokens == null) return;
                    if (key == 1) {
                        if (scrollLine > 0)
                            scrollLine--;
                    } else {
                        short lineCount = (short) textPanel.tokens.length;
                        if (lineCount - (scrollLine + 1) > visibleLines - 1 && scrollLine + 1 < lineCount)
                            scrollLine++;
                    }
                }
                return;
            case 2:
                return;
            case 6:
                if (key == KeyMapper.KEY_SOFT_RIGHT) {
                    selectedChar = 0;
                    state = 0;
                    return;
                }
                // Confirming a role moves to the confirm screen, whose prompt was set when the
                // entry was chosen.
                if (key == KeyMapper.KEY_SOFT_LEFT || key == 8)
                    state = 1;
                else if (key == 1) {
                    if (selectedChar > 0) {
                        selectedChar--;
                        if (selectedChar < 0)
                            selectedChar = 0;
                    }
                } else if (key == 6) {
                    // activeRoles is filled by render in state 6, so this relies on at least one frame
                    // having been drawn in that state.
                    if (selectedChar < activeRoles.length - 1)
                        selectedChar++;
                    else
                        selectedChar = (activeRoles.length - 1);
                }
                return;
            case 7:
                // moneyScreen is always created before state 7 is entered, here at selection time and
                // again in render if it is missing.
                moneyScreen.handleKey(key);
                return;
            case 8:
                if (key == KeyMapper.KEY_SOFT_RIGHT || key == KeyMapper.KEY_SOFT_LEFT)
                    state = 0;
                return;
            case 3:
            case 4:
                // Any of the three keys leaves the success or failure screen for the list.
                if (key == KeyMapper.KEY_SOFT_RIGHT || key == 8 || key == KeyMapper.KEY_SOFT_LEFT)
                    state = 0;
                return;
            case 5:
                return;
            case 0:
                // Leaving the list tears the screen down under the canvas lock so render cannot
                // draw with tables being nulled.
                if (key == KeyMapper.KEY_SOFT_RIGHT) {
                    if (textPanel != null) textPanel.clear();
                    synchronized (GameCanvas.instance) {
                        resetSmsState();
                    }
                    return;
                }
                if (key == KeyMapper.KEY_SOFT_LEFT || key == 8) {
                    // The generator is seeded from the current time and only used for the type 12
                    // reward draw.
                    Random random = new Random();
                    random.setSeed(EquipmentCanvas.currentMillis());
                    loadBuyData();
                    if (smsTypes[selectedSms] == 12) {
                        // random.nextInt() % 23 lies in -22..22, its absolute value in 0..22, so
                        // the item is 1..23; the equipment draw gives 1..32 the same way.
                        rewardItem = (23 - Math.abs(random.nextInt() % 23));
                        rewardGold = (Goods.randomRange(1000, 2000));
                        rewardEquip = (32 - Math.abs(random.nextInt() % 32));
                        currentPrompt = buyInfos[selectedSms];
                        state = 1;
                    } else if (smsTypes[selectedSms] == 3) {
                        // When type 3 is already unlocked the key is ignored and no already-bought
                        // screen is shown.
                        if (skillUnlocked) {
                            return;
                        }
                        currentPrompt = buyInfos[selectedSms];
                        state = 1;
                    } else if (smsTypes[selectedSms] == 4) {
                        // Type 4 skips the confirm screen and opens the money purchase screen at
                        // once.
                        moneyScreen = new BuyMoneyScreen(8888, 0);
                        state = 7;
                    } else {
                        // For these flag types an owned purchase leads to state 8 and otherwise to
                        // confirm; types with no case here, such as 8, 9 and 11, leave the list
                        // unchanged.
                        switch (smsTypes[selectedSms]) {
                            case 1:
                                if (hasExpCard)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                                break;
                            case 2:
                                if (hasMoneyCard)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                                break;
                            case 7:
                                if (bonusUnlocked)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                                break;
                            case 5:
                                if (GameData.featureUnlocked)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                                break;
                            case 10:
                                if (hasFullSocketCard)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                                break;
                            case 6:
                                if (hasAvoidEnemyCard)
                                    state = 8;
                                else {
                                    currentPrompt = buyInfos[selectedSms];
                                    state = 1;
                                }
                        }
                    }
                    // Types 13 to 15 go to the role pick first, with the prompt already set for
                    // the confirm that follows.
                    if (smsTypes[selectedSms] == 14) {
                        state = 6;
                        currentPrompt = buyInfos[selectedSms];
                    } else if (smsTypes[selectedSms] == 15) {
                        state = 6;
                        currentPrompt = buyInfos[selectedSms];
                    } else if (smsTypes[selectedSms] == 13) {
                        state = 6;
                        currentPrompt = buyInfos[selectedSms];
                    }
                } else if (key == 1) {
                    if (selectedSms > 0) {
                        selectedSms--;
                        // Moving above the page shifts pageStart back one page; with pageSize 4,
                        // going from 5 to 4 with pageStart 5 sets pageStart to 0.
                        if (selectedSms - pageStart < 0) {
                            pageStart -= pageSize + 1;
                        }
                        resetMarquee();
                    }
                } else if (key == 6 && selectedSms < smsCount - 1) {
                    selectedSms++;
                    // With pageSize 4 a page shows rows 0 to 4, so moving from 4 to 5 with
                    // pageStart 0 sets pageStart to 5.
                    if (selectedSms - pageStart > pageSize) {
                        pageStart += pageSize + 1;
                    }
                    resetMarquee();
                }
        }
    }

    /**
     * Switches to the sending screen and fills textPanel ahead of time with the result text for
     * the entry, plus a reward line for type 12, so the success screen can show it. It then
     * dispatches the purchase type through dispatchSmsAction.
     */
    void showBuyResult()    //购买结果
    {
        if (textPanel != null) textPanel.clear();
        else textPanel = new TokenList();
        state = 2;            //发送中
        frameCounter = 0;
        textPanel.appendSplit(buyResults[selectedSms], panelWidth - 10, null, 255);
        StringBuffer sb = new StringBuffer("");
        StringBuffer result = new StringBuffer();
        if (smsTypes[selectedSms] == 12) {
            String itemLabel = "道具：";
            String moneyLabel = "金钱：";
            String equipLabel = "装备：";
            sb.append("恭喜您获得");
            // Reward values are 1-based, so one is subtracted to index the name tables.
            sb.append("" + itemLabel + GameData.itemNames[rewardItem - 1] + "" + "1个" + ",");
            sb.append("" + moneyLabel + rewardGold + "" + ",");
            sb.append("" + equipLabel + Goods.equipNames[rewardEquip - 1] + "1件,");
            result.append(sb.toString());
        }
        textPanel.appendSplit(result.toString(), panelWidth - 10, null, 15861566);
        switch (smsTypes[selectedSms]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                dispatchSmsAction(smsTypes[selectedSms]);
                // these types fall through and are dispatched a second time
            case 10:
            case 11:
                dispatchSmsAction(smsTypes[selectedSms]);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the whole screen, then a black box 15 pixels in from each side and 30 from top and
     * bottom with a white outline, the same margins as panelX and panelY.
     */
    public static void drawFrame(Graphics g0) {        //画框
        g0.setColor(98);
        g0.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
        g0.setColor(0);
        g0.fillRect(15, 30, GlobalSettings.screenSize[0] - 30, GlobalSettings.screenSize[1] - 60);
        g0.setColor(16777215);
        g0.drawRect(15, 30, GlobalSettings.screenSize[0] - 30, GlobalSettings.screenSize[1] - 60);
    }

    /**
     * Same as drawFrame but with 5-pixel side margins.
     */
    private static void drawFrameNarrow(Graphics g0) {
        g0.setColor(98);
        g0.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
        g0.setColor(0);
        g0.fillRect(5, 30, GlobalSettings.screenSize[0] - 10, GlobalSettings.screenSize[1] - 60);
        g0.setColor(16777215);
        g0.drawRect(5, 30, GlobalSettings.screenSize[0] - 10, GlobalSettings.screenSize[1] - 60);
    }

    private void drawSmsList(Graphics g0, int startIndex, int selectedIndex, String title, String[] names, String[] notes, int count) {
        g0.setColor(16777215);
        g0.drawString(title, GlobalSettings.screenSize[0] / 2, 8, 17);//TITLE
        // Rows that fit in the space left after the reserved strips, each itemHeight + 5 tall;
        // with height 320, listTop 22, softKeyHeight 20, gap 5 and bottom 20 this is 253 / 21 =
        // 12.
        pageSize = (GlobalSettings.screenSize[1] - listTop - softKeyHeight - listGap - listBottom) / (itemHeight + 5);
        int end = pageSize;
        // Centres the block vertically; with the numbers above, 22 + 5 + 126 - 6 * 16 gives 57.
        itemStartY = listTop + listGap + (GlobalSettings.screenSize[1] - listTop - softKeyHeight - listGap - listBottom) / 2 - end / 2 * itemHeight;
        int nameX = listX - 17;
        int currY = itemStartY;
        g0.setColor(16777215);
        int i = startIndex, sz = count;
        for (; i < sz; i++) {
            if (i == selectedIndex)
                TextUtil.drawText(g0, names[i], nameX - 2, -2 + currY + 1, 16777215, 16711680, 20);
            else
                g0.drawString(names[i], nameX, currY - 2, 20);
            currY += itemHeight;
            // Stops after pageSize + 1 rows, or earlier at count, so each page matches the steps
            // handleKey uses for pageStart.
            if (i - startIndex >= end)
                break;
        }
        if (startIndex != 0)
            g0.drawRegion(arrowImage, 0, 0, 11, 7, 0, GlobalSettings.screenSize[0] / 2, 30 - arrowOffset, 20);
        // The down arrow shows when the first row's page differs from the last entry's page; with
        // pages of 13 rows, startIndex 0 and 20 entries, page 0 differs from 19 / 13 = 1.
        // Transform 3 is Sprite.TRANS_ROT180, turning the up arrow over.
        if (startIndex / (end + 1) != (sz - 1) / (end + 1))
            g0.drawRegion(arrowImage, 0, 0, 11, 7, 3, GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] - 38 - arrowOffset, 20);
        EquipmentCanvas.drawFrame(g0, 0, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 9);
        // The note for the selected entry gets a status suffix when its purchase is owned, and
        // type 4 shows the current money; all variants scroll along the bottom line.
        if ((smsTypes[selectedIndex] == 1) && hasExpCard) {
            String note = notes[selectedIndex];
            note += "(还有" + hasExpCard + "次有效)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if ((smsTypes[selectedIndex] == 2) && hasMoneyCard) {
            String note = notes[selectedIndex];
            note += "(还有" + hasMoneyCard + "次有效)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if ((smsTypes[selectedIndex] == 3) && skillUnlocked) {
            String note = notes[selectedIndex];
            note += "(已经开放)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if (smsTypes[selectedIndex] == 4) {
            String note = notes[selectedIndex];
            note += "(您现在的游戏金币为" + GameData.money + ")";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if ((smsTypes[selectedIndex] == 6) && hasAvoidEnemyCard) {
            String note = notes[selectedIndex];
            note += "(还有" + hasAvoidEnemyCard + "次有效)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if ((smsTypes[selectedIndex] == 7) && bonusUnlocked) {
            String note = notes[selectedIndex];
            note += "(已经开放)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else if ((smsTypes[selectedIndex] == 5) && GameData.featureUnlocked)
        {
            String note = notes[selectedIndex];
            note += "(已经开放)";
            drawMarquee(g0, note, GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
        } else
            drawMarquee(g0, notes[selectedIndex], GlobalSettings.screenSize[1] - TextUtil.font.getHeight() - 4);
    }

    /**
     * Starts the note one font height past the right edge so it scrolls in; speed is 2 pixels per
     * frame.
     */
    private static void resetMarquee() {
        marqueeX = GlobalSettings.screenSize[0] + 1 * TextUtil.font.getHeight();
        marqueeSpeed = 2;
    }

    private static void drawMarquee(Graphics g, String text, int lineTop) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.drawString(text, marqueeX, lineTop, 20);
        marqueeX -= marqueeSpeed;
        // Text width is estimated as font height times character count; with 10 characters and
        // height 14 the note wraps to the right edge once x drops below -140.
        int textW = font.getHeight() * text.length();
        if (marqueeX < -textW) {
            marqueeX = GlobalSettings.screenSize[0];
        }
    }

    private void drawTextPanel(Graphics g0, TokenList tl, int offsetX, int offsetY) {
        if (tl == null || tl.tokens == null)
            return;
        g0.setColor(0);
        // Only lines from scrollLine up to scrollLine + visibleLines are drawn. The colour of each
        // line is taken from the matching entry in tokenColors.
        int end = scrollLine + visibleLines;
        for (int lineIndex = scrollLine; lineIndex < tl.tokens.length && lineIndex < end; lineIndex++) {
            int color = tl.tokenColors[lineIndex];
            g0.setColor(color);
            g0.drawString(tl.tokens[lineIndex], offsetX + 3, offsetY + 2 + TextUtil.lineHeight * (lineIndex - scrollLine), 20);
        }
        if (tl.tokens.length > visibleLines)
            TextUtil.drawScrollBar(g0, panelX + panelWidth - 5, panelY, panelHeight, scrollBarColor, scrollThumbColor, visibleLines * 100 / tl.tokens.length, scrollLine * 100 / (tl.tokens.length - visibleLines), 1);
    }

}
