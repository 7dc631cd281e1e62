/*
 * Handles the local scan library update action: it asks the engine factory for a scan engine,
 * requests a virus library update once the engine loads, and re-arms its own alarm for three hours
 * later. The standard edition returns before any of this, so no alarm is rescheduled for it. Null
 * intents, intents without an action and other actions are ignored.
 */
package com.baidu.security.avp.api.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.security.avp.api.AvpScanEngineFactory;
import com.baidu.security.avp.api.AvpUnSupportException;
import com.baidu.security.avp.api.IAvpScanEngine;
import com.baidu.security.avp.api.IAvpScanEngineFactoryListener;
import com.baidu.security.avp.api.alarm.AlarmScheduler;
import com.baidu.security.avp.api.pref.AvpSdkPreference;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;

/**
 * IntentService handles queued intents one at a time on a worker thread and stops itself when the
 * queue is empty.
 */
public class AvpIntentService extends IntentService {
    
    public final static String TAG = "avpsdk";
    public static final String ACTION_UPDATE_LOCAL_SCAN_LIBRARY = "update_local_scan_library";
    private AvpSdkPreference preference;

    public AvpIntentService() {
        super("AvpIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtil.logDebug(TAG,"---------AvpIntentService  onHandleIntent --------------");
        // Created afresh for each intent, so the edition check reads whatever is currently stored.
        preference = new AvpSdkPreference(this);
        // Calling equalsIgnoreCase on the constant copes with the empty default, which does not
        // match, so an unset edition proceeds.
        if(AvpSdkPreference.STANDARD_EDITION.equalsIgnoreCase(preference.getAvpEditionType())){
            LogUtil.logDebug(TAG," AvpIntentService standard_edition has no lib update and plugin update, return");
            return;
        }
        
        if(intent != null && intent.getAction() != null){
           if(intent.getAction().equals(ACTION_UPDATE_LOCAL_SCAN_LIBRARY)){
               LogUtil.logDebug(TAG,"---------ACTION_UPDATE_LOCAL_SCAN_LIBRARY --------------");
               
               // The update runs only in onAvpSdkLoadingSuccess; start and fail callbacks do
               // nothing, and the reschedule below happens whether loading succeeds or not.
               AvpScanEngineFactory.createAVPScanEngine(this, null, new IAvpScanEngineFactoryListener() {
                   
                   @Override
                   public void onAvpSdkLoadingStart() {
                       
                   }
                   
                   @Override
                   public void onAvpSdkLoadingSuccess(IAvpScanEngine avpScanEngine) {
                       try {
                           // The result of updateLocalVirusLibrary is only logged, not acted on.
                           LogUtil.logDebug(TAG,"AvpIntentService try check acs lib update from server, result : " + avpScanEngine.updateLocalVirusLibrary(true));
                       } catch (AvpUnSupportException e) {
                           // The exception is logged and not rethrown, so an unsupported update
                           // does not stop the rescheduling.
                           FileTools.logError(e);
                       }
                   }
                   
                   @Override
                   public void onAvpSdkLoadingFail() {
                       
                   }
               });
              // 重新安排三小时后的下一次病毒库更新
              AlarmScheduler.cancelEvent(this, ACTION_UPDATE_LOCAL_SCAN_LIBRARY);
              // 3 * 60 * 60 * 1000 is 10,800,000 ms, three hours, well within int range, added to
              // the current wall-clock time; the cancel just above clears any pending alarm for
              // this action first.
              AlarmScheduler.scheduleEvent(this, ACTION_UPDATE_LOCAL_SCAN_LIBRARY,
                      System.currentTimeMillis()
                              + 3 * 60 * 60 * 1000);
           }
        }
        
   
        
    }

}
