/*
 * Presents one physical vSnap disk as a storage path object under its server and converts the
 * disk's reported attributes into a StorageManagementDisk for disk management.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementDisk;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapDisk;

public class VsnapStorageDisk extends BaseStoragePathObject implements CommonStorageManagementDisk
{
	private VsnapStorageServer server;
	private VsnapDisk disk;
	
	public VsnapStorageDisk(VsnapStorageServer server, VsnapDisk disk)
	{
		// The id joins the server id and the disk uuid with a dot, for example server 7 and uuid
		// disk-1 give 7.disk-1, which keeps disk ids distinct across servers.
		super(StorageObjectType.DISK, 
				server.getId() + "." + disk.getUuid(), 
				disk.getUuid(), 
				disk.getName(), 
				"vsnap");
		
		this.server = server;
		this.disk = disk;
	}
	
	@Override
	public void setManagementDiskOptions() 
	{
	}

	@Override
	public void deleteManagementDisk() {
	}

	/**
	 * The owning server is the parent in the storage path.
	 */
	@Override
	public StoragePathObject getPathParent() 
	{
		return server;
	}

	/**
	 * Builds a new object on each call. The disk reports its size as a string, so a null size
	 * becomes 0 and a non-numeric size throws NumberFormatException.
	 */
	@Override
	public Object getManagementDiskObject() 
	{
		StorageManagementDisk mgmtDisk = new StorageManagementDisk();
		mgmtDisk.setModel(disk.getModel());
		mgmtDisk.setName(disk.getName());
		long size = (disk.getSize() != null) ? Long.parseLong(disk.getSize()) : 0;
		mgmtDisk.setSize(size);
		mgmtDisk.setType(disk.getType());
		mgmtDisk.setUsedAs(disk.getUsed_as());
		mgmtDisk.setUuid(disk.getUuid());
		mgmtDisk.setVendor(disk.getVendor());
		mgmtDisk.setId(disk.getUuid());
		mgmtDisk.setStorageId(server.getStorageId());
		mgmtDisk.setStorageServerId(server.getStorageId());
		return mgmtDisk;
	}

}
