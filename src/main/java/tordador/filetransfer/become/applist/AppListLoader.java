/*
 * Builds the app list off the UI thread and then installs it on the host. The background step
 * returns either the launcher apps or the installed non-system apps, depending on launcherOnly.
 * Any exception in that step yields an empty list, so the UI step never gets null. The UI step
 * writes the count into the count view, if that view still exists. It then wraps the list in a new
 * AppListAdapter and hands it to the host. The host must also implement AdapterTarget.
 */
package tordador.filetransfer.become.applist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class AppListLoader extends AsyncTask<AppFilter, Integer, List<ApplicationInfo>> {
    private final PackageManager packageManager;
    private final boolean reverseSort;
    private final boolean launcherOnly;
    private final AppListHost host;
    /**
     * Weak so the task does not keep the count view alive; if the view has been collected, only
     * the count text is skipped.
     */
    private final WeakReference<TextView> countViewRef;
    private final ActionHandler handler;
    
    AppListLoader(AppListHost host, boolean launcherOnly, PackageManager packageManager, boolean reverseSort, TextView countView, ActionHandler handler){
        this.host = host;
        this.packageManager = packageManager;
        this.reverseSort = reverseSort;
        this.launcherOnly = launcherOnly;
        this.countViewRef = new WeakReference<TextView>(countView);
        this.handler = handler;
    }
    
    @Override
    protected List<ApplicationInfo> doInBackground(AppFilter... params) {
        return loadApps(params);
    }

    @Override
    protected void onPostExecute(List<ApplicationInfo> result) {
        showApps(result);
    }
    
    /**
     * The filter arguments are not read; launcherOnly alone picks the query.
     */
    protected List<ApplicationInfo> loadApps(AppFilter... params){
        List<ApplicationInfo> apps = null;
        
        if(launcherOnly){
            try{
                apps = loadLauncherApps();
            }catch(Exception e){
                e.printStackTrace();
                apps = new ArrayList<ApplicationInfo>();
            }
        }else{
            try{
                apps = loadInstalledApps();
            }catch(Exception e){
                e.printStackTrace();
                apps = new ArrayList<ApplicationInfo>();
            }
        }
        return apps;
    }
    
    /**
     * An app with several launcher activities resolves several times. The HashSet keeps one entry
     * per app, as far as AppEntry's equals and hashCode treat entries as equal. The entry is added
     * to the set before the null package check.
     */
    private List<ApplicationInfo> loadLauncherApps(){
        List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
       
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> res = packageManager.queryIntentActivities(mainIntent, 0);
        final HashSet<AppEntry> distinctApps = new HashSet<AppEntry>();
        
        for(ResolveInfo info : res){
            if(distinctApps.add(new AppEntry(info.activityInfo.applicationInfo, AppFilter.ALL, packageManager))){
                if(info.activityInfo.applicationInfo.packageName != null){
                    appList.add(info.activityInfo.applicationInfo);
                }
            }
        }
        return appList;
    }
    
    private List<ApplicationInfo> loadInstalledApps(){
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        List<ApplicationInfo> userApps = new ArrayList<ApplicationInfo>();
        for(ApplicationInfo app : apps){
            // Keeps apps whose FLAG_SYSTEM bit is clear, so preinstalled apps are dropped even if
            // they were updated.
            if((app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {// skip system apps
                if(app.packageName != null) {
                    userApps.add(app);
                }
            }
        }
        return userApps;
    }
    
    protected void showApps(List<ApplicationInfo> apps) {
        // Stops before any UI is touched if the task was cancelled.
        if (isCancelled()) {
            return;
        }
        
        TextView countView = countViewRef.get();
        if(countView != null){
            countView.setText("Apps Count : " + apps.size());
        }    
        
        //create new app list adapter
        BaseAdapter appListAdapter = new AppListAdapter(host.getActivity(), packageManager, apps, AppFilter.ALL, reverseSort, handler);
        
        //set adapter on the host
        ((AdapterTarget)host).setListAdapter(appListAdapter);
        
        //Notify app list adapter
        appListAdapter.notifyDataSetChanged();
    }
}
