package tordador.filetransfer.become;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tordador.filetransfer.become.filebrowser.FileBrowserActivity;
import tordador.filetransfer.become.filepicker.FilePickerActivity;
import tordador.filetransfer.become.search.BaseFileAdapter;

/**
 * Steps the screen tests share: a phone's storage, waiting for the app's background work, and
 * menu items as a tap hands them to the app.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The emulated primary storage of a phone, with storage access granted.
     */
    public static File phoneStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageEmulated(storage, true);
        storage.mkdirs();
        return storage;
    }

    /**
     * Runs the main looper until the condition holds, while background tasks finish.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /**
     * The activity's list (android.R.id.list) once it shows at least one row.
     */
    public static ListView waitForList(Activity activity) {
        waitUntil(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Types the query into the screen's search field (R.id.search_view) and waits until the
     * screen's list shows that many rows.
     */
    public static void searchAndWaitForRows(Activity screen, String query, int rows) {
        SearchView search = screen.findViewById(R.id.search_view);
        search.setQuery(query, false);
        ListView list = screen.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == rows);
    }

    /**
     * A context menu item as it reaches onContextItemSelected after a long press on a row.
     */
    public static MenuItem contextItem(int itemId, int position) {
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Opens the file browser on the phone's storage and waits until it lists the storage's files.
     */
    public static FileBrowserActivity openFileBrowser() {
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        waitForList(browser);
        return browser;
    }

    /**
     * The intent the main screen starts when the shortcut with this title is tapped.
     */
    public static Intent shortcutIntent(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.shortcut_grid_fragment);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShortcutObject) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The intent the main screen starts when the shortcut with this title is tapped, with one more
     * storage (a card) added to the storages the screen lists.
     */
    public static Intent shortcutIntent(String title, File extraStorage) {
        Intent intent = shortcutIntent(title);
        intent.getStringArrayListExtra("STORAGE_PATHS").add(extraStorage.getPath());
        return intent;
    }

    /**
     * Sets a switch of the app's settings (show_hidden, delete_confirmation, ...) as the Settings
     * screen saves it.
     */
    public static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * Allows (or forbids) installs from unknown sources, as the phone's settings do.
     */
    public static void allowUnknownSources(boolean allowed) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS, allowed ? 1 : 0);
    }

    /**
     * A file of the given size under dir (folders made as needed).
     */
    public static File writeFile(File dir, String path, int size) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Writes the text to the file (its folder must exist).
     */
    public static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The text in the file.
     */
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The names of the files the list shows, top to bottom.
     */
    public static List<String> listedNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * The names of the files the adapter holds, in its order.
     */
    public static List<String> itemNames(BaseFileAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (FileItem item : adapter.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Installs an app whose activity takes this action for files of any type (a Bluetooth
     * sender, a player, a viewer).
     */
    public static ComponentName installApp(String packageName, String action) {
        return installApp(packageName, action, "*/*");
    }

    /**
     * Installs an app whose activity takes this action for this mime type.
     */
    public static ComponentName installApp(String packageName, String action, String mimeType) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(mimeType);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return addActivity(packageName, filter);
    }

    /**
     * Installs an app whose activity sends one file or several (ACTION_SEND and
     * ACTION_SEND_MULTIPLE) of any type, as Bluetooth sharing and mail apps do.
     */
    public static ComponentName installSender(String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return addActivity(packageName, filter);
    }

    /**
     * Installs an activity of another app (packageName + ".Main") that handles the filter, e.g. a
     * launcher entry, Bluetooth sharing or the package installer.
     */
    public static ComponentName addActivity(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Long-presses the row and taps the context menu item with this title.
     */
    public static void longPressAndChoose(ListView list, int position, String title) {
        list.getChildAt(position).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    /**
     * Waits until the screen starts another activity and returns the intent it started.
     */
    public static Intent waitForStartedActivity(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the folder chooser the screen just started, taps the folder of this name in it, taps
     * Select and hands the chooser's result back to the screen.
     */
    public static void chooseFolderInPicker(Activity screen, String folder) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        ListView folders = findView(picker.findViewById(android.R.id.content), ListView.class);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folder.equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        findView(picker.findViewById(android.R.id.content), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Types the text into the name field (R.id.InputEditText) of the dialog on screen, e.g. a
     * Rename, New or Compress dialog, and returns the dialog.
     */
    public static AlertDialog typeInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.InputEditText)).setText(text);
        return dialog;
    }

    /**
     * Types the text into the name field of the dialog on screen and taps its OK button.
     */
    public static void typeInDialogAndConfirm(String text) {
        typeInDialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Picks the option (0 name, 1 size, 2 type, 3 date) in the Sort dialog on screen and closes it
     * with this button.
     */
    public static void chooseInSortDialog(int option, int button) {
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(option);
        sort.getButton(button).performClick();
    }

    /**
     * Taps the dialog's button and lets the main looper run what it posted.
     */
    public static void pressDialogButton(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The message of the dialog on screen, e.g. a Properties dialog.
     */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The first view of this type in the view's tree (the view itself included), depth first; null
     * when there is none.
     */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
