/*
 * Stand-in for the Facebook Android SDK 3.x Response: handed to a stand-in Request's callback once
 * the request has been answered.
 */
package com.facebook;

public class Response {

    Response() {
    }
}
