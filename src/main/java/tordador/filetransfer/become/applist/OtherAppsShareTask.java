/*
 * Copies the selected apps' APKs into a backup folder in the background, then offers them to any
 * app through one ACTION_SEND_MULTIPLE intent of the given MIME type. The progress dialog is
 * opened before the work and closed once the send is attempted. Copies that fail are kept in the
 * list as null and filtered out only when URIs are built. The context is held weakly and checked
 * before each use.
 */
package tordador.filetransfer.become.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import tordador.filetransfer.become.FileShareUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class OtherAppsShareTask extends AsyncTask<Object, Integer, List<File>> {
    private final ArrayList<AppEntry> apps;
    private final String folderPath;
    private final String mimeType;
    private ProgressDialog progressDialog;
    /**
     * Weak so the task does not keep the activity alive; a collected context means no dialog, no
     * URIs and no send.
     */
    private final WeakReference<Context> contextRef;
    
    OtherAppsShareTask(Context context, ArrayList<AppEntry> apps, String folderPath, String mimeType){
        super();
        this.contextRef = new WeakReference<Context>(context);
        this.apps = apps;
        this.folderPath = folderPath;
        this.mimeType = mimeType;
    }
    
    @Override
    protected void onPreExecute() {
        final Context context = contextRef.get();
        if(context != null){
            // Skipped if the context is gone; shareFiles checks progressDialog for null.
            progressDialog = ProgressDialog.show(context, "Please Wait", "Sending Via Other Installed Apps");
        }
    }
    
    @Override
    protected List<File> doInBackground(Object... params) {
        return prepareApkFiles(params);
    }

    @Override
    protected void onPostExecute(List<File> result) {
        shareFiles(result);

    }
    
    /**
     * The params are not read. Unlike the Bluetooth task, a failed copy is added as null, so the
     * size counts attempted copies; sendMultiple skips the nulls.
     */
    protected List<File> prepareApkFiles(Object... params){
        File folderPathFullyQualified = new File(folderPath);
        List<File> apkFiles = new ArrayList<File>();
        
        for (AppEntry app : apps) {
            if (app == null) {
                continue;
            }
            
            File sourceApk = new File(app.applicationInfo.publicSourceDir);
            if (sourceApk.isFile() && sourceApk.getName().endsWith(".apk")) {
                File apkFileCopyPath = copyApkToDir(app.applicationInfo.packageName, folderPathFullyQualified, sourceApk);
                apkFiles.add(apkFileCopyPath); 
            }
        }
        
        return apkFiles;
    }
    
    /**
     * mkdir makes only the final directory. A path that is not a writable directory, or a failed
     * mkdir, yields null.
     */
    private File copyApkToDir(String packageName, File folderPathFullyQualified, File sourceApk){
        File copiedApk = null;
        if (folderPathFullyQualified.exists()) {
            if (folderPathFullyQualified.isDirectory() && folderPathFullyQualified.canWrite()) {
                copiedApk = copyApk(packageName, folderPathFullyQualified, sourceApk);  
            }
        } else {
            if (folderPathFullyQualified.mkdir()) {
                copiedApk = copyApk(packageName, folderPathFullyQualified, sourceApk);
            }
        }
        
        return copiedApk;
    }
    
    /**
     * For example, "base.apk" or "pkg.apk" of package "com.example.app" is saved as
     * "com.example.app.apk". Other names are kept. An existing file of the same name is
     * overwritten, and any exception gives null.
     */
    private File copyApk(String packageName, File folderPathFullyQualified, File sourceApk){
        File copiedApk = null;
        
        try {
            //If the apk is named pkg.apk or base.apk and a package name is given,
            // copy it under the package name with .apk extension
            if ((sourceApk.getName().equalsIgnoreCase("pkg.apk") || sourceApk.getName().equalsIgnoreCase("base.apk"))
                    && packageName != null && packageName.length() > 0) {
                File fileWithPkgName = new File(folderPathFullyQualified, packageName + ".apk");
                FileUtils.copyFile(sourceApk, fileWithPkgName, false);
                copiedApk = fileWithPkgName;
            } else {
                FileUtils.copyFileToDirectory(sourceApk, folderPathFullyQualified, false);
                // The copy keeps the source name.
                copiedApk = new File(folderPathFullyQualified.getAbsolutePath() + "/"
                        + sourceApk.getName());
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copiedApk;
    }
    
    protected void shareFiles(List<File> apkFiles){
        // With an empty list nothing is sent, but the dialog is still dismissed.
        if (apkFiles != null && apkFiles.size() > 0) {
            sendMultiple(apkFiles);
        }
        
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {
            // Dismissing can throw if the window is gone; the throwable is logged so the task ends
            // normally.
            t.printStackTrace();
        }
    }
    
    /**
     * The context is looked up again for each file; if it is gone, no URI is added.
     */
    private void sendMultiple(List<File> files){
        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (File f : files) {
            if (f != null) {
            	final Context context = contextRef.get();
            	if(context != null)
            		uris.add(FileShareUtils.getShareUri(context, f));
            }
        }

        // An intent is sent only when at least one copy produced a URI; e.g. three copies with one
        // failure send two URIs.
        if (uris.size() > 0) {
        	Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Without the read grant, the receiving app could not open the content URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Apk Files");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Find Apk Files in the Attachments");

            // startActivity throws when no app handles the intent; the throwable is only logged.
            try {
            	Context context = contextRef.get();
            	if(context != null)
            		context.startActivity(shareIntent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
