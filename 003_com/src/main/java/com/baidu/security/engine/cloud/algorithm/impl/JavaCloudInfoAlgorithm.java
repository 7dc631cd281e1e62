/*
 * Builds the five lookup keys for a file and supplies the signing and encryption hooks that
 * CloudAlgorithm requires. get5Keys reads the file itself and, if the package manager can parse it
 * as a package archive, its package name and version. The other methods only pass data through
 * CryptoUtil or Md5Util with the class's fixed APP_SECRET or APP_KEY. No state changes between
 * calls, so the methods may be called in any order.
 */
package com.baidu.security.engine.cloud.algorithm.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.cloud.algorithm.CloudAlgorithm;
import com.baidu.security.util.CryptoUtil;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.FileChecksumUtil;

import java.io.File;
import java.util.Arrays;

public class JavaCloudInfoAlgorithm implements CloudAlgorithm {
    private static final String APP_KEY = "";
    private static final String APP_SECRET = "";
    private static final String TAG = "JavaCloudInfoAlgorithm";

    /**
     * A missing or zero-length file leaves all five slots null. Otherwise slot 0 holds the file
     * MD5 and slot 1 the checksum, each "" when its helper returns null or empty. Slot 2 holds the
     * package name, slot 3 that name's MD5 and slot 4 the version code as a decimal string.
     */
    @Override
    public String[] get5Keys(String filePath) {
        Context context = AppCtxHolder.getContext();
        String[] keys = new String[5];
        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            // file missing or empty
        } else {
            String hashCode = Md5Util.md5File(file);
            keys[0] = TextUtils.isEmpty(hashCode) ? "" : hashCode;
            String checkSum = FileChecksumUtil.checksum(filePath);
            keys[1] = TextUtils.isEmpty(checkSum) ? "" : checkSum;

            // These defaults stay when the file is not a parsable package archive, so slot 2
            // becomes "" and slot 4 becomes "0".
            int versionCode = 0;
            String packageName = "";
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
            if (info != null) {
                packageName = info.packageName;
                versionCode = info.versionCode;
            }
            keys[2] = packageName;
            keys[3] = Md5Util.md5String(packageName);
            keys[4] = versionCode + "";
            LogUtil.logDebug(TAG, " " + TAG + " 5keys : " + Arrays.toString(keys));
        }
        return keys;
    }

    @Override
    public byte[] cecEncData(byte[] data) {
        return CryptoUtil.encrypt(APP_SECRET, data);
    }

    @Override
    public String cecDecData(byte[] data) {
        String str = CryptoUtil.decrypt(APP_SECRET, data);
        return str;
    }

    @Override
    public String cecGetHttpSign(String originSign) {
        // The signature is the MD5 of APP_KEY followed directly by originSign; the log line below
        // prints a placeholder in place of the key.
        String sign = APP_KEY + "" + originSign + "";
        LogUtil.logDebug(TAG, " " + TAG + " cecGetHttpSign : <APP_ID>" + originSign + "");
        String result = Md5Util.md5String(sign);
        return result;
    }

    @Override
    public String cecGetAvpKey() {
        return APP_KEY;
    }
}
