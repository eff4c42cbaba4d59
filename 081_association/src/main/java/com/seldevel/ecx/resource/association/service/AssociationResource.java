/*
 * Mutable bean describing an associated resource; its resource type and provider node id are
 * derived from the metadata path on each call.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;

import java.util.Date;

public class AssociationResource {
    private String metadataPath;
    private boolean isProtected;
    private boolean isFailed;
    private boolean inHlo;
    private String name;
    private Date creationTime;

    public String getResourceType() {
        // Returns null without a path rather than passing null to ResourceAssociationUtil; the
        // same guard applies to getProviderNodeId.
        if (metadataPath == null) {
            return null;
        }
        return ResourceAssociationUtil.getResourceType(metadataPath);
    }

    public String getProviderNodeId() {
        if (metadataPath == null) {
            return null;
        }
        return ResourceAssociationUtil.extractProviderNodeId(metadataPath);
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public boolean isProtected() {
        return isProtected;
    }

    /**
     * Setter names follow bean conventions for the boolean flags, so "protected" maps to the
     * isProtected field.
     */
    public void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public boolean isInHlo() {
        return inHlo;
    }

    public void setInHlo(boolean inHlo) {
        this.inHlo = inHlo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
