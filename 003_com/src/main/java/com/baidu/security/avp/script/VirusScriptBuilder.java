/*
 * Turns a virus name into the text of a root shell script that undoes that virus's changes on the
 * device, or returns null when the native engine has no operations for the name. generateScript
 * first sets up the AcsNative engine and asks it for the virus's operation strings, under a lock
 * on the AcsNative class. It then opens the script with buildScriptHeader and maps each operation
 * letter to busybox, pm or helper-function lines. Package-based operations go through
 * uninstallPackages, and appendStopIfFailed adds an exit-on-error check after each command. Files,
 * packages and downloads are checked or fetched while the script is being built, not when it runs.
 */
package com.baidu.security.avp.script;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.acs.AcsNative;
import com.baidu.security.net.HttpClient;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.acs.model.AcsScanResult;
import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.engine.cloud.cache.CloudCacheManager;
import com.baidu.security.engine.cloud.http.CloudThreatInfo;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * @ClassName: VirusScriptBuilder
 * @Description: 顽固病毒脚本生成器
 * @PackageName: com.baidu.security.avp.script
 */
public class VirusScriptBuilder {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile VirusScriptBuilder instance;
    /**
     * Context captured from the first getInstance caller; used for package lookups, cache and
     * files directories, and network checks.
     */
    private Context context;
    /**
     * Native engine handle created once per builder; generateScript calls on it only while holding
     * the AcsNative class lock.
     */
    private AcsNative acsNative;

    private VirusScriptBuilder(Context context) {
        this.context = context;
        this.acsNative = new AcsNative();
    }

    /**
     * Double-checked locking: only the first call constructs the builder, so the context passed by
     * any later caller is ignored and the first one is kept.
     */
    public static VirusScriptBuilder getInstance(Context context) {
        if (instance == null) {
            synchronized (VirusScriptBuilder.class) {
                if (instance == null) {
                    instance = new VirusScriptBuilder(context);
                }
            }
        }
        return instance;
    }

    /**
     * Collects installed package names whose cached scan results, from both the cloud cache and
     * the local scan cache, carry a threat whose name equals virusName; the set removes duplicates
     * when both caches report the same package.
     */
    private HashSet<String> getMatchedPackageNames(String virusName){
        HashSet<String> pkgNames = new HashSet<>();

        List<CloudScanResult> cloudScanResultList = CloudCacheManager.getInstance().queryAllScanResults(true);
        if (cloudScanResultList != null){
            for (CloudScanResult sourceInfo :cloudScanResultList){
                // Reads the package name from the scanned file itself; a path that is no longer a
                // parsable package returns null and is skipped.
                PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(sourceInfo.getPath(), 0);
                if(null == packageInfo) {
                    LogUtil.logNotice(ScanConfig.LOG_TAG, "getMatchedPkgNames packageInfo == null continue, path : " + sourceInfo.getPath());
                    continue;
                }
                try {
                    // Looks the package up as installed; if it is not installed this throws
                    // NameNotFoundException, which is caught below.
                    packageInfo = this.context.getPackageManager().getPackageInfo(packageInfo.packageName, 0);
                    if (packageInfo != null) {
                        // Counts a match only when the installed copy lives at the scanned path,
                        // so a loose copy of the same package stored elsewhere does not select the
                        // installed app.
                        if (packageInfo.applicationInfo.sourceDir.equals(sourceInfo.getPath())){
                            if (sourceInfo.getThreatInfos() != null && sourceInfo.getThreatInfos().size() > 0){
                                List<CloudThreatInfo> threatInfos = sourceInfo.getThreatInfos();
                                for (CloudThreatInfo threat: threatInfos){
                                    if(virusName.equals(threat.getName())){
                                        pkgNames.add(packageInfo.packageName);
                                    }
                                }
                            }

                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A scanned package that is not installed is logged and skipped; the loop goes
                    // on with the next result.
                    FileTools.logError(e);
                }
            }
        }

        // Same matching as the cloud loop above, but over the local engine's results, whose
        // threats are ThreatInfo2 objects instead of CloudThreatInfo.
        List<AcsScanResult> acsScanResults = ScanCacheManager.getInstance().queryAllResults(true);

        if (acsScanResults != null){
            for (AcsScanResult sourceInfo :acsScanResults){
                PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(sourceInfo.getPath(), 0);
                if(null == packageInfo) {
                    LogUtil.logNotice(ScanConfig.LOG_TAG, "getMatchedPkgNames packageInfo == null continue, path : " + sourceInfo.getPath());
                    continue;
                }
                try {
                    packageInfo = this.context.getPackageManager().getPackageInfo(packageInfo.packageName, 0);
                    if (packageInfo != null) {
                        if (packageInfo.applicationInfo.sourceDir.equals(sourceInfo.getPath())){
                            if (sourceInfo.getThreatInfos() != null && sourceInfo.getThreatInfos().size() > 0){
                                List<ThreatInfo2> threatInfos = sourceInfo.getThreatInfos();
                                for (ThreatInfo2 threat: threatInfos){
                                    if(virusName.equals(threat.getName())){
                                        pkgNames.add(packageInfo.packageName);
                                    }
                                }
                            }

                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    FileTools.logError(e);
                }
            }
        }

        return pkgNames;
    }

    /**
     * Every emitted line ends with a space before the newline, so a caller's text never runs into
     * the next command.
     */
    private void appendLine(StringBuffer stringBuffer, String content){
        stringBuffer.append(content + " \n");
    }

    /**
     * Builds the full script for virusName; fileDirPath is the directory the script cds into and
     * adds to PATH, and it is expected to hold the busybox binary. Returns null when the engine
     * yields no operations for the name.
     */
    public String generateScript(String virusName, String fileDirPath) {
        LogUtil.logNotice(ScanConfig.LOG_TAG,
                "getScriptForStubbornVirus virusName : " + virusName);
        String[] actions = null;
        // Initialize, certificate check, database update and the operation query run as one block
        // under the class lock, so two callers cannot interleave these steps on the shared native
        // library.
        synchronized (AcsNative.class) {
            acsNative.acsInitialize(this.context.getCacheDir().getAbsolutePath());
            acsNative.acsCertValidate();
            String acsLibPath = new EngineConfig(this.context).getLocalLibPath();
            LogUtil.logNotice(ScanConfig.LOG_TAG,
                    "getScriptForStubbornVirus acsLibPath : " + acsLibPath);
            acsNative.acsUpdateDatabase(acsLibPath);
            // Each returned string encodes one operation, and the operations are emitted in the
            // order the engine gives them.
            actions = acsNative.dfcGetOperations(virusName);
        }

        // A null or empty operation list gives a null result instead of a script that only holds
        // the header and exit.
        if (actions == null || actions.length == 0) {
            LogUtil.logNotice(ScanConfig.LOG_TAG,
                    "getScriptForStubbornVirus actions is null or actions size == 0 ");
            return null;
        } else {
            List<String> defeatActionsList = Arrays.asList(actions);
            List<String> actionList = new ArrayList<>();
            actionList.addAll(defeatActionsList);
            LogUtil.logNotice(ScanConfig.LOG_TAG,
                    "=====virusName : " + virusName + " ; actions : " + Arrays.asList(actions));

            // The header has to come first because it defines the shell functions
            // (checkStopIfFailed, remountFileSystem, removeFile) that the operation lines call.
            StringBuffer shBuffer = buildScriptHeader(fileDirPath);

            for (String defeatItem : actionList) {
                // 每条action格式：第一个字符为前缀，第二个字符代表操作，后面为以换行分隔的参数
                String prefix = defeatItem.substring(0, 1);
                // Each action must be at least two characters long. For example, "NCa.so\nb.so"
                // gives prefix "N", command "C" and the parameters ["a.so", "b.so"].
                String cmdItem = defeatItem.substring(1, 2);
                String defeatContent = defeatItem.substring(2);

                // Parameters are separated by newlines; an action with nothing after its two
                // letters yields one empty parameter.
                String[] splitArr = defeatContent.split("\n");

                LogUtil.logNotice(ScanConfig.LOG_TAG,
                        " prefix : " + prefix + " ; command : " + cmdItem
                                + " ; virusName : " + virusName
                                + " ; splitArr : " + Arrays.asList(splitArr));

                if (splitArr == null && !"I".equals(cmdItem)) {
                    continue;
                }

                // A and B both kill processes by name: each parameter becomes a separate busybox
                // pkill, followed by its own failure check.
                if ("A".equals(cmdItem) || "B".equals(cmdItem)) {
                    // 结束进程
                    // pkill winker

                    appendLine(shBuffer, "echo operator_kill_process or operator_kill_process_key ");
                    for (String killKey : splitArr) {
                        appendLine(shBuffer, "echo pkill processName " + killKey);
                        appendLine(shBuffer, "busybox pkill " + killKey);
                        appendStopIfFailed(prefix, shBuffer);
                    }

                } else if ("C".equals(cmdItem)) {
                    // 删除文件
                    // C : data/data/comcott/libmain.so

                    appendLine(shBuffer, "echo operator_remove_file ");
                    // Remove files. The remount is emitted once before the loop, so paths under /
                    // or /system can be written.
                    List<String> filePathList = Arrays.asList(splitArr);
                    if (filePathList != null && filePathList.size() > 0) {
                        appendLine(shBuffer, "remountFileSystem ");
                        for (String filePath : filePathList) {
                            File matchedFile = new File(filePath);
                            // Existence is tested by this app at build time; a missing file only
                            // gets an echo line and no removeFile call.
                            if (!matchedFile.exists()) {

                                appendLine(shBuffer,
                                        "echo removeFile file  : "
                                                + filePath + " not exist, continue ");
                                continue;
                            }

                            appendLine(shBuffer, "echo removeFile file  : " + filePath);
                            appendLine(shBuffer, "removeFile " + filePath);
                            appendStopIfFailed(prefix, shBuffer);
                        }
                    }


                } else if ("D".equals(cmdItem)) {
                    // 移动文件
                    // mv path1 path2

                    appendLine(shBuffer, "echo operator_move_file");
                    // Move needs exactly two parameters, source then destination; any other count
                    // skips the action after its echo line has already been written.
                    if (splitArr == null || splitArr.length != 2) {
                        continue;
                    }
                    String sourcePath = splitArr[0];
                    String destPath = splitArr[1];

                    if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
                        appendLine(shBuffer, "echo mv file  continue, src : " + sourcePath
                                + " , dest : " + destPath);
                        continue;
                    }

                    File sourceFile = new File(sourcePath);
                    // The source is checked when the script is built; the destination is passed to
                    // mv unchecked.
                    if (!sourceFile.exists()) {
                        appendLine(shBuffer, "echo mv file src file is not exit, continue ");
                        continue;
                    }

                    appendLine(shBuffer, "echo mv file src : " + sourcePath
                            + " , dest : " + destPath);

                    appendLine(shBuffer, "remountFileSystem ");

                    appendLine(shBuffer, "busybox  mv " + sourcePath + " " + destPath);
                    appendStopIfFailed(prefix, shBuffer);

                } else if ("E".equals(cmdItem)) {
                    // 复制文件
                    // cp path1 path2

                    appendLine(shBuffer, "echo operator_copy_file ");
                    // Copy follows the same rules as move: exactly two parameters, both non-empty,
                    // and a source that exists at build time.
                    if (splitArr == null || splitArr.length != 2) {
                        continue;
                    }
                    String sourcePath = splitArr[0];
                    String destPath = splitArr[1];
                    if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
                        appendLine(shBuffer, "echo copy file  continue, src : " + sourcePath
                                + " , dest : " + destPath);
                        continue;
                    }
                    File sourceFile = new File(sourcePath);
                    if (!sourceFile.exists()) {
                        appendLine(shBuffer, "echo copy file src file is not exit, continue ");
                        continue;
                    }
                    appendLine(shBuffer, "echo copy file src : " + sourcePath
                            + " , dest : " + destPath);

                    appendLine(shBuffer, "remountFileSystem ");

                    appendLine(shBuffer, "busybox  cp " + sourcePath + " " + destPath);
                    appendStopIfFailed(prefix, shBuffer);

                } else if ("F".equals(cmdItem)) {
                    // 修改文件内容
                    // busybox sed -i 's/"keywords":.*$//'
                    // /data/data/com.tencent.mobileqqi/mobileq/config

                    appendLine(shBuffer, "echo operator_modify_file");
                    // Parameters are path, pattern and an optional replacement; any parameters
                    // after the third are ignored.
                    if (splitArr == null || splitArr.length < 2) {
                        continue;
                    }
                    String sourcePath = splitArr[0];
                    String keyword = splitArr[1];
                    String replaceStr = "";
                    // With only two parameters, replaceStr stays empty, so the sed call deletes
                    // the first match on each line.
                    if (splitArr.length == 3) {
                        replaceStr = splitArr[2];
                    }

                    File sourceFile = new File(sourcePath);
                    if (!sourceFile.exists()
                            || TextUtils.isEmpty(keyword)) {
                        appendLine(shBuffer, "echo modify file continue file exist : "
                                + sourceFile.exists() + " , pattern : " + keyword
                                + " , replace : " + replaceStr);
                        continue;
                    }

                    appendLine(shBuffer, "echo modify file filePath : " + sourcePath
                            + " , pattern : '" + keyword + "' , replace : " + replaceStr);
                    appendLine(shBuffer, "remountFileSystem ");
                    appendLine(shBuffer, "busybox  chattr -ia " + sourcePath);
                    // chattr -ia above clears the immutable and append-only attributes so sed -i
                    // can rewrite the file. For example, path "/x/cfg", pattern "abc" and
                    // replacement "z" emit: busybox sed -i 's/abc/z/' /x/cfg.
                    appendLine(shBuffer, "busybox  sed -i 's/" + keyword + "/" + replaceStr + "/'  " + sourcePath);
                    appendStopIfFailed(prefix, shBuffer);

                } else if ("G".equals(cmdItem)) {
                    // 删除关键字段
                    // busybox sed -i '/xxx/d' yyy
                    appendLine(shBuffer, "echo operator_delete_line ");
                    // Delete lines: the first parameter is the file and each further parameter is
                    // a pattern; sed '/pattern/d' deletes every line that contains it.
                    if (splitArr == null || splitArr.length < 2) {
                        continue;
                    }

                    appendLine(shBuffer, "remountFileSystem ");

                    // Starts at index 1 because index 0 holds the path. For ["/x/cfg", "k1", "k2"]
                    // it emits two sed deletions, one for each keyword, on /x/cfg.
                    for (int i = 1; i <= splitArr.length - 1; i++) {
                        String sourcePath = splitArr[0];
                        String matchedWord = splitArr[i];
                        File sourceFile = new File(sourcePath);
                        if (!sourceFile.exists()
                                || TextUtils.isEmpty(matchedWord)) {
                            appendLine(shBuffer, "echo delete line continue file exist : "
                                    + sourceFile.exists() + " , keyword : " + matchedWord);
                            continue;
                        }
                        appendLine(shBuffer, "echo delete line  filePath : " + sourcePath
                                + " , matchedWord : " + matchedWord);
                        appendLine(shBuffer, "busybox  sed -i '/" + matchedWord + "/d' " + sourcePath);
                        appendStopIfFailed(prefix, shBuffer);
                    }
                } else if ("H".equals(cmdItem)) {
                    // 卸载软件
                    // pm uninstall pkgname
                    appendLine(shBuffer, "echo operator_uninstall_app ");
                    // Uninstalls the packages named in the parameters, which are used as given
                    // without trimming.
                    uninstallPackages(Arrays.asList(splitArr), shBuffer, prefix);

                } else if ("I".equals(cmdItem)) {
                    // 卸载扫描结果中匹配该病毒的已安装软件
                    // pm uninstall pkgname

                    appendLine(shBuffer, "echo operator_uninstall_matched_installed_app");
                    // Ignores the parameters and instead uninstalls the installed packages that
                    // the scan caches flagged with this virus name.
                    HashSet<String> matchedPkgNames = getMatchedPackageNames(virusName);
                    List<String> uninstallPkgNames = new ArrayList<>();
                    uninstallPkgNames.addAll(matchedPkgNames);
                    uninstallPackages(uninstallPkgNames, shBuffer, prefix);
                    continue;
                } else if ("J".equals(cmdItem)) {
                    // 下载运行程序
                    appendLine(shBuffer, "echo operator_run_prog, splitArr : "
                            + (splitArr != null ? Arrays.asList(splitArr).toString() : " null"));
                    if (splitArr == null) {
                        continue;
                    }

                    // Download and run: the first parameter is a URL and the optional second is an
                    // argument line for the program. The download happens now, on the calling
                    // thread, and failures only add echo lines.
                    try {
                        if (TextUtils.isEmpty(splitArr[0])) {
                            appendLine(shBuffer, "echo download file url is null, continue");
                            continue;
                        }

                        if (!NetworkUtils.isNetworkConnected(context)) {
                            appendLine(shBuffer, "echo download file without network, continue");
                            continue;
                        }

                        // The URL is trimmed only after the emptiness check, so a URL made only of
                        // spaces passes that check.
                        String url = splitArr[0].trim();
                        appendLine(shBuffer, "echo download begin file : " + url);
                        HttpClient httpClient = new HttpClient();
                        // The file is saved under the app's files directory, named from the URL;
                        // any old file of that name is deleted first so a stale copy is not run.
                        File target = new File(context.getFilesDir(), FileTools.getFileName(url));
                        if (target.exists()) {
                            target.delete();
                        }

                        // Lines to run the program are written only if the download succeeds;
                        // otherwise the script just echoes the failure and goes on.
                        if (httpClient.downloadFile(url, null, target, null)) {
                            appendLine(shBuffer, "chmod 777 " + target.getAbsolutePath());
                            appendLine(shBuffer, " pwd ");
                            appendLine(shBuffer, " cd  " + target.getParentFile().getAbsolutePath());
                            appendLine(shBuffer, " pwd ");
                            appendLine(shBuffer, "echo download success file : "
                                    + FileTools.getFileName(url) + " , param : " + (splitArr.length > 1 ? splitArr[1] : ""));
                            // Runs the program from its own directory with the second parameter as
                            // its argument line, or with no arguments when there is no second
                            // parameter.
                            appendLine(shBuffer, "./" + FileTools.getFileName(url) + " " + (splitArr.length > 1 ? splitArr[1] : ""));
                            // Changes back to fileDirPath so the commands that follow run from the
                            // same working directory as before.
                            appendLine(shBuffer, " cd  " + fileDirPath);
                            appendLine(shBuffer, " pwd ");
                            appendStopIfFailed(prefix, shBuffer);
                        } else {
                            appendLine(shBuffer, "echo download file fail ");
                        }

                    } catch (Exception e) {
                        appendLine(shBuffer, "echo download file exception " + e.toString());
                        FileTools.logError(e);
                    }
                } else if ("K".equals(cmdItem)) {
                    // 禁用软件:可能有命令注入风险
                    // pm disable pkgname
                    appendLine(shBuffer, "echo operator_disable_app ");
                    // Disables each listed package with pm disable after trimming its name; each
                    // package gets its own failure check.
                    List<String> pkgNames = Arrays.asList(splitArr);
                    if (pkgNames != null && pkgNames.size() != 0) {
                        for (String pkgName : pkgNames) {
                            pkgName = pkgName.toString().trim();
                            appendLine(shBuffer, "echo pm disable " + pkgName);
                            appendLine(shBuffer, " pm disable " + pkgName);
                            appendStopIfFailed(prefix, shBuffer);
                        }
                    } else {
                        appendLine(shBuffer,
                                "echo disable_app continue, pkgNames == null Or size == 0 ");
                    }

                } else if ("L".equals(cmdItem)) {
                    // 禁用组件:可能有命令注入风险
                    // pm disable 'com.android.calendar/.SuggestionProvider'

                    appendLine(shBuffer, "echo operator_disable_component ");
                    // Disables one component: the first parameter is the package and the second is
                    // the class, joined as 'pkg/clazz'. Parameters after the second are ignored.
                    List<String> pkgNameAndClazzList = Arrays.asList(splitArr);
                    if (pkgNameAndClazzList == null || pkgNameAndClazzList.size() == 0) {

                        appendLine(shBuffer,
                                "echo operator_disable_component continue, params == null Or size == 0 ");
                        continue;
                    }
                    String pkgname = pkgNameAndClazzList.get(0);
                    // With only one parameter clazz is null, and the emptiness check below skips
                    // the action.
                    String clazz = pkgNameAndClazzList.size() > 1 ? pkgNameAndClazzList.get(1) : null;

                    if (TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(clazz)) {
                        appendLine(shBuffer, "echo operator_disable_component continue, pkgname "
                                + pkgname + " , clazz : " + clazz);
                        continue;
                    }

                    pkgname = pkgname.toString().trim();
                    clazz = clazz.toString().trim();

                    appendLine(shBuffer, "echo pm disable '" + pkgname + "/" + clazz + "'");
                    appendLine(shBuffer, "pm disable '" + pkgname + "/" + clazz + "'");
                    appendStopIfFailed(prefix, shBuffer);

                } else if ("M".equals(cmdItem)) {
                    // 按照匹配进行文件内容迁移
                    appendLine(shBuffer, "echo operator_move_match : "
                            + Arrays.asList(splitArr));

                } else if ("N".equals(cmdItem)) {
                    // 卸载md5匹配的软件

                    appendLine(shBuffer, "echo operator_uninstall_md5 ");
                    // Parameters are APK MD5 digests; every installed package is hashed and the
                    // ones that match are uninstalled.
                    if (splitArr == null || splitArr.length == 0) {
                        appendLine(shBuffer, "echo operator_uninstall_md5 params size 0");
                        continue;
                    }
                    List<String> uninstallPkgs = new ArrayList<>(); // 需要卸载的软件
                    // 已安装的应用包信息
                    List<PackageInfo> applicationInfoList = context.getPackageManager().getInstalledPackages(0);

                    List<String> md5TargetList = Arrays.asList(splitArr); // 目标md5列表
                    if (md5TargetList == null || md5TargetList.size() == 0) {
                        appendLine(shBuffer, "echo operator_uninstall_md5 md5TargetList size 0");
                        continue;
                    }

                    for (PackageInfo packageInfo : applicationInfoList) {
                        // Hashes each installed package's APK file at build time, so the cost
                        // grows with the number of installed apps.
                        String pkgMd5 = Md5Util.md5File(new File(packageInfo.applicationInfo.sourceDir));
                        for (String tmp : md5TargetList) {
                            if (!TextUtils.isEmpty(tmp)) {
                                tmp = tmp.toString().trim();
                                // Targets are trimmed before being compared; a package whose
                                // digest equals two listed entries is added to the list once for
                                // each.
                                if (tmp.equals(pkgMd5)) {
                                    uninstallPkgs.add(packageInfo.packageName);
                                }
                            }
                        }
                    }

                    appendLine(shBuffer, "echo operator_uninstall_md5 pkgNames " + uninstallPkgs.toString()
                            + " , in params : " + Arrays.asList(splitArr).toString());

                    if (uninstallPkgs.size() > 0) {
                        uninstallPackages(uninstallPkgs, shBuffer, prefix);
                    }

                } else if ("O".equals(cmdItem)) {
                    // 删除文件:要动态确定文件名

                    appendLine(shBuffer, "echo operator_uninstall_md5 ");
                    // The first parameter is a directory and each further parameter is an MD5;
                    // files in that directory whose content hash matches are removed.
                    if (splitArr == null || splitArr.length < 2) {
                        continue;
                    }

                    appendLine(shBuffer, "remountFileSystem ");

                    for (int i = 1; i <= splitArr.length - 1; i++) {
                        String sourcePath = splitArr[0];
                        String md5Source = splitArr[i];
                        File sourceFile = new File(sourcePath);
                        if (!sourceFile.exists()
                                || TextUtils.isEmpty(md5Source)) {
                            continue;
                        }

                        File[] fileList;
                        // Only the direct entries of the directory are listed: subdirectories are
                        // skipped, not searched, and a path that is not a directory yields null
                        // and is skipped.
                        if ((fileList = sourceFile.listFiles()) != null
                                && fileList.length > 0) {
                            for (File fileItem : fileList) {
                                if (!fileItem.isDirectory()) {
                                    // Each file is hashed again for every MD5 parameter, since the
                                    // directory is listed anew inside the parameter loop.
                                    String md5PathName = Md5Util.md5File(fileItem);
                                    if (md5Source.equals(md5PathName)) {
                                        appendLine(shBuffer, "echo removeFile file  : "
                                                + fileItem.getAbsolutePath());
                                        appendLine(shBuffer, "removeFile "
                                                + fileItem.getAbsolutePath());
                                        appendStopIfFailed(prefix, shBuffer);
                                    }
                                }
                            }
                        }
                    }
                } else if ("P".equals(cmdItem)) {
                    // 删除包名md5
                    appendLine(shBuffer, "echo operator_uninstall_md5 ");

                } else if ("Q".equals(cmdItem)) {
                    // 阻塞软件
                    appendLine(shBuffer, "echo operator_block_app ");

                }
            }
            // The script always ends with exit, whether or not any operation emitted commands.
            appendLine(shBuffer, "echo exit");
            appendLine(shBuffer, "exit");

            return shBuffer.toString();
        }
    }

    /**
     * Writes the opening block: shebang, change into fileDirPath, PATH extension, busybox
     * permissions, and the three helper functions the operation lines rely on.
     */
    private StringBuffer buildScriptHeader(String fileDirPath) {

        StringBuffer shBuffer = new StringBuffer();

        appendLine(shBuffer, " ");
        appendLine(shBuffer, "#!/system/bin/sh");
        appendLine(shBuffer, "pwd");

        // All later relative names, such as busybox and the chmod target, resolve against this
        // directory.
        appendLine(shBuffer, "cd " + fileDirPath);

        appendLine(shBuffer, "echo PATH : $PATH");
        // Appending fileDirPath to PATH lets the bare busybox calls find the binary stored there.
        appendLine(shBuffer, "PATH=$PATH:" + fileDirPath);
        appendLine(shBuffer, "echo PATH : $PATH");
        appendLine(shBuffer, "echo ls -al");
        appendLine(shBuffer, "ls -al");
        appendLine(shBuffer, "chmod 777 busybox ");
        appendLine(shBuffer, "pwd");
        appendLine(shBuffer, "ls -al");

        // checkStopIfFailed takes a status code, normally $?, and exits the script when that
        // status is not 0.
        appendLine(shBuffer, "checkStopIfFailed() { ");
        appendLine(shBuffer, "    if [ \"$1\" != 0 ];then");
        appendLine(shBuffer, "        echo do stop if failed");
        appendLine(shBuffer, "        exit");
        appendLine(shBuffer, "    fi");
        appendLine(shBuffer, "}");

        // Remounts the root and /system filesystems read-write so later removals, moves and edits
        // can touch those locations.
        appendLine(shBuffer, "remountFileSystem() { ");
        appendLine(shBuffer, "    busybox  mount -o rw,remount / ");
        appendLine(shBuffer, "    busybox  mount -o rw,remount /system ");
        appendLine(shBuffer, "}");

        // removeFile clears the immutable and append-only attributes first, then deletes
        // recursively, so protected files and whole directories can be removed.
        appendLine(shBuffer, "removeFile() { ");
        appendLine(shBuffer, "    busybox  chattr -ia $1 ");
        appendLine(shBuffer, "    busybox  rm -rf $1");
        appendLine(shBuffer, "} ");
        return shBuffer;
    }

    /**
     * Emits uninstall commands for each package; packages are looked up on this device at build
     * time.
     */
    private void uninstallPackages(List<String> uninstallPkgs, StringBuffer shBuffer, String prefix) {
        if (uninstallPkgs == null || uninstallPkgs.size() == 0) {
            appendLine(shBuffer, "echo uninstall pkgNames is null or size == 0 ");
            return;
        }

        // Remounts once before the loop because system-app removal deletes the APK file directly.
        appendLine(shBuffer, "remountFileSystem ");
        for (String uninstallPkg : uninstallPkgs) {
            appendLine(shBuffer, "echo uninstall pkgName : " + uninstallPkg);
            try {
                PackageInfo packageInfo =
                        this.context.getPackageManager().getPackageInfo(uninstallPkg, 0);
                // For system apps the script deletes the APK file at sourceDir; user apps get pm
                // uninstall.
                if (packageInfo != null &&
                        (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    appendLine(shBuffer, " echo uninstall system app path : " + packageInfo.applicationInfo.sourceDir
                            + " ; pkgname : " + packageInfo.packageName);
                    appendLine(shBuffer, "removeFile " + packageInfo.applicationInfo.sourceDir);

                } else {
                    appendLine(shBuffer, " echo uninstall user pkgName : " + uninstallPkg);
                    appendLine(shBuffer, "pm uninstall " + uninstallPkg);
                }
                appendStopIfFailed(prefix, shBuffer);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed gets only an echo line and no failure check, so
                // it never stops the script.
                FileTools.logError(e);
                appendLine(shBuffer, "echo pkgName " + uninstallPkg + " not installed !! ");
            }

        }
    }

    /**
     * Failure checks are added only when the action's prefix is "N"; with any other prefix the
     * script keeps going after a failed command.
     */
    private void appendStopIfFailed(String prefix, StringBuffer shBuffer) {
        // 加入上述操作出错退出的脚本
        if ("N".equals(prefix)) {
            // Must be emitted right after the command it guards, since $? holds the status of the
            // last command only.
            appendLine(shBuffer, "checkStopIfFailed $? ");
            appendLine(shBuffer, " ");
        }
    }
}
