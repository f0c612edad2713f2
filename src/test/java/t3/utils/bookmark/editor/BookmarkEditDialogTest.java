/*
 * Tests the bookmark edit dialog for each bookmark kind against a real BookmarkStore. Each test
 * names an item n, adds it to the store and opens the dialog without blocking. It finds the
 * dialog's text inputs by walking the widget tree and drives it by setting text and firing
 * Selection on buttons found by label. Message boxes raised while a button is handled are answered
 * from an asyncExec queued beforehand. The checks cover shown content, what Save writes or leaves
 * alone, rejected input, the numeric filter on skip and limit, and delete confirmation.
 */
package t3.utils.bookmark.editor;

import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.bookmark.view.tab.BookmarkTab.*;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.dataman.model.aggregation.query.AggregationQuery;
import t3.dataman.model.bookmark.BookmarkItem;
import t3.dataman.model.bookmark.BookmarkStore;
import t3.dataman.model.shell.ShellScriptQuery;
import t3.dataman.model.sql.SqlQuery;
import t3.utils.bookmark.view.tab.BookmarkTab;
import t3.utils.collection.CollectionQuery;

class BookmarkEditDialogTest {
    private static final Instant T = Instant.EPOCH;
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    private final BookmarkStore store = new BookmarkStore();
    private final List<String> answered = new ArrayList<>();
    private BookmarkEditDialog dialog;

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    static CollectionQuery collection() {
        // A collection query with every field set; the dialog shows its query text reformatted as
        // indented JSON.
        return new CollectionQuery("{query: '{a: 1}', projection: '{b: 1}', sort: '{c: -1}', skip: 5, limit: 10, timestamp: 0}");
    }

    /** Opens the dialog on a stored item named "n"; returns its inputs: the name, then the editor's. */
    private List<Control> open(BookmarkTab tab, BookmarkItem item) {
        item.setName("n");
        store.add(item);
        dialog = new BookmarkEditDialog(shell, tab, store, item);
        // A non-blocking open returns at once, so the test can drive the dialog on the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Depth-first widget-tree order fixes the input indices the tests use: 0 is the name, and
        // 1 to 5 are the collection query, projection, sort, skip and limit.
        return controls(dialog.getShell()).stream().filter(c -> c instanceof Text || c instanceof StyledText).toList();
    }

    private static List<Control> controls(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            all.add(c);
            if (c instanceof Composite) {
                all.addAll(controls((Composite) c));
            }
        }
        return all;
    }

    private static void press(Shell s, String label) {
        // Fires Selection on the first button with that label, and throws NoSuchElementException
        // if there is none.
        controls(s).stream().filter(c -> c instanceof Button && label.equals(((Button) c).getText())).findFirst()
                .orElseThrow().notifyListeners(SWT.Selection, new Event());
    }

    /** Answers the next message box of the dialog with the given button, noting its title. */
    private void answer(String label) {
        // Cleared first so the assertions see only the titles from this answer.
        answered.clear();
        // Runs later from the event loop while the message box is open, recording and pressing
        // each child shell of the dialog.
        display.asyncExec(() -> {
            for (Shell s : dialog.getShell().getShells()) {
                answered.add(s.getText());
                press(s, label);
            }
        });
    }

    private static String text(Control c) {
        return c instanceof Text ? ((Text) c).getText() : ((StyledText) c).getText();
    }

    private static void setText(Control c, String text) {
        if (c instanceof Text) {
            ((Text) c).setText(text);
        } else {
            ((StyledText) c).setText(text);
        }
    }

    private static <T extends BookmarkItem> T named(String name, T item) {
        item.setName(name);
        return item;
    }

    @Test
    void opensEachKindWithItsContent() {
        Object[][] cases = {
                {COLLECTION_TAB, collection(), List.of("n", "{\n    \"a\": 1\n}", "{b: 1}", "{c: -1}", "5", "10")},
                {SQL_TAB, new SqlQuery("SELECT 1", T), List.of("n", "SELECT 1")},
                {INTELLI_SHELL, new ShellScriptQuery("db.c.find()", T), List.of("n", "db.c.find()")},
                {AGGREGATION_EDITOR, new AggregationQuery("[{$match: {}}]", T), List.of("n", "[{$match: {}}]")}};
        for (Object[] c : cases) {
            List<Control> inputs = open((BookmarkTab) c[0], (BookmarkItem) c[1]);
            assertEquals(c[2], inputs.stream().map(BookmarkEditDialogTest::text).toList());
            dialog.close();
        }
    }

    @Test
    void saveReplacesTheEditedItemAndCloses() {
        List<Control> inputs = open(SQL_TAB, new SqlQuery("SELECT 1", T));
        setText(inputs.get(0), "m");
        setText(inputs.get(1), "SELECT 2");
        press(dialog.getShell(), "Save");
        // A closed dialog no longer has a shell.
        assertNull(dialog.getShell());
        // Removing an equal item succeeds, which shows the store now holds the edited name and
        // text.
        assertTrue(store.remove(List.of(named("m", new SqlQuery("SELECT 2", T)))));
    }

    @Test
    void unchangedSaveClosesWithoutTouchingTheStore() {
        open(COLLECTION_TAB, collection());
        // The store's text form serves as a snapshot to show nothing changed.
        String before = store.toString();
        press(dialog.getShell(), "Save");
        assertNull(dialog.getShell());
        assertEquals(before, store.toString());
    }

    @Test
    void emptiedEditorKeepsTheInitialText() {
        List<Control> inputs = open(INTELLI_SHELL, new ShellScriptQuery("db.c.find()", T));
        setText(inputs.get(0), "m");
        // A blank editor makes Save keep the original script while still applying the new name.
        setText(inputs.get(1), " ");
        press(dialog.getShell(), "Save");
        assertTrue(store.remove(List.of(named("m", new ShellScriptQuery("db.c.find()", T)))));
    }

    @Test
    void invalidInputShowsAnErrorAndStaysOpen() {
        // Each case gives an item, the input index to change and a bad value. For collections
        // these are a broken query, an array as projection, a bare word as sort, and empty skip
        // and limit. For aggregations they are a pipeline that is an object and one with a
        // non-object stage.
        Object[][] cases = {{collection(), 1, "{a:"}, {collection(), 2, "[1]"}, {collection(), 3, "c"},
                {collection(), 4, ""}, {collection(), 5, ""},
                {new AggregationQuery("[]", T), 1, "{$match: {}}"}, {new AggregationQuery("[]", T), 1, "[1]"}};
        for (Object[] c : cases) {
            BookmarkItem item = (BookmarkItem) c[0];
            List<Control> inputs = open(item instanceof CollectionQuery ? COLLECTION_TAB : AGGREGATION_EDITOR, item);
            setText(inputs.get((int) c[1]), (String) c[2]);
            // The answer is queued before Save, so the error box is closed with OK, after which
            // the dialog must still be open.
            answer(IDialogConstants.OK_LABEL);
            press(dialog.getShell(), "Save");
            assertEquals(List.of("Invalid Bookmark Input"), answered, c[2] + " accepted");
            assertNotNull(dialog.getShell());
            dialog.close();
        }
    }

    @Test
    void skipAndLimitTakeOnlyNonNegativeIntegers() {
        List<Control> inputs = open(COLLECTION_TAB, collection());
        // Each value is inserted at position 1 of 15. Digits are kept, so 3 gives 135, while a
        // minus, a letter or a long run of nines is rejected, leaving 15.
        String[][] cases = {{"3", "135"}, {"-", "15"}, {"a", "15"}, {"99999999999", "15"}};
        for (Control field : inputs.subList(4, 6)) {
            for (String[] c : cases) {
                ((Text) field).setText("15");
                ((Text) field).setSelection(1);
                ((Text) field).insert(c[0]);
                assertEquals(c[1], text(field), c[0]);
            }
            ((Text) field).setText("");
            assertEquals("", text(field));
        }
    }

    @Test
    void deleteAsksAndRemovesAndCancelLeavesAll() {
        open(SQL_TAB, new SqlQuery("SELECT 1", T));
        String before = store.toString();
        // Cancel in the confirmation leaves the store unchanged and the dialog open. The dialog's
        // own Cancel then closes it, still without changes.
        answer(IDialogConstants.CANCEL_LABEL);
        press(dialog.getShell(), "Delete");
        assertEquals(List.of("Confirm"), answered);
        assertEquals(before, store.toString());
        press(dialog.getShell(), "Cancel");
        assertNull(dialog.getShell());
        assertEquals(before, store.toString());

        open(SQL_TAB, new SqlQuery("SELECT 2", T));
        // Confirming with Delete removes the item and closes the dialog.
        answer("Delete");
        press(dialog.getShell(), "Delete");
        assertNull(dialog.getShell());
        assertFalse(store.toString().contains("SELECT 2"));
    }
}
