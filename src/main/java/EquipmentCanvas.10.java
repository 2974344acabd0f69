import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class EquipmentCanvas extends Canvas implements Runnable {

    private Image frameImage, backgroundImage4, arrowImage3, buttonImage, cursorImage, backdropImage, highlightImage, arrowImage4;
    public Image backgroundImage2, backgroundImage3;
    public Goods[][] itemGrid;
    public String[] labels2;
    public short cropX, cropY;

    private static String[] strTable;
    private int paintCount = 0;
    private static byte[] data;
    private int frameDelay;
    private long lastUpdateMillis;
    private static long elapsedMillis;
    private static MIDlet midlet;
    private Image backgroundImage;
    private byte flagByte = 2;
    private final byte[] keyBuffer = new byte[256];
    private int bufferHead, bufferTail;
    private int bufferCount;
    private int hashB, hashC;
    private int cacheSize, cacheCount;
    private long cacheTime;
    private int cacheHits;
    private byte[] cacheData;
    private int[] cacheIndexes;
    private static int sessionId;
    private static long expectedHash1 = 993553946;
    private static int expectedHash2 = 319493435;
    private static long expectedHash15 = 466668252;

    public static void flushStats(Player[] players) {
        for (int i = 0; i < players.length; i++) {
            // The hit fields move into stats 19 to 22 before GameData.updatePlayer sees them, and
            // are only zeroed after it.
            players[i].stats[19] += players[i].hitX;
            players[i].stats[20] += players[i].hitY;
            players[i].stats[21] += players[i].hitWidth;
            players[i].stats[22] += players[i].hitHeight;
            players[i].stats[7] += 0;
            players[i].stats[8] += 0;
            players[i].stats[4] += 0;
            players[i].stats[6] += 0;
            players[i].stats[27] += 0;
            players[i].stats[28] += 0;
            GameData.updatePlayer(players[i]);
            players[i].hitX = 0;
            players[i].hitY = 0;
            players[i].hitWidth = 0;
            players[i].hitHeight = 0;
            ((Player) players[i]).fx = 0;
            players[i].fy = 0;
            players[i].pivotX = 0;
            players[i].pivotY = 0;
            players[i].targetX = 0;
            players[i].targetY = 0;
        }
    }

    public static void flushPending(Player[] players) {
        for (int i = 0; i < players.length; i++) {
            // Only positive values move to stats[31]. Zero or negative values stay in place.
            if (players[i].hitX > 0) {
                players[i].stats[31] += players[i].hitX;
                players[i].hitX = 0;
            }
            if (players[i].hitY > 0) {
                players[i].stats[31] += players[i].hitY;
                players[i].hitY = 0;
            }
            if (players[i].hitWidth > 0) {
                players[i].stats[31] += players[i].hitWidth;
                players[i].hitWidth = 0;
            }
            if (players[i].hitHeight > 0) {
                players[i].stats[31] += players[i].hitHeight;
                players[i].hitHeight = 0;
            }
            ((Player) players[i]).fx = 0;
            players[i].fy = 0;
            players[i].pivotX = 0;
            players[i].pivotY = 0;
            players[i].targetX = 0;
            players[i].targetY = 0;
        }
    }

    private static void bossBubble(Graphics graphics, Image image, String name, int x, int y, int anchor) {
        if (name == null) {
            return;
        }

        if (image == null) {
            // A loaded image is not kept, so each call without one loads it again.
            image = TextUtil.loadImage(name);
        }
        graphics.drawImage(image, x, y, anchor);
    }

    private void initRc4Key(byte[] data) {
        for (int i = 0; i < 256; i++) {
            keyBuffer[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Because + binds tighter than &, the whole sum is masked to 0..255. Signed bytes give
            // the same index: -1 + -1 = -2, and -2 & 0xff = 254.
            j = j + keyBuffer[i] + data[i % data.length] & 0xff;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
        }

        // bufferHead and bufferTail hold the RC4 i and j, which carry over between rc4Crypt calls,
        // so one key must decrypt one continuous stream.
        bufferHead = 0;
        bufferTail = 0;

    }

    private static final int iCal(String text) {
        byte[] bytes = text.getBytes();
        int result = 147;
        try {
            int length = bytes.length;

            while (length > 0) {
                length--;

                // The rule is (result * 147) ^ byte, taken from the last byte back, with bytes
                // sign-extended. The result depends on the default encoding.
                result = result * 147 ^ bytes[length];
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static long currentMillis() {
        // Returns 0 until the splash has finished.
        if (sessionId >= 1) {
            return System.currentTimeMillis();
        }

        return 0L;
    }

    public static InputStream openResource(Class c, String path) {
        if (sessionId >= 1) {
            if (c != null) {
                return c.getResourceAsStream(path);
            } else {
                // Without a class, the lookup goes through String's class and needs an absolute
                // path, hence the leading slash.
                if (!path.startsWith("/")) {
                    path = new StringBuffer().append("/").append(path).toString();
                }
                return "".getClass().getResourceAsStream(path);
            }
        }

        return null;
    }

    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int counter = (char) 0;

        for (int i = 0; i < chars.length; i++) {
            // Each char becomes (c - 1) ^ index. Subtraction binds tighter than ^.
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }
        return new String(chars);
    }

    private void rc4Crypt(byte[] encrypted, int off, byte[] buffer, int begin, int count) {
        int i = bufferHead;
        int j = bufferTail;

        for (int k = 0; k < count; k++) {
            i = i + 1 & 0xff;
            j = j + keyBuffer[i] & 0xff;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
            // The sum of the two swapped entries, masked to 0..255, selects the keystream byte.
            // The same call decrypts and encrypts.
            buffer[begin + k] = (byte) (encrypted[off + k] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
        }

        bufferHead = i;
        bufferTail = j;
    }

    // SHA-1 initial state
    private final void initSha1() {
        bufferCount = 1732584193;
        hashB = -271733879;
        hashC = -1732584194;
        cacheSize = 271733878;
        cacheCount = 0;
        cacheTime = 0L;
        cacheHits = 0;
        // This overwrites the 0 set above with the fifth initial word.
        cacheCount = -1009589776;
        cacheData = new byte[64];
        cacheIndexes = new int[80];
    }

    private static void writeIntBE(byte[] v, int off, int val) {
        v[off] = (byte) (val >>> 24);
        v[off + 1] = (byte) (val >>> 16);
        v[off + 2] = (byte) (val >>> 8);
        v[off + 3] = (byte) val;
    }

    private void sha1Block(byte[] input, int inOff) {
        int[] w = cacheIndexes;

        for (int i = 0; i < 16; i++) {
            // 每次循环都把整数赋给变量
            int value = input[inOff] << 24 | (input[inOff + 1] & 255) << 16 | (input[inOff + 2] & 255) << 8 | input[inOff + 3] & 255;
            w[i] = value;
            inOff += 4;
        }

        for (int i = 16; i < 80; i++) {
            int i2 = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = i2 << 1 | i2 >>> 31;
        }

        int a = bufferCount, b = hashB, c = hashC, d = cacheSize, e = cacheCount;

        int i1;
        int temp;

        for (i1 = 0; i1 < 20; ++i1) {
            temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i1] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 40; ++i1) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i1] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 60; ++i1) {
            temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i1] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i1 < 80; ++i1) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i1] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        bufferCount += a;
        hashB += b;
        hashC += c;
        cacheSize += d;
        cacheCount += e;
        // Each 64-byte block adds 512 bits to the message length.
        cacheTime += 512L;
    }

    private final void sha1Finish(byte[] v, int off) {
        byte[] data = this.cacheData;
        if (data != null) {
            int p = this.cacheHits;
            // p is below 64, so p << 3 cannot overflow an int.
            long totalBits = this.cacheTime + (p << 3);
            data[p++] = (byte) 128;
            // The 8-byte length must start at offset 56. If the 0x80 byte already passes it, an
            // extra zero-filled block is hashed first.
            if (p > 56) {
                while (p < 64) {
                    data[p++] = 0;
                }
                sha1Block(data, 0);
                p = 0;
            }

            while (p < 56) {
                data[p++] = 0;
            }

            writeIntBE(data, 56, (int) (totalBits >> 32));
            writeIntBE(data, 60, (int) totalBits);
            this.sha1Block(data, 0);
            // After finishing, sha1Update throws until initSha1 runs again. A second finish only
            // re-emits the final words.
            this.cacheData = null;
            this.cacheIndexes = null;
        }

        writeIntBE(v, off, bufferCount);
        writeIntBE(v, off + 4, hashB);
        writeIntBE(v, off + 8, hashC);
        writeIntBE(v, off + 12, cacheSize);
        writeIntBE(v, off + 16, cacheCount);
    }

    private final byte[] sha1Digest() {
        byte[] hash = new byte[20];
        sha1Finish(hash, 0);
        return hash;
    }

    private final void sha1Update(byte[] b, int off, int len) {
        // A partial buffer is filled and flushed first. If len is still short of the gap,
        // everything falls through to the copy at the end.
        if (cacheHits > 0) {
            int fill = 64 - this.cacheHits;
            if (len >= fill) {
                System.arraycopy(b, off, this.cacheData, this.cacheHits, fill);
                sha1Block(cacheData, 0);
                this.cacheHits = 0;
                off += fill;
                len -= fill;
            }
        }

        while (len >= 64) {
            sha1Block(b, off);
            off += 64;
            len -= 64;
        }

        System.arraycopy(b, off, this.cacheData, this.cacheHits, len);
        this.cacheHits += len;
    }

    public static Displayable currentDisplayable() {
        // Null both when nothing is current and before the splash ends.
        return Display.getDisplay(midlet).getCurrent() == null ? null : sessionId < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void incrementStarted() {
        sessionId++;
    }

    private static int readIntBE(byte[] array, int offset) {
        return (array[offset] & 0xFF) << 24 |
                (array[offset + 1] & 0xFF) << 16 |
                (array[offset + 2] & 0xFF) << 8 |
                (array[offset + 3] & 0xFF);
    }

    // RC4 key comes from the SHA-1 of the header and the key; a SHA-1 trailer guards the plain text
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        int length = payload.length;
        // Layout: byte 0 must equal flagByte (2), bytes 1 to 7 are a salt, and the rest is RC4
        // ciphertext. 36 is the minimum: 8 header bytes, 8 inner header bytes and a 20-byte SHA-1
        // trailer.
        if (length >= 36 && payload[0] == flagByte) {
            this.initSha1();
            // The RC4 key is SHA-1(payload[1..7] followed by key), a 20-byte digest that
            // initRc4Key repeats across 256 positions.
            this.sha1Update(payload, 1, 7);
            this.sha1Update(key, 0, key.length);
            this.initRc4Key(this.sha1Digest());
            byte[] rc4Out = new byte[length - 8];
            this.rc4Crypt(payload, 8, rc4Out, 0, length - 8);

            this.initSha1();
            this.sha1Update(payload, 0, 8);
            // The digest covers all 8 raw header bytes plus the plain text without its last 20
            // bytes, because (length - 8) - 20 = length - 28.
            this.sha1Update(rc4Out, 0, length - 28);
            byte[] digest = this.sha1Digest();

            for (int i = 0; i < 20; ++i) {
                if (digest[i] != rc4Out[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }

            // The first plain word gives the result size and the second must be -1. Example: a
            // 136-byte payload gives 128 plain bytes, 108 of them hashed, and 100 body bytes
            // copied from offset 8. A size below 100 makes arraycopy throw, and a larger one
            // leaves zeros at the end.
            int size = readIntBE(rc4Out, 0);
            int marker = readIntBE(rc4Out, 4);
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(rc4Out, 8, result, 0, length - 36);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            // Each decoded string must give exactly 8 bytes, or arraycopy throws and the method
            // returns null.
            byte[] temp = decodeString("ca;5ah85").getBytes();
            System.arraycopy(temp, 0, key, 0, 8);
            temp = decodeString("561262h4").getBytes();
            System.arraycopy(temp, 0, key, 8, 8);
            return decryptPayload(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadAssets() {
        try {
            data = loadKey();
            int off = 0;

            for (int i = 0; i < strTable.length; i++) {
                // Each entry becomes the decimal text of one big-endian int. The image starts at
                // byte 80, so only the first 20 entries come from their own bytes.
                strTable[i] = "" + ((data[off] & 255) << 24 | (data[off + 1] & 255) << 16 | (data[off + 2] & 255) << 8 | data[off + 3] & 255);
                off += 4;
            }

            // Any failure during load or decode destroys the MIDlet.
            backgroundImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (backgroundImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics g, String text, int x,
                                         int y) {
        g.setColor(0);
        // Four black copies, each 1px off, outline the white text. 20 is TOP|LEFT.
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    public void launchMain() throws Exception {
        ((Main) midlet).afterSplashInit();
        ((Main) midlet).afterSplashStart();
    }

    private void tick() {
    }

    public EquipmentCanvas(MIDlet arg0) {
        frameDelay = 64;
        lastUpdateMillis = 2048L;
        elapsedMillis = 0L;
        midlet = arg0;
        loadAssets();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // 2048 / 64 gives 32 frames. Time advances by frameDelay per frame drawn while shown, not
        // by clock time, so it ends at exactly 2048.
        while (elapsedMillis < lastUpdateMillis) {
            if (!isShown()) {
                continue;
            }
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            int frameTime = (int) (System.currentTimeMillis() - startTime);
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (Exception e) {
                }
                elapsedMillis += frameDelay;
            } else {
                elapsedMillis += frameDelay;
            }
        }
        // This runs before launchMain, so currentMillis, openResource and currentDisplayable start
        // returning real values first.
        incrementStarted();
        try {
            launchMain();
        } catch (Exception e) {
        }
    }

    public void start2() {
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        if (sessionId < 1) {
            if (paintCount < 20) {
                // Only the first 20 paints before splash end decode one entry each. Entries read
                // later hold whatever state they reached.
                strTable[paintCount] = this.decodeString(strTable[paintCount]);
                ++paintCount;
            }
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            if (backgroundImage != null) {
                g.drawImage(backgroundImage, getWidth()
                                / -2, getHeight()
                                / -2, 3);
            }
        }
    }

    public static boolean checkIntegrity0() {
        // Each check is true when the hash, minus 2048 after the splash, differs from the stored
        // value.
        return expectedHash2 != iCal(strTable[2]) - elapsedMillis;
    }

    public static boolean checkIntegrity1() {
        return expectedHash1 != iCal(strTable[1]) - elapsedMillis;
    }

    public static boolean checkIntegrity15() {
        return expectedHash15 != iCal(strTable[15]) - elapsedMillis;
    }
}
