/*
 * Runs the activity the way its Unity host would: builds it, grants the comma-separated names from
 * the "granted" system property, and prints what checkPermissions returns. On failure it opens
 * settings, prints the page's action and data, and then returns from that page with
 * RESULT_CANCELED, which prints the callback message.
 */
package com.galmevan.eggpermission;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: does the Unity host's part, granting the permissions that -Dgranted names. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        EggPermissionActivity activity = Robolectric.buildActivity(EggPermissionActivity.class).setup().get();
        // With no property set, "" splits into one empty name, which matches no requested
        // permission, so nothing is granted.
        EggPermissionActivityTest.grant(activity, System.getProperty("granted", "").split(","));
        boolean result = activity.checkPermissions();
        System.out.println("checkPermissions: " + result);
        if (!result) {
            activity.ShowSettings(() -> System.out.println("onCloseDialog: back from settings"));
            Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
            System.out.println("Settings page: " + page.getAction() + " " + page.getData());
            shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        }
    }
}
