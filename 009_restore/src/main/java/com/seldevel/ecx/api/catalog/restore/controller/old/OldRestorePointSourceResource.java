/*
 * Six text fields, each behind a plain getter and setter, on top of the link support of
 * BaseResourceSupport. No value is checked or converted, so whatever a caller maps in is what gets
 * read back.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One restore point source in the older form of the API: the provider id as id, the type as location.
 */
public class OldRestorePointSourceResource extends BaseResourceSupport {

    private String id;
    private String name;
    private String location;
    private String hostAddress;
    /**
     * The site is a single string here, not a nested object with an id and name like
     * RestorePointSourceResource.SiteResource.
     */
    private String site;
    /**
     * Held as free text; nothing in this class relates it to id or hostAddress.
     */
    private String storageId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }
}
