/*
 * Callback for scanning VulnDetectWrapper items: start, per-item progress with counts, the final
 * item list, or an integer error.
 */
package com.baidu.roo.guardfunc;

import java.util.List;

public interface FuncCallback {
	
	void onBegin();
	
	void onProgress(int completed, int total, VulnDetectWrapper.Item item);
	
	void onEnd(List<VulnDetectWrapper.Item> result);
	
	void onError(int error);
	
}
