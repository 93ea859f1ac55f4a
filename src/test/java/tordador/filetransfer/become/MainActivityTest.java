/*
 * Seeds the fake phone storage with one folder and one file, then starts the main screen and
 * checks that its shortcut grid shows seven titles in a fixed order. It then taps the first
 * shortcut, "Files", and checks that a file browser is started. Finally it builds that browser
 * from the very intent the tap produced and checks that it lists the two seeded entries.
 */
package tordador.filetransfer.become;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tordador.filetransfer.become.filebrowser.FileBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsShortcutsAndFilesOpensTheBrowser() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        assertTrue(new File(storage, "Holiday").mkdirs());
        assertTrue(new File(storage, "notes.txt").createNewFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = (GridView) main.findViewById(R.id.shortcut_grid_fragment);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ShortcutObject) grid.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("Files", "Photos", "Videos", "Music", "Documents", "Zip Files", "Apps"), titles);

        // Position 0 is "Files", the first title asserted above; the click is recorded by the
        // shadow instead of actually switching screens.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), started.getComponent().getClassName());

        // Building the browser from the captured intent gives it exactly the extras the main
        // screen put in, so the listing proves the shortcut pointed it at the seeded storage.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, started).setup().get();
        ListView list = AppTestSupport.waitForList(browser);
        assertEquals(List.of("Holiday", "notes.txt"), AppTestSupport.listedNames(list));
    }
}
