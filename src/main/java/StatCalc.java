public final class StatCalc {
    /**
     * Replaces every occurrence of target from left to right. Text without a match comes back
     * unchanged.
     */
    public static String replaceAll(String text, String target, String replacement) {
        String result = null;
        int from = 0;

        // Continue searching right after the inserted replacement
        for (int index = 0; (index = text.indexOf(target, from)) != -1; from = index + replacement.length()) {
            result = text.substring(0, index);
            result = result + replacement;
            result = result + text.substring(index + target.length(), text.length());
            text = result;
        }

        return text;
    }

    /**
     * Row id - 1 holds four columns. Only columns 0 and 1 are scaled by calcMaxHp() as a percent,
     * and division truncates. For example, row {10, 2, 5, 1} at level 3 with max HP 150 gives (10 +
     * 6) * 150 / 100 = 24, then 24 + 5 + 3 = 32.
     */
    public static short calcAttackPower(Player player, short[][] table, int id) {
        short value = 0;
        short scaled = (short)(value + (table[id - 1][0] + table[id - 1][1] * player.slots[player.currentSlot].level) * player.calcMaxHp() / 100);
        short withFixed = (short)(scaled + table[id - 1][2]);
        value = (short)(withFixed + table[id - 1][3] * player.slots[player.currentSlot].level);
        return value;
    }

    public static short calcLevelStat(Player player, short[][] table, int id) {
        short value = 0;
        // Level 0 gets only the base. From level 1 on, the multiplier is level + 1, so row {10, 4}
        // gives 10, 18 and 22 for levels 0, 1 and 2.
        if (player.slots[player.currentSlot].level == 0) {
            value = (short)(value + table[id - 1][0]);
        } else {
            value = (short)(value + (table[id - 1][0] + (player.slots[player.currentSlot].level + 1) * table[id - 1][1]));
        }

        return value;
    }

    public static short getFixedBonus(short[][] table, int id) {
        short value = 0;
        value = (short)(value + table[id - 1][2]);
        return value;
    }

    /**
     * Every short cast here wraps on overflow rather than clamping.
     */
    public static short calcTotalDamage(Player player, short[][] table, int id) {
        short base = 0;
        base = (short)(base + table[id - 1][0] + player.slots[player.currentSlot].level * table[id - 1][1]);
        // stats[43] (magic attack) scales columns 2 and 3 as a truncated percent.
        short total = (short)(base + player.stats[43] * (table[id - 1][2] + player.slots[player.currentSlot].level * table[id - 1][3]) / 100);

        // Add the bonuses of every slot bound to this table row
        for(int i = 0; i < player.slots.length; ++i) {
            if (player.slots[i].type == id) {
                short sum = (short)(total + player.slots[i].firstBonus);
                sum = (short)(sum + player.slots[i].secondBonus);
                sum = (short)(sum + player.slots[i].thirdBonus);
                sum = (short)(sum + player.slots[i].fourthBonus);
                total = sum;
            }
        }

        return total;
    }

    /**
     * This has the same shape as the damage base, scaled by stats[39] and without slot
     * bonuses.
     */
    public static short calcDefense(Player player, short[][] table, int id) {
        short value = 0;
        value = (short)(value + table[id - 1][0] + player.slots[player.currentSlot].level * table[id - 1][1]);
        value = (short)(value + player.stats[39] * (table[id - 1][2] + player.slots[player.currentSlot].level * table[id - 1][3]) / 100);
        return value;
    }
}
