/*
 * Exercises the file browser's root mode through context menu items and the New dialog on a System
 * folder that setUp makes read-only. setUp sends AsyncTask work to new threads that first drop the
 * permission override, so the app's own file calls there are refused while its root path still
 * succeeds. Each test opens the browser with root_explorer on or off, then compares the rows with
 * what is on disk. Context items are chosen by numeric id, and each id's action is noted at its
 * first use.
 */
package tordador.filetransfer.become.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;

/**
 * Root mode on a folder the app cannot write. The test JVM runs as root, which writes anywhere, so
 * the app's background work runs on threads that give up root's override of file permissions
 * (CAP_DAC_OVERRIDE), like an app on a phone; `su` (a set-user-id program) gets it back, as on a
 * rooted phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RootModeTest {

    /** The C library's capability calls. */
    public interface CLib extends Library {
        /**
         * Both take the capability header and data as raw native memory and return 0 on success.
         */
        int capget(Memory header, Memory data);

        int capset(Memory header, Memory data);
    }

    /** Makes this thread give up root's override of file permissions. */
    public static void withoutPermissionOverride() {
        CLib c = Native.load("c", CLib.class);
        // The header holds two 32-bit words: the version and the thread id.
        Memory header = new Memory(8);
        header.setInt(0, 0x20080522); // _LINUX_CAPABILITY_VERSION_3, this thread
        header.setInt(4, 0);
        // Version 3 data is two 12-byte sets of effective, permitted and inheritable words.
        // Offsets 0 and 4 are the effective and permitted words of the first set, which covers
        // capabilities 0 to 31.
        Memory data = new Memory(24);
        // CAP_DAC_OVERRIDE is capability number 1, so it is bit 1 of the first set's words.
        int dacOverride = 1 << 1;
        // The current sets are read first so that every other capability keeps its value and only
        // this one bit is cleared.
        if (c.capget(header, data) != 0) {
            throw new IllegalStateException("capget");
        }
        data.setInt(0, data.getInt(0) & ~dacOverride); // effective
        data.setInt(4, data.getInt(4) & ~dacOverride); // permitted
        // capset changes only the calling thread, so the test thread keeps the override and can
        // still build and inspect the locked folder.
        if (c.capset(header, data) != 0) {
            throw new IllegalStateException("capset");
        }
    }

    private File storage;
    /**
     * The read-only System folder, holding old.txt and Box/inner.txt.
     */
    private File locked;
    private FileBrowserActivity browser;
    private FileBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Every AsyncTask runs on its own new thread, which drops the override before the task
        // runs. The app's disk work then meets the file permissions while the test thread does
        // not.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            withoutPermissionOverride();
            task.run();
        }).start());
        storage = AppTestSupport.phoneStorage();
        locked = new File(storage, "System");
        assertTrue(new File(locked, "Box").mkdirs());
        AppTestSupport.writeText(new File(locked, "old.txt"), "old");
        AppTestSupport.writeText(new File(locked, "Box/inner.txt"), "inner");
        AppTestSupport.writeText(new File(storage, "note.txt"), "note");
        assertTrue(new File(storage, "Docs").mkdirs());
        AppTestSupport.writeText(new File(storage, "Docs/a.txt"), "alpha");
        AppTestSupport.writeText(new File(storage, "parcel.txt"), "parcel");
        // The folder itself must be read-only, not just its contents, so that creating, renaming
        // or deleting entries inside it is refused. Passing false as ownerOnly clears write
        // permission for everyone.
        for (File f : new File[] {new File(locked, "old.txt"), new File(locked, "Box"), locked}) {
            assertTrue(f.setWritable(false, false));
        }
    }

    private void open(boolean root) {
        // The root_explorer setting has to be written before the browser opens.
        AppTestSupport.setting("root_explorer", root);
        browser = AppTestSupport.openFileBrowser();
        fragment = (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.files_container);
    }

    private List<String> rows() {
        return AppTestSupport.listedNames(fragment.getListView());
    }

    private void pick(int itemId, String name) {
        // Builds a context menu item aimed at the row with that name and hands it straight to the
        // fragment.
        fragment.onContextItemSelected(AppTestSupport.contextItem(itemId, rows().indexOf(name)));
    }

    private void openLockedFolder() {
        int position = rows().indexOf("System");
        // Clicks the System row and waits for old.txt, which shows the folder's contents are
        // listed.
        fragment.getListView().performItemClick(null, position, position);
        AppTestSupport.waitUntil(() -> rows().contains("old.txt"));
    }

    private void newFolder(String name) {
        shadowOf(browser).clickMenuItem(R.id.action_new_folder);
        AlertDialog dialog = AppTestSupport.typeInDialog(name);
        ((Spinner) dialog.findViewById(R.id.fileTypesSpinner)).setSelection(1);
        // Confirms with spinner entry 1, the folder type, already chosen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rootModeCopiesAndMovesIntoAndCreatesInAFolderTheAppCannotWrite() throws Exception {
        open(true);
        pick(5, "note.txt"); // Copy
        pick(7, "System"); // Paste
        AppTestSupport.waitUntil(() -> new File(locked, "note.txt").exists());
        // Copying a folder into System copies its contents too, and Docs/a.txt keeps its text.
        pick(5, "Docs");
        pick(7, "System");
        AppTestSupport.waitUntil(() -> new File(locked, "Docs/a.txt").exists());
        assertEquals("alpha", AppTestSupport.readText(new File(locked, "Docs/a.txt")));
        pick(6, "parcel.txt"); // Move
        // Move asks for a target through a folder picker. The file must then exist in System and
        // be gone from storage.
        AppTestSupport.chooseFolderInPicker(browser, "System");
        AppTestSupport.waitUntil(() -> !rows().contains("parcel.txt"));
        assertEquals("parcel", AppTestSupport.readText(new File(locked, "parcel.txt")));
        assertFalse(new File(storage, "parcel.txt").exists());

        // New works on the current folder, so the test browses into System before creating Made
        // there.
        openLockedFolder();
        newFolder("Made");
        AppTestSupport.waitUntil(() -> rows().contains("Made"));
        assertTrue(new File(locked, "Made").isDirectory());
    }

    @Test
    public void rootModeRenamesAndDeletesInAFolderTheAppCannotWrite() {
        open(true);
        openLockedFolder();
        pick(4, "old.txt"); // Rename
        AppTestSupport.typeInDialogAndConfirm("new.txt");
        AppTestSupport.waitUntil(() -> rows().contains("new.txt"));
        assertTrue(new File(locked, "new.txt").exists());
        assertFalse(new File(locked, "old.txt").exists());

        pick(3, "new.txt"); // Delete
        AppTestSupport.waitUntil(() -> !rows().contains("new.txt"));
        // In root mode even the non-empty Box is deleted with its contents, leaving System empty.
        pick(3, "Box");
        AppTestSupport.waitUntil(() -> !rows().contains("Box"));
        assertEquals(List.of(), List.of(locked.list()));
    }

    @Test
    public void aDeleteThatLeavesEntriesBehindKeepsThemListed() throws Exception {
        open(false);
        shadowOf(browser).clickMenuItem(R.id.action_select); // System fails, the files after it go
        shadowOf(browser).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> !new File(storage, "parcel.txt").exists());
        // Waits for the latest dialog to close, so the list is checked after the delete ends.
        // System could not be deleted and must still be a row.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rows().contains("System"));
        assertTrue(locked.exists());
    }

    @Test
    public void withoutRootTheAppCannotWriteThereAndSaysSo() throws Exception {
        open(false);
        pick(5, "note.txt");
        pick(7, "System");
        // Without root, pasting into System ends with a Permission Denied toast.
        AppTestSupport.waitUntil(() -> "Permission Denied".equals(ShadowToast.getTextOfLatestToast()));

        openLockedFolder();
        // Toasts are reset between steps so that each wait sees only the toast raised by its own
        // action.
        ShadowToast.reset();
        newFolder("Made");
        AppTestSupport.waitUntil(() -> "Permission Denied".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        pick(3, "Box");
        AppTestSupport.waitUntil(() -> "Permission Denied".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Box", "old.txt"), rows());
        // Box and old.txt remain both listed and on disk. The disk names are sorted because
        // File.list returns them in no fixed order.
        assertEquals(List.of("Box", "old.txt"), List.of(locked.list()).stream().sorted().toList());
    }
}
