/*
 * Loads settings.properties from the home folder into one Properties object and exposes typed
 * getters and setters over it; changes stay in memory until save writes the whole set back.
 * getInstance creates the singleton lazily, reload discards it so the next call reads the file
 * again, and AppSettings reads its own keys through the package-private get.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.Version;
import t3.utils.gui.theming.ThemeOption;

/**
 * The user's settings, kept in settings.properties in the home folder.
 */
public final class Settings {
    private static Settings instance;

    private final Path file = getHome().resolve("settings.properties");
    private final Properties props = new Properties();
    /**
     * Field initializers run in order, so file is set before this check and before the constructor
     * body; a missing file marks the first run and leaves the properties empty, so every getter
     * returns its fallback.
     */
    private final boolean firstRun = !Files.exists(file);

    private Settings() {
        if (!firstRun) {
            try (Reader in = Files.newBufferedReader(file)) {
                props.load(in);
            } catch (IOException e) {
                // A read failure is logged and the settings start empty.
                Logger.error(e, "Cannot read {}", file);
            }
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /** Drops the settings in memory; the next getInstance reads the file (and home folder) again. */
    public static synchronized void reload() {
        instance = null;
    }

    /** The folder named by the system property datadesk.home (default ~/.datadesk), created on demand. */
    public static Path getHome() {
        // Runs on every call, re-reading the property and creating the folder if absent, so
        // changing datadesk.home before reload points the next instance elsewhere.
        Path home = Paths.get(System.getProperty("datadesk.home", System.getProperty("user.home") + "/.datadesk"));
        try {
            return Files.createDirectories(home);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public synchronized void save() {
        try (Writer out = Files.newBufferedWriter(file)) {
            // Rewrites the whole file with every property held, including keys this class has no
            // accessor for.
            props.store(out, "DataDesk settings");
        } catch (IOException e) {
            Logger.error(e, "Cannot write {}", file);
        }
    }

    String get(String key, String fallback) {
        return props.getProperty(key, fallback);
    }

    private boolean getFlag(String key, boolean fallback) {
        // Any stored text other than true, in any letter case, reads as false.
        return Boolean.parseBoolean(get(key, String.valueOf(fallback)));
    }

    private void set(String key, Object value) {
        props.setProperty(key, String.valueOf(value));
    }

    public boolean isShowQuickstartTab() {
        return getFlag("showQuickstartTab", true);
    }

    public void setShowQuickstartTab(boolean value) {
        set("showQuickstartTab", value);
    }

    public void setQuickstartPageEnabled(boolean value) {
        // Writes the same key as setShowQuickstartTab.
        setShowQuickstartTab(value);
    }

    public boolean isShowWhatsNewTab() {
        return getFlag("showWhatsNewTab", true);
    }

    public void setShowWhatsNewTab(boolean value) {
        set("showWhatsNewTab", value);
    }

    public boolean isShowConnectionManager() {
        return getFlag("showConnectionManager", false);
    }

    public void setShowConnectionManager(boolean value) {
        set("showConnectionManager", value);
    }

    public boolean isSessionRestoreEnabled() {
        return getFlag("sessionRestore", false);
    }

    public void setSessionRestoreEnabled(boolean value) {
        set("sessionRestore", value);
    }

    public ThemeOption getTheme() {
        // Throws IllegalArgumentException when the stored theme is none of the ThemeOption
        // strings.
        return ThemeOption.fromQuickstartString(get("theme", ThemeOption.NATIVE.getQuickstartString()));
    }

    public void setTheme(ThemeOption theme) {
        set("theme", theme.getQuickstartString());
    }

    /** The version that last showed the What's New page, or null. */
    public Version getLastUsedVersion() {
        String text = get("lastUsedVersion", null);
        return text == null ? null : Version.parse(text);
    }

    public void setLastUsedVersion(Version version) {
        set("lastUsedVersion", version);
    }
}
