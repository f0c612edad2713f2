/*
 * Result that marks the unparsed shell output text, reached through getShellOutput.
 */
package t3.utils.x.query.result;

import t3.utils.shell.execution.ShellOutput;

public class RawTextResult extends ExecutionResult {
    public RawTextResult(ShellOutput shellOutput) {
        super(shellOutput);
    }

    @Override
    public String toString() {
        return "RawTextResult{} " + super.toString();
    }
}
