package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of JSON utility helpers.
 */
public class Json {

    private static final Logger logger = LoggerFactory.getLogger(Json.class);

    private Json() {}

    /**
     * Converts the given string into a map of values, or null if the given string is null. The string is assumed to be
     * a string-represented JSON object, and the keys in the resulting map will correspond to the top-level fields in the
     * JSON string.
     *
     * @param json The string to convert.
     * @return A map of JSON-deserialized values corresponding to the top-level-fields in the given string, null if
     *          the given string is null, or an empty map if the given string could not be parsed.
     */
    public static Map<String, Object> toMap(String json) {
        // Null input gives null, while unparseable input gives an empty map, so callers can tell
        // absent from malformed.
        if(json == null) {
            return null;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            // The raw Map.class gives an unchecked result, and nested values come back as
            // Jackson's default types. Input that is valid JSON but not an object also throws
            // IOException and yields an empty map.
            return mapper.readValue(json, Map.class);
        } catch (IOException e) {
            // The whole input string is written to the error log.
            logger.error("Failed to convert JSON properties string to JSON map (JSON string: " + json + ")", e);
            return new HashMap<>();
        }
    }

}
