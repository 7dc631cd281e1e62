package com.baidu.security.net;

import android.accounts.NetworkErrorException;

import com.baidu.security.util.LogUtil;
import com.baidu.security.util.FileTools;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLException;

public class HttpClient {

    /**
     * Both engines read proxy, user agent and device id when this HttpClient is constructed, so
     * create the client after the application context is available.
     */
    private ConnConfig httpsEngine = new ConnConfig(ConnConfig.Protocol.HTTPS);
    private ConnConfig httpEngine = new ConnConfig(ConnConfig.Protocol.HTTP);

    public HttpClient() {
    }

    public void setConnectTimeout(int connectTimeout) {
        httpsEngine.setConnectTimeout(connectTimeout);
        httpEngine.setConnectTimeout(connectTimeout);
    }

    public void setReadTimeout(int readTimeout) {
        httpsEngine.setReadTimeout(readTimeout);
        httpEngine.setReadTimeout(readTimeout);
    }

    /**
     * 请求返回结果字符串
     * 
     * @throws NullPointerException
     */
    public String get(String url) throws IOException, InterruptedException, NetworkErrorException,
            NullPointerException {
        String result = null;
        // A null url throws NullPointerException here, before either engine is used.
        if (url.startsWith("https://")) {
            try {
                if (httpsEngine != null) {
                    result = httpsEngine.get(url);
                }
            } catch (SSLException sslE) {
                FileTools.logError(sslE);
                LogUtil.logNotice("HttpManager", " requestForGet by https SSLHandshakeException");

                throw sslE;
            }
        } else {
            result = httpEngine.get(url);
        }

        return result;
    }

    public boolean uploadFile(String url, String sFile) throws IOException, NetworkErrorException,
            NullPointerException, InterruptedException {
        boolean result = false;
        // Upload results follow ConnConfig.uploadFile: a non-200 response gives false rather than
        // an exception.
        if (url.startsWith("https://")) {
            try {
                if (httpsEngine != null) {
                    result = httpsEngine.uploadFile(url, sFile);
                }
            } catch (SSLException sslE) {
                FileTools.logError(sslE);
                LogUtil.logNotice("HttpManager", " postUploadFile by https SSLHandshakeException");

                throw sslE;
            }
        } else {
            result = httpEngine.uploadFile(url, sFile);
        }

        return result;
    }

    /**
     * 请求返回结果字符串
     * 
     * @throws java.io.IOException
     * @throws InterruptedException
     * @throws NetworkErrorException
     * @throws NullPointerException
     */
    public String post(String url, byte[] postData) throws IOException, InterruptedException, NetworkErrorException,
            NullPointerException {
        String result = null;
        if (url.startsWith("https://")) {
            try {
                if (httpsEngine != null) {
                    // A null postData makes the engine send a POST with no body.
                    result = httpsEngine.postBytes(url, postData);
                }
            } catch (SSLException sslE) {
                FileTools.logError(sslE);
                LogUtil.logNotice("HttpManager", " requestForPost by https SSLHandshakeException");

                throw sslE;
            }
        } else {
            result = httpEngine.postBytes(url, postData);
        }

        return result;
    }

    /**
     * 下载文件，返回是否成功
     * 
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public boolean downloadFile(String urlStr, String postXml, File destFile, DownloadListener listener)
            throws NetworkErrorException, IOException, NullPointerException, InterruptedException {
        boolean result = false;

        // onStart fires before any argument checks, so an empty URL or a null destFile still
        // produces onStart followed by onFailure.
        if (listener != null) {
            listener.onStart();
        }

        if (urlStr.startsWith("https://")) {
            try {
                if (httpsEngine != null) {
                    result = httpsEngine.downloadFile(urlStr, postXml, destFile, listener);
                }
            } catch (SSLException sslE) {
                LogUtil.logNotice("HttpManager", " ============downloadFile by https SSLException================ e : "
                        + sslE.getMessage());
                FileTools.logError(sslE);
                LogUtil.logNotice("HttpManager", " downloadFile by Exception, " + sslE.toString());

                throw sslE;
            }
        } else {
            result = httpEngine.downloadFile(urlStr, postXml, destFile, listener);
        }

        // Reached only when no exception was thrown; an exception leaves the listener with onStart
        // and no closing callback.
        if (result) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }

        return result;
    }

    /**
     * 查询下载文件大小
     * 
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public long queryDownloadFileSize(String urlStr, String postXml) throws IOException, NetworkErrorException,
            NullPointerException, InterruptedException {
        long result = 0;

        // The result is the response's Content-Length, -1 when the server sends none, or 0 for an
        // empty URL.
        if (urlStr.startsWith("https://")) {
            try {
                if (httpsEngine != null) {
                    result = httpsEngine.queryDownloadFileSize(urlStr, postXml);
                }
            } catch (SSLException sslE) {
                LogUtil.logNotice("HttpManager",
                        " ==queryDownloadFileSize by https SSLException== e : " + sslE.getMessage());
                FileTools.logError(sslE);
                LogUtil.logNotice("HttpManager", " queryDownloadFileSize by Exception, " + sslE.toString());

                throw sslE;
            }
        } else {
            result = httpEngine.queryDownloadFileSize(urlStr, postXml);
        }

        return result;
    }

    public void cancel() {
        // Each engine's cancel() sets its own flag, so the engine with no request running makes
        // its next request throw InterruptedException.
        httpsEngine.cancel();
        httpEngine.cancel();
    }

}
