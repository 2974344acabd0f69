/*
 * A fixed-size sprite that draws one frame of a strip image and is positioned by its bottom-centre
 * point. getBounds and draw both read x and y that way, and setFrame picks the frame that draw
 * passes on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite3 extends Sprite {

    public short timer;
    public byte state;
    public byte frame;
    public byte[] pixels;
    public byte[] buffer;
    public short count;
    public byte mode = 0;

    private Image image;

    public ImageSprite3(Image image, int width, int height) {
        this.image = image;
        this.width = (short) width;
        this.height = (short) height;
    }

    /**
     * The image stays null here, and only the size is set.
     */
    public ImageSprite3(int width, int height) {
        this.width = (short) width;
        this.height = (short) height;
    }

    public final void setFrame(int frame) {
        this.frame = (byte) frame;
    }

    /**
     * Returns {left, top, width, height}. With x=50, y=80, width 20 and height 30 the result is
     * {40, 50, 20, 30}.
     */
    public final short[] getBounds() {
        return new short[]{(short) (this.x - this.width / 2), (short) (this.y - this.height), this.width, this.height};
    }

    public final void draw(Graphics graphics) {
        if (this.visible) {
            // Anchor 33 is HCENTER|BOTTOM in MIDP Graphics, which matches the bottom-centre box
            // that getBounds reports.
            TextUtil.drawFrame(graphics, this.image, this.width, this.height, this.frame, this.x, this.y, 33, 0);
        }

    }

}
