/*
 * A call node built by the parser's postfix loop. Its first rule child is the callee, and its only
 * ArgumentsContext holds the arguments.
 */
package t3.utils.shell.parser.tree;

/** A call: callee and arguments. */
public class ArgumentsExpressionContext extends SingleExpressionContext {

    public SingleExpressionContext singleExpression() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }
}
