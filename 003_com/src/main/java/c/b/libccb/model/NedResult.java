/*
 * Holds the results of a Wi-Fi network check as boolean flags, a redirect URL and a check time.
 * toString turns them into JSON text with two parts: a datas object holding the flags and URL, and
 * a state object holding the check time and a single code derived from the flags by
 * getResultRealCode.
 */
package c.b.libccb.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NedResult implements Serializable{

    public boolean isWifiEncryption; // wifi加密方式是否安全
    public boolean isNetOnline; // wifi是否联网
    public boolean isNotFakeDNS; // wifi DNS 是否安全（无DNS劫持）
    public boolean isNotFakeWifi; //WiFi 是否为钓鱼wifi
    public boolean isWifiArpSafe; //WiFi 是否存在arp攻击
    public boolean isWifiSSLSafe; //WiFi 是否存在https拦截(即ssl中间人模式攻击)
    public String wifiRedirectURL; //WiFi 重定向地址
    @Deprecated
    public int wifiIntensity; //WiFi信号强度
    public long checkTime; //检测时间


    /**
     * Picks one code in a fixed order of priority. Offline gives 128. Online with a non-empty
     * redirect URL other than "wifi_redirect_default_url" gives 1. After that come failed DNS 272,
     * ARP 352, SSL 384, encryption 256 and fake Wi-Fi 64, and -1 means every check passed. For
     * example, online with no redirect, DNS fine and both ARP and SSL unsafe gives 352, because
     * ARP is tested before SSL.
     */
    int getResultRealCode() {
        int code;
        if (isNetOnline){ // 联网
            if (!TextUtils.isEmpty(wifiRedirectURL)
                    && !"wifi_redirect_default_url".equals(wifiRedirectURL)){
                code = 1; // 重定向
            }else {
                if (!isNotFakeDNS){ // dns 检测
                    code = 272;
                }else {
                    if (!isWifiArpSafe){
                        code = 352;
                    }else if (!isWifiSSLSafe){
                        code = 384;
                    }else if (!isWifiEncryption){
                        code = 256;
                    }else{
                        if (!isNotFakeWifi){
                            code = 64;
                        }else{
                            code = -1; // 安全
                        }
                    }
                }
            }
        }else {
            code = 128; // 离线 code
        }
        return code;
    }

    /**
     * Returns an empty string if building the JSON throws. wifiIntensity is not written out.
     */
    @Override
    public String toString() {
        try {
            JSONObject datas = new JSONObject();
            datas.put("isNetOnline", isNetOnline);
            datas.put("isNotFakeWifi", isNotFakeWifi);
            datas.put("isWifiEncryption", isWifiEncryption);
            datas.put("isNotFakeDNS", isNotFakeDNS);
            datas.put("isWifiArpSafe", isWifiArpSafe);
            datas.put("isWifiSSLSafe", isWifiSSLSafe);
            datas.put("redirectUrl", wifiRedirectURL);

            JSONObject state = new JSONObject();
            state.put("code", getResultRealCode());
            state.put("checktime", checkTime);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datas", datas);
            jsonObject.put("state", state);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
