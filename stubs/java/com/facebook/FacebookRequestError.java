/*
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError: what a stand-in Response holds
 * when the stand-in server refused the request.
 */
package com.facebook;

/**
 * Empty here, while the SDK's class carries the error code and message.
 */
public final class FacebookRequestError {

    FacebookRequestError() {
    }
}
