/*
 * Tests the What's New page on a shell of its own. Each load starts as a new user, optionally with
 * a stored last-used version, and treats the page as loaded once the running version has been
 * recorded as last used. The tests check which slides the first-run slider shows, that links do
 * not navigate the embedded browser, and that a script failure offers to turn the tab off and
 * saves that choice.
 */
package t3.dataman.startpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static t3.dataman.ui.MainWindowTest.waitFor;

import java.io.IOException;

import lombok.val;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.dataman.ui.MainWindowTest;
import t3.utils.AppContext;
import t3.utils.Version;
import t3.utils.settings.Settings;

class WhatsNewPageTest {
    final Display display = Display.getDefault();
    /**
     * Each test gets a fresh instance and so a fresh shell, which is disposed afterwards.
     */
    final Shell shell = new Shell(display);

    @AfterEach
    void close() {
        shell.dispose();
    }

    /** Opens the page for the given last used version (null: none) and waits for its load. */
    Browser load(String lastUsed) throws IOException {
        MainWindowTest.newUser();
        if (lastUsed != null) {
            Settings.getInstance().setLastUsedVersion(Version.parse(lastUsed));
        }
        val browser = (Browser) WhatsNewPage.getInstance(shell).getChildren()[0];
        // Loading counts as finished once the last-used version in settings equals the
        // application's version. String.valueOf turns a still-null value into the text null, so
        // the wait continues until then.
        waitFor(() -> AppContext.getVersion().toString().equals(String.valueOf(Settings.getInstance().getLastUsedVersion())));
        return browser;
    }

    @Test
    void sliderShowsBothSlidesUnlessLastUsedVersionIsBefore2020() throws IOException {
        for (val c : new Object[][] {{null, true}, {"2019.12.3", false}, {"2020.1.0", true}}) {
            val browser = load((String) c[0]);
            // True when the slider holds exactly one inline PNG image. That is expected with no
            // stored version and with the newer one, but not with the older one.
            assertEquals(c[1], browser.evaluate("return $('#oobe img[src^=\"data:image/png\"]').length == 1"));
            if ((Boolean) c[1]) {
                assertEquals("The Welcome tab is now Quickstart", browser.evaluate("$('.oobe-next').click(); return $('#oobe h2').text()"));
            }
            // Disposes the page, which is the browser's parent, before the next case loads.
            browser.getParent().dispose();
        }
    }

    @Test
    void linksAreCancelledSoNoNavigationLeavesThePage() throws IOException {
        val browser = load(null);
        val seen = new boolean[2];
        browser.addLocationListener(LocationListener.changingAdapter(e -> {
            seen[0] = true;
            seen[1] = e.doit;
        }));
        browser.execute("$('a')[0].click()");
        waitFor(() -> seen[0]);
        assertFalse(seen[1]);
    }

    @Test
    void browserFailureAsksToTurnTheTabOffAndStoresTheAnswer() throws IOException {
        val page = (WhatsNewPage) load(null).getParent();
        // Polls every 100 ms until the error dialog appears by title, then presses its default
        // button.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (dialog.getText().equals("What's new Page Error")) {
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        page.runScript("throw new Error('broken')");
        waitFor(() -> !Settings.getInstance().isShowWhatsNewTab());
        // Reloading shows the choice was written to disk.
        Settings.reload();
        assertFalse(Settings.getInstance().isShowWhatsNewTab());
    }
}
