/*
 * Answers and enforces storage RBAC checks by turning a StoragePermission into a permission id and
 * a site or storage into a resource path, then handing both to the injected AuthorizationLib. The
 * permission id is StorageRbacPath.DEFAULT_TYPE followed by the permission's toString, and the
 * path comes from StorageRbacPath. The has methods return a boolean from
 * AuthorizationLib.hasPermission, the assert methods call AuthorizationLib's assert methods, and
 * ownership grants go through givePermissionsToCurrentPrincipal. Storage and StorageDescriptor
 * carry their site id as a string, which is parsed to a long to build the path. As a Spring
 * component it also serves as the CatalogBackupAuthorizer, asserting read access on a storage.
 */
package com.seldevel.ecx.api.storage.rbac;

import com.seldevel.ecx.api.storage.exception.StorageAuthorizationException;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupAuthorizer;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RbacAuthorizer implements CatalogBackupAuthorizer {

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private SiteDAO siteDao;

    /**
     * Site-level check: the path names only the site, not a single storage inside it.
     */
    public boolean hasPermission(StoragePermission permission, long siteId) {
        return hasPermission(StorageRbacPath.getStoragePath(siteId), getDefaultTypePermission(permission));
    }
    
    /**
     * Every check in this class builds its permission id here, so each id gets the DEFAULT_TYPE
     * prefix; a null permission fails with a NullPointerException from toString.
     */
    private static String getDefaultTypePermission(StoragePermission permission) {
        return StorageRbacPath.DEFAULT_TYPE + permission.toString();
    }

    public boolean hasPermission(StoragePermission permission, long siteId, String storageId) {
        return hasPermission(StorageRbacPath.getStoragePath(siteId, storageId),
                getDefaultTypePermission(permission));
    }

    /**
     * Low-level form: path and permission id are passed on as given, with no prefix added, so the
     * caller must supply a complete permission id.
     */
    public boolean hasPermission(String path, String permission) {
        return authorizationLib.hasPermission(path, permission.toString());
    }

    /**
     * The path is used exactly as given; only the permission gets the default-type prefix.
     */
    public void assertStorage(StoragePermission permission, String path) {
        authorizationLib.assertPermission(path, getDefaultTypePermission(permission));        
    }

    public void assertStorage(StoragePermission permission, long siteId) {
        authorizationLib.assertPermission(StorageRbacPath.getStoragePath(siteId), getDefaultTypePermission(permission));
    }
    
    public void assertStorage(StoragePermission permission, long siteId, String storageId) {
        authorizationLib.assertPermission(StorageRbacPath.getStoragePath(siteId, storageId), getDefaultTypePermission(permission));
    }
    
    /**
     * Grants the current principal the permission set from StoragePermission.newStoragePermissions
     * for the default type on this storage's path. Any failure, including a site id that does not
     * parse, is rethrown as StorageAuthorizationException naming the storage.
     */
    public void giveOwnershipPermissions(Storage storage) {
        try {
            authorizationLib.givePermissionsToCurrentPrincipal(getPathFor(storage), 
                    StoragePermission.newStoragePermissions(StorageRbacPath.DEFAULT_TYPE));
        }
        catch(Exception e) {
            throw new StorageAuthorizationException("Failed to give ownership permissions to storage with ID: " + storage.getStorageId(), e);
        }        
    }
    
    public void giveOwnershipPermissions(StorageDescriptor descriptor) {
        try {
            authorizationLib.givePermissionsToCurrentPrincipal(getPathFor(descriptor), 
                    StoragePermission.newStoragePermissions(StorageRbacPath.DEFAULT_TYPE));
        }
        catch(Exception e) {
            throw new StorageAuthorizationException("Failed to give ownership permissions to storage with ID: " + descriptor.getId(), e);
        }        
    }

    public void assertPermission(Storage storage, StoragePermission permission) {
        authorizationLib.assertPermission(getPathFor(storage), getDefaultTypePermission(permission));
    }
    
    /**
     * Long.parseLong throws NumberFormatException when the site id is not a decimal long, so
     * methods taking a Storage fail that way on a bad site id, except giveOwnershipPermissions,
     * which wraps it.
     */
    private String getPathFor(Storage storage) {
        return StorageRbacPath.getStoragePath(Long.parseLong(storage.getSiteId()), storage.getId()); 
    }
    
    public void assertPermission(StorageDescriptor descriptor, StoragePermission permission) {
        authorizationLib.assertPermission(getPathFor(descriptor), getDefaultTypePermission(permission));
    }

    private String getPathFor(StorageDescriptor descriptor) {
        return StorageRbacPath.getStoragePath(Long.parseLong(descriptor.getSiteId()), descriptor.getId());
    }

    /**
     * Delegates to the site-and-storage overload, which builds the same path that assertPermission
     * uses for this storage.
     */
    public boolean hasPermission(Storage storage, StoragePermission permission) {
        return hasPermission(permission, Long.parseLong(storage.getSiteId()), storage.getId());
    }
    
    public boolean hasPermission(StorageDescriptor storage, StoragePermission permission) {
        return hasPermission(permission, Long.parseLong(storage.getSiteId()), storage.getId());
    }

    public void assertAnyPermissionOf(Storage storage, StoragePermission... permissions) {
        assertAnyPermissionOf(getPathFor(storage), permissions);
    }
    
    public void assertAnyPermissionOf(String path, StoragePermission... permissions) {
        authorizationLib.assertAnyPermissionOf(path, mapPermissionsListToDefaultPermissionIds(permissions));
    }
    
    /**
     * Maps in order, one id per permission: with two permissions the result holds two prefixed
     * ids, index for index.
     */
    private static String[] mapPermissionsListToDefaultPermissionIds(StoragePermission... permissions) {
        String[] permissionIds = new String[permissions.length];
        for(int i=0; i<permissions.length; i++) {
            permissionIds[i] = getDefaultTypePermission(permissions[i]);
        }
        return permissionIds;
    }

    /**
     * Scans every site from SiteDAO and returns true at the first site where REGISTER is granted
     * at site level. With no sites, or none granting it, the result is false, and the number of
     * checks grows with the number of sites.
     */
    public boolean hasPermissionToRegister() {
        // TODO Would be nice to find a better way to do this.
        for(SiteDTO site : siteDao.listAll()) {
            // Check if we can register at "site level"
            if(hasPermission(StoragePermission.REGISTER, site.getSiteId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implements the catalog-backup check as a READ assertion on the storage's own path.
     */
    @Override
    public void assertHasPermissionToReadStorage(Storage storage) {
        assertPermission(storage, StoragePermission.READ);
    }

    /**
     * The getters and setters let the injected dependencies be read or replaced outside field
     * injection.
     */
    public AuthorizationLib getAuthorizationLib() {
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }

    public SiteDAO getSiteDao() {
        return siteDao;
    }

    public void setSiteDao(SiteDAO siteDao) {
        this.siteDao = siteDao;
    }
}
