/*
 * Contract for a bookmark editor: builds the edited item and adds its name input.
 */
package t3.utils.bookmark.editor;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.model.bookmark.BookmarkItem;

public interface BookmarkEditor {
    BookmarkItem buildItem() throws Exception;

    void createNameField(Composite parent, String name);
}
