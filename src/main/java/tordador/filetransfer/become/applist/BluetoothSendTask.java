package tordador.filetransfer.become.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import tordador.filetransfer.become.FileShareUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

class BluetoothSendTask extends AsyncTask<Object, Integer, List<File>>{
    private final ArrayList<AppEntry> apps;
    private final String folderPath;
    private ProgressDialog progressDialog;
    /**
     * Weak so a long copy does not keep the activity alive; every use checks for null.
     */
    private final WeakReference<Context> contextRef;
	
	BluetoothSendTask(Context context, ArrayList<AppEntry> apps, String folderPath){
		super();
        this.contextRef = new WeakReference<Context>(context);
		this.apps = apps;
		this.folderPath = folderPath;
	}
	
    @Override
    protected void onPreExecute() {
        final Context context = contextRef.get();
        if(context != null){
            // No dialog is shown if the context is already gone; shareFiles checks progressDialog
            // for null before dismissing it.
            progressDialog = ProgressDialog.show(context, "Please Wait", "Sending Via Bluetooth");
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
     * The params are not read. Null entries are skipped, and so is any source path that is not an
     * existing file ending in ".apk". Failed copies come back as null and are left out, so the
     * list may be empty.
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
                if (apkFileCopyPath != null){
                    apkFiles.add(apkFileCopyPath);
                }
            }
        }
        
        return apkFiles;
    }
    
    /**
     * mkdir creates only the last directory, so the parent must already exist. An existing path
     * that is not a writable directory, or a failed mkdir, gives null.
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
     * For example, a source ".../base.apk" with package "com.example.app" becomes
     * "com.example.app.apk" in the folder. Any other name is kept as it is. The false argument
     * means the file date is not preserved, and an existing file of the same name is overwritten.
     * Any exception is logged and gives null.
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
                copiedApk = new File(folderPathFullyQualified.getAbsolutePath() + "/" + sourceApk.getName());
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copiedApk;
    }
    
    protected void shareFiles(List<File> apkFiles){
        if (apkFiles != null) {
            // An empty list also takes the multiple-file branch below.
            if (apkFiles.size() == 1) {
                File apkFile = apkFiles.get(0);
                if (apkFile != null) {
                	Context context = contextRef.get();
                	if(context != null)
                		FileShareUtils.shareFile(context, apkFile, "application/*");
                }
            } else {
                Context context = contextRef.get();
                if(context != null)
                	FileShareUtils.shareMultipleFiles(context, apkFiles, "*/*");
            }
        }
        
        // Dismissing can throw once the activity's window is gone. Any throwable is logged so the
        // task still finishes.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
