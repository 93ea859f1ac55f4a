/*
 * A list fragment that finds document files under the storage paths passed in its arguments and
 * lets the user act on them. onViewCreated starts a DocumentsSearchTask, whose result becomes this
 * list's adapter. Until that result arrives the adapter is absent, which is why most handlers
 * check for null. The long-press menu shares, opens, deletes, renames or shows properties of one
 * file. The options menu works on the checked items, sorts the list, or narrows it by document
 * type through the adapter's filter methods. Deletes run through DocumentsOperationTask, either
 * directly or after a confirmation dialog when showConfirm is set.
 */
package tordador.filetransfer.become.documents;

import android.app.Dialog;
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
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.FileSharer;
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

public class DocumentsFragment extends BaseFileFragment implements BrowserHost {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDividerHeight(2);
        setEmptyText("No Documents Found");
        // Long-press menu selections arrive in onContextItemSelected below.
        registerForContextMenu(getListView());

        // list holds the root level paths
        List<File> pathList = new ArrayList<>();
        // Each storage path string becomes a root directory for the search.
        for (String path : getArguments().getStringArrayList(
                "STORAGE_PATHS")) {
            pathList.add(new File(path));
        }
        boolean showHidden = getArguments().getBoolean("show_hidden");

        // Start initial search
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The app's sort mode is passed as the last argument, which the task receives as its
        // viewMode and later hands to the adapter.
        loadTask = new DocumentsSearchTask(this, pathList, app.getFileBrowserCallback(),showHidden,
                FileTypeFilter.DOCUMENT_FILTER, app.getSortMode());

        // AppFilter.ALL is the task's execute argument, and the document extensions are chosen by
        // FileTypeFilter.DOCUMENT_FILTER.
        loadTask.execute(AppFilter.ALL);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        DocumentsAdapter docsAdapter = (DocumentsAdapter) getListAdapter();
        // info.position indexes the adapter's current items, so under an active type filter it
        // refers to the filtered list.
        final FileItem file = docsAdapter.getFile(info.position);
        List<FileItem> fileList;
        // Each item id maps to one action. Id 1 shares the file, 2 opens it, 3 deletes it, 4
        // renames it, 5 shows an app chooser and 6 shows its properties. Any other id returns
        // false.
        switch (item.getItemId()) {
            case 1:
                FileShareUtils.shareFile(getActivity(), file.file, "text/plain");
                return true;
            case 2:
                FileSharer opener = new FileSharer(getActivity());
                // The check is case-sensitive: "a.pdf" and "a.PDF" open as application/pdf, while
                // "a.Pdf" or a .docx file falls back to text/plain.
                String mimeType = (file.file.getName().endsWith(".pdf") || file.file
                        .getName().endsWith(".PDF")) ? "application/pdf"
                        : "text/plain";
                opener.share(file.file, mimeType, "Content");
                return true;
            case 3:
                fileList = new ArrayList<>();
                fileList.add(file);
                // Deletes only this one file. The confirm dialog gets no adapter here, unlike the
                // bulk delete below.
                DocumentsOperationTask delTask = new DocumentsOperationTask(this,
                        fileList, useRoot);
                if (showConfirm) {
                    FileShareUtils.confirmDelete(getActivity(), null, delTask);
                } else {
                    delTask.execute();
                }
                return true;
            case 4:
                // The position is passed so the rename can be tied to this row, and the file's
                // parent directory is passed as the target folder.
                RenameDialogBuilder actionDialog = new RenameDialogBuilder(this, info.position, file,
                        file.file.getParentFile(), useRoot);
                actionDialog.buildDialog().show();
                return true;
            case 5:
                FileShareUtils.showAppChooser(getActivity(), file);
                return true;
            case 6:
                new PropertiesDialog(getActivity()).buildDialog(file.getAbsolutePath()).show();
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select :
                DocumentsAdapter docsAdapter = (DocumentsAdapter) getListAdapter();
                if (docsAdapter != null) {
                    // flip the state everytime action is selected
                    if (docsAdapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        docsAdapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        docsAdapter.selectAll();
                    }
                    // Redraws the rows so that getView reapplies each item's selected flag to its
                    // checkbox and background.
                    docsAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.action_delete :
                List<FileItem> fileList;
                docsAdapter = (DocumentsAdapter) getListAdapter();
                if (docsAdapter != null) {
                    // getSelectedItems collects the checked items, and an empty or null result
                    // shows a toast instead of starting a delete.
                    fileList = docsAdapter.getSelectedItems();
                    if (fileList != null && fileList.size() > 0) {
                        DocumentsOperationTask delTask = new DocumentsOperationTask(
                                this, fileList, useRoot);
                        if (showConfirm) {
                            FileShareUtils.confirmDelete(getActivity(),
                                    docsAdapter, delTask);
                        } else {
                            delTask.execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No File Selected",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.action_send_bluetooth :
                docsAdapter = (DocumentsAdapter) getListAdapter();
                if (docsAdapter != null) {
                    fileList = docsAdapter.getSelectedItems();
                    if (fileList != null && fileList.size() > 0) {
                        ShareDialog getshareDialog = new ShareDialog(getActivity(),
                                "*/*", fileList, "Documents",
                                "Documents");
                        Dialog shareDialog = getshareDialog.buildDialog();
                        shareDialog.show();
                    } else {
                        Toast.makeText(getActivity(), "No File Selected",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.action_sort_docs :
                showSortDialog();
                return true;
            // Marks this type as the checked menu item and rebuilds the list from the adapter's
            // original items. Choosing a second type, for example pdf and then doc, shows only
            // .doc and .docx files, not both sets.
            case R.id.pdf :
                item.setChecked(true);
                DocumentsAdapter docsAdapter1 = (DocumentsAdapter) getFileAdapter();
                if (docsAdapter1 != null) {
                    docsAdapter1.filterPdf();
                    docsAdapter1.notifyDataSetChanged();
                }
                return true;
            case R.id.doc :
                item.setChecked(true);
                docsAdapter1 = (DocumentsAdapter) getFileAdapter();
                if (docsAdapter1 != null) {
                    docsAdapter1.filterDoc();
                    docsAdapter1.notifyDataSetChanged();
                }
                return true;
            case R.id.spreadsheet:
                item.setChecked(true);
                docsAdapter1 = (DocumentsAdapter) getFileAdapter();
                if (docsAdapter1 != null) {
                    docsAdapter1.filterSpreadsheet();
                    docsAdapter1.notifyDataSetChanged();
                }
                return true;
            case R.id.presentation:
                item.setChecked(true);
                docsAdapter1 = (DocumentsAdapter) getFileAdapter();
                if (docsAdapter1 != null) {
                    docsAdapter1.filterPresentation();
                    docsAdapter1.notifyDataSetChanged();
                }
                return true;
            // "All" undoes whichever type filter is active; the base adapter type is enough
            // because resetItems comes from BaseFileAdapter.
            case R.id.all:
                item.setChecked(true);
                BaseFileAdapter allFilesAdapter = getFileAdapter();
                if (allFilesAdapter != null) {
                    allFilesAdapter.resetItems();
                    allFilesAdapter.notifyDataSetChanged();
                }
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row opens the app chooser for that file; a position with no item does nothing.
        DocumentsAdapter docsAdapter = (DocumentsAdapter) getListAdapter();
        if (docsAdapter != null) {
            FileItem file = docsAdapter.getFile(position);
            if (file != null) {
                FileShareUtils.showAppChooser(getActivity(), file);
            }
        }
    }

    /**
     * Display the sort dialog.
     */
    private void showSortDialog() {
        // The dialog gets the adapter and the app's current sort mode so that it can reorder this
        // list.
        DocumentsAdapter docsAdapter = (DocumentsAdapter) getListAdapter();
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        Dialog builder = new SortDialog(getActivity(), docsAdapter, app.getSortMode()).buildDialog();
        builder.show();

    }

}
