/*
 * A checked exception carrying only a message, for a non-200 reply.
 */
package com.tencent.zebra.util.error;

/**
 * A request got a reply other than 200 OK.
 */
public class HttpStatusException extends Exception {

    public HttpStatusException(String message) {
        super(message);
    }
}
