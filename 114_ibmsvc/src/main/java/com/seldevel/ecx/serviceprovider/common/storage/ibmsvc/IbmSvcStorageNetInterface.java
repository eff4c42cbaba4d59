/*
 * Represents one port of a storage server, either an IP port or a Fibre Channel port, together
 * with the name of its I/O group. The constructor used decides which of portIp and portFc is set;
 * the other stays null. The protocol queries and the catalog export work from whichever port is
 * present.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class IbmSvcStorageNetInterface extends IbmSvcStorageObject
		implements StorageNetInterface {

	private IbmSvcStorageServer server;
	private IBMSVCPortIp portIp;
	private IBMSVCPortFc portFc;
	/**
	 * getServerGroupKey returns this value, so the I/O group name serves as this interface's
	 * server group key.
	 */
	private String ioGroupName;

	public IbmSvcStorageNetInterface(IbmSvcStorageServer server,
			IBMSVCPortIp portIp, String ioGroupName) {
		super(server.getKey() + ":" + portIp.getIpAddress(),
				portIp.getPrimaryKey(), portIp.getIpAddress());
		this.server = server;
		this.portIp = portIp;
		this.portFc = null;
		this.ioGroupName = ioGroupName;
	}

	/**
	 * Key and name come from the WWPN as the FC port reports it, without reformatting.
	 */
	public IbmSvcStorageNetInterface(IbmSvcStorageServer server,
			IBMSVCPortFc portFc, String ioGroupName) {
		super(server.getKey() + ":" + portFc.getWwpn(), portFc.getPrimaryKey(),
				portFc.getWwpn());
		this.server = server;
		this.portIp = null;
		this.portFc = portFc;
		this.ioGroupName = ioGroupName;
	}

	public String getIpAddress() {
		if (portIp != null) {
			return portIp.getIpAddress();
		}
		return null;
	}

	public String getWwpn() {
		if (portFc != null) {
			return portFc.getWwpn();
		}
		return null;
	}

	@Override
	public boolean isCifs() {
		return false;
	}

	@Override
	public boolean isNfs() {
		return false;
	}

	/**
	 * Only an IP port with a non-empty address counts as iSCSI; an FC interface returns false
	 * here.
	 */
	@Override
	public boolean isIscsi() {
		String ip = getIpAddress();
		return ip != null && !ip.isEmpty();
	}

	@Override
	public boolean isFc() {
		String wwpn = getWwpn();
		return wwpn != null && !wwpn.isEmpty();
	}

	public boolean isClustered() {
		return false;
	}

	@Override
	public IbmSvcStorageObject getParent() {
		return server;
	}

	public String getServerGroupKey() {
		return ioGroupName;
	}

	@Override
	public PluginStorageCatalogNetInterface getCatalogObject() {

		// Passes whichever port record is set as the source for the catalog entry.
		return StorageCatalogUtil
				.getNetInterfaceCatalogObject(
						this,
						portIp != null ? portIp : portFc,
						server.getStorage(), server);
	}

	public String getIqn() {
		return null;
	}

	@Override
	public boolean isForData() {
		throw new UnsupportedOperationException();
	}
}
