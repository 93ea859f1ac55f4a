package tordador.filetransfer.become;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.View;

import tordador.filetransfer.become.search.BaseFileAdapter;
import tordador.filetransfer.become.search.FileSearchTask;

/**
 * Base of the file list fragments (Photos, Videos, Music, Documents, Zip Files). Reads the delete
 * and root preferences, builds the shared context menu (ids 1 to 6, registered and handled by each
 * subclass) and cancels the subclass's load task when destroyed.
 */
public class BaseFileFragment extends ListFragment implements BrowserHost {

    /**
     * The subclass's running load; cancelled in onDestroy.
     */
    protected FileSearchTask loadTask;
    /**
     * Preference root_explorer: file operations go through the su shell.
     */
    protected boolean useRoot = false;
    /**
     * Preference delete_confirmation: deletes ask first.
     */
    protected boolean showConfirm = false;
    private Activity attachedActivity;

    public BaseFileFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showConfirm = preferences.getBoolean("delete_confirmation", false);
        useRoot = preferences.getBoolean("root_explorer", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The ids are the cases of the subclasses' onContextItemSelected.
        menu.add(0, 1, 0, "Send Via Bluetooth");
        menu.add(0, 2, 1, "Share");
        menu.add(0, 3, 2, "Delete");
        menu.add(0, 4, 3, "Rename");
        menu.add(0, 5, 4, "Open With...");
        menu.add(0, 6, 5, "Properties");
    }

    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            attachedActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedActivity = null;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The adapter the load task set, or null before it finished.
     */
    @Override
    public BaseFileAdapter getFileAdapter() {
        return (BaseFileAdapter) getListAdapter();
    }

    @Override
    public Activity getAttachedActivity() {
        return attachedActivity;
    }
}
