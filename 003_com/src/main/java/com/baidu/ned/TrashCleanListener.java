package com.baidu.ned;

import android.os.IInterface;

/**
 * Listener of a trash clean started through com.baidu.clean.MemoryCleaner.
 */
public interface TrashCleanListener extends IInterface
{
  public void onTrashCleanStart();

  /**
   * Bytes cleaned so far.
   */
  public void onTrashCleanSize(long cleanTotalSize);

  public void onTrashCleanEnd(long trashCleanSize);
}
