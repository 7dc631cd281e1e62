package com.baidu.roosdk;

import com.baidu.common.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries the phone's input into the services that registered for it: every event handed to one
 * of the on* methods reaches each registered {@link RemoteEventListener}.
 */
public class SdkCore {

    private static final String TAG = "SdkCore";

    private final List<RemoteEventListener> listeners = new CopyOnWriteArrayList<>();

    SdkCore() {
    }

    /**
     * Registers a listener once; a second registration of the same listener is ignored.
     */
    public void registerListener(RemoteEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onKeyCode(int keyCode) {
        LogUtil.debug(TAG, "onKeyCode : " + keyCode);
        for (RemoteEventListener listener : listeners) {
            listener.sendKeyCode(keyCode);
        }
    }

    public void onVoiceResult(String voiceResult) {
        LogUtil.debug(TAG, "onVoiceResult : " + voiceResult);
        for (RemoteEventListener listener : listeners) {
            listener.sendVoiceResult(voiceResult);
        }
    }

    public void onAudioState(String audioState) {
        LogUtil.debug(TAG, "onAudioState : " + audioState);
        for (RemoteEventListener listener : listeners) {
            listener.sendAudioState(audioState);
        }
    }

    public void onMessage(String message) {
        LogUtil.debug(TAG, "onMessage : " + message);
        for (RemoteEventListener listener : listeners) {
            listener.sendMessage(message);
        }
    }
}
