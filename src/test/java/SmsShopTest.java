import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The SMS shop (stage state 8) through the billing stand-in, which answers unpaid unless a
 * test sets its private paid flag by reflection.
 */
public class SmsShopTest {
    private static final int SMS_BACK = 98, RED = 0xff0000, WHITE = 0xffffff, BLUE = 0x0000ff;

    /** Behind the splash, a new game on the stage, walking; then the right soft key opens the shop. */
    private static Image openShopFromTheStage() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_LEFT);
        MidpTestSupport.press('5');
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, GameCanvas.instance.stageScene.state);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(8, GameCanvas.instance.stageScene.state);
        assertEquals(0, SmsScreen.state);
        assertEquals(9, SmsScreen.smsCount);
        return MidpTestSupport.frames(2);
    }

    private static SmsScreen shop() {
        return GameCanvas.instance.stageScene.smsScreen;
    }

    /** Waits, bounded, for the stand-in's answer to end "sending" (state 2). */
    private static void awaitAnswer() throws Exception {
        for (int i = 0; i < 300 && SmsScreen.state == 2; i++)
            Thread.sleep(10);
        assertFalse(SmsSender2.busy);
    }

    private static void setPaid(boolean paid) throws Exception {
        Field f = SmsSender2.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /** Pixels near one colour (text is smoothed) in a band of rows across the panel. */
    private static int count(Image img, int y0, int y1, int rgb) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = 16; x < 160; x++) {
                int c = MidpTestSupport.rgb(img, x, y);
                if (Math.abs((c >> 16) - (rgb >> 16)) < 64 && Math.abs((c >> 8 & 255) - (rgb >> 8 & 255)) < 64 && Math.abs((c & 255) - (rgb & 255)) < 64)
                    n++;
            }
        return n;
    }

    /** The band of list row i of the page: rows start at 55 and are 16 apart. */
    private static int rowRed(Image img, int i) {
        return count(img, 53 + 16 * i, 67 + 16 * i, RED);
    }

    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    @Test
    public void unpaidPurchaseFromTheStageGrantsNothingAndLeavesToWalking() throws Exception {
        Image list = openShopFromTheStage();
        MidpTestSupport.save(list, "sms-list");
        assertEquals(SMS_BACK, MidpTestSupport.rgb(list, 5, 5));
        assertTrue(rowRed(list, 0) > 0);
        assertEquals(0, rowRed(list, 1));
        assertEquals(7, shop().pageSize);
        // The selected row's note scrolls in at the bottom.
        assertEquals(0, count(list, 205, 215, WHITE));
        Image marquee = MidpTestSupport.frames(40);
        MidpTestSupport.save(marquee, "sms-marquee");
        assertTrue(count(marquee, 205, 215, WHITE) > 0);

        // Eight rows to a page: the ninth row opens the second page, and stepping back the first.
        for (int i = 0; i < 8; i++)
            MidpTestSupport.press(KeyMapper.KEY_6);
        assertEquals(8, shop().selectedSms);
        assertEquals(8, shop().pageStart);
        Image page2 = MidpTestSupport.frames(1);
        MidpTestSupport.save(page2, "sms-list-page2");
        assertTrue(rowRed(page2, 0) > 0);
        for (int i = 0; i < 7; i++)
            MidpTestSupport.press(KeyMapper.KEY_1);
        assertEquals(1, shop().selectedSms);
        assertEquals(0, shop().pageStart);
        Image back = MidpTestSupport.frames(1);
        assertEquals(0, rowRed(back, 0));
        assertTrue(rowRed(back, 1) > 0);

        // Row 1 is the type-2 ticket: its prompt (red text), then OK sends it.
        int money = GameData.money;
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, SmsScreen.state);
        Image confirm = MidpTestSupport.frames(1);
        MidpTestSupport.save(confirm, "sms-confirm");
        assertTrue(count(confirm, 32, 46, 0xf2073e) > 0);
        MidpTestSupport.save(MidpTestSupport.press(KeyMapper.KEY_8), "sms-sending");
        assertEquals(2, SmsScreen.state);
        awaitAnswer();

        assertEquals(4, SmsScreen.state);
        assertEquals(-1, SmsScreen.smsResult);
        Image failed = MidpTestSupport.frames(1);
        MidpTestSupport.save(failed, "sms-failed");
        assertTrue(count(failed, 32, 46, WHITE) > 0);
        assertEquals(0, count(failed, 32, 46, 0xf2073e));
        assertFalse(SmsScreen.hasMoneyCard);
        assertEquals(money, GameData.money);
        SmsScreen.loadState();
        assertFalse(SmsScreen.hasMoneyCard);

        // The right soft key goes back to the list, and again leaves the shop: walking goes on.
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(0, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(1, GameCanvas.instance.stageScene.state);
        assertNull(shop());
        Image stage = MidpTestSupport.frames(1);
        MidpTestSupport.save(stage, "sms-left");
        assertEquals(0x306030, MidpTestSupport.rgb(stage, 5, 5));
        Player hero = GameData.roles[GameData.currentRoleIndex];
        int y = hero.y;
        GameCanvas.instance.keyPressed(KeyMapper.KEY_6);
        MidpTestSupport.frames(3);
        GameCanvas.instance.keyReleased(KeyMapper.KEY_6);
        assertTrue(hero.y > y);
    }

    @Test
    public void paidPurchasesAreGrantedAndKeptInRms() throws Exception {
        openShopFromTheStage();
        setPaid(true);
        // Row 2, the skill unlock.
        MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.press(KeyMapper.KEY_8);
        awaitAnswer();
        assertEquals(3, SmsScreen.state);
        assertTrue(SmsScreen.skillUnlocked);
        Image done = MidpTestSupport.frames(1);
        MidpTestSupport.save(done, "sms-paid");
        assertTrue(count(done, 32, 46, BLUE) > 0);
        // Once unlocked, OK on the row leaves the list as it is.
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(0, SmsScreen.state);

        // Row 0, a ticket: bought, then "already bought" (state 8), which only the soft keys leave.
        MidpTestSupport.press(KeyMapper.KEY_1);
        MidpTestSupport.press(KeyMapper.KEY_1);
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.press(KeyMapper.KEY_8);
        awaitAnswer();
        assertTrue(SmsScreen.hasExpCard);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_LEFT);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(8, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(8, SmsScreen.state);
        Image bought = MidpTestSupport.frames(1);
        MidpTestSupport.save(bought, "sms-already-bought");
        assertTrue(count(bought, 110, 124, WHITE) > 0);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(0, SmsScreen.state);

        // Row 3, money: the sub-screen buys 8888 once (the second dispatch finds the sender busy)
        // and shows the money row's result text.
        int money = GameData.money;
        for (int i = 0; i < 3; i++)
            MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(7, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_8);
        awaitAnswer();
        assertEquals(3, SmsScreen.state);
        assertEquals(money + 8888, GameData.money);
        assertEquals("购买成功，获得8888金币。", shop().textPanel.tokens[0]);

        // The flags are in RMS: a new boot behind the splash reads them back (loadState).
        MidpTestSupport.startBehindSplash(true);
        assertTrue(SmsScreen.skillUnlocked);
        assertTrue(SmsScreen.hasExpCard);
        assertFalse(SmsScreen.hasMoneyCard);
    }

    @Test
    public void moneyScreenMemberChoiceAndTouchButtons() throws Exception {
        openShopFromTheStage();
        int money = GameData.money;
        // Money row: the sub-screen's "back" entry, then a purchase that ends unpaid.
        for (int i = 0; i < 3; i++)
            MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(7, SmsScreen.state);
        Image menu = MidpTestSupport.frames(1);
        MidpTestSupport.save(menu, "sms-money");
        assertTrue(count(menu, 80, 80 + TextUtil.lineHeight, 0xe36426) > 0);
        MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(0, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.press(KeyMapper.KEY_8);
        awaitAnswer();
        assertEquals(4, SmsScreen.state);
        assertEquals(money, GameData.money);
        MidpTestSupport.press(KeyMapper.KEY_8);

        // Row 8 (type 13): a member first, then the prompt; back from the prompt returns to the
        // member choice, and back again to the list.
        for (int i = 0; i < 5; i++)
            MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(6, SmsScreen.state);
        Image member = MidpTestSupport.frames(1);
        MidpTestSupport.save(member, "sms-member");
        assertTrue(count(member, 60, 74, RED) > 0);
        MidpTestSupport.press(KeyMapper.KEY_6);
        assertEquals(0, shop().selectedChar);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(6, SmsScreen.state);
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(0, SmsScreen.state);

        // The overlay buttons: bottom left acts as OK, bottom right as the right soft key.
        int w = GameCanvas.instance.getWidth(), h = GameCanvas.instance.getHeight();
        GameCanvas.instance.pointerPressed(10, h - 10);
        assertEquals(6, SmsScreen.state);
        GameCanvas.instance.pointerPressed(w - 10, h - 10);
        assertEquals(0, SmsScreen.state);
        GameCanvas.instance.pointerPressed(88, 100);
        assertEquals(0, SmsScreen.state);
        GameCanvas.instance.pointerPressed(w - 10, h - 10);
        assertEquals(1, GameCanvas.instance.stageScene.state);
        assertEquals(0x306030, MidpTestSupport.rgb(MidpTestSupport.frames(1), 5, 5));
    }
}
