package com.baidu.download.lib;

/**
 * The settings of one download, made by FileDownloader.create and handed to FileDownloader.start.
 */
public interface IBuilder {

    /** Connect timeout in milliseconds. */
    int getConnTimeout();

    IDownListener getDownListener();

    /** Where the file is written; it also names the download's key. */
    String getFilePath();

    /** Expected length in bytes; 0 asks the server with a HEAD request. */
    int getFileSize();

    /** Speed cap in KB/s; 0 or less means none. */
    int getLimitSpeed();

    /** Least time in milliseconds between two progress reports. */
    int getProgressTime();

    /** Read timeout in milliseconds. */
    int getReadTimeout();

    /** How many times a failed download is started again. */
    int getTryTimes();

    String getUrl();

    void setConnTimeout(int timeout);

    void setFileSize(int fileSize);

    void setLimitSpeed(int limit);

    void setListener(IDownListener listener);

    void setProgressTime(int time);

    void setReadTimeout(int timeout);

    void setTryTimes(int times);
}
