/*
 * Exercises each entry of the file browser's row context menu on real files under a simulated
 * phone storage, checking both the list and the disk afterwards. setUp lays out Docs holding a.txt
 * and Old/b.txt, an empty Target folder and note.txt; the browser opens there, so its rows are
 * Docs, Target and note.txt. Tests call open before any helper that reads the fragment. Background
 * work is awaited by polling the list, the disk, a toast or the progress dialog.
 */
package tordador.filetransfer.become.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;

/**
 * The context menu of a row in the file browser, on real files in the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserContextMenuTest {
    /**
     * Menu item ids passed through AppTestSupport.contextItem to onContextItemSelected, one for
     * each context menu entry.
     */
    private static final int BLUETOOTH = 1, SHARE = 2, DELETE = 3, RENAME = 4, COPY = 5, MOVE = 6, PASTE = 7,
            OPEN_WITH = 8, COMPRESS = 9, EXTRACT = 10, PROPERTIES = 11;

    private File storage;
    private File docs;
    /**
     * Set by open and null until it runs, so every test calls open before pick or rows.
     */
    private FileBrowserActivity browser;
    private FileBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.phoneStorage();
        docs = new File(storage, "Docs");
        assertTrue(new File(docs, "Old").mkdirs());
        AppTestSupport.writeText(new File(docs, "a.txt"), "alpha");
        AppTestSupport.writeText(new File(docs, "Old/b.txt"), "beta");
        assertTrue(new File(storage, "Target").mkdirs());
        // note.txt holds four bytes, which the properties test reads back as its size.
        AppTestSupport.writeText(new File(storage, "note.txt"), "note");
    }

    private void open() {
        browser = AppTestSupport.openFileBrowser();
        // The rows belong to the FileBrowserFragment in files_container.
        fragment = (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.files_container);
    }

    private List<String> rows() {
        return AppTestSupport.listedNames(fragment.getListView());
    }

    /** Long-presses the row of that name and picks the menu item. */
    private void pick(int itemId, String name) {
        // The position comes from the rows shown at this moment, so it stays right after rows are
        // added, renamed or removed, and a missing name fails here instead of acting on the wrong
        // row.
        int position = rows().indexOf(name);
        assertTrue(name + " is listed", position >= 0);
        fragment.onContextItemSelected(AppTestSupport.contextItem(itemId, position));
    }

    private Intent nextStarted() {
        return AppTestSupport.waitForStartedActivity(browser);
    }

    @Test
    public void sendViaBluetoothSendsAFileOrTheFilesOfAFolder() {
        AppTestSupport.installSender("com.android.bluetooth");
        open();

        pick(BLUETOOTH, "note.txt");
        Intent sent = nextStarted();
        // A single file goes out as ACTION_SEND with one stream, addressed straight to the
        // Bluetooth package.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/note.txt"));

        pick(BLUETOOTH, "Docs");
        sent = nextStarted();
        // A folder goes out as ACTION_SEND_MULTIPLE, and Docs, whose tree holds a.txt and
        // Old/b.txt, yields two streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void shareOffersAFileOrTheFilesOfAFolderToOtherApps() {
        AppTestSupport.installSender("com.example.mail");
        open();

        pick(SHARE, "note.txt");
        Intent chooser = nextStarted();
        // A file is offered through the system chooser, which wraps an ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/note.txt"));

        pick(SHARE, "Docs");
        // A folder's share starts ACTION_SEND_MULTIPLE directly, not wrapped in a chooser.
        sent = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    @Test
    public void deleteAsksFirstWhenTheSettingIsOn() {
        AppTestSupport.setting("delete_confirmation", true);
        open();

        pick(DELETE, "Docs");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage());
        // Nothing is deleted while the dialog is up; the folder and its contents go only after the
        // positive button.
        assertTrue(docs.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> !rows().contains("Docs"));
        assertFalse(docs.exists());
    }

    @Test
    public void deleteWithoutTheSettingDeletesAtOnce() {
        open();
        pick(DELETE, "note.txt");
        // Without the setting, the row and the file go with no dialog.
        AppTestSupport.waitUntil(() -> !rows().contains("note.txt"));
        assertFalse(new File(storage, "note.txt").exists());
    }

    @Test
    public void renameRenamesOnDiskAndInTheList() throws Exception {
        open();
        pick(RENAME, "note.txt");
        AppTestSupport.typeInDialogAndConfirm("memo.txt");
        AppTestSupport.waitUntil(() -> rows().contains("memo.txt"));
        assertFalse(rows().contains("note.txt"));
        // The renamed file keeps its content.
        assertEquals("note", AppTestSupport.readText(new File(storage, "memo.txt")));
        assertFalse(new File(storage, "note.txt").exists());
    }

    @Test
    public void copyThenPasteIntoAFolderCopiesFilesAndFolders() throws Exception {
        open();
        pick(COPY, "note.txt");
        // Paste on a folder row pastes into that folder, and copying leaves the source in place.
        pick(PASTE, "Target");
        AppTestSupport.waitUntil(() -> "File Pasted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("note", AppTestSupport.readText(new File(storage, "Target/note.txt")));
        assertTrue(new File(storage, "note.txt").exists());

        pick(COPY, "Docs");
        pick(PASTE, "Target");
        // Copying a folder copies its whole tree, down to Old/b.txt.
        AppTestSupport.waitUntil(() -> new File(storage, "Target/Docs/Old/b.txt").exists());
        assertEquals("beta", AppTestSupport.readText(new File(storage, "Target/Docs/Old/b.txt")));
    }

    @Test
    public void moveGoesThroughTheFolderChooser() throws Exception {
        open();
        pick(MOVE, "note.txt");
        // The move happens only once a destination is chosen in the folder picker.
        AppTestSupport.chooseFolderInPicker(browser, "Target");

        AppTestSupport.waitUntil(() -> !rows().contains("note.txt"));
        assertEquals("note", AppTestSupport.readText(new File(storage, "Target/note.txt")));
        assertFalse(new File(storage, "note.txt").exists());
    }

    /** Waits until the task's progress dialog is gone. */
    private static void waitForTask() {
        // The wait ends when the latest dialog, the task's progress dialog, is no longer showing.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRenameOrMoveThatFailsLeavesTheEntryListed() throws Exception {
        // A note.txt already in Target makes the later move clash.
        AppTestSupport.writeText(new File(storage, "Target/note.txt"), "other");
        open();
        pick(RENAME, "note.txt");
        AppTestSupport.typeInDialogAndConfirm("Target"); // a folder's name
        waitForTask();
        // The clashing rename leaves the rows as they were.
        assertEquals(List.of("Docs", "Target", "note.txt"), rows());

        pick(MOVE, "note.txt"); // Target already holds a note.txt
        AppTestSupport.chooseFolderInPicker(browser, "Target");
        waitForTask();
        // After the failed move the list is unchanged, note.txt keeps its content and no toast was
        // shown.
        assertEquals(List.of("Docs", "Target", "note.txt"), rows());
        assertEquals("note", AppTestSupport.readText(new File(storage, "note.txt")));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWithListsTheAppsAndOpensTheFileInTheChosenOne() {
        // The one app that views text/plain is the only chooser entry.
        AppTestSupport.installApp("com.example.reader", Intent.ACTION_VIEW, "text/plain");
        open();

        pick(OPEN_WITH, "note.txt");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        // Choosing it starts ACTION_VIEW with the file as data and its MIME type set.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("/note.txt"));
    }

    /** The entries of an archive, name to content ("" for a folder). */
    private static Map<String, String> entries(File archive) throws Exception {
        // A TreeMap keeps names sorted, so the comparison does not depend on the order in which
        // the archive stores its entries.
        Map<String, String> entries = new TreeMap<>();
        // Given only a stream, the factory detects the format from the first bytes, so one reader
        // serves zip, tar and jar; detection marks and resets the stream, which the
        // BufferedInputStream supports.
        try (ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(
                new BufferedInputStream(new FileInputStream(archive)))) {
            for (ArchiveEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // toByteArray reads only the current entry up to its end; a folder entry has no
                // bytes and maps to "".
                entries.put(e.getName(), new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void compressWritesZipTarAndJarArchivesHoldingTheFolder() throws Exception {
        open();
        // The array order must match the spinner's positions: 0 zip, 1 tar, 2 jar.
        String[] types = {"zip", "tar", "jar"};
        for (int type = 0; type < types.length; type++) {
            pick(COMPRESS, "Docs");
            // typeInDialog enters the name without confirming, so the spinner can be set before
            // the positive button is pressed.
            AlertDialog dialog = AppTestSupport.typeInDialog("docs");
            ((Spinner) dialog.findViewById(R.id.archiveTypesSpinner)).setSelection(type);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String name = "docs." + types[type];
            AppTestSupport.waitUntil(() -> rows().contains(name));
            Map<String, String> expected = new TreeMap<>();
            // Each archive holds the Docs folder itself as its root, with an entry for every
            // folder, named with a trailing slash.
            expected.put("Docs/", "");
            expected.put("Docs/a.txt", "alpha");
            expected.put("Docs/Old/", "");
            expected.put("Docs/Old/b.txt", "beta");
            assertEquals(name, expected, entries(new File(storage, name)));
        }
    }

    @Test
    public void extractUnpacksIntoTheCurrentFolder() throws Exception {
        // An archive whose folders have no entries of their own, as ZipOutputStream writes them.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "nodirs.zip")))) {
            // Only a file entry is written, so extraction must create nodirs and deep on its own.
            zip.putNextEntry(new ZipEntry("nodirs/deep/x.txt"));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
        }
        open();
        pick(COMPRESS, "Docs");
        // Confirming without touching the spinner produces docs.zip.
        AppTestSupport.typeInDialogAndConfirm("docs");
        AppTestSupport.waitUntil(() -> rows().contains("docs.zip"));
        // Docs is removed so that the extract below has to recreate it from docs.zip.
        org.apache.commons.io.FileUtils.deleteDirectory(docs);

        pick(EXTRACT, "docs.zip");
        // The row of the deleted folder is still listed until the extract reloads the list.
        AppTestSupport.waitUntil(() -> new File(docs, "a.txt").length() == "alpha".length()
                && new File(docs, "Old/b.txt").length() == "beta".length());
        assertEquals("alpha", AppTestSupport.readText(new File(docs, "a.txt")));
        assertEquals("beta", AppTestSupport.readText(new File(docs, "Old/b.txt")));

        pick(EXTRACT, "nodirs.zip");
        AppTestSupport.waitUntil(() -> rows().contains("nodirs"));
        // The parent folders that had no entries were created during extraction.
        assertEquals("x", AppTestSupport.readText(new File(storage, "nodirs/deep/x.txt")));
    }

    @Test
    public void propertiesShowNamePathSizeDateAndAccess() throws Exception {
        File note = new File(storage, "note.txt");
        // Sets a fixed modification time so the whole message, date included, can be compared
        // exactly.
        note.setLastModified(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-03-04 15:06").getTime());
        open();
        pick(PROPERTIES, "note.txt");
        String message = AppTestSupport.dialogMessage();
        // "note" is four bytes, hence "Size: 4 B"; the fields are separated by blank lines.
        assertEquals("Name: note.txt\n\nPath: " + note.getAbsolutePath() + "\n\nSize: 4 B"
                + "\n\nLast Modified: Mar 04, 2020 03:06 PM\n\nAccess: Read,Write", message);
    }

    @Test
    public void emptyNamesInRenameAndCompressShowTheirMessageAndChangeNothing() {
        open();
        List<String> before = rows();
        pick(RENAME, "note.txt");
        // An empty name for the rename only shows a toast.
        AppTestSupport.typeInDialogAndConfirm("");
        AppTestSupport.waitUntil(() -> "Empty File name".equals(ShadowToast.getTextOfLatestToast()));

        pick(COMPRESS, "Docs");
        AppTestSupport.typeInDialogAndConfirm("");
        // An empty archive name also only shows a toast; neither the list nor the folder on disk
        // gains or loses an entry.
        AppTestSupport.waitUntil(() -> "Enter a name for the archive".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, rows());
        assertEquals(List.of("Docs", "Target", "note.txt"), List.of(storage.list()).stream().sorted().toList());
    }
}
