/*
 * Keeps track of which components should receive result messages: a list of package/class pairs
 * persisted through SimulateSpUtil, plus one last-added pair held in static fields as a fallback.
 * addCallback saves a pair in both places, and makeSureCallback reloads the list from storage on
 * each call. The bridge calls makeSureCallback first, then reads getCallBacks, and uses
 * getCallbackPkgName and getCallbackCls only when that list is empty.
 */
package c.b.libccb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import c.b.libccb.rsa.RSAUtil;
import c.b.libccb.util.SimulateSpUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CallbackMgr {

    private static volatile String callbackPkgName;

    private static volatile String callbackCls;

    private static volatile List<CallBack> callBacks;

    private CallbackMgr() {
    }

    /**
     * Both values must be non-empty; otherwise nothing is stored and only an error is logged. On
     * success the pair becomes the fallback target, is appended to the stored list, and the list
     * is read back into callBacks.
     */
    public static void addCallback(Context c, String pkgname, String cls){
        if(!TextUtils.isEmpty(pkgname) && !TextUtils.isEmpty(cls)){
            callbackPkgName = pkgname;
            callbackCls = cls;
            SimulateSpUtil.put(c, "pkgName", pkgname);
            SimulateSpUtil.put(c, "cls", cls);
            SimulateSpUtil.addToScanWrapperList(c, CallBack.newInstance(pkgname, cls));
            callBacks = SimulateSpUtil.getScanWrapperList(c);
            Log.i("ssp", "add : " + pkgname + ", " + cls);
        } else {
            Log.e("ssp", "addcallback, pkgname or cls is empty");
        }
    }

    /**
     * Encrypts the string's default-charset bytes with the private key; any exception is printed
     * and an empty array is returned, so callers see length 0 rather than an error.
     */
    public static byte[] encrypt(String data){
        byte[] result = new byte[0];
        try {
            result = RSAUtil.encryptByPrivateKey(data.getBytes(), RSAUtil.getPrivateKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new LinkedList holding the same elements, so callers can iterate while callBacks
     * is replaced. callBacks is only assigned in addCallback and makeSureCallback, so one of them
     * has to run first.
     */
    public static List<CallBack> getCallBacks(){
        List<CallBack> cal = new LinkedList<>();
        cal.addAll(callBacks);
        Collections.copy(cal, callBacks);
        return cal;
    }

    public static String getCallbackCls() {
        return callbackCls;
    }

    public static String getCallbackPkgName() {
        return callbackPkgName;
    }

    /**
     * Reloads the stored list every time. When it is empty, the fallback pair is read from storage
     * only if either field is still null, with an empty string as the default; a non-empty list is
     * only logged.
     */
    public static void makeSureCallback(Context c){
        callBacks = SimulateSpUtil.getScanWrapperList(c);
        if(callBacks.isEmpty()) {
            if (callbackPkgName == null || callbackCls == null) {
                callbackPkgName = SimulateSpUtil.get(c, "pkgName", "");
                callbackCls = SimulateSpUtil.get(c, "cls", "");
                Log.i("ssp", "get : " + callbackPkgName + ", " + callbackCls);
            }
            if (callbackPkgName != null && callbackCls != null) {
                Log.i("ssp", "makeSureCallback already : " + callbackPkgName + ", " + callbackCls);
            }
        } else {
            for(CallBack cb : callBacks){
                Log.i("ssp", "get callbacks: "+cb.toString());
            }
        }
    }

    public static class CallBack{
        private String callbackPkgName;

        private String callbackCls;

        private CallBack(String pkg, String cls){
            callbackPkgName = pkg;
            callbackCls = cls;
        }

        public static CallBack newInstance(String callbackPkgName, String callbackCls){
            return new CallBack(callbackPkgName, callbackCls);
        }

        public String getCallbackCls() {
            return callbackCls;
        }

        public String getCallbackPkgName() {
            return callbackPkgName;
        }

        @Override
        public String toString() {
            return "pkgname : " + callbackPkgName + " ,cls : " + callbackCls;
        }
    }


}
