/*
 * Shows a "Share Via" list with two choices and starts a new Bluetooth task or other-apps task for
 * the selected apps. Both tasks use the apps_backup folder at the root of external storage.
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.util.ArrayList;

class ShareDialog extends AlertDialog.Builder {
    private final ArrayList<AppEntry> apps;
    private final Activity activity;
    
    ShareDialog(Activity activity, ArrayList<AppEntry> apps){
		super(activity);
		this.activity = activity;
		this.apps = apps;
	}
    
    /**
     * The params are not read; each call sets the title and items again and returns a new dialog.
     */
    public AlertDialog createDialog(Object... params) {
        setTitle("Share Via");

        // Appends a slash only when missing, so a root of "/storage/emulated/0" gives
        // "/storage/emulated/0/apps_backup/". The tasks create only that last folder.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!folder.endsWith("/")) {
            folder += "/";
        }

        folder += "apps_backup/";
        ArrayList<String> shareLocationArrList = new ArrayList<String>();
        // The order of the items sets the indexes that onClick switches on: 0 is Bluetooth, 1 is
        // other apps.
        shareLocationArrList.add("Bluetooth");
        shareLocationArrList.add("Other Apps(e.g Email)");
        String shareOpts[] = new String[shareLocationArrList.size()];
        shareLocationArrList.toArray(shareOpts);
        
        ShareOptionListener optionListener = new ShareOptionListener(folder);
        
        setItems(shareOpts, optionListener);
        setCancelable(true);
        return create();
    }

    class ShareOptionListener implements DialogInterface.OnClickListener {
        private final String folderPath;
        
        ShareOptionListener(String folderPath){
            this.folderPath = folderPath;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
            // A new task is made for each tap, since an AsyncTask can run only once.
            case 0 : new BluetoothSendTask(activity, apps, folderPath).execute();
                     break;
            case 1 : new OtherAppsShareTask(activity, apps, folderPath, "application/*").execute();
                     break;
            }
        }
    }
}
