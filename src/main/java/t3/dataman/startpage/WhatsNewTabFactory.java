package t3.dataman.startpage;

import java.util.Map;

import t3.utils.session.RestorableTab;
import t3.utils.session.TabContext;
import t3.utils.session.TabDescriptor;

/** Session descriptor for the What's New tab. */
public class WhatsNewTabFactory extends TabDescriptor {
    public WhatsNewTabFactory() {
    }

    public WhatsNewTabFactory(Map<String, Object> args) {
        super(args);
    }

    public WhatsNewPage createTab(TabContext context) {
        return new WhatsNewPage(this, context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WhatsNewTab";
    }

    @Override
    public RestorableTab restore(TabContext context) {
        return createTab(context);
    }
}
