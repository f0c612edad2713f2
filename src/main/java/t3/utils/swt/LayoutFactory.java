package t3.utils.swt;

import t3.utils.widgets.GridDataBuilder;

/** Starts GridData builders. */
public final class LayoutFactory {
    /**
     * Only static methods; no instances.
     */
    private LayoutFactory() {
    }

    public static GridDataBuilder gridData() {
        return GridDataBuilder.create();
    }

    /** For inputs: takes the spare width of its row. */
    public static GridDataBuilder gridDataInput() {
        // Width only: the input stretches across its row while its height stays the same.
        return gridData().grab(true, false);
    }
}
