/*
 * Performs one HTTP request and hands the result to a ResponseListener. The constructor chosen
 * decides the mode: a raw byte body is sent as a POST and the response is read back as bytes; a
 * parameter list is sent as a UTF-8 form POST; a null list yields a GET. In both of the last two
 * modes the response is returned as text decoded with the inherited charset. Only a 200 response
 * with a body counts as success; other statuses and caught exceptions go to onGetResponseFailed
 * with the last known status code. The finally block closes readers and streams and shuts down the
 * client's connections.
 */
package com.tencent.zebra.util.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import com.tencent.zebra.util.error.HttpStatusException;
import com.tencent.zebra.util.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestTask extends BaseTask{
    private static final String TAG = HttpRequestTask.class.getSimpleName();
    private String url;
    private byte[] body;
    private ResponseListener listener;
    private List<NameValuePair> params;
    /**
     * Set only by the constructors: true selects the byte-body POST and byte response, false the
     * form-or-GET path with a text response.
     */
    private boolean useBytes;
    /**
     * A null params list makes run issue a GET instead of a form POST.
     */
    public HttpRequestTask(String url, List<NameValuePair> params, ResponseListener listener){
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.useBytes = false;
    }

    /**
     * body becomes the exact POST entity, and its length is logged before sending.
     */
    public HttpRequestTask(String url, ResponseListener listener, byte[] body) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.useBytes = true;
    }
    @Override
    public void run() {
        HttpClient httpClient = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // Stays -1 when an exception is thrown before a status line is read, e.g. on a connect
        // timeout, so listeners receive -1 in that case.
        int responseCode = -1;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // 300 * 1000 ms sets five-minute connect and read timeouts; the socket buffer is 2 KB.
            int connectionTimeoutMillis = 300 * 1000;
            int socketTimeOutMillis = 300 * 1000;
            int socketBufferSize = 2 * 1024;
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeOutMillis);
            HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
            HttpUriRequest request;
            if(useBytes){//如果是bytes数组，则直接走post方式
                Logger.log(TAG, "run with req is bytes, reqData length = " + body.length + ", url = " + url);
                request = new HttpPost(url);
                ((HttpPost)request).setEntity(new ByteArrayEntity(body));
            }else if(params != null){
                Logger.log(TAG, "run with req is normal with post req, url = " + url);
                // Parameters are encoded as a UTF-8 form body; e.g. the pair (q, "a b") becomes
                // q=a+b.
                request = new HttpPost(url);
                ((HttpPost)request).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            }else{
                request = new HttpGet(url);
            }
            // Every request carries the device model in a custom "dm" header.
            request.setHeader("dm", android.os.Build.MODEL);
            HttpResponse response = httpClient.execute(request);
            StatusLine line = response.getStatusLine();
            responseCode = line.getStatusCode();
            HttpEntity entity = response.getEntity();
            // A 200 status with a body is the only success; anything else, including other 2xx
            // codes, reports HttpStatusException with the received code.
            if(entity != null && responseCode == HttpStatus.SC_OK){
                if(!useBytes) {////请求的content类型是普通字符类型，则按字符串返回
                    StringBuilder sb = new StringBuilder();
                    isr = new InputStreamReader(entity.getContent(), charset);
                    // readLine drops line terminators and each line gets "\n" appended, so
                    // "a\r\nb" becomes "a\nb\n" and non-empty text always ends with a newline.
                    br = new BufferedReader(isr, 8192);
                    String bodyLine;
                    while((bodyLine = br.readLine())!= null){
                        sb.append(bodyLine + "\n");
                    }
                    String rsp = sb.toString();
                    if(listener != null){
                        listener.onGetResponseSucceed(rsp, responseCode);
                    }
                }else{//否则按bytes[]返回
                    inputStream = entity.getContent();
                    // Response bytes are copied in 1 KB reads into a growing buffer, so the whole
                    // body is held in memory before the callback.
                    byte[] b = new byte[1024];
                    int readed;
                    baos = new ByteArrayOutputStream();
                    while((readed = inputStream.read(b)) != -1) {
                        baos.write(b, 0, readed);
                    }
                    baos.flush();
                    byte[] rsp = baos.toByteArray();
                    if(listener != null){
                        listener.onGetResponseSucceed(rsp, responseCode);
                    }
                }
            }else{
                if(listener != null){
                    listener.onGetResponseFailed(new HttpStatusException("http status got exception"), responseCode);
                }
            }

        }catch (UnsupportedEncodingException e){
            // UnsupportedEncodingException, ClientProtocolException and SocketTimeoutException are
            // all IOException subclasses, so their handlers must come before the IOException one
            // for the code to compile.
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }catch (ClientProtocolException e){
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }catch (java.net.SocketTimeoutException e){
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }catch (IOException e){
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }catch (NumberFormatException e){
            // All handlers behave the same way, passing the exception and the code reached so far
            // to onGetResponseFailed.
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }catch (IllegalArgumentException | IllegalStateException e){// url that can't be parsed, or has no host
            if(listener != null){
                listener.onGetResponseFailed(e, responseCode);
            }
        }finally {
            // Closing br also closes the underlying isr, so the second close has no further
            // effect; closing a ByteArrayOutputStream likewise does nothing.
            try{
                if(br != null){
                    br.close();
                }
                if(isr != null){
                    isr.close();
                }
                if(baos != null){
                    baos.close();
                }
                if(inputStream != null){
                    inputStream.close();
                }
            }catch (IOException e){
                if(listener != null){
                    listener.onCloseReaderFailed(e);
                }
            }
            if(httpClient != null){
                // The client is created per run, so its connection manager is shut down here.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
