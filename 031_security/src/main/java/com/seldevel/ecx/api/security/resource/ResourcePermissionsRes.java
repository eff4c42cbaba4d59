/*
 * Describes who holds which roles on one RBAC path. toResource turns a map from account id to role
 * ids into a list with one PermissionMapping per entry. Both setters ignore null, so the list
 * keeps its last non-null value.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourcePermissionsRes extends BaseResourceSupport {
    private String rbacPath;
    
    /**
     * One account's role assignment; roleIds stays null until a non-null set is given.
     */
    public static class PermissionMapping {
        String accountId;
        Set<String> roleIds;
        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
        public String getAccountId() {
            return accountId;
        }
        public void setRoleIds(Set<String> roleIds) {
            if(roleIds != null) { // null keeps the current value
                this.roleIds = roleIds;
            }
        }
        public Set<String> getRoleIds() {
            return roleIds;
        }
    }
    /**
     * The default is an immutable empty list, so callers must replace it through setPermissions
     * rather than add to it.
     */
    private List<PermissionMapping> permissions = Collections.emptyList();

    public ResourcePermissionsRes() {
    }
    
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setPermissions(List<PermissionMapping> permissions) {
        if(permissions != null) { // null keeps the current value
            this.permissions = permissions;
        }
    }

    public List<PermissionMapping> getPermissions() {
        return permissions;
    }

    /**
     * The list follows the map's iteration order. For example, {"5" -> {"1","2"}} yields one
     * mapping with accountId "5" and roleIds {"1","2"}. A null set value leaves that mapping's
     * roleIds null, because the setter skips null.
     */
    public static ResourcePermissionsRes toResource(String rbacPath, Map<String, Set<String>> permissionsMap) {
        ResourcePermissionsRes res = new ResourcePermissionsRes();
        res.setRbacPath(rbacPath);
        List<ResourcePermissionsRes.PermissionMapping> permissions = new ArrayList<ResourcePermissionsRes.PermissionMapping>();
        for(Map.Entry<String, Set<String>> entry : permissionsMap.entrySet()) {
            ResourcePermissionsRes.PermissionMapping mapping = new ResourcePermissionsRes.PermissionMapping();
            mapping.setAccountId(entry.getKey());
            mapping.setRoleIds(entry.getValue());
            permissions.add(mapping);
        }
        res.setPermissions(permissions);
        return res;
    }
}
