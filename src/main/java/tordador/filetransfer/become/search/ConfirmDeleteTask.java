/*
 * Handles a delete result the same way as DeleteTask. Result 1 removes the files from the host's
 * adapter, and 2 shows a "Permission Denied" toast. The progress dialog is then dismissed if it is
 * showing.
 */
package tordador.filetransfer.become.search;

import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;

import java.util.List;

class ConfirmDeleteTask extends DeleteTask {
	@Override
	protected void onPostExecute(Integer result){
        showResult(result);
	}
	
	@Override
	protected void showResult(Integer result){
		if(result == 1){
			//updates the adapter since deletion is successful
			host.getFileAdapter().removeItems(files);
		}
		else if(result == 2){
			Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
		}
		if(progressDialog!=null && progressDialog.isShowing()){
			try{
				progressDialog.dismiss();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	public ConfirmDeleteTask(BrowserHost host,
			List<FileItem> files, boolean useRoot) {
		super(host, files, useRoot);
	}

}
