package t3.common.lic.timed;

import java.time.LocalDate;

import t3.common.lic.Edition;
import t3.common.lic.License;

/**
 * A licence that ends on a given day.
 */
public class TimedLicense extends License {
    private final LocalDate endDate;

    public TimedLicense(String name, Edition edition, LocalDate endDate) {
        super(name, edition);
        this.endDate = endDate;
    }

    /** Whole days from today to the end; negative once it has passed. */
    public int getRemainingDays() {
        return (int) (endDate.toEpochDay() - LocalDate.now().toEpochDay());
    }

    @Override
    public boolean isExpiring() {
        return true;
    }
}
