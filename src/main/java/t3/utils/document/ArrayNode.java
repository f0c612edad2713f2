package t3.utils.document;

import java.util.List;
import java.util.stream.Collectors;

/** A shell JSON array; its value is the item list. */
public class ArrayNode extends ValueNode {
    public ArrayNode(List<ValueNode> items) {
        super(items);
    }

    public List<ValueNode> getItems() {
        // Unchecked cast; it holds because the constructor only takes a List<ValueNode>.
        return (List<ValueNode>) getValue();
    }

    @Override
    public String toString() {
        // Items print through their own toString, e.g. [1, "a", NumberLong(5)].
        return getItems().stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }
}
