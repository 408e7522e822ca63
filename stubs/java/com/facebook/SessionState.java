/*
 * Stand-in for the Facebook Android SDK 3.x SessionState: the states a stand-in Session passes
 * through.
 */
package com.facebook;

/**
 * Lacks the SDK's CREATED_TOKEN_LOADED and OPENING states and its isOpened and isClosed methods.
 */
public enum SessionState {
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
