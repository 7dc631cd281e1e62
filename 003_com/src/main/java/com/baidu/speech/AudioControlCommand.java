/*
 * Turns speech-state messages into on-screen feedback and player actions. execute parses a JSON
 * message, maps its numeric "intent" to a WANT value and calls the listener. The listener's two
 * callbacks post their work to the main thread. showListening pauses playback and shows the
 * hearing view. showResult either hides the view, resumes playback, forwards a special phrase to
 * another command looked up by type, or pauses or resumes the player on pause and play phrases.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.LogUtil;
import com.baidu.common.event.PlayEvent;
import com.baidu.network.server.command.Command;
import com.baidu.playermanager.PlayerManager;

import java.net.SocketAddress;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioControlCommand extends Command {
    private static final String TAG = "AudioControlCommand";

    /**
     * Selected by ordinal from the "intent" field, so the order of these constants is part of the
     * message format: 0 speaking, 1 inform, 2 forcehide, 3 whoisthis.
     */
    enum WANT {
        speaking,
        inform,
        forcehide,
        whoisthis;

    }

    public interface Listener {
        public void showListening(String word, String chunck);

        public void showResult(String word, String raw, String chuncks);
    }

    /**
     * Both callbacks post to the main looper, so view and player calls run on the UI thread
     * whatever thread execute is called on.
     */
    final Listener listener = new Listener() {
        @Override
        public void showListening(final String word, final String chuncks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.instance.pauseIjkPlayer();
                    SpeechView.INSTANCE.showHearing(AppCtxHolder.getContext(), word, chuncks);
                }
            });
        }

        @Override
        public void showResult(final String word, final String raw, final String chuncks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A null word only hides the view. An empty word, as sent by forcehide, also
                    // resumes the player before hiding.
                    if(word == null) {
                        SpeechView.INSTANCE.hide();
                        return;
                    }

                    if (word.length() > 0) {
                        SpeechView.INSTANCE.showResulting(AppCtxHolder.getContext(), word, chuncks);
                    }else{
                        LogUtil.debug("jdoe","empty");
                        LogUtil.debug(TAG,"playijkplayer rtl.length <= 0");
                        PlayerManager.instance.playIjkPlayer();
                        SpeechView.INSTANCE.hide();
                        return;
                    }

                    // special commands are handed over to the matching command type
                    int type = -1;
                    // Checked in this order, so a word holding more than one marker phrase takes
                    // the first match; for example, one with both 截图中 and 识别中 maps to type 6.
                    if (word.contains("截图中")) {
                        type = 6;
                    } else if (word.contains("识别中")) {
                        type = 8;
                    } else if (word.contains("投票中")) {
                        type = 9;
                    }
                    if (type != -1) {
                        LogUtil.info(TAG,"special command");
                        SpeechView.INSTANCE.hide();
                        // The forwarded command gets the raw text rather than the displayed word,
                        // plus the address saved by the latest execute call.
                        Command command = mCommandFactory.getCommand(type);
                        if (command != null) {
                            command.execute(raw, mAddress);
                        }
                    } else {
                        LogUtil.debug(TAG,"playijkplayer type == -1");
                        // Pause is tested before play, so a word holding both phrases pauses. Each
                        // branch stamps the matching PlayerManager time field, and any other
                        // ordinary word just resumes playback.
                        if(word.contains("暂停")){
                            PlayerManager.lastPauseTime = System.currentTimeMillis();
                            PlayerManager.instance.pauseIjkPlayer();
                        }else if(word.contains("播放")){
                            PlayerManager.lastPlayTime = System.currentTimeMillis();
                            EventBus.getDefault().post(new PlayEvent());
                        }else{
                            PlayerManager.instance.playIjkPlayer();
                        }
                    }
                }
            });
        }
    };

    /**
     * Volatile because execute writes it and the runnable posted to the main thread reads it
     * later.
     */
    private volatile SocketAddress mAddress;
    @Override
    public void execute(String data, SocketAddress address) {
        LogUtil.debug("jdoe",data);
        mAddress = address;
        try {
            JSONObject json = new JSONObject(data);
            // A missing or non-numeric "intent" gives 0, which is speaking; out-of-range values
            // are ignored.
            int want_idx = json.optInt("intent");
            WANT want ;
            if (want_idx >= 0 && want_idx < WANT.values().length) {
                want = WANT.values()[want_idx];
                switch (want) {
                    // Title becomes the heard word and content the chunk text. PlayerManager.pause
                    // is called here directly, in addition to pauseIjkPlayer inside the posted
                    // callback.
                    case speaking: {
                        listener.showListening(json.optString("title"), json.optString("content"));
                        PlayerManager.instance.pause();
                        break;
                    }
                    case inform: {
                        String word = "";
                        // raw is optional and defaults to an empty string. title is required:
                        // without it getString throws, and the catch below drops the whole
                        // message.
                        if(json.has("raw")){
                            word = json.getString("raw");
                        }
                        listener.showResult(json.getString("title"), word, json.optString("content"));
                        break;
                    }
                    // Reuses showResult with an empty word, so the callback's hide-and-resume path
                    // handles it.
                    case forcehide:
                        listener.showResult("", null, null);
                        break;
                    case whoisthis:

                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getType() {
        // Fixed type code 4. The special commands this one forwards to are fetched with codes 6, 8
        // and 9.
        return 4;
    }
}
