/*
 * Fluent builder for an SWT GridLayout whose margins start at zero instead of the GridLayout
 * defaults. Each setter writes one pair of fields and returns the builder, and build returns the
 * same layout object on every call.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/** Builds a GridLayout, without margins unless set. */
public final class GridLayoutBuilder {
    private final GridLayout layout = new GridLayout();

    private GridLayoutBuilder() {
        layout.marginWidth = layout.marginHeight = 0;
    }

    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder();
    }

    public GridLayoutBuilder numColumns(int columns) {
        layout.numColumns = columns;
        return this;
    }

    public GridLayoutBuilder margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        layout.horizontalSpacing = horizontal;
        layout.verticalSpacing = vertical;
        return this;
    }

    public GridLayout build() {
        return layout;
    }
}
