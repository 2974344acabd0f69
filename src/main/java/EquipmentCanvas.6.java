import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the equipment screen. Its state sits in public and static fields that other code sets
 * and that painting reads and partly rewrites.
 */
public final class EquipmentCanvas extends Canvas implements Runnable
{
	private Image frameImage;
	private Image backgroundImage4;
	private Image buttonImage;
	private Image cursorImage;
	private Image backdropImage;
	private Image cursorImage2;
	private Image arrowImage4;
	private Image addDelImage;
	public Image backgroundImage2;
	public Image backgroundImage3;
	public Image arrowImage;
	public byte focusColumn;
	public byte cameraY;
	public byte[][] cellData;
	public byte arrowOffset;
	public byte activeTab;
	public GameCharacter[] characterList;
	public byte dataFlag;
	public byte[][] equipIndexes;
	public Equipment[][] itemGrid;
	public String[] menuLabels;
	public byte menuSelection;
	public static Unit[] attributeSets;
	public static Equipment currentCharacter;
	public short cropX;
	public static byte lifeCount;
	public static byte coinCount;
	public byte keyCount;
	public Image iconSheet;
	public String[] equipInfo;
	public boolean descLoaded;
	public short cellSize;
	public short slotY1;
	public short leftOffset;
	public short fadeLevel;
	public short flashTimer;
	public short contentY;
	public short labelInset;
	public short shakeDuration;
	public static String[] wrappedLines;

	/**
	 * Draws the whole equipment screen for one unit. The layout depends on screen width: below 176
	 * px it is compact and fixed, otherwise it is centred, with extra margins from 240 px. Each
	 * call rewrites cellSize, slotY1, leftOffset, fadeLevel, flashTimer, contentY, labelInset and
	 * shakeDuration, so values set elsewhere do not survive a paint. activeTab 8, 9 or 10 selects
	 * which extras are drawn. Painting can also change coinCount, equipInfo and descLoaded.
	 */
	private void paintEquipmentPanel(final Graphics g, final Unit unit)
	{
		if (Device.screenSize[0] < 176)
		{
			// Compact layout for narrow screens
			this.keyCount = 3;
			this.cellSize = 5;
			this.slotY1 = 0;
			this.leftOffset = 0;
			this.fadeLevel = 0;
			this.flashTimer = 0;
			this.contentY = 0;
			this.labelInset = 0;
			this.shakeDuration = 0;
			short halfWidth = (short) (Device.screenSize[0] >> 1);
			DrawUtil.drawOutlinedText(g, unit.label, Device.screenSize[0] / 2 + 10, this.slotY1 + 17 + 5 + 1 + unit.icon.getHeight(), 14902310, 16777215, 24);
			g.setColor(10516560);
			// Boxes are 21 px apart from x 2, holding slots 0, 2, 3, 1, 6, 7 from left to right.
			// Slots 4 and 5 get no box in this panel.
			this.drawSquareBox(g, 2, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 65, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 23, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 44, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 86, this.slotY1 + 60 + 5 + 10, 19);
			this.drawSquareBox(g, 107, this.slotY1 + 60 + 5 + 10, 19);
			if (this.activeTab == 9)
			{
				g.setColor(1709790);
				// The outlined slot follows the current character's dataFlag. Tab 9 and tab 10
				// (red, 0xFF0000) outline it in different colours. Values with no box draw no
				// outline.
				switch(GameMidlet.instance.stageScene.currentCharacter.dataFlag)
				{
				case 0:
					g.drawRect(2, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(65, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(23, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(44, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(86, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(107, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				}
			}
			// equipId is 1-based against Equipment.icons and iconNames, so it must be at least 1.
			// Anchor 3 is HCENTER | VCENTER, centring the icon at box x + 10, y + 10.
			if (unit.units[0] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[0].equipId - 1], Equipment.iconNames[unit.units[0].equipId - 1], 12, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (unit.units[1] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[1].equipId - 1], Equipment.iconNames[unit.units[1].equipId - 1], 75, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (unit.units[2] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[2].equipId - 1], Equipment.iconNames[unit.units[2].equipId - 1], 33, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (unit.units[3] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[3].equipId - 1], Equipment.iconNames[unit.units[3].equipId - 1], 54, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (unit.units[6] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[6].equipId - 1], Equipment.iconNames[unit.units[6].equipId - 1], 96, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (unit.units[7] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[7].equipId - 1], Equipment.iconNames[unit.units[7].equipId - 1], 117, this.slotY1 + 60 + 5 + 10 + 10, 3);
			if (this.activeTab == 8)
			{
				DrawUtil.drawOutlinedText(g, "<", Device.screenSize[0] / 2 + 6 + 10 + this.arrowOffset, this.slotY1 + 13 + 5 + unit.icon.getHeight() + 8, 16250611, 11814947, 17);
			}
			else if (this.activeTab == 10)
			{
				g.setColor(16711680);
				switch(GameMidlet.instance.stageScene.currentCharacter.dataFlag)
				{
				case 0:
					g.drawRect(2, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(65, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(23, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(44, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(86, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(107, this.slotY1 + 60 + 5 + 10, 19, 19);
					break;
				}
			}
			// The source x values pick 23 by 12 cells of iconSheet: 92, 115, 138, 161, 184 and 207
			// are cells 4 to 9 (n * 23). These are the same frames the wide layout passes to
			// drawFrame. Rows are 14 px apart.
			g.drawRegion(this.iconSheet, 138, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.fadeLevel + 0 + 5 + 2, 20);
			g.drawRegion(this.iconSheet, 161, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.fadeLevel + 0 + 5 + 2 + 14, 20);
			g.drawRegion(this.iconSheet, 92, 0, 23, 12, 0, this.leftOffset + 13 - 5, this.fadeLevel + 0 + 5 + 2 + 28, 20);
			g.drawRegion(this.iconSheet, 115, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.fadeLevel + 0 + 5 + 2 + 28, 20);
			g.drawRegion(this.iconSheet, 184, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.fadeLevel + 0 + 5 + 2, 20);
			g.drawRegion(this.iconSheet, 207, 0, 23, 12, 0, this.leftOffset + halfWidth + 6, this.fadeLevel + 0 + 5 + 2 + 14, 20);
			g.setColor(0x000000);
			// The left column shows K, L and F and the right column E, G and H, one per row beside
			// the labels above, using frameImage digits.
			DrawUtil.drawNumber(g, unit.getStatK(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 5 + 2 + 6 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatL(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 5 + 2 + 6 + 14 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatF(), this.leftOffset + 13 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 5 + 2 + 6 + 28 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatH(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.fadeLevel + 0 + 5 + 2 + 6 + 28 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatE(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.fadeLevel + 0 + 5 + 2 + 6 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatG(), this.leftOffset + halfWidth + 6 - 8 + 55 + 2, this.fadeLevel + 0 + 5 + 2 + 6 + 14 - 3, this.frameImage, 6, 7, 24);
			if (this.activeTab == 10)
			{
				// Stat changes if the highlighted item replaced the equipped one
				short equippedHp = 0;
				short equippedMp = 0;
				short equippedPhysAtk = 0;
				short equippedPhysDef = 0;
				short equippedMagAtk = 0;
				short equippedMagDef = 0;
				if (unit.units[this.dataFlag] != null)
					equippedHp = (short) unit.units[this.dataFlag].getHpTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMp = (short) unit.units[this.dataFlag].getMpTotal();
				if (unit.units[this.dataFlag] != null)
					equippedPhysAtk = (short) unit.units[this.dataFlag].getPhysAtkTotal();
				if (unit.units[this.dataFlag] != null)
					equippedPhysDef = (short) unit.units[this.dataFlag].getPhysDefTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMagAtk = (short) unit.units[this.dataFlag].getMagAtkTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMagDef = (short) unit.units[this.dataFlag].getMagDefTotal();
				short hpDelta = 0;
				short mpDelta = 0;
				short physAtkDelta = 0;
				short physDefDelta = 0;
				short magAtkDelta = 0;
				short magDefDelta = 0;
				// coinCount -1 is the unequip entry, so each delta is the equipped total negated.
				// For example, equipped HP 30 shows -30. With nothing equipped every delta stays 0
				// and nothing is drawn.
				if (coinCount == -1)
				{
					hpDelta = (short) -equippedHp;
					mpDelta = (short) -equippedMp;
					physAtkDelta = (short) -equippedPhysAtk;
					physDefDelta = (short) -equippedPhysDef;
					magAtkDelta = (short) -equippedMagAtk;
					magDefDelta = (short) -equippedMagDef;
				}
				else
				{
					int baseHp = 0;
					int baseMp = 0;
					int basePhysAtk = 0;
					int basePhysDef = 0;
					int baseMagAtk = 0;
					int baseMagDef = 0;
					// A null itemGrid cell leaves all deltas at 0, so no numbers appear for it.
					if (this.itemGrid[this.dataFlag][coinCount] != null)
					{
						Equipment item;
						short itemHp = (short) (item = this.itemGrid[this.dataFlag][coinCount]).getHpTotal();
						short itemMp = (short) item.getMpTotal();
						short itemPhysAtk = (short) item.getPhysAtkTotal();
						short itemPhysDef = (short) item.getPhysDefTotal();
						short itemMagAtk = (short) item.getMagAtkTotal();
						short itemMagDef = (short) item.getMagDefTotal();
						// Each delta is the candidate total minus the equipped total. For example,
						// a candidate with HP 45 over equipped HP 30 shows 15. Totals and
						// differences are narrowed to short, so values outside -32768..32767 wrap.
						hpDelta = (short) (itemHp - equippedHp);
						mpDelta = (short) (itemMp - equippedMp);
						physAtkDelta = (short) (itemPhysAtk - equippedPhysAtk);
						physDefDelta = (short) (itemPhysDef - equippedPhysDef);
						magAtkDelta = (short) (itemMagAtk - equippedMagAtk);
						magDefDelta = (short) (itemMagDef - equippedMagDef);
					}
				}
				// Zero deltas are skipped entirely. Only positive ones get the addDelImage marker.
				// Its x is 7 px per digit left of the number's x, so for 15 (two digits) it starts
				// 14 px further left.
				if (hpDelta != 0)
				{
					// The deltas follow the same grid. HP, MP and physical attack sit on the left
					// rows; magic attack, magic defence and physical defence sit on the right
					// rows. They use backgroundImage4 digits.
					if (hpDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - NumberUtil.digitCount(hpDelta) * 7 - 10, this.fadeLevel + 0 + 5 - 1 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, hpDelta, this.leftOffset + 13 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
				if (mpDelta != 0)
				{
					if (mpDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - NumberUtil.digitCount(mpDelta) * 7 - 10, this.fadeLevel + 0 + 5 - 1 + 14 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, mpDelta, this.leftOffset + 13 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 14 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
				if (physAtkDelta != 0)
				{
					if (physAtkDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + 13 + 65 - NumberUtil.digitCount(physAtkDelta) * 7 - 10, this.fadeLevel + 0 + 5 - 1 + 28 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, physAtkDelta, this.leftOffset + 13 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 28 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
				if (physDefDelta != 0)
				{
					if (physDefDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - NumberUtil.digitCount(physDefDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 5 - 1 + 28 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, physDefDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 28 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
				if (magAtkDelta != 0)
				{
					if (magAtkDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - NumberUtil.digitCount(magAtkDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 5 - 1 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, magAtkDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
				if (magDefDelta != 0)
				{
					if (magDefDelta > 0)
						g.drawRegion(this.addDelImage, 0, 0, 7, 7, 0, this.leftOffset + halfWidth + 6 + 65 - NumberUtil.digitCount(magDefDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 5 - 1 + 14 + 6 + 4 + 4, 24);
					DrawUtil.drawNumber(g, magDefDelta, this.leftOffset + halfWidth + 6 + 65 - 10, this.fadeLevel + 0 + 5 - 1 + 14 + 6 + 4 + 4, this.backgroundImage4, 6, 7, 24);
				}
			}
			// flashTimer is set to 5 here, after the zeroing above, to place the candidate strip
			// and its arrows in the compact layout.
			this.flashTimer = 5;
			if (this.activeTab == 10)
			{
				DrawUtil.drawOutlinedText(g, "<", this.flashTimer + 5 + this.arrowOffset, this.contentY + 120 - 15 + 5, 16250611, 11814947, 17);
				DrawUtil.drawOutlinedText(g, ">", this.flashTimer + 22 - 3 + 52 + 19 + 10 + this.arrowOffset, this.contentY + 120 - 15 + 5, 16250611, 11814947, 17);
				g.setColor(16711680);
				this.drawSquareBox(g, this.flashTimer + 22 - 3, this.contentY + 120 - 15 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 26, this.contentY + 120 - 15 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 52, this.contentY + 120 - 15 - 1, 19);
				g.setColor(15404558);
				// lifeCount is the index of the first visible candidate and coinCount the selected
				// one. The outline goes 19 + 26 * (coinCount - lifeCount) px right of flashTimer.
				// For example, lifeCount 2 and coinCount 4 put it at flashTimer + 71.
				if (coinCount == lifeCount)
					g.drawRect(this.flashTimer + 19, this.contentY + 120 - 15 - 1, 19, 19);
				else if (coinCount == lifeCount + 1)
					g.drawRect(this.flashTimer + 45, this.contentY + 120 - 15 - 1, 19, 19);
				else if (coinCount == lifeCount + 2)
					g.drawRect(this.flashTimer + 71, this.contentY + 120 - 15 - 1, 19, 19);
				else if (coinCount == lifeCount + 3)
					g.drawRect(this.flashTimer + 97, this.contentY + 120 - 15 - 1, 19, 19);
				g.setColor(16777215);
				if (this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag] == null)
				{
					g.drawImage(this.cursorImage2, this.flashTimer + 22 - 1, this.contentY + 120 - 15, 20);
					// Painting changes selection here. A slot with no candidate list forces the
					// static coinCount back to -1, the unequip entry. The deltas above were
					// already computed with the old value this frame, so the change only shows
					// from the next paint.
					coinCount = -1;
				}
				else
				{
					// Draws up to keyCount candidates starting at lifeCount and skips indexes past
					// the end of the slot's list. Stored values are 1-based icon numbers, hence
					// the - 1.
					for (int i = 0; i < this.keyCount; ++i)
					{
						if (lifeCount + i >= this.equipIndexes[dataFlag].length)
							continue;
						// When lifeCount is -1, the first cell shows the unequip cursor. The
						// remaining icons are placed at x + 7, y + 1 with anchor TOP | HCENTER
						// instead of from their top-left corner.
						if (lifeCount == -1)
						{
							if (lifeCount + i == -1)
								g.drawImage(this.cursorImage2, this.flashTimer + 22 - 1, this.contentY + 120 - 15, 20);
							else if (Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1] != null)
								g.drawImage(Equipment.icons[this.equipIndexes[dataFlag][lifeCount + i] - 1], this.flashTimer + 22 + 26 * i + 7, this.contentY + 120 - 15 + 1, 17);
						}
						else if (Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1] != null)
							g.drawImage(Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1], this.flashTimer + 22 + 26 * i, this.contentY + 120 - 15, 20);
					}
				}
			}
			// panelWidth leaves 15 px plus labelInset on each side, and the text wraps 2 px
			// narrower. For example, a 128 px screen with labelInset 0 gives 98 px.
			short panelWidth = (short) (Device.screenSize[0] - (this.labelInset + 15) * 2);
			short panelHeight = (short) (Device.screenSize[1] - 20);
			g.setColor(0x000000);
			// The description box starts at y 130 and ends 10 px above the bottom of the screen.
			g.fillRect(8, 130, Device.screenSize[0] - 16, Device.screenSize[1] - 140);
			g.setColor(16777215);
			g.drawRect(8, 130, Device.screenSize[0] - 16, Device.screenSize[1] - 140);
			g.setColor(16777215);
			switch(this.activeTab)
			{
			case 8:
				// Tab 8 draws a fixed prompt, centred with anchor TOP | HCENTER.
				g.drawString("\u9009\u62e9\u4eba\u7269", Device.screenSize[0] >> 1, this.shakeDuration + panelHeight - 5, 17);
				break;

			case 9:
			{
				StringBuffer stringBuffer = new StringBuffer();
				int textColor;
				if (unit.units[this.dataFlag] != null)
				{
					// equipInfo is built once and reused while descLoaded stays true. Tabs 9 and
					// 10 share this cache, so whatever changes dataFlag, coinCount or the equipped
					// item must clear descLoaded, or the previous text is shown.
					if (!this.descLoaded)
					{
						this.equipInfo = Equipment.buildDescription(unit.units[this.dataFlag]);
						this.descLoaded = true;
					}
					stringBuffer.append(this.equipInfo[0]);
					stringBuffer.append(this.equipInfo[1]);
					textColor = unit.units[this.dataFlag].color;
				}
				else
				{
					// With an empty slot, the slot's own fixed label is shown in white instead of
					// a description. Indexes other than 0 to 3, 6 and 7 append nothing.
					switch(this.dataFlag)
					{
					case 0:
						stringBuffer.append("\u5e3d\u5b50");
						break;

					case 1:
						stringBuffer.append("\u8863\u670d");
						break;

					case 2:
						stringBuffer.append("\u978b\u5b50");
						break;

					case 3:
						stringBuffer.append("\u6212\u6307");
						break;

					case 6:
						stringBuffer.append("\u6b66\u5668");
						break;

					case 7:
						stringBuffer.append("\u9879\u94fe");
						break;
					}
					textColor = 16777215;
				}
				wrappedLines = DrawUtil.wrapText(stringBuffer.toString(), panelWidth - 2);
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.shakeDuration + panelHeight - 4, panelWidth - 2, 30, 1, textColor);
				// wrappedLines is static and needed only for this draw, so it is cleared
				// afterwards rather than kept between frames.
				wrappedLines = null;
				break;
			}

			case 10:
			{
				StringBuffer stringBuffer2 = new StringBuffer();
				int textColor = 16777215;
				if (coinCount == -1)
				{
					// The unequip entry shows a fixed prefix followed by the equipped item's
					// description. With an empty slot only the prefix is shown, in white.
					stringBuffer2.append("\u5378\u4e0b\u88c5\u5907 ");
					if (unit.units[this.dataFlag] != null)
					{
						if (!this.descLoaded)
						{
							this.equipInfo = Equipment.buildDescription(unit.units[this.dataFlag]);
							this.descLoaded = true;
						}
						stringBuffer2.append(this.equipInfo[0]);
						stringBuffer2.append(this.equipInfo[1]);
						textColor = unit.units[this.dataFlag].color;
					}
				}
				else
				{
					// On a candidate entry, the description and colour come from
					// itemGrid[dataFlag][coinCount], so this branch requires that cell to hold an
					// item.
					if (!this.descLoaded)
					{
						this.equipInfo = Equipment.buildDescription(this.itemGrid[this.dataFlag][coinCount]);
						this.descLoaded = true;
					}
					stringBuffer2.append(this.equipInfo[0]);
					stringBuffer2.append(this.equipInfo[1]);
					textColor = this.itemGrid[this.dataFlag][coinCount].color;
				}
				wrappedLines = DrawUtil.wrapText(stringBuffer2.toString(), panelWidth - 2);
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.shakeDuration + panelHeight - 4, panelWidth - 2, 30, 1, textColor);
				wrappedLines = null;
				break;
			}
			}
		}
		else if (Device.screenSize[0] >= 176)
		{
			// Wider screens; 240 and 320 pixel widths get extra margins
			int panelHeight2 = 0;
			short halfGap = (short) (this.cellSize / 2);
			// From 240 px the layout gains top margins and offsets. Exactly 320 px moves the
			// candidate strip right (flashTimer 76), raises the text (shakeDuration 45) and lifts
			// the panel box 20 px. Between 176 and 239 px every offset is 0, as in the compact
			// layout.
			if (Device.screenSize[0] >= 240)
			{
				panelHeight2 = 0;
				this.cellSize = 10;
				this.slotY1 = 30;
				this.leftOffset = 16;
				this.fadeLevel = 30;
				this.flashTimer = 36;
				this.contentY = 40;
				this.labelInset = 0;
				this.shakeDuration = 90;
				if (Device.screenSize[0] == 320)
				{
					this.flashTimer = 76;
					this.shakeDuration = 45;
					panelHeight2 = 20;
				}
			}
			else
			{
				panelHeight2 = 0;
				this.cellSize = 5;
				this.slotY1 = 0;
				this.leftOffset = 0;
				this.fadeLevel = 0;
				this.flashTimer = 0;
				this.contentY = 0;
				this.labelInset = 0;
				this.shakeDuration = 0;
			}
			short centerX = (short) (Device.screenSize[0] >> 1);

			// The panel box y is 136 for widths 176 to 239, 136 + 30 + 40 = 206 from 240, and 186
			// at exactly 320.
			this.drawPanelBox(g, 136 + this.slotY1 + this.contentY - panelHeight2);
			// Slot boxes grow outward from the centre. Slot 3 ends halfGap left of centerX, slot 1
			// starts halfGap right of it, and each further box steps 22 + cellSize. For example,
			// width 240 with halfGap 5 and cellSize 10 puts slots 0, 2 and 3 at x 29, 61 and 93,
			// and slots 1, 6 and 7 at 125, 158 and 188.
			this.drawSquareBox(g, centerX - halfGap - 22 - this.cellSize - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX - halfGap - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19);
			this.drawSquareBox(g, centerX + halfGap + 19 + 1 + this.cellSize + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19);

			if (this.activeTab == 9)
			{
				g.setColor(15404558);
				switch(GameMidlet.instance.stageScene.currentCharacter.dataFlag)
				{
				case 0:
					g.drawRect(centerX - halfGap - 22 - this.cellSize - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(centerX - halfGap - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(centerX + halfGap + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(centerX + halfGap + 19 + 1 + this.cellSize + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				}
			}

			if (unit.units[0] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[0].equipId - 1], Equipment.iconNames[unit.units[0].equipId - 1], centerX - halfGap - 22 - this.cellSize - 22 - this.cellSize - 22 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (unit.units[1] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[1].equipId - 1], Equipment.iconNames[unit.units[1].equipId - 1], centerX + halfGap + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (unit.units[2] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[2].equipId - 1], Equipment.iconNames[unit.units[2].equipId - 1], centerX - halfGap - 22 - this.cellSize - 22 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (unit.units[3] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[3].equipId - 1], Equipment.iconNames[unit.units[3].equipId - 1], centerX - halfGap - 19 - 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (unit.units[6] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[6].equipId - 1], Equipment.iconNames[unit.units[6].equipId - 1], centerX + halfGap + 19 + 1 + this.cellSize + 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (unit.units[7] != null)
				drawImageOrLoad(g, Equipment.icons[unit.units[7].equipId - 1], Equipment.iconNames[unit.units[7].equipId - 1], centerX + halfGap + 19 + 1 + this.cellSize + 19 + 1 + this.cellSize + 3 + 10, this.slotY1 + 60 + 10 + 10 + 10, 3);
			if (this.activeTab == 10)
			{
				g.setColor(16711680);
				switch(GameMidlet.instance.stageScene.currentCharacter.dataFlag)
				{
				case 0:
					g.drawRect(centerX - halfGap - 22 - this.cellSize - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 1:
					g.drawRect(centerX + halfGap, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 2:
					g.drawRect(centerX - halfGap - 22 - this.cellSize - 22, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 3:
					g.drawRect(centerX - halfGap - 19 - 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 6:
					g.drawRect(centerX + halfGap + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				case 7:
					g.drawRect(centerX + halfGap + 19 + 1 + this.cellSize + 19 + 1 + this.cellSize + 3, this.slotY1 + 60 + 10 + 10, 19, 19);
					break;
				}
			}
			g.setColor(0x000000);
			// The stat block is a black box with a white outline, 50 px tall and 8 px narrower
			// than the screen.
			g.fillRect(3, this.fadeLevel + 0 + 10, Device.screenSize[0] - 8, 50);
			g.setColor(16777215);
			g.drawRect(3, this.fadeLevel + 0 + 10, Device.screenSize[0] - 8, 50);
			if (this.activeTab == 8)
				DrawUtil.drawOutlinedText(g, "<", unit.icon.getWidth() + this.arrowOffset + 6, this.slotY1 + 10 + unit.icon.getHeight() + 5, 16250611, 11814947, 17);
			if (unit.icon != null)
				g.drawImage(unit.icon, 6, this.slotY1 + 2 + 10, 20);
			DrawUtil.drawOutlinedText(g, unit.label, 6, this.slotY1 + 2 + 1 + 10 + 1 + unit.icon.getHeight(), 14902310, 16777215, 20);
			// Frames 4 to 9 of iconSheet label the stat rows, 14 px apart. The left column is at
			// leftOffset + 43 and the right at leftOffset + centerX + 21.
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 6, this.leftOffset + 48 - 5, this.fadeLevel + 0 + 10 + 2, 20, 0);
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 7, this.leftOffset + 48 - 5, this.fadeLevel + 0 + 10 + 2 + 14, 20, 0);
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 4, this.leftOffset + 48 - 5, this.fadeLevel + 0 + 10 + 2 + 28, 20, 0);
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 5, this.leftOffset + centerX + 21, this.fadeLevel + 0 + 10 + 2 + 28, 20, 0);
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 8, this.leftOffset + centerX + 21, this.fadeLevel + 0 + 10 + 2, 20, 0);
			DrawUtil.drawFrame(g, this.iconSheet, 23, 12, 9, this.leftOffset + centerX + 21, this.fadeLevel + 0 + 10 + 2 + 14, 20, 0);
			g.setColor(0x000000);
			int statRow = 0;
			DrawUtil.drawNumber(g, unit.getStatK(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 10 + 2 + 6 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatL(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 10 + 2 + 6 + 14 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatF(), this.leftOffset + 48 + 55 - 3 - 3 - 5, this.fadeLevel + 0 + 10 + 2 + 6 + 28 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatH(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.fadeLevel + 0 + 10 + 2 + 6 + 28 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatE(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.fadeLevel + 0 + 10 + 2 + 6 - 3, this.frameImage, 6, 7, 24);
			DrawUtil.drawNumber(g, unit.getStatG(), this.leftOffset + centerX + 21 - 8 + 55 + 2, this.fadeLevel + 0 + 10 + 2 + 6 + 14 - 3, this.frameImage, 6, 7, 24);


			if (this.activeTab == 10)
			{
				// Stat changes if the highlighted item replaced the equipped one
				short equippedHp = 0;
				short equippedMp = 0;
				short equippedPhysAtk = 0;
				short equippedPhysDef = 0;
				short equippedMagAtk = 0;
				short equippedMagDef = 0;
				if (unit.units[this.dataFlag] != null)
					equippedHp = (short) unit.units[this.dataFlag].getHpTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMp = (short) unit.units[this.dataFlag].getMpTotal();
				if (unit.units[this.dataFlag] != null)
					equippedPhysAtk = (short) unit.units[this.dataFlag].getPhysAtkTotal();
				if (unit.units[this.dataFlag] != null)
					equippedPhysDef = (short) unit.units[this.dataFlag].getPhysDefTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMagAtk = (short) unit.units[this.dataFlag].getMagAtkTotal();
				if (unit.units[this.dataFlag] != null)
					equippedMagDef = (short) unit.units[this.dataFlag].getMagDefTotal();
				short hpDelta = 0;
				short mpDelta = 0;
				short physAtkDelta = 0;
				short physDefDelta = 0;
				short magAtkDelta = 0;
				short magDefDelta = 0;
				if (coinCount == -1)
				{
					hpDelta = (short) -equippedHp;
					mpDelta = (short) -equippedMp;
					physAtkDelta = (short) -equippedPhysAtk;
					physDefDelta = (short) -equippedPhysDef;
					magAtkDelta = (short) -equippedMagAtk;
					magDefDelta = (short) -equippedMagDef;
				}
				else
				{
					int baseHp = 0;
					int baseMp = 0;
					int basePhysAtk = 0;
					int basePhysDef = 0;
					int baseMagAtk = 0;
					int baseMagDef = 0;
					if (this.itemGrid[this.dataFlag][coinCount] != null)
					{
						Equipment item;
						short itemHp = (short) (item = this.itemGrid[this.dataFlag][coinCount]).getHpTotal();
						short itemMp = (short) item.getMpTotal();
						short itemPhysAtk = (short) item.getPhysAtkTotal();
						short itemPhysDef = (short) item.getPhysDefTotal();
						short itemMagAtk = (short) item.getMagAtkTotal();
						short itemMagDef = (short) item.getMagDefTotal();
						hpDelta = (short) (itemHp - equippedHp);
						mpDelta = (short) (itemMp - equippedMp);
						physAtkDelta = (short) (itemPhysAtk - equippedPhysAtk);
						physDefDelta = (short) (itemPhysDef - equippedPhysDef);
						magAtkDelta = (short) (itemMagAtk - equippedMagAtk);
						magDefDelta = (short) (itemMagDef - equippedMagDef);
					}
				}
				if (hpDelta != 0)
				{
					// The same delta rules apply as in the compact layout. The marker row sum 10 -
					// 1 + 6 + 4 + 4 and the number row sum 10 - 1 + 14 both give fadeLevel + 23,
					// so marker and digits line up.
					if (hpDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - NumberUtil.digitCount(hpDelta) * 7 - 10, this.fadeLevel + 0 + 10 - 1 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, hpDelta, this.leftOffset + 48 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 14, this.backgroundImage4, 6, 7, 24);
				}
				if (mpDelta != 0)
				{
					if (mpDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - NumberUtil.digitCount(mpDelta) * 7 - 10, this.fadeLevel + 0 + 10 - 1 + 14 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, mpDelta, this.leftOffset + 48 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 14 + 14, this.backgroundImage4, 6, 7, 24);
				}
				if (physAtkDelta != 0)
				{
					if (physAtkDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + 48 + 70 - NumberUtil.digitCount(physAtkDelta) * 7 - 10, this.fadeLevel + 0 + 10 - 1 + 28 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, physAtkDelta, this.leftOffset + 48 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 28 + 14, this.backgroundImage4, 6, 7, 24);
				}
				if (physDefDelta != 0)
				{
					if (physDefDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - NumberUtil.digitCount(physDefDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 10 - 1 + 28 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, physDefDelta, this.leftOffset + centerX + 21 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 28 + 14, this.backgroundImage4, 6, 7, 24);
				}
				if (magAtkDelta != 0)
				{
					if (magAtkDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - NumberUtil.digitCount(magAtkDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 10 - 1 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, magAtkDelta, this.leftOffset + centerX + 21 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 14, this.backgroundImage4, 6, 7, 24);
				}
				if (magDefDelta != 0)
				{
					if (magDefDelta > 0)
						DrawUtil.drawFrame(g, this.addDelImage, 7, 7, 0, this.leftOffset + centerX + 21 + 70 - NumberUtil.digitCount(magDefDelta) * 7 + 1 - 10, this.fadeLevel + 0 + 10 - 1 + 14 + 6 + 4 + 4, 24, 0);
					DrawUtil.drawNumber(g, magDefDelta, this.leftOffset + centerX + 21 + 70 - 10, this.fadeLevel + 0 + 10 - 1 + 14 + 14, this.backgroundImage4, 6, 7, 24);
				}
			}
			// The wide strip has five boxes 26 px apart, with arrows at flashTimer + 5 and
			// flashTimer + 151.
			if (this.activeTab == 10)
			{
				DrawUtil.drawOutlinedText(g, "<", this.flashTimer + 5, this.contentY + 120 - 10, 16250611, 11814947, 17);
				DrawUtil.drawOutlinedText(g, ">", this.flashTimer + 130 + 21, this.contentY + 120 - 10, 16250611, 11814947, 17);
				this.drawSquareBox(g, this.flashTimer + 22 - 3, this.contentY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 26, this.contentY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 52, this.contentY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 78, this.contentY + 120 - 10 - 1, 19);
				this.drawSquareBox(g, this.flashTimer + 22 - 3 + 104, this.contentY + 120 - 10 - 1, 19);
				g.setColor(15404558);
				if (coinCount == lifeCount)
					g.drawRect(this.flashTimer + 19, this.contentY + 120 - 10 - 1, 19, 19);
				else if (coinCount == lifeCount + 1)
					g.drawRect(this.flashTimer + 45, this.contentY + 120 - 10 - 1, 19, 19);
				else if (coinCount == lifeCount + 2)
					g.drawRect(this.flashTimer + 71, this.contentY + 120 - 10 - 1, 19, 19);
				if (coinCount == lifeCount + 3)
					g.drawRect(this.flashTimer + 97, this.contentY + 120 - 10 - 1, 19, 19);
				if (coinCount == lifeCount + 4)
					g.drawRect(this.flashTimer + 123, this.contentY + 120 - 10 - 1, 19, 19);
				g.setColor(16777215);
				if (this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag] == null)
				{
					g.drawImage(this.cursorImage2, this.flashTimer + 22 - 1, this.contentY + 120 - 10, 20);
					coinCount = -1;
				}
				else
				{
					for (int i = 0; i < this.keyCount; ++i)
					{
						if (lifeCount + i >= this.equipIndexes[dataFlag].length)
							continue;
						if (lifeCount == -1)
						{
							if (lifeCount + i == -1)
								g.drawImage(this.cursorImage2, this.flashTimer + 22 - 1, this.contentY + 120 - 10, 20);
							else if (Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1] != null)
								g.drawImage(Equipment.icons[this.equipIndexes[dataFlag][lifeCount + i] - 1], this.flashTimer + 22 + 26 * i + 7, this.contentY + 120 - 10 + 1, 17);
						}
						else if (Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1] != null)
							g.drawImage(Equipment.icons[this.equipIndexes[GameMidlet.instance.stageScene.currentCharacter.dataFlag][lifeCount + i] - 1], this.flashTimer + 22 + 26 * i, this.contentY + 120 - 10, 20);
					}
				}
			}
			short panelWidth2 = (short) (Device.screenSize[0] - (this.labelInset + 15) * 2);
			g.setColor(16777215);
			switch(this.activeTab)
			{
			case 8:
				// Text starts at shakeDuration + 153: y 243 from 240 px, 198 at 320 and 153 below
				// 240.
				g.drawString("\u9009\u62e9\u4eba\u7269", Device.screenSize[0] >> 1, this.shakeDuration + 153, 17);
				break;

			case 9:
			{
				StringBuffer stringBuffer3 = new StringBuffer();
				int textColor;
				if (unit.units[this.dataFlag] != null)
				{
					if (!this.descLoaded)
					{
						this.equipInfo = Equipment.buildDescription(unit.units[this.dataFlag]);
						this.descLoaded = true;
					}
					stringBuffer3.append(this.equipInfo[0]);
					stringBuffer3.append(this.equipInfo[1]);
					textColor = unit.units[this.dataFlag].color;
				}
				else
				{
					switch(this.dataFlag)
					{
					case 0:
						stringBuffer3.append("\u5e3d\u5b50");
						break;

					case 1:
						stringBuffer3.append("\u8863\u670d");
						break;

					case 2:
						stringBuffer3.append("\u978b\u5b50");
						break;

					case 3:
						stringBuffer3.append("\u6212\u6307");
						break;

					case 6:
						stringBuffer3.append("\u6b66\u5668");
						break;

					case 7:
						stringBuffer3.append("\u9879\u94fe");
						break;
					}
					textColor = 16777215;
				}
				wrappedLines = DrawUtil.wrapText(stringBuffer3.toString(), panelWidth2 - 2);
				// The wide layout passes 2 where the compact layout passes 1; the other arguments
				// correspond.
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.shakeDuration + 153 - 4, panelWidth2 - 2, 30, 2, textColor);
				wrappedLines = null;
				break;
			}

			case 10:
			{
				StringBuffer stringBuffer4 = new StringBuffer();
				int textColor = 16777215;
				if (coinCount == -1)
				{
					stringBuffer4.append("\u5378\u4e0b\u88c5\u5907 ");
					if (unit.units[this.dataFlag] != null)
					{
						if (!this.descLoaded)
						{
							this.equipInfo = Equipment.buildDescription(unit.units[this.dataFlag]);
							this.descLoaded = true;
						}
						stringBuffer4.append(this.equipInfo[0]);
						stringBuffer4.append(this.equipInfo[1]);
						textColor = unit.units[this.dataFlag].color;
					}
				}
				else
				{
					if (!this.descLoaded)
					{
						this.equipInfo = Equipment.buildDescription(this.itemGrid[this.dataFlag][coinCount]);
						this.descLoaded = true;
					}
					stringBuffer4.append(this.equipInfo[0]);
					stringBuffer4.append(this.equipInfo[1]);
					textColor = this.itemGrid[this.dataFlag][coinCount].color;
				}
				wrappedLines = DrawUtil.wrapText(stringBuffer4.toString(), panelWidth2 - 2);
				this.drawScrollText(g, wrappedLines, this.labelInset + 16, this.shakeDuration + 153 - 4, panelWidth2 - 2, 30, 2, textColor);
				wrappedLines = null;
				break;
			}
			}
		}
	}

}
