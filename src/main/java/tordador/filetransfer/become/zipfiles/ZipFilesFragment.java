/*
 * Shows archive files from the given storage roots and runs actions on them. onViewCreated starts
 * a ZipFilesLoadTask that searches the roots with the archive filter; when it finishes, it sets a
 * ZipFilesAdapter on this fragment. Context-menu entries act on the one long-pressed file.
 * Options-menu entries act on the checked files or change which items the adapter shows, and most
 * of them do nothing while no adapter is set yet. Deletions go through FileOperationTask, behind a
 * confirm dialog when showConfirm is set.
 */
package tordador.filetransfer.become.zipfiles;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import tordador.filetransfer.become.BaseFileFragment;
import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileSharer;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.PropertiesDialog;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;
import tordador.filetransfer.become.filebrowser.RenameDialogBuilder;
import tordador.filetransfer.become.filebrowser.ShareDialog;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipFilesFragment extends BaseFileFragment implements BrowserHost {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(2);
        setEmptyText("No Zip Files Found");
        registerForContextMenu(getListView());
        // STORAGE_PATHS must be in the arguments. Each path becomes a search root, and a missing
        // list makes this loop throw.
        List<File> rootfiles = new ArrayList();
        for (String path : getArguments().getStringArrayList("STORAGE_PATHS")) {
            rootfiles.add(new File(path));
        }
        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The search uses the archive filename filter, the app's file browser callback and its
        // sort mode; showHidden is passed on to the search.
        this.loadTask = new ZipFilesLoadTask(this, rootfiles, app.getFileBrowserCallback(), showHidden, FileTypeFilter.ARCHIVE_FILTER, app.getSortMode());
        // When the task ends, showResults sets a new ZipFilesAdapter on this fragment, unless the
        // task was cancelled or the activity is gone.
        this.loadTask.execute(new AppFilter[]{AppFilter.ALL});
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ZipFilesAdapter listAdapter = (ZipFilesAdapter) getFileAdapter();
        FileItem file = listAdapter.getFile(menuInfo.position);
        final List<FileItem> files;
        switch (item.getItemId()) {
            case 1:
                // Item 1 shares the file as text/plain whatever its real type.
                FileShareUtils.shareFile(getActivity(), file.file, "text/plain");
                return true;
            case 2:
                FileSharer contentSharer = new FileSharer(getActivity());
                String mimetype = "text/plain";
                // Only a lowercase or fully uppercase .zip suffix switches the type, so "a.Zip"
                // and "b.tar" are shared as text/plain.
                if (file.file.getName().endsWith(".zip") || file.file.getName().endsWith(".ZIP")) {
                    mimetype = "application/zip";
                }
                contentSharer.share(file.file, mimetype, "Content");
                return true;
            case 3:
                // Deletes the single file. Unlike the options-menu delete, it passes no adapter to
                // the confirm dialog.
                files = new ArrayList();
                files.add(file);
                final FileOperationTask deleteTask = new FileOperationTask(this, files, this.useRoot);
                if (this.showConfirm) {
                    FileShareUtils.confirmDelete(getActivity(), null, deleteTask);
                } else {
                    deleteTask.execute();
                }
                return true;
            case 4:
                new RenameDialogBuilder(this, menuInfo.position, file, file.file.getParentFile(), this.useRoot).buildDialog().show();
                return true;
            case 5:
                FileShareUtils.showAppChooser(getActivity(), file);
                return true;
            case 6:
                new PropertiesDialog(getActivity()).buildDialog(file.getAbsolutePath()).show();
                return true;
            default:
                // Unknown ids return false so other handlers may still process the selection.
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final BaseFileAdapter listAdapter;
        ZipFilesAdapter adapter;
        switch (item.getItemId()) {
            case R.id.action_select:
                adapter = (ZipFilesAdapter) getFileAdapter();
                if (adapter != null) {
                    // The menu item works as a toggle. If every item is already selected, it
                    // clears all and shows an empty checkbox; otherwise it selects all and shows a
                    // ticked one.
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    // Rows read the selected flags on their next bind, so the list is redrawn
                    // here.
                    adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_send_bluetooth:
                adapter = (ZipFilesAdapter) getFileAdapter();
                if (adapter != null) {
                    List<FileItem> files = adapter.getSelectedItems();
                    // Nothing is shared when no item is selected.
                    if (files == null || files.size() <= 0) {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    } else {
                        new ShareDialog(getActivity(), "*/*", files, "Zip Files", "Zip Files").buildDialog().show();
                    }
                }
                return true;
            case R.id.action_delete:
                adapter = (ZipFilesAdapter) getFileAdapter();
                if (adapter != null) {
                    List<FileItem> files = adapter.getSelectedItems();
                    if (files == null || files.size() <= 0) {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    } else {
                        // Same task as the single-file delete, but here the confirm dialog also
                        // gets the adapter.
                        final FileOperationTask deleteTask = new FileOperationTask(this, files, this.useRoot);
                        if (this.showConfirm) {
                            FileShareUtils.confirmDelete(getActivity(), adapter, deleteTask);
                        } else {
                            deleteTask.execute();
                        }
                    }
                }
                return true;
            case R.id.action_sort_zip_files:
                showSortDialog();
                return true;
            case R.id.all:
                // All and Downloaded are checkable choices. Each marks itself checked, then
                // changes which items the adapter shows and redraws the list.
                item.setChecked(true);
                listAdapter = getFileAdapter();
                if (listAdapter != null) {
                    listAdapter.resetItems();
                    listAdapter.notifyDataSetChanged();
                }
                return true;
            case R.id.downloaded:
                item.setChecked(true);
                adapter = (ZipFilesAdapter) getFileAdapter();
                if (adapter != null) {
                    // Keeps only paths in download or bluetooth folders, always filtered from the
                    // full list.
                    adapter.filterDownloads();
                    adapter.notifyDataSetChanged();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ZipFilesAdapter listAdapter = (ZipFilesAdapter) getFileAdapter();
        if (listAdapter != null) {
            FileItem file = listAdapter.getFile(position);
            if (file != null) {
                // Tapping a row opens an app chooser for that file; a position with no file is
                // ignored.
                FileShareUtils.showAppChooser(getActivity(), file);
            }
        }
    }

    private void showSortDialog() {
        ZipFilesAdapter adapter = (ZipFilesAdapter) getFileAdapter();
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The sort dialog gets the current adapter and the app's sort mode.
        new SortDialog(getActivity(), adapter, app.getSortMode()).buildDialog().show();
    }
}
