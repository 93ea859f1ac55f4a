/*
 * Lists APK files found under the storage paths given in its arguments and offers per-file and
 * multi-select actions on them. onViewCreated starts a FileLoadTask with the APK filter and the
 * app-wide sort mode. That task later installs a FileListAdapter, so handlers that read
 * getListAdapter() get null until loading finishes. Long-press opens a context menu for one file,
 * while the options menu acts on all checked files. The delete-confirmation and root-explorer
 * preferences are read once in onCreate and passed to each DeleteTask and rename dialog.
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.FileSharer;
import tordador.filetransfer.become.PropertiesDialog;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.filebrowser.DeleteTask;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;
import tordador.filetransfer.become.filebrowser.RenameDialogBuilder;
import tordador.filetransfer.become.filebrowser.ShareDialog;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends ListFragment implements BrowserHost {

    /**
     * Kept so that onDestroy can cancel a search that is still running.
     */
    private FileLoadTask    searchTask;
    private boolean         deleteConfirmation = false;
    private boolean         rootExplorer = false;

    @Override
    public Activity getHostActivity() {

        return super.getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both default to false when unset. Because they are read only here, a changed setting
        // takes effect when the fragment is next created.
        deleteConfirmation = preferences.getBoolean("delete_confirmation", false);
        rootExplorer = preferences.getBoolean("root_explorer", false);

    }

    @Override
    public void onViewCreated(View root,Bundle savedInstanceState) {

        super.onViewCreated(root, savedInstanceState);
        getListView().setDividerHeight(2);
        setEmptyText("No Apk Files Found");

        registerForContextMenu(getListView());
        List<File> searchPaths = new ArrayList<>();
        // Each storage path string becomes one search root for the task.
        List<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");

        for(String storagePath : storagePaths) {
            searchPaths.add(new File(storagePath));
        }

        boolean showHidden = getArguments().getBoolean("show_hidden");

        BtFileTransferApp application = (BtFileTransferApp)getActivity().getApplication();
        searchTask = new FileLoadTask(this,searchPaths,application.getFileBrowserCallback(),
                showHidden, FileTypeFilter.APK_FILTER,application.getSortMode());
        searchTask.execute(AppFilter.ALL);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu,v,menuInfo);
        // The item ids 1 to 6 must match the cases in onContextItemSelected; the third argument
        // sets the display order.
        menu.add(0,1,0,"Send Via Bluetooth");
        menu.add(0,2,1,"Share");
        menu.add(0,3,2,"Delete");
        menu.add(0,4,3,"Rename");
        menu.add(0,5,4,"Install");
        menu.add(0,6,5,"Properties");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the long-pressed row. It is used both to look up the file and to tell
        // the rename dialog which entry changes.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        FileListAdapter imageListAdapter = (FileListAdapter)getListAdapter();
        FileItem file = imageListAdapter.getFile(info.position);

        switch(item.getItemId()) {

            case 1 :
                // Id 1 (Bluetooth) goes through FileShareUtils.shareFile, while id 2 uses the
                // general FileSharer.
                FileShareUtils.shareFile(getActivity(),file.file,"application/*");
                return true;
            case 2 :
                FileSharer fileSharer = new FileSharer(getActivity());
                fileSharer.share(file.file,"application/*","Apk File");
                return true;
            case 3 :

                // DeleteTask takes a list, so the single file is wrapped in a one-element list.
                List<FileItem> imageFiles = new ArrayList<>();
                imageFiles.add(file);

                DeleteTask deleteTask = new DeleteTask(this,imageFiles,rootExplorer);

                if(deleteConfirmation) {
                    // The confirmation receives no adapter here, unlike the multi-file delete in
                    // the options menu.
                    FileShareUtils.confirmDelete(getActivity(),null,deleteTask);
                } else {
                    deleteTask.execute();
                }

                return true;
            case 4 :
                // The rename dialog gets the row position and the file's parent directory.
                new RenameDialogBuilder(this,info.position,file,file.file.getParentFile(),rootExplorer).buildDialog().show();
                return true;
            case 5 :
                FileShareUtils.installApk(getActivity(),file.file);
                return true;
            case 6 :
                new PropertiesDialog(getActivity()).buildDialog(file.getAbsolutePath()).show();
                return true;
            default : return false;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case R.id.action_select :
                FileListAdapter adapter = (FileListAdapter)getListAdapter();

                if(adapter != null) {

                    // Toggles selection. For example, with 3 of 3 files checked, isAllSelected()
                    // is true, so all are cleared and the icon switches to the empty box; with 2
                    // of 3 checked, all are selected. notifyDataSetChanged then rebinds rows so
                    // their checkboxes follow item.selected.
                    if(adapter.isAllSelected()) {

                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();

                    } else {

                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();

                    }

                    adapter.notifyDataSetChanged();

                }

                return true;
            case R.id.action_delete :

                FileListAdapter imageListAdapter = (FileListAdapter)getListAdapter();

                if(imageListAdapter != null) {

                    List<FileItem> files = imageListAdapter.getSelectedItems();

                    // An empty selection shows a toast instead of starting a task.
                    if(files != null && files.size() > 0) {

                        DeleteTask deleteTask = new DeleteTask(this,files,rootExplorer);

                        if(deleteConfirmation) {
                            FileShareUtils.confirmDelete(getActivity(),imageListAdapter,deleteTask);
                        } else {
                            deleteTask.execute();
                        }

                    } else {
                        Toast.makeText(getActivity(),"No Apk Files Selected",Toast.LENGTH_LONG).show();
                    }

                }

                return true;
            case R.id.action_sort_apkfiles :
                showSortDialog();
                return true;
            case R.id.action_install_apkfiles :

                FileListAdapter fileListAdapter = (FileListAdapter)getListAdapter();

                if(fileListAdapter != null) {

                    List<FileItem> files = fileListAdapter.getSelectedItems();

                    if(files != null && files.size() > 0) {

                        // One install request is sent per checked file, in list order.
                        for(FileItem file : files) {

                            FileShareUtils.installApk(getActivity(),file.file);

                        }

                    } else {
                        Toast.makeText(getActivity(),"No Apk Files Selected",Toast.LENGTH_LONG).show();
                    }

                }

                return true;
            case R.id.action_send_bluetooth :

                FileListAdapter fileListAdapter2 = (FileListAdapter)getListAdapter();

                if(fileListAdapter2 != null) {

                    List<FileItem> shareFiles = fileListAdapter2.getSelectedItems();

                    if(shareFiles != null && shareFiles.size() > 0) {

                        ShareDialog shareDialog = new ShareDialog(getActivity(),"*/*",shareFiles,"Apk Files","Apk Files");
                        shareDialog.buildDialog().show();

                    } else {
                        Toast.makeText(getActivity(),"No Apk Files Selected",Toast.LENGTH_LONG).show();
                    }

                }

                return true;
            default : return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onListItemClick(ListView parent,View v,int position,long id) {

        FileListAdapter adapter = (FileListAdapter)getListAdapter();

        if(adapter != null) {

            FileItem file = adapter.getFile(position);

            if(file != null) {

                // Tapping a row starts the install of that APK directly.
                FileShareUtils.installApk(getActivity(),file.file);

            }

        }

    }

    private void showSortDialog() {

        FileListAdapter imageListAdapter = (FileListAdapter)getListAdapter();
        // Sorting works on the current list adapter.
        new SortDialog(getActivity(),imageListAdapter,0).buildDialog().show();

    }

    @Override
    public void onDestroy() {

        // cancel(true) is called only while the task runs. A cancelled AsyncTask delivers to
        // onCancelled instead of onPostExecute, so no adapter is installed on a destroyed
        // fragment.
        if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {

            searchTask.cancel(true);

        }

        super.onDestroy();
    }

    @Override
    public BaseFileAdapter getFileAdapter() {
        // Returns null until the load task has installed its adapter.
        return (BaseFileAdapter)getListAdapter();
    }

    @Override
    public Activity getAttachedActivity() {

        throw new UnsupportedOperationException("This Operation is not yet supported");

    }

}
