package t3.utils.shell.parser.tree;

/** One expression; the plain form stands for the kinds without a named context. */
public class SingleExpressionContext extends ExpressionContext {
}
