package t3.utils.script.syntax.check;

import t3.utils.StringUtil;
import t3.utils.errors.DocumentParseException;
import t3.utils.shell.json.parse.JsonDocumentParser;
import t3.utils.validation.ValidationException;

/** Checks that query text is one document. */
public class QueryValidator {
    /** Blank text passes; strict asks for plain JSON instead of shell JSON. */
    public void check(String text, boolean strict) throws ValidationException {
        if (StringUtil.isEmptyText(text)) {
            return;
        }
        try {
            // A new parser on each call, since JsonDocumentParser keeps its position in fields.
            new JsonDocumentParser().parse(text, strict);
        } catch (DocumentParseException e) {
            // Only the message is carried over; the position is already part of it.
            throw new ValidationException(e.getMessage());
        }
    }
}
