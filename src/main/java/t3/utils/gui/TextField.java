package t3.utils.gui;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A one-line text input; the message is shown as a hint while it is empty. */
public class TextField extends Composite {
    private final Text text;

    public TextField(Composite parent, String message) {
        super(parent, SWT.NONE);
        // FillLayout lets the inner Text fill the whole composite.
        setLayout(new FillLayout());
        text = new Text(this, SWT.SINGLE | SWT.BORDER);
        text.setMessage(message);
    }

    public void setText(String value) {
        // SWT rejects null here; pass "" to clear.
        text.setText(value);
    }

    public String getText() {
        return text.getText();
    }

    /** The trimmed text, empty when blank. */
    public Optional<String> findText() {
        // E.g. "  ab " gives "ab", and "   " gives an empty Optional.
        return Optional.of(text.getText().trim()).filter(StringUtils::isNotEmpty);
    }

    /** The listener sees events of the inner Text. */
    public void addVerifyListener(VerifyListener listener) {
        text.addVerifyListener(listener);
    }
}
