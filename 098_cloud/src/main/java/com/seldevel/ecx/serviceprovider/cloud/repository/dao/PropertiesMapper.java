/*
 * Converts a raw property map into the typed Properties object with Jackson's convertValue, using
 * a new ObjectMapper on each call.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository.dao;

import com.seldevel.ecx.serviceprovider.cloud.domain.Properties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class PropertiesMapper {

    public Properties map(Map<String, Object> properties) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(properties, Properties.class);
    }
}
