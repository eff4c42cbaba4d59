/*
 * Runs one polling round over a collection of storage tasks per call to update: it sleeps,
 * refreshes each running task, reports the outcome to a callback and returns how many tasks are
 * still running. Failures are counted across all calls on the same instance. Once that count
 * exceeds maxExceptions, the failure is rethrown instead of being passed to the callback.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

import java.util.Collection;

public class StorageTaskUpdater<Status extends StorageTask> {
  public static interface CallBack<Status extends StorageTask> {
    void postUpdate(Status status);
  
    void exception(Status status, StorageConnectionException e);
    void exception(Status status, StorageTaskUpdateException e);
    boolean stop();
  }
  
  private Collection<Status> statuses;
  private int sleep;
  private int maxExceptions;
  /**
   * This count is never reset, so the limit covers the whole life of the instance, not a single
   * round.
   */
  private int exceptions;
  
  public StorageTaskUpdater(Collection<Status> statuses, int sleep, int maxExceptions) {
    super();
    exceptions = 0;
    this.statuses = statuses;
    this.sleep = sleep;
    this.maxExceptions = maxExceptions;
  }
  
  public int update(CallBack<Status> cb) throws StorageConnectionException, StorageTaskUpdateException {
    try {
      // The sleep is in milliseconds; an interrupt ends the wait early and restores the thread's
      // interrupt flag.
      Thread.sleep(sleep);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  
    int inProgress = 0;
      for(Status status: statuses) {
        if(status.isRunning()) {
          try {
            status.update();
            cb.postUpdate(status);
          } catch (StorageConnectionException e) {
            exceptions += 1;
            // With maxExceptions 2, the first two failures go to cb.exception and the third is
            // thrown.
            if(exceptions > maxExceptions) {
              throw e;
            }
            cb.exception(status, e);
          } catch (StorageTaskUpdateException e) {
            exceptions += 1;
            if(exceptions > maxExceptions) {
              throw e;
            }
            cb.exception(status, e);
          }
          // This is checked again after the update, so a task that has just finished is not
          // counted.
          if(status.isRunning()) {
            inProgress += 1;
          }
        }
        // This runs after every task, running or not, so stopping leaves later tasks unvisited and
        // uncounted.
        if(cb.stop()) {
          break;
        }
      }
    return inProgress;
  }
}
