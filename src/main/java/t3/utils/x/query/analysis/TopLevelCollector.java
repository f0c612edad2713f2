/*
 * Parse-tree listener that appends to a caller-supplied list each source element that is not
 * nested inside another source element.
 */
package t3.utils.x.query.analysis;

import java.util.List;

import t3.utils.shell.parser.tree.ShellParserBaseListener;
import t3.utils.shell.parser.tree.SourceElementContext;

/** Collects top-level statement nodes from a parse tree. */
class TopLevelCollector extends ShellParserBaseListener {
    
    /**
     * The list is shared with the caller and filled in place during the walk.
     */
    final List<StatementNode> nodes;
    
    TopLevelCollector(List<StatementNode> nodes) {
        this.nodes = nodes;
    }
    
    /**
     * Counts how many source elements enclose the current point of the walk; it returns to zero
     * after each top-level element exits.
     */
    private int depth = 0;

    @Override
    public void enter(SourceElementContext sourceElement) {
        depth++;
        // Only depth 1 is recorded, so source elements inside an outer one, for example in a
        // function body, are skipped.
        if (depth == 1) {
            nodes.add(new StatementNode(sourceElement));
        }
    }

    @Override
    public void exit(SourceElementContext sourceElement) {
        depth--;
    }
}
