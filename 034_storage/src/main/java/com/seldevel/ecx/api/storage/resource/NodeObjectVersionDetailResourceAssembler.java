package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.exception.StorageInvalidInputException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import org.springframework.beans.factory.annotation.Autowired;

public class NodeObjectVersionDetailResourceAssembler {
	
	@Autowired
	private StorageVolumeResourceAssembler volumeResourceAssembler;
	
	/**
	 * Only "volume" versions are supported (case-insensitive), and any other object name is
	 * invalid input.
	 */
	public Object buildResource(StorageSessionCatalog session, String storageType, String storageId, String versionId) {
		Object resource = null;
		String[] objectArray =  splitVersionId(versionId);
		if(objectArray.length != 3) {
			throw new StorageInvalidInputException();
		}
		if(objectArray[0].equalsIgnoreCase("volume")){
			// The version names the volume by its id ("volume.42.1001", as the recovery jobs build it) or
			// by its whole key ("volume.s1.volume.42.1001", as the version links carry it): with storageId
			// "s1" both give volume id "s1.volume.42" and session "1001".
			String volumeId = objectArray[1].startsWith(storageId + ".volume.") ? objectArray[1] : storageId + "." + "volume" + "." + objectArray[1];
			StorageCatalogVolume volume = null;
			try {
				volume = session.getVolumeVersion(storageType, volumeId, objectArray[2]);
			} catch (StorageException e) {
				// Provider failures surface as StorageProviderException with the original message
				// and cause.
				throw new StorageProviderException(e.getMessage(), e);
			}			
			resource = volumeResourceAssembler.toVersionResource(volume, "?time=0");
		}
		else {
			throw new StorageInvalidInputException();
		}
		return resource;
	}
	
	private String[] splitVersionId(String versionId) {
		if (versionId == null) {
			throw new StorageInvalidInputException();
		}
		// Split "<objectName>.<objectId>.<sessionId>" at the first and the last dot
		int i = versionId.indexOf('.');
		if (i == -1) {
			throw new StorageInvalidInputException();
		}
		int j = versionId.lastIndexOf('.');
		if (j == -1) {
			throw new StorageInvalidInputException();
		}
		// Rejects an empty name, a single dot, an empty id or an empty session. The id may contain
		// dots: "volume.a.b.7" gives id "a.b".
		if (i == 0 || j == i || j == (i + 1) || j == (versionId.length() - 1)) {
			throw new StorageInvalidInputException();
		}
		String objectName = versionId.substring(0, i);
		String objectId = versionId.substring(i + 1, j);
		String sessionId = versionId.substring(j + 1);
		return new String[] {objectName, objectId, sessionId};
	}

}
