/*
 * Picks the detector by platform level: CPU-usage sampling below API 26, loop timing from API 26
 * on.
 */
package com.baidu.common.sys.idel;

import android.os.Build;

class DetectorFactory {

    static IdleDetector create(){
        if(Build.VERSION.SDK_INT < 26){
            return new API19Detector();
        }
        return new API26Detector();
    }
}
