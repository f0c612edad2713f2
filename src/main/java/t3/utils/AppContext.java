package t3.utils;

import com.google.common.annotations.VisibleForTesting;

import t3.common.lic.FreeLicense;
import t3.common.lic.License;

/**
 * The running version and licence. No licence key or server exists: the program runs on a FreeLicense.
 */
public final class AppContext {
    private static final Version VERSION = Version.parse("2026.1.0");
    private static License installedLicense = new FreeLicense();
    private static License activeLicense = installedLicense;

    private AppContext() {
    }

    public static Version getVersion() {
        return VERSION;
    }

    public static License getActiveLicense() {
        return activeLicense;
    }

    public static License getInstalledLicense() {
        return installedLicense;
    }

    /** Test-only: nothing in the program calls this. */
    @VisibleForTesting
    static void setLicenses(License active, License installed) {
        activeLicense = active;
        installedLicense = installed;
    }
}
