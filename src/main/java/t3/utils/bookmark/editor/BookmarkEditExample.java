package t3.utils.bookmark.editor;

import java.time.Instant;
import java.util.Arrays;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lombok.val;
import t3.dataman.model.aggregation.query.AggregationQuery;
import t3.dataman.model.bookmark.BookmarkItem;
import t3.dataman.model.bookmark.BookmarkStore;
import t3.dataman.model.shell.ShellScriptQuery;
import t3.dataman.model.sql.SqlQuery;
import t3.utils.bookmark.view.tab.BookmarkTab;
import t3.utils.collection.CollectionQuery;

/**
 * Fills a store with one bookmark of each kind, edits the one of the kind given as argument
 * (collection, sql, shell or aggregation) and prints the store when the dialog closes.
 */
public class BookmarkEditExample {
    public static void main(String[] args) {
        val kinds = Arrays.asList("collection", "sql", "shell", "aggregation");
        int kind = kinds.indexOf(args.length > 0 ? args[0] : "");
        if (kind < 0) {
            System.err.println("usage: BookmarkEditExample " + String.join("|", kinds));
            System.exit(2);
        }
        val now = Instant.now();
        BookmarkItem[] items = {
                new CollectionQuery(new Document("query", "{status: 'A', qty: {$lt: 30}}")
                        .append("projection", "{item: 1, qty: 1}").append("sort", "{qty: -1}")
                        .append("skip", 5).append("limit", 10).append("timestamp", now.toEpochMilli()).toJson()),
                new SqlQuery("SELECT name, age\nFROM users\nWHERE age > 30\nORDER BY name", now),
                new ShellScriptQuery("db.users.find({age: {$gt: 30}}).sort({name: 1})", now),
                new AggregationQuery("[\n  {$match: {status: 'A'}},\n  {$group: {_id: '$item', total: {$sum: '$qty'}}}\n]", now)};
        String[] names = {"Cheap items", "Users over 30", "Users script", "Totals per item"};
        val store = new BookmarkStore();
        for (int i = 0; i < items.length; i++) {
            items[i].setName(names[i]);
            store.add(items[i]);
        }

        val display = new Display();
        val shell = new Shell(display);
        shell.setText("Bookmarks");
        shell.setSize(300, 200);
        shell.open();
        BookmarkTab[] tabs = {BookmarkTab.COLLECTION_TAB, BookmarkTab.SQL_TAB, BookmarkTab.INTELLI_SHELL, BookmarkTab.AGGREGATION_EDITOR};
        new BookmarkEditDialog(shell, tabs[kind], store, items[kind]).open();
        System.out.println(store);
        display.dispose();
    }
}
