/*
 * A recursive-descent parser over one string cursor: parse and parseArray read exactly one
 * document or array and reject trailing text, while parseNextDocument reads one document and
 * returns where it stopped so a caller can read several in a row. text, pos, strict and name are
 * instance state reset by each public call, so one parser serves calls one after another. peek
 * skips whitespace before every token, and errors carry the current position, which several
 * methods first move back to the start of the bad token.
 */
package t3.utils.shell.json.parse;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.document.ArrayNode;
import t3.utils.document.ObjectNode;
import t3.utils.document.ValueNode;
import t3.utils.errors.DocumentParseException;

/**
 * Parses shell JSON (unquoted keys, single quotes, ObjectId, ISODate, NumberLong, NumberInt,
 * NumberDecimal, regex literals) or, when strict, plain JSON into document nodes.
 */
public class JsonDocumentParser {
    private String text;
    private int pos;
    /**
     * When set, only plain JSON passes: double-quoted keys and strings, with no unquoted keys,
     * single quotes, regex literals or constructors.
     */
    private boolean strict;
    /**
     * Prefixes every error; "{a 1}" fails with "document: expected ':' at position 3", and an
     * empty name gives no prefix.
     */
    private String name;

    public ObjectNode parse(String text, boolean strict) throws DocumentParseException {
        start(text, 0, "document", strict);
        ObjectNode document = object();
        end();
        return document;
    }

    public ArrayNode parseArray(String text, int start, String name, boolean strict) throws DocumentParseException {
        start(text, start, name, strict);
        ArrayNode array = array();
        end();
        return array;
    }

    /** Returns (index after the document, document), the document null when only blanks are left. */
    public Pair<Integer, ObjectNode> parseNextDocument(String text, int start, boolean strict) throws DocumentParseException {
        start(text, start, "document", strict);
        // No end check here, so text after the document is left for a next call starting at the
        // returned index.
        ObjectNode document = peek() == 0 ? null : object();
        return new Pair<>(pos, document);
    }

    private void start(String text, int start, String name, boolean strict) {
        this.text = text;
        this.pos = start;
        this.name = name;
        this.strict = strict;
    }

    private void end() throws DocumentParseException {
        if (peek() != 0) {
            throw error("unexpected text after the end");
        }
    }

    /** Skips blanks and returns the next character, 0 at the end. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        // 0 marks the end of input for every caller.
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean skip(char c) {
        if (peek() != c) {
            return false;
        }
        pos++;
        return true;
    }

    private void expect(char c) throws DocumentParseException {
        if (!skip(c)) {
            throw error("expected '" + c + "'");
        }
    }

    private DocumentParseException error(String message) {
        return new DocumentParseException((name.isEmpty() ? "" : name + ": ") + message, pos);
    }

    private ObjectNode object() throws DocumentParseException {
        expect('{');
        Map<String, ValueNode> fields = new LinkedHashMap<>();
        if (!skip('}')) {
            do {
                char c = peek();
                String key;
                // By precedence this takes a double quote always and a single quote only when not
                // strict.
                if (c == '"' || c == '\'' && !strict) {
                    key = string();
                } else if (!strict && isWordStart(c)) {
                    key = word();
                } else {
                    throw error("expected a field name");
                }
                expect(':');
                // A duplicate key replaces the earlier value but keeps its first position in the
                // map.
                fields.put(key, value());
            } while (more('}'));
        }
        return new ObjectNode(fields);
    }

    private ArrayNode array() throws DocumentParseException {
        expect('[');
        List<ValueNode> items = new ArrayList<>();
        if (!skip(']')) {
            do {
                items.add(value());
            } while (more(']'));
        }
        return new ArrayNode(items);
    }

    /** After an item: true on a comma, false on the closing character. */
    private boolean more(char close) throws DocumentParseException {
        // A trailing comma as in {a: 1,} loops back and then fails on the missing field name;
        // anything but a comma or the close fails in expect.
        if (skip(',')) {
            return true;
        }
        expect(close);
        return false;
    }

    private ValueNode value() throws DocumentParseException {
        char c = peek();
        if (c == '{') {
            return object();
        } else if (c == '[') {
            return array();
        } else if (c == '"' || c == '\'' && !strict) {
            return new ValueNode(string());
        } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            return new ValueNode(number());
        } else if (c == '/' && !strict) {
            return new ValueNode(regex());
        } else if (!isWordStart(c)) {
            throw error("expected a value");
        }
        int at = pos;
        String word = word();
        switch (word) {
            case "true": return new ValueNode(true);
            case "false": return new ValueNode(false);
            case "null": return new ValueNode(null);
        }
        // In strict mode any word other than true, false or null fails, reported at the start of
        // the word.
        if (strict) {
            pos = at;
            throw error("unexpected '" + word + "'");
        }
        expect('(');
        int argAt = pos;
        // The single argument is parsed as any value and turned into text, so NumberLong(5) and
        // NumberLong("5") both give "5"; the argument is parsed before the name is checked.
        String arg = String.valueOf(value().getValue());
        expect(')');
        try {
            switch (word) {
                case "ObjectId": return new ValueNode(new ObjectId(arg));
                // A ten-character argument is taken as a date alone and gets midnight UTC
                // appended; any other length must be a full ISO instant.
                case "ISODate": return new ValueNode(Date.from(Instant.parse(arg.length() == 10 ? arg + "T00:00:00Z" : arg)));
                case "NumberLong": return new ValueNode(Long.parseLong(arg));
                case "NumberInt": return new ValueNode(Integer.parseInt(arg));
                case "NumberDecimal": return new ValueNode(Decimal128.parse(arg));
            }
        } catch (RuntimeException e) {
            pos = argAt;
            throw error("bad argument of " + word + ": " + arg);
        }
        // Reached only when the word matched no constructor, reported at the word.
        pos = at;
        throw error("unknown constructor " + word);
    }

    private String string() throws DocumentParseException {
        int at = pos;
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        // Stops at the first unescaped matching quote; the other quote kind inside is plain text.
        while (pos < text.length() && text.charAt(pos) != quote) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                // n, t, r, b and f map to control characters and u takes the next four hex digits;
                // any other escaped character stands for itself, so \" gives " and \\ gives \.
                int escape = "ntrbf".indexOf(c);
                if (escape >= 0) {
                    c = "\n\t\r\b\f".charAt(escape);
                } else if (c == 'u') {
                    try {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    } catch (RuntimeException e) {
                        throw error("bad escape");
                    }
                    pos += 4;
                }
            }
            sb.append(c);
        }
        if (pos >= text.length()) {
            // Reported at the opening quote.
            pos = at;
            throw error("unterminated string");
        }
        pos++;
        return sb.toString();
    }

    /** A literal {@code /pattern/flags}; a slash inside a character class or escaped is part of the pattern. */
    private BsonRegularExpression regex() throws DocumentParseException {
        int at = pos++;
        boolean inClass = false;
        // The pattern cannot span lines; [ opens a class in which a slash does not end the
        // pattern, and ] closes it.
        while (pos < text.length() && text.charAt(pos) != '\n' && (text.charAt(pos) != '/' || inClass)) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                // Skips the escaped character, so \/ stays in the pattern.
                pos++;
            } else if (c == '[' || c == ']') {
                inClass = c == '[';
            }
        }
        if (pos >= text.length() || text.charAt(pos) != '/') {
            pos = at;
            throw error("unterminated regular expression");
        }
        String pattern = text.substring(at + 1, pos++);
        // Flags are the word right after the closing slash: /a[/]b/i gives pattern a[/]b and
        // options i, and no flags give empty options.
        return new BsonRegularExpression(pattern, word());
    }

    private Object number() throws DocumentParseException {
        int at = pos;
        // Takes the longest run of sign, dot, exponent and digit characters; only the parsing
        // below checks its form.
        while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String s = text.substring(at, pos);
        try {
            long l = Long.parseLong(s);
            // Whole numbers that fit an int become Integer, larger ones Long, the rest Double: 42
            // gives Integer, 3000000000 Long, 1e3 the Double 1000.0, and 1-2 fails as a bad
            // number.
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                pos = at;
                throw error("bad number " + s);
            }
        }
    }

    private static boolean isWordStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private String word() {
        int at = pos;
        // Letters, _, $ and digits; returns an empty string when none follow, as after a regex
        // with no flags.
        while (pos < text.length() && (isWordStart(text.charAt(pos)) || Character.isDigit(text.charAt(pos)))) {
            pos++;
        }
        return text.substring(at, pos);
    }
}
