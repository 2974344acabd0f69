/*
 * Drives the forge menus of scene 1 by keys through the MenuBaseTest helpers: each test starts a
 * new game, turns the hero to a forge object with face, presses keys, then checks the equipment's
 * fields, the stuff counts, EquipmentCanvas.resultCodes and the drawn result line. rolls replaces
 * Goods.rng so random outcomes are fixed, and MenuBaseTest's @After sets it back to null after
 * each test. assertShows draws the expected text alone on a black line and compares where its
 * pixels end with the same band of a captured frame.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Upgrade, inlay and dismantle at the forge objects of scene 1. */
public class ForgeTest extends MenuBaseTest {

    /** Every roll of Goods.randomRange gives base + n. */
    static void rolls(final int n) {
        // Only nextInt() is overridden, so any other Random method called on this object still
        // gives real random values.
        Goods.rng = new Random() {
            public int nextInt() {
                return n;
            }
        };
    }

    /** Whether the result line at (17, y) ends where the text's first line drawn alone ends. */
    static void assertShows(String text, Image image, int y, int x0) {
        // The reference image is x0 + 1 pixels wide, just enough for textEnd to scan columns x0
        // down to 0, and one text line high.
        Image line = Image.createImage(x0 + 1, TextUtil.lineHeight);
        Graphics g = line.getGraphics();
        g.setColor(0);
        // The black fill matches the background value 0 that textEnd skips, so only the white
        // glyph pixels count.
        g.fillRect(0, 0, x0 + 1, TextUtil.lineHeight);
        g.setFont(TextUtil.font);
        g.setColor(0xffffff);
        // The text is wrapped at the screen width minus 28 and only its first line is drawn, at x
        // 17 and y 0.
        g.drawString(TextUtil.wrapText(text, GlobalSettings.screenSize[0] - 28)[0], 17, 0, Graphics.TOP | Graphics.LEFT);
        // The text doubles as the failure message; the reference is scanned at y 0 and the frame
        // at y, both from x0 leftwards.
        assertEquals(text, textEnd(line, x0, 0, TextUtil.lineHeight, 0), textEnd(image, x0, y, TextUtil.lineHeight, 0));
    }

    @Test
    public void upgradeEnhancesAWeaponWithThreeRefiningStones() throws Exception {
        // With every roll at its base, the enhance values checked after the upgrade are fixed at
        // 20 and 25.
        rolls(0);
        newGame();
        // Four stones of id 30: three fill the material slots, leaving one in the bag.
        GameData.addStuff(30, 4);
        Goods sword = GameData.equipBagEntries[6][0];
        EquipmentCanvas forge = face(108, 40);
        assertEquals(13, forge.screenState);
        assertSame(sword, EquipmentCanvas.equipList[0]);
        // Stones leave the bag as they go into the slots, so the count is already 1 before ACT.
        keys(OK, OK, OK, OK);
        assertArrayEquals(new byte[] { 30, 30, 30 }, EquipmentCanvas.chosenMaterials);
        assertEquals(1, GameData.countStuff(30));
        // ACT upgrades the sword and empties all three material slots.
        Image image = keys(ACT);
        MidpTestSupport.save(image, "forge-upgraded");
        assertEquals(1, sword.enhanceLevel);
        assertEquals(20, sword.physAtkEnhance);
        assertEquals(25, sword.magAtkEnhance);
        assertArrayEquals(new byte[3], EquipmentCanvas.chosenMaterials);
        assertShows("恭喜，升级成功！", image, 145, 168);

        // A stone still in a slot goes back to the bag when the forge is left.
        keys(BACK, OK);
        assertEquals(0, GameData.countStuff(30));
        keys(BACK);
        assertEquals(1, GameData.countStuff(30));
        assertNull(GameCanvas.instance.stageScene.activeMenu);
    }

    @Test
    public void inlayShowsEachResultCodeWithItsText() throws Exception {
        // The iron sword gets one socket of its three.
        rolls(2);
        newGame();
        // Two stones, so a second inlay can be tried after the first fills the sword's only
        // socket.
        GameData.addStuff(1, 2);
        Goods sword = GameData.equipBagEntries[6][0];
        assertEquals(1, sword.socketCount);
        face(132, 70);
        // ACT with nothing chosen gives code -1.
        Image image = keys(ACT);
        assertEquals(-1, EquipmentCanvas.resultCodes[0]);
        assertShows("材料不足或没选择镶嵌装备", image, 145, 168);
        // BACK, OK, OK choose the sword and a stone before ACT, giving code 1, physAtkAdd 16 and
        // one inlay.
        image = keys(BACK, OK, OK, ACT);
        MidpTestSupport.save(image, "forge-inlaid");
        assertEquals(1, EquipmentCanvas.resultCodes[0]);
        assertEquals(16, sword.physAtkAdd);
        assertEquals(1, sword.inlaidCount);
        assertShows("恭喜，镶嵌成功！", image, 145, 168);
        // A second inlay on the full socket gives code -2 and leaves physAtkAdd at 16.
        image = keys(BACK, OK, ACT);
        assertEquals(-2, EquipmentCanvas.resultCodes[0]);
        assertEquals(16, sword.physAtkAdd);
        assertShows("镶嵌次数已满", image, 145, 168);
        // enhanceOrInlay never fails an inlay (its chance is 110 in 100), so code 0 is set here.
        EquipmentCanvas.resultCodes[0] = 0;
        // frames(1) redraws with the forced code without any key press.
        assertShows("镶嵌失败，继续努力!", MidpTestSupport.frames(1), 145, 168);
    }

    @Test
    public void dismantleTakesTheInlaysOut() throws Exception {
        newGame();
        Goods sword = GameData.equipBagEntries[6][0];
        // The fields are set directly so the sword holds one inlay worth 16 without using the
        // forge.
        sword.socketCount = 1;
        sword.inlaidCount = 1;
        sword.physAtkAdd = 16;
        EquipmentCanvas forge = face(156, 70);
        assertEquals(18, forge.screenState);
        // OK picks the sword and ACT dismantles it, clearing inlaidCount and physAtkAdd.
        Image image = keys(OK, ACT);
        MidpTestSupport.save(image, "forge-dismantled");
        assertEquals(0, sword.inlaidCount);
        assertEquals(0, sword.physAtkAdd);
        assertShows("恭喜，拆卸成功！", image, 132, 162);
        // Dismantling the emptied sword again gives code -2; this screen's result line sits at y
        // 132 and is scanned from x 162.
        image = keys(BACK, ACT);
        assertEquals(-2, EquipmentCanvas.resultCodes[0]);
        assertShows("此装备己拆卸完毕,请选择下一个", image, 132, 162);
    }
}
