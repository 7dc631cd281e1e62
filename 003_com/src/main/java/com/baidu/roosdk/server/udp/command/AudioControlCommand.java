package com.baidu.roosdk.server.udp.command;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.dlna.PlayerManager;

import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音播报
 */
public class AudioControlCommand extends Command {


    public AudioControlCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    enum WANT {
        speaking, inform, forcehide, whoisthis
    }

    @Override
    public void execute(String info, SocketAddress addr) {
        LogUtil.log("panbo", info);
        try {
            JSONObject json = new JSONObject(info);
            int ordinal = json.optInt("intent");
            if (ordinal >= 0 && ordinal < WANT.values().length) {
                WANT want = WANT.values()[ordinal];
                switch (want) {
                    case speaking:
                        callback.onHearing(json.optString("title"), json.optString("content"));
                        PlayerManager.instance.pause();
                        break;
                    case inform:
                        String raw = json.has("raw") ? json.getString("raw") : "";
                        callback.onRecognized(json.getString("title"), raw, json.optString("content"));
                        break;
                    case forcehide:
                        callback.onRecognized("", null, null);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    int getId() {
        return 4;
    }

    public interface Callback {
        void onHearing(String title, String content);
        void onRecognized(String title, String raw, String content);
    }
}
