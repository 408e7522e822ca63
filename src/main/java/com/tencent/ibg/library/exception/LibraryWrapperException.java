/*
 * Subclass of LibraryException with the same message-and-cause constructor, used to wrap other
 * failures.
 */
package com.tencent.ibg.library.exception;

/**
 * 对于出错请用这个exception包一层<br>
 * 
 */
public class LibraryWrapperException extends LibraryException {

    public LibraryWrapperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
