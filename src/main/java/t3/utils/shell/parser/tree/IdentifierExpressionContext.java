/*
 * Its single terminal child is the identifier token, which identifier() returns.
 */
package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.tree.TerminalNode;

/** A bare identifier. */
public class IdentifierExpressionContext extends SingleExpressionContext {

    public TerminalNode identifier() {
        return getChild(TerminalNode.class, 0);
    }
}
