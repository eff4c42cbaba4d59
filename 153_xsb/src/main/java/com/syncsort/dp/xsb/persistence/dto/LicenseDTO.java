/*
 * Holds one license record: name, id, creator id, flags, type, a properties String, a comment and
 * a creation time. Accessors pass values through unchanged; creation time has a setter and no
 * getter here, so it can be filled in but not read through this class.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class LicenseDTO extends DTOBase {
    private String licenseName;
    private Long id;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    /**
     * One String holds all properties; this class does not parse or validate it.
     */
    private String properties;
    /**
     * Date is mutable and stored by reference.
     */
    private Date creationTime;

    public String getLicenseName() {
        return licenseName;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
