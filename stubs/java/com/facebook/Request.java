/*
 * Stand-in for the Facebook Android SDK 3.x Request and for the Graph API server behind it. "me"
 * answers the open session's signed-in user; a POST of a picture to "me/photos" from an open
 * session is accepted and kept, with its message, in photos; anything else sent with executeAsync
 * is answered with an error. Callbacks arrive later, on the main thread.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    /** The photos the stand-in server accepted: each holds its "message" and "picture". */
    public static final List<Bundle> photos = new ArrayList<Bundle>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = new Bundle(parameters);
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Answers the session's user, or null when the session is not open. */
    public static void executeMeRequestAsync(final Session session,
            final GraphUserCallback callback) {
        Session.post(() -> {
            final String name = session.getUser();
            GraphUser user = name == null ? null : () -> name;
            callback.onCompleted(user, new Response());
        });
    }

    /**
     * Returns nothing here, unlike the SDK's executeAsync, which returns a RequestAsyncTask.
     */
    public void executeAsync() {
        Session.post(() -> {
            if (session != null && session.isOpened() && httpMethod == HttpMethod.POST
                    && "me/photos".equals(graphPath) && parameters.get("picture") != null) {
                photos.add(parameters);
                callback.onCompleted(new Response());
            } else {
                callback.onCompleted(new Response(new FacebookRequestError()));
            }
        });
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
