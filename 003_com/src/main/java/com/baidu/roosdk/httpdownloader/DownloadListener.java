package com.baidu.roosdk.httpdownloader;

/**
 * Told how a {@link FileDownloader} download goes.
 */
public interface DownloadListener {

    void onDownloadStart();

    /**
     * A whole percentage, sent each time it rises.
     */
    void onDownloadProgress(int progress);

    /**
     * The file is complete at filepath.
     */
    void onDownloadFinished(String filepath);

    void onDownloadError();
}
