/*
 * Presents a provider aggregate as a storage pool under one server. The key is the server key, a
 * colon and the aggregate name, and the name also fills the next two base arguments. Free space is
 * read from the aggregate's available size on every call, and the catalog entry is built from the
 * aggregate itself. The deduplication and compression getters all return null. The ids and site
 * come from the server, which is also the path parent.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStoragePool;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.type.NetappAggregate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStoragePool extends BaseStoragePool implements StoragePool {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStoragePool.class);
	private static final String VENDOR = "NETAPP";
	private NetAppStorageServer server;
	private NetappAggregate naAggregate;

	public NetAppStoragePool(NetAppStorageServer server, NetappAggregate naAggregate) {
		super(server.getKey() + ":" + naAggregate.getName(), naAggregate.getName(), naAggregate.getName(), "netapp");
		this.server = server;
		this.naAggregate = naAggregate;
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
	public long getFreeSpace() {
		logger.info("ABCDBG: [Netapp.Common] getFreeSpace(): ");
		// The available size is converted with longValue, and a null size would throw
		// NullPointerException here.
		long sizeAvailable = naAggregate.getSizeAvailable().longValue();
		return sizeAvailable;
	}

	@Override
	public PluginStorageCatalogPool getCatalogObject() {
		logger.info("ABCDBG: [Netapp.Common] getCatalogObject(): ");
		NetAppStorage storage = server.getNetAppStorage();
		// The aggregate itself is passed so that the catalog entry can be built from provider
		// data.
		return StorageCatalogUtil.getPoolCatalogObject(this, naAggregate, storage, server);
	}

	@Override
	public StoragePathObject getPathParent() {
		return server;
	}

	@Override
	public String getDeduplicationRatio() {
		return null;
	}

	@Override
	public String getCompressionRatio() {
		return null;
	}

	@Override
	public Long getSizeBeforeCompression() {
		return null;
	}

	@Override
	public Long getSizeBeforeDeduplication() {
		return null;
	}

	@Override
	public Boolean isDeduplicationEnabled() {
		return null;
	}

	@Override
	public Boolean isCompressionEnabled() {
		return null;
	}
}
