/*
 * Hosts the file browser. A list spinner in the action bar picks a storage entry, and each pick
 * replaces the FileBrowserFragment in files_container with a new one built for that entry. A
 * PathBar breadcrumb both shows the current directory and drives it. Paths flow both ways: a tap
 * on the PathBar calls the fragment's openFolder, while setCurrentPath (from PathHolder) and back
 * navigation push a path into the PathBar. The static selectedItems and MainActivity.selectedFiles
 * are cleared on create and on destroy, so a selection does not carry over to the next screen.
 */
package tordador.filetransfer.become.filebrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tordador.filetransfer.become.BaseActivity;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.MainActivity;
import tordador.filetransfer.become.StorageEntry;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.breadcrumb.PathBar;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileBrowserActivity extends BaseActivity implements ActionBar.OnNavigationListener, PathHolder {

    private PathBar pathBar;
    /**
     * Static, so it is shared by every instance of this activity and is not tied to one fragment.
     */
    public static final LinkedList<Short> selectedItems = new LinkedList<>();
    private StorageSpinnerAdapter<StorageEntry> navAdapter;
    private final String rootPath = "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        setContentView(R.layout.activity_files);
        loadBanner(R.id.adView);
        // Cleared before any fragment is shown, so items selected in an earlier instance do not
        // appear selected.
        selectedItems.clear();
        final ActionBar actionBar = getSupportActionBar();
        final BtFileTransferApp myApp = (BtFileTransferApp) getApplication();
        final List<StorageEntry> storagesList = myApp.getStorageProvider().getStorageEntries(this);
        actionBar.setIcon(android.R.color.transparent);
        // navAdapter is assigned before it is registered, because onNavigationItemSelected reads
        // it to look up the chosen StorageEntry.
        navAdapter = new StorageSpinnerAdapter<>(getSupportActionBar().getThemedContext(), android.R.layout.simple_spinner_dropdown_item, storagesList);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(navAdapter, this);
        actionBar.setTitle("Files");
        actionBar.setDisplayHomeAsUpEnabled(true);
        pathBar = (PathBar) findViewById(R.id.backTextView);
        // The fragment is looked up each time a directory changes, so the listener always talks to
        // whichever fragment showFileList committed last.
        pathBar.setOnDirectoryChangedListener(new PathBar.OnDirectoryChangedListener() {
            @Override
            public void onDirectoryChanged(File path) {
                final FileBrowserFragment fileListFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.files_container);
                fileListFragment.openFolder(path.getAbsolutePath());
            }
        });
    }

    @Override
    public void setCurrentPath(String path) {
        pathBar.changeDirectory(path);
    }

    @Override
    public String getCurrentPath() {
        // Finds the PathBar again instead of using the field. The path it returns always ends in
        // "/", for example "/sdcard" becomes "/sdcard/".
        final PathBar pathBar = (PathBar) findViewById(R.id.backTextView);

        return pathBar.getCurrentDirectory().getAbsolutePath().toString() + "/";
    }

    /**
     * Cuts off the last path segment and, as a side effect, moves the PathBar there. Trace for
     * "/sdcard/Download/": split gives ["", "sdcard", "Download"], lastIndexOf("Download/") is 8,
     * and the result is "/sdcard/". "/sdcard/" gives "/". An input of "/" is returned as it is and
     * the PathBar is not changed. Any exception falls back to "/".
     */
    private String getParentPath(String path) {

        if (!path.equalsIgnoreCase("/")) {
            try {
                final String parts[] = path.split("/");
                final String targetstring = parts[parts.length - 1];
                int suffixstart = path.lastIndexOf(targetstring + "/");

                path = path.substring(0, suffixstart);
            } catch (Exception e) {
                path = "/";
            }
            setCurrentPath(path);
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        final PathBar pathBar = (PathBar) findViewById(R.id.backTextView);
        final String currentPath = pathBar.getCurrentDirectory().getAbsolutePath().toString();
        // At the root, Back closes the activity with the reverse animation. Elsewhere it moves the
        // fragment to the parent directory. super.onBackPressed is never called, so Back does not
        // pop the fragment back stack.
        if ((currentPath != null) && currentPath.equalsIgnoreCase("/")) {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        } else {
            // The trailing "/" is needed because getParentPath searches for the last segment
            // followed by "/".
            String parentPath = pathBar.getCurrentDirectory().getAbsolutePath().toString() + "/";
            parentPath = getParentPath(parentPath);
            final FileBrowserFragment fileListFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.files_container);
            fileListFragment.navigateTo(parentPath);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.files_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            case R.id.action_bluetooth_admin:
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                // If no activity handles the Bluetooth settings action, the exception is ignored
                // and the item still counts as handled.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.selectedFiles.clear();
        selectedItems.clear();
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        showFileList(navAdapter.getItem(position));
        return true;
    }

    /**
     * The new fragment gets the launching intent's show_hidden flag and the StorageEntry,
     * serialized under "memCard". Every pick replaces the current fragment and adds the
     * transaction to the back stack.
     */
    private void showFileList(StorageEntry memoryCard) {
        final Bundle arguments = new Bundle();
        final Intent origIntent = getIntent();
        final boolean showHidden = origIntent.getBooleanExtra("show_hidden", false);
        arguments.putBoolean("show_hidden", showHidden);
        arguments.putSerializable("memCard", memoryCard);
        final Fragment fileListFragment = new FileBrowserFragment();
        fileListFragment.setArguments(arguments);
        final android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.files_container, fileListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
