package t3.common.lic;

import java.time.LocalDate;

/**
 * A bought licence valid until its expiry date; a project licence covers a single project.
 */
public class StandardLicense extends License {
    private final LocalDate expiryDate;
    private final boolean projectLicense;

    public StandardLicense(String name, Edition edition, LocalDate expiryDate, boolean projectLicense) {
        super(name, edition);
        this.expiryDate = expiryDate;
        this.projectLicense = projectLicense;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public boolean isProjectLicense() {
        return projectLicense;
    }
}
