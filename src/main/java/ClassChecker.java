/**
 * Reports platform support, which isSupported always answers true, and privately checks by
 * reflection whether any class name listed in GlobalSettings.crack can be loaded.
 */
public final class ClassChecker {

    public static boolean isSupported() {
        return true;
    }

    // True when none of the listed class names can be loaded.
    private static boolean allClassesMissing() {
        boolean found = false;
        // A null GlobalSettings.crack skips the loop, so the method then returns true.
        for (int index = 0; GlobalSettings.crack != null && index < GlobalSettings.crack.length; ++index) {
            try {
                // Entries equal to "XMessage" or "XConnection" are never loaded, yet they throw
                // nothing, so either one alone sets found.
                Class cls = GlobalSettings.crack[index].equals("XMessage") ? null : (GlobalSettings.crack[index].equals("XConnection") ? null : Class.forName(GlobalSettings.crack[index]));
                found = true;
                break;
            } catch (ClassNotFoundException e) {
            }
        }
        return !found;
    }
}
