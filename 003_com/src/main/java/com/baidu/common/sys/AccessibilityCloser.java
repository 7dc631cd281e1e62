/*
 * Turns off the system accessibility state on KitKat and earlier by invoking
 * AccessibilityManager.setState through reflection; on later versions the call does nothing.
 */
package com.baidu.common.sys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.baidu.common.log.BDLog;

import java.lang.reflect.Method;

/**
 * 可访问性（AccessibilityService）工具类
 */
public final class AccessibilityCloser {
    
    private AccessibilityCloser() {
    }
    
    /**
     * 禁用系统可访问性（通过反射调用 AccessibilityManager.setState(0)）
     */
    @SuppressLint("PrivateApi")
    public static void disableAccessibility(Context ctx) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (ctx == null) {
                BDLog.e("AccessibilityCloser", "context is null");
                return;
            }
            try {
                AccessibilityManager am = (AccessibilityManager) ctx
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                // There is nothing to do when the service is unavailable or accessibility is
                // already off.
                if (am == null || !am.isEnabled()) {
                    return;
                }

                // getDeclaredMethod searches only the runtime class itself, and setAccessible lets
                // the call go through even if the method is not public.
                Method setState = am.getClass().getDeclaredMethod("setState", int.class);
                setState.setAccessible(true);
                setState.invoke(am, 0x0);

            } catch (Exception e) {
                BDLog.e("AccessibilityCloser", e.toString());
            } catch (Error e) {
                BDLog.e("AccessibilityCloser", e.toString());
            }
        }
    }
}
