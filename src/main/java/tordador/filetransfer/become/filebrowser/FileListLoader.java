/*
 * Lists one directory in the background and installs the result in the browser fragment. The
 * background step wraps each entry in a FileItem and skips hidden entries unless showHidden is
 * set. On completion, if the task was not cancelled and the host is still attached and visible, it
 * builds a FileListAdapter with the given callback and sort mode, sets it on the ListFragment
 * host, and scrolls to the requested position.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import tordador.filetransfer.become.AppListTask;
import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileListLoader extends AsyncTask<AppFilter, List<FileItem>, List<FileItem>> {
    private final String path;
    private final VisibleBrowserHost host;
    private final FileBrowserCallback thumbnailLoader;
    private final boolean showHidden;
    private final int selection;
    private final int sortMode;
    FileListLoader(int sortMode,VisibleBrowserHost host, String path, FileBrowserCallback thumbnailLoader,
                   boolean showHidden, int selection) {
        this.host = host;
        this.path = path;
        this.showHidden = showHidden;
        this.thumbnailLoader = thumbnailLoader;
        this.selection = selection;
        this.sortMode=sortMode;
    }

    @Override
    protected List<FileItem> doInBackground(AppFilter... filters) {
        return loadFiles(filters);
    }

    protected List<FileItem> loadFiles(AppFilter... filters) {
        return listFiles(path);
    }

    private List<FileItem> listFiles(String path) {
        List<FileItem> files = new ArrayList<FileItem>();
        File fm = new File(path);
        File[] fileList;
        // A missing path, or a listFiles result of null for an unreadable folder, yields an empty
        // list.
        if (fm.exists()) {
            if (showHidden) {
                fileList = fm.listFiles();
            }
            else {
                fileList = fm.listFiles(AppListTask.NOT_HIDDEN_FILTER);
            }
            if (fileList != null)
                for (File file : fileList) {
                        files.add(new FileItem(file, false));
                }
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<FileItem> result) {
        publishFiles(result);
    }

    protected void publishFiles(List<FileItem> result) {
        Activity activity = host.getAttachedActivity();
        // The fragment may have been detached or hidden by the time the list is ready
        if (!isCancelled() && activity != null && host.isVisible()) {
            BaseFileAdapter adapter = new FileListAdapter(activity, thumbnailLoader, result, sortMode);
            // The host must be a ListFragment; the cast relies on that.
            ListFragment browser  =(ListFragment)host;
            browser.setListAdapter(adapter);
            ListView list = browser.getListView();
            // Position 0 is always applied. Any other position is applied only if it is within
            // range, so a stored position of 5 in a folder that now has 3 entries is skipped.
            if (selection == 0 || result.size() > selection) {
                list.setSelection(selection);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
