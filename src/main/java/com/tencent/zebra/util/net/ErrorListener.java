/*
 * Error callbacks for failed responses and for failures closing streams.
 */
package com.tencent.zebra.util.net;

public interface ErrorListener {
    //处理获取response是发生的错误
    public void onGetResponseFailed(Exception e, int code);
    //执行流关闭的时候发生的错误
    public void onCloseReaderFailed(Exception e);
}
