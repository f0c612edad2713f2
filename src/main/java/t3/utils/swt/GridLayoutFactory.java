/*
 * Static entry point, not instantiable, that returns whatever GridLayoutBuilder.create gives.
 */
package t3.utils.swt;

import t3.utils.widgets.GridLayoutBuilder;

/** Starts GridLayout builders. */
public final class GridLayoutFactory {
    private GridLayoutFactory() {
    }

    public static GridLayoutBuilder gridLayout() {
        return GridLayoutBuilder.create();
    }
}
