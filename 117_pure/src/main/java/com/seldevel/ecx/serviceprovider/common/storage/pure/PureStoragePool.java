package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One pool per server, built from the system usage. The key is the server key plus ":POOL", the id
 * is empty and the name is the server's.
 */
public class PureStoragePool extends PureStorageObject implements StoragePool
{
	private static final Logger logger = LoggerFactory.getLogger(PureStoragePool.class);
	private PureStorageServer server;
	private PureSystemUsage systemUsage;

	public PureStoragePool(PureStorageServer server, PureSystemUsage systemUsage)
	{
		super(server.getKey() + ":POOL", "", server.getName());

		this.server = server;
		this.systemUsage = systemUsage;
	}

	public long getFreeSpace()
	{
		// Free space is capacity minus total used, in the units the usage reports. For example, a
		// capacity of 1000 and a total of 400 give 600.
		return systemUsage.getCapacity() - systemUsage.getTotal();
	}

	@Override
	PureStorageObject getParent()
	{
		return server;
	}

	@Override
	public PluginStorageCatalogPool getCatalogObject()
	{
		return StorageCatalogUtil.getPoolCatalogObject(this, null, getStorage(), getServer());
	}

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
		return getId();
	}

	public long getSize() {
		return systemUsage.getCapacity();
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.POOL;
	}
}
