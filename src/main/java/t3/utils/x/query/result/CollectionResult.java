/*
 * Result holding documents parsed one after another from shell output text, in the order they
 * appeared.
 */
package t3.utils.x.query.result;

import java.util.List;

import t3.utils.document.ObjectNode;
import t3.utils.shell.execution.ShellOutput;

public final class CollectionResult extends ExecutionResult {
    private final List<ObjectNode> documents;

    public CollectionResult(List<ObjectNode> documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
    }

    public List<ObjectNode> getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "CollectionResult{" +
                "documents=" + documents +
                "} " + super.toString();
    }
}
