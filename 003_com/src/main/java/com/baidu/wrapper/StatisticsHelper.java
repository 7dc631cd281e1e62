package com.baidu.wrapper;

import android.content.Context;

import com.baidu.common.ChannelUtil;
import com.baidu.report.ReportHelp;

/**
 * Starts the statistics for a screen that can be opened on its own, before it reports.
 */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    public static void init(Context context) {
        ReportHelp.INSTANCE.init(context.getApplicationContext(), ChannelUtil.getChannel(context));
    }
}
