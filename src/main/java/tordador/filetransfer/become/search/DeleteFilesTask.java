package tordador.filetransfer.become.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import tordador.filetransfer.become.BrowserHost;

import java.util.List;

import org.apache.commons.io.a_2;

/**
 * Base of the file browser's delete task: shows a "Deleting..." progress dialog, runs
 * deleteInBackground off the UI thread and hands its status to onDeleteDone, which dismisses the
 * dialog. Raw AsyncTask, so subclasses may override doInBackground(Object[]) and
 * onPostExecute(Object).
 */
@SuppressWarnings("rawtypes")
public abstract class DeleteFilesTask extends AsyncTask {
	protected final BrowserHost host;
	protected final List<a_2> files;
	protected final boolean rootAccess;
	protected ProgressDialog progressDialog;

	protected DeleteFilesTask(BrowserHost host, List<a_2> files, boolean rootAccess) {
		this.host = host;
		this.files = files;
		this.rootAccess = rootAccess;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(host.getHostActivity(), "", "Deleting...", true);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return deleteInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onDeleteDone((Integer) result);
	}

	protected abstract Integer deleteInBackground(Object... params);

	protected abstract void onDeleteDone(Integer returnStatus);
}
