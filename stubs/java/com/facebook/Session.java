/*
 * Stand-in for the Facebook Android SDK 3.x Session and for Facebook's sign-in service. Opening a
 * session signs in the account named by signedInUser (set by the run or a test; null: sign-in
 * fails). Each state change reaches the session's callbacks later, on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    /** The Facebook account that signs in; null when nobody does. */
    public static String signedInUser;

    private static Session activeSession;

    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String user;

    /**
     * The context is ignored here; the SDK's Session uses it to find the application ID and its
     * token cache.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Makes a new session the active one and signs it in for reading. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // allowLoginUI is ignored and sign-in finishes without any UI, whereas the SDK's
        // openActiveSession may show a login activity.
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        session.user = signedInUser;
        if (session.user == null) {
            session.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in failed"));
        } else {
            session.permissions.add("public_profile");
            session.setState(SessionState.OPENED, null);
        }
        return session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Grants the requested publish permissions to this open session. */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException(
                    "Session: new permissions need a session that is open.");
        }
        // The permissions are granted at once with no login activity; the SDK instead starts one
        // from the request's activity and updates the session only after its result.
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public final void closeAndClearTokenInformation() {
        permissions.clear();
        user = null;
        setState(SessionState.CLOSED, null);
    }

    /** The signed-in account, or null when the session is not open. */
    String getUser() {
        return isOpened() ? user : null;
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            post(() -> callback.call(this, newState, exception));
        }
    }

    /** Runs the answer later, on the main thread. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
