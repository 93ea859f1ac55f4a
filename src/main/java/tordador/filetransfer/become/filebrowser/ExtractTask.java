/*
 * Extracts an archive into destDir on a background thread, behind an indeterminate progress
 * dialog. It then reloads destDir's listing with a FileListLoader, which it builds from the
 * application's sort mode, the application's file browser callback and the activity intent's
 * show_hidden extra. The overwrite flag is passed through unchanged to ZipUtils.extractArchive.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.zipfiles.ZipUtils;

import java.io.File;

class ExtractTask extends AsyncTask<Object, Void, Integer> {

    private final boolean overwrite;
    private final String destDir;
    private final VisibleBrowserHost host;
    private ProgressDialog progressDialog;

    ExtractTask(VisibleBrowserHost host, boolean overwrite, String destDir) {
        this.host = host;
        this.overwrite = overwrite;
        this.destDir = destDir;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(host.getHostActivity(), "", "Extract...", true);

    }

    @Override
    protected Integer doInBackground(Object... params) {
        return extractInBackground(params);
    }

    /**
     * params[0] must be the archive File. Exceptions from extraction are printed and swallowed,
     * and the method returns 1 in every case.
     */
    protected Integer extractInBackground(Object... params) {
        final File archive = (File) params[0];

        try {
            ZipUtils.INSTANCE.extractArchive(destDir, archive, overwrite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        onExtractDone(result);
    }

    protected void onExtractDone(Integer result) {
        // extractInBackground only returns 1, so the listing of destDir is reloaded after every
        // extraction, including a failed one.
        if (result.intValue() == 1) {
            final BtFileTransferApp myApp = (BtFileTransferApp) host.getHostActivity().getApplication();
            final Intent origIntent = host.getHostActivity().getIntent();
            final boolean showHidden = origIntent.getBooleanExtra("show_hidden", false);
            new FileListLoader(myApp.getSortMode(), host, destDir, myApp.getFileBrowserCallback(), showHidden, 0)
                    .execute(new AppFilter[]{AppFilter.ALL});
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
