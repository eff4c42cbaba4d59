/*
 * Maps PureStorageParams to and from the PureStorageDTO records kept by PureStorageDAO, and checks
 * site references through SiteDAO. Create and update go through convertToDTO; every read goes
 * through convertFromDTO, which also resolves the site name and turns the "additional_info"
 * property map into node properties. Host-id lookups and the duplicate check scan every record
 * from listAll and compare host ids without regard to case. Ids travel as decimal strings and are
 * parsed with Long.parseLong, so a non-numeric id throws NumberFormatException unless a method
 * catches it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.pure.exception.PureStorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.exception.PureStorageDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.exception.PureStorageSiteDoesNotExistException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageStore {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageStore.class);
	
	private static final String SYSINFO = "sysinfo";
	
	@Autowired
	private PureStorageDAO pureStorageDAO;

	@Autowired
	private SiteDAO siteDAO;

	/**
	 * The new record is read back by the key the DAO returns, so the result carries the stored id
	 * and the resolved site name; the cast expects that key to be a Long.
	 */
	public PureStorageParams create(PureStorageParams pure) {
		PureStorageDTO dto = convertToDTO(pure);
		Long id = (Long)pureStorageDAO.create(dto);
		return read(id.toString());
	}

	public void update(PureStorageParams pure) {
		PureStorageDTO dto = convertToDTO(pure);
		pureStorageDAO.update(dto);
	}
	
	/**
	 * Throws NumberFormatException for a non-numeric id; a missing site on the record makes
	 * getSiteName throw during conversion.
	 */
	public PureStorageParams read(String id) {
		PureStorageDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	/**
	 * Returns the first record, in listAll order, whose host id equals uuid ignoring case; records
	 * without a host id are skipped, and null comes back when nothing matches.
	 */
	public PureStorageParams readByUUID(String uuid) {
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			if (dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return convertFromDTO(dto);
			}
		}
		return null;
	}
	
	/**
	 * Uses the same match as readByUUID but returns only the record id, in decimal form, or null.
	 */
	public String getIdByUUID(String uuid) {
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			if (dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return dto.getId().toString();
			}
		}
		return null;
	}
	
	public void delete(String id) {
		pureStorageDAO.delete(Long.parseLong(id));
	}
	
	public List<PureStorageParams> listAll(String siteId) {
		List<PureStorageParams> pures = new ArrayList<PureStorageParams>();
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			PureStorageParams pure = convertFromDTO(dto);
			// A null siteId turns the filter off. Every record is converted before the test, so
			// getSiteName runs even for records that are then left out.
			if (siteId == null || siteId.equals(dto.getSiteId())) {
				pures.add(pure);
			}
		}

		return pures;
	}
	
	public List<PureStorageParams> listAll() {
		List<PureStorageParams> pures = new ArrayList<PureStorageParams>();
		
		for (PureStorageDTO dto: pureStorageDAO.listAll()) {
			pures.add(convertFromDTO(dto));
		}
		
		return pures;
	}
	
	/**
	 * Returns an empty ResourceProperties when the params have no id or the stored properties
	 * string is null or empty; otherwise the stored JSON is deserialized.
	 */
	public ResourceProperties getPropertiesAsObject(PureStorageParams pure) {
		String nodeId = pure.getId();
		if (nodeId != null) {
			PureStorageDTO dto = readFromDB(nodeId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		
		return new ResourceProperties();
	}
	
	/**
	 * Does nothing when the params have no id; otherwise the whole stored properties string is
	 * replaced by the serialized resProps.
	 */
	public void setPropertiesAsObject(PureStorageParams pure, ResourceProperties resProps) {
		String nodeId = pure.getId();
		if (nodeId != null) {
			PureStorageDTO dto = readFromDB(nodeId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			pureStorageDAO.update(dto);
		}
	}
	
	private PureStorageDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}

	private PureStorageDTO readFromDB(Long id) {
		return pureStorageDAO.read(id);
	}
	
	private PureStorageParams convertFromDTO(PureStorageDTO dto) {
		PureStorageParams pure = new PureStorageParams();
		
		pure.setComment(dto.getComment());
		pure.setHostAddress(dto.getHostAddress());
		pure.setId(String.valueOf(dto.getId()));
		pure.setName(dto.getName());
		pure.setPortNumber(dto.getPortNumber());
		pure.setSslConnection(dto.isSSLConnection());
		pure.setUser(dto.getUser());		
		pure.setApi_token(dto.getApi_token());
		// The "additional_info" entry is cast unchecked to a String-to-String map. When it is
		// absent, the node properties are empty and version and revision stay unset.
		Map<String,String> resProps = (Map<String,String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
		Map<String,Object> properties = getNodeProperties(resProps);
		pure.setProperties(properties);

		if (resProps != null) {
			pure.setVersion(resProps.get("Version"));
			pure.setRevision(resProps.get("Revision"));
		}
		
		pure.setUniqueId(dto.getHostId());
		pure.setPropertiesJson(dto.getProperties());
		
		pure.setSiteId(dto.getSiteId());
		// getSiteName throws PureStorageSiteDoesNotExistException when the record's site id is
		// null, non-numeric or unknown, so the conversion fails as a whole.
		pure.setSiteName(getSiteName(dto.getSiteId()));
		return pure;
	}
	
	private PureStorageDTO convertToDTO(PureStorageParams pure) {
		PureStorageDTO dto;
		// With an id, the stored record is loaded first, so DTO fields not copied below keep their
		// stored values; without one, a fresh DTO is filled.
		if (pure.getId() == null)
			dto = new PureStorageDTO();
		else
			dto  = readFromDB(Long.parseLong(pure.getId()));
		
		dto.setName(pure.getName());
		dto.setHostAddress(pure.getHostAddress());
		dto.setComment(pure.getComment());
		dto.setPortNumber(pure.getPortNumber());
		dto.setSSLConnection(pure.getSslConnection());
		dto.setUser(pure.getUser());
		dto.setApi_token(pure.getApi_token());
		dto.setHostId(pure.getUniqueId());
		// The properties JSON is set to whatever the params carry, including null.
		dto.setProperties(pure.getPropertiesJson());
		
		dto.setSiteId(pure.getSiteId());
		
		return dto;
	}
	
	private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
		Map<String,Object> map = new HashMap<String,Object>();
		if (resProps != null) {
			for (Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Keeps only ASCII letters and digits, lowercased, then uppercases the first
				// character. For example, "Serial No." becomes "serialno" and is stored under
				// "sysinfoSerialno". A key with no letters or digits leaves an empty string, and
				// substring(0, 1) then throws. Keys that clean to the same text overwrite each
				// other in HashMap order.
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);
				Clazz info = new Clazz();
				info.key=key;
				info.value=value;
				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), info);
			}
		}
		return map;
	}
	
	/**
	 * Holds the original, uncleaned key together with its value as each entry of the node
	 * properties map.
	 */
	static class Clazz {
		private String key;
		private String value;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
    /**
     * The read result is discarded; a null, non-numeric or unknown site id becomes
     * PureStorageSiteDoesNotExistException, with siteId as its parameter.
     */
    public void verifySite(String siteId) {
        try {
            siteDAO.read(Long.parseLong(siteId));
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            PureStorageSiteDoesNotExistException ex = new PureStorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] {siteId});
            throw ex;
        }
    }
    
    public String getSiteName(String siteId) {
        try {
            SiteDTO site = siteDAO.read(Long.parseLong(siteId));
            return site.getSiteName();
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            PureStorageSiteDoesNotExistException ex = new PureStorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] {siteId});
            throw ex;
        }
    }

    /**
     * Returns the first site, in listAll order, whose default flag is TRUE; a null flag counts as
     * false, and finding none throws PureStorageDefaultSiteDoesNotExistException.
     */
    public String getDefaultSiteId() {
        List<SiteDTO> dtos = siteDAO.listAll();
        for (SiteDTO dto : dtos) {
            if(dto.getDefaultSite() != null && dto.getDefaultSite()) {
                return String.valueOf(dto.getId());
            }
        } 
        throw new PureStorageDefaultSiteDoesNotExistException();
    }
    
    public void checkForDuplicateNodes(PureStorageParams pure, String uniqueID) {
    	String id = pure.getId();
    	Long pureId = id == null ? null : Long.valueOf(id);
    	List<PureStorageDTO> dtos = pureStorageDAO.listAll();
    	for (PureStorageDTO dto : dtos) {
    		// The record with the node's own id is skipped, so saving an existing node does not
    		// clash with itself; a null id checks against every record.
    		if ( pureId != null && dto.getId().equals(pureId)) {
    			continue;
    		}
    		// Host ids are compared in lower case, and the first match throws
    		// PureStorageDuplicateHostException named after the node. A null uniqueID throws
    		// NullPointerException as soon as a record with a host id is reached.
    		if (dto.getHostId() != null && dto.getHostId().toLowerCase().equals(uniqueID.toLowerCase())) {
    			PureStorageDuplicateHostException ex = new PureStorageDuplicateHostException();
    	        String[] params = {pure.getName()};
    	        ex.setParams(params);
    	        throw ex;
    		}
    	}
    }

}
