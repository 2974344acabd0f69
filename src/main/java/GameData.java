import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Static holder for the running game: party, bags, money, role snapshots and event flags. It also
 * loads text tables from /bin resources and saves and loads three progress slots plus a slot
 * summary through RMS record stores.
 */
public final class GameData {
    public static byte saveVersion;
    public static String phaseText;
    public static byte defaultScene;
    public static byte difficulty;
    public static byte[] sceneEnemies;
    public static byte sceneEnemyCount;
    public static String sceneMusic;
    public static String sceneBattleBack;
    public static String[] sceneNames;
    public static boolean dataValid;
    public static Player[] roles;
    public static byte[] partyIds;
    public static short[][] bagItems;
    public static byte[][] equipBag;
    public static byte currentRoleIndex;
    public static byte followDistance;
    public static byte followerSpacing;
    public static int money;
    public static Goods[][] equipBagEntries;
    public static byte[][][] stuffBag;
    public static byte[] extraBytes;
    public static short[] unlockedScenes;
    public static short[] savedFlags;
    public static short[] equipTypes;
    public static short[] sceneFlags;
    public static short[] stuffFlags;
    public static byte[] roleFlags;
    public static byte[] roleStates;
    public static short[] eventIds;
    public static String[] roleNames;
    public static String[] roleFaces;
    public static String[][] roleBodies;
    public static LevelData[] roleDatas;
    public static boolean loadedGame;
    public static String inBattleMusic;
    public static String winMusic;
    public static String loseMusic;
    public static String[] itemNames;
    public static byte[] itemTypes;
    public static byte[] itemTargets;
    public static byte[] itemRanges;
    public static byte[] itemRunOut;
    public static byte[] battleItems;
    public static String[] itemNotes;
    public static String itemDefaultAnim;
    public static short[] itemBuyPrices;
    public static short[] itemSellPrices;
    public static String[] itemIcons;
    public static Image[] itemImages;
    public static String[] stuffNames;
    public static String[] stuffIcons;
    public static Image[] stuffImages;
    public static short[] stuffSellPrices;
    public static short[] stuffBuyPrices;
    public static String[] stuffNotes;
    public static String[] stuffUseNotes;
    public static byte[][] comebackTargets;
    public static short liveBackScene;
    public static byte liveBackPos;
    public static boolean isSaving;
    public static String saveRecordName;
    public static String slot1Name;
    public static String slot2Name;
    public static String slot3Name;
    public static String winSaveName;
    public static boolean rmsBusy;
    public static byte[] rmsUsed;
    public static String[] rmsNames;
    public static short[] rmsLevels;
    public static short[] rmsYears;
    public static byte[] rmsMonths;
    public static byte[] rmsDays;
    public static byte[] rmsHours;
    public static byte[] rmsMinutes;
    public static byte[] rmsSeconds;
    public static String[] sceneTitles;
    /** Running tasks: their "task<id>" lines in task.bin are what the task screen lists. */
    public static short[] taskIds;
    /** Set by loadRmsInfo's result: the save list then shows each used slot's summary. */
    public static boolean showDetails;
    /** Player walks at speed 1 in mode 1 and at 3 while a turn is suspended; the SMS shop resets it. */
    public static byte mode;
    public static byte subMode;
    /** Bought in the SMS shop (type 5). */
    public static boolean featureUnlocked;
    
    static {
        // saveVersion is written first in every save. loadSceneData also uses it to pick the
        // "phase<version>" text.
        GameData.saveVersion = 1;
        GameData.dataValid = false;
        GameData.followDistance = 15;
        GameData.followerSpacing = 0;
        GameData.inBattleMusic = null;
        GameData.winMusic = null;
        GameData.loseMusic = null;
        GameData.isSaving = false;
        GameData.saveRecordName = "saveInfo";
        GameData.slot1Name = "fantasyworld1";
        GameData.slot2Name = "fantasyworld2";
        GameData.slot3Name = "fantasyworld3";
        GameData.winSaveName = "fantasyworldWin";
        GameData.rmsBusy = false;
        // Each summary array has exactly three entries, one per save slot. The date fields stay 1
        // until loadRmsInfo or fillRmsSlot writes them.
        GameData.rmsUsed = new byte[] { 0, 0, 0 };
        GameData.rmsNames = new String[] { null, null, null };
        GameData.rmsLevels = new short[] { 1, 1, 1 };
        GameData.rmsYears = new short[] { 1, 1, 1 };
        GameData.rmsMonths = new byte[] { 1, 1, 1 };
        GameData.rmsDays = new byte[] { 1, 1, 1 };
        GameData.rmsHours = new byte[] { 1, 1, 1 };
        GameData.rmsMinutes = new byte[] { 1, 1, 1 };
        GameData.rmsSeconds = new byte[] { 1, 1, 1 };
    }
    
    /**
     * Start of a new game. The party is role 1 alone, while bag items, the equipment bag and money
     * come from team.bin. stuffBag gets four categories, matching the four cases of addStuff.
     */
    public static void loadTeam() {
        final byte[] teamIds = { 1 };
        GameData.currentRoleIndex = 0;
        for (int i = 0; i < teamIds.length; ++i) {
            joinRole(teamIds[i]);
        }
        final String file;
        bagItems = TextUtil.parseShortTable(file = TextUtil.readFile("/bin/team.bin"), "item:", "end", "=");
        stuffBag = new byte[4][][];
        equipBag = TextUtil.parseByteRows(file, "bag:", "end", "=");
        for (int i = 0; i < GameData.roles.length; ++i) {
            final Player role;
            updateRoleStats(role = GameData.roles[i]);
            // Current values 3 and 5 start full. This must follow updateRoleStats, which has just
            // computed the maxima in slots 33 and 34.
            role.stats[3] = role.stats[33];
            role.stats[5] = role.stats[34];
        }
        if (equipBag != null) {
            // Without a bag section the game starts with an empty bag of eight categories.
            equipBagEntries = buildEquipEntries(equipBag);
        }
        else {
            equipBag = new byte[8][];
            equipBagEntries = new Goods[8][];
        }
        money = TextUtil.parseInt(file, "money");
        taskIds = TextUtil.readShortArray(file, "task");
    }
    
    /**
     * Only positive ids are stored. Duplicates are not checked, and hasEvent just tests
     * membership.
     */
    public static void addEvent(final int eventId) {
        if (eventId > 0) {
            if (GlobalSettings.debug) {
                System.out.println(new StringBuffer().append("加入id=").append(eventId).append("的结束事件").toString());
            }
            GameData.eventIds = TextUtil.extendShorts(GameData.eventIds, eventId);
        }
        else if (GlobalSettings.debug) {
            System.out.println("不能加入id=0的事件");
        }
    }
    
    private static void joinRole(final int roleId) {
        addRole(createRole(roleId));
    }
    
    /**
     * Compares by identity, not by roleId. It returns false while roles is null.
     */
    public static boolean containsRole(final Sprite sprite) {
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (sprite == GameData.roles[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fills a player from the role section "role<id>:" to "role<id>end" in team.bin. A cached
     * snapshot in roleDatas wins over the text. Its arrays are assigned by reference, so later
     * changes to the player also change the snapshot. Without a section the player is left unstuck
     * with no stats, which keeps it out of getActiveRoles.
     */
    public static void loadRoleData(final Player player) {
        final String file;
        final String section;
        if ((section = TextUtil.parseSection(file = TextUtil.readFile("/bin/team.bin"), new StringBuffer().append("role").append(player.roleId).append(":").toString(), new StringBuffer().append("role").append(player.roleId).append("end").toString())) != null) {
            player.stuck = true;
            final LevelData roleData;
            if ((roleData = findRoleData(player.roleId)) != null) {
                if (GlobalSettings.debug) {
                    System.out.println(new StringBuffer().append("角色").append(player.roleId).append("从内存数据里获得").toString());
                }
                player.stats = roleData.ids;
                player.frames = roleData.data;
                player.items = roleData.items;
                player.masks = roleData.extra;
                player.units = roleData.children;
                player.buffer = TextUtil.parseByteList(section, "equipTypes");
                if (player.roleId == 1) {
                    player.level = 1;
                }
                else {
                    player.level = 2;
                }
            }
            else {
                if (GlobalSettings.debug) {
                    System.out.println(new StringBuffer().append("角色").append(player.roleId).append("从文本数据里获得").toString());
                }
                // Text path. baseInfo fills the front of a stats array of Player.threshold slots,
                // and the remaining slots stay 0. A baseInfo longer than threshold makes arraycopy
                // throw IndexOutOfBoundsException.
                final int[] baseInfo = TextUtil.parseIntArray(section, "baseInfo:", "end", "=");
                player.stats = new int[Player.threshold];
                System.arraycopy(baseInfo, 0, player.stats, 0, baseInfo.length);
                player.frames = TextUtil.parseBlock(section, "skill:", "end");
                player.items = buildRoleSkills(player);
                player.masks = TextUtil.parseByteArray(section, "equip:", "end", "=");
                final byte[] equipRanks = TextUtil.parseByteArray(section, "equipRank:", "end", "=");
                // equip and equipRank are paired by index. A length mismatch makes buildEquipments
                // return null, and the role then ends up with six empty slots.
                player.units = buildEquipments(player.masks, equipRanks);
                player.buffer = TextUtil.parseByteList(section, "equipTypes");
                if (player.roleId == 1) {
                    player.level = 1;
                }
                else {
                    player.level = 2;
                }
            }
            // every role has six equipment slots
            if (player.units == null) {
                // With no parsed equipment, the role still gets six empty slots.
                player.units = new Goods[6];
            }
            else if (player.units.length < 6) {
                // A shorter array keeps its entries at the front and is padded with nulls to six.
                final Goods[] equip = new Goods[6];
                System.arraycopy(player.units, 0, equip, 0, player.units.length);
                player.units = null;
                player.units = equip;
            }
            // Role ids start at 1, hence the - 1.
            player.description = GameData.roleFaces[player.roleId - 1];
            // Stores this role's arrays in roleDatas, so the next load of the same role id takes
            // the cached branch above.
            updateRoleDatas(new Player[] { player });
        }
        else {
            player.description = GameData.roleFaces[player.roleId - 1];
            player.stuck = false;
        }
    }
    
    /**
     * Picks the record by slot label, falling back to slot one for an unknown label. After
     * reading, it joins every saved party id in order. createRole then finds the snapshots just
     * read into roleDatas. Roles already in roles stay, because addRole appends.
     */
    public static void loadProgress(final String slotLabel) {
        GameData.dataValid = false;
        GameData.currentRoleIndex = 0;
        String recordName = GameData.slot1Name;
        if (slotLabel.equals("进度一")) {
            recordName = GameData.slot1Name;
        }
        else if (slotLabel.equals("进度二")) {
            recordName = GameData.slot2Name;
        }
        else if (slotLabel.equals("进度三")) {
            recordName = GameData.slot3Name;
        }
        readRecordStore(recordName);
        // Saves hold no tasks: the running ones are team.bin's, as at a new game.
        taskIds = TextUtil.readShortArray(TextUtil.readFile("/bin/team.bin"), "task");
        for (int i = 0; i < GameData.partyIds.length; ++i) {
            joinRole(GameData.partyIds[i]);
        }
    }
    
    /**
     * Appends the player to roles; partyIds is deduplicated by roleId but roles is not. The player
     * is placed in roles before the trail is set up, so syncFollowers already positions it. The
     * current leader's trail is created if missing and rebuilt otherwise.
     */
    public static void addRole(final Player player) {
        if (GameData.roles == null) {
            GameData.roles = new Player[1];
        }
        else {
            final Player[] roles = new Player[GameData.roles.length + 1];
            System.arraycopy(GameData.roles, 0, roles, 0, GameData.roles.length);
            GameData.roles = roles;
        }
        GameData.roles[GameData.roles.length - 1] = player;
        // createRole has normally loaded stats already. A second load happens only when the role
        // had no section in team.bin.
        if (player.stats == null) {
            loadRoleData(player);
        }
        player.active = false;
        if (GameData.roles[GameData.currentRoleIndex].trail == null) {
            GameData.roles[GameData.currentRoleIndex].initTrail();
        }
        else {
            GameData.roles[GameData.currentRoleIndex].rebuildTrail();
        }
        syncFollowers();
        if (!TextUtil.containsByte(GameData.partyIds, player.roleId)) {
            GameData.partyIds = TextUtil.appendByte(GameData.partyIds, player.roleId);
        }
    }
    
    /**
     * The first column of roleBody row roleId - 1 picks the sprite by its extension, compared
     * case-insensitively. .png and .gf load as an image and .av as an AnimatedSprite. Any other
     * extension leaves a Player with no image and, when debugging, prints a message. Role ids
     * start at 1.
     */
    public static Player createRole(final int roleId) {
        Player player = new Player();
        final String file;
        final String[][] bodyRows;
        if (!(bodyRows = TextUtil.parseStringRows(file = TextUtil.readFile("/bin/role.bin"), "roleBody:", "end", "="))[roleId - 1][0].toLowerCase().endsWith(".png") && !bodyRows[roleId - 1][0].toLowerCase().endsWith(".gf")) {
            if (bodyRows[roleId - 1][0].toLowerCase().endsWith(".av")) {
                player.kind2 = 1;
                final AnimatedSprite animatedSprite;
                (animatedSprite = new AnimatedSprite()).loadFrames(bodyRows[roleId - 1][0]);
                player = new Player(animatedSprite);
            }
            else if (GlobalSettings.debug) {
                System.out.println(new StringBuffer().append("未知的精灵图片格式：").append(bodyRows[roleId - 1][0]).toString());
            }
        }
        else {
            (player = new Player(TextUtil.loadImage(bodyRows[roleId - 1][0]))).getHitRect();
        }
        player.setDirection(0);
        // The cast goes through byte, so ids above 127 wrap: 130 becomes -126.
        player.roleId = (short)(byte)roleId;
        player.label = GameData.roleNames[player.roleId - 1];
        player.description = GameData.roleFaces[player.roleId - 1];
        player.spawnFlag = 1;
        loadRoleData(player);
        return player;
    }
    
    /**
     * roleFaces and roleNames are read at roleId - 1, so this must run before any role is created.
     */
    public static void loadStaticData() {
        final String file;
        GameData.defaultScene = TextUtil.readByte(file = TextUtil.readFile("/bin/sn.bin"), "default");
        GameData.sceneTitles = TextUtil.parseStringArray(file, "sceneName:", "end", "=");
        final String battleMusic;
        GameData.inBattleMusic = TextUtil.readString(battleMusic = TextUtil.parseSection(file, "battleMusic:", "end"), "inbattle");
        GameData.winMusic = TextUtil.readString(battleMusic, "win");
        GameData.loseMusic = TextUtil.readString(battleMusic, "lose");
        TextUtil.parseInt(battleMusic, "inbattleVolume");
        TextUtil.parseInt(battleMusic, "winVolume");
        TextUtil.parseInt(battleMusic, "loseVolume");
        String roleFile = null;
        roleFile = TextUtil.readFile("/bin/role.bin");
        GameData.roleNames = TextUtil.parseStringArray(roleFile, "roleName:", "end", "=");
        GameData.roleFaces = TextUtil.parseStringArray(roleFile, "roleFace:", "end", "=");
        GameData.roleBodies = TextUtil.parseStringRows(roleFile, "roleBody:", "roleBodyEnd", "=");
        TextUtil.scanSection(roleFile, "roleFlyBody");
        TextUtil.scanSection(roleFile, "roleSmallBody");
        TextUtil.scanSection(roleFile, "roleSmallFlyBody");
    }
    
    /**
     * The phase text is looked up under "phase<saveVersion>" first and then under "phaseAll". When
     * neither exists the method returns false, with phaseText and sceneEnemies cleared and nothing
     * else changed. Scene-indexed lists are read at scene - 1, since scenes count from 1.
     */
    public static boolean loadSceneData(final int scene) {
        GameData.phaseText = null;
        GameData.sceneEnemies = null;
        final String file;
        final String section;
        GameData.phaseText = TextUtil.readString(section = TextUtil.parseSection(file = TextUtil.readFile("/bin/sn.bin"), new StringBuffer().append("scene").append(scene).append("File").toString(), new StringBuffer().append("scene").append(scene).append("FileEnd").toString()), new StringBuffer().append("phase").append(GameData.saveVersion).toString());
        if (GameData.phaseText == null) {
            GameData.phaseText = TextUtil.readString(section, "phaseAll");
        }
        if (GameData.phaseText == null) {
            return false;
        }
        TextUtil.parseByteArray(file, "sceneType:", "end", "=");
        GameData.sceneEnemies = TextUtil.parseByteRows(file, "sceneEnemy:", "end", "=")[scene - 1];
        GameData.sceneEnemyCount = TextUtil.parseByteArray(file, "sceneEnemyCount:", "end", "=")[scene - 1];
        TextUtil.parseIntArray(file, "allowFly:", "end", "=");
        GameData.sceneMusic = TextUtil.parseStringArray(file, "music:", "end", "=")[scene - 1];
        GameData.sceneBattleBack = TextUtil.parseStringArray(file, "battleBack:", "end", "=")[scene - 1];
        TextUtil.parseShortTable(file, "sceneOut:", "end", "=");
        // The file value applies only while the field is still 0, so a value restored from a save
        // or set earlier is kept.
        if (GameData.liveBackScene == 0) {
            GameData.liveBackScene = TextUtil.parseShort(file, "liveBackScene");
        }
        if (GameData.liveBackPos == 0) {
            GameData.liveBackPos = TextUtil.readByte(file, "liveBackPos");
        }
        // Scene names are parsed only on the first call.
        if (GameData.sceneNames == null) {
            GameData.sceneNames = TextUtil.parseStringArray(file, "sceneName:", "end", "=");
        }
        return true;
    }
    
    /**
     * Returns the first snapshot whose type equals n, or null.
     */
    public static LevelData findRoleData(final int roleId) {
        for (int i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; ++i) {
            if (GameData.roleDatas[i].type == roleId) {
                return GameData.roleDatas[i];
            }
        }
        return null;
    }
    
    // rounds followDistance / speed up: the trail steps between one follower and the next
    public static void computeFollowerSpacing(final byte speed) {
        // Example: followDistance 15 at speed 4 gives 3 full steps and a remainder of 3, so 4 steps.
        // At speed 5 the result is exactly 3. speed must not be 0, because the integer division
        // would throw ArithmeticException.
        final byte steps = (byte)(GameData.followDistance / speed);
        final byte remainder = (byte)(GameData.followDistance % speed);
        int spacing = 0;
        if (remainder > 0) {
            spacing = steps + 1;
        }
        else {
            spacing = steps;
        }
        GameData.followerSpacing = (byte)spacing;
    }
    
    // each follower takes a point further back on the leader's trail
    public static void syncFollowers() {
        // Follower k, counted from 0 among non-leader roles, is placed at trail index (k + 1) *
        // followerSpacing. With followerSpacing 4 the first follower takes point 4 and the second point 8. The
        // trail must therefore hold more than followers * followerSpacing points.
        int follower = 0;
        final short[][] trail = GameData.roles[GameData.currentRoleIndex].trail;
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (i != GameData.currentRoleIndex) {
                GameData.roles[i].x = trail[(follower + 1) * GameData.followerSpacing][0];
                GameData.roles[i].y = trail[(follower + 1) * GameData.followerSpacing][1];
                GameData.roles[i].setDirection(trail[(follower + 1) * GameData.followerSpacing][2]);
                if (GameCanvas.instance != null) {
                    GameData.roles[i].setActive(true);
                }
                ++follower;
            }
        }
    }
    
    /**
     * A stack with the same id grows no matter how heavy the bag is. A new stack is added only
     * while the total weight reported by EquipmentCanvas is below 48. Each id has at most one row.
     * The full-bag path needs GameCanvas.instance to exist.
     */
    public static void addItem(final int itemId, final int amount) {
        final byte firstSlot = 0;
        final byte usedSlots = (byte)EquipmentCanvas.countBagEntries();
        if (GameData.bagItems == null) {
            if (usedSlots < firstSlot + 48) {
                GameData.bagItems = new short[1][2];
                GameData.bagItems[0][0] = (short)itemId;
                GameData.bagItems[0][1] = (short)amount;
            }
            else {
                GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1", (short)30);
            }
        }
        else {
            int i = 0;
            int found = 0;
            while (GameData.bagItems != null && i < GameData.bagItems.length) {
                if (GameData.bagItems[i][0] != itemId) {
                    ++i;
                }
                else {
                    // a stack holds at most 999
                    if (GameData.bagItems[i][1] + amount > 999) {
                        GameData.bagItems[i][1] = 999;
                    }
                    else {
                        GameData.bagItems[i][1] += amount;
                    }
                    found = 1;
                    break;
                }
            }
            if (found == 0) {
                if (usedSlots < firstSlot + 48) {
                    final short[][] bagItems = new short[GameData.bagItems.length + 1][2];
                    System.arraycopy(GameData.bagItems, 0, bagItems, 0, GameData.bagItems.length);
                    bagItems[bagItems.length - 1][0] = (short)itemId;
                    bagItems[bagItems.length - 1][1] = (short)amount;
                    GameData.bagItems = bagItems;
                }
                else {
                    GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1", (short)30);
                }
            }
        }
    }
    
    /**
     * Same rule as addItem, but stacks are capped at 100 and stored as bytes. With a null array
     * and a full bag it returns null without any message.
     */
    private static byte[][] addToBag(byte[][] bag, final int id, final int amount) {
        final byte firstSlot = 0;
        final byte usedSlots = (byte)EquipmentCanvas.countBagEntries();
        if (bag == null) {
            if (usedSlots < firstSlot + 48) {
                bag = new byte[1][2];
                bag[0][0] = (byte)id;
                bag[0][1] = (byte)amount;
            }
            return bag;
        }
        int i = 0;
        boolean found = false;
        while (bag != null && i < bag.length) {
            if (bag[i][0] != id) {
                ++i;
            }
            else {
                if (bag[i][1] + amount > 100) {
                    bag[i][1] = 100;
                }
                else {
                    bag[i][1] += amount;
                }
                found = true;
                break;
            }
        }
        if (!found) {
            if (usedSlots < firstSlot + 48) {
                final byte[][] grown = new byte[bag.length + 1][2];
                System.arraycopy(bag, 0, grown, 0, bag.length);
                grown[grown.length - 1][0] = (byte)id;
                grown[grown.length - 1][1] = (byte)amount;
                bag = grown;
            }
            else {
                GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1", (short)30);
            }
        }
        return bag;
    }
    
    /**
     * The category is id / 10: ids 0 to 9 go to bag 0 and ids 30 to 39 to bag 3, so 23 lands in
     * bag 2. Ids 40 and up, and ids that divide to a negative category, are dropped silently.
     * stuffBag needs four entries.
     */
    public static void addStuff(final int stuffId, final int amount) {
        switch ((byte)(stuffId / 10)) {
            case 0: {
                GameData.stuffBag[0] = addToBag(GameData.stuffBag[0], stuffId, amount);
                break;
            }
            case 1: {
                GameData.stuffBag[1] = addToBag(GameData.stuffBag[1], stuffId, amount);
                break;
            }
            case 2: {
                GameData.stuffBag[2] = addToBag(GameData.stuffBag[2], stuffId, amount);
                break;
            }
            case 3: {
                GameData.stuffBag[3] = addToBag(GameData.stuffBag[3], stuffId, amount);
                break;
            }
        }
    }
    
    public static void removeItem(final int itemId, int amount) {
        if (GameData.bagItems == null) {
            return;
        }
        // Takes from matching rows in order until the request is met. If the bag holds fewer than
        // asked, all matching rows are emptied and the shortfall is simply dropped.
        for (int i = 0; amount > 0 && i < GameData.bagItems.length; ++i) {
            if (GameData.bagItems[i][0] == itemId) {
                if (GameData.bagItems[i][1] >= amount) {
                    GameData.bagItems[i][1] -= amount;
                    amount = 0;
                }
                else {
                    amount -= GameData.bagItems[i][1];
                    GameData.bagItems[i][1] = 0;
                }
            }
        }
        // Walks from the end, so the rows still to check always sit below any index already
        // removed. Every emptied row goes, including rows that held a zero count before the call.
        for (int j = GameData.bagItems.length - 1; j >= 0; --j) {
            if (GameData.bagItems[j][1] <= 0) {
                GameData.bagItems = TextUtil.removeShortRow(GameData.bagItems, j);
            }
        }
    }
    
    /**
     * Removes only the first row with that id. bagItems must not be null.
     */
    public static void removeItemStack(final int itemId) {
        for (int i = 0; i < GameData.bagItems.length; ++i) {
            if (GameData.bagItems[i][0] == itemId) {
                GameData.bagItems = TextUtil.removeShortRow(GameData.bagItems, i);
                break;
            }
        }
    }
    
    /**
     * Same draining rule as removeItem, applied within category stuffId / 10. A null bag or category
     * is ignored.
     */
    public static void removeStuff(final int stuffId, int amount) {
        final byte category = (byte)(stuffId / 10);
        if (GameData.stuffBag != null && GameData.stuffBag[category] != null) {
            for (int i = 0; amount > 0 && i < GameData.stuffBag[category].length; ++i) {
                if (GameData.stuffBag[category][i][0] == stuffId) {
                    if (GameData.stuffBag[category][i][1] >= amount) {
                        GameData.stuffBag[category][i][1] -= amount;
                        amount = 0;
                    }
                    else {
                        amount -= GameData.stuffBag[category][i][1];
                        GameData.stuffBag[category][i][1] = 0;
                    }
                }
            }
            // A category becomes null only when its last row is removed. That happens at index 0,
            // which is also the last pass of this backward loop, so the length is never read from
            // a null category.
            for (int j = GameData.stuffBag[category].length - 1; j >= 0; --j) {
                if (GameData.stuffBag[category][j][1] <= 0) {
                    GameData.stuffBag[category] = removeBagRow(GameData.stuffBag[category], j);
                }
            }
        }
    }
    
    /**
     * Removes only the first matching row of category stuffId / 10. That category must exist.
     */
    public static void removeStuffStack(final int stuffId) {
        final byte category = (byte)(stuffId / 10);
        for (int i = 0; i < GameData.stuffBag[category].length; ++i) {
            if (GameData.stuffBag[category][i][0] == stuffId) {
                GameData.stuffBag[category] = removeBagRow(GameData.stuffBag[category], i);
                break;
            }
        }
    }
    
    /**
     * Loads item tables once, using itemNames as the loaded flag. loadStuffNames also sets
     * itemNames. If it ran first, this method loads nothing and the type, price and icon tables
     * stay null.
     */
    public static void loadItemData() {
        if (GameData.itemNames == null) {
            final String file;
            GameData.itemNames = TextUtil.parseStringArray(file = TextUtil.readFile("/bin/item.bin"), "itemName:", "end", "=");
            GameData.itemTypes = TextUtil.parseByteArray(file, "itemType:", "end", "=");
            GameData.itemTargets = TextUtil.parseByteArray(file, "itemTarget:", "end", "=");
            GameData.battleItems = TextUtil.parseByteArray(file, "battleItem:", "end", "=");
            GameData.itemRunOut = TextUtil.parseByteArray(file, "itemRunOut:", "end", "=");
            GameData.itemRanges = TextUtil.parseByteArray(file, "itemRange:", "end", "=");
            GameData.itemNotes = TextUtil.parseStringArray(file, "itemNote:", "end", "=");
            GameData.itemDefaultAnim = TextUtil.parseSection(file, "itemDefaultAni:", "itemDefaultAniEnd");
            GameData.itemNotes = TextUtil.parseStringArray(file, "itemNote:", "end", "=");
            GameData.itemBuyPrices = TextUtil.parseShortArray(file, "itemBuyPrice:", "end", "=");
            GameData.itemSellPrices = TextUtil.parseShortArray(file, "itemSellPrice:", "end", "=");
            GameData.itemIcons = TextUtil.parseStringArray(file, "itemIcon:", "end", "=");
            // Rows are read at difficulty - 1 by the return item in useItem. Column 0 is the
            // target scene, where 0 means the item is blocked, and column 1 is the return slot.
            GameData.comebackTargets = TextUtil.parseByteRows(file, "comeback:", "end", "=");
        }
    }
    
    /**
     * Fills only item and stuff names. Setting them also marks loadItemData and loadStuffData as
     * done.
     */
    public static void loadStuffNames() {
        if (GameData.itemNames == null) {
            final String file;
            GameData.itemNames = TextUtil.parseStringArray(file = TextUtil.readFile("/bin/item.bin"), "itemName:", "end", "=");
            GameData.stuffNames = TextUtil.parseStringArray(file, "stuffName:", "end", "=");
        }
    }
    
    /**
     * Images are loaded once; icon names are loaded first when missing.
     */
    public static void loadItemImages() {
        if (GameData.itemIcons == null) {
            loadItemData();
        }
        if (GameData.itemImages == null) {
            GameData.itemImages = new Image[(byte)GameData.itemIcons.length];
            for (byte b = 0; b < GameData.itemImages.length; ++b) {
                GameData.itemImages[b] = TextUtil.loadImage(GameData.itemIcons[b]);
            }
        }
    }
    
    public static void loadStuffData() {
        if (GameData.stuffNames == null) {
            final String file;
            GameData.stuffNames = TextUtil.parseStringArray(file = TextUtil.readFile("/bin/item.bin"), "stuffName:", "end", "=");
            GameData.stuffIcons = TextUtil.parseStringArray(file, "stuffIcon:", "end", "=");
            GameData.stuffSellPrices = TextUtil.parseShortArray(file, "stuffSellPrice:", "end", "=");
            GameData.stuffBuyPrices = TextUtil.parseShortArray(file, "stuffbuyprice:", "end", "=");
            GameData.stuffNotes = TextUtil.parseStringArray(file, "stuffnote:", "end", "=");
            GameData.stuffUseNotes = TextUtil.parseStringArray(file, "stuffusenote:", "end", "=");
        }
    }
    
    /**
     * Same as loadItemImages, but for stuff icons.
     */
    public static void loadStuffImages() {
        if (GameData.stuffIcons == null) {
            loadStuffData();
        }
        if (GameData.stuffImages == null) {
            GameData.stuffImages = new Image[(byte)GameData.stuffIcons.length];
            for (int i = 0; i < GameData.stuffIcons.length; ++i) {
                GameData.stuffImages[i] = TextUtil.loadImage(GameData.stuffIcons[i]);
            }
        }
    }
    
    /**
     * One Goods per id in every non-null row. Null rows stay null in the result.
     */
    private static Goods[][] buildEquipEntries(final byte[][] equipIds) {
        if (equipIds == null) {
            return null;
        }
        Goods[][] entries;
        final byte categoryCount = (byte)(entries = new Goods[(byte)equipIds.length][]).length;
        for (byte category = 0; category < categoryCount; ++category) {
            if (equipIds[category] != null) {
                final byte count = (byte)equipIds[category].length;
                entries[category] = new Goods[count];
                for (int i = 0; i < count; ++i) {
                    entries[category][i] = new Goods(equipIds[category][i], 2);
                }
            }
        }
        return entries;
    }
    
    /**
     * Fills the derived slots 33 to 44 from the getters. Slots 33 and 34 must be written before
     * the clamp below reads them.
     */
    public static void updateRoleStats(final Player player) {
        player.stats[35] = player.calcStrength();
        player.stats[36] = player.calcAgility();
        player.stats[37] = player.calcStamina();
        player.stats[38] = player.calcIntellect();
        player.stats[39] = player.getStatF();
        player.stats[40] = player.getStatH();
        player.stats[33] = player.getStatK();
        player.stats[34] = player.getStatL();
        player.stats[43] = player.getStatE();
        player.stats[44] = player.getStatG();
        // current values 3 and 5 are capped by their maxima 33 and 34
        if (player.stats[3] > player.stats[33]) {
            player.stats[3] = player.stats[33];
        }
        if (player.stats[5] > player.stats[34]) {
            player.stats[5] = player.stats[34];
        }
        player.stats[41] = player.getStatI();
        player.stats[42] = player.getStatJ();
    }
    
    /**
     * Looks only at the first four roles and keeps those marked stuck. It returns null, not an
     * empty array, when none qualify.
     */
    public static Player[] getActiveRoles() {
        final Vector vector = new Vector();
        Player[] array = null;
        for (int i = 0; i < 4 && i < GameData.roles.length; ++i) {
            if (GameData.roles[i].stuck) {
                vector.addElement(GameData.roles[i]);
            }
        }
        if (vector.size() > 0) {
            vector.copyInto(array = new Player[vector.size()]);
        }
        return array;
    }
    
    /**
     * One Item per skill id in frames, in the same order; null when frames is null.
     */
    private static Item[] buildRoleSkills(final Player player) {
        if (player.frames != null) {
            final Item[] skills = new Item[player.frames.length];
            for (int i = 0; i < player.frames.length; ++i) {
                skills[i] = new Item(player.frames[i]);
            }
            return skills;
        }
        return null;
    }
    
    /**
     * Ids of 0 or below leave their slot null. Ids and ranks are paired by index.
     */
    private static Goods[] buildEquipments(final byte[] equipIds, final byte[] equipRanks) {
        if (equipIds == null) {
            System.out.println("该精灵装备为null");
            return null;
        }
        if (equipIds.length != equipRanks.length) {
            System.out.println("装备数据文件配置出错!");
            return null;
        }
        if (equipIds != null) {
            final Goods[] equipment = new Goods[equipIds.length];
            for (int i = 0; i < equipIds.length; ++i) {
                if (equipIds[i] > 0) {
                    equipment[i] = new Goods(equipIds[i], equipRanks[i]);
                }
            }
            return equipment;
        }
        return null;
    }
    
    /**
     * Copies each player's arrays, by reference, into the snapshot with the same type. A new entry
     * also records x, y and direction as width, height and flags. Role ids of 0 or below are never
     * stored.
     */
    public static void updateRoleDatas(final Player[] players) {
        boolean found = false;
        for (int i = 0; players != null && i < players.length; ++i) {
            for (int j = 0; GameData.roleDatas != null && j < GameData.roleDatas.length; ++j) {
                if (GameData.roleDatas[j].type == players[i].roleId) {
                    found = true;
                    GameData.roleDatas[j].ids = players[i].stats;
                    GameData.roleDatas[j].data = players[i].frames;
                    GameData.roleDatas[j].items = players[i].items;
                    GameData.roleDatas[j].extra = players[i].masks;
                    GameData.roleDatas[j].children = players[i].units;
                    break;
                }
            }
            if (!found && players[i].roleId > 0) {
                if (GameData.roleDatas == null) {
                    GameData.roleDatas = new LevelData[1];
                }
                else {
                    final LevelData[] grown = new LevelData[GameData.roleDatas.length + 1];
                    System.arraycopy(GameData.roleDatas, 0, grown, 0, GameData.roleDatas.length);
                    GameData.roleDatas = grown;
                }
                GameData.roleDatas[GameData.roleDatas.length - 1] = new LevelData();
                GameData.roleDatas[GameData.roleDatas.length - 1].type = (byte)players[i].roleId;
                GameData.roleDatas[GameData.roleDatas.length - 1].ids = players[i].stats;
                GameData.roleDatas[GameData.roleDatas.length - 1].data = players[i].frames;
                GameData.roleDatas[GameData.roleDatas.length - 1].items = players[i].items;
                GameData.roleDatas[GameData.roleDatas.length - 1].extra = players[i].masks;
                GameData.roleDatas[GameData.roleDatas.length - 1].children = players[i].units;
                GameData.roleDatas[GameData.roleDatas.length - 1].width = players[i].x;
                GameData.roleDatas[GameData.roleDatas.length - 1].height = players[i].y;
                GameData.roleDatas[GameData.roleDatas.length - 1].flags = players[i].direction;
            }
        }
    }
    
    /**
     * Fills the summary for one save slot, an index from 0 to 2. The name comes from roleNames[0],
     * the level from stats[0] of the current leader, and the time from a GMT+8 calendar.
     */
    private static void fillRmsSlot(final byte slot) {
        GameData.rmsUsed[slot] = 1;
        System.out.println(new StringBuffer().append("createRmsInfo flag[rmsNum]=").append(GameData.rmsUsed[slot]).toString());
        GameData.rmsNames[slot] = GameData.roleNames[0];
        GameData.rmsLevels[slot] = (short)GameData.roles[GameData.currentRoleIndex].stats[0];
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        System.out.println(new StringBuffer().append("calendar.getTime=").append(calendar.getTime()).toString());
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        GameData.rmsYears[slot] = (short)year;
        // Calendar months count from 0, so one is added: January comes back as 0 and is stored as
        // 1.
        GameData.rmsMonths[slot] = (byte)(month + 1);
        GameData.rmsDays[slot] = (byte)day;
        GameData.rmsHours[slot] = (byte)hour;
        GameData.rmsMinutes[slot] = (byte)minute;
        GameData.rmsSeconds[slot] = (byte)second;
        System.out.println(new StringBuffer().append("names[rmsNum]=").append(GameData.rmsNames[slot]).toString());
        System.out.println(new StringBuffer().append("levels[rmsNum]=").append(GameData.rmsLevels[slot]).toString());
        System.out.println(new StringBuffer().append("生成时间=").append(GameData.rmsYears[slot]).append("/").append(GameData.rmsMonths[slot]).append("/").append(GameData.rmsDays[slot]).append(" ").append(GameData.rmsHours[slot]).append(":").append(GameData.rmsMinutes[slot]).append(":").append(GameData.rmsSeconds[slot]).toString());
    }
    
    /**
     * Stamps the given slot's summary and then rewrites all three slot summaries in one record.
     * Each slot writes a used byte, and only a used value of 1 is followed by name, level, year
     * and the five time bytes. loadRmsInfo must read the same order.
     */
    public static boolean writeRmsSlot(final byte slot) {
        fillRmsSlot(slot);
        RecordStore openRecordStore = null;
        try {
            // The same open, delete and reopen sequence leaves the summary store with a single
            // record, which loadRmsInfo reads back as the first record.
            openRecordStore = RecordStore.openRecordStore(GameData.saveRecordName, true);
            openRecordStore.closeRecordStore();
            RecordStore.deleteRecordStore(GameData.saveRecordName);
            openRecordStore = RecordStore.openRecordStore(GameData.saveRecordName, true);
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (openRecordStore == null) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            for (int i = 0; i < 3; ++i) {
                dataOutputStream.writeByte(GameData.rmsUsed[i]);
                if (GameData.rmsUsed[i] == 1) {
                    dataOutputStream.writeUTF(GameData.rmsNames[i]);
                    dataOutputStream.writeShort(GameData.rmsLevels[i]);
                    dataOutputStream.writeShort(GameData.rmsYears[i]);
                    dataOutputStream.writeByte(GameData.rmsMonths[i]);
                    dataOutputStream.writeByte(GameData.rmsDays[i]);
                    dataOutputStream.writeByte(GameData.rmsHours[i]);
                    dataOutputStream.writeByte(GameData.rmsMinutes[i]);
                    dataOutputStream.writeByte(GameData.rmsSeconds[i]);
                }
            }
            final byte[] record;
            openRecordStore.addRecord(record = byteArrayOutputStream.toByteArray(), 0, record.length);
            openRecordStore.closeRecordStore();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Reads a save record in exactly the order saveProgress writes it. Only the first record the
     * enumeration returns is used. A missing store raises RecordStoreNotFoundException, which is
     * caught here, so the method returns false and changes no game fields. Each list is preceded
     * by a signed one-byte count. Only a count from 1 to 127 builds a new array. A count of 0
     * leaves the field as it was before the call, so stale state survives unless clearGameData ran
     * first.
     */
    private static boolean readRecordStore(final String recordName) {
        RecordStore openRecordStore = null;
        byte[] record = null;
        try {
            RecordEnumeration enumerateRecords;
            if ((enumerateRecords = (openRecordStore = RecordStore.openRecordStore(recordName, false)).enumerateRecords(null, null, false)).hasNextElement()) {
                record = openRecordStore.getRecord(enumerateRecords.nextRecordId());
            }
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (record != null) {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            try {
                GameData.saveVersion = dataInputStream.readByte();
                GameData.difficulty = dataInputStream.readByte();
                GlobalSettings.playMusic = (dataInputStream.readByte() == 1);
                byte extraCount;
                if ((extraCount = dataInputStream.readByte()) > 0) {
                    GameData.extraBytes = new byte[extraCount];
                    for (int i = 0; i < extraCount; ++i) {
                        GameData.extraBytes[i] = dataInputStream.readByte();
                    }
                }
                byte unlockedCount;
                if ((unlockedCount = dataInputStream.readByte()) > 0) {
                    GameData.unlockedScenes = new short[unlockedCount];
                    for (int j = 0; j < unlockedCount; ++j) {
                        GameData.unlockedScenes[j] = dataInputStream.readShort();
                    }
                }
                byte savedFlagCount;
                if ((savedFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.savedFlags = new short[savedFlagCount];
                    for (int k = 0; k < savedFlagCount; ++k) {
                        GameData.savedFlags[k] = dataInputStream.readShort();
                    }
                }
                byte eventCount;
                if ((eventCount = dataInputStream.readByte()) > 0) {
                    GameData.eventIds = new short[eventCount];
                    for (int l = 0; l < eventCount; ++l) {
                        GameData.eventIds[l] = dataInputStream.readShort();
                    }
                }
                byte equipTypeCount;
                if ((equipTypeCount = dataInputStream.readByte()) > 0) {
                    GameData.equipTypes = new short[equipTypeCount];
                    for (int n = 0; n < equipTypeCount; ++n) {
                        GameData.equipTypes[n] = dataInputStream.readShort();
                    }
                }
                byte sceneFlagCount;
                if ((sceneFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.sceneFlags = new short[sceneFlagCount];
                    for (int n2 = 0; n2 < sceneFlagCount; ++n2) {
                        GameData.sceneFlags[n2] = dataInputStream.readShort();
                    }
                }
                byte roleFlagCount;
                if ((roleFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.roleFlags = new byte[roleFlagCount];
                    for (int n3 = 0; n3 < roleFlagCount; ++n3) {
                        GameData.roleFlags[n3] = dataInputStream.readByte();
                    }
                }
                byte roleStateCount;
                if ((roleStateCount = dataInputStream.readByte()) > 0) {
                    GameData.roleStates = new byte[roleStateCount];
                    for (int n4 = 0; n4 < roleStateCount; ++n4) {
                        GameData.roleStates[n4] = dataInputStream.readByte();
                    }
                }
                byte partyCount;
                if ((partyCount = dataInputStream.readByte()) > 0) {
                    GameData.partyIds = new byte[partyCount];
                    for (int n5 = 0; n5 < GameData.partyIds.length; ++n5) {
                        GameData.partyIds[n5] = dataInputStream.readByte();
                    }
                }
                byte bagCount;
                if ((bagCount = dataInputStream.readByte()) > 0) {
                    GameData.bagItems = new short[bagCount][2];
                    for (int n6 = 0; n6 < GameData.bagItems.length; ++n6) {
                        GameData.bagItems[n6][0] = (short)dataInputStream.readByte();
                        GameData.bagItems[n6][1] = dataInputStream.readShort();
                    }
                }
                byte categoryCount;
                if ((categoryCount = dataInputStream.readByte()) > 0) {
                    GameData.stuffBag = new byte[categoryCount][][];
                    for (int n7 = 0; n7 < categoryCount; ++n7) {
                        byte rowCount;
                        if ((rowCount = dataInputStream.readByte()) > 0) {
                            GameData.stuffBag[n7] = new byte[rowCount][2];
                            for (int n8 = 0; n8 < rowCount; ++n8) {
                                GameData.stuffBag[n7][n8][0] = dataInputStream.readByte();
                                GameData.stuffBag[n7][n8][1] = dataInputStream.readByte();
                            }
                        }
                    }
                }
                // The equipment bag is always stored as eight categories, each with a short count.
                // An entry with id 0 or below carries nothing further. A positive id is followed
                // by a level byte and an active flag, and the extra fields come only when the flag
                // is set.
                GameData.equipBag = new byte[8][];
                GameData.equipBagEntries = new Goods[8][];
                for (int category = 0; category < 8; ++category) {
                    short equipCount;
                    if ((equipCount = dataInputStream.readShort()) > 0) {
                        GameData.equipBag[category] = new byte[equipCount];
                        GameData.equipBagEntries[category] = new Goods[equipCount];
                        for (int slot = 0; slot < equipCount; ++slot) {
                            final byte equipId = dataInputStream.readByte();
                            GameData.equipBag[category][slot] = equipId;
                            if (equipId > 0) {
                                final byte level = dataInputStream.readByte();
                                GameData.equipBagEntries[category][slot] = new Goods(equipId, level);
                                final boolean active;
                                GameData.equipBagEntries[category][slot].active = (active = dataInputStream.readBoolean());
                                if (active) {
                                    GameData.equipBagEntries[category][slot].enhanceLevel = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][slot].useCount = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][slot].physAtkBase = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magAtkBase = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].usedThisTurn = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][slot].physLifeAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magLifeAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magAtkEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magDefEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].dodgeRate = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].physAtkAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magAtkAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].physDefAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].magDefAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].physAtkEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].physDefEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].hpEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].mpEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].basePhysAtk = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].basePhysDef = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].baseMagAtk = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].baseMagDef = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].hpBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].mpBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].weightBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].speedBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][slot].socketCount = dataInputStream.readShort();
                                }
                            }
                        }
                    }
                }
                // A negative amount is replaced by 99999 here and again before writing, so money
                // never round-trips as negative.
                GameData.money = dataInputStream.readInt();
                // The same replacement runs in saveProgress before writing.
                if (GameData.money < 0) {
                    GameData.money = 99999;
                }
                // Two SmsScreen flags are kept inside the save, between money and the role
                // snapshots.
                SmsScreen.tutorialDone = dataInputStream.readBoolean();
                SmsScreen.netReady = dataInputStream.readBoolean();
                byte roleCount;
                if ((roleCount = dataInputStream.readByte()) > 0) {
                    GameData.roleDatas = new LevelData[roleCount];
                    for (int roleIndex = 0; GameData.roleDatas != null && roleIndex < GameData.roleDatas.length; ++roleIndex) {
                        GameData.roleDatas[roleIndex] = new LevelData();
                        GameData.roleDatas[roleIndex].type = dataInputStream.readByte();
                        byte statCount;
                        if ((statCount = dataInputStream.readByte()) > 0) {
                            GameData.roleDatas[roleIndex].ids = new int[statCount];
                            for (int n13 = 0; n13 < statCount; ++n13) {
                                GameData.roleDatas[roleIndex].ids[n13] = dataInputStream.readInt();
                            }
                        }
                        // These two slots were already read as ints in the loop above and are now
                        // overwritten by short copies. Only values in the short range survive a
                        // round trip: 40000 is written as a short and comes back as -25536. This
                        // line also needs ids to hold at least 33 entries.
                        GameData.roleDatas[roleIndex].ids[31] = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].ids[32] = dataInputStream.readShort();
                        byte skillCount;
                        if ((skillCount = dataInputStream.readByte()) > 0) {
                            GameData.roleDatas[roleIndex].data = new byte[skillCount];
                            GameData.roleDatas[roleIndex].items = new Item[skillCount];
                            for (int n14 = 0; n14 < GameData.roleDatas[roleIndex].data.length; ++n14) {
                                final byte skillId;
                                GameData.roleDatas[roleIndex].data[n14] = (skillId = dataInputStream.readByte());
                                GameData.roleDatas[roleIndex].items[n14] = new Item(skillId);
                                GameData.roleDatas[roleIndex].items[n14].type = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].items[n14].target = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].items[n14].range = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].items[n14].runOut = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].items[n14].effect1 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect2 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect3 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect4 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect5 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect6 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect7 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect8 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect9 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect10 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect11 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect12 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect13 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].effect14 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].items[n14].skillType = dataInputStream.readByte();
                            }
                        }
                        short equipCount;
                        // The role equipment count is a short, unlike most counts here. Positive
                        // ids get a Goods built from the saved level byte. The switch only knows
                        // ranks 1 to 3; any other rank just prints a message and leaves color
                        // unset.
                        if ((equipCount = dataInputStream.readShort()) > 0) {
                            GameData.roleDatas[roleIndex].extra = new byte[equipCount];
                            GameData.roleDatas[roleIndex].children = new Goods[equipCount];
                            for (int slot = 0; slot < GameData.roleDatas[roleIndex].extra.length; ++slot) {
                                final byte equipId = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].extra[slot] = equipId;
                                if (equipId > 0) {
                                    final byte rank = dataInputStream.readByte();
                                    GameData.roleDatas[roleIndex].children[slot] = new Goods(equipId, rank);
                                    final boolean active = dataInputStream.readBoolean();
                                    switch (rank) {
                                        case 1: {
                                            GameData.roleDatas[roleIndex].children[slot].color = 16777215;
                                            break;
                                        }
                                        case 2: {
                                            GameData.roleDatas[roleIndex].children[slot].color = 16777215;
                                            break;
                                        }
                                        case 3: {
                                            GameData.roleDatas[roleIndex].children[slot].color = 16777215;
                                            break;
                                        }
                                        default: {
                                            System.out.println("载入装备颜色时出错");
                                            break;
                                        }
                                    }
                                    GameData.roleDatas[roleIndex].children[slot].active = active;
                                    if (active) {
                                        GameData.roleDatas[roleIndex].children[slot].enhanceLevel = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].children[slot].useCount = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].children[slot].physAtkBase = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physAtkEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physDefEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].hpEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].mpEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].basePhysAtk = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].basePhysDef = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].baseMagAtk = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].baseMagDef = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].hpBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].mpBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].weightBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].speedBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physAtkMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physDefMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magAtkMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magDefMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physAtkExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physDefExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magAtkExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magDefExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magAtkBase = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].usedThisTurn = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].children[slot].socketCount = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magAtkEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magDefEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].dodgeRate = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physLifeAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magLifeAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physAtkAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magAtkAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].physDefAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].children[slot].magDefAdd = dataInputStream.readShort();
                                    }
                                }
                            }
                        }
                        GameData.roleDatas[roleIndex].width = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].height = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].flags = dataInputStream.readByte();
                        GameData.roleDatas[roleIndex].state = dataInputStream.readByte();
                    }
                }
                // Restores the respawn scene and position. loadSceneData only fills these from
                // sn.bin while they are still 0, so a loaded non-zero value takes precedence.
                GameData.liveBackScene = dataInputStream.readShort();
                GameData.liveBackPos = dataInputStream.readByte();
                GameData.dataValid = dataInputStream.readBoolean();
                // The saved leader name overwrites roleNames[0], which fillRmsSlot also uses for
                // the slot summary. roleNames must already be loaded by loadStaticData.
                GameData.roleNames[0] = dataInputStream.readUTF();
                openRecordStore.closeRecordStore();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreFullException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreException ex) {
                ex.printStackTrace();
                return false;
            }
            // Every successful read sets loadedGame, except a read of the win record.
            if (!recordName.equals(GameData.winSaveName)) {
                GameData.loadedGame = true;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Rebuilds the whole save slot from scratch. The byte layout must match readRecordStore field
     * for field, because the reader has no tags or version check to recover from a shift. Slot 0,
     * 1 or 2 picks the record name, and any other value writes to slot one. updateRoleDatas runs
     * first so each party member's current stats, skills and equipment are in roleDatas before
     * they are serialized.
     */
    public static boolean saveProgress(final byte b) {
        updateRoleDatas(GameData.roles);
        RecordStore openRecordStore = null;
        String s = GameData.slot1Name;
        switch (b) {
            case 0: {
                s = GameData.slot1Name;
                break;
            }
            case 1: {
                s = GameData.slot2Name;
                break;
            }
            case 2: {
                s = GameData.slot3Name;
                break;
            }
        }
        // Opening with create, closing, deleting and reopening leaves an empty store. After
        // addRecord the store then holds exactly one record, which is the one readRecordStore
        // takes first.
        try {
            openRecordStore = RecordStore.openRecordStore(s, true);
            openRecordStore.closeRecordStore();
            RecordStore.deleteRecordStore(s);
            openRecordStore = RecordStore.openRecordStore(s, true);
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (openRecordStore == null) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeByte(GameData.saveVersion);
            dataOutputStream.writeByte(GameData.difficulty);
            dataOutputStream.writeByte(GlobalSettings.playMusic ? 1 : 0);
            final int n = (GameData.extraBytes != null) ? GameData.extraBytes.length : 0;
            dataOutputStream.writeByte(n);
            if (n > 0) {
                dataOutputStream.write(GameData.extraBytes);
            }
            final int n2 = (GameData.unlockedScenes != null) ? GameData.unlockedScenes.length : 0;
            dataOutputStream.writeByte(n2);
            if (n2 > 0) {
                for (int i = 0; i < n2; ++i) {
                    dataOutputStream.writeShort(GameData.unlockedScenes[i]);
                }
            }
            final int n3 = (GameData.savedFlags != null) ? GameData.savedFlags.length : 0;
            dataOutputStream.writeByte(n3);
            if (n3 > 0) {
                for (int j = 0; j < n3; ++j) {
                    dataOutputStream.writeShort(GameData.savedFlags[j]);
                }
            }
            final int n4 = (GameData.eventIds != null) ? GameData.eventIds.length : 0;
            dataOutputStream.writeByte(n4);
            if (n4 > 0) {
                for (int k = 0; k < n4; ++k) {
                    dataOutputStream.writeShort(GameData.eventIds[k]);
                }
            }
            final int n5 = (GameData.equipTypes != null) ? GameData.equipTypes.length : 0;
            dataOutputStream.writeByte(n5);
            if (n5 > 0) {
                for (int l = 0; l < n5; ++l) {
                    dataOutputStream.writeShort(GameData.equipTypes[l]);
                }
            }
            final int n6 = (GameData.sceneFlags != null) ? GameData.sceneFlags.length : 0;
            dataOutputStream.writeByte(n6);
            if (n6 > 0) {
                for (int n7 = 0; n7 < n6; ++n7) {
                    dataOutputStream.writeShort(GameData.sceneFlags[n7]);
                }
            }
            final int n8 = (GameData.roleFlags != null) ? GameData.roleFlags.length : 0;
            dataOutputStream.writeByte(n8);
            if (n8 > 0) {
                for (int n9 = 0; n9 < n8; ++n9) {
                    dataOutputStream.writeByte(GameData.roleFlags[n9]);
                }
            }
            final int n10 = (GameData.roleStates != null) ? GameData.roleStates.length : 0;
            dataOutputStream.writeByte(n10);
            if (n10 > 0) {
                for (int n11 = 0; n11 < n10; ++n11) {
                    dataOutputStream.writeByte(GameData.roleStates[n11]);
                }
            }
            // partyIds must be non-null here. Its count byte and raw bytes are read back into
            // partyIds.
            dataOutputStream.writeByte(GameData.partyIds.length);
            dataOutputStream.write(GameData.partyIds);
            if (GameData.bagItems != null) {
                dataOutputStream.writeByte(GameData.bagItems.length);
                for (int n12 = 0; n12 < GameData.bagItems.length; ++n12) {
                    dataOutputStream.writeByte(GameData.bagItems[n12][0]);
                    dataOutputStream.writeShort(GameData.bagItems[n12][1]);
                }
            }
            else {
                dataOutputStream.writeByte(0);
            }
            if (GameData.stuffBag != null) {
                dataOutputStream.writeByte(GameData.stuffBag.length);
                for (int n13 = 0; n13 < GameData.stuffBag.length; ++n13) {
                    if (GameData.stuffBag[n13] != null) {
                        dataOutputStream.writeByte(GameData.stuffBag[n13].length);
                        for (int n14 = 0; n14 < GameData.stuffBag[n13].length; ++n14) {
                            dataOutputStream.writeByte(GameData.stuffBag[n13][n14][0]);
                            dataOutputStream.writeByte(GameData.stuffBag[n13][n14][1]);
                        }
                    }
                    else {
                        dataOutputStream.writeByte(0);
                    }
                }
            }
            else {
                dataOutputStream.writeByte(0);
            }
            // Writes exactly eight categories. equipBag must have at least eight entries, and
            // equipBagEntries must hold a Goods wherever the id is positive.
            for (int n15 = 0; n15 < 8; ++n15) {
                final int n16 = (GameData.equipBag[n15] != null) ? GameData.equipBag[n15].length : 0;
                dataOutputStream.writeShort(n16);
                if (n16 > 0) {
                    for (int n17 = 0; n17 < n16; ++n17) {
                        dataOutputStream.writeByte(GameData.equipBag[n15][n17]);
                        if (GameData.equipBag[n15][n17] > 0) {
                            // Per-entry layout for the bag: id, then level byte, then active flag,
                            // then the 27 extra fields only when active. The order of the extra
                            // fields here is the contract with readRecordStore. Role equipment
                            // below uses a different field list, so the two cannot be merged.
                            dataOutputStream.writeByte(GameData.equipBagEntries[n15][n17].level);
                            final boolean active;
                            dataOutputStream.writeBoolean(active = GameData.equipBagEntries[n15][n17].active);
                            if (active) {
                                dataOutputStream.writeByte(GameData.equipBagEntries[n15][n17].enhanceLevel);
                                dataOutputStream.writeByte(GameData.equipBagEntries[n15][n17].useCount);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physAtkBase);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magAtkBase);
                                dataOutputStream.writeByte(GameData.equipBagEntries[n15][n17].usedThisTurn);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physLifeAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magLifeAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magAtkEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magDefEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].dodgeRate);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physAtkAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magAtkAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physDefAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].magDefAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physAtkEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].physDefEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].hpEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].mpEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].basePhysAtk);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].basePhysDef);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].baseMagAtk);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].baseMagDef);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].hpBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].mpBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].weightBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].speedBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[n15][n17].socketCount);
                            }
                        }
                    }
                }
            }
            if (GameData.money < 0) {
                GameData.money = 99999;
            }
            dataOutputStream.writeInt(GameData.money);
            dataOutputStream.writeBoolean(SmsScreen.tutorialDone);
            dataOutputStream.writeBoolean(SmsScreen.netReady);
            dataOutputStream.writeByte((GameData.roleDatas != null) ? GameData.roleDatas.length : 0);
            for (int n18 = 0; GameData.roleDatas != null && n18 < GameData.roleDatas.length; ++n18) {
                dataOutputStream.writeByte(GameData.roleDatas[n18].type);
                dataOutputStream.writeByte(GameData.roleDatas[n18].ids.length);
                for (int n19 = 0; n19 < GameData.roleDatas[n18].ids.length; ++n19) {
                    dataOutputStream.writeInt(GameData.roleDatas[n18].ids[n19]);
                }
                // Slots 31 and 32 go out a second time as shorts after the full int list, because
                // the reader overwrites them from these shorts. Dropping either side shifts every
                // later field.
                dataOutputStream.writeShort(GameData.roleDatas[n18].ids[31]);
                dataOutputStream.writeShort(GameData.roleDatas[n18].ids[32]);
                if (GameData.roleDatas[n18].data != null) {
                    dataOutputStream.writeByte(GameData.roleDatas[n18].data.length);
                    for (int n20 = 0; n20 < GameData.roleDatas[n18].data.length; ++n20) {
                        dataOutputStream.writeByte(GameData.roleDatas[n18].data[n20]);
                        dataOutputStream.writeByte(GameData.roleDatas[n18].items[n20].type);
                        dataOutputStream.writeByte(GameData.roleDatas[n18].items[n20].target);
                        dataOutputStream.writeByte(GameData.roleDatas[n18].items[n20].range);
                        dataOutputStream.writeByte(GameData.roleDatas[n18].items[n20].runOut);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect1);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect2);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect3);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect4);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect5);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect6);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect7);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect8);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect9);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect10);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect11);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect12);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect13);
                        dataOutputStream.writeShort(GameData.roleDatas[n18].items[n20].effect14);
                        dataOutputStream.writeByte(GameData.roleDatas[n18].items[n20].skillType);
                    }
                }
                else {
                    dataOutputStream.writeByte(0);
                }
                if (GameData.roleDatas[n18].extra != null) {
                    dataOutputStream.writeShort(GameData.roleDatas[n18].extra.length);
                    for (int n21 = 0; n21 < GameData.roleDatas[n18].extra.length; ++n21) {
                        final byte b2 = GameData.roleDatas[n18].extra[n21];
                        dataOutputStream.writeByte(b2);
                        if (b2 > 0) {
                            if (GameData.roleDatas[n18].children == null) {
                                System.out.println("roleDatas[i].equip==null");
                            }
                            // Role equipment has its own layout: level, active flag, then its
                            // shorts when active. This is not the bag layout above. children must
                            // have an entry wherever extra holds a positive id.
                            dataOutputStream.writeByte(GameData.roleDatas[n18].children[n21].level);
                            final boolean active2;
                            dataOutputStream.writeBoolean(active2 = GameData.roleDatas[n18].children[n21].active);
                            if (active2) {
                                dataOutputStream.writeByte(GameData.roleDatas[n18].children[n21].enhanceLevel);
                                dataOutputStream.writeByte(GameData.roleDatas[n18].children[n21].useCount);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physAtkBase);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physAtkEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physDefEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].hpEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].mpEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].basePhysAtk);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].basePhysDef);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].baseMagAtk);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].baseMagDef);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].hpBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].mpBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].weightBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].speedBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physAtkMod);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physDefMod);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magAtkMod);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magDefMod);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physAtkExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physDefExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magAtkExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magDefExtra);
                                // Then what a new piece rolls and the forge changes: the magic base, the
                                // sockets and inlays, and the magic and dodge enhancements.
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magAtkBase);
                                dataOutputStream.writeByte(GameData.roleDatas[n18].children[n21].usedThisTurn);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].socketCount);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magAtkEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magDefEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].dodgeRate);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physLifeAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magLifeAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physAtkAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magAtkAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].physDefAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[n18].children[n21].magDefAdd);
                            }
                        }
                    }
                }
                else {
                    dataOutputStream.writeShort(0);
                }
                // Only the current leader's snapshot gets its position refreshed before writing.
                // Other snapshots keep the position stored when they were created or last loaded.
                if (GameData.roleDatas[n18].type == GameData.roles[GameData.currentRoleIndex].roleId) {
                    GameData.roleDatas[n18].width = GameData.roles[GameData.currentRoleIndex].x;
                    GameData.roleDatas[n18].height = GameData.roles[GameData.currentRoleIndex].y;
                    GameData.roleDatas[n18].flags = GameData.roles[GameData.currentRoleIndex].direction;
                }
                dataOutputStream.writeShort(GameData.roleDatas[n18].width);
                dataOutputStream.writeShort(GameData.roleDatas[n18].height);
                dataOutputStream.writeByte(GameData.roleDatas[n18].flags);
                dataOutputStream.writeByte(GameData.roleDatas[n18].state);
            }
            dataOutputStream.writeShort(GameData.liveBackScene);
            dataOutputStream.writeByte(GameData.liveBackPos);
            dataOutputStream.writeBoolean(GameData.dataValid);
            dataOutputStream.writeUTF(GameData.roleNames[0]);
            final byte[] array;
            openRecordStore.addRecord(array = byteArrayOutputStream.toByteArray(), 0, array.length);
            openRecordStore.closeRecordStore();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreNotOpenException ex) {
            // A store closed underneath the write also clears dataValid.
            GameData.dataValid = false;
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Reads the three slot summaries written by writeRmsSlot. It returns false when the store or
     * its record is missing, and the default summaries set in the static block then stay.
     */
    public static boolean loadRmsInfo() {
        RecordStore openRecordStore = null;
        byte[] array = null;
        try {
            RecordEnumeration enumerateRecords;
            if ((enumerateRecords = (openRecordStore = RecordStore.openRecordStore(GameData.saveRecordName, false)).enumerateRecords(null, null, false)).hasNextElement()) {
                array = openRecordStore.getRecord(enumerateRecords.nextRecordId());
            }
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (array != null) {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            try {
                for (int i = 0; i < 3; ++i) {
                    GameData.rmsUsed[i] = dataInputStream.readByte();
                    if (GameData.rmsUsed[i] == 1) {
                        GameData.rmsNames[i] = dataInputStream.readUTF();
                        GameData.rmsLevels[i] = dataInputStream.readShort();
                        GameData.rmsYears[i] = dataInputStream.readShort();
                        GameData.rmsMonths[i] = dataInputStream.readByte();
                        GameData.rmsDays[i] = dataInputStream.readByte();
                        GameData.rmsHours[i] = dataInputStream.readByte();
                        GameData.rmsMinutes[i] = dataInputStream.readByte();
                        GameData.rmsSeconds[i] = dataInputStream.readByte();
                    }
                }
                openRecordStore.closeRecordStore();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreFullException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (RecordStoreException ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Resets the per-game state. Loaded text tables, slot summaries, liveBackScene, liveBackPos
     * and currentRoleIndex are not touched.
     */
    public static void clearGameData() {
        GameData.extraBytes = null;
        GameData.unlockedScenes = null;
        GameData.savedFlags = null;
        GameData.eventIds = null;
        GameData.equipTypes = null;
        GameData.sceneFlags = null;
        GameData.partyIds = null;
        GameData.roles = null;
        GameData.bagItems = null;
        GameData.equipBag = null;
        GameData.money = 0;
        GameData.roleDatas = null;
        GameData.stuffFlags = null;
        GameData.stuffBag = null;
        GameData.roleFlags = null;
        GameData.roleStates = null;
        GameData.equipBagEntries = null;
    }
    
    /**
     * Maps a flat index over the eight bag categories to a pair of category and offset. With
     * lengths 3, 0 and 2, index 4 gives category 2, offset 1. It returns {-1, -1} past the end or
     * when there is no bag. A negative index is only reported and still maps to category 0.
     */
    public static int[] getBagEquipSlot(final int n) {
        if (n < 0) {
            System.out.println("getEquipIdFromBag 物品在物品栏中的序号不能为负数");
        }
        if (GameData.equipBag == null) {
            return new int[] { -1, -1 };
        }
        final int[] array = { 0, 0 };
        byte b;
        if (GameData.equipBag[0] != null) {
            b = (byte)GameData.equipBag[0].length;
        }
        else {
            b = 0;
        }
        byte b2;
        if (GameData.equipBag[1] != null) {
            b2 = (byte)GameData.equipBag[1].length;
        }
        else {
            b2 = 0;
        }
        byte b3;
        if (GameData.equipBag[2] != null) {
            b3 = (byte)GameData.equipBag[2].length;
        }
        else {
            b3 = 0;
        }
        byte b4;
        if (GameData.equipBag[3] != null) {
            b4 = (byte)GameData.equipBag[3].length;
        }
        else {
            b4 = 0;
        }
        byte b5;
        if (GameData.equipBag[4] != null) {
            b5 = (byte)GameData.equipBag[4].length;
        }
        else {
            b5 = 0;
        }
        byte b6;
        if (GameData.equipBag[5] != null) {
            b6 = (byte)GameData.equipBag[5].length;
        }
        else {
            b6 = 0;
        }
        byte b7;
        if (GameData.equipBag[6] != null) {
            b7 = (byte)GameData.equipBag[6].length;
        }
        else {
            b7 = 0;
        }
        byte b8;
        if (GameData.equipBag[7] != null) {
            b8 = (byte)GameData.equipBag[7].length;
        }
        else {
            b8 = 0;
        }
        if (n < b) {
            array[0] = 0;
            array[1] = n;
        }
        else if (n < b + b2) {
            array[0] = 1;
            array[1] = n - b;
        }
        else if (n < b + b2 + b3) {
            array[0] = 2;
            array[1] = n - b - b2;
        }
        else if (n < b + b2 + b3 + b4) {
            array[0] = 3;
            array[1] = n - b - b2 - b3;
        }
        else if (n < b + b2 + b3 + b4 + b5) {
            array[0] = 4;
            array[1] = n - b - b2 - b3 - b4;
        }
        else if (n < b + b2 + b3 + b4 + b5 + b6) {
            array[0] = 5;
            array[1] = n - b - b2 - b3 - b4 - b5;
        }
        else if (n < b + b2 + b3 + b4 + b5 + b6 + b7) {
            array[0] = 6;
            array[1] = n - b - b2 - b3 - b4 - b5 - b6;
        }
        else if (n < b + b2 + b3 + b4 + b5 + b6 + b7 + b8) {
            array[0] = 7;
            array[1] = n - b - b2 - b3 - b4 - b5 - b6 - b7;
        }
        else {
            array[0] = -1;
            array[1] = -1;
            System.out.println("根据装备在物品栏中的排列号来获取装备的id出错！");
        }
        return array;
    }
    
    /**
     * Same flat-index mapping over the four skill categories. stuffBag itself must not be null.
     */
    public static int[] getStuffBagSlot(final int n) {
        if (n < 0) {
            System.out.println("getStuffPosFromStuff 物品在物品栏中的序号不能为负数");
        }
        final int[] array = { 0, 0 };
        byte b;
        if (GameData.stuffBag[0] != null) {
            b = (byte)GameData.stuffBag[0].length;
        }
        else {
            b = 0;
        }
        byte b2;
        if (GameData.stuffBag[1] != null) {
            b2 = (byte)GameData.stuffBag[1].length;
        }
        else {
            b2 = 0;
        }
        byte b3;
        if (GameData.stuffBag[2] != null) {
            b3 = (byte)GameData.stuffBag[2].length;
        }
        else {
            b3 = 0;
        }
        byte b4;
        if (GameData.stuffBag[3] != null) {
            b4 = (byte)GameData.stuffBag[3].length;
        }
        else {
            b4 = 0;
        }
        if (n < b) {
            array[0] = 0;
            array[1] = n;
        }
        else if (n < b + b2) {
            array[0] = 1;
            array[1] = n - b;
        }
        else if (n < b + b2 + b3) {
            array[0] = 2;
            array[1] = n - b - b2;
        }
        else if (n < b + b2 + b3 + b4) {
            array[0] = 3;
            array[1] = n - b - b2 - b3;
        }
        else {
            array[0] = -1;
            array[1] = -1;
        }
        return array;
    }
    
    /**
     * equipBag and equipBagEntries are parallel, so removing at one index must remove at the same
     * index in both.
     */
    public static void removeEquipAt(final int n, final int n2) {
        GameData.equipBag[n] = TextUtil.removeByteAt(GameData.equipBag[n], n2);
        GameData.equipBagEntries[n] = removeEquipEntry(GameData.equipBagEntries[n], n2);
    }
    
    /**
     * Sums every row with the id, so duplicate rows are counted together.
     */
    public static int countItem(final int n) {
        int n2 = 0;
        for (int i = 0; GameData.bagItems != null && i < GameData.bagItems.length; ++i) {
            if (GameData.bagItems[i] != null && GameData.bagItems[i][0] == n) {
                n2 += GameData.bagItems[i][1];
            }
        }
        return n2;
    }
    
    /**
     * Only the upper bound is enforced. A negative amount can take the value below 0.
     */
    private static void healHp(final Player player, final int n) {
        player.stats[3] += n;
        if (player.stats[3] > player.stats[33]) {
            player.stats[3] = player.stats[33];
        }
    }
    
    private static void healMp(final Player player, final int n) {
        player.stats[5] += n;
        if (player.stats[5] > player.stats[34]) {
            player.stats[5] = player.stats[34];
        }
    }
    
    /**
     * Adds a skill only once. frames and items grow together, so index i in both refers to the
     * same skill.
     */
    public static void learnSkill(final Player player, final int n) {
        if (!TextUtil.containsByte(player.frames, n)) {
            player.frames = TextUtil.appendByte(player.frames, n);
            player.items = appendSkill(player.items, new Item(n, player));
        }
    }
    
    /**
     * Only array[0] is affected. Items are recognised by their name string in itemNames, not by
     * id. Nothing happens when the bag holds none of item n.
     */
    public static void useItem(final Player[] array, final int n) {
        boolean b = false;
        final int countItem;
        if ((countItem = countItem(n)) > 0) {
            loadItemData();
            if (GameData.itemNames[n - 1].equals("血清")) {
                // The heal items act only while stats[3] is above 0. When itemRunOut marks the
                // item as consumable, it is still removed even if the check skipped the heal.
                if (array[0].stats[3] > 0) {
                    healHp(array[0], 300);
                }
            }
            else if (GameData.itemNames[n - 1].equals("高级血清")) {
                if (array[0].stats[3] > 0) {
                    healHp(array[0], 1000);
                }
            }
            else if (GameData.itemNames[n - 1].equals("兴奋药")) {
                if (array[0].stats[3] > 0) {
                    healMp(array[0], 200);
                }
            }
            else if (GameData.itemNames[n - 1].equals("特级兴奋药")) {
                if (array[0].stats[3] > 0) {
                    healMp(array[0], 1000);
                }
            }
            else if (GameData.itemNames[n - 1].equals("抗生素")) {
                if (array[0].stats[3] > 0) {
                    healMp(array[0], 2000);
                }
            }
            else if (GameData.itemNames[n - 1].equals("圣水")) {
                if (array[0].stats[3] > 0) {
                    healHp(array[0], 2000);
                    healMp(array[0], 2000);
                }
            }
            else if (GameData.itemNames[n - 1].equals("灵魂容器")) {
                // The entry named "灵魂容器" is the opposite case: it acts only when stats[3] is
                // exactly 0, and then refills slots 3 and 5 to their maxima.
                if (array[0].stats[3] == 0) {
                    array[0].stats[3] = array[0].stats[33];
                    array[0].stats[5] = array[0].stats[34];
                }
            }
            else if (GameData.itemNames[n - 1].equals("回城卷轴")) {
                // A target scene of 0 for the current difficulty blocks the item. Setting b keeps
                // it in the bag.
                if (GameData.comebackTargets[GameData.difficulty - 1][0] > 0) {
                    Screen.returnSlot = GameData.comebackTargets[GameData.difficulty - 1][1];
                    GameCanvas.instance.stageScene.changeScene(GameData.comebackTargets[GameData.difficulty - 1][0]);
                }
                else {
                    b = true;
                    GameCanvas.instance.stageScene.showMessage("当前场景不能使用回城", (short)30);
                }
            }
            else if (GameData.itemTypes[n - 1] == 2) {
                // Type-2 items teach skill id n - 7; for example, item 12 teaches skill 5.
                learnSkill(array[0], n - 7);
                GameCanvas.instance.stageScene.showMessage(new StringBuffer().append("学会技能").append(GameData.itemNames[GameData.bagItems[EquipmentCanvas.bagCursor][0] - 1]).toString(), (short)30);
            }
            // Only items whose itemRunOut entry is 1 are used up, one per call.
            if (GameData.itemRunOut[n - 1] == 1 && !b) {
                System.out.println(new StringBuffer().append("道具").append(n).append("减少1个").toString());
                removeItem(n, 1);
            }
            else {
                System.out.println(new StringBuffer().append("道具").append(n).append("不减少").toString());
            }
        }
    }
    
    /**
     * The category comes from entry n - 1 of the equipName list in equip.bin, counted from 1: a
     * value of 3 puts the id into equipBag[2]. The id and its Goods are appended to the same
     * category so the two bags stay index-aligned. The weight limit of 48 applies as in addItem.
     */
    public static void addEquip(final int n) {
        final byte b = 0;
        final byte b2 = (byte)EquipmentCanvas.countBagEntries();
        if (b2 < b + 48) {
            final int[] intArray = TextUtil.parseIntArray(TextUtil.readFile("/bin/equip.bin"), "equipName:", "end", ",");
            if (GameData.equipBag == null) {
                GameData.equipBag = new byte[8][];
            }
            GameData.equipBag[intArray[n - 1] - 1] = TextUtil.appendByte(GameData.equipBag[intArray[n - 1] - 1], (byte)n);
            if (GameData.equipBagEntries == null) {
                GameData.equipBagEntries = new Goods[8][];
            }
            final Goods goods = new Goods(n, 1);
            GameData.equipBagEntries[intArray[n - 1] - 1] = appendEquip(GameData.equipBagEntries[intArray[n - 1] - 1], goods);
        }
        else {
            GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1", (short)30);
        }
    }
    
    public static boolean hasEvent(final int n) {
        return TextUtil.containsShort(GameData.eventIds, n);
    }
    
    /**
     * Money is halved with integer division, so 5 becomes 2. Slots 3 and 5 of every role with
     * stats are refilled to their maxima.
     */
    public static void resetAfterDefeat() {
        GameData.money /= 2;
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (GameData.roles[i].stats != null) {
                GameData.roles[i].stats[3] = GameData.roles[i].stats[33];
                GameData.roles[i].stats[5] = GameData.roles[i].stats[34];
            }
        }
    }
    
    /**
     * Removes only the first role with that id. roles must not be null.
     */
    public static void removeRoleById(final int n) {
        for (int i = 0; i < GameData.roles.length; ++i) {
            if (GameData.roles[i].roleId == n) {
                removeRole(GameData.roles[i]);
                break;
            }
        }
    }
    
    /**
     * Shifts later roles down over the removed one, then shrinks the array by one. When the player
     * is the last element, nothing shifts and the shrink alone drops it. currentRoleIndex must
     * still be in range afterwards, because the leader's trail is rebuilt at once.
     */
    private static void removeRole(final Player player) {
        boolean b = false;
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (b) {
                if (i < GameData.roles.length - 1) {
                    GameData.roles[i] = GameData.roles[i + 1];
                }
                else {
                    GameData.roles[i] = null;
                }
            }
            else if (GameData.roles[i] == player && i < GameData.roles.length - 1) {
                GameData.roles[i] = GameData.roles[i + 1];
                b = true;
            }
        }
        final Player[] roles;
        System.arraycopy(GameData.roles, 0, roles = new Player[GameData.roles.length - 1], 0, GameData.roles.length - 1);
        GameData.roles = roles;
        GameData.roles[GameData.currentRoleIndex].rebuildTrail();
        player.setDirection(0);
        for (int j = 0; j < GameData.partyIds.length; ++j) {
            if (GameData.partyIds[j] == player.roleId) {
                GameData.partyIds = TextUtil.removeByteAt(GameData.partyIds, j);
                break;
            }
        }
        System.gc();
    }
    
    /**
     * Sums the matching rows in category n / 10. stuffBag must not be null.
     */
    public static int countStuff(final int n) {
        int n2 = 0;
        final byte b = (byte)(n / 10);
        for (int i = 0; GameData.stuffBag[b] != null && i < GameData.stuffBag[b].length; ++i) {
            if (GameData.stuffBag[b][i] != null && GameData.stuffBag[b][i][0] == n) {
                n2 += GameData.stuffBag[b][i][1];
            }
        }
        return n2;
    }
    
    /**
     * True when id n2 is anywhere in the bag, or is already among the masks of the role with id n.
     */
    public static boolean canEquip(final int n, final int n2) {
        for (int i = 0; GameData.equipBag != null && i < GameData.equipBag.length; ++i) {
            for (int j = 0; GameData.equipBag[i] != null && j < GameData.equipBag[i].length; ++j) {
                if (GameData.equipBag[i][j] == n2) {
                    return true;
                }
            }
        }
        for (int k = 0; k < GameData.roles.length; ++k) {
            if (GameData.roles[k].roleId == n && TextUtil.containsByte(GameData.roles[k].masks, n2)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sorts ascending in place and returns the same array; null gives null.
     */
    public static byte[] sortBytes(final byte[] array) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array.length - 1 - i; ++j) {
                if (array[j] > array[j + 1]) {
                    final byte b = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = b;
                }
            }
        }
        return array;
    }
    
    /**
     * Returns null whenever the input holds a single row, whatever n is. It shifts rows inside the
     * input array as well, so callers must use the returned array.
     */
    private static byte[][] removeBagRow(final byte[][] array, final int n) {
        if (array == null || array.length == 1) {
            return null;
        }
        for (int i = n; i < array.length - 1; ++i) {
            array[i] = array[i + 1];
        }
        byte[][] array2;
        System.arraycopy(array, 0, array2 = new byte[array.length - 1][], 0, array.length - 1);
        return array2;
    }
    
    /**
     * Same contract as removeBagRow: a single element gives null, and the input array is shifted
     * in place.
     */
    public static Goods[] removeEquipEntry(final Goods[] array, final int n) {
        if (array == null || array.length == 1) {
            return null;
        }
        for (int i = n; i < array.length - 1; ++i) {
            array[i] = array[i + 1];
        }
        Goods[] array2;
        System.arraycopy(array, 0, array2 = new Goods[array.length - 1], 0, array.length - 1);
        return array2;
    }
    
    /**
     * Returns a new array one longer with the item at the end; null starts a one-element array.
     */
    private static Item[] appendSkill(final Item[] array, final Item item) {
        if (array == null) {
            final Item[] array2;
            (array2 = new Item[1])[0] = item;
            return array2;
        }
        final Item[] array3;
        (array3 = new Item[array.length + 1])[array3.length - 1] = item;
        System.arraycopy(array, 0, array3, 0, array.length);
        return array3;
    }
    
    /**
     * Same as appendSkill, but for Goods.
     */
    public static Goods[] appendEquip(final Goods[] array, final Goods goods) {
        if (array == null) {
            final Goods[] array2;
            (array2 = new Goods[1])[0] = goods;
            return array2;
        }
        final Goods[] array3;
        (array3 = new Goods[array.length + 1])[array3.length - 1] = goods;
        System.arraycopy(array, 0, array3, 0, array.length);
        return array3;
    }
    
    /**
     * Returns -1 for negatives and 1 for 0 to 9; for example, 12345 gives 5.
     */
    public static int digitCount(int n) {
        if (n < 0) {
            return -1;
        }
        if (n < 10) {
            return 1;
        }
        int n2 = 1;
        do {
            n /= 10;
            ++n2;
        } while (n >= 10);
        return n2;
    }
    
    public static void setMode(final byte b) {
        GameData.mode = b;
    }
    
    public static void setSubMode(final byte b) {
        GameData.subMode = b;
    }
    
    /**
     * Rows need at least three columns. A miss returns 0, which looks the same as a stored 0.
     */
    public static byte findBagValue(final byte[][] array, final int n, final int n2) {
        for (int i = 0; array != null && i < array.length; ++i) {
            if (array[i][0] == n && array[i][1] == n2) {
                return array[i][2];
            }
        }
        return 0;
    }
}
