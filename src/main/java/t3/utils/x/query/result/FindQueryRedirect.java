/*
 * Result for shell output whose payload asks for a find to be run directly. The constructor builds
 * a FindQuery from the payload's database, collection, filter, projection, skip, limit and sort,
 * then attaches the connection.
 */
package t3.utils.x.query.result;

import t3.utils.connman.ConnectionHandle;
import t3.utils.model.query.FindQuery;
import t3.utils.shell.execution.FindRedirectPayload;
import t3.utils.shell.execution.ShellCommand;
import t3.utils.shell.execution.ShellOutput;

public class FindQueryRedirect extends ExecutionResult {
    
    private final ShellCommand shellCommand;
    private final FindQuery findQuery;

    public FindQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, ConnectionHandle connection, FindRedirectPayload spec) {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.findQuery = buildFindQuery(spec);
        findQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public FindQuery getFindQuery() {
        return findQuery;
    }

    private static FindQuery buildFindQuery(FindRedirectPayload spec) {
        FindQuery findQuery = FindQuery.create(spec.getDatabaseName(), spec.getCollectionName());
        findQuery.setFilterAndProjection(spec.getFilter(), spec.getProjection());
        findQuery.setSkip(spec.getSkip());
        findQuery.setLimit(spec.getLimit());

        // Sort is applied only when the payload gives a non-empty one, so a null or empty sort
        // leaves the query's own default.
        if (spec.getSort() != null && !spec.getSort().isEmpty()) {
            findQuery.setSort(spec.getSort());
        }

        return findQuery;
    }

    @Override
    public String toString() {
        return "FindQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", findQuery=" + findQuery +
                "} " + super.toString();
    }
}
