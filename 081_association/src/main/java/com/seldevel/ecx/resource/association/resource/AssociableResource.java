/*
 * Resource that can be associated, holding a metadata path and href and delegating its name and
 * session id to an attached provider DTO. The id, when not set, is taken from the metadata path
 * and then cached.
 */
package com.seldevel.ecx.resource.association.resource;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import javax.validation.constraints.NotNull;

public class AssociableResource implements Associable {
    private String id;

    @NotNull
    private String metadataPath;

    @NotNull
    private String href;

    private DTOProviderBase dto;

    public String getId() {
        // Takes the text after the last "/" and returns the part after its first ":", for example
        // "a/b/vm:123" gives "vm:123" and then "123"; metadataPath must be set and that last
        // segment must contain a colon, or the split has no second element.
        if (id == null) {
            id = metadataPath.substring(metadataPath.lastIndexOf("/") + 1)
                    .split(":")[1];
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public DTOProviderBase getDto() {
        return dto;
    }

    public void setDto(DTOProviderBase dto) {
        this.dto = dto;
    }

    @Override
    public String getName() {
        // Name and session id both require setDto to have been called first.
        return dto.getName();
    }

    @Override
    public Long getSessionId() {
        return dto.getSessionId();
    }

    @Override
    public String getDisplayName() {
        // For example, name "db1" and path "a/b/x:1" give "db1 (a/b/x:1)".
        return getName() + " (" + getMetadataPath() + ")";
    }

    @JsonIgnore
    @Override
    public boolean hasMetadataPath() {
        // Whitespace-only paths count as absent; @JsonIgnore keeps this derived flag out of
        // serialized output.
        return metadataPath != null && !metadataPath.trim().isEmpty();
    }

    @Override
    public String getResourceType() {
        return ResourceAssociationUtil.getResourceType(getMetadataPath());
    }
}
