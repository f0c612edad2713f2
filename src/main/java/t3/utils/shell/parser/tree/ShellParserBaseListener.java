/*
 * Listener whose callbacks all do nothing. SourceElementContext calls enter and exit on instances
 * of this class when a tree walk enters or leaves a source element, so subclasses override just
 * those two to visit each statement.
 */
package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/** Listener with no-op callbacks; override the source element ones. */
public class ShellParserBaseListener implements ParseTreeListener {

    public void enter(SourceElementContext ctx) {
    }

    public void exit(SourceElementContext ctx) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
