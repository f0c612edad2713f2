package t3.common.lic.special;

import java.time.LocalDate;

import t3.common.lic.Edition;
import t3.common.lic.StandardLicense;

/**
 * A standard licence sold through the special licence store.
 */
public class SpecialLicense extends StandardLicense {
    public SpecialLicense(String name, Edition edition, LocalDate expiryDate, boolean projectLicense) {
        super(name, edition, expiryDate, projectLicense);
    }
}
