package t3.utils.text;

import org.apache.commons.text.StringEscapeUtils;

/** Text escapers by target language. */
public enum Escapers {
    JAVASCRIPT;

    public String escape(String text) {
        // Escapes quotes, backslashes, slashes and control characters for use in a JavaScript
        // string.
        return StringEscapeUtils.escapeEcmaScript(text);
    }
}
