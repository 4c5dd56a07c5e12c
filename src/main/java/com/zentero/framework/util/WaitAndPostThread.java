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
    // Blocks until the shared lock is notified or this thread is interrupted. Resume follows in
    // either case.
    synchronized (DownloadManager.getWaitLock()) {
      try {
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
