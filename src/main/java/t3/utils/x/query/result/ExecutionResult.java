/*
 * Base for every result kind, carrying the shell output it was derived from.
 */
package t3.utils.x.query.result;

import t3.utils.shell.execution.ShellOutput;

public abstract class ExecutionResult {
    private final ShellOutput shellOutput;

    public ExecutionResult(ShellOutput shellOutput) {
        this.shellOutput = shellOutput;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    @Override
    public String toString() {
        return "ExecutionResult{" +
                ", shellOutput=" + shellOutput +
                '}';
    }
}
