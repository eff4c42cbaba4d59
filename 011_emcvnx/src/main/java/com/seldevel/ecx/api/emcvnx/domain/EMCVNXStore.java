/*
 * Maps EMC VNX records between the EMCVNX domain object and the EMCVNXDTO persistence object,
 * offering create, read, update, delete and list over EMCVNXDAO plus site lookups through SiteDAO.
 * Every read passes through convertFromDTO, which flattens the DTO's additional_info entries into
 * sysinfo-prefixed properties and resolves the site name. Because of that step, a record can only
 * be read when its site id is valid. Writes go through convertToDTO, which loads the stored record
 * first when the object has an id and then overlays the domain fields. A missing record surfaces
 * as EMCVNXDoesNotExistException and a missing site as EMCVNXSiteDoesNotExistException.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXDefaultSiteDoesNotExistException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSiteDoesNotExistException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXStore {

    private static final Logger logger = LoggerFactory.getLogger(EMCVNXStore.class);

    /**
     * Prefix of every key that getNodeProperties builds.
     */
    private static final String SYSINFO =  "sysinfo";

    @Autowired
    private EMCVNXDAO emcvnxDAO;

    @Autowired
    private EnumMessageSource logMessages;

    private static final Locale LOCALE = XSBEnv.getLogLocale();

    @Autowired
    private SiteDAO siteDAO;

    public EMCVNXStore() {
        super();
    }

    /**
     * The record is read back, so the caller gets the stored state,
     * including the resolved site name.
     */
    public EMCVNX create(EMCVNX EMCVNX) {
        EMCVNXDTO dto = convertToDTO(EMCVNX);
        Long id = emcvnxDAO.create(dto);
        return read(id.toString());
    }

    /**
     * The id must name an existing record, since convertToDTO loads it before the fields are
     * overlaid; with a null id a new, unsaved DTO is handed to the DAO's update.
     */
    public void update(EMCVNX EMCVNX) {
        EMCVNXDTO dto = convertToDTO(EMCVNX);
        emcvnxDAO.update(dto);
    }

    public EMCVNX read(String id) {
        EMCVNXDTO dto = readFromDB(id);
        EMCVNX EMCVNX = convertFromDTO(dto);
        return EMCVNX;
    }

    /**
     * A non-numeric id fails in Long.parseLong with NumberFormatException before the DAO is
     * reached; only a missing record becomes EMCVNXDoesNotExistException.
     */
    public void delete(String id) {
        try {
            emcvnxDAO.delete(Long.parseLong(id));
        } catch (XSBRecordDoesNotExistException e) {
            String msg = "id (" + id.toString() + ")";
            EMCVNXDoesNotExistException ex = new EMCVNXDoesNotExistException(msg, e);
            throw ex;
        }
    }

    /**
     * Each record goes through convertFromDTO, so a single record with an unknown site makes the
     * whole list call throw.
     */
    public List<EMCVNX> listAll() {
        List<EMCVNX> EMCVNXs = new ArrayList<EMCVNX>();

        List<EMCVNXDTO> dtos = emcvnxDAO.listAll();

        for (EMCVNXDTO dto : dtos) {
            EMCVNX EMCVNX = convertFromDTO(dto);
            EMCVNXs.add(EMCVNX);
        }

        return EMCVNXs;
    }

	/**
	 * Parses the stored JSON, not the object's own propertiesJson. An object with no id, or a
	 * stored string that is null or empty, yields an empty ResourceProperties.
	 */
	public ResourceProperties getPropertiesAsObject(EMCVNX emcvnx) {
		String emcvnxId = emcvnx.getId();
		if (null != emcvnxId) {
			EMCVNXDTO dto = readFromDB(emcvnxId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	/**
	 * Reloads the stored record and replaces only its properties JSON, so the other stored fields
	 * keep their values; an object without an id is ignored.
	 */
	public void setPropertiesAsObject(EMCVNX emcvnx,
			ResourceProperties resProps) {
		String emcvnxId = emcvnx.getId();
		if (null != emcvnxId) {
			EMCVNXDTO dto = readFromDB(emcvnxId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			emcvnxDAO.update(dto);
		}
	}

    private EMCVNXDTO readFromDB(String id) {
        return readFromDB(Long.parseLong(id));
    }

    /**
     * Both overloads turn a missing record into EMCVNXDoesNotExistException, with the id in its
     * message.
     */
    private EMCVNXDTO readFromDB(Long id) {
        EMCVNXDTO dto = null;
        try {
            dto = emcvnxDAO.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            String msg = "id (" + id.toString() + ")";
            EMCVNXDoesNotExistException ex = new EMCVNXDoesNotExistException(msg, e);
            throw ex;
        }
        return dto;
    }

    private EMCVNX convertFromDTO(EMCVNXDTO dto) {
        EMCVNX EMCVNX = new EMCVNX();
        EMCVNX.setComment(dto.getComment());
        EMCVNX.setHostAddress(dto.getHostAddress());
        EMCVNX.setId(String.valueOf(dto.getId()));
        EMCVNX.setName(dto.getName());
        EMCVNX.setPortNumber(dto.getPortNumber());
        EMCVNX.setSslConnection(dto.isSSLConnection());
        EMCVNX.setUser(dto.getUser());
        // additional_info holds the device facts; when it is absent, version, platform, model and
        // MAC address stay unset and the properties map is empty.
        Map<String,String> resProps = (Map<String,String>)dto.retrievePropertiesAsObject().getProperty("additional_info");
        Map<String, Object> properties = getNodeProperties(resProps);
        EMCVNX.setProperties(properties);
        if (resProps != null) {
            EMCVNX.setVersion(resProps.get("Version"));
            EMCVNX.setPlatform(resProps.get("platform"));
            EMCVNX.setModel(resProps.get("model"));
            EMCVNX.setMacAddress(resProps.get("Mac_Address"));
        }
        // The DTO's host id becomes the unique id, and convertToDTO maps it back the same way.
        EMCVNX.setUniqueId(dto.getHostId());
        EMCVNX.setPropertiesJson(dto.getProperties());
        EMCVNX.setSiteId(dto.getSiteId());
        // Site name resolution throws when the site id is null, non-numeric or unknown, so the
        // record cannot be converted.
        EMCVNX.setSiteName(getSiteName(dto.getSiteId()));
        return EMCVNX;
    }

    private EMCVNXDTO convertToDTO(EMCVNX EMCVNX) {
        EMCVNXDTO dto;
        // A null id means a new record. Otherwise the stored DTO is loaded so that columns not set
        // below keep their stored values, and a missing record raises EMCVNXDoesNotExistException.
        if (EMCVNX.getId() == null) {
            dto = new EMCVNXDTO();
        } else {
            dto = readFromDB(Long.parseLong(EMCVNX.getId()));
        }

        dto.setName(EMCVNX.getName());
        dto.setHostAddress(EMCVNX.getHostAddress());
        dto.setComment(EMCVNX.getComment());
        dto.setPortNumber(String.valueOf(EMCVNX.getPortNumber()));
        dto.setSSLConnection(EMCVNX.getSslConnection());
        dto.setUser(EMCVNX.getUser());
        dto.setHostId(EMCVNX.getUniqueId());
        dto.setProperties(EMCVNX.getPropertiesJson());
        dto.setSiteId(EMCVNX.getSiteId());
        return dto;
    }

    /**
     * Each entry becomes a NodeProperty that keeps the raw key and value. It is stored under
     * sysinfo plus the key reduced to letters and digits, lowercased, with the first character
     * capitalized: Mac_Address becomes sysinfoMacaddress. Keys need at least one letter or digit.
     * Keys that differ only in punctuation or case land on the same map key, and the later entry
     * wins.
     */
    private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
		Map<String, Object> map = new HashMap<String, Object>();
		if(resProps != null) {
			for(Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);
				NodeProperty property = new NodeProperty();
				property.key = key;
				property.value = value;
				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), property);
			}
		}
		return map;
	}

    /**
     * Pairs the original key with its value, so the source spelling survives the key renaming.
     */
    static class NodeProperty {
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
     * Throws EMCVNXSiteDoesNotExistException with the site id as its parameter when the id is
     * null, non-numeric or has no record; otherwise returns without effect.
     */
    public void verifySite(String siteId)
    {
        try {
            siteDAO.read(Long.parseLong(siteId));
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            EMCVNXSiteDoesNotExistException ex = new EMCVNXSiteDoesNotExistException(e.getMessage(),e);
            ex.setParams(new String[]{siteId});
            throw ex;
        }

    }

    /**
     * Follows the same failure rules as verifySite and returns the stored site name when the site
     * is found.
     */
    public String getSiteName(String siteId)
    {
        try {
            SiteDTO site = siteDAO.read(Long.parseLong(siteId));
            return site.getSiteName();
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            EMCVNXSiteDoesNotExistException ex = new EMCVNXSiteDoesNotExistException(e.getMessage(),e);
            ex.setParams(new String[]{siteId});
            throw ex;
        }
    }

    /**
     * Returns the id of the first site, in listAll order, whose default flag is TRUE; a null flag
     * counts as not default. When no site qualifies, EMCVNXDefaultSiteDoesNotExistException is
     * thrown.
     */
    public String getDefaultSiteId()
    {
        List<SiteDTO> dtos = siteDAO.listAll();
        for (SiteDTO dto : dtos)
        {
            if ( dto.getDefaultSite() != null && dto.getDefaultSite()  == true )
                return String.valueOf(dto.getId());
        }
        throw new EMCVNXDefaultSiteDoesNotExistException("");
    }
}
