package t3.utils.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/** One closeable CTabItem holding a TabContent; closing the tab disposes the content. */
public class Tab {
    private final CTabItem item;

    public Tab(CTabFolder folder, TabContent content, String title) {
        item = new CTabItem(folder, SWT.CLOSE);
        item.setText(title);
        item.setControl(content);
        // Disposing the item, by its close button or with the folder, also disposes the content.
        item.addDisposeListener(e -> content.dispose());
        // Until this runs, getTab on the content returns null.
        content.setTab(this);
    }

    public CTabItem getItem() {
        return item;
    }
}
