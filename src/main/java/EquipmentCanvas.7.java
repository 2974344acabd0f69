import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for dismantling and upgrading equipment. The screen width picks one of three fixed
 * layouts: under 176, exactly 240, or anything else from 176 up.
 */
public final class EquipmentCanvas extends Canvas implements Runnable {

	private Image frameImage, arrowImage4;
	public Image backgroundImage2, backgroundImage3, arrowImage, arrowImage2;
	public byte subMode;
	public byte actionMode2;
	public byte[][] cellData;
	public Item[] characterList;
	public String[] menuLabels;
	public byte menuSelection;
	public static Player[] attributeSets;

	public boolean threadRunning;
	private String[] helpStrings;
	public static byte difficultyBonus, checkpoint;
	public byte activePanel;
	public static byte lastKey;
	public static byte bossHealth;
	public static byte bossAttack;
	public static byte[] materialCounts;
	public static Goods currentCharacter;
	public static short[] resultCodes;
	public static Goods[] equipList;
	public static boolean advancedDrop;
	public short animFrame2;
	public String[] equipInfo;
	public boolean descLoaded;
	public Image gameOverImage;

	public short panelOffsetX, panelOffsetY, panelOffsetX2,
			panelOffsetY2, panelOffsetX3, panelOffsetY3, arrowGap;
	public short pathFlags;

	public static String[] wrappedLines;

	/**
	 * Draws the dismantle screen. With no equipment it shows only a message and a back label, then
	 * returns before any layout field is touched.
	 */
	private void drawDismantle(Graphics graphics) {
		if (equipList == null) {
			StringBuffer buffer = new StringBuffer();
			if (equipList == null) {
				buffer.append("没有可拆卸装备");
			}
			buffer.append("，不能进行拆卸操作！");
			graphics.setColor(0xdb5318);
			String[] lines = TextUtil.wrapText(
					buffer.toString(), GlobalSettings.screenSize[0] - 16);
			for (int layoutMode = 0; layoutMode < lines.length; layoutMode++) {
				graphics.drawString(lines[layoutMode], 8,
						GlobalSettings.screenSize[1] / 4 + layoutMode
								* TextUtil.lineHeight,
						Graphics.LEFT | Graphics.TOP);
			}
			// these handset models show the soft key labels mirrored
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 2, GlobalSettings.screenSize[1],
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 2,
						GlobalSettings.screenSize[1], Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			return;
		}
		// layoutMode is 1 below 176 pixels wide and 2 otherwise, and is passed to drawScrollText.
		int layoutMode = 0;
		if (GlobalSettings.screenSize[0] < 176) {
			layoutMode = 1;
			panelOffsetX = -40;
			panelOffsetY = 0;
			panelOffsetX2 = 0;
			panelOffsetY2 = 0;
			panelOffsetX3 = 0;
			panelOffsetY3 = -20;
			arrowGap = 0;
			pathFlags = -12;
			graphics.setColor(0x885810);
			graphics.drawRect(0, panelOffsetY3 + 116 + 21,
					GlobalSettings.screenSize[0] - 1, 25);
		} else if (GlobalSettings.screenSize[0] >= 176) {
			layoutMode = 2;
			drawBackdrop(graphics);
			if (GlobalSettings.screenSize[0] == 240) {
				panelOffsetX = 20;
				panelOffsetY = 30;
				panelOffsetX2 = 32;
				panelOffsetY2 = 50;
				panelOffsetX3 = 32;
				panelOffsetY3 = 70;
				arrowGap = 0;
				pathFlags = 90;
				if (GlobalSettings.model.equals("S1")) {
					pathFlags = 60;
				} 
			} else {
				panelOffsetX = -15;
				panelOffsetY = 0;
				panelOffsetX2 = 0;
				panelOffsetY2 = 0;
				panelOffsetX3 = 0;
				panelOffsetY3 = 0;
				arrowGap = 0;
				pathFlags = 0;
			}
		}
		initLayout(); 
		graphics.setColor(0);
		graphics.fillRect(2, 10, GlobalSettings.screenSize[0] - 4, 20);
		// This overwrites the panelOffsetY value chosen above, so that value only matters up to
		// and including initLayout.
		panelOffsetY = 10;
		TextUtil.drawImageFrame(graphics, arrowImage2, 25, 13, 0,
				GlobalSettings.screenSize[0] / 2, panelOffsetY + 35,
				Graphics.TOP | Graphics.HCENTER, 0); 
		panelOffsetY = 40;
		TextUtil.drawOutlinedText(graphics, "<", panelOffsetX + 55, panelOffsetY + 37, 0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER); 
		TextUtil.drawOutlinedText(graphics, ">", panelOffsetX + 145, panelOffsetY + 37, 0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		// Three slots at a 26-pixel pitch: a 19-pixel box and a 7-pixel gap. The first box starts
		// at panelOffsetX + 68.
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX + 68 + k * 26, panelOffsetY
					+ 31, 19);
		} 
		graphics.setColor(0xff0000);
		// lastKey picks the outlined slot at x = 68 + 26 * lastKey. Red means the slot is still
		// being browsed, yellow means it has been chosen. Values outside 0..3 draw no outline.
		if (activePanel == 0) {
			switch (lastKey) {
			case 0:
				graphics.drawRect(panelOffsetX + 68,
						panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + 68
						+ 26, panelOffsetY + 31, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + 68
						+ 52, panelOffsetY + 31, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + 68
						+ 78, panelOffsetY + 31, 19, 19);
				break;
			}
			graphics.setColor(0xffffff);
			graphics.drawString(
					"按确定键选中拆卸装备",
					GlobalSettings.screenSize[0] / 2,
					11,
					Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics
					.setColor(0xfaf207);
			switch (lastKey) {
			case 0:
				graphics.drawRect(panelOffsetX + 68
						+ 0, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + 68
						+ 26, panelOffsetY + 31, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + 68
						+ 52, panelOffsetY + 31, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + 68
						+ 78, panelOffsetY + 31, 19, 19);
				break;
			}
			graphics.setColor(0xffffff);
			graphics.drawString(
					"拆卸装备已选好",
					GlobalSettings.screenSize[0] / 2,
					11,
					Graphics.TOP | Graphics.HCENTER);
		}
		// difficultyBonus is the index of the first visible entry in equipList. Icons are looked
		// up by equipId - 1, so ids start at 1. The image is centred at box origin + 10, the
		// middle of the 19-pixel box.
		for (int k = 0; k < 3; k++) {
			if (equipList != null
					&& difficultyBonus + k < equipList.length
					&& Goods.icons[equipList[difficultyBonus
							+ k].equipId - 1] != null) {
				graphics.drawImage(
						Goods.icons[equipList[difficultyBonus
								+ k].equipId - 1], panelOffsetX + 10 + 68
								+ 26 * k,
								panelOffsetY + 10 + 31,
								Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// Text width leaves a 13-pixel margin plus arrowGap on each side. For example, 176 wide
		// with arrowGap 0 gives 176 - 26 = 150.
		short textWidth = (short) (GlobalSettings.screenSize[0] - (arrowGap + 13) * 2);
		if (GlobalSettings.screenSize[0] >= 176
				&& GlobalSettings.screenSize[0] < 240) {
			fillBox(graphics, arrowGap + 13, pathFlags + 130,
					textWidth, 2 * TextUtil.lineHeight + 6);
		}
		if (GlobalSettings.screenSize[0] == 240) {
			fillBox(graphics, arrowGap + 13, pathFlags + 100,
					textWidth, 80);
		}
		int textColor = 0xffffff;
		graphics.setColor(textColor);
		switch (actionMode2) {
		case 0:
			switch (GameCanvas.instance.stageScene.currentCharacter.activePanel) {
			case 0: {
				StringBuffer buffer = new StringBuffer();
				if (equipList[difficultyBonus
						+ lastKey] != null) {
					// The description is built once and reused until descLoaded is cleared.
					// Nothing here clears it, so code that changes the selection must reset it, or
					// the previous item's text stays on screen.
					if (!descLoaded) {
						equipInfo = Goods
								.buildDescription(equipList[difficultyBonus
										+ lastKey]);
						descLoaded = true;
					}
					buffer.append(equipInfo[0]);
					buffer.append(equipInfo[1]);
					textColor = equipList[difficultyBonus
							+ lastKey].color;
				}
				// wrappedLines is only set for the length of the drawScrollText call and is nulled
				// right after.
				wrappedLines = TextUtil.wrapText(buffer
						.toString(), textWidth - 2);
				drawScrollText(graphics,
						wrappedLines,
						arrowGap + 17,
						pathFlags + 132,
						textWidth - 2, 30, layoutMode, textColor);
				wrappedLines = null;
				break;
			}
			} 
			break;
		case 1: { 
			StringBuffer buffer = new StringBuffer();
			// resultCodes[0] holds the result of the last dismantle: -2, -1, 0 or 1. Any other
			// value leaves the text empty.
			switch (resultCodes[0]) {
			case -2: { 
				buffer.append("此装备己拆卸完毕,请选择下一个");
			}
				break;
			case -1: { 
				buffer.append("没有可拆卸的装备");
			}
				break;
			case 0: { 
				buffer.append("拆卸失败，继续努力!");
			}
				break;
			case 1: { 
				buffer.append("恭喜，拆卸成功！");
			}
				break;
			}
			wrappedLines = TextUtil.wrapText(
					buffer.toString(), textWidth - 2);
			drawScrollText(graphics, wrappedLines, arrowGap + 17,
					pathFlags + 132, textWidth - 2, 30,
					layoutMode, textColor);
			wrappedLines = null;
		}
			break;
		}
		graphics.setColor(0xffffff);
		// In browse mode (0) the action label and the back label trade corners on the listed
		// models. After a result (1) only the back label is shown.
		switch (actionMode2) {
		case 0:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("拆卸", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			} else {
				graphics.drawString("拆卸", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		case 1:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7,
						GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		}
		// The frame is drawn last so it sits on top of everything else.
		drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
	}

	/**
	 * Draws the upgrade screen for one slot (0..3). Three panels: equipment (activePanel 0), the
	 * slot's materials (1, cursor bossHealth) and materialCounts (2, cursor bossAttack).
	 */
	private void drawUpgrade(Graphics graphics, int slot) {
		// The screen is only usable when equipment exists and the slot has either a material list
		// or at least one non-zero materialCounts entry.
		if (equipList == null
				|| (GameData.slotMaterials[slot] == null
						&& materialCounts[0] == 0
						&& materialCounts[1] == 0 && materialCounts[2] == 0)) {
			StringBuffer buffer = new StringBuffer();
			if (equipList == null) {
				buffer.append("没有");
				switch (slot) {
				case 0: { 
					buffer.append("防具");
				}
					break;
				case 1: { 
					buffer.append("首饰");
				}
					break;
				case 2: { 
					buffer.append("武器");
				}
					break;
				case 3: { 
					buffer.append("可升级的装备");
				}
					break;
				}
			}
			if (GameData.slotMaterials[slot] == null
					&& materialCounts[0] == 0
					&& materialCounts[1] == 0 && materialCounts[2] == 0) { 
				// itemNames is read below, so GameData must be initialised first.
				if (GameData.iconPaths == null) {
					GameData
							.init();
				}
				short len;
				// "，也" joins the two reasons only when a missing-equipment reason was already
				// written.
				if ((len = (short) buffer.length()) > 0) { 
					buffer.append("，也");
				}
				buffer.append("没有");
				buffer.append(GameData.itemNames[slot]);
			}
			buffer.append("，不能进行升级操作！");
			graphics.setColor(0xdb5318);
			String[] lines = TextUtil.wrapText(
					buffer.toString(), GlobalSettings.screenSize[0] - 16);
			for (int k = 0; k < lines.length; k++) {
				graphics.drawString(lines[k], 8, GlobalSettings.screenSize[1]
						/ 4 + k * TextUtil.lineHeight, Graphics.LEFT
						| Graphics.TOP);
			}
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 2, GlobalSettings.screenSize[1],
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 2,
						GlobalSettings.screenSize[1], Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			return;
		} 
		// iconOffset is the x of the first slot box in the top two panels: 63 on narrow screens,
		// 68 otherwise.
		int layoutMode = 0, iconOffset = 0;
		if (GlobalSettings.screenSize[0] < 176) {
			layoutMode = 1;
			iconOffset = 63;
			panelOffsetX = -20;
			panelOffsetY = 0;
			panelOffsetX2 = -20;
			panelOffsetY2 = 0;
			panelOffsetX3 = -20;
			panelOffsetY3 = 0;
			arrowGap = 0;
			pathFlags = -25;
			graphics.setColor(0x885810);
			graphics.drawRect(0, panelOffsetY3 + 116 + 1, GlobalSettings.screenSize[0] - 1, 25);
		} else if (GlobalSettings.screenSize[0] >= 176) {
			layoutMode = 2;
			iconOffset = 68;
			drawBackdrop(graphics);
			if (GlobalSettings.screenSize[0] == 240) {
				panelOffsetX = 32;
				panelOffsetY = 30;
				panelOffsetX2 = 32;
				panelOffsetY2 = 50;
				panelOffsetX3 = 32;
				panelOffsetY3 = 70;
				arrowGap = 10;
				pathFlags = 90;
				if (GlobalSettings.model.equals("S1")) {
					pathFlags = 60;
				} 
			} else {
				panelOffsetX = 0;
				panelOffsetY = 0;
				panelOffsetX2 = 0;
				panelOffsetY2 = 0;
				panelOffsetX3 = 0;
				panelOffsetY3 = 0;
				arrowGap = 10;
				pathFlags = 0;
			}
		}
		initLayout(); 
		panelOffsetY = -10;
		TextUtil.drawImageFrame(graphics, arrowImage2, 25, 13, 0,
				panelOffsetX + 23, panelOffsetY + 35, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawOutlinedText(graphics, "<", arrowGap + panelOffsetX + 50, panelOffsetY + 37,
				0xf7f6f3, 0xb44823, Graphics.TOP | Graphics.HCENTER); 
		TextUtil.drawOutlinedText(graphics, ">", arrowGap + panelOffsetX + 140, panelOffsetY + 37,
				0xf7f6f3, 0xb44823, Graphics.TOP | Graphics.HCENTER);
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX + iconOffset + k * 26,
					panelOffsetY + 31, 19);
		}
		if (activePanel == 0) { 
			graphics.setColor(0xff0000);
			switch (lastKey) {
			case 0:
				graphics.drawRect(panelOffsetX + iconOffset, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + iconOffset + 26, panelOffsetY + 31,
						19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + iconOffset + 52, panelOffsetY + 31,
						19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + iconOffset + 78, panelOffsetY + 31,
						19, 19);
				break;
			}
		} else {
			graphics.setColor(0xffff00);
			switch (lastKey) {
			case 0:
				graphics.drawRect(panelOffsetX + iconOffset + 0, panelOffsetY + 31, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX + iconOffset + 26, panelOffsetY + 31,
						19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX + iconOffset + 52, panelOffsetY + 31,
						19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX + iconOffset + 78, panelOffsetY + 31,
						19, 19);
				break;
			}
		}
		for (int k = 0; k < 3; k++) {
			if (equipList != null
					&& difficultyBonus + k < equipList.length
					&& Goods.icons[equipList[difficultyBonus
							+ k].equipId - 1] != null) {
				graphics.drawImage(
						Goods.icons[equipList[difficultyBonus
								+ k].equipId - 1], panelOffsetX + 10 + iconOffset
								+ 26 * k,
								panelOffsetY + 10 + 31,
								Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		panelOffsetY2 = -10;
		TextUtil.drawImageFrame(graphics, arrowImage2, 25, 13, 2,
				panelOffsetX2 + 23, panelOffsetY2 + 65, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawOutlinedText(graphics, "<", arrowGap + panelOffsetX2 + 50, panelOffsetY2 + 67,
				0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		TextUtil.drawOutlinedText(graphics, ">", arrowGap + panelOffsetX2 + 140, panelOffsetY2 + 67,
				0xf7f6f3,
				0xb44823, Graphics.TOP | Graphics.HCENTER);
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX2 + iconOffset + k * 26,
					panelOffsetY2 + 61, 19);
		} if (activePanel == 1) {
			graphics.setColor(0xff0000);
			switch (bossHealth) {
			case 0:
				// The first material box is only outlined when the slot has a material list. The
				// other positions are outlined regardless.
				if (GameData.slotMaterials[slot] != null) {
					graphics.drawRect(panelOffsetX2 + iconOffset,
							panelOffsetY2 + 61, 19, 19);
				}
				break;
			case 1:
				graphics.drawRect(panelOffsetX2 + iconOffset + 26,
						panelOffsetY2 + 61, 19, 19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX2 + iconOffset + 52,
						panelOffsetY2 + 61, 19, 19);
				break;
			case 3:
				graphics.drawRect(panelOffsetX2 + iconOffset + 78,
						panelOffsetY2 + 61, 19, 19);
				break;
			}
		}
		if (GameData.iconPaths == null) {
			GameData.init();
		}
		// checkpoint is the index of the first visible material. Each entry is {code, count}. code
		// / 10 picks the icon path and name, code % 10 is the level.
		for (int k = 0; k < 3; k++) {
			if (GameData.slotMaterials[slot] != null
					&& checkpoint + k < GameData.slotMaterials[slot].length) {
				// The icon is loaded only while gameOverImage is null. Every material box here,
				// and the three boxes in the bottom panel, draw that same cached image until it is
				// cleared.
				if (gameOverImage == null) {
					gameOverImage = ImageLoader.load(
							GameData.iconPaths[GameData.slotMaterials[slot][checkpoint
							+ k][0] / 10]);
				}
				graphics.drawImage(gameOverImage, panelOffsetX2 + 10
						+ iconOffset + 26
						* k, panelOffsetY2 + 10 + 61, Graphics.HCENTER
								| Graphics.VCENTER);
				// Draws the count with digit images from frameImage (6x7 each), right-aligned 8
				// pixels right of the box centre.
				TextUtil.drawNumber(graphics, GameData.slotMaterials[slot][checkpoint
						+ k][1], panelOffsetX2 + 10 + iconOffset + 8 + 26
						* k, panelOffsetY2 + 10 + 61, frameImage, 6, 7, Graphics.TOP
						| Graphics.RIGHT);
			}
		}
		panelOffsetY3 = -20;
		TextUtil.drawImageFrame(graphics, arrowImage2, 25, 13, 1,
				panelOffsetX3 + 63, panelOffsetY3 + 99, Graphics.TOP
						| Graphics.LEFT, 0); 
		TextUtil.drawImageFrame(graphics, arrowImage2, 25, 13, 2,
				panelOffsetX3 + 63 + 25, panelOffsetY3 + 99, Graphics.TOP
						| Graphics.LEFT, 0); 
		for (int k = 0; k < 3; k++) {
			drawSquareBox(graphics, panelOffsetX3 + 51 + k * 26,
					panelOffsetY3 + 116, 19);
		}
		if (activePanel == 2) {
			graphics.setColor(0xff0000);
			switch (bossAttack) {
			case 0:
				graphics.drawRect(panelOffsetX3 + 51, panelOffsetY3 + 116, 19, 19);
				break;
			case 1:
				graphics.drawRect(panelOffsetX3 + 51 + 26, panelOffsetY3 + 116, 19,
						19);
				break;
			case 2:
				graphics.drawRect(panelOffsetX3 + 51 + 52, panelOffsetY3 + 116, 19,
						19);
				break;
			}
		}
		// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER.
		if (materialCounts[0] != 0) { 
			graphics.drawImage(gameOverImage, panelOffsetX3 + 10 + 51,
					panelOffsetY3 + 10 + 116, 3);
		}
		if (materialCounts[1] != 0) { 
			graphics.drawImage(gameOverImage, panelOffsetX3 + 10 + 51
					+ 26, panelOffsetY3 + 10 + 116, 3);
		}
		if (materialCounts[2] != 0) { 
			graphics.drawImage(gameOverImage, panelOffsetX3 + 10 + 51
					+ 52, panelOffsetY3 + 10 + 116, 3);
		}
		// A 13-pixel margin on each side, with no arrowGap: 176 wide gives 150.
		short textWidth = (short) (GlobalSettings.screenSize[0] - 26);
		if (GlobalSettings.screenSize[0] >= 176 && GlobalSettings.screenSize[0] < 240) {
			// The bar height runs from its top down to 8 pixels plus one font line above the
			// bottom edge, leaving room for the soft key labels.
			drawBarFrame(graphics, 6, panelOffsetY3 + 10 + 151,
					GlobalSettings.screenSize[1] - (panelOffsetY3 + 10 + 151) - 8 - TextUtil.font.getHeight());
		}
		if (GlobalSettings.screenSize[0] == 240) {
			drawBarFrame(graphics, 6, panelOffsetY3 + 10 + 211,
					GlobalSettings.screenSize[1] - (panelOffsetY3 + 10 + 211) - 8 - TextUtil.font.getHeight());
		}
		int textColor = 0xffffff;
		graphics.setColor(textColor);
		switch (actionMode2) {
		case 0:
			switch (GameCanvas.instance.stageScene.currentCharacter.activePanel) {
			case 0: {
				StringBuffer buffer = new StringBuffer();
				if (equipList[difficultyBonus + lastKey] != null) {
					if (!descLoaded) {
						equipInfo = Goods.buildDescription(equipList[difficultyBonus
														+ lastKey]);
						descLoaded = true;
					}
					buffer.append(equipInfo[0]);
					buffer.append(equipInfo[1]);
					textColor = equipList[difficultyBonus + lastKey].color;
				}
				wrappedLines = TextUtil.wrapText(buffer.toString(), textWidth
						- 2);
				drawScrollText(graphics, wrappedLines, 17, pathFlags + 145,
						textWidth - 2, 20, layoutMode, textColor);
				wrappedLines = null;
				break;
			}
			case 1:
				if (GameData.slotMaterials[slot] != null) {
					StringBuffer buffer = new StringBuffer();
					int tierOffset = 0;
					// A non-zero level adds the level and "级" after the name. For example, code 23
					// shows name 2 at level 3.
					if (GameData.slotMaterials[slot][checkpoint + bossHealth][0] % 10 > 0) {
						buffer.append(new StringBuffer()
												.append(GameData.itemNames[GameData.slotMaterials[slot][checkpoint
										+ bossHealth][0] / 10])
												.append(
														GameData.slotMaterials[slot][checkpoint
																+ bossHealth][0] % 10)
												.append("级").toString());
					} else {
						buffer
								.append(GameData.itemNames[GameData.slotMaterials[slot][checkpoint
										+ bossHealth][0] / 10]);
					}
					// tierOffset is (code / 10) * 10 for types 0..3, so the description index is
					// tierOffset + level - 1. Code 23 gives 20 + 3 - 1 = 22, so each type owns a
					// block of 10 descriptions.
					if (GameData.slotMaterials[slot][checkpoint + bossHealth][0] / 10 == 0) {
						tierOffset = 0;
					} else if (GameData.slotMaterials[slot][checkpoint + bossHealth][0] / 10 == 1) {
						tierOffset = 10;
					} else if (GameData.slotMaterials[slot][checkpoint + bossHealth][0] / 10 == 2) {
						tierOffset = 20;
					} else if (GameData.slotMaterials[slot][checkpoint + bossHealth][0] / 10 == 3) {
						tierOffset = 30;
					}
					buffer.append(GameData.itemDescriptions[tierOffset
							+ GameData.slotMaterials[slot][checkpoint + bossHealth][0] % 10 - 1]);
					// Material text uses the colour of the currently selected equipment, not a
					// colour of its own.
					int itemColor = equipList[difficultyBonus + lastKey].color;
					wrappedLines = TextUtil.wrapText(buffer
							.toString(), textWidth - 2);
					drawScrollText(graphics, wrappedLines, 17, pathFlags
							+ 145, textWidth - 2, 30, layoutMode, itemColor);
					wrappedLines = null;
				}
				break;
			case 2:
				if (materialCounts[bossAttack] != 0) {
					// A materialCounts entry uses the same type * 10 encoding, so / 10 picks its
					// name.
					wrappedLines = TextUtil.wrapText(
							GameData.itemNames[materialCounts[bossAttack] / 10],
							textWidth - 2);
					int itemColor = equipList[difficultyBonus + lastKey].color;
					drawScrollText(graphics, wrappedLines, 17, pathFlags + 145,
							textWidth - 2, 30, layoutMode, itemColor);
					wrappedLines = null;
				}
				break;
			}
			break;
		case 1:
			StringBuffer buffer = new StringBuffer();
			// resultCodes[0] holds the result of the last upgrade. Values outside -2..1 leave the
			// text empty.
			switch (resultCodes[0]) {
			case -2:
				buffer.append("升级次数已满");
				break;
			case -1:
				buffer.append("材料不足或没选择升级装备");
				break;
			case 0:
				buffer.append("升级失败，继续努力!");
				break;
			case 1:
				buffer.append("恭喜，升级成功！");
			}
			wrappedLines = TextUtil.wrapText(buffer.toString(), textWidth - 2);
			drawScrollText(graphics, wrappedLines, 17, pathFlags + 145,
					textWidth - 2, 30, layoutMode, textColor);
			wrappedLines = null;
			break;
		}
		graphics.setColor(0xffffff);
		switch (actionMode2) {
		case 0:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("升级", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			} else {
				graphics.drawString("升级", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		case 1:
			if (GlobalSettings.model.equals("L6")
					|| GlobalSettings.model.equals("L7")
					|| GlobalSettings.model.equals("K1")
					|| GlobalSettings.model.equals("E398")
					|| GlobalSettings.model.equals("V8")
					|| GlobalSettings.model.equals("E2")) {
				graphics.drawString("返回", 7, GlobalSettings.screenSize[1] - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				graphics.drawString("返回", GlobalSettings.screenSize[0] - 7,
						GlobalSettings.screenSize[1] - 1, Graphics.RIGHT
								| Graphics.BOTTOM);
			}
			break;
		}
		drawFrame2(graphics, 0, GlobalSettings.screenSize[1]);
	}

}
