/*
 * Each content editor builds a bookmark item from its widgets. resolveText prefers a field's
 * findText value and falls back to getText when that value is absent or blank.
 */
package t3.utils.bookmark.editor;

import org.apache.commons.lang3.StringUtils;

import t3.dataman.model.bookmark.BookmarkItem;
import t3.utils.gui.TextField;

public interface BookmarkContent {
    BookmarkItem createItem() throws Exception;

    default String resolveText(TextField textField) {
        String text = textField.findText().orElse("");
        if (StringUtils.isBlank(text)) {
            text = textField.getText();
        }

        return text;
    }
}
