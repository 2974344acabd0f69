/*
 * Dialogue box for text and choices. showMessage reads messages[messageIndex], strips an optional
 * "N." role prefix to pick a speaker name and face, wraps the text and resets paging and typing.
 * draw then reveals one character every third frame, places the box above or below the current
 * role, and draws one page of lines with arrows. next and skipOrAdvance handle presses.
 * showMessage must run before draw, next or isFinished, since these index wrappedLines.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
	/**
	 * draw returns at once while this is false; reset clears it.
	 */
	public boolean visible;

	public String[] messages;

	/**
	 * Index into messages; skipOrAdvance raises it by one and stops at the last message.
	 */
	public byte messageIndex;

	private String speaker; // 说话者名称

	public boolean ready;

	public String[] choices;

	/**
	 * Highlighted choice; the cursor image is drawn on its row.
	 */
	public byte selectedIndex;

	public byte mode;

	public static byte MODE_TEXT			= 0;

	public static byte MODE_CHOICE			= 1;

	/**
	 * Set by layoutBox to the screen width; paging arrows are centered on it.
	 */
	private short boxWidth;

	/**
	 * Set by setLineCount, and recomputed from the choice count in choice mode.
	 */
	private short boxHeight;

	private short textAreaWidth;

	private byte linesPerPage;

	private short textX;

	private short textY;

	private String[] wrappedLines; // 切段后的文字

	private byte lastLineIndex; // 最后一行的序号

	/**
	 * Copied from linesPerPage by showMessage; a page shows lines firstLine through firstLine +
	 * visibleLineCount - 1.
	 */
	private byte visibleLineCount;

	private byte firstLine; // 每次翻页，增加linesPerPage

	/**
	 * Recomputed on every text-mode draw from firstLine and lastLineIndex.
	 */
	private boolean showUpArrow;
	private boolean showDownArrow;
	private boolean showDoneArrow;

	private Image   arrowImage; // 箭头图形
	
	private Image	speakerImage; // 说话者图像
	// 文字逐渐显示效果
	private byte	curLine;
	private byte	curChar;
	
	private Image   cursorImage; // 选择提示云
	public Player  linkedUnit;
	
	/**
	 * Row spacing, never below 18 after setLineCount.
	 */
	public byte lineHeight = 18;

	/**
	 * Example: a 16-pixel font is raised to 18, so 3 lines make a box 3 * 18 + 10 = 64 high.
	 */
	private void setLineCount(int num)
	{
		lineHeight = (byte) TextUtil.font.getHeight();
		if(lineHeight < 18)
			lineHeight = 18;
		linesPerPage = (byte) num;
		boxHeight = (short) (num * lineHeight + 10);
	}

	public MessageBox()
	{
		// The textX of 56 holds only until showMessage sets it from the speaker.
		setLineCount(3);
		textX = 56;
		arrowImage = TextUtil.loadImage("/tp/arrow.gf");
		cursorImage = TextUtil.loadImage("/tp/cloudCursor.gf");
	}
	
	/**
	 * Needs GameCanvas.instance.stageScene to be set, since it moves the stage scene to state 3.
	 */
	public final void reset()
	{
		visible = false;
		messageIndex = 0;
		selectedIndex = 0;
		mode = MODE_TEXT;
		GameCanvas.instance.stageScene.setState(3);
		System.gc();
	}

	/**
	 * Pages back by one page; firstLine is a byte, clamped at 0.
	 */
	public final void scrollUp()
	{
		firstLine -= linesPerPage;
		if(firstLine < 0)
			firstLine = 0;
	}


	/**
	 * A first press shows the rest of the current page at once; a later press turns to the next
	 * page, never past lastLineIndex. Unlike skipOrAdvance, it leaves typing set and never moves to
	 * another message.
	 */
	public final void next()
	{
		// 如果还没有读完，则显示当前整段文字
		if (curLine < firstLine + visibleLineCount - 1 && curLine < wrappedLines.length - 1 ||
				curChar < wrappedLines[curLine].length() - 1)
		{
			curLine = (byte)(firstLine + visibleLineCount - 1);
			if(curLine > wrappedLines.length - 1)
				curLine = (byte)(wrappedLines.length - 1);
			curChar = (byte)(wrappedLines[curLine].length() - 1);
		}
		else // 已经显示完整段文字，则显示下一段
		{
			if (firstLine + visibleLineCount - 1 < lastLineIndex)
				firstLine += linesPerPage;
			if (firstLine > lastLineIndex)
				firstLine = lastLineIndex;
		}
	}

	/**
	 * True once the page covering lastLineIndex is showing and curLine is typed to its end.
	 */
	public final boolean isFinished()
	{
		if(firstLine + visibleLineCount - 1 >= lastLineIndex && curChar >= wrappedLines[curLine].length() - 1)
			return true;
		else
			return false;
	}

	/**
	 * If checkIntegrity1 returns true, the previous layout stays. Otherwise the text area is the
	 * screen width less textX, e.g. 240 - 5 = 235.
	 */
	public final void layoutBox()
	{
		String entity = null;
		if(EquipmentCanvas.checkIntegrity1())
			return;
		textY = 0;
		boxWidth = GlobalSettings.screenSize[0];
		textAreaWidth = (short) (GlobalSettings.screenSize[0] - textX);
	}

	/**
	 * Example: "2.text" uses roleFaces[1] and roleNames[1] and leaves "text". A role with no face
	 * instead gets the name prefixed to the text with "：". A message without a dot has no speaker.
	 */
	public final void showMessage()
	{
		String message = null;
		
		// 读取消息
		if (messageIndex >= 0 && messages != null && messageIndex < messages.length)
			message = messages[messageIndex];
		else
			message = null;
		
		speaker = null;
		speakerImage = null;
		int dotIndex = message.indexOf(".");
		// 找到角色编号、说话者名称
		if (dotIndex != -1)
		{
			byte roleNumber = Byte.parseByte(message.substring(0, dotIndex));
			message = message.substring(dotIndex + 1); // 去掉角色编号
			// 读取头像和名称
			String path = GameData.roleFaces[roleNumber - 1];
			speaker = GameData.roleNames[roleNumber - 1];
			if (path != null && ! path.equals(""))
			{
				speakerImage = TextUtil.loadImage(path);
				// textX is the wider of the face and a fixed three-character string, with 3 added
				// only when the string is wider (the ternary binds + 3 to that branch). E.g. face
				// 40 and string 36 give 40; face 30 and string 36 give 39.
				textX = (short) (speakerImage.getWidth() > TextUtil.font.stringWidth("陈鉴之") ? speakerImage.getWidth() : TextUtil.font.stringWidth("陈鉴之")
				        + 3);
			}
			else
			{
				// 没有说话者头像
				textX = 5;
				message = speaker + "：" + message;
			}
		}
		else
			textX = 5;
		
		layoutBox();
		
		if (message != null)
		{
			// Wrapping uses 8 pixels less than the text area. lastLineIndex holds the index of the last
			// wrapped line, so 7 lines give 6.
			wrappedLines = TextUtil.wrapText(message, textAreaWidth - 8);
			lastLineIndex = (byte) (wrappedLines.length - 1);
		}
		// Every new message starts on its first page, with typing from the first character.
		visibleLineCount = linesPerPage;
		mode = MessageBox.MODE_TEXT;
		firstLine = 0;
		curLine = firstLine;
		curChar = 0;
		typing = true;
	}


	public final void draw(Graphics graphics)
	{
		if (visible == false)
			return;
		
		// 逐渐显现文字
		if(GameCanvas.instance.frameCounter % 3 == 0)
			typeNextChar();

		int y = 0;
		// 主角在屏幕上半部分时，文本框移到屏幕底部
		if (GameData.roles[GameData.currentRoleIndex].y < GlobalSettings.screenSize[1] / 2)
			y = GlobalSettings.screenSize[1] - boxHeight;
		graphics.translate(0, y);
		drawBackground(graphics, 0, 0, GlobalSettings.screenSize[0], boxHeight);
		
		int headY = 7;
		// One model draws the face 2 px from the box top instead of 7.
		if(GlobalSettings.model.equals("W958C"))
		{
			headY = 2;
		}
		// 绘制头像
		if(mode == MODE_TEXT)
		{
			if (speakerImage != null)
			{
				graphics.drawImage(speakerImage, 4, headY, Graphics.TOP | Graphics.LEFT);
				if(speaker != null)
					TextUtil.drawText(graphics, speaker, 19, headY + speakerImage.getHeight(), 0xe36426, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			}
			
			// 绘制文本
			graphics.setColor(0xffffff);
			// Lines past the end of wrappedLines are skipped, so a short last page leaves blank
			// rows.
			for (int i = firstLine; i < firstLine + visibleLineCount; i++)
			{
				// 确保该行存在
				if (wrappedLines == null || i >= wrappedLines.length)
					continue;
				if (i < curLine) // 绘制整行
				{
					if (wrappedLines != null)
						graphics.drawString(wrappedLines[i], textX + 5, textY + 5 + lineHeight * (i - firstLine), Graphics.TOP | Graphics.LEFT);
				}
				else if (i == curLine) // 绘制该行已出字的部分
				{
					if (wrappedLines != null)
						graphics.drawString(wrappedLines[i].substring(0, curChar + 1), textX + 5, textY + 5 + lineHeight * (i - firstLine), Graphics.TOP
							 | Graphics.LEFT);
				}
			}
			
			// 确定是否显示箭头
			if (firstLine > 0)
				showUpArrow = true;
			if (firstLine + visibleLineCount - 1 < lastLineIndex)
			{
				showDownArrow = true;
				showDoneArrow = false;
			}

			if (firstLine == 0)
				showUpArrow = false;
			if (firstLine + visibleLineCount - 1 >= lastLineIndex)
			{
				showDownArrow = false;
				showDoneArrow = true;
			}

			// 绘制翻页箭头
			if (showUpArrow)
			{
				int arrowX = (boxWidth / 2);
				int arrowY = textY + 3;
				// arrowImage holds three 11x7 cells: up at x 0, down at x 11, done at x 22.
				graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, arrowX, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			}

			if (showDownArrow)
			{
				int arrowX = (boxWidth / 2);
				int arrowY = textY + boxHeight;
				graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, arrowX, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (showDoneArrow)
			{
				int arrowX = (boxWidth / 2);
				int arrowY = textY + boxHeight;
				graphics.drawRegion(arrowImage, 22, 0, 11, 7, 0, arrowX, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		else if(mode == MODE_CHOICE)
		{
			if (choices != null)
			{
				// The background for this frame was already drawn with the old height, so the new
				// height shows from the next frame.
				boxHeight = (short) (choices.length * TextUtil.font.getHeight() + 10);
			}
			for (int i = 0; choices != null && i < choices.length; i++)
			{
				if (i == selectedIndex)
				{
					if (choices != null && choices[i] != null)
						TextUtil.drawText(graphics, choices[i], 15 - TextUtil.font.stringWidth("字") / 2, 5 + i * TextUtil.font.getHeight(),
							0xe36426, 0xffffff, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					if (choices != null && choices[i] != null)
					{
						graphics.setColor(0xffffff);
						graphics.drawString(choices[i], 15 - TextUtil.font.stringWidth("字") / 2, 5 + i * TextUtil.font.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			
			if (cursorImage != null)
			{
				// Anchored by its right edge at the text's x, so the cursor sits just left of the
				// selected choice.
				graphics.drawImage(cursorImage, 15 - TextUtil.font.stringWidth("字") / 2, 7 + selectedIndex * TextUtil.font.getHeight(), Graphics.TOP
				        | Graphics.RIGHT);
			}
		}
		
		graphics.translate(0, -y);
	}

	/**
	 * Five bands, each a fifth of boxHeight, darken toward the bottom, with 4 px added to the last
	 * band. Example: boxHeight 64 gives 12-pixel bands and a last band of 16. A 2-pixel white
	 * frame is then drawn.
	 */
	private void drawBackground(Graphics graphics, int x, int y, short width, short height)
	{
		// 几节渐变色
		graphics.setColor(0x0000ee);
		graphics.fillRect(0, 0, GlobalSettings.screenSize[0], boxHeight / 5);
		graphics.setColor(0x0000aa);
		graphics.fillRect(0, boxHeight / 5, GlobalSettings.screenSize[0], boxHeight / 5);
		graphics.setColor(0x000066);
		graphics.fillRect(0, boxHeight / 5 * 2, GlobalSettings.screenSize[0], boxHeight / 5);
		graphics.setColor(0x000022);
		graphics.fillRect(0, boxHeight / 5 * 3, GlobalSettings.screenSize[0], boxHeight / 5);
		graphics.setColor(0x000000);
		graphics.fillRect(0, boxHeight / 5 * 4, GlobalSettings.screenSize[0], boxHeight / 5 + 4);

		graphics.setColor(0xffffff);
		graphics.fillRect(x, y, width, 2);
		graphics.fillRect(x, y + height, width, 2);
		graphics.fillRect(x, y, 2, height);
		graphics.fillRect(width - 2, y, 2, height);
	}

	/**
	 * Moves one character on, or to the next line within the page. Typing turns off only when the
	 * last wrapped line is complete, so on earlier pages the cursor simply stops at the page end.
	 */
	private void typeNextChar()
	{
		if(typing)
		{
			if(curChar < wrappedLines[curLine].length() - 1)
			{
				curChar++;
			}
			else if(curLine < firstLine + visibleLineCount - 1 && curLine < wrappedLines.length - 1)
			{
				curLine++;
				curChar = 0;
			}
			if(curLine >= wrappedLines.length - 1 && curChar >= wrappedLines[wrappedLines.length -1].length() - 1)
				typing = false;
		}
	}
	
	/**
	 * Set by showMessage; typeNextChar or skipOrAdvance clears it.
	 */
	private boolean typing;
	
	/**
	 * A first press completes the page and stops typing. A later press moves to the next message
	 * and restarts typing through showMessage. On the last message a later press does nothing.
	 */
	public final void skipOrAdvance()
	{
		// 如果还没有读完，则显示当前整段文字
		if (curLine < firstLine + visibleLineCount - 1 && curLine < wrappedLines.length - 1 ||
				curChar < wrappedLines[curLine].length() - 1)
		{
			// 一下子显示文字
			curLine = (byte)(firstLine + visibleLineCount - 1);
			if(curLine > wrappedLines.length - 1)
				curLine = (byte)(wrappedLines.length - 1);
			curChar = (byte)(wrappedLines[curLine].length() - 1);
			typing = false;
		}
		else
		{
			if(messageIndex < messages.length - 1)
			{
				messageIndex ++;
				if(messageIndex > messages.length - 1)
					messageIndex = (byte)(messages.length - 1);
				firstLine = 0;
				showMessage();
			}
		}
	}
}
