/*
 * Reports whether the Instagram app package is installed by asking the PackageManager for its
 * application info.
 */
package com.tencent.ibg.camera.share;

import android.app.Activity;
import android.content.pm.PackageManager;

public class InstagramHelper {
	
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android"; //$NON-NLS-1$

	public static boolean isInstalled(Activity activity) {
		try {
			activity.getPackageManager().getApplicationInfo(INSTAGRAM_PACKAGE,
					0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
