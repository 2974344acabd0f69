import javax.microedition.lcdui.Graphics;

/**
 * The SMS shop's money screen (SmsScreen state 7): buying gold coins by SMS, or going back to the
 * list. Keys arrive mapped.
 */
public final class BuyMoneyScreen {
    private int gold;
    private int cursor;

    public BuyMoneyScreen(int gold, int cursor) {
        this.gold = gold;
        this.cursor = cursor;
    }

    public void paint(Graphics g) {
        SmsScreen.drawFrame(g);
        g.setColor(0xffffff);
        g.drawString("购买金币", GlobalSettings.screenSize[0] / 2, 7, Graphics.TOP | Graphics.HCENTER);
        g.drawString("现有金币" + GameData.money, GlobalSettings.screenSize[0] / 2, 40, Graphics.TOP | Graphics.HCENTER);
        String[] options = { "购买" + gold + "金币", "返回" };
        for (int i = 0; i < options.length; i++)
            TextUtil.drawText(g, options[i], GlobalSettings.screenSize[0] / 2, 80 + i * TextUtil.lineHeight, i == cursor ? 0xe36426 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Buying goes the way of every other entry, through SmsScreen.showBuyResult: the money row's
     * result text is prepared, "sending" shows and type 4 is dispatched.
     */
    public void handleKey(int key) {
        if (key == 1 || key == 6) {
            cursor = 1 - cursor;
        } else if (key == KeyMapper.KEY_SOFT_RIGHT || (key == 8 || key == KeyMapper.KEY_SOFT_LEFT) && cursor == 1) {
            SmsScreen.state = 0;
        } else if (key == 8 || key == KeyMapper.KEY_SOFT_LEFT) {
            GameCanvas.instance.stageScene.smsScreen.showBuyResult();
        }
    }
}
