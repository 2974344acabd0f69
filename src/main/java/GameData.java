/*
 * Keeps the game's shared state in static fields and moves it between text resources under /bin,
 * live objects and the record store. Static tables for scenes, roles, items and stuff are parsed
 * on demand. Progress state is the party in roles and partyIds, the item, stuff and equipment
 * bags, money, the flag lists and the per-role snapshots in roleDatas. loadTeam builds a new game
 * from team.bin, while loadProgress reads a slot record and rejoins each saved party id, so that
 * loadRoleData then takes the snapshots the record filled. saveProgress refreshes roleDatas from
 * roles and then writes its fields in exactly the order readRecordStore reads them, so the two
 * methods must change together. A separate summary record for the three slots is written by
 * writeRmsSlot and read by loadRmsInfo.
 */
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
 * Every member is static, so all callers share one copy of this state. The bag helpers keep
 * parallel arrays aligned index for index: equipBag with equipBagEntries, and each player's
 * skillIds with its skills.
 */
public final class GameData {
    /**
     * Starts at 1 and is replaced by the first byte of any record that readRecordStore reads.
     * loadSceneData uses it to build the phase<saveVersion> key.
     */
    public static byte saveVersion;
    /**
     * Phase text of the scene last passed to loadSceneData, or null when that scene had no usable
     * phase key.
     */
    public static String phaseText;
    /**
     * Read from the default key of sn.bin by loadStaticData.
     */
    public static byte defaultScene;
    /**
     * Second byte of a save record. useItem reads comebackTargets row difficulty - 1, so a return
     * scroll needs a value of at least 1.
     */
    public static byte difficulty;
    /**
     * Row scene - 1 of the sceneEnemy table. It is null after loadSceneData returns false.
     */
    public static byte[] sceneEnemies;
    public static byte sceneEnemyCount;
    public static String sceneMusic;
    public static String sceneBattleBack;
    /**
     * Scene name list, filled by the first loadSceneData that gets past the phase lookup and kept
     * after that.
     */
    public static String[] sceneNames;
    /**
     * Last boolean of a save record. loadProgress clears it before reading, readRecordStore
     * restores it from the record, and saveProgress clears it when the store turns out not to be
     * open.
     */
    public static boolean dataValid;
    /**
     * Party sprites in join order. The entry at currentRoleIndex is the leader whose trail
     * syncFollowers places the others on. addRole grows the array by one and removeRole shrinks it
     * by one.
     */
    public static Player[] roles;
    /**
     * Role ids in the party, each listed once through addRole. They are saved as one byte each and
     * replayed by loadProgress through joinRole.
     */
    public static byte[] partyIds;
    /**
     * Rows of {item id, count}. addItem keeps one row per id and caps each count at 999, and the
     * save writes the id as a single byte and the count as a short.
     */
    public static short[][] bagItems;
    /**
     * Eight categories of equipment ids. Row c here and row c of equipBagEntries describe the same
     * pieces at the same indexes, which addEquip, removeEquipAt and the save format all rely on.
     */
    public static byte[][] equipBag;
    public static byte currentRoleIndex;
    /**
     * Trail distance between neighbouring followers, which computeFollowerSpacing turns into trail
     * index steps.
     */
    public static byte followDistance;
    /**
     * Trail index step between followers. It starts at 0, which stacks every follower on trail
     * point 0 until computeFollowerSpacing sets it.
     */
    public static byte followerSpacing;
    /**
     * A negative value is replaced by 99999 both when saving and when loading.
     */
    public static int money;
    /**
     * Goods objects for equipBag, with the same shape and order. An id of 0 or below has no Goods
     * in the save format.
     */
    public static Goods[][] equipBagEntries;
    /**
     * Categories of {id, count} byte rows. addStuff files id n under category n / 10, and addToBag
     * caps each count at 100.
     */
    public static byte[][][] stuffBag;
    /**
     * Stored in the save as a one-byte count followed by the raw bytes. The list fields below use
     * the same count-then-values pattern.
     */
    public static byte[] extraBytes;
    /**
     * Short lists saved in this field order: unlockedScenes, savedFlags, eventIds, equipTypes,
     * sceneFlags, followed by the byte lists roleFlags and roleStates.
     */
    public static short[] unlockedScenes;
    public static short[] savedFlags;
    public static short[] equipTypes;
    public static short[] sceneFlags;
    /**
     * Only cleared by clearGameData. The save format written by saveProgress has no field for it.
     */
    public static short[] stuffFlags;
    public static byte[] roleFlags;
    public static byte[] roleStates;
    /**
     * Ids added by addEvent and tested by hasEvent. They are saved as shorts after savedFlags.
     */
    public static short[] eventIds;
    /**
     * Indexed by roleId - 1. Entry 0 is written at the end of every save and replaced from the
     * record on load, and fillRmsSlot shows it as the slot name.
     */
    public static String[] roleNames;
    /**
     * Face image names, indexed by roleId - 1, copied into each Player by createRole and
     * loadRoleData.
     */
    public static String[] roleFaces;
    public static String[][] roleBodies;
    /**
     * Per-role snapshots keyed by roleId. Their arrays are the same objects as the Player's, so
     * changing a player's stats also changes its snapshot without another copy.
     */
    public static LevelData[] roleDatas;
    /**
     * readRecordStore sets this after reading any record other than winSaveName.
     */
    public static boolean loadedGame;
    /**
     * Battle, victory and defeat music names from the battleMusic section of sn.bin. They stay
     * null until loadStaticData runs.
     */
    public static String inBattleMusic;
    public static String winMusic;
    public static String loseMusic;
    /**
     * Item tables from item.bin, indexed by itemId - 1 and filled together by loadItemData.
     */
    public static String[] itemNames;
    public static byte[] itemTypes;
    public static byte[] itemTargets;
    public static byte[] itemRanges;
    /**
     * An entry of 1 makes useItem remove one unit of that item after use.
     */
    public static byte[] itemRunOut;
    public static byte[] battleItems;
    public static String[] itemNotes;
    public static String itemDefaultAnim;
    public static short[] itemBuyPrices;
    public static short[] itemSellPrices;
    public static String[] itemIcons;
    /**
     * Images for itemIcons, loaded once by loadItemImages and then reused.
     */
    public static Image[] itemImages;
    public static String[] stuffNames;
    public static String[] stuffIcons;
    public static Image[] stuffImages;
    public static short[] stuffSellPrices;
    public static short[] stuffBuyPrices;
    public static String[] stuffNotes;
    public static String[] stuffUseNotes;
    /**
     * One row per difficulty, read at difficulty - 1. Column 0 is the target scene and column 1
     * goes to Screen.returnSlot. A scene of 0 or below makes the return scroll refuse.
     */
    public static byte[][] comebackTargets;
    /**
     * 0 means unset. loadSceneData fills it from sn.bin only while it is 0, and a loaded record
     * overwrites it.
     */
    public static short liveBackScene;
    public static byte liveBackPos;
    public static boolean isSaving;
    /**
     * Name of the record store that holds the three slot summaries, apart from the slot stores
     * themselves.
     */
    public static String saveRecordName;
    /**
     * Record store names for slots 0 to 2. saveProgress maps slot numbers and loadProgress maps
     * labels onto them, and both fall back to slot1Name.
     */
    public static String slot1Name;
    public static String slot2Name;
    public static String slot3Name;
    /**
     * Record name that readRecordStore can read without setting loadedGame.
     */
    public static String winSaveName;
    public static boolean rmsBusy;
    /**
     * Per-slot summary flags. A value of 1 means the summary fields for that slot are present in
     * the saveInfo record.
     */
    public static byte[] rmsUsed;
    /**
     * Summary arrays for the three slots, filled by fillRmsSlot or by loadRmsInfo.
     */
    public static String[] rmsNames;
    public static short[] rmsLevels;
    public static short[] rmsYears;
    public static byte[] rmsMonths;
    public static byte[] rmsDays;
    public static byte[] rmsHours;
    public static byte[] rmsMinutes;
    public static byte[] rmsSeconds;
    /**
     * Scene titles read by loadStaticData from the sceneName section of sn.bin.
     */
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
        // Defaults in place before anything is loaded. A record read by readRecordStore overwrites
        // saveVersion, and loadRmsInfo overwrites the summary arrays.
        GameData.saveVersion = 1;
        GameData.dataValid = false;
        GameData.followDistance = 15;
        // With followDistance 15 and followerSpacing 0, the followers sit on trail point 0 until
        // computeFollowerSpacing is called with the walking speed.
        GameData.followerSpacing = 0;
        GameData.inBattleMusic = null;
        GameData.winMusic = null;
        GameData.loseMusic = null;
        GameData.isSaving = false;
        // The summary store and the three slot stores are separate records, so writing a summary
        // leaves the progress in every slot untouched.
        GameData.saveRecordName = "saveInfo";
        GameData.slot1Name = "fantasyworld1";
        GameData.slot2Name = "fantasyworld2";
        GameData.slot3Name = "fantasyworld3";
        GameData.winSaveName = "fantasyworldWin";
        GameData.rmsBusy = false;
        // All three slots start unused. writeRmsSlot writes only the flag byte for a slot whose
        // flag is not 1, so the initial summary values are never written for it.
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
        // The new party is role 1 only. joinRole creates each sprite, loads its stats, and appends
        // it to roles and partyIds.
        final byte[] teamIds = { 1 };
        // addRole works on roles[currentRoleIndex] for the trail, so the index points at the first
        // slot before any role joins.
        GameData.currentRoleIndex = 0;
        for (int i = 0; i < teamIds.length; ++i) {
            joinRole(teamIds[i]);
        }
        final String file;
        // team.bin is read once and reused for every section. The item rows, separated by =,
        // become {id, count} rows.
        bagItems = TextUtil.parseShortTable(file = TextUtil.readFile("/bin/team.bin"), "item:", "end", "=");
        // Four empty categories, one per case of addStuff. getStuffBagSlot reads all four, so the
        // array has to exist even while empty.
        stuffBag = new byte[4][][];
        equipBag = TextUtil.parseByteRows(file, "bag:", "end", "=");
        for (int i = 0; i < GameData.roles.length; ++i) {
            final Player role;
            // updateRoleStats derives the maxima in slots 33 and 34 first. The copy into current
            // HP and MP in slots 3 and 5 therefore starts every role at full strength.
            updateRoleStats(role = GameData.roles[i]);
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
        // Money and the running task ids come from plain keys of the same file.
        money = TextUtil.parseInt(file, "money");
        taskIds = TextUtil.readShortArray(file, "task");
    }
    
    /**
     * Ids of 0 or below are refused, with a message when debugging. A positive id is appended
     * through TextUtil.extendShorts with no membership check in this method, and hasEvent later
     * tests the list.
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
    
    /**
     * createRole already runs loadRoleData, so addRole loads a second time only when the role has
     * no section and its stats are still null.
     */
    private static void joinRole(final int roleId) {
        addRole(createRole(roleId));
    }
    
    /**
     * Compares references, not role ids, so only the very sprites held in roles count. A null
     * roles gives false.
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
     * changes to the player also change the snapshot. Without a section hasRoleSection is left false
     * with no stats, which keeps it out of getActiveRoles.
     */
    public static void loadRoleData(final Player player) {
        final String section;
        // team.bin is read again on every call. The section text between role<id>: and role<id>end
        // is all the lookups below see.
        if ((section = TextUtil.parseSection(TextUtil.readFile("/bin/team.bin"), new StringBuffer().append("role").append(player.roleId).append(":").toString(), new StringBuffer().append("role").append(player.roleId).append("end").toString())) != null) {
            player.hasRoleSection = true;
            final LevelData roleData;
            // A snapshot exists for a role loaded earlier or one that came from a save record.
            // This is how loaded progress overrides the starting values in the text.
            if ((roleData = findRoleData(player.roleId)) != null) {
                if (GlobalSettings.debug) {
                    System.out.println(new StringBuffer().append("角色").append(player.roleId).append("从内存数据里获得").toString());
                }
                player.stats = roleData.stats;
                player.skillIds = roleData.skillIds;
                player.skills = roleData.skills;
                player.equipIds = roleData.equipIds;
                player.equipment = roleData.equipment;
                // allowedEquipTypes is always taken from the text, even when everything else comes
                // from the snapshot.
                player.allowedEquipTypes = TextUtil.parseByteList(section, "equipTypes");
                // The level is set from the id alone on both paths. Role 1 gets 1 and every other
                // role gets 2, whatever the stats hold.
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
                // Text path. baseInfo fills the front of a stats array of Player.statSlots slots,
                // and the remaining slots stay 0. A baseInfo longer than statSlots makes arraycopy
                // throw IndexOutOfBoundsException.
                final int[] baseInfo = TextUtil.parseIntArray(section, "baseInfo:", "end", "=");
                player.stats = new int[Player.statSlots];
                System.arraycopy(baseInfo, 0, player.stats, 0, baseInfo.length);
                // Skill ids are read first, then buildRoleSkills turns each one into an Item in
                // the same order, keeping skillIds and skills index-aligned.
                player.skillIds = TextUtil.parseBlock(section, "skill:", "end");
                player.skills = buildRoleSkills(player);
                player.equipIds = TextUtil.parseByteArray(section, "equip:", "end", "=");
                // equip and equipRank are parallel lists. buildEquipments returns null when their
                // lengths differ, and the padding below then gives six empty slots.
                final byte[] equipRanks = TextUtil.parseByteArray(section, "equipRank:", "end", "=");
                player.equipment = buildEquipments(player.equipIds, equipRanks);
                player.allowedEquipTypes = TextUtil.parseByteList(section, "equipTypes");
                if (player.roleId == 1) {
                    player.level = 1;
                }
                else {
                    player.level = 2;
                }
            }
            // every role has six equipment slots
            if (player.equipment == null) {
                player.equipment = new Goods[6];
            }
            else if (player.equipment.length < 6) {
                // A parsed list of four keeps its pieces in slots 0 to 3 and gets null slots 4 and
                // 5. A list longer than six is kept as it is.
                final Goods[] equip = new Goods[6];
                System.arraycopy(player.equipment, 0, equip, 0, player.equipment.length);
                player.equipment = null;
                player.equipment = equip;
            }
            player.faceImageName = GameData.roleFaces[player.roleId - 1];
            // Registers or refreshes the snapshot, so the next load of this role takes the
            // snapshot path and shares these arrays.
            updateRoleDatas(new Player[] { player });
        }
        else {
            // Only the face is set here. Stats stay as they were, null for a fresh Player, which
            // makes addRole call this method again.
            player.faceImageName = GameData.roleFaces[player.roleId - 1];
            player.hasRoleSection = false;
        }
    }
    
    /**
     * Maps the three slot labels to record names. Any other label reads slot1Name.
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
        // The boolean result is not checked. dataValid, cleared above, takes the record's value
        // only when the whole record is read.
        readRecordStore(recordName);
        // Saves hold no tasks: the running ones are team.bin's, as at a new game.
        taskIds = TextUtil.readShortArray(TextUtil.readFile("/bin/team.bin"), "task");
        // partyIds must be non-null here. Each id is rejoined, and loadRoleData takes stats,
        // skills and equipment from the roleDatas snapshots the record filled. roles is appended
        // to, not replaced.
        for (int i = 0; i < GameData.partyIds.length; ++i) {
            joinRole(GameData.partyIds[i]);
        }
    }
    
    public static void addRole(final Player player) {
        // The array grows by one per call and copies the old entries, so roles keeps join order
        // and the new player is always last.
        if (GameData.roles == null) {
            GameData.roles = new Player[1];
        }
        else {
            final Player[] grown = new Player[GameData.roles.length + 1];
            System.arraycopy(GameData.roles, 0, grown, 0, GameData.roles.length);
            GameData.roles = grown;
        }
        GameData.roles[GameData.roles.length - 1] = player;
        // A player built by createRole already has stats when its section exists, so only a role
        // without stats is loaded here.
        if (player.stats == null) {
            loadRoleData(player);
        }
        player.active = false;
        // syncFollowers reads the leader's trail, so the trail is set up on the first join and
        // rebuilt on later ones before followers are placed.
        if (GameData.roles[GameData.currentRoleIndex].trail == null) {
            GameData.roles[GameData.currentRoleIndex].initTrail();
        }
        else {
            GameData.roles[GameData.currentRoleIndex].rebuildTrail();
        }
        syncFollowers();
        // partyIds gets each id only once. Adding a role whose id is already listed adds a sprite
        // but not a second id.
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
        final String[][] bodyRows;
        // role.bin is read and parsed on every call, and row roleId - 1 of roleBody must exist.
        // The first column is the sprite file name.
        if (!(bodyRows = TextUtil.parseStringRows(TextUtil.readFile("/bin/role.bin"), "roleBody:", "end", "="))[roleId - 1][0].toLowerCase().endsWith(".png") && !bodyRows[roleId - 1][0].toLowerCase().endsWith(".gf")) {
            if (bodyRows[roleId - 1][0].toLowerCase().endsWith(".av")) {
                player.spriteType = 1;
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
        // Direction, id, name, face and spawn flag are set on whichever Player the branch above
        // produced.
        player.setDirection(0);
        // The id passes through a byte, so ids above 127 wrap: 130 becomes -126.
        player.roleId = (short)(byte)roleId;
        player.label = GameData.roleNames[player.roleId - 1];
        player.faceImageName = GameData.roleFaces[player.roleId - 1];
        player.spawnFlag = 1;
        // loadRoleData runs here, so callers get a Player with stats whenever team.bin has its
        // section.
        loadRoleData(player);
        return player;
    }
    
    public static void loadStaticData() {
        final String file;
        // sn.bin supplies the default scene, the scene titles and the battle music section.
        GameData.defaultScene = TextUtil.readByte(file = TextUtil.readFile("/bin/sn.bin"), "default");
        GameData.sceneTitles = TextUtil.parseStringArray(file, "sceneName:", "end", "=");
        final String battleMusic;
        // inbattle, win and lose are keys inside the single battleMusic section parsed here.
        GameData.inBattleMusic = TextUtil.readString(battleMusic = TextUtil.parseSection(file, "battleMusic:", "end"), "inbattle");
        GameData.winMusic = TextUtil.readString(battleMusic, "win");
        GameData.loseMusic = TextUtil.readString(battleMusic, "lose");
        TextUtil.parseInt(battleMusic, "inbattleVolume");
        TextUtil.parseInt(battleMusic, "winVolume");
        TextUtil.parseInt(battleMusic, "loseVolume");
        // Role names, faces and body rows come from role.bin and are indexed later by roleId - 1.
        final String roleFile = TextUtil.readFile("/bin/role.bin");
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
        // Both fields are cleared first, so a false return leaves them null instead of holding the
        // previous scene's values.
        GameData.phaseText = null;
        GameData.sceneEnemies = null;
        final String file;
        final String section;
        // The section runs from scene<n>File to scene<n>FileEnd. For scene 3 with saveVersion 1,
        // the first key tried is phase1 inside scene3File.
        GameData.phaseText = TextUtil.readString(section = TextUtil.parseSection(file = TextUtil.readFile("/bin/sn.bin"), new StringBuffer().append("scene").append(scene).append("File").toString(), new StringBuffer().append("scene").append(scene).append("FileEnd").toString()), new StringBuffer().append("phase").append(GameData.saveVersion).toString());
        if (GameData.phaseText == null) {
            GameData.phaseText = TextUtil.readString(section, "phaseAll");
        }
        if (GameData.phaseText == null) {
            return false;
        }
        TextUtil.parseByteArray(file, "sceneType:", "end", "=");
        // Scene-indexed tables are read at scene - 1: scene 3 reads row 2 of sceneEnemy and entry
        // 2 of sceneEnemyCount, music and battleBack. A scene beyond a table's length throws
        // ArrayIndexOutOfBoundsException.
        GameData.sceneEnemies = TextUtil.parseByteRows(file, "sceneEnemy:", "end", "=")[scene - 1];
        GameData.sceneEnemyCount = TextUtil.parseByteArray(file, "sceneEnemyCount:", "end", "=")[scene - 1];
        TextUtil.parseIntArray(file, "allowFly:", "end", "=");
        GameData.sceneMusic = TextUtil.parseStringArray(file, "music:", "end", "=")[scene - 1];
        GameData.sceneBattleBack = TextUtil.parseStringArray(file, "battleBack:", "end", "=")[scene - 1];
        TextUtil.parseShortTable(file, "sceneOut:", "end", "=");
        // The return point is taken from sn.bin only while it is 0, so a value from a save record
        // survives scene changes.
        if (GameData.liveBackScene == 0) {
            GameData.liveBackScene = TextUtil.parseShort(file, "liveBackScene");
        }
        if (GameData.liveBackPos == 0) {
            GameData.liveBackPos = TextUtil.readByte(file, "liveBackPos");
        }
        // Scene names are read once and kept for every later scene.
        if (GameData.sceneNames == null) {
            GameData.sceneNames = TextUtil.parseStringArray(file, "sceneName:", "end", "=");
        }
        return true;
    }
    
    /**
     * Returns the first snapshot whose roleId matches, or null.
     */
    public static LevelData findRoleData(final int roleId) {
        // A null roleDatas returns null without looping. With duplicate ids the earliest entry
        // wins.
        for (int i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; ++i) {
            if (GameData.roleDatas[i].roleId == roleId) {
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
        // For a positive speed the result is at most followDistance, so it fits the byte field.
        GameData.followerSpacing = (byte)spacing;
    }
    
    // each follower takes a point further back on the leader's trail
    public static void syncFollowers() {
        // Follower k, counted from 0 among non-leader roles, is placed at trail index (k + 1) *
        // followerSpacing. With followerSpacing 4 the first follower takes point 4 and the second point 8. The
        // trail must therefore hold more than followers * followerSpacing points.
        int follower = 0;
        // The leader's trail is fetched before the loop, so roles must be non-null and the leader
        // must already have a trail.
        final short[][] trail = GameData.roles[GameData.currentRoleIndex].trail;
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (i != GameData.currentRoleIndex) {
                // Each trail point is {x, y, direction}, copied to the follower as is.
                GameData.roles[i].x = trail[(follower + 1) * GameData.followerSpacing][0];
                GameData.roles[i].y = trail[(follower + 1) * GameData.followerSpacing][1];
                GameData.roles[i].setDirection(trail[(follower + 1) * GameData.followerSpacing][2]);
                // Frames advance only when GameCanvas.instance exists. Positions are set either
                // way.
                if (GameCanvas.instance != null) {
                    GameData.roles[i].nextFrame(true);
                }
                ++follower;
            }
        }
    }
    
    /**
     * A stack with the same id grows no matter how full the bag is. A new stack is added only
     * while EquipmentCanvas.countBagEntries is below 48. Each id has at most one row.
     * The full-bag path needs GameCanvas.instance to exist.
     */
    public static void addItem(final int itemId, final int amount) {
        final byte firstSlot = 0;
        // The entry limit uses the count from EquipmentCanvas.countBagEntries, not the number of
        // rows in bagItems.
        final byte usedSlots = (byte)EquipmentCanvas.countBagEntries();
        if (GameData.bagItems == null) {
            // With 47 entries counted the first row is created. At 48 the message is shown and the
            // item is dropped.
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
                        // Example: 995 held plus 10 added gives 999, and the other 6 are lost.
                        GameData.bagItems[i][1] = 999;
                    }
                    else {
                        GameData.bagItems[i][1] += amount;
                    }
                    found = 1;
                    break;
                }
            }
            // Only an id with no row needs a free entry. A full bag drops the item after showing
            // the message.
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
     * Byte-row version of addItem used by addStuff. The id and count are stored as bytes, and a
     * stack caps at 100, so 95 plus 10 gives 100.
     */
    private static byte[][] addToBag(byte[][] bag, final int id, final int amount) {
        final byte firstSlot = 0;
        final byte usedSlots = (byte)EquipmentCanvas.countBagEntries();
        // A null category that cannot be created because the bag is full comes back null with no
        // message. The full-bag case below shows one.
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
        // Integer division picks the category, so ids 0 to 9 all go to category 0. Categories
        // outside 0 to 3 match no case.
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
        // Drains matching rows in order until amount is used up. Rows holding 5 and 3 of one id,
        // minus 7, end at 0 and 1. Any amount beyond the total is ignored.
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
        // Runs from the end so that removing row j does not move rows not yet checked. Any row at
        // 0 or below is dropped, whatever its id.
        for (int j = GameData.bagItems.length - 1; j >= 0; --j) {
            if (GameData.bagItems[j][1] <= 0) {
                GameData.bagItems = TextUtil.removeShortRow(GameData.bagItems, j);
            }
        }
    }
    
    /**
     * Drops only the first row with this id, whatever its count. bagItems must be non-null.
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
        // The category comes from stuffId / 10, as in addStuff, so 23 drains category 2.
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
            // Emptied rows are removed from the end. Removing the last remaining row sets the
            // category to null, which later readers treat as empty.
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
     * Runs only while itemNames is null. loadStuffNames sets itemNames as well, so once it has run
     * this method reads nothing and itemTypes, itemIcons and the rest stay as they were.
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
            // The default animation is kept as the raw section text.
            GameData.itemDefaultAnim = TextUtil.parseSection(file, "itemDefaultAni:", "itemDefaultAniEnd");
            GameData.itemNotes = TextUtil.parseStringArray(file, "itemNote:", "end", "=");
            GameData.itemBuyPrices = TextUtil.parseShortArray(file, "itemBuyPrice:", "end", "=");
            GameData.itemSellPrices = TextUtil.parseShortArray(file, "itemSellPrice:", "end", "=");
            GameData.itemIcons = TextUtil.parseStringArray(file, "itemIcon:", "end", "=");
            // The comeback rows feed the return scroll in useItem, one row per difficulty.
            GameData.comebackTargets = TextUtil.parseByteRows(file, "comeback:", "end", "=");
        }
    }
    
    /**
     * Reads the item and stuff names together, guarded by itemNames like loadItemData.
     */
    public static void loadStuffNames() {
        if (GameData.itemNames == null) {
            final String file;
            GameData.itemNames = TextUtil.parseStringArray(file = TextUtil.readFile("/bin/item.bin"), "itemName:", "end", "=");
            GameData.stuffNames = TextUtil.parseStringArray(file, "stuffName:", "end", "=");
        }
    }
    
    /**
     * Makes sure the icon names exist, then loads every icon once. Later calls reuse itemImages.
     * The length and the loop counter are bytes, so up to 127 icons are handled.
     */
    public static void loadItemImages() {
        if (GameData.itemIcons == null) {
            loadItemData();
        }
        if (GameData.itemImages == null) {
            GameData.itemImages = new Image[(byte)GameData.itemIcons.length];
            for (byte i = 0; i < GameData.itemImages.length; ++i) {
                GameData.itemImages[i] = TextUtil.loadImage(GameData.itemIcons[i]);
            }
        }
    }
    
    /**
     * Guarded by stuffNames, which loadStuffNames also sets. After that call, the icons, prices
     * and notes here are not read.
     */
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
     * Same caching scheme as loadItemImages, applied to the stuff icons.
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
     * Mirrors the id rows into Goods rows, one category per row. Every id, 0 included, gets a
     * Goods at level 2, and a null row stays null.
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
     * The Player calc methods produce the values, and this method only stores them and caps
     * current HP and MP. stats needs at least 45 slots, since index 44 is written.
     */
    public static void updateRoleStats(final Player player) {
        player.stats[35] = player.calcStrength();
        player.stats[36] = player.calcAgility();
        player.stats[37] = player.calcStamina();
        player.stats[38] = player.calcIntellect();
        player.stats[39] = player.calcPhysAttack();
        player.stats[40] = player.calcPhysDefense();
        player.stats[33] = player.calcMaxHp();
        player.stats[34] = player.calcMaxMp();
        player.stats[43] = player.calcMagAttack();
        player.stats[44] = player.calcMagDefense();
        // current values 3 and 5 are capped by their maxima 33 and 34
        if (player.stats[3] > player.stats[33]) {
            player.stats[3] = player.stats[33];
        }
        if (player.stats[5] > player.stats[34]) {
            player.stats[5] = player.stats[34];
        }
        player.stats[41] = player.getStatI();
        player.stats[42] = player.calcDodge();
    }
    
    /**
     * Looks only at the first four roles and keeps those with hasRoleSection. It returns null, not an
     * empty array, when none qualify.
     */
    public static Player[] getActiveRoles() {
        final Vector vector = new Vector();
        Player[] active = null;
        // roles must be non-null. Roles beyond index 3 are never returned.
        for (int i = 0; i < 4 && i < GameData.roles.length; ++i) {
            if (GameData.roles[i].hasRoleSection) {
                vector.addElement(GameData.roles[i]);
            }
        }
        if (vector.size() > 0) {
            vector.copyInto(active = new Player[vector.size()]);
        }
        return active;
    }
    
    /**
     * One Item per skill id in skillIds, in the same order; null when skillIds is null.
     */
    private static Item[] buildRoleSkills(final Player player) {
        if (player.skillIds != null) {
            final Item[] skills = new Item[player.skillIds.length];
            for (int i = 0; i < player.skillIds.length; ++i) {
                skills[i] = new Item(player.skillIds[i]);
            }
            return skills;
        }
        return null;
    }
    
    /**
     * Positions match equipIds: ids {3, 0, 5} with ranks {1, 0, 2} give {Goods(3, 1), null,
     * Goods(5, 2)}. equipRanks must be non-null whenever equipIds is.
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
     * Copies each player's arrays, by reference, into the snapshot with the same roleId. A new
     * entry also records x, y and direction. Role ids of 0 or below are never
     * stored.
     */
    public static void updateRoleDatas(final Player[] players) {
        boolean found = false;
        for (int i = 0; players != null && i < players.length; ++i) {
            // An existing snapshot only gets its array references replaced. Its x, y and direction
            // stay as recorded when it was created.
            for (int j = 0; GameData.roleDatas != null && j < GameData.roleDatas.length; ++j) {
                if (GameData.roleDatas[j].roleId == players[i].roleId) {
                    found = true;
                    GameData.roleDatas[j].stats = players[i].stats;
                    GameData.roleDatas[j].skillIds = players[i].skillIds;
                    GameData.roleDatas[j].skills = players[i].skills;
                    GameData.roleDatas[j].equipIds = players[i].equipIds;
                    GameData.roleDatas[j].equipment = players[i].equipment;
                    break;
                }
            }
            if (!found && players[i].roleId > 0) {
                // A new snapshot extends roleDatas by one entry at the end.
                if (GameData.roleDatas == null) {
                    GameData.roleDatas = new LevelData[1];
                }
                else {
                    final LevelData[] grown = new LevelData[GameData.roleDatas.length + 1];
                    System.arraycopy(GameData.roleDatas, 0, grown, 0, GameData.roleDatas.length);
                    GameData.roleDatas = grown;
                }
                GameData.roleDatas[GameData.roleDatas.length - 1] = new LevelData();
                // The role id is stored as a byte, as in the save record.
                GameData.roleDatas[GameData.roleDatas.length - 1].roleId = (byte)players[i].roleId;
                GameData.roleDatas[GameData.roleDatas.length - 1].stats = players[i].stats;
                GameData.roleDatas[GameData.roleDatas.length - 1].skillIds = players[i].skillIds;
                GameData.roleDatas[GameData.roleDatas.length - 1].skills = players[i].skills;
                GameData.roleDatas[GameData.roleDatas.length - 1].equipIds = players[i].equipIds;
                GameData.roleDatas[GameData.roleDatas.length - 1].equipment = players[i].equipment;
                GameData.roleDatas[GameData.roleDatas.length - 1].x = players[i].x;
                GameData.roleDatas[GameData.roleDatas.length - 1].y = players[i].y;
                GameData.roleDatas[GameData.roleDatas.length - 1].direction = players[i].direction;
            }
        }
    }
    
    /**
     * Fills the in-memory summary for one slot: the name from roleNames[0], the level from
     * stats[0] of the current leader, and the time from a calendar in the GMT+8 zone. slot must be
     * 0, 1 or 2.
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
        // Calendar.MONTH counts from 0, so January is stored as 1.
        GameData.rmsMonths[slot] = (byte)(month + 1);
        GameData.rmsDays[slot] = (byte)day;
        GameData.rmsHours[slot] = (byte)hour;
        GameData.rmsMinutes[slot] = (byte)minute;
        GameData.rmsSeconds[slot] = (byte)second;
        System.out.println(new StringBuffer().append("names[rmsNum]=").append(GameData.rmsNames[slot]).toString());
        System.out.println(new StringBuffer().append("levels[rmsNum]=").append(GameData.rmsLevels[slot]).toString());
        System.out.println(new StringBuffer().append("生成时间=").append(GameData.rmsYears[slot]).append("/").append(GameData.rmsMonths[slot]).append("/").append(GameData.rmsDays[slot]).append(" ").append(GameData.rmsHours[slot]).append(":").append(GameData.rmsMinutes[slot]).append(":").append(GameData.rmsSeconds[slot]).toString());
    }
    
    public static boolean writeRmsSlot(final byte slot) {
        // The summary is updated in memory first, so it changes even when writing fails.
        fillRmsSlot(slot);
        RecordStore store = null;
        try {
            // Opening with create, then closing, deleting and opening again, leaves the store
            // holding only the record added below.
            store = RecordStore.openRecordStore(GameData.saveRecordName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(GameData.saveRecordName);
            store = RecordStore.openRecordStore(GameData.saveRecordName, true);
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
        // A store that could not be reopened ends the call with false.
        if (store == null) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            // Layout per slot: a flag byte, then only for flag 1 a UTF name, the level and year as
            // shorts, and month, day, hour, minute and second as bytes. loadRmsInfo reads the same
            // order.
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
            store.addRecord(record = byteArrayOutputStream.toByteArray(), 0, record.length);
            store.closeRecordStore();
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
     * Opens without creating, so a missing slot raises RecordStoreNotFoundException, which is
     * printed, and the method returns false. Only the first record of the enumeration is read.
     */
    private static boolean readRecordStore(final String recordName) {
        RecordStore store = null;
        byte[] record = null;
        try {
            RecordEnumeration records;
            if ((records = (store = RecordStore.openRecordStore(recordName, false)).enumerateRecords(null, null, false)).hasNextElement()) {
                record = store.getRecord(records.nextRecordId());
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
                // The field order must match saveProgress exactly. A single field read out of
                // order shifts every later one.
                GameData.saveVersion = dataInputStream.readByte();
                GameData.difficulty = dataInputStream.readByte();
                GlobalSettings.playMusic = (dataInputStream.readByte() == 1);
                byte extraCount;
                // Each list is a signed count byte followed by that many values. A count of 0
                // reads nothing and leaves the field as it was, so a list round-trips only with at
                // most 127 entries.
                if ((extraCount = dataInputStream.readByte()) > 0) {
                    GameData.extraBytes = new byte[extraCount];
                    for (int i = 0; i < extraCount; ++i) {
                        GameData.extraBytes[i] = dataInputStream.readByte();
                    }
                }
                byte unlockedCount;
                if ((unlockedCount = dataInputStream.readByte()) > 0) {
                    GameData.unlockedScenes = new short[unlockedCount];
                    for (int i = 0; i < unlockedCount; ++i) {
                        GameData.unlockedScenes[i] = dataInputStream.readShort();
                    }
                }
                byte savedFlagCount;
                if ((savedFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.savedFlags = new short[savedFlagCount];
                    for (int i = 0; i < savedFlagCount; ++i) {
                        GameData.savedFlags[i] = dataInputStream.readShort();
                    }
                }
                byte eventCount;
                if ((eventCount = dataInputStream.readByte()) > 0) {
                    GameData.eventIds = new short[eventCount];
                    for (int i = 0; i < eventCount; ++i) {
                        GameData.eventIds[i] = dataInputStream.readShort();
                    }
                }
                byte equipTypeCount;
                if ((equipTypeCount = dataInputStream.readByte()) > 0) {
                    GameData.equipTypes = new short[equipTypeCount];
                    for (int i = 0; i < equipTypeCount; ++i) {
                        GameData.equipTypes[i] = dataInputStream.readShort();
                    }
                }
                byte sceneFlagCount;
                if ((sceneFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.sceneFlags = new short[sceneFlagCount];
                    for (int i = 0; i < sceneFlagCount; ++i) {
                        GameData.sceneFlags[i] = dataInputStream.readShort();
                    }
                }
                byte roleFlagCount;
                if ((roleFlagCount = dataInputStream.readByte()) > 0) {
                    GameData.roleFlags = new byte[roleFlagCount];
                    for (int i = 0; i < roleFlagCount; ++i) {
                        GameData.roleFlags[i] = dataInputStream.readByte();
                    }
                }
                byte roleStateCount;
                if ((roleStateCount = dataInputStream.readByte()) > 0) {
                    GameData.roleStates = new byte[roleStateCount];
                    for (int i = 0; i < roleStateCount; ++i) {
                        GameData.roleStates[i] = dataInputStream.readByte();
                    }
                }
                byte partyCount;
                if ((partyCount = dataInputStream.readByte()) > 0) {
                    GameData.partyIds = new byte[partyCount];
                    for (int i = 0; i < GameData.partyIds.length; ++i) {
                        GameData.partyIds[i] = dataInputStream.readByte();
                    }
                }
                byte bagCount;
                if ((bagCount = dataInputStream.readByte()) > 0) {
                    GameData.bagItems = new short[bagCount][2];
                    for (int i = 0; i < GameData.bagItems.length; ++i) {
                        // Item ids come back as signed bytes, so an id written as 200 returns as
                        // -56.
                        GameData.bagItems[i][0] = dataInputStream.readByte();
                        GameData.bagItems[i][1] = dataInputStream.readShort();
                    }
                }
                byte categoryCount;
                if ((categoryCount = dataInputStream.readByte()) > 0) {
                    // The number of stuff categories comes from the record, which is four for a
                    // bag built by loadTeam.
                    GameData.stuffBag = new byte[categoryCount][][];
                    for (int category = 0; category < categoryCount; ++category) {
                        byte rowCount;
                        if ((rowCount = dataInputStream.readByte()) > 0) {
                            GameData.stuffBag[category] = new byte[rowCount][2];
                            for (int row = 0; row < rowCount; ++row) {
                                GameData.stuffBag[category][row][0] = dataInputStream.readByte();
                                GameData.stuffBag[category][row][1] = dataInputStream.readByte();
                            }
                        }
                    }
                }
                // The equipment bag always gets eight categories, each with a short count.
                GameData.equipBag = new byte[8][];
                GameData.equipBagEntries = new Goods[8][];
                for (int category = 0; category < 8; ++category) {
                    short equipCount;
                    if ((equipCount = dataInputStream.readShort()) > 0) {
                        GameData.equipBag[category] = new byte[equipCount];
                        GameData.equipBagEntries[category] = new Goods[equipCount];
                        for (int entry = 0; entry < equipCount; ++entry) {
                            final byte equipId = dataInputStream.readByte();
                            GameData.equipBag[category][entry] = equipId;
                            // An id of 0 or below has no further bytes, and its Goods slot stays
                            // null.
                            if (equipId > 0) {
                                final byte level = dataInputStream.readByte();
                                GameData.equipBagEntries[category][entry] = new Goods(equipId, level);
                                final boolean active;
                                // The active flag gates the block of enhancement and bonus values,
                                // which is read only for active pieces.
                                GameData.equipBagEntries[category][entry].active = (active = dataInputStream.readBoolean());
                                if (active) {
                                    GameData.equipBagEntries[category][entry].enhanceLevel = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][entry].enhanceAttempts = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][entry].baseValue = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].baseMagicValue = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].inlaidCount = dataInputStream.readByte();
                                    GameData.equipBagEntries[category][entry].physLifeAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].magLifeAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].magAtkEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].magDefEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].dodgeRate = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].physAtkAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].magAtkAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].physDefAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].magDefAdd = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].physAtkEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].physDefEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].hpEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].mpEnhance = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].baseStrength = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].baseAgility = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].baseStamina = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].baseIntellect = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].hpBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].mpBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].weightBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].speedBonus = dataInputStream.readShort();
                                    GameData.equipBagEntries[category][entry].socketCount = dataInputStream.readShort();
                                }
                            }
                        }
                    }
                }
                GameData.money = dataInputStream.readInt();
                // A negative amount becomes 99999, the same rule saveProgress applies before
                // writing.
                if (GameData.money < 0) {
                    GameData.money = 99999;
                }
                SmsScreen.tutorialDone = dataInputStream.readBoolean();
                SmsScreen.netReady = dataInputStream.readBoolean();
                byte roleCount;
                if ((roleCount = dataInputStream.readByte()) > 0) {
                    // The snapshots are rebuilt from the record. loadRoleData later hands their
                    // arrays to the rejoined players.
                    GameData.roleDatas = new LevelData[roleCount];
                    for (int roleIndex = 0; GameData.roleDatas != null && roleIndex < GameData.roleDatas.length; ++roleIndex) {
                        GameData.roleDatas[roleIndex] = new LevelData();
                        GameData.roleDatas[roleIndex].roleId = dataInputStream.readByte();
                        byte statCount;
                        // Each stat arrives as an int. A count of 0 leaves stats null.
                        if ((statCount = dataInputStream.readByte()) > 0) {
                            GameData.roleDatas[roleIndex].stats = new int[statCount];
                            for (int i = 0; i < statCount; ++i) {
                                GameData.roleDatas[roleIndex].stats[i] = dataInputStream.readInt();
                            }
                        }
                        // These two slots were already read as ints in the loop above and are now
                        // overwritten by short copies. Only values in the short range survive a
                        // round trip: 40000 is written as a short and comes back as -25536. This
                        // line also needs stats to hold at least 33 entries.
                        GameData.roleDatas[roleIndex].stats[31] = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].stats[32] = dataInputStream.readShort();
                        byte skillCount;
                        if ((skillCount = dataInputStream.readByte()) > 0) {
                            GameData.roleDatas[roleIndex].skillIds = new byte[skillCount];
                            GameData.roleDatas[roleIndex].skills = new Item[skillCount];
                            for (int i = 0; i < GameData.roleDatas[roleIndex].skillIds.length; ++i) {
                                final byte skillId;
                                // Each skill is rebuilt from its id, and then its type, target,
                                // range, run-out flag, fourteen effects and level are overwritten
                                // from the record.
                                GameData.roleDatas[roleIndex].skillIds[i] = (skillId = dataInputStream.readByte());
                                GameData.roleDatas[roleIndex].skills[i] = new Item(skillId);
                                GameData.roleDatas[roleIndex].skills[i].type = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].skills[i].target = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].skills[i].range = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].skills[i].runOut = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].skills[i].effect1 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect2 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect3 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect4 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect5 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect6 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect7 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect8 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect9 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect10 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect11 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect12 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect13 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].effect14 = dataInputStream.readShort();
                                GameData.roleDatas[roleIndex].skills[i].skillLevel = dataInputStream.readByte();
                            }
                        }
                        short equipCount;
                        // Role equipment uses a short count and its own field order, which matches
                        // the role layout in saveProgress.
                        if ((equipCount = dataInputStream.readShort()) > 0) {
                            GameData.roleDatas[roleIndex].equipIds = new byte[equipCount];
                            GameData.roleDatas[roleIndex].equipment = new Goods[equipCount];
                            for (int entry = 0; entry < GameData.roleDatas[roleIndex].equipIds.length; ++entry) {
                                final byte equipId = dataInputStream.readByte();
                                GameData.roleDatas[roleIndex].equipIds[entry] = equipId;
                                if (equipId > 0) {
                                    final byte level = dataInputStream.readByte();
                                    GameData.roleDatas[roleIndex].equipment[entry] = new Goods(equipId, level);
                                    final boolean active = dataInputStream.readBoolean();
                                    // Levels 1, 2 and 3 all get colour 16777215, which is
                                    // 0xFFFFFF. Any other level prints a message and leaves the
                                    // colour as Goods set it.
                                    switch (level) {
                                        case 1: {
                                            GameData.roleDatas[roleIndex].equipment[entry].color = 16777215;
                                            break;
                                        }
                                        case 2: {
                                            GameData.roleDatas[roleIndex].equipment[entry].color = 16777215;
                                            break;
                                        }
                                        case 3: {
                                            GameData.roleDatas[roleIndex].equipment[entry].color = 16777215;
                                            break;
                                        }
                                        default: {
                                            System.out.println("载入装备颜色时出错");
                                            break;
                                        }
                                    }
                                    GameData.roleDatas[roleIndex].equipment[entry].active = active;
                                    if (active) {
                                        GameData.roleDatas[roleIndex].equipment[entry].enhanceLevel = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].equipment[entry].enhanceAttempts = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseValue = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].physAtkEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].physDefEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].hpEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].mpEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseStrength = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseAgility = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseStamina = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseIntellect = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].hpBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].mpBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].weightBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].speedBonus = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].strengthMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].agilityMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].staminaMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].intellectMod = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].strengthExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].agilityExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].staminaExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].intellectExtra = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].baseMagicValue = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].inlaidCount = dataInputStream.readByte();
                                        GameData.roleDatas[roleIndex].equipment[entry].socketCount = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].magAtkEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].magDefEnhance = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].dodgeRate = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].physLifeAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].magLifeAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].physAtkAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].magAtkAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].physDefAdd = dataInputStream.readShort();
                                        GameData.roleDatas[roleIndex].equipment[entry].magDefAdd = dataInputStream.readShort();
                                    }
                                }
                            }
                        }
                        // Position, direction and state close each snapshot.
                        GameData.roleDatas[roleIndex].x = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].y = dataInputStream.readShort();
                        GameData.roleDatas[roleIndex].direction = dataInputStream.readByte();
                        GameData.roleDatas[roleIndex].state = dataInputStream.readByte();
                    }
                }
                // The return point and dataValid follow the role snapshots. roleNames[0] is then
                // replaced by the saved name, so roleNames must already be loaded.
                GameData.liveBackScene = dataInputStream.readShort();
                GameData.liveBackPos = dataInputStream.readByte();
                GameData.dataValid = dataInputStream.readBoolean();
                GameData.roleNames[0] = dataInputStream.readUTF();
                store.closeRecordStore();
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
            // Reading winSaveName leaves loadedGame as it was.
            if (!recordName.equals(GameData.winSaveName)) {
                GameData.loadedGame = true;
            }
            return true;
        }
        return false;
    }
    
    public static boolean saveProgress(final byte slot) {
        // The snapshots are refreshed from roles first, so they hold the current stats, skills and
        // equipment arrays when written.
        updateRoleDatas(GameData.roles);
        RecordStore store = null;
        String recordName = GameData.slot1Name;
        // Slots 0 to 2 pick their record name. Any other value writes to slot1Name.
        switch (slot) {
            case 0: {
                recordName = GameData.slot1Name;
                break;
            }
            case 1: {
                recordName = GameData.slot2Name;
                break;
            }
            case 2: {
                recordName = GameData.slot3Name;
                break;
            }
        }
        try {
            // Delete and recreate, as in writeRmsSlot, so the slot holds one record afterwards.
            store = RecordStore.openRecordStore(recordName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(recordName);
            store = RecordStore.openRecordStore(recordName, true);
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
        if (store == null) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            // Each field below has a matching read in readRecordStore, in the same order.
            dataOutputStream.writeByte(GameData.saveVersion);
            dataOutputStream.writeByte(GameData.difficulty);
            dataOutputStream.writeByte(GlobalSettings.playMusic ? 1 : 0);
            // A null list is written as count 0, which readRecordStore skips.
            final int extraCount = (GameData.extraBytes != null) ? GameData.extraBytes.length : 0;
            dataOutputStream.writeByte(extraCount);
            if (extraCount > 0) {
                dataOutputStream.write(GameData.extraBytes);
            }
            final int unlockedCount = (GameData.unlockedScenes != null) ? GameData.unlockedScenes.length : 0;
            dataOutputStream.writeByte(unlockedCount);
            if (unlockedCount > 0) {
                for (int i = 0; i < unlockedCount; ++i) {
                    dataOutputStream.writeShort(GameData.unlockedScenes[i]);
                }
            }
            final int savedFlagCount = (GameData.savedFlags != null) ? GameData.savedFlags.length : 0;
            dataOutputStream.writeByte(savedFlagCount);
            if (savedFlagCount > 0) {
                for (int i = 0; i < savedFlagCount; ++i) {
                    dataOutputStream.writeShort(GameData.savedFlags[i]);
                }
            }
            final int eventCount = (GameData.eventIds != null) ? GameData.eventIds.length : 0;
            dataOutputStream.writeByte(eventCount);
            if (eventCount > 0) {
                for (int i = 0; i < eventCount; ++i) {
                    dataOutputStream.writeShort(GameData.eventIds[i]);
                }
            }
            final int equipTypeCount = (GameData.equipTypes != null) ? GameData.equipTypes.length : 0;
            dataOutputStream.writeByte(equipTypeCount);
            if (equipTypeCount > 0) {
                for (int i = 0; i < equipTypeCount; ++i) {
                    dataOutputStream.writeShort(GameData.equipTypes[i]);
                }
            }
            final int sceneFlagCount = (GameData.sceneFlags != null) ? GameData.sceneFlags.length : 0;
            dataOutputStream.writeByte(sceneFlagCount);
            if (sceneFlagCount > 0) {
                for (int i = 0; i < sceneFlagCount; ++i) {
                    dataOutputStream.writeShort(GameData.sceneFlags[i]);
                }
            }
            final int roleFlagCount = (GameData.roleFlags != null) ? GameData.roleFlags.length : 0;
            dataOutputStream.writeByte(roleFlagCount);
            if (roleFlagCount > 0) {
                for (int i = 0; i < roleFlagCount; ++i) {
                    dataOutputStream.writeByte(GameData.roleFlags[i]);
                }
            }
            final int roleStateCount = (GameData.roleStates != null) ? GameData.roleStates.length : 0;
            dataOutputStream.writeByte(roleStateCount);
            if (roleStateCount > 0) {
                for (int i = 0; i < roleStateCount; ++i) {
                    dataOutputStream.writeByte(GameData.roleStates[i]);
                }
            }
            // partyIds must be non-null. Its bytes follow the count directly.
            dataOutputStream.writeByte(GameData.partyIds.length);
            dataOutputStream.write(GameData.partyIds);
            if (GameData.bagItems != null) {
                dataOutputStream.writeByte(GameData.bagItems.length);
                for (int i = 0; i < GameData.bagItems.length; ++i) {
                    // The item id is written as one byte and the count as a short.
                    dataOutputStream.writeByte(GameData.bagItems[i][0]);
                    dataOutputStream.writeShort(GameData.bagItems[i][1]);
                }
            }
            else {
                dataOutputStream.writeByte(0);
            }
            // Each category gets a count byte. A null category is written as 0 and comes back
            // null.
            if (GameData.stuffBag != null) {
                dataOutputStream.writeByte(GameData.stuffBag.length);
                for (int category = 0; category < GameData.stuffBag.length; ++category) {
                    if (GameData.stuffBag[category] != null) {
                        dataOutputStream.writeByte(GameData.stuffBag[category].length);
                        for (int row = 0; row < GameData.stuffBag[category].length; ++row) {
                            dataOutputStream.writeByte(GameData.stuffBag[category][row][0]);
                            dataOutputStream.writeByte(GameData.stuffBag[category][row][1]);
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
            // equipBag must be non-null with eight categories, and equipBagEntries needs a Goods
            // wherever the id is positive.
            for (int category = 0; category < 8; ++category) {
                final int equipCount = (GameData.equipBag[category] != null) ? GameData.equipBag[category].length : 0;
                dataOutputStream.writeShort(equipCount);
                if (equipCount > 0) {
                    for (int entry = 0; entry < equipCount; ++entry) {
                        dataOutputStream.writeByte(GameData.equipBag[category][entry]);
                        if (GameData.equipBag[category][entry] > 0) {
                            dataOutputStream.writeByte(GameData.equipBagEntries[category][entry].level);
                            final boolean active;
                            dataOutputStream.writeBoolean(active = GameData.equipBagEntries[category][entry].active);
                            if (active) {
                                dataOutputStream.writeByte(GameData.equipBagEntries[category][entry].enhanceLevel);
                                dataOutputStream.writeByte(GameData.equipBagEntries[category][entry].enhanceAttempts);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseValue);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseMagicValue);
                                dataOutputStream.writeByte(GameData.equipBagEntries[category][entry].inlaidCount);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].physLifeAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].magLifeAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].magAtkEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].magDefEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].dodgeRate);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].physAtkAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].magAtkAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].physDefAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].magDefAdd);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].physAtkEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].physDefEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].hpEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].mpEnhance);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseStrength);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseAgility);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseStamina);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].baseIntellect);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].hpBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].mpBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].weightBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].speedBonus);
                                dataOutputStream.writeShort(GameData.equipBagEntries[category][entry].socketCount);
                            }
                        }
                    }
                }
            }
            // The negative-money rule changes the live value too, not only the written one.
            if (GameData.money < 0) {
                GameData.money = 99999;
            }
            dataOutputStream.writeInt(GameData.money);
            dataOutputStream.writeBoolean(SmsScreen.tutorialDone);
            dataOutputStream.writeBoolean(SmsScreen.netReady);
            // Writes one snapshot per role that updateRoleDatas has seen, including roles that
            // removeRole has since taken out of the party.
            dataOutputStream.writeByte((GameData.roleDatas != null) ? GameData.roleDatas.length : 0);
            for (int roleIndex = 0; GameData.roleDatas != null && roleIndex < GameData.roleDatas.length; ++roleIndex) {
                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].roleId);
                // stats must be non-null. Its length goes in a byte and each value as an int,
                // followed by slots 31 and 32 again as shorts.
                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].stats.length);
                for (int i = 0; i < GameData.roleDatas[roleIndex].stats.length; ++i) {
                    dataOutputStream.writeInt(GameData.roleDatas[roleIndex].stats[i]);
                }
                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].stats[31]);
                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].stats[32]);
                // skills needs an Item at every index of skillIds. A null skill list is written as
                // count 0.
                if (GameData.roleDatas[roleIndex].skillIds != null) {
                    dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skillIds.length);
                    for (int i = 0; i < GameData.roleDatas[roleIndex].skillIds.length; ++i) {
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skillIds[i]);
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skills[i].type);
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skills[i].target);
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skills[i].range);
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skills[i].runOut);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect1);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect2);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect3);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect4);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect5);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect6);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect7);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect8);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect9);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect10);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect11);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect12);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect13);
                        dataOutputStream.writeShort(GameData.roleDatas[roleIndex].skills[i].effect14);
                        dataOutputStream.writeByte(GameData.roleDatas[roleIndex].skills[i].skillLevel);
                    }
                }
                else {
                    dataOutputStream.writeByte(0);
                }
                // A null equipment list is written as a short 0.
                if (GameData.roleDatas[roleIndex].equipIds != null) {
                    dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipIds.length);
                    for (int entry = 0; entry < GameData.roleDatas[roleIndex].equipIds.length; ++entry) {
                        final byte equipId = GameData.roleDatas[roleIndex].equipIds[entry];
                        dataOutputStream.writeByte(equipId);
                        if (equipId > 0) {
                            if (GameData.roleDatas[roleIndex].equipment == null) {
                                System.out.println("roleDatas[i].equip==null");
                            }
                            // Role equipment has its own layout: level, active flag, then its
                            // shorts when active. This is not the bag layout above. equipment must
                            // have an entry wherever equipIds holds a positive id.
                            dataOutputStream.writeByte(GameData.roleDatas[roleIndex].equipment[entry].level);
                            final boolean active;
                            dataOutputStream.writeBoolean(active = GameData.roleDatas[roleIndex].equipment[entry].active);
                            if (active) {
                                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].equipment[entry].enhanceLevel);
                                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].equipment[entry].enhanceAttempts);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseValue);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].physAtkEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].physDefEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].hpEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].mpEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseStrength);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseAgility);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseStamina);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseIntellect);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].hpBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].mpBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].weightBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].speedBonus);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].strengthMod);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].agilityMod);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].staminaMod);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].intellectMod);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].strengthExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].agilityExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].staminaExtra);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].intellectExtra);
                                // Then what a new piece rolls and the forge changes: the magic base, the
                                // sockets and inlays, and the magic and dodge enhancements.
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].baseMagicValue);
                                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].equipment[entry].inlaidCount);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].socketCount);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].magAtkEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].magDefEnhance);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].dodgeRate);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].physLifeAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].magLifeAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].physAtkAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].magAtkAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].physDefAdd);
                                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].equipment[entry].magDefAdd);
                            }
                        }
                    }
                }
                else {
                    dataOutputStream.writeShort(0);
                }
                // The leader's live position replaces its snapshot position before writing. The
                // other snapshots keep the x, y and direction recorded when they were created.
                if (GameData.roleDatas[roleIndex].roleId == GameData.roles[GameData.currentRoleIndex].roleId) {
                    GameData.roleDatas[roleIndex].x = GameData.roles[GameData.currentRoleIndex].x;
                    GameData.roleDatas[roleIndex].y = GameData.roles[GameData.currentRoleIndex].y;
                    GameData.roleDatas[roleIndex].direction = GameData.roles[GameData.currentRoleIndex].direction;
                }
                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].x);
                dataOutputStream.writeShort(GameData.roleDatas[roleIndex].y);
                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].direction);
                dataOutputStream.writeByte(GameData.roleDatas[roleIndex].state);
            }
            // The record ends with the return point, dataValid and the name from roleNames[0].
            dataOutputStream.writeShort(GameData.liveBackScene);
            dataOutputStream.writeByte(GameData.liveBackPos);
            dataOutputStream.writeBoolean(GameData.dataValid);
            dataOutputStream.writeUTF(GameData.roleNames[0]);
            final byte[] record;
            store.addRecord(record = byteArrayOutputStream.toByteArray(), 0, record.length);
            store.closeRecordStore();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreNotOpenException ex) {
            // Only a store that is not open clears dataValid. The other failures leave it
            // unchanged.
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
     * Reads the summary record written by writeRmsSlot into the rms arrays and returns true.
     * Without the store or a record it returns false and the arrays keep their values. A slot
     * whose flag is not 1 keeps its earlier summary fields.
     */
    public static boolean loadRmsInfo() {
        RecordStore store = null;
        byte[] record = null;
        try {
            RecordEnumeration records;
            if ((records = (store = RecordStore.openRecordStore(GameData.saveRecordName, false)).enumerateRecords(null, null, false)).hasNextElement()) {
                record = store.getRecord(records.nextRecordId());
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
                store.closeRecordStore();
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
     * Drops progress state but keeps the static tables, roleNames, currentRoleIndex, liveBackScene
     * and liveBackPos. With the return point still set, loadSceneData will not refill it from
     * sn.bin.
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
     * Maps a flat bag index onto {category, index within category} by walking the eight category
     * sizes. Sizes 2, 0 and 3 in the first three categories put index 4 at {2, 2}. An index past
     * the total gives {-1, -1}, as does a null bag.
     */
    public static int[] getBagEquipSlot(final int index) {
        // A negative index only prints a warning. It then passes the first test, so -1 comes back
        // as {0, -1}.
        if (index < 0) {
            System.out.println("getEquipIdFromBag 物品在物品栏中的序号不能为负数");
        }
        if (GameData.equipBag == null) {
            return new int[] { -1, -1 };
        }
        final int[] position = { 0, 0 };
        byte size0;
        if (GameData.equipBag[0] != null) {
            size0 = (byte)GameData.equipBag[0].length;
        }
        else {
            size0 = 0;
        }
        byte size1;
        if (GameData.equipBag[1] != null) {
            size1 = (byte)GameData.equipBag[1].length;
        }
        else {
            size1 = 0;
        }
        byte size2;
        if (GameData.equipBag[2] != null) {
            size2 = (byte)GameData.equipBag[2].length;
        }
        else {
            size2 = 0;
        }
        byte size3;
        if (GameData.equipBag[3] != null) {
            size3 = (byte)GameData.equipBag[3].length;
        }
        else {
            size3 = 0;
        }
        byte size4;
        if (GameData.equipBag[4] != null) {
            size4 = (byte)GameData.equipBag[4].length;
        }
        else {
            size4 = 0;
        }
        byte size5;
        if (GameData.equipBag[5] != null) {
            size5 = (byte)GameData.equipBag[5].length;
        }
        else {
            size5 = 0;
        }
        byte size6;
        if (GameData.equipBag[6] != null) {
            size6 = (byte)GameData.equipBag[6].length;
        }
        else {
            size6 = 0;
        }
        byte size7;
        if (GameData.equipBag[7] != null) {
            size7 = (byte)GameData.equipBag[7].length;
        }
        else {
            size7 = 0;
        }
        if (index < size0) {
            position[0] = 0;
            position[1] = index;
        }
        else if (index < size0 + size1) {
            position[0] = 1;
            position[1] = index - size0;
        }
        else if (index < size0 + size1 + size2) {
            position[0] = 2;
            position[1] = index - size0 - size1;
        }
        else if (index < size0 + size1 + size2 + size3) {
            position[0] = 3;
            position[1] = index - size0 - size1 - size2;
        }
        else if (index < size0 + size1 + size2 + size3 + size4) {
            position[0] = 4;
            position[1] = index - size0 - size1 - size2 - size3;
        }
        else if (index < size0 + size1 + size2 + size3 + size4 + size5) {
            position[0] = 5;
            position[1] = index - size0 - size1 - size2 - size3 - size4;
        }
        else if (index < size0 + size1 + size2 + size3 + size4 + size5 + size6) {
            position[0] = 6;
            position[1] = index - size0 - size1 - size2 - size3 - size4 - size5;
        }
        else if (index < size0 + size1 + size2 + size3 + size4 + size5 + size6 + size7) {
            position[0] = 7;
            position[1] = index - size0 - size1 - size2 - size3 - size4 - size5 - size6;
        }
        else {
            position[0] = -1;
            position[1] = -1;
            System.out.println("根据装备在物品栏中的排列号来获取装备的id出错！");
        }
        return position;
    }
    
    /**
     * Same flat-index mapping over the four skill categories. stuffBag itself must not be null.
     */
    public static int[] getStuffBagSlot(final int index) {
        if (index < 0) {
            System.out.println("getStuffPosFromStuff 物品在物品栏中的序号不能为负数");
        }
        // Sizes 1, 2, 0 and 4 put index 3 at {3, 0}. An index past the total gives {-1, -1}.
        final int[] position = { 0, 0 };
        byte size0;
        if (GameData.stuffBag[0] != null) {
            size0 = (byte)GameData.stuffBag[0].length;
        }
        else {
            size0 = 0;
        }
        byte size1;
        if (GameData.stuffBag[1] != null) {
            size1 = (byte)GameData.stuffBag[1].length;
        }
        else {
            size1 = 0;
        }
        byte size2;
        if (GameData.stuffBag[2] != null) {
            size2 = (byte)GameData.stuffBag[2].length;
        }
        else {
            size2 = 0;
        }
        byte size3;
        if (GameData.stuffBag[3] != null) {
            size3 = (byte)GameData.stuffBag[3].length;
        }
        else {
            size3 = 0;
        }
        if (index < size0) {
            position[0] = 0;
            position[1] = index;
        }
        else if (index < size0 + size1) {
            position[0] = 1;
            position[1] = index - size0;
        }
        else if (index < size0 + size1 + size2) {
            position[0] = 2;
            position[1] = index - size0 - size1;
        }
        else if (index < size0 + size1 + size2 + size3) {
            position[0] = 3;
            position[1] = index - size0 - size1 - size2;
        }
        else {
            position[0] = -1;
            position[1] = -1;
        }
        return position;
    }
    
    /**
     * Removes the same index from the id row and the Goods row so the two stay aligned. Removing
     * the only piece of a category leaves the Goods row null.
     */
    public static void removeEquipAt(final int category, final int index) {
        GameData.equipBag[category] = TextUtil.removeByteAt(GameData.equipBag[category], index);
        GameData.equipBagEntries[category] = removeEquipEntry(GameData.equipBagEntries[category], index);
    }
    
    /**
     * Sums every matching row, so the total is still right if an id has more than one row. A null
     * bag gives 0.
     */
    public static int countItem(final int itemId) {
        int total = 0;
        for (int i = 0; GameData.bagItems != null && i < GameData.bagItems.length; ++i) {
            if (GameData.bagItems[i] != null && GameData.bagItems[i][0] == itemId) {
                total += GameData.bagItems[i][1];
            }
        }
        return total;
    }
    
    /**
     * Adds the amount and caps the result at the maximum in slot 33: 250 of 400 plus 300 gives
     * 400. No lower bound is applied.
     */
    private static void healHp(final Player player, final int amount) {
        player.stats[3] += amount;
        if (player.stats[3] > player.stats[33]) {
            player.stats[3] = player.stats[33];
        }
    }
    
    /**
     * Same rule for MP, capped by the maximum in slot 34.
     */
    private static void healMp(final Player player, final int amount) {
        player.stats[5] += amount;
        if (player.stats[5] > player.stats[34]) {
            player.stats[5] = player.stats[34];
        }
    }
    
    /**
     * Adds a skill only once. skillIds and skills grow together, so index i in both refers to the
     * same skill.
     */
    public static void learnSkill(final Player player, final int skillId) {
        if (!TextUtil.containsByte(player.skillIds, skillId)) {
            player.skillIds = TextUtil.appendByte(player.skillIds, skillId);
            // The Item is built with the player as well as the id, unlike buildRoleSkills, which
            // builds from the id alone.
            player.skills = appendSkill(player.skills, new Item(skillId, player));
        }
    }
    
    /**
     * Only players[0] is affected. Items are recognised by their name string in itemNames, not by
     * id. Nothing happens when the bag holds none of item itemId.
     */
    public static void useItem(final Player[] players, final int itemId) {
        boolean keepItem = false;
        final int count;
        // Nothing is used unless the bag holds at least one unit.
        if ((count = countItem(itemId)) > 0) {
            loadItemData();
            if (GameData.itemNames[itemId - 1].equals("血清")) {
                // The healing items work only on a living role, one whose HP in slot 3 is above 0.
                if (players[0].stats[3] > 0) {
                    healHp(players[0], 300);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("高级血清")) {
                if (players[0].stats[3] > 0) {
                    healHp(players[0], 1000);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("兴奋药")) {
                if (players[0].stats[3] > 0) {
                    healMp(players[0], 200);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("特级兴奋药")) {
                if (players[0].stats[3] > 0) {
                    healMp(players[0], 1000);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("抗生素")) {
                if (players[0].stats[3] > 0) {
                    healMp(players[0], 2000);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("圣水")) {
                if (players[0].stats[3] > 0) {
                    healHp(players[0], 2000);
                    healMp(players[0], 2000);
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("灵魂容器")) {
                // This item works only at exactly 0 HP and restores HP and MP to their maxima.
                if (players[0].stats[3] == 0) {
                    players[0].stats[3] = players[0].stats[33];
                    players[0].stats[5] = players[0].stats[34];
                }
            }
            else if (GameData.itemNames[itemId - 1].equals("回城卷轴")) {
                // A target scene of 0 for the current difficulty blocks the item. Setting keepItem
                // keeps it in the bag.
                if (GameData.comebackTargets[GameData.difficulty - 1][0] > 0) {
                    Screen.returnSlot = GameData.comebackTargets[GameData.difficulty - 1][1];
                    GameCanvas.instance.stageScene.changeScene(GameData.comebackTargets[GameData.difficulty - 1][0]);
                }
                else {
                    keepItem = true;
                    GameCanvas.instance.stageScene.showMessage("当前场景不能使用回城", (short)30);
                }
            }
            else if (GameData.itemTypes[itemId - 1] == 2) {
                // Type-2 items teach skill id itemId - 7; for example, item 12 teaches skill 5.
                learnSkill(players[0], itemId - 7);
                // The message names the bag row under EquipmentCanvas.bagCursor, so it relies on
                // the cursor resting on the item being used.
                GameCanvas.instance.stageScene.showMessage(new StringBuffer().append("学会技能").append(GameData.itemNames[GameData.bagItems[EquipmentCanvas.bagCursor][0] - 1]).toString(), (short)30);
            }
            // A run-out flag of 1 consumes one unit unless the return scroll was refused.
            // Otherwise the item stays in the bag.
            if (GameData.itemRunOut[itemId - 1] == 1 && !keepItem) {
                System.out.println(new StringBuffer().append("道具").append(itemId).append("减少1个").toString());
                removeItem(itemId, 1);
            }
            else {
                System.out.println(new StringBuffer().append("道具").append(itemId).append("不减少").toString());
            }
        }
    }
    
    /**
     * The category comes from entry equipId - 1 of the equipName list in equip.bin, counted from
     * 1: a value of 3 puts the id into equipBag[2]. The id and its Goods are appended to the same
     * category so the two bags stay index-aligned. The limit of 48 entries applies as in addItem.
     */
    public static void addEquip(final int equipId) {
        final byte firstSlot = 0;
        final byte usedSlots = (byte)EquipmentCanvas.countBagEntries();
        if (usedSlots < firstSlot + 48) {
            // equip.bin is read on every call, and its list is split on commas here, not on =.
            final int[] categories = TextUtil.parseIntArray(TextUtil.readFile("/bin/equip.bin"), "equipName:", "end", ",");
            if (GameData.equipBag == null) {
                GameData.equipBag = new byte[8][];
            }
            GameData.equipBag[categories[equipId - 1] - 1] = TextUtil.appendByte(GameData.equipBag[categories[equipId - 1] - 1], (byte)equipId);
            if (GameData.equipBagEntries == null) {
                GameData.equipBagEntries = new Goods[8][];
            }
            // A new piece starts at level 1, inactive as far as this code sets it.
            final Goods goods = new Goods(equipId, 1);
            GameData.equipBagEntries[categories[equipId - 1] - 1] = appendEquip(GameData.equipBagEntries[categories[equipId - 1] - 1], goods);
        }
        else {
            GameCanvas.instance.stageScene.showMessage("\u80cc\u5305\u5df1\u6ee1", (short)30);
        }
    }
    
    /**
     * True when eventIds contains the id, as TextUtil.containsShort decides.
     */
    public static boolean hasEvent(final int eventId) {
        return TextUtil.containsShort(GameData.eventIds, eventId);
    }
    
    public static void resetAfterDefeat() {
        // Integer division drops the remainder, so 7 becomes 3. Every role with stats then gets
        // full HP and MP.
        GameData.money /= 2;
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (GameData.roles[i].stats != null) {
                GameData.roles[i].stats[3] = GameData.roles[i].stats[33];
                GameData.roles[i].stats[5] = GameData.roles[i].stats[34];
            }
        }
    }
    
    public static void removeRoleById(final int roleId) {
        // Only the first role with this id is removed. roles must be non-null.
        for (int i = 0; i < GameData.roles.length; ++i) {
            if (GameData.roles[i].roleId == roleId) {
                removeRole(GameData.roles[i]);
                break;
            }
        }
    }
    
    private static void removeRole(final Player player) {
        boolean shifting = false;
        // Shifts every role after the match one place left, then copies all but the last slot.
        // Removing B from [A, B, C] gives [A, C, null] and then [A, C]. When the match is last, no
        // shift happens and the copy alone drops it.
        for (int i = 0; GameData.roles != null && i < GameData.roles.length; ++i) {
            if (shifting) {
                if (i < GameData.roles.length - 1) {
                    GameData.roles[i] = GameData.roles[i + 1];
                }
                else {
                    GameData.roles[i] = null;
                }
            }
            else if (GameData.roles[i] == player && i < GameData.roles.length - 1) {
                GameData.roles[i] = GameData.roles[i + 1];
                shifting = true;
            }
        }
        final Player[] shrunk;
        System.arraycopy(GameData.roles, 0, shrunk = new Player[GameData.roles.length - 1], 0, GameData.roles.length - 1);
        GameData.roles = shrunk;
        // currentRoleIndex must still point into the shorter array.
        GameData.roles[GameData.currentRoleIndex].rebuildTrail();
        player.setDirection(0);
        // The first matching party id is removed too, so later saves no longer list the role. Its
        // snapshot in roleDatas stays.
        for (int j = 0; j < GameData.partyIds.length; ++j) {
            if (GameData.partyIds[j] == player.roleId) {
                GameData.partyIds = TextUtil.removeByteAt(GameData.partyIds, j);
                break;
            }
        }
        System.gc();
    }
    
    /**
     * Sums the matching rows in category stuffId / 10. stuffBag must not be null.
     */
    public static int countStuff(final int stuffId) {
        int total = 0;
        final byte category = (byte)(stuffId / 10);
        for (int i = 0; GameData.stuffBag[category] != null && i < GameData.stuffBag[category].length; ++i) {
            if (GameData.stuffBag[category][i] != null && GameData.stuffBag[category][i][0] == stuffId) {
                total += GameData.stuffBag[category][i][1];
            }
        }
        return total;
    }
    
    /**
     * True when equipId is anywhere in the bag, or is already among the equipIds of the role roleId.
     */
    public static boolean canEquip(final int roleId, final int equipId) {
        for (int i = 0; GameData.equipBag != null && i < GameData.equipBag.length; ++i) {
            for (int j = 0; GameData.equipBag[i] != null && j < GameData.equipBag[i].length; ++j) {
                if (GameData.equipBag[i][j] == equipId) {
                    return true;
                }
            }
        }
        for (int k = 0; k < GameData.roles.length; ++k) {
            if (GameData.roles[k].roleId == roleId && TextUtil.containsByte(GameData.roles[k].equipIds, equipId)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bubble sort in place, ascending by signed value, returning the same array: {3, -1, 2}
     * becomes {-1, 2, 3}. A null array gives null.
     */
    public static byte[] sortBytes(final byte[] array) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array.length - 1 - i; ++j) {
                if (array[j] > array[j + 1]) {
                    final byte swap = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = swap;
                }
            }
        }
        return array;
    }
    
    /**
     * Returns null whenever the input holds a single row, whatever the index. It shifts rows in the
     * input array as well, so callers must use the returned array.
     */
    private static byte[][] removeBagRow(final byte[][] rows, final int index) {
        if (rows == null || rows.length == 1) {
            return null;
        }
        for (int i = index; i < rows.length - 1; ++i) {
            rows[i] = rows[i + 1];
        }
        byte[][] shorter;
        System.arraycopy(rows, 0, shorter = new byte[rows.length - 1][], 0, rows.length - 1);
        return shorter;
    }
    
    /**
     * Same rule as removeBagRow: a single entry gives null whatever the index, and the input array
     * is shifted too.
     */
    public static Goods[] removeEquipEntry(final Goods[] entries, final int index) {
        if (entries == null || entries.length == 1) {
            return null;
        }
        for (int i = index; i < entries.length - 1; ++i) {
            entries[i] = entries[i + 1];
        }
        Goods[] shorter;
        System.arraycopy(entries, 0, shorter = new Goods[entries.length - 1], 0, entries.length - 1);
        return shorter;
    }
    
    /**
     * Returns a new array one longer, with item last. A null array gives a one-element array.
     */
    private static Item[] appendSkill(final Item[] skills, final Item item) {
        if (skills == null) {
            final Item[] single;
            (single = new Item[1])[0] = item;
            return single;
        }
        final Item[] grown;
        (grown = new Item[skills.length + 1])[grown.length - 1] = item;
        System.arraycopy(skills, 0, grown, 0, skills.length);
        return grown;
    }
    
    /**
     * Returns a new array one longer, with goods last. A null array gives a one-element array. The
     * caller keeps the result in step with the matching id row.
     */
    public static Goods[] appendEquip(final Goods[] entries, final Goods goods) {
        if (entries == null) {
            final Goods[] single;
            (single = new Goods[1])[0] = goods;
            return single;
        }
        final Goods[] grown;
        (grown = new Goods[entries.length + 1])[grown.length - 1] = goods;
        System.arraycopy(entries, 0, grown, 0, entries.length);
        return grown;
    }
    
    /**
     * Counts decimal digits by dividing by 10. 0 gives 1, 10 gives 2, and 999 gives 3 by way of 99
     * and 9. Negative values give -1.
     */
    public static int digitCount(int value) {
        if (value < 0) {
            return -1;
        }
        if (value < 10) {
            return 1;
        }
        int digits = 1;
        do {
            value /= 10;
            ++digits;
        } while (value >= 10);
        return digits;
    }
    
    public static void setMode(final byte mode) {
        GameData.mode = mode;
    }
    
    public static void setSubMode(final byte subMode) {
        GameData.subMode = subMode;
    }
    
    /**
     * Finds the first row whose column 0 equals key and whose column 1 equals subKey, and returns
     * its column 2: rows {{1, 2, 9}} with key 1 and subKey 2 give 9. No match returns 0, the same
     * as a stored 0, and each row needs three columns.
     */
    public static byte findBagValue(final byte[][] rows, final int key, final int subKey) {
        for (int i = 0; rows != null && i < rows.length; ++i) {
            if (rows[i][0] == key && rows[i][1] == subKey) {
                return rows[i][2];
            }
        }
        return 0;
    }
}
