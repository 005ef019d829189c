/*
 * Extends the Unity player activity with a check of the app's granted permissions and a way to
 * open the system settings for the app. checkPermissions reads the package's requested permissions
 * and their grant flags. It returns false only when one of four listed permissions is not granted.
 * ShowSettings stores a callback and opens a settings screen with request code 1. onActivityResult
 * calls that callback when that request returns, so it only fires if ShowSettings ran first.
 */
package com.galmevan.eggpermission;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class EggPermissionActivity extends UnityPlayerActivity {
	
    /**
     * Set by ShowSettings and read in onActivityResult; while it is null, returning from settings
     * notifies nobody.
     */
    EggPermissionSettingCallback m_callback;

	@Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
 		Log.d("Unity", "onCreate called!");
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected boolean checkPermissions() {
		
		// Starts true, so a failed package lookup or an API level of 16 or lower reports success.
		boolean bResult = true;

		PackageInfo pInfo;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException error) {
			return bResult;
		}

		// The greater-than test skips API 16 itself, so there the result always stays true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			for (int i = 0; i < pInfo.requestedPermissions.length; i++) {
				// A zero GRANTED bit means not granted. Only the four permissions below turn the
				// result false; others are just logged. Example: READ_PHONE_STATE denied gives
				// false, but CAMERA denied still gives true.
				if ((pInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
					Log.d("Unity", "Denied Permission : " + pInfo.requestedPermissions[i]);
					if (pInfo.requestedPermissions[i].compareTo("android.permission.GET_ACCOUNTS") == 0
							|| pInfo.requestedPermissions[i].compareTo("android.permission.READ_EXTERNAL_STORAGE") == 0
							|| pInfo.requestedPermissions[i].compareTo("android.permission.WRITE_EXTERNAL_STORAGE") == 0
							|| pInfo.requestedPermissions[i].compareTo("android.permission.READ_PHONE_STATE") == 0) {
						Log.d("Unity", "Critical Permission : "
								+ pInfo.requestedPermissions[i]);
						bResult = false;
					}

				} else {
					Log.d("Unity", "Permission : " + pInfo.requestedPermissions[i]);
				}
			}
		}
		return bResult;
	}

    protected void ShowSettings(EggPermissionSettingCallback callback) {
        m_callback = callback;

        try
        {
            //Open the specific App Info page:
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
            // Request code 1 is the value onActivityResult matches to fire the callback.
            startActivityForResult(intent, 1);
        }
        catch ( ActivityNotFoundException e )
        {
            // Falls back to the general apps list when no activity handles the app details screen.
            e.printStackTrace();

            //Open the generic Apps page:
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are ignored, so any return from request 1 counts as the dialog
        // closing.
        if (requestCode == 1) {
            if (m_callback != null) {
                m_callback.onCloseDialog();
            }
        }
    }
}
