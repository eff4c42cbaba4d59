package com.seldevel.ecx.api.cloud.rbac;

import com.seldevel.ecx.api.cloud.domain.CloudProviderInfo;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that combines AuthorizationLib with RBAC paths from Path and permission strings from
 * Permission.
 */
@Component
public class Authorize {
    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * Check whether the current Principal has a specified permission on all Cloud Providers
     * of a particular type.
     */
    public boolean hasPermission(Permission perm, String type) {
        return hasPermission(Path.getCloudProviderPath(type), perm);
    }

    /**
     * Check whether the current Principal has a specified permission on a specific Cloud Provider.
     */
    public boolean hasPermission(Permission perm, String type, String cloudId) {
        return hasPermission(Path.getCloudProviderPath(type, cloudId), perm);
    }

    /**
     * Check whether the current Principal has a specified permission on a RBAC Path.
     */
    public boolean hasPermission(String rbacPath, Permission perm) {
        // Putting the path first is what separates this overload from the type-based one; swapping
        // the arguments calls a different method.
        return authorizationLib.hasPermission(rbacPath, perm.toString());
    }

    /**
     * Assert that the current Principal has a specified permission on all
     * Cloud Providers of a particular type.
     */
    public void assertCloudProvider(Permission perm, String type) {
        // Uses the same path as hasPermission(perm, type) but returns nothing; the outcome is left
        // to AuthorizationLib.assertPermission.
        authorizationLib.assertPermission(Path.getCloudProviderPath(type), perm.toString());
    }

    /**
     * Assert that the current Principal has a specified permission on a specific Cloud Provider.
     */
    public void assertCloudProvider(Permission perm, String type, String cloudId) {
        authorizationLib.assertPermission(Path.getCloudProviderPath(type, cloudId), perm.toString());
    }

    /**
     * Gives the current Principal a default set of permissions on a Cloud Provider.
     */
    public void giveOwnershipPermissions(CloudProviderInfo cloudProviderInfo) {
        // The provider id must already be set because it is part of the path. The owner gets READ,
        // DEREGISTER and UPDATE, but not REGISTER.
        authorizationLib.givePermissionsToCurrentPrincipal(
            Path.getCloudProviderPath(cloudProviderInfo.getType(), cloudProviderInfo.getId()),
            Permission.newCloudProviderPermissions());
    }

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	/**
	 * Replaces the field-injected library.
	 */
	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}
    
    
}
