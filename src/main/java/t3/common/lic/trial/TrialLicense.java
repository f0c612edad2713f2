package t3.common.lic.trial;

import java.time.LocalDate;

import t3.common.lic.Edition;
import t3.common.lic.timed.TimedLicense;

/**
 * A timed licence for trying an edition.
 */
public class TrialLicense extends TimedLicense {
    public TrialLicense(Edition edition, LocalDate endDate) {
        super(edition + " Trial", edition, endDate);
    }

    @Override
    public boolean isTrial() {
        return true;
    }
}
