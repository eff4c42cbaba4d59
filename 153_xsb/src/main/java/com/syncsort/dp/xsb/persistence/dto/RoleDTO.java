/*
 * Holds a role record: numeric id, names, permission ids as strings, flags and creator data.
 * Setting the role name through setRoleName also sets the name field inherited from DTOBase, which
 * keeps the two aligned.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.List;

public class RoleDTO extends DTOBase {
    private Long id;
    private String roleName;
    private String comment;
    /**
     * setPermissionIds keeps the caller's list object, so later changes to that list show through
     * getPermissionIds.
     */
    private List<String> permissionIds;
    /**
     * Exposed as setIsCanned and getIsCanned rather than isCanned(); it defaults to false.
     */
    private boolean isCanned;
    private String displayNameTranslationKey;
    private String displayName;
    /**
     * Primitive, so a new role is not a super user until this is set.
     */
    private boolean superUser;
    private Long creatorId;
    private Long flags;
    private String type;
    /**
     * Has a setter but no getter in this class.
     */
    private Date creationTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        // Mirrors roleName into the name field inherited from DTOBase; code that assigns name
        // directly skips this step and can leave the two fields different.
        this.name = roleName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getPermissionIds() {
        return permissionIds;
    }

    public void setPermissionIds(List<String> permissionIds) {
        this.permissionIds = permissionIds;
    }

    public void setIsCanned(boolean isCanned) {
        this.isCanned = isCanned;
    }

    public String getDisplayNameTranslationKey() {
        return displayNameTranslationKey;
    }

    public void setDisplayNameTranslationKey(String displayNameTranslationKey) {
        this.displayNameTranslationKey = displayNameTranslationKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public boolean getIsCanned() {
        return isCanned;
    }
}
