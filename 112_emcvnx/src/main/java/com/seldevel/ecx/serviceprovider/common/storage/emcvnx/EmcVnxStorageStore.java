/*
 * Persists EMC VNX storage registrations through EMCVNXDAO, converting between EmcVnxStorageParams
 * and EMCVNXDTO in both directions, and resolves site ids through SiteDAO. Ids travel as strings
 * and are parsed to long for lookups, so a non-numeric id fails with NumberFormatException, except
 * in the site checks that wrap it. Converting a stored record also looks up its site name, so a
 * record whose site cannot be read fails to convert. The DTO's "additional_info" map is copied
 * into the params' version, platform, model and MAC address, and into prefixed node properties.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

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

public class EmcVnxStorageStore {
    private static final Logger logger = LoggerFactory.getLogger(EmcVnxStorageStore.class);
    /**
     * Prefix put before each cleaned additional_info key, giving names such as sysinfoModel.
     */
    private static final String SYSINFO = "sysinfo";

    @Autowired
    private EMCVNXDAO emcvnxDAO;

    @Autowired
    private EnumMessageSource logMessages;
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    @Autowired
    private SiteDAO siteDAO;

    /**
     * Reads the record back by the id the DAO returns, so the result carries that id and the
     * resolved site name instead of echoing the input.
     */
    public EmcVnxStorageParams create(EmcVnxStorageParams emcvnx) {
        EMCVNXDTO dto = convertToDTO(emcvnx);
        Long id = emcvnxDAO.create(dto);
        return this.read(id.toString());
    }

    /**
     * When the params carry an id, convertToDTO starts from the stored record, so only the fields
     * it copies are overwritten.
     */
    public void update(EmcVnxStorageParams emcvnx) {
        EMCVNXDTO dto = convertToDTO(emcvnx);
        emcvnxDAO.update(dto);
    }

    public EmcVnxStorageParams read(String id) {
        EMCVNXDTO dto = this.readFromDB(id);
        return convertFromDTO(dto);
    }

    public void delete(String id) {
        emcvnxDAO.delete(Long.parseLong(id));
    }

    /**
     * A null siteId returns every record; otherwise only records whose stored site id equals it
     * are returned. Each record is converted before filtering, so a record with an unreadable site
     * makes the call throw even when it would have been filtered out.
     */
    public List<EmcVnxStorageParams> listAll(String siteId) {
        List<EmcVnxStorageParams> emcvnxs = new ArrayList<EmcVnxStorageParams>();
        List<EMCVNXDTO> dtos = emcvnxDAO.listAll();
        for (EMCVNXDTO dto : dtos) {
            EmcVnxStorageParams emcvnx = convertFromDTO(dto);
            if (siteId == null || siteId.equals(dto.getSiteId())) {
                emcvnxs.add(emcvnx);
            }
        }
        return emcvnxs;
    }

    public List<EmcVnxStorageParams> listAll() {
        List<EmcVnxStorageParams> emcvnxs = new ArrayList<EmcVnxStorageParams>();
        for (EMCVNXDTO dto : emcvnxDAO.listAll()) {
            emcvnxs.add(convertFromDTO(dto));
        }
        return emcvnxs;
    }

    /**
     * Returns empty properties when the params have no id or the stored JSON is null or empty.
     * Otherwise it deserializes the JSON from a fresh read of the record, not the params' own
     * properties.
     */
    public ResourceProperties getPropertiesAsObject(EmcVnxStorageParams emcvnx) {
        String emcvnxId = emcvnx.getId();
        if (emcvnxId != null) {
            EMCVNXDTO dto = this.readFromDB(emcvnxId);
            String properties = dto.getProperties();
            if ((properties == null) || (properties.length() == 0))
                return new ResourceProperties();
            else
                return ResourceProperties.deserializeFromJSONString(properties);
        }
        return new ResourceProperties();
    }

    /**
     * Does nothing for params without an id; otherwise replaces the whole stored JSON with the
     * serialized properties.
     */
    public void setPropertiesAsObject(EmcVnxStorageParams emcvnx,
            ResourceProperties resProps) {
        String emcvnxId = emcvnx.getId();
        if (emcvnxId != null) {
            EMCVNXDTO dto = this.readFromDB(emcvnxId);
            String properties = resProps.serializeAsJSON();
            dto.setProperties(properties);
            emcvnxDAO.update(dto);
        }
    }

    private EMCVNXDTO readFromDB(String id) {
        return this.readFromDB(Long.parseLong(id));
    }

    private EMCVNXDTO readFromDB(Long id) {
        return emcvnxDAO.read(id);
    }

    @SuppressWarnings("unchecked")
    private EmcVnxStorageParams convertFromDTO(EMCVNXDTO dto) {
        EmcVnxStorageParams emcvnx = new EmcVnxStorageParams();
        emcvnx.setComment(dto.getComment());
        emcvnx.setHostAddress(dto.getHostAddress());
        emcvnx.setId(String.valueOf(dto.getId()));
        emcvnx.setName(dto.getName());
        emcvnx.setPortNumber(dto.getPortNumber());
        emcvnx.setSslConnection(dto.isSSLConnection());
        emcvnx.setUser(dto.getUser());

        // The map is cast to string keys and values without a check, so entries of another type
        // fail only when they are read.
        Map<String, String> resProps = (Map<String, String>) dto
                .retrievePropertiesAsObject().getProperty("additional_info");
        Map<String, Object> properties = getNodeProperties(resProps);
        emcvnx.setProperties(properties);
        // Without additional_info, the node properties are empty and version, platform, model and
        // MAC address stay unset.
        if (resProps != null) {
            emcvnx.setVersion(resProps.get("Version"));
            emcvnx.setPlatform(resProps.get("platform"));
            emcvnx.setModel(resProps.get("model"));
            emcvnx.setMacAddress(resProps.get("Mac_Address"));
        }
        emcvnx.setUniqueId(dto.getHostId());
        emcvnx.setPropertiesJson(dto.getProperties());
        emcvnx.setSiteId(dto.getSiteId());
        emcvnx.setSiteName(getSiteName(dto.getSiteId()));
        return emcvnx;
    }

    /**
     * New params (null id) get a fresh DTO; existing ones start from the stored record, so DTO
     * fields not copied below keep their stored values.
     */
    private EMCVNXDTO convertToDTO(EmcVnxStorageParams emcvnx) {
        EMCVNXDTO dto;

        if (emcvnx.getId() == null) {
            dto = new EMCVNXDTO();
        } else {
            dto = this.readFromDB(Long.parseLong(emcvnx.getId()));
        }

        dto.setName(emcvnx.getName());
        dto.setHostAddress(emcvnx.getHostAddress());
        dto.setComment(emcvnx.getComment());
        // The DTO keeps the port as text, so port 443 becomes "443".
        dto.setPortNumber(String.valueOf(emcvnx.getPortNumber()));
        dto.setSSLConnection(emcvnx.getSslConnection());
        dto.setUser(emcvnx.getUser());
        dto.setHostId(emcvnx.getUniqueId());
        dto.setProperties(emcvnx.getPropertiesJson());
        dto.setSiteId(emcvnx.getSiteId());
        return dto;
    }

    /**
     * Turns each key into a field-like name: strip non-alphanumerics, lower-case, capitalize the
     * first letter and prefix sysinfo. For example, "Mac_Address" gives "sysinfoMacaddress". Each
     * value is wrapped together with its original key.
     */
    private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (resProps != null) {
            for (Map.Entry<String, String> entry : resProps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String keyCleaned = key
                        .replaceAll("[^a-zA-Z0-9]", "")
                        .toLowerCase(Locale.ENGLISH);
                // A key with no letters or digits cleans to an empty string, and substring(0, 1)
                // then throws StringIndexOutOfBoundsException.
                String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1)
                        .toUpperCase(Locale.ENGLISH);
                Clazz property = new Clazz();
                property.setKey(key);
                property.setValue(value);
                // Keys that clean to the same name, such as "Mac_Address" and "MacAddress", share
                // one map entry, and the later put replaces the earlier one.
                map.put(EmcVnxStorageStore.SYSINFO + keyCleanedFirstCharUpper
                        + keyCleaned.substring(1),
                        property);
            }
        }
        return map;
    }

    /**
     * These properties are node properties.
     */
    static class Clazz {
        /**
         * Original, uncleaned additional_info key, kept because the map key holds only the cleaned
         * form.
         */
        private String key;
        private String value;

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Checks only that the site record can be read. A missing record or a non-numeric or null id
     * is rethrown as EMCVNXSiteDoesNotExistException, with the id as its parameter.
     */
    public void verifySite(String siteId) {
        try {
            siteDAO.read(Long.parseLong(siteId));
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            EMCVNXSiteDoesNotExistException ex = new EMCVNXSiteDoesNotExistException(
                    e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }

    /**
     * Same failure handling as verifySite, returning the site's name on success.
     */
    public String getSiteName(String siteId) {
        try {
            SiteDTO site = siteDAO.read(Long.parseLong(siteId));
            return site.getSiteName();
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            EMCVNXSiteDoesNotExistException ex = new EMCVNXSiteDoesNotExistException(
                    e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }

    /**
     * Returns the id of the first listed site flagged as default; with no default site it throws
     * EMCVNXDefaultSiteDoesNotExistException with an empty message.
     */
    public String getDefaultSiteId() {

        List<SiteDTO> dtos = siteDAO.listAll();
        for (SiteDTO dto : dtos) {
            // The null check comes first because unboxing a null Boolean would throw
            // NullPointerException; a null flag counts as not default.
            if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
                return String.valueOf(dto.getId());
            }
        }
        throw new EMCVNXDefaultSiteDoesNotExistException("");
    }
}
