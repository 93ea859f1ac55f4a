/*
 * Tests the Videos screen under Robolectric against real files written under the phone storage and
 * a sibling card folder passed as a second storage. Each screen test writes videos and opens the
 * activity with the chosen show_hidden setting. It waits for the list, which fills asynchronously,
 * then drives taps, long-press menu entries, option items and dialogs. It checks both the rows
 * shown and the files left on disk. The last test checks the extension filter and the adapter's
 * Download and Camera rules directly, on paths that need not exist.
 */
package tordador.filetransfer.become.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    private File storage;
    private File card;

    @Before
    public void setUp() {
        storage = AppTestSupport.phoneStorage();
        // A folder beside the phone storage, not inside it, so its videos can only appear if the
        // second storage is scanned.
        card = new File(storage.getParentFile(), "card");
    }

    /** Videos on the phone and on a card (the second storage), a hidden one and a text file. */
    private void createVideos() throws Exception {
        AppTestSupport.writeFile(storage, "DCIM/Camera/clip.mp4", 100);
        AppTestSupport.writeFile(storage, "Download/movie.3gp", 200);
        AppTestSupport.writeFile(card, "bluetooth/bt.avi", 300);
        AppTestSupport.writeFile(storage, ".hidden.mp4", 10);
        // A dot-named file inside a normal folder; like the top-level .hidden.mp4, it is listed
        // only with show_hidden on.
        AppTestSupport.writeFile(storage, "DCIM/.trashed.mp4", 10);
        AppTestSupport.writeFile(storage, "notes.txt", 10);
    }

    /** Opens Videos from the start screen; the card is added as the phone's second storage. */
    private VideosActivity open(boolean showHidden) {
        // Set before the activity is built, so the value is in place when the screen first loads
        // its list.
        AppTestSupport.setting("show_hidden", showHidden);
        Intent intent = AppTestSupport.shortcutIntent("Videos", card);
        return Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
    }

    private static VideosFragment fragment(VideosActivity activity) {
        return (VideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.videos_container);
    }

    @Test
    public void listsVideosOfEveryStorageAndHiddenOnesOnlyWhenAsked() throws Exception {
        createVideos();
        ListView list = AppTestSupport.waitForList(open(false));
        // Names come back sorted across both storages: bt.avi from the card comes before clip.mp4
        // and movie.3gp. notes.txt and both dot files are left out.
        assertEquals(Arrays.asList("bt.avi", "clip.mp4", "movie.3gp"), AppTestSupport.listedNames(list));

        list = AppTestSupport.waitForList(open(true));
        // Dot names sort ahead of letters, so the two hidden videos lead the list.
        assertEquals(Arrays.asList(".hidden.mp4", ".trashed.mp4", "bt.avi", "clip.mp4", "movie.3gp"), AppTestSupport.listedNames(list));
    }

    @Test
    public void noVideosShowsTheEmptyText() throws Exception {
        AppTestSupport.writeFile(storage, "notes.txt", 10);
        VideosActivity videos = open(false);
        // With no videos there is no row to wait for, so the test waits for the adapter to be set
        // instead.
        AppTestSupport.waitUntil(() -> fragment(videos).getFileAdapter() != null);
        ListView list = videos.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No Videos Found", ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() throws Exception {
        createVideos();
        VideosActivity videos = open(false);
        ListView list = AppTestSupport.waitForList(videos);

        // The query is matched ignoring case: MOV finds movie.3gp.
        AppTestSupport.searchAndWaitForRows(videos, "MOV", 1);
        assertEquals(Arrays.asList("movie.3gp"), AppTestSupport.listedNames(list));

        // An empty query brings back all three rows.
        AppTestSupport.searchAndWaitForRows(videos, "", 3);
    }

    @Test
    public void contextMenuSendsSharesOpensShowsPropertiesRenamesAndDeletes() throws Exception {
        createVideos();
        // Two apps take ACTION_SEND, yet the Bluetooth entry must still target only the
        // com.android.bluetooth package.
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND, "*/*");
        AppTestSupport.installApp("com.example.mail", Intent.ACTION_SEND, "video/*");
        AppTestSupport.setting("delete_confirmation", true);
        VideosActivity videos = open(false);
        ListView list = AppTestSupport.waitForList(videos);
        ShadowActivity shadow = shadowOf(videos);

        // Row 1 is clip.mp4 in the name-sorted list bt.avi, clip.mp4, movie.3gp.
        AppTestSupport.longPressAndChoose(list, 1, "Send Via Bluetooth");
        Intent bluetooth = shadow.getNextStartedActivity();
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertTrue(bluetooth.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/clip.mp4"));

        AppTestSupport.longPressAndChoose(list, 1, "Share");
        // Share starts a chooser, so the real send intent is the one wrapped in EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/clip.mp4"));

        AppTestSupport.longPressAndChoose(list, 1, "Open With...");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString().endsWith("/clip.mp4"));

        AppTestSupport.longPressAndChoose(list, 1, "Properties");
        String properties = AppTestSupport.dialogMessage();
        assertTrue(properties, properties.contains("Name: clip.mp4"));

        AppTestSupport.longPressAndChoose(list, 1, "Rename");
        // Renaming keeps the file in its folder, DCIM/Camera.
        AppTestSupport.typeInDialogAndConfirm("beach.mp4");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).contains("beach.mp4"));
        assertTrue(new File(storage, "DCIM/Camera/beach.mp4").exists());

        // Row 0 is still bt.avi, so the renamed beach.mp4 kept its row instead of being re-sorted
        // ahead of it.
        AppTestSupport.longPressAndChoose(list, 0, "Delete");
        // With delete_confirmation on, nothing is deleted until the dialog's positive button is
        // clicked.
        assertTrue(new File(card, "bluetooth/bt.avi").exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(new File(card, "bluetooth/bt.avi").exists());
        // The card file is gone from disk and from the list, leaving beach.mp4 and movie.3gp.
        assertEquals(Arrays.asList("beach.mp4", "movie.3gp"), AppTestSupport.listedNames(list));
    }

    @Test
    public void optionsSelectSendFilterSortAndDeleteSelected() throws Exception {
        createVideos();
        VideosActivity videos = open(false);
        ListView list = AppTestSupport.waitForList(videos);
        ShadowActivity shadow = shadowOf(videos);

        shadow.clickMenuItem(R.id.action_delete);
        // Delete with nothing selected only raises a toast and touches no file.
        assertEquals("No Videos Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "Download/movie.3gp").exists());

        shadow.clickMenuItem(R.id.downloaded);
        // The downloaded filter keeps bt.avi from the bluetooth folder and movie.3gp from
        // Download; the camera filter keeps only clip.mp4 from DCIM.
        assertEquals(Arrays.asList("bt.avi", "movie.3gp"), AppTestSupport.listedNames(list));
        shadow.clickMenuItem(R.id.camera);
        assertEquals(Arrays.asList("clip.mp4"), AppTestSupport.listedNames(list));
        shadow.clickMenuItem(R.id.all);
        assertEquals(3, list.getAdapter().getCount());

        shadow.clickMenuItem(R.id.action_sort_videos);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        sort.getListView().performItemClick(null, 1, 1);
        sort.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Sort option 1 with the negative button orders by size, largest first: bt.avi 300,
        // movie.3gp 200, clip.mp4 100 bytes.
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(Arrays.asList("bt.avi", "movie.3gp", "clip.mp4")));
        // The chosen option is also saved on the application as the sort mode.
        assertEquals(1, ((BtFileTransferApp) videos.getApplication()).getSortMode());

        // The first select click selects every row; the next click clears the selection, as
        // checked below.
        shadow.clickMenuItem(R.id.action_select);
        shadow.clickMenuItem(R.id.action_send_bluetooth);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Picking the dialog's second entry sends all three selected videos in one
        // ACTION_SEND_MULTIPLE.
        assertEquals(3, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadow.clickMenuItem(R.id.action_select);
        assertEquals(0, fragment(videos).getFileAdapter().getSelectedItems().size());
        shadow.clickMenuItem(R.id.action_select);
        // delete_confirmation is not set in this test, so the reselected files are removed without
        // a dialog.
        shadow.clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(storage, "DCIM/Camera/clip.mp4").exists());
        assertFalse(new File(card, "bluetooth/bt.avi").exists());
    }

    @Test
    public void tappingAVideoStartsThePlayerOrSaysNoneIsInstalled() throws Exception {
        createVideos();
        VideosActivity videos = open(false);
        ListView list = AppTestSupport.waitForList(videos);

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(videos).getNextStartedActivity());
        assertEquals("No Video player installed on this device!", ShadowToast.getTextOfLatestToast());
        // As on a phone, starting an intent that no app takes throws.
        shadowOf(videos.getApplication()).checkActivities(true);
        ShadowToast.reset();
        // Even when starting the intent throws, Open With ends in the same toast and the test sees
        // no exception.
        AppTestSupport.longPressAndChoose(list, 1, "Open With...");
        assertEquals("No Video player installed on this device!", ShadowToast.getTextOfLatestToast());

        AppTestSupport.installApp("com.example.player", Intent.ACTION_VIEW, "video/*");
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/clip.mp4"));
    }

    @Test
    public void videoFilesAndTheCameraAndDownloadedRules() throws Exception {
        File dir = new File("/sdcard/Movies");
        for (String name : new String[]{"a.mp4", "a.mov", "a.flv", "a.avi", "a.3gp", "a.mpeg", "a.mpg", "a.vob"}) {
            assertTrue(name, FileTypeFilter.VIDEO_FILTER.accept(dir, name));
        }
        // Matching is case-sensitive and needs the dot, so a.MP4 and a bare mp4 are refused, as is
        // the unlisted mkv.
        for (String name : new String[]{"a.MP4", "a.mkv", "a.jpg", "mp4"}) {
            assertFalse(name, FileTypeFilter.VIDEO_FILTER.accept(dir, name));
        }

        List<FileItem> items = new ArrayList<>();
        for (String path : new String[]{"/s/DCIM/a.mp4", "/s/dcim/b.mp4", "/s/Download/c.mp4",
                "/s/download/d.mp4", "/s/bluetooth/e.mp4", "/s/DOWNLOAD/f.mp4", "/s/DCIM/Download/g.mp4"}) {
            items.add(new FileItem(new File(path), false));
        }
        // Built but not set up; the activity only serves as the adapter's context.
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).get();
        VideoListAdapter adapter = new VideoListAdapter(activity, null, items, -1);
        adapter.showDownloadsOnly();
        // Both Download and download count, as does a Download folder below DCIM, and bluetooth
        // counts too; DOWNLOAD does not.
        assertEquals(Arrays.asList("c.mp4", "d.mp4", "e.mp4", "g.mp4"), AppTestSupport.itemNames(adapter));
        // Each filter starts again from every video.
        adapter.showCameraOnly();
        // Camera needs DCIM with exactly that case, so b.mp4 under dcim is out, while g.mp4 under
        // DCIM/Download is kept.
        assertEquals(Arrays.asList("a.mp4", "g.mp4"), AppTestSupport.itemNames(adapter));
    }
}
