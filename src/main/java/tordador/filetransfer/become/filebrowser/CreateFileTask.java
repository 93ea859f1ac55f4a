/*
 * Creates one new file or folder on a background thread and adds it to the browser's list when
 * that succeeds. createFile receives the parent directory and the full new path, picks a plain,
 * root or document-URI creator, and returns the ordinal of its WriteResult. showResult turns that
 * number into a list update or a toast and dismisses the indeterminate dialog opened in
 * onPreExecute.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.R;

import java.io.File;

class CreateFileTask extends AsyncTask<Object, Void, Integer> {
    private final EntryType fileType;
    private final BrowserHost host;
    private final boolean rootAllowed;
    private final boolean useDocumentUri;
    private ProgressDialog progressDialog;
    /**
     * Set before creation is attempted so showResult can build the list entry from it; it stays
     * null when the parent is missing.
     */
    private File targetFile;
    private final Uri documentUri;
    private final String documentId;


    @Override
    protected Integer doInBackground(Object... params) {
        return createFile(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    CreateFileTask(BrowserHost host, boolean rootAllowed, EntryType fileType, boolean useDocumentUri, Uri documentUri, String documentId) {
        this.host = host;
        this.rootAllowed = rootAllowed;
        this.fileType = fileType;
        this.useDocumentUri = useDocumentUri;
        this.documentUri = documentUri;
        this.documentId = documentId;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(host.getHostActivity(), "", "", true);
    }

    /**
     * params[0] must be the parent File and params[1] the full String path; other types fail the
     * casts. Branch order matters: a writable parent uses FileCreator, otherwise root wins over
     * the document URI path, and the URI path needs the flag plus a non-null URI and id.
     */
    protected Integer createFile(Object... params) {
        File baseFile = (File) params[0];
        String path = (String) params[1];
        if (baseFile.exists()) {
            if (baseFile.canWrite()) {
                targetFile = new File(path);
                FileCreator fileCreator = new FileCreator(path);
                return fileCreator.create(fileType).ordinal();
            } else {
                if (rootAllowed) {
                    targetFile = new File(path);
                    RootFileCreator rootFileCreator = new RootFileCreator(path);
                    return rootFileCreator.createAsRoot(fileType).ordinal();
                } else if (useDocumentUri && documentUri != null && documentId != null) {
                    targetFile = new File(path);
                    WritePermissionChecker docFileCreator = new WritePermissionChecker(this.host.getHostActivity(), baseFile.getPath(), documentUri, path, documentId);
                    // If checkWritable throws, this default's ordinal is returned.
                    WriteResult result = WriteResult.FILESYSTEM_NOT_WRITEABLE;
                    try {
                        result = docFileCreator.checkWritable(fileType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result.ordinal();
                }
            }
        }
        //permission denied
        return 1;
    }

    protected void showResult(Integer integer) {
        // Cases follow the numbers createFile returns: 0 adds targetFile to the adapter as a new
        // item, 1 and 2 show toasts, and any other number only dismisses the dialog.
        switch (integer) {
            case 0:
                host.getFileAdapter().addItem(new FileItem(targetFile, false));
                break;
            case 1:
                Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(host.getHostActivity(), R.string.file_already_exist, Toast.LENGTH_LONG).show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
