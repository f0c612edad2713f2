package t3.dataman.ui;

import lombok.val;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.mongodb.app.AppController;
import t3.dataman.startpage.QuickstartPage;
import t3.dataman.startpage.WhatsNewPage;
import t3.tasks.gui.TaskManager;
import t3.utils.AppContext;
import t3.utils.session.SessionStore;
import t3.utils.settings.Settings;
import t3.utils.widgets.tabs.Tab;
import t3.utils.widgets.tabs.TabContent;

/** The program's window: a tab folder opened with the start tabs or the saved session. */
public class MainWindow {
    private static MainWindow instance;

    final Shell shell;
    final CTabFolder folder;
    private final AppController appController = new AppController();
    private final TaskManager taskManager;

    public static MainWindow getInstance() {
        return instance;
    }

    /** Builds and opens the window; the caller runs the event loop. */
    public MainWindow(Display display) {
        instance = this;
        shell = new Shell(display);
        shell.setText("DataDesk");
        shell.setLayout(new FillLayout());
        appController.setShell(shell);
        taskManager = new TaskManager(shell);
        createMenu();

        folder = new CTabFolder(shell, SWT.BORDER);
        folder.addListener(SWT.Selection, e -> ((TabContent) ((CTabItem) e.item).getControl()).refresh());
        shell.addListener(SWT.Close, e -> {
            if (Settings.getInstance().isSessionRestoreEnabled()) {
                SessionStore.save(folder);
            }
            Settings.getInstance().save();
        });

        if (!Settings.getInstance().isSessionRestoreEnabled() || !SessionStore.restore(folder)) {
            openStartTabs();
        }
        if (folder.getItemCount() > 0) {
            folder.setSelection(0);
        }
        shell.setSize(1100, 750);
        shell.open();
        if (Settings.getInstance().isShowConnectionManager()) {
            display.asyncExec(appController::openConnectionManager);
        }
    }

    private void openStartTabs() {
        val settings = Settings.getInstance();
        val lastUsed = settings.getLastUsedVersion();
        try {
            if (settings.isShowQuickstartTab()) {
                new Tab(folder, QuickstartPage.create(folder), "Quickstart");
            }
            if (settings.isShowWhatsNewTab() && (lastUsed == null || lastUsed.isBefore(AppContext.getVersion()))) {
                showWhatsNew();
            }
        } catch (SWTError e) {
            Logger.error(e, "Failed to open the start tabs");
        }
    }

    private void createMenu() {
        val bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        val help = new MenuItem(bar, SWT.CASCADE);
        help.setText("&Help");
        help.setMenu(new Menu(shell, SWT.DROP_DOWN));
        val whatsNew = new MenuItem(help.getMenu(), SWT.PUSH);
        whatsNew.setText("What's New");
        whatsNew.addListener(SWT.Selection, e -> showWhatsNew());
    }

    /** Selects the open What's New tab, or opens one. */
    private void showWhatsNew() {
        Tab tab = WhatsNewPage.getCurrentInstanceTab();
        if (tab == null) {
            tab = new Tab(folder, WhatsNewPage.getInstance(folder), "What's New");
        }
        folder.setSelection(tab.getItem());
    }

    public AppController getAppController() {
        return appController;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public static void main(String[] args) {
        val display = new Display();
        val window = new MainWindow(display);
        while (!window.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
