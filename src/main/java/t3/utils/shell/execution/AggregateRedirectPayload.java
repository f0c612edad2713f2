package t3.utils.shell.execution;

import java.util.List;
import java.util.Map;

import lombok.Value;
import org.bson.Document;

/** The shell asks for this aggregation to be opened as an aggregate view. */
@Value
public class AggregateRedirectPayload implements ShellPayload {
    String databaseName;
    String collectionName;
    List<Document> pipeline;
    Map<String, Object> options;
}
