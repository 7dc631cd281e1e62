/*
 * Handles the daily alarm broadcast by sending an alive report and then scheduling the next
 * ACTION_DAILY_ALARM.
 */
package com.baidu.tvshield.x49.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;
import com.baidu.tvshield.engine.util.TaskScheduler;

public class ReceiverWork {
	public static final String ACTION_DAILY_ALARM = "com.baidu.tvshield.x49.al.dai.act";

	public static void handleDaily(Context context, Intent intent) {
		try {
			AppLogger.log("ReceiverWork handleDaily");
			CommonUtils.reportAliveLog(context);
			// Catching Throwable means a failed report or schedule is only logged, and handleDaily
			// never throws.
			TaskScheduler.schedule(context, "handleDaily",
					ReceiverWork.ACTION_DAILY_ALARM, false);
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}
	}
}
