/*
 * Tests the Zip Files screen and its adapter under Robolectric. setUp writes three archives and a
 * .rar under the phone storage. Screen tests open ZipFilesActivity from a shortcut intent and wait
 * for the list. They then drive searches, context items addressed by item id and row, option items
 * and dialogs, checking rows, started intents and files on disk. Adapter tests build a
 * ZipFilesAdapter over plain paths to check the extension filter, the downloads filter, case-blind
 * search, and every sort option in both directions through the Sort dialog.
 */
package tordador.filetransfer.become.zipfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Collections;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.BaseFileFragment;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;

@RunWith(RobolectricTestRunner.class)
public class ZipFilesScreenTest {

    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.phoneStorage();
        AppTestSupport.writeFile(storage, "Download/photos.zip", 30);
        AppTestSupport.writeFile(storage, "backup.tar", 10);
        AppTestSupport.writeFile(storage, "libs/tool.jar", 20);
        // A .rar file, which no test expects to see in any list.
        AppTestSupport.writeFile(storage, "old.rar", 5);
    }

    private ZipFilesActivity open(Intent intent) {
        return Robolectric.buildActivity(ZipFilesActivity.class, intent).setup().get();
    }

    private BaseFileFragment fragment(ZipFilesActivity activity) {
        return (BaseFileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.zip_files_container);
    }

    @Test
    public void listsArchivesOfAllStoragesHiddenOnlyWithShowHiddenElseEmptyText() throws Exception {
        File card = new File(storage.getParentFile(), "card");
        AppTestSupport.writeFile(card, "maps.zip", 1);
        AppTestSupport.writeFile(storage, ".cache.zip", 1);
        Intent intent = AppTestSupport.shortcutIntent("Zip Files", card);
        ListView list = AppTestSupport.waitForList(open(intent));
        // The card's maps.zip joins the phone's archives, old.rar and the dot-named .cache.zip are
        // left out, and names come back sorted.
        assertEquals(List.of("backup.tar", "maps.zip", "photos.zip", "tool.jar"), AppTestSupport.listedNames(list));

        AppTestSupport.setting("show_hidden", true);
        list = AppTestSupport.waitForList(open(AppTestSupport.shortcutIntent("Zip Files")));
        // Only with show_hidden on does the dot-named archive appear.
        assertTrue(AppTestSupport.listedNames(list).contains(".cache.zip"));

        File empty = new File(storage, "Empty");
        assertTrue(empty.mkdirs());
        // With STORAGE_PATHS holding just an empty folder, the scan finds nothing to list.
        intent.putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(List.of(empty.getPath())));
        ZipFilesActivity none = open(intent);
        // No row ever appears, so the wait is for the adapter to be set.
        AppTestSupport.waitUntil(() -> fragment(none).getFileAdapter() != null);
        TextView emptyView = (TextView) ((ListView) none.findViewById(android.R.id.list)).getEmptyView();
        assertEquals("No Zip Files Found", emptyView.getText().toString());
        // 0 is View.VISIBLE, so the empty text is actually shown.
        assertEquals(0, emptyView.getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() {
        ZipFilesActivity activity = open(AppTestSupport.shortcutIntent("Zip Files"));
        ListView list = AppTestSupport.waitForList(activity);
        AppTestSupport.searchAndWaitForRows(activity, "tool", 1);
        assertEquals(List.of("tool.jar"), AppTestSupport.listedNames(list));
        AppTestSupport.searchAndWaitForRows(activity, "", 3);
    }

    @Test
    public void contextMenuSendsSharesOpensChooserShowsRenamesAndDeletesAfterConfirming() {
        AppTestSupport.setting("delete_confirmation", true);
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND);
        AppTestSupport.installApp("com.example.unpacker", Intent.ACTION_VIEW);
        ZipFilesActivity activity = open(AppTestSupport.shortcutIntent("Zip Files"));
        ListView list = AppTestSupport.waitForList(activity);
        BaseFileFragment fragment = fragment(activity);
        // Expected stream for row 1, which is photos.zip in the sorted list backup.tar,
        // photos.zip, tool.jar.
        Uri photosUri = FileShareUtils.getShareUri(activity, new File(storage, "Download/photos.zip"));

        // contextItem takes an item id and a row. The checks after each call show the ids used
        // here: send via Bluetooth (1), share (2), delete (3), rename (4), open with (5) and
        // properties (6).
        fragment.onContextItemSelected(AppTestSupport.contextItem(1, 1));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(photosUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        fragment.onContextItemSelected(AppTestSupport.contextItem(2, 1));
        // Share wraps the send intent in a chooser, so the type and stream are read from
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", shared.getType());
        assertEquals(photosUri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        fragment.onContextItemSelected(AppTestSupport.contextItem(5, 1));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select App", shadowOf(chooser).getTitle().toString());
        // Only the one app installed for ACTION_VIEW is listed; the Bluetooth app installed for
        // ACTION_SEND is not.
        assertEquals(1, shadowOf(chooser).getItems().length);

        fragment.onContextItemSelected(AppTestSupport.contextItem(6, 1));
        assertTrue(AppTestSupport.dialogMessage().startsWith("Name: photos.zip"));

        fragment.onContextItemSelected(AppTestSupport.contextItem(4, 1));
        AppTestSupport.typeInDialogAndConfirm("pictures.zip");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).contains("pictures.zip"));
        // The renamed archive stays in Download.
        assertTrue(new File(storage, "Download/pictures.zip").exists());

        // Row 0 is backup.tar, and delete_confirmation makes this step wait for the dialog.
        fragment.onContextItemSelected(AppTestSupport.contextItem(3, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the delete is confirmed, two rows remain and backup.tar is gone from disk.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(new File(storage, "backup.tar").exists());
    }

    @Test
    public void optionsSelectSendFilterSortAndDelete() {
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND_MULTIPLE);
        ZipFilesActivity activity = open(AppTestSupport.shortcutIntent("Zip Files"));
        ListView list = AppTestSupport.waitForList(activity);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete with nothing selected only raises a toast.
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.downloaded);
        // Only photos.zip lies in a Download folder.
        assertEquals(List.of("photos.zip"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_sort_zip_files);
        // Option 1 with the negative button sorts by size, largest first: photos.zip 30, tool.jar
        // 20, backup.tar 10 bytes.
        AppTestSupport.chooseInSortDialog(1, AlertDialog.BUTTON_NEGATIVE);
        List<String> bySizeDescending = List.of("photos.zip", "tool.jar", "backup.tar");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(bySizeDescending));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // One select click marks all three rows.
        assertEquals(3, fragment(activity).getFileAdapter().getSelectedItems().size());
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        // The dialog's first entry starts a multiple send carrying every selected archive.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, shadowOf(activity).getNextStartedActivity()
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A second select click clears the selection.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(0, fragment(activity).getFileAdapter().getSelectedItems().size());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // delete_confirmation is not set in this test, so the selected files are removed without a
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(storage, "libs/tool.jar").exists());
    }

    @Test
    public void tappingAnArchiveOpensTheAppChooser() {
        AppTestSupport.installApp("com.example.unpacker", Intent.ACTION_VIEW);
        ZipFilesActivity activity = open(AppTestSupport.shortcutIntent("Zip Files"));
        ListView list = AppTestSupport.waitForList(activity);
        // Row 2 is tool.jar; a tap opens the same Select App chooser as Open With rather than
        // starting an app directly.
        list.performItemClick(null, 2, 2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select App", shadowOf(chooser).getTitle().toString());
        assertEquals(1, shadowOf(chooser).getItems().length);
    }

    @Test
    public void archiveFilterKeepsZipTarJarAndDownloadedKeepsDownloadAndBluetoothFolders() {
        for (String name : new String[]{"a.zip", "a.tar", "a.jar"}) {
            // Only lower-case zip, tar and jar extensions pass.
            assertTrue(name, FileTypeFilter.ARCHIVE_FILTER.accept(storage, name));
        }
        for (String name : new String[]{"a.ZIP", "a.rar", "a.tar.gz", "a.gz", "zip"}) {
            // Upper case, rar, the compound tar.gz, gz and a name with no dot are all refused.
            assertFalse(name, FileTypeFilter.ARCHIVE_FILTER.accept(storage, name));
        }
        ZipFilesAdapter adapter = adapter("/s/download/a.zip", "/s/Download/b.zip", "/s/bluetooth/c.zip",
                "/s/Bluetooth/d.zip", "/s/e.zip");
        adapter.filterDownloads();
        // Download matches in either case, but bluetooth only in lower case, so Bluetooth/d.zip
        // and the root e.zip are dropped.
        assertEquals(List.of("a.zip", "b.zip", "c.zip"), AppTestSupport.itemNames(adapter));
    }

    @Test
    public void searchMatchesNamesIgnoringCase() {
        ZipFilesAdapter adapter = adapter("/s/Photos.zip", "/s/backup.tar", "/s/tool.jar");
        // Filter.filter runs asynchronously, so each query is followed by a wait for the new count
        // or names.
        adapter.getFilter().filter("TAR");
        AppTestSupport.waitUntil(() -> adapter.getCount() == 1);
        assertEquals(List.of("backup.tar"), AppTestSupport.itemNames(adapter));
        // The lower-case query photos still finds Photos.zip.
        adapter.getFilter().filter("photos");
        AppTestSupport.waitUntil(() -> AppTestSupport.itemNames(adapter).equals(List.of("Photos.zip")));
        adapter.getFilter().filter("none");
        // A query matching nothing leaves the adapter empty.
        AppTestSupport.waitUntil(() -> adapter.getCount() == 0);
    }

    @Test
    public void sortOrdersByNameSizeTypeAndDateBothWays() throws Exception {
        File b = AppTestSupport.writeFile(storage, "b.zip", 30);
        File a = AppTestSupport.writeFile(storage, "A.tar", 10);
        File c = AppTestSupport.writeFile(storage, "c.jar", 20);
        // These dates give the order b.zip, A.tar, c.jar, while the sizes give A.tar 10, c.jar 20,
        // b.zip 30.
        b.setLastModified(1_000_000L);
        a.setLastModified(2_000_000L);
        c.setLastModified(3_000_000L);
        ZipFilesAdapter adapter = adapter(b.getPath(), a.getPath(), c.getPath());
        // Ascending orders for options 0 to 3: name, size, type by extension (jar, tar, zip) and
        // date.
        String[][] expected = {
                {"A.tar", "b.zip", "c.jar"}, {"A.tar", "c.jar", "b.zip"},
                {"c.jar", "A.tar", "b.zip"}, {"b.zip", "A.tar", "c.jar"}};
        for (int option = 0; option < 4; option++) {
            List<String> ascending = List.of(expected[option]);
            // The positive button sorts ascending, and the negative button gives the reverse of
            // the same list.
            sortBy(adapter, option, AlertDialog.BUTTON_POSITIVE, ascending);
            List<String> descending = new ArrayList<>(ascending);
            Collections.reverse(descending);
            sortBy(adapter, option, AlertDialog.BUTTON_NEGATIVE, descending);
        }
    }

    /**
     * Sorts through the Sort dialog and waits for the order and the saved sort mode.
     */
    private void sortBy(ZipFilesAdapter adapter, int option, int button, List<String> expected) {
        BtFileTransferApp app = (BtFileTransferApp) RuntimeEnvironment.getApplication();
        // Each option runs twice, so without this reset the mode saved by the previous call would
        // already match. With it, the mode check only passes once this dialog has saved its
        // choice.
        app.setSortMode(-1);
        // The adapter's context can be cast to Activity because adapter() builds it on one.
        AlertDialog dialog = new SortDialog((Activity) adapter.getContext(), adapter, 0).buildDialog();
        dialog.show();
        shadowOf(dialog).clickOnItem(option);
        dialog.getButton(button).performClick();
        // Waits for both the saved mode and the reordered names, since the sort result arrives
        // asynchronously.
        AppTestSupport.waitUntil(
                () -> app.getSortMode() == option && AppTestSupport.itemNames(adapter).equals(expected));
    }

    private static ZipFilesAdapter adapter(String... paths) {
        List<FileItem> items = new ArrayList<>();
        for (String path : paths) {
            // Paths such as /s/e.zip need not exist on disk for the filter and search checks.
            items.add(new FileItem(new File(path), false));
        }
        // A set-up bare Activity supplies the context that sortBy later casts back to Activity for
        // the Sort dialog.
        return new ZipFilesAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null, items, -1);
    }
}
