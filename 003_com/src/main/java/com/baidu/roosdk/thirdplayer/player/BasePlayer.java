/*
 * Represents one third-party video app that playback can be handed to, and holds the logic every
 * concrete player inherits. A subclass constructor sets the context, type, name, package and icon.
 * initPlayerInfo can then overwrite the name, package, download URL and MD5 from the server's
 * cooperation list, and isDataReady reports whether all four are non-empty. Installed state and
 * version are read from the package manager by package name, and installpkg starts the system
 * installer for a downloaded package. Subclasses call startPlay here first and then launch their
 * own app, and VersionNum compares dotted version strings for them.
 */
package com.baidu.roosdk.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.roosdk.PlaybackNotifier;
import com.baidu.tvplayer.thirdplayer.playercontrol.YSTMediaPlayer;
import com.baidu.common.file.FileProvider;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有三方影视APP抽象类
 */
public abstract class BasePlayer {

    /**
     * 影视应用名称
     */
    protected String playerName;

    /**
     * 应用包名 用于判断该应用是否已安装
     */
    protected String playerPkgName;

    /**
     * 应用包地址
     */
    protected String playerPkgUrl;

    /**
     * 应用包MD5
     */
    protected String playerPkgMd5;

    /**
     * 三方播放器类型
     */
    protected String playerType;

    /**
     * 播放器图标资源id
     */
    protected int iconId;

    /**
     * APP Context
     */
    protected Context cxt;

    public int getIconId() {
        return iconId;
    }


    /**
     * Subclasses call this before launching their app. It stops the built-in YST media player
     * unless this player is the YST one, then reports the external play through PlaybackNotifier.
     */
    public void startPlay() {

        //若优视播放器正在播放且当前不是优视播放器，则停止优视播放器
        if (YSTMediaPlayer.isPlaying && !(this instanceof YSTPlayer)) {
            YSTMediaPlayer.stopPlaying();

        }

        PlaybackNotifier.onExternalPlay();

    }

    /**
     * 判断此实例是否从服务器正确的获取合作方数据
     *
     * @return true: 正确获取服务器数据，false：获取服务器数据异常
     */
    public boolean isDataReady() {
        // The shown subclass constructors already set the name and package name, so for them this
        // stays false until initPlayerInfo fills the URL and MD5.
        if (TextUtils.isEmpty(playerName)
                || TextUtils.isEmpty(playerPkgMd5)
                || TextUtils.isEmpty(playerPkgName)
                || TextUtils.isEmpty(playerPkgUrl)) {
            return false;
        }

        return true;
    }

    /**
     * 判断当前已安装apk是否通过版本检查
     * 子类实现版本检查机制，默认不检查，直接返回成功
     */
    public boolean isVersionMatch() {
        return true;
    }

    /**
     * Expects {"cooperation":[{"type","name","pkgname","url","md5"}, ...]}, and the first entry
     * whose type equals playerType fills the four fields. A missing key or a non-object entry
     * throws JSONException, which gives false, and any fields assigned before the throw keep their
     * new values. Null or empty input returns false without parsing.
     */
    public boolean initPlayerInfo(String resaultListStr) {

        boolean result = false;
        if (!TextUtils.isEmpty(resaultListStr)) {
            try {
                JSONObject contentObj = new JSONObject(resaultListStr);
                JSONArray cooperationArray = contentObj.getJSONArray("cooperation");

                for (int i = 0; i < cooperationArray.length(); i++) {
                    JSONObject pkgObj = cooperationArray.getJSONObject(i);
                    if (pkgObj != null && (pkgObj.getString("type").equals(playerType))) {
                        playerName = pkgObj.getString("name");
                        playerPkgName = pkgObj.getString("pkgname");
                        playerPkgUrl = pkgObj.getString("url");
                        playerPkgMd5 = pkgObj.getString("md5");
                        result = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public boolean isPlayerInstalled() {
        boolean isInstalled = false;
        List<PackageInfo> pinfo = cxt.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(playerPkgName)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }

    /**
     * Returns the installed app's versionName, or an empty string when no installed package has
     * this name. VSTPlayer treats empty as not installed.
     */
    public String getPlayerVersion() {
        List<PackageInfo> pinfo = cxt.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(playerPkgName)) {
                    playerVersion = pinfo.get(i).versionName;
                    return playerVersion;
                }
            }
        }

        return "";
    }

    private String playerVersion;

    public boolean installpkg(String pkgName) {

        try {

            File pkgFile = new File(pkgName);
            pkgFile.setReadable(true, false);

            // "/sdcard/dl/app.apk" yields "app.apk". A path without a slash is used whole, since
            // lastIndexOf returns -1 and the substring starts at 0.
            String fileName = pkgName.substring(pkgName.lastIndexOf("/") + 1);
            File file = new File(cxt.getFilesDir(), fileName);

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (Build.VERSION.SDK_INT >= 24) {
                data = FileProvider.getUriForFile(cxt, "com.baidu.rootv.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.parse("file://" + file.getAbsolutePath());
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            cxt.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public String getPlayerPkgUrl() {
        return playerPkgUrl;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerPkgName() {
        return playerPkgName;
    }

    public String getPlayerPkgMd5() {
        return playerPkgMd5;
    }

    public String getPlayerType() {
        return playerType;
    }

    /**
     * Reads up to four dot-separated parts, and absent parts stay -1, so "4.0" ranks below
     * "4.0.0". Each part must be a plain integer or parseInt throws NumberFormatException to the
     * caller.
     */
    public static class VersionNum {

        public VersionNum(String versionStr) {
            String[] strings = versionStr.split("\\.");
            int size = strings.length;
            if (size > 0) {
                major = Integer.parseInt(strings[0]);
            }
            if (size > 1) {
                minor = Integer.parseInt(strings[1]);
            }
            if (size > 2) {
                patch = Integer.parseInt(strings[2]);
             }
            if (size > 3) {
                build = Integer.parseInt(strings[3]);
            }
        }

        private int major = -1;
        private int minor = -1;
        private int patch = -1;
        private int build = -1;

        /**
         * Returns the first non-zero difference, so only its sign matters. "4.0.3" against "4.0"
         * gives 0, 0, then 3 - (-1) = 4, so 4.0.3 is newer, and "4.0" against "4.0.5" gives -1 - 5
         * = -6.
         */
        public int compareTo(VersionNum version) {
             int result = major - version.major;
            if (result == 0) {
                result = minor - version.minor;
                if (result == 0) {
                    result = patch - version.patch;
                    if (result == 0) {
                        result = build - version.build;
                    }
                }
            }
            return result;
        }
     }
}
