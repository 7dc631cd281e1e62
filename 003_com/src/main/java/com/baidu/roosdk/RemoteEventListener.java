package com.baidu.roosdk;

/**
 * Receives the phone's input that {@link SdkCore} carries: remote keys, voice results, audio states
 * and plain messages. The DLNA services implement it and pass each event on to their bound
 * clients (see {@link RooServer#onMsg}).
 */
public interface RemoteEventListener {

    /**
     * A remote control key.
     */
    void sendKeyCode(int keyCode);

    /**
     * The text recognised from the viewer's speech.
     */
    void sendVoiceResult(String voiceResult);

    /**
     * A state of the voice input, such as hearing.
     */
    void sendAudioState(String audioState);

    /**
     * A plain message.
     */
    void sendMessage(String message);
}
