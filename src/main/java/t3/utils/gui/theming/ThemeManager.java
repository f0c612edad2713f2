package t3.utils.gui.theming;

import t3.utils.settings.Settings;

/**
 * The theme chosen in the settings.
 */
public enum ThemeManager {
    INSTANCE;

    public boolean isDarkTheme() {
        // Read from Settings on each call, so a theme change shows on the next call.
        return Settings.getInstance().getTheme() == ThemeOption.DARK;
    }

    /** Dark widgets paint their own background. */
    public boolean usesCustomBackground() {
        return isDarkTheme();
    }

    /** CSS for web pages in the current theme. */
    public String getStylesheet() {
        // The two rules differ only in their colours: background and text for body, text colour
        // for links.
        return isDarkTheme()
                ? "body{background:#2b2b2b;color:#dddddd}a{color:#6cb6ff}"
                : "body{background:#ffffff;color:#222222}a{color:#0645ad}";
    }
}
