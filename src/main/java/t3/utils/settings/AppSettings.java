package t3.utils.settings;

/**
 * Editor settings, kept in the same file as {@link Settings}.
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public int getIndentSize() {
        // Read on each call; a stored value that is not a number throws NumberFormatException.
        return Integer.parseInt(Settings.getInstance().get("indentSize", "4"));
    }
}
