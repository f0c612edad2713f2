/*
 * Exposes executeOnLoad to the What's New page's JavaScript. Each call adds the OOBE slider script
 * unless the last used version predates 2020.1.0, then passes the script, even an empty one, to
 * the page's runScript.
 */
package t3.dataman.startpage;

import lombok.val;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class WhatsNewLoadFunction extends BrowserFunction {

    final WhatsNewPage page;

    WhatsNewLoadFunction (WhatsNewPage page, Browser browser, String name) {
        super (browser, name);
        this.page = page;
    }

    @Override
    public Object function(Object[] arguments) {
        val jsScriptBuilder = new StringBuilder();

        if (!page.isVersionBefore2020()) {
            page.appendOobeInit(jsScriptBuilder);
        }

        page.runScript(jsScriptBuilder.toString());
        return null;
    }
}
