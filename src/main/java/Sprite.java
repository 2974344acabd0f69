/*
 * Base for drawable objects with position, size, visibility, a kind and a tag; subclasses draw
 * themselves and report bounds as x, y, width, height.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
	public short x;

	public short y;

	public short width;

	public short height;

	public boolean visible	= true;

	/** 用于碰撞检测 */
	public byte kind;
	public short tag;
	
	public void setPosition(int x, int y)
	{
		this.x = (short) x;
		this.y = (short) y;
	}

	public abstract void draw(Graphics graphics);

	public abstract short[] getBounds();
}
