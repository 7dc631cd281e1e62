package com.baidu.ned;

import android.os.IInterface;

/**
 * Listener of a process clean started through com.baidu.clean.MemoryCleaner.
 */
public interface ProcessCleanListener extends IInterface
{
  public void onProcessCleanStart();

  public void onProcessCleanEnd(long processCleanSize);
}
