/*
 * Walks each search root on a background thread, collects the absolute paths of entries whose
 * names the filter accepts, and wraps each path in a FileItem. execute() runs doInBackground,
 * which calls searchFiles, which calls collectPaths once per root; collectPaths hands every child
 * directory to the recursive collectSubPaths. onPostExecute then passes the list to showResults on
 * the UI thread, which keeps only items where isFile() is true and installs a SearchResultAdapter
 * on the host. The host must also be a ListFragment, because showResults casts it to one.
 */
package tordador.filetransfer.become.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;

import tordador.filetransfer.become.AppListTask;
import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.applist.AppFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileSearchTask extends AsyncTask<AppFilter, Void, List<FileItem>> {
    protected final BrowserHost host;
    protected final FileBrowserCallback options;
    protected final int viewMode;
    private final List<File> directories;
    private final boolean showHidden;
    private final FilenameFilter filter;

    public FileSearchTask(BrowserHost host, List<File> directories,
                          FileBrowserCallback options, boolean showHidden,
                          FilenameFilter filter, int viewMode) {
        super();
        this.host = host;
        this.directories = directories;
        this.showHidden = showHidden;
        this.options = options;
        this.filter = filter;
        this.viewMode = viewMode;
    }

    @Override
    protected List<FileItem> doInBackground(AppFilter... params) {
        return searchFiles(params);
    }

    protected List<FileItem> searchFiles(AppFilter... params) {
        List<FileItem> files = new ArrayList<>();
        // Results from all roots go into one list, in the order the roots are given.
        for (File dir : directories) {
        // The search is always recursive, and showHidden applies at every depth.
        List<String> paths = collectPaths(filter, true, dir, showHidden);
            for (String path : paths) {
                File f = new File(path);
                FileItem sfile = new FileItem(f, false);
                files.add(sfile);
            }
        }
        return files;
    }

    /**
     * Lists the root's direct children, dropping hidden ones unless includeDotted is set; a null
     * listing, from a root that is not a directory or cannot be read, yields an empty list. For
     * each child directory the whole subtree from collectSubPaths is added before the directory's
     * own name is tested. With a filter accepting names ending in .mp4 and a root holding
     * Movies/clip.mp4 and a.mp4, the result is [.../Movies/clip.mp4, .../a.mp4].
     */
    private ArrayList<String> collectPaths(FilenameFilter filter, boolean isRecursive, File root, boolean includeDotted) {
        ArrayList<String> pathsList = new ArrayList<>();
        File[] files;
        if (includeDotted)
            files = root.listFiles();
        else
            files = root.listFiles(AppListTask.NOT_HIDDEN_FILTER);
        if (files == null)
            return pathsList;
        for (File file : files) {
            if (file.isDirectory()) {
                try {
                    pathsList.addAll(collectSubPaths(file, isRecursive, filter, includeDotted));
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
            }
            // The filter receives the parent directory and the child's name, not the child File
            // itself.
            if (filter.accept(root, file.getName()))
                pathsList.add(file.getAbsolutePath());
        }
        return pathsList;
    }

    /**
     * Unlike collectPaths, adds each entry before descending into it, and descends only when
     * isRecursive is true and the entry is a directory that is not a symbolic link.
     */
    private ArrayList<String> collectSubPaths(File root, boolean isRecursive, FilenameFilter filter, boolean includeDotted) {
        ArrayList<String> pathsList = new ArrayList<>();
        File[] files = includeDotted ? root.listFiles() : root.listFiles(AppListTask.NOT_HIDDEN_FILTER);
        if (files == null){
            return pathsList;
        }
        for (File file : files) {
            if (filter.accept(root, file.getName()))
                pathsList.add(file.getAbsolutePath());
            try {
                // symbolic links are not followed
                if (isRecursive && file.isDirectory() && !FileUtils.isSymlink(file)) {
                    pathsList.addAll(collectSubPaths(file, isRecursive, filter, includeDotted));
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return pathsList;
    }

    @Override
    protected void onPostExecute(List<FileItem> result) {
        showResults(result);
    }

    /**
     * Does nothing once the task is cancelled or the host has no activity, since the adapter needs
     * an activity.
     */
    protected void showResults(List<FileItem> result) {
        Activity activity = host.getHostActivity();
        if (isCancelled() || activity == null) {
            return;
        }
        List<FileItem> filteredResults = new ArrayList<>();
        // Only items whose isFile() is true are shown.
        for (FileItem item : result) {
            // Drops directories that the filter accepted by name.
            if (item.isFile()) {
                filteredResults.add(item);
            }
        }
        if (filteredResults != null) {
            BaseFileAdapter listAdapter = new SearchResultAdapter(activity,
                    options, filteredResults, viewMode);
            ((ListFragment) host).setListAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
    }
}
