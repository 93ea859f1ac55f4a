package tordador.filetransfer.become;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import tordador.filetransfer.become.shell.MoveCommand;
import tordador.filetransfer.become.shell.RootShell;
import tordador.filetransfer.become.search.BaseFileAdapter;

/**
 * Move items
 */
class NavigationAdapter extends AsyncTask {

    /**
     * The item at position in the host's file adapter is replaced by movedFile only when the move
     * returns 1; any other result leaves the list as it was.
     */
    private final BrowserHost browserHost;
    private FileItem movedFile;
    private final FileItem sourceItem;
    private final int position;
    private final boolean useRoot;
    private ProgressDialog progressDialog;

    @Override
    protected Object doInBackground(Object[] params) {
        // params are the source File, the destination directory and the new file name. The Integer
        // result code goes to onPostExecute.
        return moveFile(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    /**
     * Constructor
     *
     * @param f        : the item being moved
     * @param position : position of the item in the file list
     * @param useRoot  : should we copy through root
     */
    public NavigationAdapter(BrowserHost browserHost, FileItem f, int position,
                             boolean useRoot) {
        this.browserHost = browserHost;
        this.sourceItem = f;
        this.position = position;
        this.useRoot = useRoot;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate dialog with empty title and message. handleResult dismisses it whatever
        // the result code.
        progressDialog = ProgressDialog.show(browserHost.getHostActivity(), "", "", true);
    }

    /**
     * Moves the selected file to the destination, inside the background thread
     *
     * @param params : source file, destination directory, file name
     * @return 1 on success, 2 if the source is not writable and root is not used,
     * 3 if the source does not exist, 4 if the rename or the move through root failed
     */
    protected Integer moveFile(Object... params) {

        File directory = (File) params[0];


        String dest = params[1].toString();
        String fileName = params[2].toString();

        if (directory != null && directory.exists()) {

            // Example: dest "/sdcard/Download" and fileName "a.txt" give "/sdcard/Download/a.txt".
            String fullPath = dest + "/" + fileName;


            File toFileSource = new File(fullPath);


            // A writable source is moved with a plain rename. Otherwise the move goes through root
            // only when useRoot is set.
            if (directory.canWrite()) {
                if (!directory.renameTo(toFileSource))
                    return 4;
                movedFile = new FileItem(toFileSource, false);
                return 1;

            } else {

                if (useRoot) {

                    // Set before the root command runs. handleResult reads it only when the result
                    // is 1.
                    movedFile = new FileItem(toFileSource, false);


                    MoveCommand c = new MoveCommand();
                    String[] commands = c.build(directory.getAbsolutePath(), fullPath);
                    //Execute commands
                    RootShell shell = new RootShell("su");

                    boolean success = shell.run(commands).isSuccess();


                    if (success == true) {
                        return 1;
                    } else {
                        return 4;
                    }
                } else {
                    return 2;
                }
            }

        } else {

            return 3;
        }

    }

    protected void handleResult(Integer funcResult) {

        if (funcResult == 1) {

            final BaseFileAdapter dv = browserHost.getFileAdapter();
            dv.replaceItem(sourceItem, movedFile, position);
            dv.notifyDataSetChanged();

        }

        // Dismissal is wrapped, so an exception from dismiss is only logged and never propagates
        // out of onPostExecute.
        if (progressDialog != null && progressDialog.isShowing()) {

            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


}
