/*
 * Runs Twitter sign-in and image posting through one shared twitter4j client, and reports each
 * outcome to TwitterShareListener objects via getProxy(). init must run first: it binds the
 * default SharedPreferences, restores any saved token and sets up the client. To sign in,
 * AuthDialog gets a request token, loads its page and catches the callback redirect, then hands
 * the verifier to fetchAccessToken, which stores the access token. shareStatus posts text with an
 * image file in the background, and logout clears the token from memory, preferences and client.
 */
package com.tencent.ibg.camera.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.ibg.common.log.AppLog;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.library.listener.dispatch.EventDispatcher;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterShare extends EventDispatcher<TwitterShareListener> {

	private static TwitterShare instance = null;
	private Twitter twitter;
	/**
	 * Non-null means signed in as far as isAuthorized is concerned; only loadSavedToken and
	 * saveToken set it.
	 */
	private AccessToken accessToken;
	private SharedPreferences preferences;
	/**
	 * Authorization page URL cached between dialog openings; null means AuthDialog must request a
	 * new token.
	 */
	private String authorizeUrl;
	private String screenName;
	private Context context;
	
	private TwitterShare() {
	}
	
	public static TwitterShare getInstance() {
		if (instance == null) {
			instance = new TwitterShare();
		}
		return instance;
	}
	
	public boolean isAuthorized() {
		return accessToken != null;
	}
	
	public String getScreenName() {
		// The name saved or loaded at the last saveToken or loadSavedToken wins; the token's own
		// screen name is only a fallback.
		if (screenName != null) {
			return screenName;
		} else if (accessToken != null) {
			return accessToken.getScreenName();
		} else {
			return null;
		}
	}
	
	public void loadSavedToken() {
		// Needs init to have set preferences first. Both token and secret must be present: if
		// either is missing, accessToken keeps its old value, while screenName is overwritten
		// either way.
		String savedToken = preferences.getString("twitter_token", null);
		String savedTokenSecret = preferences.getString("twitter_token_secret", null);
		screenName = preferences.getString("twitter_screen_name", null);
		
		if(savedToken != null && savedTokenSecret != null){
			accessToken = new AccessToken(savedToken, savedTokenSecret);
		}
	}
	
	/**
	 * With no client yet it returns without notifying anyone. The verifier is exchanged using the
	 * request token the client obtained in AuthDialog, and any exception becomes a null result and
	 * so onTwitterAuthorizeFail.
	 */
	public void fetchAccessToken(String oauthVerifier) {
		if (twitter == null) {
			return;
		}
		new AsyncTask<String, Integer, AccessToken>() {
			@Override
			protected AccessToken doInBackground(String... params) {
				AccessToken result = null;
				try {
					result = twitter.getOAuthAccessToken(params[0]);
				} catch (TwitterException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(AccessToken result) {
				if (result == null) {
					getProxy().onTwitterAuthorizeFail();;
				} else {
					// Stored before listeners run, so isAuthorized() is already true inside
					// onTwitterAuthorizeSucceed.
					saveToken(result);
					getProxy().onTwitterAuthorizeSucceed();;
				}
			}
		}.execute(oauthVerifier);
	}
    
	/**
	 * Clearing authorizeUrl forces a fresh request token the next time the dialog opens. The client
	 * drops the token too, so nothing more is posted under the account.
	 */
	public void logout() {
		authorizeUrl = null;
		saveToken(null);
		if (twitter != null) {
			twitter.setOAuthAccessToken(null);
		}
	}

	/**
	 * A null token removes all three keys and clears screenName; otherwise all three keys are
	 * written together. Only this object and the preferences change, not the client.
	 */
	private void saveToken(AccessToken token) {
		accessToken = token;
		if (accessToken != null) {
			String saveToken = accessToken.getToken();
			String saveTokenSecret = accessToken.getTokenSecret();
			screenName = accessToken.getScreenName();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("twitter_token", saveToken);
			editor.putString("twitter_token_secret", saveTokenSecret);
			editor.putString("twitter_screen_name", screenName);
			editor.commit();
		} else {
			screenName = null;
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("twitter_token");
			editor.remove("twitter_token_secret");
			editor.remove("twitter_screen_name");
			editor.commit();
		}
	}

	public void init(Context context) {
		this.context = context;
		// Preferences must exist before loadSavedToken reads them, and the restored token is
		// handed to the client only after its consumer key is set.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		loadSavedToken();
		twitter = TwitterFactory.getSingleton();
		// Without a client the method stops here, and the methods that need twitter later report
		// failure or return early.
		if (twitter == null) {
			return;
		}
		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		if (accessToken != null) {
			twitter.setOAuthAccessToken(accessToken);
		}
	}

	public void showAuthDialog(Context context) {
		AuthDialog authDialog = new AuthDialog(context);
		authDialog.show();
	}

	public void shareStatus(final String status, String imagePath) {
		// Listeners hear onTwitterShareDoing on the caller's thread before the background post
		// starts.
		getProxy().onTwitterShareDoing();
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				if (params.length < 2) {
					return false;
				}
				if (twitter == null) {
					return false;
				}
				String s = params[0];
				String p = params[1];
				// An image is required: a path to a deleted file makes exists() false, so the task
				// returns false and onTwitterShareFail follows.
				File f = new File(p);
				if (!f.exists()) {
					return false;
				}
				StatusUpdate update = new StatusUpdate(s);
				update.setMedia(f);
				try {
					twitter.updateStatus(update);
				} catch (TwitterException | IllegalStateException e) {
					// IllegalStateException: no access token, i.e. signed out.
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					getProxy().onTwitterShareSucceed();;
				} else {
					getProxy().onTwitterShareFail();;
				}
			}
		}.execute(status, imagePath);
	}

	/**
	 * An inner class, so it can reach twitter, authorizeUrl and getProxy of the enclosing
	 * instance. It is a full-screen translucent dialog holding one WebView.
	 */
	class AuthDialog extends Dialog {

		private WebView webView;
		private ProgressDialog progressDialog;

		public AuthDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			progressDialog = new ProgressDialog(getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getContext().getString(R.string.com_facebook_loading));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismiss();
				}
			});
			FrameLayout layout = new FrameLayout(getContext());
			webView = new WebView(getContext());
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only the callback address is handled here; every other URL loads in this
					// same WebView, and true is returned in both cases.
					if (url.startsWith("http://www.callback.com")) {
						boolean redirectError = false;
						String oauthVerifier = null;
						String variables = null;

						int s = url.indexOf('?') + 1;
						if (url.length() > s) {
							variables = url.substring(s);
						} else {
							redirectError = true;
						}

						String[] vs = new String[0];
						if (variables != null) {
							vs = variables.split("&");
						}

						for (String v : vs) {
							if (v.startsWith("oauth_token=")) {

							} else if (v.startsWith("oauth_verifier=")) {
								int i = v.indexOf('=') + 1;
								oauthVerifier = v.substring(i);
							} else if (v.startsWith("error")) {
								// A parameter starting with error ends the scan at once and marks
								// failure, even if a verifier came before it.
								redirectError = true;
								break;
							}
						}
						// The dialog closes before the result is dispatched. The request token is
						// spent either way, so the next dialog fetches a fresh one.
						authorizeUrl = null;
						dismiss();
						if (redirectError) {
							getProxy().onTwitterAuthorizeFail();;
						} else {
							fetchAccessToken(oauthVerifier);
						}
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressDialog.show();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressDialog.dismiss();
				}
			});
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
					FrameLayout.LayoutParams.FILL_PARENT));
			layout.addView(webView);
			addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			
			// A cached URL is reloaded without a network call; otherwise a request token is
			// fetched off the main thread.
			if (authorizeUrl != null) {
				webView.loadUrl(authorizeUrl);
			} else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String authUrl = null;
						if (twitter != null) {
							try {
			        			// twitter4j will not issue a request token while the client holds
			        			// an access token, so the client's token is cleared first; the
			        			// accessToken field is left untouched.
			        			twitter.setOAuthAccessToken(null);
								RequestToken requestToken = twitter.getOAuthRequestToken();
								authUrl = requestToken.getAuthorizationURL();
			        		} catch (TwitterException e) {
			        			e.printStackTrace();
			        		}
						}
						return authUrl;
					}

					@Override
					protected void onPostExecute(String result) {
						// A missing client and a TwitterException both arrive here as null. The
						// dialog closes and a network error toast is shown, with no listener
						// event.
						if (result == null) {
							AppLog.error("AUTHORIZE_URL is null!");
							dismiss();
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.network_error), 
									Toast.LENGTH_LONG).show();
						} else {
							// Cached so reopening the dialog reuses it until the callback or logout().
							authorizeUrl = result;
							webView.loadUrl(result);
						}
					}
				}.execute();
			}

		}
	}
}
