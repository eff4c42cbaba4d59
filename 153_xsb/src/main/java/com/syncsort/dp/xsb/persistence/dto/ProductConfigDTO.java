/*
 * A product configuration record whose cfgProps text holds the settings. It can copy itself field
 * by field into a GlobalConfigDTO through copyTo. The nested ProductConfigType enum lists the
 * configuration kinds; it has a single constant, GLOBAL.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class ProductConfigDTO extends DTOBase {
    private Long id;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private String cfgProps;
    /**
     * The creation time has no getter here. copyTo is the way it reaches another object.
     */
    private Date creationTime;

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

    public String getCfgProps() {
        return cfgProps;
    }

    public void setCfgProps(String cfgProps) {
        this.cfgProps = cfgProps;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /** Copies this record into the global configuration view of it. */
    public void copyTo(GlobalConfigDTO target) {
        target.setId(id);
        // name is not declared in this class, so the value copied is the inherited field.
        target.setName(name);
        target.setType(type);
        target.setComment(comment);
        target.setCreatorId(creatorId);
        target.setFlags(flags);
        target.setCreationTime(creationTime);
        // Every field is copied by calling the target's setter. A null target throws a
        // NullPointerException on the first call, before anything has been copied.
        target.setCfgProps(cfgProps);
    }

    public static enum ProductConfigType {
        GLOBAL;
    }
}
