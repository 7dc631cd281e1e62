/*
 * Base for launching external video player apps. Subclasses set the type, package name and icon
 * and parse their own play data. initPlayerInfo can fill name, package, URL and MD5 from a server
 * list, and isDataReady reports whether all four are present. Installation state and version come
 * from the package manager, installpkg hands an APK to the system installer, and VersionNum
 * compares dotted versions for isVersionMatch overrides.
 */
package com.baidu.tvplayer.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.common.file.FileProvider;
import com.baidu.common.PlayHooks;
import com.baidu.tvplayer.thirdplayer.playercontrol.YSTMediaPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlayer {
    //播放器类型
    protected String playerType;
    //播放器名称
    protected String playerName;
    //播放器包名：用来动态判断播放器是否安装，EX:cn.beevideo
    protected String playerPkgName;
    //播放器包md5
    protected String playerPkgMd5;
    //播放器包url
    protected String playerPkgUrl;
    protected int iconId;
    private String playerVersion;
    /**
     * Set by each subclass constructor; every package-manager and activity call here needs it
     * non-null.
     */
    protected Context cxt;
    public int getIconId() {
        return iconId;
    }

    public void startPlay() {
        // If the in-app player is playing and this is not the YST player, a play/pause toggle is
        // sent first. The hook then runs for every player.
        if (YSTMediaPlayer.isPlaying && !(this instanceof YSTPlayer)) {
            YSTMediaPlayer.sendPlayPauseControl();
        }
        PlayHooks.beforeStartPlay();
    }

    /**
     * True only when name, package, URL and MD5 are all non-empty. Subclass constructors set only
     * name and package, so URL and MD5 have to come from initPlayerInfo.
     */
    public boolean isDataReady() {
        return !(TextUtils.isEmpty(playerName) || TextUtils.isEmpty(playerPkgMd5)
                || TextUtils.isEmpty(playerPkgName) || TextUtils.isEmpty(playerPkgUrl));
    }

    /**
     * The default accepts every version; VSTPlayer narrows it.
     */
    public boolean isVersionMatch() {
        return true;
    }

    /**
     * Expects {"cooperation":[{"type","name","pkgname","url","md5"},…]}. The first entry whose
     * type equals playerType overwrites the four fields and returns true. Empty input, no match or
     * any JSON error returns false. An entry with no type stops the whole scan, and a matching
     * entry missing a later key leaves the earlier fields already overwritten.
     */
    public boolean initPlayerInfo(String playerInfo) {
        if (!TextUtils.isEmpty(playerInfo)) {
            try {
                JSONObject dataObj = new JSONObject(playerInfo);
                JSONArray cooperations = dataObj.getJSONArray("cooperation");
                for (int i = 0; i < cooperations.length(); i++) {
                    JSONObject obj = cooperations.getJSONObject(i);
                    if (obj != null) {
                        if (obj.getString("type").equals(playerType)) {
                            this.playerName = obj.getString("name");
                            this.playerPkgName = obj.getString("pkgname");
                            this.playerPkgUrl = obj.getString("url");
                            this.playerPkgMd5 = obj.getString("md5");
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean isPlayerInstalled() {
        // A linear scan over every installed package, looking for an exact package-name match.
        List<PackageInfo> packageInfos = cxt.getPackageManager().getInstalledPackages(0);
        if (null != packageInfos) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals(this.playerPkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getPlayerVersion() {
        // Returns the installed versionName, also cached in playerVersion, or an empty string when
        // the package is not installed.
        List<PackageInfo> packageInfos = cxt.getPackageManager().getInstalledPackages(0);
        if (null != packageInfos) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals(this.playerPkgName)) {
                    playerVersion = packageInfos.get(i).versionName;
                    return playerVersion;
                }
            }
        }
        return "";
    }

    /**
     * Returns false only when an exception is thrown; the chmod exit code is not checked. The
     * installer is pointed at the file with the same name inside the app's files directory, not at
     * the given path itself.
     */
    public boolean installpkg(String apkAbsolutePath) {
        boolean success = true;
        try {
            // Makes the file world-readable so the installer can open it; exec is waited on.
            String[] command = {"chmod", "644", apkAbsolutePath};
            Process process = Runtime.getRuntime().exec(command);
            try {
                process.waitFor();
            } finally {
                process.destroy();
            }

            String fileName = apkAbsolutePath.substring(apkAbsolutePath.lastIndexOf("/") + 1);
            File file = new File(cxt.getFilesDir(), fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 第二个参数要和清单文件中定义的provider的authorities值保持一致
                contentUri = FileProvider.a(cxt,
                        "com.baidu.rootv.fileprovider",
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                contentUri = Uri.parse("file://" + file.getAbsolutePath());
            }
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
            cxt.startActivity(intent);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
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
     * A dotted version of up to four integer parts. Missing parts stay −1 and parts after the
     * fourth are ignored, so "4.0" ranks below "4.0.0", whose patch is 0. A part that is not a
     * plain integer, such as "5a", makes the constructor throw NumberFormatException.
     */
    public static class VersionNum implements Comparable<VersionNum> {
        private int major = -1;
        private int minor = -1;
        private int patch = -1;
        private int build = -1;

        public VersionNum(String versionInfo) {
            String[] array = versionInfo.split("\\.");
            int len = array.length;
            if (len > 0) {
                major = Integer.parseInt(array[0]);
            }
            if (len > 1) {
                minor = Integer.parseInt(array[1]);
            }
            if (len > 2) {
                patch = Integer.parseInt(array[2]);
            }
            if (len > 3) {
                build = Integer.parseInt(array[3]);
            }
        }

        @Override
        public int compareTo(@NonNull VersionNum obj) {
            // Compares major, minor, patch and build in turn by subtraction; "4.0.3" against
            // "4.0.5" gives −2.
            int result = major - obj.major;
            if (result == 0) {
                result = minor - obj.minor;
                if (result == 0) {
                    result = patch - obj.patch;
                    if (result == 0) {
                        result = build - obj.build;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            if (obj instanceof VersionNum) {
                VersionNum v = (VersionNum) obj;
                if (v.major - major != 0 || v.minor - minor != 0 || v.patch - patch != 0
                        || v.build - build != 0) {
                    return false;
                }
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Equal versions have equal part sums, so this hash agrees with equals.
            return (major + minor + patch + build) % 10;
        }
    }
}
