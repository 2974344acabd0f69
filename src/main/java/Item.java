import javax.microedition.lcdui.Image;

/**
 * A skill of a party member. The static tables come from /bin/skill.bin and are indexed by
 * skill id - 1. Item n of item.bin with itemType 2 teaches skill n - 7 (GameData.useItem).
 */
public final class Item
{
    public byte id;

    /** The skill's level: drawn beside its name, and an upgrade needs skillLevel + 1 points. */
    public byte skillLevel;

    // Saved with the skill (GameData save/load); no visible reader acts on them.
    public byte type;
    public byte target;
    public byte range;
    public byte runOut;
    public short effect1;
    public short effect2;
    public short effect3;
    public short effect4;
    public short effect5;
    public short effect6;
    public short effect7;
    public short effect8;
    public short effect9;
    public short effect10;
    public short effect11;
    public short effect12;
    public short effect13;
    public short effect14;

    public String iconName;
    /** Icon loaded from iconName on first draw, or by loadDetails. */
    public Image image;

    // A battle slot's level and bonuses, read by StatCalc; no battle exists here to set them.
    public byte level;
    public short firstBonus;
    public short secondBonus;
    public short thirdBonus;
    public short fourthBonus;

    public static String names[];
    private static String iconNames[];
    private static String notes[];
    private static byte levels[];
    private static byte types[];
    private static byte targets[];
    private static byte ranges[];
    private static byte runOuts[];
    /** One row of 14 values per skill: effect1..effect14. */
    private static short effects[][];

    public Item(byte id)
    {
        loadData();
        this.id = id;
        skillLevel = levels[id - 1];
        type = types[id - 1];
        target = targets[id - 1];
        range = ranges[id - 1];
        runOut = runOuts[id - 1];
        iconName = iconNames[id - 1];
        short[] e = effects[id - 1];
        effect1 = e[0];
        effect2 = e[1];
        effect3 = e[2];
        effect4 = e[3];
        effect5 = e[4];
        effect6 = e[5];
        effect7 = e[6];
        effect8 = e[7];
        effect9 = e[8];
        effect10 = e[9];
        effect11 = e[10];
        effect12 = e[11];
        effect13 = e[12];
        effect14 = e[13];
    }

    /**
     * A newly learnt skill (GameData.learnSkill). It starts from the table like any other, so the
     * owner is not needed.
     */
    public Item(int id, Player owner)
    {
        this((byte) id);
    }

    /**
     * Loads the tables once, using names as the loaded flag.
     */
    public static void loadData()
    {
        if (names == null)
        {
            String file = TextUtil.readFile("/bin/skill.bin");
            names = TextUtil.parseStringArray(file, "skillName:", "end", "=");
            iconNames = TextUtil.parseStringArray(file, "skillIcon:", "end", "=");
            notes = TextUtil.parseStringArray(file, "skillNote:", "end", "=");
            levels = TextUtil.parseByteArray(file, "skillLevel:", "end", "=");
            types = TextUtil.parseByteArray(file, "skillType:", "end", "=");
            targets = TextUtil.parseByteArray(file, "skillTarget:", "end", "=");
            ranges = TextUtil.parseByteArray(file, "skillRange:", "end", "=");
            runOuts = TextUtil.parseByteArray(file, "skillRunOut:", "end", "=");
            effects = TextUtil.parseShortTable(file, "skillEffect:", "end", "=");
        }
    }

    /**
     * Loads the icons of the selected member's skills, the list the skill screen shows.
     */
    public static void loadDetails()
    {
        Item[] list = EquipmentCanvas.partyMembers[EquipmentCanvas.selectedMember].skills;
        for (int i = 0; list != null && i < list.length; i++)
        {
            if (list[i] != null && list[i].image == null)
            {
                list[i].image = TextUtil.loadImage(list[i].iconName);
            }
        }
    }

    /**
     * Called when the selected member changes: the other members' icons are dropped and the
     * selected member's are loaded.
     */
    public static void refreshCache()
    {
        for (int i = 0; i < EquipmentCanvas.partyMembers.length; i++)
        {
            if (i != EquipmentCanvas.selectedMember && EquipmentCanvas.partyMembers[i] != null
                && EquipmentCanvas.partyMembers[i].skills != null)
            {
                Item[] list = EquipmentCanvas.partyMembers[i].skills;
                for (int j = 0; j < list.length; j++)
                {
                    if (list[j] != null)
                    {
                        list[j].image = null;
                    }
                }
            }
        }
        loadDetails();
    }

    /**
     * {name, text}: the text gives the level and what the skill does, e.g. " 等级1 对一个敌人…".
     */
    public static String[] describe(Item skill)
    {
        String description[] = new String[2];
        description[0] = names[skill.id - 1];
        description[1] = " 等级" + skill.skillLevel + " " + notes[skill.id - 1];
        return description;
    }
}
