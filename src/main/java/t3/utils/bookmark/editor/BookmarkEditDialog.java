/*
 * Modal dialog that edits one existing bookmark. It lays out a name field and a content editor
 * chosen from the originating tab and the item's type, then saves, deletes or cancels through the
 * given store. Save asks the content editor for a fresh item, copies in the name, and replaces the
 * old item in the store only when the two differ. Failures keep the dialog open. createDialogArea
 * must run before buildItem, because it creates both nameField and contentEditor.
 */
package t3.utils.bookmark.editor;

import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dataman.model.aggregation.query.AggregationQuery;
import t3.dataman.model.bookmark.BookmarkItem;
import t3.dataman.model.bookmark.BookmarkStore;
import t3.dataman.model.shell.ShellScriptQuery;
import t3.dataman.model.sql.SqlQuery;
import t3.utils.swt.GridLayoutFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.collection.CollectionQuery;
import t3.utils.gui.TextField;
import t3.utils.gui.dialog.DialogUtil;
import t3.utils.gui.dialog.ModalDialog;
import t3.utils.bookmark.view.tab.BookmarkTab;

public class BookmarkEditDialog extends ModalDialog implements BookmarkEditor {
    /**
     * Custom button id handled in buttonPressed. It differs from the JFace OK and Cancel ids, so
     * the switch can tell the three buttons apart.
     */
    private static final int BUTTON_DELETE = 102;
    private final BookmarkTab source;
    private final BookmarkStore store;
    private final BookmarkItem item;
    private TextField nameField;
    /**
     * Set once in createContentEditor; it stays null when no tab and type pair matches.
     */
    private BookmarkContent contentEditor;

    public BookmarkEditDialog(Composite parent, BookmarkTab source, BookmarkStore store, BookmarkItem item) {
        super(parent.getShell());

        setTitle("Edit bookmark");
        this.source = source;
        this.store = store;
        this.item = item;

        if (this.item == null) {
            Logger.warn("Editing item is null, closing tab");
            close();
        }
    }

    /** A dialog without an item to edit does not open. */
    @Override
    public int open() {
        return item == null ? CANCEL : super.open();
    }

    @Override
    public BookmarkItem buildItem() throws Exception {
        // The name is read before createItem and set afterwards, so the name from the dialog
        // replaces whatever name the new item was built with.
        String name = contentEditor.resolveText(nameField);
        BookmarkItem newItem = contentEditor.createItem();
        newItem.setName(name);
        return newItem;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns: full-width rows span both, while the collection editor places paired fields
        // one per column.
        area.setLayout(GridLayoutFactory.gridLayout().numColumns(2).margins(10, 10).spacing(10, 10).build());
        area.setLayoutData(LayoutFactory.gridData().hint(600, 400).grab(true, true).build());

        createNameField(area, item.getName());
        createContentEditor(area);

        Label filler = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        filler.setLayoutData(LayoutFactory.gridData().grab(true, true).build());
        return area;
    }

    private void createContentEditor(Composite parent) {
        // Each check requires both the source tab and the item's runtime type to match, so the
        // casts below cannot fail. The first matching branch wins.
        if (isCollection()) {
            contentEditor = new CollectionEditor(parent, (CollectionQuery) item);
        } else if (isSqlQuery()) {
            contentEditor = new SqlEditor(parent, (SqlQuery) item);
        } else if (isShellScript()) {
            contentEditor = new ShellScriptEditor(parent, (ShellScriptQuery) item);
        } else if (isAggregation()) {
            contentEditor = new AggregationEditor(parent, (AggregationQuery) item);
        } else {
            // contentEditor stays null here, so a later Save fails inside buildItem and ends at
            // the error dialog in save.
            Logger.warn("Bookmark edit content is not defined for given parent tab");
        }
    }

    private boolean isAggregation() {
        return BookmarkTab.AGGREGATION_EDITOR.equals(this.source) && this.item instanceof AggregationQuery;
    }

    private boolean isShellScript() {
        return BookmarkTab.INTELLI_SHELL.equals(this.source) && this.item instanceof ShellScriptQuery;
    }

    private boolean isSqlQuery() {
        return BookmarkTab.SQL_TAB.equals(this.source) && this.item instanceof SqlQuery;
    }

    private boolean isCollection() {
        return BookmarkTab.COLLECTION_TAB.equals(this.source) && this.item instanceof CollectionQuery;
    }

    @Override
    public void createNameField(Composite parent, String name) {
        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setLayoutData(LayoutFactory.gridDataInput()
                .align(SWT.LEFT, SWT.CENTER).span(2, 1).build());
        nameLabel.setText("Bookmark name");

        nameField = new TextField(parent, name);
        nameField.setLayoutData(LayoutFactory.gridDataInput()
                .align(SWT.FILL, SWT.CENTER).span(2, 1)
                .grab(true, false).build());
        nameField.setText(name);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Buttons appear in the order they are created, and the true flag makes Save the default
        // button.
        createButton(parent, BUTTON_DELETE, "Delete", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                save();
                break;
            case IDialogConstants.CANCEL_ID:
                cancel();
                break;
            case BUTTON_DELETE:
                delete();
                break;
            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));

        }
    }

    private void save() {
        // Without a store nothing is saved and the dialog stays open.
        if (store == null) {
            return;
        }

        BookmarkItem updated;
        try {
            updated = buildItem();
        } catch (Exception e) {
            DialogUtil.showError(getShell(), "Invalid Bookmark Input",
                    "Changes on bookmark contain error(s). Please review the bookmark content.");
            return;
        }

        // Equality is decided by BookmarkItem.equals.
        if (updated.equals(item)) {
            //contents are equal, bookmark is not updated
            close();
            return;
        }

        // The store update, and the close that follows it, run through UiThread on the display. If
        // update returns false, the dialog stays open and only a warning is logged.
        UiThread.execute(UiThread.getDisplay(), () -> {
            if (store.update(item, updated)) {
                close();
            } else {
                Logger.warn("Failed to edit bookmark " + item.getName());
            }
        });
    }

    private void cancel() {
        close();
    }

    private void delete() {
        if (store == null) {
            return;
        }

        // Nothing is removed unless the user confirms.
        boolean confirmed = DialogUtil.confirm(getShell(), "Confirm", "Are you sure you want to delete bookmark?", "Delete");
        if (!confirmed) {
            return;
        }

        // The store takes a list, so the single item is wrapped. A false result leaves the dialog
        // open.
        boolean removed = store.remove(Collections.singletonList(item));
        if (removed) {
            close();
        } else {
            Logger.warn("Failed to remove bookmark named " + item.getName());
        }
    }
}
