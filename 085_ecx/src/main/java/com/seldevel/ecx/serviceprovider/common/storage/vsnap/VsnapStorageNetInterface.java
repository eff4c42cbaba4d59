/*
 * Wraps one network interface reported by a vSnap server as a storage path object whose parent is
 * that server. Each query reads the wrapped interface record on demand, and protocol checks scan
 * its service list without regard to case.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetInterface;

import java.util.Collections;
import java.util.List;

public class VsnapStorageNetInterface extends BaseStoragePathObject implements StorageNetInterface{

	public VsnapStorageServer storageServer;
	public VsnapNetInterface netInterface;

	public VsnapStorageNetInterface(VsnapStorageServer serverObj, VsnapNetInterface netInterfaceObj) {
		// The path id joins the server id, the word network and the interface id with dots, so
		// server "s1" and interface "eth0" give "s1.network.eth0".
		super(StorageObjectType.NET_INTERFACE,
				serverObj.getId()+"."+"network" +"."+netInterfaceObj.getNetInterfaceId(),
				netInterfaceObj.getNetInterfaceId(),
				serverObj.getName(), 
				"vsnap");
		this.storageServer=serverObj;
		this.netInterface=netInterfaceObj;
	}

	@Override
	public String getIpAddress() {
		List<String> ipAddrs=netInterface.getIp4_addrs();
		// Only the first IPv4 address is reported, and null comes back when the list is missing or
		// empty.
		if(ipAddrs!=null && !ipAddrs.isEmpty()) {
			return ipAddrs.get(0);
		}
		return null;
	}

	@Override
	public String getWwpn() {
		return netInterface.getName();
	}

	@Override
	public boolean isNfs() {
		// The service list is read without a null check, so it must be present here; "NFS" and
		// "nfs" both match.
		for(String service : netInterface.getServices()){
			if(service.equalsIgnoreCase("nfs")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isIscsi() {
		for(String service : netInterface.getServices()){
			if(service.equalsIgnoreCase("iscsi")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCifs() {
		for(String service : netInterface.getServices()){
			// CIFS support is signalled by a service named "smb".
			if(service.equalsIgnoreCase("smb")) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isFc() {
		return false;
	}

	@Override
	public String getServerGroupKey() {
		return "";
	}

	@Override
	public PluginStorageCatalogNetInterface getCatalogObject() {
		return StorageCatalogUtil.getNetInterfaceCatalogObject(this, this.netInterface, getStorage(), getServer());
	}

	@Override
	public StoragePathObject getPathParent() {		
		return storageServer;
	}

	@Override
	public boolean isForData() {
		// A missing service-type list means the interface does not count as a data interface.
		if(netInterface.getService_types()==null) {
			return false;
		}
		for(String serviceType: netInterface.getService_types()) {
			if(serviceType.equalsIgnoreCase("data")) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public List<String> getAllIpAddresses() {
		List<String> ipAddrs=netInterface.getIp4_addrs();
		if(ipAddrs!=null && !ipAddrs.isEmpty()) {
			return ipAddrs;
		}
		// Callers get an empty list rather than null when there are no addresses, which differs
		// from getIpAddress.
		return Collections.emptyList();
	}
	
}
