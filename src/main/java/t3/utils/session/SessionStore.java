/*
 * Persists the tabs of a folder as JSON in the settings home folder and rebuilds them. save asks
 * each tab's TabContent for a TabDescriptor and records its class name, type, version, title and
 * arguments; restore creates each descriptor by reflection from that class name, lets it rebuild
 * the content, initializes it and wraps it in a new Tab.
 */
package t3.utils.session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import lombok.val;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.pmw.tinylog.Logger;

import t3.utils.settings.Settings;
import t3.utils.widgets.tabs.Tab;
import t3.utils.widgets.tabs.TabContent;

/** Saves the open tabs of a folder to session.json and brings them back. */
public final class SessionStore {
    private SessionStore() {
    }

    private static Path file() {
        return Settings.getHome().resolve("session.json");
    }

    public static void save(CTabFolder folder) {
        val tabs = new ArrayList<Document>();
        for (CTabItem item : folder.getItems()) {
            // Every tab control in the folder is cast to TabContent, so each must be one.
            val descriptor = ((TabContent) item.getControl()).newDescriptor();
            tabs.add(new Document("class", descriptor.getClass().getName()).append("type", descriptor.getType())
                    .append("version", descriptor.getVersion()).append("title", item.getText())
                    .append("args", new Document(descriptor.getArgs())));
        }
        try {
            // A write failure is logged, not thrown.
            Files.writeString(file(), new Document("tabs", tabs).toJson());
        } catch (Exception e) {
            Logger.error(e, "Failed to save the session");
        }
    }

    /** Restores the saved tabs into the folder; false when no session was saved. */
    public static boolean restore(CTabFolder folder) {
        if (!Files.exists(file())) {
            return false;
        }
        try {
            for (Document tab : Document.parse(Files.readString(file())).getList("tabs", Document.class)) {
                // The descriptor class needs a public constructor taking a Map, which receives the
                // saved arguments.
                val descriptor = (TabDescriptor) Class.forName(tab.getString("class")).getConstructor(Map.class).newInstance(tab.get("args", Document.class));
                // A tab saved by a descriptor of another version is skipped while the rest still
                // restore.
                if (descriptor.getVersion() != tab.getInteger("version")) {
                    Logger.info("Skipping saved tab {0} of another version", tab.getString("type"));
                    continue;
                }
                val content = (TabContent) descriptor.restore(new TabContext(folder));
                // initialize runs before the Tab is created around the content.
                content.initialize();
                new Tab(folder, content, tab.getString("title"));
            }
        } catch (Exception e) {
            // Any failure stops the remaining tabs and is logged; restore still returns true
            // because a session file existed.
            Logger.error(e, "Failed to restore the session");
        }
        return true;
    }
}
