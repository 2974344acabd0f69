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
    private int type;

    /**
     * busy stays set until the answer, so a second request for the same purchase is ignored.
     */
    public void send(int type) {
        this.type = type;
        busy = true;
        new Thread(this).start();
    }

    /**
     * The answer comes after a moment, as a network's would: the screen shows "sending" until
     * then, and the second dispatch of the same purchase (SmsScreen.showBuyResult) finds busy set.
     */
    public void run() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
        }
        busy = false;
        SmsScreen.onSmsResult(type, paid);
    }
}
