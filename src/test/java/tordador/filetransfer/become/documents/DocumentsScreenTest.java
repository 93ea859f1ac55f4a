/*
 * Drives the documents screen end to end on files written to a simulated phone storage: the
 * scanned list, search, type filters, sorting, selection and the row context menu, and then the
 * document filter and adapter on their own. setUp writes five files with distinct sizes; four have
 * document or spreadsheet extensions, and notes.txt shows that plain text is left out. The default
 * list is budget.xlsx, letter.doc, manual.pdf and talk.ppt, so context items at position 2 act on
 * manual.pdf and at position 0 on budget.xlsx. Each test builds a fresh activity through open and
 * waits for the scan before reading rows.
 */
package tordador.filetransfer.become.documents;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.BaseFileFragment;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;

@RunWith(RobolectricTestRunner.class)
public class DocumentsScreenTest {

    /**
     * Root of the simulated phone storage supplied by AppTestSupport; every test file is laid out
     * under it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.phoneStorage();
        // Sizes 40, 10, 30 and 20 all differ, so a size sort has exactly one order, largest first:
        // letter.doc, budget.xlsx, talk.ppt, manual.pdf.
        AppTestSupport.writeFile(storage, "Documents/letter.doc", 40);
        AppTestSupport.writeFile(storage, "Documents/manual.pdf", 10);
        AppTestSupport.writeFile(storage, "budget.xlsx", 30);
        AppTestSupport.writeFile(storage, "Work/talk.ppt", 20);
        AppTestSupport.writeFile(storage, "notes.txt", 5);
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragment exists when
     * this returns, though the list may still be loading.
     */
    private DocumentsActivity open(Intent intent) {
        return Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
    }

    /**
     * The list is held by a BaseFileFragment in docs_container, and tests reach its adapter and
     * selection through it.
     */
    private BaseFileFragment fragment(DocumentsActivity activity) {
        return (BaseFileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.docs_container);
    }

    @Test
    public void listsDocumentsAndSpreadsheetsOfAllStoragesHiddenOnlyWithShowHiddenElseEmptyText() throws Exception {
        // A second storage folder beside the phone storage; the shortcut intent built with it
        // makes the scan cover both, which is how old.xls joins the list.
        File card = new File(storage.getParentFile(), "card");
        AppTestSupport.writeFile(card, "old.xls", 1);
        // A dot-prefixed file stays out of the first listing and appears only once show_hidden is
        // set.
        AppTestSupport.writeFile(storage, ".draft.pdf", 1);
        Intent intent = AppTestSupport.shortcutIntent("Documents", card);
        ListView list = AppTestSupport.waitForList(open(intent));
        // The expected names are in name order and leave out both notes.txt and .draft.pdf.
        assertEquals(List.of("budget.xlsx", "letter.doc", "manual.pdf", "old.xls", "talk.ppt"),
                AppTestSupport.listedNames(list));

        AppTestSupport.setting("show_hidden", true);
        list = AppTestSupport.waitForList(open(AppTestSupport.shortcutIntent("Documents")));
        assertTrue(AppTestSupport.listedNames(list).contains(".draft.pdf"));

        File empty = new File(storage, "Empty");
        assertTrue(empty.mkdirs());
        // Reuses the first intent with STORAGE_PATHS pointing only at an empty folder, so the scan
        // finds nothing.
        intent.putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(List.of(empty.getPath())));
        DocumentsActivity none = open(intent);
        // With no rows to wait for, the test waits for the adapter to be set instead.
        AppTestSupport.waitUntil(() -> fragment(none).getFileAdapter() != null);
        TextView emptyView = (TextView) ((ListView) none.findViewById(android.R.id.list)).getEmptyView();
        assertEquals("No Documents Found", emptyView.getText().toString());
        // 0 is View.VISIBLE, so the empty view and its text are shown in place of rows.
        assertEquals(0, emptyView.getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() {
        DocumentsActivity activity = open(AppTestSupport.shortcutIntent("Documents"));
        ListView list = AppTestSupport.waitForList(activity);
        // "Ma" matches manual.pdf even though that name starts with a lower-case m, so search
        // ignores case; clearing the query brings all four rows back.
        AppTestSupport.searchAndWaitForRows(activity, "Ma", 1);
        assertEquals(List.of("manual.pdf"), AppTestSupport.listedNames(list));
        AppTestSupport.searchAndWaitForRows(activity, "", 4);
    }

    @Test
    public void contextMenuSendsSharesOpensChooserShowsRenamesAndDeletesAfterConfirming() {
        AppTestSupport.setting("delete_confirmation", true);
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND);
        AppTestSupport.installApp("com.example.reader", Intent.ACTION_VIEW);
        DocumentsActivity activity = open(AppTestSupport.shortcutIntent("Documents"));
        ListView list = AppTestSupport.waitForList(activity);
        BaseFileFragment fragment = fragment(activity);
        Uri manualUri = FileShareUtils.getShareUri(activity, new File(storage, "Documents/manual.pdf"));

        // contextItem takes a menu item id and a row position; id 1 on row 2 sends manual.pdf
        // straight to the one app installed for ACTION_SEND, with no chooser.
        fragment.onContextItemSelected(AppTestSupport.contextItem(1, 2));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(manualUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Id 2 starts a system chooser whose wrapped intent carries the PDF MIME type and the same
        // share URI.
        fragment.onContextItemSelected(AppTestSupport.contextItem(2, 2));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", shared.getType());
        assertEquals(manualUri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Id 5 shows the app's own "Select App" dialog, which lists only the one ACTION_VIEW app
        // installed above.
        fragment.onContextItemSelected(AppTestSupport.contextItem(5, 2));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select App", shadowOf(chooser).getTitle().toString());
        assertEquals(1, shadowOf(chooser).getItems().length);

        fragment.onContextItemSelected(AppTestSupport.contextItem(6, 2));
        assertTrue(AppTestSupport.dialogMessage().startsWith("Name: manual.pdf"));

        // Id 4 renames the file, and both the row and the file on disk take the new name.
        fragment.onContextItemSelected(AppTestSupport.contextItem(4, 2));
        AppTestSupport.typeInDialogAndConfirm("guide.pdf");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).contains("guide.pdf"));
        assertTrue(new File(storage, "Documents/guide.pdf").exists());

        // Id 3 on row 0 (budget.xlsx) only asks first because delete_confirmation is set; the file
        // goes after the positive button, leaving three rows.
        fragment.onContextItemSelected(AppTestSupport.contextItem(3, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertFalse(new File(storage, "budget.xlsx").exists());
    }

    @Test
    public void optionsSelectSendFilterSortAndDelete() {
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND_MULTIPLE);
        DocumentsActivity activity = open(AppTestSupport.shortcutIntent("Documents"));
        ListView list = AppTestSupport.waitForList(activity);

        // Delete from the options menu with nothing selected only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());

        // Each type filter narrows the list at once to its single matching file, and "all"
        // restores the four.
        shadowOf(activity).clickMenuItem(R.id.pdf);
        assertEquals(List.of("manual.pdf"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.doc);
        assertEquals(List.of("letter.doc"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.spreadsheet);
        assertEquals(List.of("budget.xlsx"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.presentation);
        assertEquals(List.of("talk.ppt"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(4, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_sort_docs);
        // Item 1 of the sort dialog, closed with the negative button, gives size order with the
        // largest first; the wait covers the list being rebuilt.
        AppTestSupport.chooseInSortDialog(1, AlertDialog.BUTTON_NEGATIVE);
        List<String> bySizeDescending = List.of("letter.doc", "budget.xlsx", "talk.ppt", "manual.pdf");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(bySizeDescending));

        // action_select toggles: the first press selects all four rows and the later press clears
        // the selection.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(4, fragment(activity).getFileAdapter().getSelectedItems().size());
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        // Picks the first app in the send dialog, and the four selected files go out as one
        // ACTION_SEND_MULTIPLE stream list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(4, shadowOf(activity).getNextStartedActivity()
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(0, fragment(activity).getFileAdapter().getSelectedItems().size());

        // Selecting all again and deleting from the menu, with no confirmation setting, empties
        // the list and removes the files, including the one in Work.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(storage, "Work/talk.ppt").exists());
    }

    @Test
    public void tappingADocumentOpensTheAppChooser() {
        AppTestSupport.installApp("com.example.reader", Intent.ACTION_VIEW);
        DocumentsActivity activity = open(AppTestSupport.shortcutIntent("Documents"));
        ListView list = AppTestSupport.waitForList(activity);
        // Row 1 is letter.doc; a plain tap opens the same "Select App" dialog as context item 5.
        list.performItemClick(null, 1, 1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select App", shadowOf(chooser).getTitle().toString());
        assertEquals(1, shadowOf(chooser).getItems().length);
    }

    @Test
    public void documentFilterKeepsDocumentsAndSpreadsheetsAndTypeFiltersIgnoreCase() {
        for (String name : new String[]{"a.doc", "a.docx", "a.pdf", "a.odt", "a.rtf", "a.ppt", "a.pptx",
                "a.odp", "a.xls", "a.xlsx"}) {
            // DOCUMENT_FILTER compares extensions by exact case, and every lower-case extension
            // here passes.
            assertTrue(name, FileTypeFilter.DOCUMENT_FILTER.accept(storage, name));
        }
        // a.PDF fails only on case, a.txt and a.csv on type, and the bare "pdf" because it has no
        // extension.
        for (String name : new String[]{"a.PDF", "a.txt", "a.csv", "pdf"}) {
            assertFalse(name, FileTypeFilter.DOCUMENT_FILTER.accept(storage, name));
        }

        List<FileItem> docs = new ArrayList<>();
        for (String name : new String[]{"a.PDF", "b.doc", "c.DOCX", "d.xls", "e.XLSX", "f.ppt", "g.pptx", "h.odt"}) {
            docs.add(new FileItem(new File(storage, name), false));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike DOCUMENT_FILTER, the adapter's type filters ignore case: a.PDF passes the PDF
        // filter and c.DOCX the doc filter.
        DocumentsAdapter adapter = new DocumentsAdapter(activity, null, docs, -1);
        adapter.filterPdf();
        assertEquals(List.of("a.PDF"), AppTestSupport.itemNames(adapter));
        adapter.filterDoc();
        assertEquals(List.of("b.doc", "c.DOCX"), AppTestSupport.itemNames(adapter));
        adapter.filterSpreadsheet();
        assertEquals(List.of("d.xls", "e.XLSX"), AppTestSupport.itemNames(adapter));
        adapter.filterPresentation();
        assertEquals(List.of("f.ppt", "g.pptx"), AppTestSupport.itemNames(adapter));
        // h.odt falls in none of the four type filters checked here, yet resetItems brings back
        // all eight items.
        adapter.resetItems();
        assertEquals(8, adapter.getCount());
    }
}
