package tordador.filetransfer.become.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.commons.io.a_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class ApkFilesActivityTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private File storage;

    @Before
    public void phoneWithInstallerAndBluetooth() throws Exception {
        storage = AppTestSupport.phoneStorage();
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW, APK_TYPE);
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        AppTestSupport.addActivity("com.android.packageinstaller", installer);
        IntentFilter bluetooth = new IntentFilter(Intent.ACTION_SEND, "*/*");
        bluetooth.addAction(Intent.ACTION_SEND_MULTIPLE);
        bluetooth.addCategory(Intent.CATEGORY_DEFAULT);
        AppTestSupport.addActivity("com.android.bluetooth", bluetooth);
    }

    private File file(String path, int size) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void allowUnknownSources(int allowed) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS, allowed);
    }

    /** Starts the screen as the Apps screen's "Apk Files" item does. */
    private ApkFilesActivity start() {
        ArrayList<String> paths = new ArrayList<>(List.of(storage.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkFilesActivity.class)
                .putStringArrayListExtra("STORAGE_PATHS", paths).putExtra("show_hidden", true);
        return Robolectric.buildActivity(ApkFilesActivity.class, intent).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((a_2) list.getAdapter().getItem(i)).a());
        }
        return names;
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String streamName(Intent intent) {
        return ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    @Test
    public void listsApkFilesAndTapStartsTheInstall() throws Exception {
        file("Download/a.apk", 10);
        file("b.apk", 10);
        file("notes.txt", 10);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        assertEquals(List.of("a.apk", "b.apk"), names(list));

        // Installs from unknown sources not allowed: the app asks to allow them first.
        allowUnknownSources(0);
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.install_nonmarket_not_allowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        allowUnknownSources(1);
        list.performItemClick(null, 1, 1);
        Intent install = started(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("b.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void contextMenuActsOnTheApkFile() throws Exception {
        File a = file("a.apk", 10);
        File b = file("b.apk", 10);
        allowUnknownSources(1);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        FileListFragment files = (FileListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.files_container);

        files.onContextItemSelected(AppTestSupport.contextItem(1, 0));
        Intent bluetooth = started(activity);
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertEquals("a.apk", streamName(bluetooth));

        files.onContextItemSelected(AppTestSupport.contextItem(2, 0));
        Intent share = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("a.apk", streamName(share.getParcelableExtra(Intent.EXTRA_INTENT)));

        files.onContextItemSelected(AppTestSupport.contextItem(5, 0));
        assertEquals("a.apk", started(activity).getData().getLastPathSegment());

        files.onContextItemSelected(AppTestSupport.contextItem(6, 0));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Path: " + a.getPath()));

        files.onContextItemSelected(AppTestSupport.contextItem(4, 0));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("renamed.apk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> names(list).equals(List.of("renamed.apk", "b.apk")));
        assertFalse(a.exists());
        assertTrue(new File(storage, "renamed.apk").isFile());

        files.onContextItemSelected(AppTestSupport.contextItem(3, 1));
        AppTestSupport.waitUntil(() -> names(list).equals(List.of("renamed.apk")));
        assertFalse(b.exists());
    }

    @Test
    public void optionsMenuActsOnTheSelectedApkFiles() throws Exception {
        File a = file("a.apk", 10);
        File b = file("b.apk", 300);
        allowUnknownSources(1);
        ApkFilesActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);

        for (int item : new int[]{R.id.action_install_apkfiles, R.id.action_send_bluetooth, R.id.action_delete}) {
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(item);
            assertEquals("No Apk Files Selected", ShadowToast.getTextOfLatestToast());
        }

        // Sort by size, descending.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apkfiles);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(1);
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitUntil(() -> names(list).equals(List.of("b.apk", "a.apk")));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_install_apkfiles);
        List<String> installed = List.of(started(activity).getData().getLastPathSegment(),
                started(activity).getData().getLastPathSegment());
        assertTrue(installed.containsAll(List.of("a.apk", "b.apk")));

        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = started(activity);
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(a.exists() || b.exists());
    }
}
