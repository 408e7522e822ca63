/*
 * Checks that InstagramHelper.isInstalled follows whether the Instagram package is known to the
 * package manager, first with it absent and then after registering it.
 */
package com.tencent.ibg.camera.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstagramHelperTest {

    @Test
    public void isInstalledFollowsTheInstagramPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(InstagramHelper.isInstalled(activity));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        // The shadow package manager only lists packages installed this way; applicationInfo is
        // filled in with the same package name as the PackageInfo.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        assertTrue(InstagramHelper.isInstalled(activity));
    }
}
