package t3.utils.shell.parser.tree;

/** A string, number, boolean, null or regex literal. */
public class LiteralExpressionContext extends SingleExpressionContext {
}
