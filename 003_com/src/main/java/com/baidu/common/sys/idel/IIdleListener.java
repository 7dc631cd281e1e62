/*
 * Callback that IdleManager invokes on the detector's pool thread whenever idleness is detected.
 */
package com.baidu.common.sys.idel;

public interface IIdleListener {
    void onIdle();
}
