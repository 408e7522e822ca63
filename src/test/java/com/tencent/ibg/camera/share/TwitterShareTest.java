/*
 * Runs the TwitterShare singleton against a local TwitterServer through a restored login, logout,
 * failed and successful OAuth authorizations in a WebView dialog, status posts with an image, and
 * an offline authorize. The helpers find the dialog's WebView, read the server's redirect without
 * following it, and hand the target URL to the WebView client as if the page had navigated there.
 * AsyncTask work runs inline and main-looper callbacks run on idle(), so every event has arrived
 * by the time it is asserted. Everything sits in one method because init can set the consumer key
 * only once per class loader.
 */
package com.tencent.ibg.camera.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ibg.camera.R;
import com.twitter.TwitterServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    /**
     * The server redirects the authorize page here; the client's WebView client reacts to URLs
     * with this prefix.
     */
    private static final String CALLBACK = "http://www.callback.com";

    private final List<String> events = new ArrayList<String>();
    private final TwitterShareListener listener = new TwitterShareListener() {
        public void onTwitterAuthorizeSucceed() { events.add("authorized"); }
        public void onTwitterAuthorizeFail() { events.add("authorizeFail"); }
        public void onTwitterShareDoing() { events.add("doing"); }
        public void onTwitterShareSucceed() { events.add("shared"); }
        public void onTwitterShareFail() { events.add("shareFail"); }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first WebView under a view. The loop condition rechecks
     * instanceof on every pass, so a leaf view skips the loop and yields null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the authorize page redirects the WebView to. */
    private static String redirect(String url) throws Exception {
        // Redirect following is turned off so the 302 can be asserted and its Location header read
        // instead of fetched.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** Opens the authorization dialog and follows its page to the callback. */
    private static void authorize(TwitterShare share, Activity activity) throws Exception {
        // Shows the dialog, then feeds the page's redirect to the WebView client, standing in for
        // a browser following it to the callback.
        share.showAuthDialog(activity);
        idle();
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                redirect(shadowOf(web).getLastLoadedUrl()));
        idle();
    }

    /**
     * One method, because twitter4j's singleton takes the consumer key once per class loader and
     * init sets it.
     */
    @Test
    public void restoresAuthorizesSharesAndLogsOut() throws Exception {
        // Makes AsyncTask background work run inline on the calling thread, so only the main
        // looper has to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server answers the OAuth and upload calls for the screen name "ann_lee"; the finally
        // block stops it even if an assertion fails.
        TwitterServer server = TwitterServer.start(CALLBACK, "ann_lee");
        try {
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            // Preferences seeded as a previous login would have left them; init restores the
            // authorized state from these keys without contacting the server.
            prefs.edit().putString("twitter_token", "old").putString("twitter_token_secret", "s")
                    .putString("twitter_screen_name", "ann_old").commit();
            TwitterShare share = TwitterShare.getInstance();
            share.addHandler(listener);
            share.init(app);
            assertTrue(share.isAuthorized());
            assertEquals("ann_old", share.getScreenName());

            // The server does not know the restored token, so the post fails.
            File image = new File(app.getCacheDir(), "photo.jpg");
            byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
            // These bytes are written as the image and later compared byte for byte with what the
            // server received.
            Files.write(image.toPath(), jpeg);
            share.shareStatus("first", image.getPath());
            idle();
            assertEquals(Arrays.asList("doing", "shareFail"), events);

            share.logout();
            assertFalse(share.isAuthorized());
            assertNull(share.getScreenName());
            // Logout clears the saved token from preferences as well as the in-memory state.
            assertFalse(prefs.contains("twitter_token"));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            share.showAuthDialog(activity);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = webView(dialog.getWindow().getDecorView());
            String authorizeUrl = shadowOf(web).getLastLoadedUrl();
            // The dialog loads the local server's authorize page carrying a request token.
            assertTrue(authorizeUrl.startsWith("http://127.0.0.1:39417/oauth/authorize?oauth_token="));

            // An error in the callback, and a wrong verifier, fail the authorization.
            events.clear();
            // Appending "x" spoils the token, so the server redirects to the callback with an
            // error parameter instead of a verifier.
            String denied = redirect(authorizeUrl + "x");
            assertEquals(CALLBACK + "?error=unknown_token", denied);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, denied);
            // A callback carrying an error closes the dialog straight away, before any further
            // request.
            assertFalse(dialog.isShowing());
            String callback = redirect(authorizeUrl);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    callback.replaceFirst("oauth_verifier=.*", "oauth_verifier=wrong"));
            idle();
            // The error redirect and the rejected verifier each report a separate failure.
            assertEquals(Arrays.asList("authorizeFail", "authorizeFail"), events);
            assertFalse(share.isAuthorized());

            // Reopened, the dialog fetches a fresh request token; its verifier brings the token.
            events.clear();
            authorize(share, activity);
            assertEquals(Arrays.asList("authorized"), events);
            assertTrue(share.isAuthorized());
            assertEquals("ann_lee", share.getScreenName());
            assertEquals("ann_lee", prefs.getString("twitter_screen_name", null));
            // The access token issued by the server is what gets saved, replacing the old one.
            assertTrue(prefs.getString("twitter_token", "").startsWith("access-"));

            events.clear();
            share.shareStatus("At the lake", image.getPath());
            idle();
            assertEquals(Arrays.asList("doing", "shared"), events);
            assertEquals("At the lake", server.posts.get(0).status);
            assertArrayEquals(jpeg, server.posts.get(0).media);

            events.clear();
            // A path to a missing file makes the post fail before anything reaches the server, so
            // the post count stays at 1.
            share.shareStatus("gone", new File(app.getCacheDir(), "none.jpg").getPath());
            idle();
            assertEquals(Arrays.asList("doing", "shareFail"), events);
            assertEquals(1, server.posts.size());

            // Authorizing again without logging out works; once signed out, nothing is posted.
            events.clear();
            // A second authorization on an already authorized instance still reports success.
            authorize(share, activity);
            share.logout();
            share.shareStatus("signed out", image.getPath());
            idle();
            // After logout the post fails on the client side; the server still holds only the one
            // earlier post.
            assertEquals(Arrays.asList("authorized", "doing", "shareFail"), events);
            assertEquals(1, server.posts.size());

            // Signed out and offline, the dialog closes with the network error.
            server.stop();
            share.showAuthDialog(activity);
            idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
