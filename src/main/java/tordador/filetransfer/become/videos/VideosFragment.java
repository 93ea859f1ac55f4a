/*
 * Shows video files found under the storage roots passed in as arguments, and turns menu choices
 * into actions on them. onViewCreated starts a VideoSearchTask with the video filename filter;
 * because this fragment is the BrowserHost, the task installs a VideoListAdapter here when it
 * finishes, and each later cast of getFileAdapter() to VideoListAdapter relies on that.
 * Context-menu choices act on the one long-pressed row, options-menu choices act on the checked
 * rows or narrow the shown list, and a tap opens the video in another app. The inherited useRoot
 * flag goes to each delete and rename, and showConfirm decides whether deletes ask first.
 */
package tordador.filetransfer.become.videos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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

public class VideosFragment extends BaseFileFragment implements BrowserHost {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // super must run first, since ListFragment sets up the list that getListView and
            // setEmptyText use in its own onViewCreated.
            super.onViewCreated(view, savedInstanceState);
            getListView().setDividerHeight(2);
            setEmptyText("No Videos Found");
            registerForContextMenu(getListView());
            List<File> directories = new ArrayList<>();
            // Set by VideosActivity from its launching Intent; each path becomes one search root.
            ArrayList<String> dirPaths = getArguments().getStringArrayList("STORAGE_PATHS");
            for(String dirPath : dirPaths){
                directories.add(new File(dirPath));
            }
            boolean showHidden = getArguments().getBoolean("show_hidden");

            BtFileTransferApp app = ((BtFileTransferApp) getActivity().getApplication());
            // Kept in the inherited loadTask field. The app's sort mode is passed in the viewMode
            // slot, so it reaches the VideoListAdapter constructor.
            loadTask = new VideoSearchTask(this, directories,
                    app.getFileBrowserCallback(),
                    showHidden, FileTypeFilter.VIDEO_FILTER, app.getSortMode());

            // The search runs off the UI thread; the options and click handlers check
            // getFileAdapter() for null before using it.
            loadTask.execute(AppFilter.ALL);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // info.position indexes the adapter's current items, so after a camera or downloads
            // filter it refers to the filtered list.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            VideoListAdapter fileListAdapter =
                    (VideoListAdapter) getFileAdapter();
            final FileItem selected = fileListAdapter.getFile(info.position);
            // The numeric ids must match those the context menu was built with; unknown ids return
            // false so normal menu processing continues.
            switch (item.getItemId()) {
                case 1:
                    FileShareUtils.shareFile(getActivity(), selected.file, "video/*");
                    return true;
                case 2:
                    new FileSharer(getActivity())
                            .share(selected.file, "video/*", "Video");
                    return true;
                case 3:  // Delete
                    // DeleteTask takes a list, so the single row is wrapped in one; with
                    // showConfirm the task goes to the confirmation dialog with no adapter,
                    // otherwise it runs at once.
                    List<FileItem> selectedFile = new ArrayList<>();
                    selectedFile.add(selected);

                    VideoActionTask task = new VideoActionTask(this, selectedFile,
                            useRoot);
                    if (showConfirm) {
                        FileShareUtils.confirmDelete(getActivity(), null, task);
                    } else {
                        task.execute();
                    }
                    return true;
                case 4:
                    // The dialog gets the row position and the parent folder along with the item.
                    new RenameDialogBuilder(this, info.position, selected,
                            selected.file.getParentFile(), useRoot).buildDialog().show();
                    return true;
                case 5: // Open With
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setDataAndType(
                            FileShareUtils.getShareUri(getActivity(),
                                    selected.file),
                            "video/*");
                    // Grants the receiving player read access to the URI from getShareUri.
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // A missing player is caught here as an exception, whereas onListItemClick
                        // checks resolveActivity first.
                        startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No Video player installed on this device!", Toast.LENGTH_LONG).show();
                    }
                    return true;
                case 6: // Properties
                    new PropertiesDialog(getActivity())
                            .buildDialog(selected.getAbsolutePath()).show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Every handled case returns true, even when there is no adapter or nothing is
            // selected; anything else goes to the base class.
            BaseFileAdapter fileListAdapter = null;
            switch (item.getItemId()) {
                case R.id.action_delete:
                    fileListAdapter = (VideoListAdapter) getFileAdapter();
                    if (fileListAdapter != null) {
                        List<FileItem> selected = ((VideoListAdapter) fileListAdapter).getSelectedItems();
                        // A null or empty selection shows a toast instead of starting a task.
                        if (selected != null && selected.size() > 0) {
                            VideoActionTask task = new VideoActionTask(this, selected, useRoot);
                            if (showConfirm) {
                                // Unlike the single-row delete, the confirmation dialog here also
                                // receives the adapter.
                                FileShareUtils.confirmDelete(getActivity(), fileListAdapter, task);
                            } else {
                                task.execute();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                case R.id.action_select:
                    fileListAdapter = (VideoListAdapter) getFileAdapter();
                    if (fileListAdapter != null) {
                        // Toggles: when every row is checked, all are unchecked and the icon shows
                        // off; otherwise all are checked. notifyDataSetChanged makes getView
                        // rebind each checkbox from item.selected.
                        if (((VideoListAdapter) fileListAdapter).isAllSelected()) {
                            item.setIcon(android.R.drawable.checkbox_off_background);
                            item.setChecked(false);
                            ((VideoListAdapter) fileListAdapter).deselectAll();
                        } else {
                            item.setIcon(android.R.drawable.checkbox_on_background);
                            item.setChecked(true);
                            ((VideoListAdapter) fileListAdapter).selectAll();
                        }
                        ((VideoListAdapter) fileListAdapter).notifyDataSetChanged();
                    }
                    return true;
                case R.id.action_send_bluetooth:
                    fileListAdapter = (VideoListAdapter) getFileAdapter();
                    if (fileListAdapter != null) {
                        List<FileItem> selected = ((VideoListAdapter) fileListAdapter).getSelectedItems();
                        if (selected != null && selected.size() > 0) {
                            ShareDialog dialog = new ShareDialog(getActivity(), "video/*", selected, "Videos",
                                    "Videos");
                            dialog.buildDialog().show();
                        } else {
                            Toast.makeText(getActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                case R.id.action_sort_videos:
                    sortVideos();
                    return true;
                case R.id.all:
                    // setChecked marks the chosen filter in the menu; each of the three filter
                    // cases rebuilds the shown list and then notifies, since the adapter's filter
                    // methods do not.
                    item.setChecked(true);
                    fileListAdapter = getFileAdapter();
                    if (fileListAdapter != null) {
                        fileListAdapter.resetItems();
                        fileListAdapter.notifyDataSetChanged();
                    }
                    return true;
                case R.id.camera:
                    item.setChecked(true);
                    fileListAdapter = (VideoListAdapter) getFileAdapter();
                    if (fileListAdapter != null) {
                        ((VideoListAdapter) fileListAdapter).showCameraOnly();
                        fileListAdapter.notifyDataSetChanged();
                    }
                    return true;
                case R.id.downloaded:
                    item.setChecked(true);
                    fileListAdapter = (VideoListAdapter) getFileAdapter();
                    if (fileListAdapter != null) {
                        ((VideoListAdapter) fileListAdapter).showDownloadsOnly();
                        fileListAdapter.notifyDataSetChanged();
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            VideoListAdapter fileListAdapter =
                    (VideoListAdapter) getFileAdapter();
            if (fileListAdapter == null) {
                return;
            }
            final FileItem selected = fileListAdapter.getFile(position);
            if (selected == null) {
                return;
            }

            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(FileShareUtils.getShareUri(getActivity(),
                    selected.file), "video/*");
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (newIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(newIntent);
            } else {
                Toast.makeText(getActivity(), "No Video player installed on this device!", Toast.LENGTH_LONG).show();
            }
        }

        private void sortVideos() {
            // SortDialog receives the current adapter together with the app's sort mode.
            VideoListAdapter videoAdapter = (VideoListAdapter) getFileAdapter();
            BtFileTransferApp app = ((BtFileTransferApp) getActivity().getApplication());
            SortDialog dialog = new SortDialog(getActivity(), videoAdapter, app.getSortMode());
            dialog.buildDialog().show();
        }

}
