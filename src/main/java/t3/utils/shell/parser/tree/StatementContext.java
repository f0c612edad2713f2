package t3.utils.shell.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/** Any statement; only an expression statement has a named child. */
public class StatementContext extends ParserRuleContext {

    /**
     * Null for every statement other than an expression statement.
     */
    public ExpressionStatementContext expressionStatement() {
        return getRuleContext(ExpressionStatementContext.class, 0);
    }
}
