/*
 * Writes a list of files and directories into one archive on a background thread, behind a
 * horizontal progress dialog that moves one step per top-level source entry. The caller passes the
 * target directory, the archive name and an ArchiveType to execute, in that order. On success the
 * new archive is added to the host's file adapter and a toast names it. When an exception is
 * caught the result is null, and the only visible effect is that the dialog is dismissed.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.BaseFileAdapter;
import tordador.filetransfer.become.zipfiles.ArchiveType;
import tordador.filetransfer.become.zipfiles.ZipUtils;

class CompressTask extends AsyncTask<Object, Void, File> {

    private final ProgressDialog progressDialog;
    private final BrowserHost host;
    private final List<File> sourceFiles;

    /**
     * The dialog is built here, before execute, so onPreExecute only has to configure and show it.
     */
    public CompressTask(BrowserHost host, List<File> sourceFiles) {
        this.host = host;
        this.sourceFiles = sourceFiles;
        progressDialog = new ProgressDialog(this.host.getHostActivity());
        progressDialog.setMax(sourceFiles.size());

    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMax(this.sourceFiles.size());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Compressing\u2026");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(this.sourceFiles.size());
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(Object... params) {
        return compressInBackground(params);
    }

    /**
     * The three reads and the cast of params[2] come before the try, so a missing parameter or a
     * third parameter that is not an ArchiveType escapes this method instead of producing null.
     */
    protected File compressInBackground(Object... params) {
        final String path = params[0].toString();
        final String archiveName = params[1].toString();
        final ArchiveType type = (ArchiveType) params[2];
        final File archiveFile;
        try {
            archiveFile = new File(path, archiveName);
            // An existing regular file with the same name is deleted, so the new archive replaces
            // it. If the name is an existing directory, opening the stream fails and the catch
            // returns null.
            if(archiveFile.isFile() && archiveFile.exists()){
                archiveFile.delete();
            }
            archiveFile.createNewFile();
            final FileOutputStream fileOutputStream = new FileOutputStream(archiveFile);

            // When this returns null, no entries are written, but the loop still advances the
            // progress bar and the file created above is returned as the result.
            final ArchiveOutputStream aos = ZipUtils.INSTANCE.createArchiveOutput(type, fileOutputStream);
            for (File srcFile : sourceFiles) {
                if(aos != null){
                    if (srcFile.isDirectory()) {
                        // A directory first gets its own entry named with a trailing "/", and then
                        // addDirectory adds its contents under the same name prefix.
                        ZipUtils.INSTANCE.addFile(aos, srcFile, srcFile.getName()+"/", type, true);
                        ZipUtils.INSTANCE.addDirectory(aos, srcFile, srcFile.getName(), type);
                    } else {
                        final ArchiveEntry entry = ZipUtils.INSTANCE.createArchiveEntry(type, srcFile, srcFile.getName());
                        ZipUtils.INSTANCE.writeEntry(aos, entry, srcFile);
                    }
                }
                // Progress counts top-level sources to match setMax(sourceFiles.size()). For
                // example, three selected entries give three steps, even when one of them is a
                // directory holding hundreds of files.
                progressDialog.incrementProgressBy(1);
            }
            if (aos != null) {
                aos.flush();
                aos.close();
            }
            fileOutputStream.close();
            return archiveFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(File result) {
        onCompressDone(result);
    }

    /**
     * Runs on the UI thread through onPostExecute. The toast is shown only when the activity and
     * its base context are still non-null. The dialog is dismissed on success and on failure
     * alike, and any exception from dismiss is printed and ignored.
     */
    protected void onCompressDone(File result) {
        if (result != null) {
            final BaseFileAdapter baseFileAdapter = this.host.getFileAdapter();
            final FileItem fileProperty = new FileItem(result, false);
            baseFileAdapter.addItem(fileProperty);
            baseFileAdapter.notifyDataSetChanged();
            if ((this.host.getHostActivity() != null) && this.host.getHostActivity().getBaseContext() != null) {
                final Toast msg = Toast.makeText(this.host.getHostActivity().getBaseContext(),
                        "Archive File Created:" + result.getName(),
                        Toast.LENGTH_LONG);
                msg.show();
            }
        }

        if ((progressDialog != null) && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
