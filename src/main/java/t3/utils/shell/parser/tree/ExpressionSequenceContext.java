/*
 * Comma-separated expressions from the parser's sequence method, with the commas kept as terminal
 * children.
 */
package t3.utils.shell.parser.tree;

import java.util.List;

/** Comma-separated expressions. */
public class ExpressionSequenceContext extends ExpressionContext {

    public List<SingleExpressionContext> singleExpressions() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext singleExpression(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    /** True when the sequence holds no expression. */
    @Override
    public boolean isEmpty() {
        return singleExpressions().isEmpty();
    }
}
