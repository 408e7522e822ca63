/*
 * A checked exception carrying only a message, for a save folder path held by a file.
 */
package com.tencent.zebra.util.error;

/**
 * The download's save folder path is taken by a plain file.
 */
public class FileExistsException extends Exception {

    public FileExistsException(String message) {
        super(message);
    }
}
