/*
 * An include or exclude rule for a pool path, with optional string metadata, a recursion setting
 * and a custom flag. Callers choose a constructor by what they have: one takes a metadata map of
 * any value type and converts its values to strings, and the other takes a recursion value and
 * leaves metadata null.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

public class PoolEntityDTO extends DTOBase {
    private boolean custom;
    private String path;
    private boolean include;
    /**
     * The metadata stays null unless the map constructor receives a non-null map or setMetadata is
     * called.
     */
    private Map<String, String> metadata;
    private String recursion;

    public PoolEntityDTO() {
    }

    public PoolEntityDTO(String path, boolean include, Map<String, ?> metadata) {
        this.path = path;
        this.include = include;
        // A null map leaves metadata null instead of creating an empty map.
        if (metadata != null) {
            this.metadata = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : metadata.entrySet()) {
                // Each value is converted with String.valueOf, while null values stay null. For
                // example, {"size": 5, "tag": null} becomes {"size": "5", "tag": null}.
                this.metadata.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
    }

    public PoolEntityDTO(String path, boolean include, String recursion) {
        this.path = path;
        this.include = include;
        this.recursion = recursion;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        // Unlike the constructor, this stores the caller's map itself, without copying or
        // converting it.
        this.metadata = metadata;
    }

    public String getRecursion() {
        return recursion;
    }

    public void setRecursion(String recursion) {
        this.recursion = recursion;
    }
}
