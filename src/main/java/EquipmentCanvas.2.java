import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class EquipmentCanvas extends Canvas implements Runnable {

    // ============ PRIVATE IMAGE / UI FIELDS ============
    private Image frameImage;          // white_number_s.gf
    private Image backgroundImage4;    // red_number_s.gf
    private Image arrowImage3;         // wupin01.gf
    private Image buttonImage;         // wupin02.gf
    private Image cursorImage;         // piandao.gf
    private Image backdropImage;       // lv.gf
    private Image highlightImage;      // info_command_select.gf
    private Image cursorImage2;        // xiezai.gf
    private Image arrowImage4;         // arrow.gf
    private Image cursorImage3;        // 云朵光标
    private Image addDelImage;         // 加/减按钮

    // ============ PUBLIC IMAGE FIELDS ============
    public Image backgroundImage2;
    public Image backgroundImage3;     // sxd.gf
    public Image arrowImage;           // jnd.gf
    public Image arrowImage2;          // weaponWords
    public Image iconSheet;            // nemuWords.gf

    // ============ BYTE FIELDS ============
    private byte cursorIndex2;
    public byte rowSpacing;
    public byte mapHeight;
    public byte focusColumn;
    public byte completedFlag;

    public static Player[] attributeSets;
    public static byte cursorX;
    public static byte cursorRow;
    public static byte bonusMultiplier;
    public static byte currentPlayer;

    public byte screenState;
    public byte cameraY;
    public byte shopType;
    public byte actionMode2;
    public static byte selectedIndex;
    public byte activeTab;
    public byte animFrame3;
    public byte dataFlag;
    public byte menuSelection;
    public byte buyResult;
    public byte activePanel;
    private byte bossPhase;
    public byte gravity;
    public byte jumpForce;
    public byte cropByteField;

    // ============ MENU FIELDS ============
    public String[] menuLabels;
    public byte menuCount;

    public static byte menuCursor;

    public String[] labels;
    public String[] labels2;
    public String[] helpLines;
    private String[] descriptionLines;
    private String[] helpStrings;

    // ============ WEAPON / EQUIPMENT ============
    public Goods[][] itemGrid;
    public byte[][] equipIndexes;
    public byte[][] cellData;
    public short[][] collisionMap;
    public short[] goodsPrices;
    public Item[] characterList;
    public static Goods currentCharacter;

    // ============ OFFSETS / POSITION ============
    public byte[] offsetTable;
    public short cropX, cropY, cropWidth, cropHeight;
    public short animFrame2, dragY2;
    public short hoverX, hoverY, pressX, pressY;
    public short boundsLeft, boundsTop, boundsRight, boundsBottom;
    public short gridX, gridTopY;
    private short menuX;
    private short menuHeight;
    public short titleY;
    public short dialogY;
    public short dragX, dragY, releaseX, buttonY;

    // ============ POSITION FIELDS ============
    private short leftX;
    private short rightX;
    public short cellSize;
    public short slotY1;
    public short leftOffset;
    public short fadeLevel;
    public short flashTimer;
    public short contentY;
    public short labelInset;
    public short shakeDuration;
    public short panelOffsetX, panelOffsetY;
    public short panelOffsetX2, panelOffsetY2;
    public short panelOffsetX3, panelOffsetY3;
    public short arrowGap;
    public short pathFlags;
    public short rowsHeight;
    public int textColor;

    // ============ BOOLEAN FIELDS ============
    private boolean animating;
    public boolean dataLoaded2;
    public static boolean atEnd;
    public boolean descLoaded;

    // ============ STRING FIELDS ============
    public String[] equipInfo;

    // ============ CONSTRUCTOR ============
    public EquipmentCanvas() {
        rowSpacing = 0;
        mapHeight = 1;
        completedFlag = 0;
        cellData = null;

        bossPhase = 54;
        leftX = 0;
        rightX = 0;
        textColor = 0;

        dataLoaded2 = false;
        buyResult = 1;
        activePanel = 0;

        cropX = 0;
        cropY = 0;
        cropWidth = 0;
        cropHeight = 0;

        animFrame2 = 0;
        dragY2 = 0;
        hoverX = 0;
        hoverY = 0;
        pressX = 0;
        pressY = 0;

        gravity = 2;
        jumpForce = 0;
        boundsLeft = 0;
        boundsTop = 0;
        boundsRight = 0;
        boundsBottom = 0;

        gridX = 0;
        gridTopY = 0;

        cropByteField = 5;

        equipInfo = new String[2];
        descLoaded = false;

        cellSize = 0;
        slotY1 = 0;
        leftOffset = 0;
        fadeLevel = 0;
        flashTimer = 0;
        contentY = 0;
        labelInset = 0;
        shakeDuration = 0;
        panelOffsetX = 0;
        panelOffsetY = 0;
        panelOffsetX2 = 0;
        panelOffsetY2 = 0;
        panelOffsetX3 = 0;
        panelOffsetY3 = 0;
        arrowGap = 0;
        pathFlags = 0;
        dialogY = 0;
        titleY = 0;
        dragX = 0;
        dragY = 0;
        releaseX = 0;
        buttonY = 0;
        rowsHeight = 122;

        focusColumn = 1;
        rowSpacing = 0;
        mapHeight = 1;
        // Both terms are 0 and 1 at this point, so this is 1.
        cursorIndex2 = (byte) (rowSpacing + mapHeight);

        screenState = 1;
        animating = false;

        // Cell data and images are prepared in the constructor, so applyState can rely on them.
        // Word images and text are loaded later, per state.
        loadCellData();
        loadImages();
    }
    /**
     * This builds 16 rows of exactly three bytes each. The middle value is either 8 or
     * KeyMapper.KEY_SOFT_RIGHT.
     */
    private void loadCellData() {
        cellData = null;
        cellData = new byte[16][];

        cellData[0] = new byte[] { 2, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[1] = new byte[] { 3, 8, 4 };
        cellData[2] = new byte[] { 4, 8, 5 };
        cellData[3] = new byte[] { 5, 8, 1 };
        cellData[4] = new byte[] { 5, KeyMapper.KEY_SOFT_RIGHT, 4 };
        cellData[5] = new byte[] { 4, KeyMapper.KEY_SOFT_RIGHT, 3 };
        cellData[6] = new byte[] { 3, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[7] = new byte[] { 6, 8, 7 };
        cellData[8] = new byte[] { 7, 8, 1 };
        cellData[9] = new byte[] { 7, KeyMapper.KEY_SOFT_RIGHT, 6 };
        cellData[10] = new byte[] { 6, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[11] = new byte[] { 8, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[12] = new byte[] { 9, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[13] = new byte[] { 16, KeyMapper.KEY_SOFT_RIGHT, 1 };
        cellData[14] = new byte[] { 19, 8, 19 };
        cellData[15] = new byte[] { 19, KeyMapper.KEY_SOFT_RIGHT, 1 };
    }

    private void loadAboutText() {
        // The sections are read once. Later calls keep the first wrapped text, even if the screen
        // size changes.
        if (descriptionLines != null) return; // 已加载

        String aboutText;
        aboutText = GameUtil.readText("/bin/about.bin");

        // 制作人员
        descriptionLines = GameUtil.wrapLines(GameUtil.extractSection(aboutText, "staff:", "staffEnd"), "\r\n", GameConfig.screenSize[0] - 10);

        // 版本说明
        helpStrings = GameUtil.wrapLines(GameUtil.extractSection(aboutText, "ver:", "verEnd"), "\r\n", GameConfig.screenSize[0] - 10);

        // 帮助信息
        helpLines = GameUtil.wrapLines(GameUtil.extractSection(aboutText, "help:", "helpEnd"), "\r\n", GameConfig.screenSize[0] - 10);
    }

    private void buildEquipTables() {
        // With no buffer on the selected set, every bag entry is shown. Otherwise only entries
        // whose type appears in that buffer are kept.
        if (attributeSets[selectedIndex].buffer == null) {
            // 没有限制时显示全部装备
            equipIndexes = new byte[GameData.equipBag.length][];
            itemGrid = new Goods[GameData.equipBag.length][];

            for (int y = 0; y < equipIndexes.length; y++) {
                ObjectList list1 = new ObjectList();
                ObjectList list2 = new ObjectList();

                for (int q = 0; GameData.equipBag[y] != null && q < GameData.equipBag[y].length; q++) {
                    list1.addByte(GameData.equipBag[y][q]);
                    list2.add(GameData.equipBagGoods[y][q]);
                }

                // equipIndexes[y] and itemGrid[y] are filled in step, so index k in one always
                // matches index k in the other. A null bag row yields an empty row here, not null.
                equipIndexes[y] = list1.toByteArray();
                itemGrid[y] = list2.toUnitArray();
            }
        } else {
            // 只显示当前角色可装备的
            equipIndexes = new byte[GameData.equipBag.length][];
            itemGrid = new Goods[GameData.equipBag.length][];

            for (int y = 0; y < equipIndexes.length; y++) {
                ObjectList list1 = new ObjectList();
                ObjectList list2 = new ObjectList();

                for (int q = 0; GameData.equipBag[y] != null && q < GameData.equipBag[y].length; q++) {
                    // Bag ids are 1-based into Goods.equipTypes.
                    byte equipType = Goods.equipTypes[GameData.equipBag[y][q] - 1];

                    if (GameUtil.contains(attributeSets[selectedIndex].buffer, equipType)) {
                        list1.addByte(GameData.equipBag[y][q]);
                        list2.add(GameData.equipBagGoods[y][q]);
                    }
                }

                equipIndexes[y] = list1.toByteArray();
                itemGrid[y] = list2.toUnitArray();
            }
        }
    }

    // 读取商店数据
    public final void loadShop() {
        if (GameConfig.debug) {
            System.out.println("读取商店数据");
        }

        if (shopType == 1) {
            String shopData;

            shopData = GameUtil.readText("/bin/shop.bin");
            // The section key carries the shop number, so menuCount 2 reads "itemShop2:".
            short[] items = GameUtil.parseShorts(shopData, "itemShop"+menuCount+":", "end", "=");

            // If the section is absent, collisionMap keeps whatever it held before, and
            // computeShopCounts below then works from that older table.
            if (items != null) {
                collisionMap = new short[items.length][2];

                // Shop ids are 1-based, so each row becomes {id, price} with the price read from
                // index id - 1.
                for (int y = 0; y < items.length; y++) {
                    collisionMap[y][0] = items[y];
                    collisionMap[y][1] = GameData.itemPrices[collisionMap[y][0] - 1];
                }
            }

            // 读取物品数据
            GameData.loadItems();
        } else if (shopType == 3) {
            String shopData;

            shopData = GameUtil.readText("/bin/shop.bin");
            short[] items = GameUtil.parseShorts(shopData, "equipShop"+menuCount+":", "end", "=");

            if (items != null) {
                collisionMap = new short[items.length][2];

                for (int y = 0; y < items.length; y++) {
                    collisionMap[y][0] = items[y];
                    collisionMap[y][1] = Goods.buyPrices[collisionMap[y][0] - 1];
                }
            }

            // 读取装备数据
            Goods.loadData();
        } else if (shopType == 5) {
            String shopData;

            shopData = GameUtil.readText("/bin/shop.bin");
            short[] items = GameUtil.parseShorts(shopData, "stuffShop"+menuCount+":", "end", "=");

            if (items != null) {
                collisionMap = new short[items.length][2];

                for (int y = 0; y < items.length; y++) {
                    collisionMap[y][0] = items[y];
                    collisionMap[y][1] = GameData.materialPrices[collisionMap[y][0] - 1];
                }
            }

            // 读取材料数据
            GameData.loadMaterials();
        }

        computeShopCounts(collisionMap);

        if (GameConfig.debug) {
            System.out.println("读取商店数据完毕");
        }
    }

    /**
     * Despite its name, goodsPrices ends up holding how many of each shop row the player already
     * owns, index for index with shopItems. Rows with no match stay 0.
     */
    private void computeShopCounts(short[][] shopItems) {
        if (shopItems == null) return;

        goodsPrices = new short[shopItems.length];

        if (shopType == 5) {
            // 材料店 - 获取持有数量
            for (int y = 0; y < shopItems.length; y++) {
                // Material stock is grouped by id / 10, so material 37 is looked up in row 3. Each
                // stock entry is {id, count}, and if an id appears twice the last match wins.
                byte recipeKey = (byte) (shopItems[y][0] / 10);

                for (int q = 0; GameData.materialStock[recipeKey] != null && q < GameData.materialStock[recipeKey].length; q++) {
                    if (GameData.materialStock[recipeKey][q][0] == shopItems[y][0]) {
                        goodsPrices[y] = (short) GameData.materialStock[recipeKey][q][1];
                    }
                }
            }
        }

        if (shopType == 1) {
            // 道具店 - 获取持有数量
            for (int y = 0; y < shopItems.length; y++) {
                for (int q = 0; GameData.itemStock != null && q < GameData.itemStock.length; q++) {
                    if (GameData.itemStock[q][0] == shopItems[y][0]) {
                        goodsPrices[y] = GameData.itemStock[q][1];
                    }
                }
            }
        } else if (shopType == 3) {
            // 装备店 - 统计已有的同种装备数量
            goodsPrices = new short[shopItems.length];

            for (int y = 0; y < shopItems.length; y++) {
                short equipCount = 0;

                // The bag row for an equipment id is Goods.equipFlags[id - 1] - 1, so a flag of 2
                // sends the count to row 1. This count includes every copy of that id in the row,
                // and rows with no copies stay 0.
                for (int q = 0; GameData.equipBag != null && GameData.equipBag[Goods.equipFlags[shopItems[y][0] - 1] - 1] != null
                        && q < GameData.equipBag[Goods.equipFlags[shopItems[y][0] - 1] - 1].length;
                        q++) {
                    if (GameData.equipBag[Goods.equipFlags[shopItems[y][0] - 1] - 1][q] == shopItems[y][0]) {
                        equipCount++;
                    }
                }

                goodsPrices[y] = equipCount;
            }
        }
    }

    // 加载菜单图片
    private void loadImages() {
        // A partial load fetches only the number sheet, cursor, arrow and add/remove images.
        // Clearing the flag afterwards makes the next call load the full set.
        if (ResourceState.partialLoad) {
            frameImage = ImageLoader.load("/tp/white_number_s.gf");

            // The cloud cursor is loaded once and then reused across calls.
            if (cursorImage3 == null) {
                cursorImage3 = ImageLoader.load("/tp/cloudCursor.gf");
            }

            arrowImage4 = ImageLoader.load("/tp/arrow.gf");
            addDelImage = ImageLoader.load("/tp/adddel.gf");
        } else {
            frameImage = ImageLoader.load("/tp/white_number_s.gf");
            backgroundImage4 = ImageLoader.load("/tp/red_number_s.gf");

            if (cursorImage3 == null) {
                cursorImage3 = ImageLoader.load("/tp/cloudCursor.gf");
            }

            highlightImage = ImageLoader.load("/tp/info_command_select.gf");
            buttonImage = ImageLoader.load("/tp/wupin02.gf");
            cursorImage = ImageLoader.load("/tp/piandao.gf");
            arrowImage3 = ImageLoader.load("/tp/wupin01.gf");
            backdropImage = ImageLoader.load("/tp/lv.gf");
            cursorImage2 = ImageLoader.load("/tp/xiezai.gf");
            arrowImage4 = ImageLoader.load("/tp/arrow.gf");
            addDelImage = ImageLoader.load("/tp/adddel.gf");
        }

        ResourceState.partialLoad = false;
    }

    // 加载文字图片
    private void loadWordImages() {
        // Each sheet is loaded only while null, so entering several states reuses images that are
        // already loaded.
        if (iconSheet == null) {
            iconSheet = ImageLoader.load("/tp/nemuWords.gf");
        }

        if (arrowImage2 == null) {
            arrowImage2 = ImageLoader.load("/tp/weaponWords.gf");
        }

        if (arrowImage == null) {
            arrowImage = ImageLoader.load("/tp/jnd.gf");
        }

        if (backgroundImage3 == null) {
            backgroundImage3 = ImageLoader.load("/tp/sxd.gf");
        }
    }
    public final void applyState() {
        System.gc();

        // animating stays false while the state's data loads and is set true only after the switch
        // finishes. States with no case here only recompute leftX and rightX.
        animating = false;

        // rightX always sits 25 px right of leftX. With a 12 px glyph this gives leftX 73 and
        // rightX 98.
        leftX = (short) (15 + GameUtil.font.stringWidth("字") * 4 + 10);
        rightX = (short) (15 + GameUtil.font.stringWidth("字") * 4 + 35);

        switch (screenState) {
        case 1:
            selectedIndex = 0;
            break;

        case 2:
            Goods.loadData();
            loadWordImages();
            activeTab = 1;
            GameEngine.instance.stageScene.controller.listOffset = 0;
            selectedIndex = 0;
            break;

        case 3:
            GameEngine.instance.stageScene.controller.listOffset = 0;
            loadWordImages();
            Item.loadData();
            // This case keeps the current selectedIndex, so the list shown belongs to the
            // character already selected. That index must point at a non-null set.
            characterList = attributeSets[selectedIndex].items;
            Item.loadDetails();
            break;

        case 4:
            Item.loadData();
            characterList = attributeSets[selectedIndex].items;
            loadWordImages();
            activeTab = 3;
            Item.loadDetails();
            break;

        case 6:
            GameData.loadItems();
            GameData.loadMaterials();
            Goods.loadData();
            Goods.loadDetails();
            GameData.loadMaterialDetails();
            GameData.loadItemDetails();
            activeTab = 5;
            currentPlayer = 0;
            cursorX = 0;
            atEnd = false;
            break;

        case 8:
            Goods.loadData();
            loadWordImages();
            Goods.loadDetails();
            selectedIndex = 0;
            GameEngine.instance.stageScene.controller.slotOffset = 0;
            buildEquipTables();
            activeTab = 8;
            menuHeight = (short) (GameUtil.rowHeight * 3 + 6);
            menuX = 112;

            // The menu opens at y 112 unless its height would cross the area left above one text
            // line plus 4 px, in which case it moves up to 18. For example, rowHeight 20 gives a
            // height of 66 and a bottom edge of 178. On a screen 176 high with a 16 px font the
            // limit is 156, so the menu moves to 18.
            if (menuX + menuHeight > GameConfig.screenSize[1] - (GameUtil.font.getHeight() + 4)) {
                menuX = 18;
            }
            break;

        case 9:
            // 系统菜单
            loadAboutText();

            if (GameConfig.allowMusic) {
                // The list is built only once, so allowMusic counts only on the first entry. The
                // two lists also order their entries differently, so a given index means a
                // different entry depending on that flag.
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

            if (labels == null) {
                labels = new String[] {
                    "进度一", "进度二", "进度三"
                };
            }
            break;

        case 10:
            // 商店界面
            if (shopType == 1) {
                GameData.loadItems();
                GameData.loadItemDetails();
            } else if (shopType == 3) {
                Goods.loadData();
                Goods.loadDetails();
            } else if (shopType == 5) {
                GameData.loadMaterials();
                GameData.loadMaterialDetails();
            }

            // Shop animation counters are static, so entering a shop resets them for every
            // instance.
            animFrame = 0;
            animTimer = 0;
            animSpeed = 16;
            animLimit = (byte) 30;
            break;

        case 13:
            Goods.loadData();
            Goods.loadDetails();
            buildFilteredList();
            actionMode2 = 0;
            activePanel = 0;
            break;

        case 14:
            Goods.loadData();
            Goods.loadDetails();
            buildFilteredList();
            actionMode2 = 0;
            activePanel = 0;
            break;

        case 15:
            Goods.loadData();
            Goods.loadDetails();
            buildFilteredList();
            actionMode2 = 0;
            activePanel = 0;
            break;

        case 16:
            // 任务界面 - 生成任务列表
            bonusMultiplier = 0;
            cursorRow = 0;
            menuCursor = 0;

            if (GameData.taskIds != null) {
                // The count is stored in a byte, so more than 127 tasks would wrap around. Each
                // label is looked up under "task" plus its id, for example "task5".
                byte taskCount = (byte) GameData.taskIds.length;
                labels2 = new String[taskCount];
                String taskText = GameUtil.readText("/bin/task.bin");

                for (int y = 0; y < taskCount; y++) {
                    labels2[y] = GameUtil.findValue(taskText, "task" + GameData.taskIds[y]);
                }
            } else {
                // A null label list stands for "no tasks".
                labels2 = null;
            }
            break;

        case 17:
            Goods.loadData();
            Goods.loadDetails();
            buildFilteredList();
            actionMode2 = 0;
            activePanel = 0;
            break;

        case 18:
            Goods.loadData();
            Goods.loadDetails();
            buildFilteredList();
            actionMode2 = 0;
            activePanel = 0;
            break;
        }

        System.gc();
        animating = true;
    }
    /**
     * These are static, so they are shared by all canvases. Only the shop state (10) sets them
     * here.
     */
    public static byte animFrame;
    public static byte animTimer;
    public static byte animSpeed;
    public static byte animLimit;
}
