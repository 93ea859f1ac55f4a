package tordador.filetransfer.become.zipfiles;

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

public class ZipFilesLoadTask extends FileSearchTask {
    /**
     * The result is the list produced by the search.
     */
    @Override
    protected void onPostExecute(List<FileItem> result) {
        showResults(result);
    }

    ZipFilesLoadTask(BrowserHost host, List<File> rootfiles, FileBrowserCallback options, boolean showHidden, FilenameFilter filter, int viewMode) {
        super(host, rootfiles, options, showHidden, filter, viewMode);
    }

    /**
     * Results are dropped when the task was cancelled or the host has no activity. The host must
     * also be a ListFragment, or the cast throws.
     */
    @Override
    protected void showResults(List<FileItem> result) {
        Activity activity = this.host.getHostActivity();
        if (!isCancelled() && activity != null) {
            BaseFileAdapter adapter = new ZipFilesAdapter(activity, this.options, result, this.viewMode);
            ((ListFragment) this.host).setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
