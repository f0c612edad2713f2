package t3.common.lic;

/**
 * Product editions, lowest first.
 */
public enum Edition {
    FREE("Free"), CORE("Core"), PRO("Pro"), ENTERPRISE("Enterprise");

    private final String displayName;

    Edition(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
