/*
 * Integration tests that open a real main window as a new user with one saved connection and drive
 * its Quickstart page. The embedded browser is queried through jQuery expressions. Dialogs raised
 * by page actions are answered by a timer that fills and submits them. Results are read back from
 * the page, the settings and the connections file. All tests share one window, page and answer
 * queue built once, and the order annotation runs the opening check first, before other tests
 * change connections, settings, tasks and licences.
 */
package t3.dataman.startpage;

import static org.junit.jupiter.api.Assertions.*;
import static t3.common.lic.Edition.*;
import static t3.dataman.ui.MainWindowTest.waitFor;
import static t3.utils.WebLink.*;

import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;

import t3.common.lic.*;
import t3.common.lic.special.SpecialLicense;
import t3.common.lic.timed.TimedLicense;
import t3.common.lic.trial.TrialLicense;
import t3.dataman.ui.MainWindow;
import t3.dataman.ui.MainWindowTest;
import t3.tasks.*;
import t3.utils.TestLicenses;
import t3.utils.settings.Settings;

/** Drives the Quickstart page of a real MainWindow. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuickstartPageTest {
    static final Path home = Settings.getHome();
    static final Display display = Display.getDefault();
    static Shell shell;
    static QuickstartPage page;
    static Browser browser;
    /**
     * Answers queued by answer, removed one per dialog by reply.
     */
    static final List<String> answers = new LinkedList<>();
    /**
     * Set by reply when the last answered dialog's default button was disabled after filling, in
     * which case the dialog was closed instead of confirmed.
     */
    static boolean refused;

    @BeforeAll
    static void start() throws Exception {
        MainWindowTest.newUser();
        String id = UUID.randomUUID().toString();
        // Writes one saved connection and a matching recent entry before the window starts, so the
        // page lists exactly one connection. The name mixes an apostrophe and markup characters to
        // check they show as plain text, and the colour is later read back as the entry's border.
        Files.writeString(home.resolve("connections.json"), "{connections: [{id: '" + id + "', name: \"O'Neil <b>\", connectionString: 'mongodb://h', color: [1, 2, 3]}],"
                + " recent: [{id: '" + id + "', time: {$date: '2026-01-02T12:00:00Z'}}]}");
        // Disposes leftover shells so the new window is the only shell and index 0 finds it.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        new MainWindow(display);
        shell = display.getShells()[0];
        // The page is the control of the first tab in the window's tab folder, and the browser is
        // its first child.
        page = (QuickstartPage) ((CTabFolder) shell.getChildren()[0]).getItem(0).getControl();
        browser = (Browser) page.getChildren()[0];
        // The page fills in asynchronously, so waiting for its one connection entry lets every
        // later test start from a loaded page.
        waitFor(() -> js("$('.conn').length").equals(1.0));
    }

    @AfterAll
    static void stop() {
        shell.dispose();
    }

    static Object js(String expression) {
        // Script errors become an empty string instead of an exception, which lets callers poll
        // with waitFor.
        return browser.evaluate("try { return " + expression + " } catch (e) { return '' }"); // '' while the page loads
    }

    static void waitForFirst(String name) {
        // Polls until the text of the first connection entry starts with the given name.
        waitFor(() -> js("$('.conn:first').text()").toString().startsWith(name));
    }

    /** Answers the next dialogs: a text or list index (OK if enabled, else cancel), or null for the default button. */
    static void answer(String... values) {
        answers.addAll(Arrays.asList(values));
        // Answers come from a timer because the page action opens its dialog and only returns once
        // the dialog is closed.
        display.timerExec(200, QuickstartPageTest::reply);
    }

    static void reply() {
        // Picks the first visible shell other than the main window. If none is open yet, the
        // answer stays queued and the timer below tries again.
        Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible()).findFirst().ifPresent(dialog -> {
            fill(dialog, answers.remove(0));
            // A disabled default button means the filled value was rejected, so the dialog is
            // closed and refused records that.
            refused = !dialog.getDefaultButton().isEnabled();
            if (refused) {
                dialog.close();
            } else {
                dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
            }
        });
        // Keeps polling every 200 ms until every queued answer has been used.
        if (!answers.isEmpty()) {
            display.timerExec(200, QuickstartPageTest::reply);
        }
    }

    /**
     * Recursively puts the value into every Text and selects the parsed index in every List, so
     * one answer reaches all inputs of a dialog. A non-numeric value for a List throws
     * NumberFormatException.
     */
    static void fill(Control control, String value) {
        if (control instanceof Text) {
            ((Text) control).setText(value);
        } else if (control instanceof org.eclipse.swt.widgets.List) {
            ((org.eclipse.swt.widgets.List) control).select(Integer.parseInt(value));
        } else if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> fill(c, value));
        }
    }

    @Test
    @Order(1)
    void openingFillsThePage() {
        String shown = (String) js("[$('#quickstarttab').prop('checked'), $('#whatsnewtab').prop('checked'), $('#staterestoration').prop('checked'),"
                + " $('#connectionmanager').prop('checked'), $('#theme').val(), $('#edition').text(), $('#tasks').text(), $('#subtitle').text(),"
                + " $('.conn').text(), $('.conn').css('border-left-color')].join('\\n')");
        // Expected, in order: both start tabs checked; state restoration and connection manager
        // unchecked; native theme; Free edition; no tasks; the default subtitle; the saved
        // connection with its recent time as a regex; and its colour as the border.
        assertLinesMatch(List.of("true", "true", "false", "false", "native", "Free", "0 tasks set.", "Get started with the tool using our detailed Knowledge Base.",
                "O'Neil <b>2026-01-02 \\d\\d:\\d\\d", "rgb(1, 2, 3)"), List.of(shown.split("\n")));
    }

    @Test
    void connections() throws Exception {
        // An empty value leaves the new-connection dialog's default button disabled, so the dialog
        // is cancelled and refused is set.
        answer("");
        page.handleConnectAction("new");
        assertTrue(refused);
        // Two queued answers go to two successive dialogs, each filling all text fields of its
        // dialog with one value.
        answer("Local", "mongodb://localhost");
        page.handleConnectAction("new");
        // After a successful connect, the main shell's title ends with the connection's name.
        assertEquals("DataDesk - Local", shell.getText());
        waitForFirst("Local");
        // Picks the first entry in the manager dialog's list; the wait below shows this is the
        // originally saved connection.
        answer("0");
        page.handleConnectAction("manager");
        waitForFirst("O'Neil");
        // Connects by id to the second recent connection, after which Local is listed first again.
        page.handleConnectAction(page.getApp().getRecentConnections().get(1).getId().toString());
        waitForFirst("Local");
        assertTrue(Files.readString(home.resolve("connections.json")).contains("mongodb://localhost"));
        page.handleConnectAction("clear");
        // Clearing empties the recent list shown on the page.
        waitFor(() -> js("$('.conn').length").equals(0.0));
    }

    @Test
    void quickOptionsAreStored() {
        // Turning staterestoration on raises a dialog, answered with its default button. The empty
        // queue afterwards shows the dialog did appear.
        answer((String) null);
        page.handleQuickOptions("staterestoration?value=true");
        assertTrue(answers.isEmpty());
        // These options raise no dialog. The extra x=1 parameter has no effect, and only value is
        // stored.
        for (String option : List.of("quickstarttab?x=1&value=false", "whatsnewtab?value=false", "connectionmanager?value=true", "theme?value=dark")) {
            page.handleQuickOptions(option);
        }
        // Reloading from disk shows the values were saved, not just held in memory.
        Settings.reload();
        StringBuilder script = new StringBuilder();
        page.appendQuickOptions(script);
        // Options come out in the page's own order, not the order they were set, with booleans
        // bare and the theme quoted.
        assertEquals("quickOptionsInit([{optionID:'quickstarttab',value:false},{optionID:'whatsnewtab',value:false},{optionID:'staterestoration',value:true},"
                + "{optionID:'theme',value:\"dark\"},{optionID:'connectionmanager',value:true}], true);", script.toString());
    }

    @Test
    void tasksAreCreatedAndCounted() {
        // The first dialog is filled with Backup and the second confirmed with its default button,
        // and the resulting task counts as recurring.
        answer("Backup", null);
        page.handleTasksAction("new");
        page.refresh();
        waitFor(() -> js("$('#tasks').text()").equals("1 task set, of which 1 is recurring."));
        StringBuilder script = new StringBuilder();
        // Tasks added straight to the registry are counted too, and a null schedule is not
        // recurring. The counts go from 2 with 1 recurring to 3 with 2 recurring, and the singular
        // or plural wording follows each number.
        TaskRegistry.getInstance().add(new TaskEntry("Once", null));
        page.appendTasksText(script);
        TaskRegistry.getInstance().add(new TaskEntry("Again", new RecurringSchedule()));
        page.appendTasksText(script);
        assertEquals("updateTasksText('2 tasks set, of which 1 is recurring.');updateTasksText('3 tasks set, of which 2 are recurring.');", script.toString());
    }

    @Test
    void atlasLinkIsKeptOutOfThePage() {
        boolean[] seen = new boolean[2];
        // Records whether the browser was asked to go to the MONGODB_ATLAS URL and whether that
        // navigation was allowed. The test expects the page to veto it.
        browser.addLocationListener(LocationListener.changingAdapter(e -> {
            seen[0] = e.location.equals(MONGODB_ATLAS.getUrl());
            seen[1] = e.doit;
        }));
        js("$('a[href=\"" + MONGODB_ATLAS.getUrl() + "\"]')[0].click()");
        waitFor(() -> seen[0]);
        assertFalse(seen[1]);
    }

    @Test
    void browserFailureCanTurnThePageOff() throws Exception {
        Settings.getInstance().setShowQuickstartTab(true);
        // A script that does not parse brings up the page's error dialog. Its default button turns
        // the Quickstart tab off, which is checked both in memory and in the settings file.
        answer((String) null);
        page.runScript("not javascript(");
        waitFor(() -> !Settings.getInstance().isShowQuickstartTab());
        assertTrue(Files.readString(home.resolve("settings.properties")).contains("showQuickstartTab=false"));
    }

    @Test
    void subtitleForEachLicence() {
        Settings.getInstance().save();
        Settings.reload();
        LocalDate soon = LocalDate.now().plusDays(10);
        License free = new FreeLicense(), pro = new StandardLicense("P", PRO, soon, false), trial = new TrialLicense(ENTERPRISE, soon);
        // Each case gives the active licence, the installed licence and the expected subtitle. A
        // free licence shows 0 days, and a trial's text depends on whether a paid licence is
        // installed underneath. Project and top-edition licences get their own link texts, and a
        // licence 31 days from expiry shows nothing.
        Object[][] cases = {
            {free, free, "Your license expires in 0 days. " + RENEW.toAnchor("Renew your license")},
            {trial, free, "Your trial is ending in 10 days. Keep the features you need, to work faster and smarter. " + BUY.toAnchor("Get a license.")},
            {trial, pro, "Your Enterprise trial is ending in 10 days. Your installed license will revert to Pro features after this point."},
            {new TimedLicense("T", PRO, soon), free, "Your license will expire in 10 days. "},
            {new StandardLicense("J", PRO, soon, true), new SpecialLicense("S", PRO, soon, true),
                "Your Project license expires in 10 days - " + SPECIAL_LICENSE_STORE.toAnchor("get a year of DataDesk") + " to keep working faster."},
            {new StandardLicense("E", ENTERPRISE, soon, false), free,
                "Your license expires in 10 days. " + RENEW_TOP_EDITION.toAnchor("Renew your license") + " and get a 20% discount."},
            {new StandardLicense("L", PRO, soon.plusDays(21), false), free, ""},
        };
        try {
            for (Object[] c : cases) {
                // Both licences are set through TestLicenses before the page builds its script.
                TestLicenses.use((License) c[0], (License) c[1]);
                StringBuilder script = new StringBuilder();
                page.appendSubtitle(script);
                assertEquals("updateSubtitle('" + c[2] + "');", script.toString());
            }
        } finally {
            // Restores free licences even when an assertion fails, so later tests see the default
            // edition.
            TestLicenses.use(free, free);
        }
    }
}
