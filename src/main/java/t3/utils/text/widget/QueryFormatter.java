package t3.utils.text.widget;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import lombok.AllArgsConstructor;
import t3.utils.errors.DocumentParseException;
import t3.utils.shell.ShellValues;
import t3.utils.shell.json.parse.JsonDocumentParser;

/** Prints a shell JSON document with the given indent. */
@AllArgsConstructor
public class QueryFormatter {
    private final int indent;

    /** The document re-printed; text that does not parse is returned as it is. */
    public String format(String text) {
        // Null comes back as null.
        if (text == null) {
            return null;
        }
        try {
            // Prints in shell mode with each level indented by indent spaces; indent 2 gives two
            // spaces per level.
            return ShellValues.toDocument(new JsonDocumentParser().parse(text, false)).toJson(JsonWriterSettings.builder()
                    .outputMode(JsonMode.SHELL).indent(true).indentCharacters(" ".repeat(indent)).build());
        } catch (DocumentParseException e) {
            return text;
        }
    }
}
