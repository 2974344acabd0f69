/**
 * Stand-in for the SMS billing sender. No billing service can be reached here, so a message is
 * never paid for: every send answers unpaid after the send thread has run, and SmsScreen shows its
 * failure text.
 */
public final class SmsSender2 implements Runnable {
    public static boolean busy;
    public static int command;
    public static String[] commandArgs;
    public static String defaultTarget;
    private static boolean paid;

    /**
     * busy stays set until the answer, so a second request for the same purchase is ignored.
     */
    public void send(int type) {
        busy = true;
        new Thread(this).start();
    }

    public void run() {
        int type = command;
        busy = false;
        SmsScreen.onSmsResult(type, paid);
    }
}
