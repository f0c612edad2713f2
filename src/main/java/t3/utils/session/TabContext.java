package t3.utils.session;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/** What a restored tab gets from the window: its "parent" composite. */
public class TabContext {
    private final Map<String, Object> values;

    public TabContext(Composite parent) {
        // Map.of rejects null, so parent must not be null; any other key gets null.
        values = Map.of("parent", parent);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
