/*
 * A persona with a display name, an id and a list of PermissionAssignment entries. The list is
 * stored and returned by reference, without copying.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class PersonaDTO extends DTOBase {
    private String displayName;
    private Long id;
    private List<PermissionAssignment> permissions;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<PermissionAssignment> getPermissions() {
        return permissions;
    }

    /**
     * The caller's list becomes this persona's list, so changes made through either reference are
     * shared.
     */
    public void setPermissions(List<PermissionAssignment> permissions) {
        this.permissions = permissions;
    }
}
