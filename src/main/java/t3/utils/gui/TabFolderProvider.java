package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/** Something that hosts tabs in a folder. */
public interface TabFolderProvider {
    CTabFolder getTabFolder();
}
