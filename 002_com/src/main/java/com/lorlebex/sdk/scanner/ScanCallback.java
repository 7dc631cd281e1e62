package com.lorlebex.sdk.scanner;

import com.lorlebex.sdk.model.AppScanResult;

import java.util.List;

/**
 * Receives scan lifecycle events: start, progress, per-app results, then finish, cancel or an
 * error code.
 */
public abstract class ScanCallback {
    public abstract void onStart();
    public void onProgress(int percentage) {
    }
    public abstract void onResult(int current, int total, AppScanResult result);
    public abstract void onFinish(List<AppScanResult> results);
    public abstract void onCancel();
    public abstract void onError(int errorCode);
}
