import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/** Keys and looks shared by the menu, shop and forge tests: each starts a new game behind the splash. */
public abstract class MenuBaseTest {
    @org.junit.After
    public void plainRandom() {
        Goods.rng = null;
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, ACT = -6, BACK = -7;

    static Player newGame() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        Main.self.showCover();
        MidpTestSupport.press(OK);
        return GameData.roles[0];
    }

    /** Presses the keys in turn and returns the frame after them. */
    static Image keys(int... codes) {
        for (int i = 0; i < codes.length; i++)
            MidpTestSupport.press(codes[i]);
        return MidpTestSupport.frames(2);
    }

    /** The hero steps below the object at (x, y), faces it and presses OK. */
    static EquipmentCanvas face(int x, int y) {
        GameData.roles[0].setPosition(x, y + 10);
        GameData.roles[0].setDirection(1);
        MidpTestSupport.press(OK);
        return GameCanvas.instance.stageScene.activeMenu;
    }

    static String popup() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("popupTexts");
        f.setAccessible(true);
        String[] texts = (String[]) f.get(GameCanvas.instance);
        return texts == null ? null : texts[texts.length - 1];
    }

    /** The rightmost x, from x0 leftwards, in the band where a pixel is not the background, or -1. */
    static int textEnd(Image image, int x0, int y, int h, int background) {
        for (int x = x0; x >= 0; x--)
            for (int j = y; j < y + h; j++)
                if (MidpTestSupport.rgb(image, x, j) != background)
                    return x;
        return -1;
    }
}
