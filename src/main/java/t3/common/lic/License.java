package t3.common.lic;

/**
 * A licence: its name and edition.
 */
public abstract class License {
    private final String name;
    private final Edition edition;

    protected License(String name, Edition edition) {
        this.name = name;
        this.edition = edition;
    }

    public String getName() {
        return name;
    }

    public Edition getEdition() {
        return edition;
    }

    public boolean isTrial() {
        return false;
    }

    /** True for a licence that ends after a fixed number of days. */
    public boolean isExpiring() {
        return false;
    }

    public boolean isTopEdition() {
        return edition == Edition.ENTERPRISE;
    }

    public boolean isUpperEdition() {
        return edition == Edition.PRO;
    }

    public boolean isMidEdition() {
        return edition == Edition.CORE;
    }
}
