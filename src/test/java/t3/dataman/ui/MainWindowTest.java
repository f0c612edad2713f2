/*
 * Tests the main window's start tabs, Help menu and session restoration against the real settings
 * and session files in the settings home. It also provides the waitFor and newUser helpers shared
 * by the start page tests. Each test disposes leftover shells and deletes both files first, so it
 * starts as a new user. Tests poll the embedded browsers with waitFor until asynchronous page
 * loads finish.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lombok.val;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.dataman.startpage.WhatsNewPage;
import t3.utils.AppContext;
import t3.utils.Version;
import t3.utils.settings.Settings;

public class MainWindowTest {
    static final Display display = Display.getDefault();

    /** Runs the event loop until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        val end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // When no event is pending, a 20 ms no-op timer makes sure sleep wakes again, so the
            // condition and the deadline are rechecked even if nothing else happens.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    @BeforeEach
    void reset() throws IOException {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        newUser();
    }

    /** Starts as a new user: no settings file, no saved session. */
    public static void newUser() throws IOException {
        Files.deleteIfExists(Settings.getHome().resolve("settings.properties"));
        Files.deleteIfExists(Settings.getHome().resolve("session.json"));
        // Reloading drops values still held from the deleted file.
        Settings.reload();
    }

    static List<String> titles(MainWindow window) {
        // Titles of the window's tabs in folder order.
        return Arrays.stream(window.folder.getItems()).map(CTabItem::getText).toList();
    }

    /** Waits until the first tab's Quickstart page shows its edition and recent list. */
    static Browser loadedQuickstart(MainWindow window) {
        val browser = (Browser) ((Composite) window.folder.getItem(0).getControl()).getChildren()[0];
        // The script returns an empty string while the edition element is missing or the recent
        // list has no text. The wait therefore ends only when both are filled and the edition
        // matches the active licence.
        waitFor(() -> AppContext.getActiveLicense().getEdition().toString().equals(browser.evaluate("var e = document.getElementById('edition'); return e && document.getElementById('recent').textContent ? e.textContent : ''")));
        return browser;
    }

    @Test
    void newUserGetsBothStartTabsClosingSavesAndSecondStartHasNoWhatsNew() throws IOException {
        val window = new MainWindow(display);
        assertEquals(List.of("Quickstart", "What's New"), titles(window));
        loadedQuickstart(window);
        // Waits until the window has recorded the last-used version before the file is deleted.
        waitFor(() -> Settings.getInstance().getLastUsedVersion() != null);

        val file = Settings.getHome().resolve("settings.properties");
        // Deleting the file first proves that closing the shell writes it anew with the current
        // version.
        Files.delete(file);
        window.shell.close();
        assertTrue(Files.readString(file).contains("lastUsedVersion=" + AppContext.getVersion()));

        // After the reload, the stored version equals the running one, so the second window opens
        // only Quickstart.
        Settings.reload();
        val second = new MainWindow(display);
        assertEquals(List.of("Quickstart"), titles(second));
        second.shell.close();
    }

    @Test
    void helpWhatsNewSelectsTheOpenTabOrOpensItAndSelectingATabRefreshesIt() {
        val window = new MainWindow(display);
        // The What's New item is taken by position: the first item of the menu bar's first menu.
        val whatsNew = window.shell.getMenuBar().getItem(0).getMenu().getItem(0);
        // With both tabs already open, the item only selects What's New and adds no tab.
        whatsNew.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("Quickstart", "What's New"), titles(window));
        assertEquals("What's New", window.folder.getSelection().getText());

        // After that tab is closed, the item opens it again as the second tab.
        window.folder.getSelection().dispose();
        whatsNew.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("Quickstart", "What's New"), titles(window));

        val quickstart = loadedQuickstart(window);
        // Marks the recent list stale, then fakes a selection of the Quickstart tab. The wait
        // passes once the refresh has replaced the text.
        quickstart.execute("$('#recent').text('stale')");
        val select = new Event();
        select.item = window.folder.getItem(0);
        window.folder.notifyListeners(SWT.Selection, select);
        waitFor(() -> !"stale".equals(quickstart.evaluate("return $('#recent').text()")));
        window.shell.close();
    }

    @Test
    void sessionRestoreBringsBackTabsOfTheSavedVersionOnlyWhenOn() throws IOException {
        Settings.getInstance().setSessionRestoreEnabled(true);
        // Closing a window while restoration is on saves the session for the next start.
        new MainWindow(display).shell.close();

        Settings.reload();
        val restored = new MainWindow(display);
        assertEquals(List.of("Quickstart", "What's New"), titles(restored));
        assertInstanceOf(WhatsNewPage.class, restored.folder.getItem(1).getControl());
        val browser = loadedQuickstart(restored);
        browser.execute("$('#recent').text('stale')");
        // Clearing recent connections through the app controller must also update the restored
        // page. This shows as the list text changing from stale to the empty message.
        restored.getAppController().clearRecentConnections();
        waitFor(() -> "No recent connections".equals(browser.evaluate("return $('#recent').text()")));
        restored.shell.close();

        val session = Settings.getHome().resolve("session.json");
        // Changes the saved What's New tab's version from 1 to 0, so that tab is not restored and
        // only Quickstart opens.
        Files.writeString(session, Files.readString(session).replace("\"WhatsNewTab\", \"version\": 1", "\"WhatsNewTab\", \"version\": 0"));
        val skipped = new MainWindow(display);
        assertEquals(List.of("Quickstart"), titles(skipped));
        skipped.shell.close();

        // With restoration and the Quickstart tab both off and a last-used version stored, only
        // What's New opens.
        Settings.getInstance().setSessionRestoreEnabled(false);
        Settings.getInstance().setShowQuickstartTab(false);
        Settings.getInstance().setLastUsedVersion(Version.parse("2020.1.0"));
        val off = new MainWindow(display);
        assertEquals(List.of("What's New"), titles(off));
        off.shell.close();
    }
}
