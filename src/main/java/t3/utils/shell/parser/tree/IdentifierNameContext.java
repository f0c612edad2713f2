package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

/** The name after a dot; keywords are allowed. */
public class IdentifierNameContext extends ParserRuleContext {

    /**
     * The only child, which may be a keyword token.
     */
    public TerminalNode identifier() {
        return getChild(TerminalNode.class, 0);
    }
}
