/*
 * Presents one network entry reported by the REST plugin as a storage network interface that
 * belongs to a RestPluginStorageServer. Identity, addresses and names come from the PluginNetwork.
 * Storage type and the storage, server and site IDs are read through from the owning server, so
 * the interface always reports the same context as its server. Protocol support flags are read
 * from the network's config on every call, not cached.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class RestPluginStorageNetInterface implements StorageNetInterface {

    private final RestPluginStorageServer server;
    private final PluginNetwork network;

    public RestPluginStorageNetInterface(final RestPluginStorageServer server, final PluginNetwork network) {
        this.server = server;
        this.network = network;
    }

    /**
     * Key and ID are the same plugin network ID; nothing from the server is mixed into either.
     */
    @Override
    public String getKey() {
        return network.getId();
    }

    @Override
    public String getId() {
        return network.getId();
    }

    @Override
    public String getName() {
        return network.getName();
    }

    @Override
    public String getStorageType() {
        return server.getStorageType();
    }

    @Override
    public String getStorageId() {
        return server.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return server.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return server.getSiteId();
    }

    @Override
    public String getIpAddress() {
        return network.getIpAddress();
    }

    @Override
    public String getWwpn() {
        return network.getWwpn();
    }

    public String getIqn() {
        return network.getIqn();
    }

    /**
     * Each protocol flag is read live from the network config, so a change in that config shows on
     * the next call.
     */
    @Override
    public boolean isNfs() {
        return network.config().nfs();
    }

    @Override
    public boolean isCifs() {
        return network.config().cifs();
    }

    @Override
    public boolean isIscsi() {
        return network.config().iscsi();
    }

    @Override
    public boolean isFc() {
        return network.config().fc();
    }

    public boolean isClustered() {
        return false;
    }

    @Override
    public String getServerGroupKey() {
        return network.getServerGroupKey();
    }

    /**
     * The catalog record is built from this interface together with the server's storage and the
     * server itself, with null passed as the second argument.
     */
    @Override
    public PluginStorageCatalogNetInterface getCatalogObject() {
        return StorageCatalogUtil.getNetInterfaceCatalogObject(
            this,
            null,
            this.server.getStorage(),
            this.server
        );
    }

    @Override
    public String getUnpackedId() {
        return null;
    }

	public boolean isForData() {
		return false;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.NET_INTERFACE;
	}

	/**
	 * Places the interface directly under its server in the storage path, which matches
	 * getParentKey below returning that same server's key.
	 */
	public StoragePathObject getPathParent() {
		return server;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return server.getKey();
	}
}
