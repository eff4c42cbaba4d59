package com.seldevel.ecx.catalog.restore.storage.provider.auth;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupAuthorizer;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * A {@link CatalogBackupAuthorizer} implementation that uses RBAC/XSB to support authorization.
 */
@Component
@Primary // 034's RbacAuthorizer is a CatalogBackupAuthorizer too; the catalog restore takes this one
public class RbacCatalogBackupAuthorizer implements CatalogBackupAuthorizer {

	private final AuthorizationLib authorizationLib;
	
	/**
	 * Autowired constructor.
	 * 
	 * @param authorizationLib - {@code AuthorizationLib} instance to execute RBAC authorization
	 */
	@Autowired
	public RbacCatalogBackupAuthorizer(AuthorizationLib authorizationLib) {
		this.authorizationLib = Objects.requireNonNull(authorizationLib);
	}
	
	/** {@inheritDoc} */
	@Override
	public void assertHasPermissionToReadStorage(Storage storage) {
		// The site ID must parse as a long; a non-numeric value throws NumberFormatException
		// before any permission is asserted.
		String path = StorageRbacPath.getStoragePath(Long.parseLong(storage.getSiteId()), storage.getId());
		// Only READ is asserted, on a path tied to this one storage within its site.
		authorizationLib.assertPermission(path, StoragePermission.READ.toString());
	}
	
}
