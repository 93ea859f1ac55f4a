/*
 * Copies or moves a list of entries into one destination directory on a background thread, with a
 * progress dialog and a closing toast. onPreExecute sets up and shows the dialog, and
 * doInBackground runs copyFiles. copyFiles either uses Commons IO directly or, when the
 * destination is not writable and root mode is on, hands the whole list to copyFilesAsRoot, which
 * runs one su shell command per entry. Both paths step the dialog once per entry, so its maximum
 * equals the list size. onPostExecute passes the code to showResult, which updates the file list,
 * reports the outcome and dismisses the dialog.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.MainActivity;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.search.BaseFileAdapter;
import tordador.filetransfer.become.shell.MoveCommand;
import tordador.filetransfer.become.shell.RootShell;
import tordador.filetransfer.become.shell.ShellCopyCommand;
import tordador.filetransfer.become.shell.ShellRecursiveCopyCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Result codes: 1 done, 2 permission denied, 4 an entry failed (it threw or its root shell command
 * failed); an earlier failure is not cleared by a later success. showResult shows messages only
 * for 1 and 2.
 */
class CopyFilesTask extends AsyncTask<Object, Void, Integer> {
    /**
     * Supplies the activity for the dialog, toasts and app state, and the adapter that moved
     * entries are removed from.
     */
    private final VisibleBrowserHost host;
    private final ProgressDialog progressDialog;
    private final List<FileItem> files;
    private final File destDir;
    private final boolean moveFiles;
    /**
     * When true, a successful run reloads the destination listing; when false, a successful move
     * removes the entries from the current adapter instead.
     */
    private final boolean refreshList;
    private final boolean rootMode;
    /**
     * Toast text shown only when the result is 1.
     */
    private final String doneMessage;

    @Override
    protected Integer doInBackground(Object... params) {
        return copyFiles(params);
    }

    @Override
    protected void onPostExecute(Integer result) {

        showResult(result);
    }

    CopyFilesTask(String doneMessage, boolean shouldMove, VisibleBrowserHost host, File destDir, List<FileItem> files, boolean refreshList, boolean rootMode) {
        this.host = host;
        this.destDir = destDir;
        this.files = files;
        this.moveFiles = shouldMove;
        this.refreshList = refreshList;
        this.progressDialog = new ProgressDialog(host.getHostActivity());
        this.progressDialog.setMax(files.size());
        this.rootMode = rootMode;
        this.doneMessage = doneMessage;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("Copying...");
        // A single entry gets a spinner; two or more get a horizontal bar whose maximum is the
        // list size, e.g. 5 entries step it from 0 to 5.
        if (files.size() == 1) {
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        this.progressDialog.setMax(files.size());
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

    protected Integer copyFiles(Object... params) {
        int result = 1;
        try {
            // A destination that is missing or not a directory returns 2 before any entry is
            // touched, in root mode or not.
            if (destDir.exists() && destDir.isDirectory()) {
                if (!destDir.canWrite()) {
                    // Root mode takes over the whole list only when the destination is unwritable;
                    // a writable destination always uses the Commons IO calls below.
                    if (rootMode)
                        return copyFilesAsRoot();
                    return 2;
                }

                // result keeps the last failure's code; an entry that throws sets 4. An empty list
                // returns 1.
                for (FileItem file : files) {
                    try {
                        // entries failing these checks are reported as permission denied
                        if (file.exists() && file.canRead()) {
                            // In both branches, an entry that is neither a file nor a directory is left
                            // untouched and counts as done.
                            if (moveFiles) {
                                // The false argument tells Commons IO not to create destDir, which
                                // is already known to exist here.
                                if (file.isFile())
                                    FileUtils.moveFileToDirectory(file.file, destDir, false);
                                else if (file.isDirectory())
                                    FileUtils.moveDirectoryToDirectory(file.file, destDir, false);
                            } else {
                                if (file.isFile())
                                    FileUtils.copyFileToDirectory(file.file, destDir);
                                else if (file.isDirectory())
                                    FileUtils.copyDirectoryToDirectory(file.file, destDir);
                            }
                        } else {
                            result = 2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 4;
                    }
                    // Progress advances for every entry, whether it succeeded, was denied or
                    // threw.
                    progressDialog.incrementProgressBy(1);
                }
            } else {
                return 2;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    /**
     * Runs one command per entry in a fresh su shell, built from the entry's absolute path and the
     * destination's absolute path. Example: entries a (exists, command fails) and b (missing) give
     * 4 then 2, so 2 is returned. An exception here is only printed and leaves result as it was.
     */
    private Integer copyFilesAsRoot() {
        int result = 1;
        for (FileItem file : files) {
            try {
                if (file.exists()) {
                    // Moves run the move command for every entry; copies split on isFile() and
                    // isDirectory() and skip entries matching neither.
                    if (this.moveFiles) {
                        MoveCommand cmd = new MoveCommand();
                        String[] cmd_paths = cmd.build(file.getAbsolutePath(), destDir.getAbsolutePath());
                        RootShell shell = new RootShell("su");
                        if (!shell.run(cmd_paths).isSuccess())
                            result = 4;
                    } else {
                        if (file.isFile()) {
                            ShellCopyCommand cmd = new ShellCopyCommand();
                            String[] cmd_paths = cmd.build(file.getAbsolutePath(), destDir.getAbsolutePath());
                            RootShell shell = new RootShell("su");
                            if (!shell.run(cmd_paths).isSuccess())
                                result = 4;
                        } else if (file.isDirectory()) {
                            ShellRecursiveCopyCommand cmd = new ShellRecursiveCopyCommand();
                            String[] cmd_paths = cmd.build(file.getAbsolutePath(), destDir.getAbsolutePath());
                            RootShell shell = new RootShell("su");
                            if (!shell.run(cmd_paths).isSuccess())
                                result = 4;
                        }
                    }
                } else {
                    result = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.incrementProgressBy(1);
        }

        return result;
    }

    protected void showResult(Integer integer) {
        // The shared selection is emptied first, so it is cleared even on the cancelled early
        // return and on failure codes.
        MainActivity.selectedFiles.clear();

        if (isCancelled()) {
            return;
        }
        if (integer == 1) {
            if (refreshList) {
                BtFileTransferApp app = (BtFileTransferApp) host.getHostActivity().getApplication();
                boolean showHiddenFiles = host.getHostActivity().getIntent().getBooleanExtra("show_hidden", false);
                // Reloads the destination listing with the app's sort mode and callback, the host
                // intent's show_hidden flag (false when absent) and the ALL filter.
                new FileListLoader(app.getSortMode(), this.host, destDir.getAbsolutePath(), app.getFileBrowserCallback(), showHiddenFiles, 0).execute(new AppFilter[]{AppFilter.ALL});
            }

            if (moveFiles && !refreshList) {
                BaseFileAdapter adapter = host.getFileAdapter();
                // Removal works on a copy of the task's list, and an empty list skips the adapter
                // call.
                List<FileItem> arrayList = new ArrayList<>(files);
                if (arrayList.size() > 0)
                    adapter.removeItems(arrayList);
            }
            Toast.makeText(host.getHostActivity(), doneMessage, Toast.LENGTH_LONG).show();
        } else if (integer == 2)
            Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();

        // Dismissal is attempted for every code but is skipped on the cancelled return above; a
        // dismiss failure is printed and ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
