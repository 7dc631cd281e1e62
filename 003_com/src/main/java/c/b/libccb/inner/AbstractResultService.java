/*
 * Receives encrypted result messages as a started service, turns each into a typed callback and
 * leaves the handling to a subclass. onHandleIntent reads the byte array stored under
 * RESULT_PARAM, decrypts it with the private key, and parses the JSON twice: once as a raw Result
 * to read its numeric type, then again with a Gson TypeToken so the list holds the matching model
 * class. The type codes match the ones CooperativeCommunicationBridge writes, so changing a number
 * on one side needs the same change on the other. IntentService handles intents one at a time on a
 * worker thread, so every abstract callback runs there, not on the main thread.
 */
package c.b.libccb.inner;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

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

import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class AbstractResultService extends IntentService {

    private static final String TAG = "AbstractResultService";

    /**
     * Extra key under which the sender puts the encrypted payload; the bridge's startService
     * writes the bytes under this same constant.
     */
    public static final String RESULT_PARAM = "c.b.libccb.extra.result";

    public static final String START_BEHAVIOUR = "start_behaviour";
    public static final String STOP_BEHAVIOUR = "stop_behaviour";
    public static final String CHECK_BEHAVIOUR = "check_behaviour";

    public static final String ARP_START_BEHAVIOUR = "arp_start_behaviour";
    public static final String ARP_STOP_BEHAVIOUR = "arp_stop_behaviour";
    public static final String ARP_CHECK_BEHAVIOUR = "arp_check_behaviour";

    public static final String ARP_MAC_OR_REASON = "arp_mac_or_reason";

    /**
     * Called for any type code without a branch in onHandleIntent, including 4, with the decrypted
     * JSON still unparsed.
     */
    public abstract void onDefaultResult(String json);

    public abstract void onGetIpResult(DnsResult ips);

    /**
     * Receives the whole list for type 1; this branch does not check it for null or emptiness
     * before the call.
     */
    public abstract void onAvpScanResult(List<AvpScanResult> packageNames);

    public abstract void onVulnScanResult(List<VulnInfo> vulns);

    public abstract void onNedScanResult(NedResult netcheckResult);

    public abstract void onGetUrlInfoResult(SafeUrlInfo urlInfo);

    /**
     * Fed from type 7 with the type and value of the first DnsStateInfo; the bridge's postDnsState
     * puts its packName argument in that type field.
     */
    public abstract void onDnsBehaviourResult(String type, boolean value);

    /**
     * Fed from type 12 the same way, from the first ArpFirewallStateInfo sent by
     * postArpFirewallState.
     */
    public abstract void onArpFirewallResult(String type, boolean value);

    public abstract void onDnsCommand(DnsCommandInfo dnsCommandInfo);

    public abstract void onDnsInnerCallback(DnsInnerCallbackInfo dnsInnerCallbackInfo);

    public abstract void onArpFirewallCommand(ArpFirewallCommandInfo arpFirewallCommandInfo);

    public abstract void onInitialized(boolean init);

    public abstract void onDnsDetectResult(boolean b);

    public abstract void onTrashResult(TrashScanResultInfo scanResultItem);

    /**
     * IntentService uses this name for its worker thread.
     */
    public AbstractResultService() {
        super("AbstractResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra gives null here; any exception that follows from it is handled by
            // the catch at the end of the method.
            byte[] data = intent.getByteArrayExtra(RESULT_PARAM);
            try {
                byte[] result = RSAUtil.decryptByPrivateKey(data, RSAUtil.getPrivateKey());
                if (result != null) {
                    // Decoded with the platform default charset, matching the getBytes() call the
                    // bridge uses before encrypting.
                    String json = new String(result);
                    Log.e(TAG, "data:" + json);
                    // The first pass only needs the type field; without a TypeToken Gson would not
                    // build the model classes, so each branch parses the JSON again with its own
                    // element type.
                    Result r = JsonParser.parseResult(json);
                    if (r != null) {
                        // Types 1 and 2 pass the full list; every other known type hands over only
                        // the first element and is skipped when the list is null or empty.
                        // Example: a type 14 message with one TrashScanResultInfo whose type is
                        // scan_progress reaches onTrashResult once with that item.
                        if (r.type == 1) {
                            Result<AvpScanResult> r1 = JsonParser.parseResult(json, new TypeToken<Result<AvpScanResult>>() {
                            }.getType());
                            onAvpScanResult(r1.list);
                        } else if (r.type == 2) {
                            Result<VulnInfo> result2 = JsonParser.parseResult(json, new TypeToken<Result<VulnInfo>>() {
                            }.getType());
                            onVulnScanResult(result2.list);
                        } else if (r.type == 3) {
                            Result<NedResult> result3 = JsonParser.parseResult(json, new TypeToken<Result<NedResult>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onNedScanResult(result3.list.get(0));
                            }
                        } else if (r.type == 5) {
                            Result<DnsResult> result3 = JsonParser.parseResult(json, new TypeToken<Result<DnsResult>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onGetIpResult(result3.list.get(0));
                            }
                        } else if (r.type == 6) {
                            Result<SafeUrlInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<SafeUrlInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onGetUrlInfoResult(result3.list.get(0));
                            }
                        } else if (r.type == 7) {
                            Result<DnsStateInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<DnsStateInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onDnsBehaviourResult(result3.list.get(0).type, result3.list.get(0).value);
                            }
                        } else if (r.type == 8) {
                            Result<TVSafeInitInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<TVSafeInitInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onInitialized(result3.list.get(0).init);
                            }
                        } else if (r.type == 9) {
                            Result<DnsCommandInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<DnsCommandInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onDnsCommand(result3.list.get(0));
                            }
                        } else if (r.type == 10) {
                            Result<DnsInnerCallbackInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<DnsInnerCallbackInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onDnsInnerCallback(result3.list.get(0));
                            }
                        } else if (r.type == 11) {
                            Result<ArpFirewallCommandInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<ArpFirewallCommandInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onArpFirewallCommand(result3.list.get(0));
                            }
                        } else if (r.type == 12) {
                            Result<ArpFirewallStateInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<ArpFirewallStateInfo>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onArpFirewallResult(result3.list.get(0).type, result3.list.get(0).value);
                            }
                        } else if (r.type == 13) {
                            // Type 13 carries a list of Boolean, as sent by postDnsDetectResult;
                            // only its first value is passed on.
                            Result<Boolean> result3 = JsonParser.parseResult(json, new TypeToken<Result<Boolean>>() {
                            }.getType());
                            if (result3.list != null && result3.list.size() > 0) {
                                onDnsDetectResult(result3.list.get(0));
                            }
                        } else if (r.type == 14) {
                            Result<TrashScanResultInfo> result3 = JsonParser.parseResult(json, new TypeToken<Result<TrashScanResultInfo>>() {
                            }.getType());
                            if (result3.list != null && !result3.list.isEmpty()) {
                                onTrashResult(result3.list.get(0));
                            }
                        } else {
                            onDefaultResult(json);
                        }
                    }
                }
            } catch (Exception e) {
                // Decryption and parse failures are printed and dropped, so a bad message produces
                // no callback at all.
                e.printStackTrace();
            }
        }
    }

}
