/*
 * Tests JsonDocumentParser on shell-style document text. It checks the Java values parsed from
 * one-field documents, the exact error messages and zero-based positions for bad input, and
 * stepping through several documents in one string by start offset. With the flag set to true, the
 * tests expect unquoted names, single-quoted strings and ObjectId(...) to be rejected.
 */
package t3.utils.shell.json.parse;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Date;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.document.ObjectNode;
import t3.utils.errors.DocumentParseException;

class JsonDocumentParserTest {
    final JsonDocumentParser parser = new JsonDocumentParser();
    static final Class<DocumentParseException> FAIL = DocumentParseException.class;

    @Test
    void shellValueKinds() throws Exception {
        // Each row pairs value text with the expected Java value. 12 fits in an int and stays
        // Integer, while 5000000000 does not and becomes Long. The regex row checks that a slash
        // inside brackets or after a backslash does not end the literal.
        Object[][] cases = {
                {"ObjectId('5f1d7a3e2c9b8a0012345678')", new ObjectId("5f1d7a3e2c9b8a0012345678")},
                {"ISODate(\"2020-01-02T03:04:05.123Z\")", Date.from(Instant.parse("2020-01-02T03:04:05.123Z"))},
                {"NumberLong(\"5\")", 5L}, {"NumberInt(7)", 7}, {"NumberDecimal('1.50')", Decimal128.parse("1.50")},
                {"5000000000", 5000000000L}, {"-2.5e1", -25.0}, {"12", 12}, {"'it\\'s'", "it's"},
                {"\"\\u0041\\n\"", "A\n"}, {"null", null},
                {"/a[/]b\\//gi", new BsonRegularExpression("a[/]b\\/", "gi")}};
        for (Object[] c : cases) {
            assertEquals(c[1], parser.parse("{v: " + c[0] + "}", false).getField("v").getValue(), (String) c[0]);
        }
    }

    @Test
    void errorPositions() throws Exception {
        // Each row holds the input, the flag and the message tail. In "{a: ObjectId('zz')}",
        // position 13 is the opening quote of the argument rather than the call name at 4.
        Object[][] cases = {
                {"{a: }", false, "expected a value at position 4"},
                {"{a: 1}", true, "expected a field name at position 1"},
                {"{\"a\": 'x'}", true, "expected a value at position 6"},
                {"{\"a\": ObjectId(\"x\")}", true, "unexpected 'ObjectId' at position 6"},
                {"{a: 1} x", false, "after the end at position 7"},
                {"{a: ObjectId('zz')}", false, "bad argument of ObjectId: zz at position 13"},
                {"{a: 'open}", false, "unterminated string at position 4"},
                {"{a: /x}", false, "unterminated regular expression at position 4"}};
        for (Object[] c : cases) {
            String message = assertThrows(FAIL, () -> parser.parse((String) c[0], (Boolean) c[1])).getMessage();
            assertTrue(message.endsWith((String) c[2]), message);
        }
        // Parsing starts at offset 2, past "xx", but positions still count from the start of the
        // string: the '}' in "xx[1, }" is at 6. The name argument becomes the message prefix.
        assertEquals(2, parser.parseArray("xx[1, 2]", 2, "p", false).getItems().size());
        assertEquals("pipeline: expected a value at position 6",
                assertThrows(FAIL, () -> parser.parseArray("xx[1, }", 2, "pipeline", false)).getMessage());
    }

    @Test
    void nextDocumentPositions() throws Exception {
        String text = "{a: 1}\n  {b: 2} \n";
        // Each row holds the start offset, the expected end and the document as JSON. Leading
        // whitespace is skipped and the end lies just past '}', so from 6 the second document ends
        // at 15. From 15 only whitespace remains, giving the text length 17 and no document.
        Object[][] cases = {{0, 6, "{\"a\": 1}"}, {6, 15, "{\"b\": 2}"}, {15, 17, null}};
        for (Object[] c : cases) {
            Pair<Integer, ObjectNode> next = parser.parseNextDocument(text, (Integer) c[0], false);
            assertEquals(c[1] + " " + c[2], next.getFirst() + " " + next.getSecond());
        }
    }
}
