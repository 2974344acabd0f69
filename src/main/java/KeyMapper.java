/**
 * Turns raw key codes into the game's key values. Negative codes map to the digits 1, 6, 2, 5 and
 * 8. The two soft-key codes swap on a set list of models. Star and hash pass through unchanged.
 * The character codes '0' to '9' are then matched through DIGIT_BYTES: some become the same digits
 * the negative codes give, and the rest return their own character code. Any code that matches
 * nothing gives 0.
 */
public final class KeyMapper {

    /**
     * These fields are not final, so mapKeyCode compares against whatever values they hold at call
     * time.
     */
    public static byte KEY_1 = -1;
    public static byte KEY_6 = -2;
    public static byte KEY_2 = -3;
    public static byte KEY_5 = -4;
    public static byte KEY_8 = -5;

    public static byte KEY_SOFT_LEFT = -6;
    public static byte KEY_SOFT_RIGHT = -7;

    /**
     * Each row holds one character code, and the row number selects the result in mapKeyCode.
     */
    public static byte[][] DIGIT_BYTES = {{48}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}};//0-9
    public static byte KEY_STAR = 42;
    public static byte KEY_HASH = 35;

    public static int mapKeyCode(int keyCode) {
        if (keyCode == KEY_1) {
            return 1;
        } else if (keyCode == KEY_6) {
            return 6;
        } else if (keyCode == KEY_2) {
            return 2;
        } else if (keyCode == KEY_5) {
            return 5;
        } else if (keyCode == KEY_8) {
            return 8;
        } else if (keyCode == KEY_SOFT_RIGHT) {
            // On the listed models the soft keys are swapped, so keyCode -7 returns -6, and the
            // next branch does the reverse.
            if (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("K1") || GlobalSettings.model.equals("E398") || GlobalSettings.model.equals("V8") || GlobalSettings.model.equals("E2")) {
                return KEY_SOFT_LEFT;
            } else {
                return KEY_SOFT_RIGHT;
            }
        } else if (keyCode == KEY_SOFT_LEFT) {
            if (GlobalSettings.model.equals("L6") || GlobalSettings.model.equals("L7") || GlobalSettings.model.equals("K1") || GlobalSettings.model.equals("E398") || GlobalSettings.model.equals("V8") || GlobalSettings.model.equals("E2")) {
                return KEY_SOFT_RIGHT;
            } else {
                return KEY_SOFT_LEFT;
            }
        } else if (keyCode == KEY_STAR) {
            return 42;
        } else if (keyCode == KEY_HASH) {
            return 35;
        } else {
            // An example of the lookup: keyCode 50 ('2') matches row 2 and returns 1, the same
            // result as KEY_1. Keycode 51 ('3') returns 51 unchanged.
            for (int row = 0; row < DIGIT_BYTES.length; row++) {
                for (int col = 0; col < DIGIT_BYTES[row].length; col++) {
                    if (DIGIT_BYTES[row][col] == keyCode) {
                        if (row == 0) {
                            return 48;
                        } else if (row == 1) {
                            return 49;
                        } else if (row == 2) {
                            return 1;
                        } else if (row == 3) {
                            return 51;
                        } else if (row == 4) {
                            return 2;
                        } else if (row == 5) {
                            return 8;
                        } else if (row == 6) {
                            return 5;
                        } else if (row == 7) {
                            return 55;
                        } else if (row == 8) {
                            return 6;
                        } else if (row == 9) {
                            return 57;
                        }
                    }
                }
            }
        }
        // Codes outside every table, such as 0 or -8, end here.
        return 0;
    }

}
