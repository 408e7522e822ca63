/*
 * Downloads a URL over HTTP GET into a named file under a directory, reporting through a
 * DownloadListener. run checks its inputs, prepares the directory and an empty target file, then
 * streams the response body to disk in 8 KB chunks. When progress is enabled, the declared content
 * length is first checked against free storage, and each chunk adds to a running byte count that
 * becomes a percentage. Failures before or during transfer go to the listener. Once the try block
 * is entered, the streams and the client's connection manager are closed on every exit.
 */
package com.tencent.zebra.util.net;

import android.text.TextUtils;

import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.error.FileExistsException;
import com.tencent.zebra.util.error.HttpStatusException;
import com.tencent.zebra.util.error.StorageFullException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadTask extends BaseTask {
    private DownloadListener listener;
    private String url;
    private String saveDir;
    private String fileName;
    private boolean showProgress;
    /**
     * Declared body size in bytes, read only when showProgress is true; it can be -1 when the
     * server sends no length.
     */
    private long totalLength;
    private long downloadedLength;
    public FileDownloadTask(String url, String saveDir, String fileName, DownloadListener l, boolean showProgress){
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener = l;
        this.showProgress = showProgress;
    }

    @Override
    public void run() {
        // A missing URL, directory or file name, or a URL not starting with "http", ends the task
        // silently with no listener callback; "https" URLs also pass this test.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName) || !url.startsWith("http")){
            return;
        }
        FileOutputStream saveFileFos = null;
        File dir = new File(saveDir);
        if(!dir.exists()){
            dir.mkdirs();
        }else if(dir.isFile() && listener != null){
            listener.onDownloadFailed(new FileExistsException("Destination folder has same file exists, path = "+dir.getAbsolutePath()));
            return;
        }
        File saveFile = new File(saveDir + File.separator + fileName);
        HttpClient httpClient = null;
        InputStream content = null;
        try {
            // Any previous file is replaced by a new empty one before the request, so a non-200
            // response leaves an empty file at this path.
            if(saveFile.exists()){
                saveFile.delete();
            }
            saveFile.createNewFile();
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // 300 * 1000 ms gives five-minute connect and read timeouts; the socket buffer is 2
            // KB.
            int connectionTimeoutMillis = 300 * 1000;
            int socketTimeOutMillis = 300 * 1000;
            int socketBufferSize = 2 * 1024;
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeOutMillis);
            HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
            HttpGet httpGet = new HttpGet(url);
            // Sends the device model in a custom "dm" header.
            httpGet.setHeader("dm", android.os.Build.MODEL);
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine line = response.getStatusLine();
            int httpStatuCode = line.getStatusCode();
            HttpEntity entity = response.getEntity();
            // Only a 200 status with a body is written to disk; any other status reports
            // HttpStatusException carrying the code.
            if(entity != null && httpStatuCode == HttpStatus.SC_OK) {
                if(showProgress){
                    // The storage check runs only on this path, so downloads without progress are
                    // never size-checked.
                    totalLength = entity.getContentLength();
                    //检查sdcard Available Size是否可以装载下
                    if(!StorageUtil.isSdCardStorageEnough(totalLength)){
                        if(listener != null){
                            listener.onDownloadFailed(new StorageFullException("sdcard full when try to download file = " + url + ", filesize = " + totalLength));
                        }
                        // Returning here still runs the finally block, which shuts down the
                        // client.
                        return;
                    }
                }
                content = entity.getContent();
                int count;
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                saveFileFos = new FileOutputStream(saveFile);
                // read returns -1 at end of stream; each chunk of up to 8192 bytes is written
                // before the next read.
                while((count = content.read(buffer)) != -1){
                    saveFileFos.write(buffer, 0, count);
                    if(showProgress){
                        downloadedLength += count;
                        // Without a content length (-1, e.g. chunked) only the final 100 is reported.
                        if(listener != null && totalLength > 0){
                            // The multiplication happens in long before dividing, which keeps
                            // large files from overflowing int; e.g. 3000 of 12000 bytes gives
                            // 3000*100/12000 = 25.
                            listener.onProgress((int)(downloadedLength * 100 / totalLength));
                        }
                    }
                }
                saveFileFos.flush();
                if(listener != null){
                    //这里直接对外返回100，只是表示downloadedLength == totalLength，实际上下载的文件可能没有这么完美的
                    listener.onProgress(100);
                    listener.onDownloadSucceed(saveFile);
                }
            }else{
                content = null;
                if(listener != null){
                    listener.onDownloadFailed(new HttpStatusException("http status got exception. code = "+httpStatuCode));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // Every exception in the try, including I/O errors while writing the file, is reported
            // as a response failure with code -1 rather than through onDownloadFailed.
            if(listener != null){
                listener.onGetResponseFailed(e, -1);
            }
        }finally {
            // Close errors go to onCloseReaderFailed in addition to any success or failure
            // callback already sent.
            try{
                if(saveFileFos != null){
                    saveFileFos.close();
                }
                if(content != null){
                    content.close();
                }
            }catch (IOException e){
                e.printStackTrace();
                if(listener != null){
                    listener.onCloseReaderFailed(e);
                }
            }
            if(httpClient != null){
                // A new client is built on each run, so its connection manager is shut down here
                // to release its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
