/*
 * Holds two string identifiers, id and pk, with plain accessors; both start null and neither is
 * checked against the other.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RestPluginDTOBase {
    protected String id;
    protected String pk;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
