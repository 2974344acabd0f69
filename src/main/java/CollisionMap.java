/**
 * Blocked areas of the stage, one {x, y, width, height} row each, read from the scene's "block:"
 * section. A scene without one blocks nothing here; its objects still block.
 */
public final class CollisionMap {
    public short[][] rects;

    /**
     * box may hold several rects, four shorts each, as Player.move passes them.
     */
    public boolean collidesWith(short[] box) {
        for (int i = 0; rects != null && i < rects.length; i++) {
            for (int k = 0; k < box.length; k += 4) {
                if (TextUtil.overlaps(rects[i][0], rects[i][1], rects[i][2], rects[i][3], box[k], box[k + 1], box[k + 2], box[k + 3]))
                    return true;
            }
        }
        return false;
    }
}
