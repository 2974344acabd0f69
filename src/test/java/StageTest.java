/*
 * Plays the stage through MidpTestSupport, pressing keys, holding them over a number of painted
 * frames and touching the screen, then checks hero positions, stage states and sampled pixel
 * colours. Each test starts a fresh new game through newGame. Movement is measured in painted
 * frames, not in time, so positions follow exactly from the frame counts: the hero steps 3 pixels
 * per frame, as the 88 to 100 move in four frames shows. Only the notice test depends on
 * wall-clock time, through a sleep.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Walking, blocking, followers, scene changes, notices, menu, touch, debug keys. */
public class StageTest {

    /**
     * Boots behind the splash with empty saves, shows the cover and confirms with OK, which leaves
     * the new game's stage scene in GameCanvas.
     */
    private static Screen newGame() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        Main.self.showCover();
        MidpTestSupport.press(KeyMapper.KEY_8);
        return GameCanvas.instance.stageScene;
    }

    /**
     * Unlike press, which paints a single frame, the key stays down over every frame painted, so
     * movement adds up one step per frame.
     */
    private static Image hold(int keyCode, int frames) {
        GameCanvas.instance.keyPressed(keyCode);
        Image image = MidpTestSupport.frames(frames);
        GameCanvas.instance.keyReleased(keyCode);
        return image;
    }

    @Test
    public void heroWalksWithTheKeysAndStopsAtTheRock() throws Exception {
        newGame();
        Player hero = GameData.roles[0];
        assertEquals(88, hero.x);
        assertEquals(180, hero.y);
        hold(KeyMapper.KEY_5, 4);
        assertEquals(100, hero.x);
        hold(KeyMapper.KEY_2, 4);
        Image image = hold(KeyMapper.KEY_1, 40);
        MidpTestSupport.save(image, "stage-blocked-by-rock");
        // The rock's box ends at y 110; the hero's foot box is 8 high, so he stops at 120.
        assertEquals(88, hero.x);
        assertEquals(120, hero.y);
        // The hero stands in front of the rock; its top rows show above his head.
        assertEquals(0x707070, MidpTestSupport.rgb(image, 88, 87));
        assertEquals(0xa0a0a0, MidpTestSupport.rgb(image, 88, 100));
    }

    @Test
    public void followerTakesTheHerosOldPlace() throws Exception {
        // A second role is added and setScene is then called, which places the new follower on the
        // stage before walking starts.
        Screen stage = newGame();
        GameData.addRole(GameData.createRole(2));
        stage.setScene(1);
        Player hero = GameData.roles[0];
        Player follower = GameData.roles[1];
        hold(KeyMapper.KEY_5, 3);
        short x = hero.x;
        short y = hero.y;
        // The trail records the spot just left, so a follower stands followerSpacing + 1 steps behind.
        hold(KeyMapper.KEY_5, GameData.followerSpacing + 1);
        assertEquals(x, follower.x);
        assertEquals(y, follower.y);
        assertEquals(x + 3 * (GameData.followerSpacing + 1), hero.x);
    }

    @Test
    public void sceneChangesByTheDebugKeyAndTheReturnScroll() throws Exception {
        // Without allowDebug the '3' key leaves the scene unchanged; once it is set, the same key
        // moves to scene 2.
        Screen stage = newGame();
        MidpTestSupport.press('3');
        assertEquals(1, stage.scene);
        GlobalSettings.allowDebug = true;
        MidpTestSupport.press('3');
        assertEquals(2, stage.scene);
        // Scene 2's file section yields no object table, and using item 7 there returns to scene 1
        // at the new-game spot 88,180.
        assertNull(TextUtil.parseShortTable(TextUtil.parseSection(TextUtil.readFile("/bin/sn.bin"), "scene2File", "scene2FileEnd"), "object:", "end", "="));
        GameData.useItem(GameData.roles, 7);
        assertEquals(1, stage.scene);
        assertEquals(88, GameData.roles[0].x);
        assertEquals(180, GameData.roles[0].y);
    }

    @Test
    public void dialogueTypesPagesAndEndsInTheMessageBox() throws Exception {
        Screen stage = newGame();
        hold(KeyMapper.KEY_2, 20);
        assertEquals(37, GameData.roles[0].x);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, stage.state);
        assertTrue(stage.messageBox.visible);
        // The speaker prefix "1." gives role 1's portrait (face1, 32 px wide).
        Image image = MidpTestSupport.frames(3);
        MidpTestSupport.save(image, "stage-dialogue");
        assertEquals(0xd09060, MidpTestSupport.rgb(image, 10, 20));
        // The stage state is still 1 while the box is visible, yet holding the key does not move
        // the hero, so the open box is what stops walking.
        hold(KeyMapper.KEY_5, 3);
        assertEquals(37, GameData.roles[0].x);
        // The first message is longer than a page: OK shows the page, then turns to the next one.
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertFalse(stage.messageBox.isFinished());
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.save(MidpTestSupport.frames(1), "stage-dialogue-page2");
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertTrue(stage.messageBox.isFinished());
        assertEquals(0, stage.messageBox.messageIndex);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, stage.messageBox.messageIndex);
        MidpTestSupport.press(KeyMapper.KEY_8);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertFalse(stage.messageBox.visible);
        MidpTestSupport.frames(1);
        assertEquals(1, stage.state);
        // Once the box is closed, three held frames move the hero 9 pixels, from 37 to 46.
        hold(KeyMapper.KEY_5, 3);
        assertEquals(46, GameData.roles[0].x);
    }

    @Test
    public void imageActorWalksToItsDestination() throws Exception {
        newGame();
        Player actor = new Player(Image.createImage("/tp/npc.png"));
        actor.setPosition(40, 100);
        // From 40,100 toward 52,91 at 3 per step, x goes 43, 46, 49 and y goes 97, 94. Both are
        // then within one step of the target, so movement stops short at 49,94.
        actor.setDestination(52, 91, -1);
        for (int i = 0; i < 20 && actor.moving; i++)
            actor.stepToward();
        // An axis counts as reached within one step (speed 3).
        assertFalse(actor.moving);
        assertEquals(49, actor.x);
        assertEquals(94, actor.y);
    }

    @Test
    public void noticeShowsForItsTimeThenWalkingGoesOn() throws Exception {
        Screen stage = newGame();
        // While the notice shows (state 3), walking is held back. After the 700 ms sleep, the next
        // frames return the stage to state 1, and the pixel in the notice area shows the stage
        // background again.
        stage.showMessage("储存完毕", (short) 30);
        assertEquals(3, stage.state);
        Image image = MidpTestSupport.frames(1);
        MidpTestSupport.save(image, "stage-notice");
        assertEquals(0x404080, MidpTestSupport.rgb(image, 88 - 38, 110));
        hold(KeyMapper.KEY_5, 3);
        assertEquals(88, GameData.roles[0].x);
        Thread.sleep(700);
        image = MidpTestSupport.frames(2);
        assertEquals(1, stage.state);
        assertEquals(0x306030, MidpTestSupport.rgb(image, 88 - 38, 110));
    }

    @Test
    public void menuOpensAndClosesByKeyAndByTheOverlayButtons() throws Exception {
        Screen stage = newGame();
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(2, stage.state);
        assertNotNull(stage.activeMenu);
        MidpTestSupport.save(MidpTestSupport.frames(1), "stage-menu");
        MidpTestSupport.press(KeyMapper.KEY_SOFT_RIGHT);
        assertEquals(1, stage.state);
        assertNull(stage.activeMenu);

        int w = GameCanvas.instance.getWidth(), h = GameCanvas.instance.getHeight();
        // A press and release at the bottom-left corner opens the menu, and the same pair at the
        // bottom-right corner closes it again.
        GameCanvas.instance.pointerPressed(5, h - 5);
        GameCanvas.instance.pointerReleased(5, h - 5);
        assertEquals(2, stage.state);
        MidpTestSupport.frames(1);
        GameCanvas.instance.pointerPressed(w - 5, h - 5);
        GameCanvas.instance.pointerReleased(w - 5, h - 5);
        assertEquals(1, stage.state);
    }

    @Test
    public void touchWalksTowardThePointWhileHeld() throws Exception {
        newGame();
        Player hero = GameData.roles[0];
        // Three frames with the pointer held move x from 88 to 97. The drag and release come
        // before the later frames, so those frames add nothing and y stays at 180.
        GameCanvas.instance.pointerPressed(150, 180);
        MidpTestSupport.frames(3);
        GameCanvas.instance.pointerDragged(150, 200);
        GameCanvas.instance.pointerReleased(150, 200);
        MidpTestSupport.frames(3);
        assertEquals(97, hero.x);
        assertEquals(180, hero.y);
    }

    @Test
    public void debugOverlayOnlyWhenDebugKeysAreAllowed() throws Exception {
        newGame();
        // Without allowDebug, '*' and '#' leave the debug and defaultFlag settings off, and no red
        // overlay is painted.
        MidpTestSupport.press('*');
        MidpTestSupport.press('#');
        assertFalse(GlobalSettings.debug);
        assertFalse(GlobalSettings.defaultFlag);
        assertFalse(hasRed(MidpTestSupport.frames(1)));

        GlobalSettings.allowDebug = true;
        MidpTestSupport.press('*');
        MidpTestSupport.press('#');
        assertTrue(GlobalSettings.debug);
        assertTrue(GlobalSettings.defaultFlag);
        Image image = MidpTestSupport.frames(1);
        MidpTestSupport.save(image, "stage-debug");
        assertTrue(hasRed(image));
    }

    /**
     * Looks for pure 0xff0000 in the bottom 30 rows, at x from 30 to 119. Pixels are compared
     * exactly, with no tolerance, and the scan stops at the first match.
     */
    private static boolean hasRed(Image image) {
        for (int y = image.getHeight() - 30; y < image.getHeight(); y++)
            for (int x = 30; x < 120; x++)
                if (MidpTestSupport.rgb(image, x, y) == 0xff0000)
                    return true;
        return false;
    }
}
