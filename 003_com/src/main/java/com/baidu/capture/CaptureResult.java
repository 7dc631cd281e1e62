/*
 * Carries the outcome of one capture; it is Serializable so it can travel as an Intent extra to
 * the result service.
 */
package com.baidu.capture;

import java.io.Serializable;

/**
 * 存储capture的结果
 */

public class CaptureResult implements Serializable {
    /**
     * 是否成功
     */
    public boolean isSuccess;



    /**
     * 生成的capture文件路径
     */
    public String rawCaptureFilePath;

    /**
     * 耗时
     */
    public long costTime;

    public long sessionId;

    /**
     * Throwable中存放着详细的错误信息
     */
    public Throwable e;

    public int type;

    /**
     * The text includes the error message only when e is set, and leaves out sessionId and type.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nPatchResult: \n");
        sb.append("isSuccess:" + isSuccess + "\n");
        sb.append("rawPatchFilePath:" + rawCaptureFilePath + "\n");
        sb.append("costTime:" + costTime + "\n");
        if (e != null) {
            sb.append("Throwable:" + e.getMessage() + "\n");
        }
        return sb.toString();
    }
}
