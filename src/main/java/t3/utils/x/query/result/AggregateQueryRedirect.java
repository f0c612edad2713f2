/*
 * Result for shell output whose payload asks for an aggregation to be run directly rather than
 * displayed. The constructor builds an AggregateQuery from the payload's database, collection,
 * options and pipeline stages in their given order, then attaches the connection, so the query is
 * complete as soon as the object exists.
 */
package t3.utils.x.query.result;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.OptionsHelper;
import t3.utils.connman.ConnectionHandle;
import t3.utils.model.query.AggregateQuery;
import t3.utils.shell.execution.AggregateRedirectPayload;
import t3.utils.shell.execution.ShellCommand;
import t3.utils.shell.execution.ShellOutput;

public class AggregateQueryRedirect extends ExecutionResult {
    
    private final ShellCommand shellCommand;
    private final AggregateQuery aggregateQuery;

    public AggregateQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, ConnectionHandle connection, AggregateRedirectPayload spec) {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.aggregateQuery = buildAggregateQuery(spec);
        // The connection is attached after building, since buildAggregateQuery works only from the
        // payload.
        aggregateQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public AggregateQuery getAggregateQuery() {
        return aggregateQuery;
    }

    private static AggregateQuery buildAggregateQuery(AggregateRedirectPayload spec) {
        AggregateQuery aggregate = AggregateQuery.create(spec.getDatabaseName(), spec.getCollectionName());
        aggregate.setOptions(OptionsHelper.toDocument(spec.getOptions()));

        for (Document document : spec.getPipeline()) {
            // A stage with no keys is logged as an error but still added, so the pipeline keeps
            // the payload's stage count and order.
            if(!document.keySet().iterator().hasNext()) {
                Logger.error("Aggregate redirect query stage is empty: " + document);
            }
            aggregate.addStage(document);
        }
        return aggregate;
    }

    @Override
    public String toString() {
        return "AggregateQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", aggregateQuery=" + aggregateQuery +
                "} " + super.toString();
    }
}
