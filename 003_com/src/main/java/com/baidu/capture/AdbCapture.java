package com.baidu.capture;

import android.content.Context;
import android.util.Log;

import com.baidu.adb.AdbConnection;
import com.baidu.adb.AdbConnectionManager;
import com.baidu.adb.AdbStream;
import com.baidu.common.file.FolderResource;

import java.io.File;
import java.io.IOException;

/**
 * 用ADB进行截屏
 */
class AdbCapture implements Capturer {

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean capture(Context context, long sessionId, boolean inside) {

        try {
            // Connects to the ADB daemon on this device (or on the host that the system property
            // roo.adb.host names). A null connection means ADB refused or is off.
            AdbConnection adbConnection = AdbConnectionManager.instance.getAdbConnection(System.getProperty("roo.adb.host", "127.0.0.1"), context);

            // Fixed one-second wait. An interrupt here is reported as an error.
            Thread.sleep(1000);
            // Unlike the other capturers, this writes to the public cache dir. Any old file for
            // this session is removed first.
            String targetFilePath = FolderResource.getExternalStorageFolderPath(context, "RooCaptureCache") + File.separator + sessionId + ".jpg";
            File imgFile = new File(targetFilePath);
            if (imgFile.exists()) {
                imgFile.delete();
            }

            /* build成功 */
            if (adbConnection != null) {
                AdbStream adbStream = adbConnection.open("shell:/system/bin/screencap -p " + targetFilePath);
                String result = "";
                try {
                    // Shell output is read until the stream throws IOException or the thread is
                    // interrupted. The exception is the normal loop exit.
                    while (!Thread.interrupted()) {
                        result += new String(adbStream.read());
                    }
                } catch (IOException exception) {
                    Log.i("AdbCapture", "Exception in read, ignore");
                }
                Log.i("AdbCapture", "launch result is:" + result);

                // Success is reported whatever the shell output said.
                CaptureManager.instance.notifySuc(context, CaptureManager.CAPTURE_TYPE_ADB, targetFilePath, sessionId);
                return true;
            } else {
                CaptureManager.instance.notifyError(context, CaptureManager.CAPTURE_TYPE_ADB, "adb deny or adb no open", sessionId);
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            CaptureManager.instance.notifyError(context, CaptureManager.CAPTURE_TYPE_ADB, e.toString(), sessionId);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CaptureManager.instance.notifyError(context, CaptureManager.CAPTURE_TYPE_ADB, e.toString(), sessionId);
        }
        return false;
    }

}
