package com.syncsort.dp.xsb.persistence.dto;

import java.util.Map;

public class ApplicationTemplateDTO extends DTOBase {
    private String type;
    private String description;
    private long id;
    private Map<String,Object> spec;
    private String subType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String,Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String,Object> spec) {
        this.spec = spec;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
