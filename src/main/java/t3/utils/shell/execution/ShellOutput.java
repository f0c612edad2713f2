package t3.utils.shell.execution;

import lombok.Value;

/** What one shell run printed, with its shell context and payload (both may be null). */
@Value
public class ShellOutput {
    /**
     * Immutable; equality compares all three fields.
     */
    String text;
    ShellContext shellContext;
    ShellPayload payload;
}
