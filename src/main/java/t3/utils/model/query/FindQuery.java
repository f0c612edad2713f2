/*
 * Builds a find on one database and collection from a parsed shell cursor chain: fromChain walks
 * the calls in source order, routes find, sort, skip and limit into typed fields and keeps every
 * other call in options. The setters let a caller fill a query directly instead, and the
 * connection is attached afterwards.
 */
package t3.utils.model.query;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

import t3.utils.connman.ConnectionHandle;
import t3.utils.errors.DocumentParseException;

/** A find on one collection; cursor methods other than find, sort, skip and limit stay in options. */
public class FindQuery {
    private final String database;
    private final String collection;
    /**
     * Starts empty so a chain with no find call, or find() with no arguments, matches every
     * document; skip and limit start at 0.
     */
    private Document filter = new Document();
    private Document projection;
    private Document sort;
    private int skip;
    private int limit;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private ConnectionHandle connection;

    private FindQuery(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public static FindQuery create(String database, String collection) {
        return new FindQuery(database, collection);
    }

    /** Throws when an argument of find, sort, skip or limit is missing or of the wrong kind. */
    public static FindQuery fromChain(String database, String collection, CursorMethodChain chain) throws DocumentParseException {
        // Later calls of the same method overwrite earlier ones, so find().sort({a: 1}).sort({b:
        // 1}) keeps {b: 1}.
        FindQuery query = create(database, collection);
        for (CursorMethod method : chain) {
            Object[] args = method.getArgs();
            switch (method.getName()) {
                case "find" -> query.setFilterAndProjection(args.length > 0 ? arg(method, 0, Document.class) : new Document(),
                        args.length > 1 ? arg(method, 1, Document.class) : null);
                case "sort" -> query.setSort(arg(method, 0, Document.class));
                // intValue truncates, so skip(2.7) becomes 2.
                case "skip" -> query.setSkip(arg(method, 0, Number.class).intValue());
                case "limit" -> query.setLimit(arg(method, 0, Number.class).intValue());
                // One argument is stored bare, none or several as a list, so hint({a: 1}) stores
                // the document and batchSize() an empty list; a repeated name replaces the value
                // but keeps its first position in the map.
                default -> query.options.put(method.getName(), args.length == 1 ? args[0] : Arrays.asList(args));
            }
        }
        return query;
    }

    private static <T> T arg(CursorMethod method, int index, Class<T> type) throws DocumentParseException {
        Object[] args = method.getArgs();
        // The position in the exception is the argument index, not a text offset: limit("5") fails
        // with "bad argument of limit(): expected a number at position 0".
        if (index >= args.length || !type.isInstance(args[index])) {
            throw new DocumentParseException("bad argument of " + method.getName() + "(): expected a "
                    + (type == Document.class ? "document" : "number"), index);
        }
        return type.cast(args[index]);
    }

    public void setFilterAndProjection(Document filter, Document projection) {
        this.filter = filter;
        this.projection = projection;
    }

    public void setSort(Document sort) {
        this.sort = sort;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setConnection(ConnectionHandle connection) {
        this.connection = connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public Document getFilter() {
        return filter;
    }

    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public ConnectionHandle getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "FindQuery(" + database + "." + collection + ", filter=" + filter + ", projection=" + projection
                + ", sort=" + sort + ", skip=" + skip + ", limit=" + limit + ", options=" + options
                + ", connection=" + connection + ")";
    }
}
