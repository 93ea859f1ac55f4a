/*
 * Robolectric tests that drive the Photos screen from start to finish. Each test writes image and
 * non-image files into the phone storage and into a sibling "card" folder. It then opens the
 * activity through a start-screen shortcut intent, waits for the list to fill, and checks the
 * listed names after menu, dialog, context-menu and gallery actions. The storage and card fields
 * are set in setUp and used by the helpers and the tests. Settings are written before the activity
 * is built. The last two tests build PhotoListAdapter directly to check filtering and sort order
 * without loading through the activity.
 */
package tordador.filetransfer.become.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.ShareActionProvider;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;
import tordador.filetransfer.become.gallery.GalleryActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    /**
     * Phone storage root from AppTestSupport, set again before each test by setUp.
     */
    private File storage;
    /**
     * Second storage that the shortcut intent hands to Photos; photos written here must show up
     * next to the phone's own.
     */
    private File card;

    @Before
    public void setUp() {
        storage = AppTestSupport.phoneStorage();
        // The card sits beside the phone storage in the same parent folder, so it is a separate
        // tree and not a subfolder of storage.
        card = new File(storage.getParentFile(), "card");
    }

    /** Photos on the phone and on a card (the second storage), a hidden one and a text file. */
    private void createPhotos() throws Exception {
        // Visible photos are 100, 200 and 300 bytes, so a size sort gives a different order from a
        // name sort: cam, dl, bt by size against bt, cam, dl by name.
        AppTestSupport.writeFile(storage, "DCIM/Camera/cam.jpg", 100);
        AppTestSupport.writeFile(storage, "Download/dl.png", 200);
        AppTestSupport.writeFile(card, "bluetooth/bt.gif", 300);
        // A leading dot hides a file, and the DCIM one checks that hidden files inside photo
        // folders are found too; notes.txt is not an image and is never listed.
        AppTestSupport.writeFile(storage, ".hidden.jpg", 10);
        AppTestSupport.writeFile(storage, "DCIM/.trashed.jpg", 10);
        AppTestSupport.writeFile(storage, "notes.txt", 10);
    }

    /** Opens Photos from the start screen; the card is added as the phone's second storage. */
    private PhotosActivity open(boolean showHidden) {
        // The setting is written before the activity is built, so its first load already sees it.
        AppTestSupport.setting("show_hidden", showHidden);
        Intent intent = AppTestSupport.shortcutIntent("Photos", card);
        // setup() takes the activity through create, start and resume, so the fragment and its
        // list exist on return.
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    private static PhotosFragment fragment(PhotosActivity activity) {
        return (PhotosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.photos_container);
    }

    @Test
    public void listsPhotosOfEveryStorageAndHiddenOnesOnlyWhenAsked() throws Exception {
        createPhotos();
        // Default order is by name across both storages, so the card's bt.gif comes first among
        // files from different roots.
        ListView list = AppTestSupport.waitForList(open(false));
        assertEquals(Arrays.asList("bt.gif", "cam.jpg", "dl.png"), AppTestSupport.listedNames(list));

        // A second Photos is opened in the same test; the dot names sort ahead of letters because
        // '.' comes before every letter.
        list = AppTestSupport.waitForList(open(true));
        assertEquals(Arrays.asList(".hidden.jpg", ".trashed.jpg", "bt.gif", "cam.jpg", "dl.png"), AppTestSupport.listedNames(list));
    }

    @Test
    public void noPhotosShowsTheEmptyText() throws Exception {
        AppTestSupport.writeFile(storage, "notes.txt", 10);
        PhotosActivity photos = open(false);
        // With no photos the list never gets rows, so the test waits for the adapter to be set
        // instead.
        AppTestSupport.waitUntil(() -> fragment(photos).getFileAdapter() != null);
        ListView list = photos.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No Photos Found", ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAllInTheChosenOrder() throws Exception {
        createPhotos();
        PhotosActivity photos = open(false);
        ListView list = AppTestSupport.waitForList(photos);
        // Order expected after the size sort with the negative button: largest first, 300, 200,
        // 100 bytes.
        List<String> bySize = Arrays.asList("bt.gif", "dl.png", "cam.jpg");
        // Dialog item 1 is the size sort, as in listOrderFollowsTheSavedSortMode.
        shadowOf(photos).clickMenuItem(R.id.action_sort_photos);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(1);
        // Runs the tasks posted by the item click before the button is tapped, so the choice is
        // recorded first.
        ShadowLooper.idleMainLooper();
        sort.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.runMainLooperOneTask(); // the tap, which starts the sort
        // The rows change only on the main thread, with the list told of it.
        Thread.sleep(300);
        // After the pause, the rows must still be in name order, even if a sort has finished off
        // the main thread.
        assertEquals(Arrays.asList("bt.gif", "cam.jpg", "dl.png"), AppTestSupport.listedNames(list));
        // waitUntil then lets the change through, and the rows reach size order.
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(bySize));

        // Search ignores case: "CAM" matches cam.jpg.
        AppTestSupport.searchAndWaitForRows(photos, "CAM", 1);
        assertEquals(Arrays.asList("cam.jpg"), AppTestSupport.listedNames(list));
        // "p" matches dl.png and cam.jpg (through "jpg") but not bt.gif, and the two keep the size
        // order.
        AppTestSupport.searchAndWaitForRows(photos, "p", 2);
        assertEquals(Arrays.asList("dl.png", "cam.jpg"), AppTestSupport.listedNames(list));

        // Clearing the query brings back all three rows in size order, not name order.
        AppTestSupport.searchAndWaitForRows(photos, "", 3);
        assertEquals(bySize, AppTestSupport.listedNames(list));
    }

    @Test
    public void contextMenuSendsSharesOpensShowsPropertiesRenamesAndDeletes() throws Exception {
        createPhotos();
        // The Bluetooth app takes any type; the mail app takes only images, which gives Share a
        // real target.
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND, "*/*");
        AppTestSupport.installApp("com.example.mail", Intent.ACTION_SEND, "image/*");
        // With confirmation on, Delete waits for the positive button before removing anything.
        AppTestSupport.setting("delete_confirmation", true);
        PhotosActivity photos = open(false);
        ListView list = AppTestSupport.waitForList(photos);
        ShadowActivity shadow = shadowOf(photos);

        // Position 1 is cam.jpg in name order: bt.gif, cam.jpg, dl.png.
        AppTestSupport.longPressAndChoose(list, 1, "Send Via Bluetooth");
        Intent bluetooth = shadow.getNextStartedActivity();
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertTrue(bluetooth.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/cam.jpg"));

        // Share wraps the send intent in a system chooser; the stream is checked on the inner
        // intent.
        AppTestSupport.longPressAndChoose(list, 1, "Share");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/cam.jpg"));

        AppTestSupport.longPressAndChoose(list, 1, "Open With...");
        // Open With uses startActivityForResult, so it is read from the for-result queue.
        Intent view = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().toString().endsWith("/cam.jpg"));
        // With activity checking on, a start that nothing can resolve fails, and no image viewer
        // is installed, so the app shows its toast. Checking is turned off again right after so
        // later starts are unaffected.
        shadowOf(photos.getApplication()).checkActivities(true);
        AppTestSupport.longPressAndChoose(list, 1, "Open With...");
        assertEquals("No Photo viewer installed on this device!", ShadowToast.getTextOfLatestToast());
        shadowOf(photos.getApplication()).checkActivities(false);

        AppTestSupport.longPressAndChoose(list, 1, "Properties");
        String properties = AppTestSupport.dialogMessage();
        assertTrue(properties, properties.contains("Name: cam.jpg"));

        // Rename keeps the folder and changes only the name, so the file ends up at
        // DCIM/Camera/beach.jpg.
        AppTestSupport.longPressAndChoose(list, 1, "Rename");
        AppTestSupport.typeInDialogAndConfirm("beach.jpg");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).contains("beach.jpg"));
        assertTrue(new File(storage, "DCIM/Camera/beach.jpg").exists());

        // The renamed row keeps its slot, so position 0 is still bt.gif, which lies on the card.
        AppTestSupport.longPressAndChoose(list, 0, "Delete");
        // Before confirmation the file is still on disk.
        assertTrue(new File(card, "bluetooth/bt.gif").exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(new File(card, "bluetooth/bt.gif").exists());
        assertEquals(Arrays.asList("beach.jpg", "dl.png"), AppTestSupport.listedNames(list));
    }

    @Test
    public void optionsSelectSendFilterSortAndDeleteSelected() throws Exception {
        createPhotos();
        PhotosActivity photos = open(false);
        ListView list = AppTestSupport.waitForList(photos);
        ShadowActivity shadow = shadowOf(photos);

        // Delete with nothing selected only toasts, and no file is removed.
        shadow.clickMenuItem(R.id.action_delete);
        assertEquals("No Photos Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "Download/dl.png").exists());

        // The downloaded filter also counts the card's bluetooth folder, so bt.gif stays next to
        // dl.png.
        shadow.clickMenuItem(R.id.downloaded);
        assertEquals(Arrays.asList("bt.gif", "dl.png"), AppTestSupport.listedNames(list));
        shadow.clickMenuItem(R.id.camera);
        assertEquals(Arrays.asList("cam.jpg"), AppTestSupport.listedNames(list));
        // "All" brings back all three photos after the narrower filters.
        shadow.clickMenuItem(R.id.all);
        assertEquals(3, list.getAdapter().getCount());

        shadow.clickMenuItem(R.id.action_sort_photos);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // performItemClick picks size (item 1); the negative button then gives largest first, as
        // in the search test above.
        sort.getListView().performItemClick(null, 1, 1);
        sort.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(Arrays.asList("bt.gif", "dl.png", "cam.jpg")));
        // The chosen sort mode is kept on the application object, not only in the list.
        assertEquals(1, ((BtFileTransferApp) photos.getApplication()).getSortMode());

        // Select marks every row, so the send below carries all three photos.
        shadow.clickMenuItem(R.id.action_select);
        shadow.clickMenuItem(R.id.action_send_bluetooth);
        // The send opens a dialog; picking its item 1 starts one ACTION_SEND_MULTIPLE with three
        // stream URIs.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(3, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Select toggles: a second press clears the selection, and a third press selects all
        // again.
        shadow.clickMenuItem(R.id.action_select);
        assertEquals(0, fragment(photos).getFileAdapter().getSelectedItems().size());
        shadow.clickMenuItem(R.id.action_select);
        // The delete confirmation setting is not set here, and no dialog is answered; every
        // selected photo is removed, on both storages.
        shadow.clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(storage, "DCIM/Camera/cam.jpg").exists());
        assertFalse(new File(card, "bluetooth/bt.gif").exists());
    }

    @Test
    public void tappingAPhotoOpensTheGalleryWhereSwipeShareAndDeleteWork() throws Exception {
        createPhotos();
        AppTestSupport.installApp("com.example.mail", Intent.ACTION_SEND, "image/*");
        PhotosActivity photos = open(false);
        ListView list = AppTestSupport.waitForList(photos);

        // Tapping row 1 (cam.jpg) starts the gallery for a result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The start screen's start of Photos is recorded too; wait until the gallery's start is the newest.
        AppTestSupport.waitUntil(() -> {
            ShadowActivity.IntentForResult newest = shadowOf(photos).peekNextStartedActivityForResult();
            return newest != null && newest.intent.getComponent().getClassName().equals(GalleryActivity.class.getName());
        });
        ShadowActivity.IntentForResult opened = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The gallery is built from the intent that Photos started, so it gets the same extras.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened.intent).setup().get();
        assertEquals("cam.jpg", gallery.getSupportActionBar().getTitle());

        ViewPager pager = gallery.findViewById(R.id.pager);
        // Page 2 is dl.png, so the pager follows the list's name order; false skips the scroll
        // animation.
        pager.setCurrentItem(2, false);
        assertEquals("dl.png", gallery.getSupportActionBar().getTitle());

        ActionMenuView actionMenu = AppTestSupport.findView(gallery.getWindow().getDecorView(), ActionMenuView.class);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                actionMenu.getMenu().findItem(R.id.menu_item_share));
        // The share provider fills this sub menu with the apps that take the current photo; the
        // first one is clicked.
        RoboSubMenu targets = new RoboSubMenu();
        share.onPrepareSubMenu(targets);
        ((RoboMenuItem) targets.getItem(0)).click();
        Intent shared = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/dl.png"));

        // Deleting in the gallery removes the current page at once, taking the pager from 3 pages
        // to 2.
        shadowOf(gallery).clickMenuItem(R.id.gallery_item_delete);
        assertEquals(2, pager.getAdapter().getCount());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        // The two activities were built separately, so the gallery's result code and intent are
        // handed back to Photos by hand.
        shadowOf(photos).receiveResult(opened.intent, shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
        // Photos drops the deleted photo from its list once it gets the result.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(new File(storage, "Download/dl.png").exists());
        assertEquals(Arrays.asList("bt.gif", "cam.jpg"), AppTestSupport.listedNames(list));
    }

    @Test
    public void photoFilesAndTheCameraAndDownloadedRules() throws Exception {
        File dir = new File("/sdcard/Pictures");
        for (String name : new String[]{"a.jpg", "a.JPEG", "a.png", "a.gif", "a.bmp"}) {
            // Lower-case and all-upper extensions, including JPEG, are accepted.
            assertTrue(name, FileTypeFilter.IMAGE_FILTER.accept(dir, name));
        }
        for (String name : new String[]{"a.Jpg", "a.txt", "jpg", "a.mp4"}) {
            // Mixed case such as ".Jpg", other types and a bare "jpg" with no dot are rejected.
            assertFalse(name, FileTypeFilter.IMAGE_FILTER.accept(dir, name));
        }
        // Files inside a .thumbnails folder are not treated as photos.
        assertFalse(FileTypeFilter.IMAGE_FILTER.accept(new File("/sdcard/DCIM/.thumbnails"), "a.jpg"));

        List<FileItem> items = new ArrayList<>();
        for (String path : new String[]{"/s/DCIM/a.jpg", "/s/dcim/b.jpg", "/s/Download/c.jpg",
                "/s/download/d.jpg", "/s/bluetooth/e.jpg", "/s/DOWNLOAD/f.jpg", "/s/DCIM/Download/g.jpg"}) {
            items.add(new FileItem(new File(path), false));
        }
        // Built but not set up; the activity is only a context for the adapter.
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).get();
        // Sort mode -1 is passed, and the names below come out in the input order.
        PhotoListAdapter adapter = new PhotoListAdapter(activity, null, items, -1);
        adapter.keepDownloadPhotos();
        // Download and download match but DOWNLOAD does not, bluetooth counts, and g.jpg counts
        // through its Download folder even under DCIM.
        assertEquals(Arrays.asList("c.jpg", "d.jpg", "e.jpg", "g.jpg"), AppTestSupport.itemNames(adapter));
        // Each filter starts again from every photo.
        adapter.keepCameraPhotos();
        // Only the exact DCIM folder counts as camera, so b.jpg under "dcim" is left out; g.jpg is
        // in, and c, d and e drop out even though the download filter just kept them.
        assertEquals(Arrays.asList("a.jpg", "g.jpg"), AppTestSupport.itemNames(adapter));
    }

    @Test
    public void listOrderFollowsTheSavedSortMode() throws Exception {
        File[] files = {new File(storage, "B.png"), new File(storage, "c.gif"), new File(storage, "a.jpg")};
        for (int i = 0; i < files.length; i++) {
            // Sizes run 300, 200, 100 bytes for B.png, c.gif and a.jpg, the reverse of their name
            // order.
            AppTestSupport.writeFile(storage, files[i].getName(), 300 - 100 * i);
            // Each file is one minute newer than the one before it, so B.png is the oldest and
            // a.jpg the newest.
            files[i].setLastModified(1_000_000_000_000L + i * 60_000L);
        }
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).get();
        List<List<String>> orders = new ArrayList<>();
        for (int mode = 0; mode < 4; mode++) {
            // Each mode gets its own item list built from the same three files.
            List<FileItem> items = new ArrayList<>();
            for (File file : files) {
                items.add(new FileItem(file, false));
            }
            orders.add(AppTestSupport.itemNames(new PhotoListAdapter(activity, null, items, mode)));
        }
        // Type order follows the extension, gif before jpg before png.
        assertEquals(Arrays.asList(
                Arrays.asList("a.jpg", "B.png", "c.gif"),   // name, ignoring case
                Arrays.asList("a.jpg", "c.gif", "B.png"),   // size, smallest first
                Arrays.asList("c.gif", "a.jpg", "B.png"),   // type
                Arrays.asList("B.png", "c.gif", "a.jpg")),  // last modified, oldest first
                orders);
    }
}
