/*
 * Grants a set of permission ids and role ids on a resource path or on a resource pool, chosen by
 * the pool flag. Both id sets start empty. The setters copy the incoming collections into new
 * HashSets, while the getters return the live sets. A static helper normalises resource paths
 * before they are compared.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionAssignment {
    private boolean pool;
    private String resourcePath;
    /**
     * This set starts empty, but setPermissionIds(null) makes it null, so getPermissionIds can
     * return null.
     */
    private Set<String> permissionIds = new HashSet<String>();
    private Set<String> roleIds = new HashSet<String>();
    private String resourcePoolId;

    public boolean isPool() {
        return pool;
    }

    public void setPool(boolean pool) {
        this.pool = pool;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Returns the live set. Adding to it changes this assignment directly.
     */
    public Set<String> getPermissionIds() {
        return permissionIds;
    }

    public Set<String> getRoleIds() {
        return roleIds;
    }

    public String getResourcePoolId() {
        return resourcePoolId;
    }

    public void setResourcePoolId(String resourcePoolId) {
        this.resourcePoolId = resourcePoolId;
    }

    /** A resource path without surrounding blanks and without a trailing slash. */
    public static String getCanonicalResourcePath(String path) {
        if (path == null) {
            return null;
        }
        String canonical = path.trim();
        // The blanks are trimmed first, and then every trailing slash is removed. For example, "
        // /a/b// " becomes "/a/b", and "/" becomes the empty string.
        while (canonical.endsWith("/")) {
            canonical = canonical.substring(0, canonical.length() - 1);
        }
        return canonical;
    }

    public void removeRoleIds() {
        // A new set replaces the old one instead of clearing it, so a set obtained earlier from
        // getRoleIds keeps its old contents.
        this.roleIds = new HashSet<String>();
    }

    public void addRoleIds(Collection<String> ids) {
        // The set is rebuilt here because setRoleIds(null) can leave it null. A null ids argument
        // adds nothing, and duplicate ids collapse in the set.
        if (this.roleIds == null) {
            this.roleIds = new HashSet<String>();
        }
        if (ids != null) {
            this.roleIds.addAll(ids);
        }
    }

    public void setRoleIds(Collection<String> roleIds) {
        // The incoming collection is copied, so later changes to the caller's collection do not
        // reach this object. Passing null stores null, not an empty set.
        this.roleIds = roleIds == null ? null : new HashSet<String>(roleIds);
    }

    public void setPermissionIds(Collection<String> permissionIds) {
        this.permissionIds = permissionIds == null ? null : new HashSet<String>(permissionIds);
    }
}
