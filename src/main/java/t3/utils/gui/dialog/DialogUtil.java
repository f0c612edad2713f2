/*
 * Thin wrappers over JFace message boxes for errors and confirm-or-cancel questions.
 */
package t3.utils.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** Message boxes. */
public final class DialogUtil {
    private DialogUtil() {
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** True when the user presses the confirm button. */
    public static boolean confirm(Shell shell, String title, String message, String confirmLabel) {
        // open returns the index of the pressed button, 0 for the confirm label and 1 for Cancel;
        // closing the box another way yields a different code, so only the confirm button gives
        // true.
        return new MessageDialog(shell, title, null, message, MessageDialog.CONFIRM, 0, confirmLabel,
                IDialogConstants.CANCEL_LABEL).open() == 0;
    }
}
