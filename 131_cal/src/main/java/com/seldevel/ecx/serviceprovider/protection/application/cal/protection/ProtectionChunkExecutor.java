/*
 * Runs database protection as a single-item chunk. next hands out one placeholder object and then
 * null, process calls the protection handler with the context saved in beforeExecution, and
 * consume produces no follow-up tasks.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectProtectionChunkExecutorCal")
@Scope("prototype")
public class ProtectionChunkExecutor implements ChunkExecutor {
  private boolean processed = false;
  private TaskContext taskContext;

  @Autowired
  private DatabaseProtectionHandler databaseProtectionHandler;

  @Override
  public void beforeExecution(TaskContext context) {
    // Must run before process, which reads this context.
    taskContext = context;
  }

  /**
   * The processed flag means only the first call on each executor instance returns a non-null
   * item.
   */
  public Object next() {
    if (!processed) {
      processed = true;
      return new Object();
    }

    return null;
  }

  public Object process(Object item) {
    databaseProtectionHandler.protectDatabases(taskContext);
    return item;
  }

  public List<JobTaskParameters> consume(Object item) {
    return Collections.emptyList();
  }

  @Override
  public void afterExecution(XSBStatus status) {
  }
}
