/*
 * Result holding shell output text that parsed as a single array.
 */
package t3.utils.x.query.result;

import t3.utils.document.ArrayNode;
import t3.utils.shell.execution.ShellOutput;

public final class ArrayResult extends ExecutionResult {
    private final ArrayNode arrayField;

    public ArrayResult(ArrayNode arrayField, ShellOutput shellOutput) {
        super(shellOutput);
        this.arrayField = arrayField;
    }
    
    public ArrayNode getArrayField() {
        return arrayField;
    }

    @Override
    public String toString() {
        return "ArrayResult{" +
                "arrayField=" + arrayField +
                "} " + super.toString();
    }
    
}
