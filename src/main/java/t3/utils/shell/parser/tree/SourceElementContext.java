/*
 * Wraps each statement the parser reads, whether at the script root, in a block, in a case clause
 * or in a function body. Its enterRule and exitRule pass the node to ShellParserBaseListener
 * listeners; other listeners get no call specific to this node.
 */
package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/** One statement of a script, a block or a function body. */
public class SourceElementContext extends ParserRuleContext {

    public StatementContext statement() {
        return getRuleContext(StatementContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ShellParserBaseListener) {
            ((ShellParserBaseListener) listener).enter(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ShellParserBaseListener) {
            ((ShellParserBaseListener) listener).exit(this);
        }
    }
}
