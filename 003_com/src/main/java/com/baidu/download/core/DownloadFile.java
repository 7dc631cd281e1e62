package com.baidu.download.core;

import java.nio.channels.FileChannel;

/**
 * 描述文件属性和操作的接口
 * 
 */
public interface DownloadFile {

    /**
     * 在文件的某个位置开始写入一段文件
     * 
     * @param index
     *            第几段
     * @param position
     *            写入输出文件的位置
     * @param size
     *            文件长度
     * @param channel
     *            源文件
     */
    void writeChunk(int index, int position, int size, FileChannel channel);

    /**
     * 设置路径
     * 
     * @param path
     */
    void setPath(String path);

    /** 关闭文件句柄 */
    void close();
}
