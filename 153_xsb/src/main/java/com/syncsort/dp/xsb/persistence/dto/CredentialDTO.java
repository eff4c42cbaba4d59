/*
 * Holds one stored credential: a user name with its password in plain and encrypted form, the kind
 * and id of the resource it belongs to, its expiry and its creator, on top of the shared DTOBase
 * fields. Each accessor reads or writes one field directly, with no checks or conversion.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class CredentialDTO extends DTOBase {
    private String userEncryptedPassword;
    private String resourceType;
    private Long resourceId;
    /**
     * This field hides DTOBase.type, and getType and setType below use it, so the base field is
     * never touched on a credential.
     */
    private String type;
    /**
     * Nothing here derives userPassword from userEncryptedPassword or the reverse, so callers must
     * set each one themselves.
     */
    private String userPassword;
    private String userName;
    private String passwordExpiration;
    private String credentialName;
    private Long creatorId;

    public String getUserEncryptedPassword() {
        return userEncryptedPassword;
    }

    public void setUserEncryptedPassword(String userEncryptedPassword) {
        this.userEncryptedPassword = userEncryptedPassword;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswordExpiration() {
        return passwordExpiration;
    }

    public void setPasswordExpiration(String passwordExpiration) {
        this.passwordExpiration = passwordExpiration;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
}
