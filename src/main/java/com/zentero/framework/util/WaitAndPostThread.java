package com.zentero.framework.util;

class WaitAndPostThread extends Thread
{
  final DownloadManager manager;

  WaitAndPostThread(DownloadManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void run()
  {
    // Blocks while the manager is in WAIT_DOWNLOAD, until the shared lock is notified or this
    // thread is interrupted, so a notify sent before the wait is not lost. Resume follows in
    // either case.
    synchronized (DownloadManager.getWaitLock()) {
      try {
        while (DownloadManager.getState(this.manager) == DownloadManager.DownloadState.WAIT_DOWNLOAD)
          DownloadManager.getWaitLock().wait();
      }
      catch (InterruptedException e)
      {
        // interruption just ends the wait
      }
    }
    // Posting makes resume run on the handler's thread, not on this one.
    DownloadManager.getHandler(this.manager).post(new Runnable() {
      @Override
      public void run() {
        DownloadManager.resume(WaitAndPostThread.this.manager);
      }
    });
  }
}
