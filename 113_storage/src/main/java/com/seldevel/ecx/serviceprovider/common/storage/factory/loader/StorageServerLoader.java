/*
 * Contract for a per-job loader: initializeLoader loads storages and their servers once, and the
 * other methods answer from that loaded state, keyed by server id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Map;

public interface StorageServerLoader {
	 /**
	  * Called once, before any query; the factory calls it right after creating the loader.
	  */
	 void initializeLoader(TaskContext taskContext,StorageServerLoaderFilter filter);
	 Map<String, StorageServerLoaderInfo> getAllStorageServers(TaskContext taskContext);
	 Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext,String storageType);
	 Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext,List< String> storageType);
	 public Map<String, StorageServerLoaderInfo> getAllStorageServersForStorageIds(TaskContext taskContext,List< String> storageIds);
	 /**
	  * Throws when either id is null, when the server was not loaded, or when its load failed.
	  */
	 StorageServer getStorageServerById(TaskContext taskContext, String serverId,String storageId) throws StorageConnectionException, StorageNotFoundException;
	 /**
	  * The storage list kept from loading; null before it.
	  */
	 List<Storage> getAllRegisteredStoragesForJobByStorageType();
	 StorageSession getJobStorageSession();
	
}
