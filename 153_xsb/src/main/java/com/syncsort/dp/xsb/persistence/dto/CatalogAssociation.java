package com.syncsort.dp.xsb.persistence.dto;

/** An object related to a catalog object under a namespace (its children, its recovery points). */
public class CatalogAssociation {

    private String namespace;
    private DTOBase object;

    public CatalogAssociation() {
    }

    public CatalogAssociation(String namespace, DTOBase object) {
        this.namespace = namespace;
        this.object = object;
    }

    public String getNamespace() {
        return namespace;
    }

    public DTOBase getObject() {
        return object;
    }
}
