/*
 * Base for option differences: it stores the key, turns option values into text and writes that
 * text as JSON string literals for each subclass's toJson.
 */
package com.seldevel.ecx.resource.association.option.diff;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Difference of one option, identified by its key chain. Values are kept as text: strings as they
 * are, other values as JSON.
 */
public abstract class AbstractOptionDiff implements OptionDiff {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String key;

    protected AbstractOptionDiff(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Null stays null and strings pass through unchanged; anything else becomes its JSON, so 5
     * gives "5" and a list of 1 and 2 gives "[1,2]". If serializing fails, String.valueOf is used
     * instead.
     */
    protected static String asText(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Produces a quoted and escaped JSON string, so a"b becomes "a\"b"; null text becomes the bare
     * literal null.
     */
    protected static String quote(String text) {
        try {
            return MAPPER.writeValueAsString(text);
        } catch (JsonProcessingException e) {
            return "null";
        }
    }

    @Override
    public String toJson() {
        return "{\"key\":" + quote(key) + "}";
    }
}
