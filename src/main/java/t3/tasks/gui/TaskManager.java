package t3.tasks.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.RecurringSchedule;
import t3.tasks.TaskEntry;
import t3.tasks.TaskRegistry;

/**
 * Creates tasks from the user's answers.
 */
public class TaskManager {
    private final Shell shell;

    public TaskManager(Shell shell) {
        this.shell = shell;
    }

    /** Asks for a name and whether the task recurs, then registers it. */
    public void createTask() {
        InputDialog dialog = new InputDialog(shell, "New task", "Name of the task:", "", text -> text.isBlank() ? "A name is required." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        boolean recurring = MessageDialog.openQuestion(shell, "New task", "Should the task recur?");
        TaskRegistry.getInstance().add(new TaskEntry(dialog.getValue().trim(), recurring ? new RecurringSchedule() : null));
    }
}
