package t3.utils.widgets;

import org.eclipse.swt.widgets.Widget;

/** Null-safe widget checks and the hop onto the UI thread. */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    /**
     * Null counts as disposed, so callers need no separate null check.
     */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    /** Runs the action later on the widget's UI thread, unless the widget is disposed by then. */
    public static void runOnUiThread(Widget widget, Runnable action) {
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            // Checked again because the widget can be disposed between queuing and running.
            if (!isDisposed(widget)) {
                action.run();
            }
        });
    }
}
