/*
 * Callbacks for a file download's percentage progress, its saved file on success, or its failure.
 */
package com.tencent.zebra.util.net;

import java.io.File;

public interface DownloadListener extends ErrorListener{
    //进度跟踪
    public void onProgress(int cur);
    //下载成功
    public void onDownloadSucceed(File downloadedFile);
    //下载失败
    public void onDownloadFailed(Exception e);
}
