/*
 * Keeps one storage server loader and one storage cache per job session, keyed by job id and
 * session id, and answers server and storage queries from that loader. The first call for a key,
 * through init or any lookup, builds the loader through the factory with a storage type filter.
 * Later calls reuse that loader, so the first call's filter stays in force. Separate use counts
 * track the loader and the cache. close() lowers both: the cache goes when its count reaches zero,
 * and the loader, cache and both counts go when the loader count reaches zero. Only the methods
 * that touch the maps are synchronized; the query methods get the loader under that lock and then
 * read it without the lock.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * One Spring bean serves every job, so all per-job state lives in the maps below, keyed by job
 * session.
 */
@Component
public  class JobStorageServerLoaderImpl implements JobStorageServerLoader {


	@Autowired
	private StorageServerLoaderFactory storageServerLoaderFactory;

	/**
	 * Loader per job-session key; an entry is added when the loader is first built and removed
	 * only when the loader use count reaches zero.
	 */
	private Map<String, StorageServerLoader> jobServerLoader = new HashMap<String, StorageServerLoader>();

	/**
	 * Open uses of each loader; a missing key means zero, and any stored count is at least 1.
	 */
	private Map<String,Integer> jobServerLoaderUseCount= new HashMap<String,Integer>();
	/**
	 * Cache per key, created on demand by getJobStorageCache.
	 */
	private Map<String, StorageCache> jobStorageCache = new HashMap<String, StorageCache>();
	
	/**
	 * Cache use count per key, kept apart from the loader count; each getJobStorageCache call adds
	 * one and each close() takes one away.
	 */
	private Map<String, Integer > jobStorageCacheUseCount= new HashMap<String, Integer>();

	private static final Logger logger = LoggerFactory
			.getLogger(JobStorageServerLoader.class);
	
	/**
	 * A null type list builds a loader with no type filter, so every storage passes. A lookup
	 * counts as a use only when it builds the loader.
	 */
	public synchronized StorageServerLoader getStorageServerLoader(TaskContext taskContext) {
		StorageServerLoader serverLoader = jobServerLoader.get(getjobSessionLoaderKey(taskContext));
		return serverLoader != null ? serverLoader : getStorageServerLoader(taskContext, null);
	}

	/**
	 * The type list is used only when no loader exists yet for the key. A later call with other
	 * types gets the loader built with the first call's filter, and still adds one use.
	 */
	public synchronized StorageServerLoader getStorageServerLoader(TaskContext taskContext,List<String> storageTypes) {
		
		String key = getjobSessionLoaderKey(taskContext);
		
		StorageServerLoader serverLoader = jobServerLoader.get(key);
		
		if(serverLoader == null) {
		// A null list lets every storage through; types are compared ignoring case.
		StorageServerLoaderFilter filter = new StorageServerLoaderFilter(storageTypes);	
		serverLoader = storageServerLoaderFactory.getStorageServerLoader(taskContext,filter);
		jobServerLoader.put(key, serverLoader);
		}
		// Counted on every call, whether the loader was built or reused, so each call through here
		// needs its own close().
		incrementJobServerLoaderUseCount(key);
		return serverLoader;
	}
	
	@Override
	public List<StorageServer> init(TaskContext taskContext) {
		// A null type list means no type filter, if this call is the one that builds the loader.
		return init(taskContext, null);
	}

	@Override
	public  List<StorageServer> init(TaskContext taskContext, List<String> storageTypes) {
		
		logger.info("Initalized cache :::");
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext,storageTypes);
		// Every server the loader holds, which reflects the filter the loader was built with.
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader.getAllStorageServers(taskContext);
		List<StorageServer> servers = convertStorageInfoMapToServersList(serverInfoMap);
		return servers;
	}
	
	@Override
	public List<Storage> getRegisertedStorageOfType(TaskContext taskContext) {
		
		// A lookup adds one to the use count only when it builds the loader. Only close() takes
		// one away.
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		return serverLoader.getAllRegisteredStoragesForJobByStorageType();
	}	
	
	@Override
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext,String storageType) {
		// Wrapped in a one-element list for the list overload.
		List<String> storageTypes = new ArrayList<String>(1);
		storageTypes.add(storageType);
		return getAllStorageServerOfType(taskContext, storageTypes);
	}	

	@Override
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext,List<String> storageTypes) {

		// Reuses the job's loader, or builds one with no type filter if init was not called first.
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		// The loader checks only the server type's all-lower and all-upper forms, so a server of
		// type "Disk" matches a list holding "disk" or "DISK" but not "Disk".
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader.getAllStorageServersForType(taskContext,storageTypes);
		List<StorageServer> servers = convertStorageInfoMapToServersList(serverInfoMap);
		return servers;
		
	}	
	
	@Override
	public List<StorageServer> init(TaskContext taskContext, List<String> storageTypes, String siteId) {
		// init runs first so the loader is built with these types and one use is counted; the site
		// filter then runs on that same loader.
		init(taskContext, storageTypes);
		return getAllStorageServersOnSiteForTypes(taskContext, storageTypes, siteId);
	}

	@Override
	public List<StorageServer> getAllStorageServersByStorageTypeAndSiteId(TaskContext taskContext, String storageType, String siteId) {
		List<String> storageTypes = new ArrayList<String>(1);
		storageTypes.add(storageType);
		return getAllStorageServersOnSiteForTypes(taskContext, storageTypes, siteId);
	}

	/**
	 * The servers of the given types whose storage was discovered on the site (ids compared as
	 * strings).
	 */
	@Override
	public List<StorageServer> getAllStorageServersOnSiteForTypes(TaskContext taskContext, List<String> storageTypes, String siteId) {
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		List<Storage> storages = serverLoader.getAllRegisteredStoragesForJobByStorageType();
		// Ids of the registered storages on the site. String.valueOf turns a null siteId into the
		// text "null". A null storage list yields an empty set, so no server passes.
		java.util.Set<String> siteStorageIds = storages == null ? Collections.<String>emptySet()
				: storages.stream().filter(s -> s != null && String.valueOf(siteId).equals(s.getSiteId()))
						.map(Storage::getId).collect(Collectors.toSet());
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader.getAllStorageServersForType(taskContext, storageTypes);
		if (serverInfoMap == null) {
			return Collections.emptyList();
		}
		// Example: storage X on site "7" and storage Y on site "8", with siteId "7", keep only the
		// servers whose info storage id is X's id.
		Map<String, StorageServerLoaderInfo> onSite = serverInfoMap.entrySet().stream()
				.filter(e -> e.getValue() != null && siteStorageIds.contains(e.getValue().getStorageId()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		return convertStorageInfoMapToServersList(onSite);
	}

	@Override
	public synchronized StorageCache getJobStorageCache(TaskContext taskContext) {
		
		 StorageCache storageCache = null;
		 String key = getjobSessionLoaderKey(taskContext);
		
		 
		 // A key mapped to null and a missing key both get a new cache; an existing cache is
		 // returned as is. Each path adds one to the cache count.
		 if(jobStorageCache != null && jobStorageCache.containsKey(key)) {
			 	storageCache = jobStorageCache.get(key);
			 	if(storageCache == null) {
			 		storageCache = new StorageCache();
			 		jobStorageCache.put(key, storageCache);
			 		incrementUseCounterStorageCache(key);
			 		return storageCache;
			 	}
			 	incrementUseCounterStorageCache(key);
				return storageCache;
		 }
		 	storageCache = new StorageCache();
	 		jobStorageCache.put(key, storageCache);
	 		incrementUseCounterStorageCache(key);
			return storageCache;
		
		
	}

	@Override
	public StorageServer getJobStorageServer(String serverId, String storageId,TaskContext taskContext) throws StorageConnectionException, StorageNotFoundException {
		// Unknown or failed server ids raise the loader's exceptions unchanged.
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		StorageServer server = serverLoader.getStorageServerById(taskContext, serverId,  storageId);
		return server;
	}
	
	@Override
	public synchronized void close(TaskContext taskContext) {
		
		String key = getjobSessionLoaderKey(taskContext);
		// The cache count is lowered first. If the loader count then reaches zero, the cache and
		// its count are removed even if other cache uses remain.
		this.closeStorageCache(taskContext);
		decrementAndRemoveJobServerLoader(key);
	}
	
	/**
	 * Null keys are ignored, and any exception is logged rather than thrown, so callers never fail
	 * on counting.
	 */
	private void incrementUseCounterStorageCache(String key) {
		
		if(key == null) {
			return ;
		}
		try {
		Integer count = jobStorageCacheUseCount.get(key);
		if(count == null) {
			count = 0;
		}
		logger.info("increment count ::: "+count);
		
		count ++;
		jobStorageCacheUseCount.put(key, count);
		}catch (Exception e) {
				logger.info("counter increment exception "+e);
		}
		
	}
	
	/**
	 * Example: a count of 2 becomes 1 and is stored; a count of 1 becomes 0, and both the count
	 * and the cache are removed. A missing count does nothing.
	 */
	private void decrementUseCounterStorageCache(String key) {
		
		if(key == null) {
			return ;
		}	
		try {
		Integer count = jobStorageCacheUseCount.get(key);
		
		logger.info("decrement count ::: "+count);
		
		if(count == null) {
			return ;
		}
		
		count --;
		if(count > 0) jobStorageCacheUseCount.put(key, count);
		
		if(count == 0) {
			
			jobStorageCacheUseCount.remove(key);
			logger.info("Removing storage server cache :::");
			jobStorageCache.remove(key);
		}
		}catch (Exception e) {
				logger.info("counter decrement exception "+e);
		}	
		
		
	}	
	
	private void incrementJobServerLoaderUseCount(String key) {
		
		if(key == null) {
			return ;
		}
		try {
		Integer count = jobServerLoaderUseCount.get(key);
		if(count == null) {
			count = 0;
		}
		logger.info("increment jobServerLoaderUseCount  ::: "+count);
		
		count ++;
		jobServerLoaderUseCount.put(key, count);
		}catch (Exception e) {
				logger.info("jobServerLoaderUseCount increment exception "+e);
		}
		
	}
	
	/**
	 * Example: init twice for a job, then close twice. The count goes 2, 1, 0, and the second
	 * close also removes the loader, the cache and the cache count.
	 */
	private void decrementAndRemoveJobServerLoader(String key) {
		
		if(key == null) {
			return ;
		}	
		try {
		Integer count = jobServerLoaderUseCount.get(key);
		
		logger.info("decrement jobServerLoaderUseCount ::: "+count);
		
		if(count == null) {
			return ;
		}
		
		count --;
		if(count > 0) jobServerLoaderUseCount.put(key, count);
		
		if(count == 0) {
			
			jobServerLoaderUseCount.remove(key);
			logger.info("Removing jobServerLoader cache :::");
			jobServerLoader.remove(key);
			logger.info("Removing storage server cache :::");
			jobStorageCache.remove(key);
			jobStorageCacheUseCount.remove(key);
		}
		}catch (Exception e) {
				logger.info("jobServerLoaderUseCount decrement exception "+e);
		}	
		
		
	}	
	
	private String getjobSessionLoaderKey(TaskContext taskContext) {
		
		// The key is jobId + "_" + sessionId, so job "42" with session 3 gives "42_3"; every
		// lookup and count uses this key.
		String key = taskContext.getJobsessionContext().getJobId()+"_"+ String.valueOf(taskContext.getJobsessionContext().getSessionId()); 
		return key;
	}
	
	private List<StorageServer> convertStorageInfoMapToServersList(Map<String, StorageServerLoaderInfo> serverInfoMap) {
		
		// Null or empty input gives an empty list.
		if(serverInfoMap == null ||  serverInfoMap.isEmpty()) {
			return Collections.emptyList();
		}
			// Keeps only infos that hold a server, so servers whose fetch failed are left out; the
			// order follows the map's iteration.
			return serverInfoMap.entrySet().stream().filter(m -> m.getValue() != null && m.getValue().getServer() != null).map(m -> m.getValue().getServer()).collect(Collectors.toList());
		
	}

	/**
	 * Lowers only the cache count; close() lowers the loader count separately.
	 */
	private void closeStorageCache(TaskContext taskContext) {
		String key = getjobSessionLoaderKey(taskContext);
		decrementUseCounterStorageCache(key);
	}
	
	@Override
	public StorageSession getJobStorageSession(TaskContext taskContext) {
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		// The loader calls close() on this session once loading ends, and this returns that same
		// session.
		return serverLoader.getJobStorageSession();
	}
	
	@Override
	public List<StorageServer> getAllStorageServersForStorage(String storageId,TaskContext taskContext)
			throws StorageConnectionException, StorageNotFoundException {
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		List<String> storageIds = new ArrayList<>();
		storageIds.add(storageId);
		logger.info("storageIds :::::: "+storageId);
		// Storage ids are compared with each server's storage id ignoring case.
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader.getAllStorageServersForStorageIds(taskContext, storageIds);
		List<StorageServer> servers = convertStorageInfoMapToServersList(serverInfoMap);
		return servers;
	}


}
