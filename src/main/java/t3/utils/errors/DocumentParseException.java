package t3.utils.errors;

/** Shell JSON that does not parse; the message names the position. */
public class DocumentParseException extends Exception {
    public DocumentParseException(String message, int position) {
        // The position is appended to the message, e.g. "document: expected ':' at position 7".
        super(message + " at position " + position);
    }
}
