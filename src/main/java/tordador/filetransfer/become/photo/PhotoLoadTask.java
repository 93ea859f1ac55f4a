/*
 * Runs the inherited file search and shows its results in the host's list through a new
 * PhotoListAdapter. onPostExecute hands the result to showResults. That does nothing if the task
 * was cancelled, the host has lost its activity, or the result is null.
 */
package tordador.filetransfer.become.photo;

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

public class PhotoLoadTask extends FileSearchTask{
	
	@Override
	protected void onPostExecute(List<FileItem> result){
		showResults(result);
	}


	PhotoLoadTask(BrowserHost host, List<File> storagePaths, FileBrowserCallback options, 
			boolean showHiddenFiles, FilenameFilter filter, int viewMode){
		super(host, storagePaths, options, showHiddenFiles, filter, viewMode);
	}
	
	@Override
	protected void showResults(List<FileItem> files){
		Activity activity = host.getHostActivity();
		if (!isCancelled() && activity != null){
			if (files != null){
				BaseFileAdapter adapter = new PhotoListAdapter(activity, options, files, viewMode);
				((ListFragment)host).setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

	}

}
