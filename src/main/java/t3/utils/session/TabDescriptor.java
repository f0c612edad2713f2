package t3.utils.session;

import java.util.HashMap;
import java.util.Map;

/** Saved form of a tab: its type, version and arguments, and how to rebuild it. */
public abstract class TabDescriptor {
    private final Map<String, Object> args;

    public TabDescriptor() {
        // Each descriptor gets its own mutable map, which save writes out as args.
        this(new HashMap<>());
    }

    public TabDescriptor(Map<String, Object> args) {
        // The map is kept as given, so later changes to it show in getArgs.
        this.args = args;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    /**
     * Compared with the saved version on restore; raising it makes older saved tabs be skipped.
     */
    public abstract int getVersion();

    public abstract String getType();

    public abstract RestorableTab restore(TabContext context);
}
