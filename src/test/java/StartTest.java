/*
 * Drives the game's start-up through MidpTestSupport: each test starts behind the splash, then
 * sends keys, touches or frames and checks GameCanvas.sceneState and GameData after each step.
 * Frames are saved as images under the given names, and some tests check one pixel's color. The
 * save test writes an RMS slot in one run and reads it back after a second start with true passed.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Behind the splash, the music question, the logo slides, the cover, a new game. */
public class StartTest {

    @Test
    public void musicQuestionByKeyThenSlidesThenCoverThenNewGame() throws Exception {
        // With false passed, the first screen is the music question, STATE_CONFIG.
        MidpTestSupport.startBehindSplash(false);
        assertEquals(GameCanvas.STATE_CONFIG, GameCanvas.sceneState);
        MidpTestSupport.save(MidpTestSupport.frames(1), "start-music-question");

        // The left soft key answers yes: playMusic becomes true and the logo slides begin.
        MidpTestSupport.press(KeyMapper.KEY_SOFT_LEFT);
        assertTrue(GlobalSettings.playMusic);
        assertEquals(GameCanvas.STATE_SHOW_SHOW, GameCanvas.sceneState);
        Image slide = MidpTestSupport.frames(2);
        MidpTestSupport.save(slide, "start-logo");
        assertEquals(0xc0c0c0, MidpTestSupport.rgb(slide, 88, 110));

        // '5' ends the slides before logoTime runs out, and roles stays null until a game starts.
        MidpTestSupport.press('5');
        assertEquals(GameCanvas.STATE_SHOW_GAME, GameCanvas.sceneState);
        assertNull(GameData.roles);
        MidpTestSupport.save(MidpTestSupport.frames(1), "start-cover");

        // KEY_8 on the cover starts a new game with one role and 500 money.
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1, GameData.roles.length);
        assertEquals("林风", GameData.roles[0].label);
        assertEquals(1, GameCanvas.instance.stageScene.scene);
        assertEquals(1, GameCanvas.instance.stageScene.state);
        assertEquals(500, GameData.money);
        Image stage = MidpTestSupport.frames(1);
        MidpTestSupport.save(stage, "start-new-game");
        assertEquals(0x306030, MidpTestSupport.rgb(stage, 5, 5));
    }

    @Test
    public void musicQuestionByTouchingTheCornerThenSlidesRunOut() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        // A touch near the bottom-right corner answers no, so playMusic stays false.
        GameCanvas.instance.pointerPressed(GameCanvas.instance.getWidth() - 5, GameCanvas.instance.getHeight() - 5);
        assertFalse(GlobalSettings.playMusic);
        assertEquals(GameCanvas.STATE_SHOW_SHOW, GameCanvas.sceneState);
        // logoTime + 1 frames let the slides time out with no key pressed.
        MidpTestSupport.frames(GameConfig.logoTime + 1);
        assertEquals(GameCanvas.STATE_SHOW_GAME, GameCanvas.sceneState);
    }

    @Test
    public void coverContinuesASavedSlot() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        // Setting a fresh Screen and the cover state directly lets KEY_8 start a game without the
        // question.
        GameCanvas.instance.stageScene = new Screen();
        GameCanvas.sceneState = GameCanvas.STATE_SHOW_GAME;
        MidpTestSupport.press(KeyMapper.KEY_8);
        GameData.money = 1234;
        GameData.liveBackPos = 2;
        // Progress goes to slot 1 and then to RMS, so the second start can read it back.
        assertTrue(GameData.saveProgress((byte) 1));
        assertTrue(GameData.writeRmsSlot((byte) 1));

        MidpTestSupport.startBehindSplash(true);
        Main.self.showCover();
        MidpTestSupport.save(MidpTestSupport.frames(1), "start-cover-with-save");
        // KEY_6 then KEY_8 on the cover lead to the saved game, as the restored money of 1234
        // shows.
        MidpTestSupport.press(KeyMapper.KEY_6);
        MidpTestSupport.press(KeyMapper.KEY_8);
        assertEquals(1234, GameData.money);
        assertEquals(1, GameData.roles.length);
        assertEquals(1, GameCanvas.instance.stageScene.state);
        // The saved respawn position, the second pos: entry.
        assertEquals(140, GameData.roles[0].x);
        assertEquals(180, GameData.roles[0].y);
    }

    @Test
    public void keysetRemapsTheSpaceBarToOk() throws Exception {
        MidpTestSupport.startBehindSplash(false);
        // DIGIT_BYTES[5] holds 53 for '5' and 32 for the space bar, so mapKeyCode turns 32 into 8.
        assertArrayEquals(new byte[] { 53, 32 }, KeyMapper.DIGIT_BYTES[5]);
        assertEquals(8, KeyMapper.mapKeyCode(32));
    }
}
