/*
 * Holds a tenant's numeric id and comment, and names the default tenant id that UserDTO gives each
 * new user.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class TenantDTO extends DTOBase {
    public static final Long DEFAULT_TENANT_ID = 1000L;
    /**
     * Primitive, so an unset id is 0, not DEFAULT_TENANT_ID.
     */
    private long id;
    private String comment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
