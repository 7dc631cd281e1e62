package com.baidu.security.engine.cloud.algorithm.impl;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.avp.api.pref.AvpSdkPreference;
import com.baidu.security.common.SdkInfoStore;
import com.baidu.security.engine.cloud.algorithm.CloudAlgorithm;

/**
 * Entry point of the cloud key, cipher and signature work. The cipher and signature are the Java
 * algorithm's. File keys come from the native engine when the engine configuration asks for it
 * (cloud algorithm "2" CEC or "3" ACS) and the native library is loaded, and from the Java
 * algorithm otherwise.
 */
public final class CloudInfo5KeysMgr {

    private static final CloudInfo5KeysMgr INSTANCE = new CloudInfo5KeysMgr();

    private final CloudAlgorithm javaAlgorithm = new JavaCloudInfoAlgorithm();

    private CloudInfo5KeysMgr() {
    }

    public static CloudInfo5KeysMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the five keys of a file, see {@link CloudAlgorithm#get5Keys(String)}.
     */
    public String[] get5Keys(String filePath) {
        String algorithm = SdkInfoStore.getInstance().getCloudInfoAlgorithm();
        boolean nativeKeys = AvpSdkPreference.CLOUD_SCAN_USE_CEC.equals(algorithm)
                || AvpSdkPreference.CLOUD_SCAN_USE_ACS.equals(algorithm);
        if (nativeKeys && !AcsNative.sIsInitFail) {
            String[] keys;
            synchronized (AcsNative.class) {
                keys = new AcsNative().cecGet5Keys(filePath);
            }
            if (keys != null) {
                return keys;
            }
        }
        return javaAlgorithm.get5Keys(filePath);
    }

    public byte[] cecEncData(byte[] data) {
        return javaAlgorithm.cecEncData(data);
    }

    public String cecDecData(byte[] data) {
        return javaAlgorithm.cecDecData(data);
    }

    public String cecGetHttpSign(String originSign) {
        return javaAlgorithm.cecGetHttpSign(originSign);
    }

    public String cecGetAvpKey() {
        return javaAlgorithm.cecGetAvpKey();
    }
}
