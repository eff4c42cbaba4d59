/*
 * Presents one EMCVNXFileInterface of a storage server as an NFS network interface that carries
 * data, with the server as parent. NFS is reported only for a non-empty IP address, and CIFS,
 * iSCSI and FC are always false.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class EmcVnxStorageNetInterfaceNas extends EmcVnxStorageObject implements StorageNetInterface {

	
	private EmcVnxStorageServer server;
	private EMCVNXFileInterface fileInt;
	
	
	public EmcVnxStorageNetInterfaceNas(EmcVnxStorageServer server, EMCVNXFileInterface fileInt) {
		// Keyed by the file interface id rather than a primary key, e.g. server key K and id "7"
		// give "K:7"; the IP address is the display name.
		super(server.getKey() + ":" + fileInt.getId(), fileInt.getId(), fileInt.getIpAddress());
		this.server = server;
		this.fileInt = fileInt;
	}

	@Override
	public String getIpAddress() {
		return this.fileInt.getIpAddress();
	}

	@Override
	public String getWwpn() {
		return null;
	}

	@Override
	public boolean isCifs() {
		return false;
	}

	@Override
	public boolean isNfs() {
		String ip = getIpAddress();
		// A null or empty IP means the interface is offered for no protocol.
		return ip != null && !ip.isEmpty();
	}

	@Override
	public boolean isIscsi() {
		return false;
	}

	@Override
	public boolean isFc() {
		return false;
	}

	public boolean isClustered() {
		return false;
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return server;
	}

	@Override
	public String getServerGroupKey() {
		return "";
	}

	@Override
	public PluginStorageCatalogNetInterface getCatalogObject() {
		// No source object is passed to the catalog builder, unlike the iSCSI portal.
		return StorageCatalogUtil.getNetInterfaceCatalogObject(this, null, server.getStorage(), server);
	}

	public String getIqn() {
		return null;
	}


	@Override
	public boolean isForData() {
		// iSCSI portals and NAS interfaces both carry data.
		return true;
	}
}
