/*
 * Checks MusicActivity's list of audio files collected from the storage folders it is given, along
 * with search, context items, options items, tapping a song, and the audio and downloaded filters.
 * setUp writes song.mp3 under Music, tune.mp3 under Download, and notes.txt, which no list may
 * show. Activities open from shortcut intents built by AppTestSupport, and the fragment in
 * music_container supplies the adapter whose selection the tests read.
 */
package tordador.filetransfer.become.music;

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
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.BaseFileFragment;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;

@RunWith(RobolectricTestRunner.class)
public class MusicScreenTest {

    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.phoneStorage();
        AppTestSupport.writeFile(storage, "Music/song.mp3", 30);
        AppTestSupport.writeFile(storage, "Download/tune.mp3", 10);
        AppTestSupport.writeFile(storage, "notes.txt", 5);
    }

    private MusicActivity open(Intent intent) {
        return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
    }

    private BaseFileFragment fragment(MusicActivity activity) {
        return (BaseFileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.music_container);
    }

    @Test
    public void listsSongsOfAllStoragesHiddenOnlyWithShowHiddenElseEmptyText() throws Exception {
        // card is a sibling folder of storage, passed in as an extra storage. Songs from both
        // folders appear together, sorted by name.
        File card = new File(storage.getParentFile(), "card");
        AppTestSupport.writeFile(card, "album/card.m4a", 1);
        // The hidden .secret.mp3 stays out of the list until show_hidden is set.
        AppTestSupport.writeFile(storage, ".secret.mp3", 1);
        Intent intent = AppTestSupport.shortcutIntent("Music", card);
        ListView list = AppTestSupport.waitForList(open(intent));
        assertEquals(List.of("card.m4a", "song.mp3", "tune.mp3"), AppTestSupport.listedNames(list));

        AppTestSupport.setting("show_hidden", true);
        // This shortcut names no extra storage, so card.m4a is missing from the second list.
        list = AppTestSupport.waitForList(open(AppTestSupport.shortcutIntent("Music")));
        assertEquals(List.of(".secret.mp3", "song.mp3", "tune.mp3"), AppTestSupport.listedNames(list));

        File podcasts = new File(storage, "Podcasts");
        assertTrue(podcasts.mkdirs());
        // With STORAGE_PATHS replaced by an empty Podcasts folder, no songs are found. The list
        // then shows its empty view with the No Music Found text, and visibility 0 is
        // View.VISIBLE.
        intent.putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(List.of(podcasts.getPath())));
        MusicActivity empty = open(intent);
        AppTestSupport.waitUntil(() -> fragment(empty).getFileAdapter() != null);
        TextView emptyView = (TextView) ((ListView) empty.findViewById(android.R.id.list)).getEmptyView();
        assertEquals("No Music Found", emptyView.getText().toString());
        assertEquals(0, emptyView.getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() {
        MusicActivity activity = open(AppTestSupport.shortcutIntent("Music"));
        ListView list = AppTestSupport.waitForList(activity);
        // TUN matches tune.mp3 only, so matching ignores case. An empty query brings back both
        // songs.
        AppTestSupport.searchAndWaitForRows(activity, "TUN", 1);
        assertEquals(List.of("tune.mp3"), AppTestSupport.listedNames(list));
        AppTestSupport.searchAndWaitForRows(activity, "", 2);
    }

    @Test
    public void contextMenuSendsSharesPlaysShowsRenamesAndDeletesAfterConfirming() {
        AppTestSupport.setting("delete_confirmation", true);
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND);
        MusicActivity activity = open(AppTestSupport.shortcutIntent("Music"));
        ListView list = AppTestSupport.waitForList(activity);
        BaseFileFragment fragment = fragment(activity);
        Uri songUri = FileShareUtils.getShareUri(activity, new File(storage, "Music/song.mp3"));

        // Context item ids used here are 1 send by Bluetooth, 2 share, 5 play, 6 details, 4 rename
        // and 3 delete. The second argument is the row: 0 is song.mp3 and 1 is tune.mp3.
        fragment.onContextItemSelected(AppTestSupport.contextItem(1, 0));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(songUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        fragment.onContextItemSelected(AppTestSupport.contextItem(2, 0));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", shared.getType());
        assertEquals(songUri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        fragment.onContextItemSelected(AppTestSupport.contextItem(5, 0));
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(songUri, played.getData());

        fragment.onContextItemSelected(AppTestSupport.contextItem(6, 0));
        assertTrue(AppTestSupport.dialogMessage().startsWith("Name: song.mp3"));

        // Rename keeps the file in Music. Afterwards the rows are ballad.mp3 and tune.mp3, so row
        // 1 in the delete below is still tune.mp3.
        fragment.onContextItemSelected(AppTestSupport.contextItem(4, 0));
        AppTestSupport.typeInDialogAndConfirm("ballad.mp3");
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).contains("ballad.mp3"));
        assertTrue(new File(storage, "Music/ballad.mp3").exists());

        fragment.onContextItemSelected(AppTestSupport.contextItem(3, 1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // With delete_confirmation on, delete asks first, and only the positive button removes the
        // file.
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(new File(storage, "Download/tune.mp3").exists());
    }

    @Test
    public void optionsSelectSendFilterSortAndDelete() {
        AppTestSupport.installApp("com.android.bluetooth", Intent.ACTION_SEND_MULTIPLE);
        MusicActivity activity = open(AppTestSupport.shortcutIntent("Music"));
        ListView list = AppTestSupport.waitForList(activity);

        // Delete with nothing selected only raises a toast.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());

        // The downloaded filter keeps only tune.mp3 from Download, and All brings back both songs.
        shadowOf(activity).clickMenuItem(R.id.downloaded);
        assertEquals(List.of("tune.mp3"), AppTestSupport.listedNames(list));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(List.of("song.mp3", "tune.mp3"), AppTestSupport.listedNames(list));

        shadowOf(activity).clickMenuItem(R.id.action_sort_music);
        // Sort option 1 with the positive button must put tune.mp3 before song.mp3, the reverse of
        // name order.
        AppTestSupport.chooseInSortDialog(1, AlertDialog.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> AppTestSupport.listedNames(list).equals(List.of("tune.mp3", "song.mp3")));

        // Select toggles all rows. Bluetooth option 0 sends both songs in one SEND_MULTIPLE
        // intent, and a second Select clears the selection.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(2, fragment(activity).getFileAdapter().getSelectedItems().size());
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(0, fragment(activity).getFileAdapter().getSelectedItems().size());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // Selecting all again and deleting empties both the list and the disk.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(storage, "Music/song.mp3").exists());
    }

    @Test
    public void tappingASongStartsAPlayerOrSaysNoneIsInstalled() {
        MusicActivity activity = open(AppTestSupport.shortcutIntent("Music"));
        ListView list = AppTestSupport.waitForList(activity);
        // Row 1 is tune.mp3 in name order.
        list.performItemClick(null, 1, 1);
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("audio/*", played.getType());
        assertEquals(FileShareUtils.getShareUri(activity, new File(storage, "Download/tune.mp3")), played.getData());

        // checkActivities(true) makes starting an intent that no activity handles fail. The screen
        // reports that as a toast instead of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        assertEquals("No Music player installed on this device!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFilterKeepsTheListedExtensionsAndDownloadedKeepsDownloadAndBluetoothFolders() {
        // Extension matching depends on case. Lowercase and all-capital MP3 pass; mixed-case Mp3,
        // capital WAV, flac, a bare mp3 with no dot, and mp4 fail.
        for (String name : new String[]{"a.mp3", "a.MP3", "a.wav", "a.ogg", "a.wma", "a.ra", "a.m4a"}) {
            assertTrue(name, FileTypeFilter.AUDIO_FILTER.accept(storage, name));
        }
        for (String name : new String[]{"a.Mp3", "a.WAV", "a.flac", "mp3", "a.mp4"}) {
            assertFalse(name, FileTypeFilter.AUDIO_FILTER.accept(storage, name));
        }

        List<FileItem> songs = new ArrayList<>();
        for (String path : new String[]{"/s/download/a.mp3", "/s/Download/b.mp3", "/s/bluetooth/c.mp3",
                "/s/Bluetooth/d.mp3", "/s/Music/e.mp3"}) {
            songs.add(new FileItem(new File(path), false));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicAdapter adapter = new MusicAdapter(activity, null, songs, -1);
        // Expected kept: paths under download, Download and lowercase bluetooth. Expected dropped:
        // Bluetooth with a capital B, and Music.
        adapter.filterDownloads();
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), AppTestSupport.itemNames(adapter));
    }
}
