import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage, GameCanvas.stageScene: the party and the scene objects in one sprite layer over a
 * plain background. Until a game is loaded it shows the cover. States: 1 walking, 2 the party
 * menu, 3 after a message until the popup ends, 8 the SMS shop.
 */
public final class Screen {
    /** Bounds of the stage that Player.move keeps the party in. */
    public static short width;
    public static short height;
    /** Entry position, 1-based, used by the next scene entry (the return scroll sets it). */
    public static byte returnSlot;
    public byte state;
    public byte subState;
    public byte phase;
    public boolean inputLocked;
    public boolean menuOpen;
    public boolean ready;
    public byte scene;
    public SpriteList map;
    public CollisionMap collisionMap = new CollisionMap();
    public EquipmentCanvas activeMenu;
    public SmsScreen smsScreen;
    public MessageBox messageBox;
    /** The current scene's section of sn.bin, and its object rows. */
    private String section;
    private short[][] objects;
    private static final String[] SLOT_NAMES = { "进度一", "进度二", "进度三" };
    private String[] coverLabels;
    private byte[] coverSlots;
    private byte coverIndex;
    private boolean touching;
    private short touchX;
    private short touchY;

    public Screen() {
        width = (short) GameCanvas.instance.getWidth();
        height = (short) GameCanvas.instance.getHeight();
        // The cover offers a new game and every slot that holds a save.
        coverLabels = new String[] { "新游戏" };
        coverSlots = new byte[] { -1 };
        if (GameData.loadRmsInfo()) {
            for (int i = 0; i < 3; i++) {
                if (GameData.rmsUsed[i] == 1) {
                    coverLabels = TextUtil.appendText(coverLabels, SLOT_NAMES[i] + " " + GameData.rmsNames[i] + " 等级" + GameData.rmsLevels[i]);
                    coverSlots = TextUtil.appendByte(coverSlots, i);
                }
            }
        }
    }

    private void startGame(int slot) {
        GameData.clearGameData();
        if (slot < 0) {
            GameData.difficulty = 1;
            GameData.loadTeam();
            setScene(GameData.defaultScene);
        } else {
            GameData.loadProgress(SLOT_NAMES[slot]);
            returnSlot = GameData.liveBackPos;
            setScene(GameData.liveBackScene > 0 ? GameData.liveBackScene : GameData.defaultScene);
        }
    }

    /**
     * Enters scene n from sn.bin: its sprite layer, the party at the entry position returnSlot,
     * and its music.
     */
    public void setScene(int n) {
        if (!GameData.loadSceneData(n))
            return;
        scene = (byte) n;
        section = TextUtil.parseSection(TextUtil.readFile("/bin/sn.bin"), "scene" + n + "File", "scene" + n + "FileEnd");
        loadImages();
        short[][] positions = TextUtil.parseShortTable(section, "pos:", "end", "=");
        short[] pos = positions[returnSlot > 0 && returnSlot <= positions.length ? returnSlot - 1 : 0];
        returnSlot = 0;
        Player hero = GameData.roles[GameData.currentRoleIndex];
        hero.setPosition(pos[0], pos[1]);
        hero.initTrail();
        GameData.syncFollowers();
        pauseMusic();
        Main.music = GameData.sceneMusic == null ? null : new Music(GameData.sceneMusic);
        init();
    }

    /**
     * Builds the sprite layer of the current scene: its objects, its blocked areas and the party.
     */
    public void loadImages() {
        map = new SpriteList();
        objects = TextUtil.parseShortTable(section, "object:", "end", "=");
        String[] images = TextUtil.parseStringArray(section, "objectImage:", "end", "=");
        for (int i = 0; objects != null && i < objects.length; i++) {
            Image image = TextUtil.loadImage(images[i]);
            // Kind 5 is the two-frame ImageSprite that Player checks by its mode; other kinds
            // take the whole image.
            Sprite sprite = objects[i][0] == 5 ? (Sprite) new ImageSprite(image) : new ImageSprite3(image, image.getWidth(), image.getHeight());
            sprite.kind = (byte) objects[i][0];
            sprite.tag = (short) i;
            sprite.setPosition(objects[i][1], objects[i][2]);
            map.add(sprite);
        }
        collisionMap.rects = TextUtil.parseShortTable(section, "block:", "end", "=");
        for (int i = 0; i < GameData.roles.length; i++) {
            GameData.roles[i].kind = 1;
            map.add(GameData.roles[i]);
        }
    }

    /** The stage takes input again, walking, with its music. */
    public void init() {
        resumeMusic();
        ready = true;
        state = 1;
    }

    /** The return scroll lands here, at the entry position in returnSlot. */
    public void changeScene(byte n) {
        setScene(n);
    }

    /** Debug key 3: on to the next scene, back to the first after the last. */
    public void advance() {
        if (!GameData.loadSceneData(scene + 1))
            setScene(1);
        else
            setScene(scene + 1);
    }

    /**
     * No battle exists in this program: this stand-in only lets walking go on when an encounter
     * comes due.
     */
    public void triggerEncounter() {
    }

    public void setState(int n) {
        state = (byte) n;
    }

    /**
     * A notice in GameCanvas's popup. A walking stage waits in state 3 until the popup ends.
     */
    public void showMessage(String text, short frames) {
        GameCanvas.instance.showPopup(text, frames);
        if (state == 1)
            state = 3;
    }

    public void pauseMusic() {
        if (Main.music != null)
            Main.music.pause();
    }

    public void resumeMusic() {
        if (Main.music != null && GlobalSettings.playMusic)
            Main.music.play();
    }

    public void draw(Graphics g) {
        g.setColor(0x306030);
        g.fillRect(0, 0, width, height);
        if (GlobalSettings.model.equals("E6") || GlobalSettings.model.equals("E680") || GlobalSettings.model.equals("W958C"))
            ButtonOverlay.updateButtons(3);
        if (GameData.roles == null || map == null) {
            for (int i = 0; i < coverLabels.length; i++)
                TextUtil.drawText(g, coverLabels[i], width / 2, height / 3 + i * TextUtil.lineHeight, i == coverIndex ? 0xe36426 : 0xf7f6f3, 0xffffff, Graphics.TOP | Graphics.HCENTER);
        } else {
            if (state == 1 && !inputLocked)
                walk();
            // A message that ended with no popup to wait for leaves state 3 at once.
            if (state == 3 && !GameCanvas.instance.popupVisible)
                state = 1;
            map.sortByY();
            map.draw(g, 0, 0);
            if (messageBox != null)
                messageBox.draw(g);
            if (state == 2)
                activeMenu.paintScreen(g);
            else if (state == 8 && smsScreen != null)
                smsScreen.render(g);
        }
        if (state != 2 && state != 8)
            ButtonOverlay.drawButtons(g);
    }

    /** One step of the leader a frame while a direction key or a touch is held. */
    private void walk() {
        Player hero = GameData.roles[GameData.currentRoleIndex];
        int[] keys = GameCanvas.instance.keysDown;
        int direction = -1;
        if (TextUtil.contains(keys, 6) || touching && touchY - hero.y > hero.speed)
            direction = 0;
        else if (TextUtil.contains(keys, 1) || touching && hero.y - touchY > hero.speed)
            direction = 1;
        else if (TextUtil.contains(keys, 2) || touching && hero.x - touchX > hero.speed)
            direction = 2;
        else if (TextUtil.contains(keys, 5) || touching && touchX - hero.x > hero.speed)
            direction = 3;
        if (direction >= 0) {
            hero.setDirection(direction);
            hero.move();
        }
    }

    public void onKeyPressed(int keyCode) {
        int key = KeyMapper.mapKeyCode(keyCode);
        if (GameData.roles == null || map == null) {
            if (key == 1 && coverIndex > 0)
                coverIndex--;
            else if (key == 6 && coverIndex < coverLabels.length - 1)
                coverIndex++;
            else if (key == 8 || key == KeyMapper.KEY_SOFT_LEFT)
                startGame(coverSlots[coverIndex]);
            return;
        }
        if (inputLocked) {
            // OK shows the rest of the page and turns the pages, then opens the next message;
            // after the last one the box closes.
            if (key == 8 && !messageBox.isFinished()) {
                messageBox.next();
            } else if (key == 8 && messageBox.messageIndex < messageBox.messages.length - 1) {
                messageBox.skipOrAdvance();
            } else if (key == 8) {
                messageBox.reset();
                inputLocked = false;
            }
        } else if (state == 1 && (key == 8 || key == KeyMapper.KEY_SOFT_LEFT)) {
            // OK facing an object talks to it: its row holds a menu screen (a shop: state 10,
            // shopType and shop number; the forge: 13 to 18), or its objectText row holds its
            // messages. Otherwise the party menu opens.
            ImageSprite3 target = key == 8 ? map.findInteraction(GameData.roles[GameData.currentRoleIndex]) : null;
            short[] row = target == null ? null : objects[target.tag];
            if (row != null && row.length <= 3) {
                if (messageBox == null)
                    messageBox = new MessageBox();
                messageBox.messages = TextUtil.parseStringRows(section, "objectText:", "end", "=")[target.tag];
                messageBox.messageIndex = 0;
                messageBox.showMessage();
                messageBox.visible = true;
                inputLocked = true;
                return;
            }
            activeMenu = new EquipmentCanvas();
            if (row != null)
                activeMenu.openAt(row[3], row[4], row[5]);
            else
                activeMenu.openMenu();
            menuOpen = true;
            state = 2;
        } else if (state == 1 && key == KeyMapper.KEY_SOFT_RIGHT) {
            SmsScreen.startSmsScreen("/bin/sms.bin");
        } else if (state == 2) {
            activeMenu.handleKey(keyCode);
        } else if (state == 8) {
            smsScreen.handleKey(keyCode);
        }
    }

    /** The menu's own back key ends here. */
    public void closeMenu() {
        activeMenu = null;
        menuOpen = false;
        state = 1;
    }

    public void onPressed(int x, int y) {
        if (state == 8 && smsScreen != null) {
            smsScreen.handlePointer(x, y);
            return;
        }
        FrameData button = ButtonOverlay.findButtonAt(x, y);
        if (button != null) {
            onKeyPressed(button.kind == 1 ? KeyMapper.KEY_8 : KeyMapper.KEY_SOFT_RIGHT);
        } else {
            touching = true;
            onDragged(x, y);
        }
    }

    public void onDragged(int x, int y) {
        touchX = (short) x;
        touchY = (short) y;
    }

    public void onReleased(int x, int y) {
        touching = false;
    }
}
