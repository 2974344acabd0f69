/*
 * Drives the party menu from the stage by key presses through the MenuBaseTest helpers: each test
 * starts a new game, opens the menu with OK and walks one of its pages (status points, skills,
 * bag, return scroll, equipment, tasks, system), then checks Player stats, GameData bags and
 * counts, the menu's screenState, popups and pixels of the captured frames. The last test writes a
 * save slot, restarts and reads it back, comparing a reflective text dump of the saved state taken
 * before and after.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The party menu from the stage, by keys. */
public class MenuTest extends MenuBaseTest {
    @Test
    public void statusSpendsRefundsKeepsAndDropsAttributePoints() throws Exception {
        Player hero = newGame();
        // The strength value before any point is spent, to check that committing adds exactly one.
        int strength = hero.stats[35];
        keys(OK, OK, OK);
        // RIGHT, RIGHT, LEFT spends two points on the first row and refunds one; DOWN, RIGHT
        // spends one on the second, so stats[31] ends 2 lower, at 3.
        Image image = keys(RIGHT, RIGHT, LEFT, DOWN, RIGHT);
        MidpTestSupport.save(image, "menu-status-points");
        assertEquals(3, hero.stats[31]);
        assertEquals(1, hero.pendingStrength);
        assertEquals(1, hero.pendingAgility);
        // The highlight has moved to the second attribute row.
        assertEquals(0xffffff, MidpTestSupport.rgb(image, 22, 100));
        assertEquals(0, MidpTestSupport.rgb(image, 22, 86));
        // OK commits the pending points: stats[19] and stats[20] become 6, stats[35] rises by one
        // and the pending count returns to 0.
        keys(OK);
        assertEquals(6, hero.stats[19]);
        assertEquals(6, hero.stats[20]);
        assertEquals(strength + 1, hero.stats[35]);
        assertEquals(0, hero.pendingStrength);
        // RIGHT on the third row pends a stamina point and BACK drops it: stats[31] is back at 3
        // and stats[21] stays 5.
        keys(OK, DOWN, DOWN, RIGHT, BACK);
        assertEquals(3, hero.stats[31]);
        assertEquals(5, hero.stats[21]);
        assertEquals(0, hero.pendingStamina);
        keys(BACK);
        assertEquals(1, GameCanvas.instance.stageScene.activeMenu.screenState);
    }

    @Test
    public void skillsOfEachMemberWithLevelsAndPoints() throws Exception {
        Player hero = newGame();
        // A second member is added so RIGHT on the skill page can switch to them (first skill id
        // 2) and LEFT back to the hero (id 1).
        GameData.addRole(GameData.createRole(2));
        keys(OK, RIGHT, OK, RIGHT);
        EquipmentCanvas menu = GameCanvas.instance.stageScene.activeMenu;
        assertEquals(2, menu.skillList[0].id);
        keys(LEFT, OK);
        assertEquals(4, menu.screenState);
        assertEquals(1, menu.skillList[0].id);
        // The skill's description scrolls by a line; the question that follows still shows.
        MidpTestSupport.frames(80);
        Image image = keys(OK);
        // The question line at y 61 must reach past x 100, so it is still drawn after the
        // description has scrolled.
        assertTrue(textEnd(image, 168, 61, TextUtil.lineHeight, 0) > 100);
        // Confirming spends the only skill point: level 2 and stats[32] at 0.
        image = keys(OK);
        MidpTestSupport.save(image, "menu-skills");
        assertEquals(2, hero.skills[0].skillLevel);
        assertEquals(0, hero.stats[32]);
        // The cursor frame around the first skill.
        assertEquals(0xff0000, MidpTestSupport.rgb(image, 21, 120));
        // With no points left, trying again leaves the level at 2.
        keys(OK, OK);
        assertEquals(2, hero.skills[0].skillLevel);
    }

    @Test
    public void bagHealsTeachesASkillAndKnowsAKnownOne() throws Exception {
        Player hero = newGame();
        // HP is lowered to 10 so the potion has something to heal.
        hero.stats[3] = 10;
        Image image = keys(OK, RIGHT, RIGHT, OK, OK, OK);
        MidpTestSupport.save(image, "menu-bag-use-on");
        assertEquals(7, GameCanvas.instance.stageScene.activeMenu.screenState);
        image = keys(OK);
        MidpTestSupport.save(image, "menu-bag-healed");
        // The heal is capped by stats[33]; one of the item 1 potions is used up.
        assertEquals(Math.min(310, hero.stats[33]), hero.stats[3]);
        assertEquals(2, GameData.countItem(1));
        // The party panel's HP bar is full again.
        assertEquals(0xa03010, MidpTestSupport.rgb(image, 80, 23));

        // The fifth bag entry, item 9, teaches skill 2 and is consumed, leaving a popup with the
        // item's name.
        keys(OK, RIGHT, RIGHT, RIGHT, RIGHT, OK, OK, OK);
        assertTrue(TextUtil.containsByte(hero.skillIds, 2));
        assertEquals("学会技能治疗术秘籍", popup());
        assertEquals(0, GameData.countItem(9));

        // Item 8 on a hero who already knows its skill opens state 19 and is not consumed.
        image = keys(OK, RIGHT, RIGHT, RIGHT, OK, OK, OK);
        MidpTestSupport.save(image, "menu-bag-known");
        assertEquals(19, GameCanvas.instance.stageScene.activeMenu.screenState);
        assertEquals(1, GameData.countItem(8));
        assertEquals(0, MidpTestSupport.rgb(image, 5, 5));
        assertTrue(textEnd(image, 175, 14, TextUtil.lineHeight, 0) > 88);

        // OK, DOWN, OK drops the return scroll: its count reaches 0 and item 8 moves up into bag
        // row 2.
        keys(BACK, OK, RIGHT, RIGHT, OK, DOWN, OK);
        assertEquals(0, GameData.countItem(7));
        assertEquals(8, GameData.bagItems[2][0]);

        // OK, DOWN, OK drops the entry under the cursor; OK on the empty grid stays there.
        for (int i = 0; i < 20 && EquipmentCanvas.countBagEntries() > 0; i++)
            keys(OK, DOWN, OK);
        assertEquals(0, EquipmentCanvas.countBagEntries());
        // OK on an empty grid stays in state 6; BACK returns to state 1.
        image = keys(OK);
        MidpTestSupport.save(image, "menu-bag-empty");
        EquipmentCanvas menu = GameCanvas.instance.stageScene.activeMenu;
        assertEquals(6, menu.screenState);
        keys(BACK);
        assertEquals(1, menu.screenState);
    }

    @Test
    public void returnScrollGoesHomeUnlessTheSceneHasNoReturn() throws Exception {
        Player hero = newGame();
        Screen stage = GameCanvas.instance.stageScene;
        hero.setPosition(40, 150);
        // With difficulty 2 the scroll is refused with a popup and kept; with difficulty 1 below
        // it is used.
        GameData.difficulty = 2;
        keys(OK, RIGHT, RIGHT, OK, RIGHT, RIGHT, OK, OK, OK);
        assertEquals("当前场景不能使用回城", popup());
        assertEquals(1, GameData.countItem(7));
        GameData.difficulty = 1;
        // Using it consumes the scroll, closes the menu, puts the stage in state 1 and moves the
        // hero to (88, 180).
        Image image = keys(OK, RIGHT, RIGHT, OK, OK, OK);
        MidpTestSupport.save(image, "menu-bag-returned");
        assertEquals(0, GameData.countItem(7));
        assertNull(stage.activeMenu);
        assertEquals(1, stage.state);
        assertEquals(88, hero.x);
        assertEquals(180, hero.y);
        assertEquals(0x306030, MidpTestSupport.rgb(image, 5, 5));
    }

    @Test
    public void equipmentWornAndTakenOffWithTheStatsFollowing() throws Exception {
        Player hero = newGame();
        // The defence before the hat, so wearing and removing it can be compared.
        int defence = hero.stats[40];
        // The hat, equip id 2, moves from bag row 0 into slot 0, and stats[40] rises.
        keys(OK, RIGHT, RIGHT, RIGHT, OK, OK, OK, RIGHT);
        Image image = keys(OK);
        MidpTestSupport.save(image, "menu-equip-worn");
        assertEquals(2, hero.equipment[0].equipId);
        assertEquals(2, hero.equipIds[0]);
        assertNull(GameData.equipBag[0]);
        assertTrue(hero.stats[40] > defence);
        // The hat's icon fills the hat slot.
        assertEquals(MidpTestSupport.rgb(Goods.icons[1], 0, 0), MidpTestSupport.rgb(image, 20, 90));

        // OK, OK takes the hat off: it returns to bag row 0 and stats[40] goes back.
        keys(OK, OK);
        assertNull(hero.equipment[0]);
        assertEquals(2, GameData.equipBag[0][0]);
        assertEquals(defence, hero.stats[40]);

        // The iron sword wants level 5.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, OK, RIGHT, OK);
        assertEquals("当前等级不够", popup());
        assertEquals(1, hero.equipment[6].equipId);
        assertEquals(7, GameData.equipBag[6][0]);
        // At level 5 the same keys swap the swords: 7 is worn and 1 takes its place in bag row 6.
        hero.stats[0] = 5;
        keys(OK, RIGHT, OK);
        assertEquals(7, hero.equipment[6].equipId);
        assertEquals(1, GameData.equipBag[6][0]);
    }

    @Test
    public void tasksListTheRunningOnes() throws Exception {
        newGame();
        // OK, LEFT, LEFT, OK opens the task page (state 16); DOWN moves the cursor to the second
        // task and OK switches taskViewMode to 1.
        keys(OK, LEFT, LEFT, OK);
        EquipmentCanvas menu = GameCanvas.instance.stageScene.activeMenu;
        assertEquals(16, menu.screenState);
        assertEquals("收集三块力量宝石", menu.taskTexts[1]);
        Image image = keys(DOWN);
        MidpTestSupport.save(image, "menu-tasks");
        assertEquals(1, EquipmentCanvas.taskCursor);
        // The yellow frame marks the second task.
        assertEquals(0xffff00, MidpTestSupport.rgb(image, 15, 100));
        keys(OK);
        assertEquals(1, EquipmentCanvas.taskViewMode);
        keys(BACK, BACK);
        assertEquals(1, menu.screenState);
    }

    @Test
    public void systemMenuSavesTogglesMusicShowsPagesAndLeaves() throws Exception {
        Player hero = newGame();
        // An unusual amount, so the check after reloading shows it came from the save.
        GameData.money = 321;
        keys(OK, LEFT, OK, OK);
        EquipmentCanvas menu = GameCanvas.instance.stageScene.activeMenu;
        assertEquals(3, menu.systemPage);
        // DOWN, OK on the save page writes slot 1 with the hero's name.
        Image image = keys(DOWN, OK);
        MidpTestSupport.save(image, "menu-system-saved");
        assertTrue(GameData.showDetails);
        assertEquals(1, GameData.rmsUsed[1]);
        assertEquals("林风", GameData.rmsNames[1]);
        // The toast "储存完毕" over the second slot.
        assertEquals(38, MidpTestSupport.rgb(image, 88 - 38, 110 - 13));

        // BACK, DOWN, OK turns music off, and OK again turns it back on.
        keys(BACK, DOWN, OK);
        assertFalse(GlobalSettings.playMusic);
        keys(OK);
        assertTrue(GlobalSettings.playMusic);
        // The following pages are 4 (help), 1 and 2, each reached with BACK, DOWN, OK.
        keys(DOWN, OK);
        assertEquals(4, menu.systemPage);
        assertEquals(menu.helpLines[0], "方向键行走，确定键打开菜单。");
        keys(BACK, DOWN, OK);
        assertEquals(1, menu.systemPage);
        image = keys(BACK, DOWN, OK);
        assertEquals(2, menu.systemPage);
        // The last entry leaves the game, so the MIDlet has no context any more.
        keys(BACK, DOWN, OK);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Main.self));

        // The saved slot continues from the cover with the same party and the running tasks.
        MidpTestSupport.startBehindSplash(true);
        // Tasks are cleared so the check below sees them restored from the slot.
        GameData.taskIds = null;
        Main.self.showCover();
        // DOWN, OK on the cover continues from the saved slot.
        keys(DOWN, OK);
        assertArrayEquals(new short[] { 1, 2 }, GameData.taskIds);
        assertEquals(321, GameData.money);
        assertEquals(1, GameData.roles.length);
        assertEquals(hero.stats[33], GameData.roles[0].stats[33]);
        assertEquals(1, GameCanvas.instance.stageScene.state);
    }

    /** Everything a save holds, as text: the bags, the money, and each member's stats, skills and equipment. */
    static String saved() throws Exception {
        // Money first, then the item, equipment and stuff bags and the party ids, then each member
        // in order.
        StringBuffer b = new StringBuffer().append(GameData.money).append(dump(GameData.bagItems)).append(dump(GameData.equipBag)).append(dump(GameData.equipBagEntries)).append(dump(GameData.stuffBag)).append(dump(GameData.partyIds));
        for (int i = 0; i < GameData.roles.length; i++)
            b.append(dump(GameData.roles[i].stats)).append(dump(GameData.roles[i].skills)).append(dump(GameData.roles[i].equipIds)).append(dump(GameData.roles[i].equipment));
        return b.toString();
    }

    /**
     * Arrays become bracketed lists, Goods and Item objects their non-static, non-Image fields by
     * name, and anything else String.valueOf, so null prints as "null".
     */
    static String dump(Object o) throws Exception {
        StringBuffer b = new StringBuffer();
        if (o != null && o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++)
                b.append(i == 0 ? "[" : ",").append(dump(Array.get(o, i)));
            return b.append("]").toString();
        } else if (!(o instanceof Goods || o instanceof Item)) {
            return String.valueOf(o);
        }
        Field[] fields = o.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
            if (!Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() != Image.class) {
                fields[i].setAccessible(true);
                b.append(' ').append(fields[i].getName()).append('=').append(dump(fields[i].get(o)));
            }
        return b.toString();
    }

    @Test
    public void everySaveRecordReadsBackAsWritten() throws Exception {
        Player hero = newGame();
        GameData.addRole(GameData.createRole(2));
        // Stuff, a new equip, a skill level, points and sword inlay values are changed from the
        // new-game state so each saved record holds values worth checking.
        GameData.addStuff(30, 3);
        GameData.addStuff(11, 2);
        GameData.addEquip(8);
        hero.skills[0].skillLevel = 3;
        hero.stats[31] = 12;
        Goods sword = hero.equipment[6];
        sword.socketCount = 2;
        sword.inlaidCount = 1;
        sword.magAtkAdd = 16;
        sword.magAtkEnhance = 25;
        sword.dodgeRate = 1;
        // The dump before saving is the expected text after reloading.
        String written = saved();
        assertTrue(GameData.saveProgress((byte) 2));
        assertTrue(GameData.writeRmsSlot((byte) 2));
        String names = dump(GameData.rmsNames) + dump(GameData.rmsLevels) + dump(GameData.rmsYears) + dump(GameData.rmsMonths) + dump(GameData.rmsDays) + dump(GameData.rmsHours) + dump(GameData.rmsMinutes) + dump(GameData.rmsSeconds);

        MidpTestSupport.startBehindSplash(true);
        // The used flag is cleared so loadRmsInfo must set it again from the stored records.
        GameData.rmsUsed[2] = 0;
        assertTrue(GameData.loadRmsInfo());
        assertEquals(1, GameData.rmsUsed[2]);
        assertEquals(names, dump(GameData.rmsNames) + dump(GameData.rmsLevels) + dump(GameData.rmsYears) + dump(GameData.rmsMonths) + dump(GameData.rmsDays) + dump(GameData.rmsHours) + dump(GameData.rmsMinutes) + dump(GameData.rmsSeconds));
        // clearGameData empties the state before loadProgress, so a matching dump can only come
        // from the stored slot.
        GameData.clearGameData();
        GameData.loadProgress("进度三");
        assertEquals(written, saved());
    }
}
