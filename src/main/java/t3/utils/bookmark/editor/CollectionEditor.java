/*
 * Builds the editing widgets for a collection query and turns their contents into a new
 * CollectionQuery. The widgets are a formatted query editor plus projection, sort, skip and limit
 * fields. Construction order matters: widgets join the parent's two-column grid in sequence, so
 * the query spans both columns and each pair of labels sits above its pair of fields. createItem
 * validates first, then puts the values and the current epoch-millisecond timestamp into a BSON
 * Document and passes its JSON to CollectionQuery.
 */
package t3.utils.bookmark.editor;

import com.google.common.base.Strings;

import java.time.Instant;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.model.bookmark.BookmarkItem;
import t3.utils.swt.LayoutFactory;
import t3.utils.PlatformUtils;
import t3.utils.StringUtil;
import t3.utils.collection.CollectionQuery;
import t3.utils.collection.CollectionField;
import t3.utils.gui.TextField;
import t3.utils.settings.AppSettings;
import t3.utils.script.syntax.check.QueryValidator;
import t3.utils.text.TextSyntax;
import t3.utils.text.widget.QueryFormatter;
import t3.utils.text.widget.TextEditorWidget;
import t3.utils.validation.ValidationException;

public class CollectionEditor implements BookmarkContent {
    private final QueryFormatter formatter;
    private TextEditorWidget queryEditor;
    /**
     * Sanitized raw query as opened, not the formatted version shown in the editor. It is the
     * fallback when the editor is left empty.
     */
    private final String initialQuery;
    private TextField projectionField;
    private TextField sortField;
    private TextField skipField;
    private TextField limitField;

    CollectionEditor(Composite parent, CollectionQuery content) {
        // The indent size from the app settings is used only to format the query shown in the
        // editor.
        int indentSize = AppSettings.getInstance().getIndentSize();

        this.initialQuery = StringUtil.sanitize(content.getQuery());
        this.formatter = new QueryFormatter(indentSize);

        buildQuery(parent, content);
        buildProjectionSort(parent, content);
        buildSkipLimit(parent, content);
    }

    private void buildQuery(Composite parent, CollectionQuery content) {
        Label queryLabel = new Label(parent, SWT.NONE);
        queryLabel.setLayoutData(LayoutFactory.gridData()
                .align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).build());
        queryLabel.setText("Query");

        queryEditor = new TextEditorWidget(parent, PlatformUtils.isMac() ? SWT.NONE : SWT.BORDER, TextSyntax.JAVA_JSON, 4);
        queryEditor.setLayoutData(LayoutFactory.gridDataInput().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
        // nullToEmpty turns a null result from the formatter into an empty editor.
        queryEditor.setText(Strings.nullToEmpty(formatter.format(content.getQuery())));
    }

    private void buildProjectionSort(Composite parent, CollectionQuery content) {
        Label projectionLabel = new Label(parent, SWT.NONE);
        projectionLabel.setLayoutData(LayoutFactory.gridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        projectionLabel.setText("Projection");

        Label sortLabel = new Label(parent, SWT.NONE);
        sortLabel.setLayoutData(LayoutFactory.gridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        sortLabel.setText("Sort");

        // Labels are created before fields, so in two columns the Projection and Sort labels form
        // one row and their fields the next.
        projectionField = new TextField(parent, content.getProjection());
        projectionField.setLayoutData(LayoutFactory.gridDataInput().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        projectionField.setText(content.getProjection());

        sortField = new TextField(parent, content.getSort());
        sortField.setLayoutData(LayoutFactory.gridDataInput().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        sortField.setText(content.getSort());
    }

    private void buildSkipLimit(Composite parent, CollectionQuery content) {
        Label skipLabel = new Label(parent, SWT.NONE);
        skipLabel.setLayoutData(LayoutFactory.gridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        skipLabel.setText("Skip");

        Label limitLabel = new Label(parent, SWT.NONE);
        limitLabel.setLayoutData(LayoutFactory.gridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        limitLabel.setText("Limit");

        skipField = new TextField(parent, Integer.toString(content.getSkip()));
        skipField.setLayoutData(LayoutFactory.gridDataInput().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        skipField.setText(Integer.toString(content.getSkip()));
        // Both numeric fields share onVerify, which vetoes any keystroke or paste that would leave
        // non-numeric or negative text.
        skipField.addVerifyListener(this::onVerify);

        limitField = new TextField(parent, Integer.toString(content.getLimit()));
        limitField.setLayoutData(LayoutFactory.gridDataInput().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        limitField.setText(Integer.toString(content.getLimit()));
        limitField.addVerifyListener(this::onVerify);
    }

    /**
     * Checks the text the field would hold after the edit, formed by replacing the range from
     * start to end with the inserted text. Example: in a field holding "12", typing "a" at the end
     * gives "12a", which fails parseInt and is rejected. Typing "-" before "5" gives "-5", which
     * parses to -5 and is rejected.
     */
    private void onVerify(VerifyEvent e) {
        if (!(e.getSource() instanceof Text)) {
            return;
        }

        String text = ((Text) e.getSource()).getText();
        text = text.substring(0, e.start) + e.text + text.substring(e.end);

        // An empty result is accepted, so the field can be cleared. createItem then fails on it in
        // validateInput.
        if (text.isEmpty()) {
            return;
        }

        try {
            int value = Integer.parseInt(text);
            if (value < 0) {
                e.doit = false;
            }
        } catch (NumberFormatException ignore) {
            e.doit = false;
        }
    }

    @Override
    public BookmarkItem createItem() throws Exception {
        // Validation comes first, so no Document is built from bad input. Limit and skip are
        // stored as the strings resolveText returns, not as numbers.
        validateInput();
        Document query = new Document()
                .append(CollectionField.QUERY.getFieldValue(), currentQuery())
                .append(CollectionField.PROJECTION.getFieldValue(), resolveText(projectionField))
                .append(CollectionField.SORT.getFieldValue(), resolveText(sortField))
                .append(CollectionField.LIMIT.getFieldValue(), resolveText(limitField))
                .append(CollectionField.SKIP.getFieldValue(), resolveText(skipField))
                .append(CollectionField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());
        return new CollectionQuery(query.toJson());
    }

    private String currentQuery() {
        String query = queryEditor.getText();
        if (StringUtil.isEmptyText(query)) {
            query = initialQuery;
        }
        return query;
    }

    /**
     * Query, projection and sort go through QueryValidator, and its exceptions propagate. Limit
     * and skip are parsed again here: empty or non-numeric text throws NumberFormatException, and
     * a negative value throws IllegalStateException.
     */
    private void validateInput() throws ValidationException {
        QueryValidator validator = new QueryValidator();
        validator.check(currentQuery(), false);
        validator.check(resolveText(projectionField), false);
        validator.check(resolveText(sortField), false);

        if (Integer.parseInt(resolveText(limitField)) < 0) {
            throw new IllegalStateException("Invalid limit value");
        }

        if (Integer.parseInt(resolveText(skipField)) < 0) {
            throw new IllegalStateException("Invalid skip value");
        }
    }

}
