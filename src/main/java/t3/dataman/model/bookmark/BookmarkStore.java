package t3.dataman.model.bookmark;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The bookmarks, in the order they were added. */
public class BookmarkStore {
    private final List<BookmarkItem> items = new ArrayList<>();

    public void add(BookmarkItem item) {
        items.add(item);
    }

    /** Replaces old with updated; false when old is not in the store. */
    public boolean update(BookmarkItem old, BookmarkItem updated) {
        int index = items.indexOf(old);
        if (index < 0) {
            return false;
        }
        items.set(index, updated);
        return true;
    }

    public boolean remove(List<BookmarkItem> removed) {
        return items.removeAll(removed);
    }

    @Override
    public String toString() {
        return items.stream().map(i -> i.getClass().getSimpleName() + " \"" + i.getName() + "\" ("
                + i.getCreated() + "): " + i).collect(Collectors.joining("\n"));
    }
}
