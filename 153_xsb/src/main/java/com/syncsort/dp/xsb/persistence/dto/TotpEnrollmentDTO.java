/*
 * Holds one TOTP enrollment: an id, a secret that can be expired, and the ids it is associated
 * with, which grow through addAssociation.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.List;

public class TotpEnrollmentDTO extends DTOBase {
    private String id;
    private String secret;
    private List<String> associations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public List<String> getAssociations() {
        return associations;
    }

    public void setAssociations(List<String> associations) {
        this.associations = associations;
    }

    /**
     * A null and an empty secret both count as absent, so this is false after expireSecret.
     */
    public boolean hasSecret() {
        return secret != null && !secret.isEmpty();
    }

    /**
     * Creates the list on first use, and appends the id even if it is already present.
     */
    public void addAssociation(String associationId) {
        if (associations == null) {
            associations = new ArrayList<String>();
        }
        associations.add(associationId);
    }

    public void expireSecret() {
        this.secret = null;
    }

    public String getSecret() {
        return secret;
    }
}
