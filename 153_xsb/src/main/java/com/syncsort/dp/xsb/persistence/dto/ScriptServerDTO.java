/*
 * Carries one script server's connection, operating-system and authentication settings as a bean
 * that extends DTOBase. Each getter returns its field as stored and each setter replaces it, with
 * no validation, defaults or copying, so objects passed in stay shared with the caller.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;

public class ScriptServerDTO extends DTOBase {
    private String hostAddress;
    /**
     * Primitive, so an unset port reads as 0 rather than null.
     */
    private int portNumber;
    private String comment;
    private String osType;
    /**
     * Boxed, so it stays null until a record id is assigned.
     */
    private Long id;
    /**
     * A boxed Boolean with three states, where null means not chosen; unboxing a null result into
     * a boolean throws NullPointerException.
     */
    private Boolean useKeyAuthentication;
    /**
     * Primitive flag, false unless set.
     */
    private boolean logicalDelete;
    /**
     * Typed as Object, so any value is accepted and readers must cast back to whatever type was
     * stored; the same holds for osUser.
     */
    private Object osKey;
    private Object osUser;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getUseKeyAuthentication() {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
        this.useKeyAuthentication = useKeyAuthentication;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public Object getOsKey() {
        return osKey;
    }

    public void setOsKey(Object osKey) {
        this.osKey = osKey;
    }

    public Object getOsUser() {
        return osUser;
    }

    public void setOsUser(Object osUser) {
        this.osUser = osUser;
    }

    public ApplicationOpProperties getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(ApplicationOpProperties opProperties) {
        this.opProperties = opProperties;
    }
}
