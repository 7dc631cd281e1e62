/*
 * Callback for remote-control key codes, voice recognition results, audio state and plain
 * messages.
 */
package com.baidu.roosdk;

public interface RooCallback {

    /**
     * 遥控器按键信息
     */
    void onKeyCode(int keyCode);

    /**
     * 识别结果
     */
    void onVoiceResult(String message);

    /**
     * 音频状态
     */
    void onAudioState(String audioState);

    /**
     * 普通消息体
     */
    void onMessage(String message);

}
