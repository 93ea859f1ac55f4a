/*
 * Shows the audio files found under the storage paths supplied by MusicActivity and handles
 * actions on them. onViewCreated starts a MusicLoadTask that scans those roots with the audio
 * filter and installs a MusicAdapter when it finishes. Context-menu ids 1 to 6 act on one
 * long-pressed file. Options-menu ids act on the adapter's selection, its filter or its sort
 * order. Deletes go through MusicFileTask, behind a confirmation dialog when showConfirm is set.
 */
package tordador.filetransfer.become.music;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class MusicFragment extends BaseFileFragment implements BrowserHost {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The divider height is given in pixels.
        getListView().setDividerHeight(2);

        setEmptyText("No Music Found");
        // Registering the list lets a long press on a row open a context menu.
        // onContextItemSelected maps its ids 1 to 6 to share, send, delete, rename, play and
        // properties.
        registerForContextMenu(getListView());

        List<File> fileList = new ArrayList<>();
        // Each path string becomes one search root for the load task.
        for (String path : getArguments().getStringArrayList("STORAGE_PATHS")) {
            fileList.add(new File(path));
        }

        // Defaults to false when the argument is absent.
        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp app = (BtFileTransferApp) (getActivity().getApplication());
        // The load runs asynchronously and MusicLoadTask sets the adapter only when it finishes.
        // Until then getFileAdapter() can return null.
        loadTask = new MusicLoadTask(MusicFragment.this, fileList, app.getFileBrowserCallback(),
                showHidden, FileTypeFilter.AUDIO_FILTER, app.getSortMode());
        // An AsyncTask can be executed only once, so each call to onViewCreated builds a new
        // MusicLoadTask.
        loadTask.execute(AppFilter.ALL);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position indexes the adapter's current item list, which may have been narrowed
        // by the download filter.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A context menu needs a row, and rows exist only once the load task has installed the
        // adapter.
        MusicAdapter adapter = (MusicAdapter) getFileAdapter();
        FileItem file = adapter.getFile(menuInfo.position);

        switch (item.getItemId()) {
            case 1:
                FileShareUtils.shareFile(getActivity(), file.file, "audio/*");
                return true;
            case 2:

                FileSharer info = new FileSharer(getActivity());
                info.share(file.file, "audio/*", "Content");
                return true;
            case 3:
                // MusicFileTask takes a list, so the single file is wrapped in one. Unlike the
                // multi-select delete below, this path passes null instead of the adapter to
                // confirmDelete.
                List<FileItem> files = new ArrayList<>();
                files.add(file);
                MusicFileTask delTask = new MusicFileTask(MusicFragment.this, files,
                        useRoot);
                // If showConfirm is false, the delete starts at once with no prompt.
                if (showConfirm) {
                    FileShareUtils.confirmDelete(getActivity(), null, delTask);
                } else {
                    delTask.execute();
                }
                return true;
            case 4:
                RenameDialogBuilder dialog = new RenameDialogBuilder(MusicFragment.this, menuInfo.position,
                        file, file.file.getParentFile(), useRoot);
                dialog.buildDialog().show();
                return true;
            case 5:
                // The file is opened through an ACTION_VIEW intent with a content URI and a read
                // grant, so the player can open it without its own storage permission.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri contentUri = FileShareUtils.getShareUri(getActivity(), file.file);
                intent.setDataAndType(contentUri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            "No Music player installed on this device!",
                            Toast.LENGTH_LONG).show();
                }
                return true;
            case 6:
                PropertiesDialog propDialog = new PropertiesDialog(getActivity());
                propDialog.buildDialog(file.getAbsolutePath()).show();
                return true;
        }
        // Returning false lets other handlers process ids this fragment does not recognise.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                MusicAdapter adapter = (MusicAdapter) getFileAdapter();
                // A null adapter means loading has not finished, so the action silently does
                // nothing.
                if (adapter != null) {
                    List<FileItem> items = adapter.getSelectedItems();
                    // A null result and an empty result are treated the same way: both show the
                    // toast.
                    if (items == null || items.size() <= 0) {
                        Toast.makeText(getActivity(), "No File Selected",
                                Toast.LENGTH_LONG).show();
                    } else {
                        MusicFileTask delTask = new MusicFileTask(MusicFragment.this,
                                items, useRoot);
                        if (showConfirm) {
                            FileShareUtils.confirmDelete(getActivity(), adapter, delTask);
                        } else {
                            delTask.execute();
                        }
                    }
                }
                break;
            case R.id.action_sort_music:
                sortMusic();
                break;
            case R.id.downloaded:
                // The chosen filter item is marked checked. The list is then narrowed by
                // filterDownloads, or restored by resetItems under "all", and redrawn.
                item.setChecked(true);
                MusicAdapter adap = (MusicAdapter) getFileAdapter();
                if (adap != null) {
                    adap.filterDownloads();
                    adap.notifyDataSetChanged();
                }
                break;
            case R.id.all:
                item.setChecked(true);
                BaseFileAdapter adapt = getFileAdapter();
                if (adapt != null) {
                    adapt.resetItems();
                    adapt.notifyDataSetChanged();
                }
                break;
            case R.id.action_select:
                MusicAdapter adapter1 = (MusicAdapter) getFileAdapter();
                if (adapter1 != null) {
                    // Works as a toggle. When every row is selected, all rows are cleared and the
                    // empty-box icon is shown; otherwise all rows are selected.
                    // notifyDataSetChanged rebinds the rows so their checkboxes follow the new
                    // selected flags.
                    if (adapter1.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter1.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter1.selectAll();
                    }
                    adapter1.notifyDataSetChanged();
                }
                break;
            case R.id.action_send_bluetooth:
                MusicAdapter adapter2 = (MusicAdapter) getFileAdapter();
                if (adapter2 != null) {
                    List<FileItem> items = adapter2.getSelectedItems();
                    if (items == null || items.size() <= 0) {
                        Toast.makeText(getActivity(), "No File Selected",
                                Toast.LENGTH_LONG).show();
                    } else {
                        ShareDialog shareDialog = new ShareDialog(getActivity(),
                                "*/*", items, "Music", "Music");
                        shareDialog.buildDialog().show();
                    }
                }
                break;
            default:
                // Ids not handled here go to the superclass. Every handled case breaks out and
                // returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Tapping a row plays the file the same way as context-menu item 5.
        MusicAdapter adapter = (MusicAdapter) getFileAdapter();
        if (adapter == null) {
            return;
        }

        FileItem file = adapter.getFile(position);
        if (file != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileShareUtils.getShareUri(getActivity(), file.file);
            intent.setDataAndType(contentUri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        "No Music player installed on this device!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sortMusic() {
        MusicAdapter adapter = (MusicAdapter) getFileAdapter();
        BtFileTransferApp app = (BtFileTransferApp) (getActivity().getApplication());
        // The dialog receives the current adapter and the sort mode stored in the application
        // object.
        SortDialog dialog = new SortDialog(getActivity(), adapter, app.getSortMode());
        dialog.buildDialog().show();
    }
}
