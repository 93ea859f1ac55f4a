/*
 * Adapts a list of installed apps for a ListView, keeping every app in allApps and the apps now
 * shown in visibleApps. Both lists hold the same AppEntry objects, so a selection made while
 * filtered stays on the entry when the filter changes. getCount, getItem and getView read only
 * visibleApps. The show methods, the text filter and reverseOrder replace or reorder that list,
 * and the show methods leave the notifyDataSetChanged call to the caller.
 */
package tordador.filetransfer.become.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordador.filetransfer.become.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AppListAdapter extends ArrayAdapter {

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }

    /**
     * True after selectAll and false after deselectAll; the fragment reads it to decide which
     * toggle comes next.
     */
    boolean selectionMode = false;
    private final Context context;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private final ActionHandler iconLoader;
    /**
     * Guards the copy of allApps that the filter takes on its worker thread.
     */
    private final Object lock = new Object();
    private List<AppEntry> visibleApps = new ArrayList<AppEntry>();
    private List<AppEntry> allApps = new ArrayList<AppEntry>();

    AppListAdapter(Context context, PackageManager packageManager, List<ApplicationInfo> apps, AppFilter filter, boolean reverseSort, ActionHandler iconLoader) {
        super(context,0);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.packageManager = packageManager;
        this.iconLoader = iconLoader;
        // Sorts the caller's list in place by display label. With reverseSort set, the labels
        // Alarm, Clock and Maps end up as Maps, Clock, Alarm.
        java.util.Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(this.packageManager));
        if (reverseSort)
            java.util.Collections.reverse(apps);
        AppEntry entry;
        for (ApplicationInfo appInfo : apps) {
            entry = new AppEntry(appInfo, filter, this.packageManager);
            visibleApps.add(entry);
            allApps.add(entry);
        }
        // This also fills ArrayAdapter's own list, but counting and lookup are overridden to use
        // visibleApps.
        addAll(visibleApps);
    }

    public void showAll() {
        // With no apps loaded, the visible list is left as it is.
        if (allApps.size() > 0) {
            this.visibleApps.clear();
            this.visibleApps.addAll(allApps);
        }
    }

    public void showDownloadedOnly() {
        if (allApps.size() > 0) {
            this.visibleApps.clear();
            for (AppEntry app : allApps) {
                // Downloaded means the FLAG_SYSTEM bit is clear, the same test the fragment uses
                // when it offers Uninstall.
                if (!isSystemApp(app.applicationInfo))
                    visibleApps.add(app);
            }
        }
    }

    public void showSystemOnly() {
        if (allApps.size() > 0) {
            this.visibleApps.clear();
            for (AppEntry app : allApps) {
                if (isSystemApp(app.applicationInfo))
                    visibleApps.add(app);
            }
        }
    }


    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Runs on the UI thread. The filtered list becomes visibleApps, and an empty
                // result invalidates the data set instead of notifying a change.
                visibleApps = (List<AppEntry>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

            // Invoked in a worker thread to filter the data according to the
            // constraint.
            @SuppressWarnings("unchecked")
            protected FilterResults performFiltering(
                    CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching is a lowercase prefix test on each entry's toString, so "ca" keeps
                // Calendar and Camera but not Pocket Camera.
                String searchStr = constraint.toString().toLowerCase();
                if (allApps == null) {
                    synchronized (lock) {
                        allApps = new ArrayList<AppEntry>(visibleApps);
                    }
                }
                List<AppEntry> allValues;
                synchronized (lock) {
                    // The loop works on a copy taken under the lock, not on allApps itself.
                    allValues = new ArrayList<AppEntry>(allApps);
                }
                int count = allValues.size();
                List<AppEntry> newValues = new ArrayList<AppEntry>();
                AppEntry app;
                for (int i = 0; i < count; i++) {
                    app = allValues.get(i);
                    if (app.toString().toLowerCase().startsWith(searchStr)) {
                        newValues.add(app);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                return results;
            }
        };
    }

    /**
     * Only visible entries are selected, so apps hidden by a filter keep their earlier state.
     */
    public void selectAll() {
        for (AppEntry entry : visibleApps) {
            entry.selected = true;
        }
        selectionMode = true;
    }


    public void deselectAll() {
        for (AppEntry entry : visibleApps) {
            entry.selected = false;
        }
        selectionMode = false;
    }


    /**
     * Reverses the visible list in place and refreshes the view immediately.
     */
    public void reverseOrder() {
        Collections.reverse(visibleApps);
        notifyDataSetChanged();
    }

    private boolean isSystemApp(ApplicationInfo ai) {
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns a new list of the selected visible entries, empty when none are selected.
     */
    public List<AppEntry> getSelectedApps() {
        List<AppEntry> selectedApps = new ArrayList<AppEntry>();
        for (AppEntry entry : visibleApps) {
            if (entry.selected) {
                selectedApps.add(entry);
            }
        }

        return selectedApps;
    }

    @Override
    public int getCount() {
        return visibleApps.size();
    }

    public void clear() {
        if (visibleApps != null) {
            visibleApps.clear();
        }
    }

    /**
     * An out-of-range position, such as -1 for the fragment's header row, is logged and returns
     * null.
     */
    public AppEntry getAppAt(int position) {
        AppEntry entry = null;
        try {
            entry = visibleApps.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return entry;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is filtered or reversed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowHolder holder;

        // A new row is inflated and its child views cached in a RowHolder tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_apps, parent, false);

            holder = new RowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.appname);
            holder.subtitle = (TextView) convertView.findViewById(R.id.apptype);
            holder.detail = (TextView) convertView.findViewById(R.id.appversion);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            // i.e. the row is being recycled
            holder = (RowHolder) convertView.getTag();
        }

        final RelativeLayout rowLayout = (RelativeLayout) convertView.findViewById(R.id.item_row_layout);

        try {
            final AppEntry entry = visibleApps.get(position);
            if (entry != null && entry.applicationInfo != null) {
                // The listener is replaced before setChecked below, so on a recycled row the
                // checkbox update changes this entry and not the one the row showed before.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            entry.selected = true;
                            rowLayout.setBackgroundResource(R.color.color_list_item_selected);
                        } else {
                            rowLayout.setBackgroundResource(0);
                            entry.selected = false;
                        }
                    }
                });

                if (entry.selected) {
                    rowLayout.setBackgroundResource(R.color.color_list_item_selected);
                    holder.checkBox.setChecked(true);
                } else {
                    rowLayout.setBackgroundResource(0);
                    holder.checkBox.setChecked(false);
                }

                try {
                    // A placeholder icon is set first, and then iconLoader.display is handed the
                    // entry and the ImageView.
                    Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.apk);
                    holder.icon.setImageBitmap(appIcon);

                    holder.title.setText(entry.toString());
                    if (isSystemApp(entry.applicationInfo)) {
                        holder.subtitle.setText("System");
                    } else {
                        holder.subtitle.setText("Downloaded");
                    }


                    holder.icon.setTag(entry.applicationInfo.packageName);

                    iconLoader.display(entry, holder.icon, 48, context);

                    // getPackageInfo throws if the package is no longer installed; the version is
                    // cleared first, so the row then shows none rather than the previous app's.
                    holder.detail.setText(null);
                    final PackageInfo packageInfo = packageManager.getPackageInfo(entry.applicationInfo.packageName, PackageManager.GET_ACTIVITIES);
                    holder.detail.setText(packageInfo.versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return convertView;
    }

}
