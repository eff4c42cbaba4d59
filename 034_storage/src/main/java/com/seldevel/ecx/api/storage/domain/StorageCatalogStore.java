/*
 * Reads all storage records from the DAO and serves them as a storage-to-site map, filtered id
 * lists and StorageCatalogStorage views. Each method calls listAll and filters in memory, so each
 * call scans every record. The catalog paths check READ permission per record: the list path drops
 * records the caller may not read, while the single-record path asserts the permission. The map
 * and id-list methods check no permission.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageCatalogStore extends StoreBase {

	@Autowired
	private StorageDAO storageDAO;
	@Autowired
	private RbacAuthorizer authorize;

	@Override
	public Map<String, String> getStorageSiteMap() {
		Map<String, String> retVal = new HashMap<>();

		List<StorageCommonDTO> dtos = storageDAO.listAll();
		for (StorageCommonDTO dto : dtos) {
			// Keys are ids as strings; a repeated id would overwrite the earlier entry.
			retVal.put(dto.getId().toString(), dto.getSiteId());
		}

		return retVal;
	}

	@Override
	public List<String> getStorageIdsBySite(String siteId, String storageType) {
		List<String> retVal = new ArrayList<>();
		List<StorageCommonDTO> dtos = storageDAO.listAll();

		for (StorageCommonDTO dto : dtos) {
			// A null siteId skips this filter, so (null, "vsnap") returns vsnap storages from
			// every site.
			if (siteId != null && !siteId.equals(dto.getSiteId())) {
				continue;
			}
			// A null storageType keeps every storage type.
			if (storageType != null && !storageType.equals(dto.getStorageType())) {
				continue;
			}
			retVal.add(String.valueOf(dto.getId()));
		}

		return retVal;
	}
	
	public List<StorageCatalogStorage> getStorages() {
		List<StorageCommonDTO> dtos = storageDAO.listAll();
		return toStorageCatalogStorage(dtos);
	}

	public StorageCatalogStorage getStorageById(String id) {
		List<StorageCommonDTO> dtos = storageDAO.listAll();

		// A null or non-numeric id throws NumberFormatException here, after the scan has already
		// been fetched.
		Long longId = Long.valueOf(id);
		for (StorageCommonDTO dto : dtos) {
			if (longId.compareTo(dto.getId()) == 0) {
				return toStorageCatalogStorage(dto);
			}
		}

		// Reached only when no record matches; otherwise the first match is returned.
		throw new XSBNotFoundException();
	}

	private List<StorageCatalogStorage> toStorageCatalogStorage(List<StorageCommonDTO> dtos) {
		List<StorageCatalogStorage> retVal = new ArrayList<>();

		for (StorageCommonDTO dto : dtos) {
			// Site ids are parsed as longs, so a non-numeric site id throws. Unreadable records
			// are skipped without error, which can leave the result empty.
			if (authorize.hasPermission(StoragePermission.READ, Long.parseLong(dto.getSiteId()),
					dto.getId().toString())) {
				retVal.add(_toStorageCatalogStorage(dto));
			}
		}

		return retVal;
	}

	private StorageCatalogStorage toStorageCatalogStorage(StorageCommonDTO dto) {
		authorize.assertStorage(StoragePermission.READ, Long.parseLong(dto.getSiteId()), dto.getId().toString());
		return _toStorageCatalogStorage(dto);
	}

	private static StorageCatalogStorage _toStorageCatalogStorage(StorageCommonDTO dto) {
		StorageCatalogStorage retVal = new StorageCatalogStorage();

		retVal.setComment(dto.getComment());
		// A null creation time stays null; otherwise the value becomes a Date taken as epoch
		// milliseconds.
		retVal.setCreationTime(dto.getCreationTime() == null ? null : new java.util.Date(dto.getCreationTime()));
		retVal.setCreatorId(dto.getCreatorId());
		retVal.setHost(dto.getHostId());
		retVal.setId(dto.getId());
		retVal.setName(dto.getName());
		retVal.setSiteId(dto.getSiteId());
		retVal.setStorageId(dto.getId().toString());
		// For id 7 this gives "/storage:7".
		retVal.setMetadataPath("/storage:" + dto.getId());
		retVal.setStorageType(dto.getStorageType());
		retVal.setUUID(dto.getUUID());
		// The storage type fills both the storageType and type fields.
		retVal.setType(dto.getStorageType());

		return retVal;
	}

}
