package t3.utils.validation;

/** Input that breaks a rule; the message says which. */
public class ValidationException extends Exception {
    /**
     * Checked, so every caller must handle the rejected input.
     */
    public ValidationException(String message) {
        super(message);
    }
}
