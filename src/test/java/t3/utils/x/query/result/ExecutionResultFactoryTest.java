/*
 * Tests ExecutionResultFactory.createResults, which turns shell output into result objects. With a
 * find or aggregate redirect payload, a single query redirect is returned, carrying the payload's
 * fields and the connection. Without one, and only when parsing is requested, the output yields a
 * raw text result, followed by an array or collection result when the text after a recognised
 * first line parses.
 */
package t3.utils.x.query.result;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.connman.ConnectionHandle;
import t3.utils.model.query.AggregateQuery;
import t3.utils.model.query.FindQuery;
import t3.utils.shell.execution.*;

class ExecutionResultFactoryTest {
    static final ConnectionHandle CONNECTION = new ConnectionHandle(UUID.randomUUID(), "c", "");

    /**
     * Wraps the text and payload in a ShellOutput; parse is the last flag passed to createResults.
     */
    static List<?> results(String text, ShellPayload payload, boolean parse) {
        ShellOutput output = new ShellOutput(text, new ShellContext("test"), payload);
        return ExecutionResultFactory.createResults(new ShellCommand("s"), output, CONNECTION, parse);
    }

    @Test
    void findRedirectSetsOnlyNonEmptySort() {
        Document filter = new Document("a", 1), projection = new Document("b", 1);
        for (Document sort : new Document[] {new Document("c", -1), new Document()}) {
            // The text is empty and parsing is off, yet one result is still expected, so the
            // redirect comes from the payload alone.
            List<?> r = results("", new FindRedirectPayload("db1", "users", filter, projection, sort, 5, 10), false);
            FindQuery q = ((FindQueryRedirect) r.get(0)).getFindQuery();
            assertEquals(1, r.size());
            assertEquals(List.of("db1", "users", filter, projection, 5, 10, CONNECTION), List.of(q.getDatabase(),
                    q.getCollection(), q.getFilter(), q.getProjection(), q.getSkip(), q.getLimit(), q.getConnection()));
            // The non-empty sort is stored as is, but the empty one becomes null.
            assertEquals(sort.isEmpty() ? null : sort, q.getSort());
        }
    }

    @Test
    void aggregateRedirectKeepsEmptyStage() {
        List<Document> stages = List.of(new Document("$match", new Document()), new Document(), new Document("$limit", 2));
        // Parsing is on and the text is an array, yet only the redirect comes back. The empty
        // middle stage is kept, and the options map becomes a Document.
        List<?> r = results("[1]", new AggregateRedirectPayload("db1", "users", stages, Map.of("allowDiskUse", true)), true);
        AggregateQuery q = ((AggregateQueryRedirect) r.get(0)).getAggregateQuery();
        assertEquals(1, r.size());
        assertEquals(stages, q.getStages());
        assertEquals(new Document("allowDiskUse", true), q.getOptions());
    }

    @Test
    void parsedOutput() {
        // A "switched to db" line or a first line naming the database is skipped before parsing.
        // One document per line gives a CollectionResult, while an unrecognised first line leaves
        // only the raw text.
        String[][] cases = { // output, kinds, second result
                {"[{a: 1}, 2]", "RawTextResult ArrayResult", "[{\"a\": 1}, 2]"},
                {"switched to db test\n[1]", "RawTextResult ArrayResult", "[1]"},
                {"test\n{a: 1}\n{b: 'x'}\n", "RawTextResult CollectionResult", "[{\"a\": 1}, {\"b\": \"x\"}]"},
                {"other\n[1]", "RawTextResult", null}};
        for (String[] c : cases) {
            List<?> r = results(c[0], null, true);
            assertEquals(c[1], r.stream().map(o -> o.getClass().getSimpleName()).collect(Collectors.joining(" ")), c[0]);
            if (r.size() > 1) {
                Object second = r.get(1);
                assertEquals(c[2], String.valueOf(second instanceof ArrayResult a ? a.getArrayField()
                        : ((CollectionResult) second).getDocuments()));
            }
        }
        // With parsing off and no payload, nothing is returned, not even the raw text.
        assertEquals(List.of(), results("[1]", null, false));
        // A null context still gives both the raw text and the parsed array.
        List<?> r = ExecutionResultFactory.createResults(new ShellCommand("s"), new ShellOutput("[1]", null, null), CONNECTION, true);
        assertEquals(List.of(RawTextResult.class, ArrayResult.class), r.stream().map(Object::getClass).toList());
    }
}
