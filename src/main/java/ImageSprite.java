/*
 * Sprite drawn from one image split into frames half the image's width and its full height,
 * anchored at its bottom center.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite
{
	private Image	image;

	public short	scale;

	public byte		frameIndex;
	
	public static byte MODE_NORMAL	= 0;

	public static byte MODE_ALT	= 1;
	
	private byte imageWidth = 34;

	private byte imageHeight = 42;

	public ImageSprite(Image image)
	{
		this.image = image;
		this.imageWidth = (byte) image.getWidth();
		this.imageHeight = (byte) image.getHeight();
		this.width = (short) (imageWidth / 2);
        this.height = imageHeight;
	}

	public final short[] getBounds()
	{
		// Box as x, y, width, height; e.g. a 34x42 image at (100, 200) gives {92, 158, 17, 42}.
		return new short[] { (short)(x - imageWidth / 4), (short)(y - imageHeight), (short)(imageWidth / 2), imageHeight };
	}

	public final void draw(Graphics graphics)
	{
		if (visible)
		{
			TextUtil.drawFrame(graphics, image, imageWidth / 2, imageHeight, frameIndex, x, y, Graphics.BOTTOM
		 | Graphics.HCENTER, 0);
		}
	}
}
