package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Named colours of the dark theme.
 */
public final class Theme {
    /**
     * Only the dark theme has entries, so every key falls back in the native theme.
     */
    private static final Map<String, RGB> DARK = Map.of("quickstart-background", new RGB(43, 43, 43));

    private Theme() {
    }

    /** The dark theme's colour for the key, else the fallback. */
    public static Color getColor(String key, Color fallback) {
        RGB rgb = DARK.get(key);
        // Every call creates a new Color; an unknown key or the native theme returns the fallback.
        return rgb != null && ThemeManager.INSTANCE.isDarkTheme() ? new Color(rgb) : fallback;
    }
}
