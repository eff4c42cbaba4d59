/*
 * Declares a storage server that is set up for one job: initializeJobStorageServer takes the task
 * context, the storage types, and the storage and server ids.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobStorageServerImpl")
@Scope("prototype")
public interface JobStorageServer extends StorageServer {
	public void initializeJobStorageServer(TaskContext taskContext, List<String> storageTypes, String storageId, String storageServerId);
}
