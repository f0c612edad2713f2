package t3.utils.gui.theming;

/**
 * The themes the user can choose, with the value the Quickstart page uses for each.
 */
public enum ThemeOption {
    NATIVE("native"), DARK("dark");

    /**
     * Settings also stores this string under "theme", so changing it makes getTheme throw for
     * settings saved earlier.
     */
    private final String quickstartString;

    ThemeOption(String quickstartString) {
        this.quickstartString = quickstartString;
    }

    public String getQuickstartString() {
        return quickstartString;
    }

    /**
     * Exact, case-sensitive match; null or an unknown value such as "Dark" throws.
     */
    public static ThemeOption fromQuickstartString(String value) {
        for (ThemeOption option : values()) {
            if (option.quickstartString.equals(value)) {
                return option;
            }
        }
        throw new IllegalArgumentException("Unknown theme: " + value);
    }
}
