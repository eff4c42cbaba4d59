/*
 * Checks and grants permissions on VADP proxy resources by turning each request into a resource
 * path through Path and passing that path and the permission's string form to AuthorizationLib.
 * Calls that name a proxy use that proxy's id path. Calls without a proxy use the parent path for
 * the proxy type. No state is held besides the injected library.
 */
package com.seldevel.ecx.api.vadp.rbac;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.security.Authorizer;
import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize implements Authorizer {

	private final AuthorizationLib authorizationLib;

	@Autowired
	public Authorize(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	@Override
	public List<Vadp> filterRegisteredPermission(Permission permission, List<Vadp> dtoList) {
		List<Vadp> retVal = new ArrayList<>();
		for(Vadp dto : dtoList) {
			if (hasPermission(permission, dto))
				retVal.add(dto);
		}
		return retVal;
	}

	private boolean hasPermission(Permission permission, Vadp vadpDTO) {
		// A Vadp whose id is null throws NullPointerException at longValue().
		return hasPermission(Path.getVadpPath(vadpDTO.getId().longValue()) , permission);
	}

	@Override
	public boolean hasPermission(Permission permission) {
		return hasPermission(Path.getVadpPath(), permission);
	}

	private boolean hasPermission(String path, Permission permission) {
		return authorizationLib.hasPermission(path, permission.toString());
	}

	@Override
	public void assertPermission(Permission permission, Vadp vadp) {
		assertPermission(Path.getVadpPath(vadp.getId().longValue()) , permission);
	}

	@Override
	public void assertPermission(Permission permission) {
		assertPermission(Path.getVadpPath(), permission);
	}

	private void assertPermission(String path, Permission permission) {
		authorizationLib.assertPermission(path, permission.toString());
	}

	@Override
	public void giveOwnershipPermissions(long id) {
		// Grants the current principal read, deregister and update on that single proxy's path.
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getVadpPath(id), ownershipPermissions());
	}

	private String[] ownershipPermissions() {
		return new String[] {Permission.READ.toString(), Permission.DEREGISTER.toString(), Permission.UPDATE.toString()};
	}
}
