/*
 * Wraps one top-level source element and exposes the character span of its statement.
 */
package t3.utils.x.query.analysis;

import t3.utils.shell.parser.tree.SourceElementContext;

public class StatementNode {
    
    private final SourceElementContext node;
    
    public StatementNode(SourceElementContext node) {
        this.node = node;
    }
    
    public SourceElementContext getNode() {
        return node;
    }

    public int getStartIndex() {
        return node.statement().getStart().getStartIndex();
    }

    public int getEndIndex() {
        // The stop token's index is inclusive, so adding one gives an exclusive end; a statement
        // covering chars 10 to 24 yields the span 10 to 25.
        return node.statement().getStop().getStopIndex() + 1;
    }

}
