// No analytics service exists here: each event is only written to the log.
package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Records usage events.
 */
public enum Analytics {
    INSTANCE;

    public void logOpenedConnectionFromQuickstartPage() {
        Logger.info("Analytics event: connection opened from the Quickstart page");
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        Logger.info("Analytics event: Atlas link opened from the Quickstart page");
    }
}
