/*
 * Defines the two replication entry points, single and group, as default methods that throw
 * UnsupportedOperationException. An implementation therefore supports only the modes it overrides.
 * Calling a mode it does not override fails at run time rather than at compile time.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import org.springframework.context.annotation.Scope;

/**
 * Serves as a pluggable point for additional features to replicate volumes
 */
@Scope(value = "prototype")
public interface StorageCopyHandler {

  public default void performReplication(StorageReplicationJobInfo replJobInfo, TaskContext taskContext,
      EndeavourPolicyDTO policyDTO) {
    throw new UnsupportedOperationException();
  }
  
  public default void performGroupReplication(StorageReplicationJobInfo replJobInfo, TaskContext taskContext,
      EndeavourPolicyDTO policyDTO) {
    throw new UnsupportedOperationException();
  }

}
