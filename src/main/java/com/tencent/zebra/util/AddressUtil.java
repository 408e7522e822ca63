/*
 * The system property is read once, at class load; setting it afterwards does not change
 * JCE_COMMON_URL.
 */
package com.tencent.zebra.util;

/**
 * Server addresses. The JCE server is a setting: it points at this machine unless the system
 * property {@code zebra.jce.url} names another.
 */
public class AddressUtil {
    public static final String JCE_COMMON_URL = System.getProperty("zebra.jce.url", "http://127.0.0.1:8080");
}
