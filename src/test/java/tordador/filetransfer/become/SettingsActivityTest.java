/*
 * Checks that the "match_case" preference changes how search matches names. Two files differing
 * only in case and suffix are made, the settings screen is opened from the main menu, and the
 * preference's row is tapped. A search for "Report" is then started directly and must return just
 * the file whose case matches.
 */
package tordador.filetransfer.become;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * PreferenceActivity, findPreference and CheckBoxPreference are deprecated framework APIs,
     * hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void matchCaseTickedInSettingsMakesTheSearchCaseSensitive() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        new File(storage, "Report.txt").createNewFile();
        new File(storage, "report-2.txt").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

        CheckBoxPreference matchCase = (CheckBoxPreference) settings.findPreference("match_case");
        ListView prefs = settings.getListView();
        ListAdapter rows = prefs.getAdapter();
        // Preference rows are found by identity: the adapter item equal to the match_case
        // preference is the row clicked, and the tap toggles its checkbox as a user's would.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == matchCase) {
                prefs.performItemClick(rows.getView(i, null, prefs), i, i);
            }
        }

        // "Report" matches both "Report.txt" and "report-2.txt" when case is ignored; with match
        // case on, only "Report.txt" remains, so the count must be 1.
        Intent query = new Intent(main, SearchActivity.class).putExtra("queryString", "Report")
                .putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(List.of(storage.getPath())));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
        ListView list = AppTestSupport.waitForList(search);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Report.txt", ((FileItem) list.getAdapter().getItem(0)).getName());
    }
}
