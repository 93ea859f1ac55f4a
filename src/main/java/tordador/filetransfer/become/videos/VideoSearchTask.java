/*
 * Reuses FileSearchTask's background walk and replaces only the UI step, so results go into a
 * VideoListAdapter on the host, which must also be a ListFragment.
 */
package tordador.filetransfer.become.videos;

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

/**
 * Runs the same search as FileSearchTask, but shows every result in a VideoListAdapter. The base
 * class's isFile() filter is not applied.
 */
public class VideoSearchTask extends FileSearchTask {

    /**
     * Calls showResults, which dispatches to the override below rather than to the base version.
     */
    @Override
    protected void onPostExecute(List<FileItem> result) {
        showResults(result);
    }

    VideoSearchTask(BrowserHost host, List<File> directories,
                           FileBrowserCallback options, boolean showHidden,
                           FilenameFilter filter, int viewMode) {
        super(host, directories, options, showHidden, filter, viewMode);
    }

    /**
     * Same cancellation and missing-activity checks as the base class; the adapter wraps the
     * result list exactly as given.
     */
    @Override
    protected void showResults(List<FileItem> result) {
        Activity activity = host.getHostActivity();
        if (isCancelled() || activity == null) {
            return;
        }
        if (result != null) {
            BaseFileAdapter listAdapter = new VideoListAdapter(activity,
                    options, result, viewMode);
            ((ListFragment) host).setListAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
    }

}
