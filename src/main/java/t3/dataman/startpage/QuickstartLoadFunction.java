package t3.dataman.startpage;

import lombok.val;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/** Browser callback run when the Quickstart page has loaded; fills the page from Java. */
class QuickstartLoadFunction extends BrowserFunction {

    final QuickstartPage page;

    QuickstartLoadFunction(QuickstartPage page, Browser browser, String name) {
        super(browser, name);
        this.page = page;
    }

    @Override
    public Object function(Object[] arguments) {
        val jsScriptBuilder = new StringBuilder();
        page.appendQuickOptions(jsScriptBuilder);
        page.appendEdition(jsScriptBuilder);
        page.appendStartupToggle(jsScriptBuilder);
        page.appendTasksText(jsScriptBuilder);
        page.appendSubtitle(jsScriptBuilder);
        page.runScript(jsScriptBuilder.toString());
        // Shows the recent connections.
        page.refresh();
        return null;
    }
}
