package t3.utils.swt;

import org.eclipse.swt.widgets.Display;

/** Runs code on the UI thread. */
public final class UiThread {
    private UiThread() {
    }

    public static Display getDisplay() {
        // Creates the display if none exists, and the calling thread then becomes its UI thread.
        return Display.getDefault();
    }

    /** Runs the runnable on the display's thread and waits for it (at once when called there). */
    public static void execute(Display display, Runnable runnable) {
        // An exception thrown by the runnable reaches the caller wrapped in an SWTException.
        display.syncExec(runnable);
    }
}
