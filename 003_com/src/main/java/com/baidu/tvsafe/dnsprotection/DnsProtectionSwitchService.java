/*
 * Service that receives encoded commands and drives both DNS protection and the ArpFirewallBase
 * calls. onCreate initialises DnsProtectionManager with the channel from Channel, then
 * ArpFirewallBase. onHandleIntent decrypts the byte extra with RSAUtil's public key, parses it as
 * JSON and routes "option" to onDnsCommand or "arp_opt" to onArpFirewallCommand. Any intent not
 * consumed that way goes to the superclass handler.
 */
package com.baidu.tvsafe.dnsprotection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import c.b.libccb.inner.InnerCallbackSerivce;
import c.b.libccb.model.ArpFirewallCommandInfo;
import c.b.libccb.model.DnsCommandInfo;
import c.b.libccb.model.DnsInnerCallbackInfo;
import c.b.libccb.rsa.RSAUtil;

import com.baidu.common.log.BDLog;
import com.baidu.libarpfirewall.ArpFirewallBase;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class DnsProtectionSwitchService extends InnerCallbackSerivce {
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra, a null decryption result, empty text or JSON with neither key all
            // fall through to super.onHandleIntent.
            byte[] raw = intent.getByteArrayExtra("com.baidu.roosdk.extra.param");
            if (raw != null) {
                try {
                    raw = RSAUtil.decryptByPublicKey(raw, RSAUtil.getPublicKey());
                    if (raw != null) {
                        String text = new String(raw);
                        BDLog.i("DnsProtectionSwitchService", text);
                        if (!TextUtils.isEmpty(text)) {
                            JSONObject json = new JSONObject(text);
                            // "option" is tested first, so a payload that has both keys is handled
                            // only as a DNS command.
                            if (json.has("option")) {
                                String option = json.getString("option");
                                DnsCommandInfo dnsCommandInfo=new DnsCommandInfo();
                                dnsCommandInfo.option=option;
                                onDnsCommand(dnsCommandInfo);
                                return;
                            }else if (json.has("arp_opt")) {
                                String option = json.getString("arp_opt");
                                ArpFirewallCommandInfo dnsCommandInfo=new ArpFirewallCommandInfo();
                                dnsCommandInfo.option=option;
                                onArpFirewallCommand(dnsCommandInfo);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from decryption, JSON parsing or either command handler end up
                    // here, and the intent then goes to the superclass because the return was not
                    // reached.
                    e.printStackTrace();
                }
            }
        }

        super.onHandleIntent(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("DnsProtectionSwitchService", "onCreate");
        // DnsProtectionManager.init ignores every call after the first, so recreating the service
        // does not repeat its setup.
        DnsProtectionManager.init(this, Channel.getChannel(this));
        ArpFirewallBase.init(getApplicationContext());
    }

    @Override
    public void onDnsCommand(DnsCommandInfo dnsCommandInfo) {
        // Unmatched options are ignored; option must not be null, because switching on a null
        // String throws NullPointerException.
        switch (dnsCommandInfo.option) {
         // Goes through setProtectionEnabled, so a cloud OFF result still forces the backend off.
         case "open":
                Log.e("DnsProtectionSwitchService", "calling open");
            DnsProtectionManager.setProtectionEnabled(true);
            break;
            case "close":
                Log.e("DnsProtectionSwitchService", "calling close");
            DnsProtectionManager.setProtectionEnabled(false);
            break;
            case "check":
                Log.e("DnsProtectionSwitchService", "calling check");
            DnsProtectionManager.check();
            break;
        }
    }

    @Override
    public void onDnsBehaviourResult(String action, boolean result) {
        Log.e("DnsProtectionSwitchService", "callback key:" + action + ", value:" + result);
    }

    @Override
    public void onDnsInnerCallback(DnsInnerCallbackInfo dnsInnerCallbackInfo) {
        Log.e("DnsProtectionSwitchService", "onDnsInnerCallback");
        // The pkg|cls string is built only for the log and only when both names are non-empty;
        // nothing is stored.
        if (!TextUtils.isEmpty(dnsInnerCallbackInfo.pkgname)
                && !TextUtils.isEmpty(dnsInnerCallbackInfo.clsname)) {
            String value = dnsInnerCallbackInfo.pkgname + "|" + dnsInnerCallbackInfo.clsname;
            Log.e("DnsProtectionSwitchService", "onDnsInnerCallback value:" + value);
        }
    }

    @Override
    public void onArpFirewallCommand(ArpFirewallCommandInfo dnsCommandInfo) {
        // arp_start maps to startStrong; as in onDnsCommand, unknown options are ignored and a
        // null option throws.
        switch (dnsCommandInfo.option){
            case "arp_start":
                ArpFirewallBase.startStrong();
                Log.e("DnsProtectionSwitchService", "call arp startStrong");
                break;
            case "arp_stop":
                ArpFirewallBase.stop();
                Log.e("DnsProtectionSwitchService", "call arp stop");
                break;
            case "arp_check":
                ArpFirewallBase.check();
                Log.e("DnsProtectionSwitchService", "call arp check");
                break;
        }
    }
}
