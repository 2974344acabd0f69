/*
 * Drives the item, equipment and material shops with MenuBaseTest's key helpers, and checks gold,
 * bag contents and each shop's owned counts after every purchase or refusal. The first test chains
 * three purchases on one new game, so each gold figure follows from the one before. The second
 * test lowers the gold, then fills the bag to 48 entries, so that each refusal is seen on its own.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The item, equipment and material shops that scene 1's objects open. */
public class ShopTest extends MenuBaseTest {

    @Test
    public void shopsSellItemsEquipmentAndMaterials() throws Exception {
        newGame();
        EquipmentCanvas shop = face(20, 40);
        assertEquals(10, shop.screenState);
        Image image = keys(DOWN, RIGHT, RIGHT);
        // The count between "<" and ">" follows the chosen row.
        assertTrue(textEnd(image, 160, 49, 13, 0) > 120);
        assertTrue(textEnd(image, 160, 35, 13, 0) < 120);
        image = keys(OK);
        MidpTestSupport.save(image, "shop-items-confirm");
        keys(OK);
        assertEquals(420, GameData.money);
        assertEquals(4, GameData.countItem(3));
        assertEquals(4, shop.ownedCounts[1]);

        keys(BACK);
        shop = face(44, 40);
        keys(DOWN, RIGHT, OK, OK);
        // The equipment costs 300 here, so gold falls from the 420 left by the items to 120.
        assertEquals(120, GameData.money);
        assertEquals(8, GameData.equipBag[1][0]);
        assertEquals(1, shop.ownedCounts[1]);

        keys(BACK);
        shop = face(68, 40);
        image = keys(DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, OK, OK);
        MidpTestSupport.save(image, "shop-materials-bought");
        // Four materials take exactly the remaining 120 gold, so the bag holds 4 of stuff 30 and
        // gold ends at 0.
        assertEquals(0, GameData.money);
        assertEquals(4, GameData.countStuff(30));
        assertEquals(4, shop.ownedCounts[2]);
        keys(BACK);
        assertEquals(1, GameCanvas.instance.stageScene.state);
    }

    @Test
    public void shopsRefuseTooLittleGoldAndAFullBag() throws Exception {
        Player hero = newGame();
        GameData.money = 20;
        EquipmentCanvas shop = face(20, 40);
        Image image = keys(RIGHT, OK, OK);
        MidpTestSupport.save(image, "shop-refused");
        // confirmMode 2 is the refusal screen: 20 gold buys nothing, so the gold and the three of
        // item 1 are left as they were.
        assertEquals(2, shop.confirmMode);
        assertEquals(20, GameData.money);
        assertEquals(3, GameData.countItem(1));
        // "背包空间满或物品数量达到上限" in place of the description.
        assertTrue(textEnd(image, 163, 152, 30, 0) > 100);
        keys(OK, BACK);

        // The equipment shop only leaves the question when the gold is short.
        shop = face(44, 40);
        keys(RIGHT, OK, OK);
        // Here confirmMode goes back to 0 instead of showing the refusal screen, and the bag still
        // holds its one entry.
        assertEquals(0, shop.confirmMode);
        assertEquals(1, GameData.equipBag[0].length);

        GameData.money = 1000;
        // With 1000 gold the price is no longer the obstacle, so the refusal that follows can only
        // come from the 48 bag entries.
        while (EquipmentCanvas.countBagEntries() < 48)
            GameData.addEquip(4);
        keys(OK, OK);
        assertEquals(2, shop.confirmMode);
        assertEquals(1, GameData.equipBag[0].length);
        assertEquals(1000, GameData.money);
        keys(OK, BACK);

        // A full bag takes no piece taken off and no new stack.
        keys(ACT, RIGHT, RIGHT, RIGHT, OK, OK, RIGHT, RIGHT, RIGHT, RIGHT, OK, OK);
        assertEquals("背包己满,不能卸下装备", popup());
        assertEquals(1, hero.equipment[6].equipId);
        GameData.addItem(2, 1);
        assertEquals("背包己满", popup());
        assertEquals(0, GameData.countItem(2));
    }
}
