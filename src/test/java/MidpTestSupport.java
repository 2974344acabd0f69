import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Boots MicroEmulator's MIDP implementation with no window, and starts the game behind the
 * protection splash.
 */
public final class MidpTestSupport {
    public static final MemoryRecordStoreManager RMS = new MemoryRecordStoreManager();
    private static Common emulator;

    private MidpTestSupport() {
    }

    private static synchronized void initEmulator() throws Exception {
        if (emulator != null)
            return;
        System.setProperty("java.awt.headless", "true");
        final NoUiDisplayComponent display = new NoUiDisplayComponent();
        EmulatorContext ctx = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MidpTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        emulator = new Common(ctx);
        emulator.setRecordStoreManager(RMS);
        emulator.setDevice(DeviceImpl.create(ctx, MidpTestSupport.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /**
     * The one place that passes the splash: it sets by reflection what a finished splash leaves
     * (sessionId 1, the MIDlet, elapsedMillis 2048, intact checks over placeholder strTable
     * entries), then calls afterSplashInit and afterSplashStart as launchMain does. The Main is made
     * in its own context without startApp, which would run the splash. With a fresh RMS unless
     * keepSaves; the canvas loop is stopped so a test paints frames itself.
     */
    public static Main startBehindSplash(boolean keepSaves) throws Exception {
        initEmulator();
        if (!keepSaves)
            RMS.deleteStores();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        Main main;
        try {
            main = new Main();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        MIDletBridge.setCurrentMIDlet(main);
        Main.self = main;
        set("sessionId", new Integer(1));
        set("midlet", main);
        set("elapsedMillis", new Long(2048));
        String[] table = new String[20];
        for (int i = 0; i < table.length; i++)
            table[i] = "entry" + i;
        set("strTable", table);
        Method iCal = EquipmentCanvas.class.getDeclaredMethod("iCal", new Class[] { String.class });
        iCal.setAccessible(true);
        set("expectedHash1", new Long(((Integer) iCal.invoke(null, new Object[] { table[1] })).intValue() - 2048L));
        set("expectedHash2", new Integer(((Integer) iCal.invoke(null, new Object[] { table[2] })).intValue() - 2048));
        set("expectedHash15", new Long(((Integer) iCal.invoke(null, new Object[] { table[15] })).intValue() - 2048L));
        main.afterSplashInit();
        main.afterSplashStart();
        GameCanvas.instance.stop();
        while (GameCanvas.instance.threadStarted)
            Thread.sleep(5);
        return main;
    }

    private static void set(String name, Object value) throws Exception {
        Field f = EquipmentCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Paints the current screen n times and returns the last frame. */
    public static Image frames(int n) {
        Image image = Image.createImage(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        for (int i = 0; i < n; i++) {
            GameCanvas.instance.frameCounter++;
            GameCanvas.instance.paint(image.getGraphics());
        }
        return image;
    }

    /** A key press and release, with one frame painted in between. */
    public static Image press(int keyCode) {
        GameCanvas.instance.keyPressed(keyCode);
        Image image = frames(1);
        GameCanvas.instance.keyReleased(keyCode);
        return image;
    }

    public static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** Saves a frame as target/screens/name.png, to look at. */
    public static void save(Image image, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) image).getImage(), "png", new File(dir, name + ".png"));
    }
}
