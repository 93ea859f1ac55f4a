/*
 * Checks that the permissions screen, opened for one package, lists one row per permission group
 * that the app's requested permissions fall in, each with the group's description, and that its OK
 * button finishes the activity. The package, permissions and groups are registered on
 * Robolectric's shadow package manager before the activity is built, because the activity reads
 * them during setup.
 */
package tordador.filetransfer.become.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import tordador.filetransfer.become.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * Shadow of the test application's package manager; whatever is added here is what the
     * activity's package manager returns while the test runs.
     */
    private final ShadowPackageManager packageManager =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /**
     * Registers a permission under the given group, but registers the group only when a
     * description is passed; a null description either leaves an earlier registration of that
     * group as it was or leaves the group unknown.
     */
    private void permission(String name, String group, String groupDescription) {
        if (groupDescription != null) {
            PermissionGroupInfo groupInfo = new PermissionGroupInfo();
            groupInfo.name = group;
            groupInfo.nonLocalizedDescription = groupDescription;
            packageManager.addPermissionGroupInfo(groupInfo);
        }
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.group = group;
        packageManager.addPermissionInfo(info);
    }

    @Test
    public void listsThePermissionGroupsWithDescriptionsAndOkCloses() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.zeta";
        // Two permissions of one group give one row, shown by its name when the app has no label
        // for it; an unknown permission and one without a group give none.
        app.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "com.zeta.UNKNOWN", "com.zeta.NO_GROUP", "com.zeta.CUSTOM"};
        packageManager.installPackage(app);
        permission("android.permission.CAMERA", "android.permission-group.CAMERA", "take pictures");
        permission("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS", "your contacts");
        // Null keeps the CONTACTS group as READ_CONTACTS registered it, with its description,
        // instead of registering it a second time.
        permission("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS", null);
        permission("com.zeta.NO_GROUP", null, null);
        // A group the app declares without a description gives a row with none.
        PermissionGroupInfo custom = new PermissionGroupInfo();
        custom.name = "com.zeta.GROUP";
        packageManager.addPermissionGroupInfo(custom);
        permission("com.zeta.CUSTOM", "com.zeta.GROUP", null);

        // The package name travels in the "packageName" extra, and setup() runs create, start and
        // resume, so the list is filled before the test reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("packageName", "com.zeta");
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();

        ListView list = activity.getListView();
        // Rows are gathered as group label to description, so the comparison does not depend on
        // their order on screen.
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.permission_group)).getText().toString(),
                    ((TextView) row.findViewById(R.id.permission_group_desc)).getText().toString());
        }
        // Three rows are expected: CAMERA, the CONTACTS group once for both of its permissions,
        // and the custom group with an empty description.
        assertEquals(Map.of("CAMERA", "take pictures",
                "android.permission-group.CONTACTS", "your contacts", "com.zeta.GROUP", ""), rows);

        activity.findViewById(R.id.okbutton).performClick();
        assertTrue(activity.isFinishing());
    }
}
