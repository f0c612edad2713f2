package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/** Base of the expression contexts. */
public class ExpressionContext extends ParserRuleContext {
}
