/*
 * Static entry point for downloads: create builds a request through DownloadBuilder, start hands
 * that builder to TaskManager and returns its string result, and pause forwards a URL or id to
 * TaskManager.
 */
package com.baidu.download.lib;

import com.baidu.download.common.Logger;
import com.baidu.download.task.DownloadBuilder;
import com.baidu.download.task.TaskManager;

/**
 * 文件下载器
 * 
 */
public final class FileDownloader {
    /**
     * Private so the class is used only through its static methods.
     */
    private FileDownloader() {
    }

    /**
     * 添加下载
     */
    public static IBuilder create(String url, boolean notify, String filePath) {
        Logger.debug("download flavor:common");
        return DownloadBuilder.create(url, notify, filePath);
    }

    /** 开始下载 */
    public static String start(IBuilder builder) {
        return TaskManager.submit(builder);
    }

    /**
     * 暂停一个任务。
     * 
     * @param urlOrId
     */
    public static boolean pause(String urlOrId) {
        return TaskManager.pause(urlOrId);
    }
}
