/*
 * Holds one security scan server record as plain get/set pairs on a DTOBase subclass; every
 * accessor reads or replaces one field with no validation or copying.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Map;

public class SecurityScanServerDTO extends DTOBase {
    /** The record's id, which the version update writes back under. */
    private String id;
    private String securityScanServerType;
    /**
     * Kept as a free-form String; nothing here parses or compares versions.
     */
    private String version;
    private String hostAddress;
    /**
     * Fully qualified because it is the api.applicationserver.domain ObjWithHref, a different type
     * from the commons.type ObjWithHref that StorageCommonDTO uses.
     */
    private com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user;
    /**
     * Null until set, then held by reference, so later changes to the caller's map show through
     * getServerdata.
     */
    private Map<String, Object> serverdata;
    private String vsphereId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecurityScanServerType() {
        return securityScanServerType;
    }

    public void setSecurityScanServerType(String securityScanServerType) {
        this.securityScanServerType = securityScanServerType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public com.seldevel.ecx.api.applicationserver.domain.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user) {
        this.user = user;
    }

    public Map<String, Object> getServerdata() {
        return serverdata;
    }

    public void setServerdata(Map<String, Object> serverdata) {
        this.serverdata = serverdata;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }
}
