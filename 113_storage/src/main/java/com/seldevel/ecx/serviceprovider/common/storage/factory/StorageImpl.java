/*
 * Represents one storage system, delegating connection and metadata work to a StorageProvider and
 * reading its configuration from a StorageDescriptor. A single StorageClient is created lazily by
 * getClient under the object's monitor. closeConnections destroys that client and sets the field
 * to null, so the next getClient call connects again. The SSH and certificate accessors call the
 * provider's performTofu when the descriptor lacks the value, then read the descriptor again; if
 * performTofu throws, they return false or null. Both the storage id and the node id equal the
 * descriptor id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshotLoader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.base.AllUnsupportedMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReadTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Map;

public class StorageImpl extends BaseStorage {
	
	private final StorageProvider provider;
	private StorageDescriptor descriptor;
	
	// WARNING - Access to this variable must be guarded by a lock
	private StorageClient client = null;
	
	/**
	 * Create a new Storage object using a storage provider
	 * @param provider The storage provider
	 * @param descriptor The storage descriptor
	 */
	public StorageImpl(StorageProvider provider, StorageDescriptor descriptor) {
		// The base name joins type and id with a colon; for example, type "abc" and id "42" give
		// "abc:42".
		super(descriptor.getStorageType() + ":" + descriptor.getId(), descriptor.getId(), descriptor.getName(), descriptor.getStorageType());
		this.provider = provider;
		this.descriptor = descriptor;
	}


	@Override
	public StorageServer getStorageServer(String serverId) throws StorageConnectionException {
		// Connects first, so a connection failure throws before the provider is asked to build a
		// server. getSystemInfo also goes through getClient.
		getClient();	// perform client connection

		StorageServerRequest params = new StorageServerRequest(this);
		params.setStorageClient(client);
		params.setSystemId(getSystemInfo().getSystemId());
		params.setServerId(serverId);
		params.setServerName(getEndpoint().getHostName());
		StorageServer server = provider.createStorageServer(params);

		return server;
	}

	private StorageEndpointDescriptor getEndpoint() {
		return descriptor.getEndpoint();
	}


	@Override
	public String[] getStorageServersIds() throws StorageConnectionException {
		// Server ids come from the provider by storage id and do not need a client connection.
		return provider.getAvailableServerIdsByStorageId(getStorageId()).toArray(new String[0]);
	}


	@Override
	public void closeConnections() {
		// Uses the same monitor as getClient, so closing the client and creating it lazily cannot
		// interleave.
		synchronized (this) {
			if (client != null) {
				// Release the plugin session associated with this client object
				try {
					provider.destroyClient(client);
				} catch (XSBException e) {
					// failures while releasing the client are ignored
				}
				// The field is cleared even when destroyClient threw, so the next getClient call
				// creates a new client.
				client = null;

			}
		}
	}


	public PluginStorageCatalogStorage getCatalogObject() throws StorageConnectionException {
		// get system info from the client
		StorageSystemInfo systemInfo = getClient().getSystemInfo();

		// create the catalog object
		PluginStorageCatalogStorage storage = StorageCatalogUtil.getStorageCatalogObject(this, systemInfo);

		// When the client reports no system info, the system id, name and OS version stay unset,
		// as do the version and initialized status.
		if (systemInfo != null) {
			storage.setSystemId(systemInfo.getSystemId());
			storage.setSystemName(systemInfo.getArray_name());
			// The OS version and the version are both taken from systemInfo.getVersion.
			storage.setOsVersion(systemInfo.getVersion());
			storage.setVersion(systemInfo.getVersion());
			storage.setInitializedStatus(systemInfo.getInitalizedStatus());
		}
		return storage;
	}
	
	/**
	 * Create a client object using the associated storage provider
	 * @throws StorageConnectionException 
	 */
	protected StorageClient getClient() throws StorageConnectionException {
		synchronized (this) {
			// Checking and creating under the monitor means concurrent callers share one client.
			if (client == null)
				try {
					client = provider.createClient();		
				} catch (StorageConnectionTimeoutException se) {
					// Timeout exceptions are rethrown unchanged so callers can tell them apart;
					// every other XSBException is wrapped below.
					throw se;
				} catch (StorageReadTimeoutException te) {
					throw te;
				} catch (XSBException e) {
					// wrap other XSBExceptions in a StorageConnectionException
					String message = LogUtil.getMessage(null, e.getClass().getName(), e.getParams());	
					// The message falls back in order: LogUtil text keyed by the exception class,
					// then the exception's localized message, then its simple class name. The
					// result is then placed in the StorageConnectionException template together
					// with the storage name.
					if (message == null) message = e.getLocalizedMessage();
					if (message == null) message = e.getClass().getSimpleName();
					message = LogUtil.getMessage(null, StorageConnectionException.class.getName(), new Object[] { getName(), message });
					throw new StorageConnectionException(this, null, message, e);
				}
			return client;
		}	// synchronized (this)
	}
	
	/**
	This method will ask the client for the system info.
	@return The system info
	*/

	public StorageSystemInfo getSystemInfo()  throws StorageConnectionException {
		// Nothing is cached here, so each call asks the client again.
		return getClient().getSystemInfo();
	}
	
	
	@Deprecated
	public String getArrayName()  throws StorageConnectionException {
		return getSystemInfo().getArray_name();
	}
	

	@Override
	public String getSiteId() {
		return descriptor.getSiteId();
	}


	public String getNodeId() {
		return getId();
	}


	@Override
	public String getStorageId() {
		return getId();
	}

	/**
	 * Returns null because a storage object has no parent path object.
	 */
	public StoragePathObject getPathParent() {
		return null;
	}

	public Storage getStorage() {
		return this;
	}


	@Override
	public String getHostAddress() {
		return getEndpoint().getHostAddress();
	}

    public int getPortNumber()
    {
        return getEndpoint().getPortNumber();
    }


    public boolean isSslConnection()
    {
        return getEndpoint().isSslConnection();
    }


	public String getUserId() {
		return descriptor.getUserId();
	}
	
	/**
	 * performTofu runs only when the descriptor has no SSH user and a provider exists. The
	 * descriptor is then read again, so a value set during performTofu is returned.
	 */
	public boolean hasSshUser() {
		if (!descriptor.hasSshUser()) {
			if (provider != null) {
				try {
					provider.performTofu();
				} catch (Exception e) {
					// performTofu failed
					return false;
				}
			}
		}
		return descriptor.hasSshUser();
	}
	
	public String getSshUserId() {
		if (!descriptor.hasSshUser()) {
			if (provider != null) {
				try {
					provider.performTofu();
				} catch (Exception e) {
					// performTofu failed
					return null;
				}
			}
		}
		return descriptor.getSshUserId();
	}
	
	public String getSshUserHref() {
		if (!descriptor.hasSshUser()) {
			if (provider != null) {
				try {
					provider.performTofu();
				} catch (Exception e) {
					// performTofu failed
					return null;
				}
			}
		}
		return descriptor.getSshUserHref();
	}
	
	
	public StorageSshKeys getSshKeys() {

		// Same pattern as hasSshUser, triggered when the descriptor holds no SSH keys.
		if (descriptor.getSshKeys() == null) {
			if (provider != null) {
				try {
					provider.performTofu();
				} catch (Exception e) {
					// performTofu failed
					return null;
				}
			}
		}

		return descriptor.getSshKeys();
	}
	
	public String getCertificateHref() {

		// Same pattern, triggered when the descriptor holds no certificate href.
		if (descriptor.getCertificateHref() == null) {
			if (provider != null) {
				try {
					provider.performTofu();
				} catch (Exception e) {
					// performTofu failed
					return null;
				}
			}
		}

		return descriptor.getCertificateHref();
	}

	@Override
	public boolean isUnregistered() {
		// A storage counts as unregistered when its descriptor is logically deleted.
		return descriptor.isLogicallyDeleted();
	}


	public String getInitalizedStatus() {
		return descriptor.getInitalizedStatus();
	}


	public Map<String, Object> getProperties() {
		return descriptor.getProperties();
	}


	public String getVersion() {
		return descriptor.getVersion();
	}

	public StorageStatistics findLastKnownStatistics() {
		// Returns the statistics stored in the descriptor without contacting the storage system.
		return descriptor.getStatistics();
	}
	
	@Override
	public String toString() {
		return getStorageType() + " storage with host address " + getHostAddress();
	}

	public boolean isDemo() {
		return descriptor.isDemo();
	}
	
	public Integer getMaxStreams() {
		return descriptor.getMaxStreams();
	}

	public void setDemo() {
		this.descriptor.setDemo(false);
	}
	
	public StorageSnapshotLoader getSnapshotLoader() {
		return provider.getSnapshotLoader();
	}

	public SupportMatrix supports() {
		SupportMatrix matrix;
		matrix = provider.supports();
		// A provider that returns no matrix is replaced with AllUnsupportedMatrix, so callers
		// never receive null.
		if (matrix == null) {
			return new AllUnsupportedMatrix();
		}
		return matrix; 
	}


	public void setTofu(boolean enableTofu) {
		// Does nothing when there is no provider.
		if(provider!=null) {
			provider.setTofu(enableTofu);
		}
		
	}

}
