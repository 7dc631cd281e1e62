package com.baidu.security.avp.api;

/**
 * Receives the outcome of {@link AvpScanEngineFactory#createAVPScanEngine}.
 */
public interface IAvpScanEngineFactoryListener {

    /**
     * Loading of the engine has begun.
     */
    void onAvpSdkLoadingStart();

    /**
     * The engine is ready.
     */
    void onAvpSdkLoadingSuccess(IAvpScanEngine avpScanEngine);

    /**
     * The engine could not be built.
     */
    void onAvpSdkLoadingFail();
}
