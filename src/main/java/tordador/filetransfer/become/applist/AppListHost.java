/*
 * Gives loaders and receivers the activity whose package manager and context they use.
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.widget.BaseAdapter;

interface AppListHost {
    BaseAdapter getAdapter();
    Activity getActivity();
    Activity getHostActivity();
}
