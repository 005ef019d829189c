/*
 * Robolectric tests that build a fresh EggPermissionActivity for each test and check three things:
 * what it logs under the "Unity" tag, which Settings page ShowSettings opens with request code 1,
 * and how results from that page reach the callback. The grant helper sets the granted flag in the
 * shadow package manager's mutable PackageInfo, so checkPermissions sees the permissions as if the
 * user had granted them. The logged helper then searches the captured log lines.
 */
package com.galmevan.eggpermission;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EggPermissionActivityTest {
    static final String PACKAGE = "com.galmevan.ucraft_rel_google";
    /**
     * Permission name built from the package,
     * "com.galmevan.ucraft_rel_google.permission.C2D_MESSAGE".
     */
    static final String C2D = PACKAGE + ".permission.C2D_MESSAGE";

    /**
     * JUnit makes a new test-class instance per test, so each test gets its own activity; setup()
     * drives it through create, start and resume, which is why the onCreate log line already
     * exists.
     */
    final EggPermissionActivity activity = Robolectric.buildActivity(EggPermissionActivity.class).setup().get();

    /** Grants the given requested permissions, as the user would on the device. */
    static void grant(Activity activity, String... permissions) {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        // requestedPermissions and requestedPermissionsFlags are parallel arrays; names the app
        // does not request are skipped silently, and OR keeps any flags already set.
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (Arrays.asList(permissions).contains(info.requestedPermissions[i])) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
    }

    static boolean logged(String msg) {
        // Only an exact, whole-message match counts.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void launchesAsTheAppsLauncherActivity() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        assertEquals(EggPermissionActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(logged("onCreate called!"));
    }

    @Test
    public void checkPermissionsFailsUntilAllFourCriticalAreGranted() {
        // Three of the four critical permissions are granted, so only READ_PHONE_STATE is missing
        // and the check must fail.
        grant(activity, "android.permission.GET_ACCOUNTS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        assertFalse(activity.checkPermissions());
        assertTrue(logged("Critical Permission : android.permission.READ_PHONE_STATE"));
        assertTrue(logged("Permission : android.permission.GET_ACCOUNTS"));

        // Grants accumulate on the same PackageInfo, so this completes all four.
        grant(activity, "android.permission.READ_PHONE_STATE");
        assertTrue(activity.checkPermissions());
        // C2D stays ungranted, yet the check passes, so it is logged as denied without being
        // critical.
        assertTrue(logged("Denied Permission : " + C2D));
    }

    @Test
    public void showSettingsOpensTheAppInfoPageOrElseManageApplications() {
        activity.ShowSettings(() -> { });
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + PACKAGE, started.intent.getDataString());
        assertEquals(1, started.requestCode);

        // With activity checking on, starting an intent that resolves nowhere fails; only the
        // manage-applications intent is registered, so the activity must fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_MANAGE_APPLICATIONS_SETTINGS), new ResolveInfo());
        activity.ShowSettings(() -> { });
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ACTION_MANAGE_APPLICATIONS_SETTINGS, started.intent.getAction());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void comingBackFromSettingsCallsOnlyTheLatestCallback() {
        int[] closed = new int[2];
        // A result that arrives before any ShowSettings call must not throw and must call nothing.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.ShowSettings(() -> closed[0]++);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertArrayEquals(new int[] {1, 0}, closed);

        activity.ShowSettings(() -> closed[1]++);
        // RESULT_CANCELED still counts as coming back, so the second callback fires.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Request code 2 is not the settings request, so it must not fire any callback again.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new int[] {1, 1}, closed);
    }

    @Test
    public void c2dMessageConstantsNameTheDeclaredAndRequestedPermission() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(PACKAGE, android.content.pm.PackageManager.GET_PERMISSIONS);
        assertEquals(C2D, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(C2D));
        // Each generated Manifest constant must resolve to the same app-package permission name.
        for (String constant : new String[] {com.galmevan.ucraft_rel_google.Manifest.permission.C2D_MESSAGE,
                com.galmevan.ucmobileappname.Manifest.permission.C2D_MESSAGE,
                com.galmevan.gallerypicker.Manifest.permission.C2D_MESSAGE,
                com.kochava.base.Manifest.permission.C2D_MESSAGE,
                me.leolin.shortcutbadger.Manifest.permission.C2D_MESSAGE,
                universal.tools.notifications.res.Manifest.permission.C2D_MESSAGE}) {
            assertEquals(C2D, constant);
        }
    }
}
