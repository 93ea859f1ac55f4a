/*
 * Tests the installed-apps screen against packages installed into Robolectric's package manager,
 * each backed by a tiny zip as its APK. Helpers read list labels while skipping the header row,
 * open a row's context menu as the shadow shows it, and build the options menu the way the action
 * bar prepares it. Tests cover the default list of downloaded apps, the "show_all_apps" setting
 * that lists launchable apps, search, sorting, bulk selection, and backups into the storage's
 * "apps_backup" folder. The app under test, "Bluetooth File Transfer", is itself installed and
 * appears in every list.
 */
package tordador.filetransfer.become.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tordador.filetransfer.become.AppTestSupport;
import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest {

    /**
     * Toast texts that must match the app's messages character for character.
     */
    private static final String BACKED_UP = "Applications Backed Up in apps_backup floder";
    private static final String NOT_COPIED = "Unable to Copy Apps to the Backup Directory(apps_backup)";
    /**
     * Store page of com.zeta; the share-link text and the "Search In Google Play" action both use
     * it.
     */
    private static final String ZETA_PAGE = "https://play.google.com/store/apps/details?id=com.zeta";

    /** Installs a package whose APK (a small zip) lies at files/app/packageName/apkName. */
    private static void install(String packageName, String label, int flags, String apkName) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app/" + packageName + "/" + apkName);
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * With a null type the filter declares no data type, so it matches intents that carry none.
     */
    private static IntentFilter filter(String action, String category, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (type != null) {
            filter.addDataType(type);
        }
        return filter;
    }

    /**
     * Gives the package a MAIN/LAUNCHER activity, which makes it launchable; the tests expect that
     * activity to be packageName + ".Main".
     */
    private static void addLauncher(String packageName) throws Exception {
        AppTestSupport.addActivity(packageName, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
    }

    /**
     * Starts at the header count because the adapter counts header rows too; each app item's
     * toString is its label.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** The titles of the context menu a long press on the row at position opens. */
    private static List<String> contextMenu(ListView list, int position) {
        // The child index is the position minus the first visible one; the shadow shows the
        // context menu as an alert dialog list, whose rows give the titles.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** The options menu as the action bar builds and prepares it. */
    private static Menu preparedMenu(Activity activity) {
        // Creating and then preparing the panel menu runs both activity callbacks, so visibility
        // or checked state set while preparing shows in the result.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static AppsListActivity start() {
        return Robolectric.buildActivity(AppsListActivity.class).setup().get();
    }

    @Test
    public void listsUserAppsByNameSearchesAndTapLaunches() throws Exception {
        AppTestSupport.phoneStorage();
        install("com.zeta", "Zeta", 0, "base.apk");
        install("com.alpha", "alpha", 0, "base.apk");
        // Sys is a system app and so is left out of the default list, which counts 3 apps: alpha,
        // the app itself and Zeta.
        install("com.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, "base.apk");
        addLauncher("com.alpha");
        AppsListActivity activity = start();

        ListView list = AppTestSupport.waitForList(activity);
        // "alpha" before "Bluetooth" before "Zeta" shows that labels are ordered without regard to
        // case.
        List<String> all = List.of("alpha", "Bluetooth File Transfer", "Zeta");
        assertEquals(all, names(list));
        TextView count = activity.findViewById(R.id.appscount);
        assertEquals("Apps Count : 3", count.getText().toString());

        SearchView search = activity.findViewById(R.id.search_view);
        // "ZE" finds "Zeta" regardless of case; the count line is hidden while a query filters the
        // list and shown again once it is cleared.
        search.setQuery("ZE", false);
        AppTestSupport.waitUntil(() -> names(list).equals(List.of("Zeta")));
        assertFalse(count.isShown());
        search.setQuery("", false);
        assertEquals(all, names(list));
        assertTrue(count.isShown());

        // Rows are offset by the header, so position 1 is alpha, whose launcher activity is
        // started.
        list.performItemClick(null, 1, 1);
        assertEquals(new ComponentName("com.alpha", "com.alpha.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void searchFiltersAfterTheScreenIsRecreated() throws Exception {
        AppTestSupport.phoneStorage();
        install("com.zeta", "Zeta", 0, "base.apk");
        ActivityController<AppsListActivity> controller = Robolectric.buildActivity(AppsListActivity.class).setup();
        AppTestSupport.waitForList(controller.get());
        // recreate rebuilds the activity as a rotation would; the new instance must still have its
        // query hint and filter the list.
        AppsListActivity rotated = controller.recreate().get();
        ListView list = AppTestSupport.waitForList(rotated);
        SearchView search = rotated.findViewById(R.id.search_view);
        assertEquals("Search Apps", String.valueOf(search.getQueryHint()));
        search.setQuery("ZE", false);
        AppTestSupport.waitUntil(() -> names(list).equals(List.of("Zeta")));
    }

    @Test
    public void contextMenuActsOnTheApp() throws Exception {
        File backup = new File(AppTestSupport.phoneStorage(), "apps_backup");
        install("com.zeta", "Zeta", 0, "base.apk");
        addLauncher("com.zeta");
        AppsListActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        // The Bluetooth sender and an https browser are registered after the screen starts but
        // before any action, so the intents below resolve.
        AppTestSupport.installSender("com.android.bluetooth");
        IntentFilter browser = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, null);
        browser.addDataScheme("https");
        AppTestSupport.addActivity("com.browser", browser);
        AdapterTarget apps = (AdapterTarget) activity.getSupportFragmentManager().findFragmentById(R.id.apps_container);
        // Position 2 is Zeta: the header is at 0 and the app itself at 1. Item ids 1 to 9 follow
        // the menu titles in the order asserted below.
        int zeta = 2;

        assertEquals(List.of("Send Via Bluetooth", "Share Play Store Link", "Share APK", "Back Up", "Launch",
                "Uninstall", "Permissions", "Move to SDcard", "Search In Google Play"), contextMenu(list, zeta));

        apps.onContextItemSelected(AppTestSupport.contextItem(1, zeta));
        Intent bluetooth = AppTestSupport.waitForStartedActivity(activity);
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        // Sending by Bluetooth goes through a copy of the APK in apps_backup named after the
        // package.
        assertTrue(bluetooth.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/apps_backup/com.zeta.apk"));

        apps.onContextItemSelected(AppTestSupport.contextItem(2, zeta));
        assertTrue(AppTestSupport.waitForStartedActivity(activity).getStringExtra(Intent.EXTRA_TEXT)
                .contains("Download Link:" + ZETA_PAGE));

        apps.onContextItemSelected(AppTestSupport.contextItem(3, zeta));
        Intent shareApk = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shareApk.getAction());
        assertEquals(1, shareApk.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Removing the copy left by the Bluetooth send means the later isFile check proves the
        // Back Up action wrote it.
        new File(backup, "com.zeta.apk").delete();
        apps.onContextItemSelected(AppTestSupport.contextItem(4, zeta));
        AppTestSupport.waitUntil(() -> BACKED_UP.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(backup, "com.zeta.apk").isFile());

        apps.onContextItemSelected(AppTestSupport.contextItem(5, zeta));
        assertEquals("com.zeta.Main", AppTestSupport.waitForStartedActivity(activity).getComponent().getClassName());

        apps.onContextItemSelected(AppTestSupport.contextItem(6, zeta));
        Intent uninstall = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.zeta"), uninstall.getData());

        apps.onContextItemSelected(AppTestSupport.contextItem(7, zeta));
        Intent permissions = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(PermissionsActivity.class.getName(), permissions.getComponent().getClassName());
        assertEquals("com.zeta", permissions.getStringExtra("packageName"));

        // "Move to SDcard" opens the system's application details page for the package.
        apps.onContextItemSelected(AppTestSupport.contextItem(8, zeta));
        Intent details = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.zeta"), details.getData());

        apps.onContextItemSelected(AppTestSupport.contextItem(9, zeta));
        assertEquals(Uri.parse(ZETA_PAGE), AppTestSupport.waitForStartedActivity(activity).getData());
    }

    @Test
    public void optionsMenuActsOnTheSelectedApps() throws Exception {
        File storage = AppTestSupport.phoneStorage();
        install("com.zeta", "Zeta", 0, "base.apk");
        install("com.beta", "Beta", 0, "base.apk");
        AppsListActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        AppTestSupport.installSender("com.android.bluetooth");
        // The filter menu is hidden unless the show_all_apps setting is on.
        assertFalse(preparedMenu(activity).findItem(R.id.action_filter).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_sort_apps);
        // Sorting gives reverse label order: Zeta, Bluetooth File Transfer, Beta.
        assertEquals(List.of("Zeta", "Bluetooth File Transfer", "Beta"), names(list));

        shadowOf(activity).clickMenuItem(R.id.action_uninstall);
        assertEquals("No Apps Selected", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_uninstall);
        Set<String> uninstalled = new HashSet<>();
        // After selecting all, uninstall starts one intent per app, the app itself included; their
        // order is not asserted, so package names are gathered in a set.
        for (int i = 0; i < 3; i++) {
            uninstalled.add(AppTestSupport.waitForStartedActivity(activity).getData().getSchemeSpecificPart());
        }
        assertEquals(Set.of("com.zeta", activity.getPackageName(), "com.beta"), uninstalled);

        // A copy that fails (a folder stands where Zeta's goes) is reported, though Beta's works.
        File blocked = new File(storage, "apps_backup/com.zeta.apk");
        // A folder standing at Zeta's target path makes that copy fail, so the failure toast
        // appears even though Beta's copy is written.
        assertTrue(blocked.mkdirs());
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        AppTestSupport.waitUntil(() -> NOT_COPIED.equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the empty folder clears the way for the next backup to succeed.
        assertTrue(new File(storage, "apps_backup/com.beta.apk").isFile() && blocked.delete());

        // Back up: each app's base.apk is saved under its package name.
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        AppTestSupport.waitUntil(() -> BACKED_UP.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(storage, "apps_backup/com.zeta.apk").isFile());
        assertTrue(new File(storage, "apps_backup/com.beta.apk").isFile());

        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        AlertDialog shareVia = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(shareVia).clickOnItem(0);
        Intent sent = AppTestSupport.waitForStartedActivity(activity);
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        Set<String> streams = new HashSet<>();
        // Each stream is a uri to a backup copy; only the file names are compared, as a set.
        for (Object stream : sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            streams.add(new File(((Uri) stream).getPath()).getName());
        }
        assertEquals(Set.of("com.zeta.apk", "com.beta.apk"), streams);

        shadowOf(activity).clickMenuItem(R.id.action_apk_files);
        Intent apkFiles = AppTestSupport.waitForStartedActivity(activity);
        assertEquals(ApkFilesActivity.class.getName(), apkFiles.getComponent().getClassName());
        // The Apk Files action passes the storage root as the first STORAGE_PATHS entry.
        assertEquals(storage, new File(apkFiles.getStringArrayListExtra("STORAGE_PATHS").get(0)));
    }

    @Test
    public void showAllAppsListsLaunchableAppsAndFiltersThem() throws Exception {
        AppTestSupport.phoneStorage();
        // With show_all_apps on, only launchable apps are listed: com.service has no launcher and
        // is left out, while the system app Sys is included.
        AppTestSupport.setting("show_all_apps", true);
        install("com.zeta", "Zeta", 0, "base.apk");
        install("com.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, "base.apk");
        install("com.service", "Service", 0, "base.apk");
        addLauncher("com.zeta");
        addLauncher("com.sys");
        AppsListActivity activity = start();
        ListView list = AppTestSupport.waitForList(activity);
        List<String> all = List.of("Bluetooth File Transfer", "Sys", "Zeta");
        assertEquals(all, names(list));

        Menu menu = preparedMenu(activity);
        assertTrue(menu.findItem(R.id.action_filter).isVisible());
        // The filter menu is shown, with "all" checked at the start; "system" keeps only system
        // apps and "downloaded" only the others.
        assertTrue(menu.findItem(R.id.all).isChecked());
        shadowOf(activity).clickMenuItem(R.id.system);
        assertEquals(List.of("Sys"), names(list));
        shadowOf(activity).clickMenuItem(R.id.downloaded);
        assertEquals(List.of("Bluetooth File Transfer", "Zeta"), names(list));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(all, names(list));

        // Uninstall is offered for user apps only.
        assertTrue(contextMenu(list, 3).contains("Uninstall"));
        assertFalse(contextMenu(list, 2).contains("Uninstall"));
    }
}
