/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser: the user a stand-in "me" Request answers.
 */
package com.facebook.model;

/**
 * Only getName here; the SDK's GraphUser extends GraphObject and has further getters.
 */
public interface GraphUser {

    String getName();
}
