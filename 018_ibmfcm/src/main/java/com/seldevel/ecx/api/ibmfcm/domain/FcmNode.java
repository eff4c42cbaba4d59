/*
 * Wraps a stored node record and exposes its id, site, name and address by delegation, so nodeDTO
 * must be set before any getter is called. getProperties turns the record's JSON properties into a
 * map keyed by normalised names.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FcmNode {

    private IbmFcmNodeDTO nodeDTO;

    public IbmFcmNodeDTO getNodeDTO() {
        return nodeDTO;
    }

    public void setNodeDTO(IbmFcmNodeDTO nodeDTO) {
        this.nodeDTO = nodeDTO;
    }

    public Long getId() {
        return nodeDTO.getId();
    }

    public Long getSiteId() {
        return nodeDTO.getSiteId();
    }

    public String getName() {
        return nodeDTO.getName();
    }

    public String getAddress() {
        return nodeDTO.getHostAddress();
    }

    /**
     * Parses the JSON properties and reads their "additional_info" map; properties that are null
     * or empty, or that lack that entry, give an empty map.
     */
    public Map<String, Object> getProperties() {
        String properties = nodeDTO.getProperties();
        Map<String, Object> map = new HashMap<String, Object>();
        if (properties == null || properties.isEmpty()) {
            return map;
        }

        final ResourceProperties deserializeFromJSONString = ResourceProperties.deserializeFromJSONString(properties);
        @SuppressWarnings("unchecked")
        Map<String, String> resProps = (Map<String, String>) deserializeFromJSONString
                .getProperty("additional_info");
        if (null != resProps) {
            for (Map.Entry<String, String> entry : resProps.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Keys are normalised by removing every character that is not an ASCII letter or
                // digit, lower-casing the rest, then upper-casing only the first character. For
                // example, "Last Backup-Time" becomes "lastbackuptime" and then "Lastbackuptime".
                // Keys that normalise to the same name keep only the entry put last.
                String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
                String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);

                // The value is kept together with its original key, so the unnormalised name is
                // still available.
                Clazz clazz = new Clazz();
                clazz.key = key;
                clazz.value = value;

                map.put(keyCleanedFirstCharUpper + keyCleaned.substring(1), clazz);
            }
        }

        return map;
    }

    /**
     * Holder for one additional_info entry: its original key and its value.
     */
    public static class Clazz {
        private String key;
        private Object value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
