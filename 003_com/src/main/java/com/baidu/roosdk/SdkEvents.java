package com.baidu.roosdk;

import com.baidu.report.ReportHelp;

/**
 * Events of the casting SDK that go to the statistics.
 */
public final class SdkEvents {

    private SdkEvents() {
    }

    /**
     * A controller handed the renderer a URI to play: the DLNA launch is reported.
     */
    public static void onSetAVTransportURI() {
        ReportHelp.INSTANCE.reportSdkLaunchDlna();
    }
}
