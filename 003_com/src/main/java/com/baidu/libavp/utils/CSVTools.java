/*
 * Appends one CSV line to a fixed file at the root of external storage, joining the non-empty
 * values of up to three fields with commas and ending the line with CRLF.
 */
package com.baidu.libavp.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.file.QuietlyClose;

import java.io.File;
import java.io.FileWriter;

/**
 * csv文件操作类
 *
 */
public final class CSVTools {

    public static final String CSV_FILE = "xinghe_test_result.csv";

    private CSVTools() {
    }

    /**
     * 将参数以逗号拼接后追加写入csv文件中
     */
    public static void writerToCSVFile(String id, String standard, String message) {
        StringBuffer title = new StringBuffer();
        // Empty or null fields are skipped entirely, so no empty column is left: id "a", standard
        // "", message "b" builds "a,b,".
        if (!TextUtils.isEmpty(id)) {
            title.append(id + ",");
        }
        if (!TextUtils.isEmpty(standard)) {
            title.append(standard + ",");
        }
        if (!TextUtils.isEmpty(message)) {
            title.append(message + ",");
        }
        // Trim and then cut the last character, which is the trailing comma, so "a,b," becomes
        // "a,b"; when all three fields are empty the line is just "\r\n".
        String msg = title.toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            title = new StringBuffer(msg.substring(0, msg.length() - 1));
        }
        title.append("\r\n");
        File destFile = new File(Environment.getExternalStorageDirectory(), CSV_FILE);
        // A directory is only made when the file is not there yet; a failed mkdirs is only logged
        // and the write is still attempted.
        if (!destFile.exists() && !destFile.getParentFile().mkdirs()) {
            Log.w("CVSTools", "mkdirs failed!");
        }
        FileWriter fileWriter = null;
        try {
            //参数true为在文件的最后面追加字符串
            //参数false为清空文件内容,再重新写入
            fileWriter = new FileWriter(destFile.getAbsoluteFile(), true);
            fileWriter.write(title.toString());
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            QuietlyClose.close(fileWriter);
        }
    }
}
