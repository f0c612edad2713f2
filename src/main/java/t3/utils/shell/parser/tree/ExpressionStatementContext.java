package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/** An expression sequence used as a statement. */
public class ExpressionStatementContext extends ParserRuleContext {

    /**
     * A terminating semicolon, if present, is a terminal child after the sequence.
     */
    public ExpressionSequenceContext expressionSequence() {
        return getRuleContext(ExpressionSequenceContext.class, 0);
    }
}
