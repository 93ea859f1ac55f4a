/*
 * Loads audio files in the background and, when done, wraps the results in a MusicAdapter and
 * installs it on the host's list. The scanning is inherited from FileSearchTask; this class
 * changes only how the results are shown.
 */
package tordador.filetransfer.become.music;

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

public class MusicLoadTask extends FileSearchTask {

    @Override
    protected void onPostExecute(List<FileItem> result) {
        // Routing through showResults means the cancellation and missing-activity checks run
        // before any change to the UI.
        showResults(result);
    }

    MusicLoadTask(BrowserHost host, List<File> searchRoots, FileBrowserCallback options,
                  boolean showHidden, FilenameFilter filter, int viewMode) {
        super(host, searchRoots, options, showHidden, filter, viewMode);

    }

    @Override
    protected void showResults(List<FileItem> results) {
        Activity activity = host.getHostActivity();
        // Do not update list if AsyncTask is cancelled or Activity got null:
        if (isCancelled() || activity == null) {
            return;
        }

        BaseFileAdapter adapter = new MusicAdapter(activity, options, results, viewMode);
        ((ListFragment) host).setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
