package com.baidu.ned;

import android.os.IInterface;

/**
 * Listener of a process scan started through com.baidu.clean.TrashScanner.
 */
public interface ProcessScanListener extends IInterface
{
  public void onProcessScanStart();

  /**
   * One scanned process. The clean service reports totals only, so TrashScanner does not call
   * this.
   */
  public void onProcessScanProgress(int currentPid, long processRam, boolean isSystemProcess, float scanProgress, double totalRamUsage, String processName);

  /**
   * Memory in bytes of the processes found so far.
   */
  public void onProcessScanSize(long processScanSize);

  public void onProcessScanEnd(long processScanSize);
}
