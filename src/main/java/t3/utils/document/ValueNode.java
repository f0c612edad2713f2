/*
 * Holds one parsed shell JSON value and prints it back in shell syntax; ObjectNode and ArrayNode
 * reuse the value slot for their field map and item list and override the printing.
 */
package t3.utils.document;

import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/** A parsed shell JSON value; toString prints it as shell JSON. */
public class ValueNode {
    private final Object value;

    public ValueNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Values with no shell constructor, such as Integer, Double, Boolean and null, fall
        // through to String.valueOf, so null prints as null.
        if (value instanceof String) {
            return quote((String) value);
        } else if (value instanceof ObjectId) {
            return "ObjectId(\"" + value + "\")";
        } else if (value instanceof Date) {
            return "ISODate(\"" + ((Date) value).toInstant() + "\")";
        } else if (value instanceof Long) {
            return "NumberLong(" + value + ")";
        } else if (value instanceof Decimal128) {
            return "NumberDecimal(\"" + value + "\")";
        } else if (value instanceof BsonRegularExpression regex) {
            return "/" + regex.getPattern() + "/" + regex.getOptions();
        }
        return String.valueOf(value);
    }

    static String quote(String text) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; a"b prints as "a\"b".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
