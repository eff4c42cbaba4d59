package com.syncsort.dp.xsb.persistence.dto;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;

public class ScriptServerDTO extends DTOBase {
    private String hostAddress;
    private int portNumber;
    private String comment;
    private String osType;
    private String id;
    private String useKeyAuthentication;
    private boolean logicalDelete;
    private String osKey;
    private String osUser;
    private ApplicationOpProperties opProperties;

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUseKeyAuthentication() {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(String useKeyAuthentication) {
        this.useKeyAuthentication = useKeyAuthentication;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public String getOsKey() {
        return osKey;
    }

    public void setOsKey(String osKey) {
        this.osKey = osKey;
    }

    public String getOsUser() {
        return osUser;
    }

    public void setOsUser(String osUser) {
        this.osUser = osUser;
    }

    public ApplicationOpProperties getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(ApplicationOpProperties opProperties) {
        this.opProperties = opProperties;
    }
}
