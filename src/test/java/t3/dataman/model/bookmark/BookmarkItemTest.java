/*
 * Checks that bookmark items are equal when kind, name and content match, even when their
 * timestamps differ. Collection queries are compared by the meaning of their query JSON, not its
 * spacing or quoting. Pairs that are equal must also share a hash code.
 */
package t3.dataman.model.bookmark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import t3.dataman.model.shell.ShellScriptQuery;
import t3.dataman.model.sql.SqlQuery;
import t3.utils.collection.CollectionQuery;

class BookmarkItemTest {
    private static <T extends BookmarkItem> T named(String name, T item) {
        item.setName(name);
        return item;
    }

    private static CollectionQuery collection(String query, long time) {
        // Builds a collection query named n from a JSON string that holds the given query text and
        // timestamp, with every other field fixed.
        return named("n", new CollectionQuery("{query: '" + query + "', projection: '', sort: '', skip: 0, limit: '5', timestamp: " + time + "}"));
    }

    @Test
    void equalWhenKindNameAndContentAreIgnoringTime() {
        Instant t = Instant.EPOCH;
        Object[][] cases = {
                {named("n", new SqlQuery("x", t)), named("n", new SqlQuery("x", t.plusSeconds(9))), true},
                {named("n", new SqlQuery("x", t)), named("m", new SqlQuery("x", t)), false},
                {named("n", new SqlQuery("x", t)), named("n", new SqlQuery("y", t)), false},
                {named("n", new SqlQuery("x", t)), named("n", new ShellScriptQuery("x", t)), false},
                {collection("{a: 1}", 0), collection("{\"a\" :\n 1}", 9), true},
                {collection("{a: 1}", 0), collection("{a: 2}", 0), false}};
        for (Object[] c : cases) {
            assertEquals(c[2], c[0].equals(c[1]), c[0] + " / " + c[1]);
            // Hash codes are compared only for pairs expected to be equal.
            if ((boolean) c[2]) {
                assertEquals(c[0].hashCode(), c[1].hashCode());
            }
        }
    }
}
