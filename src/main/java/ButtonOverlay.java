/*
 * Keeps a lazily created list of touch buttons of kind 1 and kind 2, each a 26-pixel square in a
 * bottom corner of the canvas. updateButtons decides which kinds exist by mode, drawButtons paints
 * them from one shared image, and findButtonAt hit-tests a point against their stored bounds. For
 * the six listed models the two corners are swapped, both in the bounds and in where frames are
 * drawn. The shared image is loaded inside drawing when it is missing, so a button is not painted
 * on that pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonOverlay {
    /**
     * Null until the first addButton call and set back to null by reset, which is why every loop
     * also checks for null.
     */
    public static Vector buttons;
    /**
     * Rewritten on each pass of drawButtons, so afterwards it holds the kind of the last button in
     * the list.
     */
    public static byte currentType;
    public static Image okImage;

    /**
     * Mode 0 clears everything, 1 leaves only kind 1, 2 leaves only kind 2, and 3 ensures both;
     * other values change nothing. The presence checks mean repeated calls add at most one button
     * of each kind.
     */
    public static void updateButtons(int mode) {
        if (mode == 0) {
            reset();
        } else if (mode == 1) {
            // Removes only the last matching entry.
            removeButtonOfType((byte)2);
            if (!hasButtonOfType((byte)1)) {
                addPrimaryButton();
            }
        } else if (mode == 2) {
            removeButtonOfType((byte)1);
            if (!hasButtonOfType((byte)2)) {
                addSecondaryButton();
            }
        } else if (mode == 3) {
            if (!hasButtonOfType((byte)1)) {
                addPrimaryButton();
            }

            if (!hasButtonOfType((byte)2)) {
                addSecondaryButton();
            }
        }
    }

    /**
     * Kind 1 uses frame 0 and kind 2 uses frame 1, with a frame width of half the image width; the
     * values 36 and 40 equal Graphics.BOTTOM|LEFT and Graphics.BOTTOM|RIGHT, matching an x of 1 or
     * width - 1.
     */
    public static void drawButtons(Graphics graphics) {
        for(int i = 0; buttons != null && i < buttons.size(); ++i) {
            FrameData button = (FrameData)buttons.elementAt(i);
            currentType = button.kind;
            if (currentType == 1) {
                if (okImage != null) {
                    // The listed models show the buttons on the opposite sides
                    if (!GlobalSettings.model.equals("E2") && !GlobalSettings.model.equals("E398") && !GlobalSettings.model.equals("L6") && !GlobalSettings.model.equals("L7") && !GlobalSettings.model.equals("K1") && !GlobalSettings.model.equals("V8")) {
                        TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 0, 1, GameCanvas.instance.height - 1, 36, 0);
                    } else {
                        TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 0, GameCanvas.instance.width - 1, GameCanvas.instance.height - 1, 40, 0);
                    }
                } else {
                    // When the image is missing, this pass only loads it and skips painting the
                    // button.
                    okImage = TextUtil.loadImage("/tp/ok_and_return.gf", 2);
                }
            }

            if (currentType == 2) {
                // Kind 2 is painted only on the map scene or in stage state 2 outside sub-states 1
                // to 3; elsewhere it stays in the list and can still be hit by findButtonAt.
                if (GameCanvas.instance.mapScene != null) {
                    if (okImage != null) {
                        if (!GlobalSettings.model.equals("E2") && !GlobalSettings.model.equals("E398") && !GlobalSettings.model.equals("L6") && !GlobalSettings.model.equals("L7") && !GlobalSettings.model.equals("K1") && !GlobalSettings.model.equals("V8")) {
                            TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 1, GameCanvas.instance.width - 1, GameCanvas.instance.height - 1, 40, 0);
                        } else {
                            TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 1, 1, GameCanvas.instance.height - 1, 36, 0);
                        }
                    } else {
                        okImage = TextUtil.loadImage("/tp/ok_and_return.gf", 2);
                    }
                } else if (GameCanvas.instance.stageScene.state == 2 && GameCanvas.instance.stageScene.subState != 1 && GameCanvas.instance.stageScene.subState != 2 && GameCanvas.instance.stageScene.subState != 3) {
                    if (okImage != null) {
                        if (!GlobalSettings.model.equals("E2") && !GlobalSettings.model.equals("E398") && !GlobalSettings.model.equals("L6") && !GlobalSettings.model.equals("L7") && !GlobalSettings.model.equals("K1") && !GlobalSettings.model.equals("V8")) {
                            TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 1, GameCanvas.instance.width - 1, GameCanvas.instance.height - 1, 40, 0);
                        } else {
                            TextUtil.drawFrame(graphics, okImage, okImage.getWidth() / 2, okImage.getHeight(), 1, 1, GameCanvas.instance.height - 1, 36, 0);
                        }
                    } else {
                        okImage = TextUtil.loadImage("/tp/ok_and_return.gf", 2);
                    }
                }
            }
        }

    }

    private static void addPrimaryButton() {
        FrameData button = new FrameData();
        button.kind = 1;
        if (!GlobalSettings.model.equals("E2") && !GlobalSettings.model.equals("E398") && !GlobalSettings.model.equals("L6") && !GlobalSettings.model.equals("L7") && !GlobalSettings.model.equals("K1") && !GlobalSettings.model.equals("V8")) {
            // Bounds are {x, y, width, height}; with a canvas height of 320 this gives y = 294, so
            // the square touches the bottom edge.
            button.bounds = new short[]{0, (short)(GameCanvas.instance.height - 26), 26, 26};
        } else {
            button.bounds = new short[]{(short)(GameCanvas.instance.width - 26), (short)(GameCanvas.instance.height - 26), 26, 26};
        }

        addButton(button);
    }

    private static void addSecondaryButton() {
        FrameData button = new FrameData();
        button.kind = 2;
        if (!GlobalSettings.model.equals("E2") && !GlobalSettings.model.equals("E398") && !GlobalSettings.model.equals("L6") && !GlobalSettings.model.equals("L7") && !GlobalSettings.model.equals("K1") && !GlobalSettings.model.equals("V8")) {
            // The mirror of the primary button: with a width of 240, x = 214, so the square
            // touches the right edge.
            button.bounds = new short[]{(short)(GameCanvas.instance.width - 26), (short)(GameCanvas.instance.height - 26), 26, 26};
        } else {
            button.bounds = new short[]{0, (short)(GameCanvas.instance.height - 26), 26, 26};
        }

        addButton(button);
    }

    private static boolean hasButtonOfType(byte type) {
        for(int i = 0; buttons != null && i < buttons.size(); ++i) {
            FrameData button = (FrameData)buttons.elementAt(i);
            if (button.kind == type) {
                return true;
            }
        }

        return false;
    }

    private static void removeButtonOfType(byte type) {
        int found = -1;

        // Keeps scanning after a match, so found ends as the highest matching index.
        for(int i = 0; buttons != null && i < buttons.size(); ++i) {
            FrameData button = (FrameData)buttons.elementAt(i);
            if (button.kind == type) {
                found = i;
            }
        }

        if (found >= 0) {
            buttons.removeElementAt(found);
        }

    }

    private static void addButton(FrameData button) {
        if (button != null) {
            if (buttons == null) {
                // Starts with capacity 1 and grows by one slot at a time.
                buttons = new Vector(1, 1);
            }

            buttons.addElement(button);
        }
    }

    public static FrameData findButtonAt(int x, int y) {
        FrameData result = null;

        for(int i = 0; buttons != null && i < buttons.size(); ++i) {
            short[] rect = ((FrameData)buttons.elementAt(i)).bounds;
            // The point is tested as a zero-size rectangle; when buttons overlap, the later entry
            // wins because result is overwritten, and null means no button was hit.
            if (TextUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, 0, 0)) {
                result = (FrameData)buttons.elementAt(i);
            }
        }

        return result;
    }

    private static void reset() {
        buttons = null;
        // Clearing the image makes the next drawButtons call reload it.
        okImage = null;
    }
}
