package t3.utils;

/**
 * Platform checks for widget styling; same answers as OsUtils.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isMac() {
        return OsUtils.isMac();
    }
}
