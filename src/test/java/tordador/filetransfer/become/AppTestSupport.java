package tordador.filetransfer.become;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.apache.commons.io.a_2;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        for (int i = 0; i < 200; i++) {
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
     * The names of the files the list shows, top to bottom.
     */
    public static List<String> listedNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((a_2) list.getAdapter().getItem(i)).a());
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
}
