/*
 * Runs the FileSearchTask search and hands the resulting list to the hosting ListFragment as a new
 * FileListAdapter. onPostExecute forwards to showResults on the UI thread. showResults drops the
 * result if the task was cancelled or the host has no Activity. The host passed in must be a
 * ListFragment because of the cast in showResults.
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.FileSearchTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class FileLoadTask extends FileSearchTask {

    /**
     * Hands the List<FileItem> produced by the search to showResults.
     */
    @Override
    protected void onPostExecute(List<FileItem> result) {
        showResults(result);
    }

    FileLoadTask(BrowserHost host,
                 List<File> searchPaths,
                 FileBrowserCallback callback,
                 boolean showHidden,
                 FilenameFilter fileNameFilter,
                 int viewMode) {

        // host, options and viewMode, used in showResults, are fields of FileSearchTask.
        super(host,searchPaths,callback,showHidden,fileNameFilter,viewMode);

    }

    @Override
    protected void showResults(List<FileItem> files) {

        Activity activity = host.getHostActivity();

        // The Activity is null once the fragment has been detached, so there is nothing to show
        // the results in.
        if(isCancelled() || activity == null) {
            return;
        }

        FileListAdapter adapter = new FileListAdapter(activity,options,files,viewMode);
        ((ListFragment)host).setListAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
