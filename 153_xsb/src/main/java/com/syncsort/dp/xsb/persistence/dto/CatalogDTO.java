package com.syncsort.dp.xsb.persistence.dto;

public class CatalogDTO extends DTOBase {
    private String name;
    private CatalogDTO.CatalogType catalogType;

    public void setName(String name) {
        this.name = name;
    }

    public void setCatalogType(CatalogDTO.CatalogType catalogType) {
        this.catalogType = catalogType;
    }

    public static enum CatalogType {
        VERSIONS, GENERIC;
    }
}
