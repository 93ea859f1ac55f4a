package tordador.filetransfer.become.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.shell.RemoveDirectoryCommand;
import tordador.filetransfer.become.shell.RemoveFileCommand;
import tordador.filetransfer.become.shell.RootShell;

import java.util.List;

import org.apache.commons.io.FileUtils;

public class DeleteTask extends AsyncTask<Object, Void, Integer>{
	protected ProgressDialog progressDialog;
	protected final List<FileItem> files;
	protected final boolean useRoot;
	protected final BrowserHost host;
	
	protected DeleteTask(BrowserHost host, List<FileItem> files, boolean useRoot){
		this.host = host;
		this.files = files;
		this.useRoot = useRoot;
	}
	@Override
    protected void onPreExecute() {
        // Indeterminate dialog shown before the work starts. showResult dismisses it.
        progressDialog = ProgressDialog.show(host.getHostActivity(),"","Deleting...",true);
    }
	@Override
	protected Integer doInBackground(Object... params) {
		return deleteFiles(params);
	}

	/**
	 * Deletes the files, falling back to a root shell when allowed.
	 */
	protected Integer deleteFiles(Object... params) {
		// A failed file sets result, and a later success leaves it, so 1 is returned only when
		// every file is gone. Files that no longer exist leave it unchanged, and an empty list
		// returns 1.
		int result=1;//1 for success, 2 for permission denied, 4 for failure
		for(FileItem file : files){
			if(file.file.exists()){
				if(file.file.isFile()){
					boolean deleted = file.file.delete();
					if(deleted){
						//result is left as it was, so an earlier failure is kept
					}
					else if(useRoot){
						RemoveFileCommand command = new RemoveFileCommand();
						String[] arrayCommand = command.build(file.file.getAbsolutePath());
						// The root fallback runs only when the caller passed useRoot. The command
						// goes through su.
						RootShell rootShell = new RootShell("su");
						if(!rootShell.run(arrayCommand).isSuccess())
							result = 4;
					}
					else
						result = 4;
				}
				else if(file.file.isDirectory()){
					// Writable directories are removed in-process. An exception means the
					// directory is still there.
					if(file.file.canWrite()){
						try {
							FileUtils.deleteDirectory(file.file);
						} catch (Exception e) {
							e.printStackTrace();
							result = 4;
						}
					}
					else if(useRoot){
						RemoveDirectoryCommand command = new RemoveDirectoryCommand();
						RootShell rootShell = new RootShell("su");
						if(!rootShell.run(command.build(file.file.getAbsolutePath())).isSuccess())
							result = 4;
					}
					else
						result = 2;
				}
				else
					result = 2;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	/**
	 * 1 drops the deleted files from the host adapter and 2 shows a toast. Any other code only
	 * dismisses the dialog.
	 */
	protected void showResult(Integer result) {
		if(result==1){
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
}
