package t3.dataman.model.sql;

import java.time.Instant;

import t3.dataman.model.bookmark.TextBookmarkItem;

/** A bookmarked SQL query. */
public class SqlQuery extends TextBookmarkItem {
    public SqlQuery(String text, Instant created) {
        super(text, created);
    }
}
