package t3.utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/** Text for display and JavaScript string escapes. */
public class TextHelper {

    /** One line: trimmed, every run of whitespace folded into one space. */
    public static String toDisplayText(String text) {
        return StringUtils.normalizeSpace(text);
    }

    /** Resolves JavaScript escapes such as \n, \' and \u0041. */
    public static String unescape(String text) {
        return StringEscapeUtils.unescapeEcmaScript(text);
    }
}
