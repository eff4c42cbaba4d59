/*
 * Answers and enforces role-based access checks on application resources. It turns the caller's
 * target into a hierarchical resource path through Path. The target can be all applications, an
 * application type, an instance, a database, a database group, or a database inside a group. It
 * then hands that path and the permission's string form to the injected AuthorizationLib. The has
 * and by methods return the library's boolean verdict. The assert methods return nothing and leave
 * denial handling to assertPermission. Several methods build identical paths, for example
 * assertApplication with two ids and assertApplicationInstance.
 */
package com.seldevel.ecx.api.application.rbac;

import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize {
    /**
     * Injected by Spring, and setAuthorizationLib can replace it. Every check dereferences it, so
     * it must be set before any call.
     */
    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * Checks against the top application path "root:0/app:0", which covers applications as a
     * whole.
     */
    public boolean byApplications(Permission perm) {
        return hasPermission(Path.getApplicationPath(), perm);
    }

    public boolean byApplicationType(Permission perm, String appType) {
        return hasPermission(Path.getApplicationTypePath(appType), perm);
    }

    /**
     * Checks the instance path; for example, ("sql", "7") checks
     * "root:0/app:0/app.type:sql/appinst:7".
     */
    public boolean byApplicationInstaceId(Permission perm, String appTypeForEndpoint, String appRsrcId) {
        return hasPermission(Path.getApplicationInstancePath(appTypeForEndpoint, appRsrcId), perm);
    }

    public boolean byApplicationDBId(Permission perm, String appTypeForEndpoint, String appRsrcId, String appDB) {
        return hasPermission(Path.getApplicationDBPath(appTypeForEndpoint, appRsrcId, appDB), perm);
    }

    /**
     * Path.getApplicationPath with one argument yields the same app.type path as
     * byApplicationType, so both check the same resource.
     */
    public boolean byApplicationResourceType(Permission perm, String appInstRsrcType) {
        return hasPermission(Path.getApplicationPath(appInstRsrcType), perm);
    }

    /**
     * Central check that the by methods delegate to. The permission is sent as its string, so READ
     * goes out as "application.view".
     */
    public boolean hasPermission(String resourcePath, Permission perm) {
        return authorizationLib.hasPermission(resourcePath, perm.toString());
    }

    public boolean hasPermissionApplicationType(Permission permission, String appType) {
        return authorizationLib.hasPermission(Path.getApplicationTypePath(appType), permission.toString());
    }

    public boolean hasPermissionApplicationDatabaseGroup(Permission permission, String appType,
            String appDbGroupId) {
        return authorizationLib.hasPermission(Path.getApplicationDBGroupPath(appType, appDbGroupId),
                permission.toString());
    }

    /**
     * Unlike the other asserts, this uses the given string itself as the resource path. Callers
     * must therefore pass a full path, not a type name.
     */
    public void assertApplication(Permission perm, String applicationResourceType) {
        authorizationLib.assertPermission(applicationResourceType, perm.toString());
    }

    public void assertApplication(Permission perm) {
        authorizationLib.assertPermission(Path.getApplicationPath(), perm.toString());
    }

    public void assertApplication(Permission perm, String appTypeForEndpoint, String appRsrcId) {
        authorizationLib.assertPermission(Path.getApplicationInstancePath(appTypeForEndpoint, appRsrcId),
                perm.toString());
    }

    public void assertApplicationInstance(Permission perm, String appTypeForEndpoint, String appRsrcId) {
        authorizationLib.assertPermission(Path.getApplicationInstancePath(appTypeForEndpoint, appRsrcId),
                perm.toString());
    }

    public void assertApplicationByAppType(Permission perm, String appType) {
        authorizationLib.assertPermission(Path.getApplicationPath(appType), perm.toString());
    }

    public void assertApplicationByType(Permission perm, String applicationType) {
        authorizationLib.assertPermission(Path.getApplicationPath(applicationType), perm.toString());
    }

    public void assertApplication(Permission perm, String appTypeForEndpoint, String appRsrcId, String appDB) {
        authorizationLib.assertPermission(Path.getApplicationDBPath(appTypeForEndpoint, appRsrcId, appDB),
                perm.toString());
    }

    public void assertApplicationDatabase(Permission perm, String appTypeForEndpoint, String appRsrcId,
            String appDB) {
        authorizationLib.assertPermission(Path.getApplicationDBPath(appTypeForEndpoint, appRsrcId, appDB),
                perm.toString());
    }

    /**
     * Database group paths sit directly under the type with no instance segment:
     * "root:0/app:0/app.type:{type}/appdbgroup:{group}".
     */
    public void assertApplicationDatabaseGroup(Permission permission, String appType, String appDbGroupId) {
        authorizationLib.assertPermission(Path.getApplicationDBGroupPath(appType, appDbGroupId),
                permission.toString());
    }

    public void assertApplicationDatabaseGroupDatabase(Permission permission, String appType, String appDbGroupId,
            String appDbId) {
        authorizationLib.assertPermission(Path.getApplicationDBGroupDBPath(appType, appDbGroupId, appDbId),
                permission.toString());
    }

    public AuthorizationLib getAuthorizationLib() {
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }

}
