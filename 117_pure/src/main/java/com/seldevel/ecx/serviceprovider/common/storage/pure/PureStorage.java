/*
 * A registered Pure array seen as a generic Storage. Its key is "pure:" plus the catalog id. It
 * opens one client connection lazily through the shared provider, keeps it under this object's
 * monitor, and reuses it for every request until closeConnections drops it; system info is fetched
 * once in the same way. The array appears as exactly one storage server. The nested Catalog class
 * is the JSON form of a catalog entry, which PureCommonStorageProvider uses to build instances.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureSystemController;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorage extends PureStorageObject implements Storage, NodeId {

	public static final String TYPE = "pure";
	private static final Logger logger = LoggerFactory.getLogger(PureStorage.class);

	private PureStorageProvider provider;
	private PureClientParam clientParam;
	/**
	 * This field stays null until getClient connects, and closeConnections sets it back to null.
	 * Reads and writes happen while holding the lock on this object.
	 */
	private PureClient client = null;

	private String siteId;

	/**
	 * The value is filled on the first successful getSystemInfo call. closeConnections does not
	 * clear it, so it outlives reconnects.
	 */
	private PureSystemInfo sysInfo = null;

	private String siteName;
	private String hostAddress;
	private String comment;
	private Boolean isSslConnection;
	private Integer port;

	private ObjWithHref user;
	private Map<String, Object> properties;
	private String uniqueId;
	public PureStorage(PureStorageProvider provider, PureClientParam clientParam, String id, String name, String siteId, String hostAddress, String comment,
	                   Boolean isSslConnection, Integer port, ObjWithHref user, Map<String, Object> properties, String uniqueId) {
		// For example, id "7" gives the key "pure:7".
		super("pure:" + id, id, name);
		this.provider = provider;
		this.clientParam = clientParam;
		this.siteId = siteId;
		this.hostAddress = hostAddress;
		this.comment = comment;
		this.isSslConnection = isSslConnection;
		this.port = port;
		this.user = user;
		this.properties = properties;
		this.uniqueId = uniqueId;
	}

	/**
	 * The id is not used. getClient runs first, so a failed connection is reported as
	 * StorageConnectionException before any server object is built.
	 */
	public StorageServer getStorageServer(String id) throws StorageConnectionException {	
		logger.info("KJMDBG: [Pure.Common] getStorageServer(): ");
		getClient();
		StorageServer server = new PureStorageServer(this);
		return server;
	}

	public String[] getStorageServersIds() throws StorageConnectionException {
		logger.info("KJMDBG: [Pure.Common] getStorageServersIds(): ");
		// The single null entry makes findAllServers return exactly one server.
		return new String[] {null};
	}

	public void closeConnections() {
		logger.info("KJMDBG: [Pure.Common] closeConnections(): ");
		// Errors from destroying the connection are swallowed, so closing never throws.
		synchronized (this) {
			if (client != null) {
				try {
					provider.destroyConnection(client);
				} catch (XSBException e) {}
				// The field is cleared even when destroying the connection fails, so the next
				// getClient opens a fresh connection.
				client = null;
			}
		}
	}

	public PluginStorageCatalogStorage getCatalogObject() throws StorageConnectionException {
		logger.info("KJMDBG: [Pure.Common] getCatalogObject(): ");
		// This call fetches system info fresh and does not use the cached sysInfo. It also makes
		// sure the client field is set before the controller query below uses it directly.
		PureSystemInfo systemInfo = provider.getSystemInfo(getClient());
		PluginStorageCatalogStorage storage = StorageCatalogUtil.getStorageCatalogObject(this, systemInfo);
		// When no system info comes back, the base catalog object is returned without system id,
		// name, version or model.
		if (systemInfo != null) {
			storage.setSystemId(systemInfo.getSystemId());
			storage.setSystemName(systemInfo.getArray_name());
			storage.setOsVersion(systemInfo.getVersion());
			// If no controller reports "ready", no model is set.
			List<PureSystemController> controllers = provider.getSystemControllers(client);
			if (controllers.size() > 0) {
				// Model comes from the first controller that reports "ready"
				for (PureSystemController controller : controllers) {
					if (controller.getStatus().equalsIgnoreCase("ready")) {
						storage.setModel(controller.getModel());
						break;
					}
				}
			}
		}
		return storage;
	}

	@Override
	PureStorageObject getParent() {
		return null;
	}

	public PureStorageProvider getProvider() {
		return provider;
	}

	/**
	 * Holding the lock means concurrent callers share one connection. If connecting fails, the
	 * field stays null, so the next call tries again; the error is wrapped with this storage and
	 * no server.
	 */
	public PureClient getClient() throws StorageConnectionException {
		synchronized (this) {
			if (client == null) {
				try {
					client = provider.createConnection(clientParam);
				} catch (XSBException e) {
					throw new StorageConnectionException(this, null, e.getMessage(), e);
				}
			}
			return client;
		}
	}

	/**
	 * A failed connection throws before the assignment, so the cache stays empty and a later call
	 * retries.
	 */
	public PureSystemInfo getSystemInfo() throws StorageConnectionException {
		synchronized (this) {
			if (sysInfo == null) {
				sysInfo = provider.getSystemInfo(getClient());
			}
			return sysInfo;
		}
	}

	public String getArrayName() throws StorageConnectionException {
		return getSystemInfo().getArray_name();
	}

	public Set<String> getRemoteServers() throws StorageConnectionException, StorageGetException {
		// This call is outside the try, so its exceptions reach the caller unwrapped.
		List<PureRemoteArray> remoteArrays = provider.getRemoteArrays(getClient());
		try {
			// Duplicate array names collapse into one entry. A null list from the provider gives
			// an empty set.
			Set<String> remoteArrayNames = new HashSet<>();
			if (remoteArrays != null) {
				for (PureRemoteArray remoteArray : remoteArrays) {
					remoteArrayNames.add(remoteArray.getArray_name());
				}
			}
			return remoteArrayNames;
		} catch (Exception e) {
			throw new StorageGetException(this, null, e.getMessage(), e);
		}
	}

	@Override
	public String getSiteId() {
		return siteId;
	}

	public String getTypeName() {
		return getClass().getName();
	}

	/**
	 * Unknown JSON fields are ignored, so extra properties in a catalog entry do not break
	 * deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Catalog {

		@JsonProperty
		private String id;
		@JsonProperty
		private String name;
		@JsonProperty
		private String hostAddress;
		@JsonProperty
		private String resourceType;
		@JsonProperty
		private String siteId;
		@JsonProperty
		private String comment;
		@JsonProperty
		private String username;
		@JsonProperty
		private String password;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHostAddress() {
			return hostAddress;
		}

		public String getResourceType() {
			return resourceType;
		}

		public String getSiteId() {
			return siteId;
		}

		public String getComment() {
			return comment;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getNodeId() {
		return getId();
	}

	public List<StorageServer> findAllServers() throws StorageConnectionException {
		List<StorageServer> servers = new ArrayList<>();
		for (String serverId : getStorageServersIds()) {
			servers.add(getStorageServer(serverId));
		}
		return servers;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getComment() {
		return comment;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public boolean isSslConnection() {
		// This unboxes the Boolean, so a storage built with null here throws NullPointerException;
		// storages built from the catalog pass false.
		return isSslConnection;
	}

	public int getPort() {
		// A storage built from the catalog is given no port; 0 means the default, as in a create request.
		return port != null ? port : 0;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public Integer getMaxStreams() {
		return null;
	}

	public void setDemo() {
	}

	public boolean isDemo() {
		return false;
	}

	/**
	 * Like getUserId, this always throws StorageNotSupportedException, naming the calling method.
	 */
	public String getVersion() {
		throw new StorageNotSupportedException(getStorageType(), "Storage",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getInitalizedStatus() {
		return null;
	}

	public boolean isUnregistered() {
		return false;
	}

	public int getPortNumber() {
		// Same value as getPort, so it is 0 when no port was given.
		return getPort();
	}

	public String getUserId() {
		throw new StorageNotSupportedException(getStorageType(), "Storage",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageStatistics findLastKnownStatistics() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.STORAGE;
	}
}
