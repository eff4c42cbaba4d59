/*
 * Base for job storage servers that resolve volumes through a shared StorageCache. Initialization
 * has the loader set up the job's storage types, collects all servers of those types, selects the
 * one server for the given ids, and registers every collected server in the job's cache. getVolume
 * then asks that cache for the volume on the selected server, so it must not run before
 * initializeJobStorageServer, while the cache and server fields are still null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobStorageServerImpl")
@Scope("prototype")
public abstract class JobStorageServerImpl implements JobStorageServer {

    @Autowired
    protected JobStorageServerLoader jobStorageServerLoader;

    private StorageCache cache;
    private StorageServer server;

	@Override
    public void initializeJobStorageServer(TaskContext taskContext, List<String> storageTypes, String storageId, String storageServerId) {
        jobStorageServerLoader.init(taskContext, storageTypes);
        List<StorageServer> servers = jobStorageServerLoader.getAllStorageServerOfType(taskContext, storageTypes);
        server = jobStorageServerLoader.getJobStorageServer(storageServerId, storageId, taskContext);
        cache = jobStorageServerLoader.getJobStorageCache(taskContext);
        cache.addStorageServers(servers);
    }

	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params) {
		return cache.getVolume(server, volumeId, params);
	}

}
