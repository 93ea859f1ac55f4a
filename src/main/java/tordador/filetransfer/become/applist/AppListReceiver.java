package tordador.filetransfer.become.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class AppListReceiver extends BroadcastReceiver {
    private final AppListHost host;
    private final TextView countView;
    private final ActionHandler handler;
    
    public AppListReceiver(final AppListHost host, final ActionHandler handler, final TextView countView){
        super();
        this.host = host;
        this.countView = countView;
        this.handler = handler;
    }
    
    /**
     * Every broadcast starts a new loader in name order. A true "show_all_apps" preference
     * selects the launcher-only query; the default false lists the non-system installed apps.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean launchIconsOnly = sharedPref.getBoolean("show_all_apps", false);
        AppListLoader loader = new AppListLoader(host, launchIconsOnly, host.getActivity().getPackageManager(), false, countView, handler);
        loader.execute(AppFilter.ALL);
    }
}
