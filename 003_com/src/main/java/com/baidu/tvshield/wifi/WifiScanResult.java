package com.baidu.tvshield.wifi;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.wifi.d.RedirectChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents the result of wifi-data scanning.
 * 
 */
public class WifiScanResult implements Parcelable {

    /**
     * Whether the net is online<br>
     * <i>true</i> links to the Internet and <i>false</i> connect to local area
     * network
     */
    public boolean isNetOnline;

    /**
     * Whether the Wifi device is fake.<br>
     * <i>true</i> for not fake and <i>false</i> for faked.
     */
    public boolean isNotFakeWifi;

    /**
     * Whether WiFi encrypted.<br>
     * <i>true</i> for encrypted and <i>false</i> for nonencrypted.
     */
    public boolean isWifiEncryption;

    /**
     * Whether the DNS is fake.<br>
     * <i>true</i> for not fake and <i>false</i> for faked.
     */
    public boolean isNotFakeDNS;

    /**
     * Whether ARP is safe.<br>
     * <i>true</i> for safe and <i>false</i> for unsafe.
     */
    public boolean isWifiArpSafe;

    /**
     * Whether the connection to system ssl server is safe.<br>
     * <i>true</i> for safe and <i>false</i> for unsafe.
     */
    public boolean isWifiSSLSafe;

    /**
     * Result code of the wifi-safety checking.
     */
    public int resultCode;

    /**
     * Scanning time, 0 for never checked.
     */
    public long checkTime;

    /**
     * Defaults to a placeholder string; isRedirectUrlValid decides whether it counts as a real
     * redirect.
     */
    public String redirectUrl;
    public boolean isRedirectUrlValid() {
    	return RedirectChecker.isValid(redirectUrl);
    }
    
    
    /**
     * Constructor, initialize a empty result entity.
     */
    @SuppressLint("UseSparseArrays")
    public WifiScanResult() {

        redirectUrl = "wifi_redirect_default_url";
        
        isNetOnline = false;
        isNotFakeWifi = false;
        isWifiEncryption = false;
        isNotFakeDNS = false;
        isWifiArpSafe = false;
        isWifiSSLSafe = false;
        resultCode = 0;
    }

    /**
     * Reads the six flags, then the code, time and redirect URL, as writeToParcel wrote them.
     */
    private WifiScanResult(Parcel in) {
        boolean status[] = new boolean[6];
        // The array size 6 must match the length written in writeToParcel or reading fails.
        in.readBooleanArray(status);
        int i = 0;
        this.isNetOnline = status[i++];
        this.isNotFakeWifi = status[i++];
        this.isWifiEncryption = status[i++];
        this.isNotFakeDNS = status[i++];
        this.isWifiArpSafe = status[i++];
        this.isWifiSSLSafe = status[i++];
        // Ints and longs follow the flag array in the same order they are written.
        this.resultCode = in.readInt();
        this.checkTime = in.readLong();
        this.redirectUrl = in.readString();
    }

    /**
     * Return the result code.
     * 
     * @return the state code, or -1 if every check passed
     */
    public int getResultCode() {
    	
    	// Checks run in priority order, so only the first failing condition is reported. An
    	// offline network wins over every other flag.
    	if (!isNetOnline) {
            return STATE_REQUEST_TIMEOUT;
        }
    	
    	// A valid redirect returns 1 before the DNS, ARP, SSL, encryption and fake-Wi-Fi checks
    	// run.
    	if (isRedirectUrlValid()) {
    		return 1;
    	}
    	
    	
        if (!isNotFakeDNS) {
            return STATE_CONTENT_FAKE;
        } else if (!isWifiArpSafe) {
            return STATE_ARP_UNSAFE;
        } else if(!isWifiSSLSafe){
        	return STATE_SSL_UNSAFE;
        }else if (!isWifiEncryption) {
            return STATE_NONE_ENCRYPTED;
        } else if (!isNotFakeWifi) {
            return STATE_WIFI_FAKE;
        }

        return -1;
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {

        // Flag order here fixes the index order the Parcel constructor reads.
        dest.writeBooleanArray(new boolean[] { isNetOnline, isNotFakeWifi, isWifiEncryption, isNotFakeDNS, isWifiArpSafe, isWifiSSLSafe });
        dest.writeInt(resultCode);
        dest.writeLong(checkTime);
        dest.writeString(redirectUrl);
    }

    public static final Parcelable.Creator<WifiScanResult> CREATOR = new Parcelable.Creator<WifiScanResult>() {

        public WifiScanResult createFromParcel(Parcel in) {

            return new WifiScanResult(in);
        }

        public WifiScanResult[] newArray(int size) {

            return new WifiScanResult[size];
        }
    };

    /**
     * Codes are returned as distinct values, not combined as bit flags.
     */
    private final static int STATE_NONE_ENCRYPTED = 0x100;

    private final static int STATE_REQUEST_TIMEOUT = 0x80;

    private final static int STATE_WIFI_FAKE = 0x40;

    private final static int STATE_CONTENT_FAKE = 0x110;

    private final static int STATE_ARP_UNSAFE = 0x160;

    private final static int STATE_SSL_UNSAFE = 0x180;
    
    @Override
    public String toString() {
        // Returns null if building the JSON throws.
        String str = null;
        try {
            JSONObject object = new JSONObject();
            JSONObject datas = new JSONObject();
            datas.put("isNetOnline", isNetOnline);
            datas.put("isNotFakeWifi", isNotFakeWifi);
            datas.put("isWifiEncryption", isWifiEncryption);
            datas.put("isNotFakeDNS", isNotFakeDNS);
            datas.put("isWifiArpSafe", isWifiArpSafe);
            datas.put("isWifiSSLSafe", isWifiSSLSafe);
            datas.put("redirectUrl", this.redirectUrl);
            JSONObject state = new JSONObject();
            // Reports the computed result code rather than the stored resultCode field.
            state.put("code", getResultCode());
            state.put("checktime", checkTime);
            object.put("datas", datas);
            object.put("state", state);
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

}
