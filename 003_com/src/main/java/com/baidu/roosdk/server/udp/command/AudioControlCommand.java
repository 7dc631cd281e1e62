package com.baidu.roosdk.server.udp.command;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.dlna.PlayerManager;

import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音播报
 */
public class AudioControlCommand extends BaseCommand {


    public AudioControlCommand(CommandList cmdList) {
        super(cmdList);
    }

    ToastListener listener;
    public void setListener(ToastListener listener) {
        this.listener = listener;
    }

    enum WANT {
        speaking, inform, forcehide, whoisthis
    }

    @Override
    public void handle(String info, SocketAddress addr) {
        LogUtil.log("panbo", info);
        try {
            JSONObject json = new JSONObject(info);
            int ordinal = json.optInt("intent");
            if (ordinal < WANT.values().length) {
                WANT want = WANT.values()[ordinal];
                switch (want) {
                    case speaking:
                        listener.showSpeaking(json.optString("title"), json.optString("content"));
                        PlayerManager.instance.pause();
                        break;
                    case inform:
                        String raw = json.has("raw") ? json.getString("raw") : "";
                        listener.showInform(json.getString("title"), raw, json.optString("content"));
                        break;
                    case forcehide:
                        listener.showInform("", null, null);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    int getCode() {
        return 4;
    }

    public interface ToastListener{
        void showSpeaking(String title, String content);
        void showInform(String title, String raw, String content);
    }
}
