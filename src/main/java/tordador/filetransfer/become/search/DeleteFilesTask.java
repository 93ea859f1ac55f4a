package tordador.filetransfer.become.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;

import java.util.List;

/**
 * Base of the file browser's delete task: shows a "Deleting..." progress dialog. The subclass's
 * doInBackground runs deleteInBackground and its onPostExecute hands the status to onDeleteDone,
 * which dismisses the dialog. Raw AsyncTask, for the subclass's doInBackground(Object[]).
 */
@SuppressWarnings("rawtypes")
public abstract class DeleteFilesTask extends AsyncTask {
	protected final BrowserHost host;
	protected final List<FileItem> files;
	protected final boolean rootAccess;
	protected ProgressDialog progressDialog;

	protected DeleteFilesTask(BrowserHost host, List<FileItem> files, boolean rootAccess) {
		this.host = host;
		this.files = files;
		this.rootAccess = rootAccess;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(host.getHostActivity(), "", "Deleting...", true);
	}

	protected abstract Integer deleteInBackground(Object... params);

	protected abstract void onDeleteDone(Integer returnStatus);
}
