/*
 * Command-line demo of the shell query analysis. The arguments are joined into one script and
 * parsed, and a syntax error ends the run with a message. Each top-level statement is printed with
 * its source range, description and find or aggregate flags, plus the query built for finds.
 */
package t3.utils.x.query.analysis;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.ParseCancellationException;

import t3.utils.errors.DocumentParseException;
import t3.utils.shell.parser.ShellParser;
import t3.utils.shell.parser.tree.SourceElementContext;

/** Prints, per top-level statement of the script given as argument, its offsets, text, kind and find query. */
public class ShellAnalysisExample {

    public static void main(String[] args) {
        String script = String.join(" ", args);
        ParserRuleContext tree;
        try {
            tree = ShellParser.parse(script);
        } catch (ParseCancellationException e) {
            System.out.println("Syntax error: " + e.getMessage());
            return;
        }
        ShellQueryAnalyzer analyzer = new ShellQueryAnalyzer();
        for (StatementNode statement : ShellQueryAnalyzer.collectStatements(tree)) {
            SourceElementContext node = statement.getNode();
            // Start and end are offsets into the joined script, end exclusive, which matches the
            // half-open range printed below.
            String text = script.substring(statement.getStartIndex(), statement.getEndIndex());
            boolean find = ShellQueryAnalyzer.isFind(node);
            System.out.println("[" + statement.getStartIndex() + ", " + statement.getEndIndex() + ") "
                    + ShellQueryAnalyzer.describeOrFallback(text, node));
            System.out.println("  find: " + find + ", aggregate: " + ShellQueryAnalyzer.isAggregate(node));
            if (find) {
                try {
                    // Checked and runtime failures are caught per statement, so one bad find does
                    // not stop the loop.
                    System.out.println("  " + analyzer.lazyExecute(node).produce());
                } catch (DocumentParseException | RuntimeException e) {
                    System.out.println("  invalid query: " + e.getMessage());
                }
            }
        }
    }
}
