/*
 * Started service that turns an encrypted intent extra into one Avp scan request. onStartCommand
 * initializes Avp, decrypts the byte extra with RSAUtil's public key, reads the JSON flags and
 * type, and calls the matching start method with the service's callback. onBind returns null, so
 * it can't be bound, and onDestroy schedules a self-kill task one second later.
 */
package com.baidu.libavp.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import c.b.libccb.rsa.RSAUtil;

import com.baidu.common.log.BDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvpService extends Service {
    private final Avp.AvpCallback callback = new ServiceCallback(this);
    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        BDLog.i("AvpService", "onDestroy");
        handler.postDelayed(new SelfKillTask(this), 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Avp.instance.init(getApplication().getBaseContext());
        // Defaults used when the intent, decryption or JSON give nothing; sysApp and onlyCloud
        // override them when present.
        boolean sysScan = false;
        boolean cloudOnly = false;
        if (intent != null) {
            byte[] extra = intent.getByteArrayExtra("com.baidu.roosdk.extra.param");
            try {
                byte[] bytes = RSAUtil.decryptByPublicKey(extra, RSAUtil.getPublicKey());
                if (bytes != null) {
                    String json = new String(bytes);
                    BDLog.i("AvpService", json);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject obj = new JSONObject(json);
                        if (obj.has("sysApp")) {
                            sysScan = obj.getBoolean("sysApp");
                        }
                        if (obj.has("onlyCloud")) {
                            cloudOnly = obj.getBoolean("onlyCloud");
                        }
                        // Without a type the request is a device scan: onlyCloud picks a fast
                        // scan, otherwise a full one, so {"sysApp":true} runs a full scan that
                        // includes system apps.
                        if (!obj.has("type")) {
                            if (cloudOnly) {
                                Avp.instance.startFastScan(sysScan, callback);
                            } else {
                                Avp.instance.startFullScan(sysScan, callback);
                            }
                            return Service.START_NOT_STICKY;
                        }
                        String scanType = obj.getString("type");
                        switch (scanType) {
                            case "file":
                                String apkPath = obj.getString("path");
                                Avp.instance.startScanApkFile(apkPath, callback);
                                return Service.START_NOT_STICKY;
                            // Each element of paths is read as a string; a missing paths key
                            // throws and ends in the catch below.
                            case "files":
                                List<String> files = new ArrayList<>();
                                JSONArray paths = obj.getJSONArray("paths");
                                if (paths != null) {
                                    int n = paths.length();
                                    for (int i = 0; i < n; i++) {
                                        String p = paths.getString(i);
                                        files.add(p);
                                    }
                                }
                                Avp.instance.scanFiles(files, callback);
                                return Service.START_NOT_STICKY;
                            case "dir":
                                String dirPath = obj.getString("path");
                                Avp.instance.startScanDir(dirPath, callback);
                                return Service.START_NOT_STICKY;
                            default:
                                // unknown type: fall back to a fast scan without callback
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing path key or bad JSON, ends here and leads to the
                // fallback with whatever sysScan was read before it.
                e.printStackTrace();
            }
        }

        // Reached for a null intent, null decrypted bytes, empty JSON, an unknown type or an
        // exception: a fast scan with no callback, so no result is delivered through this service.
        Avp.instance.startFastScan(sysScan, null);
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null makes the service start-only.
        return null;
    }

}
