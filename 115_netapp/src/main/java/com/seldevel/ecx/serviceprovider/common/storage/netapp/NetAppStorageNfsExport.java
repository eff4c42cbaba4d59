/*
 * Adapts a provider NFS export as a storage object. The key is the server key, a colon and the
 * export name; the access path and the name fill the next two base arguments. The access path,
 * server and volume getters read the provider export on every call, while the storage, server and
 * site ids come from the owning server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNfsExport;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.netappprovider.type.NetappNfsExport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorageNfsExport extends StorageObjectImpl implements StorageNfsExport {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageNfsExport.class);
	private static final String VENDOR = "NETAPP";
	private NetAppStorageServer server;
	private NetappNfsExport naNfsExport;

	public NetAppStorageNfsExport(NetAppStorageServer server, NetappNfsExport nfsExport) {
		super(server.getKey() + ":" + nfsExport.getName(), nfsExport.getAccessPath(), nfsExport.getName(), "netapp");
		this.server = server;
		this.naNfsExport = nfsExport;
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
	public String getAccessPath() {
		return this.naNfsExport.getAccessPath();
	}

	@Override
	public String getServerId() {
		return this.naNfsExport.getVserverId();
	}

	@Override
	public String getServer() {
		return this.naNfsExport.getVserver();
	}

	@Override
	public String getVolumeId() {
		return this.naNfsExport.getVolumeId();
	}

	@Override
	public String getVolume() {
		return this.naNfsExport.getVolumeName();
	}

}
