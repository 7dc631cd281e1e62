/*
 * Starts playback of a partner video on the TV through a third-party player, downloading and
 * installing that player first when it is missing or its version does not match. Video requests
 * arrive through onVideoInfo into addTask, which builds a BasePlayer from the request JSON via the
 * factory. It then plays at once, installs a pre-collected package behind a simulated progress
 * bar, or runs a DownloadTask on the HTTP download thread manager. Each step sends a numeric state
 * and a player name to the client over the UDP sender, and a package-added broadcast receiver
 * starts playback once the installed package name matches the player. A scheduled task refreshes
 * the shared partner info string every five seconds, falling back to the copy kept in shared
 * preferences; setContext must be called before any request, since package queries, receivers and
 * progress views all use that context.
 */
package com.baidu.roosdk.thirdplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.common.network.HttpClient;
import com.baidu.common.file.SPUtil;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.SharedPreferenceUtil;
import com.baidu.roosdk.data.PlayInfo;
import com.baidu.roosdk.httpdownloader.DownloadListener;
import com.baidu.roosdk.httpdownloader.DownloadRequest;
import com.baidu.roosdk.httpdownloader.FileDownloader;
import com.baidu.roosdk.httpdownloader.HttpDownloadThreadManager;
import com.baidu.roosdk.server.udp.AudioUdpService;
import com.baidu.roosdk.server.udp.command.VideoInfoCommand;
import com.baidu.roosdk.thirdplayer.player.BasePlayer;
import com.baidu.roosdk.thirdplayer.player.ThirdPlayerFactory;
import com.baidu.roosdk.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide instance; creating it in the static initialiser also starts the refresh
 * schedule, so the first update request is made as soon as the class is initialised.
 */
public class PlayerLaunchManager implements VideoInfoCommand.Listener {
    private static final String TAG = "PlayerLaunchManager";
    private final static PlayerLaunchManager sInstance = new PlayerLaunchManager();
    private final ThirdPlayerFactory playerFactory = new ThirdPlayerFactory();   //第三方播放器工厂
    private final PlayInfo playInfo = new PlayInfo();   //状态信息
    /**
     * Player types that have a DownloadTask in progress, guarded by synchronizing on the set
     * itself; a second request for the same type is refused until onDownloadFinished or
     * onDownloadError removes the entry.
     */
    private HashSet<String> runningTasks = new HashSet<>();
    private AudioUdpService udpSender;  //UDP协议传输类
    /**
     * Only the latest task is kept; starting a new one tells the previous one not to register its
     * install receiver.
     */
    private DownloadTask downloadTask;  //正在进行的下载任务
    private Context context;
    /**
     * Partner info JSON text passed to BasePlayer.initPlayerInfo; it stays null until a refresh or
     * a preferences fallback fills it, and it is written from the HTTP callback while request
     * handling reads it.
     */
    private String playerInfo = null;
    /**
     * Receiver for the pre-collected package path, kept so a later call can unregister the
     * previous one before registering a new one.
     */
    private BroadcastReceiver installReceiver;
    /**
     * One-thread scheduler that runs updatePlayerInfo.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private PlayerLaunchManager() {
        // Fixed-rate schedule: the first run happens at once, then one every 5000 ms; the executor
        // calls the wrapper's run directly.
        scheduler.scheduleAtFixedRate(new Thread(new Runnable() {
            @Override
            public void run() {
                // 每五秒更新一次
                updatePlayerInfo();

            }
        }), 0, 5000, TimeUnit.MILLISECONDS);
    }
    public static PlayerLaunchManager getInstance() {
        return sInstance;
    }

    public void setUdpSender(AudioUdpService udp) {
        udpSender = udp;
    }

    /**
     * Requests the partner info from the collector's update URL; the outcome is handled in the
     * okhttp Callback below rather than on the caller's thread.
     */
    private void updatePlayerInfo() {
        String url = PreCollector.INSTANCE.getUpdateUrl();
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure, keep any cached copy from preferences; an empty cache leaves
                // playerInfo as it was, so an earlier successful result is kept.
                String localPlayerInfo = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.ThirdPlayerInfo, "");
                if (localPlayerInfo.length() > 0) {
                    playerInfo = localPlayerInfo;
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (200 == response.code()) {
                    String result = response.body().string();
                    // The JSON sits inside markup: the text from the first {" up to </result> is
                    // taken, e.g. <result>{"a":1}</result> yields {"a":1}.
                    int headPos = result.indexOf("{\"");
                    int endPos = result.indexOf("</result>");
                    if (headPos != -1 && endPos != -1) {
                        playerInfo = result.substring(headPos, endPos);
                        // A successful extract is cached so that later failures and addTask can
                        // fall back on it.
                        SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.ThirdPlayerInfo, playerInfo);
                    } else {
                        //使用本地信息
                        String localPlayerInfo = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.ThirdPlayerInfo, "");
                        if (localPlayerInfo.length() > 0) {
                            playerInfo = localPlayerInfo;
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Overwrites the one shared PlayInfo in place and pushes it to the client as JSON; nothing is
     * sent until setUdpSender has been called.
     */
    public void notifyState(int state, String playerName, JSONObject appsInfo) {
        playInfo.state = state;
        playInfo.playerName = playerName;
        playInfo.tvAppsInstallInfo = appsInfo;

        if (udpSender != null)
            udpSender.sendToClient(serializePlayInfo(playInfo));
    }

    /**
     * Builds JSON by reflection over the fields PlayInfo declares, in the order getDeclaredFields
     * returns them. Strings are quoted as-is, and a null string becomes the quoted text "null".
     * Booleans become true or false, and other fields use toString, with null written as a bare
     * null, so a JSONObject value is embedded as its own JSON text.
     */
    private String serializePlayInfo(PlayInfo info) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        int i = 0;
        for (Field field : PlayInfo.class.getDeclaredFields()) {
            // A comma goes before every field except the first.
            if (i++ != 0) jsonBuilder.append(",");
            // Lets private PlayInfo fields be read.
            field.setAccessible(true);
            jsonBuilder.append("\"").append(field.getName()).append("\":");

            if (field.getType() == String.class) {
                jsonBuilder.append("\"");
                try {
                    field.setAccessible(true);
                    String message = (String) field.get(info);
                    if (message != null) {
                        jsonBuilder.append(message);
                    } else {
                        jsonBuilder.append("null");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                jsonBuilder.append("\"");
            } else if (field.getType() == Boolean.TYPE || field.getType() == Boolean.class) {
                try {
                    jsonBuilder.append(field.getBoolean(info) ? "true" : "false");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Object message = field.get(info);
                    if (message == null) {
                        message = "null";
                    }
                    jsonBuilder.append(message);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }

    /**
     * Lists every installed package name, e.g. {"apps":["a","b"]}; with no packages the result is
     * {"apps":[]}. context must already be set.
     */
    public String getInstalledAppsJson() {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"apps\":");
        jsonBuilder.append("[");
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        int i = 0;
        for (PackageInfo packageInfo : packageInfos) {
            if (i++ != 0) jsonBuilder.append(",");
            jsonBuilder.append("\"").append(packageInfo.packageName).append("\"");
        }
        jsonBuilder.append("]");
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }


    /**
     * 设置进度条回调接口的实现
     */
    public ProgressListener progressListener;
    // 进度条回调接口
    public interface ProgressListener {
        /**
         * Receives 0 to 98 in steps of 2 for a pre-collected package, real progress for a
         * download, and -1 with "finish" when the package is ready to install; it must be set
         * before any install starts, since both paths call it directly.
         */
        void updateProgress(int progress, String pkgType);
    }

    /**
     * Installs the player's package, either from a pre-collected copy whose MD5 matches or by
     * downloading it. videoString is kept so that the install receiver can rebuild the player and
     * compare package names, and cooperationPkgInfo initialises the player inside the download
     * task.
     */
    public void downloadAndInstall(final BasePlayer player, final String videoString, final String cooperationPkgInfo){
        ReportHelp.INSTANCE.reportInstallOtherApp(player.getPlayerType());
        final String playerType = player.getPlayerType();
        // Pre-collected path: there is no network download, but a simulated progress run on a
        // background thread makes the UI and the listener behave as they do for a real download.
        if (PreCollector.INSTANCE.hasThePkg(playerType, player.getPlayerPkgMd5())){
            final String filePath = PreCollector.INSTANCE.getThePkg(playerType);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressFloatView.instance.addTask(context);
                            ProgressFloatView.instance.setMainTitleText(context,"正在下载" + player.getPlayerName() + "...");
                            ProgressFloatView.instance.setImg(context,player.getIconId());
                        }
                    });
                    // 50 steps of 40 ms, about two seconds, reporting 0, 2, ... 98; 100 is not
                    // reported before -1.
                    for (int i = 0; i < 50; i++) {
                        final int progress = i * 2;
                        progressListener.updateProgress(progress,player.getPlayerName());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressFloatView.instance.setProgress(context, progress);
                            }
                        });
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //调用方移除下载任务
                            ProgressFloatView.instance.removeTask(context);
                        }
                    });
                    //下载完成，调用方掉此Listener，参数位-1
                    progressListener.updateProgress(-1,"finish");
                    // Installation starts on this background thread after the progress run, while
                    // the receiver below is registered on the calling thread right after the
                    // thread starts.
                    player.installpkg(filePath);
                }
            });
            thread.start();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            // Drops a receiver left from an earlier pre-collected install;
            // IllegalArgumentException means it was already unregistered, for example by its own
            // onReceive after a match.
            if (installReceiver != null) {
                try {
                    context.unregisterReceiver(installReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            context.registerReceiver(installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                        String pkgName = intent.getData().getSchemeSpecificPart();
                        Log.i(TAG, "onReceive " + pkgName);
                        // The player is rebuilt from the request and initialised with the current
                        // playerInfo so its package name can be compared with the one just added;
                        // installs of other packages are ignored and the receiver stays
                        // registered.
                        BasePlayer newPlayer = createPlayer(videoString);
                        if (newPlayer != null) {
                            newPlayer.initPlayerInfo(playerInfo);
                            if (newPlayer.getPlayerPkgName().equals(pkgName)) {
                                // Records the install time under last_installed_third_time.
                                SPUtil.put(c, "last_installed_third_time", System.currentTimeMillis());
                                String apps = getInstalledAppsJson();
                                try {
                                    // Sends state 4 with the installed package list, and later
                                    // state 0 once playback starts; a JSONException here skips
                                    // state 4 and the success report, but playback still starts.
                                    notifyState(4, newPlayer.getPlayerName(), new JSONObject(apps));
                                    ReportHelp.INSTANCE.reportSucInstallOtherApp(newPlayer.getPlayerType());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ToastUtil.show("正在打开视频", Toast.LENGTH_LONG);
                                newPlayer.startPlay();
                                notifyState(0, newPlayer.getPlayerName(), null);

                                // Unregisters after the first matching install, so the player is
                                // started only once.
                                context.unregisterReceiver(this);
                            }
                        }
                    }
                }
            }, intentFilter);
        }
        else {
            // Download path: at most one running task per player type; a repeat request for a type
            // that is already downloading gets state 6 and a failure report instead.
            synchronized (runningTasks) {
                if (!runningTasks.contains(player.getPlayerType())) {
                    if(downloadTask != null) {
                        // If the previous task finishes later, it will not register its install
                        // receiver, so only the newest request's receiver starts playback.
                        downloadTask.setShouldRegister(false);
                    }
                    runningTasks.add(player.getPlayerType());
                    // The task's constructor posts its progress view to the main thread, and the
                    // task itself runs on the download thread manager.
                    downloadTask = new DownloadTask(videoString, context, cooperationPkgInfo);
                    HttpDownloadThreadManager.instance.start(downloadTask);
                    ReportHelp.INSTANCE.reportDownloadApp(player.getPlayerType());
                } else{
                    Log.i(TAG, "downloadThreadpool contains this task");
                    notifyState(6, player.getPlayerName(), null);
                    ReportHelp.INSTANCE.reportFailInstallOtherApp("上一个流程还没走完", player.getPlayerType());
                }
            }
        }
    }

    /**
     * Handles one video request: it plays at once when an installed player matches the expected
     * version, installs when the player is missing or outdated and partner info is available, and
     * otherwise sends state 1.
     */
    public void addTask(String videoString) {
        Log.i(TAG, "addTask " + videoString);

        BasePlayer player = createPlayer(videoString);

        // Falls back to the cached partner info when no refresh has succeeded yet.
        if (TextUtils.isEmpty(playerInfo)) {
            //使用本地信息
            String localPlayerInfo = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.ThirdPlayerInfo, "");
            if (localPlayerInfo.length() > 0) {
                playerInfo = localPlayerInfo;
            }
        }
        if ( player != null && player.isPlayerInstalled()) {
            Log.i(TAG, "isPlayerInstalled true");
            // An installed player whose version does not match is reinstalled, which needs partner
            // info to initialise the player first.
            if (!player.isVersionMatch()) {
                Log.i(TAG, "vst isPlayerInstalled, but version is not match");
                if (!TextUtils.isEmpty(playerInfo)) {
                    player.initPlayerInfo(playerInfo);
                    downloadAndInstall(player, videoString, playerInfo);

                } else {
                    Log.i(TAG, "cooperationPkgInfo error");
                    notifyPlayerState(player, 1);
                    ReportHelp.INSTANCE.reportFailInstallOtherApp("拉取信息失败", player.getPlayerType());
                }

            } else {
                // Toast failures are swallowed so that playback still starts.
                try {
                    ToastUtil.show("正在打开视频", Toast.LENGTH_LONG);
                }catch (Exception e){

                }
                player.startPlay();
                notifyState(0, player.getPlayerName(), null);
            }
        } else {
            if (!TextUtils.isEmpty(playerInfo)) {
                Log.i(TAG, "cooperationPkgInfo length > 0");
                // Missing player: install only when initPlayerInfo leaves the player's data ready.
                // A null player, missing partner info or data that is not ready falls through to
                // state 1.
                if ( player != null && !player.isPlayerInstalled()) {
                    player.initPlayerInfo(playerInfo);
                    if (player.isDataReady()) {
                        Log.i(TAG, "isPlayerInstalled false and data is ready");
                        downloadAndInstall(player, videoString, playerInfo);
                        return;
                    }
                }
            }
            notifyPlayerState(player, 1);
        }
    }

    /**
     * Sends the given state with the player's name, or with the fixed name TV端 when no player
     * could be created.
     */
    void notifyPlayerState(BasePlayer player, int state){
        if (player != null){
            notifyState(state, player.getPlayerName(), null);
        } else {
            notifyState(state, "TV端", null);
        }
    }

    /**
     * Returns a player only for JSON whose msg is playCooperationVideo, built from the info object
     * and its partner field; e.g. {"msg":"playCooperationVideo","info":{"partner":"x"}} passes the
     * info text and "x" to the factory. Malformed JSON, a missing key or another msg gives null.
     */
    private BasePlayer createPlayer(String videoString){
        BasePlayer result = null;
        try {
            JSONObject json = new JSONObject(videoString);
            String msg = json.getString("msg");
            if (msg != null && msg.length() > 0 && msg.equals("playCooperationVideo")) {
                JSONObject info = json.getJSONObject("info");
                if (info != null) {
                    String infoJson = info.toString();
                    String partner = info.getString("partner");
                    result = playerFactory.newPlayer(context, infoJson, partner);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onVideoInfo(String videoString) {
        addTask(videoString);
    }

    /**
     * One player download: run executes on a download thread and blocks until onDownloadFinished
     * or onDownloadError sets finished, while the listener callbacks verify and install the
     * package, and the same object then serves as the install receiver.
     */
    class DownloadTask extends BroadcastReceiver implements DownloadListener, Runnable {
        /**
         * Set once a matching package-added broadcast has been handled, so later broadcasts are
         * ignored.
         */
        private boolean receiverRegistered;
        /**
         * Cleared by setShouldRegister when a newer task replaces this one; it is checked only
         * after a successful MD5 check.
         */
        private boolean shouldRegister;
        /**
         * Guarded by this object's monitor and read by run's wait loop.
         */
        private boolean finished;
        private FileDownloader downloader;
        private BasePlayer player;
        private String cooperationInfo;
        private Context context;

        /**
         * cooperationInfo is the raw video request and partnerInfo the partner JSON used to
         * initialise the player; a request that yields no player leaves player null, and run then
         * does nothing.
         */
        public DownloadTask(String cooperationInfo, Context ctx, String partnerInfo) {
            this.cooperationInfo = cooperationInfo;
            context = ctx;
            player = createPlayer(this.cooperationInfo);
            if (player != null) {
                player.initPlayerInfo(partnerInfo);
            }
            shouldRegister = true;
            receiverRegistered = false;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressFloatView.instance.addTask(context);
                }
            });
        }

        @Override
        public void onDownloadStart() {
            Log.i(TAG, "onDownloadStart current playerName is " + player.getPlayerName());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressFloatView.instance.setMainTitleText(context,"正在下载" + player.getPlayerName() + "...");
                    ProgressFloatView.instance.setImg(context,player.getIconId());
                }
            });

        }

        @Override
        public void onDownloadFinished(String filepath) {
            Log.i(TAG, "onDownloadFinished current playerName is " + player.getPlayerName());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //调用方移除下载任务
                    ProgressFloatView.instance.removeTask(context);
                }
            });
            //下载完成，调用方掉此Listener，参数位-1
            progressListener.updateProgress(-1,"finish");
            synchronized (runningTasks) {
                if(runningTasks.contains(player.getPlayerType())) {
                    Log.i(TAG, "onDownloadFinished task is finish, remove " + player.getPlayerType());
                    runningTasks.remove(player.getPlayerType());
                }
            }

            notifyState(5, player.getPlayerName(), null);
            ReportHelp.INSTANCE.reportDownloadSuccess(player.getPlayerType());
            File pkg = new File(filepath);
            File apkFile = new File(pkg.getParent(), player.getPlayerType() + ".apk");
            pkg.renameTo(apkFile);
            String checksum = computeMd5(apkFile);
            // Both sides are compared in lower case, so an expected MD5 given in upper case still
            // matches.
            String fixedMd5 = player.getPlayerPkgMd5().toLowerCase();
            Log.i(TAG, checksum + "  " + fixedMd5);
            if (checksum != null && checksum.toLowerCase().equals(fixedMd5)) {
                Log.i(TAG, "check md5 success");
                player.installpkg(apkFile.getAbsolutePath());

                // Registers this task itself as the install receiver, so that onReceive starts
                // playback when the installed package matches.
                if (shouldRegister) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    intentFilter.addDataScheme("package");
                    context.registerReceiver(this, intentFilter);
                }
            } else {
                Log.i(TAG, "check md5 failed");
                notifyState(2, player.getPlayerName(), null);
                ReportHelp.INSTANCE.reportFailInstallOtherApp("check MD5失败", player.getPlayerType());
            }
            // Wakes run's wait loop so that the download thread is released.
            synchronized (this) {
                finished = true;
                this.notifyAll();
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            final int progressF = progress;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressFloatView.instance.setProgress(context, progressF);
                }
            });
            progressListener.updateProgress(progressF,player.getPlayerName());
        }

        @Override
        public void onDownloadError() {
            Log.i(TAG, "onDownloadError");
            notifyState(3, player.getPlayerName(), null);
            ReportHelp.INSTANCE.reportFailInstallOtherApp("下载失败", player.getPlayerType());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressFloatView.instance.removeTask(context);
                }
            });
            synchronized (runningTasks) {
                if (runningTasks.contains(player.getPlayerType())) {
                    Log.i(TAG, "onDownloadError task is error, remove " + player.getPlayerType());
                    runningTasks.remove(player.getPlayerType());
                }
            }
            synchronized (this) {
                finished = true;
                this.notifyAll();
            }
        }

        @Override
        public void run() {
            Log.i(TAG, "run ");
            if (player != null) {
                downloader = new FileDownloader();
                Log.i(TAG, "startDownload");
                downloader.download(new DownloadRequest(this, player.getPlayerPkgUrl()), context);
                // 等待下载结束或出错的回调
                synchronized (this) {
                    try {
                        while (!finished) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                // Ignores broadcasts after the first match.
                if(receiverRegistered){
                    return;
                }
                String pkgName = intent.getData().getSchemeSpecificPart();
                Log.i(TAG, "onReceive " + pkgName);

                BasePlayer newPlayer = createPlayer(cooperationInfo);
                if (newPlayer != null) {
                    newPlayer.initPlayerInfo(playerInfo);

                    if (newPlayer.getPlayerPkgName().equals(pkgName)) {
                        receiverRegistered = true;
                        String apps = getInstalledAppsJson();
                        try {
                            notifyState(4, newPlayer.getPlayerName(), new JSONObject(apps));
                            ReportHelp.INSTANCE.reportSucInstallOtherApp(newPlayer.getPlayerType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ToastUtil.show("正在打开视频", Toast.LENGTH_LONG);
                        newPlayer.startPlay();
                        notifyState(0, newPlayer.getPlayerName(), null);

                        context.unregisterReceiver(this);
                    }
                }
            }
        }

        public void setShouldRegister(boolean shouldRegister) {
            this.shouldRegister = shouldRegister;
        }

        /**
         * Streams the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex
         * characters, or null when the path is not a regular file or reading fails.
         */
        protected String computeMd5(File file) {
            String md5 = null;
            if (file.isFile()) {
                byte buf[] = new byte[1024];
                int len;
                MessageDigest digest;
                FileInputStream in = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                    in = new FileInputStream(file);
                    while ((len = in.read(buf, 0, buf.length)) != -1) {
                        digest.update(buf, 0, len);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return md5;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so they
                // are padded back, e.g. a digest whose first byte is 0x0A gives 31 characters
                // before padding.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                md5 = bigInt.toString(16);
                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
            }
            return md5;
        }
    }
}
