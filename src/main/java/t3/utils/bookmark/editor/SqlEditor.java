/*
 * Shows a labelled SQL-highlighted editor holding the query's sanitized text and builds a new
 * SqlQuery from it, stamped with the current time. createItem runs no validation. If the editor is
 * left empty, the original SQL is used instead.
 */
package t3.utils.bookmark.editor;

import java.time.Instant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.model.bookmark.BookmarkItem;
import t3.dataman.model.sql.SqlQuery;
import t3.utils.swt.LayoutFactory;
import t3.utils.PlatformUtils;
import t3.utils.StringUtil;
import t3.utils.text.TextSyntax;
import t3.utils.text.widget.TextEditorWidget;

public class SqlEditor implements BookmarkContent {
    private TextEditorWidget sqlEditor;
    /**
     * Sanitized SQL as opened. It fills the editor and is the fallback for currentSql.
     */
    private final String initialSql;

    public SqlEditor(Composite parent, SqlQuery content) {
        this.initialSql = StringUtil.sanitize(content.toString());
        buildUi(parent);
    }

    private void buildUi(Composite parent) {
        Label sqlLabel = new Label(parent, SWT.NONE);
        sqlLabel.setLayoutData(LayoutFactory.gridData()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1).grab(false, false).build());
        sqlLabel.setText("SQL Query");

        // Unlike the other content editors here, which use JAVA_JSON, this one uses SQL syntax
        // highlighting.
        sqlEditor = new TextEditorWidget(parent, PlatformUtils.isMac() ? SWT.NONE : SWT.BORDER, TextSyntax.SQL, 4);
        sqlEditor.setLayoutData(LayoutFactory.gridDataInput()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1).grab(true, true).build());
        sqlEditor.setText(initialSql);
    }

    private String currentSql() {
        String sql = sqlEditor.getText();
        if (StringUtil.isEmptyText(sql)) {
            sql = initialSql;
        }
        return sql;
    }

    @Override
    public BookmarkItem createItem() {
        return new SqlQuery(currentSql(), Instant.now());
    }
}
