/*
 * Declares how a job's storage is loaded and looked up, with every method taking the job's
 * TaskContext. The init variants and the lookups return storage servers for the given storage
 * types, optionally limited to one site, or all servers of one storage. A single server can be
 * chosen by server and storage id; that lookup and the one by storage id both declare connection
 * and not-found exceptions. Each job also has a StorageCache, a StorageSession and a close call
 * taking its task context.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

public interface JobStorageServerLoader {
	public List<StorageServer> init(TaskContext taskContext);
	public List<StorageServer> init(TaskContext taskContext, List<String> storageTypes);
	/** As init(taskContext, storageTypes), giving only the servers of storages on the site. */
	public List<StorageServer> init(TaskContext taskContext, List<String> storageTypes, String siteId);
	public StorageCache getJobStorageCache(TaskContext taskContext);
	public List<Storage> getRegisertedStorageOfType(TaskContext taskContext);
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext, String storageType);
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext, List<String> storageTypes);
	public List<StorageServer> getAllStorageServersOnSiteForTypes(TaskContext taskContext, List<String> storageTypes, String siteId);
	public List<StorageServer> getAllStorageServersByStorageTypeAndSiteId(TaskContext taskContext, String storageType, String siteId);
	public StorageServer getJobStorageServer(String storageServerId, String storageId, TaskContext taskContext) throws StorageConnectionException, StorageNotFoundException;
	public List<StorageServer> getAllStorageServersForStorage(String storageId, TaskContext taskContext) throws StorageConnectionException, StorageNotFoundException;
	public StorageSession getJobStorageSession(TaskContext taskContext);
	public void close(TaskContext taskContext);

}
