/*
 * Runs the document search through FileSearchTask. When the search finishes on the UI thread, it
 * wraps the found items in a DocumentsAdapter and sets that adapter on the host fragment's list.
 */
package tordador.filetransfer.become.documents;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.BaseFileAdapter;
import tordador.filetransfer.become.search.FileSearchTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class DocumentsSearchTask extends FileSearchTask {

    /**
     * onPostExecute runs on the UI thread, so the adapter can be built and attached here.
     */
    @Override
    protected void onPostExecute(List<FileItem> result) {
        showResults(result);
    }

    DocumentsSearchTask(BrowserHost host, List<File> pathList,
                         FileBrowserCallback options, boolean showHidden, FilenameFilter filter,
                         int viewMode) {
        super(host, pathList, options, showHidden, filter, viewMode);
    }

    /**
     * Returns early when the task was cancelled or the host has no activity. A null result leaves
     * the current list unchanged. The host must be a ListFragment, or the cast fails.
     */
    @Override
    protected void showResults(List<FileItem> items) {
        Activity activity = host.getHostActivity();
        if (isCancelled() || activity == null) {
            return;
        }
        if (items != null) {
            BaseFileAdapter adapter = new DocumentsAdapter(activity, options, items, viewMode);
            ((ListFragment) host).setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
