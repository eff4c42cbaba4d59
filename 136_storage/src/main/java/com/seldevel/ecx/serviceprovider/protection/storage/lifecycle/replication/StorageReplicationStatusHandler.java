/*
 * Caches, per storage server, the replication volumes that server reports, and finds the
 * replication whose target has a given volume id. getStorageReplicationVolume reloads a server's
 * entry when it is missing, when the caller forces it, or when it is at least cacheDuration old,
 * then searches it; if the target is absent there, it asks the source volume for its replications
 * live. refreshCache replaces one entry on demand, while getStorageReplicationVolumes queries the
 * server without touching the map. Storage errors are rethrown as XSBException carrying only the
 * cause's message.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.replication;

import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class StorageReplicationStatusHandler {
	private static final Logger logger = LoggerFactory.getLogger(StorageReplicationStatusHandler.class);
	/**
	 * Age limit in milliseconds: 90 * 1000 = 90000, so an entry is reused for under 90 seconds and
	 * reloaded after that.
	 */
	private long cacheDuration = 90 * 1000;
	/**
	 * Holds one entry per server; a plain HashMap, so every get and put on it in this class runs
	 * inside the lock on StorageReplicationStatusHandler.class.
	 */
	private Map<StorageServer, ReplicationVolumeCache> replicationVolumeStatus = new HashMap<>();

	public void initialize(JobsessionContext jc) {
		// The lock wraps only the log call; jc is not used.
		synchronized (StorageReplicationStatusHandler.class) {
			logger.info("Initialize StorageReplicationStatusHandler");
		}
	}

	/**
	 * Returns the first replication whose target id matches ignoring case, or null. It reads only
	 * the given cache's array and takes no lock.
	 */
	public StorageReplicationVolume getCachedVolume(ReplicationVolumeCache cache,
			String targetVolumeId) {
		for (StorageReplicationVolume replicationVolume : cache.getReplicationVolumes()) {
			if (replicationVolume.getTarget().getId().equalsIgnoreCase(targetVolumeId)) {
				return replicationVolume;
			}
		}

		return null;
	}

	public void refreshCache(StorageSession storageSession, StorageServer storageServer) {
		synchronized (StorageReplicationStatusHandler.class) {
			try {
				StorageReplicationVolume[] replicationVolumes = storageServer
						.getReplicationVolumes(storageSession);
				// Constructing the entry stamps lastRefresh, so this server's expiry clock
				// restarts here.
				ReplicationVolumeCache cache = new ReplicationVolumeCache(storageServer, replicationVolumes);
				replicationVolumeStatus.put(storageServer, cache);
			} catch (StorageConnectionException | StorageReplicationGetException e) {
				throw new XSBException("Unable to refresh cache " + e.getMessage());
			}
		}
	}

	/**
	 * Always goes to the server; the result is neither read from nor stored in the cache.
	 */
	public StorageReplicationVolume[] getStorageReplicationVolumes(StorageSession storageSession,
			StorageServer storageServer) {
		try {
			StorageReplicationVolume[] replicationVolumes = storageServer
					.getReplicationVolumes(storageSession);
			return replicationVolumes;
		} catch (StorageConnectionException | StorageReplicationGetException e) {
			throw new XSBException("Unable to get storage replication volumes " + e.getMessage());
		}
	}

	/**
	 * A null return means that no replication targets targetVolumeId. Storage errors are rethrown
	 * as XSBException with the cause's message only.
	 */
	public StorageReplicationVolume getStorageReplicationVolume(StorageSession storageSession,
			StorageServer storageServer, StorageVolume srcVolume, String targetVolumeId, boolean useCache) {
		synchronized (StorageReplicationStatusHandler.class) {
			try {
				logger.info("Requesting replication cache information volume for " + srcVolume.getName());
				long currentTime = System.currentTimeMillis();
				ReplicationVolumeCache cache = this.replicationVolumeStatus
						.get(storageServer);
				// With useCache false the entry is reloaded even if fresh. This branch returns
				// straight from the new entry, so a miss here yields null without the live lookup
				// below.
				if (cache == null || !useCache) {
					if (cache == null)
						logger.info("No cache found for server " + storageServer.getName());
					else {
						logger.info("Forcing cache refresh for server " + storageServer.getName());
					}
					StorageReplicationVolume[] replicationVolumes = storageServer
							.getReplicationVolumes(storageSession);
					cache = new ReplicationVolumeCache(storageServer, replicationVolumes);
					this.replicationVolumeStatus.put(storageServer, cache);

					logger.info("Forced cache refresh for server " + storageServer.getName());
					return getCachedVolume(cache, targetVolumeId);
				}

				// Example: loaded at 1000 ms and asked at 91000 ms gives elapsed 90000, which is
				// not below 90000, so the entry is reloaded.
				long elapsed = currentTime - cache.getLastRefresh();
				if (elapsed < this.cacheDuration) {
					logger.info("Used cached information from server " + storageServer.getName());
				} else {
					logger.info("Cache expired for server " + storageServer.getName());
					StorageReplicationVolume[] replicationVolumes = storageServer
							.getReplicationVolumes(storageSession);
					cache = new ReplicationVolumeCache(storageServer, replicationVolumes);
					this.replicationVolumeStatus.put(storageServer, cache);
				}

				StorageReplicationVolume replicationVolume = getCachedVolume(cache, targetVolumeId);
				if (replicationVolume == null) {
					logger.info("Volume information not found in cache " + storageServer.getName() + " Getting live.");
					// On a miss the source volume is queried directly. The match here is
					// case-sensitive, unlike getCachedVolume, and the answer is not written back
					// to the cache.
					StorageReplicationVolume[] replications = srcVolume.getReplications(storageSession);
					for (StorageReplicationVolume replication : replications) {
						if (replication.getTarget().getId().equals(targetVolumeId)) {
							logger.info("Returning replication volume for " + storageServer.getName());
							return replication;
						}
					}
					return null;
				}

				logger.info("Returning replication volume for " + storageServer.getName());
				return replicationVolume;

			} catch (StorageConnectionException | StorageReplicationGetException e) {
				throw new XSBException("Unable to get storage replication volume " + e.getMessage());
			}
		}
	}

	/**
	 * One snapshot of a server's replication volumes; lastRefresh is set only in the constructor,
	 * so refreshing means replacing the whole object in the map.
	 */
	private class ReplicationVolumeCache {
		private long lastRefresh;
		private StorageServer storageServer;
		private StorageReplicationVolume[] replicationVolumes;

		ReplicationVolumeCache(StorageServer storageServer, StorageReplicationVolume[] replicationVolumes) {
			this.storageServer = storageServer;
			this.replicationVolumes = replicationVolumes;
			this.lastRefresh = System.currentTimeMillis();
		}

		public long getLastRefresh() {
			return this.lastRefresh;
		}

		public StorageServer getStorageServer() {
			return this.storageServer;
		}

		public StorageReplicationVolume[] getReplicationVolumes() {
			return this.replicationVolumes;
		}
	}
}
