/*
 * Holds the fields that parseUpdateResponse reads from the decrypted update reply.
 * LibUpdateChecker reads vid, url, md5, name and networkType from it. requestId, dtVersion and
 * diffUrl are read only by toString in this class.
 */
package com.baidu.security.engine.cloud;

public class LibUpdateResponse {

    private int vid;
    private String requestId;
    private String md5;
    private String url;
    private String name;
    private int dtVersion;
    private String diffUrl;
    /**
     * Defaults to 1, so a reply without network_type makes checkLibUpdate hold automatic updates
     * until Wi-Fi is connected.
     */
    private int networkType = 1;

    public String getMd5() {
        return this.md5;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNetworkType() {
        return networkType;
    }

    @Override
    public String toString() {
        // Used for logging after parsing, and includes the fields that have no getter.
        return "AcsLibUpdateResponse{" +
                "md5='" + md5 + '\'' +
                ", requestId='" + requestId + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", diffUrl='" + diffUrl + '\'' +
                ", vid=" + vid +
                ", netWorkType=" + networkType +
                ", dtV=" + dtVersion +
                '}';
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Defaults to 0 when the reply lacks a parsable vid. Callers compare it against the local
     * version.
     */
    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void setNetworkType(int netWorkType) {
        this.networkType = netWorkType;
    }
}
