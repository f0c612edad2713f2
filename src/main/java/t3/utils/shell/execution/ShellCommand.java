package t3.utils.shell.execution;

import lombok.Value;

/** The script text sent to the shell. */
@Value
public class ShellCommand {
    /**
     * Immutable; two commands are equal when their scripts are equal.
     */
    String script;
}
