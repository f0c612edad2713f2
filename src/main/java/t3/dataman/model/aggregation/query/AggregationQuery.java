package t3.dataman.model.aggregation.query;

import java.time.Instant;

import t3.dataman.model.bookmark.TextBookmarkItem;

/** A bookmarked aggregation pipeline. */
public class AggregationQuery extends TextBookmarkItem {
    public AggregationQuery(String text, Instant created) {
        super(text, created);
    }
}
