/*
 * Reports one download slot's outcome to its DownloadManager: completion records the file and
 * starts the next slot, progress stores a clamped percentage, and failure restarts the slot once
 * or marks it failed and schedules more work.
 */
package com.zentero.framework.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.http.Header;

import com.zentero.framework.request.BaseHttpRequest;
import com.zentero.framework.request.response.FileResponseHandler;

class FileDownloadCallback extends FileResponseHandler
{
  private final boolean retried;
  private final File targetFile;
  private final int position;

  FileDownloadCallback(DownloadManager manager, File file, boolean append, BaseHttpRequest request, int position, boolean retried, File targetFile)
  {
    super(file, append, request);
    this.position = position;
    this.retried = retried;
    this.targetFile = targetFile;
    this.manager = manager;
  }

  final DownloadManager manager;

  public void onDownloadComplete(Header[] headers, File file)
  {
    DownloadManager.getTaskStore(manager).markComplete(this.position, file);
    // Passing retried false gives each later slot its own single retry.
    DownloadManager.startTask(manager, this.position + 1, false);
  }

  @Override
  public void onDownloadProgress(int current, int total) {
    float ratio = (float)current / total;
    BigDecimal percent = new BigDecimal(ratio * 100.0F).setScale(2, RoundingMode.HALF_UP);
    // Rounds half-up to two decimals, e.g. 1 of 3 gives 33.333 then 33.33; the clamp keeps the
    // stored value within 0 to 100.
    ratio = percent.floatValue();
    float clamped = Math.max(0.0F, Math.min(100.0F, ratio));
    DownloadManager.getTaskStore(manager).updateProgress(this.position, clamped);
  }

  @Override
  public void onFailed(int errorCode) {
    // ERROR_FILE is retried once while the task is still registered in the session
    if ((errorCode == ERROR_FILE) && (!this.retried) && (DownloadManager.getSession(manager).tasks.get(this.targetFile) != null)) {
      // Restarting with retried true sends a second ERROR_FILE for this slot to the failure
      // branch.
      DownloadManager.startTask(manager, this.position, true);
    } else {
      DownloadManager.getTaskStore(manager).markFailed(this.position, errorCode);
      DownloadManager.setState(manager,DownloadManager.DownloadState.WAIT_DOWNLOAD);
      DownloadManager.scheduleNext(manager);
    }
  }
}
