/*
 * Models one piece of equipment: its rolled base values, enhancement level, socket holes and gem
 * bonuses, plus static tables parsed from /bin/equip.bin that every instance indexes by equipId -
 * 1. The two-argument constructor loads the main tables and rolls base values and socket count
 * from them. The static enhanceOrInlay and removeInlays methods change an instance's bonus fields,
 * and the getters and buildDescription combine those fields for display. Table loading is lazy and
 * shared: loadTables fills names, icons, effects and prices, while loadSpecialTables fills special
 * fields and use requirements, and several methods assume one or both have already run.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Goods
{

    /**
     * One-based row number into every static table; each lookup reads row equipId - 1.
     */
    public short equipId; //装备ID
    public boolean active = true;

    public byte enhanceLevel; //强化等级
    public byte enhanceAttempts; //强化尝试次数
    public static byte maxEnhanceLevel = 10; //最大强化等级

    /**
     * Kept no higher than socketCount by the cap check in enhanceOrInlay, and reset to zero by
     * removeInlays.
     */
    public byte inlaidCount; //已镶嵌孔数

    public short baseValue;    //基础数值
    public short baseMagicValue;    //基础魔法数值
    public short magAtkEnhance;    //强化魔攻数值
    public short magDefEnhance;    //强化魔防数值
    public short dodgeRate;  //躲避概率(%)
    public short physAtkEnhance;   //强化物攻数值
    public short physDefEnhance; //强化物防
    public short hpEnhance; //强化HP上限
    public short mpEnhance;    //强化MP上限
    public short physLifeAdd; //攻击装备镶嵌的HP加成
    public short magLifeAdd; //防御装备镶嵌的HP加成
    public short physAtkAdd;
    public short magAtkAdd;  //镶嵌后提升魔攻数值
    public short physDefAdd;
    public short magDefAdd;  //镶嵌后提升魔防数值
    public short baseStrength;
    public short baseAgility;
    public short baseStamina;
    public short baseIntellect;
    public short hpBonus;
    public short mpBonus;
    public short weightBonus;
    public short speedBonus;
    /**
     * Set only when the item's special field is 10; otherwise it stays 0, so the item can take no
     * gems.
     */
    public short socketCount;    //可镶嵌孔数
    public short strengthMod;
    public short agilityMod;
    public short staminaMod;
    public short intellectMod;
    public short strengthExtra;
    public short agilityExtra;
    public short staminaExtra;
    public short intellectExtra;
    /**
     * The two-argument constructor stores at least 1 here, replacing zero or negative levels.
     */
    public byte level;
    public int color;
    public static String iconNames[];
    public static Image icons[];
    /**
     * Rows are indexed by equipId - 1; column 0 selects the special behaviour (0 for none, 10 for
     * socket holes) and column 1 is the table hole count.
     */
    public static short specialFields[][];
    /**
     * Rows hold a requirement type in column 0 and a threshold in column 1; canEquip and
     * loadSpecialTables fill this and useNeed2.
     */
    public static short useNeed1[][];
    public static short useNeed2[][];
    public static String equipNames[];
    public static byte equipCategories[];
    public static byte equipTypes[]; //装备类型
    public static String effectNotes[]; //特殊效果说明
    /**
     * Column 0 is the item category that the switches branch on (0 HP, 1 attack, 2 defense, 3
     * dodge); columns 1 and 2 are the base and magic base values before the random float.
     */
    public static short equipEffects[][];
    public static short buyPrices[]; //买价
    public static short sellPrices[]; //卖价
    public static Random rng;

    /**
     * Loads no tables and rolls no stats, so equipId and all values stay zero until set by the
     * caller.
     */
    public Goods()
    {
        //初始化颜色
        color = 16777215;
        enhanceLevel = 0;
        enhanceAttempts = 0;
    }


    /**
     * Loads the main tables first, because initStats reads equipEffects and specialFields by
     * equipId.
     */
    public Goods(int equipId, int level)
    {
        //创建实例
        loadTables();
        this.equipId = (short) (byte) equipId;
        // Zero and negative levels become 1, so level is never below 1 after this constructor.
        if (level <= 0)
        {
            this.level = 1;
        }
        else
        {
            this.level = (byte)level;
        }
        initStats();//初始化属性
        return;
    }

    private void initStats()
    {
        // When checkIntegrity1 returns true, initialization stops here, leaving every rolled
        // value, the socket count and color at their zero defaults.
        if (EquipmentCanvas.checkIntegrity1())
        {
            return;
        }
        loadSpecialTables(); //读取特殊属性表
        color = 16777215; //初始化颜色
        // Multiplier in percent from randomRange; for example, a table value of 37 with a float of
        // 113 gives 37 * 113 / 100 = 41, truncated by integer division.
        short floatRange = (short) randomRange(100, 21); //属性数值浮动，+0%~+20%

        // baseValue holds the column-1 base value for every category, so the HP, defense and
        // dodge getters and descriptions read it as their base too.
        baseValue = (short) ((equipEffects[this.equipId - 1][1]
            * floatRange) / 100);//计算基础数值
        // Uses the same float as baseValue, so both values scale by one roll.
        this.baseMagicValue = (short) ((this.equipEffects[this.equipId - 1][2]
            * floatRange) / 100);//计算基础魔法数值

        // Only special field 10 sets anything (the socket count); 0 and unknown codes just print a
        // message and leave socketCount at 0.
        switch (this.specialFields[this.equipId - 1][0])
        {
        case 0:

            System.out.println("no specialField");
            break;
        case 10:

            if (!SmsScreen.hasFullSocketCard)
            {
                // The roll is 100 to 109, so floatRange % 100 removes 0 to 9 holes; a table count
                // of 3 with a roll of 105 gives 3 - 5 = -2, which is raised to 0.
                floatRange = (short) randomRange(100, 10);
                //随机减少0~9个孔
                this.socketCount = (short) (this.specialFields[this.equipId - 1][1] - floatRange % 100);
                if (this.socketCount < 0)
                {
                    this.socketCount = 0;
                }
            }
            else
            {
                //固定孔数，无随机
                this.socketCount = this.specialFields[this.equipId - 1][1];
                // Negative table counts are also raised to 0, so socketCount is never negative.
                if (this.socketCount < 0)
                {
                    this.socketCount = 0;
                }
            }
            break;
        default:

            System.out.println("createEquip specialField logic err");
            break;
        }

        // A fresh item starts unenhanced with no gems, which enhanceOrInlay and removeInlays rely
        // on for their checks.
        enhanceLevel = 0; //强化等级为0
        enhanceAttempts = 0; //强化次数为0
        inlaidCount = 0; //已镶嵌孔数为0
        return;
    }

    /**
     * Runs only while equipNames is null, so the file is read and parsed once and later calls
     * return at once.
     */
    public static void loadTables()
    {
        //载入装备属性表
        if (equipNames == null)
        {
            String equipString = "";
            //读取到缓冲区
            equipString = TextUtil.readFile("/bin/equip.bin");
            //读取装备名
            equipNames = TextUtil.parseStringFields(equipString, "equipName:", "end",
                                    "=", ",");
            //读取装备名后的数值
            equipCategories = TextUtil.parseByteArray(equipString, "equipName:", "end",
                                      ",");
            //读取装备类型
            equipTypes = TextUtil.parseByteArray(equipString, "equipType:", "end",
                                      "=");
            //读取装备说明
            effectNotes = TextUtil.parseStringArray(equipString, "equipEffectNote:", "end",
                                     "=");
            //读取图标
            iconNames = TextUtil.parseStringArray(equipString, "equipIcon:", "end", "=");
            //读取基础属性
            equipEffects = TextUtil.parseShortTable(equipString, "equipEffect:", "end",
                                        "=");
            //读取买卖价格
            buyPrices = TextUtil.parseShortArray(equipString, "equipBuyPrice:", "end",
                                     "=");
            sellPrices = TextUtil.parseShortArray(equipString, "equipSellPrice:", "end",
                                      "=");
            //读取equippro字段，结果未使用
            TextUtil.parseByteArray(equipString, "equippro:", "end", "=");
            // Drops the reference to the file text once all sections have been parsed.
            equipString = null;
        }
        return;
    }

    /**
     * Fills icons once, loading the tables first if needed, because the icon names come from the
     * same file.
     */
    public static void loadIcons()
    {
        //载入图标
        if (iconNames == null)
        {
            loadTables();
        }

        if (icons == null)
        {
            // Builds one image per icon name, in table order, so icons[i] matches iconNames[i].
            byte iconCount = (byte) iconNames.length;
            icons = new Image[iconCount];
            for (byte i = 0; i < iconCount; i++)
            {
                icons[i] = TextUtil.loadImage(iconNames[i]);
            }
        }
    }

    /**
     * Reads the file and reparses both requirement tables on every call, replacing the shared
     * useNeed1 and useNeed2, then requires both checks to pass.
     */
    public static boolean canEquip(Player player, Goods goods)
    {
        //检查装备
        boolean hasEquipCheck = false;
        String configString = TextUtil.readFile("/bin/equip.bin");
        useNeed1 = TextUtil.parseShortTable(configString, "equipUseNeed1:", "end", "=");
        useNeed2 = TextUtil.parseShortTable(configString, "equipUseNeed2:", "end", "=");

        boolean check1 = checkNeeds(player, goods, useNeed1);
        boolean check2 = checkNeeds(player, goods, useNeed2);

        hasEquipCheck = (check1 && check2) ? true : false;

        return hasEquipCheck;
    }

    /**
     * Compares one requirement row against the player's stats; true means the requirement is met.
     */
    private static boolean checkNeeds(Player player, Goods goods,
                                      short needTable[][])
    {
        //检查装备条件，满足返回true，否则false
        boolean ok = false;
        short needType = needTable[goods.equipId - 1][0];
        short needValue = needTable[goods.equipId - 1][1];
        // Type 0 means no requirement; a negative type matches neither branch and leaves the
        // result false.
        if (needType == 0)
        {
            ok = true;
        }
        else
        {
            if (needType > 0)
            {
                switch (needType)
                {
                case 1:

                    // Types 1 to 4 read stats[35] to stats[38], which buildDescription labels as
                    // strength, agility, stamina and intellect; the stat must reach the threshold,
                    // so equality passes.
                    if (player.stats[35] >= needValue)
                    {
                        ok = true;
                    }
                    break;
                case 2:

                    if (player.stats[36] >= needValue)
                    {
                        ok = true;
                    }
                    break;
                case 3:

                    if (player.stats[37] >= needValue)
                    {
                        ok = true;
                    }
                    break;
                case 4:

                    if (player.stats[38] >= needValue)
                    {
                        ok = true;
                    }
                    break;
                case 5:

                    // Type 5 reads stats[0], which buildDescription labels as the level
                    // requirement.
                    if (player.stats[0] >= needValue)
                    {
                        ok = true;
                    }
                    break;
                default:

                    // An unknown positive type passes the check and only prints a message.
                    ok = true;
                    System.out.println("checkEquipUse 0 err");
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Runs only while specialFields is null; it also reloads equipEffects and both requirement
     * tables, so callers can rely on these even if loadTables has not run.
     */
    private static void loadSpecialTables()
    {
        //载入特殊属性表
        if (specialFields == null)
        {
            String fileText = "";
            //读取到缓冲区
            fileText = TextUtil.readFile("/bin/equip.bin");
            // Reparsed here so that enhancement, inlay and description code can read equipEffects
            // through this loader alone.
            equipEffects = TextUtil.parseShortTable(fileText, "equipEffect:", "end",
                                        "=");

            //读取特殊字段
            specialFields = TextUtil.parseShortTable(fileText, "SpecialField:", "end",
                                         "=");
            //读取附加字段1
            TextUtil.parseByteArray(fileText, "equipAddField1:", "end", "=");
            //读取附加字段2
            TextUtil.parseByteArray(fileText, "equipAddField2:", "end", "=");
            // buildDescription reads these two tables, so they must be loaded before it runs.
            useNeed1 = TextUtil.parseShortTable(fileText, "equipUseNeed1:", "end",
                                    "=");
            useNeed2 = TextUtil.parseShortTable(fileText, "equipUseNeed2:", "end",
                                    "=");

            fileText = null;
        }
        return;
    }

    /**
     * Each of the four attribute getters adds the base, modifier and extra parts of one attribute.
     */
    public final int getStrength()
    {
        return baseStrength + strengthMod + strengthExtra;
    }

    public final int getAgility()
    {
        return baseAgility + agilityMod + agilityExtra;
    }

    public final int getStamina()
    {
        return baseStamina + staminaMod + staminaExtra;
    }

    public final int getIntellect()
    {
        return baseIntellect + intellectMod + intellectExtra;
    }

    /**
     * Only attack items (category 1) add their base value, enhancement and gem bonus; every item
     * adds twice its total strength.
     */
    public final int getPhysAtkTotal()
    {
        //获取面板显示物攻总值
        int physAttack = 0;
        // For example, baseValue 50, physAtkEnhance 20, total strength 5 and physAtkAdd 16 give 50
        // + 20 + 10 + 16 = 96.
        if (this.equipEffects[this.equipId - 1][0] == 1)
        {
            //叠加物攻加成属性
            physAttack = baseValue + physAtkEnhance + ( (baseStrength + strengthMod + strengthExtra) * 2) +
                physAtkAdd;
        }
        else
        {
            physAttack = ( (baseStrength + strengthMod + strengthExtra) * 2);
        }
        return physAttack;
    }

    public final int getMagAtkTotal()
    {
        //获取面板显示魔攻总值
        int magAttack = 0;
        if (this.equipEffects[this.equipId - 1][0] == 1)
        {
            //叠加魔攻加成属性
            magAttack = baseMagicValue + magAtkEnhance + ( (baseIntellect + intellectMod + intellectExtra) * 2) +
                magAtkAdd;
        }
        else
        {
            magAttack = ( (baseIntellect + intellectMod + intellectExtra) * 2);
        }
        return magAttack;
    }

    /**
     * Only defense items (category 2) add base, enhancement and gem values; every item adds twice
     * its total agility.
     */
    public final int getPhysDefTotal()
    {
        int physDefence = 0;
        //获取面板显示物防总值
        if (this.equipEffects[this.equipId - 1][0] == 2)
        {
            //叠加物防加成属性
            physDefence = baseValue + physDefEnhance + ( (baseAgility + agilityMod + agilityExtra) * 2) +
                physDefAdd;
        }
        else
        {
            physDefence = ( (baseAgility + agilityMod + agilityExtra) * 2);
        }
        return physDefence;
    }

    /**
     * Magic defense for defense items uses baseMagicValue plus twice total intellect plus
     * enhancement and gem bonuses; other items get only twice total intellect.
     */
    public final int getMagDefTotal()
    {
        //获取面板显示魔防总值
        int magDefence = 0;
        if (this.equipEffects[this.equipId - 1][0] == 2)
        {
            //叠加魔防加成属性
            magDefence = baseMagicValue + ( (baseIntellect + intellectMod + intellectExtra) * 2) + magDefEnhance + magDefAdd;
        }
        else
        {
            magDefence = ( (baseIntellect + intellectMod + intellectExtra) * 2);
        }
        return magDefence;
    }

    /**
     * Total stamina counts five times and all HP bonuses are added for every item, but only HP
     * items (category 0) also add baseValue; for example, baseValue 30, stamina 4 and hpEnhance 40
     * give 30 + 20 + 40 = 90.
     */
    public final int getHpTotal()
    {
        //获取HP上限
        int hpTotal = 0;
        if (this.equipEffects[this.equipId - 1][0] == 0)
        {
            //叠加Hp上限加成属性
            hpTotal = baseValue + ( (baseStamina + staminaMod + staminaExtra) * 5);
            hpTotal += hpBonus + hpEnhance + physLifeAdd + magLifeAdd;
        }
        else
        {
            hpTotal = ( (baseStamina + staminaMod + staminaExtra) * 5) + hpBonus + hpEnhance + physLifeAdd + magLifeAdd;
        }
        return hpTotal;
    }

    /**
     * Adds three times total intellect to the MP bonus and enhancement, whatever the item's
     * category.
     */
    public final int getMpTotal()
    {
        //获取MP上限
        int mpTotal = 0;
        mpTotal = ( (baseIntellect + intellectMod + intellectExtra) * 3) + mpBonus + mpEnhance;
        return mpTotal;
    }

    /**
     * Returns a five-slot result: [0] is 1 on success, -1 for a null item and -2 when nothing is
     * inlaid; [2..4] hold the removed amounts; [1] is never set.
     */
    public static short[] removeInlays(Goods goods)
    {
        // 拆除镶嵌，返回被移除的加成
        short result[] = new short[5];
        // Error results put -1 in slots 2 to 4 so callers can tell them from removed amounts.
        if (goods == null)
        {
            result[0] = -1; //装备无效
            result[2] = -1;
            result[3] = -1;
            result[4] = -1;
            return result;
        }
        // An item with no inlaid gems is left untouched.
        if (goods.inlaidCount == 0)
        {
            result[0] = -2; //没有已镶嵌的孔
            result[2] = -1;
            result[3] = -1;
            result[4] = -1;
            return result;
        }

        // The hole count is cleared whatever the category, so every socket becomes free again.
        goods.inlaidCount = 0; //已镶嵌孔数归 0
        //载入特殊属性表
        loadSpecialTables();

        // Only attack and defense items carry gem bonuses; for other categories the holes are
        // freed but slots 2 to 4 stay 0.
        switch (equipEffects[goods.equipId - 1][0])
        {
        case 1:

            //攻击加成
            short physLifeAdd = goods.physLifeAdd;
            // Subtracting the saved value from itself sets the field to zero, while the saved copy
            // goes back to the caller.
            goods.physLifeAdd -= physLifeAdd;
            result[2] = physLifeAdd;

            short physAtkAdd = goods.physAtkAdd;
            goods.physAtkAdd -= physAtkAdd;
            result[3] = physAtkAdd;

            short magAtkAdd = goods.magAtkAdd;
            goods.magAtkAdd -= magAtkAdd;
            result[4] = magAtkAdd;
            break;
        case 2:

            //防御加成

            short magLifeAdd = goods.magLifeAdd;
            goods.magLifeAdd -= magLifeAdd;
            result[2] = magLifeAdd;

            short physDefAdd = goods.physDefAdd;
            goods.physDefAdd -= physDefAdd;
            result[3] = physDefAdd;

            short magDefAdd = goods.magDefAdd;
            goods.magDefAdd -= magDefAdd;
            result[4] = magDefAdd;

            break;
        // Categories 0 and 3 never receive gem bonuses in enhanceOrInlay, so there is nothing to
        // remove.
        default:

            break;
        }
        // Success is reported even when no bonus field changed.
        result[0] = 1; //拆除成功
        return result;
    }

    /**
     * result[0] is 1 on success, 0 on failure, -1 for invalid input and -2 at the level or hole
     * limit. result[1] is the hole kind, and result[2..3] are the amounts added. A negative
     * materials[0] matches neither branch and returns status 0.
     */
    public static short[] enhanceOrInlay(Goods goods, byte materials[])
    {
        //强化或者镶嵌
        short result[] = new short[4];
        // materials[0] packs two digits: the ones digit is the gem type and the tens digit is the
        // hole kind, so 23 means gem 3 in hole kind 2. A ones digit of 0 selects enhancement
        // instead of inlaying.
        byte gemType = (byte) (materials[0] % 10); //宝石种类
        // Integer division takes the tens digit, so a code of 35 gives hole kind 3, which matches
        // none of the hole branches below.
        byte holeKind = (byte) (materials[0] / 10); //镶嵌孔的种类
        result[1] = holeKind;
        // Gem tables are indexed by gemType - 1, so the gem types 1 to 9 map onto the nine
        // entries; gem 3 gives 31 for a magic or physical hole and 36 for a life hole.
        short magicGemValues[] = {
            16, 23, 31, 40, 50, 61, 73, 86, 100};
        short physicalGemValues[] = {
            16, 23, 31, 40, 50, 61, 73, 86, 100};
        short lifeGemValues[] = {
            21, 28, 36, 45, 55, 66, 78, 91, 105};

        // For enhancement, materials[0] doubles as the packed code and as a required material, so
        // it must be a nonzero multiple of 10, such as 10 or 20.
        if (gemType == 0) { //强化操作
          if (goods == null)
          {
            result[0] = -1; //装备无效
            result[2] = -1;
            result[3] = -1;
            return result;
          }
          // Once enhanceLevel reaches maxEnhanceLevel, no materials are used and the item is
          // unchanged.
          if (goods.enhanceLevel >= maxEnhanceLevel)
          {
            result[0] = -2; //装备已达到最强等级
            result[2] = -1;
            result[3] = -1;
            return result;
          }
          // All three material slots must be nonzero, so the array needs at least three entries.
          for (int i = 0; i < 3; i++)
          {
            if (materials[i] == 0)
            {
              result[0] = -1; //装备无效
              result[2] = -1;
              result[3] = -1;
              return result;
            }
          }
          int enhanceRoll = randomRange(1, 100);
          // The chance drops by 7 per level: level 0 gives 80 - 7 = 73 percent and level 9 gives
          // 80 - 70 = 10 percent, compared against a roll from randomRange(1, 100).
          byte successChance = (byte) (80 - 7 * (goods.enhanceLevel + 1));
          if (enhanceRoll <= successChance) { //强化成功
            // Materials are cleared on both success and failure, so the caller's array shows them
            // as used.
            materials[0] = 0;
            materials[1] = 0;
            materials[2] = 0;
            // 强化等级和强化次数+1
            goods.enhanceLevel++;
            // enhanceAttempts grows on every enhancement attempt and on failed inlays, but not on
            // successful inlays.
            goods.enhanceAttempts++;
            //载入特殊属性表
            loadSpecialTables();

            // Bonuses per success are fixed: HP +40, attack +20 physical and +25 magic, defense
            // +20 for each, and dodge +1.
            switch (equipEffects[goods.equipId - 1][0]) {
            case 0:
              //HP强化
              goods.hpEnhance += 40;
              result[2] = 40;
              result[3] = 0;
              break;
            case 1:
              //攻击加成
              goods.physAtkEnhance += 20;
              result[2] = 20;
              goods.magAtkEnhance += 25;
              result[3] = 25;
              break;
            case 2:
              //防御加成
              goods.physDefEnhance += 20;
              result[2] = 20;
              goods.magDefEnhance += 20;
              result[3] = 20;
              break;
            case 3:
              //躲避率 + 1
              goods.dodgeRate++;
              result[2] = 1;
              result[3] = 0;
              break;
            }
            // A category outside 0 to 3 still gains a level and counts as a success, with both
            // amounts 0.
            result[0] = 1; //强化成功
          }
          else
          {
            // A failed attempt keeps the current level but still counts as an attempt.
            materials[0] = 0;
            materials[1] = 0;
            materials[2] = 0;
            goods.enhanceAttempts++;
            result[0] = 0; //强化失败
          }
        }
        else if (gemType > 0) { //镶嵌操作

          // The inlay branch repeats the null check because the enhancement checks above are
          // skipped.
          if (goods == null)
          {
            result[0] = -1;
            result[2] = -1;
            result[3] = -1;
            return result;
          }
          // Stops once every hole is filled; items with no socket count stay at 0 and can never be
          // inlaid.
          if (goods.inlaidCount >= goods.socketCount)
          {
            result[0] = -2; //装备已达到镶嵌上限而无法继续镶嵌
            result[2] = -1;
            result[3] = -1;
            return result;
          }
          for (int i = 0; i < 1; i++)
          {
            if (materials[0] == 0)
            {
              result[0] = -1;
              result[2] = -1;
              result[3] = -1;
              return result;
            }
          }
          int inlayRoll = randomRange(1, 100);
          byte inlayChance = 110;
          if (inlayRoll <= inlayChance) { //镶嵌成功

            materials[0] = 0;
            // The hole is taken before the category is checked, so HP and dodge items, or a hole
            // kind above 2, use a hole and the gem while gaining no bonus.
            goods.inlaidCount++;
            short gemValue = -1;

            //载入特殊属性表
            loadSpecialTables();
            // Hole kind 0 raises physical attack or defense, kind 1 raises magic, and kind 2
            // raises the attack or defense life bonus, depending on the category.
            if (holeKind == 0) { //物理孔
               switch (equipEffects[goods.equipId - 1][0]) {
               case 1: //根据情况增加

                 // For example, a code of 04 (gem 4, hole kind 0) on an attack item adds
                 // physicalGemValues[3] = 40 to physAtkAdd.
                 gemValue = physicalGemValues[gemType - 1];
                 goods.physAtkAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;
               case 2:
                 gemValue = physicalGemValues[gemType - 1];
                 goods.physDefAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;
               }
            }
            else if (holeKind == 1) { //魔法孔

              switch (equipEffects[goods.equipId - 1][0])
              {
              case 1:

                 gemValue = magicGemValues[gemType - 1];
                 goods.magAtkAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;
              case 2:
                 gemValue = magicGemValues[gemType - 1];
                 goods.magDefAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;
              }
            }
            else if (holeKind == 2) { //生命孔

               switch (equipEffects[goods.equipId - 1][0])
               {
               case 1:

                 gemValue = lifeGemValues[gemType - 1];
                 goods.physLifeAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;
               case 2:

                 gemValue = lifeGemValues[gemType - 1];
                 goods.magLifeAdd += gemValue;
                 result[2] = gemValue;
                 result[3] = 0;
                 break;

              }
            }
            // Reported as success even when no bonus field changed; result[2] then stays 0.
            result[0] = 1; //镶嵌成功
          }
          else if (inlayRoll > inlayChance)
          { //镶嵌失败
            materials[0] = 0;
            goods.enhanceAttempts++;
            result[0] = 0; //镶嵌失败
          }
        }
        return result;
    }

    /**
     * Returns the item name in slot 0 and a text of enhancement, stats, holes and requirements in
     * slot 1.
     */
    public static String[] buildDescription(Goods equip)
    {
        // Loads only special fields and requirements; equipNames must already be loaded by
        // loadTables, which the two-argument constructor does.
        loadSpecialTables();
        String description[] = new String[2]; //name / description
        StringBuffer name = new StringBuffer();
        name.append(equipNames[equip.equipId - 1]);
        description[0] = name.toString();

        StringBuffer sb = new StringBuffer();
        // At maxEnhanceLevel (10) the text reads " MAX+10".
        if (equip.enhanceLevel == maxEnhanceLevel)
        {
            sb.append(" MAX"); //装备已达到最强等级
        }
        // Any enhancement above zero shows as a plus and the level, for example +3.
        if (equip.enhanceLevel > 0)
        {
            //显示装备的强化等级
            sb.append("+" + equip.enhanceLevel);
        }
        //拼接表中的装备信息
        switch (equipEffects[equip.equipId - 1][0])
        {
        // HP items show base plus enhancement only; gem life bonuses are not part of this figure.
        case 0:

            // When that sum is not positive, a fixed life +10 text is shown in place of the
            // computed figure.
            if ( (equip.baseValue + equip.hpEnhance) > 0)
            {
                sb.append(" 生命+" + (equip.baseValue + equip.hpEnhance));
            }
            else
            {
                sb.append(" 生命+10"); //这里显示的信息是生命+10
            }
            break;

        case 1:

            // The life bonus from gems appears only when it is positive; attack and magic figures
            // always show base, enhancement and gems.
            if ( (equip.physLifeAdd > 0))
            {
                sb.append(" 普攻+" + (equip.baseValue + equip.physAtkEnhance + equip.physAtkAdd) + " 魔攻+" +
                          (equip.baseMagicValue + equip.magAtkEnhance + equip.magAtkAdd) + " 生命值+" + equip.physLifeAdd);
            }
            else
            {
                sb.append(" 普攻+" + (equip.baseValue + equip.physAtkEnhance + equip.physAtkAdd) + " 魔攻+" +
                          (equip.baseMagicValue + equip.magAtkEnhance + equip.magAtkAdd));
            }
            break;

        case 2:

            if ( (equip.magLifeAdd > 0))
            {
                sb.append(" 普防+" + (equip.baseValue + equip.physDefEnhance + equip.physDefAdd) + " 魔防+" +
                          (equip.baseMagicValue + equip.magDefEnhance + equip.magDefAdd) + " 生命值+" + equip.magLifeAdd);
            }
            else
            {
                sb.append(" 普防+" + (equip.baseValue + equip.physDefEnhance + equip.physDefAdd) + " 魔防+" +
                          (equip.baseMagicValue + equip.magDefEnhance + equip.magDefAdd));
            }
            break;

        case 3:

            // Dodge shows the rolled base value plus the enhancement count as a percentage.
            sb.append(" 躲避概率+" + (equip.baseValue + equip.dodgeRate) + "%");
            break;

        default:
            break;
        }

        // Shows the total holes and the free holes, which is socketCount minus inlaidCount.
        if (equip.socketCount > 0)
        {
            sb.append(" 孔数为 " + equip.socketCount + "," + "可镶嵌数为" + (equip.socketCount - equip.inlaidCount));
        }

        // Requirement types use the same codes as checkNeeds, 1 to 5; type 0, negative and unknown
        // types add no text.
        short needType1 = useNeed1[equip.equipId - 1][0];
        short needValue1 = useNeed1[equip.equipId - 1][1];
        if (needType1 > 0)
        {
            // The requirement prefix is written only for the first requirement, so a second
            // requirement that stands alone appears without it.
            sb.append(" 装备时需");
            switch (needType1)
            {
            case 1:
                sb.append(" 力量" + needValue1);
                break;
            case 2:
                sb.append(" 敏捷" + needValue1);
                break;
            case 3:
                sb.append(" 体力" + needValue1);
                break;
            case 4:
                sb.append(" 智力" + needValue1);
                break;
            case 5:
                sb.append(" 等级" + needValue1);
                break;
            default:

            }
        }
        short needType2 = useNeed2[equip.equipId - 1][0];
        short needValue2 = useNeed2[equip.equipId - 1][1];
        if (needType2 > 0)
        {
            switch (needType2)
            {
            case 1:
                sb.append(" 力量" + needValue2);
                break;
            case 2:
                sb.append(" 敏捷" + needValue2);
                break;
            case 3:
                sb.append(" 体力" + needValue2);
                break;
            case 4:
                sb.append(" 智力" + needValue2);
                break;
            case 5:
                sb.append(" 等级" + needValue2);
                break;
            default:

            }
        }
        description[1] = sb.toString();
        return description;
    }

    /**
     * Returns base plus a non-negative offset below limit, using the shared rng.
     */
    public static int randomRange(int base, int limit)
    {
        //随机浮动范围，使用limit修饰
        if (rng == null)
        {
            // The generator is made on first use and shared by every later call.
            rng = new Random();
        }
        int result = 0;
        // For example, randomRange(100, 21) with a draw of 47 gives 47 % 21 = 5, so the result is
        // 105.
        result = base + (Math.abs(rng.nextInt()) % limit);
        return result;
    }
}
