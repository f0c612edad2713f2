/*
 * Shows a labelled editor holding the script's sanitized text and builds a new ShellScriptQuery
 * from it, stamped with the current time. createItem does no validation. If the editor is left
 * empty, the original text is used instead.
 */
package t3.utils.bookmark.editor;

import java.time.Instant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.model.bookmark.BookmarkItem;
import t3.dataman.model.shell.ShellScriptQuery;
import t3.utils.swt.LayoutFactory;
import t3.utils.PlatformUtils;
import t3.utils.StringUtil;
import t3.utils.text.TextSyntax;
import t3.utils.text.widget.TextEditorWidget;

public class ShellScriptEditor implements BookmarkContent {
    private TextEditorWidget textEditor;
    /**
     * Sanitized script as opened. It fills the editor and is the fallback when the editor is left
     * empty.
     */
    private final String initialText;

    public ShellScriptEditor(Composite parent, ShellScriptQuery content) {
        this.initialText = StringUtil.sanitize(content.toString());
        buildUi(parent);
    }

    private void buildUi(Composite parent) {
        Label textLabel = new Label(parent, SWT.NONE);
        textLabel.setLayoutData(LayoutFactory.gridData()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1).grab(false, false).build());
        textLabel.setText("Shell Script");

        textEditor = new TextEditorWidget(parent, PlatformUtils.isMac() ? SWT.NONE : SWT.BORDER,
                TextSyntax.JAVA_JSON, 4);
        textEditor.setLayoutData(LayoutFactory.gridDataInput()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1).grab(true, true).build());
        textEditor.setText(initialText);
    }

    /**
     * Returns the editor text, or initialText when isEmptyText reports the editor empty.
     */
    private String currentText() {
        String text = textEditor.getText();
        if (StringUtil.isEmptyText(text)) {
            text = initialText;
        }

        return text;
    }

    /**
     * A fresh timestamp is taken on every call.
     */
    @Override
    public BookmarkItem createItem() {
        return new ShellScriptQuery(currentText(), Instant.now());
    }
}
