/*
 * Stand-in for the TV shield trash and process clean plug-in (id 100059; the maker's, not served),
 * written from its callers (com.baidu.clean.TrashCleanWrapper, ProcessCleanWrapper and
 * com.baidu.sdktrashclean.SdkTrashService). It does the work on this machine's own files and
 * processes: the trash scan walks the real external storage and app cache directories, the clean
 * deletes what the last scan found, and the process scan and kill go through ActivityManager.
 */
package com.baidu.tvshield.ac.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.baidu.tvshield.ac.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Trash and process clean plug-in. Trash type bits, as the callers name them: 1 log file, 2
 * temporary file, 4 empty folder, 8 apk file, 16 large file, 32 thumbnail, 64 leftover of an
 * uninstalled app, 128 app trash, 256 music, 512 video, 1024 image, 2048 app cache, 4096 memory.
 *
 * <p>Events of startTrashScan: onBegin(), onProgress1(JSONObject item) per item with the keys
 * trashtype, packagename, appname, filepath, desc and size, onProgress2(Integer percent, String
 * path), then onEnd(Long total), also after stopTrashScan. Events of cleanTrash: onBegin(),
 * onProgress1(Integer percent, Integer type, Long size, String path) per cleaned item, then
 * onEnd(Long cleaned). Scans and cleans run one after another on the plug-in's own thread, and
 * the calls return at once.
 */
public class CleanPlugin {
    private static final String TAG = "CleanPlugin";

    private static final int LOG_FILE = 1;
    private static final int TEMP_FILE = 2;
    private static final int EMPTY_FOLDER = 4;
    private static final int APK_FILE = 8;
    private static final int LARGE_FILE = 16;
    private static final int THUMBNAIL = 32;
    private static final int UNINSTALLED_APP = 64;
    private static final int APP_TRASH_FILE = 128;
    private static final int MUSIC_FILE = 256;
    private static final int VIDEO_FILE = 512;
    private static final int IMAGE_FILE = 1024;
    private static final int APP_CACHE = 2048;
    private static final int MEMORY_TRASH = 4096;

    /** Types a clean call scans for when no scan has run before it. */
    private static final int[] DEFAULT_TYPES = {1, 2, 4, 8, 32, 64, 128, 2048};

    /** Types the scan lists for review; the clean leaves the user's own files in place. */
    private static final int KEEP_TYPES = LARGE_FILE | MUSIC_FILE | VIDEO_FILE | IMAGE_FILE;

    private static final long LARGE_FILE_SIZE = 50L * 1024 * 1024;
    private static final int MAX_DEPTH = 16;

    private static final List<String> MUSIC_EXT = Arrays.asList("mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "ape");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm", "flv", "mov", "wmv", "ts", "3gp", "mpg", "mpeg");
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> APP_TRASH_DIRS = Arrays.asList("log", "logs", "tmp", "temp", "crash", "crashes");

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CleanPlugin");
        t.setDaemon(true);
        return t;
    });

    /** Items of the last scan, which the next clean deletes. */
    private final List<Found> lastFound = new ArrayList<>();
    private boolean scanned = false;
    private volatile boolean stopRequested = false;

    public CleanPlugin(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts a trash scan of the given types and returns at once; the events go to callback.
     */
    public void startTrashScan(String op, final int[] types, final Callback callback) {
        Log.i(TAG, "startTrashScan " + op + " " + Arrays.toString(types));
        worker.execute(() -> {
            stopRequested = false;
            safe(callback, "onBegin");
            long total = scan(types, callback);
            safe(callback, "onEnd", total);
        });
    }

    /** Stops the running scan, which then ends with what it has found. */
    public void stopTrashScan(String op) {
        Log.i(TAG, "stopTrashScan " + op);
        stopRequested = true;
    }

    /**
     * Deletes what the last scan found (scanning the default types first when none ran), except
     * large and media files, and returns at once; the events go to callback.
     */
    public void cleanTrash(String op, final Callback callback) {
        Log.i(TAG, "cleanTrash " + op);
        worker.execute(() -> {
            List<Found> items;
            synchronized (lastFound) {
                if (!scanned) {
                    stopRequested = false;
                    scan(DEFAULT_TYPES, null);
                }
                items = new ArrayList<>(lastFound);
                lastFound.clear();
                scanned = false;
            }
            safe(callback, "onBegin");
            long cleaned = 0;
            int done = 0;
            for (Found item : items) {
                done++;
                if ((item.type & KEEP_TYPES) != 0) {
                    continue;
                }
                long freed = clean(item);
                cleaned += freed;
                safe(callback, "onProgress1", done * 100 / items.size(), item.type, freed, item.path);
            }
            Log.i(TAG, "cleanTrash end, cleaned " + cleaned);
            safe(callback, "onEnd", cleaned);
        });
    }

    /**
     * Lists the running background app processes, one onProgress1(Integer percent, String
     * package, String label, Drawable icon, Integer pssKb, Boolean foreground, Boolean system) per
     * package, between onBegin() and onEnd(Integer count).
     */
    public void scanRunningProcesses(Callback callback) {
        safe(callback, "onBegin");
        List<Proc> procs = runningProcesses();
        int i = 0;
        for (Proc p : procs) {
            i++;
            safe(callback, "onProgress1", i * 100 / procs.size(), p.pkg, p.label, p.icon, p.pssKb, p.foreground, p.system);
        }
        safe(callback, "onEnd", procs.size());
    }

    /**
     * Kills the background processes of the given packages through ActivityManager, with
     * onProgress1(Integer percent, String package) per package, between onBegin() and
     * onEnd(Integer count).
     */
    public void killProcesses(List pkgNames, Callback callback) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<?> names = pkgNames != null ? new ArrayList<Object>(pkgNames) : new ArrayList<Object>();
        safe(callback, "onBegin");
        int killed = 0;
        for (int i = 0; i < names.size(); i++) {
            String pkg = String.valueOf(names.get(i));
            if (pkg.equals(context.getPackageName())) {
                continue;
            }
            try {
                am.killBackgroundProcesses(pkg);
                killed++;
            } catch (RuntimeException e) {
                Log.w(TAG, "kill " + pkg + ": " + e);
            }
            safe(callback, "onProgress1", (i + 1) * 100 / names.size(), pkg);
        }
        safe(callback, "onEnd", killed);
    }

    // ---- trash scan ----

    private long scan(int[] types, Callback callback) {
        int mask = 0;
        if (types != null) {
            for (int t : types) {
                mask |= t;
            }
        }
        File root = Environment.getExternalStorageDirectory();
        Scan s = new Scan(mask, callback, root);
        synchronized (lastFound) {
            lastFound.clear();
            File[] top = root != null ? root.listFiles() : null;
            if (top != null) {
                for (int i = 0; i < top.length && !stopRequested; i++) {
                    s.progress(5 + i * 80 / top.length, top[i].getPath());
                    s.visit(top[i], 1);
                }
            }
            if ((mask & APP_CACHE) != 0 && !stopRequested) {
                s.progress(85, context.getApplicationInfo().dataDir);
                s.internalCaches();
            }
            if ((mask & MEMORY_TRASH) != 0 && !stopRequested) {
                s.progress(95, "memory");
                for (Proc p : runningProcesses()) {
                    s.found(MEMORY_TRASH, null, p.pkg, p.label, "内存", p.pssKb * 1024L);
                }
            }
            s.progress(100, "");
            lastFound.addAll(s.items);
            scanned = true;
        }
        Log.i(TAG, "scan end: " + s.items.size() + " items, " + s.total + " bytes" + (stopRequested ? " (stopped)" : ""));
        return s.total;
    }

    private final class Scan {
        final int mask;
        final Callback callback;
        final File root;
        final List<Found> items = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        long total;

        Scan(int mask, Callback callback, File root) {
            this.mask = mask;
            this.callback = callback;
            this.root = root;
        }

        void progress(int percent, String path) {
            if (callback != null) {
                safe(callback, "onProgress2", percent, path);
            }
        }

        void visit(File f, int depth) {
            if (stopRequested || depth > MAX_DEPTH || Files.isSymbolicLink(f.toPath())) {
                return;
            }
            if (!f.isDirectory()) {
                file(f);
                return;
            }
            File parent = f.getParentFile();
            if (parent != null && "Android".equals(parent.getName()) && root.equals(parent.getParentFile())
                    && ("data".equals(f.getName()) || "obb".equals(f.getName()))) {
                appDirs(f, "data".equals(f.getName()));
                return;
            }
            if (".thumbnails".equalsIgnoreCase(f.getName())) {
                found(THUMBNAIL, f, null, null, "缩略图", sizeOf(f));
                return;
            }
            File[] children = f.listFiles();
            if (children == null) {
                return;
            }
            if (children.length == 0) {
                found(EMPTY_FOLDER, f, null, null, "空文件夹", 0);
                return;
            }
            for (File c : children) {
                visit(c, depth + 1);
            }
        }

        /** Android/data or Android/obb: leftovers of removed apps, and caches and trash of the others. */
        void appDirs(File dir, boolean data) {
            File[] pkgDirs = dir.listFiles();
            if (pkgDirs == null) {
                return;
            }
            for (File pkgDir : pkgDirs) {
                if (stopRequested || !pkgDir.isDirectory()) {
                    continue;
                }
                String pkg = pkgDir.getName();
                ApplicationInfo ai = installed(pkg);
                if (ai == null) {
                    found(UNINSTALLED_APP, pkgDir, pkg, null, "卸载残留", sizeOf(pkgDir));
                    continue;
                }
                if (!data) {
                    continue;
                }
                String label = label(ai);
                File[] subs = pkgDir.listFiles();
                if (subs == null) {
                    continue;
                }
                for (File sub : subs) {
                    if (sub.isDirectory() && "cache".equals(sub.getName())) {
                        found(APP_CACHE, sub, pkg, label, "应用缓存", sizeOf(sub));
                    } else if (sub.isDirectory() && APP_TRASH_DIRS.contains(sub.getName().toLowerCase(Locale.US))) {
                        found(APP_TRASH_FILE, sub, pkg, label, "应用垃圾", sizeOf(sub));
                    } else {
                        visit(sub, 3);
                    }
                }
            }
        }

        /** The cache folders inside the installed apps' data folders that this process may read. */
        void internalCaches() {
            List<ApplicationInfo> apps;
            try {
                apps = pm.getInstalledApplications(0);
            } catch (RuntimeException e) {
                return;
            }
            for (ApplicationInfo ai : apps) {
                if (stopRequested || ai.dataDir == null) {
                    continue;
                }
                for (String name : new String[]{"cache", "code_cache"}) {
                    File dir = new File(ai.dataDir, name);
                    if (dir.isDirectory() && dir.canRead()) {
                        long size = sizeOf(dir);
                        if (size > 0) {
                            found(APP_CACHE, dir, ai.packageName, label(ai), "应用缓存", size);
                        }
                    }
                }
            }
        }

        void file(File f) {
            String name = f.getName().toLowerCase(Locale.US);
            int dot = name.lastIndexOf('.');
            String ext = dot >= 0 ? name.substring(dot + 1) : "";
            long size = f.length();
            if (ext.equals("log") || name.matches(".*\\.log\\.\\d+")) {
                found(LOG_FILE, f, null, null, "日志文件", size);
            } else if (ext.equals("tmp") || ext.equals("temp")) {
                found(TEMP_FILE, f, null, null, "临时文件", size);
            } else if (ext.equals("apk")) {
                apk(f, size);
            } else if (MUSIC_EXT.contains(ext)) {
                found(MUSIC_FILE, f, null, null, "音乐", size);
            } else if (VIDEO_EXT.contains(ext)) {
                found(VIDEO_FILE, f, null, null, "视频", size);
            } else if (IMAGE_EXT.contains(ext)) {
                found(IMAGE_FILE, f, null, null, "图片", size);
            } else if (size >= LARGE_FILE_SIZE) {
                found(LARGE_FILE, f, null, null, "大文件", size);
            }
        }

        /** An installer package left on the storage; the description tells its state. */
        void apk(File f, long size) {
            String pkg = null;
            String label = null;
            String desc = "安装包已损坏";
            PackageInfo archive = null;
            try {
                archive = pm.getPackageArchiveInfo(f.getPath(), 0);
            } catch (RuntimeException ignored) {
                // unreadable archive: reported as broken
            }
            if (archive != null) {
                pkg = archive.packageName;
                if (archive.applicationInfo != null) {
                    archive.applicationInfo.sourceDir = f.getPath();
                    archive.applicationInfo.publicSourceDir = f.getPath();
                    label = label(archive.applicationInfo);
                }
                desc = "未安装";
                try {
                    PackageInfo current = pm.getPackageInfo(pkg, 0);
                    desc = current.getLongVersionCode() > archive.getLongVersionCode() ? "旧版本" : "已安装";
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not installed
                }
            }
            found(APK_FILE, f, pkg, label, desc, size);
        }

        void found(int type, File f, String pkg, String appName, String desc, long size) {
            if ((mask & type) == 0) {
                return;
            }
            Found item = new Found(type, f != null ? f.getPath() : null, pkg, size);
            items.add(item);
            if (type != EMPTY_FOLDER) {
                total += size;
            }
            if (callback == null) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("trashtype", type);
                if (pkg != null) {
                    json.put("packagename", pkg);
                }
                if (appName != null) {
                    json.put("appname", appName);
                }
                if (item.path != null) {
                    json.put("filepath", item.path);
                }
                json.put("desc", desc);
                json.put("size", size);
            } catch (JSONException e) {
                return;
            }
            safe(callback, "onProgress1", json);
        }

        ApplicationInfo installed(String pkg) {
            try {
                return pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        String label(ApplicationInfo ai) {
            try {
                CharSequence l = pm.getApplicationLabel(ai);
                return l != null ? l.toString() : ai.packageName;
            } catch (RuntimeException e) {
                return ai.packageName;
            }
        }
    }

    // ---- clean ----

    /** Cleans one item and returns the bytes freed. */
    private long clean(Found item) {
        if (item.type == MEMORY_TRASH) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                am.killBackgroundProcesses(item.pkg);
                return item.size;
            } catch (RuntimeException e) {
                Log.w(TAG, "kill " + item.pkg + ": " + e);
                return 0;
            }
        }
        if (item.path == null) {
            return 0;
        }
        File f = new File(item.path);
        if (!f.exists()) {
            return 0;
        }
        long before = sizeOf(f);
        if (item.type == APP_CACHE) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        } else {
            delete(f);
        }
        long after = f.exists() ? sizeOf(f) : 0;
        return Math.max(0, before - after);
    }

    private static void delete(File f) {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        if (!f.delete()) {
            Log.w(TAG, "could not delete " + f);
        }
    }

    private static long sizeOf(File f) {
        if (Files.isSymbolicLink(f.toPath())) {
            return 0;
        }
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }

    // ---- processes ----

    /**
     * Running app processes other than this app's, the foreground one and persistent ones, one
     * entry per package with the processes' total PSS in KB.
     */
    private List<Proc> runningProcesses() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        Map<String, Proc> byPkg = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running == null) {
            return new ArrayList<>();
        }
        for (ActivityManager.RunningAppProcessInfo info : running) {
            String pkg = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
            if (pkg == null || pkg.equals(context.getPackageName())
                    || info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            int pss = 0;
            try {
                Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[]{info.pid});
                if (mem != null && mem.length > 0 && mem[0] != null) {
                    pss = mem[0].getTotalPss();
                }
            } catch (RuntimeException ignored) {
                // memory unknown: counted as 0
            }
            Proc p = byPkg.get(pkg);
            if (p == null) {
                p = new Proc();
                p.pkg = pkg;
                p.label = pkg;
                p.foreground = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                    if ((ai.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                        continue;
                    }
                    p.system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    CharSequence label = pm.getApplicationLabel(ai);
                    p.label = label != null ? label.toString() : pkg;
                    p.icon = pm.getApplicationIcon(ai);
                } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
                    // a process without a package entry keeps its name as label
                }
                byPkg.put(pkg, p);
            }
            p.pssKb += pss;
        }
        return new ArrayList<>(byPkg.values());
    }

    /** Calls the named event of callback, logging (not passing on) what it throws. */
    private static void safe(Callback callback, String event, Object... args) {
        if (callback == null) {
            return;
        }
        try {
            switch (event) {
                case "onBegin":
                    callback.onBegin(args);
                    break;
                case "onProgress1":
                    callback.onProgress1(args);
                    break;
                case "onProgress2":
                    callback.onProgress2(args);
                    break;
                default:
                    callback.onEnd(args);
                    break;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, event + " callback failed: " + e);
        }
    }

    private static final class Found {
        final int type;
        final String path;
        final String pkg;
        final long size;

        Found(int type, String path, String pkg, long size) {
            this.type = type;
            this.path = path;
            this.pkg = pkg;
            this.size = size;
        }
    }

    private static final class Proc {
        String pkg;
        String label;
        Drawable icon;
        int pssKb;
        boolean foreground;
        boolean system;
    }
}
