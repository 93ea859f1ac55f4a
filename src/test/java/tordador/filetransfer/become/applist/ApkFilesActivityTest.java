/*
 * Tests the APK files screen against fake storage holding .apk files among other files. Before
 * each test the setup installs a package installer that opens APKs and a Bluetooth sender. Single
 * actions go through the file fragment's context menu, while bulk actions go through the options
 * menu after selecting everything. Results are read from the intents the activity starts, its
 * dialogs and toasts, and the files left on disk. Several steps wait for the list or a started
 * intent, and each assertion depends on the state earlier steps left behind.
 */
package tordador.filetransfer.become.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class ApkFilesActivityTest {

    /**
     * The standard MIME type for Android packages; the fake installer claims VIEW intents of this
     * type, and the install intent must carry it.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Root of the fake phone storage, recreated for each test by the setup method.
     */
    private File storage;

    @Before
    public void phoneWithInstallerAndBluetooth() throws Exception {
        storage = AppTestSupport.phoneStorage();
        AppTestSupport.installApp("com.android.packageinstaller", Intent.ACTION_VIEW, APK_TYPE);
        AppTestSupport.installSender("com.android.bluetooth");
    }

    /** Starts the screen as the Apps screen's "Apk Files" item does. */
    private ApkFilesActivity start() {
        ArrayList<String> paths = new ArrayList<>(List.of(storage.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkFilesActivity.class)
                .putStringArrayListExtra("STORAGE_PATHS", paths).putExtra("show_hidden", true);
        return Robolectric.buildActivity(ApkFilesActivity.class, intent).setup().get();
    }

    /**
     * Returns the file name at the end of the single EXTRA_STREAM uri of a send intent.
     */
    private static String streamName(Intent intent) {
        return ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    @Test
    public void listsApkFilesAndTapStartsTheInstall() throws Exception {
        // a.apk lies in a subfolder and is still listed, while notes.txt is not: the scan goes
        // into folders and keeps only .apk names.
        AppTestSupport.writeFile(storage, "Download/a.apk", 10);
        AppTestSupport.writeFile(storage, "b.apk", 10);
        AppTestSupport.writeFile(storage, "notes.txt", 10);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        assertEquals(List.of("a.apk", "b.apk"), AppTestSupport.listedNames(list));

        // Installs from unknown sources not allowed: the app asks to allow them first.
        AppTestSupport.allowUnknownSources(false);
        // Position 1 is b.apk; with unknown sources off nothing is started and an alert explains
        // why.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.install_nonmarket_not_allowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppTestSupport.allowUnknownSources(true);
        // Same tap after allowing unknown sources: a VIEW intent for b.apk with the APK type is
        // started.
        list.performItemClick(null, 1, 1);
        Intent install = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("b.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void contextMenuActsOnTheApkFile() throws Exception {
        File a = AppTestSupport.writeFile(storage, "a.apk", 10);
        File b = AppTestSupport.writeFile(storage, "b.apk", 10);
        AppTestSupport.allowUnknownSources(true);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        // Context menu actions are dispatched to the fragment that holds the file list, not to the
        // activity.
        FileListFragment files = (FileListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.files_container);

        // The first argument is the menu item id and the second the row; here 1 sends a.apk by
        // Bluetooth, 2 shares it through a chooser, 5 views it, 6 shows its details, 4 renames and
        // 3 deletes.
        files.onContextItemSelected(AppTestSupport.contextItem(1, 0));
        Intent bluetooth = AppTestSupport.waitForStartedActivity(activity);
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertEquals("a.apk", streamName(bluetooth));
        assertEquals("application/*", bluetooth.getType());

        files.onContextItemSelected(AppTestSupport.contextItem(2, 0));
        Intent share = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a.apk", streamName(shared));
        assertEquals("application/*", shared.getType());

        files.onContextItemSelected(AppTestSupport.contextItem(5, 0));
        assertEquals("a.apk", AppTestSupport.waitForStartedActivity(activity).getData().getLastPathSegment());

        files.onContextItemSelected(AppTestSupport.contextItem(6, 0));
        assertTrue(AppTestSupport.dialogMessage().contains("Path: " + a.getPath()));

        files.onContextItemSelected(AppTestSupport.contextItem(4, 0));
        AppTestSupport.typeInDialogAndConfirm("renamed.apk");
        // Renaming a.apk keeps the renamed file in the first row, so the row at position 1 is
        // still b.apk when delete is chosen next.
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(List.of("renamed.apk", "b.apk")));
        assertFalse(a.exists());
        assertTrue(new File(storage, "renamed.apk").isFile());

        files.onContextItemSelected(AppTestSupport.contextItem(3, 1));
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(List.of("renamed.apk")));
        assertFalse(b.exists());
    }

    @Test
    public void optionsMenuActsOnTheSelectedApkFiles() throws Exception {
        File a = AppTestSupport.writeFile(storage, "a.apk", 10);
        File b = AppTestSupport.writeFile(storage, "b.apk", 300);
        AppTestSupport.allowUnknownSources(true);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);

        // Each bulk action with nothing selected only shows a toast; the toast history is reset
        // each round so the check reads this click's toast.
        for (int item : new int[]{R.id.action_install_apkfiles, R.id.action_send_bluetooth, R.id.action_delete}) {
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(item);
            assertEquals("No Apk Files Selected", ShadowToast.getTextOfLatestToast());
        }

        // Sort by size, descending.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apkfiles);
        AppTestSupport.chooseInSortDialog(1, AlertDialog.BUTTON_NEGATIVE);
        // With sizes 10 and 300 bytes, descending order puts b.apk before a.apk.
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(List.of("b.apk", "a.apk")));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_install_apkfiles);
        // Installing two selected files starts two intents; their order is not fixed, so the names
        // are compared as a set.
        List<String> installed = List.of(
                AppTestSupport.waitForStartedActivity(activity).getData().getLastPathSegment(),
                AppTestSupport.waitForStartedActivity(activity).getData().getLastPathSegment());
        assertTrue(installed.containsAll(List.of("a.apk", "b.apk")));

        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        // Item 0 of the "send via" dialog is the Bluetooth sender installed in the setup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = AppTestSupport.waitForStartedActivity(activity);
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("*/*", sent.getType());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Deleting every selected file empties the list and removes both files from storage.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(a.exists() || b.exists());
    }
}
