import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite2 extends Sprite
{
  public static byte STATE_HIDDEN = 0;
  public static byte STATE_VISIBLE = 1;
  private Image image;
  public byte frameIndex;
  public short originX;
  public short originY;
  private byte imageWidth = 32;
  private byte imageHeight = 16;

  public ImageSprite2(Image image) {
    this.image = image;
  }

  public final short[] getBounds() {
    // One frame (half the image) wide, centred on x, rising imageHeight above y; the defaults
    // give {x-8, y-16, 16, 16}.
    short[] bounds = { (short)(this.x - this.imageWidth / 4), (short)(this.y - this.imageHeight), (short)(this.imageWidth / 2), this.imageHeight };

    return bounds;
  }

  public final void draw(Graphics g)
  {
    if (this.visible)
      TextUtil.drawFrame(g, this.image, this.imageWidth / 2, this.imageHeight, this.frameIndex, this.x, this.y, 33, 0);
  }
}
