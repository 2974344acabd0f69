import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentCanvas extends Canvas implements Runnable {
   private Image frameImage;
   private Image backgroundImage4;
   private Image highlightImage;
   private Image arrowImage4;
   private Image cursorImage3;
   private Image addDelImage;
   public Image backgroundImage2;
   public Image backgroundImage3;
   public Image arrowImage;
   public byte rowSpacing;
   public byte mapHeight;
   public byte completedFlag;
   public byte screenState;
   public byte cameraY;
   public static byte difficulty;
   public static byte menuCursor;
   public byte[][] cellData;
   private boolean animating;
   public byte arrowOffset;
   public Item[] characterList;
   public byte[][] equipIndexes;
   public String[] menuLabels;
   public byte menuSelection;
   public byte menuSelection2;
   public short[][] collisionMap;
   public static Player[] attributeSets;
   public static byte selectedIndex;
   public byte[] offsetTable;
   public boolean dirty;
   public byte gameState;
   private String[] descriptionLines;
   private String[] helpStrings;
   public String[] helpLines;
   private byte bossPhase;
   public static byte currentPlayer;
   public byte lastSelected;
   public short distanceTravelled;
   public static Goods[] equipList;
   public static byte cheatCode;
   public short cropX;
   public short cropY;
   public static boolean soundOn;
   public short dragY2;
   public short hoverX;

   public final void paintScreen(Graphics graphics) {
      // arrowOffset flips every fourth frame, so the cursor completes one two-pixel bob every
      // eight frames.
      if(GameCanvas.instance.frameCounter % 4 == 0) {
         this.toggleBlink();
      }

      this.drawBackdrop(graphics);
      // Screens at least 176 pixels wide use the 176 layout; anything narrower falls back to the
      // 128 layout.
      if(GlobalSettings.screenSize[0] >= 176) {
         drawSlotHighlights(graphics, 176);
      } else {
         drawSlotHighlights(graphics, 128);
      }

      int left = 0;
      int top = 0;
      if(GlobalSettings.model.equals("E6") || GlobalSettings.model.equals("E680") || GlobalSettings.model.equals("W958C")) {
         ButtonOverlay.updateButtons(3);
      }

      if(this.animating) {
         int offset;
         int index;
         switch(this.screenState) {
         case 1:
            offset = 0;
            if(GlobalSettings.model.equals("KG77")) {
               offset = -6;
            }

            graphics.translate(0, offset);
            index = 0;

            // bossPhase is the row pitch between character panels: 54 on wide screens, 46 on
            // narrow ones. Case 7 reads the value last stored here.
            while(attributeSets != null && index < attributeSets.length) {
               if(GlobalSettings.screenSize[0] >= 176) {
                  bossPhase = 54;
               } else {
                  bossPhase = 46;
               }

               drawCharacterPanel(graphics, attributeSets[index], 25, 12 + index * bossPhase);
               ++index;
            }

            // Undoing the translate keeps the frames below from being shifted by the KG77 offset.
            graphics.translate(0, -offset);
            if(GlobalSettings.screenSize[0] >= 176) {
               // Wide screens get a second frame 32 pixels above the bottom one.
               drawFrame2(graphics, 0, GlobalSettings.screenSize[1] - 32);
            }

            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 2:
            offset = 0;
            index = 0;
            if(GlobalSettings.screenSize[0] >= 176) {
               index = 25;
               offset = 6;
            } else {
               index = 5;
               offset = 10;
            }

            drawCharacterDetail(graphics, attributeSets[selectedIndex], offset, index);
            break;
         case 3:
            // The item cache is refreshed and characterList rebound only when the selected
            // character changes, not on every repaint.
            if(this.lastSelected != selectedIndex) {
               this.lastSelected = selectedIndex;
               Item.refreshCache();
               this.characterList = attributeSets[selectedIndex].items;
            }

            drawItemPanel(graphics, attributeSets[selectedIndex]);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 4:
            drawItemPanel(graphics, attributeSets[selectedIndex]);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 6:
            drawInfoPanel(graphics);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 7:
            drawRoundFrame(graphics, 15, 10, GlobalSettings.screenSize[0] - 30);
            graphics.setColor(16777215);
            // partyIndex entries are 1-based against names, so an entry of 0 indexes names[-1] and
            // throws. Anchor 17 is HCENTER|TOP.
            graphics.drawString((new StringBuffer()).append(GameData.names[GameData.partyIndex[currentPlayer][0] - 1]).append("对谁使用？").toString(), GlobalSettings.screenSize[0] >> 1, 14, 17);
            // The first panel starts below the title frame (font height + 8) plus a 20-pixel gap.
            offset = TextUtil.font.getHeight() + 8 + 20;
            index = 0;

            while(attributeSets != null && index < attributeSets.length) {
               // Panels use the bossPhase pitch left by case 1. The cursor rows below use the same
               // pitch, so the arrows line up with the panels.
               drawCharacterPanel(graphics, attributeSets[index], 25, offset + index * bossPhase);
               ++index;
            }

            index = 0;

            // offsetTable holds the panel row indexes that get a cursor. Each cursor is a 15x12
            // clip of cursorImage3 drawn at y offset + 6 + row * bossPhase.
            while(this.offsetTable != null && index < this.offsetTable.length) {
               TextUtil.drawImage(graphics, this.cursorImage3, 15, 12, 0, 42 + this.arrowOffset, offset + 6 + this.offsetTable[index] * bossPhase, 20, 2);
               ++index;
            }

            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 8:
            this.paintEquipmentPanel(graphics, attributeSets[selectedIndex]);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 9:
            short startY;
            if(this.cameraY == 0) {
               // This centres the menu in the area below a 20-pixel top margin. For example,
               // height 208 with 4 labels at font height 16 gives (208 - 20 - 64) / 2 + 20 = 82.
               startY = (short)((GlobalSettings.screenSize[1] - 20 - this.menuLabels.length * TextUtil.font.getHeight()) / 2 + 20);

               for(index = 0; this.menuLabels != null && index < this.menuLabels.length; ++index) {
                  if(index == this.menuSelection) {
                     // The selected entry goes through TextUtil.drawText with the two colours;
                     // other entries are plain white (0xFFFFFF).
                     TextUtil.drawText(graphics, this.menuLabels[index], GlobalSettings.screenSize[0] / 2, startY + index * TextUtil.font.getHeight(), 14902310, 16777215, 17);
                  } else {
                     graphics.setColor(16777215);
                     graphics.drawString(this.menuLabels[index], GlobalSettings.screenSize[0] / 2, startY + index * TextUtil.font.getHeight(), 17);
                  }

                  // The on/off marker always lands on row 1, right of the width of "声音开", so the
                  // sound entry must stay at index 1.
                  if(GlobalSettings.allowMusic) {
                     graphics.setColor(16777215);
                     graphics.drawString(GlobalSettings.playMusic?"开":"关", GlobalSettings.screenSize[0] / 2 + TextUtil.font.stringWidth("声音开"), startY + 1 * TextUtil.font.getHeight(), 17);
                  }
               }

               if(this.cursorImage3 != null) {
                  // Anchor 24 is TOP|RIGHT. The cursor's right edge sits left of centre by the
                  // width of "储存" and moves with arrowOffset.
                  graphics.drawImage(this.cursorImage3, GlobalSettings.screenSize[0] / 2 - TextUtil.font.stringWidth("储存") + this.arrowOffset, startY + this.menuSelection * TextUtil.font.getHeight() + 3, 24);
               }
            } else if(this.cameraY == 3) {
               offset = 0;
               // Only 240-wide screens push the save list down by 60 pixels. The translate is
               // undone before the toast, so the toast stays centred on the real screen.
               if(GlobalSettings.screenSize[0] == 240) {
                  offset = 60;
               }

               graphics.translate(0, offset);
               graphics.setColor(16777215);
               graphics.drawString("选择存档", GlobalSettings.screenSize[0] >> 1, 32, 33);
               index = GlobalSettings.screenSize[0] - 30;

               // startY is reused here as the slot counter. Slots are 52 pixels apart from y = 40,
               // one per rmsCount.
               for(startY = 0; startY < GlobalSettings.rmsCount; ++startY) {
                  fillBox(graphics, 15, 40 + startY * 52, index, 2 * TextUtil.lineSpacing + 6);
                  graphics.setColor(16777215);
                  if(GameData.showDetails) {
                     // Only slots marked 1 show the job and stat summary; every other slot shows
                     // its 1-based number.
                     if(GameData.slotUsed[startY] == 1) {
                        String title = (new StringBuffer()).append(GameData.jobNames[startY]).append(" 等级 ").append(GameData.jobLevels[startY]).toString();
                        String detail = (new StringBuffer()).append(GameData.curHp[startY]).append("/").append(GameData.maxHp[startY]).append("/").append(GameData.attack[startY]).append(" ").append(GameData.defense[startY]).append(":").append(GameData.speed[startY]).append(":").append(GameData.luck[startY]).toString();
                        graphics.drawString(title, GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                        graphics.drawString(detail, GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3 + TextUtil.lineSpacing, 17);
                     } else {
                        graphics.drawString((new StringBuffer()).append("存档").append(startY + 1).append(":").toString(), GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                        graphics.drawString("", GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3 + TextUtil.lineSpacing, 17);
                     }
                  } else {
                     graphics.drawString((new StringBuffer()).append("存档").append(startY + 1).append(":").toString(), GlobalSettings.screenSize[0] >> 1, 40 + startY * 52 + 3, 17);
                     graphics.drawString("", 16, 40 + startY * 52 + 3 + TextUtil.lineSpacing, 17);
                  }
               }

               graphics.setColor(16776960);
               // The yellow (0xFFFF00) outline uses the same geometry as fillBox, so it frames the
               // slot at menuSelection2 exactly.
               graphics.drawRect(15, 40 + this.menuSelection2 * 52, index, 2 * TextUtil.lineSpacing + 6);
               graphics.translate(0, -offset);
               // gameState counts down the frames left for the "储存完毕" toast.
               if(this.gameState > 0) {
                  this.drawSaveDone(graphics);
               }
            } else if(this.cameraY == 1) {
               // The description block is centred vertically. Even lines use the two-colour style,
               // odd lines plain white.
               startY = (short)((GlobalSettings.screenSize[1] - this.descriptionLines.length * TextUtil.lineSpacing) / 2);

               for(index = 0; index < this.descriptionLines.length; ++index) {
                  if(index % 2 == 0) {
                     TextUtil.drawText(graphics, this.descriptionLines[index], GlobalSettings.screenSize[0] / 2, startY + TextUtil.lineSpacing * index, 14902310, 16777215, 17);
                  } else {
                     graphics.setColor(16777215);
                     graphics.drawString(this.descriptionLines[index], GlobalSettings.screenSize[0] / 2, startY + TextUtil.lineSpacing * index, 17);
                  }
               }
            } else if(this.cameraY == 4) {
               graphics.setColor(16777215);
               offset = TextUtil.font.getHeight();
               index = 0;

               while(this.helpLines != null && index < this.helpLines.length) {
                  // distanceTravelled scrolls the help text. Line pitch is the font height, and
                  // the first line sits at font height + 5.
                  graphics.drawString(this.helpLines[index], 5, offset + 5 + this.distanceTravelled + offset * index, 20);
                  ++index;
               }
            } else if(this.cameraY == 2) {
               for(index = 0; index < this.helpStrings.length; ++index) {
                  // Anchor 33 is HCENTER|BOTTOM, so the bottom of line 0 rests on the vertical
                  // midpoint and later lines go below it.
                  TextUtil.drawText(graphics, this.helpStrings[index], GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] / 2 + TextUtil.font.getHeight() * index, 14902310, 16777215, 33);
               }
            }

            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 10:
            drawShopPanel(graphics);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 13:
            drawUpgrade(graphics, 3);
            break;
         case 14:
            drawUpgrade(graphics, 3);
            break;
         case 15:
            drawUpgrade(graphics, 3);
            break;
         case 16:
            graphics.setColor(16777215);
            graphics.drawString("正在进行的任务", GlobalSettings.screenSize[0] >> 1, 32, 33);
            drawQuestList(graphics);
            drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
            break;
         case 17:
            drawSmeltPanel(graphics, 0);
            break;
         case 18:
            drawDismantle(graphics);
            break;
         case 19:
            // Case 19 clears to black and draws no frame. The text appears only when completedFlag
            // is 1.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
            graphics.setColor(16777215);
            if(this.completedFlag == 1) {
               graphics.drawString((new StringBuffer()).append(GameData.names[GameData.partyIndex[currentPlayer][0] - 1]).append("己经学会!").toString(), GlobalSettings.screenSize[0] >> 1, 14, 17);
            }
            break;
         default:
            break;
         }
      }

      ButtonOverlay.drawButtons(graphics);
   }

   /**
    * Rebuilds equipList from GameData.goodsLists according to cheatCode. Items are appended in
    * list order and null lists are skipped. With no matches or an unlisted code, equipList stays
    * null rather than empty.
    */
   private static void buildEquipList() {
      equipList = null;
      int index;
      switch(cheatCode) {
      case 1:
         if(GameData.goodsLists[6] != null) {
            for(index = 0; index < GameData.goodsLists[6].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[6][index]);
            }
         }
         break;
      case 2:
         if(GameData.goodsLists[0] != null) {
            for(index = 0; index < GameData.goodsLists[0].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[0][index]);
            }
         }

         if(GameData.goodsLists[1] != null) {
            for(index = 0; index < GameData.goodsLists[1].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[1][index]);
            }
         }

         if(GameData.goodsLists[2] != null) {
            for(index = 0; index < GameData.goodsLists[2].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[2][index]);
            }
         }
         break;
      case 3:
         if(GameData.goodsLists[3] != null) {
            for(index = 0; index < GameData.goodsLists[3].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[3][index]);
            }
         }

         if(GameData.goodsLists[7] != null) {
            for(index = 0; index < GameData.goodsLists[7].length; ++index) {
               equipList = GameData.appendItem(equipList, GameData.goodsLists[7][index]);
            }
         }
         break;
      case 4:
         // Code 4 keeps only goods from lists 6, 0 and 1 with socketCount > 0. Code 5 also
         // requires usedThisTurn > 0.
         if(GameData.goodsLists[6] != null) {
            for(index = 0; index < GameData.goodsLists[6].length; ++index) {
               if(GameData.goodsLists[6][index].socketCount > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[6][index]);
               }
            }
         }

         if(GameData.goodsLists[0] != null) {
            for(index = 0; index < GameData.goodsLists[0].length; ++index) {
               if(GameData.goodsLists[0][index].socketCount > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[0][index]);
               }
            }
         }

         if(GameData.goodsLists[1] != null) {
            for(index = 0; index < GameData.goodsLists[1].length; ++index) {
               if(GameData.goodsLists[1][index].socketCount > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[1][index]);
               }
            }
         }
         break;
      case 5:
         if(GameData.goodsLists[6] != null) {
            for(index = 0; index < GameData.goodsLists[6].length; ++index) {
               if(GameData.goodsLists[6][index].socketCount > 0 && GameData.goodsLists[6][index].usedThisTurn > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[6][index]);
               }
            }
         }

         if(GameData.goodsLists[0] != null) {
            for(index = 0; index < GameData.goodsLists[0].length; ++index) {
               if(GameData.goodsLists[0][index].socketCount > 0 && GameData.goodsLists[0][index].usedThisTurn > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[0][index]);
               }
            }
         }

         if(GameData.goodsLists[1] != null) {
            for(index = 0; index < GameData.goodsLists[1].length; ++index) {
               if(GameData.goodsLists[1][index].socketCount > 0 && GameData.goodsLists[1][index].usedThisTurn > 0) {
                  equipList = GameData.appendItem(equipList, GameData.goodsLists[1][index]);
               }
            }
         }
      }

   }

   // Alternates the cursor offset so the arrow appears to bob.
   private void toggleBlink() {
      if(this.arrowOffset == 0) {
         this.arrowOffset = 2;
      } else {
         this.arrowOffset = 0;
      }

   }

   /**
    * Draws only while dirty. Each paint takes one from gameState, and dirty clears once it reaches
    * 0, so gameState sets the toast's lifetime in frames.
    */
   private void drawSaveDone(Graphics graphics) {
      if(this.dirty) {
         // 38 is 0x000026, a dark blue fill behind the white border and text.
         graphics.setColor(38);
         graphics.fillRect(GlobalSettings.screenSize[0] / 2 - 40, GlobalSettings.screenSize[1] / 2 - 15, 80, 30);
         graphics.setColor(16777215);
         graphics.drawRect(GlobalSettings.screenSize[0] / 2 - 40, GlobalSettings.screenSize[1] / 2 - 15, 80, 30);
         graphics.drawString("储存完毕", GlobalSettings.screenSize[0] / 2 - 30, GlobalSettings.screenSize[1] / 2 - 7, 20);
         --this.gameState;
         if(this.gameState <= 0) {
            this.dirty = false;
         }

      }
   }

   private void drawBackdrop(Graphics graphics) {
      drawGradientBands(graphics);
   }

   // Fills the screen with ten horizontal bands fading from blue to black.
   private static void drawGradientBands(Graphics graphics) {
      // The bands run from 0x0000FF down to 0, each one tenth of the height.
      graphics.setColor(255);
      graphics.fillRect(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(234);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 1, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(206);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 2, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(175);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 3, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(136);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 4, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(98);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 5, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(68);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 6, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(38);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 7, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(18);
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 8, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] / 10);
      graphics.setColor(0);
      // The last band takes the remainder left by the integer division, so no strip stays
      // unpainted. Height 208 gives nine bands of 20 and a last band of 28.
      graphics.fillRect(0, GlobalSettings.screenSize[1] / 10 * 9, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1] - GlobalSettings.screenSize[1] / 10 * 9);
   }

   public static void drawFrame(Graphics graphics, int x, int y) {
      graphics.setColor(0);
      // Width is screen width - 1 because drawRect covers width + 1 pixels; at full width the
      // right edge would fall off screen. Height is font height + 8.
      graphics.fillRect(x, y, GlobalSettings.screenSize[0] - 1, TextUtil.font.getHeight() + 8);
      graphics.setColor(16777215);
      graphics.drawRect(x, y, GlobalSettings.screenSize[0] - 1, TextUtil.font.getHeight() + 8);
   }

   private static void drawRoundFrame(Graphics graphics, int x, int y, int width) {
      graphics.setColor(0);
      // Same height as drawFrame, with 4-pixel corner arcs.
      graphics.fillRoundRect(x, y, width, TextUtil.font.getHeight() + 8, 4, 4);
      graphics.setColor(16777215);
      graphics.drawRoundRect(x, y, width, TextUtil.font.getHeight() + 8, 4, 4);
   }

   private void drawCharacterPanel(Graphics graphics, Player player, int x, int y) {
      // Icons are loaded lazily for every player on each call; ones already loaded are kept.
      for(int i = 0; attributeSets != null && i < attributeSets.length; ++i) {
         if(attributeSets[i].icon == null) {
            attributeSets[i].icon = ImageLoader.loadImage(attributeSets[i].description);
         }
      }

      int barInset;
      if(GlobalSettings.screenSize[0] >= 176) {
         barInset = 122;
         // Only 240-wide screens set cropY here. Other wide screens keep whatever cropY was set
         // before.
         if(GlobalSettings.screenSize[0] == 240) {
            this.cropY = -2;
         }

         // The bar x offset comes from the selected player's icon width, not the icon of the
         // player being drawn.
         this.cropX = (short)attributeSets[selectedIndex].icon.getWidth();
         if(player.icon != null) {
            graphics.drawImage(player.icon, x - 13 - 3, y + 3, 20);
            TextUtil.drawText(graphics, player.label, x - 13 + player.icon.getWidth() / 2, y + 3 + player.icon.getHeight(), 14902310, 16777215, 17);
         } else {
            TextUtil.drawText(graphics, player.label, x - 13, y, 14902310, 16777215, 20);
         }
      } else {
         this.cropY = 14;
         barInset = 80;
         this.cropX = -10;
         TextUtil.drawText(graphics, player.label, x - 13, y + 5, 14902310, 16777215, 20);
      }

      // The target-selection screen shows only names and icons, without stat bars.
      if(this.screenState == 7) {
         return;
      }

      // Bar width is screen width minus barInset: 176 - 122 = 54 on wide screens, 128 - 80 = 48 on
      // narrow ones.
      drawStatBarDetail(graphics, player, this.frameImage, GlobalSettings.screenSize[0] - barInset, x - 10 + this.cropX, this.cropY + y + 6);
      drawHeaderBars(graphics, player, x + this.cropX - 15, y + this.cropY + 6);
   }

}
