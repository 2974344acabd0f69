/*
 * Moves a map actor one step at a time in four directions, checks each step against the screen
 * edges and nearby map sprites, and draws the actor at its foot point. setDestination followed by
 * repeated stepToward calls walks the actor toward a target and then notifies the stage scene. The
 * current role records a trail of recent positions that GameData reads for followers, so initTrail
 * must run before recordTrail or rebuildTrail. Body-based steps by the current role also count
 * down to random encounters. The calc methods add stat slots to bonuses from the first 8 equipment
 * slots.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map actor drawn either from a single Image (spriteType 0) or from AnimatedSprite parts (spriteType 1).
 * Directions are 0 = +y, 1 = -y, 2 = -x, 3 = +x, and (x, y) is the foot point.
 */
public class Player extends Sprite {
  public byte spriteType;

  public Image image;

  public AnimatedSprite body;

  public byte direction;

  /**
   * Static, so it holds the direction of the last successful body-based step by any actor.
   */
  public static byte lastDirection;

  /**
   * Pixels moved per step; stepToward brings values above 3 back down to 3 on arrival.
   */
  public byte speed = 3;

  public String label;

  public String faceImageName;

  public static byte statSlots = 45;

  /**
   * Indexed by the calc methods at slots 4 to 38.
   */
  public int[] stats;

  public Goods[] equipment;

  public Image icon;

  public int[] counts;

  public int total;

  public int count;

  public short offsetX;

  public short offsetY;

  public byte level;

  /**
   * One row per recorded step as (x, y, direction), newest at index 0; its length is (role count -
   * 1) * followerSpacing + 1.
   */
  public short[][] trail;

  public boolean active;

  public boolean paused;

  public boolean blocked;

  public boolean hasRoleSection;

  public Item[] skills;

  public byte[] skillIds;

  public byte[] equipIds;

  private short[] bounds;

  public byte[] allowedEquipTypes;

  public short pendingStrength = 0;

  public short pendingAgility = 0;

  public short pendingStamina = 0;

  public short pendingIntellect = 0;

  public short pendingPhysAtk = 0;

  public short pendingPhysDef = 0;

  public short pendingMaxHp = 0;

  public short pendingMaxMp = 0;

  public short pendingMagAtk = 0;

  public short pendingMagDef = 0;

  /**
   * Steps left before the next encounter check; -1 means no countdown has started.
   */
  public int waitCounter = -1;

  /**
   * Offset rectangle (dx, dy, w, h) from the foot point, shared by every Player; getSpawnBox needs
   * it set for directions 1 to 3.
   */
  public static short[] collisionRect;

  public short[] spawnPoint;

  public boolean cleared;

  public byte queued;

  public String nameTag;

  public byte[] attributes;

  public Item[] decorations;

  public AnimatedSprite overlay;

  public byte typeId;

  public byte rank;

  public byte[] script;

  public short moves;

  public byte state;

  public short anchorX;

  public short anchorY;

  public AnimatedSprite alternate;

  /**
   * While true, move skips the collision-map and sprite checks.
   */
  public boolean debug;

  /** Role id from role.bin and team.bin, 1-based. */
  public short roleId;

  public byte spawnFlag;

  /** Battle skill slots and the one in use, read by StatCalc's battle formulas. */
  public Item[] slots;

  public byte currentSlot;

  public boolean inBattle;

  public Player(Image image) {
    this.spriteType = 0;
    this.image = image;
    // Box centred on x with its bottom edge at y, matching the foot-point convention.
    this.bounds = new short[] { (short)(-this.image.getWidth() / 2), (short)-this.image
        .getHeight(), (short)this.image.getWidth(), (short)this.image.getHeight() };
    this.width = this.bounds[2];
    this.height = this.bounds[3];
  }

  /**
   * The collision box is taken from the body's copyBounds.
   */
  public Player(AnimatedSprite body) {
    this.spriteType = 1;
    this.body = body;
    if (this.body != null)
      this.bounds = this.body.copyBounds();
    this.width = this.bounds[2];
    this.height = this.bounds[3];
  }

  /**
   * Draws nothing while invisible; for spriteType 1 only the first non-null of overlay, body,
   * alternate is drawn.
   */
  public void draw(Graphics g) {
    if (!this.visible)
      return;
    switch (this.spriteType) {
      case 0:
        if (this.image != null)
          g.drawImage(this.image, this.x + this.offsetX, this.y + this.offsetY, 33);
        break;
      case 1:
        if (this.overlay != null) {
          // The overlay is placed at anchorX/anchorY rather than x/y.
          this.overlay.x = (short)(this.anchorX + this.offsetX);
          this.overlay.y = (short)(this.anchorY + this.offsetY);
          this.overlay.draw(g);
          break;
        }
        if (this.body != null) {
          this.body.x = (short)(this.x + this.offsetX);
          this.body.y = (short)(this.y + this.offsetY);
          this.body.draw(g);
          break;
        }
        if (this.alternate != null) {
          this.alternate.x = (short)(this.x + this.offsetX);
          this.alternate.y = (short)(this.y + this.offsetY);
          this.alternate.draw(g);
        }
        break;
    }
  }

  /**
   * Leaves spriteType at 0 with no image, so draw, move and getHitRect do nothing until one is set.
   */
  public Player() {
    this.direction = 2;
  }

  /**
   * Only body-based actors animate; image actors ignore the call.
   */
  public void nextFrame(boolean state) {
    if (this.spriteType == 1 &&
      this.body != null)
      this.body.nextFrame(state);
  }

  public void showFrame(int index) {
    if (this.spriteType == 1 &&
      this.body != null)
      this.body.showFrame(index);
  }

  /**
   * Returns the area used for hit tests, or null when the needed image or sprite is absent.
   */
  public final short[] getHitRect() {
    short[] result;
    switch (this.spriteType) {
      case 0:
        if (this.image != null) {
          result = new short[4];
          // Covers only the lower half of the image: for an image of height 32 at y = 100 the
          // rectangle spans y 84 to 100.
          result[0] = (short)(this.x - this.image.getWidth() / 2);
          result[1] = (short)(this.y - this.image.getHeight() / 2);
          result[2] = (short)this.image.getWidth();
          result[3] = (short)(this.image.getHeight() / 2);
          // Side effect: height is reset to the full image height on every call.
          this.height = (short)this.image.getHeight();
          return result;
        }
        break;
      case 1:
        if (this.body != null) {
          // The body is moved to the actor's position first so the frame rectangle is in screen
          // coordinates.
          this.body.x = this.x;
          this.body.y = this.y;
          result = this.body.getFrameRect(1);
          return result;
        }
        if (this.overlay != null) {
          this.overlay.anchorX = this.x;
          this.overlay.anchorY = this.y;
          result = this.overlay.getFrameRect(1);
          return result;
        }
        break;
    }
    return null;
  }

  /**
   * For body actors the direction number is also the animation index.
   */
  public final void setDirection(int index) {
    this.direction = (byte)index;
    if (this.spriteType == 1) {
      if (this.body != null)
        this.body.setAnimation(index);
    }
  }

  /**
   * Call once per tick after setDestination; each call takes at most one step.
   */
  public final void stepToward() {
    if (this.moving) {
      // X is corrected before Y, so the path is an L shape. Example: destX = 100, x = 90, speed 3
      // gives steps to 93, 96, 99; the gap of 1 is within speed, so x stops 1 short.
      if (this.destX - this.x < -this.speed) {
        setDirection(2);
        move();
        return;
      }
      if (this.destX - this.x > this.speed) {
        setDirection(3);
        move();
        return;
      }
      if (this.destY - this.y < -this.speed) {
        setDirection(1);
        move();
        return;
      }
      if (this.destY - this.y > this.speed) {
        setDirection(0);
        move();
        return;
      }
      // Arrived within one step on both axes: show the idle frame, face destDirection when it is 0
      // to 3, and tell the stage scene with scene 5.
      showFrame(0);
      this.moving = false;
      if (this.speed > 3)
        this.speed = 3;
      if (this.destDirection >= 0 && this.destDirection <= 3) {
        setDirection(this.destDirection);
        System.out.println(String.valueOf(this.tag) + "人物转向" + this.destDirection);
      }
      GameCanvas.instance.stageScene.setScene(5);
    }
  }

  /**
   * Returns a box the size of getBounds placed directly in front of the actor. Example: with no
   * collisionRect and direction 0, (x - 7, y - 14, 14, 14) becomes (x - 7, y, 14, 14).
   */
  public final short[] getFrontBox() {
    short[] result = null;
    short[] bounds = getBounds();
    switch (this.direction) {
      case 0:
        result = new short[] { bounds[0], (short)(bounds[1] + bounds[3]), bounds[2],
            (short)(bounds[3] + 0) };
        break;
      case 1:
        result = new short[] { bounds[0], (short)(bounds[1] - bounds[3] - 0), bounds[2],
            (short)(bounds[3] + 0) };
        break;
      case 2:
        result = new short[] { (short)(bounds[0] - bounds[2] - 0), bounds[1],
            (short)(bounds[2] + 0), bounds[3] };
        break;
      case 3:
        result = new short[] { (short)(bounds[0] + bounds[2]), bounds[1],
            (short)(bounds[2] + 0), bounds[3] };
        break;
    }
    return result;
  }

  /**
   * Shifts every row one place toward the end, dropping the oldest, then stores the current
   * position and direction at index 0.
   */
  public final void recordTrail() {
    if (this.trail != null) {
      for (int i = this.trail.length - 1; i > 0; i--) {
        this.trail[i][0] = this.trail[i - 1][0];
        this.trail[i][1] = this.trail[i - 1][1];
        this.trail[i][2] = this.trail[i - 1][2];
      }
      this.trail[0][0] = this.x;
      this.trail[0][1] = this.y;
      this.trail[0][2] = this.direction;
      // Followers are repositioned from the updated trail right away.
      GameData.syncFollowers();
    }
  }

  /**
   * Image actors move without any checks; body actors test the shifted frame rectangles first and
   * only then change position.
   */
  public final void move() {
    if (this.spriteType == 1) {
      if (this.body != null) {
        this.body.x = this.x;
        this.body.y = this.y;
        boolean canStep = true;
        short[] box;
        // With no frame rect, canStep stays true and the step is taken without checks.
        if ((box = this.body.getFrameRect(1)) != null) {
          // shift each frame rect one step and reject moves that leave the screen
          for (int j = 0; j < box.length; j += 4) {
            switch (this.direction) {
              case 0:
                box[j + 1] = (short)(box[j + 1] + this.speed);
                break;
              case 1:
                box[j + 1] = (short)(box[j + 1] - this.speed);
                break;
              case 2:
                box[j] = (short)(box[j] - this.speed);
                break;
              case 3:
                box[j] = (short)(box[j] + this.speed);
                break;
            }
            if (box[j] < 0 || box[j] + box[j + 2] > Screen.width || box[j + 1] < 0 ||
              box[j + 1] + box[j + 3] > Screen.height) {
              canStep = false;
              break;
            }
          }
          // Scripted movement from setDestination and debug mode take the step even when it leaves
          // the screen or overlaps something.
          if (this.moving || this.debug) {
            canStep = true;
          } else {
            // Blocked if the stage's collision map or any blocking map sprite overlaps the shifted
            // box.
            if (GameCanvas.instance.stageScene.collisionMap.collidesWith(box))
              canStep = false;
            if (collidesWith(box))
              canStep = false;
          }
        }
        if (canStep) {
          // The trail stores the position before this step, so followers lag one step behind.
          if (this == GameData.roles[GameData.currentRoleIndex])
            recordTrail();
          switch (this.direction) {
            case 0:
              this.y = (short)(this.y + this.speed);
              break;
            case 1:
              this.y = (short)(this.y - this.speed);
              break;
            case 2:
              this.x = (short)(this.x - this.speed);
              break;
            case 3:
              this.x = (short)(this.x + this.speed);
              break;
          }
          lastDirection = this.direction;
          nextFrame(true);
          if (this == GameData.roles[GameData.currentRoleIndex] &&
            GameData.sceneEnemyCount > 0 && 
            !GameCanvas.instance.stageScene.inputLocked && 
            !this.paused) {
            // step countdown until the next encounter check
            if (this.waitCounter == -1) {
              // Countdown starts at 100 plus 0 to 50 extra steps. Example: abs(nextInt()) =
              // 2147483647 gives 2147483647 / 42949672 = 50, so 150; a result of 0 gives 100.
              Random rnd = new Random();
              rnd.setSeed(EquipmentCanvas.currentMillis());
              long factor = 42949672L;
              long extraSteps = Math.abs(rnd.nextInt()) / factor;
              this.waitCounter = (int)(100L + extraSteps);
            } else if (this.waitCounter > 0) {
              this.waitCounter--;
            } else {
              // The counter is reset before the phase and state checks, so a skipped encounter
              // starts a fresh countdown on the next step.
              this.waitCounter = -1;
              if (GameCanvas.instance.stageScene.phase == 2 &&
                !GameCanvas.instance.stageScene.inputLocked && !this.blocked && !this.moving)
                GameCanvas.instance.stageScene.triggerEncounter();
            }
          }
        } else {
          // Even a blocked step advances the animation, so the actor walks in place.
          nextFrame(true);
        }
      }
    } else if (this.image != null) {
      switch (this.direction) {
        case 0:
          this.y = (short)(this.y + this.speed);
          break;
        case 1:
          this.y = (short)(this.y - this.speed);
          break;
        case 2:
          this.x = (short)(this.x - this.speed);
          break;
        case 3:
          this.x = (short)(this.x + this.speed);
          break;
      }
    }
  }

  /**
   * Set by setDestination and cleared by stepToward on arrival; while true, move skips collision
   * checks.
   */
  public boolean moving;

  public short destX;

  public short destY;

  public byte destDirection;

  /**
   * Only records the target; the actor moves when stepToward is called.
   */
  public final void setDestination(int x, int y, int direction) {
    this.destX = (short)x;
    this.destY = (short)y;
    this.destDirection = (byte)direction;
    this.moving = true;
  }

  public final void initTrail() {
    this.trail = null;
    // computeFollowerSpacing must run first because the trail length uses followerSpacing. Example: 4
    // players and 6 steps give 3 * 6 + 1 = 19 entries.
    GameData.computeFollowerSpacing(this.speed);
    this.trail = new short[(GameData.roles.length - 1) *
      GameData.followerSpacing + 1][3];
    this.trail[0][0] = this.x;
    this.trail[0][1] = this.y;
    this.trail[0][2] = this.direction;
    // Lays the trail in a straight line behind the actor, opposite to its facing. Example: facing
    // 3 at x = 50 with speed 3 gives x = 50, 47, 44 and so on.
    for (int i = 1; i < this.trail.length; i++) {
      this.trail[i][0] = this.trail[i - 1][0];
      this.trail[i][1] = this.trail[i - 1][1];
      this.trail[i][2] = this.trail[i - 1][2];
      switch (this.direction) {
        case 0:
          this.trail[i][1] = (short)(this.trail[i - 1][1] - this.speed);
          break;
        case 1:
          this.trail[i][1] = (short)(this.trail[i - 1][1] + this.speed);
          break;
        case 2:
          this.trail[i][0] = (short)(this.trail[i - 1][0] + this.speed);
          break;
        case 3:
          this.trail[i][0] = (short)(this.trail[i - 1][0] - this.speed);
          break;
      }
    }
  }

  /**
   * Resizes the trail for the current speed and role count; trail must already exist from
   * initTrail.
   */
  public final void rebuildTrail() {
    GameData.computeFollowerSpacing(this.speed);
    short[][] newTrail = new short[(GameData.roles.length - 1) *
      GameData.followerSpacing + 1][3];
    // Keeps the newest entry; the rest are laid in a line behind it, with the coordinate across
    // the line taken from the current x or y.
    newTrail[0][0] = this.trail[0][0];
    newTrail[0][1] = this.trail[0][1];
    newTrail[0][2] = this.trail[0][2];
    for (int i = 1; i < newTrail.length; i++) {
      newTrail[i][0] = this.x;
      newTrail[i][1] = this.y;
      newTrail[i][2] = this.direction;
      switch (this.direction) {
        case 0:
          newTrail[i][1] = (short)(newTrail[i - 1][1] - this.speed);
          break;
        case 1:
          newTrail[i][1] = (short)(newTrail[i - 1][1] + this.speed);
          break;
        case 2:
          newTrail[i][0] = (short)(newTrail[i - 1][0] + this.speed);
          break;
        case 3:
          newTrail[i][0] = (short)(newTrail[i - 1][0] - this.speed);
          break;
      }
    }
    this.trail = newTrail;
  }

  public final int calcStrength() {
    // The result is 0 whenever checkIntegrity1 returns true.
    boolean flag = EquipmentCanvas.checkIntegrity1();
    if (flag)
      return 0;
    int result = 0;
    result += this.stats[19];
    result += this.stats[23];
    int sum = 0;
    // Every getter reads slots 0..7 of equipment, so equipment needs at least 8 entries. Null slots are
    // skipped.
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].getStrength();
    }
    result += sum;
    return result;
  }

  public final int calcAgility() {
    int result = 0;
    result += this.stats[20];
    result += this.stats[24];
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].getAgility();
    }
    result += sum;
    return result;
  }

  public final int calcStamina() {
    int result = 0;
    result += this.stats[21];
    result += this.stats[25];
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].getStamina();
    }
    result += sum;
    return result;
  }

  public final int calcIntellect() {
    int result = 0;
    result += this.stats[22];
    result += this.stats[26];
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].getIntellect();
    }
    result += sum;
    return result;
  }

  /**
   * Tables are loaded on first use because equipId - 1 indexes Goods.equipEffects and column 0
   * gives the item type.
   */
  public final int calcMagAttack() {
    if (Goods.equipEffects == null)
      Goods.loadTables();
    int result = 0;
    result += this.stats[27];
    result += this.stats[38] * 2;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 1)
          sum += this.equipment[i].baseMagicValue + this.equipment[i].magAtkEnhance +
            this.equipment[i].magAtkAdd;
      }
    }
    result += sum;
    return result;
  }

  /**
   * Example: stats[7] = 20 and stats[35] = 3 give 26; a type 1 item with baseValue 10, enhance 2
   * and add 1 adds 13, and any other item adds only physAtkEnhance.
   */
  public final int calcPhysAttack() {
    if (Goods.equipEffects == null)
      Goods.loadTables();
    int result = 0;
    result += this.stats[7];
    result += this.stats[35] * 2;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 1) {
          sum += this.equipment[i].baseValue + this.equipment[i].physAtkEnhance +
            this.equipment[i].physAtkAdd;
        } else {
          sum += this.equipment[i].physAtkEnhance;
        }
      }
    }
    result += sum;
    return result;
  }

  public final int calcMagDefense() {
    if (Goods.equipEffects == null)
      Goods.loadTables();
    int result = 0;
    result += this.stats[28];
    result += this.stats[38] * 2;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 2)
          sum += this.equipment[i].baseMagicValue + this.equipment[i].magDefEnhance +
            this.equipment[i].magDefAdd;
      }
    }
    result += sum;
    return result;
  }

  /**
   * Type 2 items add their full defence values; others add only physDefEnhance.
   */
  public final int calcPhysDefense() {
    if (Goods.equipEffects == null)
      Goods.loadTables();
    int result = 0;
    result += this.stats[8];
    result += this.stats[36] * 2;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 2) {
          sum += this.equipment[i].baseValue + this.equipment[i].physDefEnhance +
            this.equipment[i].physDefAdd;
        } else {
          sum += this.equipment[i].physDefEnhance;
        }
      }
    }
    result += sum;
    return result;
  }

  public final int getStatI() {
    int result = 0;
    result += this.stats[9];
    result += this.stats[15];
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].weightBonus;
    }
    result += sum;
    return result;
  }

  /**
   * Unlike the attack and defence calculators, this does not load Goods tables, so equipEffects
   * must already be loaded; only type 3 items add to the result.
   */
  public final int calcDodge() {
    int result = 0;
    result += this.stats[10];
    result += this.stats[16];
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 3)
          sum += this.equipment[i].baseValue + this.equipment[i].dodgeRate;
      }
    }
    result += sum;
    return result;
  }

  /**
   * Example: stats[4] = 100 and stats[37] = 2 give 110 before equipment. Every item adds its hp
   * values, and type 0 items also add baseValue.
   */
  public final int calcMaxHp() {
    int result = 0;
    result += this.stats[4];
    result += this.stats[37] * 5;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null) {
        // Also reads equipEffects without loading it first.
        int type = Goods.equipEffects[this.equipment[i].equipId - 1][0];
        if (type == 0)
          sum += this.equipment[i].baseValue;
        sum += this.equipment[i].hpEnhance;
        sum += this.equipment[i].hpBonus;
        sum += this.equipment[i].physLifeAdd;
        sum += this.equipment[i].magLifeAdd;
      }
    }
    result += sum;
    return result;
  }

  public final int calcMaxMp() {
    int result = 0;
    result += this.stats[6];
    result += this.stats[38] * 3;
    int sum = 0;
    for (int i = 0; i < 8; i++) {
      if (this.equipment[i] != null)
        sum += this.equipment[i].mpBonus;
    }
    result += sum;
    return result;
  }

  /**
   * Falls back to a 14 x 14 box centred on x and ending at the foot point when no collisionRect is
   * set.
   */
  public final short[] getBounds() {
    short[] result = null;
    if (collisionRect != null) {
      result = new short[] { (short)(this.x + collisionRect[0]),
          (short)(this.y + collisionRect[1]), collisionRect[2],
          collisionRect[3] };
    } else {
      result = new short[] { (short)(this.x - 7), (short)(this.y - 14), 14,
          14 };
    }
    return result;
  }

  /**
   * Replaces the rectangle for every Player at once, since the field is static.
   */
  public static void setCollisionRect(int rectX, int rectY, int rectW, int rectH) {
    collisionRect = new short[4];
    collisionRect[0] = (short)rectX;
    collisionRect[1] = (short)rectY;
    collisionRect[2] = (short)rectW;
    collisionRect[3] = (short)rectH;
    System.out.println("collisionRectangle[0] =" + collisionRect[0]);
  }

  /**
   * Returns a zero-size point at the edge of the collision box in the facing direction; direction
   * 0 uses the foot point itself, other values return null.
   */
  public final short[] getSpawnBox() {
    short[] result = null;
    switch (this.direction) {
      case 0:
        result = new short[] { this.x, this.y, 0, 0 };
        return result;
      case 1:
        result = new short[] { this.x, (short)(this.y + collisionRect[1]), 0, 0 };
        return result;
      case 2:
        result = new short[] { (short)(this.x + collisionRect[0]),
            (short)(this.y + collisionRect[1] + collisionRect[3] / 2), 0, 0 };
        return result;
      case 3:
        result = new short[] { (short)(this.x + collisionRect[0] + collisionRect[2]),
            (short)(this.y + collisionRect[1] + collisionRect[3] / 2), 0, 0 };
        return result;
    }
    return null;
  }

  /**
   * Each group of four shorts in bound is one rectangle; returns true on the first overlap with a
   * kind 2 or kind 3 sprite, a kind 5 ImageSprite in MODE_NORMAL, or another kind 1 sprite.
   * Without a map or sprite array it returns false.
   */
  private boolean collidesWith(short[] bound) {
    for (int k = 0; k < bound.length; k += 4) {
      if (GameCanvas.instance.stageScene.map != null && GameCanvas.instance.stageScene.map.sprites != null)
        for (int i = 0; i < GameCanvas.instance.stageScene.map.sprites.length; i++) {
          if (GameCanvas.instance.stageScene.map.sprites[i].kind == 2) {
            short[] rect;
            if ((rect = GameCanvas.instance.stageScene.map.sprites[i].getBounds()) != null &&
              TextUtil.overlaps(rect[0], rect[1], rect[2], rect[3], bound[k + 0], bound[k + 1], bound[k + 2], bound[k + 3]))
              return true;
          }
        }
      if (GameCanvas.instance.stageScene.map != null && GameCanvas.instance.stageScene.map.sprites != null)
        for (int i = 0; i < GameCanvas.instance.stageScene.map.sprites.length; i++) {
          if (GameCanvas.instance.stageScene.map.sprites[i].kind == 3) {
            short[] rect;
            if ((rect = GameCanvas.instance.stageScene.map.sprites[i].getBounds()) != null &&
              TextUtil.overlaps(rect[0], rect[1], rect[2], rect[3], bound[k + 0], bound[k + 1], bound[k + 2], bound[k + 3]))
              return true;
          }
        }
      if (GameCanvas.instance.stageScene.map != null && GameCanvas.instance.stageScene.map.sprites != null)
        for (int i = 0; i < GameCanvas.instance.stageScene.map.sprites.length; i++) {
          if (GameCanvas.instance.stageScene.map.sprites[i].kind == 5 &&
            ((ImageSprite)GameCanvas.instance.stageScene.map.sprites[i]).frameIndex == ImageSprite.MODE_NORMAL) {
            short[] rect;
            if ((rect = GameCanvas.instance.stageScene.map.sprites[i].getBounds()) != null &&
              TextUtil.overlaps(rect[0], rect[1], rect[2], rect[3], bound[k + 0], bound[k + 1], bound[k + 2], bound[k + 3]))
              return true;
          }
        }
      if (GameCanvas.instance.stageScene.map != null && GameCanvas.instance.stageScene.map.sprites != null)
        for (int i = 0; i < GameCanvas.instance.stageScene.map.sprites.length; i++) {
          // Two party roles never block each other; a kind 1 sprite blocks only when this actor or
          // that sprite is not a party role.
          if (GameCanvas.instance.stageScene.map.sprites[i] != this &&
            GameCanvas.instance.stageScene.map.sprites[i].kind == 1 &&
            (!GameData.containsRole(this) ||
            !GameData.containsRole(GameCanvas.instance.stageScene.map.sprites[i]))) {
            short[] rect;
            if ((rect = GameCanvas.instance.stageScene.map.sprites[i].getBounds()) != null &&
              TextUtil.overlaps(rect[0], rect[1], rect[2], rect[3], bound[k + 0], bound[k + 1], bound[k + 2], bound[k + 3]))
              return true;
          }
        }
    }
    return false;
  }

  public final void reset() {
    this.cleared = false;
  }

  /**
   * Does nothing while a menu is open or the scene is not ready.
   */
  public final void suspendTurn() {
    if (GameCanvas.instance.stageScene.menuOpen || !GameCanvas.instance.stageScene.ready)
      return;
    if (GlobalSettings.debug) {
      this.debug = true;
    } else {
      this.debug = false;
    }
    // paused stops the encounter countdown in move.
    this.paused = true;
    if (GameData.mode == 1)
      GameData.roles[GameData.currentRoleIndex].speed = 3;
    System.gc();
    try {
      // Blocks the calling thread for 300 ms.
      Thread.sleep(300L);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Refuses to resume while the actor overlaps a blocking sprite, leaving paused set.
   */
  public final void resumeTurn() {
    if (GameCanvas.instance.stageScene.menuOpen || !GameCanvas.instance.stageScene.ready)
      return;
    if (collidesWith(getBounds()))
      return;
    this.debug = false;
    this.paused = false;
    // In mode 1 the current role walks at speed 1 after resuming and at 3 while suspended.
    if (GameData.mode == 1)
      GameData.roles[GameData.currentRoleIndex].speed = 1;
  }
}
