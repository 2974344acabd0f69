import static org.junit.Assert.*;

import static java.util.Arrays.copyOf;

import org.junit.Before;
import org.junit.Test;

/**
 * The text reader rules (exact keys, absent keys, sections, rows, UTF-8 keys), each seen through
 * the game's own loaders reading the files shipped in src/main/resources/bin.
 */
public class DataLoadingTest {

    @Before
    public void boot() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        GameData.clearGameData();
    }

    @Test
    public void configKeysAreExactAndAbsentKeysReadAsNothing() {
        GlobalSettings.crack = new String[] { "stale" };
        GlobalSettings.musicVolume = 0;
        GlobalSettings.loadSettings();
        GameConfig.loadConfig("/bin/config.bin");
        // "mode=0" is the last line; "modelNo=6630" and "model=E6" come first and start with "mode".
        assertEquals(0, GameConfig.mode);
        assertEquals("E6", GlobalSettings.model);
        assertEquals("6630", GlobalSettings.modelNo);
        assertArrayEquals(new String[] { "/tp/logo.png" }, GameConfig.logoImages);
        assertEquals(30, GameConfig.logoTime);
        assertEquals(80, GlobalSettings.musicVolume);
        assertArrayEquals(new short[] { 176, 220 }, GlobalSettings.screenSize);
        assertEquals(3, GlobalSettings.rmsCount);
        assertEquals("10660000", GameConfig.smsPhoneNum);
        assertEquals("BUY", GameConfig.getSmsCommand(1));
        // Booleans: "true" is true, "false" is false; values lose the line's trailing "\r".
        assertTrue(GlobalSettings.useStart);
        assertFalse(GlobalSettings.debug);
        assertFalse(GlobalSettings.cutImg);
        // A key config.bin lacks: a list reads as null.
        assertNull(GlobalSettings.crack);
        // keyset.bin holds none of loadConfig's keys: numbers read as 0, strings and lists as null.
        GameConfig.loadConfig("/bin/keyset.bin");
        assertEquals(0, GameConfig.logoTime);
        assertNull(GameConfig.logoImages);
        assertNull(GameConfig.smsCommands);
        assertNull(GameConfig.smsPhoneNum);
    }

    @Test
    public void keysetUtf8KeysAndTheNumberSectionRows() {
        KeyMapper.KEY_1 = KeyMapper.KEY_6 = KeyMapper.KEY_2 = KeyMapper.KEY_5 = KeyMapper.KEY_8 = 9;
        KeyMapper.KEY_SOFT_LEFT = KeyMapper.KEY_SOFT_RIGHT = KeyMapper.KEY_STAR = KeyMapper.KEY_HASH = 9;
        KeyMapper.DIGIT_BYTES = new byte[10][];
        GlobalSettings.loadSettings();
        // Every key of keyset.bin is UTF-8 text; a key read as absent would leave its field at 9.
        assertArrayEquals(new byte[] { -3, -6, -4, -7 }, new byte[] { KeyMapper.KEY_2, KeyMapper.KEY_SOFT_LEFT,
                KeyMapper.KEY_5, KeyMapper.KEY_SOFT_RIGHT });
        assertArrayEquals(new byte[] { -1, -2, -5, 42, 35 }, new byte[] { KeyMapper.KEY_1, KeyMapper.KEY_6,
                KeyMapper.KEY_8, KeyMapper.KEY_STAR, KeyMapper.KEY_HASH });
        assertArrayEquals(new byte[] { 48 }, KeyMapper.DIGIT_BYTES[0]);
        assertArrayEquals(new byte[] { 53, 32 }, KeyMapper.DIGIT_BYTES[5]);
        assertArrayEquals(new byte[] { 57 }, KeyMapper.DIGIT_BYTES[9]);
    }

    @Test
    public void snSectionsBattleMusicAndPhaseFallback() {
        GameData.inBattleMusic = GameData.winMusic = GameData.loseMusic = null;
        GameData.loadStaticData();
        assertEquals(1, GameData.defaultScene);
        assertArrayEquals(new String[] { "村庄", "森林" }, GameData.sceneTitles);
        // inbattle, win and lose are keys inside the battleMusic: section.
        assertArrayEquals(new String[] { "/music/town.mid", "/music/town.mid", "/music/town.mid" },
                new String[] { GameData.inBattleMusic, GameData.winMusic, GameData.loseMusic });
        assertArrayEquals(new String[] { "林风", "苏瑶" }, GameData.roleNames);
        assertEquals("/av/hero.av", GameData.roleBodies[1][0]);

        GameData.saveVersion = 1;
        GameData.liveBackScene = GameData.liveBackPos = 0;
        GameData.sceneEnemies = new byte[] { 9 };
        assertTrue(GameData.loadSceneData(2));
        // scene2File holds no phase1 key: the loader falls back to phaseAll.
        assertEquals("1", GameData.phaseText);
        // "2=" in sceneEnemy: is an empty value: a null row.
        assertNull(GameData.sceneEnemies);
        assertEquals(0, GameData.sceneEnemyCount);
        assertEquals("/tp/logo.png", GameData.sceneBattleBack);
        assertArrayEquals(new int[] { 1, 1 }, new int[] { GameData.liveBackScene, GameData.liveBackPos });
        // No scene3File section: no phase text, and the loader refuses the scene.
        assertFalse(GameData.loadSceneData(3));
        assertNull(GameData.phaseText);
    }

    @Test
    public void teamRoleSectionsHoldKeysAndInnerSectionsAndBagRows() {
        Player lin = GameData.createRole(1);
        Player su = GameData.createRole(2);
        assertEquals("苏瑶", su.label);
        // baseInfo:, skill:, equip: and equipTypes= are read from inside role1: or role2:.
        assertArrayEquals(new int[] { 80, 30, 60, 50 }, new int[] { lin.stats[4], lin.stats[6], su.stats[4], su.stats[6] });
        assertArrayEquals(new byte[] { 1, 2 }, new byte[] { lin.skillIds[0], su.skillIds[0] });
        assertArrayEquals(new byte[] { 0, 3, 4, 0, 0, 0, 1, 0 }, lin.equipIds);
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, su.equipIds);
        assertArrayEquals(new byte[] { 1 }, su.allowedEquipTypes);

        GameData.clearGameData();
        GameData.loadTeam();
        assertEquals(500, GameData.money);
        // task= follows the role sections.
        assertArrayEquals(new short[] { 1, 2 }, GameData.taskIds);
        assertArrayEquals(new short[][] { { 1, 3 }, { 3, 2 }, { 7, 1 } }, copyOf(GameData.bagItems, 3));
        // bag: rows "2=" and "3=" are empty values: null rows.
        assertArrayEquals(new byte[][] { { 2 }, null, null, { 5 }, null, null, { 7 } }, copyOf(GameData.equipBag, 7));
    }

    @Test
    public void equipNameLinesGiveBothNamesAndSlotsAndRowTablesLineUp() {
        Goods.equipNames = null;
        Goods.specialFields = null;
        Goods.loadTables();
        assertEquals("木剑", Goods.equipNames[0]);
        assertEquals("护身符", Goods.equipNames[5]);
        assertArrayEquals(new byte[] { 7, 1, 2, 3, 4, 8, 7, 2 }, copyOf(Goods.equipCategories, 8));
        assertArrayEquals(new short[] { 1, 30, 8 }, Goods.equipEffects[6]);
        assertEquals(400, Goods.buyPrices[6]);
        GameData.addEquip(7);
        GameData.addEquip(2);
        assertArrayEquals(new byte[] { 7 }, GameData.equipBag[6]);
        assertArrayEquals(new byte[] { 2 }, GameData.equipBag[0]);

        boolean ticket = SmsScreen.hasFullSocketCard;
        SmsScreen.hasFullSocketCard = true;
        try {
            // SpecialField: row 7 is 10,3 and row 1 is 10,2.
            assertEquals(3, new Goods(7, 1).socketCount);
            assertEquals(2, new Goods(1, 1).socketCount);
        } finally {
            SmsScreen.hasFullSocketCard = ticket;
        }
        // equipUseNeed1: row 7 is 5,5 (stats[0] at least 5); every other row is 0,0.
        Player lin = GameData.createRole(1);
        lin.stats[0] = 4;
        assertFalse(Goods.canEquip(lin, new Goods(7, 1)));
        assertTrue(Goods.canEquip(lin, new Goods(1, 1)));
        lin.stats[0] = 5;
        assertTrue(Goods.canEquip(lin, new Goods(7, 1)));
    }

    @Test
    public void itemAndStuffTablesArePositionalSections() {
        GameData.itemNames = null;
        GameData.stuffNames = null;
        GameData.loadItemData();
        GameData.loadStuffData();
        assertEquals("治疗术秘籍", GameData.itemNames[8]);
        assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 0, 0, 0 }, copyOf(GameData.battleItems, 9));
        assertArrayEquals(new int[] { 2, 0, 120 }, new int[] { GameData.itemTypes[7], GameData.itemTargets[6], GameData.itemBuyPrices[3] });
        assertEquals("/tp/item9.png", GameData.itemIcons[8]);
        // itemDefaultAni: is present and empty, unlike an absent section.
        assertEquals("", GameData.itemDefaultAnim);
        assertArrayEquals(new byte[][] { { 1, 1 }, { 0, 0 } }, GameData.comebackTargets);
        assertArrayEquals(new String[] { "力量宝石", "魔法宝石", "生命宝石", "精炼石" }, copyOf(GameData.stuffNames, 4));
        assertEquals(220, GameData.stuffBuyPrices[38]);
        assertEquals("魔法宝石", GameData.stuffUseNotes[9]);
    }
}
