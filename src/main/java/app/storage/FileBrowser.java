package app.storage;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the roots, then the folders and files of the chosen folder.
 * A chosen file answers onListResult(98, 1, index, full path); Back at the roots answers button 2.
 */
public class FileBrowser implements ListResultListener {
    /**
     * Request code of every answer to the listener, for a chosen file and for Back at the roots
     * alike.
     */
    public static final int RESULT_FILE = 98;
    private static final String UP = "..";

    private Display display;
    private ListResultListener listener;
    private boolean showFiles;     // list files beside the folders
    private Displayable previous;  // screen to return to
    private String folder = null;  // current folder, null at the roots

    public FileBrowser(Display display, ListResultListener listener, boolean showFiles) {
        this.display = display;
        this.listener = listener;
        this.showFiles = showFiles;
    }

    /**
     * Show the roots, or the folder browsed last
     */
    public void show(boolean fromRoots) {
        if (fromRoots)
            folder = null;
        // Taken before the list covers the screen; both ways out of the browser return to it.
        previous = display.getCurrent();
        showFolder();
    }

    private void showFolder() {
        FileStore store = FileStore.create("");
        String[] names;
        if (folder == null) {
            names = store.listRoots();
        } else {
            Vector items = new Vector();
            // Every folder listing starts with "..", which climbs like Back.
            items.addElement(UP);
            String[] entries = store.listDirectory(folder);
            // A null listing still shows the "..", so the user can climb out.
            for (int i = 0; entries != null && i < entries.length; i++) {
                // Folder names end with '/'; plain files are listed only when showFiles is set.
                if (showFiles || entries[i].endsWith("/"))
                    items.addElement(entries[i]);
            }
            names = new String[items.size()];
            items.copyInto(names);
        }
        new ChoiceList(0, display, this, folder == null ? "/" : folder, names, null, 0);
    }

    public void onListResult(int requestCode, int action, int index, String value) {
        // Back or ".." climbs one level; at the roots it closes the browser and reports
        // BACK_ACTION with index -1.
        if (action == ChoiceList.BACK_ACTION || UP.equals(value)) {
            if (folder == null) {
                display.setCurrent(previous);
                listener.onListResult(RESULT_FILE, ChoiceList.BACK_ACTION, -1, null);
                return;
            }
            // Search starts before the trailing '/', e.g. "/a/b/" finds index 2 and becomes "/a/";
            // "/a/" finds only index 0, which returns to the roots.
            int slash = folder.lastIndexOf('/', folder.length() - 2);
            folder = slash > 0 ? folder.substring(0, slash + 1) : null;
            showFolder();
        } else if (value.endsWith("/")) {
            // Roots already carry a leading '/', and folder names a trailing one, so plain
            // concatenation builds the path.
            folder = (folder == null) ? value : folder + value;
            showFolder();
        } else {
            display.setCurrent(previous);
            // The listener gets the current folder joined with the file name.
            listener.onListResult(RESULT_FILE, ChoiceList.SELECT_ACTION, index, folder + value);
        }
    }
}
