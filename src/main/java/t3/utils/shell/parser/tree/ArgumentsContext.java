/*
 * Holds the parenthesised arguments of a call or a new expression. The parentheses and commas are
 * terminal children, and the accessors return each argument as a SingleExpressionContext, in
 * order.
 */
package t3.utils.shell.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/** The parenthesised argument list of a call. */
public class ArgumentsContext extends ParserRuleContext {

    public List<SingleExpressionContext> singleExpressions() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext singleExpression(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }
}
