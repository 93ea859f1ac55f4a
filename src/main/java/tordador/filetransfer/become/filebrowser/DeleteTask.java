/*
 * Deletes a list of FileItems and reduces the outcome to a single status code. When rootAccess is
 * set and a normal delete is refused, it falls back to root shell commands. It relies on the
 * files, rootAccess, host and progressDialog members it inherits from DeleteFilesTask.
 * doInBackground computes the status, and onPostExecute casts its result back to Integer for
 * onDeleteDone. onDeleteDone updates the adapter or shows a toast according to the status, and
 * then dismisses the dialog.
 */
package tordador.filetransfer.become.filebrowser;

import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.shell.RemoveDirectoryCommand;
import tordador.filetransfer.become.shell.RemoveFileCommand;
import tordador.filetransfer.become.shell.RootShell;
import tordador.filetransfer.become.search.DeleteFilesTask;

import java.util.List;

import org.apache.commons.io.FileUtils;

public class DeleteTask extends DeleteFilesTask {

    public DeleteTask(BrowserHost host, List<FileItem> filesToDelete, boolean rootRequired) {
        super(host, filesToDelete, rootRequired);
    }

    @Override
    protected Integer doInBackground(Object[] params) {
        return deleteInBackground(params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        this.onDeleteDone((Integer) obj);
    }

    @Override
    protected Integer deleteInBackground(Object... params) {
        // The status of the last entry that was handled is the one returned, except that a 1
        // becomes 4 when an entry still exists at the end
        Integer returnStatus = 1;
        // Entries that no longer exist are skipped and leave the status unchanged. For example, if
        // every entry is already gone, the result stays 1 and all of them are removed from the
        // adapter.
        for (FileItem tmpEntry : files) {
            if (tmpEntry.file.exists()) {
                if (tmpEntry.file.isFile()) {
                    // A plain file that cannot be deleted is retried once through
                    // RemoveFileCommand in a RootShell("su"), and only when rootAccess is set.
                    // Without root access the status stays 4.
                    if (!tmpEntry.file.delete()) {
                        returnStatus = 4;
                        if (rootAccess) {
                            final RemoveFileCommand delFileCommand = new RemoveFileCommand();
                            final String[] rmCommand = delFileCommand.build(tmpEntry.file.getAbsolutePath());
                            final RootShell rootCmd = new RootShell("su");
                            if (rootCmd.run(rmCommand).isSuccess())
                                returnStatus = 1;
                        }
                    } else {
                        returnStatus = 1;
                    }
                } else if (tmpEntry.file.isDirectory()) {
                    // A writable directory leaves the status unchanged; if its removal throws, the
                    // check after the loop finds it still there.
                    if (tmpEntry.file.canWrite()) {
                        try {
                            FileUtils.deleteDirectory(tmpEntry.file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (rootAccess) {
                            final RemoveDirectoryCommand rmdirCommand = new RemoveDirectoryCommand();
                            final String[] rmCommand = rmdirCommand.build(tmpEntry.file.getAbsolutePath());
                            final RootShell rootCmd = new RootShell("su");
                            if (rootCmd.run(rmCommand).isSuccess())
                                returnStatus = 1;
                            else
                                returnStatus = 4;

                        } else {
                            // A directory that is not writable and no root access gives status 2,
                            // which onDeleteDone reports as "Permission Denied".
                            returnStatus = 2;
                        }
                    }
                } else {
                    // An entry that exists but is neither a regular file nor a directory also
                    // gives 2.
                    returnStatus = 2;
                }
            }
        }
        // Example: with two files where the first delete fails without root (status 4) and the
        // second succeeds (status 1), the loop ends at 1. This pass then finds the first file
        // still present and turns the status into 4.
        for (FileItem tmpEntry : files) {
            if (returnStatus == 1 && tmpEntry.file.exists())
                returnStatus = 4;
        }
        return returnStatus;
    }

    @Override
    protected void onDeleteDone(Integer returnStatus) {
        // A final status of 1 means no entry in files exists any more, so all of them leave the
        // adapter. Status 4 shows nothing.
        if (returnStatus == 1) {
            host.getFileAdapter().removeItems(files);
        } else if (returnStatus == 2) {
            Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed for every status, and any exception from dismiss is printed and
        // ignored.
        if ((progressDialog != null) && progressDialog.isShowing()){
            try {
                progressDialog.dismiss();
            }catch (Exception ignored){
                ignored.printStackTrace();
            }

        }
    }
}
