/*
 * Fluent builder for SWT GridData that starts as fill in both directions without grabbing excess
 * space. Each setter writes one pair of fields and returns the builder. build returns the same
 * object each time, so setters called after build change the GridData already handed out.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/** Builds a GridData that fills its cell. */
public final class GridDataBuilder {
    private final GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);

    public static GridDataBuilder create() {
        return new GridDataBuilder();
    }

    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    public GridDataBuilder align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return this;
    }

    public GridDataBuilder span(int horizontal, int vertical) {
        data.horizontalSpan = horizontal;
        data.verticalSpan = vertical;
        return this;
    }

    public GridDataBuilder hint(int width, int height) {
        data.widthHint = width;
        data.heightHint = height;
        return this;
    }

    public GridData build() {
        return data;
    }
}
