import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the item grid and the character skill screen. Layout depends on the screen width
 * (GameUtil.windowxy[0]) in four bands: below 176, 176 to 239, 240 and above, and exactly 320.
 */
public final class EquipmentCanvas extends Canvas implements Runnable {
   private Image pp;
   private Image zHat;
   private Image arrowImg;
   public Image dh;
   public Image ziti;
   public Image skillPointImg;
   public byte timeType;
   public byte viewState;
   public byte screenIndex1;
   public byte typeFlag1;
   public byte cuTime;
   public static byte msgNum;
   public byte[][] menuNameCord;
   public byte cc;
   public byte itemKindNo;
   public byte cou;
   public byte cou2;
   public Item[] stName;
   public byte[][] second;
   public Goods[][] goodsGrid;
   public static Player[] players;
   public static byte currentPlayer;
   public int dhC;
   public static byte backScreen;
   public byte keypp1;
   public byte keypp2;
   public static byte gridColumns;
   public static byte select;
   public boolean keyPressFlag;
   public static short stD;
   public static short maxblock;
   public static short maxuseskill;
   public static short yposition;
   public static boolean ztflag;
   public static boolean questNoUse;
   public static boolean sd;
   public static boolean ddtx;
   public static boolean dcf;
   public short wd;
   public short ht;
   public short xrot;
   public short yrot;
   public short fariy;
   public short rmgyj;
   public byte xCenter;
   public byte jmrm;
   public static byte skillRows;
   public static byte maxselectid;
   public static byte skillFocus;
   public short m_xMin;
   public short m_yMin;
   public short skillNameShift;
   public short l;
   public short skillListX;
   public short skillListY;
   public String[] goodsDesc;
   public boolean tipflag;
   public static String[] splitLines;

   /**
    * Every grid slot has one global index over three sections: bag goods [0, maxblock), equipment
    * [maxblock, maxblock+stD) and skills [maxblock+stD, total). select is the index of the
    * top-left visible slot and backScreen is the focused slot.
    */
   private void drawItem(Graphics g) {
      int cellSize = 23;
      int gridLeft = 13;
      short panelWidth = 150;
      int confirmShiftX = 0;
      int priceShiftX = 0;
      int priceShiftY = 0;
      int optionShiftX = 0;
      byte optionShiftY = 0;
      // Narrow screens use 20 px cells and negative offsets to pull the grid up and left. xCenter
      // is set only here, so other widths keep whatever value it already holds.
      if(GameUtil.windowxy[0] < 176) {
         optionShiftX = 30;
         gridLeft = 4;
         cellSize = 20;
         this.xCenter = 1;
         panelWidth = 114;
         this.wd = 0;
         this.ht = -13;
         this.xrot = -7;
         this.yrot = -13;
         this.fariy = -7;
         this.rmgyj = -23;
         g.setColor(16777215);

         // This draws gridColumns-1 interior column lines. The three horizontal lines split the 80
         // px frame into four rows of 20.
         for(int i = 0; i < gridColumns - 1; ++i) {
            g.fillRect(this.xrot + 24 + i * 20 + 7, this.yrot + 55 - 4, 1, 80);
         }

         for(int i = 0; i < 3; ++i) {
            g.fillRect(this.xrot + 4 + 7, this.yrot + 75 + i * 20 - 4, GameUtil.windowxy[0] - 8, 1);
         }

         g.drawRect(this.xrot + 4 + 7, this.yrot + 55 - 4, GameUtil.windowxy[0] - 8, 80);
      } else if(GameUtil.windowxy[0] >= 176) {
         // On wider screens the second option goes on the next text line. On narrow screens
         // optionShiftX puts it 30 px to the right on the same line.
         optionShiftY = (byte)TextUtil.lineHeight;
         if(GameUtil.windowxy[0] >= 240) {
            panelWidth = (short)(GameUtil.windowxy[0] - (this.xrot + 13) * 2);
            this.wd = 19;
            this.ht = 20;
            this.xrot = 9;
            this.yrot = 30;
            this.fariy = 9;
            this.rmgyj = 40;
            // gridColumns is assigned only in this branch. Other widths keep the value it already
            // has.
            gridColumns = 8;
            confirmShiftX = -25;
            priceShiftX = 40;
            priceShiftY = 6;
            if(GameUtil.windowxy[0] == 320) {
               panelWidth = (short)(GameUtil.windowxy[0] - (this.xrot + 13) * 2 - 82);
               this.xrot = 48;
               this.fariy = 48;
               confirmShiftX = -105;
            }
         } else {
            this.wd = 0;
            this.ht = 0;
            this.xrot = 0;
            this.yrot = 0;
            this.fariy = 0;
            this.rmgyj = 0;
            if(GameUtil.model.equals("KG77")) {
               priceShiftY = -5;
            }
         }

         g.setColor(0);
         // The black fill and two offset rectangles make a double white border. The height of 92
         // px holds 4 rows of 23.
         g.fillRect(this.xrot + 13 + 5, this.yrot + 55 - 13 + 9, panelWidth - 12, 92);
         g.setColor(16777215);
         g.drawRect(this.xrot + 13 + 5, this.yrot + 55 - 13 + 9, panelWidth - 12, 92);
         g.drawRect(this.xrot + 13 + 4, this.yrot + 55 - 13 + 8, panelWidth - 10, 94);

         // Column lines are 23 px apart, matching cellSize on these widths.
         for(int i = 0; i < gridColumns - 1; ++i) {
            g.fillRect(this.xrot + 13 + 28 + i * 23, this.yrot + 55 + 9 - 13, 1, 92);
         }

         for(int i = 0; i < 3; ++i) {
            g.fillRect(this.xrot + 13 + 5, this.yrot + 55 + 23 + 9 - 13 + i * 23, panelWidth - 12, 1);
         }
      }

      TextUtil.paintStr(g, "\u91d1\u94b1", GameUtil.windowxy[0] / 2, this.ht + 30, 16250611, 11814947, 17);
      TextUtil.paintNum(g, Register.propertyvale, GameUtil.windowxy[0] / 2 + 25, this.ht + 33, this.pp, 6, 7, 17);
      // count the bag, equipment and skill slots once
      if(!this.keyPressFlag) {
         maxblock = 0;
         if(Register.baggoods != null) {
            maxblock = (short)Register.baggoods.length;
         } else {
            maxblock = 0;
         }

         // Row lengths are summed and null rows skipped, so ragged or partly empty tables count
         // only the slots that exist. The totals are held in shorts.
         stD = 0;
         if(Register.sa != null) {
            for(int i = 0; i < Register.sa.length; ++i) {
               if(Register.sa[i] != null) {
                  stD += Register.sa[i].length;
               }
            }
         } else {
            stD = 0;
         }

         maxuseskill = 0;
         if(Register.skillnumber != null) {
            for(int i = 0; i < Register.skillnumber.length; ++i) {
               if(Register.skillnumber[i] != null) {
                  maxuseskill += Register.skillnumber[i].length;
               }
            }
         } else {
            maxuseskill = 0;
         }

         this.keyPressFlag = true;
      }

      // The highlight is filled before the icons so they paint over it. The position is relative
      // to select. For example, with gridColumns 8, select 8 and backScreen 19, the offset is 11,
      // which gives row 1, column 3. No highlight is drawn while dcf is set.
      if(!dcf && stD + maxblock + maxuseskill > 0) {
         byte row = (byte)((backScreen - select) / gridColumns);
         byte col = (byte)((backScreen - select) % gridColumns);
         if(GameUtil.windowxy[0] >= 176) {
            g.fillRect(this.xrot + gridLeft + 5 + cellSize * col, -13 + this.yrot + 55 + 9 + 23 * row, 23, 23);
         }

         if(GameUtil.windowxy[0] < 176) {
            g.fillRect(this.xrot + gridLeft + 7 + cellSize * col, -13 + this.yrot + 55 + 9 + 20 * row, 20, 20);
         }
      }

      if(stD + maxblock + maxuseskill > 0) {
         // Four rows are visible. Slot = select + row*gridColumns + col, and slots at or past the
         // total stay empty.
         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < gridColumns; ++col) {
               if(select + row * gridColumns + col < maxblock) {
                  // In baggoods, [0] is a 1-based goods id (image index id-1) and [1] is the
                  // count. The id must fit the byte cast, so it must be 1..127.
                  byte goodsId = (byte)Register.baggoods[select + row * gridColumns + col][0];
                  short count = Register.baggoods[select + row * gridColumns + col][1];
                  g.drawImage(Register.goodsImages[goodsId - 1], this.xrot + 10 + (gridLeft + 7) + col * cellSize, -13 + this.yrot + 10 + 64 + row * cellSize, 3);
                  TextUtil.paintNum(g, count, this.xrot + 1 + 16 + (gridLeft + 7) + col * cellSize, -13 + this.yrot + 1 + 9 + 64 + row * cellSize, this.pp, 6, 7, 24);
               } else if(select + row * gridColumns + col < stD + maxblock) {
                  // gridPosition turns an index relative to the equipment section into a row and
                  // column of Register.sa. Values in sa are 1-based icon ids.
                  int[] pos = Register.gridPosition(select + row * gridColumns + col - maxblock);
                  byte gridRow = (byte)pos[0];
                  byte gridCol = (byte)pos[1];
                  byte equipId = Register.sa[gridRow][gridCol];
                  g.drawImage(Goods.icons[equipId - 1], this.xrot + 10 + (gridLeft + 7) + col * cellSize, -13 + this.yrot + 10 + 64 + row * cellSize, 3);
               } else if(select + row * gridColumns + col < stD + maxblock + maxuseskill) {
                  int[] pos = Register.skillPosition(select + row * gridColumns + col - (maxblock + stD));
                  byte skillRow = (byte)pos[0];
                  byte skillCol = (byte)pos[1];
                  // skillnumber[r][c][0] packs kind*10 + level. For example, 23 means kind 2,
                  // level 3. Entry [1] is the number drawn on the cell.
                  byte kind = (byte)(Register.skillnumber[skillRow][skillCol][0] / 10);
                  if(Register.modelImg[kind] != null) {
                     g.drawImage(Register.modelImg[kind], this.xrot + 10 + (gridLeft + 7) + col * cellSize, -13 + this.yrot + 10 + 64 + row * cellSize, 3);
                  }

                  TextUtil.paintNum(g, Register.skillnumber[skillRow][skillCol][1], this.xrot + 1 + 16 + (gridLeft + 7) + col * cellSize, -13 + this.yrot + 1 + 9 + 64 + row * cellSize, this.pp, 6, 7, 24);
               }
            }
         }
      }

      // The price is refreshed only when msgNum is 0 and bag or equipment is non-empty. Otherwise
      // yposition keeps its last value, which the prompt below still shows. Skill prices come per
      // row from skillsalesprice.
      if(msgNum == 0 && maxblock + stD > 0) {
         if(backScreen < maxblock) {
            yposition = Register.baggodsprices[Register.baggoods[backScreen][0] - 1];
         } else if(backScreen < maxblock + stD) {
            int[] pos = Register.gridPosition(backScreen - maxblock);
            byte gridRow = (byte)pos[0];
            byte gridCol = (byte)pos[1];
            yposition = Goods.prices[Register.equipGoods[gridRow][gridCol].id - 1];
         } else if(backScreen < maxblock + stD + maxuseskill) {
            int[] pos = Register.skillPosition(backScreen - maxblock - stD);
            byte skillRow = (byte)pos[0];
            yposition = Register.skillsalesprice[skillRow];
         }

         g.setColor(16777215);
         g.drawString("\u5355\u4ef7:" + yposition, this.xrot + 163 + priceShiftX, this.yrot + 156 + 13 + priceShiftY, 40);
      }

      g.setColor(0);
      // The text box is xCenter lines tall plus 6 px of padding.
      g.fillRect(this.fariy + 10, this.rmgyj + 158 + 5, panelWidth + 6, this.xCenter * TextUtil.lineHeight + 6);
      g.setColor(16777215);
      g.drawRect(this.fariy + 10, this.rmgyj + 158 + 5, panelWidth + 6, this.xCenter * TextUtil.lineHeight + 6);
      g.setColor(16777215);
      short textY = (short)(this.rmgyj + 158 + 10 + TextUtil.lineHeight);
      // itemKindNo picks the lower box. 5 shows the description, or a yes/no prompt when typeFlag1
      // is 1. 6 shows the option list. 7 shows notice text.
      if(this.itemKindNo == 5) {
         if(msgNum == 1 || this.typeFlag1 == 0) {
            StringBuffer buffer = new StringBuffer();
            int color = 16777215;
            if(backScreen < maxblock) {
               buffer.append(Register.goodsNames[Register.baggoods[backScreen][0] - 1]);
               buffer.append("," + Register.goodsInfo[Register.baggoods[backScreen][0] - 1]);
               color = 16777215;
            } else if(backScreen < maxblock + stD) {
               int[] pos = Register.gridPosition(backScreen - maxblock);
               byte gridRow = (byte)pos[0];
               byte gridCol = (byte)pos[1];
               Goods goods;
               if((goods = Register.equipGoods[gridRow][gridCol]) != null) {
                  // goodsDesc is built by Goods.qs once and reused for as long as tipflag stays
                  // true.
                  if(!this.tipflag) {
                     this.goodsDesc = Goods.qs(goods);
                     this.tipflag = true;
                  }

                  buffer.append(this.goodsDesc[0]);
                  buffer.append(this.goodsDesc[1]);
                  color = goods.color;
               }
            } else if(backScreen < maxblock + stD + maxuseskill) {
               int levelBase = 0;
               // Skill texts are loaded on first use.
               if(Register.skillNames == null) {
                  Register.loadSkillTexts();
               }

               int[] pos = Register.skillPosition(backScreen - maxblock - stD);
               byte skillRow = (byte)pos[0];
               byte skillCol = (byte)pos[1];
               byte kind = (byte)(Register.skillnumber[skillRow][skillCol][0] / 10);
               buffer.append(Register.skillNames[kind]);
               buffer.append(Register.skillInfo[kind]);
               // The level digit is appended only when it is nonzero.
               if(Register.skillnumber[skillRow][skillCol][0] % 10 > 0) {
                  buffer.append("\uff0c\u7b49\u7ea7" + Register.skillnumber[skillRow][skillCol][0] % 10);
               }

               // levelBase is kind*10 for kinds 0..3; any other kind leaves it at 0. The index is
               // levelBase + level - 1. For example, 23 gives 20+3-1 = 22.
               if(Register.skillnumber[skillRow][skillCol][0] / 10 == 0) {
                  levelBase = 0;
               } else if(Register.skillnumber[skillRow][skillCol][0] / 10 == 1) {
                  levelBase = 10;
               } else if(Register.skillnumber[skillRow][skillCol][0] / 10 == 2) {
                  levelBase = 20;
               } else if(Register.skillnumber[skillRow][skillCol][0] / 10 == 3) {
                  levelBase = 30;
               }

               buffer.append(Register.skillLevelInfo[levelBase + Register.skillnumber[skillRow][skillCol][0] % 10 - 1]);
               color = 16777215;
            }

            // splitLines is static and is cleared right after drawing. The return ends painting,
            // so nothing after this block is drawn.
            splitLines = TextUtil.splittext(buffer.toString(), panelWidth - 4);
            drawsptext(g, splitLines, this.fariy + 16, this.rmgyj + 158 + 10, panelWidth - 4, 10, this.xCenter, color);
            splitLines = null;
            return;
         }

         if(this.typeFlag1 == 1) {
            g.setColor(16777215);
            g.drawString("\u5355\u4e2a" + yposition + "\u5143,\u662f\u5426\u51fa\u552e\uff1f", this.fariy + 16, textY, 36);
            // With cuTime == 1 the first choice is highlighted; otherwise the second is. The arrow
            // is placed 15 px left of the highlighted choice and shifted by cc.
            if(this.cuTime == 1) {
               TextUtil.paintStr(g, "\u662f", this.fariy + GameUtil.windowxy[0] - 35 + confirmShiftX, textY + TextUtil.lineHeight, 14902310, 16777215, 40);
               g.setColor(16777215);
               g.drawString("\u5426", this.fariy + GameUtil.windowxy[0] - 15 + confirmShiftX, textY + TextUtil.lineHeight, 40);
               g.drawImage(this.arrowImg, this.fariy + GameUtil.windowxy[0] - 35 - 15 + confirmShiftX + this.cc, textY + TextUtil.lineHeight, 40);
               return;
            }

            g.setColor(16777215);
            g.drawString("\u662f", this.fariy + GameUtil.windowxy[0] - 35 + confirmShiftX, textY + TextUtil.lineHeight, 40);
            TextUtil.paintStr(g, "\u5426", this.fariy + GameUtil.windowxy[0] - 15 + confirmShiftX, textY + TextUtil.lineHeight, 14902310, 16777215, 40);
            g.drawImage(this.arrowImg, this.fariy + GameUtil.windowxy[0] - 15 - 15 + confirmShiftX + this.cc, textY + TextUtil.lineHeight, 40);
            return;
         }
      } else if(this.itemKindNo == 6) {
         // keypp2 records how many options are offered: 2 for bag goods, 1 for equipment and
         // skills. keypp1 selects which bag option is redrawn in red.
         if(backScreen < maxblock) {
            this.keypp2 = 2;
            g.drawString("\u4f7f\u7528", this.fariy + 16, textY, 36);
            g.drawString("\u4e22\u5f03", this.fariy + 16 + optionShiftX, textY + optionShiftY, 36);
         } else if(backScreen < maxblock + stD) {
            this.keypp2 = 1;
            g.drawString("\u4e22\u5f03", this.fariy + 16, textY, 36);
         } else if(backScreen < maxblock + stD + maxuseskill) {
            this.keypp2 = 1;
            g.drawString("\u4e22\u5f03", this.fariy + 16, textY, 36);
         }

         // Redrawing the same text in red over the white draws the current choice highlighted.
         // White is restored before returning.
         if(maxblock + stD > 0) {
            g.setColor(16711680);
            if(backScreen < maxblock) {
               switch(this.keypp1) {
               case 0:
                  g.drawString("\u4f7f\u7528", this.fariy + 16, textY, 36);
                  break;
               case 1:
                  g.drawString("\u4e22\u5f03", this.fariy + 16 + optionShiftX, textY + optionShiftY, 36);
                  break;
               default:
                  break;
               }
            } else if(backScreen < maxblock + stD) {
               g.drawString("\u4e22\u5f03", this.fariy + 16, textY, 36);
            } else if(backScreen < maxblock + stD + maxuseskill) {
               g.drawString("\u4e22\u5f03", this.fariy + 16, textY, 36);
            }

            g.setColor(16777215);
            return;
         }
      } else if(this.itemKindNo == 7) {
         StringBuffer buffer = new StringBuffer();
         int color = 16777215;
         // ztflag or questNoUse adds the first message. sd, ddtx or dcf adds a second one after
         // it, so both can appear. Only the dcf text is drawn in colour 65535.
         if(ztflag) {
            buffer.append("\u4e0d\u80fd\u4f7f\u7528\uff01");
         } else if(questNoUse) {
            buffer.append("\u4efb\u52a1\u9053\u5177\uff0c\u4e0d\u80fd\u4f7f\u7528\uff01");
         }

         if(sd) {
            buffer.append("\u4efb\u52a1\u9053\u5177\uff0c\u4e0d\u80fd\u4e22\u5f03\uff01");
         } else if(ddtx) {
            buffer.append("\u9ad8\u7ea7\u88c5\u5907\uff0c\u4e0d\u80fd\u4e22\u5f03\uff01");
         } else if(dcf) {
            color = 65535;
            buffer.append("\u4e60\u5f97\u65b0\u6280\u80fd\uff0c\u5728\u4e16\u754c\u5730\u56fe\u4e0a\u6309\u786e\u5b9a\u952e\u4f7f\u7528\u8be5\u6280\u80fd\uff0c\u53ef\u4ee5\u52a0\u5feb\u884c\u8d70\u901f\u5ea6\u3002\u518d\u6b21\u6309\u786e\u5b9a\u952e\u505c\u6b62\u4f7f\u7528\u3002");
         }

         splitLines = TextUtil.splittext(buffer.toString(), panelWidth - 4);
         drawsptext(g, splitLines, this.fariy + 16, this.rmgyj + 158 + 10, panelWidth - 4, 30, this.xCenter, color);
         splitLines = null;
      }

   }

   /**
    * Draws the current character header, the attr[32] counter and a one-column skill list. The
    * layout is chosen by screen width as in drawItem.
    */
   private void drawPeople(Graphics g, Player player) {
      int iconX = 22;
      short focusX = 98;
      int iconStep = 32;
      int pointShiftY = 0;
      short textWidth = 0;
      int levelShiftX = 0;
      if(GameUtil.windowxy[0] < 176) {
         levelShiftX = -20;
         pointShiftY = 45;
         this.m_xMin = -45;
         this.m_yMin = 0;
         this.skillNameShift = 0;
         this.l = 0;
         this.skillListX = -15;
         this.skillListY = 0;
         // skillRows sets how many skill rows are visible, and maxselectid is kept equal to it.
         skillRows = 2;
         maxselectid = 2;
         textWidth = (short)(GameUtil.windowxy[0] - 3);
      } else if(GameUtil.windowxy[0] >= 176) {
         if(GameUtil.windowxy[0] >= 240) {
            pointShiftY = 10;
            this.m_xMin = 30;
            this.m_yMin = 10;
            this.skillNameShift = 0;
            this.l = 20;
            this.skillListX = 0;
            this.skillListY = 30;
            skillRows = 5;
            maxselectid = 5;
            iconStep = 46;
            iconX = 30;
            focusX = (short)(GameUtil.windowxy[0] / 2 + 22);
            if(GameUtil.windowxy[0] == 320) {
               skillRows = 3;
               maxselectid = 3;
               this.skillNameShift = 80;
            }
         } else {
            pointShiftY = 0;
            this.m_xMin = 0;
            this.m_yMin = 0;
            this.skillNameShift = 0;
            this.l = 0;
            this.skillListX = 0;
            this.skillListY = 0;
         }

         textWidth = (short)(GameUtil.windowxy[0] - 9);
      }

      drawFrame(g, 6, this.l + 50, 2 * TextUtil.lineHeight + 6);

      // Player icons are created from each description the first time they are needed.
      for(int i = 0; players != null && i < players.length; ++i) {
         if(players[i].icon == null) {
            players[i].icon = ImageUtil.createImage(players[i].description);
         }
      }

      if(player.icon != null) {
         g.drawImage(player.icon, GameUtil.windowxy[0] / 2, this.m_yMin + 17 - 7, 17);
         // The label is placed to the right of the icon, using the width of
         // players[currentPlayer].icon, so that icon must be loaded.
         TextUtil.paintStr(g, player.label, GameUtil.windowxy[0] / 2 + players[currentPlayer].icon.getWidth() / 2 + 10, this.m_yMin + 17 + 15, 14902310, 16777215, 20);
      } else {
         g.setColor(this.dhC);
         TextUtil.paintStr(g, player.label, this.m_xMin + 3 + 30 + players[currentPlayer].icon.getWidth() + 55, this.m_yMin + 17 + 15, 14902310, 16777215, 20);
      }

      // The translation is undone two lines later, so only these two draws are shifted 16 px.
      g.translate(16, 0);
      g.drawImage(this.skillPointImg, this.m_xMin, this.m_yMin + 17 + 80 + pointShiftY, 20);
      TextUtil.paintNum(g, players[currentPlayer].attr[32], this.m_xMin + 47, this.m_yMin + 17 + 80 + 3 + pointShiftY, this.pp, 6, 7, 20);
      g.translate(-16, 0);
      if(this.screenIndex1 == 3) {
         TextUtil.paintStr(g, "<", GameUtil.windowxy[0] / 2 - players[currentPlayer].icon.getWidth() / 2 - 10 + this.cc, this.m_yMin + 17 + 7, 16250611, 11814947, 17);
         TextUtil.paintStr(g, ">", GameUtil.windowxy[0] / 2 + players[currentPlayer].icon.getWidth() / 2 + 10 - this.cc, this.m_yMin + 17 + 7, 16250611, 11814947, 17);
      }

      g.setColor(16777215);
      if(this.screenIndex1 == 4) {
         StringBuffer buffer = new StringBuffer();
         if(this.itemKindNo == 3) {
            if(skillFocus == 1) {
               String[] desc = Item.describe(this.stName[this.cou]);
               buffer.append(desc[0] + desc[1]);
            } else if(skillFocus == 2) {
               String[] desc = Item.describe(this.stName[this.cou2]);
               buffer.append(desc[0] + desc[1]);
            }
         } else if(this.itemKindNo == 4) {
            if(skillFocus == 1) {
               // An upgrade prompt appears only when attr[32] is at least skillType + 1. For
               // example, skillType 2 needs 3.
               if(players[currentPlayer].attr[32] >= this.stName[this.cou].skillType + 1) {
                  buffer.append("\u5347\u7ea7[" + Item.names[this.stName[this.cou].id - 1] + "]\uff1f");
                  buffer.append("\u8bf7\u786e\u5b9a\uff01");
               } else {
                  buffer.append("\u6280\u80fd\u70b9\u4e0d\u8db3\uff01");
               }
            } else if(skillFocus == 2) {
               if(players[currentPlayer].attr[32] >= this.stName[this.cou2].skillType + 1) {
                  buffer.append("\u5347\u7ea7[" + Item.names[this.stName[this.cou2].id - 1] + "]\uff1f");
                  buffer.append("\u8bf7\u786e\u5b9a\uff01");
               } else {
                  buffer.append("\u6280\u80fd\u70b9\u4e0d\u8db3\uff01");
               }
            }
         }

         drawsptext(g, TextUtil.splittext(buffer.toString(), textWidth - 12), 15, this.l + 17 + 34 + 10, textWidth - 12, 10, 1, 16777215);
      }

      g.setColor(16711935);
      if(this.stName != null) {
         for(int row = 0; row < skillRows; ++row) {
            for(int col = 0; col < 1; ++col) {
               // jmrm is the first visible skill index. The list has a single column and stops at
               // the first null entry or the end of stName.
               if(this.stName[0] != null && this.jmrm + row * 1 + col < this.stName.length) {
                  if(this.stName[this.jmrm + row * 1 + col] == null) {
                     break;
                  }

                  if(this.stName[this.jmrm + row * 1 + col].image == null) {
                     // Skill images are created on first draw and kept on the Item.
                     this.stName[this.jmrm + row * 1 + col].image = ImageUtil.createImage(this.stName[this.jmrm + row * 1 + col].iconName);
                  }

                  g.drawImage(this.stName[this.jmrm + row * 1 + col].image, this.skillListX + iconX + iconStep * col, this.skillListY + 112 + 28 * row, 20);
                  TextUtil.paintNum(g, this.stName[this.jmrm + row * 1 + col].skillType, this.skillNameShift + this.skillListX + iconX + 26 + iconStep * col + 100 + levelShiftX, this.skillListY + 110 + 9 + 28 * row, this.pp, 6, 7, 24);
                  TextUtil.paintStr(g, Item.names[this.stName[this.jmrm + row * 1 + col].id - 1], this.skillNameShift + this.skillListX + iconX + 26 + iconStep * col + 5, this.skillListY + 103 + 9 + 28 * row, 14902310, 16777215, 20);
               }
            }
         }
      }

      if(this.screenIndex1 == 4) {
         if(skillFocus == 1) {
            // Dividing and taking the remainder by 1 gives row = cou - jmrm and col = 0, matching
            // the single-column list.
            byte row = (byte)((this.cou - this.jmrm) / 1);
            byte col = (byte)((this.cou - this.jmrm) % 1);
            g.setColor(16711680);
            g.drawRect(this.skillListX + iconX + iconStep * col - 1, this.skillListY + 112 + 28 * row - 1, 18, 18);
            return;
         }

         if(skillFocus == 2) {
            byte row = (byte)((this.cou2 - this.jmrm) / 1);
            byte col = (byte)((this.cou2 - this.jmrm) % 1);
            g.setColor(16711680);
            g.drawRect(this.skillListX + focusX + iconStep * col, this.skillListY + 112 + 28 * row, 16, 16);
         }
      }

   }

}
