/*
 * Wraps a PluginPool from the REST plugin as a storage pool under a RestPluginStorageServer. Pool
 * ID, name and free space come from the plugin pool, while storage type and the storage, server
 * and site IDs are taken from the owning server. The size and data-reduction getters throw
 * StorageNotSupportedException instead of returning a value, so callers must catch that exception
 * before relying on them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class RestPluginStoragePool implements StoragePool {

    private final RestPluginStorageServer server;
    private final PluginPool pool;

    public RestPluginStoragePool(final RestPluginStorageServer server, final PluginPool pool) {
        this.server = server;
        this.pool = pool;
    }

    /**
     * Both key and ID are the plugin pool ID.
     */
    @Override
    public String getKey() {
        return pool.getId();
    }

    @Override
    public String getId() {
        return pool.getId();
    }

    @Override
    public String getName() {
        return pool.getName();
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

    /**
     * Free space is passed through unchanged from the plugin pool, in whatever unit the plugin
     * reports.
     */
    @Override
    public long getFreeSpace() {
        return pool.getFreeSpace();
    }

    /**
     * The catalog record combines this pool with the server's storage and the server, with null as
     * the second argument.
     */
    @Override
    public PluginStorageCatalogPool getCatalogObject() {
        return StorageCatalogUtil.getPoolCatalogObject(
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

    public RestPluginStorageServer getServer() {
        return this.server;
    }

	/**
	 * Each refused getter throws with the storage type, the object kind "StoragePool" and the name
	 * from getCallerMethodName, so the exception can name the query that was refused, such as
	 * isCompressionEnabled.
	 */
	public Boolean isCompressionEnabled() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public Boolean isDeduplicationEnabled() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public Long getSizeBeforeDeduplication() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public Long getSizeBeforeCompression() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getCompressionRatio() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getDeduplicationRatio() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getStoragePoolId() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Total size is refused as well, so getFreeSpace is the only capacity figure this pool gives.
	 */
	public long getSize() {
		throw new StorageNotSupportedException(getStorageType(), "StoragePool",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.POOL;
	}

	/**
	 * The pool sits directly under its server in the storage path, matching getParentKey.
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
