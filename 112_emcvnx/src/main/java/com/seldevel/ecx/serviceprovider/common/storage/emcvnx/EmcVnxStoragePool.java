/*
 * Path node for one storage pool of a VNX server, wrapping the pool record read from the array.
 * Its key chains the server key with the pool's primary key. Sizes are read from the record, and
 * the array reports no data reduction for pools.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class EmcVnxStoragePool extends EmcVnxStorageObject implements StoragePool{

    // Reference to the parent
    private EmcVnxStorageServer server;
    private EMCVNXPool pool;

    
    public EmcVnxStoragePool(EmcVnxStorageServer server, EMCVNXPool pool) {
        // Key example: server key "s1" and pool primary key "p7" give key "s1:p7", with "p7" as id
        // and the pool name as name.
        super(server.getKey() + ":" + pool.getPrimaryKey(), pool.getPrimaryKey(), pool.getName());
        this.server = server;
        this.pool = pool;
    }

    @Override
    EmcVnxStorageObject getParent() {
        return server;
    }

    public long getFreeSpace() {
        return pool.getSizeFree();
    }

    public PluginStorageCatalogPool getCatalogObject() {
        return StorageCatalogUtil.getPoolCatalogObject(this, pool, getStorage(), getServer());
    }


	@Override
	public long getSize() {
		// A pool whose total size is unknown is reported as 0 instead of null.
		Long size = pool.getSizeTotal();
		return size == null ? 0 : size;
	}

	@Override
	public String getStoragePoolId() {
		// This is the array's own pool id, which can differ from the primary key used for the
		// node's key and id.
		return pool.getPoolId();
	}

	@Override
	public String getDeduplicationRatio() {
		// The array reports no data reduction.
		return null;
	}

	@Override
	public String getCompressionRatio() {
		// The array reports no data reduction.
		return null;
	}

	@Override
	public Long getSizeBeforeCompression() {
		// The array reports no data reduction.
		return null;
	}

	@Override
	public Long getSizeBeforeDeduplication() {
		// The array reports no data reduction.
		return null;
	}

	/**
	 * Reported as false rather than null, unlike the ratio getters, so callers get a definite
	 * answer.
	 */
	@Override
	public Boolean isDeduplicationEnabled() {
		return false;
	}

	@Override
	public Boolean isCompressionEnabled() {
		return false;
	}
}
