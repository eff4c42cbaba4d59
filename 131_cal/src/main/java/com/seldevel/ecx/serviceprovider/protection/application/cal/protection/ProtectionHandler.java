/*
 * Contract for handlers that run database protection for a job's source objects within a task
 * context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.syncsort.dp.xsb.job.TaskContext;

public interface ProtectionHandler
{
  public void performDatabaseProtections(SourceObjects sourceObjects,
    TaskContext taskContext);
}
