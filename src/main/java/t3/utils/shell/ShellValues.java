/*
 * Converts parsed shell JSON nodes to BSON values: objects become Documents in field order, arrays
 * become Lists, and every other node yields its stored value as is.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.document.ArrayNode;
import t3.utils.document.ObjectNode;
import t3.utils.document.ValueNode;

/** Turns parsed shell JSON nodes into BSON documents and lists, recursively. */
public class ShellValues {
    public static Document toDocument(ObjectNode node) {
        Document document = new Document();
        node.getFields().forEach((name, field) -> document.put(name, toValue(field)));
        return document;
    }

    public static List<Object> toList(ArrayNode node) {
        List<Object> list = new ArrayList<>();
        node.getItems().forEach(item -> list.add(toValue(item)));
        return list;
    }

    private static Object toValue(ValueNode node) {
        if (node instanceof ObjectNode) {
            return toDocument((ObjectNode) node);
        }
        // Nested objects and arrays recurse, so {a: [{b: 1}]} becomes a Document holding a List
        // holding a Document.
        return node instanceof ArrayNode ? toList((ArrayNode) node) : node.getValue();
    }
}
