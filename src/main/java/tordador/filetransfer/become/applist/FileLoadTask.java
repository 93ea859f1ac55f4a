package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.search.FileSearchTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.apache.commons.io.a_2;

/**
 * Search task for FileListFragment. The host must be a ListFragment, because results are set on it
 * directly.
 */
public class FileLoadTask extends FileSearchTask {

    /**
     * Hands the List<a_2> produced by the search to showResults.
     */
    @Override
    protected void onPostExecute(List<a_2> result) {
        showResults(result);
    }

    FileLoadTask(BrowserHost host,
                 List<File> searchPaths,
                 FileBrowserCallback callback,
                 boolean showHidden,
                 FilenameFilter fileNameFilter,
                 int viewMode) {

        super(host,searchPaths,callback,showHidden,fileNameFilter,viewMode);

    }

    @Override
    protected void showResults(List<a_2> files) {

        Activity activity = host.getHostActivity();

        // Results are discarded if the task was cancelled or the fragment no longer has an
        // activity.
        if(isCancelled() || activity == null) {
            return;
        }

        FileListAdapter adapter = new FileListAdapter(activity,options,files,viewMode);
        ((ListFragment)host).setListAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
