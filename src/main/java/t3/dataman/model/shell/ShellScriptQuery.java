package t3.dataman.model.shell;

import java.time.Instant;

import t3.dataman.model.bookmark.TextBookmarkItem;

/** A bookmarked shell script. */
public class ShellScriptQuery extends TextBookmarkItem {
    public ShellScriptQuery(String text, Instant created) {
        super(text, created);
    }
}
