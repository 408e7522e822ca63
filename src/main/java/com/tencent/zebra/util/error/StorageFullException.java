/*
 * A checked exception carrying only a message, for too little free storage for a download.
 */
package com.tencent.zebra.util.error;

/**
 * External storage has too little free space for a download.
 */
public class StorageFullException extends Exception {

    public StorageFullException(String message) {
        super(message);
    }
}
