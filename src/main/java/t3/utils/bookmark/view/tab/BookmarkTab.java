package t3.utils.bookmark.view.tab;

/** The kind of tab a bookmark was made in. */
public enum BookmarkTab {
    AGGREGATION_EDITOR, INTELLI_SHELL, SQL_TAB, COLLECTION_TAB
}
