package com.lorlebex.sdk.scanner;

import com.lorlebex.sdk.model.AppScanResult;

import java.util.List;

/**
 * Receives scan lifecycle events: start, progress, per-app results, then finish or cancel.
 */
public abstract class ScanCallback {
    public abstract void onStart();
    public abstract void onProgress(int percentage);
    public abstract void onResult(int current, int total, AppScanResult result);
    public abstract void onFinish(List<AppScanResult> results);
    public abstract void onCancel();
}
