package t3.utils.shell.execution;

import lombok.Value;
import org.bson.Document;

/** The shell asks for this find to be opened as a collection view. */
@Value
public class FindRedirectPayload implements ShellPayload {
    String databaseName;
    String collectionName;
    Document filter;
    Document projection;
    Document sort;
    /**
     * Plain ints, so 0 is used both when the value is absent and when it is 0.
     */
    int skip;
    int limit;
}
