/*
 * Built for target[index]: the first rule child is the target, and an ExpressionSequenceContext
 * holds what lies between the brackets.
 */
package t3.utils.shell.parser.tree;

/** Member access {@code target[index]}. */
public class MemberIndexExpressionContext extends SingleExpressionContext {

    public SingleExpressionContext singleExpression() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public ExpressionSequenceContext expressionSequence() {
        return getRuleContext(ExpressionSequenceContext.class, 0);
    }
}
