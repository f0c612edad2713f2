package t3.dataman.startpage;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;

/** Keeps the What's New page in place; web links open in the system browser. */
class WhatsNewLocationListener extends LocationAdapter {

    WhatsNewLocationListener(WhatsNewPage page) {
    }

    @Override
    public void changing(LocationEvent event) {
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            Program.launch(event.location);
        }
    }
}
