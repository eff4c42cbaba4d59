/*
 * Holds one identity user record: login name and password, type, realm, operating-system type, a
 * key id, free-form properties, a comment and a Long id. Every field has a plain getter and setter
 * with no validation, so each field is null until set.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class IdentityUserDTO extends DTOBase {
    private String username;
    /**
     * Properties stay a single String; this class does not parse them.
     */
    private String properties;
    private String password;
    private String type;
    private Long id;
    private String realm;
    private String comment;
    private String ostype;
    /**
     * Stored as a String, not as a number like id.
     */
    private String keyid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }
}
