package t3.utils;

import org.apache.commons.lang3.SystemUtils;

/**
 * Tells which operating system the program runs on.
 */
public final class OsUtils {
    private OsUtils() {
    }

    public static boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    public static boolean isMac() {
        return SystemUtils.IS_OS_MAC;
    }
}
