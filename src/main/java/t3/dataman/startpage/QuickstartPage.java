/*
 * Hosts the quickstart tab as an embedded browser whose HTML comes from a bundled template, then
 * keeps it in step with the application by running generated JavaScript calls in it. Clicks come
 * back through the quickstart location listener into handleConnectAction, handleQuickOptions and
 * handleTasksAction, which act on the app or change and save settings. Data flows the other way
 * through the append and build methods, which write calls such as updateRecentConnection or
 * updateSubtitle into a StringBuilder. runScript then queues that script on the UI thread. Recent
 * connections are re-sent whenever the app's connection events fire, and refresh re-sends
 * connections and tasks.
 */
package t3.dataman.startpage;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.val;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.FreeLicense;
import t3.common.lic.License;
import t3.common.lic.StandardLicense;
import t3.common.lic.special.SpecialLicense;
import t3.common.lic.timed.TimedLicense;
import t3.common.lic.trial.TrialLicense;
import t3.dataman.mongodb.app.AppController;
import t3.dataman.ui.MainWindow;
import t3.tasks.RecurringSchedule;
import t3.tasks.TaskEntry;
import t3.tasks.TaskRegistry;
import t3.tasks.gui.TaskManager;
import t3.utils.AppContext;
import t3.utils.OsUtils;
import t3.utils.TextUtils;
import t3.utils.WebLink;
import t3.utils.analytics.Analytics;
import t3.utils.connman.ConnectionsChangedEvent;
import t3.utils.connman.RecentConnection;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.ThemeOption;
import t3.utils.session.TabContext;
import t3.utils.session.TabDescriptor;
import t3.utils.settings.Settings;
import t3.utils.text.Escapers;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public final class QuickstartPage extends AbstractWelcomeTab {
    private final Browser browser;
    private static final String TAB_TYPE = "WelcomeTabWeb";

    /**
     * Construction and initialize happen together here; both constructors are non-public, so
     * outside code gets a page only through this method or the restore path.
     */
    public static QuickstartPage create(Composite parent) {
        QuickstartPage page = new QuickstartPage(parent);
        page.initialize();

        return page;
    }

    private QuickstartPage(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().build());
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        // If the native browser can't be created, the half-built composite is disposed and the
        // SWTError rethrown, so no page without a browser is ever returned.
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError ex) {
            Logger.error(ex, "Failed to initialize the Browser");
            dispose();
            throw ex;
        }

        // With a custom background the browser stays hidden until runScript first evaluates a
        // script successfully.
        if (ThemeManager.INSTANCE.usesCustomBackground()) {
            browser.setVisible(false);
        }

        browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        browser.setJavascriptEnabled(true);

        browser.addMenuDetectListener(ev -> ev.doit = false);

        // Registered under the name executeOnLoad, the same text that runScript looks for in the
        // loaded page before evaluating anything.
        new QuickstartLoadFunction(this, browser, "executeOnLoad");

        browser.addLocationListener(new QuickstartLocationListener(this));

        // Each connection change is moved onto the UI thread and re-sends the recent-connection
        // list to the page.
        addSubscription(() -> MainWindow.getInstance().getAppController().getConnectionEvents().subscribe(this::onConnectionsChanged));
        // Loading last means the location listener and load function are already attached when the
        // content arrives.
        loadPage();
    }

    /**
     * The Browser Location Listener will attempt to open the string passed in as a URL in the system browser.
     */
    final void openLink(String link) {
        // Launch failures are only logged; the listener has already cancelled the navigation, so
        // in that case nothing opens.
        try {
            Program.launch(link);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    private void onConnectionsChanged(ConnectionsChangedEvent ev) {
        WidgetUtils.runOnUiThread(this, this::updateRecentConnections);
    }

    /**
     * Restore path used by QuickstartTabFactory.createTab; the parent composite is read from the
     * tab context's parent entry.
     */
    @SuppressWarnings("unused")
    QuickstartPage(QuickstartTabFactory factory, TabContext context) {
        this((Composite) context.get("parent"));
    }

    public AppController getApp() {
        return MainWindow.getInstance().getAppController();
    }

    private void loadPage() {
        try {
            // The template's {{STYLING}}, {{OS_STYLING}} and {{JQUERY}} placeholders receive the
            // theme stylesheet, the OS stylesheet and the bundled jQuery source, inlined into the
            // document text.
            val html = IOUtils.toString(QuickstartPage.class.getResource("/t3/dataman/quickstart/index.html"), StandardCharsets.UTF_8);
            Map<String, String> properties = new HashMap<>();
            properties.put("STYLING", ThemeManager.INSTANCE.getStylesheet());
            properties.put("OS_STYLING", loadOsStyling());
            properties.put("JQUERY", loadJquery());

            String templateContent = StringSubstitutor.replace(html, properties, "{{", "}}");
            // The browser may be disposed by now. Any read or substitution failure is logged, and
            // the browser is then left without content.
            if (!WidgetUtils.isDisposed(browser)) {
                browser.setText(templateContent);
            }
        } catch (Exception ex) {
            Logger.error(ex, "Unable to initialize quickstart page.");
        }
    }

    private String loadJquery() throws IOException {
        return IOUtils.toString(QuickstartPage.class.getResource("/t3/dataman/quickstart/scripts/jquery.js"), StandardCharsets.UTF_8);
    }


    /**
     * Only the dark theme gets an OS stylesheet: the Mac one on macOS and the default one
     * elsewhere. Other themes return an empty string, which blanks the {{OS_STYLING}} placeholder.
     */
    private String loadOsStyling() throws IOException {
        URL stylesheet;
        if (ThemeManager.INSTANCE.isDarkTheme()) {
            if (OsUtils.isMac()) {
                stylesheet = QuickstartPage.class.getResource("/t3/dataman/quickstart/styles/os-style-mac.css");
            } else {
                stylesheet = QuickstartPage.class.getResource("/t3/dataman/quickstart/styles/os-style-default.css");
            }
            return IOUtils.toString(stylesheet, StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * Returns at once and evaluates later on the UI thread, so it can be called from any thread.
     * The disposal checks before and inside the queued task skip work once the tab, display or
     * browser is gone.
     */
    final void runScript(final String script) {
        if (isDisposed()) {
            return;
        }
        final Display display = getDisplay();

        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            try {
                if (WidgetUtils.isDisposed(browser)) {
                    return;
                }
                // Evaluates only once the loaded text contains the executeOnLoad(); call; a script
                // sent before the template is set is dropped, not kept for later.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(script);
                    // The first successful evaluation reveals the browser that the constructor
                    // hid.
                    if (ThemeManager.INSTANCE.usesCustomBackground()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Throwable err) {
                // Any failure, including a script error raised by evaluate, goes to
                // handleBrowserError, which may open a dialog.
                handleBrowserError(err);
            }
        });
    }

    private void updateRecentConnections() {
        val jsScriptBuilder = new StringBuilder();
        appendRecentConnections(jsScriptBuilder);
        runScript(jsScriptBuilder.toString());
    }

    private void updateTasks() {
        val jsScriptBuilder = new StringBuilder();
        appendTasksText(jsScriptBuilder);
        runScript(jsScriptBuilder.toString());
    }

    /**
     * Produces updateRecentConnection([...]); with one object per connection. Description and date
     * are escaped first for JavaScript and then for HTML, since they sit inside single-quoted JS
     * strings.
     */
    private void appendRecentConnections(StringBuilder jsScriptBuilder) {
        Collection<RecentConnection> connections = getApp().getRecentConnections();

        val connectionsBuilder = new StringBuilder();
        connectionsBuilder.append("updateRecentConnection([");
        for (RecentConnection connection : connections) {
            String description = Escapers.JAVASCRIPT.escape(connection.getDescription());
            String createDate = Escapers.JAVASCRIPT.escape(connection.getDateText());

            description = StringEscapeUtils.escapeHtml4(description);
            createDate = StringEscapeUtils.escapeHtml4(createDate);

            Color color = connection.getSettings().getColor();
            String rgbTriplet;
            // A connection without a color is sent as the literal default; otherwise as
            // rgb(r,g,b), e.g. rgb(255,0,0).
            if (color == null) {
                rgbTriplet = "default";
            } else {
                rgbTriplet = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
            }

            connectionsBuilder.append(String.format("{guid:'%s', description:'%s', color: '%s', date: '%s'},", connection.getId().toString(), description, rgbTriplet, createDate));
        }
        // Each entry ends with a comma, so the last one is cut; with no connections the result is
        // updateRecentConnection([]);.
        if (!connections.isEmpty()) {
            // If not empty, remove the trailing comma.
            connectionsBuilder.setLength(connectionsBuilder.length() - 1);
        }
        connectionsBuilder.append("]);");
        jsScriptBuilder.append(connectionsBuilder);
    }

    /**
     * Writes the quick-options call for the first load, with the last argument true, from the
     * current settings.
     */
    final void appendQuickOptions(StringBuilder jsScriptBuilder) {
        jsScriptBuilder.append(buildQuickOptionsScript(Settings.getInstance().isShowQuickstartTab(), Settings.getInstance().isShowWhatsNewTab(), Settings.getInstance().getTheme().getQuickstartString(), Settings.getInstance().isShowConnectionManager(), Settings.getInstance().isSessionRestoreEnabled(), true));
    }

    /**
     * Options are written in a fixed order: quickstarttab, whatsnewtab, staterestoration, theme,
     * connectionmanager. Booleans are written bare, and the theme's quickstart string is the only
     * value wrapped in double quotes. firstLoad becomes the second argument, e.g. ...}], false);.
     */
    private String buildQuickOptionsScript(boolean showQuickstartTab, boolean showWhatsNewTab, String selectedTheme, boolean connectionManagerTabShown, boolean sessionRestoreOption, boolean firstLoad) {
        val quickOptionsBuilder = new StringBuilder("quickOptionsInit([");
        quickOptionsBuilder.append("{optionID:'quickstarttab',value:").append(showQuickstartTab).append("},");
        quickOptionsBuilder.append("{optionID:'whatsnewtab',value:").append(showWhatsNewTab).append("},");
        quickOptionsBuilder.append("{optionID:'staterestoration',value:").append(sessionRestoreOption).append("},");
        quickOptionsBuilder.append("{optionID:'theme',value:").append("\"" + selectedTheme + "\"").append("},");
        quickOptionsBuilder.append("{optionID:'connectionmanager',value:").append(connectionManagerTabShown).append("}");
        quickOptionsBuilder.append("], ").append(firstLoad).append(");");

        return quickOptionsBuilder.toString();
    }

    /**
     * Same options as appendQuickOptions, but sent immediately with firstLoad false.
     */
    public void refreshQuickOptions() {
        runScript(buildQuickOptionsScript(Settings.getInstance().isShowQuickstartTab(), Settings.getInstance().isShowWhatsNewTab(), Settings.getInstance().getTheme().getQuickstartString(), Settings.getInstance().isShowConnectionManager(), Settings.getInstance().isSessionRestoreEnabled(), false));
    }

    final void appendEdition(StringBuilder jsScriptBuilder) {
        val editionScript = "updateEdition('" + AppContext.getActiveLicense().getEdition().toString() + "');";
        jsScriptBuilder.append(editionScript);
    }

    /**
     * The toggle script is added only while session restore is enabled.
     */
    final void appendStartupToggle(StringBuilder jsScriptBuilder) {
        val sessionRestoreEnabled = Settings.getInstance().isSessionRestoreEnabled();
        if (sessionRestoreEnabled) {
            jsScriptBuilder.append("showHideQuickstartOnStartup();");
        }
    }

    /**
     * Builds updateTasksText('...') from the pluralized task count plus " set", then "." when none
     * recur, ", of which 1 is recurring." for one, or ", of which N are recurring." otherwise. A
     * task counts as recurring when its schedule is a RecurringSchedule.
     */
    final void appendTasksText(StringBuilder jsScriptBuilder) {
        List<TaskEntry> tasks = TaskRegistry.getInstance().getTasks();
        int totalTasks = tasks.size();
        long recurringTasks = tasks.stream().filter(t -> t.getSchedule() instanceof RecurringSchedule).count();

        val summaryTextBuilder = new StringBuilder();
        summaryTextBuilder.append("updateTasksText('");
        StringBuilder taskCountBuilder = new StringBuilder();
        taskCountBuilder.append(TextUtils.pluralize(totalTasks, "task")).append(" set");
        if (recurringTasks == 0) {
            taskCountBuilder.append(".");
        } else if (recurringTasks == 1) {
            taskCountBuilder.append(", of which ").append(recurringTasks).append(" is recurring.");
        } else {
            taskCountBuilder.append(", of which ").append(recurringTasks).append(" are recurring.");
        }
        summaryTextBuilder.append(taskCountBuilder);

        summaryTextBuilder.append("');");
        jsScriptBuilder.append(summaryTextBuilder);
    }

    /**
     * Whole days from today to the expiry date: an expiry 10 days after today gives 10, expiry
     * today gives 0, and past dates go negative.
     */
    private int daysUntilExpiry(StandardLicense license) {
        return (int) (license.getExpiryDate().toEpochDay() - LocalDate.now().toEpochDay());
    }

    /**
     * Picks one subtitle and always appends updateSubtitle('...'), with an empty string when
     * nothing applies. The remaining days depend on the license kind. A trial reads the
     * TrialLicense count, so an active trial must be a TrialLicense. An expiring license reads a
     * TimedLicense or the StandardLicense expiry. Any other StandardLicense also records whether
     * it is a project license; other kinds log a warning and keep days at 0.
     */
    final void appendSubtitle(StringBuilder stringBuilder) {
        String subtitle = "";

        License activeLicense = AppContext.getActiveLicense();
        License registeredLicense = AppContext.getInstalledLicense();

        boolean isProjectLicense = false;
        int days = 0;

        final boolean isTrialLicense = activeLicense.isTrial();
        final boolean isTrialExpiring = activeLicense.isExpiring();

        if (isTrialLicense) {
            days = ((TrialLicense) activeLicense).getRemainingDays();
        } else if (isTrialExpiring) {
            if (activeLicense instanceof TimedLicense) {
                days = ((TimedLicense) activeLicense).getRemainingDays();
            } else if (activeLicense instanceof StandardLicense) {
                days = daysUntilExpiry((StandardLicense) activeLicense);
            }
        } else {
            if (activeLicense instanceof StandardLicense) {
                StandardLicense standardLicense = (StandardLicense) activeLicense;

                isProjectLicense = standardLicense.isProjectLicense();
                days = daysUntilExpiry(standardLicense);
            } else {
                Logger.warn("Cannot find license type to compute remaining days " + activeLicense.getName());
            }
        }

        // The first run always gets the knowledge-base line; after that a message appears only at
        // 30 days or fewer, so 31 days leaves the subtitle empty.
        if (Settings.getInstance().isFirstRun()) {
            subtitle = "Get started with the tool using our detailed <a href=\"https://vendor.example/knowledge-base/articles/getting-started/?utm_medium=quickstarttab&utm_campaign=inapp\">Knowledge Base.</a>";
        } else if (days <= 30) {
            // Trials separate an installed free license, which gets a buy link, from any other
            // installed license, which the text says the trial reverts to.
            if (isTrialLicense) {
                if (registeredLicense instanceof FreeLicense) {
                    subtitle = "Your trial is ending in " + days
                            + " days. Keep the features you need, to work faster and smarter. "
                            + WebLink.BUY.toAnchor("Get a license.");
                } else {
                    subtitle = "Your Enterprise trial is ending in " + days + " days. Your installed license will revert to "
                            + registeredLicense.getEdition().toString()
                            + " features after this point.";
                }

            } else if (isTrialExpiring) {
                subtitle = "Your license will expire in " + days + " days. ";
            } else if (isProjectLicense) {
                final WebLink linkTemplate;
                if (registeredLicense instanceof SpecialLicense) {
                    linkTemplate = WebLink.SPECIAL_LICENSE_STORE;
                } else {
                    linkTemplate = WebLink.BUY;
                }

                subtitle = "Your Project license expires in " + days + " days - " + linkTemplate.toAnchor("get a year of DataDesk") + " to keep working faster.";
            } else {
                // Renewal links are tried in order: special license, then top, upper and mid
                // edition, each followed by the discount text. Any other edition gets the plain
                // renew link and no discount sentence.
                String subStart = "Your license expires in " + days + " days. ";
                String subMain = "Renew your license";

                // Escape for html
                String subEnd = StringEscapeUtils.escapeHtml4(" and get a 20% discount.");

                if (registeredLicense instanceof SpecialLicense) {
                    subtitle = subStart + WebLink.SPECIAL_LICENSE_STORE.toAnchor(subMain) + subEnd;
                } else if (activeLicense.isTopEdition()) {
                    subtitle = subStart + WebLink.RENEW_TOP_EDITION.toAnchor(subMain) + subEnd;
                } else if (activeLicense.isUpperEdition()) {
                    subtitle = subStart + WebLink.RENEW_UPPER_EDITION.toAnchor(subMain) + subEnd;
                } else if (activeLicense.isMidEdition()) {
                    subtitle = subStart + WebLink.RENEW_MID_EDITION.toAnchor(subMain) + subEnd;
                } else {
                    subtitle = subStart + WebLink.RENEW.toAnchor(subMain);
                }
            }
        }
        stringBuilder.append("updateSubtitle('" + subtitle + "');");
    }

    /**
     * Logs the failure and offers to turn the quickstart page off; a yes stores and saves that
     * setting at once, while the current tab stays open.
     */
    private void handleBrowserError(Throwable err) {
        Logger.error(err, "interaction with the browser component has failed.");
        boolean answer = MessageDialog.openQuestion(getShell(), "Quickstart Page Error",
                "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, you may wish to disable the Quickstart Page by deselecting the 'Show 'Quickstart' page when DataDesk starts' option in the 'Online' tab in Preferences.\n\nWould you like to disable the 'Show Quickstart' page when DataDesk starts' option now?");
        if (answer) {
            Settings.getInstance().setQuickstartPageEnabled(false);
            Settings.getInstance().save();
        }
    }

    final void handleConnectAction(String action) {
        switch (action) {
            case "new":
                getApp().openNewConnection();
                break;
            case "manager":
                getApp().openConnectionManager();
                break;
            case "clear":
                getApp().clearRecentConnections();
                updateRecentConnections();
                break;
            default:
                try {
                    Analytics.INSTANCE.logOpenedConnectionFromQuickstartPage();
                    getApp().connect(UUID.fromString(action));
                } catch (IllegalArgumentException e) {
                    Logger.error(e, "Failed to parse the connection target.");
                }
        }
    }

    /**
     * The option arrives as name?...=value. The part before '?' is the name, and the text after
     * the last '=' in the rest is the value, e.g. quickstarttab?value=true turns the quickstart
     * tab setting on. Boolean.parseBoolean makes anything but true, in any case, false. Unknown
     * names change nothing, and settings are saved in every case.
     */
    final void handleQuickOptions(final String option) {
        val keyValue = option.split("\\?");
        final String name = keyValue[0];
        boolean booleanOptionValue = false;
        if (name.equals("theme")) {
            val stringOptionValue = keyValue[1].substring(keyValue[1].lastIndexOf("=") + 1);
            Settings.getInstance().setTheme(ThemeOption.fromQuickstartString(stringOptionValue));
        } else {
            booleanOptionValue = Boolean.parseBoolean(keyValue[1].substring(keyValue[1].lastIndexOf("=") + 1));
            switch (name) {
                case "quickstarttab":
                    Settings.getInstance().setShowQuickstartTab(booleanOptionValue);
                    break;
                case "connectionmanager":
                    Settings.getInstance().setShowConnectionManager(booleanOptionValue);
                    break;
                case "newiconset":
                    break;
                case "staterestoration":
                    // Turning session restore on first shows the experimental-feature notice;
                    // turning it off is silent.
                    if (booleanOptionValue) {
                        MessageDialog.openInformation(getShell(), "Please send feedback", "Session Restore is currently an experimental feature and may lead to some unexpected behavior. We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels.");
                    }
                    Settings.getInstance().setSessionRestoreEnabled(booleanOptionValue);
                    break;

                case "whatsnewtab":
                    Settings.getInstance().setShowWhatsNewTab(booleanOptionValue);
                    break;
            }
        }
        Settings.getInstance().save();

    }

    /**
     * Only new does anything; manager and unknown actions are ignored.
     */
    final void handleTasksAction(String action) {
        TaskManager taskManager = MainWindow.getInstance().getTaskManager();

        switch (action) {
            case "new":
                taskManager.createTask();
                break;
            case "manager":
            default:
                break;
        }
    }

    /**
     * Re-sends recent connections and the task summary as two separately queued scripts.
     */
    @Override
    public void refresh() {
        updateRecentConnections();
        updateTasks();
    }


    /**
     * Passes focus on to the browser while it exists and reports success regardless.
     */
    @Override
    public boolean setFocus() {
        super.setFocus();

        if (!WidgetUtils.isDisposed(browser)) {
            browser.setFocus();
        }

        return true;
    }

    public QuickstartTabFactory createFactory() {
        return new QuickstartTabFactory();
    }

    /**
     * The descriptor saved for session restore is a fresh QuickstartTabFactory built with no
     * arguments.
     */
    @Override
    public TabDescriptor newDescriptor() {
        return createFactory();
    }

}
