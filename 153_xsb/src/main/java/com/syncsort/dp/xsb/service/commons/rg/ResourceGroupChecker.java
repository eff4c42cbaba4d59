package com.syncsort.dp.xsb.service.commons.rg;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

/**
 * Tells which kinds of resources the resource groups (pools) of the current user select: the
 * type of the last segment of each included pool path ("root:0/hypervisor:1/vm:5" gives "vm").
 */
@Component
public class ResourceGroupChecker {

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private ResourcePoolDAO resourcePoolDAO;

	/**
	 * @return the types, or empty when the user is not limited by resource groups (no session,
	 *         the native admin, or no pool assignments)
	 */
	public Optional<Set<String>> getRgTypesInfo() {
		SessionData session = securityHelper.getSessionData();
		if (session == null || session.isNativeAdminUser()) {
			return Optional.empty();
		}
		UserDTO user;
		try {
			user = userDAO.read(session.getUserId());
		} catch (XSBRecordDoesNotExistException e) {
			return Optional.empty();
		}
		if (user == null || user.getPermissions() == null) {
			return Optional.empty();
		}
		Set<String> types = new LinkedHashSet<>();
		for (PermissionAssignment assignment : user.getPermissions()) {
			if (assignment.getResourcePoolId() == null) {
				continue;
			}
			ResourcePoolDTO pool;
			try {
				pool = resourcePoolDAO.read(Long.valueOf(assignment.getResourcePoolId()));
			} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
				continue;
			}
			if (pool == null || pool.getResources() == null) {
				continue;
			}
			for (PoolEntityDTO entity : pool.getResources()) {
				String path = entity.getPath();
				if (entity.isInclude() && path != null && !path.isEmpty()) {
					String last = path.substring(path.lastIndexOf('/') + 1);
					int colon = last.indexOf(':');
					types.add(colon < 0 ? last : last.substring(0, colon));
				}
			}
		}
		return types.isEmpty() ? Optional.empty() : Optional.of(types);
	}
}
