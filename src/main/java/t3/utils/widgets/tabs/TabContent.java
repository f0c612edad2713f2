package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.RestorableTab;

/** The content of a window tab. */
public abstract class TabContent extends Composite implements RestorableTab {
    /**
     * Set only by the Tab constructor, and null before the content is placed in a Tab.
     */
    private Tab tab;

    protected TabContent(Composite parent, int style) {
        super(parent, style);
    }

    public Tab getTab() {
        return tab;
    }

    /**
     * Package-private so that only Tab can link itself.
     */
    void setTab(Tab tab) {
        this.tab = tab;
    }

    /** Runs once after construction. */
    @Override
    public void initialize() {
    }

    /** Called when the tab is selected. */
    public void refresh() {
    }
}
