/*
 * Drives the main screen's options menu and landscape shortcut list through Robolectric shadows
 * and inspects the intents each action queues. Each test builds its own MainActivity, so clicks
 * and started intents don't carry over between tests. The first test registers a fake browser so
 * that the store links have somewhere to go, and the third runs without one to show they are then
 * dropped. The feedback test changes the shadowed build values between two clicks and reads both
 * queued emails afterwards, oldest first.
 */
package tordador.filetransfer.become;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import tordador.filetransfer.become.photo.PhotosActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Common prefix of the store links; the rate link appends "details?id=" plus the package name,
     * the more-apps link "developer?id=".
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    /**
     * Builds and sets up a fresh main screen and returns its shadow, which records menu clicks and
     * started activities.
     */
    private ShadowActivity startMain() {
        return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void feedbackShareRateAndMoreAppsStartTheirIntents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The next lines install a package with one activity that accepts default-category VIEW
        // intents on https URLs, so the rate and more-apps intents resolve to something.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        pm.installPackage(browser);
        ComponentName page = new ComponentName("com.example.browser", "com.example.browser.Page");
        pm.addActivityIfNotPresent(page);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(page, web);
        ShadowActivity shadow = shadowOf(main);

        shadow.clickMenuItem(R.id.action_feedback);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback is wrapped in a chooser; the email itself travels in the chooser's
        // EXTRA_INTENT, and its mailto address is the scheme-specific part.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the assertion message so a failure prints what was actually built;
        // Robolectric reports its device as "Robolectric".
        assertTrue(body, body.contains("\nDevice: Robolectric")
                && body.contains("\nAndroid version: " + Build.VERSION.RELEASE)
                && body.contains("\nApp version: 1.0"));

        shadow.clickMenuItem(R.id.action_share_app);
        Intent share = shadow.getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "details?id=" + main.getPackageName()));

        shadow.clickMenuItem(R.id.action_rate);
        assertEquals(STORE + "details?id=" + main.getPackageName(), shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_more_apps);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith(STORE + "developer?id="));
    }

    @Test
    public void feedbackNamesTheMakerOnceAndCapitalised() {
        // The model "acme X1" already starts with the maker and "X1" doesn't, yet both feedback
        // bodies must read "Acme X1": the maker is capitalised and never written twice.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        ShadowActivity main = startMain();
        main.clickMenuItem(R.id.action_feedback);
        ShadowBuild.setModel("X1");
        main.clickMenuItem(R.id.action_feedback);
        // The two feedback clicks queued two choosers; getNextStartedActivity takes them off in
        // the order they were started.
        for (int i = 0; i < 2; i++) {
            Intent email = main.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("\nDevice: Acme X1\n"));
        }
    }

    @Test
    public void withoutABrowserRateAndMoreAppsStartNothing() {
        // No browser is registered here, so the rate and more-apps clicks must leave the
        // started-activity queue empty instead of failing.
        ShadowActivity main = startMain();
        main.clickMenuItem(R.id.action_rate);
        main.clickMenuItem(R.id.action_more_apps);
        assertNull(main.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShortcutListAsksForStorageThenOpensTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals("Photos", ((ShortcutObject) list.getAdapter().getItem(1)).getTitle());

        // With no storage set up yet, tapping Photos at position 1 asks for read and write storage
        // access under request code 100, and the shadow records the system permission screen as
        // started.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        // Setting up the phone storage is what lets the second identical tap go straight to
        // PhotosActivity, with at least one storage path passed along.
        AppTestSupport.phoneStorage();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringArrayListExtra("STORAGE_PATHS").size() > 0);
    }
}
