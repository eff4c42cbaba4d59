/*
 * Stores hypervisor registrations through HypervisorDAO and translates between stored
 * HypervisorDTO rows and the HypervisorCommon objects that callers use. Writes go through
 * convertToDTO, which loads the existing row when the object has an id and lays its fields over
 * it, so create and update share one mapping. Reads go through convertFromDTO, which also turns
 * the stored "additional_info" properties into sysinfo-prefixed entries. Separate list and read
 * methods choose whether logically deleted rows are hidden, included or the only ones returned.
 * The property helpers read and write the serialized ResourceProperties JSON column of the stored
 * row directly.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCertificateHref;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorOpProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseFilters;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorSearchCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class HypervisorStore {
    @Autowired
    private HypervisorDAO hypervisorDAO;

    /**
     * Prefix of the property names that getNodeProperties builds from additional_info keys.
     */
    private static final String SYSINFO = "sysinfo"; //$NON-NLS-1$

    /**
     * Re-reads the row by the id the DAO returns, so the caller gets the stored state, including
     * that id, instead of its own input object.
     */
    public HypervisorCommon create(HypervisorCommon Hypervisor) {
        HypervisorDTO dto = convertToDTO(Hypervisor);
        Long id = hypervisorDAO.create(dto);

        return read(id.toString());
    }

    /**
     * Because convertToDTO starts from the stored row, any DTO fields it does not set keep their
     * database values.
     */
    public void update(HypervisorCommon Hypervisor) {
        HypervisorDTO dto = convertToDTO(Hypervisor);
        hypervisorDAO.update(dto);
    }

    /**
     * The id must be a decimal number, or Long.parseLong throws NumberFormatException before any
     * database access.
     */
    public HypervisorCommon read(String id) {
        HypervisorDTO dto = readFromDB(id);

        return convertFromDTO(dto);
    }

    /**
     * Same as read, but it can also return a row that is marked logically deleted.
     */
    public HypervisorCommon readIncludeDeleted(String id) {
        HypervisorDTO dto = readFromDBIncludeDeleted(id);

        return convertFromDTO(dto);
    }

    /**
     * delete and deleteNow parse the id the same way and differ only in which DAO method they
     * call.
     */
    public void delete(String id) {
        hypervisorDAO.delete(Long.parseLong(id));
    }

    public void deleteNow(String id) {
        hypervisorDAO.deleteNow(Long.parseLong(id));
    }

    public List<HypervisorCommon> listAll(BaseFilters filters) {
        // A null filter is replaced by an empty filter set, so the DAO always receives a non-null
        // argument with no conditions.
        if (filters == null) {
            filters = new BaseFilters(new XSBFilterWithOp[0]);
        }

        List<HypervisorCommon> Hypervisors = new ArrayList<HypervisorCommon>();
        List<HypervisorDTO> dtos = hypervisorDAO.listAll(filters);
        for (HypervisorDTO dto : dtos) {
            HypervisorCommon Hypervisor = convertFromDTO(dto);
            Hypervisors.add(Hypervisor);
        }
        return Hypervisors;
    }

    public List<HypervisorCommon> listAllIncludeDeleted() {
        // Criteria with includeLogicalDeleted return deleted rows alongside live ones; listDeleted
        // below sets onlyLogicalDeleted instead.
        HypervisorSearchCriteria sc = new HypervisorSearchCriteria();
        sc.setIncludeLogicalDeleted(true);

        List<HypervisorCommon> Hypervisors = new ArrayList<HypervisorCommon>();
        List<HypervisorDTO> dtos = hypervisorDAO.listAll(sc);
        for (HypervisorDTO dto : dtos) {
            HypervisorCommon Hypervisor = convertFromDTO(dto);
            Hypervisors.add(Hypervisor);
        }
        return Hypervisors;
    }

    public List<HypervisorCommon> listDeleted() {
        List<HypervisorCommon> hypervisors = new ArrayList<HypervisorCommon>();
        HypervisorSearchCriteria sc = new HypervisorSearchCriteria();
        sc.setOnlyLogicalDeleted(true);
        
        List<HypervisorDTO> dtos = hypervisorDAO.listAll(sc);
        
        for (HypervisorDTO dto : dtos) {
            HypervisorCommon hypervisor = convertFromDTO(dto);
            hypervisors.add(hypervisor);
        }
        return hypervisors;
    }

    /**
     * Reads the properties from the stored row, not from the object's in-memory propertiesJson. An
     * object without an id, or a row whose properties are null or empty, yields a new empty
     * ResourceProperties.
     */
    public ResourceProperties getPropertiesAsObject(HypervisorCommon hypervisor) {
        String hypervisorId = hypervisor.getId();
        ResourceProperties resProps = null;
        if (hypervisorId != null) {
            HypervisorDTO dto = readFromDB(hypervisorId);
            String properties = dto.getProperties();
            if (properties != null && properties.length() != 0) {
                resProps = ResourceProperties.deserializeFromJSONString(properties);
            } else {
                resProps = new ResourceProperties();
            }
        } else {
            resProps = new ResourceProperties();
        }
        return resProps;
    }

    /**
     * Replaces the row's whole properties JSON and writes the row back. For an object without an
     * id, nothing is saved and no error is raised.
     */
    public void setPropertiesAsObject(HypervisorCommon hypervisor, ResourceProperties resProps) {
        String hypervisorId = hypervisor.getId();
        if (hypervisorId != null) {
            HypervisorDTO dto = readFromDB(hypervisorId);
            String properties = resProps.serializeAsJSON();
            dto.setProperties(properties);
            hypervisorDAO.update(dto);
        }
    }

    /**
     * Parses the string id and hands it to the private Long overload.
     */
    public HypervisorDTO readFromDB(String id) {
        return readFromDB(Long.valueOf(Long.parseLong(id)));
    }

    public HypervisorDTO readFromDBIncludeDeleted(String id) {
        return readFromDBIncludeDeleted(Long.valueOf(Long.parseLong(id)));
    }

    private HypervisorDTO readFromDB(Long id) {
        HypervisorDTO dto = null;
        dto = hypervisorDAO.read(id);
        return dto;
    }

    private HypervisorDTO readFromDBIncludeDeleted(Long id) {
        HypervisorDTO dto = null;
        dto = hypervisorDAO.readIncludeDeleted(id);
        return dto;
    }

    public HypervisorCommon convertFromDTO(HypervisorDTO dto) {
        // A new mapper on each call, used only for the opProperties conversion below.
        ObjectMapper om = new ObjectMapper();

        HypervisorCommon hypervisor = new HypervisorCommon();
        hypervisor.setComment(dto.getComment());
        hypervisor.setHostAddress(dto.getHostAddress());
        hypervisor.setId(String.valueOf(dto.getId()));
        hypervisor.setName(dto.getName());
        hypervisor.setPortNumber(dto.getPortNumber());
        hypervisor.setSslConnection(dto.isSSLConnection());
        hypervisor.setUser(dto.getUser());

        // additional_info is cast to a string map. When it is absent, getNodeProperties receives
        // null and the hypervisor gets an empty property map.
        Map<String, String> resProps = (Map<String, String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
        Map<String, Object> properties = getNodeProperties(resProps);
        hypervisor.setProperties(properties);

        hypervisor.setUniqueId(dto.getHostId());
        hypervisor.setPropertiesJson(dto.getProperties());
        hypervisor.setType(dto.getType());
        hypervisor.setLogicalDelete(dto.isLogicalDelete());

        hypervisor.setRegionName(dto.getRegionName());
        hypervisor.setAccountName(dto.getAccountName());

        // The certificate reference is always set, and it keeps a null href when the row has no
        // certificate.
        HypervisorCertificateHref href = new HypervisorCertificateHref();

        if (dto.getCertificate() != null) {
            href.setHref(dto.getCertificate().getHref());
        }

        hypervisor.setCertificate(href);

        // since this may be a message-specific object or an HypervisorOpProperties
        Object opProperties = dto.getOpProperties();
        if (opProperties instanceof HypervisorOpProperties) {
            hypervisor.setOpProperties((HypervisorOpProperties) dto.getOpProperties());
        } else {
            // convertValue rebuilds HypervisorOpProperties from a generic value, such as a map, by
            // matching its property names.
            hypervisor.setOpProperties(om.convertValue(dto.getOpProperties(), HypervisorOpProperties.class));
        }

        return hypervisor;
    }

    /**
     * An existing hypervisor starts from its stored row, so columns not copied below survive an
     * update; a new one starts from an empty DTO.
     */
    private HypervisorDTO convertToDTO(HypervisorCommon hypervisor) {
        HypervisorDTO dto = null;
        if (hypervisor.getId() == null) {
            dto = new HypervisorDTO();
        } else {
            dto = readFromDB(Long.valueOf(Long.parseLong(hypervisor.getId())));
        }
        dto.setName(hypervisor.getName());
        dto.setHostAddress(hypervisor.getHostAddress());
        dto.setComment(hypervisor.getComment());
        dto.setPortNumber(hypervisor.getPortNumber());
        dto.setSSLConnection(hypervisor.getSslConnection());
        dto.setUser(hypervisor.getUser());
        dto.setHostId(hypervisor.getUniqueId());
        dto.setProperties(hypervisor.getPropertiesJson());
        dto.setType(hypervisor.getType());
        dto.setOpProperties(hypervisor.getOpProperties());
        dto.setLogicalDelete(hypervisor.isLogicalDelete());
        dto.setRegionName(hypervisor.getRegionName());
        dto.setAccountName(hypervisor.getAccountName());
        dto.setCertificate(hypervisor.getCertificate());
        return dto;
    }

    /**
     * Names each additional_info entry sysinfo followed by its key with everything but ASCII
     * letters and digits removed, lowercased, and the first letter raised; the original key and
     * value are kept in a Clazz. Example: "Host Name" becomes "hostname" and then
     * "sysinfoHostname". Keys that differ only in case or punctuation collapse to one name, and
     * the entry iterated last wins. A null map gives an empty result.
     */
    private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (resProps != null) {
            for (Iterator<?> iterator = resProps.entrySet().iterator(); iterator.hasNext();) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();

                String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
                String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);

                Clazz clazz = new Clazz();
                clazz.key = key;
                clazz.value = value;

                map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), clazz);
            }
        }

        return map;
    }

    /**
     * Holds the original additional_info key and its value under the derived property name.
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
}
