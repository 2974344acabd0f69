import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentCanvas extends Canvas implements Runnable {
    private Image frameImage;
    private Image backgroundImage4;
    private Image arrowImage3;
    private Image buttonImage;
    private Image cursorImage;
    private Image highlightImage;
    private Image arrowImage4;
    public Image backgroundImage2;
    public Image backgroundImage3;
    public Image arrowImage;
    private byte lastMode;
    private byte cursorIndex2;
    public byte rowSpacing;
    public byte mapHeight;
    public byte focusColumn;
    public byte screenState;
    public byte cameraY;
    public byte buyType;
    public static byte difficulty;
    public byte[][] cellData;
    private boolean animating;
    public byte arrowOffset;
    public byte activeTab;
    public byte animFrame3;
    public byte animTimer2;
    public Item[] characterList;
    public byte dataFlag;
    public byte fireCooldown;
    public byte[][] equipIndexes;
    public byte menuSelection;
    public short[][] collisionMap;
    public byte buyCount;
    public short[] goodsPrices;
    public static Player[] attributeSets;
    public static byte selectedIndex;
    public static byte currentPlayer;
    public byte ammo;
    public static byte columns;
    public static byte cursorRow;
    public static boolean atEnd;
    public static short equipCount;
    public static short goodsCount;
    public static short extraCount;
    public byte buyResult;
    public static byte listMode;
    public static byte lifeCount;
    public static byte coinCount;
    public byte keyCount;
    public boolean descLoaded;
    public static byte animFrame;
    public static byte animTimer;
    public static byte menuIndex;
    public static int counter;
    public static byte flag;
    public static boolean debugMode;

    /**
     * drawRect outlines width + 1 by height + 1 pixels, so the white border reaches one pixel past
     * the black fill on the right and bottom.
     */
    private static void fillBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16777215);
        // 创建一个封闭区域(帧)，使用线来绘制该区域。
        graphics.drawRect(x, y, width, height);
    }

    // 绘制左右对称的框,使用线条来绘制边框
    private static void drawBarFrame(Graphics graphics, int x, int y, int height) {
        graphics.setColor(0);
        graphics.fillRect(x, y, ScreenInfo.screenSize[0] - x, height);
        graphics.setColor(16777215);
        graphics.drawLine(x, y, ScreenInfo.screenSize[0] - x, y);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(ScreenInfo.screenSize[0] - x, y, ScreenInfo.screenSize[0] - x, y + height);
        graphics.drawLine(x, y + height, ScreenInfo.screenSize[0] - x, y + height);
    }

    // 绘制一个边界框，宽度和高度由参数指定。该框在绘制时使用黑色填充，然后使用白色边框颜色进行绘制
    private static void drawBorderBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, width, height);
    }

    // 绘制一个正方形边框
    private static void drawSquareBox(Graphics graphics, int x, int y, int size) {
        graphics.setColor(0);
        graphics.fillRect(x, y, size, size);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, size, size);
    }

    // 宽屏时菜单按钮在底部一行显示全部6个,窄屏时在顶部每次显示4个并带左右箭头
    private void drawSlotHighlights(Graphics graphics, int screenWidth) {
        if (screenWidth >= 176) {
            if (this.screenState >= 1 && this.screenState <= 9) {
                if (this.animating && this.screenState == 1) {
                    for (int slot = 0; slot < 6; ++slot) {
                        // 138 is six 23 px buttons, and the remaining width is split into 7 gaps.
                        // At 176 px: gap = 38 / 7 = 5, so button i starts at (i + 1) * 5 + i * 23,
                        // from 5 up to 145, with the last ending at 168.
                        int gap = (ScreenInfo.screenSize[0] - 138) / 7;
                        GameUtil.drawFrame(graphics, this.arrowImage3, 23, 12, slot, (slot + 1) * gap + slot * 23, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                    }
                }

                if (difficulty == 1 && this.focusColumn == 1) {
                    int gap = (ScreenInfo.screenSize[0] - 138) / 7;
                    // Each case applies the formula above with slot cursorIndex2 - 1. The
                    // highlight frame sits 14 px above the button.
                    switch (this.cursorIndex2) {
                        case 1:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 0, gap, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 0, gap, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 2:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 1, 2 * gap + 23, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 1, 2 * gap + 23, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 3:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 2, 3 * gap + 46, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 2, 3 * gap + 46, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 4:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 3, 4 * gap + 69, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 3, 4 * gap + 69, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 5:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 4, 5 * gap + 92, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 4, 5 * gap + 92, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        case 6:
                            GameUtil.drawFrame(graphics, this.buttonImage, 23, 12, 5, 6 * gap + 115, ScreenInfo.screenSize[1] - 4 - 12, 20, 0);
                            GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 5, 6 * gap + 115, ScreenInfo.screenSize[1] - 4 - 12 - 14, 20, 0);
                            return;
                        default:
                    }
                }
            }
        } else if (this.screenState == 1) {

            int slot = 0;
            if (this.animating && this.screenState == 1) {
                for (slot = this.rowSpacing; slot < this.rowSpacing + 4; ++slot) {
                    // 92 is four buttons, leaving a 5 px margin on each side and 5 gaps. At 128
                    // px: gap = 26 / 5 = 5. Frames are picked by the absolute slot, so the image
                    // must hold all 6 frames.
                    int gap = (ScreenInfo.screenSize[0] - 10 - 92) / 5;
                    GameUtil.drawFrame(graphics, this.cursorImage, 23, 12, slot, 5 + (slot - this.rowSpacing + 1) * gap + (slot - this.rowSpacing) * 23, 4, 20, 0);
                }
            }

            if (difficulty == 1 && this.focusColumn == 1) {
                int gap = (ScreenInfo.screenSize[0] - 10 - 92) / 5;
                switch (this.cursorIndex2) {
                    case 1:
                        // cursorIndex2 - rowSpacing is the 1-based visible position, so the
                        // highlight lines up with the button drawn above it.
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 0, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                        break;
                    case 2:
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 1, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                        break;
                    case 3:
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 2, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                        break;
                    case 4:
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 3, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                        break;
                    case 5:
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 4, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                        break;
                    case 6:
                        GameUtil.drawFrame(graphics, this.highlightImage, 23, 12, 5, 5 + (this.cursorIndex2 - this.rowSpacing) * gap + (this.cursorIndex2 - this.rowSpacing - 1) * 23, 4, 20, 0);
                }
            }

            // Arrows appear only on a side with hidden buttons: left when rowSpacing > 0, right
            // when the four shown do not reach button 6. Anchor 20 is TOP | LEFT and 24 is TOP |
            // RIGHT, so the right arrow ends arrowOffset px from the screen edge.
            if (this.rowSpacing > 0) {
                GameUtil.drawFrame(graphics, this.arrowImage4, 11, 7, 0, 0 + this.arrowOffset, 4, 20, 6);
            }

            if (this.rowSpacing + 4 < 6) {
                GameUtil.drawFrame(graphics, this.arrowImage4, 11, 7, 0, ScreenInfo.screenSize[0] - this.arrowOffset, 4, 24, 5);
            }
        }

    }

    /**
     * Maps the 1-based menu button to a screen state: 1 to 2, 2 to 3, 3 to 6, 4 to 8, 5 to 16 and
     * 6 to 9. Any other cursorIndex2 leaves screenState as it was, but focus still moves to column
     * 2 and applyState still runs.
     */
    public final void enterMode() {
        this.animating = false;
        this.lastMode = this.cursorIndex2;
        this.focusColumn = 2;
        switch (this.lastMode) {
            case 1:
                this.screenState = 2;
                break;
            case 2:
                this.screenState = 3;
                break;
            case 3:
                this.screenState = 6;
                break;
            case 4:
                this.screenState = 8;
                break;
            case 5:
                this.screenState = 16;
                break;
            case 6:
                this.screenState = 9;
        }

        this.applyState();
    }

    /**
     * Only a positive result from nextState changes the state. Screen state 1 is the button row,
     * so focus goes to column 1 there and to column 2 everywhere else. selectByKey repeats this
     * with another key code, so keep the two alike.
     */
    public final void selectNext() {
        byte next;
        if ((next = GameData.nextState(this.cellData, this.screenState, 8)) > 0) {
            this.animating = false;
            this.screenState = next;
            if (this.screenState == 1) {
                this.focusColumn = 1;
            } else {
                this.focusColumn = 2;
            }

            this.applyState();
        }

    }

    public final void selectByKey() {
        byte next;
        if ((next = GameData.nextState(this.cellData, this.screenState, KeyCodes.KEY_SOFT_RIGHT)) > 0) {
            this.animating = false;
            this.screenState = next;
            if (this.screenState == 1) {
                this.focusColumn = 1;
            } else {
                this.focusColumn = 2;
            }

            this.applyState();
        }

    }

    public final void moveRight() {
        switch (this.screenState) {
            case 1:
                if (ScreenInfo.screenSize[0] >= 176) {
                    // Wide screens show all 6 buttons, and the cursor runs from 1 to 6 with wrap.
                    if (this.cursorIndex2 < 6) {
                        ++this.cursorIndex2;
                    } else {
                        this.cursorIndex2 = 1;
                    }
                } else if (this.mapHeight < 4) {
                    ++this.mapHeight;
                    this.cursorIndex2 = (byte) (this.rowSpacing + this.mapHeight);
                } else if (this.mapHeight == 4) {
                    ++this.rowSpacing;
                    if (this.rowSpacing + this.mapHeight > 6) {
                        this.rowSpacing = 0;
                        this.mapHeight = 1;
                    }

                    this.cursorIndex2 = (byte) (this.rowSpacing + this.mapHeight);
                }
                break;
            case 2:
                if (this.activeTab == 1) {
                    if (selectedIndex < attributeSets.length - 1) {
                        selectedIndex = (byte) (selectedIndex + 1);
                        this.animFrame3 = 0;
                    }
                } else if (this.activeTab == 2) {
                    // Each step right spends one point from stats[31] and raises one attribute: fx
                    // by 2, fy by 2, pivotX by 5, or pivotY by 3 with targetX and targetY by 2.
                    // The hit counter records the points spent. moveLeft refunds with the same
                    // amounts, so any change to the amounts must be made on both sides.
                    switch (this.ammo) {
                        case 0:
                            if (attributeSets[selectedIndex].stats[31] > 0) {
                                ((Player) attributeSets[selectedIndex]).fx += 2;
                                attributeSets[selectedIndex].hitX = (byte) (attributeSets[selectedIndex].hitX + 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] - 1);
                            }
                            break;
                        case 1:
                            if (attributeSets[selectedIndex].stats[31] > 0) {
                                attributeSets[selectedIndex].fy += 2;
                                attributeSets[selectedIndex].hitY = (byte) (attributeSets[selectedIndex].hitY + 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] - 1);
                            }
                            break;
                        case 2:
                            if (attributeSets[selectedIndex].stats[31] > 0) {
                                attributeSets[selectedIndex].pivotX += 5;
                                attributeSets[selectedIndex].hitWidth = (byte) (attributeSets[selectedIndex].hitWidth + 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] - 1);
                            }
                            break;
                        case 3:
                            if (attributeSets[selectedIndex].stats[31] > 0) {
                                attributeSets[selectedIndex].pivotY += 3;
                                attributeSets[selectedIndex].targetX += 2;
                                attributeSets[selectedIndex].targetY += 2;
                                attributeSets[selectedIndex].hitHeight = (byte) (attributeSets[selectedIndex].hitHeight + 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] - 1);
                            }
                    }
                }
                break;
            case 3:
                // Wraps in both directions over attributeSets.
                if (selectedIndex < attributeSets.length - 1) {
                    selectedIndex = (byte) (selectedIndex + 1);
                } else {
                    selectedIndex = 0;
                }

                this.animFrame3 = 0;
                break;
            case 4:
                if (this.activeTab == 3) {
                    if (listMode == 1) {
                        // In each of the two lists, indexes 2k and 2k+1 form one row, and listMode
                        // picks the list. Right moves from even to odd, and from odd it crosses to
                        // the even index of the same row in list 2. Entering list 2 needs
                        // characterList[1] set. characterList.length bounds the index in both
                        // lists.
                        if (this.animFrame3 % 2 == 1) {
                            if (this.characterList[1] != null && this.animFrame3 - 1 < this.characterList.length) {
                                listMode = 2;
                                this.animTimer2 = (byte) (this.animFrame3 - 1);
                            }
                        } else if (this.animFrame3 + 1 < this.characterList.length) {
                            ++this.animFrame3;
                        } else if (this.characterList[1] != null && this.animFrame3 < this.characterList.length) {
                            listMode = 2;
                            this.animTimer2 = this.animFrame3;
                        }
                    } else if (listMode == 2 && this.animTimer2 % 2 == 0 && this.animTimer2 + 1 < this.characterList.length) {
                        ++this.animTimer2;
                    }
                }
                break;
            case 6:
                if (this.activeTab == 5) {
                    // The counts come from the last getTotalWeight or useItem call and are not
                    // recomputed here. The sum is held in a byte, so it stays correct only while
                    // the bag has at most 127 entries.
                    byte total = (byte) (goodsCount + equipCount + extraCount);
                    if (currentPlayer < total - 1) {
                        // The grid shows 24 cells starting at cursorRow, so stepping past the last
                        // visible cell scrolls one row (columns cells) down. atEnd is set when the
                        // cell being left is on the same row as the last entry.
                        if (currentPlayer == 23 + cursorRow) {
                            cursorRow = (byte) (cursorRow + columns);
                            if ((total - 1) / columns == currentPlayer / columns) {
                                atEnd = true;
                            }
                        }

                        currentPlayer = (byte) (currentPlayer + 1);
                    }
                }
                break;
            case 8:
                if (this.activeTab == 8) {
                    if (selectedIndex < attributeSets.length - 1) {
                        selectedIndex = (byte) (selectedIndex + 1);
                        this.recalcStats();
                    }
                } else if (this.activeTab == 9) {
                    if (attributeSets[selectedIndex].masks != null) {
                        // Slot order going right is 0, 2, 3, 1, 6, 7 and back to 0; moveLeft walks
                        // the exact reverse. Slots 4 and 5 are never reached by these keys. Keep
                        // both tables mirrored.
                        switch (this.dataFlag) {
                            case 0:
                                this.dataFlag = 2;
                                break;
                            case 1:
                                this.dataFlag = 6;
                                break;
                            case 2:
                                this.dataFlag = 3;
                                break;
                            case 3:
                                this.dataFlag = 1;
                                break;
                            case 6:
                                this.dataFlag = 7;
                                break;
                            case 7:
                                this.dataFlag = 0;
                        }
                    }
                } else if (this.activeTab == 10) {
                    byte listLength = 0;
                    if (this.equipIndexes[this.dataFlag] != null) {
                        listLength = (byte) this.equipIndexes[this.dataFlag].length;
                    }

                    // coinCount is the cursor and lifeCount the first visible row of a
                    // keyCount-row window over equipIndexes[dataFlag]. When the cursor sits on the
                    // window's last row, the window scrolls first and the cursor then moves.
                    // Example: lifeCount 0, keyCount 4, coinCount 3, 6 entries gives lifeCount 1
                    // and coinCount 4.
                    if (coinCount <= lifeCount + keyCount - 1) {
                        if (coinCount == lifeCount + keyCount - 1 && lifeCount + keyCount - 1 < listLength) {
                            ++lifeCount;
                        }

                        if (coinCount < listLength - 1 && coinCount < lifeCount + keyCount - 1) {
                            ++coinCount;
                        }
                    }
                }
                break;
            default:
        }

        // Every horizontal key clears descLoaded, even when nothing moved.
        this.descLoaded = false;
    }

    public final void moveLeft() {
        switch (this.screenState) {
            case 1:
                if (ScreenInfo.screenSize[0] >= 176) {
                    if (this.cursorIndex2 > 1) {
                        --this.cursorIndex2;
                    } else {
                        this.cursorIndex2 = 6;
                    }
                } else if (this.mapHeight > 1) {
                    --this.mapHeight;
                    this.cursorIndex2 = (byte) (this.rowSpacing + this.mapHeight);
                } else if (this.mapHeight == 1) {
                    // This mirrors moveRight: from button 1 (rowSpacing 0, mapHeight 1) it wraps
                    // to button 6 (rowSpacing 2, mapHeight 4).
                    --this.rowSpacing;
                    if (this.rowSpacing + this.mapHeight < 1) {
                        this.rowSpacing = 2;
                        this.mapHeight = 4;
                    }

                    this.cursorIndex2 = (byte) (this.rowSpacing + this.mapHeight);
                }
                break;
            case 2:
                if (this.activeTab == 1) {
                    if (selectedIndex > 0) {
                        selectedIndex = (byte) (selectedIndex - 1);
                        this.animFrame3 = 0;
                    }
                } else if (this.activeTab == 2) {
                    // Each refund returns one point to stats[31] and reverses exactly what
                    // moveRight added for that attribute.
                    switch (this.ammo) {
                        case 0:
                            if (((Player) attributeSets[selectedIndex]).fx > 0) {
                                ((Player) attributeSets[selectedIndex]).fx -= 2;
                                attributeSets[selectedIndex].hitX = (byte) (attributeSets[selectedIndex].hitX - 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] + 1);
                            }
                            break;
                        case 1:
                            if (attributeSets[selectedIndex].hitY > 0) {
                                attributeSets[selectedIndex].fy -= 2;
                                attributeSets[selectedIndex].hitY = (byte) (attributeSets[selectedIndex].hitY - 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] + 1);
                            }
                            break;
                        case 2:
                            if (attributeSets[selectedIndex].hitWidth > 0) {
                                attributeSets[selectedIndex].pivotX -= 5;
                                attributeSets[selectedIndex].hitWidth = (byte) (attributeSets[selectedIndex].hitWidth - 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] + 1);
                            }
                            break;
                        case 3:
                            if (attributeSets[selectedIndex].hitHeight > 0) {
                                attributeSets[selectedIndex].pivotY -= 3;
                                attributeSets[selectedIndex].targetX -= 2;
                                attributeSets[selectedIndex].targetY -= 2;
                                attributeSets[selectedIndex].hitHeight = (byte) (attributeSets[selectedIndex].hitHeight - 1);
                                attributeSets[selectedIndex].stats[31] = (byte) (attributeSets[selectedIndex].stats[31] + 1);
                            }
                    }
                }
                break;
            case 3:
                if (selectedIndex > 0) {
                    selectedIndex = (byte) (selectedIndex - 1);
                } else {
                    selectedIndex = (byte) (attributeSets.length - 1);
                }

                this.animFrame3 = 0;
                break;
            case 4:
                if (this.activeTab == 3) {
                    if (listMode == 1) {
                        if (this.animFrame3 % 2 == 1) {
                            this.animFrame3 = (byte) (this.animFrame3 - 1);
                        }
                    } else if (listMode == 2) {
                        // From the even cell of list 2, left crosses back to the odd cell of the
                        // same row in list 1, or to the same index when that row has no odd cell;
                        // this needs characterList[0] set.
                        if (this.animTimer2 % 2 == 0) {
                            if (this.characterList[0] != null) {
                                if (this.animTimer2 + 1 < this.characterList.length) {
                                    listMode = 1;
                                    this.animFrame3 = (byte) (this.animTimer2 + 1);
                                } else if (this.animTimer2 < this.characterList.length) {
                                    listMode = 1;
                                    this.animFrame3 = this.animTimer2;
                                }
                            }
                        } else {
                            this.animTimer2 = (byte) (this.animTimer2 - 1);
                        }
                    }
                }
                break;
            case 6:
                if (this.activeTab == 5) {
                    if (currentPlayer > 0) {
                        // Stepping left from the first visible cell scrolls one row up and clears
                        // atEnd. Movement stops at 0 and at total - 1; it never wraps.
                        if (currentPlayer == cursorRow) {
                            cursorRow = (byte) (cursorRow - columns);
                            atEnd = false;
                        }

                        currentPlayer = (byte) (currentPlayer - 1);
                        System.out.println(new StringBuffer().append("L goodsIndex=").append(currentPlayer).toString());
                    }
                }
                break;
            case 8:
                if (this.activeTab == 8) {
                    if (selectedIndex > 0) {
                        selectedIndex = (byte) (selectedIndex - 1);
                        this.recalcStats();
                    }
                } else if (this.activeTab == 9) {
                    if (attributeSets[selectedIndex].masks != null) {
                        switch (this.dataFlag) {
                            case 0:
                                this.dataFlag = 7;
                                break;
                            case 1:
                                this.dataFlag = 3;
                                break;
                            case 2:
                                this.dataFlag = 0;
                                break;
                            case 3:
                                this.dataFlag = 2;
                                break;
                            case 6:
                                this.dataFlag = 1;
                                break;
                            case 7:
                                this.dataFlag = 6;
                        }
                    }
                } else if (this.activeTab == 10 && coinCount >= lifeCount) {
                    if (coinCount == lifeCount && lifeCount > -1) {
                        --lifeCount;
                    }

                    if (coinCount > lifeCount) {
                        --coinCount;
                    }
                }
                break;
            default:
        }

        this.descLoaded = false;
    }

    /**
     * Equips the list entry under the cursor into slot dataFlag of the selected character. When
     * the cursor is on the row above the list (coinCount of -1, so fireCooldown becomes 0), it
     * takes the piece in that slot off and puts it into the bag instead. fireCooldown is borrowed
     * here as the 1-based list position.
     */
    public final void useItem() {
        int spare = 0;

        // Slots are indexed by dataFlag, which the slot keys move between 0 and 7, so masks needs
        // 8 entries.
        if (attributeSets[selectedIndex].masks == null) {
            attributeSets[selectedIndex].masks = new byte[8];
        }

        goodsCount = 0;


        // 背包物品数量
        if (GameData.bagItems != null) {
            goodsCount = (short) GameData.bagItems.length;
        } else {
            goodsCount = 0;
        }

        equipCount = 0;

        // 背包中装备数量
        if (GameData.bagEquipIds != null) {
            for (int i = 0; i < GameData.bagEquipIds.length; ++i) {
                if (GameData.bagEquipIds[i] != null) {
                    equipCount += GameData.bagEquipIds[i].length;
                }
            }
        } else {
            equipCount = 0;
        }

        extraCount = 0;

        // 其他物品数量
        if (GameData.bagExtras != null) {
            for (int i = 0; i < GameData.bagExtras.length; ++i) {
                if (GameData.bagExtras[i] != null) {
                    extraCount += GameData.bagExtras[i].length;
                }
            }
        } else {
            extraCount = 0;
        }

        // 总数
        byte totalCount = (byte) (goodsCount + equipCount + extraCount);

        // Example: coinCount 2 gives position 3, which reads bag entry 2; coinCount -1 gives 0,
        // the take-off row.
        this.fireCooldown = (byte) (coinCount + 1);
        // Taking a piece off with 48 or more bag entries is refused below, because the removed
        // piece would need a bag entry of its own.
        if ((this.fireCooldown != 0) || (totalCount >= 48)) {
            // 装备选项
            if (GameMidlet.instance.engine.equipMenu.fireCooldown > 0) {
                if (Equipment.canEquip(attributeSets[selectedIndex], GameData.bagEquipment[this.dataFlag][this.fireCooldown - 1])) {
                    // The old mask and unit are saved before being overwritten; a mask above 0
                    // means the slot was occupied, and only then does the old piece go back into
                    // the bag.
                    byte previous = attributeSets[selectedIndex].masks[this.dataFlag];
                    // 备份之前的物品
                    Equipment oldGoods = attributeSets[selectedIndex].units[this.dataFlag];

                    // 替换成当前物品
                    attributeSets[selectedIndex].masks[this.dataFlag] = this.equipIndexes[this.dataFlag][this.fireCooldown - 1];
                    // 装备
                    attributeSets[selectedIndex].units[this.dataFlag] = new Equipment();
                    attributeSets[selectedIndex].units[this.dataFlag] = GameData.bagEquipment[this.dataFlag][this.fireCooldown - 1];

                    // 从背包中移除
                    GameData.bagEquipIds[this.dataFlag] = GameUtil.removeByteAt(GameData.bagEquipIds[this.dataFlag], this.fireCooldown - 1);
                    GameData.bagEquipment[this.dataFlag] = GameData.removeEquipment(GameData.bagEquipment[this.dataFlag], this.fireCooldown - 1);

                    if (previous > 0) {
                        // 换下的装备放回背包
                        GameData.bagEquipIds[this.dataFlag] = GameUtil.appendByte(GameData.bagEquipIds[this.dataFlag], previous);
                        GameData.bagEquipment[this.dataFlag] = GameData.appendEquipment(GameData.bagEquipment[this.dataFlag], oldGoods);

                        this.recalcStats();
                    } else {
                        this.recalcStats();
                        this.fireCooldown = 0;
                    }


                } else {
                    // When canEquip rejects the piece, the slot and the bag are left unchanged.
                    GameMidlet.instance.engine.showMessage("\u5f53\u524d\u7b49\u7ea7\u4e0d\u591f", (short) 30);
                }
            } else {
                // Only the take-off row with a full bag shows a message; any other case that
                // reaches here changes nothing.
                if (fireCooldown == 0 && totalCount >= 48) {
                    GameMidlet.instance.engine.showMessage("\u80cc\u5305\u5df1\u6ee1,\u4e0d\u80fd\u5378\u4e0b\u88c5\u5907", (short) 30);
                }
            }
        } else {
            // 卸载装备
            if (attributeSets[selectedIndex].masks[this.dataFlag] > 0) {
                System.out.println("\u5378\u4e0b");
                GameData.bagEquipIds[this.dataFlag] = GameUtil.appendByte(GameData.bagEquipIds[this.dataFlag], attributeSets[selectedIndex].masks[this.dataFlag]);
                GameData.bagEquipment[this.dataFlag] = GameData.appendEquipment(GameData.bagEquipment[this.dataFlag], attributeSets[selectedIndex].units[this.dataFlag]);


                this.recalcStats();
                // 清空该部位装备
                attributeSets[selectedIndex].masks[this.dataFlag] = 0;
                attributeSets[selectedIndex].units[this.dataFlag] = null;
            }
        }
        GameData.recalcPlayer(attributeSets[selectedIndex]);

        GameData.refreshPlayers(new Player[]{attributeSets[selectedIndex]});

        // Clears the borrowed position so it does not carry into the next call.
        this.fireCooldown = 0;
    }

    public static void refreshBag(Player[] players, int value) {
        GameData.initPlayers(players, value);

        GameData.refreshPlayers(players);
    }

    // 获取当前背包中物品的总数量
    public static int getTotalWeight() {
        goodsCount = 0;


        // 物品
        if (GameData.bagItems != null) {
            goodsCount = (short) GameData.bagItems.length;
        } else {
            goodsCount = 0;
        }

        equipCount = 0;

        // 装备
        if (GameData.bagEquipIds != null) {
            for (int i = 0; i < GameData.bagEquipIds.length; ++i) {
                if (GameData.bagEquipIds[i] != null) {
                    equipCount += GameData.bagEquipIds[i].length;
                }
            }
        } else {
            equipCount = 0;
        }

        extraCount = 0;

        // 其他物品
        if (GameData.bagExtras != null) {
            for (int i = 0; i < GameData.bagExtras.length; ++i) {
                if (GameData.bagExtras[i] != null) {
                    extraCount += GameData.bagExtras[i].length;
                }
            }
        } else {
            extraCount = 0;
        }

        // 最后总和
        return goodsCount + equipCount + extraCount;
    }

    /**
     * The shop row is animFrame + animTimer. collisionMap[row] holds the item id at [0] and the
     * unit price at [1], and goodsPrices[row] holds the count already owned. Example: price 15
     * with buyCount 4 costs 60.
     */
    public final void buyGoods() {
        int totalGoods = 0;
        byte bagCount = (byte) getTotalWeight();
        int ownedAfter = 0;
        ownedAfter = this.goodsPrices[animFrame + animTimer] + this.buyCount;

        // 商店购买
        if (this.buyType == 1) {
            int cost = this.collisionMap[animFrame + animTimer][1] * this.buyCount;
            // The 48-entry bag check uses the count from before this purchase.
            if (GameData.money >= cost &&
                    // max number of items: 48
                    bagCount < 48 &&
                    // max number of the same item: 999
                    ownedAfter < 999) {
                short itemId;
                // 加入到背包中
                GameData.addItem(itemId = this.collisionMap[animFrame + animTimer][0], this.buyCount);

                // 金钱减少
                GameData.money -= cost;
                this.buyCount = 0;

                // 重算物品清单
                this.computeShopCounts(this.collisionMap);

                this.buyResult = 1;
            } else {
                this.buyResult = 2;
            }
        } else if (this.buyType == 3) {
            int cost = this.collisionMap[animFrame + animTimer][1] * this.buyCount;
            // Equipment is added as one entry per piece, with no per-item cap. When only the money
            // falls short, buyResult is left unchanged.
            if (GameData.money >= cost && bagCount < 48) {
                short itemId = this.collisionMap[animFrame + animTimer][0];

                for (int i = 0; i < this.buyCount; ++i) {
                    GameData.addEquipmentItem(itemId);
                }

                GameData.money -= cost;
                this.buyCount = 0;
                this.computeShopCounts(this.collisionMap);
                this.buyResult = 1;
            } else if (bagCount >= 48) {
                this.buyResult = 2;
            }
        }

        // Goods of this type can be held up to 99.
        if (this.buyType == 5) {
            int cost = this.collisionMap[animFrame + animTimer][1] * this.buyCount;
            if (GameData.money >= cost && bagCount < 48 && ownedAfter < 100) {
                short itemId;
                GameData.addStackableItem(itemId = this.collisionMap[animFrame + animTimer][0], this.buyCount);

                GameData.money -= cost;
                this.buyCount = 0;

                // 重算物品清单
                this.computeShopCounts(this.collisionMap);
                this.buyResult = 1;
            } else {
                this.buyResult = 2;
            }
        }
    }

    // 绘制循环字幕
    private static void drawScrollText(Graphics graphics, String[] lines, int x, int y, int width, int delay, int visibleLines, int color) {
        // Scroll state is static, so only one text can scroll at a time; call resetTextScroll
        // whenever the lines change. The clip covers visibleLines rows.
        graphics.setClip(x, y, width, visibleLines * GameUtil.fontHeight);

        // Text that fits within the visible rows is drawn without moving.
        if (visibleLines < lines.length) {
            // 计数帧数
            ++counter;
            // 判断是否启用动画
            if (!debugMode) {
                // Each line first pauses for delay frames, then moves up one pixel every third
                // frame while debugMode is true. With fontHeight 12, one line takes 36 frames.
                if (counter >= delay) {
                    debugMode = true;
                }
            } else {
                if (counter % 3 == 0) {
                    ++flag;
                }

                // 是否已滚动完一行
                if (flag >= GameUtil.fontHeight) {
                    // 禁用动画
                    debugMode = false;

                    // menuIndex becomes the new top line. Lines before it are not drawn, so once
                    // the last line has scrolled away the text restarts from the first line.
                    ++menuIndex;

                    // 动画状态重置
                    flag = 0;

                    // 计数器重置
                    counter = 0;

                    // 滚动到末尾后回到第一行
                    if (menuIndex == lines.length) {
                        menuIndex = 0;
                    }
                }
            }
        }

        // 设置文字颜色
        graphics.setColor(color);

        for (int line = menuIndex; line < lines.length; ++line) {
            // flag shifts every line up by the pixels scrolled so far, and the clip hides whatever
            // leaves the box.
            graphics.drawString(lines[line], x, y + GameUtil.fontHeight * (line - menuIndex) - flag, 20);
        }

        // 恢复白色
        graphics.setColor(16777215);

        // 恢复窗口剪辑
        graphics.setClip(0, 0, ScreenInfo.screenSize[0], ScreenInfo.screenSize[1]);
    }

    /**
     * Call this before showing new text; otherwise the text starts mid-scroll, at a menuIndex that
     * may lie past the end of the new array.
     */
    public static void resetTextScroll() {
        menuIndex = 0;
        counter = 0;
        flag = 0;
        debugMode = false;
    }
}
