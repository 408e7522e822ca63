/*
 * Stand-in for the Facebook Android SDK 3.x HttpMethod: the method of a stand-in Request.
 */
package com.facebook;

/**
 * Only POST here; the SDK's HttpMethod also has GET and DELETE.
 */
public enum HttpMethod {
    POST
}
