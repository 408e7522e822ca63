/*
 * Shared base for runnable network tasks, holding the charset used to decode text responses.
 */
package com.tencent.zebra.util.net;

public abstract class BaseTask implements Runnable{
    protected String charset = "UTF-8";
}
