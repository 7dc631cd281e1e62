/*
 * Moves collected telemetry from a local encrypted store to the server over HTTP POST. saveData
 * encrypts each JSON batch with a key derived from its timestamp and stores it. When storage is
 * low, it hands the batch to a pool thread to be sent directly instead. A single-thread scheduler
 * runs this object at a fixed rate, and each tick collects data and then repeatedly sends stored
 * type 0 rows with environment info in front, deleting what was sent. Log and file uploads instead
 * compress and AES-encrypt one body, RSA-encrypt the AES key into a header and post to the log
 * endpoint. storage and uploadExecutor are static and shared, and init must run before getInstance
 * returns anything but null.
 */
package com.baidu.xray.agent.upload;

import android.content.Context;
import android.os.Build;

import com.baidu.xray.agent.UploadFileCallback;
import com.baidu.xray.agent.UploadLogCallback;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.info.DeviceInfo;
import com.baidu.xray.agent.info.CrashLogBuilder;
import com.baidu.xray.agent.info.StorageUtil;
import com.baidu.xray.agent.info.NetworkUtil;
import com.baidu.xray.agent.info.AppInfo;
import com.baidu.xray.agent.AgentConstants;
import com.baidu.xray.agent.upload.env.EnvCollector;
import com.baidu.xray.agent.util.CipherUtil;
import com.baidu.xray.agent.util.CodecUtil;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * define all the methods for being called from SDK APIs
 * 与服务器交互，通过RSA和AES加密，调用http接口将数据上传
 */
public final class DataUploader implements Runnable {
    /**
     * uploadData posts data batches here with version header v12, while uploadLogData, used for
     * log and file uploads, posts to the next URL with version v5.
     */
    private static final String uploadDataUrl = AgentConstants.BASE_URL + "/api/mobile/upload-data"; // 数据上传接口
    private static final String uploadLogUrl = AgentConstants.BASE_URL + "/api/mobile/upload-user-log"; // log日志上传接口
    /**
     * Set only by init and null until then, so callers of getInstance get null before init has
     * run.
     */
    private static DataUploader instance = null;
    /**
     * Static, so every instance shares one store; the constructor creates and opens it only while
     * it is still null, and saveData returns early while it is null.
     */
    private static com.baidu.xray.agent.db.LocalDataStore storage = null; // 本地数据库
    /**
     * Created once by the first constructor call; runs uploadLog, uploadFile and DirectSendTask
     * work off the caller's thread.
     */
    private static ExecutorService uploadExecutor = null;
    // lock used by the harvest timer task
    private Lock lock = new ReentrantLock();

    // 定时器，单线程界别定时器
    private final ScheduledExecutorService harvestScheduler = Executors.newSingleThreadScheduledExecutor(new HarvestThreadFactory(
            "HarvestTimer"));
    // The currently scheduled task.
    private ScheduledFuture harvestFuture = null;

    /**
     * 读取数据库中指定类型的数据，解密后放入content
     *
     * @param content   解密后的数据
     * @param isUserLog 数据类型
     * @return 读取到的数据中最大的id
     */
    private long collectRecords(JSONArray content, int isUserLog) {
        // maxId starts at 0, so when the query returns no rows the caller gets 0 and treats the
        // round as having nothing to send.
        long maxId = 0;
        int size = 0;
        // 从数据库获取数据
        int collectLimit = 0;
        List<com.baidu.xray.agent.db.CachedRecord> cachedData = storage.query(isUserLog, collectLimit);
        if ((size = cachedData.size()) > 0) {
            for (int i = 0; i < cachedData.size(); i++) {
                com.baidu.xray.agent.db.CachedRecord rec = cachedData.get(i);
                // The largest id is tracked rather than the last one, so deleteUpTo later covers
                // every row read whatever order the query returns; for example, ids 7, 3, 9 give
                // maxId 9.
                if (rec.getId() > maxId) {
                    maxId = rec.getId(); //得到数据库存在的最大的id
                }
                try {
                    // 数据存储的秘钥由时间戳生成
                    String timeForDecryKey = CodecUtil.deriveKey(rec.getTimestamp() + "");
                    String decryData = CipherUtil.decrypt(rec.getData(), timeForDecryKey);
                    // Each row holds a JSON array string and is appended as one nested element, so
                    // with the caller's environment entry content becomes [env, [row1...],
                    // [row2...]].
                    content.put(new JSONArray(decryData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return maxId;
    }

    /**
     * 向远程服务器发送请求，并且在获取到返回后读取返回信息
     *
     * @param connection 连接类
     * @param buffer     要发送的数据
     * @return 返回信息
     */
    private String writeAndReadResponse(HttpURLConnection connection,
                                        byte[] buffer) {
        // 利用DataOutputStream类向远程服务器传送文件数据
        try {
            // The body is written and both streams closed before the response code is read.
            // Reading the code completes the request and waits for the server's reply.
            OutputStream out = connection.getOutputStream();
            DataOutputStream os = new DataOutputStream(out);
            os.write(buffer);
            os.flush();
            os.close();
            out.close();
            // 读取返回数据
            StringBuilder response = new StringBuilder();
            // Only HTTP 200 yields a body. Any other status, including other 2xx codes, returns
            // null, and both callers count null as a failed send.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader inReader = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(inReader);
                String tmpStr = "";
                // Every line is re-appended with a newline, so a non-empty result always ends in a
                // trailing newline.
                while ((tmpStr = reader.readLine()) != null) {
                    response.append(tmpStr);
                    response.append("\n");
                }
                inReader.close();
                reader.close();

                // The connection is also disconnected in the finally block on every path.
                connection.disconnect();
                return response.toString();
            } else {
                Logger.info("Failed! ResponseCode == " + connection.getResponseCode());
                return null;
            }
        } catch (Exception e) {
            Logger.logException("GetResponse Error!", e);
        } finally {
            connection.disconnect();
        }
        return null;
    }

    /**
     * 设置HttpURLConnection
     *
     * @param length
     * 这次发送的数据大小
     * @param encKey
     * 加密传输的key
     * @param uploadUrl
     * 上传路径
     * @param isUserLog
     * 是否是log日志
     * @return httpConnection
     * HttpURLConnection
     */
    private HttpURLConnection openUploadConnection(long length, String encKey, String uploadUrl, boolean isUserLog) {
        HttpURLConnection httpConnection = null;
        try {
            Logger.verbose("发送数据的 url is : " + uploadUrl);
            // openConnection does not connect yet; the headers set below are sent when
            // writeAndReadResponse opens the output stream.
            httpConnection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            // Only the connect timeout is set; reads keep the platform default.
            httpConnection.setConnectTimeout(8000);
            httpConnection.setRequestProperty("Content-Encoding", "gzip"); //数据压缩
            httpConnection.setRequestProperty("Encrypt-Data", encKey); // 加密key
            // The Content-Length set next comes from the caller's length argument, and both
            // callers pass the length of the same array they later write.
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            // 设置数据大小
            httpConnection.setRequestProperty("Content-Length", length + "");
            // The app key from the agent config is sent as the User-Agent value.
            httpConnection.setRequestProperty("User-Agent", XraySDK.getAgentConfig().getAppKey());
            // Log uploads add Encrypt-Type 2 and version v5; data uploads send version v12 and no
            // Encrypt-Type.
            if (isUserLog) {
                httpConnection.setRequestProperty("Encrypt-Type", "2");
                httpConnection.setRequestProperty("ver", "v5");
            } else {
                httpConnection.setRequestProperty("ver", "v12");
            }

        } catch (Exception ioException) {
            ioException.printStackTrace();
        }
        return httpConnection;
    }

    /**
     * Compresses, encrypts and posts one log object, and when callback is non-null it is called
     * exactly once. Each failing stage returns false with its own message.
     */
    private boolean compressAndUploadLog(final JSONObject log, UploadLogCallback callback) {
        byte[] bLog = null;
        String rsaKey = "";
        try {
            bLog = CodecUtil.compress(log.toString());
        } catch (Exception e) {
            Logger.logException("UploadLog Compress Error!", e);
            if (callback != null) {
                callback.onFailed("UploadLog Compress Error!");
            }
            return false;
        }

        // AES 密钥 传给服务器的字段
        String aesKey = CipherUtil.generateKey(System.currentTimeMillis() + "", UUID.randomUUID().toString());

        byte[] encLog = null;
        // errMsg is reassigned between the two steps so the catch reports the stage that threw. A
        // failure in the AES step keeps the first message, and a failure in the RSA step gets the
        // second.
        String errMsg = "UploadLog Encrypt Error!!";
        try {
            // 加密日志
            encLog = CipherUtil.encryptBytes(bLog, aesKey);
            errMsg = "RSA Encypt Error!";
            // RSA加密AEskey
            rsaKey = CryptoUtil.rsaEncrypt(aesKey);
        } catch (Exception e) {
            Logger.logException(errMsg, e);
            if (callback != null) {
                callback.onFailed(errMsg);
            }
            return false;
        }

        // 上传
        if (rsaKey != null) {
            // The log is posted in a single attempt, not through sendWithRetry.
            boolean flag = uploadLogData(encLog, rsaKey);
            Logger.info("上传log Log是否成功：" + flag);

            if (callback != null) {
                if (flag) {
                    callback.onSuccess();
                } else {
                    callback.onFailed("upload fail");
                }
            }

            return flag;
        } else {
            //任务失败,直接退出
            if (callback != null) {
                // errMsg holds the RSA message by now, since this branch is reached only when
                // rsaEncrypt returned null without throwing.
                callback.onFailed(errMsg);
            }
            return false;
        }
    }

    /**
     * A non-null encrKey selects the log endpoint with that key, and null selects the data
     * endpoint, which builds its own header key from the bytes.
     */
    private boolean sendWithRetry(byte[] uploadData, String encrKey) {
        if (uploadData != null) {
            Logger.info("压缩后一条数据的大小是：" + uploadData.length + "B");
        }

        boolean isSend = false;
        // 发送数据，失败后重试，最多发送3次
        for (int i = 1; i <= 3; i++) {
            // The loop stops at the first success, so the body is posted one to three times; for
            // example, fail then succeed gives two posts and true. A null uploadData fails all
            // three attempts without touching the network.
            if (isSend) {
                break;
            }
            if (encrKey != null) {
                isSend = uploadLogData(uploadData, encrKey);
                continue;
            }
            isSend = uploadData(uploadData);
        }
        return isSend;
    }

    /**
     * Serializes and compresses the array, returning null if compression throws; sendWithRetry
     * then reports false.
     */
    private byte[] buildPayload(JSONArray process) {
        String result = process.toString();
        Logger.info("上传data" + result);
        Logger.info(result);
        byte[] finalData = null;
        //压缩
        try {
            finalData = CodecUtil.compress(result);
        } catch (Exception e) {
            Logger.logException("Immediate Send Data Error!!", e);
        }
        return finalData;
    }

    /**
     * 上传data数据
     *
     * @param endUploadData 上传数据
     * @return 成功 true; 失败 false
     */
    private boolean uploadData(byte[] endUploadData) {
        String responseForNet = null;
        if (endUploadData == null) {
            Logger.error("data is null !!!!");
            return false;
        }
        // The header key is built from the payload bytes themselves, unlike log uploads, which
        // send an RSA-encrypted AES key.
        String encryKey = CodecUtil.buildEncryptKey(endUploadData); //读取加密key
        HttpURLConnection connection = openUploadConnection(endUploadData.length, encryKey, uploadDataUrl, false);
        if (connection == null) {
            return false;
        }
        responseForNet = writeAndReadResponse(connection, endUploadData);
        if (responseForNet == null) {
            return false;
        }
        Logger.info("Data Response is " + responseForNet);
        try {
            // Success needs a JSON body whose code is 0. A missing code, a non-zero code or a body
            // that does not parse all return false, which makes sendWithRetry try again.
            JSONObject resJsonObejct = new JSONObject(responseForNet);
            if (resJsonObejct.has("code")) {
                // The cast expects code to be an Integer; any other type throws
                // ClassCastException, which the catch turns into false.
                int resCode = (Integer) resJsonObejct.get("code");
                if (resCode == 0) {
                    Logger.info("response-code = 0; return ture!!");
                    //code = 0 ，判断是否回捞日志
                    if (resJsonObejct.has("retData")) {
                        JSONObject jsonObject02 = (JSONObject) resJsonObejct.get("retData");
                        if (jsonObject02.has("config")) {
                            JSONArray jsonArray = (JSONArray) jsonObject02.get("config");
                            // Only the first element of config is read. A value of 1 starts a log
                            // pull, and only while UPLOAD_LOG_ENABLED is still true.
                            int uploadLog = (int) jsonArray.get(0);
                            Logger.info("是否需要上传日志:++++++++++++++++++++++++++++" + uploadLog);
                            if (uploadLog == 1 && AgentConstants.UPLOAD_LOG_ENABLED) {
                                //上传日志
                                XraySDK.startUploadLog(AgentConstants.FILE_NAME, new UploadLogCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Clearing the static flag after a successful pull stops
                                        // later responses in this process from starting another
                                        // one.
                                        AgentConstants.UPLOAD_LOG_ENABLED = false;
                                        Logger.info("回捞日志成功");
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        Logger.info("回捞日志失败");
                                    }
                                }, "客户端日志（平台拉取）");
                            }
                        }
                    }
                    // The log pull's outcome does not change this return value; once code is 0 the
                    // send counts as successful.
                    return true;
                } else {
                    Logger.info("response-code != 0; return false!!");
                    return false;
                }
            } else {
                Logger.info("code does not exist! return false!!");
                return false;
            }
        } catch (Exception e) {
            Logger.logException("Paras Json Error!", e);
            return false;
        }
    }

    /**
     * 上传日志
     *
     * @param endUploadData 上传数据
     * @param encrKey       加密key
     * @return 成功 true; 失败 false
     */
    private boolean uploadLogData(byte[] endUploadData, String encrKey) {
        // Uses the caller's key as given and posts once; any retry is up to the caller.
        if (endUploadData == null) {
            Logger.error("data is null !!!!");
            return false;
        }
        HttpURLConnection connection = openUploadConnection(endUploadData.length, encrKey, uploadLogUrl, true);
        if (connection == null) {
            return false;
        }
        String responseForNet = writeAndReadResponse(connection, endUploadData);
        if (responseForNet == null) {
            return false;
        }
        Logger.info("Log Response is " + responseForNet);
        try {
            JSONObject jsonObject = new JSONObject(responseForNet);
            if (jsonObject.has("code")) {
                // Unlike the cast in uploadData, getInt also accepts a numeric string, and retData
                // is not inspected here.
                int resCode = jsonObject.getInt("code");
                return resCode == 0;
            }
        } catch (Exception e) {
            Logger.logException("Paras Json Error!", e);
        }
        return false;
    }

    public static DataUploader getInstance() {
        return instance;
    }

    /**
     * One timer tick asks the data collector to collect, then drains stored type 0 rows.
     * Exceptions are caught here because an exception escaping a scheduleAtFixedRate task cancels
     * all later runs.
     */
    private void runHarvestTask() {
        try {
            Logger.info("DataHarvestTimer thread is running...");
            CollectorManager.getInstance().getDataCollector().collect(null);
            sendStoredData();
        } catch (Exception e) {
            Logger.logException("Regular Backend Upload Thread Error!!", e);
        }
    }

    /**
     * 后台定时上传
     *
     * @return 是否上传成功
     */
    private boolean sendCollectedData() {
        // Type 0 rows are read here, matching the storage.count(0) loop in sendStoredData.
        byte[] compressData = null;
        JSONArray process = new JSONArray();
        //采集环境信息
        process.put(EnvCollector.getInstance().getEnvInfo());
        // Environment info is element 0, followed by one nested array per stored row. A maxId of 0
        // means no rows came back, which counts as success and sends nothing.
        long maxId = collectRecords(process, 0);
        if (maxId <= 0) {
            return true;
        }
        boolean result = false;
        compressData = buildPayload(process);
        result = sendWithRetry(compressData, null);
        if (result) {
            // Only rows up to the largest id read are deleted, so rows stored after the query with
            // higher ids wait for the next round.
            storage.deleteUpTo(maxId);
        } else {
            // On failure the batch is kept, except type 0 rows stamped more than 86400000 ms (24
            // hours) before now, which are deleted.
            Logger.warn("Failed to send data. checking old data");
            // 删除一天前的数据
            storage.deleteBefore(System.currentTimeMillis() - 86400000L, 0);
        }
        return result;
    }

    /**
     * 收集本地存储的数据
     */
    private JSONArray collectStoredRecords() {
        // Takes the rows returned by queryAll and appends each decrypted row as a plain string
        // element, not a parsed array. A row whose decryption throws is skipped.
        JSONArray array = new JSONArray();
        // 从数据库获取数据
        List<com.baidu.xray.agent.db.CachedRecord> cachedEventData = storage.queryAll();
        for (int i = 0; i < cachedEventData.size(); i++) {
            com.baidu.xray.agent.db.CachedRecord rec = cachedEventData.get(i);
            try {
                // 用时间戳生成的key解密存储的数据
                String key = CodecUtil.deriveKey(rec.getTimestamp() + "");
                array.put(CipherUtil.decrypt(rec.getData(), key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Wraps the serialized log text with app, device and SDK identifiers in one flat object, and
     * type carries the caller's label. A JSONException stops the filling and returns the fields
     * put so far.
     */
    private JSONObject buildLogParams(String data, String logName) {
        JSONObject result = new JSONObject();
        try {
            result.put("appKey", XraySDK.getAgentConfig().getAppKey());
            result.put("appVN", AppInfo.getVersionName());
            result.put("cuid", XraySDK.getAgentConfig().getCuid());
            result.put("imei", DeviceInfo.getImei());
            result.put("model", Build.MODEL + " " + Build.BRAND);
            result.put("osVN", Build.VERSION.RELEASE);
            result.put("log", data);
            result.put("fileName", AgentConstants.FILE_NAME);
            result.put("hacPath", AgentConstants.HAC_PATH);
            result.put("customKey", AgentConstants.CUSTOM_KEY);
            result.put("type", logName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造函数
     *
     * 实例化db和上传线程池
     */
    private DataUploader(Context context) {
        // storage and uploadExecutor are static, so only the first construction creates them;
        // later ones reuse them even with another Context.
        Context ctx = context;

        // 实例化db
        if (storage == null) {
            storage = new com.baidu.xray.agent.db.LocalDataStore(ctx);
            storage.open();
        }

        //上传线程池
        if (uploadExecutor == null) {
            // The pool size is the processor count at creation time; for example, 8 available
            // processors allow 8 uploads at once.
            uploadExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
    }

    /**
     * Only the first call creates the instance; later calls do nothing, even with a different
     * Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataUploader(context);
        }
    }

    /**
     * 直接上传日志，供外部使用
     *
     * @param callback
     */
    public void uploadLog(final UploadLogCallback callback, final String type) {
        try {
            // The work runs on the upload pool, so this try covers only submission; failures
            // inside run reach the callback instead of the log line below.
            Runnable uploadRunnable = new Runnable() {
                @Override
                public void run() {
                    CollectorManager.getInstance().getLogCollector().collect(null);
                    String errMsg = "数据库log为空！";
                    // With no type 1 rows, the callback gets the empty-log message and nothing is
                    // sent.
                    if (storage.count(1) > 0) {
                        // 开始收集本地存储的数据
                        JSONArray process = collectStoredRecords();
                        // All decrypted rows become one JSON string in the log field.
                        // compressAndUploadLog then compresses and encrypts it as a whole and
                        // notifies the callback.
                        String res = process.toString();
                        boolean resLog = compressAndUploadLog(buildLogParams(res, type), callback);
                        //上传成功删除当前所有的数据
                        if (resLog) {
                            // Every type 1 row is deleted after success, including any stored
                            // after collectStoredRecords ran.
                            storage.deleteByType(1);
                        } else {
                            // On failure the rows are kept. compressAndUploadLog has already
                            // informed the callback, so only a warning is logged here.
                            errMsg = "log数据处理异常，上传失败！";
                            Logger.warn(errMsg);
                        }
                    } else {
                        Logger.warn(errMsg);
                        if (callback != null) {
                            callback.onFailed(errMsg);
                        }
                    }
                }
            };
            uploadExecutor.execute(uploadRunnable);
        } catch (Exception e) {
            Logger.logException("uploadLog error!!!", e);
        }
    }

    /**
     * 保存或者直发数据，供外部使用
     *
     * @param content 上传的内容
     * @param isUserLog     是否是log日志
     */
    public void saveData(final JSONArray content, long timestamp, int isUserLog) {
        // Returns without storing anything until init has created the store.
        if (storage == null) return;
        try {
            // A row is stored only when available storage is at least 5242880 (5 × 1024 × 1024)
            // and memory at least 1048576 (1024 × 1024), in whatever units StorageUtil reports.
            if (StorageUtil.getAvailableStorage() >= 5242880L) {
                //先判断内存占用
                if (StorageUtil.getAvailableMemory() >= 1048576L) {
                    try {
                        String time = timestamp + "";
                        String encodeTime = CodecUtil.deriveKey(time);
                        // The key comes from the timestamp passed in, which is stored with the row
                        // so the reading methods can rebuild the same key.
                        String str = CipherUtil.encrypt(content.toString(), encodeTime);
                        storage.insert(str, timestamp, isUserLog);
                        Logger.info("Data is collected successfully.");
                    } catch (Exception e) {
                        Logger.logException("Insert Database Error!", e);
                    }
                } else {
                    Logger.warn("There is not enough available memory.");
                }
            } else {
                // With low storage only type 0 content is sent directly, and only if memory passes
                // the same 1048576 check; content of any other type is dropped.
                if (isUserLog == 0) {
                    if (StorageUtil.getAvailableMemory() >= 1048576L) {
                        Logger.warn("There is not enough available internal storage, but memory is enough.");
                        //send json
                        DirectSendTask task = new DirectSendTask(content);
                        uploadExecutor.execute(task);
                    } else {
                        Logger.warn("There is not enough available memory and not enough available storage.");
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("Insert Database Error!!", e);
        }
    }

    /**
     * Sends one batch without touching the store, in the same shape as a stored batch: environment
     * info first, then the content array. The result of sendWithRetry is not checked, so a batch
     * that fails all three attempts is lost.
     */
    private class DirectSendTask implements Runnable {
        private JSONArray jsonArray = null;

        public DirectSendTask(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public void run() {
            JSONArray process = new JSONArray();
            //采集环境信息
            process.put(EnvCollector.getInstance().getEnvInfo());
            process.put(jsonArray);
            Logger.info("send data directly!!!!" + process.toString());
            byte[] compressData = buildPayload(process);
            try {
                sendWithRetry(compressData, null);
            } catch (Exception e) {
                Logger.logException("DirectThread Send Error!!", e);
            }
        }
    }

    /**
     * 直接上传文件
     *
     * @param srcLogPath log文件路径
     * @param callback   回调
     * @param pass       用户加密使用
     */
    public void uploadFile(final String srcLogPath, final UploadFileCallback callback, final String pass) {
        // Without a callback the request is ignored. Every outcome below goes through the
        // callback, except a null from CrashLogBuilder.build, which returns without a further call
        // here.
        if (callback == null) {
            return;
        }

        Runnable uploadRunnable = new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked on the pool thread, just before the work starts.
                if (!NetworkUtil.isConnected()) {
                    callback.onFailed("Network is not connected!");
                    return;
                }

                JSONObject crashContent = CrashLogBuilder.build(srcLogPath, callback, pass);
                if (crashContent == null) {
                    return;
                }
                byte[] logContent = null;
                String encKey = null;

                String log = crashContent.toString();

                //AES密钥由appkey和文件路径生成
                String aesKey = CipherUtil.generateKey(
                        XraySDK.getAgentConfig().getAppKey(), srcLogPath);
                // The JSON is compressed first and the compressed bytes are then AES-encrypted,
                // the same order compressAndUploadLog uses; the RSA-encrypted AES key becomes the
                // Encrypt-Data header.
                try {
                    logContent = CodecUtil.compress(log);
                    logContent = CipherUtil.encryptBytes(logContent, aesKey);
                    //RSA加密AES，发送的key
                    encKey = CryptoUtil.rsaEncrypt(aesKey);
                } catch (Exception e) {
                    Logger.logException("crash content AES failed!", e);
                    callback.onFailed(e.getMessage());
                    return;
                } catch (OutOfMemoryError e) {
                    Logger.error("OutOfMemoryError, " + e.getMessage());
                    callback.onFailed(e.getMessage());
                    return;
                }

                // The file is posted once on the log endpoint, with no retry.
                if (uploadLogData(logContent, encKey)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed("upload file fail");
                }
            }
        };
        uploadExecutor.execute(uploadRunnable);
    }

    /**
     * 取消任务
     */
    protected void cancelPendingTask() {
        // This takes the same lock as run, so cancelling waits until a tick in progress has
        // finished. Clearing harvestFuture then lets start schedule again.
        try {
            lock.lock();
            if (harvestFuture != null) {
                harvestFuture.cancel(true);
                harvestFuture = null;
            }
        } catch (Exception e) {
            Logger.logException("cancelPendingTasks Error!!", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 将数据库中的数据发送到后台
     *
     * 循环上传，直到没有数据或发送失败
     */
    public void sendStoredData() {
        // Each pass sends what one query returns and deletes it on success. The loop repeats while
        // type 0 rows remain and the last send succeeded, and a failure leaves the rest for the
        // next tick.
        boolean result = true;
        try {
            //判断存储，在判断上传
            if (StorageUtil.getAvailableMemory() >= 1048576L) {
                while (result) {
                    int count = 0;
                    count = storage.count(0);
                    if (count > 0) {
                        if (sendCollectedData() && (count >= 1)) {
                            // 发送成功，继续发送下一批
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                Logger.warn("There is not enough available memory.");
            }
        } catch (Exception e) {
            Logger.logException("Send Data Error!!", e);
        }
    }

    /**
     * 是否正在运行
     *
     * @return 是否正在运行
     */
    public boolean isRunning() {
        // Becomes false after stop, because cancelPendingTask clears harvestFuture.
        return harvestFuture != null;
    }

    @Override
    public void run() {
        // The lock is held for the whole tick, which is what makes cancelPendingTask wait for a
        // running tick.
        try {
            lock.lock();
            runHarvestTask();
        } catch (Exception e) {
            Logger.error("DataHarvestTimer lock error!");
        } finally {
            lock.unlock();
        }
    }

    // 启动定时器线程，先是立马执行，后面按配置的间隔执行
    public void start() {
        // The interval is read from the agent config once per start, so a new interval takes
        // effect only after stop and start. On a single-thread fixed-rate schedule ticks do not
        // overlap, and a late tick runs right after the previous one ends.
        if (com.baidu.xray.agent.lifecycle.app.AppStateMonitor.isInBackground()) {
            Logger.warn("HarvestTimer: Attempting to start while app is in background");
            return;
        }

        if (isRunning()) {
            Logger.warn("HarvestTimer: Attempting to start while already running");
            return;
        }

        // 0代表没有延迟，立即执行，间隔为配置的秒数
        harvestFuture = harvestScheduler.scheduleAtFixedRate(this, 0, XraySDK.getAgentConfig().getInterval(), TimeUnit.SECONDS);
    }

    /**
     * The scheduler thread stays alive after stop, so a later start can schedule on it again.
     */
    public void stop() {
        if (!isRunning()) {
            Logger.warn("HarvestTimer: Attempting to stop when not running");
            return;
        }

        cancelPendingTask();

        Logger.warn("HarvestTimer: Stopped.");
    }
}
