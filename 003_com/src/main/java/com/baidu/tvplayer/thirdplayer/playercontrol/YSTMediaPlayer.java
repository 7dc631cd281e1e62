/*
 * Connects an external TV player app to the DLNA controller through broadcasts. onReceive takes
 * state changes, query answers and a wake-up this app sends itself. A playing state registers this
 * object with PlayerManager and starts a 500 ms timer that asks for position and duration. The
 * answers land in static fields that getPositionInfo reads. Any other state stops the player and
 * the timer. Control methods send play_control_req broadcasts whose type and sub_type codes pick
 * the action. Every send goes through the static appContext, which init or the first received
 * broadcast sets, so the values are shared by all instances.
 */
package com.baidu.tvplayer.thirdplayer.playercontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.common.LogUtil;
import com.baidu.common.publicdefine.PlayerType;
import com.baidu.roosdk.dlna.MediaPlayerControl;
import com.baidu.roosdk.dlna.PlayerManager;
import com.baidu.roosdk.utils.TimeFormatter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;

public class YSTMediaPlayer extends BroadcastReceiver implements MediaPlayerControl {

    /*
       通过广播与云视听(com.ktcp.video)交互:
       接收播放状态变化、查询结果以及唤醒广播,并发送查询与控制请求。
    */

    private static  volatile int currentPosition = 0; //当前进度
    /**
     * handlePlayQueryResponse writes both values on the receiving thread, and getPositionInfo
     * reads them on the caller's thread, so they are volatile.
     */
    private static  volatile int duration = 0; //总时长
    /**
     * getTransportInfo maps true to PLAYING and false to PAUSED_PLAYBACK, so a stopped player also
     * reports as paused.
     */
    public static boolean isPlaying = false;
    //进度查询线程
    private static ScheduledExecutorService progressTimer  = null;

    //标准didl media 描述
    private String didlMetadata ="<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:sec=\"http://www.sec.co.kr/\">\n" +
                "<item id=\"1000\" parentID=\"0\" restricted=\"0\">\n<dc:title>" +
                "</dc:title>\n<dc:description>" +
                "</dc:description>\n<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_OP=01\">" +
                "</res>\n<upnp:albumArtURI/>\n<upnp:class>object.item.videoItem</upnp:class>\n</item>\n" +
                "</DIDL-Lite>";
    /**
     * Handed to PlayerManager.startPlayer; its DIDL item has an empty title, description and
     * resource.
     */
    private MediaInfo mediaInfo = new MediaInfo("",didlMetadata);

    protected static Context appContext; //应用context

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stored on every broadcast so that requestPlayState and the progress timer can send even
        // when init has not run.
        appContext = context;
        final String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            LogUtil.error("YSTMediaPlayer","intent.getExtras() is null");
            return;
        }
        if (action.equals("com.tencent.videotv.play_state_change"))
        {
            LogUtil.debug("YSTMediaPlayer","ACTION_PLAYER_STATE_CHANGE");
            handlePlayStateChange(bundle);
        }
        else if (action.equals("com.tencent.qqlivetv.play_query_rsp"))
        {
            handlePlayQueryResponse(bundle);
        }
        else if(action.equals("com.baidu.YSTMediaPlayer.wakeup"))//如果此状态下收到唤醒消息,则进行一次播放状态询问
        {
            LogUtil.debug("YSTMediaPlayer","ACTION_YSTMEDIAPLAYER_WAKE_UP");
            requestPlayState();
        }
    }

    //请求播放状态
    private void requestPlayState()
    {
        Intent intent = new Intent("com.tencent.qqlivetv.play_query_req");
        intent.setPackage("com.ktcp.video");
        // Type 1 asks for the play state; queryPlayProgress sends types 2 and 3, which match the
        // types handlePlayQueryResponse reads back.
        intent.putExtra("type", 1);
        appContext.sendBroadcast(intent);
    }

    //根据播放器状态变化结果处理播放状态
    private void handlePlayStateChange(Bundle bundle)
    {
        int state = bundle.getInt("state");
        Log.i("YSTMediaPlayer", "yst current state is " + String.valueOf(state));
        //处于播放中的状态时,通知本地更新播放状态
        if(state == 2 || state == 3 || state ==4)
        {
            isPlaying = true;
            // State 3 only refreshes the flag and timer. For example, state 2 or 4 also calls
            // startPlayer, while state 3 does not.
            if(state != 3)
                PlayerManager.instance.startPlayer(this,mediaInfo);
            //开启进度查询线程
            if (progressTimer== null || progressTimer.isShutdown())
            {
                Log.i("YSTMediaPlayer", "start timer to get progress");
                progressTimer = Executors.newScheduledThreadPool(1);
                progressTimer.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        queryPlayProgress();
                    }
                }, 0, 500, TimeUnit.MILLISECONDS);
            }
        }
        else
        {
            isPlaying = false;
            //仅当当前播放器为云视听时才停止
            if(PlayerManager.instance.getCurrentPlayer() instanceof YSTMediaPlayer)
            {
                PlayerManager.instance.stopPlayer();
            }
            // After shutdown, isShutdown is true, so the next playing state builds a fresh
            // executor.
            if(progressTimer != null && !progressTimer.isShutdown()) //关闭进度查询
                progressTimer.shutdown();
        }

    }

    //根据播放器进度变化结果处理播放进度
    private void handlePlayQueryResponse(Bundle bundle)
    {
        int type = bundle.getInt("type");
        // Type 2 carries the position and type 3 the duration; other types are ignored.
        if(type == 2)
            currentPosition = bundle.getInt("result");
        else if(type == 3)
            duration = bundle.getInt("result");
    }

    //定时请求当前播放进度
    private void queryPlayProgress()
    {
        Intent intent = new Intent("com.tencent.qqlivetv.play_query_req");
        intent.setPackage("com.ktcp.video");
        intent.putExtra("type", 2);
        appContext.sendBroadcast(intent);
        intent = new Intent("com.tencent.qqlivetv.play_query_req");
        intent.setPackage("com.ktcp.video");
        intent.putExtra("type", 3);
        appContext.sendBroadcast(intent);
    }
    @Override
    public TransportInfo getTransportInfo() {
        return new TransportInfo(isPlaying ? TransportState.PLAYING : TransportState.PAUSED_PLAYBACK);
    }

    @Override
    public PositionInfo getPositionInfo() {
        // Both values pass through TimeFormatter.formatDuration in whatever unit the app reported.
        String position = TimeFormatter.formatDuration(currentPosition); //当前时间
        String durationStr = TimeFormatter.formatDuration(duration);
        // Track 0 with empty metadata; the same position string fills both the relative and
        // absolute time.
        return new PositionInfo(0, durationStr, "", position, position);
    }

    /**
     * Keeps the app context for the control requests, so they work before the first broadcast
     * arrives, and asks 云视听 for its current play state.
     */
    public static void init(Context context) {
        // The application context outlives any activity. wakeUp then reaches onReceive, which
        // answers with requestPlayState.
        appContext = context.getApplicationContext();
        wakeUp(appContext);
    }

    /*发送云视听唤醒广播*/
    public static void wakeUp(Context context)
    {
        Intent intent = new Intent("com.baidu.YSTMediaPlayer.wakeup");
        // Limiting the broadcast to this app's own package means only this app's receiver gets it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    public void setUrl(String iurl) {

    }

    @Override
    public void play() { //继续播放
        if (appContext != null) {
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            intent.setPackage("com.ktcp.video");
            // Type 1 with sub_type 4 is the same request resumePlay sends.
            intent.putExtra("type", 1);
            intent.putExtra("sub_type", 4);
            appContext.sendBroadcast(intent);
        }
    }


    @Override
    public void pause() { //暂停

    }
    public static void resumePlay()
    {
        if (appContext!= null) {
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            intent.setPackage("com.ktcp.video");
            intent.putExtra("type", 1);
            intent.putExtra("sub_type", 4);
            appContext.sendBroadcast(intent);
        }
    }
    @Override
    public void stop() { //停止

    }

    @Override
    public void seekTo(long pos) { //拖动
        if (appContext!= null) {
            // The cast applies to pos before integer division, so milliseconds become whole
            // seconds; for example, 90500 becomes 90.
            int seek = (int) pos/1000;
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            intent.setPackage("com.ktcp.video");
            intent.putExtra("type", 3);
            intent.putExtra("time", seek);
            appContext.sendBroadcast(intent);
        }
    }

    public String getName() {
        return "YSTMediaPlayer";
    }

    /**
     * The static form of exitPlay, for callers without an instance; like resumePlay it needs
     * appContext.
     */
    public static void stopPlaying() {
        if (appContext != null) {
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            intent.setPackage("com.ktcp.video");
            // Type 5 with sub_type 2 is the same request exitPlay sends.
            intent.putExtra("type", 5);
            intent.putExtra("sub_type", 2);
            appContext.sendBroadcast(intent);
        }
    }

    public void exitPlay() { //退出铺播
        if (appContext!= null) {
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            intent.setPackage("com.ktcp.video");
            intent.putExtra("type", 5);
            intent.putExtra("sub_type", 2);
            appContext.sendBroadcast(intent);
        }

    }

    @Override
    public String getPlayerType() {
        // Reports the shared PlayerType_YST value as text.
        return PlayerType.PlayerType_YST.toString();
    }

    /**
     * 云视听 plays one video at a time, so there is no next one to move to.
     */
    @Override
    public void next() {
    }
}
