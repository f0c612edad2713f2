/*
 * Builds a code editor on StyledText with both scroll bars, the JFace text font and a set tab
 * width. Its line style listener marks each keyword of the given syntax in bold dark blue whenever
 * a line is styled.
 */
package t3.utils.text.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.text.TextSyntax;

/** A multi-line code editor that shows the keywords of its syntax in bold blue. */
public class TextEditorWidget extends StyledText {
    private static final Pattern WORD = Pattern.compile("[\\w$]+");

    public TextEditorWidget(Composite parent, int style, TextSyntax syntax, int tabSize) {
        super(parent, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        setFont(JFaceResources.getTextFont());
        setTabs(tabSize);
        addLineStyleListener(e -> {
            List<StyleRange> styles = new ArrayList<>();
            Matcher m = WORD.matcher(e.lineText);
            while (m.find()) {
                if (syntax.isKeyword(m.group())) {
                    // Match positions are relative to the line, so the line's offset is added. For
                    // example, a keyword at column 4 of a line starting at offset 100 gets a range
                    // starting at 104.
                    styles.add(new StyleRange(e.lineOffset + m.start(), m.end() - m.start(),
                            getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE), null, SWT.BOLD));
                }
            }
            e.styles = styles.toArray(new StyleRange[0]);
        });
    }
}
