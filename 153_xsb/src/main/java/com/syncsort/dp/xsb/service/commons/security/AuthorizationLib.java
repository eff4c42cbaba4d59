package com.syncsort.dp.xsb.service.commons.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.RoleDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

/**
 * Role-based access checks for the user of the current session. RBAC paths name resources as
 * "type:id" segments ("root:0/site:0/site:1000"); a permission on a path covers the paths below
 * it. The native admin may do everything. Another user holds a permission on a path when one of
 * its permission assignments covers the path - a resource path with permission ids or roles, or
 * a resource pool (its included, not excluded resources) with roles - and grants it.
 */
@Component
public class AuthorizationLib {

	private static final String ROOT_PATH = "root:0";

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private SessionManager sessionManager;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private RoleDAO roleDAO;

	@Autowired
	private ResourcePoolDAO resourcePoolDAO;

	public boolean hasPermission(String path, String permission) {
		SessionData session = securityHelper.getSessionData();
		if (session == null) {
			return false;
		}
		if (session.isNativeAdminUser()) {
			return true;
		}
		UserDTO user = readUser(session.getUserId());
		if (user == null || user.getPermissions() == null) {
			return false;
		}
		String canonicalPath = canonical(path);
		for (PermissionAssignment assignment : user.getPermissions()) {
			if (covers(assignment, canonicalPath) && grants(assignment, permission)) {
				return true;
			}
		}
		return false;
	}

	public void assertPermission(String path, String permission) {
		if (!hasPermission(path, permission)) {
			throw new XSBAuthorizationException();
		}
	}

	public void assertAnyPermissionOf(String path, String... permissions) {
		for (String permission : permissions) {
			if (hasPermission(path, permission)) {
				return;
			}
		}
		throw new XSBAuthorizationException();
	}

	/**
	 * Gives the user of the current session the permissions on the path (typically on a resource
	 * it just created). The native admin needs none.
	 */
	public void givePermissionsToCurrentPrincipal(String path, String[] permissions) {
		SessionData session = securityHelper.getSessionData();
		if (session == null || session.isNativeAdminUser()) {
			return;
		}
		givePermissionsToPrincipal(session.getUserId(), path, permissions);
	}

	public void givePermissionsToPrincipal(long userId, String path, String[] permissions) {
		UserDTO user = readUser(userId);
		if (user == null) {
			return;
		}
		PermissionAssignment assignment = new PermissionAssignment();
		assignment.setResourcePath(canonical(path));
		assignment.setPermissionIds(new ArrayList<>(Arrays.asList(permissions)));
		user.addPermission(assignment);
		userDAO.update(user);
	}

	/**
	 * Permissions are read anew on every check, so sessions hold none to refresh.
	 */
	public void updateLoginSessionPermissionsForAccount(long userId) {
		// nothing is cached per session
	}

	public void updateLoginSessionPermissionsForAccounts(Collection<Long> userIds) {
		for (Long userId : userIds) {
			updateLoginSessionPermissionsForAccount(userId);
		}
	}

	/**
	 * Ends every session of the user.
	 */
	public void removeLoginSessionsForAccount(long userId) {
		for (String sessionId : sessionManager.getSessionIdsByUserId(userId)) {
			sessionManager.removeSession(sessionId);
		}
	}

	/**
	 * @return the RBAC paths (below parentPath, when given) on which the current user holds the
	 *         permission
	 */
	public List<String> getRbacSelectionsForCurrentUser(String permission, String parentPath) {
		Set<String> selections = new LinkedHashSet<>();
		String parent = parentPath == null || parentPath.isEmpty() ? null : canonical(parentPath);
		SessionData session = securityHelper.getSessionData();
		if (session == null) {
			return new ArrayList<>();
		}
		if (session.isNativeAdminUser()) {
			selections.add(parent != null ? parent : ROOT_PATH);
			return new ArrayList<>(selections);
		}
		UserDTO user = readUser(session.getUserId());
		if (user == null || user.getPermissions() == null) {
			return new ArrayList<>();
		}
		for (PermissionAssignment assignment : user.getPermissions()) {
			if (!grants(assignment, permission)) {
				continue;
			}
			for (String path : includedPaths(assignment)) {
				if (parent == null || isBelow(path, parent)) {
					selections.add(path);
				} else if (isBelow(parent, path)) {
					selections.add(parent);
				}
			}
		}
		return new ArrayList<>(selections);
	}

	private boolean covers(PermissionAssignment assignment, String path) {
		if (assignment.getResourcePath() != null) {
			return isBelow(path, canonical(assignment.getResourcePath()));
		}
		ResourcePoolDTO pool = readPool(assignment.getResourcePoolId());
		if (pool == null || pool.getResources() == null) {
			return false;
		}
		boolean included = false;
		for (PoolEntityDTO entity : pool.getResources()) {
			if (entity.getPath() != null && isBelow(path, canonical(entity.getPath()))) {
				if (!entity.isInclude()) {
					return false;
				}
				included = true;
			}
		}
		return included;
	}

	private List<String> includedPaths(PermissionAssignment assignment) {
		List<String> paths = new ArrayList<>();
		if (assignment.getResourcePath() != null) {
			paths.add(canonical(assignment.getResourcePath()));
			return paths;
		}
		ResourcePoolDTO pool = readPool(assignment.getResourcePoolId());
		if (pool != null && pool.getResources() != null) {
			for (PoolEntityDTO entity : pool.getResources()) {
				if (entity.isInclude() && entity.getPath() != null) {
					paths.add(canonical(entity.getPath()));
				}
			}
		}
		return paths;
	}

	private boolean grants(PermissionAssignment assignment, String permission) {
		if (assignment.getPermissionIds() != null && assignment.getPermissionIds().contains(permission)) {
			return true;
		}
		if (assignment.getRoleIds() == null) {
			return false;
		}
		for (String roleId : assignment.getRoleIds()) {
			RoleDTO role = readRole(roleId);
			if (role == null) {
				continue;
			}
			if (role.isSuperUser()) {
				return true;
			}
			if (role.getPermissionIds() != null) {
				for (Object permissionId : role.getPermissionIds()) {
					if (permission.equals(String.valueOf(permissionId))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Whether path is the ancestor path itself or lies below it; everything lies below the root.
	 */
	private static boolean isBelow(String path, String ancestor) {
		return ancestor.equals(ROOT_PATH) || path.equals(ancestor) || path.startsWith(ancestor + "/");
	}

	private static String canonical(String path) {
		String canonical = PermissionAssignment.getCanonicalResourcePath(path);
		return canonical != null ? canonical : path;
	}

	private UserDTO readUser(long userId) {
		try {
			return userDAO.read(userId);
		} catch (XSBRecordDoesNotExistException e) {
			return null;
		}
	}

	private RoleDTO readRole(String roleId) {
		try {
			return roleDAO.read(Long.valueOf(roleId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			return null;
		}
	}

	private ResourcePoolDTO readPool(String poolId) {
		if (poolId == null) {
			return null;
		}
		try {
			return resourcePoolDAO.read(Long.valueOf(poolId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			return null;
		}
	}
}
