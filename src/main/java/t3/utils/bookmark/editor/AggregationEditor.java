/*
 * Shows a labelled editor filled with the query's sanitized text and turns the edited text into a
 * new AggregationQuery on request. The text is parsed before the item is built, so invalid input
 * comes out as an exception from createItem and no item is returned. If the editor is left empty,
 * the original text is used instead.
 */
package t3.utils.bookmark.editor;

import java.time.Instant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dataman.model.aggregation.query.AggregationParser;
import t3.dataman.model.aggregation.query.AggregationQuery;
import t3.dataman.model.bookmark.BookmarkItem;
import t3.utils.StringUtil;
import t3.utils.swt.LayoutFactory;
import t3.utils.PlatformUtils;
import t3.utils.text.TextSyntax;
import t3.utils.text.widget.TextEditorWidget;

public class AggregationEditor implements BookmarkContent {
    private TextEditorWidget textEditor;
    /**
     * Sanitized text of the query as opened. It fills the editor and is the fallback when the
     * editor is left empty.
     */
    private final String initialText;

    public AggregationEditor(Composite parent, AggregationQuery content) {
        this.initialText = StringUtil.sanitize(content.toString());
        buildUi(parent);
    }

    private void buildUi(Composite parent) {
        Label textLabel = new Label(parent, SWT.NONE);
        textLabel.setLayoutData(LayoutFactory.gridData()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1).grab(false, false).build());
        textLabel.setText("Aggregation Query");

        textEditor = new TextEditorWidget(parent, PlatformUtils.isMac() ? SWT.NONE : SWT.BORDER,
                TextSyntax.JAVA_JSON, 4);
        textEditor.setLayoutData(LayoutFactory.gridData()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1).grab(true, true).build());
        textEditor.setText(initialText);
    }

    private String currentText() {
        String text = textEditor.getText();
        if (StringUtil.isEmptyText(text)) {
            Logger.debug("Aggregation text is empty, using initial value to bookmark");
            text = initialText;
        }
        return text;
    }

    /**
     * Validation runs first, so nothing is built when parsing fails. Each successful call stamps
     * the new item with the current time.
     */
    @Override
    public BookmarkItem createItem() throws Exception {
        String aggregation = currentText();
        validateAggregation(aggregation);
        return new AggregationQuery(aggregation, Instant.now());
    }

    /**
     * Only the exceptions thrown by parse matter here; the parser and its result are discarded.
     */
    private void validateAggregation(String aggregation) throws Exception {
        AggregationParser parser = new AggregationParser(aggregation);
        parser.parse();
    }
}
