/*
 * A JFace dialog that takes its window title from a field.
 */
package t3.utils.gui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/** An application-modal dialog (the JFace default) with a title. */
public class ModalDialog extends Dialog {
    private String title;

    protected ModalDialog(Shell parent) {
        super(parent);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        // JFace calls this when it creates the shell, so setTitle must run before open for the
        // title to show.
        super.configureShell(shell);
        shell.setText(title);
    }
}
