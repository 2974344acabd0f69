/*
 * Growable array of sprites with removal, vertical sorting, offset drawing and kind-based hit
 * searches. add and remove rebuild the array, and null stands for an empty list.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteList
{
	public Sprite[]		sprites;

	private short		offsetX;

	private short		offsetY;

	public final void add(Sprite sprite)
	{
		if (sprites == null)
		{
			sprites = new Sprite[1];
		}
		else
		{
			Sprite[] newSprites = new Sprite[sprites.length + 1];
			System.arraycopy(sprites, 0, newSprites, 0, sprites.length);
			sprites = newSprites;
		}
		sprites[sprites.length - 1] = sprite;
	}

	/**
	 * Removes only the first match, shifting later entries down and dropping the last slot. E.g.
	 * removing B from [A,B,C] gives [A,C]. A sprite not in the list changes nothing.
	 */
	public final void remove(Sprite sprite) // 删除精灵
	{
		if (sprites == null)
			return;

		boolean found = false;
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			Sprite spt = sprites[i];
			if (found) // 已经找到，后面的元素前移
			{
				if (i < sprites.length - 1)
					sprites[i] = sprites[i + 1];
			}
			else if (spt == sprite)
			{
				found = true;
				if (i < sprites.length - 1)
					sprites[i] = sprites[i + 1];
			}
		}

		if (found)
		{
			// 删除元素
			if (sprites.length <= 1)
				sprites = null;
			else
			{
				Sprite[] newSprites = new Sprite[sprites.length - 1];
				System.arraycopy(sprites, 0, newSprites, 0, sprites.length - 1);
				sprites = newSprites;
			}
			System.out.println("去掉" + sprite);
		}
	}

	/**
	 * The list is shifted by draw position minus offset and shifted back after. A null entry ends
	 * the loop, and hidden sprites are skipped.
	 */
	public final void draw(Graphics graphics, int drawX, int drawY)
	{
		if (sprites == null)
			return;
		graphics.translate(drawX - offsetX, drawY - offsetY);
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			if (sprites[i] == null)
				break;
			Sprite spt = sprites[i];
			if (spt.visible)
			{
				spt.draw(graphics);
			}
		}
		graphics.translate(-(drawX - offsetX), -(drawY - offsetY));
	}

	/**
	 * Only ox and oy are kept; x and y are not used.
	 */
	public final void setOffset(int ox, int oy, int x, int y)
	{
		this.offsetX = (short) ox;
		this.offsetY = (short) oy;
	}

	/**
	 * Shell-sort passes with halving gaps that move sprites with smaller y toward the front,
	 * indexing positions from 1. E.g. 4 sprites give N = 5 and gaps 2 then 1.
	 */
	public final void sortByY()
	{
		if (sprites == null)
			return;
		int N = sprites.length + 1;

		for (int d = N / 2; d > 0; d /= 2)
		{
			for (int i = d; i < N; i++)
			{
				int j = i - d;
				while (j >= d && compareY(sprites[j - 1], sprites[j + d - 1]) > 0)
				{
					Sprite temp = sprites[j - 1];
					sprites[j - 1] = sprites[j + d - 1];
					sprites[j + d - 1] = temp;
					j -= d;
				}
			}
		}
	}

	private static int compareY(Sprite sprite1, Sprite sprite2)
	{
		if (sprite1.y < sprite2.y)
			return -1;
		else if (sprite1.y > sprite2.y)
			return 1;
		else
			return 0;
	}

	/**
	 * Returns the first other kind-1 sprite whose bounds, grown by 5 px on each side, overlap the
	 * player's bounds, or null.
	 */
	public final Player findCollision(Player player)
	{
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			boolean sameSprite = (player == sprites[i]);
			if (! sameSprite && sprites[i].kind == 1)
			{
				short[] bounds = player.getBounds();
				short[] otherBounds = sprites[i].getBounds();
				if (TextUtil.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], otherBounds[0] - 5, otherBounds[1] - 5, otherBounds[2] + 10, otherBounds[3] + 10))
				{
					return (Player) sprites[i];
				}
			}
		}
		return null;
	}

	/**
	 * Tests only the player's front box against kind-2 sprites and returns the first overlap, or
	 * null.
	 */
	public final ImageSprite3 findInteraction(Player player)
	{
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			boolean sameSprite = (player == sprites[i]);
			if (! sameSprite && sprites[i].kind == 2)
			{
				short[] bounds = player.getFrontBox();
				if (TextUtil.overlaps(bounds, sprites[i].getBounds()))
				{
					return (ImageSprite3) sprites[i];
				}
			}
		}
		return null;
	}
}
