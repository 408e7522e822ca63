/*
 * Stand-in for the Facebook Android SDK 3.x Response: handed to a stand-in Request's callback once
 * the request has been answered, with an error when the stand-in server refused it.
 */
package com.facebook;

/**
 * Keeps only the error, whereas the SDK's Response also carries the graph object.
 */
public class Response {

    private final FacebookRequestError error;

    Response() {
        this(null);
    }

    Response(FacebookRequestError error) {
        this.error = error;
    }

    /** The server's error, or null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }
}
