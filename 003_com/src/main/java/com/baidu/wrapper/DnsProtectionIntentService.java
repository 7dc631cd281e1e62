/*
 * Receives DNS proxy behaviour results as boolean intent extras and routes them. Start and stop
 * results are logged and forwarded through CooperativeCommunicationBridge. A check result goes
 * straight to DnsProtectionWrapperCheck when that singleton is waiting for one, and is forwarded
 * otherwise. Intents that carry none of the three extras fall through to the base class handling.
 * On destroy the service schedules a TryKillNedServiceEvent, which NetEnvDetectCore subscribes to.
 */
package com.baidu.wrapper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import c.b.libccb.inner.CooperativeCommunicationBridge;
import c.b.libccb.inner.InnerCallbackSerivce;

import com.baidu.common.Utility;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类不可移动,移动包名或类名会导致接收不到消息的
 *
 */
public class DnsProtectionIntentService extends InnerCallbackSerivce {

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * service, so the delayed runnable in onDestroy runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Carries no data; its type alone tells the EventBus subscriber in NetEnvDetectCore to
     * consider stopping the detection service.
     */
    public static class TryKillNedServiceEvent {


        public TryKillNedServiceEvent() {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Utility.init(this.getApplicationContext());
        String sdkVersionName = Utility.getSdkVersionName();
        // With an empty SDK version name, destroy ends without posting the event.
        if(TextUtils.isEmpty(sdkVersionName)){
            return;
        }

        // The post is delayed one second and still runs after this service has been destroyed,
        // because the Handler outlives it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TryKillNedServiceEvent());
            }
        }, 1000);
    }

    @Override
    public void onDnsBehaviourResult(String behaviour, boolean success){
        // Only the check result is handed to DnsProtectionWrapperCheck; other behaviour names are
        // ignored here.
        if("check_behaviour".equals(behaviour)){
            Log.i("DnsProtectionIntent", "onDnsBehaviourResult:" + behaviour + " value:" + success);
            //直接传递回去
            DnsProtectionWrapperCheck.getInstance().dispatchDnsResult(behaviour, success);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null){
            return;
        }
        // When a behaviour extra matched, the base class never sees the intent.
        if(handleBehaviourIntent(intent)){
            return;
        }
        super.onHandleIntent(intent);
    }

    private boolean handleBehaviourIntent(Intent intent){

        // The extras are tested in the fixed order start, stop, check, so an intent carrying
        // several is handled only as the first one found; a key whose value is not a boolean reads
        // as false.
        if (intent.hasExtra("start_behaviour")) {
            boolean result = intent.getBooleanExtra("start_behaviour", false);
            if(result){
                Log.i("DnsProtectionIntent", "open xdnsproxy suc");
            }else{
                Log.i("DnsProtectionIntent", "open xdnsproxy fail");
            }
            CooperativeCommunicationBridge.postDnsState(getApplicationContext(),  "start_behaviour", result);
            return true;
        } else if (intent.hasExtra("stop_behaviour")) {
            boolean result = intent.getBooleanExtra("stop_behaviour", false);
            if(result){
                Log.i("DnsProtectionIntent", "stop xdnsproxy suc");
            }else{
                Log.i("DnsProtectionIntent", "stop xdnsproxy fail");
            }
            CooperativeCommunicationBridge.postDnsState(getApplicationContext(),  "stop_behaviour", result);
            return true;
        } else if (intent.hasExtra("check_behaviour")) {
            boolean result = intent.getBooleanExtra("check_behaviour", false);

            Log.i("DnsProtectionIntent", "check xdnsproxy");
            // isChecking is true from the moment DnsProtectionWrapperCheck.check has started its
            // checker until notifyEnd delivers a result.
            if(DnsProtectionWrapperCheck.getInstance().isChecking()){
                //已知正在等待结果,直接给结果
                onDnsBehaviourResult("check_behaviour", result);

            }else{
                //结果未知,发给APP后返回
                CooperativeCommunicationBridge.postDnsState(getApplicationContext(),  "check_behaviour", result);
            }

            return true;
        }
        return false;
    }

}
