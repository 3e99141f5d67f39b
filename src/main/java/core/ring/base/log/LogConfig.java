package core.ring.base.log;

/**
 * The app's log mode. A release build logs quietly; the hidden debug switches (five taps on the
 * About page's name, the search command *#06#debug) turn releaseMode off together with
 * AppLogger.debugEnabled, which lets the debug lines through.
 */
public class LogConfig {
    /** True in normal use; false once a debug switch was used. */
    public static boolean releaseMode = true;

    private LogConfig() {
    }
}
