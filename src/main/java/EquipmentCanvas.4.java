import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentCanvas extends Canvas implements Runnable {

    private Image frameImage;

    public Image imageLc;

    public Image imageJin;

    private Image headImage;

    public byte activeTab;

    // 物品
    public Goods[][] haveGoodsArray;
    public Image iconSheet;
    public static Player[] players;
    private Image arrowImage2;
    private Image arrowImage3;
    private Image haveImage;
    private Image arrowImage;
    public byte[][] equipIndexTable;
    public Item[] equipCombination;
    public static byte selectedIndex;
    public byte ammo;

    public static Goods focusedEntry;

    private Image mapImage;
    public byte height;

    public short deltaDx;

    public short deltaDy;

    private Image addDelImage;

    public byte arrowOffset;

    public short anchorDeltaX;
    public short anchorDeltaY;

    public byte focusColumn;

    public byte pageIndex;

    public int textColor;

    public String[] descriptions;

    public Image backgroundImage3;

    private void drawCharacterPanel(Graphics g, Player hero, int heroX, int heroY) {
        short screenHalf = (short) (GlobalSettings.screenSize[0] >> 1);
        int anchorX = 0;
        int anchorY = 0;
        int gridY = 0;
        int listBaseY = 0;
        int headOffset = 0;
        short colX = 0;
        int lineIdx = 0;
        // Portraits are loaded on the first paint and cached on each player, so later paints skip
        // the load. A null players array skips the loop.
        for (int i = 0; players != null && i < players.length; ++i) {
            if (players[i].icon == null) {
                players[i].icon = ImageLoader.loadImage(players[i].description);
            }
        }
        // The layout constants fall into bands: under 176, 176 to 239, and 240 and up. At exactly
        // 320 the list is lowered by 20 instead of 40.
        if (GlobalSettings.screenSize[0] < 176) {
            lineIdx = 5;
            colX = 0;
            anchorDeltaX = 13;
            anchorDeltaY = 0;
            deltaDx = -10;
            deltaDy = 0;
            anchorX = 13;
            anchorY = 13;
            gridY = 5;
            listBaseY = 44;

            TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 4 + anchorDeltaY, 14902310, 16777215, 17);
            drawStatBarDetail(g, hero, frameImage, GlobalSettings.screenSize[0] - 80, heroX - 5, heroY + anchorDeltaY + 10);
            drawHeaderBars(g, hero, heroX - 10 + 0, heroY + anchorDeltaY + 10);
        } else if (GlobalSettings.screenSize[0] >= 176) {
            lineIdx = 6;
            colX = screenHalf;
            drawPanelBox(g, 69);
            // The header bars start to the right of the selected player's portrait, so its width
            // is read here. The loading loop above runs first so that this icon is set.
            headOffset = (short) players[selectedIndex].icon.getWidth();
            if (GlobalSettings.screenSize[0] >= 240) {
                anchorDeltaX = 35;
                anchorDeltaY = 10;
                deltaDx = 10;
                deltaDy = 40;
                listBaseY = 74;
                anchorX = 25;
                if (GlobalSettings.screenSize[0] == 320) {
                    deltaDy = 20;
                }
            } else {
                anchorX = 25;
                anchorY = 6;
                gridY = 5;
                listBaseY = 74;
                anchorDeltaX = 0;
                anchorDeltaY = 8;
                deltaDx = 0;
                deltaDy = 0;
            }
            if (hero.icon != null) {
                g.drawImage(hero.icon, heroX, heroY + 3 + anchorDeltaY - 8, 16 | 4);
                TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 15 + anchorDeltaY, 14902310, 16777215, 17);
            } else {
                // Without a portrait, only the name is drawn, at the same position.
                g.setColor(textColor);
                TextUtil.drawText(g, hero.label, GlobalSettings.screenSize[0] / 2, heroY - 15 + anchorDeltaY, 14902310, 16777215, 17);
            }
            drawStatBarDetail(g, hero, frameImage, GlobalSettings.screenSize[0] - 122, heroX + 35, heroY + anchorDeltaY);
            drawHeaderBars(g, hero, heroX + headOffset + 2, heroY + anchorDeltaY);
        }
        // Tab 1 is character selection. The prompt appears only on screens at least 176 px tall,
        // but the arrows are always drawn.
        if (GameCanvas.instance.stageScene.sceneState.activeTab == 1) {
            g.setColor(0xFFFFFF);
            if (GlobalSettings.screenSize[1] >= 176) {
                g.drawString("请选择人物", GlobalSettings.screenSize[0] / 2, 4, 1 | 16);
            }
            // The arrows sit 20 px outside the centred name on each side. arrowOffset pulls both
            // of them inward by the same amount.
            TextUtil.drawText(g, "<", GlobalSettings.screenSize[0] / 2 - TextUtil.font.stringWidth(hero.label) / 2 - 20 + arrowOffset, heroY - 15 + anchorDeltaY, 16250611, 11814947, 17);
            TextUtil.drawText(g, ">", GlobalSettings.screenSize[0] / 2 + TextUtil.font.stringWidth(hero.label) / 2 + 20 - arrowOffset, heroY - 15 + anchorDeltaY, 16250611, 11814947, 17);

        }

        byte lineHeight = (byte) TextUtil.lineHeight;
        if (GameCanvas.instance.stageScene.sceneState.activeTab == 2) {
            // On screens at least 176 px tall, the hint takes the top line and the highlight
            // starts at x 21. Otherwise it starts at x 3.
            int tabBaseX = 3;
            g.setColor(0xFFFFFF);
            if (GlobalSettings.screenSize[1] >= 176) {
                g.drawString("按左右键加点", GlobalSettings.screenSize[0] / 2, 4, 1 | 16);
                tabBaseX = 21;
            }
            g.setColor(0xFFFFFF);
            // Only ammo values 0-3 draw a highlight, on rows 1-4 of the left column. Any other
            // value leaves the list unmarked. For example, with listBaseY 74 and deltaDy 0, the
            // bar for ammo 0 starts at y 71 plus one line height.
            switch (ammo) {
                case 0:
                    g.fillRect(tabBaseX, listBaseY + deltaDy - 3 + lineHeight * 1, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 1:
                    g.fillRect(tabBaseX, listBaseY + deltaDy - 3 + lineHeight * 2, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 2:
                    g.fillRect(tabBaseX, listBaseY + deltaDy - 3 + lineHeight * 3, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;
                case 3:
                    g.fillRect(tabBaseX, listBaseY + deltaDy - 3 + lineHeight * 4, GlobalSettings.screenSize[0] / 5, lineHeight);
                    break;

            }
        }
        g.setColor(10596376);
        // The summary image is drawn at pigY + 50. That is y 75 normally, 85 on screens exactly
        // 240 px wide, and 45 below 176 px.
        int pigY = 25;
        if (GlobalSettings.screenSize[0] >= 176) {
            if (GlobalSettings.screenSize[0] != 240) {
                pigY = 25;
            } else {
                pigY = 35;
            }
        } else {
            pigY = -5;
        }
        // Loaded once and kept for later paints.
        if (backgroundImage3 == null) backgroundImage3 = ImageLoader.loadImage("/tp/sxd.gf");
        g.drawImage(backgroundImage3, GlobalSettings.screenSize[0] / 2 - backgroundImage3.getWidth() / 2, pigY + 50, 1 | 16);
        TextUtil.drawNumber(g, players[selectedIndex].stats[31], GlobalSettings.screenSize[0] / 2 + backgroundImage3.getWidth() / 2, pigY + 53, frameImage, 6, 7, 16 | 4);
        // Icon frames 0-3 fill rows 1-4 of the left column and frames 4-8 fill rows 1-5 of the
        // right column. Each frame is a 23 by 12 px cell of iconSheet.
        TextUtil.drawFrame(g, iconSheet, 23, 12, 0, deltaDx + anchorX, deltaDy + listBaseY + lineHeight * 1, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 1, deltaDx + anchorX, deltaDy + listBaseY + lineHeight * 2, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 2, deltaDx + anchorX, deltaDy + listBaseY + lineHeight * 3, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 3, deltaDx + anchorX, deltaDy + listBaseY + lineHeight * 4, 16 | 4, 0);

        TextUtil.drawFrame(g, iconSheet, 23, 12, 4, deltaDx + screenHalf + anchorY, deltaDy + listBaseY + lineHeight * 1, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 5, deltaDx + screenHalf + anchorY, deltaDy + listBaseY + lineHeight * 2, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 6, deltaDx + screenHalf + anchorY, deltaDy + listBaseY + lineHeight * 3, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 7, deltaDx + screenHalf + anchorY, deltaDy + listBaseY + lineHeight * 4, 16 | 4, 0);
        TextUtil.drawFrame(g, iconSheet, 23, 12, 8, deltaDx + screenHalf + anchorY, deltaDy + listBaseY + lineHeight * 5, 16 | 4, 0);
        // The tenth entry moves with screen width. Under 176 px it takes row 5 of the left column
        // (colX 0). Otherwise it takes row 6 at colX screenHalf, below the five right-hand rows.
        TextUtil.drawFrame(g, iconSheet, 23, 12, 9, deltaDx + colX + anchorY, deltaDy + listBaseY + lineHeight * lineIdx, 16 | 4, 0);
        // Values sit 30 px right of their icons, lowered by gridY. The stats indices are not in
        // sequence (35-38 on the left; 39, 40, 33, 34 and 43 on the right; 44 last), so moving a
        // row means moving its index together with its icon frame.
        TextUtil.drawNumber(g, players[selectedIndex].stats[35], deltaDx + anchorX + 30, deltaDy + listBaseY + lineHeight + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[36], deltaDx + anchorX + 30, deltaDy + listBaseY + lineHeight * 2 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[37], deltaDx + anchorX + 30, deltaDy + listBaseY + lineHeight * 3 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[38], deltaDx + anchorX + 30, deltaDy + listBaseY + lineHeight * 4 + gridY, frameImage, 6, 7, 16 | 4);

        TextUtil.drawNumber(g, players[selectedIndex].stats[39], deltaDx + screenHalf + anchorY + 30, deltaDy + listBaseY + lineHeight + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[40], deltaDx + screenHalf + anchorY + 30, deltaDy + listBaseY + lineHeight * 2 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[33], deltaDx + screenHalf + anchorY + 30, deltaDy + listBaseY + lineHeight * 3 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[34], deltaDx + screenHalf + anchorY + 30, deltaDy + listBaseY + lineHeight * 4 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[43], deltaDx + screenHalf + anchorY + 30, deltaDy + listBaseY + lineHeight * 5 + gridY, frameImage, 6, 7, 16 | 4);
        TextUtil.drawNumber(g, players[selectedIndex].stats[44], deltaDx + colX + anchorY + 30, deltaDy + listBaseY + lineHeight * lineIdx + gridY, frameImage, 6, 7, 16 | 4);
        //加点

        if (players[selectedIndex].hitX > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + anchorX + 60 - NumberUtil.digitCount(players[selectedIndex].hitX) * 7, deltaDy + listBaseY + lineHeight * 1 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].hitX, deltaDx + anchorX + 60, deltaDy + listBaseY + lineHeight * 1 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].hitY > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + anchorX + 60 - NumberUtil.digitCount(players[selectedIndex].hitY) * 7, deltaDy + listBaseY + lineHeight * 2 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].hitY, deltaDx + anchorX + 60, deltaDy + listBaseY + lineHeight * 2 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].hitWidth > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + anchorX + 60 - NumberUtil.digitCount(players[selectedIndex].hitWidth) * 7, deltaDy + listBaseY + lineHeight * 3 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].hitWidth, deltaDx + anchorX + 60, deltaDy + listBaseY + lineHeight * 3 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].hitHeight > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + anchorX + 60 - NumberUtil.digitCount(players[selectedIndex].hitHeight) * 7, deltaDy + listBaseY + lineHeight * 4 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].hitHeight, deltaDx + anchorX + 60, deltaDy + listBaseY + lineHeight * 4 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].fx > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + screenHalf + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].fx) * 7, deltaDy + listBaseY + lineHeight * 1 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].fx, deltaDx + screenHalf + anchorY + 60, deltaDy + listBaseY + lineHeight * 1 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].fy > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + screenHalf + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].fy) * 7, deltaDy + listBaseY + lineHeight * 2 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].fy, deltaDx + screenHalf + anchorY + 60, deltaDy + listBaseY + lineHeight * 2 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].pivotX > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + screenHalf + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].pivotX) * 7, deltaDy + listBaseY + lineHeight * 3 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].pivotX, deltaDx + screenHalf + anchorY + 60, deltaDy + listBaseY + lineHeight * 3 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].pivotY > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + screenHalf + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].pivotY) * 7, deltaDy + listBaseY + lineHeight * 4 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].pivotY, deltaDx + screenHalf + anchorY + 60, deltaDy + listBaseY + lineHeight * 4 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].targetX > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + screenHalf + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].targetX) * 7, deltaDy + listBaseY + lineHeight * 5 - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].targetX, deltaDx + screenHalf + anchorY + 60, deltaDy + listBaseY + lineHeight * 5 - 3, frameImage, 6, 7, 16 | 8);
        }
        if (players[selectedIndex].targetY > 0) {
            TextUtil.drawFrame(g, addDelImage, 7, 7, 0, deltaDx + colX + anchorY + 60 - NumberUtil.digitCount(players[selectedIndex].targetY) * 7, deltaDy + listBaseY + lineHeight * lineIdx - 3, 16 | 8, 0);
            TextUtil.drawNumber(g, players[selectedIndex].targetY, deltaDx + colX + anchorY + 60, deltaDy + listBaseY + lineHeight * lineIdx - 3, frameImage, 6, 7, 16 | 8);
        }
        // Drawn last, so it lies over the rest of the panel.
        drawFrame2(g, 0, GlobalSettings.screenSize[1]);
    }

}
