/*
 * Full-screen canvas that runs the game loop on its own thread and routes drawing and input to the
 * scene picked by the static sceneState. start launches the thread once. run repaints each frame,
 * flushes the repaint with serviceRepaints, sleeps to fill frameInterval and updates fps.
 * hideNotify and showNotify pause and resume the loop and the music. keyPressed and paint both
 * lock on this canvas, so a key handler never runs in the middle of a frame's drawing. Texts
 * queued by showPopup are drawn over whichever scene is showing.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Set to the newest canvas in the constructor; MessageBox and the popup code reach the stage
	 * scene, frame counter and corrected screen size through it.
	 */
	public static GameCanvas instance;
	
	/**
	 * Raised once per frame in run and reset to 0 when it reaches 127, so it cycles 0 to 126;
	 * MessageBox types one character when it is a multiple of 3.
	 */
	public short	frameCounter;

	/**
	 * Loop condition of run; after stop clears it, the loop ends once the current frame finishes.
	 */
	private boolean	running;

	/**
	 * While set, run only sleeps 2 seconds per check and draws nothing.
	 */
	public boolean	paused;

	/**
	 * Timestamps of one frame: its start, the end of painting, and the end after the sleep; fps is
	 * taken from the first and last.
	 */
	public long	frameStartTime;

	public long	frameWorkEnd;

	public long	frameEndTime;

	/**
	 * 1000 divided by the whole frame's length, e.g. a 20 ms frame gives 50.
	 */
	public long	fps;
	
	/**
	 * At 16 ms this caps the loop near 62 frames per second; showPopup also multiplies it by a
	 * frame count to get a time.
	 */
	public short frameInterval; // 每帧最短时间（毫秒）

	/**
	 * Together with gameThread, keeps start from launching a second loop thread; run clears it
	 * when its loop exits.
	 */
	public boolean	threadStarted;

	public Thread gameThread = null;
		
	/**
	 * Values of sceneState that paint and the input handlers switch on; value 5 has no constant,
	 * so such a state draws only the popup and debug overlay.
	 */
	public static final byte STATE_SHOW_INIT = 0;
	public static final byte STATE_CONFIG = 1;
	public static final byte STATE_SHOW_SHOW = 2;
	public static final byte STATE_SHOW_MAP = 3;
	public static final byte STATE_SHOW_GAME = 4;
	public static final byte STATE_SHOW_EVALUATION = 6;

	/**
	 * Static, so the current scene is shared by every canvas instance.
	 */
	public static byte sceneState;
	public SlideShow slideShow;
	public MapScene mapScene;
	public Screen stageScene;
	/**
	 * Created and seeded from the current time only by the first canvas constructed; later
	 * canvases reuse it.
	 */
	public static Random random;
	/**
	 * Mapped key codes currently held: keyPressed adds a code only if it is absent, keyReleased
	 * removes it.
	 */
	public int[] keysDown;

	public short width;

	public short height;
	
	public Display display;
	
	
	public GameCanvas(Display display)
	{
		this.display = display;
		// Full-screen mode is set before the size is read, so width and height cover the whole
		// screen.
		setFullScreenMode(true);
		
		instance = this;
		// Sizes come from super because getWidth and getHeight are overridden below to return
		// these fields; 128-wide screens are forced to 160 high, and 176-wide ones under 220 high
		// to 208.
		width = (short) super.getWidth();
		height = (short) super.getHeight();
		// 分辨率不准确的机型，强制修正
		if(width == 128)
			height = 160;
		else if(width == 176 && height < 220)
			height = 208;

		// 16 ms per frame, about 62 frames per second at most.
		frameInterval = 16;
		running = false;
		paused = false;
		if(random == null)
		{
			random = new Random();
			random.setSeed(EquipmentCanvas.currentMillis());
		}
	}

	/**
	 * Returns the corrected size, so every instance.getWidth() and getHeight() call in this
	 * document sees the corrected values.
	 */
	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}
	
	/**
	 * When checkIntegrity1 returns true, nothing starts and the canvas is not shown. Otherwise the
	 * loop thread is created at most once, and the canvas is made current on every call.
	 */
	public final void start()
	{
		if(EquipmentCanvas.checkIntegrity1())
			return;
		running = true;
		if (gameThread == null && ! threadStarted)
		{
			gameThread = new Thread(this);
			gameThread.start();
			threadStarted = true;
		}
		display.setCurrent(this);
	}
	
	/**
	 * Only clears the flag; the loop thread finishes its current iteration and exits on its own.
	 */
	public final void stop()
	{
		running = false;
	}

	/**
	 * If checkIntegrity0 returns true, paused stays as it was and the music keeps playing.
	 */
	public final void hideNotify()
	{
		Object midlet = null;
		if(EquipmentCanvas.checkIntegrity0())
			return;
		paused = true;
		if(Main.music != null)
			Main.music.pause();
	}

	/**
	 * Music resumes only if the player chose music on the settings screen.
	 */
	public final void showNotify()
	{
		paused = false;
		
		// 背景音乐
		if(Main.music != null && GlobalSettings.playMusic)
		{
			Main.music.play();
		}
	}

	/**
	 * The scene handler runs under the canvas lock first, then the key is recorded in keysDown
	 * outside it. On the slideshow any key finishes it, and on the evaluation screen any key
	 * destroys the app.
	 */
	public final void keyPressed(int key)
	{
		synchronized (this)
		{
			switch (sceneState)
			{
				case STATE_CONFIG: // 设置界面
				{
					// The soft keys answer like the corners in pointerPressed: the side that paint
					// labels 是 turns music on.
					int answer = KeyMapper.mapKeyCode(key);
					boolean yesOnRight = GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("E2");
					if (answer == KeyMapper.KEY_SOFT_LEFT || answer == KeyMapper.KEY_SOFT_RIGHT)
					{
						// Worked case: on model L7 the right soft key gives (true) == true, so
						// music is on; on other models the right soft key gives true == false, so
						// music is off.
						GlobalSettings.playMusic = (answer == KeyMapper.KEY_SOFT_RIGHT) == yesOnRight;
						Main.self.showLogo();
					}
				}
				break;
				case STATE_SHOW_SHOW: // 段子播放
				{
					if (slideShow != null)
					{
						slideShow.finish();
					}
				}
				break;
				case STATE_SHOW_MAP: // 大地图界面
				{
					if (mapScene != null)
					{
						mapScene.onKey(key);
					}
				}
				break;
				case STATE_SHOW_GAME: // 游戏画面界面
				{
					if (stageScene != null)
					{
						stageScene.onKeyPressed(key);
					}
				}
				break;
				case STATE_SHOW_EVALUATION: // 游戏评估
				{
					try
					{
						Main.self.destroyApp(true);
					}
					catch (MIDletStateChangeException e)
					{
						e.printStackTrace();
					}
				}
				break;
				default:
				{
				}
			}
		}

		// Every press is recorded, whatever the scene and whether or not the scene reacted to it.
		int gameKey = KeyMapper.mapKeyCode(key);
		if (TextUtil.contains(keysDown, gameKey) == false)
			keysDown = TextUtil.extendInts(keysDown, gameKey);
		// With debugging allowed, three mapped codes toggle the debug overlay, toggle defaultFlag,
		// or advance the stage scene.
		if(GlobalSettings.allowDebug)
		{
			if(gameKey == 42)
				GlobalSettings.debug = ! GlobalSettings.debug;
			else if(gameKey == 35)
				GlobalSettings.defaultFlag = ! GlobalSettings.defaultFlag;
			else if(gameKey == 51 && instance.stageScene != null)
				instance.stageScene.advance();
		}
	}

	/**
	 * A release whose mapped code was never recorded changes nothing.
	 */
	public final void keyReleased(int key)
	{
		int gameKey = KeyMapper.mapKeyCode(key);
		if (TextUtil.contains(keysDown, gameKey))
			keysDown = TextUtil.remove(keysDown, gameKey);
	}

	/**
	 * On the settings screen only taps in the bottom 32x32 corners count, e.g. on a 240x320 screen
	 * the right one is x > 208 and y > 288. Which corner means yes follows the labels paint draws
	 * for the model. Game and map taps are forwarded, and any tap on the evaluation screen
	 * destroys the app.
	 */
	public final void pointerPressed(int x, int y)
	{
		if (sceneState == STATE_CONFIG) // 设置界面
		{
			if (GlobalSettings.model != null && (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("E2")))
			{
				if (x > instance.getWidth() - 32 && y > instance.getHeight() - 32)
				{
					GlobalSettings.playMusic = true;
					// 设置声音
					Main.self.showLogo();
					return;
				}
				else if (x < 32 && y > instance.getHeight() - 32)
				{
					GlobalSettings.playMusic = false;
					// 设置声音
					Main.self.showLogo();
					return;
				}
			}
			else
			{
				if (x > instance.getWidth() - 32 && y > instance.getHeight() - 32)
				{
					GlobalSettings.playMusic = false;
					// 设置声音
					Main.self.showLogo();
					return;
				}
				else if (x < 32 && y > instance.getHeight() - 32)
				{
					GlobalSettings.playMusic = true;
					// 设置声音
					Main.self.showLogo();
					return;
				}
			}
		}
		else if(sceneState == STATE_SHOW_GAME)
		{
			if (stageScene != null)
			{
				stageScene.onPressed(x, y);
			}
		}
		
		else if(sceneState == STATE_SHOW_MAP)
		{
			if (mapScene != null)
			{
				mapScene.onPressed(x, y);
			}
		}
		else if (sceneState == STATE_SHOW_EVALUATION)
		{
			
			try
			{
				Main.self.destroyApp(true);
			}
			catch (MIDletStateChangeException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drags reach only the stage scene; every other scene ignores them.
	 */
	public final void pointerDragged(int x, int y)
	{
		if(sceneState == STATE_SHOW_GAME)
		{
			if (stageScene != null)
			{
				stageScene.onDragged(x, y);
			}
		}
	}

	/**
	 * Dropped entirely when checkIntegrity1 returns true.
	 */
	public final void pointerReleased(int x, int y)
	{
		if(EquipmentCanvas.checkIntegrity1())
			return;
		if(sceneState == STATE_SHOW_GAME)
		{
			if (stageScene != null)
			{
				stageScene.onReleased(x, y);
			}
		}
	}

	public final void run()
	{
		while(running)
		{
			// A paused loop skips frame timing and fps, so fps keeps its last value.
			if(paused)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				continue;
			}
			// 记录这一次循环开始的时间
			frameStartTime = EquipmentCanvas.currentMillis();
			// 绘制
			repaint();
			// 立刻完成绘制
			serviceRepaints();
			// Wraps before the short can grow large, keeping frameCounter % 3 cheap for callers.
			frameCounter ++;
			if(frameCounter >= 127)
			{
				frameCounter = 0;
			}
			frameWorkEnd = EquipmentCanvas.currentMillis();
			// Models L6 and L7 always sleep a flat 10 ms. Others sleep the rest of frameInterval,
			// e.g. a 6 ms paint with a 16 ms interval sleeps 10 ms, and a 20 ms paint does not
			// sleep.
			if(GlobalSettings.model != null && (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7")))
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if(frameWorkEnd - frameStartTime < frameInterval)
				{
					try
					{
						Thread.sleep(frameInterval - (frameWorkEnd - frameStartTime));
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			frameEndTime = EquipmentCanvas.currentMillis();
			// Guards the division when the whole frame took under 1 ms.
			if(frameEndTime > frameStartTime)
				fps = 1000 / (frameEndTime - frameStartTime);
		}
		threadStarted = false;
	}
	
	/**
	 * True while queued popup texts remain; drawPopup clears it once the queue empties.
	 */
	public boolean popupVisible;
	
	/**
	 * The 500 ms display time of the current text counts from here; showPopup may set it in the
	 * future to lengthen the first text.
	 */
	public long popupStartTime;
	
	/**
	 * Queue of texts, with index 0 the one showing.
	 */
	private String[] popupTexts;
	
	/**
	 * Loaded from /av/popup.av on the first showPopup call and reused afterwards.
	 */
	private AnimatedSprite popup;
	
	/**
	 * Each frame it centers and advances the animation and draws the head text only on the
	 * animation's last frame. After 500 ms the head text is dropped; if texts remain, the timer
	 * and animation restart. Otherwise the popup hides, and a stage scene in state 3 is put back
	 * to state 1.
	 */
	private void drawPopup(Graphics graphics)
	{
		if(popupVisible)
		{
			if(popupTexts != null)
			{
				popup.setPosition(instance.getWidth() / 2, instance.getHeight() / 2);
			}
			popup.draw(graphics);
			popup.nextFrame(false);
			if(popup.frameIndex == popup.getFrameCount(popup.animIndex) - 1)
			{
				graphics.setColor(0xffffff);
				graphics.drawString(popupTexts[0], instance.getWidth() / 2, instance.getHeight() / 2 + TextUtil.lineHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if(EquipmentCanvas.currentMillis() - popupStartTime > 500)
			{
				popupTexts = TextUtil.remove(popupTexts, 0);
				if(popupTexts != null)
				{
					popupStartTime = EquipmentCanvas.currentMillis();
					popup.frameIndex = 0;
				}
				else
				{
					popupVisible = false;
					if(stageScene != null && stageScene.state == 3)
						stageScene.state = 1;
				}
			}
		}
	}
	
	/**
	 * Queues a notice for the popup. The first one stays frames frames at frameInterval each, a
	 * queued one 500 ms.
	 */
	public final void showPopup(String text, int frames)
	{
		// Texts queue even while a popup shows; only a fresh popup resets the animation and the
		// timer.
		popupTexts = TextUtil.appendText(popupTexts, text);
		if (!popupVisible)
		{
			if (popup == null)
			{
				popup = new AnimatedSprite();
				popup.loadFrames("/av/popup.av");
			}
			popup.frameIndex = 0;
			// Example: 60 frames at 16 ms sets the start to now + 460, and drawPopup drops the
			// text once 500 ms more have passed, 960 ms from now.
			popupStartTime = EquipmentCanvas.currentMillis() + frames * frameInterval - 500;
			popupVisible = true;
		}
	}
	
	/**
	 * Runs under the canvas lock, the same one keyPressed uses. Each state draws its own scene,
	 * then the popup and the debug overlay are drawn on top.
	 */
	public final void paint(Graphics graphics)
	{
		synchronized (this)
		{
			graphics.setFont(TextUtil.font);
			switch (sceneState)
			{
				case STATE_SHOW_INIT: // 初始化屏幕
				{
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, instance.getWidth(), instance.getHeight());
				}
					break;
				case STATE_CONFIG: // 设置界面
				{
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, instance.getWidth(), instance.getHeight());
		 			TextUtil.drawText(graphics, "是否开启音乐？", instance.getWidth() / 2, instance.getHeight() / 2, 0xc96d13,
				        0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
					graphics.setColor(0xffffff);
					// The yes and no labels sit in the same corners pointerPressed and the
					// soft-key handling treat as yes and no for each model.
					if (GlobalSettings.model != null && (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("E2")))
					{
						graphics.drawString("是", instance.getWidth() - 1 , instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
						graphics.drawString("否", 1, instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
					}
					else
					{
						graphics.drawString("否", instance.getWidth() - 1 , instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
						graphics.drawString("是", 1, instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
					break;
				case STATE_SHOW_SHOW: // 段子播放
				{
					if (slideShow != null)
					{
						slideShow.paint(graphics);
					}
				}
					break;
				case STATE_SHOW_MAP: // 大地图界面
				{
					if(mapScene != null)
					{
						mapScene.draw(graphics);
					}
				}
					break;
				case STATE_SHOW_GAME:// 游戏画面界面
					{
					if (stageScene != null)
					{
						try
						{
							// Exceptions from the stage scene are only printed, so the popup and
							// debug overlay are still drawn for that frame.
							stageScene.draw(graphics);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					}
					break;
				case STATE_SHOW_EVALUATION: // 游戏评估
					{
						graphics.setColor(0x000000);
						graphics.fillRect(0, 0, instance.getWidth(), instance.getHeight());
						graphics.setColor(0xff0000);
						graphics.drawString("支持正版!", instance.getWidth() / 2, instance.getHeight() / 2 - TextUtil.lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
						graphics.drawString("请在手机上", instance.getWidth() / 2, instance.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
						graphics.drawString("进行游戏", instance.getWidth() / 2, instance.getHeight() / 2 + TextUtil.lineHeight , Graphics.BOTTOM | Graphics.HCENTER);
					}
					break;
				default:
					break;
			}
			// The popup draws after the scene, so it always lies on top.
			if(popup != null && popupVisible)
			{
				drawPopup(graphics);
			}
			// 内存信息调试
			graphics.setClip(0, 0, instance.getWidth(), instance.getHeight());
			// The clip was reset to the whole screen just before, so the overlay shows even if a
			// scene left a smaller clip.
			if (GlobalSettings.debug)
			{
				graphics.setColor(0xff0000);
				// Shifting right by 10 turns bytes into kilobytes, e.g. 1048576 becomes 1024.
				graphics.drawString("内存:" + ((Runtime.getRuntime().freeMemory()) >> 10) +
						 "/" + ((Runtime.getRuntime().totalMemory()) >> 10), 2,
						instance.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("FPS:" + instance.fps, 2,
						instance.getHeight() - TextUtil.lineHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

}
