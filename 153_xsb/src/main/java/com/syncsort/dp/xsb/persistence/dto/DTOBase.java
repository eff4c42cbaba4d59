/*
 * Carries the fields every persistence record shares: name, location, primary key, type, creation
 * time and a logical-delete flag. It implements Serializable, so its subclasses can go through
 * Java serialization.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.io.Serializable;
import java.util.Date;

public class DTOBase implements Serializable {
    protected String name;
    protected String location;
    protected String primaryKey;
    protected boolean logicalDelete;
    /**
     * This class has no setter for type. Several subclasses declare their own type field, which
     * hides this one, along with their own accessors.
     */
    protected String type;
    protected Date creationTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getType() {
        return type;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }
}
