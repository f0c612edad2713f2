package t3.utils.shell.parser.tree;

import java.util.List;

/** {@code a + b} or {@code a - b}. */
public class AdditiveExpressionContext extends SingleExpressionContext {

    /**
     * The two operands, left then right; the operator is a terminal between them.
     */
    public List<SingleExpressionContext> singleExpressions() {
        return getRuleContexts(SingleExpressionContext.class);
    }
}
