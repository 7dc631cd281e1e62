/*
 * Holds the settings for one download. The URL and target path are taken at creation and the rest
 * is set through setters that start from defaults. When asked, the URL is rewritten by
 * UrlHelper.formatUrl, and the path cannot change once the object is created.
 */
package com.baidu.download.task;

import com.baidu.download.util.UrlHelper;
import com.baidu.download.lib.IBuilder;
import com.baidu.download.lib.IDownListener;

public class DownloadBuilder implements IBuilder {

    private final String filePath;
    private String url;
    /**
     * Defaults are three tries, a 10000 connect timeout, a 20000 read timeout, a progress interval
     * of 300, a speed limit of 0 and a file size of 0, each kept until its setter replaces it.
     */
    private int tryTimes = 3;
    private int connTimeout = 10000;
    private int readTimeout = 20000;
    private int progressTime = 300;
    private int limitSpeed = 0;
    /**
     * Stays null unless setListener is called.
     */
    private IDownListener listener;
    private int fileSize = 0;

    /**
     * With useFormat false the URL is stored exactly as given.
     */
    private DownloadBuilder(
            String url, boolean useFormat,  String filePath) {
        this.url = url;
        if (useFormat) {
            this.url = UrlHelper.formatUrl(url);
        }
        this.filePath = filePath;
    }

    /**
     * Returned as the IBuilder interface, so callers configure it through that interface and pass
     * it to TaskManager.submit.
     */
    public static IBuilder create(
            String url, boolean useFormat,  String filePath) {
        return new DownloadBuilder(url, useFormat, filePath);
    }

    @Override
    public int getConnTimeout() {
        return connTimeout;
    }

    @Override
    public IDownListener getDownListener() {
        return listener;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getFileSize() {
        return fileSize;
    }

    @Override
    public int getLimitSpeed() {
        return limitSpeed;
    }

    @Override
    public int getProgressTime() {
        return progressTime;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getTryTimes() {
        return tryTimes;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setConnTimeout(int timeout) {
        connTimeout = timeout;
    }

    @Override
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void setLimitSpeed(int limit) {
        limitSpeed = limit;
    }

    @Override
    public void setListener(IDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgressTime(int time) {
        progressTime = time;
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    @Override
    public void setTryTimes(int times) {
        tryTimes = times;
    }
}
