/*
 * Drives FileBrowserActivity under Robolectric against a phone storage folder. Each test fills
 * that folder before calling start(), so the first listing already holds the files. The tests then
 * act through tap, tick, menu and newEntry, and check the rows, the current path, dialogs, toasts
 * and started intents. Listing and file work complete later, so the checks poll with
 * AppTestSupport.waitUntil instead of asserting at once. The browser field always points at the
 * activity from the latest start(), and every helper reads from it.
 */
package tordador.filetransfer.become.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.MainActivity;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.gallery.GalleryActivity;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Set by start(). A second start() replaces it, and from then on the helpers read the new
     * activity's list, path and path bar.
     */
    private FileBrowserActivity browser;

    @Test
    public void browseStoragesFoldersPathBarBackAndUp() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // Forty files, f10.txt to f49.txt, plus the Docs folder give 41 rows. That is enough for
        // the list to scroll, so a first visible position of 20 can be checked after coming back.
        for (int i = 10; i < 50; i++) {
            assertTrue(new File(storage, "f" + i + ".txt").createNewFile());
        }
        File docs = new File(storage, "Docs");
        assertTrue(new File(docs, "Inner").mkdirs());
        assertTrue(new File(docs, "pic.jpg").createNewFile());
        start();

        Spinner storages = AppTestSupport.findView(browser.getWindow().getDecorView(), Spinner.class);
        // The storage spinner lists internal memory at index 0 and root at index 1. Choosing root
        // moves the current path to the system root directory with a trailing slash.
        assertEquals("Internal Memory", storages.getAdapter().getItem(0).toString());
        assertEquals("Root", storages.getAdapter().getItem(1).toString());
        storages.setSelection(1);
        AppTestSupport.waitUntil(() -> browser.getCurrentPath().equals(Environment.getRootDirectory() + "/"));
        // Index 0 relists phone storage: 40 text files plus Docs give 41 rows.
        storages.setSelection(0);
        AppTestSupport.waitUntil(() -> names().size() == 41);

        // The list is scrolled to row 20 before Docs is entered, so a later check can prove that
        // going back restores the scroll position.
        list().setSelection(20);
        settle();
        tap("Docs");
        waitForNames("Docs/", "Inner", "pic.jpg");
        // An image row opens the gallery instead of being browsed like a folder.
        tap("pic.jpg");
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        browser.onBackPressed();
        // The expected rows are the disk entries in String order. Docs comes before f10.txt
        // because capital letters sort before lowercase ones.
        waitForNames("", names(storage).toArray(new String[0]));
        settle();
        // The scroll position saved when Docs was entered is back, so row 20 is first again.
        assertEquals(20, list().getFirstVisiblePosition());

        tap("Docs");
        waitForNames("Docs/", "Inner", "pic.jpg");
        tap("Inner");
        waitForNames("Docs/Inner/");
        // Clicking the Docs segment of the path bar jumps from Docs/Inner straight up to Docs.
        segment("Docs").performClick();
        waitForNames("Docs/", "Inner", "pic.jpg");
        segment("/").performClick();
        // The "/" segment shows the file system root. Its rows include the first component of the
        // storage path; for a path like /tmp/x, split("/") gives ["", "tmp", "x"], so index 1 is
        // tmp.
        AppTestSupport.waitUntil(() -> names().contains(storage.getAbsolutePath().split("/")[1]));
        browser.onBackPressed();
        // After the jump to the root, Back finishes the activity instead of moving up another
        // level.
        assertTrue(browser.isFinishing());

        // A new activity is needed because the old one is finishing; the Up item,
        // android.R.id.home, must also finish it.
        start();
        browser.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void openingAnApkAnImageOrAnotherFile() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // One APK, one text file and two images cover the three ways a tap opens a file.
        assertTrue(new File(storage, "app.apk").createNewFile());
        assertTrue(new File(storage, "notes.txt").createNewFile());
        assertTrue(new File(storage, "pic.jpg").createNewFile());
        assertTrue(new File(storage, "sunset.jpg").createNewFile());
        start();

        // Unknown sources are not allowed yet, so the tap shows a refusal dialog whose positive
        // button opens the security settings.
        tap("app.apk");
        AlertDialog unknownSources = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(browser.getString(R.string.install_nonmarket_not_allowed),
                shadowOf(unknownSources).getMessage().toString());
        AppTestSupport.pressDialogButton(unknownSources, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(browser).getNextStartedActivity().getAction());

        // With unknown sources allowed and an installer registered for the APK MIME type, the same
        // tap starts ACTION_VIEW with that type and the file as data.
        AppTestSupport.allowUnknownSources(true);
        AppTestSupport.installApp("com.android.packageinstaller", Intent.ACTION_VIEW,
                "application/vnd.android.package-archive");
        tap("app.apk");
        Intent install = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));

        tap("sunset.jpg");
        Intent gallery = shadowOf(browser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Only the folder's images are pages.
        GalleryActivity pages = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals("sunset.jpg", pages.getSupportActionBar().getTitle());
        // There are two pages because pic.jpg and sunset.jpg are the folder's only images; the
        // title names the image that was tapped.
        assertEquals(2, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());

        // One editor registered for text/plain gives the chooser exactly one entry. Picking it
        // starts a view intent with the file's type and path.
        AppTestSupport.installApp("com.example.editor", Intent.ACTION_VIEW, "text/plain");
        tap("notes.txt");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(browser.getString(R.string.select_app), shadowOf(chooser).getTitle().toString());
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().getPath().endsWith("/notes.txt"));
    }

    @Test
    public void optionsMenuCreatesSendsCompressesCopiesPastesAndDeletes() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        assertTrue(new File(storage, "Docs").mkdirs());
        AppTestSupport.writeText(new File(storage, "Docs/inner.txt"), "inner");
        AppTestSupport.writeText(new File(storage, "notes.txt"), "notes");
        start();

        // The second argument picks the type spinner entry: 1 for a folder, 0 for a file.
        newEntry("Box", 1);
        newEntry("new.txt", 0);
        assertTrue(new File(storage, "Box").isDirectory());
        assertTrue(new File(storage, "new.txt").isFile());
        // The expected order is not plain name order. new.txt, made last, comes first, then Box,
        // then the two entries that existed at start.
        assertEquals(List.of("new.txt", "Box", "Docs", "notes.txt"), names());

        // Select toggles the selection. Here it selects all four rows; the second call further
        // down clears them.
        menu(R.id.action_select);
        assertEquals(4, adapter().getSelectedItems().size());
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND_MULTIPLE, "*/*");
        // In the Bluetooth dialog, option 0 aims the intent at the Bluetooth package. Option 1
        // leaves the component unset, so the system picks the receiver.
        for (int option = 0; option < 2; option++) {
            menu(R.id.action_send_bluetooth);
            AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            Intent send = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(option == 0 ? "com.android.bluetooth" : null,
                    send.getComponent() == null ? null : send.getComponent().getPackageName());
            List<String> sent = new ArrayList<>();
            for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                sent.add(uri.getLastPathSegment());
            }
            Collections.sort(sent);
            // Only files are sent. Docs is expanded to inner.txt and the empty Box adds nothing,
            // so three URIs come from four selected rows.
            assertEquals(List.of("inner.txt", "new.txt", "notes.txt"), sent);
        }

        // Compressing under the name "all" writes all.zip into the current folder. Its entries
        // keep relative folder paths, and folders, including the empty Box, appear as entries
        // ending in a slash.
        menu(R.id.action_compress);
        AppTestSupport.pressDialogButton(AppTestSupport.typeInDialog("all"), DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> names().contains("all.zip"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(storage, "all.zip"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        Collections.sort(entries);
        assertEquals(List.of("Box/", "Docs/", "Docs/inner.txt", "new.txt", "notes.txt"), entries);

        // This second select call clears the selection made by the first.
        menu(R.id.action_select);
        assertTrue(adapter().getSelectedItems().isEmpty());
        // Copy remembers notes.txt; tapping Box enters it, and Paste there writes a copy with the
        // same text.
        tick("notes.txt");
        menu(R.id.action_copy);
        tap("Box");
        waitForNames("Box/");
        menu(R.id.action_paste);
        waitForNames("Box/", "notes.txt");
        assertEquals("notes", AppTestSupport.readText(new File(storage, "Box/notes.txt")));

        browser.onBackPressed();
        AppTestSupport.waitUntil(() -> names().contains("all.zip"));
        // Back in storage, new.txt and all.zip are ticked one by one and deleted. Afterwards the
        // disk and the listing must hold the same sorted names.
        tick("new.txt");
        tick("all.zip");
        menu(R.id.action_delete);
        AppTestSupport.waitUntil(() -> !names().contains("new.txt"));
        assertEquals(List.of("Box", "Docs", "notes.txt"), names(storage));
        assertEquals(names(storage), names());

        // The Bluetooth admin item opens the system Bluetooth settings.
        menu(R.id.action_bluetooth_admin);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(browser).getNextStartedActivity().getAction());
    }

    @Test
    public void sortDialogOrdersByNameSizeTypeAndDateBothWays() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        // Sizes and times are chosen so every order in the table differs. Among the files, b.txt
        // is largest and newest and a.zip smallest and oldest; Dir, at 4000, is newest of all.
        write(storage, "b.txt", 3, 3000);
        write(storage, "a.zip", 1, 1000);
        write(storage, "c.apk", 2, 2000);
        assertTrue(new File(storage, "Dir").mkdir());
        assertTrue(new File(storage, "Dir").setLastModified(4000));
        start();
        // The default order puts folders before files and then sorts by name.
        assertEquals(List.of("Dir", "a.zip", "b.txt", "c.apk"), names());

        // Per option (name, size, type, date): descending, then ascending; each differs from the one before.
        String[][] expected = {
                {"c.apk", "b.txt", "a.zip", "Dir"}, {"Dir", "a.zip", "b.txt", "c.apk"},
                {"b.txt", "c.apk", "a.zip", "Dir"}, {"Dir", "a.zip", "c.apk", "b.txt"},
                {"a.zip", "b.txt", "c.apk", "Dir"}, {"Dir", "c.apk", "b.txt", "a.zip"},
                {"Dir", "b.txt", "c.apk", "a.zip"}, {"a.zip", "c.apk", "b.txt", "Dir"}};
        // Entry i picks option i / 2 and presses a button by i % 2. Even i uses the negative
        // button, which gives the descending row; odd i uses the positive button, which gives the
        // ascending row. For example, i = 5 is option 2 pressed with the positive button.
        for (int i = 0; i < expected.length; i++) {
            menu(R.id.action_sort_files);
            AlertDialog sort = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(sort).clickOnItem(i / 2);
            AppTestSupport.pressDialogButton(sort,
                    i % 2 == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
            List<String> want = Arrays.asList(expected[i]);
            AppTestSupport.waitUntil(() -> names().equals(want));
            // The chosen option index is kept on the application object as its sort mode.
            assertEquals(i / 2, ((BtFileTransferApp) browser.getApplication()).getSortMode());
        }
    }

    @Test
    public void filtersKeepFilesOrFoldersAndAllShowsEverything() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        assertTrue(new File(storage, "Dir").mkdir());
        assertTrue(new File(storage, "notes.txt").createNewFile());
        start();

        // These are read without waiting, so a filter applies to the list at once. Each filter
        // replaces the last one: Folders after Files shows only Dir, and All shows both again.
        menu(R.id.files);
        assertEquals(List.of("notes.txt"), names());
        menu(R.id.folders);
        assertEquals(List.of("Dir"), names());
        menu(R.id.all);
        assertEquals(List.of("Dir", "notes.txt"), names());
    }

    @Test
    public void emptyNameInNewAndPasteWithAnEmptyClipboardOnlySaySo() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        assertTrue(new File(storage, "notes.txt").createNewFile());
        start();

        // An empty name only raises a toast and creates nothing. newEntry does not wait for a new
        // row here, since none appears.
        newEntry("", 1);
        assertEquals(browser.getString(R.string.empty_file_Name_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("notes.txt"), names(storage));
        assertEquals(List.of("notes.txt"), names());

        newEntry("no/such", 1); // its folder "no" is missing
        // The missing parent folder makes creation fail with a Permission Denied toast, and again
        // nothing changes on disk or in the list.
        AppTestSupport.waitUntil(() -> "Permission Denied".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("notes.txt"), names(storage));
        assertEquals(List.of("notes.txt"), names());

        // Emptying MainActivity's shared selection leaves Paste nothing to copy, so it only raises
        // a toast.
        MainActivity.selectedFiles.clear();
        menu(R.id.action_paste);
        assertEquals("No Files Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("notes.txt"), names(storage));
    }

    private void start() {
        // Builds and sets up the activity, then waits until the list and its adapter exist,
        // because every helper reads rows through that adapter.
        browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent()).setup().get();
        AppTestSupport.waitUntil(() -> list() != null && list().getAdapter() != null);
    }

    private ListView list() {
        return browser.findViewById(android.R.id.list);
    }

    private FileListAdapter adapter() {
        return (FileListAdapter) list().getAdapter();
    }

    private List<String> names() {
        return AppTestSupport.listedNames(list());
    }

    /**
     * Names on disk, sorted in String order so they can be compared with a listing in name order.
     */
    private static List<String> names(File dir) {
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        Collections.sort(names);
        return names;
    }

    /** Waits until the browser shows the storage folder with that suffix and exactly those rows. */
    private void waitForNames(String folder, String... rows) {
        // folder is appended after a slash: "" means the storage folder itself and "Docs/" a
        // subfolder. The browser's path must therefore end with a slash.
        String path = AppTestSupport.phoneStorage().getAbsolutePath() + "/" + folder;
        AppTestSupport.waitUntil(() -> browser.getCurrentPath().equals(path) && names().equals(Arrays.asList(rows)));
    }

    private void tap(String name) {
        // Clicks the row with that name, then runs pending main-thread work so the click's effects
        // have happened before the caller checks.
        shadowOf(list()).performItemClick(names().indexOf(name));
        ShadowLooper.idleMainLooper();
    }

    private void tick(String name) {
        // Only laid-out rows exist as children, so the row is scrolled into view and allowed to
        // settle first. The child index is the position minus the first visible position; for
        // example, position 30 with 20 first visible is child 10.
        int position = names().indexOf(name);
        list().setSelection(position);
        settle();
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
    }

    /** Lets the list lay out its rows. */
    private static void settle() {
        // Runs main-looper work that falls due in the next 100 milliseconds.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void menu(int itemId) {
        // Clearing the latest dialog first keeps one from an earlier step from being taken for the
        // dialog this item opens. The wait in the Bluetooth loop relies on this.
        ShadowAlertDialog.reset();
        shadowOf(browser).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
    }

    /** Creates a file (type 0) or folder (type 1) through the options menu's New dialog. */
    private void newEntry(String name, int type) {
        // The row count is taken before the dialog opens, so the wait can expect exactly one more
        // row.
        int before = names().size();
        menu(R.id.action_new_folder);
        AlertDialog dialog = AppTestSupport.typeInDialog(name);
        ((Spinner) dialog.findViewById(R.id.fileTypesSpinner)).setSelection(type);
        AppTestSupport.pressDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
        // Only a non-empty name without a slash adds a row. Callers check the other cases through
        // toasts, so waiting for a row here would time out.
        if (!name.isEmpty() && !name.contains("/")) {
            AppTestSupport.waitUntil(() -> names().size() == before + 1);
        }
    }

    private TextView segment(String name) {
        // The path bar's first child holds one text view per segment.
        ViewGroup segments = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.backTextView)).getChildAt(0);
        // The search runs from the last segment, so when two segments share a name the deepest one
        // is returned.
        for (int i = segments.getChildCount() - 1; i >= 0; i--) {
            TextView segment = (TextView) segments.getChildAt(i);
            if (segment.getText().toString().equals(name)) {
                return segment;
            }
        }
        throw new AssertionError("no path bar segment " + name);
    }

    private static void write(File dir, String name, int size, long modified) throws Exception {
        // Writes a file of the given size and sets its modification time in milliseconds. The test
        // fails if the time cannot be set.
        assertTrue(AppTestSupport.writeFile(dir, name, size).setLastModified(modified));
    }
}
