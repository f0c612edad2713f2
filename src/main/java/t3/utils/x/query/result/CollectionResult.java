package t3.utils.x.query.result;

import java.util.List;

import t3.utils.shell.execution.ShellOutput;

/**
 * Result used when the output parsed as a sequence of documents, kept in the order they appear.
 */
public final class CollectionResult extends ExecutionResult {
    private final List documents;

    public CollectionResult(List documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
    }

    public List getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "CollectionResult{" +
                "documents=" + documents +
                "} " + super.toString();
    }
}
