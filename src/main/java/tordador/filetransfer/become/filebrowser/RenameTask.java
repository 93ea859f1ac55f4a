/*
 * Renames one entry on a background thread behind an indeterminate progress dialog. When the
 * source is not writable and rootAccess is set, it falls back to a MoveCommand run through
 * RootShell("su"). renameInBackground sets renamedEntry and returns a status. onRenameDone then
 * replaces item at position in the host adapter with renamedEntry, and dismisses the dialog
 * whatever the status.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.shell.MoveCommand;
import tordador.filetransfer.become.shell.RootShell;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;

/**
 * Renames params[0] to params[1] + "/" + params[2]. Status codes are 1 for success, 2 for not
 * writable without root, 3 for a missing source and 4 for a failed rename or root move; only 1
 * updates the list.
 */
class RenameTask extends AsyncTask<Object, Void, Integer> {

    private final FileItem item;
    private final int position;
    private final boolean rootAccess;
    private final BrowserHost host;
    private ProgressDialog progressDialog;
    /**
     * Set by renameInBackground on the worker thread and read by onRenameDone on the UI thread.
     * AsyncTask runs onPostExecute only after doInBackground has returned.
     */
    private FileItem renamedEntry;

    public RenameTask(BrowserHost host, FileItem item, int position, boolean rootAccess) {
        this.host = host;
        this.item = item;
        this.position = position;
        this.rootAccess = rootAccess;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(host.getHostActivity(), "", "", true);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        return renameInBackground(params);
    }

    protected Integer renameInBackground(Object... params) {
        final File sourceFile = (File) params[0];
        final String path = params[1].toString();
        final String newName = params[2].toString();
        if (sourceFile != null && sourceFile.exists()) {
            // For example, path "/sdcard/Music" and name "b.mp3" give "/sdcard/Music/b.mp3".
            final String targetPath = path + "/" + newName;
            final File newFile = new File(targetPath);
            // Only the source itself is tested for write access, not the directory that holds it.
            if (sourceFile.canWrite()) {
                if (!sourceFile.renameTo(newFile))
                    return 4;
                renamedEntry = new FileItem(newFile, false);
                return 1;
            } else if (rootAccess) {
                // Built before the move runs, so it is set even when the move fails; onRenameDone
                // uses it only for status 1.
                renamedEntry = new FileItem(newFile, false);
                final String oriFilePath = sourceFile.getAbsolutePath();
                final MoveCommand mvCommand = new MoveCommand();
                final String[] mvCmds = mvCommand.build(oriFilePath, targetPath);
                final RootShell rootShell = new RootShell("su");
                final boolean executed = rootShell.run(mvCmds).isSuccess();
                if (executed)
                    return 1;
                else
                    return 4;

            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        onRenameDone(result);
    }

    protected void onRenameDone(Integer result) {
        if (result == 1) {
            final BaseFileAdapter baseFileAdapter = host.getFileAdapter();
            baseFileAdapter.replaceItem(item, renamedEntry, position);
            baseFileAdapter.notifyDataSetChanged();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }

    }
}
