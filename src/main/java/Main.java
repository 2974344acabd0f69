import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. It starts behind the protection splash: EquipmentCanvas(MIDlet) shows it, and once it
 * has finished it calls afterSplashInit and afterSplashStart.
 */
public final class Main extends MIDlet {
    public static Main self;
    public static Music music;

    protected void startApp() {
        // startApp runs again after a pause; the splash starts only once.
        if (self == null) {
            self = this;
            new EquipmentCanvas(this).start2();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (music != null)
            music.pause();
        notifyDestroyed();
    }

    public void afterSplashInit() {
        GlobalSettings.loadSettings();
        GameConfig.loadConfig("/bin/config.bin");
        GameData.loadStaticData();
        SmsScreen.loadState();
        new GameCanvas(Display.getDisplay(this));
    }

    /**
     * The evaluation screen shows where ClassChecker refuses; otherwise the music question comes
     * first where music is allowed.
     */
    public void afterSplashStart() {
        GameCanvas.instance.start();
        if (!ClassChecker.isSupported())
            GameCanvas.sceneState = GameCanvas.STATE_SHOW_EVALUATION;
        else if (GlobalSettings.allowMusic)
            GameCanvas.sceneState = GameCanvas.STATE_CONFIG;
        else
            showLogo();
    }

    public void showLogo() {
        GameCanvas.instance.slideShow = new SlideShow();
        GameCanvas.sceneState = GameCanvas.STATE_SHOW_SHOW;
    }

    /**
     * The stage opens at its cover, which offers a new game and the saved slots.
     */
    public void showCover() {
        GameCanvas.instance.slideShow = null;
        GameCanvas.instance.stageScene = new Screen();
        GameCanvas.sceneState = GameCanvas.STATE_SHOW_GAME;
    }
}
