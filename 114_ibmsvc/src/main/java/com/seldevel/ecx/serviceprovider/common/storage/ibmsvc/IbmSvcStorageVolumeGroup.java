package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

/**
 * Implementation of StorageVolumeGroup interface
 * This represents an IBM SVC volume group.
 */
public class IbmSvcStorageVolumeGroup extends IbmSvcStorageObject implements StorageVolumeGroup {

	private IbmSvcStorageServer server;
	private IBMSVCVolumeGroup volumeGroup;
	
	/**
	 * Wraps one IBM SVC volume group under its server.
	 */
	public IbmSvcStorageVolumeGroup(IbmSvcStorageServer server, IBMSVCVolumeGroup volumeGroup) {
		// The key is the server key plus ":" plus the group's primary key. That primary key is a
		// different value from the IBM SVC group id returned below.
		super(server.getKey() + ":" + volumeGroup.getPrimaryKey(), volumeGroup.getPrimaryKey(), volumeGroup.getName());		
		this.server = server;
		this.volumeGroup = volumeGroup;	
	}
	
	public StorageCatalogVolumeGroup getCatalogObject() {
		// Builds a new catalog object on each call.
		return StorageCatalogUtil.getVolumeGroupCatalogObject(this, volumeGroup, getStorage(), getServer());
	}

	@Override
	IbmSvcStorageObject getParent() {
		return server;
	}
	
	public IBMSVCVolumeGroup getIbmVolumeGroup() {
		return volumeGroup;
	}

	/**
	 * IBM SVC Volume Group specific: From the top level, get the ID of the volume group
	 */
	@Override
	public String getVolumeGroupId() {
		// Returns the same id as getStorageVolumeGroupId.
		return volumeGroup.getIbmSvcVolumeGroupId();
	}

	/**
	 * IBM SVC Volume Group specific: From the top level, get the number of volumes in the group
	 */
	@Override
	public Integer getVolumeCount() {
		return volumeGroup.getVolumeCount();
	}

	/**
	 * IBM SVC Volume Group specific: From the top level, get the backup status 
	 */
	@Override
	public String getBackupStatus() {
		return volumeGroup.getBackupStatus();
	}

	/**
	 * IBM SVC Volume Group specific: From the top level, get the last backup time	
	 */
	@Override
	public String getLastBackupTime() {
		return volumeGroup.getLastBackupTime();
	}

	/**
	 * IBM SVC Volume Group specific: From the top level, get the volume group ID
	 */
	@Override
	public String getStorageVolumeGroupId() {
		return volumeGroup.getIbmSvcVolumeGroupId();
	}

	@Override
	public String getOwnerId() {
		return volumeGroup.getOwnerId();
	}

	@Override
	public String getOwnerName() {
		return volumeGroup.getOwnerName();
	}

	@Override
	public String getSafeguardedPolicyId() {
		return volumeGroup.getSafeguardedPolicyId();
	}

	@Override
	public String getSafeguardedPolicyName() {
		return volumeGroup.getSafeguardedPolicyName();
	}

	@Override
	public String getSafeguardedPolicyStartTime() {
		return volumeGroup.getSafeguardedPolicyStartTime();
	}

}
