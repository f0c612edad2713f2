package t3.utils.document;

import java.util.Map;
import java.util.stream.Collectors;

/** A shell JSON document; its value is the field map, in field order. */
public class ObjectNode extends ValueNode {
    public ObjectNode(Map<String, ValueNode> fields) {
        super(fields);
    }

    public Map<String, ValueNode> getFields() {
        // Unchecked cast; it holds because the constructor only takes a Map<String, ValueNode>.
        return (Map<String, ValueNode>) getValue();
    }

    public ValueNode getField(String name) {
        // Null only for an absent field; a JSON null is a ValueNode holding null.
        return getFields().get(name);
    }

    @Override
    public String toString() {
        // Keys are always quoted, e.g. {"a": 1}.
        return getFields().entrySet().stream().map(e -> quote(e.getKey()) + ": " + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
