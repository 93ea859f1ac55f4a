/*
 * Robolectric tests of the search results screen. Each test writes files under the phone storage
 * and starts SearchActivity with the query "report" and the storage path, as the search dialog
 * would. The tests then drive the context menu by item id, the options menu and the sort dialog.
 * They check the started intents, dialogs, toasts, the listed names and the files left on disk.
 * Each call to searchReports reassigns search and list, and names and firstLetters read whichever
 * search is newest.
 */
package tordador.filetransfer.become.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.filebrowser.RootModeTest;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    /**
     * Reassigned by each searchReports call; a second call in one test replaces the first
     * activity.
     */
    private SearchActivity search;
    private ListView list;

    /** The results of searching "report" as the search dialog starts them. */
    private SearchFragment searchReports(File storage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("queryString", "report")
                .putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(List.of(storage.getPath())));
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Blocks until the results list is shown, so names() sees the finished search.
        list = AppTestSupport.waitForList(search);
        return (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_container);
    }

    private List<String> names() {
        return AppTestSupport.listedNames(list);
    }

    /** An app on the phone whose activity takes the intents of the filter. */
    private static void installViewer(String pkg, IntentFilter filter) {
        // Registers a package, an activity and an intent filter with the shadow package manager,
        // so intent resolution finds the activity.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.installPackage(info);
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void contextMenuSendsSharesOpensShowsAndDeletesAResult() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // Both files contain "report"; one is in a subfolder, so the search goes below the storage
        // root.
        File report = AppTestSupport.writeFile(storage, "Work/report.txt", 20);
        AppTestSupport.writeFile(storage, "report-old.txt", 10);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("*/*");
        installViewer("com.android.bluetooth", send);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("file");
        view.addDataType("text/plain");
        installViewer("com.example.editor", view);
        AppTestSupport.setting("delete_confirmation", true);
        SearchFragment fragment = searchReports(storage);
        // report-old.txt comes first because '-' sorts before '.'.
        assertEquals(List.of("report-old.txt", "report.txt"), names());

        // Context item id 1 sends position 1, report.txt, to the Bluetooth app.
        fragment.onContextItemSelected(AppTestSupport.contextItem(1, 1));
        Intent sent = shadowOf(search).getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Work/report.txt"));

        // Id 2 shares with a plain ACTION_SEND and no system chooser.
        fragment.onContextItemSelected(AppTestSupport.contextItem(2, 1));
        Intent shared = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Work/report.txt"));

        // Id 4 shows the app's own chooser; only the editor's VIEW filter for text/plain files
        // matches, so the dialog has one row.
        fragment.onContextItemSelected(AppTestSupport.contextItem(4, 1));
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        // Id 5 shows the properties, with the size in bytes: 20 B.
        fragment.onContextItemSelected(AppTestSupport.contextItem(5, 1));
        String properties = AppTestSupport.dialogMessage();
        assertTrue(properties, properties.contains("Name: report.txt") && properties.contains("Size: 20 B"));

        // Id 3 deletes after confirmation; the file stays on disk until the positive button is
        // pressed.
        fragment.onContextItemSelected(AppTestSupport.contextItem(3, 1));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.exists());
        AppTestSupport.pressDialogButton(confirm, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(report.exists());
        assertEquals(List.of("report-old.txt"), names());
    }

    @Test
    public void tapOpensTheChooserAndOptionsSelectSortSendAndDelete() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // Sizes 3000 and 10 make the size sort reverse the name order.
        File big = AppTestSupport.writeFile(storage, "a-report.txt", 3000);
        File small = AppTestSupport.writeFile(storage, "b-report.txt", 10);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("file");
        view.addDataType("text/plain");
        installViewer("com.example.editor", view);
        // Bluetooth is registered only for ACTION_SEND_MULTIPLE, the action used for a sent
        // selection.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("*/*");
        installViewer("com.android.bluetooth", send);
        searchReports(storage);
        // With nothing selected, neither delete nor send acts; the toast read is the send's, and
        // the file stays.
        shadowOf(search).clickMenuItem(R.id.action_delete);
        shadowOf(search).clickMenuItem(R.id.action_send_bluetooth);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(big.exists());

        // Tapping a row opens the "Select App" chooser instead of a viewer directly.
        list.performItemClick(null, 0, 0);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select App", shadowOf(chooser).getTitle().toString());

        shadowOf(search).clickMenuItem(R.id.action_sort_search_result);
        AlertDialog sort = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is size; the positive button gives smallest first, 10 then 3000 bytes.
        sort.getListView().setItemChecked(1, true);
        AppTestSupport.pressDialogButton(sort, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> names().equals(List.of("b-report.txt", "a-report.txt")));

        shadowOf(search).clickMenuItem(R.id.action_select);
        // Select marks both results.
        assertEquals(2, ((BaseFileAdapter) list.getAdapter()).getSelectedItems().size());
        shadowOf(search).clickMenuItem(R.id.action_send_bluetooth);
        // Row 0 of the send dialog starts one intent to Bluetooth carrying both files.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shared = shadowOf(search).getNextStartedActivity();
        assertEquals("com.android.bluetooth", shared.getComponent().getPackageName());
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // No confirmation is answered here; both selected files are deleted.
        shadowOf(search).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(big.exists() || small.exists());
    }

    @Test
    public void sortOrdersBothWaysAndTheNextSearchOpensInTheLastMode() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // Sizes 300, 100 and 10 bytes and dates with b the oldest, a next and c the newest are
        // chosen so that every sort mode gives a different order.
        AppTestSupport.writeFile(storage, "a-report.txt", 300).setLastModified(2_000_000_000_000L);
        AppTestSupport.writeFile(storage, "b-report.zip", 100).setLastModified(1_000_000_000_000L);
        AppTestSupport.writeFile(storage, "c-report.pdf", 10).setLastModified(3_000_000_000_000L);
        searchReports(storage);
        assertEquals(List.of("a-report.txt", "b-report.zip", "c-report.pdf"), names());
        // option (0 name, 1 size, 2 type, 3 date), button, expected order by first letter
        Object[][] steps = {{0, DialogInterface.BUTTON_NEGATIVE, "cba"}, {0, DialogInterface.BUTTON_POSITIVE, "abc"},
                {1, DialogInterface.BUTTON_POSITIVE, "cba"}, {1, DialogInterface.BUTTON_NEGATIVE, "abc"},
                {2, DialogInterface.BUTTON_POSITIVE, "cab"}, {2, DialogInterface.BUTTON_NEGATIVE, "bac"},
                {3, DialogInterface.BUTTON_NEGATIVE, "cab"}, {3, DialogInterface.BUTTON_POSITIVE, "bac"}};
        // Positive sorts up and negative sorts down. Name gives abc or cba, size up gives c(10)
        // b(100) a(300), type up gives pdf, txt, zip so cab, and date up gives bac, oldest first.
        for (Object[] step : steps) {
            shadowOf(search).clickMenuItem(R.id.action_sort_search_result);
            AlertDialog sort = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            sort.getListView().setItemChecked((Integer) step[0], true);
            AppTestSupport.pressDialogButton(sort, (Integer) step[1]);
            // step[2] is a String, so equals compares the text even though the array type is
            // Object.
            AppTestSupport.waitUntil(() -> firstLetters().equals(step[2]));
        }
        // A new search opens with the last choice, date oldest first, so the mode outlasts the
        // activity.
        searchReports(storage);
        assertEquals("bac", firstLetters());
    }

    /**
     * Builds the order as one letter per row; every test file starts with a different letter.
     */
    private String firstLetters() {
        StringBuilder letters = new StringBuilder();
        for (String name : names()) {
            letters.append(name.charAt(0));
        }
        return letters.toString();
    }

    @Test
    public void deleteKeepsListedWhatItCouldNotDelete() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        File locked = AppTestSupport.writeFile(storage, "Locked/a-report.txt", 10);
        File last = AppTestSupport.writeFile(storage, "z-report.txt", 10);
        // Makes Locked read-only for everyone so its file cannot be removed; the assert checks
        // that the change took effect.
        assertTrue(locked.getParentFile().setWritable(false, false));
        searchReports(storage);
        assertEquals(List.of("a-report.txt", "z-report.txt"), names());
        // As in RootModeTest, the app's background work loses root's override of file permissions.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            RootModeTest.withoutPermissionOverride();
            task.run();
        }).start());
        shadowOf(search).clickMenuItem(R.id.action_select);
        shadowOf(search).clickMenuItem(R.id.action_delete);
        // The test takes the closing of the latest dialog as the end of the delete.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(last.exists());
        // The file that could not be deleted stays on disk and stays in the list, while
        // z-report.txt is gone.
        assertTrue(locked.exists());
        assertTrue(names().contains("a-report.txt"));
    }
}
