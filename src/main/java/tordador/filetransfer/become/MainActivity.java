/*
 * Serves the start screen: a tapped shortcut opens at once when write access to storage is
 * granted, and otherwise is held while the system asks for read and write access. The permission
 * result then opens it or shows a toast. openShortcut maps the shortcut's title to a screen and
 * passes the show_hidden preference. The five media screens also get the storage paths from the
 * application's storage locator, minus the system directory, and the search dialog is seeded with
 * that same list. The options menu opens settings, feedback mail, app sharing and store pages.
 */
package tordador.filetransfer.become;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import tordador.filetransfer.become.applist.AppsListActivity;
import tordador.filetransfer.become.documents.DocumentsActivity;
import tordador.filetransfer.become.filebrowser.FileBrowserActivity;
import tordador.filetransfer.become.music.MusicActivity;
import tordador.filetransfer.become.photo.PhotosActivity;
import tordador.filetransfer.become.search.SearchDialogBuilder;
import tordador.filetransfer.become.videos.VideosActivity;
import tordador.filetransfer.become.zipfiles.ZipFilesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the shortcut grid (a list in landscape) opening each screen, and the options
 * menu with search, settings, feedback, share, rate and more apps.
 */
public class MainActivity extends BaseActivity implements ShortcutSelectionListener {

    /**
     * The clipboard of the file browser: the files picked by Copy, pasted by Paste.
     */
    public static final List<FileItem> selectedFiles = new ArrayList<>();

    /**
     * Request code of the storage permission, the same one ShortcutListFragment uses.
     */
    static final int STORAGE_PERMISSION_REQUEST = 100;

    /**
     * The shortcut tapped while storage access was missing, opened once it is granted.
     */
    private ShortcutObject pendingShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onShortcutSelected(ShortcutObject shortcut) {
        // Only write access decides. When it is missing, the shortcut is kept so the result
        // callback can open it without a second tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingShortcut = shortcut;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            return;
        }
        openShortcut(shortcut);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are left to the super call above.
        if (requestCode != STORAGE_PERMISSION_REQUEST) {
            return;
        }
        // The pending shortcut is read and cleared before the check, so a later result never
        // reopens it, whether access was granted or not.
        ShortcutObject shortcut = pendingShortcut;
        pendingShortcut = null;
        // The current permission state is checked again rather than read from grantResults, so
        // only the actual grant decides.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // A request made by ShortcutListFragment leaves no pending shortcut; the user taps again.
            if (shortcut != null) {
                openShortcut(shortcut);
            }
        } else {
            Toast.makeText(this, "Storage permission is required", Toast.LENGTH_LONG).show();
        }
    }

    private void openShortcut(ShortcutObject shortcut) {
        boolean showHidden = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("show_hidden", false);
        Intent intent;
        // Matched on the title string. A title not listed here opens nothing.
        switch (shortcut.getTitle()) {
            case "Files":
                // The file browser gets only show_hidden and no storage paths. Apps, below, gets
                // no extras at all.
                intent = new Intent(this, FileBrowserActivity.class);
                intent.putExtra("show_hidden", showHidden);
                break;
            case "Photos":
                intent = storageIntent(PhotosActivity.class, showHidden);
                break;
            case "Videos":
                intent = storageIntent(VideosActivity.class, showHidden);
                break;
            case "Music":
                intent = storageIntent(MusicActivity.class, showHidden);
                break;
            case "Documents":
                intent = storageIntent(DocumentsActivity.class, showHidden);
                break;
            case "Zip Files":
                intent = storageIntent(ZipFilesActivity.class, showHidden);
                break;
            case "Apps":
                intent = new Intent(this, AppsListActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    private Intent storageIntent(Class<?> screen, boolean showHidden) {
        Intent intent = new Intent(this, screen);
        // Each media screen receives a list built afresh from the storage locator on every open.
        intent.putStringArrayListExtra("STORAGE_PATHS", getStoragePaths());
        intent.putExtra("show_hidden", showHidden);
        return intent;
    }

    /**
     * The paths of the device's storages without the Root entry (the system folder).
     */
    private ArrayList<String> getStoragePaths() {
        // Entries whose path equals this string exactly are skipped. All others are kept in the
        // locator's order, so an empty locator gives an empty list.
        String rootPath = Environment.getRootDirectory().getAbsolutePath();
        ArrayList<String> paths = new ArrayList<>();
        List<StorageEntry> entries = ((BtFileTransferApp) getApplication()).getStorageProvider()
                .getStorageEntries(this);
        for (StorageEntry entry : entries) {
            if (!entry.getPath().equals(rootPath)) {
                paths.add(entry.getPath());
            }
        }
        return paths;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search covers the same storages as the media screens.
                new SearchDialogBuilder(this, getStoragePaths()).buildSearchDialog().show();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_feedback:
                new FeedbackHelper(this).sendEmail(getString(R.string.feedback_email_address), null, null);
                return true;
            case R.id.action_share_app:
                FileShareUtils.shareApp(this);
                return true;
            case R.id.action_rate:
                FileShareUtils.openAppPage(this);
                return true;
            case R.id.action_more_apps:
                FileShareUtils.openDeveloperPage(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
