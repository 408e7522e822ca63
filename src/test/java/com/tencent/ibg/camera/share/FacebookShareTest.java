/*
 * Drives the FacebookShare singleton through sign-in, username lookup, the publish permission, a
 * photo upload and logout, and checks the order of listener callbacks at each step. The Session
 * and Request classes hold static state that decides whether sign-in succeeds and that records
 * each uploaded photo. Work that completes asynchronously lands on the main looper, so each step
 * idles the looper before asserting. Because the share object is a process-wide instance, setUp
 * resets that static state before every test.
 */
package com.tencent.ibg.camera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    /**
     * Tags of the listener callbacks in the order they arrived; tests compare whole lists, so both
     * order and count matter.
     */
    private final List<String> events = new ArrayList<String>();
    private final FacebookShareListener listener = new FacebookShareListener() {
        public void onFacebookRequestPublicPermission() { events.add("permission"); }
        public void onFacebookRequestUsername() { events.add("username"); }
        public void onFacebookAuthorizeSucceed() { events.add("authorized"); }
        public void onFacebookAuthorizeFail() { events.add("authorizeFail"); }
        public void onFacebookShareDoing() { events.add("doing"); }
        public void onFacebookShareSucceed() { events.add("shared"); }
        public void onFacebookShareFail() { events.add("shareFail"); }
    };
    private FacebookShare share;
    private Activity activity;

    @Before
    public void setUp() {
        // Session and Request are static, so state from an earlier test would otherwise carry over
        // into this one.
        Session.setActiveSession(null);
        Request.photos.clear();
        share = FacebookShare.getInstance();
        // The singleton outlives the test instance, so each test registers its own fresh listener
        // here.
        share.addHandler(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted by asynchronous work have
     * fired before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void authorizesPublishesSharesAndLogsOut() {
        // A non-null signed-in user makes the next authorize succeed and supplies the name that is
        // then saved.
        Session.signedInUser = "Ann Lee";
        assertFalse(share.ensureSession(activity));
        assertFalse(share.hasPublishPermission());

        share.authorize(activity);
        idle();
        // Authorizing fetches the username on its own, so "username" follows "authorized" without
        // a separate call.
        assertEquals(Arrays.asList("authorized", "username"), events);
        assertEquals("Ann Lee", FacebookShare.getSavedUsername());
        assertTrue(share.ensureSession(activity));
        // Signing in alone does not grant the publish permission; that needs
        // requestPublishPermission.
        assertFalse(share.hasPublishPermission());

        events.clear();
        share.requestPublishPermission(activity);
        idle();
        assertTrue(events.contains("permission"));
        assertTrue(share.hasPublishPermission());

        events.clear();
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        share.sharePhoto(activity, "At the lake", photo);
        // "doing" is reported synchronously inside sharePhoto, while "shared" only comes once the
        // looper runs the finished request.
        assertEquals(Arrays.asList("doing"), events);
        idle();
        assertEquals(Arrays.asList("doing", "shared"), events);
        // Each successful upload is recorded as a Bundle holding the caption under "message" and
        // the bitmap under "picture".
        Bundle posted = Request.photos.get(0);
        assertEquals("At the lake", posted.getString("message"));
        assertSame(photo, posted.getParcelable("picture"));

        share.logout();
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(share.ensureSession(activity));
        assertFalse(share.hasPublishPermission());

        // Signed out, Facebook refuses the upload and listeners hear of the failure.
        events.clear();
        share.sharePhoto(activity, "Later", photo);
        idle();
        assertEquals(Arrays.asList("doing", "shareFail"), events);
        // The count stays at 1 because the refused upload is never recorded.
        assertEquals(1, Request.photos.size());
    }

    @Test
    public void failedSignInReportsFailureAndSavesNoName() {
        // Logging out first clears any session left by the other test before sign-in is made to
        // fail.
        assertFalse(share.hasPublishPermission());
        share.logout();
        // A null user makes the next authorize fail.
        Session.signedInUser = null;
        share.authorize(activity);
        idle();
        // Asking for the username after a failed sign-in adds no event, which is why only
        // "authorizeFail" is expected.
        share.requestUsername();
        idle();
        assertEquals(Arrays.asList("authorizeFail"), events);
        // With no saved name the getter returns an empty string rather than null.
        assertEquals("", FacebookShare.getSavedUsername());
        assertFalse(share.ensureSession(activity));
    }
}
