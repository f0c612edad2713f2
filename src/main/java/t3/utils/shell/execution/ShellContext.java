package t3.utils.shell.execution;

import lombok.Value;

/** The shell's state after a run: its current database. */
@Value
public class ShellContext {
    /**
     * Immutable; may be null inside a ShellOutput.
     */
    String currentDatabase;
}
