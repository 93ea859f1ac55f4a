/*
 * Drives the main screen's search from end to end under Robolectric. It writes files into the
 * phone storage and opens the search dialog from the menu. It first confirms that an empty query
 * only raises a toast, then types a query and launches the recorded intent as a SearchActivity.
 * The test waits for the result list because it fills only after setup, then checks the second
 * row's size, date and icon views.
 */
package tordador.filetransfer.become.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.MainActivity;
import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void mainMenuSearchListsMatchingFilesOfAllStorages() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        AppTestSupport.writeFile(storage, "Trip/Beach/trip-photo.png", 10);
        AppTestSupport.writeFile(storage, "TRIP.txt", 3000);
        AppTestSupport.writeFile(storage, "notes.txt", 5);
        // The expected result leaves out this dot file even though its name contains the query;
        // notes.txt does not match at all.
        AppTestSupport.writeFile(storage, ".trip-hidden.txt", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Enter a search string", ShadowToast.getTextOfLatestToast());
        // An empty query must start no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_search);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.search_query)).setText("trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started intents, so the search screen is built here from the
        // captured one.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        ListView list = AppTestSupport.waitForList(search);
        // Matching ignores case and reaches into subfolders: "trip" finds TRIP.txt at the root and
        // trip-photo.png two folders down.
        assertEquals(List.of("trip-photo.png", "TRIP.txt"), AppTestSupport.listedNames(list));
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is TRIP.txt of 3000 bytes; 3000 / 1024 is 2.93, and the expected text is 2 KB, so
        // the fraction is dropped rather than rounded.
        assertEquals("2 KB", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.file_lastmodified)).getText().length() > 0);
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getBitmap());
    }
}
