/*
 * Browses folders on device storage as a list and runs file actions on the entries. FileListLoader
 * lists a folder in the background and installs a FileListAdapter. Clicks open subfolders, install
 * APKs, show images in a gallery or offer an app chooser. Long-press menus and options-menu
 * actions share, send, delete, rename, copy, paste, move, compress, extract, filter and sort. The
 * current path is stored in the PathHolder host. FileBrowserActivity.selectedItems keeps a stack
 * of scroll positions: a position is pushed when a folder opens and popped by navigateTo. The
 * static MainActivity.selectedFiles list serves as the copy clipboard. On Android N and later,
 * removable cards use a persisted document-tree grant for deleting and creating folders.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.FileSharer;
import tordador.filetransfer.become.MainActivity;
import tordador.filetransfer.become.StorageEntry;
import tordador.filetransfer.become.PropertiesDialog;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.filepicker.FilePickerActivity;
import tordador.filetransfer.become.gallery.GalleryActivity;
import tordador.filetransfer.become.gallery.GalleryItem;
import tordador.filetransfer.become.gallery.GalleryItemStore;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserFragment extends ListFragment implements VisibleBrowserHost {
    /**
     * Holds the current directory path. Set in onAttach only when the context implements
     * PathHolder, and cleared in onDetach.
     */
    private PathHolder host;

    /**
     * Read from default preferences in onCreate. confirmDelete sends deletes through a
     * confirmation dialog first, and rootExplorer is handed to every copy, delete, rename and
     * new-folder helper.
     */
    private boolean confirmDelete = false, rootExplorer = false;
    /**
     * Volume taken from the "memCard" argument. Null means the primary external storage is
     * browsed.
     */
    private StorageEntry memCard;
    /**
     * Last paste task started. It is stored here but never read back.
     */
    private CopyFilesTask pasteTask;
    /**
     * Cached in onAttach and used by getPersistedTreeUri and getAttachedActivity; the loader reads
     * it to tell whether the fragment is still attached.
     */
    private Activity activity;
    // Set until the default filter item has been checked the first time the menu is prepared
    private boolean filterPending;
    /**
     * Only the newest listing task is kept, so onDestroy can cancel just that one.
     */
    private FileListLoader loader;
    /**
     * Request code for the Move destination picker. Code 20 is used for the volume access grant
     * and 200 for the gallery and image viewer.
     */
    private static final int PICK_FILE_REQUEST = 0;

    @Override
    public Activity getHostActivity() {
        // Returns the live getActivity() value, while getAttachedActivity returns the field cached
        // in onAttach.
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        confirmDelete = prefs.getBoolean("delete_confirmation", false);
        rootExplorer = prefs.getBoolean("root_explorer", false);
        // Lets onPrepareOptionsMenu tick the "all" filter once per fragment instance.
        filterPending = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(2);
        setEmptyText("Empty Folder");
        // The fragment must be created with an arguments Bundle; the next line dereferences it.
        Bundle args = getArguments();
        memCard = (StorageEntry)args.getSerializable("memCard");
        String path = null;
        if(memCard != null)
            path = memCard.getPath();
        else{
            // For primary storage a trailing slash is added, e.g. "/storage/emulated/0" becomes
            // "/storage/emulated/0/". A memCard path is used as it is.
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(!path.endsWith("/"))
                path += "/";
        }
        // On API 24+ a removable card triggers a scoped-access request. The grant comes back in
        // onActivityResult with code 20 and is persisted there. Any failure, such as the volume
        // lookup returning null, is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && memCard != null && memCard.isRemovable()) {
            try {
                File file = new File(memCard.getPath());
                StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
                StorageVolume volume = sm.getStorageVolume(file);
                int requestCode = 20;
                Intent intent = volume.createAccessIntent(null);
                startActivityForResult(intent, requestCode);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        // The host must already be attached as a PathHolder here, otherwise this call throws.
        host.setCurrentPath(path);
        BtFileTransferApp mainApp=(BtFileTransferApp)getActivity().getApplication();
        boolean showHidden = args.getBoolean("show_hidden");
        // The app's sort order goes into the loader's first parameter and the browser callback
        // into its thumbnailLoader slot; both reach FileListAdapter. A selection of 0 scrolls
        // to the top.
        loader = new FileListLoader(mainApp.getSortMode(), this, path, mainApp.getFileBrowserCallback(), showHidden, 0);
        // The filter value reaches loadFiles, which lists by path alone.
        loader.execute(AppFilter.ALL);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        activity = null;
        memCard = null;
    }

    /**
     * Reloads a directory and restores the scroll position popped from the selectedItems stack, or
     * position 0 when the stack is empty. It leaves the host's current path unchanged.
     */
    public void navigateTo(String directory) {
        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp mainApp=(BtFileTransferApp)getActivity().getApplication();
        // A short matches the element type pushed in onListItemClick.
        short selection=0;
        if (!FileBrowserActivity.selectedItems.isEmpty()) {
            selection=FileBrowserActivity.selectedItems.getLast();
            FileBrowserActivity.selectedItems.removeLast();
        }
        loader = new FileListLoader(mainApp.getSortMode(), this, directory, mainApp.getFileBrowserCallback(), showHidden, selection);
        loader.execute(AppFilter.ALL);
    }
    /**
     * Same as navigateTo, except it always starts at the top and leaves the position stack
     * untouched.
     */
    public void openFolder(String path) {
        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp mainApp=(BtFileTransferApp)getActivity().getApplication();
        short selection=0;
        loader = new FileListLoader(mainApp.getSortMode(), this, path, mainApp.getFileBrowserCallback(), showHidden, selection);
        loader.execute(AppFilter.ALL);
    }
    @Override
    public void onListItemClick(final ListView l, View v, int position, final long id) {
        super.onListItemClick(l, v, position, id);
        final FileListAdapter adapter = (FileListAdapter)getListAdapter();
        FileItem file = adapter.getFile(position);
        if (file != null && file.isDirectory()) {
            // Pushed only when a folder opens; navigateTo pops one entry per call.
            FileBrowserActivity.selectedItems.add(((short) getListView().getFirstVisiblePosition()));
            String path = file.getAbsolutePath();
            // Tapping "/storage/emulated" opens "/storage/emulated/0" instead; the host path then
            // becomes "/storage/emulated/0/".
            if(path.equalsIgnoreCase("/storage/emulated")){
                path += "/0";
            }
            // The host path keeps a trailing slash, while the loader receives the path without
            // one.
            host.setCurrentPath(path+"/");
            BtFileTransferApp mainApp=(BtFileTransferApp)getActivity().getApplication();
            boolean showHidden = getArguments().getBoolean("show_hidden");
            loader = new FileListLoader(mainApp.getSortMode(), this, path, mainApp.getFileBrowserCallback(), showHidden, 0);
            loader.execute(AppFilter.ALL);
        }
        else if (file != null && file.isFile() && file != null) {
            String fileName=file.file.getName();
            // The check is case-sensitive apart from all-caps, so "app.Apk" falls through to the
            // image and chooser branches.
            if (fileName.endsWith(".apk")||fileName.endsWith(".APK")) {
                FileShareUtils.installApk(getActivity(), file.file);
            }
            else if (FileShareUtils.isImageFile(file.getName())) {
                // clear gallery items if any
                GalleryItemStore.getInstance().clear();
                Intent galleryIntent=new Intent(getActivity(),GalleryActivity.class);
                // The gallery gets the images of the current listing. FILE_POSITION is the
                // clicked entry's index in that list, or 0 if it is not found.
                List<FileItem> list=adapter.getImageItems();
                ArrayList<GalleryItem> items=new ArrayList<GalleryItem>();
                for (FileItem item:list) {
                    items.add(new GalleryItem("file://"+item.getAbsolutePath(),item.getName()));
                }
                GalleryItemStore.getInstance().addItems(items);
                galleryIntent.putExtra("PATH_TYPE", "local");
                int selectedPosition=list.indexOf(file);
                if(selectedPosition>=0){
                    galleryIntent.putExtra("FILE_POSITION", selectedPosition);
                }else{
                    galleryIntent.putExtra("FILE_POSITION", 0);
                }
                // Request code 200 routes the gallery's delete list back to onActivityResult.
                startActivityForResult(galleryIntent,200);
            }
            else {
                FileShareUtils.showAppChooser(getActivity(), file);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Persisting both read and write on the granted tree lets getPersistedTreeUri find it
        // later. A null data Intent or a refused grant is caught and logged.
        if(requestCode == 20 && resultCode==Activity.RESULT_OK){
            try {
                Uri treeUri = data.getData();
                getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // The picker returns the chosen destination as the data URI and the source path in the
        // FILE_PATH extra. Nothing is copied unless all three are non-null.
        if (requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String sourcePath = data.getStringExtra("nononsense.intent.FILE_PATH");
            if (uri != null && uri.getPath() != null && sourcePath != null) {
                String destPath = uri.getPath();

                // On emulated storage a "/external/" URI path is mapped onto the storage root,
                // e.g. "/external/Download" becomes "/storage/emulated/0/Download" when that is
                // the root. String.replace rewrites every "/external" occurrence.
                if (Environment.isExternalStorageEmulated() && destPath.startsWith("/external/")) {
                    destPath = destPath.replace("/external", Environment.getExternalStorageDirectory().getPath());
                }
                List<FileItem> list = new ArrayList<FileItem>();
                list.add(new FileItem(new File(sourcePath), false));
                // The toast text uses the raw URI path, while the copy goes to the rewritten
                // destPath.
                new CopyFilesTask("File Moved to " + uri.getPath(), true, this, new File(destPath), list, false,
                    rootExplorer).execute();
            }
        }
        else if(requestCode == 200 && resultCode == 20 && data!=null){
            ArrayList<String> files_to_delete =  data.getStringArrayListExtra("FILES_TO_DELETE");
            if (files_to_delete != null && files_to_delete.size() > 0) {
                List<FileItem> list = new ArrayList<FileItem>();
                String filePath;
                File file;
                for (String url : files_to_delete) {
                    filePath = url.substring(7);
                    file = new File(filePath);
                    list.add(new FileItem(file, false));
                }
                // These deletes run without the confirmDelete dialog.
                new DeleteTask(this, list, rootExplorer).execute();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        FileListAdapter adapter = (FileListAdapter)getListAdapter();
        int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        final FileItem file = adapter.getFile(position);
        // These ids must match the case labels in onContextItemSelected; the third add argument
        // only sets the display order.
        int bluetooth=1, share=2, delete=3, rename=4, copy=5, move=6, paste=7, open=8, compress=9, extract=10, properties=11;
        menu.add(Menu.NONE,bluetooth,0,"Send Via Bluetooth");
        menu.add(Menu.NONE,share,1,"Share");
        menu.add(Menu.NONE,delete,2,"Delete");
        menu.add(Menu.NONE,rename,3,"Rename");
        menu.add(Menu.NONE,copy,4,"Copy");
        menu.add(Menu.NONE,move,5,"Move");
        // Paste appears only when the pressed entry is a directory. The label counts clipboard
        // entries, for example "Paste(3 item)". The disabled placeholder carries the Move id 6.
        if(file.isDirectory()){
            if(MainActivity.selectedFiles.size()>0)
                menu.add(Menu.NONE,paste,6,"Paste"+"("+MainActivity.selectedFiles.size()+" item"+")");
            else
                menu.add(Menu.NONE,move,5,"Paste").setEnabled(false);
        }
        if (file != null && file.isFile()) {
            menu.add(Menu.NONE,open,7,"Open With...");
        }
        // The suffix checks are case-sensitive and complementary, so exactly one of Compress or
        // Extract appears; "a.ZIP" gets Compress.
        if (!file.getName().endsWith(".zip") && !file.getName().endsWith(".tar")
            && !file.getName().endsWith(".jar")) {
            menu.add(Menu.NONE, compress, 8, "Compress");
        }
        if (file.getName().endsWith(".zip") || file.getName().endsWith(".tar")
            || file.getName().endsWith(".jar")) {
            menu.add(Menu.NONE, extract, 9, "Extract");
        }
        menu.add(Menu.NONE,properties,10,"Properties");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The position in menuInfo selects the same adapter entry the menu was built for.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final FileListAdapter adapter = (FileListAdapter)getListAdapter();
        final FileItem file = adapter.getFile(info.position);
        switch (item.getItemId()) {
            case 1: // Send via Bluetooth
                // A directory is expanded recursively on a worker thread and
                // only regular files are sent. An empty result shows a toast instead.
                if (file.isFile()&&file.isFile()) {
                    // A single regular file is sent with the "text/plain" type.
                    FileShareUtils.shareFile(getActivity(), file.file, "text/plain");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FilenameFilter filenameFilter = new FilenameFilter() {
                                @Override
                                public boolean accept(File file, String s) {
                                    return true;
                                }
                            };
                            // These flags and the accept-all filter are passed straight to
                            // listFilesRecursive.
                            boolean listChildDir = true, showAll = false;
                            List<File> files =
                                FileShareUtils.
                                    listFilesRecursive(file.file, listChildDir, filenameFilter,
                                    showAll);
                            List<FileItem> s = new ArrayList<FileItem>();
                            for (File f : files) {
                                if (f.isFile()) {
                                    s.add(new FileItem(f, false));
                                }
                            }
                            if (s.size() > 0) {
                                FileShareUtils.shareFiles(getActivity(), s,"image/*");
                            } else {
                                // The fragment may detach during the traversal; in that case the
                                // empty-folder toast is skipped.
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "No file exist in this folder",
                                            Toast.LENGTH_LONG).
                                            show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                return true;
            case 2: // Share
                // Regular files go through FileSharer. Directories are expanded on a worker
                // thread, as for Bluetooth.
                if (file.isFile() && file.isFile()) {
                    new FileSharer(getActivity()).share(file.file, "text/plain", "Content");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FilenameFilter filenameFilter = new FilenameFilter() {
                                @Override
                                public boolean accept(File file, String s) {
                                    return true;
                                }
                            };
                            boolean listChildDir = true, showAll = false;
                            List<File> files =
                                FileShareUtils.
                                    listFilesRecursive(file.file, listChildDir, filenameFilter,
                                    showAll);
                            List<FileItem> s = new ArrayList<FileItem>();
                            for (File f : files) {
                                if (f.isFile()) {
                                    s.add(new FileItem(f, false));
                                }
                            }
                            if (s.size() > 0) {
                                // Builds one ACTION_SEND_MULTIPLE intent with a share URI per file
                                // and starts it from the worker thread.
                                Intent share = new Intent();
                                ArrayList<Uri> u = new ArrayList<Uri>();
                                String action = Intent.ACTION_SEND_MULTIPLE;
                                share.setAction(action);
                                share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                                share.setType("image/*");
                                for (FileItem item : s) {
                                    if (item.file.isFile()) {
                                        Uri uri = FileShareUtils.getShareUri(getActivity(), item.file);
                                        u.add(uri);
                                    }
                                }
                                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, u);
                                startActivity(share);
                            } else {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "No file exist in this folder",
                                            Toast.LENGTH_LONG).
                                            show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                return true;
            case 3: // Delete
                List<FileItem> files = new ArrayList<FileItem>();
                files.add(file);
                // On a removable card with a volume name, the delete goes through the document
                // tree instead of DeleteTask, and confirmDelete is not consulted.
                if(memCard != null && memCard.isRemovable() && memCard.getVolumeName() != null){
                    Uri treeUri = getPersistedTreeUri();
                    String fileName = "";
                    // Both branches produce the folder that contains the entry: FilenameUtils for
                    // a directory, getParent for a file.
                    if(file.isDirectory()){
                        String absPath = file.file.getAbsolutePath();
                        String parent = org.apache.commons.io.FilenameUtils.getFullPathNoEndSeparator(absPath);
                        fileName = org.apache.commons.io.FilenameUtils.normalize(parent);
                    }else{
                        fileName = file.file.getParent();
                    }
                    String mPath = memCard.getVolumeName();
                    // Turns the folder into a path relative to the card. For example, with volume
                    // "CARD", "/storage/CARD/Music/Rock" becomes "CARD/Music/Rock", then
                    // "Music/Rock", then ["Music","Rock"]. At the card root "/storage/CARD" the
                    // result is ["CARD"], so the walk stops at once and d stays the tree root.
                    int index = fileName.indexOf(mPath);
                    fileName = fileName.substring(index,fileName.length());
                    fileName = fileName.replace(mPath+"/","");
                    String[] paths = TextUtils.split(fileName,"/");
                    // Walk down the granted document tree to the file's parent directory
                    android.support.v4.provider.DocumentFile d = android.support.v4.provider.DocumentFile.fromTreeUri(getActivity(), treeUri);
                    // A segment equal to the volume name ends the walk. If findFile misses, d
                    // becomes null and stays null.
                    for (String p: paths){
                        if(p.equalsIgnoreCase(mPath)){
                            break;
                        }
                        if(d!=null)
                            d = d.findFile(p);
                    }

                    if(d != null) {
                        android.support.v4.provider.DocumentFile target = d.findFile(org.apache.commons.io.FilenameUtils.getName(file.file.getAbsolutePath()));
                        if (target != null && target.delete()) {
                            // Only the adapter entry is dropped here, and only when delete() on the
                            // target returns true.
                            getFileAdapter().removeItems(files);
                        }
                    }

                    // Returns true whether or not anything was deleted, and shows no message.
                    return true;
                }
                // This path passes a null adapter to the confirmation dialog, while the
                // options-menu delete passes the list adapter.
                DeleteTask deleteTask = new DeleteTask(this, files, rootExplorer);
                if (confirmDelete) {
                    FileShareUtils.confirmDelete(getActivity(), null, deleteTask);
                }
                else {
                    deleteTask.execute();
                }
                return true;
            case 4: // Rename
                // The dialog gets the list position and parent folder, so the rename happens
                // inside the same directory.
                new RenameDialogBuilder(this,info.position, file, file.file.getParentFile(), rootExplorer).buildDialog().show();
                return true;
            case 5: // Copy
                // Copy only replaces the clipboard with this one entry; files are copied when
                // Paste runs.
                MainActivity.selectedFiles.clear();
                MainActivity.selectedFiles.add(file);
                return true;
            case 6: // Move
                // Only opens the destination picker. The copy itself starts in onActivityResult
                // under PICK_FILE_REQUEST.
                Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                intent.putExtra("nononsense.intent.MODE", 1);
                intent.putExtra("nononsense.intent.FILE_PATH", file.getAbsolutePath());
                intent.putExtra("nononsense.intent.FILE_NAME", file.getName());
                intent.putExtra("nononsense.intent.DIALOG_TITLE", "Choose Destination");
                startActivityForResult(intent, PICK_FILE_REQUEST);
                return true;
            case 7: // Paste here
                // Copies the clipboard so the task gets its own list. The target is the pressed
                // entry's getAbsolutePath() path, not the current directory.
                List<FileItem> selectedFiles = new ArrayList<>();
                if(MainActivity.selectedFiles.size()>0) {
                    selectedFiles.addAll(MainActivity.selectedFiles);
                }
                // The clipboard is not cleared afterwards, so the same entries can be pasted
                // again.
                pasteTask = new CopyFilesTask("File Pasted Successfully", false, this, new File(file.getAbsolutePath()), selectedFiles,
                    false, rootExplorer);
                pasteTask.execute();
                return true;
            case 8: // Open with
                // Images open in a viewer with a read grant under request code 200. Other files
                // get the app chooser.
                if (FileShareUtils.isImageFile(file.getName())) {
                    Intent share = new Intent(Intent.ACTION_VIEW);
                    Uri u = FileShareUtils.getShareUri(getActivity(), file.file);
                    share.setDataAndType(u,"image/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(share, 200);
                }
                else {
                    FileShareUtils.showAppChooser(getActivity(), file);
                }
                return true;
            case 9: // Compress
                String name = file.getName();
                List<File> files2 = new ArrayList<File>();
                files2.add(file.file);
                // The archive is created in the entry's parent directory, and its default name is
                // the entry's getName() value.
                new ArchiveNameDialog(this, file.file.getParentFile().getAbsolutePath(), name,
                    files2).buildDialog().show();

                return true;
            case 10: //Extract
                // Extracts into the host's current directory, not necessarily the archive's own
                // folder.
                new ExtractTask(this, true, host.getCurrentPath()).execute(file.file);
                return true;
            case 11: // Properties
                new PropertiesDialog(getActivity()).buildDialog(file.getAbsolutePath()).show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_paste);
        // Paste is enabled only while the shared clipboard holds at least one entry.
        if(MainActivity.selectedFiles.size()==0){
            try{
                item.setEnabled(false);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        else{
            item.setEnabled(true);
        }
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if(filterItem != null) {
            SubMenu subMenu = filterItem.getSubMenu();
            if (subMenu != null) {
                // Makes the filter submenu exclusive, so checking one choice unchecks the others.
                subMenu.setGroupCheckable(Menu.NONE, true, true);
                MenuItem def = subMenu.findItem(R.id.all);
                // Clearing the flag first means later prepares don't undo the user's filter
                // choice.
                if (def != null && filterPending) {
                    filterPending = false;
                    def.setChecked(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_folder:
                createNewFolder();
                return true;
            case R.id.action_select:
                FileListAdapter adapter = (FileListAdapter)getListAdapter();
                if (adapter != null) {
                    // Toggles between select-all and deselect-all, switching the checkbox icon and
                    // checked state to match.
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    }
                    else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_send_bluetooth:
                adapter = (FileListAdapter)getListAdapter();
                if (adapter != null) {
                    final List<FileItem> selected = adapter.getSelectedItems();
                    if (selected != null && selected.size() > 0) {
                        // Filled on the worker thread and handed to the UI thread only after the
                        // loop ends, so the dialog sees the complete list.
                        final List<FileItem> itemsToSend = new ArrayList<>();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (FileItem item : selected) {
                                    if (item.isDirectory()) {
                                        FilenameFilter filter = new FilenameFilter() {
                                            @Override
                                            public boolean accept(File dir, String name) {
                                                return true;
                                            }
                                        };
                                        boolean showAll = false;
                                        boolean LIST_CHILD_DIR = true;
                                        List<File> files =
                                            FileShareUtils.listFilesRecursive(item.file, LIST_CHILD_DIR, filter, showAll);
                                        for (File fItem : files) {
                                            if (fItem.isFile())
                                                itemsToSend.add(new FileItem(fItem, false));
                                        }
                                    }
                                    else {
                                        itemsToSend.add(item);
                                    }
                                }
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ShareDialog(getActivity(), "image/*", itemsToSend, "Files", "Files").buildDialog().show();
                                    }
                                });

                            }
                        }).start();
                    }
                    else {
                        Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG).
                            show();
                    }
                }
                return true;
            case R.id.action_compress:
                adapter = (FileListAdapter)getListAdapter();
                if (adapter != null) {
                    List<FileItem> selected = adapter.getSelectedItems();
                    if (selected != null &&selected.size() > 0) {
                        List<File> files = new ArrayList<>();
                        for (FileItem selectedItem : selected) {
                            files.add(selectedItem.file);
                        }
                        // Creates the archive in the current directory with an empty default name.
                        new ArchiveNameDialog(this, host.getCurrentPath(), "", files).buildDialog().show();
                    }
                    else {
                        Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).
                            show();
                    }
                }
                return true;
            case R.id.action_paste:
                // Takes a snapshot so the task's list is separate from the shared clipboard.
                List<FileItem> onList = new ArrayList<>();
                if(MainActivity.selectedFiles.size()>0) {
                    onList.addAll(MainActivity.selectedFiles);
                }
                if(onList.size()>0) {
                    pasteTask = new CopyFilesTask("File Pasted Successfully", false, this, new File(host.getCurrentPath()), onList,
                        true, rootExplorer);
                    pasteTask.execute();
                }
                    else {
                        Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).
                            show();
                    }

                return true;
            case R.id.action_copy:
                adapter = (FileListAdapter)getListAdapter();
                if (adapter != null) {
                    // The clipboard is cleared before the check, so Copy with nothing selected
                    // empties it and shows a toast.
                    MainActivity.selectedFiles.clear();
                    List<FileItem> selected = adapter.getSelectedItems();
                    if (selected != null && selected.size()>0) {
                        MainActivity.selectedFiles.addAll(selected);
                    }
                    else {
                        Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).
                            show();
                    }
                }
                return true;
            case R.id.action_delete:
                    adapter = (FileListAdapter)getListAdapter();
                    if (adapter != null) {
                        List<FileItem> selected = adapter.getSelectedItems();

                        if (selected != null &&selected.size() > 0) {
                            DeleteTask deleteTask = new DeleteTask(this, selected, rootExplorer);
                            if (confirmDelete) {
                                // Here the dialog receives the adapter, unlike the single-entry
                                // delete from the long-press menu.
                                FileShareUtils.confirmDelete(getActivity(), adapter, deleteTask);
                            }
                            else {
                                deleteTask.execute();
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG).
                                show();
                        }
                    }
                return true;
            case R.id.action_sort_files:
                showSortDialog();
                return true;
            case R.id.all:
                item.setChecked(true);
                // "All" brings back the full listing via resetItems; "files" and "folders" narrow
                // it with the adapter's filters.
                BaseFileAdapter def = getFileAdapter();
                if (def != null) {
                    def.resetItems();
                    def.notifyDataSetChanged();
                }
                return true;
            case R.id.files:
                item.setChecked(true);
                FileListAdapter fileListAdapter=(FileListAdapter)getFileAdapter();
                if (fileListAdapter != null) {
                    fileListAdapter.filterFiles();
                    fileListAdapter.notifyDataSetChanged();
                }
                return true;
            case R.id.folders:
                item.setChecked(true);
                fileListAdapter=(FileListAdapter)getFileAdapter();
                if (fileListAdapter != null) {
                    fileListAdapter.filterDirectories();
                    fileListAdapter.notifyDataSetChanged();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hands the dialog the removable flag, volume name and persisted tree URI so it can create
     * folders on the card through the grant.
     */
    private void createNewFolder() {
        boolean requiresStorage = false;
        String corePath = null;
        if(memCard != null){
            requiresStorage = memCard.isRemovable();
            corePath = memCard.getVolumeName();
        }
        Uri persisted = getPersistedTreeUri();
        new NewFileDialog(this, host.getCurrentPath(), rootExplorer, persisted, requiresStorage, corePath).buildDialog().show();
    }

    private Uri getPersistedTreeUri(){
        if(memCard != null && memCard.isRemovable() && memCard.getVolumeName() != null){
            // Returns the grant only when exactly one persisted permission exists; none, or
            // several, give null. It reads through the cached activity field.
            List<UriPermission> list = activity.getContentResolver().getPersistedUriPermissions();
            if(list != null && list.size() == 1){
                return list.get(0).getUri();
            }
        }
        return null;
    }
    private void showSortDialog() {
        FileListAdapter adapter = (FileListAdapter) getListAdapter();
        BtFileTransferApp mainApp=(BtFileTransferApp)getActivity().getApplication();
        // The dialog gets the current adapter and the app-wide sort mode.
        new SortDialog(getActivity(), adapter, mainApp.getSortMode()).buildDialog().show();
    }

    @Override
    public void onDestroy() {
        // Only the newest loader is cancelled, and only while it is still running.
        if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
            loader.cancel(true);
        }
        // Clears the app-wide clipboard whenever this fragment is destroyed.
        MainActivity.selectedFiles.clear();
        super.onDestroy();
    }

    @Override
    public BaseFileAdapter getFileAdapter() {
        return (BaseFileAdapter)getListAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity and path host are cached only when the context has those types.
        if(context instanceof Activity)
            this.activity = (Activity) context;
        if(context instanceof PathHolder)
            host = (PathHolder) context;
    }

    @Override
    public Activity getAttachedActivity() {
        return activity;
    }
}
