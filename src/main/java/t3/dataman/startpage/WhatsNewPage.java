/*
 * Shows the What's New tab as an embedded browser filled from a bundled HTML template, with one
 * shared instance held in a static field. getInstance creates and initializes it lazily, the
 * restore constructor makes the new page the shared one, and a dispose listener clears it. When
 * the page calls executeOnLoad, WhatsNewLoadFunction asks isVersionBefore2020 whether to add the
 * OOBE slider and sends the script through runScript, which records the running version as the
 * last used one. The same check decides in loadPage whether the slider's stylesheet and script are
 * inlined.
 */
package t3.dataman.startpage;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.val;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.AppContext;
import t3.utils.gui.ImageUtils;
import t3.utils.gui.TabFolderProvider;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.session.TabContext;
import t3.utils.session.TabDescriptor;
import t3.utils.settings.Settings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.Tab;
import t3.utils.widgets.tabs.TabContent;

public class WhatsNewPage extends TabContent implements TabFolderProvider {

    private final Browser browser;
    private static WhatsNewPage instance;
    private static final String TAB_TYPE = "WhatsNewTab";

    /**
     * Returns the shared page, creating and initializing it only when none exists, so later calls
     * ignore their parent argument; an SWTError from browser creation reaches the caller.
     */
    public static WhatsNewPage getInstance(Composite parent) throws SWTError {
        if (instance == null) {
            instance = new WhatsNewPage(parent);
            instance.initialize();
        }

        return instance;
    }


    /**
     * Restore path: the parent comes from the tab context, and this page becomes the shared
     * instance even when another one already exists.
     */
    @SuppressWarnings("unused")
    WhatsNewPage(WhatsNewTabFactory factory, TabContext context) {
        this((Composite) context.get("parent"));
        instance = this;
    }

    /**
     * Null when no page is shared, e.g. before the first getInstance or after the shared page is
     * disposed.
     */
    public static Tab getCurrentInstanceTab() {
        if (instance == null) {
            return null;
        } else {
            return instance.getTab();
        }
    }

    private WhatsNewPage(Composite parent) throws SWTError {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().build());
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        // A browser that can't be created disposes the half-built tab and rethrows, so the static
        // field is never set to it.
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError ex) {
            Logger.error(ex, "Failed to initialize the Browser for What's New Page");
            dispose();
            throw ex;
        }

        // Hidden until runScript first evaluates a script.
        if (ThemeManager.INSTANCE.usesCustomBackground()) {
            browser.setVisible(false);
        }

        browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        browser.setJavascriptEnabled(true);

        // Closing the browser and clearing the singleton on dispose lets getInstance create a new
        // page next time; a page that a restored one replaced leaves the singleton alone.
        addDisposeListener(ev -> {
            browser.close();
            if (instance == this) {
                instance = null;
            }
        });

        browser.addMenuDetectListener(ev -> ev.doit = false);

        // Makes executeOnLoad callable from the page's JavaScript; runScript checks for the same
        // name in the loaded text.
        new WhatsNewLoadFunction (this, browser, "executeOnLoad");

        browser.addLocationListener(new WhatsNewLocationListener(this));

        // Loading comes after the load function and location listener are attached.
        loadPage();
    }

    /**
     * With no recorded version this returns false, so the OOBE slider is included. Otherwise it is
     * true only for versions before 2020.1.0.
     */
    final boolean isVersionBefore2020() {
        val lastVersionUsed = Settings.getInstance().getLastUsedVersion();

        if (lastVersionUsed == null) {
            return false;
        }

        return lastVersionUsed.isBefore(2020, 1, 0);
    }

    private void loadPage() {
        try {
            // Fills {{STYLING}}, {{JQUERY}}, {{OOBE_STYLING}} and {{OOBE}}; the last two become
            // empty strings when the slider isn't wanted. Failures are logged and leave the
            // browser without content.
            val template = QuickstartPage.class.getResource("/t3/dataman/whatsnew/index.html");
            boolean newVersion = !isVersionBefore2020();
            val html = IOUtils.toString(template, StandardCharsets.UTF_8);

            Map<String, String> properties = new HashMap<>();
            properties.put("STYLING", loadStyling());
            properties.put("JQUERY", loadJquery());
            properties.put("OOBE_STYLING", loadOobeStyling(newVersion));
            properties.put("OOBE", loadOobeScript(newVersion));
            String templateContent = StringSubstitutor.replace(html, properties, "{{", "}}");

            if (!WidgetUtils.isDisposed(browser)) {
                browser.setText(templateContent);
            }
        } catch (Exception ex) {
            Logger.error(ex, "Unable to initialize What's new page.");
        }
    }

    private String loadJquery() throws IOException {
        return IOUtils.toString(QuickstartPage.class.getResource("/t3/dataman/quickstart/scripts/jquery.js"), StandardCharsets.UTF_8);
    }

    /**
     * Exactly one of two bundled stylesheets is inlined: dark for the dark theme, native
     * otherwise.
     */
    private String loadStyling() throws IOException {
        URL stylesheet;
        if (ThemeManager.INSTANCE.isDarkTheme()) {
            stylesheet = QuickstartPage.class.getResource("/t3/dataman/whatsnew/styles/dark-theme.css");
        } else {
            stylesheet = QuickstartPage.class.getResource("/t3/dataman/whatsnew/styles/native-theme.css");
        }
        return IOUtils.toString(stylesheet, StandardCharsets.UTF_8);
    }

    /**
     * Appends an oobeInit call with two slides, What's New first and Quickstart second, whose
     * images are embedded in the script as base64 data URIs.
     */
    final void appendOobeInit(final StringBuilder jsScriptBuilder) {
        String qsImageBase64 = "data:image/png;base64, " + ImageUtils.loadAsBase64("/t3/dataman/oobeslider/images/Quickstart@2x.png");
        String wnImageBase64 = "data:image/png;base64, " + ImageUtils.loadAsBase64("/t3/dataman/oobeslider/images/WhatsNew@2x.png");

        val oobeScript = new StringBuilder(" oobeInit([");
        oobeScript.append("{title:\"Introducing the What's New tab\", image:\"")
                .append(wnImageBase64)
                .append("\" , text:\"Keep updated with the latest news and developments from DataDesk. See new features, information about releases, and more. You can always access the What\u2019s New tab at any time from the Help menu.\"},");
        oobeScript.append("{title:\"The Welcome tab is now Quickstart\", image: \"")
                .append(qsImageBase64)
                .append("\" , text:\"Quickstart is your go-to place for all the features you use daily like Tasks, Recent Connections, and more, in a clear overview for easy access.\"}");
        oobeScript.append("]);");
        jsScriptBuilder.append(oobeScript);
    }

    private String loadOobeScript(boolean newVersion) throws IOException {
        if (!newVersion) {
            return "";
        }
        return IOUtils.toString(QuickstartPage.class.getResource("/t3/dataman/oobeslider/scripts/oobeslider.js"), StandardCharsets.UTF_8);
    }

    /**
     * Joins the base slider stylesheet with its dark or native variant, in that order, so that
     * under CSS cascade rules the theme rules win ties of equal specificity.
     */
    private String loadOobeStyling(boolean newVersion) throws IOException {
        if (!newVersion) {
            return "";
        }

        URL oobeStylesheet = QuickstartPage.class.getResource("/t3/dataman/oobeslider/styles/oobeslider.css");

        URL oobeThemeStylesheet;
        if (ThemeManager.INSTANCE.isDarkTheme()) {
            oobeThemeStylesheet = QuickstartPage.class.getResource("/t3/dataman/oobeslider/styles/dark-theme.css");
        } else {
            oobeThemeStylesheet = QuickstartPage.class.getResource("/t3/dataman/oobeslider/styles/native-theme.css");
        }

        return IOUtils.toString(oobeStylesheet, StandardCharsets.UTF_8) + IOUtils.toString(oobeThemeStylesheet, StandardCharsets.UTF_8);
    }


    /**
     * Same queuing and disposal checks as the quickstart page. Every successful evaluation also
     * stores the running version as last used and saves settings.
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
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(script);
                    if (ThemeManager.INSTANCE.usesCustomBackground()) {
                        browser.setVisible(true);
                    }
                    Settings.getInstance().setLastUsedVersion(AppContext.getVersion());
                    Settings.getInstance().save();
                }
            } catch (Throwable err) {
                handleBrowserError(err);
            }
        });
    }

    /**
     * Offers to turn off the What's New tab setting; a yes saves it immediately, while the current
     * tab stays open.
     */
    private void handleBrowserError(Throwable err) {
        Logger.error(err, "interaction with the browser component has failed.");
        boolean answer = MessageDialog.openQuestion(getShell(), "What's new Page Error",
                "An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the 'Show What's new tab after updating DataDesk' option in the 'Online' tab in Preferences.\n\nWould you like to disable the 'Show What's new tab after updating DataDesk' option now?");
        if (answer) {
            Settings.getInstance().setShowWhatsNewTab(false);
            Settings.getInstance().save();
        }
    }

    @Override
    public boolean setFocus() {
        super.setFocus();

        if (!WidgetUtils.isDisposed(browser)) {
            browser.setFocus();
        }

        return true;
    }

    /**
     * This tab provides no tab folder of its own.
     */
    @Override
    public CTabFolder getTabFolder() {
        return null;
    }

    public WhatsNewTabFactory createFactory() {
        return new WhatsNewTabFactory();
    }

    /**
     * A fresh WhatsNewTabFactory serves as this tab's session descriptor.
     */
    @Override
    public TabDescriptor newDescriptor() {
        return createFactory();
    }
}
