/*
 * Records a key with a name and primary key as a DTOBase subclass; only key can be read back,
 * since name and primaryKey have setters only.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class UniqueKeyDTO extends DTOBase {
    private String key;
    private String name;
    private String primaryKey;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
