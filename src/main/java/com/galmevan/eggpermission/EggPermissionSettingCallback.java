/*
 * Single-method callback that EggPermissionActivity invokes when its settings request returns.
 */
package com.galmevan.eggpermission;

public interface EggPermissionSettingCallback {
	public void onCloseDialog();
}
