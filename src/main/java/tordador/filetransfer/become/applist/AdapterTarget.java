/*
 * Shows the device's installed apps in a list fragment with a count header, and acts on them.
 * onCreate builds the header and registers an AppListReceiver for package removal broadcasts.
 * onViewCreated adds the header and starts an AppListLoader, handing it this fragment as its
 * AppListHost. Tapping a row launches the app, the long-press context menu acts on one app, and
 * the options menu acts on the adapter's selected apps or changes its filter and order. The header
 * sits at list position 0, so each adapter lookup here uses the list position minus one.
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.StorageLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the AppListHost to both the package receiver and the loader; the two host
 * methods expose the activity and the current list adapter.
 */
public class AdapterTarget extends ListFragment implements AppListHost {

    /**
     * Registered in onCreate and unregistered in onDestroy; it gets the same count text view that
     * the loader gets.
     */
    private AppListReceiver packageReceiver;
    /**
     * Kept so onDestroy can cancel the load if it is still running.
     */
    private AppListLoader loadTask;
    /**
     * Inflated in onCreate, before the fragment has a view, so the receiver can be given its count
     * text view there; it is added to the list in onViewCreated.
     */
    private View headerView;
    private PackageManager packageManager;

    /**
     * True until the filter submenu's All item has been checked once, so later menu preparations
     * keep the filter the user chose.
     */
    private boolean needsAllCheck;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }
    /**
     * Turns on the options menu so onPrepareOptionsMenu and onOptionsItemSelected are called.
     */
    public AdapterTarget(){
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        packageManager = getActivity().getPackageManager();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.apps_list_header, null, false);
        TextView countView = (TextView) headerView.findViewById(R.id.appscount);
        BtFileTransferApp appState = ((BtFileTransferApp) getActivity().getApplication());
        this.packageReceiver = new AppListReceiver(this, appState.getIconLoader(), countView);
        // The package data scheme is required because these broadcasts carry a package: URI, and a
        // filter with no scheme would not match an intent that has data.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_DELETE);
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);
        needsAllCheck = true;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(2);
        setEmptyText("No Apps Found");
        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        TextView countView = (TextView) headerView.findViewById(R.id.appscount);
        getListView().addHeaderView(headerView);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getBaseContext());
        // The same show_all_apps preference also decides, in onPrepareOptionsMenu, whether the
        // filter submenu is offered.
        boolean showAll = prefs.getBoolean("show_all_apps", false);
        BtFileTransferApp appState = ((BtFileTransferApp) getActivity().getApplication());
        loadTask = new AppListLoader(this, showAll, this.packageManager, false, countView,appState.getIconLoader());
        // Runs asynchronously with AppFilter.ALL. This class never sets an adapter itself, so the
        // options handlers test getListAdapter for null.
        loadTask.execute(AppFilter.ALL);

    }

    /**
     * GONE removes the header from the layout rather than leaving a blank row; showHeader undoes
     * both changes.
     */
    public void showHeader() {
        headerView.setEnabled(true);
        headerView.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        headerView.setVisibility(View.GONE);
        headerView.setEnabled(false);
    }

    /**
     * Item ids 1 to 9 match the cases in onContextItemSelected, and the third argument sets the
     * display order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Send Via Bluetooth");
        menu.add(0, 2, 1, "Share Play Store Link");
        menu.add(0, 3, 2, "Share APK");
        menu.add(0, 4, 3, "Back Up");
        menu.add(0, 5, 4, "Launch");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AppListAdapter appsAdapter = (AppListAdapter) getListAdapter();
        // A long-press on the header gives position 0, so the lookup is -1, which getAppAt answers
        // with null.
        AppEntry entry = appsAdapter.getAppAt(info.position - 1);
        // Uninstall is offered only for apps whose ApplicationInfo lacks the system flag.
        if (entry != null && entry.applicationInfo != null)
            if(!entry.isSystemApp(entry.applicationInfo))
            {
                menu.add(0, 6, 5, "Uninstall");
            }

        menu.add(0, 7, 6, "Permissions");
        menu.add(0, 8, 7, "Move to SDcard");
        menu.add(0, 9, 8, "Search In Google Play");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AppListAdapter appsAdapter = (AppListAdapter) getListAdapter();
        AppEntry entry = appsAdapter.getAppAt(info.position - 1);
        // The backup folder is apps_backup under external storage; for example,
        // /storage/emulated/0 becomes /storage/emulated/0/apps_backup/. The slash check avoids
        // both a doubled and a missing separator.
        String backupFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!backupFolder.endsWith("/")) {
            backupFolder = backupFolder.concat("/");
        }
        backupFolder = backupFolder + "apps_backup/";

        switch (item.getItemId()) {

            // Each single-app action wraps the entry in a one-element list because the task
            // classes take lists.
            case 1: // Send Via Bluetooth
                if (entry != null) {
                    ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
                    selectedApps.add(entry);
                    BluetoothSendTask bluetoothSendTask = new BluetoothSendTask(getActivity(), selectedApps, backupFolder);
                    bluetoothSendTask.execute();
                }
                return true;

            case 2: // Share Play Store Link
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                // For an app labelled Notes, the text becomes "Android Application: \nApp
                // Name:Notes \nDownload Link:" followed by the store URL with the package name,
                // then a newline.
                String shareBody = "\n";
                if (entry != null && entry.applicationInfo != null) {
                    String appName = entry.applicationInfo.loadLabel(packageManager).toString();
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Application:" + appName);
                    shareBody = shareBody + "App Name:" + appName + " \n";
                    shareBody = shareBody + "Download Link:" + "https://play.google.com/store/apps/details?id=" + entry.applicationInfo.packageName + "\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Android Application: " + shareBody);
                    startActivity(shareIntent);
                }
                return true;

            case 3: // Share APK
                if (entry != null) {
                    ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
                    selectedApps.add(entry);
                    OtherAppsShareTask otherAppsShareTask = new OtherAppsShareTask(getActivity(), selectedApps, backupFolder, "application/*");
                    otherAppsShareTask.execute();
                }
                return true;

            case 4: // Back Up
                if (entry != null) {
                    ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
                    selectedApps.add(entry);
                    BackupTask backupTask = new BackupTask(getActivity(), selectedApps, backupFolder);
                    backupTask.execute();
                }
                return true;

            case 5: // launch
                if (entry != null && entry.applicationInfo != null) {
                    launchApp(entry.applicationInfo);
                }
                return true;

            case 6: // Un Install
                if (entry != null && entry.applicationInfo != null) {
                    uninstallApp(entry.applicationInfo);
                }
                return true;

            case 7: // Permissions
                if (entry != null && entry.applicationInfo.packageName != null) {
                    Intent intent = new Intent(getActivity(), PermissionsActivity.class);
                    intent.putExtra("packageName", entry.applicationInfo.packageName);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
                }
                return true;
            case 8: // Move to sdcard: opens the system app details screen
                if (entry != null && entry.applicationInfo.packageName != null) {
                    Intent intent = new Intent();
                    try {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", entry.applicationInfo.packageName, null));
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
                }
                return true;
            case 9:
                if (entry != null && entry.applicationInfo != null) {
                    String url = "https://play.google.com/store/apps/details?id=" + entry.applicationInfo.packageName;
                    // The URL has no format specifiers, so String.format returns it unchanged. The
                    // intent starts only if queryIntentActivities finds a handler; with none, the
                    // item does nothing.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url, entry.applicationInfo.packageName)));
                    List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);
                    if (list.size() > 0) {
                        startActivity(i);
                    }
                }
                return true;

            default:

        }
        // Unknown ids return false, leaving the event for other handlers.
        return false;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        AppListAdapter appsAdapter = (AppListAdapter) getListAdapter();
        if (appsAdapter != null) {
            // A tap on the header gives -1 here, for which getAppAt returns null, so nothing
            // launches.
            AppEntry entry = appsAdapter.getAppAt(position - 1);
            if (entry != null) {
                launchApp(entry.applicationInfo);
            }
        }
    }

    /* Opens the system uninstall screen for the app */
    private void uninstallApp(ApplicationInfo app) {
        // The intent opens the system uninstall screen, and any Throwable from starting it is only
        // logged.
        try {
            Uri packageURI = Uri.parse("package:" + app.packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void launchApp(ApplicationInfo app) {
        try {
            // getLaunchIntentForPackage returns null for apps with no launcher activity, and taps
            // on those apps are ignored.
            Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
            if (null != intent) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called each time the menu is about to be shown, so the preference is read fresh each time.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        boolean showAll = prefs.getBoolean("show_all_apps", false);
        MenuItem menuItem = menu.findItem(R.id.action_filter);
        // The filter submenu is visible and enabled only while show_all_apps is on.
        if (showAll) {
            if (menuItem != null) {
                menuItem.setEnabled(true);
                menuItem.setVisible(true);
                SubMenu subMenu = menuItem.getSubMenu();
                if (subMenu != null) {
                    // Makes group 0 exclusively checkable, so checking one filter item clears the
                    // others.
                    subMenu.setGroupCheckable(0, true, true);
                    MenuItem item = subMenu.findItem(R.id.all);
                    if (item != null && this.needsAllCheck) {
                        this.needsAllCheck = false;
                        item.setChecked(true);
                    }
                }

            }
        } else {
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens ApkFilesActivity over the single external storage path, with hidden files
            // shown.
            case R.id.action_apk_files: {

                Intent filesIntent = new Intent(getActivity(), ApkFilesActivity.class);
                StorageLocator sp = ((BtFileTransferApp) getActivity().getApplication()).getStorageProvider();
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(sp.getExternalStoragePath());
                filesIntent.putStringArrayListExtra("STORAGE_PATHS", paths);

                filesIntent.putExtra("show_hidden", true);
                startActivity(filesIntent);
                return true;
            }

            case R.id.action_sort_apps:
                AppListAdapter appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    // Reverses only the list now shown; a later filter change rebuilds the list
                    // from allApps in its original order.
                    appsAdapter.reverseOrder();
                }
                return true;

            case R.id.action_uninstall:
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    List<AppEntry> selectedApps = appsAdapter.getSelectedApps();
                    // One uninstall screen is started for each selected app; an empty selection
                    // shows a toast instead.
                    if (selectedApps != null && selectedApps.size() > 0)
                        for (AppEntry app:selectedApps) {
                            uninstallApp(app.applicationInfo);
                        }
                    else
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_select:
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    // selectionMode records whether the last toggle selected everything, and the
                    // icon and check state follow it. Both selectAll and deselectAll touch only
                    // visible entries.
                    if (appsAdapter.selectionMode) {//deselect all
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        appsAdapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        appsAdapter.selectAll();
                    }
                    appsAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.action_send_bluetooth:
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    // The cast holds because getSelectedApps builds an ArrayList.
                    ArrayList<AppEntry> selectedApps = (ArrayList<AppEntry>) appsAdapter.getSelectedApps();
                    if(selectedApps!=null&&selectedApps.size()>0)
                    new ShareDialog(getActivity(),selectedApps).createDialog().show();
                    else
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_backup:
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    ArrayList<AppEntry> selectedApps = (ArrayList<AppEntry>) appsAdapter.getSelectedApps();
                    if (selectedApps != null && selectedApps.size() > 0) {
                        // This is the same apps_backup folder the context-menu backup uses.
                        String backupFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (!backupFolder.endsWith("/")) {
                            backupFolder = backupFolder.concat("/");
                        }
                        backupFolder = backupFolder + "apps_backup/";
                        BackupTask backupTask = new BackupTask(getActivity(), selectedApps, backupFolder);
                        backupTask.execute();
                    } else
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                }
                return true;

            // The show methods only rebuild the adapter's visible list and do not notify, so
            // notifyDataSetChanged must follow them.
            case R.id.all:
                item.setChecked(true);
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    appsAdapter.showAll();
                    appsAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.downloaded:
                item.setChecked(true);
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    appsAdapter.showDownloadedOnly();
                    appsAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.system:
                item.setChecked(true);
                appsAdapter = (AppListAdapter) getListAdapter();
                if (appsAdapter != null) {
                    appsAdapter.showSystemOnly();
                    appsAdapter.notifyDataSetChanged();
                }
                return true;
        }
        // Ids not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Only a RUNNING task is cancelled; cancel(true) may also interrupt its worker thread.
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, through the same activity.
        if (this.packageReceiver != null) {
            getActivity().unregisterReceiver(this.packageReceiver);
        }
    }

    /**
     * Returns the current list adapter, or null before one is set.
     */
    @Override
    public BaseAdapter getAdapter() {
        return (AppListAdapter) getListAdapter();
    }

}
