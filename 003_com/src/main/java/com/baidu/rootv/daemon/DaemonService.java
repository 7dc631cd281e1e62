/*
 * Service that offers no binding; onBind always throws UnsupportedOperationException.
 */
package com.baidu.rootv.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
