import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentCanvas extends Canvas implements Runnable {
    private Image frameImage;
    private Image backgroundImage4;
    private Image backdropImage;
    private Image arrowImage4;
    private Image cursorImage3;

    public Image backgroundImage2;
    public Image backgroundImage3;
    public Image arrowImage;
    public byte rowSpacing;
    public byte shopType;
    public byte confirmMode;
    public byte yesSelected;
    public byte[][] cellData;
    public byte arrowOffset;
    public Item[] characterList;
    public Goods[][] itemGrid;
    public String[] menuLabels;
    public String[] labels;
    public short[][] collisionMap;
    public byte buyCount;
    public short[] goodsPrices;
    public static Player[] attributeSets;
    public int textColor;
    public boolean dataLoaded;
    public static byte[] materialCounts;
    public static Goods[] equipList;
    public static short scrollOffset;
    public static boolean soundOn;
    public static boolean advancedDrop;
    public short animFrame2;
    public String[] equipInfo;
    public static byte lastKey2;
    public static byte animFrame;
    public static byte animTimer;
    public static byte animSpeed;
    public static byte animLimit;

    public short dialogY;
    public short titleY;
    public short dragX;
    public short dragY;
    public short releaseX;
    public short buttonY;
    public short rowsHeight;

    public static String[] wrappedLines;

    private void drawShopPanel(Graphics g) {
        int yOffset = 0;
        int marginX = 0;

        // layout depends on the screen width and the device model
        if (GlobalSettings.screenSize[0] < 176) {
            this.dialogY = 0;
            this.titleY = (short) 0;
            this.dragX = 1;
            this.dragY = 0;
            this.releaseX = -9;
            this.buttonY = -12;
            EquipmentCanvas.animSpeed = 0x3;
            marginX = 1;
            EquipmentCanvas.animLimit = 20;
            yOffset = 0;
        } else if (GlobalSettings.screenSize[0] >= 176) {
            yOffset = 10;
            marginX = 11;
            if (GlobalSettings.screenSize[0] == 240) {
                this.dialogY = 30;
                this.titleY = (short) 8;
                this.dragX = 2;
                this.dragY = 12;
                this.releaseX = 0;
                this.buttonY = 106;
                if (GlobalSettings.model.equals("S1")) {
                    this.buttonY = 66;
                }
                EquipmentCanvas.lastKey2 = 9;
                boolean isN73 = GlobalSettings.model.equals("N73");
                boolean isV8 = GlobalSettings.model.equals("V8");
                boolean isS1 = GlobalSettings.model.equals("S1");
                if (isN73) {
                    EquipmentCanvas.lastKey2 = 8;
                }
                if (isV8) {
                    EquipmentCanvas.lastKey2 = 7;
                }
                if (isS1) {
                    EquipmentCanvas.lastKey2 = 7;
                }
            } else {
                this.dialogY = 0;
                this.titleY = (short) 0;
                this.dragX = 2;
                this.dragY = 0;
                this.releaseX = 0;
                this.buttonY = 0;
            }

        }

        g.setColor(textColor);

        TextUtil.drawBorderedString(g, "金钱", this.animFrame2 + 50, this.titleY + yOffset, 16250611, 11814947, 17);
        TextUtil.drawNumber(g, GameData.money, this.dialogY + 50 + 30, this.titleY + yOffset + 3, this.frameImage, 6, 7, 20);

        // The money line is drawn even with no goods list, but everything after it needs
        // collisionMap.
        if (collisionMap == null) {
            return;
        }

        short contentWidth = (short) (GlobalSettings.screenSize[0] - marginX * 2);
        int e2 = 0;

        byte borderHeight = (byte) (TextUtil.lineHeight + e2);

        // One more row than the visible count, plus 10 pixels of padding. For example, 9 rows at a
        // line height of 16 gives 10 * 16 + 10 = 170.
        this.rowsHeight = (short) ((EquipmentCanvas.lastKey2 + 1) * borderHeight + 10);
        int e4 = 0;
        // This model code gets 5 extra pixels of box height.
        if (GlobalSettings.model.equals("KG77")) {
            e4 = 5;
        }

        drawBorderBox(g, this.dragX + marginX, this.dragY + EquipmentCanvas.animLimit, contentWidth, this.rowsHeight + e4);

        for (int i = 0; i < EquipmentCanvas.lastKey2; ++i) {
            if (i < collisionMap.length) {
                if (shopType==1) {
                    // Each collisionMap row holds an item code in column 0 and a price in column
                    // 1. Codes for shop types 1 and 3 are 1-based, hence the minus one. The row
                    // shown is the scroll start animFrame plus the visible slot i.
                    if (GameData.itemIcons[collisionMap[EquipmentCanvas.animFrame + i][0] - 1] != null) {
                        g.drawImage(GameData.itemIcons[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    if (i == EquipmentCanvas.animTimer) {
                        TextUtil.drawBorderedString(g, GameData.itemNames[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(GameData.itemNames[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (shopType == 3) {
                    if (Goods.icons[collisionMap[EquipmentCanvas.animFrame + i][0] - 1] != null) {
                        g.drawImage(Goods.icons[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    if (i == EquipmentCanvas.animTimer) {
                        TextUtil.drawBorderedString(g, Goods.equipNames[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(Goods.equipNames[collisionMap[EquipmentCanvas.animFrame + i][0] - 1], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (shopType == 5) {
                    // For this shop the first column packs two numbers: the tens give the table
                    // index and the units give the level. For example, 23 reads entry 2 at level
                    // 3.
                    if (GameData.gradedIcons[collisionMap[EquipmentCanvas.animFrame + i][0] / 10] != null) {
                        g.drawImage(GameData.gradedIcons[collisionMap[EquipmentCanvas.animFrame + i][0] / 10], this.dragX + EquipmentCanvas.animSpeed, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    if (i == EquipmentCanvas.animTimer) {
                        TextUtil.drawBorderedString(g, GameData.gradedNames[collisionMap[EquipmentCanvas.animFrame + i][0] / 10], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(16777215);
                        g.drawString(GameData.gradedNames[collisionMap[EquipmentCanvas.animFrame + i][0] / 10], this.dragX + EquipmentCanvas.animSpeed + 22, this.dragY + EquipmentCanvas.animLimit + 5 + i * borderHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // The quantity selector follows the selected row. It steps by TextUtil.lineHeight while
        // the rows step by borderHeight, and the two match only while e2 stays 0. Anchor 17 is
        // HCENTER | TOP.
        TextUtil.drawBorderedString(g, "<", GlobalSettings.screenSize[0] - 23 - 25, this.dragY + EquipmentCanvas.animLimit + 5 + EquipmentCanvas.animTimer * TextUtil.lineHeight, 16250611, 11814947, 17);
        TextUtil.drawBorderedString(g, ">", GlobalSettings.screenSize[0] - 2 - 25, this.dragY + EquipmentCanvas.animLimit + 5 + EquipmentCanvas.animTimer * TextUtil.lineHeight, 16250611, 11814947, 17);
        TextUtil.drawNumber(g, this.buyCount, GlobalSettings.screenSize[0] - 8 - 25, this.dragY + EquipmentCanvas.animLimit + 5 + 4 + EquipmentCanvas.animTimer * TextUtil.lineHeight, this.frameImage, 6, 7, 24);

        g.setColor(16777215);
        // Shows the unit price and the unit price times buyCount for the selected row,
        // right-aligned at the bottom of the list box.
        g.drawString("单价:" +
                collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] +
                " 总价:" +
                collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] * this.buyCount,
                GlobalSettings.screenSize[0] - (marginX + 5),
                this.dragY + EquipmentCanvas.animLimit + this.rowsHeight - 2,
                40);

        short descBoxX = (short) GlobalSettings.screenSize[0];
        // The box is inset by releaseX + 11 on each side. For example, a 240 screen with releaseX
        // 0 gives 240 - 22 = 218 wide, starting at x = 11.
        descBoxX -= (short) ((this.releaseX + 11) * 2);

        short descBoxWidth = descBoxX;
        short descBoxY = (short) (this.buttonY + 150);
        // dragX is used here as the number of text lines the box holds, plus 6 pixels of padding.
        short descBoxHeight = (short) (this.dragX * TextUtil.lineHeight + 6);

        fillBox(g, (this.releaseX + 11), descBoxY, descBoxWidth, descBoxHeight);

        g.setColor(16777215);

        int extra = 0;
        if (shopType == 1) {
            // The description is shown only when the 0-based code falls inside itemDescriptions.
            if (confirmMode == 0 && collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] - 1 < GameData.itemDescriptions.length) {
                StringBuffer desc = new StringBuffer();
                // A price of zero or less marks the item as not for sale, so the description gets
                // that suffix instead.
                if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] > 0) {
                    desc.append(GameData.itemDescriptions[collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] - 1]);
                } else {
                    desc.append(GameData.itemDescriptions[collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] - 1] + "(非卖品)");
                }
                // The goodsPrices entry at the same index is shown as the owned count, and only
                // when it is positive.
                if (shopType == 1 && this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] > 0) {
                    desc.append("(已拥有" + this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] + "个)");
                }
                // wrappedLines is static and is cleared right after drawing, so it holds lines
                // only during this call.
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 2);
                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.releaseX + 16), (this.buttonY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }
        } else if (shopType == 3) {
            if (confirmMode == 0) {
                StringBuffer desc = new StringBuffer();
                desc.append(Goods.effectNotes[collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] - 1]);

                if (shopType == 3) {
                    if (this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] > 0) {
                        desc.append("(已拥有" + this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] + "个)");
                    }
                }
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 2);

                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.releaseX + 16), (this.buttonY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }

        } else if (shopType == 5) {
            if (confirmMode == 0) {
                StringBuffer desc = new StringBuffer();
                if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] > 0) {
                    desc.append(GameData.gradedDescriptions[collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10]);
                    // The level text is added only when the units digit is nonzero.
                    if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] % 10 > 0) {
                        desc.append("，等级" + collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] % 10);
                    }
                    if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10 == 0) {
                        extra = 0;
                    } else if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10 == 1) {
                        extra = 10;
                    } else if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10 == 2) {
                        extra = 20;
                    } else if (collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10 == 3) {
                        extra = 30;
                    }
                    // The index is grade times ten plus level minus one. For example, code 23
                    // gives extra 20 and level 3, so it reads index 22. Grades above 3 leave extra
                    // at 0.
                    desc.append(GameData.gradeLevelDescriptions[extra + collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] % 10 - 1]);
                } else {
                    desc.append(GameData.gradedDescriptions[collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][0] / 10] + "(非卖品)");
                }

                if (shopType == 5) {
                    if (this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] > 0) {
                        desc.append("(已拥有" + this.goodsPrices[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer] + "个)");
                    }
                }
                // This branch wraps 4 pixels narrower than the other shops but draws at the same
                // width.
                EquipmentCanvas.wrappedLines = TextUtil.wrapText(desc.toString(), descBoxWidth - 4);
                drawScrollText(g, EquipmentCanvas.wrappedLines, (this.releaseX + 16), (this.buttonY + 150), descBoxWidth - 2, 30, this.dragX, 16777215);
                EquipmentCanvas.wrappedLines = null;
            }
        }
        // Mode 1 replaces the description with a purchase prompt. On screens below 176 the prompt
        // is lifted one line and gets its own filled box above the description area. dialogY is
        // reassigned at the top of every call, so the shift does not carry over.
        if (confirmMode == 1) {
            if (GlobalSettings.screenSize[0] < 176) {
                this.dialogY = (short) (-TextUtil.lineHeight);
                fillBox(g, 2, this.buttonY + 150 - TextUtil.lineHeight - 6, descBoxWidth, 2 * TextUtil.lineHeight + 6);
            } else if (GlobalSettings.screenSize[0] == 240) {
                this.dialogY = (short) 0;
            }
            g.setColor(16777215);

            // Shop type 5 shows no total here, only the yes/no choice.
            if (shopType == 1) {
                g.drawString("一共" + collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] * this.buyCount + "元,是否买入？", this.releaseX + 16, this.dialogY + buttonY + 150 + TextUtil.lineHeight, 36);

            } else if (shopType == 3) {
                g.drawString("一共" + collisionMap[EquipmentCanvas.animFrame + EquipmentCanvas.animTimer][1] * this.buyCount + "元,是否买入？", this.releaseX + 16, this.dialogY + buttonY + 150 + TextUtil.lineHeight, 36);
            }
            // yesSelected == 1 highlights the left option. The cursor sits 15 pixels left of
            // whichever option is highlighted, nudged by arrowOffset. Anchor 40 is BOTTOM | RIGHT.
            if (yesSelected == 1) {
                TextUtil.drawBorderedString(g, "是", ((this.releaseX + GlobalSettings.screenSize[0] - 35)), buttonY + 150 + this.dragX * TextUtil.lineHeight, 14902310, 16777215, 40);
                g.setColor(16777215);
                g.drawString("否", ((this.releaseX + GlobalSettings.screenSize[0] - 15)), this.buttonY + 150 + this.dragX * TextUtil.lineHeight, 40);
                g.drawImage(this.cursorImage3, ((this.releaseX + GlobalSettings.screenSize[0] - 35)) - 15 + arrowOffset, this.buttonY + 150 + this.dragX * TextUtil.lineHeight - 3, 40);

            } else {
                g.setColor(16777215);
                g.drawString("是", ((this.releaseX + GlobalSettings.screenSize[0] - 35)), this.buttonY + 150 + this.dragX * TextUtil.lineHeight, 40);
                TextUtil.drawBorderedString(g, "否", ((this.releaseX + GlobalSettings.screenSize[0] - 15)), buttonY + 150 + this.dragX * TextUtil.lineHeight, 14902310, 16777215, 40);
                g.drawImage(this.cursorImage3, ((this.releaseX + GlobalSettings.screenSize[0] - 15)) - 15 + arrowOffset, this.buttonY + 150 + this.dragX * TextUtil.lineHeight - 3, 40);
            }

        }

        // Mode 2 reports that the bag is full or the item count is at its limit. The message wraps
        // to the screen width minus 40 at a fixed 15-pixel line step.
        if (confirmMode == 2) {
            g.setColor(12733223);
            String msg = "背包空间满或物品数量达到上限";
            String[] msgs = TextUtil.splitLines(msg, "\r\n", GlobalSettings.screenSize[0] - 40);
            for (int i = 0; i < msgs.length; i++) {
                g.drawString(msgs[i], (this.releaseX + 16), this.buttonY + 150 + TextUtil.lineHeight + 15 * i, 36);
            }
        }

    }


    private void drawHeaderBars(Graphics g, Player player, int xStartOffset, int yStartOffset) {
        // The image is loaded on first use and kept for later calls.
        if (backgroundImage2 == null) {
            backgroundImage2 = ImageLoader.loadImage("/tp/bf.gf");
        }

        // The image x position depends on width: +105 below 240, +250 on 320, and +165 otherwise.
        if (GlobalSettings.screenSize[0] < 240) {
            g.drawImage(backgroundImage2, xStartOffset + 105, yStartOffset + 20, 20);

        } else if (GlobalSettings.screenSize[0] == 320) {
            g.drawImage(backgroundImage2, xStartOffset + 105 + 60 + 85, yStartOffset + 20, 20);
        } else {
            g.drawImage(backgroundImage2, xStartOffset + 105 + 60, yStartOffset + 20, 20);
        }

        for (int i = 0; i < 4; ++i) {

            // Cells 0 to 2 stack down the left side at y+1, y+11 and y+20. Cell 3 goes near the
            // right edge, with a larger inset below 176. Anchor 20 is TOP | LEFT.
            TextUtil.drawImageCell(g, backdropImage, 12, 7, 0, xStartOffset, yStartOffset + 1, 20, 0);
            TextUtil.drawImageCell(g, backdropImage, 12, 7, 1, xStartOffset, yStartOffset + 1 + 3 + 7, 20, 0);
            TextUtil.drawImageCell(g, backdropImage, 12, 7, 2, xStartOffset, yStartOffset + 3 + 3 + 7 + 7, 20, 0);
            if (GlobalSettings.screenSize[0] >= 176) {
                TextUtil.drawImageCell(g, backdropImage, 12, 7, 3, GlobalSettings.screenSize[0] - xStartOffset - 5, yStartOffset - 10, 20, 0);

                if (GlobalSettings.screenSize[0] >= 240) {
                    if (GlobalSettings.screenSize[0] == 320) {
                        TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105 + 66 + 80, yStartOffset - 10, this.frameImage, 6, 7, 20);
                    } else {
                        TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105 + 66, yStartOffset - 10, this.frameImage, 6, 7, 20);
                    }

                } else {
                    TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105, yStartOffset - 10, this.frameImage, 6, 7, 20);
                }
            } else if (GlobalSettings.screenSize[0] < 176) {
                TextUtil.drawImageCell(g, backdropImage, 12, 7, 3, GlobalSettings.screenSize[0] - xStartOffset - 40, yStartOffset - 10, 20, 0);
                TextUtil.drawNumber(g, player.stats[0], xStartOffset + 105, yStartOffset - 10, this.frameImage, 6, 7, 20);

            }
        }
    }

    private static void drawStatBarDetail(Graphics g, Player player, Image image, int width, int xStartOffset, int yStartOffset) {
        // Bar lengths scale the current value to the inner width, width - 2. For example, 50 of
        // 100 with width 42 gives 20 pixels. stats[33], stats[34] and stats[2] - stats[18] must be
        // nonzero, or the division throws ArithmeticException.
        short hpBar = (short) (player.stats[3] * (width - 2) / player.stats[33]);
        short mpBar = (short) (player.stats[5] * (width - 2) / player.stats[34]);
        short energyBar = (short) ((player.stats[1] - player.stats[18]) * (width - 2) / (player.stats[2] - player.stats[18]));
        int hpxStartOffset = xStartOffset + 8;
        int hpyStartOffset = yStartOffset + 4;
        int mpxStartOffset = xStartOffset + 8;
        int mpyStartOffset = yStartOffset + 11 + 2;

        g.setColor(0);
        // The short slanted strokes are positioned by screen width, like the header image: extra
        // offsets of 30, or 76 on 320.
        if (GlobalSettings.screenSize[0] >= 240) {
            if (GlobalSettings.screenSize[0] == 320) {
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30 + 46, yStartOffset + 6 + 3
                        , xStartOffset + 67 + (width / 2) + 2 + 30 + 46, yStartOffset + 5);
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30 + 46, yStartOffset + 19 - 1
                        , xStartOffset + 67 + (width / 2) + 2 + 30 + 46, yStartOffset + 14);
            } else {
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30, yStartOffset + 6 + 3
                        , xStartOffset + 67 + (width / 2) + 2 + 30, yStartOffset + 5);
                g.drawLine(xStartOffset + 67 + (width / 2) - 2 + 30, yStartOffset + 19 - 1
                        , xStartOffset + 67 + (width / 2) + 2 + 30, yStartOffset + 14);
            }
        } else {
            g.drawLine(xStartOffset + 67 + (width / 2) - 2, yStartOffset + 6 + 3
                    , xStartOffset + 67 + (width / 2) + 2, yStartOffset + 2 + 3);
            g.drawLine(xStartOffset + 67 + (width / 2) - 2, yStartOffset + 19 - 1
                    , xStartOffset + 67 + (width / 2) + 2, yStartOffset + 15 - 1);
        }
        g.setColor(5709583);

        // Each track is a 4-pixel-high outline. The three lines inside are first painted full
        // width in the empty colour, then overpainted up to the bar length.
        g.drawRect(hpxStartOffset, hpyStartOffset, width, 4);
        g.drawRect(mpxStartOffset, mpyStartOffset, width, 4);
        g.drawRect(mpxStartOffset, mpyStartOffset + 7, width, 4);

        g.setColor(9830400);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 2, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 2);

        g.setColor(2509969);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 2);

        g.setColor(6838344);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 7);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1 + 7);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2 + 7, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 2 + 7);

        // Fills are drawn only for positive lengths, so an empty or negative value leaves just the
        // track.
        if (hpBar > 0) {
            g.setColor(10498064);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 1);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 2, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 2);
        }

        if (mpBar > 0) {
            g.setColor(1603728);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 1);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 2);
        }

        if (energyBar > 0) {
            g.setColor(16314368);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 7);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 1 + 7);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 2 + 7, mpxStartOffset + 1 + energyBar, mpyStartOffset + 1 + 2 + 7);
        }

        TextUtil.drawNumber(g, player.stats[3], hpxStartOffset + width + 30, yStartOffset + 3, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[33], hpxStartOffset + width + 30 + 30, yStartOffset + 3, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[5], hpxStartOffset + width + 30, yStartOffset + 13 - 1, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[34], hpxStartOffset + width + 30 + 30, yStartOffset + 13 - 1, image, 6, 7, 24);
        // This reduces to (stats[1] - stats[18]) * 100 / (stats[2] - stats[18]). Adding the
        // divisor times 100 and then subtracting 100 keeps truncation on the non-negative side.
        // For example, 30, 60 and 10 give 7000 / 50 - 100 = 40. The byte cast holds 0 to 100 but
        // wraps above 127.
        TextUtil.drawNumber(g, (byte) ((player.stats[1] + player.stats[2] - 2 * player.stats[18]) * 100 / (player.stats[2] - player.stats[18]) - 100), hpxStartOffset + width + 30, yStartOffset + 13 + 7, image, 6, 7, 24);
    }

    /**
     * This is the compact two-bar variant: 3-pixel tracks with two inner lines each. Each current
     * value is drawn at mid-width and each maximum at the right end, both right-anchored (24 is
     * TOP | RIGHT).
     */
    public static void drawStatBar(Graphics g, Player player, Image image, int width, int xStartOffset, int yStartOffset) {
        short hpBar = (short) (player.stats[3] * (width - 2) / player.stats[33]);
        short mpBar = (short) (player.stats[5] * (width - 2) / player.stats[34]);
        int hpxStartOffset = xStartOffset;
        int hpyStartOffset = yStartOffset + 8;
        int mpxStartOffset = xStartOffset;
        int mpyStartOffset = yStartOffset + 21;
        g.setColor(16777215);

        g.drawLine(xStartOffset + (width / 2) - 2, yStartOffset + 6, xStartOffset + (width / 2) + 2, yStartOffset + 2);
        g.drawLine(xStartOffset + (width / 2) - 2, yStartOffset + 19, xStartOffset + (width / 2) + 2, yStartOffset + 15);
        g.setColor(5709583);

        g.drawRect(hpxStartOffset, hpyStartOffset, width, 3);
        g.drawRect(mpxStartOffset, mpyStartOffset, width, 3);

        g.setColor(9830400);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1);
        g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + width - 2, hpyStartOffset + 1 + 1);

        g.setColor(2509969);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1);
        g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + width - 2, mpyStartOffset + 1 + 1);

        if (hpBar > 0) {
            g.setColor(16764108);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1);

            g.setColor(16742006);
            g.drawLine(hpxStartOffset + 1, hpyStartOffset + 1 + 1, hpxStartOffset + 1 + hpBar, hpyStartOffset + 1 + 1);
        }

        if (mpBar > 0) {
            g.setColor(14543359);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1);

            g.setColor(10469887);
            g.drawLine(mpxStartOffset + 1, mpyStartOffset + 1 + 1, mpxStartOffset + 1 + mpBar, mpyStartOffset + 1 + 1);
        }

        TextUtil.drawNumber(g, player.stats[3], hpxStartOffset + (width / 2) - 3, yStartOffset, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[33], hpxStartOffset + width, yStartOffset, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[5], hpxStartOffset + (width / 2) - 3, yStartOffset + 13, image, 6, 7, 24);
        TextUtil.drawNumber(g, player.stats[34], hpxStartOffset + width, yStartOffset + 13, image, 6, 7, 24);
    }

    /**
     * The bottom edge sits at x + y - 2, not at the screen height, so callers pass the area top
     * and height. The side edges always run the full screen height.
     */
    private static void drawFrame2(Graphics g, int x, int y) {
        g.setColor(16777215);
        g.fillRect(0, 0, GlobalSettings.screenSize[0], 2);
        g.fillRect(0, 0, 2, GlobalSettings.screenSize[1]);
        g.fillRect(0, x + y - 2, GlobalSettings.screenSize[0], 2);
        g.fillRect(GlobalSettings.screenSize[0] - 2, 0, 2, GlobalSettings.screenSize[1]);
    }

    /**
     * Fills and outlines a panel with 12-pixel side margins, from y down to 5 pixels above the
     * screen bottom.
     */
    private static void drawPanelBox(Graphics g, int y) {
        g.setColor(0);
        g.fillRect(12, y, GlobalSettings.screenSize[0] - 24, GlobalSettings.screenSize[1] - 2 - y - 3);
        g.setColor(16777215);
        g.drawLine(12, y, GlobalSettings.screenSize[0] - 12, y);
        g.drawLine(12, y, 12, GlobalSettings.screenSize[1] - 2 - 3);
        g.drawLine(GlobalSettings.screenSize[0] - 12, y, GlobalSettings.screenSize[0] - 12, GlobalSettings.screenSize[1] - 2 - 3);
        g.drawLine(12, GlobalSettings.screenSize[1] - 2 - 3, GlobalSettings.screenSize[0] - 12, GlobalSettings.screenSize[1] - 2 - 3);
    }
}
