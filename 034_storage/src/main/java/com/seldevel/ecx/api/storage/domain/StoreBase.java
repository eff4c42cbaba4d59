package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.exception.StorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSiteDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Site lookups shared by storage stores; subclasses supply the storage-to-site queries. siteDAO is
 * injected by Spring.
 */
abstract class StoreBase {
	@Autowired
	private SiteDAO siteDAO;

	/**
	 * Search for registered storage with provided siteId and requested storageType
	 */
	abstract List<String> getStorageIdsBySite(String siteId, String storageType);

	/**
	 * @return A map containing a mapping of storageIds to their corresponding siteId.</br> 
	 * Note: A single site Id can be mapped to multiple storage Ids.
	 */
	abstract Map<String, String> getStorageSiteMap();

	/**
	 * Verify siteId is valid
	 * @param siteId
	 * @throws StorageSiteDoesNotExistException
	 */
	public void verifySite(String siteId) {
		try {
			// The record is discarded; the read only serves to throw when the site is missing. A
			// null or non-numeric id throws NumberFormatException.
			siteDAO.read(Long.parseLong(siteId));
		} catch(XSBRecordDoesNotExistException | NumberFormatException e) {
			// A missing record and a malformed id both surface as the same exception, with the raw
			// siteId as its only parameter.
			StorageSiteDoesNotExistException storageSiteDoesNotExistException = 
							new StorageSiteDoesNotExistException(e.getMessage(), e);
			storageSiteDoesNotExistException.setParams(new String[] {siteId});
			throw storageSiteDoesNotExistException;
		}
	}
	
	/**
	 * get site name given site id exists
	 * @param siteId
	 * @return site name
	 * @throws StorageSiteDoesNotExistException
	 */
	public String getSiteName(String siteId) {
		try {
			// Long.valueOf rejects null or non-numeric ids with NumberFormatException, which is
			// handled below like a missing site.
			SiteDTO site = siteDAO.read(Long.valueOf(siteId));
			return site.getSiteName();
		} catch(XSBRecordDoesNotExistException | NumberFormatException e) {
			StorageSiteDoesNotExistException storageSiteDoesNotExistException = 
							new StorageSiteDoesNotExistException(e.getMessage(), e);
			storageSiteDoesNotExistException.setParams(new String[] {siteId});
			throw storageSiteDoesNotExistException;
		}
	}
	
	/**
	 * Search for default site id
	 * @return id of the default site
	 * @throws StorageDefaultSiteDoesNotExistException
	 */
	public String getDefaultSiteId() {
		// Returns the first site in listing order whose default flag is true; a null flag counts
		// as false. With none, StorageDefaultSiteDoesNotExistException is thrown.
		List<SiteDTO> dtos = siteDAO.listAll();
		for(SiteDTO dto : dtos) {
			if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}

		//no default site defined
		throw new StorageDefaultSiteDoesNotExistException("");
	}

	public SiteDAO getSiteDAO() {
		return siteDAO;
	}

	public void setSiteDAO(SiteDAO siteDAO) {
		this.siteDAO = siteDAO;
	}
}
