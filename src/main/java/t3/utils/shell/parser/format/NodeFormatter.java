package t3.utils.shell.parser.format;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

import t3.utils.shell.parser.tree.ExpressionContext;
import t3.utils.shell.parser.tree.SourceElementContext;

/** A node's source text: the characters from its start token to its stop token. */
public class NodeFormatter {

    public static String formatExpression(ExpressionContext expression) {
        return format(expression);
    }

    public static String formatSourceElement(SourceElementContext statement) {
        return format(statement);
    }

    private static String format(ParserRuleContext node) {
        // Whitespace and comments between the two tokens are kept, since the range is read from
        // the original input.
        return node.start.getInputStream().getText(Interval.of(node.start.getStartIndex(), node.stop.getStopIndex()));
    }
}
