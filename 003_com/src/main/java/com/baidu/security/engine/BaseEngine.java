/*
 * Gives each engine subclass the application's PackageManager, fetched once in the constructor
 * from the shared app context.
 */
package com.baidu.security.engine;

import android.content.pm.PackageManager;

import com.baidu.common.AppCtxHolder;

public abstract class BaseEngine {
    protected PackageManager packageManager;

    public BaseEngine() {
        packageManager = AppCtxHolder.getContext().getPackageManager();
    }
}
