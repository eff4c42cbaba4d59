/*
 * Builds a single disk resource from a common management disk record. The record's management
 * object is converted into the catalog disk type and stored on the resource. Self and up links are
 * then built from the record's storage id, the server id and the record's id.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementDisk;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageManagementDiskResourceAssembler {
	
	public StorageManagementDiskResource toResource(String serverId, CommonStorageManagementDisk disk) {
		StorageManagementDiskResource resource = new StorageManagementDiskResource();
		resource.setStorageDisk(ObjectMappingUtil.convert(disk.getManagementDiskObject(), StorageManagementDisk.class));
		StorageManagementDiskResourceLinks links = new StorageManagementDiskResourceLinks();
		// The serverId argument is passed straight through to the link builder, together with the
		// storage id and disk id read from the record.
		links.buildLinks(disk.getStorageId(), serverId, disk.getId());
		resource.setLinks(links);
		return resource;
	}
}
