/*
 * An aggregate pipeline for one database and collection, built up stage by stage.
 */
package t3.utils.model.query;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.bson.Document;

import t3.utils.connman.ConnectionHandle;

/** An aggregate on one collection: its stages in pipeline order and its options. */
@Getter
@ToString
@RequiredArgsConstructor(staticName = "create")
public class AggregateQuery {
    private final String database;
    private final String collection;
    /**
     * Not a constructor argument: Lombok's create takes only database and collection; the getter
     * returns this same list, and addStage appends, keeping pipeline order.
     */
    private final List<Document> stages = new ArrayList<>();
    @Setter private Document options;
    @Setter private ConnectionHandle connection;

    public void addStage(Document stage) {
        stages.add(stage);
    }
}
