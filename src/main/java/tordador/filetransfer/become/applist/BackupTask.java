/*
 * Copies the APK files of a list of apps into one backup folder on a background thread and reports
 * the outcome in a toast. onPreExecute shows a progress dialog, doInBackground runs backupApps,
 * and onPostExecute passes the BackupResult to showResult, which shows its message and closes the
 * dialog. The Context is held through a WeakReference, so the dialog and toast are skipped once it
 * has been collected.
 */
package tordador.filetransfer.become.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

class BackupTask extends AsyncTask<Object, Void, BackupResult> {
    private final ArrayList<AppEntry> apps;
    private final String destDir;
    private ProgressDialog progressDialog;
    private final WeakReference<Context> contextRef;

    @Override
    protected BackupResult doInBackground(Object... params) {
        return backupApps(params);
    }

    @Override
    protected void onPostExecute(BackupResult result) {
        showResult(result);
    }

    BackupTask(Context context, ArrayList<AppEntry> apps, String destDir) {
        this.contextRef = new WeakReference<Context>(context);
        this.apps = apps;
        this.destDir = destDir;
    }

    /**
     * If the context is already gone, no dialog is created and progressDialog stays null.
     */
    protected void onPreExecute() {
        Context context = this.contextRef.get();
        if (context != null) {
            this.progressDialog = ProgressDialog.show(context, "Please Wait", "Application Backup");
        }

    }

    /**
     * Returns SUCCESSFUL only when every app attempted was backed up; otherwise the last failure.
     * Null entries and sources that are not existing .apk files are skipped and leave the result
     * unchanged. An empty list reports SUCCESSFUL.
     */
    protected BackupResult backupApps(Object... params) {
        BackupResult result = BackupResult.SUCCESSFUL;
        File destDirectory = new File(destDir);

        for (AppEntry entry : apps) {
            if (entry != null) {
                // publicSourceDir gives the installed APK path; only an existing file whose name
                // ends in .apk is copied.
                File sourceFile = new File(entry.applicationInfo.publicSourceDir);
                if (sourceFile != null && sourceFile.isFile() &&
                        sourceFile.getName() != null && sourceFile.getName().endsWith(".apk")) {
                    BackupResult appResult = backupApp(entry.applicationInfo.packageName, destDirectory, sourceFile);
                    if (appResult != BackupResult.SUCCESSFUL) {
                        result = appResult;
                    }
                }

            }
        }

        return result;
    }

    private BackupResult backupApp(String packageName, File destDirectory, File sourceFile) {
        BackupResult result = BackupResult.SUCCESSFUL;
        // An existing writable folder is used as is, and a plain file at that path gives
        // BACUP_DIR_NOT_CREATED. A missing folder is created with mkdir, which makes only the last
        // level, so its parent must already exist.
        if (destDirectory.exists()) {
            if (destDirectory.isDirectory()) {
                if (destDirectory.canWrite()) {
                    result = copyApk(packageName, destDirectory, sourceFile);
                } else {
                    result = BackupResult.PERM_DENIED;
                }
            } else {
                result = BackupResult.BACUP_DIR_NOT_CREATED;
            }
        } else if (destDirectory.mkdir()) {
            result = copyApk(packageName, destDirectory, sourceFile);
        } else {
            result = BackupResult.BACUP_DIR_NOT_CREATED;
        }

        return result;
    }

    private BackupResult copyApk(String packageName, File destDirectory, File sourceFile) {
        // A copy error is logged and reported as COPY_FAILED.
        try {
            /* An APK named pkg.apk or base.apk is saved under the package name instead */
            if ((sourceFile.getName().equalsIgnoreCase("pkg.apk") || sourceFile.getName().equalsIgnoreCase("base.apk"))
                    && (packageName != null&&packageName.length()>0)) {
                // For example, base.apk of com.example.app is stored as com.example.app.apk. false
                // means the copy does not keep the source's modification time.
                FileUtils.copyFile(sourceFile, new File(destDirectory, packageName.concat(".apk")),false);
            } else {
                // Other APKs keep their own file name, and a file with that name already in the
                // folder is replaced.
                FileUtils.copyFileToDirectory(sourceFile, destDirectory,false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return BackupResult.COPY_FAILED;
        }
        return BackupResult.SUCCESSFUL;
    }

    /**
     * The dialog is dismissed even when the context is gone and no toast can be shown.
     */
    protected void showResult(BackupResult result) {
        Context context = this.contextRef.get();
        if (context != null) {
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }


}
