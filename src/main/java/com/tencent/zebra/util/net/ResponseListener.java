/*
 * Receives a request's successful body, as text or bytes, with its status code.
 */
package com.tencent.zebra.util.net;

public interface ResponseListener extends ErrorListener {
    //获取一个公共的String类型的返回结果
    public void onGetResponseSucceed(String rsp, int code);
    //获取一个公共的byte[]类型的返回结果
    public void onGetResponseSucceed(byte[] rsp, int code);
}
