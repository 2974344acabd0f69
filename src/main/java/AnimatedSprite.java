import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ".av" animation: UTF-8 text in the data-file syntax, for example
 *
 *   image=/av/hero.png
 *   bounds=-12,-32,24,32
 *   frame:
 *   1=0,0,24,32,-12,-32
 *   end
 *   anim:
 *   1=0,1
 *   end
 *   rect:
 *   1=-8,-8,16,8
 *   end
 *
 * image: the sheet every frame is cut from. bounds: x, y, w, h around the anchor point (x, y).
 * frame: one frame a line, its sheet x, y, w, h and the offset of its top-left corner from the
 * anchor point. anim: one animation a line, the frames it shows, counted from 0 (a role body has
 * four: down, up, left, right). rect (optional): one line per frame, its collision rects x, y, w,
 * h around the anchor point, four numbers each.
 */
public final class AnimatedSprite
{
    public short x;
    public short y;
    /** Set by Player for an overlay; drawing and rects use (x, y). */
    public short anchorX;
    public short anchorY;

    public byte animIndex;
    /** Position in the current animation, not a frame number. */
    public byte frameIndex;

    private Image image;
    private short bounds[];
    private short frames[][];
    private short anims[][];
    private short rects[][];

    public void loadFrames(String path)
    {
        String file = TextUtil.readFile(path);
        image = TextUtil.loadImage(TextUtil.readString(file, "image"));
        bounds = TextUtil.readShortArray(file, "bounds");
        frames = TextUtil.parseShortTable(file, "frame:", "end", "=");
        anims = TextUtil.parseShortTable(file, "anim:", "end", "=");
        rects = TextUtil.parseShortTable(file, "rect:", "end", "=");
        animIndex = 0;
        frameIndex = 0;
    }

    public void setPosition(int x, int y)
    {
        this.x = (short) x;
        this.y = (short) y;
    }

    public int getFrameCount(int anim)
    {
        return anims[anim].length;
    }

    /**
     * Switches animation and starts it from its first frame; the same animation keeps running.
     */
    public void setAnimation(int anim)
    {
        if (animIndex != anim)
        {
            animIndex = (byte) anim;
            frameIndex = 0;
        }
    }

    /**
     * Shows the given position of the current animation; showFrame(0) is the resting frame.
     */
    public void showFrame(int position)
    {
        frameIndex = (byte) position;
    }

    /**
     * One frame forward per call. At the last frame it starts again when loop is true and stays
     * there when it is false.
     */
    public void nextFrame(boolean loop)
    {
        if (frameIndex < getFrameCount(animIndex) - 1)
        {
            frameIndex++;
        }
        else if (loop)
        {
            frameIndex = 0;
        }
    }

    public void draw(Graphics g)
    {
        short[] f = frames[anims[animIndex][frameIndex]];
        // Transform 0 draws the region unrotated; anchor 20 is TOP | LEFT.
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], 20);
    }

    /**
     * {x, y, w, h} around the anchor point; a new array each call.
     */
    public short[] copyBounds()
    {
        return new short[] { bounds[0], bounds[1], bounds[2], bounds[3] };
    }

    /**
     * Type 1: the current frame's collision rects placed at (x, y), four shorts each, in a new
     * array the caller may shift. Null for other types or a frame without rects.
     */
    public short[] getFrameRect(int type)
    {
        int frame = anims[animIndex][frameIndex];
        if (type != 1 || rects == null || frame >= rects.length || rects[frame] == null)
        {
            return null;
        }
        short[] result = new short[rects[frame].length];
        for (int i = 0; i + 3 < result.length; i += 4)
        {
            result[i] = (short) (x + rects[frame][i]);
            result[i + 1] = (short) (y + rects[frame][i + 1]);
            result[i + 2] = rects[frame][i + 2];
            result[i + 3] = rects[frame][i + 3];
        }
        return result;
    }
}
