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
  private byte width2 = 32;
  private byte height2 = 16;

  public ImageSprite2(Image image) {
    this.image = image;
  }

  public final short[] getBounds() {
    // The box is half the frame width and centred on x. It rises height2 above y; the defaults
    // give {x-8, y-16, 16, 16}.
    short[] bounds = { (short)(this.x - this.width2 / 4), (short)(this.y - this.height2), (short)(this.width2 / 2), (short)this.height2 };

    return bounds;
  }

  public final void draw(Graphics g)
  {
    if (this.visible)
      TextUtil.drawFrame(g, this.image, this.width2 / 2, this.height2, this.frameIndex, this.x, this.y, 33, 0);
  }
}
