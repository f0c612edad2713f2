package t3.dataman.startpage;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import t3.utils.OsUtils;
import t3.utils.WebLink;
import t3.utils.analytics.Analytics;

class QuickstartLocationListener extends LocationAdapter {

    final QuickstartPage page;

    QuickstartLocationListener(QuickstartPage page) {
        this.page = page;
    }

    @Override
    public void changing(LocationEvent event) {
        //Listen to internal events within the browser

        if (!event.location.equals("about:blank")) {
            // about:blank is let through so the page's own content can load; everything else is
            // stopped here and re-enabled only below.
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            if (WebLink.MONGODB_ATLAS.getUrl().equals(event.location)) {
                Analytics.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            }
            if (OsUtils.isLinux()) {
                page.openLink(event.location);
            } else {
                // Only reached off Linux; matching video links turn navigation back on so they
                // open inside the embedded browser rather than the system one.
                if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/")) {
                    event.doit = true; // Open the link inside the browser
                } else {
                    page.openLink(event.location);
                }
            }
        }
        if (event.location.startsWith("three://connect/")) {
            String action = event.location.substring("three://connect/".length());
            page.handleConnectAction(action);
        } else if (event.location.startsWith("three://quickoptions/")) {
            String option = event.location.substring("three://quickoptions/".length());
            page.handleQuickOptions(option);
        } else if (event.location.startsWith("three://tasks/")) {
            String action = event.location.substring("three://tasks/".length());
            page.handleTasksAction(action);
        }
    }
}
