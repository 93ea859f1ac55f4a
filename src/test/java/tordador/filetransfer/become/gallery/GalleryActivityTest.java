/*
 * Opens GalleryActivity over two items, a.jpg and b.jpg, placed in GalleryItemStore. It checks the
 * result the activity returns on Back or Up, that recreating it keeps the pages, and that Download
 * after deleting every page starts nothing. open() clears the shared store before adding the
 * items, so each test starts from exactly these two. The start position and a local or remote path
 * type are passed as extras.
 */
package tordador.filetransfer.become.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static GalleryActivity openAt(int position) {
        // Returns an already set up local gallery opened at that page.
        return open(position, "local").get();
    }

    private static ActivityController<GalleryActivity> open(int position, String pathType) {
        GalleryItemStore.getInstance().clear();
        GalleryItemStore.getInstance().addItems(new ArrayList<>(Arrays.asList(
                new GalleryItem("file:///sdcard/a.jpg", "a.jpg"), new GalleryItem("file:///sdcard/b.jpg", "b.jpg"))));
        Intent intent = new Intent().putExtra("FILE_POSITION", position).putExtra("PATH_TYPE", pathType);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    @Test
    public void backWithoutDeletingReturnsNothingAndUpAfterDeletingReturnsThePath() {
        GalleryActivity gallery = openAt(0);
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        // Back without any delete cancels and returns no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        assertNull(shadowOf(gallery).getResultIntent());

        gallery = openAt(1);
        assertEquals("b.jpg", gallery.getSupportActionBar().getTitle());
        shadowOf(gallery).clickMenuItem(R.id.gallery_item_delete);
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
        // After a delete, leaving through Up reports result code 20 and lists the deleted page's
        // URI under FILES_TO_DELETE.
        assertEquals(20, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList("file:///sdcard/b.jpg"),
                shadowOf(gallery).getResultIntent().getStringArrayListExtra("FILES_TO_DELETE"));
    }

    @Test
    public void rotationKeepsTheGalleryWithItsPages() {
        ActivityController<GalleryActivity> controller = open(1, "local");
        // recreate() destroys and rebuilds the activity as a rotation would. The pager must still
        // hold both pages, and the title must still be b.jpg, the page at position 1.
        controller.recreate();
        GalleryActivity gallery = controller.get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertNotNull(pager.getAdapter());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("b.jpg", gallery.getSupportActionBar().getTitle());
    }

    @Test
    public void downloadAfterDeletingEveryRemotePageStartsNothing() {
        GalleryActivity gallery = open(0, "remote").get();
        shadowOf(gallery).clickMenuItem(R.id.gallery_item_delete);
        // Two deletes in a remote gallery remove both pages. Download then has no page to fetch
        // and starts no activity.
        shadowOf(gallery).clickMenuItem(R.id.gallery_item_delete);
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());
        shadowOf(gallery).clickMenuItem(R.id.gallery_item_download);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
