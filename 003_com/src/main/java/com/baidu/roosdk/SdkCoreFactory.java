package com.baidu.roosdk;

/**
 * Gives the process's one {@link SdkCore}.
 */
public final class SdkCoreFactory {

    private static final SdkCore INSTANCE = new SdkCore();

    private SdkCoreFactory() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }
}
