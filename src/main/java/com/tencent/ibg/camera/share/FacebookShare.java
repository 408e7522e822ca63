/*
 * Wraps the Facebook SDK's active Session in one app-wide instance that reports outcomes to
 * FacebookShareListener objects through getProxy(). A caller opens the session with authorize,
 * which on success also fetches and stores the user's name. The caller may then ask for
 * publish_actions with requestPublishPermission and post a picture with sharePhoto. The state
 * shared by the methods is the SDK's active session and the facebook_username entry in the default
 * SharedPreferences.
 */
package com.tencent.ibg.camera.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.tencent.ibg.common.log.AppLog;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.ibg.library.listener.dispatch.EventDispatcher;

import java.util.Arrays;

public class FacebookShare extends EventDispatcher<FacebookShareListener> {

	public static FacebookShare instance = null;

	private FacebookShare() {

	}

	public static FacebookShare getInstance() {
		if (instance == null) {
			instance = new FacebookShare();
		}
		return instance;
	}

	/**
	 * Has a side effect beyond the check: with no active session it creates one for the activity
	 * and registers it, but never opens it, so that first call returns false.
	 */
	public boolean ensureSession(Activity activity) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}

		if (session != null && session.isOpened()) {
			return true;
		} else
			return false;
	}

	/**
	 * Does nothing, and notifies no listener, when the session is already open.
	 */
	public void authorize(Activity activity) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		if (!session.isOpened()) {
			Session.openActiveSession(activity, true,
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							// An intermediate state that carries no exception, such as a session
							// still opening, falls through both branches and dispatches nothing.
							if (session.isOpened()) {
								requestUsername();
								getProxy().onFacebookAuthorizeSucceed();;
							} else if (exception != null) {
								getProxy().onFacebookAuthorizeFail();
							}
						}
					});
		}
	}

	public void requestUsername() {
		Session session = Session.getActiveSession();
		// Without an open session it returns silently, so no listener hears of the call.
		if (session == null || !session.isOpened()) {
			return;
		}
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			public void onCompleted(GraphUser user,
					Response response) {
				if (user != null) {
					// The name is saved before the listener runs, so getSavedUsername already
					// returns it inside onFacebookRequestUsername. A null user dispatches nothing.
					saveUsername(user.getName());
					getProxy().onFacebookRequestUsername();;
				}
			}
		});
	}

	/**
	 * 分享单张图片
	 * 
	 * @param activity
	 * @param text
	 *            分享文字
	 * @param photo
	 *            分享图片
	 */
	public void sharePhoto(Activity activity, String text, Bitmap photo) {
		// Listeners hear this before the upload starts. The completion callback reports failure
		// when the response carries an error, else success.
		getProxy().onFacebookShareDoing();
		Bundle params = new Bundle(2);
		params.putParcelable("picture", photo);
		params.putString("message", text);
		// Uses whatever the active session is at call time. The picture and message keys are the
		// two entries the Bundle was sized for.
		Request request = new Request(Session.getActiveSession(),
				"me/photos", params, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							getProxy().onFacebookShareFail();
							return;
						}
						AppLog.debug("upload photo successfully");
						getProxy().onFacebookShareSucceed();;
					}
				});
		request.executeAsync();
	}

	public boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return (session != null && session.getPermissions().contains(
				"publish_actions"));
	}

	/**
	 * 开始请求，等待结果返回
	 * 
	 * @param activity
	 */
	public void requestPublishPermission(Activity activity) {
		// Needs an active session, because the callback is added to it directly. Only an opened
		// session dispatches onFacebookRequestPublicPermission, and the listener has no failure
		// event for this request.
		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
				activity, Arrays.asList("publish_actions"));
		Session session = Session.getActiveSession();
		session.addCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				// The first state change is the request's outcome; later ones are not for it.
				session.removeCallback(this);
				if (session.isOpened()){
					getProxy().onFacebookRequestPublicPermission();;
				}
			}
		});
		session.requestNewPublishPermissions(request);
	}

	public void saveUsername(String username) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ApplicationHolder.getApplication());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("facebook_username", username);
		editor.commit();
	}

	public static String getSavedUsername() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ApplicationHolder.getApplication());
		// Returns an empty string when no name has been saved, for example before the first
		// successful requestUsername.
		return prefs.getString("facebook_username", "");
	}

	public void logout() {
		Session session = Session.getActiveSession();
		// An absent or already closed session is left alone, and the stored facebook_username is
		// not removed.
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

}
