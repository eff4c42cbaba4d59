/*
 * Wraps one SVC managed disk group as a storage pool under a server. Free space and catalog data
 * come straight from the group record given at construction, which is not refreshed here. The
 * size, compression, deduplication and pool id queries throw UnsupportedOperationException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class IbmSvcStoragePool extends IbmSvcStorageObject implements StoragePool {

	private IbmSvcStorageServer server;
	private IBMSVCMDiskGroup mDiskGroup;

	/**
	 * The key is the server key, a colon and the group primary key; id and name come from the
	 * group.
	 */
	public IbmSvcStoragePool(IbmSvcStorageServer server, IBMSVCMDiskGroup mDiskGroup) {
		super(server.getKey() + ":" + mDiskGroup.getPrimaryKey(), mDiskGroup.getPrimaryKey(),
                mDiskGroup.getName());
		this.server = server;
		this.mDiskGroup = mDiskGroup;
	}

	public IBMSVCMDiskGroup getIBMSVCMDiskGroup() {
		return mDiskGroup;
	}

	@Override
	IbmSvcStorageObject getParent() {
		return server;
	}

	@Override
	public long getFreeSpace() {
		return mDiskGroup.getFreeCapacity();
	}

	@Override
	public PluginStorageCatalogPool getCatalogObject() {
		return StorageCatalogUtil.getPoolCatalogObject(this, mDiskGroup, getStorage(), getServer());
	}


	/**
	 * This query and those below it throw UnsupportedOperationException, so callers cannot use
	 * them for SVC pools.
	 */
	@Override
	public Boolean isCompressionEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean isDeduplicationEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long getSizeBeforeCompression() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long getSizeBeforeDeduplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCompressionRatio() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDeduplicationRatio() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getStoragePoolId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getSize() {
		throw new UnsupportedOperationException();
	}
}
