/*
 * Sends typed result and command messages to registered receiver services. Each public method
 * wraps its data in a Result with a fixed type code and refreshes the targets through
 * CallbackMgr.makeSureCallback. sendMsgInnerPublic then turns the Result into JSON, sendMsg
 * encrypts it with the public key, and startService launches each target with the bytes under
 * AbstractResultService.RESULT_PARAM. The codes are 1 AvpScanResult, 2 VulnInfo, 3 NedResult, 5
 * DnsResult, 6 SafeUrlInfo, 7 DnsStateInfo, 8 TVSafeInitInfo, 9 DnsCommandInfo, 10
 * DnsInnerCallbackInfo, 11 ArpFirewallCommandInfo, 12 ArpFirewallStateInfo, 13 Boolean and 14
 * TrashScanResultInfo, the same numbers AbstractResultService switches on.
 */
package c.b.libccb.inner;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import c.b.libccb.CallbackMgr;
import c.b.libccb.model.ArpFirewallCommandInfo;
import c.b.libccb.model.ArpFirewallStateInfo;
import c.b.libccb.model.AvpScanResult;
import c.b.libccb.model.DnsCommandInfo;
import c.b.libccb.model.DnsInnerCallbackInfo;
import c.b.libccb.model.DnsResult;
import c.b.libccb.model.DnsStateInfo;
import c.b.libccb.model.NedResult;
import c.b.libccb.model.Result;
import c.b.libccb.model.SafeUrlInfo;
import c.b.libccb.model.TVSafeInitInfo;
import c.b.libccb.model.TrashScanResultInfo;
import c.b.libccb.model.VulnInfo;
import c.b.libccb.rsa.RSAUtil;
import c.b.libccb.util.JsonParser;
import c.b.libccb.util.ServiceUtil;

import java.util.LinkedList;
import java.util.List;

public final class CooperativeCommunicationBridge {

    public static final String ROO_SDK_PARAM = "com.baidu.roosdk.extra.param";

    private CooperativeCommunicationBridge() {
    }

    /**
     * The package name goes into the type field of the single ArpFirewallStateInfo, and the
     * receiver hands it over as the type argument of onArpFirewallResult.
     */
    public static void postArpFirewallState(Context c, String packName, boolean on){
        List<ArpFirewallStateInfo> list = new LinkedList<>();
        ArpFirewallStateInfo info = new ArpFirewallStateInfo();
        info.type = packName;
        info.value = on;
        list.add(info);
        // makeSureCallback has to run before sending, because sendMsg reads the target list that
        // it loads from storage.
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(12, list));
    }

    /**
     * The caller's list is sent as it is, and the receiver passes the whole list to
     * onAvpScanResult.
     */
    public static void postAvpResult(Context c, List<AvpScanResult> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(1, list));
    }

    public static void postCleanEnd(Context c){
        postNormalTrashMsg(c, "clean_end");
    }

    /**
     * Example: postCleanProgress(c, 40, "a") sends type 14 with one item whose type is
     * clean_progress, progress 40 and content a, and the receiver delivers it to onTrashResult.
     */
    public static void postCleanProgress(Context c, int progress, String content){
        List<TrashScanResultInfo> list = new LinkedList<>();
        TrashScanResultInfo info = new TrashScanResultInfo();
        info.type = "clean_progress";
        info.progress = progress;
        info.content = content;
        list.add(info);
        Result<TrashScanResultInfo> result = new Result<>(14, list);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, result);
    }

    public static void postCleanStart(Context c){
        postNormalTrashMsg(c, "clean_start");
    }

    /**
     * The receiver only reads the first Boolean of this list.
     */
    public static void postDnsDetectResult(Context c, List<Boolean> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(13, list));
    }

    public static void postDnsResult(Context c, List<DnsResult> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(5, list));
    }

    public static void postDnsState(Context c, String packName, boolean on){
        List<DnsStateInfo> list = new LinkedList<>();
        DnsStateInfo info = new DnsStateInfo();
        info.type = packName;
        info.value = on;
        list.add(info);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(7, list));
    }

    public static void postNedResult(Context c, List<NedResult> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(3, list));
    }

    /**
     * Shared by the scan and clean start and end events, which carry only a type string and leave
     * progress and content unset.
     */
    private static void postNormalTrashMsg(Context c, String type){
        List<TrashScanResultInfo> list = new LinkedList<>();
        TrashScanResultInfo info = new TrashScanResultInfo();
        info.type = type;
        list.add(info);
        Result<TrashScanResultInfo> r = new Result<>(14, list);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, r);
    }

    public static void postScanEnd(Context c){
        postNormalTrashMsg(c, "scan_end");
    }

    public static void postScanItem(Context c, String content){
        List<TrashScanResultInfo> list = new LinkedList<>();
        TrashScanResultInfo info = new TrashScanResultInfo();
        info.type = "scan_item";
        info.content = content;
        list.add(info);
        Result<TrashScanResultInfo> result = new Result<>(14, list);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, result);
    }

    public static void postScanProgress(Context c, int progress, String content){
        List<TrashScanResultInfo> list = new LinkedList<>();
        TrashScanResultInfo info = new TrashScanResultInfo();
        info.type = "scan_progress";
        info.progress = progress;
        info.content = content;
        list.add(info);
        Result<TrashScanResultInfo> result = new Result<>(14, list);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, result);
    }

    public static void postScanStart(Context c){
        postNormalTrashMsg(c, "scan_start");
    }

    public static void postTVSafeInitState(Context c, boolean init){
        List<TVSafeInitInfo> list = new LinkedList<>();
        TVSafeInitInfo info = new TVSafeInitInfo();
        info.init = init;
        list.add(info);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(8, list));
    }

    public static void postUrlInfo(Context c, List<SafeUrlInfo> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(6, list));
    }

    public static void postVulnResult(Context c, List<VulnInfo> list){
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(2, list));
    }

    public static void requestArpFirewallService(Context c, String cmd){
        List<ArpFirewallCommandInfo> list = new LinkedList<>();
        ArpFirewallCommandInfo info = new ArpFirewallCommandInfo();
        info.option = cmd;
        list.add(info);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(11, list));
    }

    /**
     * When add is true the option is addcallback, otherwise removecallback; it is sent under type
     * 10 together with the package and class names.
     */
    public static void requestCallbackOption(Context c, boolean add, String pkgname, String clsname){
        List<DnsInnerCallbackInfo> list = new LinkedList<>();
        DnsInnerCallbackInfo info = new DnsInnerCallbackInfo();
        info.option = add ? "addcallback" : "removecallback";
        info.pkgname = pkgname;
        info.clsname = clsname;
        list.add(info);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(10, list));
    }

    /**
     * cmd becomes the option of a single DnsCommandInfo sent under type 9.
     */
    public static void requestService(Context c, String cmd){
        List<DnsCommandInfo> list = new LinkedList<>();
        DnsCommandInfo info = new DnsCommandInfo();
        info.option = cmd;
        list.add(info);
        CallbackMgr.makeSureCallback(c);
        sendMsgInnerPublic(c, new Result<>(9, list));
    }

    /**
     * Encrypts once and reuses the bytes for every target. An empty stored list falls back to the
     * single pair held by CallbackMgr. Any exception is printed and ends the send, including for
     * targets the loop has not reached yet.
     */
    private static void sendMsg(Context c, String msg){
        byte[] realData = msg.getBytes();
        try {
            byte[] encrypt = RSAUtil.encryptByPublicKey(realData, RSAUtil.getPublicKey());
            List<CallbackMgr.CallBack> callbacks = CallbackMgr.getCallBacks();
            if(callbacks.isEmpty()) {
                startService(c, CallbackMgr.getCallbackPkgName(), CallbackMgr.getCallbackCls(), encrypt);
            } else {
                for(CallbackMgr.CallBack cb : callbacks){
                    startService(c, cb.getCallbackPkgName(), cb.getCallbackCls(), encrypt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the plain JSON before it is encrypted.
     */
    private static void sendMsgInnerPublic(Context c, Result r){
        String sdata = JsonParser.result2json(r);
        Log.i("sendMsgInnerPublic", sdata);
        sendMsg(c, sdata);
    }

    /**
     * Builds an explicit intent from the package and class name so that only that component is
     * addressed; starting it is left to ServiceUtil.tryStartService.
     */
    private static void startService(Context context, String pkgName, String clsName, byte[] encrypt) {
        Intent intent = new Intent();
        Log.i("pkgcls", "pkg+cls : " + pkgName + clsName);
        intent.setClassName(pkgName, clsName);
        intent.putExtra(AbstractResultService.RESULT_PARAM, encrypt);
        ServiceUtil.tryStartService(context, intent);
    }
}
