/*
 * Collects the description of a stored schema: its name, catalog and object names, version, JSON
 * schema text, session id and primary key. This class declares only setters, and each one stores
 * its argument as given.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class Schema extends DTOBase {
    /**
     * This private field hides the name field inherited through DTOBase, so setName below writes
     * this class's own copy, not the inherited one.
     */
    private String name;
    private String comment;
    private String catalogName;
    private String objectName;
    private String version;
    private String jsonSchema;
    /**
     * Primitive long, so it stays 0 until setSessionId is called.
     */
    private long sessionId;
    private String primaryKey;

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setJsonSchema(String jsonSchema) {
        this.jsonSchema = jsonSchema;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
