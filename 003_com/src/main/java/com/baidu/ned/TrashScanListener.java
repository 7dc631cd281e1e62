package com.baidu.ned;

import android.os.IInterface;

/**
 * Listener of a trash scan started through com.baidu.clean.TrashScanner.
 */
public interface TrashScanListener extends IInterface
{
  public void onTrashScanStart();

  public void onTrashScanProgress(int progress);

  public void onTrashScanPath(String path);

  /**
   * The five category totals, in the order of TrashScanCallback.onTrashScanSize.
   */
  public void onTrashScanResult(long firstSize, long secondSize, long thirdSize, long fourthSize, long fifthSize);

  /**
   * The sum of the five category totals so far.
   */
  public void onTrashScanSize(long scanTotalSize);

  public void onTrashScanEnd(long totalSize);
}
