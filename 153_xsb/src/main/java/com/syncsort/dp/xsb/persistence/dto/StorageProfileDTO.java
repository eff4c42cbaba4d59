/*
 * Holds one storage profile, with a type and subtype, description, id and free-form specification
 * map, as plain accessors on a DTOBase subclass.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Map;

public class StorageProfileDTO extends DTOBase {
    /**
     * Keys and values are free-form; the map is null until set and is shared with the caller
     * rather than copied.
     */
    private Map<String, Object> spec;
    private String type;
    private Long id;
    private String description;
    /**
     * Stored beside type with no check that the two agree.
     */
    private String subType;

    public Map<String, Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
