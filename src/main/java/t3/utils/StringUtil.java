package t3.utils;

import org.apache.commons.lang3.StringUtils;

/** Small text helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The text with \n line ends; null gives "". */
    public static String sanitize(String text) {
        return text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** True when null, empty or blank. */
    public static boolean isEmptyText(String text) {
        return StringUtils.isBlank(text);
    }
}
