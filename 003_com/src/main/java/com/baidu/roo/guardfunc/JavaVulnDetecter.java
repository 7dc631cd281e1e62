/*
 * Checks the running device against a fixed list of Android platform, system library and WebView
 * flaws, and reports each one as fixed or vulnerable. detect runs every check in turn. Each check
 * probes the system in one of several ways: reflection on framework classes, a byte search in
 * system libraries or an APK manifest, a pm package listing, or an APK version comparison. Each
 * check ends by passing a message such as "CVE_yyyy_nnnn fixed" or "CVE_yyyy_nnnn vulnerable" to
 * reportResult. reportResult prints the message and looks up the matching entry in the static
 * cveDetails map, which the static initializer fills once with seq numbers taken from VULN_INDEX
 * ordinals. It then adds a result code and hands the JSON text to VulnDetectWrapper.callBack. In
 * most checks a missing class, a missing file or a read error leads to a fixed report.
 */
package com.baidu.roo.guardfunc;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.dongliu.apk.parser.ApkParsers;

import org.json.JSONException;
import org.json.JSONObject;

public final class JavaVulnDetecter{
    /**
     * Maps a hyphenated key such as CVE-2016-3923 to its detail JSON. All writes happen in the
     * static initializer; afterwards reportResult only reads entries and copies them before adding
     * a result.
     */
    private static Map<String, JSONObject> cveDetails = new HashMap();
    /**
     * Private so that this class, which has only static members, cannot be instantiated from other
     * classes.
     */
    private JavaVulnDetecter()
    {
    }

    /**
     * Reflects on the nested classes of GestureDescription. A nested class whose name contains
     * TouchPoint means fixed. No nested classes at all, or none with that name, means vulnerable.
     * If GestureDescription itself cannot be loaded, the result is fixed.
     */
    private static void checkTouchPointClass(){
        Class[] classes;
        try{
            Class<?> touch = Class.forName("android.accessibilityservice.GestureDescription");
            classes = touch.getDeclaredClasses();
            // With no nested classes there is nothing to scan, so this branch reports vulnerable
            // at once and returns.
            if (classes == null || classes.length == 0){
                reportResult("CVE_2016_3923 vulnerable");
                return;
            }
            // getName returns the binary name including the outer class, as in
            // android.accessibilityservice.GestureDescription$TouchPoint, so the test uses
            // contains rather than equals.
            for(Class clazz: classes){
                if(clazz.getName().contains("TouchPoint")){
                    reportResult("CVE_2016_3923 fixed");
                    return;
                }
            }
            reportResult("CVE_2016_3923 vulnerable");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2016_3923 fixed");
        }
    }

    /**
     * Probes the hidden ActivityManagerService class for a declared field named
     * mIsolatedAppBindArgs: present means fixed, absent means vulnerable. When the class cannot be
     * loaded from this process, the check returns early with fixed, so a vulnerable result needs
     * the class to be visible.
     */
    @SuppressLint("PrivateApi")
    private static void checkIsolatedAppBindArgs(){
        Class<?> ams;
        try{
            ams = Class.forName("com.android.server.am.ActivityManagerService");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2016_6770 fixed");
            return;
        }
        try{
            // getDeclaredField also finds private fields, which getField would miss. The returned
            // Field is used only as an existence test.
            ams.getDeclaredField("mIsolatedAppBindArgs");
            reportResult("CVE_2016_6770 fixed");
        }catch(NoSuchFieldException e){
            reportResult("CVE_2016_6770 vulnerable");
        }
    }

    /**
     * Uses the public field DHCP_NO_COOKIE of DhcpErrorEvent as the marker. getField sees only
     * public fields, including inherited ones. A missing class or a present field gives fixed; a
     * loaded class without the field gives vulnerable.
     */
    @SuppressLint("PrivateApi")
    private static void checkDhcpErrorCookie(){
        Class<?> dhcpErrorEvent;
        try{
            dhcpErrorEvent = Class.forName("android.net.metrics.DhcpErrorEvent");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2017_0389 fixed");
            return;
        }
        try{
            dhcpErrorEvent.getField("DHCP_NO_COOKIE");
            reportResult("CVE_2017_0389 fixed");
        }catch(NoSuchFieldException e){
            reportResult("CVE_2017_0389 vulnerable");
        }
    }

    /**
     * Looks for checkContentProviderAccess(String, int) on ActivityManagerInternal. Only a missing
     * method reports vulnerable. A missing class is swallowed and falls through to the same fixed
     * report as a found method.
     */
    @SuppressLint("PrivateApi")
    private static void checkContentProviderAccess(){
        try{
            Class<?> aii = Class.forName("android.app.ActivityManagerInternal");
            // getMethod matches public methods with exactly these parameter types, so a same-named
            // method with other parameters still counts as missing.
            aii.getMethod("checkContentProviderAccess", String.class, int.class);
        }catch(NoSuchMethodException e){
            reportResult("CVE_2017_0421 vulnerable");
            return;
        }catch(ClassNotFoundException ignored){

        }
        reportResult("CVE_2017_0421 fixed");
    }

    /**
     * Scans the Bluetooth system APK's manifest for the MANAGE_DOCUMENTS permission string: found
     * means vulnerable, not found means fixed. The APK is looked for at two fixed paths. If
     * neither exists, or the APK cannot be opened or read, the result is fixed.
     */
    private static void checkBluetoothManageDocuments(){
        // The empty string means that no path was found; the test after the loop checks for it.
        String btPath = "";
        String[] btPaths = {"/system/app/Bluetooth/Bluetooth.apk",
                "/system/app/Bluetooth.apk"};
        // Paths are tried in order and the first existing one wins, so the APK in its own
        // Bluetooth folder is preferred over the flat path.
        for (String path : btPaths) {
            if (new File(path).exists()) {
                btPath = path;
                break;
            }
        }
        if ("".equals(btPath)) {
            reportResult("CVE_2017_0423 fixed");
            return;
        }

        ZipFile btApk;
        try {
            // A ZIP file that cannot be opened ends the check as fixed without searching.
            btApk = new ZipFile(btPath);
        } catch (IOException e) {
            reportResult("CVE_2017_0423 fixed");
            return;
        }

        // getBytes uses the default charset; the permission name is plain ASCII, so each character
        // becomes one byte.
        byte[] patternByte = "android.permission.MANAGE_DOCUMENTS".getBytes();

        // Builds the UTF-16 little-endian form by hand: each ASCII byte is followed by a zero
        // byte, so "an" becomes a, 0, n, 0. The 35-character permission name yields a 70-byte
        // pattern. That pattern matches the text when the compiled manifest stores its strings as
        // UTF-16.
        byte[] patternByteUnicode = new byte[patternByte.length * 2];
        for (int i = 0; i < patternByte.length; ++i) {
            patternByteUnicode[i * 2] = patternByte[i];
            patternByteUnicode[i * 2 + 1] = (byte) 0;
        }

        // The entry returned by Utils.getZipEntry is passed directly to getInputStream below.
        ZipEntry manifestEntry = Utils.getZipEntry(btApk, "AndroidManifest.xml");

        // Starts as patched, so only a confirmed match of the UTF-16 pattern turns the result to
        // vulnerable.
        boolean patched = true;
        try {
            // streamContainsPattern loads the whole manifest entry into memory and searches it for
            // the 70-byte pattern.
            if (streamContainsPattern(btApk.getInputStream(manifestEntry), patternByteUnicode)) {
                patched = false;
            }
        } catch (IOException ignored) {
            // A read error reports fixed and returns; the finally block below still closes the ZIP
            // file after this report.
            reportResult("CVE_2017_0423 fixed");
            return;
        } finally {
            try {
                btApk.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * CVE-2017-0423
         */
        if (patched) {
            reportResult("CVE_2017_0423 fixed");
        } else {
            reportResult("CVE_2017_0423 vulnerable");
        }
    }

    public static void CVE_2017_0423() {
    }

    /**
     * Looks for the nested class of Toast whose simple name is TN and requires it to declare a
     * field named SHOW. A TN class without that field reports vulnerable. No nested classes, no TN
     * class, or a missing Toast class all report fixed.
     */
    private static void checkToastShow(){
        try{
            Class<?> toastClass = Class.forName("android.widget.Toast");
            Class<?>[] toastClasses = toastClass.getDeclaredClasses();
            if (toastClasses != null && toastClasses.length != 0) {
                for(Class<?> toastClazz: toastClasses){
                    // getSimpleName drops the outer-class prefix, so an exact equals against TN
                    // works here, unlike the getName-based scans elsewhere in this class.
                    String name = toastClazz.getSimpleName();
                    if (name.equals("TN")){
                        // When the field is missing, NoSuchFieldException jumps straight to the
                        // vulnerable catch below and skips the fixed report after the loop.
                        toastClazz.getDeclaredField("SHOW");
                        break;
                    }
                }
            }
            reportResult("CVE_2017_0492 fixed");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2017_0492 fixed");
        }catch(NoSuchFieldException e){
            reportResult("CVE_2017_0492 vulnerable");
        }
    }

    /**
     * Checks DevicePolicyManager for a public reportPasswordChanged(int). The method present or
     * the class missing gives fixed; the method absent gives vulnerable.
     */
    private static void checkReportPasswordChanged(){
        try{
            Class<?> dpm = Class.forName("android.app.admin.DevicePolicyManager");
            dpm.getMethod("reportPasswordChanged", int.class);
            reportResult("CVE_2017_0493 fixed");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2017_0493 fixed");
        }catch(NoSuchMethodException e){
            reportResult("CVE_2017_0493 vulnerable");
        }
    }

    /**
     * Decides from a log-format marker string in the Bluetooth HAL libraries. The check first
     * requires a package line containing bluetooth in the output of pm list packages -f. It then
     * collects regular files from /system/lib/hw and /vendor/lib/hw. Among files whose names start
     * with bluetooth and end in so, the first that contains the marker ends the check as fixed. If
     * some such file lacks the marker and none has it, the result is vulnerable. No package
     * output, no bluetooth package, no library directory or no matching file all report fixed.
     */
    private static void checkBluetoothInvalidPacket(){
        // runShellCommand returns null on error output or on an exception, and its list stops at
        // the first empty output line.
        List<String> apps = runShellCommand("pm list packages -f");
        if(apps == null || apps.isEmpty()){
            reportResult("CVE_2017_0782 fixed");
            return;
        }
        boolean hasBluetooth = false;
        for (String app: apps){
            // The match is case-sensitive and can hit anywhere in the line; with -f each line
            // holds the APK path as well as the package name.
            if (app.contains("bluetooth")){
                hasBluetooth = true;
                break;
            }
        }
        if (!hasBluetooth){
            reportResult("CVE_2017_0782 fixed");
            return;
        }

        List<String> sysLibPaths = listFilePaths("/system/lib/hw");
        List<String> vendorLibPaths = listFilePaths("/vendor/lib/hw");
        // Vendor paths are merged only when both lists exist. A missing vendor directory leaves
        // the system list as it is. A missing system directory leaves sysLibPaths null and ends
        // the check below, even when the vendor directory has files.
        if (vendorLibPaths != null && sysLibPaths != null)
            sysLibPaths.addAll(vendorLibPaths);
        if (sysLibPaths == null || sysLibPaths.isEmpty() ){
            reportResult("CVE_2017_0782 fixed");
            return;
        }

        boolean vul = false;
        for (String libPath: sysLibPaths){
            // Keeps the text after the last slash, so /system/lib/hw/bluetooth.default.so gives
            // bluetooth.default.so, which passes both name tests.
            String fileName = libPath.substring(libPath.lastIndexOf("/") + 1);
            if (fileName.startsWith("bluetooth") && fileName.endsWith("so")){
                // index becomes -1 when the marker is found and stays 0 otherwise. An IOException
                // also leaves it at 0, so that library goes to the else branch and sets vul.
                int index = 0;
                try{
                    index = fileContainsPattern(libPath, "%s: invalid packet: p = %p rem_len = %p") ? -1 : 0;
                }catch(IOException e){
                    // Lib file not exists, ignore it!
                }

                // One library with the marker is enough for fixed, even after earlier matching
                // libraries were found without it.
                if (index == -1){
                    reportResult("CVE_2017_0782 fixed");
                    return;
                } else{
                    vul = true;
                }
            }
        }

        // vul is still false here when no file name matched the bluetooth…so shape, and that case
        // reports fixed.
        if (vul){
            reportResult("CVE_2017_0782 vulnerable");
        } else{
            reportResult("CVE_2017_0782 fixed");
        }
    }

    /**
     * Same flow as checkBluetoothInvalidPacket with a different marker: the package test, library
     * gathering from both hw directories, a per-file search, the first library with the marker
     * reporting fixed, and matching libraries without it reporting vulnerable.
     */
    private static void checkBluetoothPanRoles(){
        List<String> apps = runShellCommand("pm list packages -f");
        if(apps == null || apps.isEmpty()){
            reportResult("CVE_2017_0783 fixed");
            return;
        }
        boolean hasBluetooth = false;
        for (String app: apps){
            if (app.contains("bluetooth")){
                hasBluetooth = true;
                break;
            }
        }
        if (!hasBluetooth){
            reportResult("CVE_2017_0783 fixed");
            return;
        }

        List<String> sysLibPaths = listFilePaths("/system/lib/hw");
        List<String> vendorLibPaths = listFilePaths("/vendor/lib/hw");
        if (vendorLibPaths != null && sysLibPaths != null)
            sysLibPaths.addAll(vendorLibPaths);
        if (sysLibPaths == null || sysLibPaths.isEmpty() ){
            reportResult("CVE_2017_0783 fixed");
            return;
        }

        boolean vul = false;
        for (String libPath: sysLibPaths){
            String fileName = libPath.substring(libPath.lastIndexOf("/") + 1);
            if (fileName.startsWith("bluetooth") && fileName.endsWith("so")){
                int index = 0;
                try{
                    // The trailing space is part of the searched bytes, so the marker text must be
                    // followed by a space inside the library to match.
                    index = fileContainsPattern(libPath, "PAN Connection failed because of invalid PAN profile roles ") ? -1 : 0;
                }catch(IOException e){
                    // Lib file not exists, ignore it!
                }

                if (index == -1){
                    reportResult("CVE_2017_0783 fixed");
                    return;
                } else{
                    vul = true;
                }
            }
        }

        if (vul){
            reportResult("CVE_2017_0783 vulnerable");
        } else{
            reportResult("CVE_2017_0783 fixed");
        }
    }

    /**
     * Reads /system/build.prop directly and returns the number after '=' on the first line that
     * contains sdk. For example, ro.build.version.sdk=23 gives 23. It returns -1 when no such line
     * exists, the file cannot be read, or the value is not a whole number. Only
     * checkBluetoothLibSize calls it; the other SDK gates use Build.VERSION.SDK_INT through
     * isSdkAbove22.
     */
    private static int readSdkVersion(){
        BufferedReader reader = null;
        FileInputStream fileInputStream;
        int ret = -1;
        fileInputStream = null;
        try {
            fileInputStream = new FileInputStream("/system/build.prop");
            // Decodes as UTF-8 with a 512-character buffer. The sdk test is a case-sensitive
            // substring match, so the first key containing sdk anywhere wins.
            reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"), 512);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("sdk")) {
                    // A line such as key= has no value, and split would give one part, so parts[1]
                    // would throw. Skipping the line lets a later sdk line supply the value.
                    if (line.endsWith("="))
                        continue;
                    // Splits on every '=' and parses only the second part. Spaces or other text
                    // around the number make parseInt throw before ret is set, so ret stays -1.
                    String[] parts = line.split("=");
                    ret = Integer.parseInt(parts[1]);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a bad number, is only printed, and the method
            // returns the current value of ret.
            e.printStackTrace();
        } finally {
            QuietlyClose.close(reader);
            QuietlyClose.close(fileInputStream);
        }
        return ret;
    }

    /**
     * True when the running SDK level is 23 or higher; 22 gives false and 23 gives true.
     */
    private static boolean isSdkAbove22(){
        if (Build.VERSION.SDK_INT > 22){
            return true;
        }
        return false;
    }

    /**
     * Runs a command and returns its standard output lines up to, but not including, the first
     * empty line. An empty output gives an empty list. The method returns null when an exception
     * occurs or when the first line of standard error is non-empty.
     */
    private static List<String> runShellCommand(String cmd){
        BufferedReader errReader = null;
        BufferedReader outReader = null;
        try{
            // exec splits the string on whitespace and starts the program directly without a
            // shell, so "pm list packages -f" runs pm with three arguments, and pipes or quotes
            // would not be interpreted.
            Process process = Runtime.getRuntime().exec(cmd);
            outReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            List<String> list = new ArrayList<>();
            String line;
            // Once an empty line is seen, ended stays true. Every later line is still read but
            // dropped, so standard output is drained to its end before standard error is read.
            boolean ended = false;
            while( (line = outReader.readLine()) != null){
                if ("".equals(line))
                    ended = true;
                if (!ended)
                    list.add(line);
            }
            errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Reads stderr after stdout has been fully read. This blocks until the process writes
            // an error line or closes stderr.
            line = errReader.readLine();
            // An empty first error line counts as no error; only a non-empty one discards the
            // collected output.
            if (line != null && !"".equals(line))
                return null;
            return list;
        }catch(Exception e){
            // Any exception, including a failed exec, is logged, and the method falls through to
            // the null return after the finally block.
            BDLog.e("vulndetecter", e.toString());
        }finally {
            QuietlyClose.close(errReader);
            QuietlyClose.close(outReader);
        }
        return null;
    }


    /**
     * Prints the message, then turns a two-word message into a callback. For "CVE_2016_3923
     * fixed", the first word's underscores become hyphens to form the key CVE-2016-3923. The
     * second word sets result to -1 for fixed and to 1 for any other word. Messages with another
     * word count are only printed. A key with no map entry is logged and skipped.
     */
    private static void reportResult(String message){
        System.out.println(message);
        System.out.flush();

        String[] words = message.split(" ");
        if (words.length == 2){
            // Only the first three underscore-separated parts are used, so the first word needs at
            // least three parts, and any fourth part would be dropped from the key.
            final String cve = words[0].split("_")[0] + "-" + words[0].split("_")[1] + "-" + words[0].split("_")[2];
            int resultCode = 1;
            if (words[1].equals("fixed")){
                resultCode = -1;
            }
            try{
                // Serializing the entry and parsing the text back gives a fresh JSONObject. Adding
                // result below therefore leaves the shared entry in cveDetails unchanged across
                // repeated runs.
                String detail = cveDetails.get(cve) == null ? null : cveDetails.get(cve).toString();
                if (detail == null){
                    Log.e("ValnPoC", "detail is null! cve : " + cve);
                    return;
                }
                JSONObject json = new JSONObject(detail);
                json.put("result", resultCode);
                // The callback receives one JSON text per reported check with a known key, in the
                // order in which detect runs the checks.
                VulnDetectWrapper.callBack(json.toString());
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the absolute paths of the regular files directly inside path, skipping
     * subdirectories without descending into them. It returns null when the path is not a
     * directory or cannot be listed. An existing empty directory gives an empty list, which the
     * Bluetooth checks treat the same as null.
     */
    private static List<String> listFilePaths(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if(files == null){
            return null;
        }
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    /**
     * Searches the default Bluetooth HAL library for btif_config_write: present means fixed,
     * absent means vulnerable. Any exception, including a missing library, also means fixed.
     */
    private static void checkBluetoothConfigWrite(){
        try{
            if(fileContainsPattern("/system/lib/hw/bluetooth.default.so", "btif_config_write")){
                reportResult("CVE_2016_0830 fixed");
                return;
            }
            reportResult("CVE_2016_0830 vulnerable");
        }catch(Exception exception){
            reportResult("CVE_2016_0830 fixed");
        }
    }


    /**
     * Runs all checks one after another on the calling thread. Each check reports through
     * reportResult, so callbacks arrive in this order. The checks share no state except
     * cveDetails, which the static initializer fills before any of them can run. Several checks
     * read whole system libraries into memory or start a pm process, so the call can take a while.
     */
    public static void detect(){
        checkContentProviderAccess();
        checkDhcpErrorCookie();
        checkWifiEnterprisePassword();
        checkBindBackupAgent();
        checkIntentFilterAuthority();
        checkSyncInfoRedacted();
        checkInputFlingerObscured();
        checkBacktraceDemangle();
        checkBufferQueueDump();
        checkBluetoothConfigWrite();
        checkExifSubsecTime();
        checkToastShow();
        checkCdmaNitzYear();
        checkIsolatedAppBindArgs();
        checkReportPasswordChanged();
        checkFingerprintUserId();
        checkTouchPointClass();
        checkChromeVersion6764();
        checkChromeVersion6771();
        checkChromeVersion1688();
        checkChromeVersion1677();
        checkChromeVersion1646();
        checkCameraDumpClient();
        checkSysutilsBuffer();
        checkBluetoothManageDocuments();
        checkMediaLimitMemory();
        checkLibUtilsOverrun();
        checkStagefrightTable();
        checkBluetoothLibSize();
        checkSonivoxLib();
        checkCameraServiceLib();
        checkMediaLib();
        checkCameraMetadata();
        checkBluetoothInvalidPacket();
        checkBluetoothPanRoles();
    }

    /**
     * Scheme that recurs in several single-library checks below: ret becomes -1 when the marker is
     * in the library and stays 0 otherwise. A ret of 0 reports vulnerable and -1 reports fixed. A
     * missing or unreadable library reports fixed before the comparison is reached.
     */
    private static void checkSonivoxLib(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libsonivox.so", "b/26366256") ? -1 : 0;
        }catch(IOException e){
            reportResult("CVE_2016_0838 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_0838 vulnerable");
        }else{
            reportResult("CVE_2016_0838 fixed");
        }
    }

    /**
     * Compares the version name of the first WebView or browser APK found at the listed paths
     * against 49.0.2623.108; an installed version below that reports vulnerable. All five version
     * checks use this same path list in this same order.
     */
    private static void checkChromeVersion1646(){
        String vulVersion = "49.0.2623.108";
        String[] webViewPathArrays = {
                "/data/app/com.google.android.webview-1/base.apk",
                "/system/app/WebViewGoogle/WebViewGoogle.apk",
                "/system/app/webview/webview.apk",
                "/data/app/com.android.browser-1/base.apk",
                "/system/priv-app/Browser/Browser.apk"
        };
        checkWebViewVersion(webViewPathArrays, vulVersion, "CVE_2016_1646");
    }

    /**
     * Same paths as checkChromeVersion1646, with 51.0.2724.63 as the threshold; an installed
     * version equal to the threshold counts as fixed.
     */
    private static void checkChromeVersion1677(){
        String vulVersion = "51.0.2724.63";
        String[] webViewPathArrays = {
                "/data/app/com.google.android.webview-1/base.apk",
                "/system/app/WebViewGoogle/WebViewGoogle.apk",
                "/system/app/webview/webview.apk",
                "/data/app/com.android.browser-1/base.apk",
                "/system/priv-app/Browser/Browser.apk"
        };
        checkWebViewVersion(webViewPathArrays, vulVersion, "CVE_2016_1677");
    }

    /**
     * Shares the 51.0.2724.63 threshold and the path list with checkChromeVersion1677, so on a
     * given device both compute the same outcome.
     */
    private static void checkChromeVersion1688(){
        String vulVersion = "51.0.2724.63";
        String[] webViewPathArrays = {
                "/data/app/com.google.android.webview-1/base.apk",
                "/system/app/WebViewGoogle/WebViewGoogle.apk",
                "/system/app/webview/webview.apk",
                "/data/app/com.android.browser-1/base.apk",
                "/system/priv-app/Browser/Browser.apk"
        };
        checkWebViewVersion(webViewPathArrays, vulVersion, "CVE_2016_1688");
    }

    /**
     * A marker hit or a read failure both set ret to -1 and so report fixed. The failure is only
     * logged here, and the single comparison below makes the report.
     */
    private static void checkBufferQueueDump(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libgui.so", "can't dump BufferQueue") ? -1 : 0;
        }catch(IOException e){
            BDLog.e("vulndetecter", e.toString());
            ret = -1;
        }
        if(ret == 0){
            reportResult("CVE_2016_2416 vulnerable");
        }else{
            reportResult("CVE_2016_2416 fixed");
        }
    }

    /**
     * Looks for a public createAccountRedacted(int, String, long) on SyncInfo. Only a
     * NoSuchMethodException on a loaded class reports vulnerable. A missing class or any other
     * exception is logged and reaches the fixed report after the try.
     */
    private static void checkSyncInfoRedacted(){
        try{
            Class<?> syncInfoClass = Class.forName("android.content.SyncInfo");
            try{
                syncInfoClass.getMethod("createAccountRedacted", int.class, String.class, long.class);
            }catch(NoSuchMethodException exception){
                reportResult("CVE_2016_2426 vulnerable");
                // Returning here keeps the fixed report at the end of the method from running as
                // well.
                return;
            }
        }catch(ClassNotFoundException exception){
            BDLog.e("vulndetecter", exception.toString());
        }catch(Exception exception){
            BDLog.e("vulndetecter", exception.toString());
        }
        reportResult("CVE_2016_2426 fixed");
    }

    /**
     * Inverse of the marker checks: finding __cxa_demangle in libbacktrace reports vulnerable, and
     * its absence reports fixed. A missing file raises FileNotFoundException from
     * fileContainsAnyPattern and, like any other read error, reports fixed.
     */
    private static void checkBacktraceDemangle(){
        try{
            if(!fileContainsPattern("/system/lib/libbacktrace.so", "__cxa_demangle")){
                reportResult("CVE_2016_2430 fixed");
            }else{
                reportResult("CVE_2016_2430 vulnerable");
            }
        }catch(FileNotFoundException exception){
            reportResult("CVE_2016_2430 fixed");
            return;
        }catch(IOException exception){
            reportResult("CVE_2016_2430 fixed");
            return;
        }
    }

    /**
     * Marker present in libcameraservice means fixed, absent means vulnerable, and an unreadable
     * or missing file means fixed.
     */
    private static void checkCameraServiceLib(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libcameraservice.so", "26866110") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_2449 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_2449 vulnerable");
        }else{
            reportResult("CVE_2016_2449 fixed");
        }
    }

    /**
     * On SDK 23 and later this reports fixed without reading the library; only older platforms are
     * searched for the marker.
     */
    private static void checkMediaLib(){
        if (isSdkAbove22()){
            reportResult("CVE_2016_2476 fixed");
            return;
        }

        int ret = 0;
        try{
            // The marker contains printf-style placeholders as literal text. The search is a plain
            // byte match, so %zu and %d must appear exactly as written.
            ret = fileContainsPattern("/system/lib/libmedia.so", "b/27207275 (%zu) (%d/%d)") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_2476 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_2476 vulnerable");
        }else{
            reportResult("CVE_2016_2476 fixed");
        }
    }

    /**
     * Same SDK gate as checkMediaLib, then a marker search in libstagefright with the usual rule:
     * present gives fixed, absent gives vulnerable.
     */
    private static void checkStagefrightTable(){
        if (isSdkAbove22()){
            reportResult("CVE_2016_2495 fixed");
            return;
        }

        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libstagefright.so", "Incomplete data read for time-to-sample table") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_2495 fixed");
            return;
        }
        if(ret == 0){
            reportResult("CVE_2016_2495 vulnerable");
        }else{
            reportResult("CVE_2016_2495 fixed");
        }
    }

    /**
     * Reports vulnerable only when libinputflinger contains neither isWindowObscuredLocked nor
     * overlaps; either string alone is enough for fixed. The && short-circuits, so the file is
     * read a second time only when the first string is absent.
     */
    private static void checkInputFlingerObscured(){
        try{
            if(!fileContainsPattern("/system/lib/libinputflinger.so", "isWindowObscuredLocked")&&
            !fileContainsPattern("/system/lib/libinputflinger.so", "overlaps")){
                reportResult("CVE_2016_2496 vulnerable");
                return;
            }
        }catch(FileNotFoundException exception){
            reportResult("CVE_2016_2496 fixed");
            return;
        }catch(IOException exception){
            reportResult("CVE_2016_2496 fixed");
            return;
        }
        reportResult("CVE_2016_2496 fixed");
    }

    /**
     * Finds the nested class IntentFilter$AuthorityEntry. It reports fixed when that class
     * declares its own equals(Object) and vulnerable when it does not. getDeclaredMethod ignores
     * the equals inherited from Object, which is what separates the two cases. No such nested
     * class, or any exception, reports fixed.
     */
    private static void checkIntentFilterAuthority(){
        IntentFilter intentFilter = new IntentFilter();
        try {
            Class<?>[] nestedClasses = intentFilter.getClass().getDeclaredClasses();
            int count = nestedClasses.length;
            // This loop has no end condition in its header and exits only through a return;
            // reaching count without a matching class reports fixed.
            for (int j = 0; ; j++) {
                if (j >= count) {
                    reportResult("CVE_2016_2497 fixed");
                    return;
                }
                Class<?> nestedClass = nestedClasses[j];
                // Compares the binary name, which uses $ for the nested class, and ignores case.
                if (!nestedClass.getName().equalsIgnoreCase("android.content.IntentFilter$AuthorityEntry"))
                    continue;
                try {
                    nestedClass.getDeclaredMethod("equals", new Class[]{Object.class});
                    reportResult("CVE_2016_2497 fixed");
                    return;
                } catch (NoSuchMethodException e) {
                    reportResult("CVE_2016_2497 vulnerable");
                    return;
                }
            }
        }catch(Exception exception){
            reportResult("CVE_2016_2497 fixed");
        }
    }

    /**
     * Gated on the SDK level read from build.prop: a level above 23 reports fixed at once. A -1
     * from readSdkVersion, meaning the file was unreadable or had no usable sdk line, is not above
     * 23, so the library search still runs.
     */
    private static void checkBluetoothLibSize(){//add sdk version
        int version = readSdkVersion();
        if (version > 23){
            reportResult("CVE_2016_3744 fixed");
            return;
        }

        int ret = 0;
        try{
            // Same library as checkBluetoothConfigWrite, searched for a different marker.
            ret = fileContainsPattern("/system/lib/hw/bluetooth.default.so", "28672558") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_3744 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_3744 vulnerable");
        }else{
            reportResult("CVE_2016_3744 fixed");
        }
    }

    /**
     * Searches libmedia for limitProcessMemory: found means fixed, missing means vulnerable,
     * unreadable means fixed. Unlike checkMediaLib on the same file, this check has no SDK gate.
     */
    private static void checkMediaLimitMemory(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libmedia.so", "limitProcessMemory") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_3754 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_3754 vulnerable");
        }else{
            reportResult("CVE_2016_3754 fixed");
        }
    }

    /**
     * Probes the internal CdmaServiceStateTracker for a declared MAX_NITZ_YEAR field. The field
     * present, or the class not loadable, gives fixed; the class loaded without the field gives
     * vulnerable.
     */
    @SuppressLint("PrivateApi")
    private static void checkCdmaNitzYear(){
        Class<?> cstClass;
        try{
            cstClass = Class.forName("com.android.internal.telephony.cdma.CdmaServiceStateTracker");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2016_3831 fixed");
            return;
        }
        try{
            cstClass.getDeclaredField("MAX_NITZ_YEAR");
            reportResult("CVE_2016_3831 fixed");
        }catch(NoSuchFieldException e){
            reportResult("CVE_2016_3831 vulnerable");
        }
    }

    /**
     * Decides from the bindBackupAgent signatures on ActivityManagerNative. If the class is
     * missing, or no public method's text mentions bindBackupAgent, the result is fixed. If the
     * name is present, an (ApplicationInfo, int) overload reports vulnerable. Otherwise the result
     * is fixed whether or not a (String, int, int) overload exists.
     */
    @SuppressLint("PrivateApi")
    private static void checkBindBackupAgent(){
        Class<?> ams;
        try{
            ams = Class.forName("android.app.ActivityManagerNative");
        }catch(ClassNotFoundException e){
            reportResult("CVE_2016_3832 fixed");
            return;
        }

        Method[] methods = ams.getMethods();
        boolean hasBindBackupAgent = false;
        // Matches on Method.toString, which holds the full signature. Any public method whose name
        // or parameter types mention bindBackupAgent sets the flag, and the loop keeps scanning
        // after a hit without changing the outcome.
        for(int mi = 0, mt = methods.length; mi < mt; ++mi){
            if(methods[mi].toString().contains("bindBackupAgent")){
                hasBindBackupAgent = true;
            }
        }
        if(hasBindBackupAgent){
            try{
                ams.getMethod("bindBackupAgent", ApplicationInfo.class, int.class);
                reportResult("CVE_2016_3832 vulnerable");
            }catch(NoSuchMethodException e){
                try{
                    // Both outcomes of this lookup report fixed, so it only looks up the (String,
                    // int, int) form and never changes the result.
                    ams.getMethod("bindBackupAgent", String.class, int.class, int.class);
                    reportResult("CVE_2016_3832 fixed");
                }catch(NoSuchMethodException ex){
                    reportResult("CVE_2016_3832 fixed");
                }
            }
        }else{
            reportResult("CVE_2016_3832 fixed");
        }
    }

    /**
     * Marker search in libutils with the usual rule: present gives fixed, absent gives vulnerable,
     * unreadable gives fixed. The marker is matched byte for byte, including the %zu placeholder
     * and the spaces.
     */
    private static void checkLibUtilsOverrun(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libutils.so", "dst_len < 1: %zu < 1") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_3861 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_3861 vulnerable");
        }else{
            reportResult("CVE_2016_3861 fixed");
        }
    }

    /**
     * Two-step test on ExifInterface. A public TAG_SUBSECTIME field reports vulnerable straight
     * away. Without that field, a declared getExifAttribute(String) reports fixed and its absence
     * reports vulnerable. A missing class reports fixed.
     */
    private static void checkExifSubsecTime() {
        Class<?> exif;
        try {
            exif = Class.forName("android.media.ExifInterface");
        } catch (ClassNotFoundException e) {
            reportResult("CVE_2016_3862 fixed");
            return;
        }
        try {
            // getField sees public fields only, including inherited ones, so a private field of
            // this name would not count.
            exif.getField("TAG_SUBSECTIME");
            reportResult("CVE_2016_3862 vulnerable");
        } catch (NoSuchFieldException e) {
            try {
                exif.getDeclaredMethod("getExifAttribute", String.class);
                reportResult("CVE_2016_3862 fixed");
            } catch (NoSuchMethodException e1) {
                reportResult("CVE_2016_3862 vulnerable");
            }
        }
    }

    /**
     * Builds a WifiEnterpriseConfig by reflection, sets its password to testpassword, and reports
     * vulnerable if toString shows that text. Any failure reports fixed: a missing class or
     * method, a failing no-argument constructor, or an exception from invoke.
     */
    private static void checkWifiEnterprisePassword() {
        try {
            Class<?> wec = Class.forName("android.net.wifi.WifiEnterpriseConfig");
            Method toString = wec.getMethod("toString");
            Method setPassword = wec.getMethod("setPassword", String.class);

            // newInstance needs an accessible no-argument constructor; without one it throws, and
            // the catch below reports fixed.
            Object wecInstance = wec.newInstance();
            setPassword.invoke(wecInstance, "testpassword");
            // If toString returns null, the contains call below throws, and the broad catch
            // reports that case as fixed too.
            String description = (String) toString.invoke(wecInstance);
            if (!description.contains("testpassword")) {
                reportResult("CVE_2016_3897 fixed");
            } else {
                reportResult("CVE_2016_3897 vulnerable");
            }
        } catch (Exception e) {
            reportResult("CVE_2016_3897 fixed");
        }
    }

    /**
     * Marker search in libcamera_metadata: text present means fixed, absent means vulnerable, and
     * an unreadable or missing file means fixed.
     */
    private static void checkCameraMetadata(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libcamera_metadata.so", "should be <= data capacity") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_3915 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_3915 vulnerable");
        }else{
            reportResult("CVE_2016_3915 fixed");
        }
    }

    /**
     * Scans FingerprintManager's nested classes, and the first whose name contains
     * AuthenticationResult decides the result. A declared mUserId field on it gives fixed; no such
     * field gives vulnerable. No nested classes, no matching class, or a missing
     * FingerprintManager all give fixed.
     */
    private static void checkFingerprintUserId(){
        Class<?> fingerprintManger;
        Class<?>[] fingerprintClasses;
        try{
            fingerprintManger = Class.forName("android.hardware.fingerprint.FingerprintManager");
            fingerprintClasses = fingerprintManger.getDeclaredClasses();
            if (fingerprintClasses == null || fingerprintClasses.length == 0){
                reportResult("CVE_2016_3917 fixed");
            }else{
                // success starts true and only the missing-field case clears it. Both branches
                // below return, so at most one matching class is examined.
                boolean success = true;
                for(Class<?> clazz: fingerprintClasses){
                    if(clazz.getName().contains("AuthenticationResult")){
                        try{
                            clazz.getDeclaredField("mUserId");
                        }catch(NoSuchFieldException e){
                            success = false;
                        }
                        if(success){
                            reportResult("CVE_2016_3917 fixed");
                            return;
                        }else{
                            reportResult("CVE_2016_3917 vulnerable");
                            return;
                        }
                    }
                }
                reportResult("CVE_2016_3917 fixed");
            }
        }catch(ClassNotFoundException e){
            reportResult("CVE_2016_3917 fixed");
        }
    }

    /**
     * Marker search in libsysutils with the usual rule: found gives fixed, not found gives
     * vulnerable, unreadable gives fixed.
     */
    private static void checkSysutilsBuffer(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libsysutils.so", "Command too large for buffer") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_3921 fixed");
            return;
        }
        if(ret == 0){
            reportResult("CVE_2016_3921 vulnerable");
        }else{
            reportResult("CVE_2016_3921 fixed");
        }
    }

    /**
     * Searches libcameraservice for dumpClient. Each fileContainsPattern call reads the whole file
     * again, so this and checkCameraServiceLib each load the library separately.
     */
    private static void checkCameraDumpClient(){
        int ret = 0;
        try{
            ret = fileContainsPattern("/system/lib/libcameraservice.so", "dumpClient") ? -1 : 0;
        }catch(IOException exception){
            reportResult("CVE_2016_0826 fixed");
            return;
        }

        if(ret == 0){
            reportResult("CVE_2016_0826 vulnerable");
        }else{
            reportResult("CVE_2016_0826 fixed");
        }
    }

    /**
     * Same path list as the other version checks, with 47.0.2526.73 as the threshold.
     */
    private static void checkChromeVersion6771(){
        String vulVersion = "47.0.2526.73";
        String[] webViewPathArrays = {
                "/data/app/com.google.android.webview-1/base.apk",
                "/system/app/WebViewGoogle/WebViewGoogle.apk",
                "/system/app/webview/webview.apk",
                "/data/app/com.android.browser-1/base.apk",
                "/system/priv-app/Browser/Browser.apk"
        };
        checkWebViewVersion(webViewPathArrays, vulVersion, "CVE_2015_6771");
    }

    /**
     * Shares the 47.0.2526.73 threshold and the path list with checkChromeVersion6771.
     */
    private static void checkChromeVersion6764(){
        String vulVersion = "47.0.2526.73";
        String[] webViewPathArrays = {
                "/data/app/com.google.android.webview-1/base.apk",
                "/system/app/WebViewGoogle/WebViewGoogle.apk",
                "/system/app/webview/webview.apk",
                "/data/app/com.android.browser-1/base.apk",
                "/system/priv-app/Browser/Browser.apk"
        };
        checkWebViewVersion(webViewPathArrays, vulVersion, "CVE_2015_6764");
    }

    /**
     * Wraps one string as a single-pattern list for fileContainsAnyPattern. The default charset
     * turns each ASCII marker into one byte per character. A missing path or a directory surfaces
     * as FileNotFoundException, which is an IOException.
     */
    private static boolean fileContainsPattern(String path, String pattern) throws IOException {
        List<byte[]> patterns = new ArrayList<byte[]>();
        patterns.add(pattern.getBytes());
        return fileContainsAnyPattern(path, patterns);
    }

    /**
     * Uses the first listed path that exists. If none exists, apkFile is left on the last path, and
     * the exists check below reports fixed.
     */
    private static void checkWebViewVersion(String[] vulPaths, String vulVersion, String cveId){
        File apkFile =  null;
        if (vulPaths == null || vulPaths.length == 0){
            reportResult(cveId + " fixed");
            return;
        }
        for (String path: vulPaths) {
            apkFile = new File(path);
            if (apkFile.exists()) {
                break;
            }
        }

        if (apkFile == null) {
            reportResult(cveId + " fixed");
            return;
        }

        if (!apkFile.exists()) {
            reportResult(cveId + " fixed");
            return;
        }

        String version;
        try {
            // ApkParsers.getMetaInfo from the apk-parser library reads the APK's manifest for its
            // versionName. A missing or empty name reports fixed.
            version = ApkParsers.getMetaInfo(apkFile).getVersionName();
            if (version == null || version.equals("")) {
                reportResult(cveId + " fixed");
                return;
            }
            // The threshold is the first argument and the installed version the second, so true
            // means the installed version is below vulVersion. With threshold 47.0.2526.73,
            // installed 47.0.2526.70 gives vulnerable, while 47.0.2526.73 or 48.0.1 gives fixed.
            if (isVersionLower(vulVersion, version)) {
                reportResult(cveId + " vulnerable");
            } else {
                reportResult(cveId + " fixed");
            }
        } catch (IOException e) {
            reportResult(cveId + " fixed");
            return;
        } catch (NumberFormatException e) {
            reportResult(cveId + " fixed");
            return;
        }
    }


    /**
     * Single-pattern wrapper over streamContainsAnyPattern, used for the manifest bytes from the
     * Bluetooth APK entry.
     */
    private static boolean streamContainsPattern(InputStream is, byte[] pattern) throws IOException{
        List<byte[]> patterns = new ArrayList<byte[]>();
        patterns.add(pattern);
        return streamContainsAnyPattern(is, patterns);
    }

    /**
     * Takes the stream's bytes from Utils.toByteArray and tries the patterns in list order,
     * returning true at the first one found. The stream is not closed here.
     */
    private static boolean streamContainsAnyPattern(InputStream is, List<byte[]> patterns) throws IOException{
        byte[] byteArray = Utils.toByteArray(is);
        for (byte[] pattern : patterns) {
            if (indexOfPattern(byteArray, pattern) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the whole file into one array and returns true when any pattern occurs in it. A
     * missing path or a directory throws FileNotFoundException before the file is opened. An empty
     * file returns false without searching.
     */
    private static boolean fileContainsAnyPattern(String path, List<byte[]> patterns) throws IOException{
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException(path + " doesn't exist or is not a file");
        }

        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
        byte[] byteArray;
        int cnt;
        try {
            // The array is sized from the file length cast to int, so the file must fit in one
            // array, and each search holds the whole library in memory.
            byteArray = new byte[(int) randomAccessFile.length()];
            // One read call fills the array; cnt is used only for the empty-file test below.
            cnt = randomAccessFile.read(byteArray);
        } finally {
            // Closed in finally so that the file handle is released even when length or read
            // throws.
            QuietlyClose.close(randomAccessFile);
        }

        // A zero-length file gives a zero-length array and a read of 0 bytes, so this returns
        // false before any table is built.
        if (cnt == 0) {
            return false;
        }

        for (byte[] pattern : patterns) {
            if (indexOfPattern(byteArray, pattern) != -1) {
                return true;
            }
        }
        return false;
    }

    // Knuth-Morris-Pratt search: returns the index of the first match of pattern in data, or -1.
    private static int indexOfPattern(byte[] data, byte[] pattern) {
        int[] prefixTable = computePrefixTable(pattern);
        int j = 0;
        // Empty data returns -1 before the loop. The pattern is read at index j, so it must hold
        // at least one byte; the ASCII markers and the 70-byte UTF-16 pattern passed here all do.
        if (data.length == 0) {
            return -1;
        }
        for (int i = 0; i < data.length; i++) {
            // On a mismatch after j matched bytes, the table gives the length of the longest
            // proper prefix of the matched part that is also its suffix. The scan resumes from
            // there without moving i back.
            while (j > 0 && pattern[j] != data[i]) {
                j = prefixTable[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            // For pattern ABAB in data AABAB, the second A drops j from 1 to 0 and then matches
            // again; j reaches 4 at i = 4, giving 4 - 4 + 1 = 1.
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }

        return -1;
    }

    /**
     * Builds the KMP failure table: entry i is the length of the longest proper prefix of
     * pattern[0..i] that is also its suffix. For ABAB this gives [0, 0, 1, 2]; entry 0 keeps its
     * default of 0 because the loop starts at 1.
     */
    private static int[] computePrefixTable(byte[] pattern) {
        int[] prefixTable = new int[pattern.length];
        int len = 0, i = 1;
        while (i < pattern.length) {
            // Falls back through shorter borders until the next byte can extend one or len reaches
            // 0.
            while (len > 0 && pattern[len] != pattern[i]) {
                len = prefixTable[len - 1];
            }
            if (pattern[len] == pattern[i]) {
                len++;
            }
            prefixTable[i] = len;
            i++;
        }
        return prefixTable;
    }

    /**
     * Returns true when targetVersion is below baseVersion, comparing dot-separated parts as
     * integers from the left. Equal versions give false. Extra parts after an equal shared prefix
     * are ignored, so 49.0 against 49.0.2623.108 gives false. A non-numeric part that the loop
     * reaches makes parseInt throw NumberFormatException to the caller.
     */
    private static boolean isVersionLower(String baseVersion, String targetVersion){
        String[] baseParts = baseVersion.split("\\.");
        String[] targetParts = targetVersion.split("\\.");
        boolean targetLower = false;
        // The loop runs over the parts that both versions have, and the first part that differs
        // decides the result.
        for (int i = 0;i < targetParts.length && i < baseParts.length;++i) {
            if (Integer.parseInt(targetParts[i]) < Integer.parseInt(baseParts[i])) {
                targetLower = true;
                break;
            } else if (Integer.parseInt(targetParts[i]) > Integer.parseInt(baseParts[i])) {
                break;
            }
        }
        return targetLower;
    }


    /**
     * The ordinals of these constants become the seq field of cveDetails entries. VULN_ZERO holds
     * position 0, so VULN_CVE_2017_0421 is 1, VULN_CVE_2017_0783 is 35 and VULN_DALVIKVM_END is
     * 36. Inserting or reordering constants changes the seq of every later one.
     * CURRETN_INDEX_TOTAL, as the last constant, has an ordinal equal to the number of constants
     * before it, 53.
     */
    private enum VULN_INDEX {
        VULN_ZERO,
        VULN_CVE_2017_0421,
        VULN_CVE_2017_0389,
        VULN_CVE_2016_3897,
        VULN_CVE_2016_3832,
        VULN_CVE_2016_2497,
        VULN_CVE_2016_2426,
        VULN_CVE_2016_2496,
        VULN_CVE_2016_2430,
        VULN_CVE_2016_2416,
        VULN_CVE_2016_0830,
        VULN_CVE_2016_3862,
        VULN_CVE_2017_0492,
        VULN_CVE_2016_3831,
        VULN_CVE_2016_6770,
        VULN_CVE_2017_0493,
        VULN_CVE_2015_6764,
        VULN_CVE_2015_6771,
        VULN_CVE_2016_1646,
        VULN_CVE_2016_1677,
        VULN_CVE_2016_1688,
        VULN_CVE_2016_3917,
        VULN_CVE_2016_3923,
        VULN_CVE_2016_0826,
        VULN_CVE_2016_3921,
        VULN_CVE_2017_0423,
        VULN_CVE_2016_3754,
        VULN_CVE_2016_3861,
        VULN_CVE_2016_3915,
        VULN_CVE_2016_2495,
        VULN_CVE_2016_3744,
        VULN_CVE_2016_2449,
        VULN_CVE_2016_2476,
        VULN_CVE_2016_0838,
        VULN_CVE_2017_0782,
        VULN_CVE_2017_0783,
        VULN_DALVIKVM_END,
        VULN_PINGPONG,
        VULN_CVE_2015_8839,
        VULN_CVE_2015_0569,
        VULN_CVE_2016_0728,
        VULN_CVE_2015_6640,
        VULN_CVE_2016_0805,
        VULN_CVE_2016_0819,
        VULN_CVE_2016_5195,
        VULN_CVE_2015_1805,
        VULN_CVE_2016_2439,
        VULN_CVE_2017_0495,
        VULN_CVE_2017_0386,
        VULN_CVE_2016_0841,
        VULN_CVE_2017_0781,
        VULN_CVE_2017_0785,
        VULN_CVE_2017_13156,
        CURRETN_INDEX_TOTAL;

        private VULN_INDEX()
        {
        }
    }

    static {
        // Fills cveDetails once, when the class is initialized, so the map is ready before any
        // method here runs. Keys use hyphens, matching the form reportResult builds from its
        // underscore messages. Each value holds seq, risk, cve, type, date and desc. All puts
        // share one try, so an exception stops filling at that entry and leaves the earlier ones
        // in place.
        try{
            // The first two entries take seq from VULN_DALVIKVM_END and VULN_PINGPONG, not from
            // constants named after their CVE ids.
            cveDetails.put("CVE-2014-3153", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_DALVIKVM_END.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2014-3153")
                    .put("type","权限提升")
                    .put("date","2014-11-25")
                    .put("desc", "linux futex 本地提权漏洞"));
            cveDetails.put("CVE-2015-3636", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_PINGPONG.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2015-3636")
                    .put("type","权限提升")
                    .put("date","2015-05-01")
                    .put("desc", "linux socket 本地提权漏洞"));
            cveDetails.put("CVE-2015-8839", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_8839.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2015-8839")
                    .put("type","ext4拒绝服务")
                    .put("date","2015-12-07")
                    .put("desc", "ext4文件系统中存在多个竞争条件, 可使本地用户造成拒绝服务"));
            cveDetails.put("CVE-2017-0781", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0781.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0781")
                    .put("type","远程代码执行")
                    .put("date","2017-09-05")
                    .put("desc", "可让邻近区域内的攻击者通过特许进程执行任意代码"));
            cveDetails.put("CVE-2017-0782", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0782.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0782")
                    .put("type","远程代码执行")
                    .put("date","2017-09-05")
                    .put("desc", "可让邻近区域内的攻击者通过特许进程执行任意代码"));
            cveDetails.put("CVE-2017-0783", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0783.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0783")
                    .put("type","信息披露")
                    .put("date","2017-09-05")
                    .put("desc", "完全的信息泄露导致所有系统文件暴露"));
            cveDetails.put("CVE-2017-0785", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0785.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2017-0785")
                    .put("type","信息泄露")
                    .put("date","2017-09-05")
                    .put("desc", "可导致信息泄露"));

            cveDetails.put("CVE-2017-13156", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_13156.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-13156")
                    .put("type","权限提升")
                    .put("date","2017-12-05")
                    .put("desc", "修改安卓app而不影响签名"));
            cveDetails.put("CVE-2015-0569", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_0569.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2015-0569")
                    .put("type","权限提升")
                    .put("date","2016-05-10")
                    .put("desc", "Qualcomm Wi-Fi Driver权限提升漏洞"));
            cveDetails.put("CVE-2016-0728", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0728.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-0728")
                    .put("type","权限提升")
                    .put("date","2016-01-19")
                    .put("desc", "Use-After-Free Keyrings 提权漏洞"));
            cveDetails.put("CVE-2015-6640", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_6640.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2015-6640")
                    .put("type","权限提升")
                    .put("date","2016-01-06")
                    .put("desc", "本地恶意应用通过内核执行任意代码"));
            cveDetails.put("CVE-2016-0805", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0805.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-0805")
                    .put("type","权限提升")
                    .put("date","2016-02-06")
                    .put("desc", "Qualcomm ARM 处理器的效能事件管理器组件中的提权漏洞"));
            cveDetails.put("CVE-2016-0819", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0819.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-0819")
                    .put("type","权限提升")
                    .put("date","2016-03-18")
                    .put("desc", "Qualcomm 效能组件中的提权漏洞"));
            cveDetails.put("CVE-2015-1805", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_1805.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2015-1805")
                    .put("type","权限提升")
                    .put("date","2016-04-02")
                    .put("desc", "pipe iovec overrun 本地提权漏洞"));
            cveDetails.put("CVE-2016-5195", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_5195.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-5195")
                    .put("type","权限提升")
                    .put("date","2016-10-19")
                    .put("desc", "linux脏牛本地提权漏洞"));
            cveDetails.put("CVE-2017-0421", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0421.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0421")
                    .put("type","安卓框架中的信息泄漏漏洞")
                    .put("date","2017-02-01")
                    .put("desc", "本地恶意应用程序可能利用此漏洞绕过系统限制获取其他应用的敏感信息"));
            cveDetails.put("CVE-2017-0389", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0389.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2017-0389")
                    .put("type","网络服务中的拒绝服务漏洞")
                    .put("date","2017-01-03")
                    .put("desc", "攻击者可以利用此漏洞远程攻击系统核心网络服务"));
            cveDetails.put("CVE-2016-3897", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3897.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3897")
                    .put("type","WIFI模块中的信息泄漏漏洞")
                    .put("date","2016-09-01")
                    .put("desc", "利用此漏洞可导致攻击者获取WIFI的敏感信息"));
            cveDetails.put("CVE-2016-3832", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3832.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3832")
                    .put("type","安卓框架界面中的权限提升漏洞")
                    .put("date","2016-08-01")
                    .put("desc", "利用此漏洞，攻击者可能使自身权限得以提升"));
            cveDetails.put("CVE-2016-2497", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2497.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2497")
                    .put("type","安卓框架界面中的权限提升漏洞")
                    .put("date","2016-08-05")
                    .put("desc", "利用此漏洞，攻击者可能使自身权限得以提升"));
            cveDetails.put("CVE-2016-2426", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2426.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2426")
                    .put("type","安卓框架中的信息泄漏漏洞")
                    .put("date","2016-04-02")
                    .put("desc", "利用此漏洞，可能导致攻击者获取系统敏感信息"));
            cveDetails.put("CVE-2016-2496", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2496.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2496")
                    .put("type","安卓框架界面中的权限提升漏洞")
                    .put("date","2016-06-01")
                    .put("desc", "利用此漏洞，攻击者可能使自身权限得以提升"));
            cveDetails.put("CVE-2016-2430", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2430.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-2430")
                    .put("type","Debuggerd中的权限提升漏洞")
                    .put("date","2016-02-25")
                    .put("desc", "可使本地恶意应用程序在Debuggerd进程内执行任意代码"));
            cveDetails.put("CVE-2016-2416", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2416.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-2416")
                    .put("type","未授权信息泄漏")
                    .put("date","2016-02-26")
                    .put("desc", "导致未授权的攻击者可获取系统敏感信息"));
            cveDetails.put("CVE-2016-0830", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0830.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-0830")
                    .put("type","蓝牙组件中的远程代码执行漏洞")
                    .put("date","2016-03-01")
                    .put("desc", "利用此漏洞，可能导致攻击者在蓝牙组件中执行任意代码"));
            cveDetails.put("CVE-2016-3862", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3862.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3862")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-09-01")
                    .put("desc", "系统在处理媒体文件和数据时，Mediaserver 中的远程代码执行漏洞可让攻击者使用特制文件破坏内存"));
            cveDetails.put("CVE-2016-3744", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3744.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3744")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-07-05")
                    .put("desc", "蓝牙中的远程代码执行漏洞可让邻近的攻击者在配对过程中执行任意代码"));
            cveDetails.put("CVE-2016-2449", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2449.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2449")
                    .put("type","提权漏洞")
                    .put("date","2016-05-01")
                    .put("desc", "Mediaserver 中的提权漏洞可让本地恶意应用通过提权后的系统应用执行任意代码"));
            cveDetails.put("CVE-2016-2476", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2476.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2476")
                    .put("type","提权漏洞")
                    .put("date","2016-06-01")
                    .put("desc", "Mediaserver 中的提权漏洞可让本地恶意应用通过提权后的系统应用执行任意代码"));
            cveDetails.put("CVE-2016-0838", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0838.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-0838")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-04-02")
                    .put("desc", "攻击者可通过 mediaserver 中的漏洞破坏内存并通过 mediaserver 进程执行远程代码"));
            cveDetails.put("CVE-2016-0841", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0841.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-0841")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-04-02")
                    .put("desc", "系统在处理其媒体文件和数据时，攻击者可通过 mediaserver 中的漏洞破坏内存并通过 mediaserver 进程执行远程代码"));
            cveDetails.put("CVE-2017-0492", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0492.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2017-0492")
                    .put("type","提权漏洞")
                    .put("date","2017-03-01")
                    .put("desc", "系统界面中的提取漏洞可让本地恶意应用创建覆盖整个屏幕的界面叠加层"));
            cveDetails.put("CVE-2016-3831", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3831.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3831")
                    .put("type","拒绝服务")
                    .put("date","2016-05-31")
                    .put("desc", "系统时钟内的拒绝服务漏洞可让远程攻击者破坏设备"));
            cveDetails.put("CVE-2016-6770", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_6770.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-6770")
                    .put("type","提权漏洞")
                    .put("date","2016-07-16")
                    .put("desc", "Framework API 中的提权漏洞可让本地恶意应用访问超出其访问权限级别的系统功能"));
            cveDetails.put("CVE-2017-0386", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0386.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0386")
                    .put("type","提权漏洞")
                    .put("date","2017-01-05")
                    .put("desc", "libnl 库中的提权漏洞可让本地恶意应用通过特许进程执行任意代码"));
            cveDetails.put("CVE-2016-3754", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3754.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3754")
                    .put("type","拒绝服务漏洞")
                    .put("date","2016-07-05")
                    .put("desc", "Mediaserver 中的拒绝服务漏洞可让攻击者使用特制文件挂起或重启设备"));
            cveDetails.put("CVE-2016-2495", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2495.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2495")
                    .put("type","远程拒绝服务漏洞")
                    .put("date","2016-06-01")
                    .put("desc", "Mediaserver 中的远程拒绝服务漏洞可让攻击者使用特制文件让设备挂起或重启"));
            cveDetails.put("CVE-2016-3861", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3861.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3861")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-09-06")
                    .put("desc", "LibUtils 中的远程代码执行漏洞可让攻击者使用特制文件通过特许进程执行任意代码"));
            cveDetails.put("CVE-2017-0493", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0493.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2017-0493")
                    .put("type","信息披露漏洞")
                    .put("date","2017-05-01")
                    .put("desc", "文件级加密中的信息披露漏洞可让本地恶意攻击者绕过用于锁定屏幕的操作系统防护功能"));
            cveDetails.put("CVE-2016-2439", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_2439.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-2439")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-05-01")
                    .put("desc", "在蓝牙设备配对的过程中，蓝牙中的漏洞可让邻近的攻击者在配对过程中执行任意代码"));
            cveDetails.put("CVE-2015-6764", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_6764.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2015-6764")
                    .put("type","远程服务拒绝漏洞")
                    .put("date","2015-12-01")
                    .put("desc", "在google chrome浏览器中，允许远端攻击者导致浏览器拒绝服务"));
            cveDetails.put("CVE-2015-6771", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2015_6771.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2015-6771")
                    .put("type","远程服务拒绝漏洞")
                    .put("date","2015-12-01")
                    .put("desc", "在google chrome浏览器中，允许远端攻击者导致浏览器拒绝服务"));
            cveDetails.put("CVE-2016-1646", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_1646.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-1646")
                    .put("type","远程服务拒绝漏洞")
                    .put("date","2016-04-01")
                    .put("desc", "在google chrome浏览器中，允许远端攻击者导致浏览器拒绝服务"));
            cveDetails.put("CVE-2016-1677", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_1677.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-1677")
                    .put("type","远程代码执行漏洞")
                    .put("date","2016-06-01")
                    .put("desc", "在google chrome浏览器中，允许远端攻击者获取敏感信息"));
            cveDetails.put("CVE-2016-1688", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_1688.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-1688")
                    .put("type","远程服务拒绝漏洞")
                    .put("date","2016-06-01")
                    .put("desc", "在google chrome浏览器中，允许远端攻击者导致浏览器拒绝服务"));
            cveDetails.put("CVE-2016-3917", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3917.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3917")
                    .put("type","提权漏洞")
                    .put("date","2016-10-05")
                    .put("desc", "指纹登录中的提权漏洞可让恶意设备所有者在相应设备上使用其他用户帐号登录"));
            cveDetails.put("CVE-2016-0826", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_0826.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-0826")
                    .put("type","提权漏洞")
                    .put("date","2016-03-01")
                    .put("desc", "Mediaserver 中的提权漏洞可让本地恶意应用通过提权后的系统应用执行任意代码"));
            cveDetails.put("CVE-2016-3915", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3915.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3915")
                    .put("type","提权漏洞")
                    .put("date","2016-10-05")
                    .put("desc", "相机服务中的提权漏洞可让本地恶意应用通过特许进程执行任意代码"));
            cveDetails.put("CVE-2016-3923", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3923.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2016-3923")
                    .put("type","提权漏洞")
                    .put("date","2016-10-05")
                    .put("desc", "无障碍服务中的提权漏洞可让本地恶意应用在设备上生成异常触摸事件，从而可能导致应用在未经用户明确同意的情况下在接受权限对话框中执行接受操作"));
            cveDetails.put("CVE-2016-3921", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2016_3921.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2016-3921")
                    .put("type","提权漏洞")
                    .put("date","2016-10-05")
                    .put("desc", "Framework 监听器中的提权漏洞可让本地恶意应用通过特许进程执行任意代码"));
            cveDetails.put("CVE-2017-0423", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0423.ordinal())
                    .put("risk",3)
                    .put("cve","CVE-2017-0423")
                    .put("type","提权漏洞")
                    .put("date","2017-02-05")
                    .put("desc", "蓝牙中的提权漏洞可让邻近区域内的攻击者管理对设备上文档的访问权限"));
            cveDetails.put("CVE-2017-0495", new JSONObject()
                    .put("seq",VULN_INDEX.VULN_CVE_2017_0495.ordinal())
                    .put("risk",5)
                    .put("cve","CVE-2017-0495")
                    .put("type","提权漏洞")
                    .put("date","2017-03-05")
                    .put("desc", "指纹登录中的提权漏洞可让恶意设备所有者在相应设备上使用其他用户帐号登录"));

        }catch(Exception e){
            // The failure is only logged. A check whose key was never added then gets the "detail
            // is null" log in reportResult and produces no callback.
            BDLog.e("JavaVulnDetecter", e.toString());
        }
    }

}
