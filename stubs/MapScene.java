import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the world map scene (GameCanvas state 3). Nothing in the game creates one; this plain
 * stand-in only gives GameCanvas the three members it calls.
 */
public final class MapScene {
    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
    }

    public void onKey(int key) {
    }

    public void onPressed(int x, int y) {
    }
}
