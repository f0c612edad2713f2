package t3.dataman.model.bookmark;

import java.time.Instant;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/** A saved query. Items are equal when kind, name and content are; the creation time is ignored. */
@Getter
public abstract class BookmarkItem {
    @Setter
    private String name;
    private final Instant created;

    protected BookmarkItem(Instant created) {
        this.created = created;
    }

    /** What equals compares besides kind and name. */
    protected abstract Object content();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(name, ((BookmarkItem) o).name)
                && Objects.equals(content(), ((BookmarkItem) o).content());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name, content());
    }
}
