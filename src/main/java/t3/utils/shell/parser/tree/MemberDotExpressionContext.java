/*
 * Built for target.name: the first rule child is the target, and an IdentifierNameContext holds
 * the name after the dot token.
 */
package t3.utils.shell.parser.tree;

/** Member access {@code target.name}. */
public class MemberDotExpressionContext extends SingleExpressionContext {

    public SingleExpressionContext singleExpression() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public IdentifierNameContext identifierName() {
        return getRuleContext(IdentifierNameContext.class, 0);
    }
}
