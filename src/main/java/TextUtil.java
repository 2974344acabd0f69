import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: resource text readers, small array helpers, text, digit and cell drawing, and
 * the image loader.
 *
 * Text syntax: lines end with "\n" or "\r\n". A key line is "key=value" with the key at the very
 * start of the line, matched exactly and case-sensitively; a list value is "v1,v2,v3". A section
 * starts at the line equal to its start marker and ends at the first following line equal to its
 * end marker. Section lines are "label=value", used by position; a line without the separator is
 * a bare value, and blank lines are skipped. Readers search the whole text on every call, so the
 * order of keys and sections does not matter.
 */
public final class TextUtil {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight() + 2;

    /**
     * The whole resource decoded as UTF-8 without a leading BOM; null when the resource cannot be
     * opened or read.
     */
    public static String readFile(String path) {
        InputStream in = EquipmentCanvas.openResource(TextUtil.class, path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), "UTF-8");
            if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
            return text;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The value of the first line that starts with key + "=", without its line break; null when
     * there is no such line.
     */
    public static String readString(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        String head = key + "=";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (text.startsWith(head, start)) {
                if (end > start && text.charAt(end - 1) == '\r') {
                    end--;
                }
                return text.substring(start + head.length(), end);
            }
            start = end + 1;
        }
        return null;
    }

    /** True for the values "true" and "1". */
    public static boolean readBoolean(String text, String key) {
        String value = readString(text, key);
        if (value == null) {
            return false;
        }
        value = value.trim();
        return value.equals("true") || value.equals("1");
    }

    public static byte readByte(String text, String key) {
        return (byte) parseInt(text, key);
    }

    /** 0 when the key is absent or its value is empty. */
    public static int parseInt(String text, String key) {
        return toInt(readString(text, key));
    }

    public static short parseShort(String text, String key) {
        return (short) parseInt(text, key);
    }

    /** The ","-separated values of a key; null when the key is absent or its value is empty. */
    public static String[] readStringArray(String text, String key) {
        return split(readString(text, key));
    }

    public static short[] readShortArray(String text, String key) {
        String[] values = readStringArray(text, key);
        if (values == null) {
            return null;
        }
        short[] result = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (short) toInt(values[i]);
        }
        return result;
    }

    /** A byte list from one "key=a,b,c" line. */
    public static byte[] parseByteList(String text, String key) {
        String[] values = readStringArray(text, key);
        if (values == null) {
            return null;
        }
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) toInt(values[i]);
        }
        return result;
    }

    /**
     * The raw text between the start marker line and the end marker line, line breaks inside kept
     * and the one before the end marker dropped. Without an end marker it runs to the end of the
     * text. Null when there is no start marker line.
     */
    public static String parseSection(String text, String start, String end) {
        if (text == null || start == null) {
            return null;
        }
        int body = -1;
        int stop = text.length();
        int lineStart = 0;
        while (lineStart < text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            String line = text.substring(lineStart, lineEnd).trim();
            if (body < 0) {
                if (line.equals(start)) {
                    body = Math.min(lineEnd + 1, text.length());
                }
            } else if (line.equals(end)) {
                stop = lineStart;
                break;
            }
            lineStart = lineEnd + 1;
        }
        if (body < 0) {
            return null;
        }
        if (stop > body && text.charAt(stop - 1) == '\n') {
            stop--;
        }
        if (stop > body && text.charAt(stop - 1) == '\r') {
            stop--;
        }
        return text.substring(body, stop);
    }

    /** The section "name:" to "nameEnd". */
    public static String scanSection(String text, String name) {
        return parseSection(text, name + ":", name + "End");
    }

    /**
     * One string per non-blank section line: the text after the first sep, or the whole line when
     * it has no sep. Null when the section is absent.
     */
    public static String[] parseStringArray(String text, String start, String end, String sep) {
        String section = parseSection(text, start, end);
        if (section == null) {
            return null;
        }
        Vector values = new Vector();
        int lineStart = 0;
        while (lineStart <= section.length()) {
            int lineEnd = section.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = section.length();
            }
            String line = section.substring(lineStart, lineEnd);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().length() > 0) {
                int i = line.indexOf(sep);
                values.addElement(i < 0 ? line : line.substring(i + sep.length()));
            }
            lineStart = lineEnd + 1;
        }
        String[] result = new String[values.size()];
        values.copyInto(result);
        return result;
    }

    /** Per section line, the text after the first sepA up to the next sepB (or the line end). */
    public static String[] parseStringFields(String text, String start, String end, String sepA, String sepB) {
        String[] values = parseStringArray(text, start, end, sepA);
        for (int i = 0; values != null && i < values.length; i++) {
            int j = values[i].indexOf(sepB);
            if (j >= 0) {
                values[i] = values[i].substring(0, j);
            }
        }
        return values;
    }

    /** Per section line, its value split at ","; an empty value gives a null row. */
    public static String[][] parseStringRows(String text, String start, String end, String sep) {
        String[] values = parseStringArray(text, start, end, sep);
        if (values == null) {
            return null;
        }
        String[][] rows = new String[values.length][];
        for (int i = 0; i < values.length; i++) {
            rows[i] = split(values[i]);
        }
        return rows;
    }

    /** One number per section line; an empty value gives 0. */
    public static byte[] parseByteArray(String text, String start, String end, String sep) {
        String[] values = parseStringArray(text, start, end, sep);
        if (values == null) {
            return null;
        }
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) toInt(values[i]);
        }
        return result;
    }

    public static short[] parseShortArray(String text, String start, String end, String sep) {
        String[] values = parseStringArray(text, start, end, sep);
        if (values == null) {
            return null;
        }
        short[] result = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (short) toInt(values[i]);
        }
        return result;
    }

    public static int[] parseIntArray(String text, String start, String end, String sep) {
        String[] values = parseStringArray(text, start, end, sep);
        if (values == null) {
            return null;
        }
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = toInt(values[i]);
        }
        return result;
    }

    /** Every number of the section in order, lines "k=v", "k=a,b" or bare "a,b" alike. */
    public static byte[] parseBlock(String text, String start, String end) {
        String[][] rows = parseStringRows(text, start, end, "=");
        if (rows == null) {
            return null;
        }
        byte[] result = new byte[0];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; rows[i] != null && j < rows[i].length; j++) {
                result = appendByte(result, toInt(rows[i][j]));
            }
        }
        return result;
    }

    /** Per section line, its ","-separated numbers; an empty value gives a null row. */
    public static byte[][] parseByteRows(String text, String start, String end, String sep) {
        String[][] rows = parseStringRows(text, start, end, sep);
        if (rows == null) {
            return null;
        }
        byte[][] result = new byte[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                result[i] = new byte[rows[i].length];
                for (int j = 0; j < rows[i].length; j++) {
                    result[i][j] = (byte) toInt(rows[i][j]);
                }
            }
        }
        return result;
    }

    public static short[][] parseShortTable(String text, String start, String end, String sep) {
        String[][] rows = parseStringRows(text, start, end, sep);
        if (rows == null) {
            return null;
        }
        short[][] result = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                result[i] = new short[rows[i].length];
                for (int j = 0; j < rows[i].length; j++) {
                    result[i][j] = (short) toInt(rows[i][j]);
                }
            }
        }
        return result;
    }

    /**
     * Lines no wider than width pixels in font, broken per character (the text has no spaces to
     * break at) and at every "\n". A null text gives no lines.
     */
    public static String[] wrapText(String text, int width) {
        if (text == null) {
            return new String[0];
        }
        Vector lines = new Vector();
        int lineStart = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                int lineEnd = i > lineStart && text.charAt(i - 1) == '\r' ? i - 1 : i;
                lines.addElement(text.substring(lineStart, lineEnd));
                lineStart = i + 1;
            } else if (c != '\r' && i > lineStart && font.substringWidth(text, lineStart, i - lineStart + 1) > width) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
            }
        }
        lines.addElement(text.substring(lineStart));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The text split at every sep, each part wrapped to width. A null text gives no lines. */
    public static String[] splitText(String text, String sep, int width) {
        String[] result = new String[0];
        if (text == null) {
            return result;
        }
        int start = 0;
        while (true) {
            int end = sep == null || sep.length() == 0 ? -1 : text.indexOf(sep, start);
            String[] lines = wrapText(end < 0 ? text.substring(start) : text.substring(start, end), width);
            for (int i = 0; i < lines.length; i++) {
                result = appendText(result, lines[i]);
            }
            if (end < 0) {
                return result;
            }
            start = end + sep.length();
        }
    }

    /** The text in colour over a one-pixel outline in outlineColour. */
    public static void drawText(Graphics g, String s, int x, int y, int colour, int outlineColour, int anchor) {
        if (s == null) {
            return;
        }
        g.setColor(outlineColour);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    /** Cell frame of a horizontal strip of cellW x cellH cells. */
    public static void drawFrame(Graphics g, Image sheet, int cellW, int cellH, int frame, int x, int y, int anchor, int transform) {
        if (sheet == null) {
            return;
        }
        g.drawRegion(sheet, frame * cellW, 0, cellW, cellH, transform, x, y, anchor);
    }

    /**
     * The value in digit cells 0-9 of a digitW x digitH strip, one pixel apart, the whole number
     * placed by anchor. A minus sign uses cell 10 when the strip has one, else only the digits are
     * drawn.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int digitW, int digitH, int anchor) {
        if (digits == null) {
            return;
        }
        String s = String.valueOf(value);
        if (value < 0 && digits.getWidth() < 11 * digitW) {
            s = s.substring(1);
        }
        int pitch = digitW + 1;
        int w = s.length() * pitch - 1;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitH / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitH;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cell = c == '-' ? 10 : c - '0';
            g.drawRegion(digits, cell * digitW, 0, digitW, digitH, 0, x + i * pitch, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A vertical bar 3 pixels wide at (x, y), height tall. The thumb is thumbPercent of the height
     * and sits at positionPercent of the free track. Mode 0 outlines the track, other modes fill it.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int trackColour, int thumbColour, int thumbPercent, int positionPercent, int mode) {
        int thumbH = height * Math.min(Math.max(thumbPercent, 0), 100) / 100;
        if (thumbH < 2) {
            thumbH = 2;
        }
        int thumbY = y + (height - thumbH) * Math.min(Math.max(positionPercent, 0), 100) / 100;
        g.setColor(trackColour);
        if (mode == 0) {
            g.drawRect(x, y, 2, height - 1);
        } else {
            g.fillRect(x, y, 3, height);
        }
        g.setColor(thumbColour);
        g.fillRect(x, thumbY, 3, thumbH);
    }

    /** The whole image (PNG bytes, also under ".gf" names); null when it cannot be read. */
    public static Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = EquipmentCanvas.openResource(TextUtil.class, path);
        if (in == null) {
            return null;
        }
        try {
            return Image.createImage(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Same as loadImage(path): callers cut the cells themselves. */
    public static Image loadImage(String path, int cells) {
        return loadImage(path);
    }

    /** Rectangle overlap; a width or height of 0 counts as 1, so a point hits the rectangle it is in. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + Math.max(w2, 1) && x2 < x1 + Math.max(w1, 1)
                && y1 < y2 + Math.max(h2, 1) && y2 < y1 + Math.max(h1, 1);
    }

    /** Overlap of two {x, y, w, h} boxes; false when either is null. */
    public static boolean overlaps(short[] a, short[] b) {
        if (a == null || b == null) {
            return false;
        }
        return overlaps(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    /** A new array with v at the end; a null array counts as empty. */
    public static int[] extendInts(int[] a, int v) {
        int n = a == null ? 0 : a.length;
        int[] result = new int[n + 1];
        if (n > 0) {
            System.arraycopy(a, 0, result, 0, n);
        }
        result[n] = v;
        return result;
    }

    public static short[] extendShorts(short[] a, int v) {
        int n = a == null ? 0 : a.length;
        short[] result = new short[n + 1];
        if (n > 0) {
            System.arraycopy(a, 0, result, 0, n);
        }
        result[n] = (short) v;
        return result;
    }

    public static byte[] appendByte(byte[] a, int v) {
        int n = a == null ? 0 : a.length;
        byte[] result = new byte[n + 1];
        if (n > 0) {
            System.arraycopy(a, 0, result, 0, n);
        }
        result[n] = (byte) v;
        return result;
    }

    public static String[] appendText(String[] a, String v) {
        int n = a == null ? 0 : a.length;
        String[] result = new String[n + 1];
        if (n > 0) {
            System.arraycopy(a, 0, result, 0, n);
        }
        result[n] = v;
        return result;
    }

    public static boolean contains(int[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** v is compared as the byte appendByte would store. */
    public static boolean containsByte(byte[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == (byte) v) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsShort(short[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == (short) v) {
                return true;
            }
        }
        return false;
    }

    /** The array without every element equal to value; null when nothing is left. */
    public static int[] remove(int[] a, int value) {
        int n = 0;
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] != value) {
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        if (n == a.length) {
            return a;
        }
        int[] result = new int[n];
        for (int i = 0, j = 0; i < a.length; i++) {
            if (a[i] != value) {
                result[j++] = a[i];
            }
        }
        return result;
    }

    /** The array without element index; null when nothing is left. */
    public static String[] remove(String[] a, int index) {
        if (a == null || index < 0 || index >= a.length) {
            return a;
        }
        if (a.length == 1) {
            return null;
        }
        String[] result = new String[a.length - 1];
        System.arraycopy(a, 0, result, 0, index);
        System.arraycopy(a, index + 1, result, index, a.length - index - 1);
        return result;
    }

    public static byte[] removeByteAt(byte[] a, int index) {
        if (a == null || index < 0 || index >= a.length) {
            return a;
        }
        if (a.length == 1) {
            return null;
        }
        byte[] result = new byte[a.length - 1];
        System.arraycopy(a, 0, result, 0, index);
        System.arraycopy(a, index + 1, result, index, a.length - index - 1);
        return result;
    }

    public static short[][] removeShortRow(short[][] a, int index) {
        if (a == null || index < 0 || index >= a.length) {
            return a;
        }
        if (a.length == 1) {
            return null;
        }
        short[][] result = new short[a.length - 1][];
        System.arraycopy(a, 0, result, 0, index);
        System.arraycopy(a, index + 1, result, index, a.length - index - 1);
        return result;
    }

    // A number from a value; an empty or missing value is 0.
    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        value = value.trim();
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    // A value split at ","; null for a missing or empty value.
    private static String[] split(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = value.indexOf(',', start)) >= 0) {
            parts.addElement(value.substring(start, end));
            start = end + 1;
        }
        parts.addElement(value.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
