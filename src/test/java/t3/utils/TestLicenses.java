package t3.utils;

import t3.common.lic.License;

/** Lets tests choose the licences AppContext reports. */
public final class TestLicenses {
    /**
     * Sets both licences. Callers restore the defaults themselves.
     */
    public static void use(License active, License installed) {
        AppContext.setLicenses(active, installed);
    }
}
