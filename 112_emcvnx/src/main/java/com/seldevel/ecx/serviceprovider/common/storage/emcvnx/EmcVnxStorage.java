/*
 * Represents one VNX array as the root of a storage object tree: it has no parent and exposes a
 * single storage server, an EmcVnxStorageServer wrapping itself. It keeps the provider and client
 * parameters and opens one shared EMCVNXClient lazily on the first getClient call. That client is
 * reused until closeConnections drops it, and both methods lock on the instance, so concurrent
 * callers share one connection. The nested Catalog class is the JSON form read from storage
 * catalogs. Statistics and demo marking throw StorageNotSupportedException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmcVnxStorage extends EmcVnxStorageObject implements Storage {

	private EMCVNXProvider provider;
	private EMCVNXClientParam clientParam;
	/**
	 * Null means no connection is open; the field is read and written only inside
	 * synchronized(this).
	 */
	private EMCVNXClient client = null;
	private String siteId;
	private String hostAddress;
	private String comment;
	private Boolean isSslConnection;
	private Integer port;
	private ObjWithHref user;
	private Map<String, Object> properties;
	private String uniqueId;

	public EmcVnxStorage(EMCVNXProvider provider, EMCVNXClientParam clientParam, String id, String name, String siteId,
			String hostAddress, String comment, Boolean isSslConnection, Integer port, ObjWithHref user,
			Map<String, Object> properties, String uniqueId) {
		// The key is the id prefixed with "emcvnx:", e.g. id "5" gives key "emcvnx:5"; the id and
		// name are passed through unchanged.
		super("emcvnx:" + id, id, name);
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

	@Override
	public StorageServer getStorageServer(String serverId) throws StorageConnectionException {
		// The connection is opened or reused first, so an unreachable array raises
		// StorageConnectionException here rather than returning a server. serverId is ignored.
		getClient();
		StorageServer server = new EmcVnxStorageServer(this);
		return server;
	}

	@Override
	public String[] getStorageServersIds() throws StorageConnectionException {
		// A single entry with a null id, so findAllServers yields exactly one server.
		return new String[] { null };
	}

	@Override
	public void closeConnections() {
		synchronized (this) {
			if (client != null) {
				// A failure to destroy is ignored and the field is still cleared, so the next
				// getClient call opens a new connection.
				try {
					provider.destroyConnection(client);
				} catch (XSBException e) {
				}
				client = null;
			}
		}
	}

	@Override
	public PluginStorageCatalogStorage getCatalogObject() {
		return StorageCatalogUtil.getStorageCatalogObject(this, null);
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return null;
	}

	public EMCVNXClient getClient() throws StorageConnectionException {
		synchronized (this) {
			// Every caller after the first gets the same client. An XSBException from the provider
			// is wrapped with this storage as the source and its message kept.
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

	@Override
	public String getSiteId() {
		return this.siteId;
	}

	/**
	 * Exposed so child objects such as hosts can call the provider using the client from
	 * getClient.
	 */
	public EMCVNXProvider getProvider() {
		return this.provider;
	}

	/**
	 * Storage Catalog Object
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Catalog {
		/**
		 * ignoreUnknown lets catalog JSON carry extra fields without failing deserialization; each
		 * annotated field maps to the JSON property of the same name.
		 */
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
	}// Catalog Def.

	/**
	 * Asks for each id from getStorageServersIds; with its single null id the list holds one
	 * server, and the connection is opened along the way.
	 */
	public List<StorageServer> findAllServers() throws StorageConnectionException {
		List<StorageServer> servers = new ArrayList<>();
		for (String serverId : getStorageServersIds())
			servers.add(getStorageServer(serverId));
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
		return this.isSslConnection;
	}

	public int getPort() {
		return this.port;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getUniqueId() {
		return uniqueId;
	}


	@Override
	public String getVersion() {
		// The array version is not kept on this object.
		return null;
	}

	@Override
	public String getInitalizedStatus() {
		// The array has no initialization state.
		return null;
	}

	@Override
	public StorageStatistics findLastKnownStatistics() {
		// Always thrown, so callers get no stored statistics for this storage type.
		throw new StorageNotSupportedException(getStorageType(), "Storage", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Example: "identity/user/42" gives "42". If the href has no '/', lastIndexOf returns -1 and
	 * the whole href is returned.
	 */
	@Override
	public String getUserId() {
		// The id is the last path segment of the identity user href.
		return user == null ? null : user.getHref().substring(user.getHref().lastIndexOf('/') + 1);
	}

	@Override
	public int getPortNumber() {
		return getPort();
	}

	@Override
	public boolean isUnregistered() {
		return false;
	}

	@Override
	public boolean isDemo() {
		return false;
	}

	@Override
	public void setDemo() {
		// Demo marking is refused with the same exception, while isDemo always reports false.
		throw new StorageNotSupportedException(getStorageType(), "Storage", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public Integer getMaxStreams() {
		return null;
	}
}
