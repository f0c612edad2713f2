package t3.utils.session;

/** A tab a saved session can bring back. */
public interface RestorableTab {
    TabDescriptor newDescriptor();

    /**
     * SessionStore calls this once on restored content, before wrapping it in a Tab.
     */
    void initialize();
}
