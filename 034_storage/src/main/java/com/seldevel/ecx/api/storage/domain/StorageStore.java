/*
 * Answers storage and site questions straight from the DAOs, reading every record on each call and
 * filtering in memory. Storage ids come back as strings of the numeric ids. Site checks turn a bad
 * or unknown id into StorageSiteDoesNotExistException, and the default site is the first flagged
 * record.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.exception.StorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSiteDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageStore {
    
    @Autowired
    private StorageDAO storageDao;
    @Autowired
    private SiteDAO siteDAO;

    
    /**
     * Maps each storage's id, as a string, to its site id; a storage with a null site id is stored
     * with a null value.
     */
    public Map<String, String> getStorageSiteMap() {
        Map<String, String> map = new HashMap<String, String>();
        List<StorageCommonDTO> Dtos = storageDao.listAll();
        for(StorageCommonDTO Dto: Dtos) {
            map.put("" + Dto.getId(), Dto.getSiteId());
        }
        return map;
    }
    
    /**
     * siteId must not be null, because it is compared with equals. A null storageType selects
     * every storage of the site; otherwise both the site and the type must match.
     */
    public List<String> getStorageIdsBySite(String siteId, String storageType) {
        List<String> ids = new ArrayList<>();
        if(storageType == null) {
            ids.addAll(getIdsBySite(siteId));
        }
        else {
            for(StorageCommonDTO dto: storageDao.listAll()) {
                if(siteId.equals(dto.getSiteId()) && storageType.equals(dto.getStorageType())) {
                    ids.add(String.valueOf(dto.getId()));
                }
            }
        }
        return ids;
    }

    private List<String> getIdsBySite(String siteId) {
        List<StorageCommonDTO> dtos = storageDao.listAll();
        List<String> ids = new ArrayList<>();
        for(StorageCommonDTO dto: dtos) {
            if(siteId.equals(dto.getSiteId())) {
                ids.add(String.valueOf(dto.getId()));
            }
        }
        return ids;
    }
    
    /**
     * A non-numeric id and a missing record both raise StorageSiteDoesNotExistException with the
     * id as its parameter.
     */
    public void verifySite(String siteId) {
        try {
            siteDAO.read(Long.parseLong(siteId));
        }
        catch(XSBRecordDoesNotExistException | NumberFormatException e) {
            StorageSiteDoesNotExistException ex = new StorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }
    
    /**
     * Applies the same checks as verifySite and returns the site name.
     */
    public String getSiteName(String siteId) {
        try {
            SiteDTO site = siteDAO.read(Long.valueOf(siteId));
            return site.getSiteName();
        }
        catch(XSBRecordDoesNotExistException | NumberFormatException e) {
            StorageSiteDoesNotExistException ex = new StorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }
    
    /**
     * Returns the first site, in listing order, with a TRUE default flag; a null flag is not
     * default, and when none is found StorageDefaultSiteDoesNotExistException is thrown.
     */
    public String getDefaultSiteId() {
        List<SiteDTO> dtos = siteDAO.listAll();
        for (SiteDTO dto : dtos) {
            if((dto.getDefaultSite() != null) && dto.getDefaultSite()) {
                return String.valueOf(dto.getId());
            }
        }
        throw new StorageDefaultSiteDoesNotExistException("");
    }
}
