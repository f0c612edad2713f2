/*
 * Session-restore descriptor for the quickstart tab: it reports type WelcomeTabWeb at version 1
 * and rebuilds the page through QuickstartPage's restore constructor. The map constructor hands
 * stored arguments on to TabDescriptor.
 */
package t3.dataman.startpage;

import java.util.Map;

import t3.utils.session.RestorableTab;
import t3.utils.session.TabContext;
import t3.utils.session.TabDescriptor;

public class QuickstartTabFactory extends TabDescriptor {
    public QuickstartTabFactory() {
    }

    @SuppressWarnings("unused")
    public QuickstartTabFactory(Map<String, Object> args) {
        super(args);
    }

    public QuickstartPage createTab(TabContext context) {
        return new QuickstartPage(this, context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WelcomeTabWeb";
    }

    @Override
    public RestorableTab restore(TabContext context) {
        return createTab(context);
    }
}
