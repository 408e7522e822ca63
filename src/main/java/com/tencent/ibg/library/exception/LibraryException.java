/*
 * Checked exception built from a message and a cause.
 */
package com.tencent.ibg.library.exception;

public class LibraryException extends Exception {

    public LibraryException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
