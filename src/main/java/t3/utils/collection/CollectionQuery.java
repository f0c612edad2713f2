package t3.utils.collection;

import java.time.Instant;
import java.util.Arrays;

import org.bson.Document;

import lombok.Getter;
import lombok.ToString;
import t3.dataman.model.bookmark.BookmarkItem;
import t3.utils.text.widget.QueryFormatter;

/**
 * A find query bookmarked from a collection tab, read from JSON with the {@link CollectionField}s.
 * Documents are compared by what they hold, not by their layout.
 */
@Getter
@ToString
public class CollectionQuery extends BookmarkItem {
    /**
     * Shared by every instance; content() passes each text through it before the parts are
     * compared.
     */
    private static final QueryFormatter NORMALIZER = new QueryFormatter(0);
    private final String query;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;

    public CollectionQuery(String json) {
        this(Document.parse(json));
    }

    private CollectionQuery(Document json) {
        // The timestamp must be present and numeric: a missing one makes longValue() throw
        // NullPointerException, and a non-number fails the cast.
        super(Instant.ofEpochMilli(json.get(CollectionField.TIMESTAMP.getFieldValue(), Number.class).longValue()));
        // query, projection and sort stay null when their keys are absent.
        query = json.getString(CollectionField.QUERY.getFieldValue());
        projection = json.getString(CollectionField.PROJECTION.getFieldValue());
        sort = json.getString(CollectionField.SORT.getFieldValue());
        // Numbers or, as the editor writes them, digit strings.
        skip = Integer.parseInt(String.valueOf(json.get(CollectionField.SKIP.getFieldValue())));
        limit = Integer.parseInt(String.valueOf(json.get(CollectionField.LIMIT.getFieldValue())));
    }

    @Override
    protected Object content() {
        // skip and limit go in as boxed ints, so equality compares numbers; list order decides
        // which part is matched against which.
        return Arrays.asList(NORMALIZER.format(query), NORMALIZER.format(projection), NORMALIZER.format(sort), skip, limit);
    }
}
