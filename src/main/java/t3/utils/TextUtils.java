package t3.utils;

/**
 * Small text helpers.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /** The count and the word, with an s unless the count is 1: "1 task", "2 tasks". */
    public static String pluralize(int count, String word) {
        return count + " " + word + (count == 1 ? "" : "s");
    }
}
