/*
 * Tests ShellQueryAnalyzer on scripts parsed by ShellParser. It checks splitting into top-level
 * statements with exact offsets, syntax error line and column, and which db call chains count as
 * find or aggregate. It also checks the FindQuery built lazily from a statement, argument
 * evaluation, and describing a node by its source text.
 */
package t3.utils.x.query.analysis;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.errors.DocumentParseException;
import t3.utils.model.query.FindQuery;
import t3.utils.shell.parser.ShellParser;
import t3.utils.shell.parser.tree.SingleExpressionContext;
import t3.utils.shell.parser.tree.SourceElementContext;

class ShellQueryAnalyzerTest {

    /**
     * Returns the parse node of the first top-level statement, which is all the single-statement
     * cases need.
     */
    private static SourceElementContext first(String script) {
        return ShellQueryAnalyzer.collectStatements(ShellParser.parse(script)).get(0).getNode();
    }

    /** The text of each top-level statement, marked when it is a find or an aggregate. */
    private static List<String> statements(String script) {
        List<String> texts = new ArrayList<>();
        for (StatementNode s : ShellQueryAnalyzer.collectStatements(ShellParser.parse(script))) {
            // Statements are cut from the script with substring, so their start and end must be
            // Java char indexes; the emoji, two chars long, comes before later statements and
            // would shift them otherwise.
            texts.add((ShellQueryAnalyzer.isFindOrAggregate(s.getNode()) ? "F " : "")
                    + script.substring(s.getStartIndex(), s.getEndIndex()));
        }
        return texts;
    }

    @Test
    void collectsTopLevelStatementsWithExactOffsets() {
        // The first statement must read "a / b / c" as division but "/a\/b/i" as a regex. A chain
        // broken across a newline stays one statement without its trailing newline. A function or
        // block containing find is not marked, and a lone ";" is its own statement.
        assertEquals(List.of("var x = a / b / c, y = /a\\/b/i, z = '😀';", "F db.c.find()\n  .limit(1)",
                "function f() { db.c.find(); { g() } }", "{ h(); }", "x = new Date().getTime();", ";"),
                statements("var x = a / b / c, y = /a\\/b/i, z = '😀';\ndb.c.find()\n  .limit(1)\n"
                        + "function f() { db.c.find(); { g() } }\n{ h(); }  x = new Date().getTime(); ;"));
        // None of the first eight is marked even when a find sits in an if or for body; only a
        // bare top-level chain counts.
        List<String> mixed = List.of("if (a > 1 && b) { db.c.find() } else n++", "for (var i = 0; i < 3; i += 1) f(i)",
                "for (const k of o) db.c.find()", "while (!x) break", "do { x = typeof y == 'u' ? 1 : y >>> 2 } while (x)",
                "switch (x) { case 1: g(); default: }", "try { throw e } catch (e) {} finally { continue }",
                "h = (a, b) => { return a }, k = z => this.z in q", "F db.a.find()", "F db.b.find()");
        // The last line holds two finds separated only by a block comment that spans a line break;
        // they must split into two statements that include neither the comment nor the break.
        assertEquals(mixed, statements(String.join("\n", mixed.subList(0, 8)) + "\ndb.a.find() /* 1\n2 */ db.b.find()"));
    }

    @Test
    void syntaxErrorsNameLineAndColumn() {
        String[][] cases = {{"db.c.find(", "line 1, column 11"}, {"x = 1\n  y = #", "line 2, column 7"},
                {"x = 1 2", "line 1, column 7"}, {"{ return\n", "line 2, column 1"},
                {"if (", "line 1, column 5"}, {"a() /* x */ b()", "line 1, column 13"}};
        for (String[] c : cases) {
            Exception e = assertThrows(ParseCancellationException.class, () -> ShellParser.parse(c[0]));
            assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
        }
    }

    @Test
    void recognisesFindAndAggregateChains() {
        // Each row holds the script, the expected isFind and the expected isAggregate. The chain
        // must start at the identifier db and may pass through brackets, getCollection,
        // getSiblingDB or getSisterDB. Cursor modifiers keep a find, but toArray, a comma, a var
        // declaration or an unknown db method make it neither.
        Object[][] cases = {
            {"db.c.find()", true, false},
            {"db['c'].find({})", true, false},
            {"db.getCollection('c').find()", true, false},
            {"db.getSiblingDB('x').c.find()", true, false},
            {"db.getSisterDB('x').getCollection('c').aggregate([])", false, true},
            {"db.c.find().sort({}).skip(1).limit(1).batchSize(2).hint({}).max({}).min({}).maxTimeMS(1).pretty()"
                    + ".readPref('p').showDiskLoc().snapshot().addOption(1)._addSpecial('a', 1)", true, false},
            {"db.c.aggregate([]).batchSize(1)", false, true},
            {"db2.c.find()", false, false},
            {"db.c.find().toArray()", false, false},
            {"db.c.find(), 1", false, false},
            {"cursor.limit(5)", false, false},
            {"db.x('y').c.find()", false, false},
            {"var c = db.c.find()", false, false},
        };
        for (Object[] c : cases) {
            SourceElementContext s = first((String) c[0]);
            assertEquals(c[1], ShellQueryAnalyzer.isFind(s), (String) c[0]);
            assertEquals(c[2], ShellQueryAnalyzer.isAggregate(s), (String) c[0]);
            assertEquals((Boolean) c[1] || (Boolean) c[2], ShellQueryAnalyzer.isFindOrAggregate(s));
        }
    }

    @Test
    void lazyQueryCarriesEveryPart() throws Exception {
        FindQuery q = new ShellQueryAnalyzer()
                .lazyExecute(first("db.c.find({a: 1}, {b: 0}).sort({a: -1}).skip(2).limit(3).hint('a_1')")).produce();
        assertEquals("db.c", q.getDatabase() + "." + q.getCollection());
        assertEquals(new Document("a", 1), q.getFilter());
        assertEquals(new Document("b", 0), q.getProjection());
        assertEquals(new Document("a", -1), q.getSort());
        assertEquals(List.of(2, 3), List.of(q.getSkip(), q.getLimit()));
        assertEquals(Map.of("hint", "a_1"), q.getOptions());
        assertEquals(new Document("name", new BsonRegularExpression("^al", "i")),
                new ShellQueryAnalyzer().lazyExecute(first("db.users.find({name: /^al/i})")).produce().getFilter());
    }

    @Test
    void lazyQueryNamesDatabaseAndCollectionOfEveryForm() throws Exception {
        // Without getSiblingDB the database is "db". A string literal in brackets is unescaped, a
        // number is used as text, and any other expression gives its source text with spaces
        // removed ("a" + 'b' becomes "a"+'b').
        String[][] cases = {
            {"db['c\\'s'].find()", "db.c's"},
            {"db[\"a\" + 'b'].find()", "db.\"a\"+'b'"},
            {"db[5].find()", "db.5"},
            {"db.getCollection('c').find()", "db.c"},
            {"db.getSiblingDB('x').c.find()", "x.c"},
            {"db.getSisterDB('x').getCollection('c').find()", "x.c"},
            {"db.getSiblingDB('x')['c'].find()", "x.c"},
        };
        for (String[] c : cases) {
            FindQuery q = new ShellQueryAnalyzer().lazyExecute(first(c[0])).produce();
            assertEquals(c[1], q.getDatabase() + "." + q.getCollection(), c[0]);
        }
    }

    @Test
    void invalidArgumentThrowsOnlyWhenTheQueryIsProduced() {
        String[][] cases = {{"db.c.find({a: foo})", "document: expected '('"},
                {"db.c.find().sort()", "bad argument of sort()"}, {"db.c.find().limit('5')", "bad argument of limit()"}};
        for (String[] c : cases) {
            // lazyExecute sits outside assertThrows, so these bad arguments must not fail until
            // produce is called.
            QueryProducer producer = new ShellQueryAnalyzer().lazyExecute(first(c[0]));
            String message = assertThrows(DocumentParseException.class, producer::produce).getMessage();
            assertTrue(message.startsWith(c[1]), message);
        }
    }

    @Test
    void evaluateArgumentGivesDocumentsListsAndPlainValues() throws Exception {
        ShellQueryAnalyzer analyzer = new ShellQueryAnalyzer();
        // A document argument becomes a Document whose nested array is a List, an array becomes a
        // List, and a string becomes a String.
        assertEquals(new Document("a", List.of(1)), analyzer.evaluateArgument("{a: [1]}"));
        assertEquals(List.of(1, new Document("b", 2)), analyzer.evaluateArgument("[1, {b: 2}]"));
        assertEquals("s", analyzer.evaluateArgument("'s'"));
    }

    @Test
    void describesStatementOrExpressionElseFallsBack() {
        SourceElementContext s = first("db.c.find( {a: 1} )\n.limit(2);");
        // The node's own source text is returned with its original spacing and newline; the
        // statement includes the trailing semicolon, but its inner expression sequence does not.
        assertEquals("db.c.find( {a: 1} )\n.limit(2);", ShellQueryAnalyzer.describeOrFallback("x", s));
        assertEquals("db.c.find( {a: 1} )\n.limit(2)",
                ShellQueryAnalyzer.describeOrFallback("x", s.statement().expressionStatement().expressionSequence()));
        // A node built directly has no source, so the fallback text is returned trimmed, with its
        // whitespace runs collapsed to single spaces.
        assertEquals("a b", ShellQueryAnalyzer.describeOrFallback(" a\n  b ", new SingleExpressionContext()));
    }
}
