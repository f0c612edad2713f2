package t3.dataman.model.bookmark;

import java.time.Instant;

/** A bookmark whose content is one text; toString is the text. */
public abstract class TextBookmarkItem extends BookmarkItem {
    private final String text;

    protected TextBookmarkItem(String text, Instant created) {
        super(created);
        this.text = text;
    }

    @Override
    protected Object content() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
