/*
 * Defines a storage system at the root of the path tree: its servers, connection settings, status
 * and statistics. Status arrives as a raw string from getInitalizedStatus. The default predicates
 * compare that string with Status tags, ignoring case, while getStatus also accepts translation
 * keys. Management servers come from filtering getAvailableStorageServers or from type-checking
 * getStorageServer, and findLatestStatistics builds statistics from their pools on another thread.
 * The SSH, certificate, snapshot-loader and support defaults answer as a storage without those
 * features.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.base.AllUnsupportedMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public interface Storage extends StoragePathObject {

	public enum Status implements Translatable {

		OFFLINE("Offline", "STORAGE_STATUS_OFFLINE"),
		NOT_INITIALIZED("Not Initialized", "STORAGE_STATUS_NOT_INITIALIZED"),
		INITIALIZING("Initializing...", "STORAGE_STATUS_INITIALIZING"),
		INITIALIZED("Initialized", "STORAGE_STATUS_INITIALIZED"),
		READY("Ready", "STORAGE_STATUS_READY"),
		FAILED("Failed", "STORAGE_STATUS_FAILED"),
		UNKNWON("Unknown", "STORAGE_STATUS_UNKNOWN");

		private final String tag;

		private final String translationKey;

		private Status(final String tag, final String translationKey) {
			this.tag = tag;
			this.translationKey = translationKey;
		}

		public String getTag() { return tag; }

		public String getValue() {
			return getTag();
		}

		public String getTranslationKey() {
			return translationKey; }

		/**
		 * Matches either the tag or the translation key, ignoring case, so "ready" and
		 * "STORAGE_STATUS_READY" both give READY. Null, empty or unmatched input gives UNKNWON.
		 */
		public static Status fromString(String status) {
			if (status == null || status.isEmpty()) {
				return UNKNWON;
			}
			return Arrays.stream(Status.values()).filter(s -> s.getTag().equalsIgnoreCase(status) || s.getTranslationKey().equalsIgnoreCase(status)).findFirst().orElse(UNKNWON);
		}
	}

	public StorageServer getStorageServer(String id) throws StorageConnectionException;

	/**
	 * A server that is not a management server, and a connection failure, both become
	 * StorageManagementException. The connection failure keeps its storage and server names in the
	 * new exception.
	 */
	default public CommonStorageManagementServer getStorageManagementServer(final String id) {
		try {
			final StorageServer server = getStorageServer(id);
			if (server instanceof CommonStorageManagementServer) {
				return (CommonStorageManagementServer) server;
			} else {
				throw new StorageManagementException("Cannot find management server with ID " + id);
			}
		} catch (final StorageConnectionException e) {
			throw new StorageManagementException(e.getStorageName(), e.getServerName(), e.getMessage(), e);
		}
	}

	/**
	 * With the default getAvailableStorageServers this returns an empty list.
	 */
	default public List<CommonStorageManagementServer> getStorageManagementServers() {
		try {
			return getAvailableStorageServers().stream()
					.filter(server -> server instanceof CommonStorageManagementServer)
					.map(server -> (CommonStorageManagementServer) server)
					.collect(Collectors.toList());
		} catch (final StorageConnectionException e) {
			// Caught before the general handler so that connection failures reach the caller as
			// they are instead of being wrapped.
			throw e;
		} catch (final Exception e) {
			throw new StorageManagementException(e.getMessage(), e);
		}
	}

	public String[] getStorageServersIds() throws StorageConnectionException;

	/**
	 * Every server of the storage: one getStorageServer call per id that getStorageServersIds
	 * reports.
	 */
	default public List<StorageServer> findAllServers() throws StorageConnectionException {
		// Servers come back in the order of their ids, and an empty id array gives an empty list.
		// A failure on any id ends the loop and discards the servers already fetched.
		List<StorageServer> servers = new ArrayList<StorageServer>();
		for (String serverId : getStorageServersIds()) {
			servers.add(getStorageServer(serverId));
		}
		return servers;
	}

	/**
	 * Empty unless overridden, which leaves getStorageManagementServers and the default
	 * findLatestStatistics with no servers and no pools.
	 */
	default public Set<StorageServer> getAvailableStorageServers() throws StorageConnectionException {
		return Collections.emptySet();
	}

	public void closeConnections();

	public StorageStatistics findLastKnownStatistics();

	default public CompletableFuture<StorageStatistics> findLatestStatistics() {
		//default implementation builds the statistics from the pools of all management servers
		return CompletableFuture.supplyAsync(() -> {
			// Runs on the common fork-join pool. Each pool's management object is re-mapped to
			// StorageManagementPool, and the pools of every server are merged into one list. An
			// exception here completes the future exceptionally instead of being thrown to the
			// caller.
			final List<StorageManagementPool> pools = getStorageManagementServers().stream().map(server -> server.getManagementPools())
					.flatMap(Collection::stream)
					.map(pool -> ObjectMappingUtil.convert(pool.getManagementPoolObject(), StorageManagementPool.class))
					.collect(Collectors.toList());
			return StorageStatistics.fromPools(pools);
		});

	}

	public String getUserId();

	public String getHostAddress();

	public int getPortNumber();

	public boolean isSslConnection();

	public boolean isUnregistered();

	public String getInitalizedStatus();

	public Map<String, Object> getProperties();

	public String getVersion();

	public boolean isDemo();

	public void setDemo();

	public Integer getMaxStreams();

	/**
	 * These defaults describe a storage with no SSH user, keys or certificate, and setTofu does
	 * nothing.
	 */
	default public boolean hasSshUser() { return false; }
	default public String getSshUserId() { return null; }
	default public String getSshUserHref() { return null; }
	default public StorageSshKeys getSshKeys() { return null; }
	default public String getCertificateHref() { return null; }
	default public void setTofu(boolean enableTofu) { }

	/**
	 * Goes through fromString, so an unrecognised string becomes UNKNWON rather than failing.
	 */
	default public Status getStatus() {
		return Status.fromString(getInitalizedStatus());
	}

	/**
	 * True for any status except the Offline and Ready tags, including null, Failed and
	 * Initializing.
	 */
	default public boolean canBeInitialized() {
		return !isOffline() && !isInitialized();
	}

	/**
	 * Initialized means the Ready tag here, so a status of "Initialized" gives false. Only tags
	 * match, so STORAGE_STATUS_READY also gives false, even though getStatus maps it to READY.
	 */
	default public boolean isInitialized() {
		return getInitalizedStatus() != null && getInitalizedStatus().equalsIgnoreCase(Status.READY.getTag());
	}

	default public boolean isOffline() {
		return getInitalizedStatus() != null && getInitalizedStatus().equalsIgnoreCase(Status.OFFLINE.getTag());
	}

	default public boolean isReady() {
		return getInitalizedStatus() != null && getInitalizedStatus().equalsIgnoreCase(Status.READY.getTag());
	}

	default public boolean isInitializing() {
		return getInitalizedStatus() != null && getInitalizedStatus().equalsIgnoreCase(Status.INITIALIZING.getTag());
	}

	public PluginStorageCatalogStorage getCatalogObject() throws StorageConnectionException;

	/**
	 * Throws UnsupportedOperationException unless overridden.
	 */
	default public StorageSnapshotLoader getSnapshotLoader() {
		throw new UnsupportedOperationException("Not implemented");
	}

	default public SupportMatrix supports() {
		return new AllUnsupportedMatrix();
	}
}
