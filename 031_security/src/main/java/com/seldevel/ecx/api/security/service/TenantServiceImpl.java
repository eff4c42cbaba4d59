/*
 * Manages tenants through TenantDAO, and checks TenantRbac permissions before reads and changes:
 * "tenant.view", "tenant.edit", "tenant.delete", or the create permission. Creating a tenant
 * writes the tenant row, then creates its admin user through UserHelper, then grants ownership
 * permissions, and undoes the earlier writes if a later step fails. Update and delete start by
 * calling get, so a missing tenant or a missing view permission fails before the edit or delete
 * check runs. getTenantAdmin finds the admin by searching users flagged as tenant admin for that
 * tenant id, and both update and delete rely on it.
 */
package com.seldevel.ecx.api.security.service;

import com.seldevel.ecx.api.security.controller.UserHelper;
import com.seldevel.ecx.api.security.domain.Tenant;
import com.seldevel.ecx.api.security.domain.User;
import com.seldevel.ecx.api.security.domain.XSBDuplicateTenantException;
import com.seldevel.ecx.api.security.domain.XSBTenantDoesNotExistException;
import com.seldevel.ecx.api.security.exception.XSBTenantAdminDoesNotExistException;
import com.seldevel.ecx.api.security.exception.XSBTenantCannotBeDeletedException;
import com.seldevel.ecx.api.security.exception.XSBTenantNameNotValidException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.TenantDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantServiceImpl implements TenantService {

	private static final Logger logger = LoggerFactory.getLogger(TenantServiceImpl.class);

	@Autowired
	private TenantDAO tenantDAO;

	@Autowired
	private UserHelper userHelper;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private TenantRbac rbac;

	@Override
	public List<TenantDTO> list() {
		// Filters instead of asserting, so tenants the caller cannot view are left out, and the
		// result is empty if none are visible.
		List<TenantDTO> tenants = new ArrayList<TenantDTO>();
		for (TenantDTO tenant : tenantDAO.listAll()) {
			if (rbac.hasPermission(tenant, "tenant.view")) {
				tenants.add(tenant);
			}
		}

		return tenants;
	}

	@Override
	public TenantDTO get(long tenantId) {
		TenantDTO tenant = null;

		try {
			tenant =tenantDAO.read(tenantId);
		} catch (XSBRecordDoesNotExistException e) {
			XSBTenantDoesNotExistException exc = new XSBTenantDoesNotExistException();
			exc.setParams(new String[] { String.valueOf(tenantId) });
			throw exc;
		}
		// The permission is checked after the read, so an unknown id reports not-found rather than
		// a permission error.
		rbac.assertPermission(tenant, "tenant.view");

		return tenant;
	}

	@Override
	public TenantDTO create(Tenant tenant) {
		// Checked before any write, so an unauthorized caller leaves nothing to undo.
		rbac.assertCreatePermission();
		long tenantId = -1;
		UserDTO adminUser;
		try {
			// The tenant row is written first because the admin user needs the generated tenantId.
			tenantId = tenantDAO.create(tenant.toDTO());
			adminUser = null;
		} catch (XSBDuplicateRecordException e) {
			throw new XSBDuplicateTenantException();
		}

		try {
			// add the tenant admin user
			User admin = tenant.getAdmin();
			admin.trimWhitespace();
			admin.validateForCreate();

			UserDTO newUser = admin.toUserDTO();
			newUser.setTenantId(tenantId);
			newUser.setTenantAdmin(true);

			adminUser = userHelper.create(newUser);
		} catch (Exception e) {
			// Removes the tenant row if admin validation or user creation fails, then rethrows the
			// original exception.
			tenantDAO.delete(tenantId);
			throw e;
		}

		// Runs only once both tenant and admin exist; on failure both are deleted, user first, and
		// the cause is wrapped.
		try {
			// give owner of all permissions to tenantadmin for this tenant
			rbac.giveOwnershipPermissions(tenantId);
		} catch (Exception e) {
			// rollback - undo on failure
			userDAO.delete(adminUser.getId());
			tenantDAO.delete(tenantId);
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}

		// re-read the created tenant
		return tenantDAO.read(tenantId);
	}

	@Override
	public TenantDTO update(long tenantId, Tenant tenant) {
		// verify tenant id exists
		TenantDTO dbTenant = get(tenantId);

		// get has already required view permission; editing also requires "tenant.edit".
		rbac.assertPermission(dbTenant, "tenant.edit");

		// set the tenant details
		String tenantName = tenant.getName();
		// A null field means leave it unchanged, so callers can send only the name, description or
		// admin they want changed.
		if (tenantName != null) {
			if (!Tenant.isValidName(tenantName)) {
				throw new XSBTenantNameNotValidException();
			}
			dbTenant.setName(tenantName);
		}
		String description = tenant.getDescription();
		if (description != null)
			dbTenant.setComment(description);

		User admin = tenant.getAdmin();
		// The admin user is updated through UserHelper before the tenant row is written.
		if (admin != null) {
			// get the corresponding admin user
			UserDTO adminUser = getTenantAdmin(tenantId);
			// update user
			adminUser = userHelper.update(adminUser.getId(), admin);
		}

		try {
			// Renaming onto an existing tenant name surfaces as XSBDuplicateTenantException.
			tenantDAO.update(dbTenant);
		} catch (XSBDuplicateRecordException e) {
			throw new XSBDuplicateTenantException();
		}

		return tenantDAO.read(tenantId);
	}

	@Override
	public void delete(long tenantId, boolean force) {

		// verify tenant id exists
		TenantDTO tenant = get(tenantId);

		rbac.assertPermission(tenant, "tenant.delete");

		// get tenant's admin user
		UserDTO admin = getTenantAdmin(tenantId);

		// tenant must not be deleted if it owns resources unless forced.
		// check contents only if non-forced
		if (!force && tenantResourcesExist(admin)) {
			throw new XSBTenantCannotBeDeletedException();
		}

		// The admin user is removed before the tenant row.
		userHelper.deleteUser(admin.getId());
		tenantDAO.delete(tenantId);
	}

	// returns true if tenant admin has delete or deregister on any resource
	private boolean tenantResourcesExist(UserDTO tenantAdmin) {
		// Only assignments with a non-empty resource path count; for example, a path "p" with ids
		// "a.view" and "a.delete" returns true on the second id.
		List<PermissionAssignment> permissions = tenantAdmin.getPermissions();
		for (PermissionAssignment pa : permissions) {
			String resourcePath = pa.getResourcePath();
			if (resourcePath != null && !resourcePath.isEmpty()) {
				for (String permissionId : pa.getPermissionIds()) {
					if (permissionId.endsWith(".delete") || permissionId.endsWith(".deregister")) {
						logger.info("Tenant resource exists. Path: " + resourcePath);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public UserDTO getTenantAdmin(long tenantId) {
		// get tenant's admin user
		UserSearchCriteria criteria = new UserSearchCriteria();
		// Searches one tenant id with the admin flag set.
		criteria.setTenantIds(Arrays.asList(new Long[] { tenantId }));
		criteria.setTenantAdmin(true);
		List<UserDTO> users = userDAO.searchUsers(criteria);
		// No admin found throws with the tenant id; if several match, only the first is returned.
		if (users.isEmpty())
		{
			XSBTenantAdminDoesNotExistException exc = new XSBTenantAdminDoesNotExistException();
			exc.setParams(new String[] { String.valueOf(tenantId) });
			throw exc;
		}
		return users.get(0);
	}

}
