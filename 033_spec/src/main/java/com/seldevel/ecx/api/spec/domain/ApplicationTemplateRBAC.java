/*
 * Builds hierarchical RBAC paths for application templates and checks or grants permissions on
 * them through AuthorizationLib. Paths nest root, the template collection, a template type and a
 * template id, so create checks use the type-level path while view, edit and delete checks use the
 * instance path. The assert methods throw on denial, and hasPermission turns an
 * XSBAuthorizationException into false.
 */
package com.seldevel.ecx.api.spec.domain;

import com.syncsort.dp.xsb.persistence.dto.ApplicationTemplateDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationTemplateRBAC {

	public static final String PERM_CREATE = "applicationtemplate.create";
	public static final String PERM_VIEW = "applicationtemplate.view";
	public static final String PERM_EDIT = "applicationtemplate.edit";
	public static final String PERM_DELETE = "applicationtemplate.delete";

	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private ApplicationTemplateStore applicationTemplateStore;

	private String getRbacPath(String applicationTemplateType, long applicationTemplateId) {
		// The {1,number,#} pattern prints the id with no grouping separators, so type "sql" and id
		// 12345 give ".../applicationtemplatetype:sql/applicationtemplate:12345" rather than
		// "12,345".
		return MessageFormat.format("root:0/applicationtemplate:0/applicationtemplatetype:{0}/applicationtemplate:{1,number,#}", applicationTemplateType, applicationTemplateId);
	}

	private String getRbacPath(ApplicationTemplate applicationTemplate) {
		return getRbacPath(applicationTemplate.getType(), Integer.valueOf(applicationTemplate.getId()));
	}

	public String getRbacPath(String applicationTemplateId) {
		// The store read runs with its VIEW check on, so resolving the path fails unless the
		// caller can already view the template.
		ApplicationTemplate applicationTemplate = applicationTemplateStore.read(applicationTemplateId);
		return getRbacPath(applicationTemplate);
	}

	private String getRbacPath(ApplicationTemplateDTO applicationTemplateDTO) {
		return getRbacPath(applicationTemplateDTO.getType(), applicationTemplateDTO.getId());
	}

	public String getApplicationTemplateTypeRbacPath(String applicationTemplateType) {
		// Type-level path with no id segment, used for CREATE checks before a template exists.
		return MessageFormat.format("root:0/applicationtemplate:0/applicationtemplatetype:{0}", applicationTemplateType);
	}

	public void assertPermission(ApplicationTemplate applicationTemplate, String permission) {
		authorizationLib.assertPermission(getRbacPath(applicationTemplate), permission);
	}

	public void assertPermission(ApplicationTemplateDTO applicationTemplateDTO, String permission) {
		authorizationLib.assertPermission(getRbacPath(applicationTemplateDTO), permission);
	}

	public void assertPermission(String applicationTemplateType, String permission) {
		authorizationLib.assertPermission(getApplicationTemplateTypeRbacPath(applicationTemplateType), permission);
	}

	public boolean hasPermission(ApplicationTemplateDTO applicationTemplateDTO, String permission) {
		// Only a denial becomes false; any other exception from building the path or from the
		// check still propagates.
		try {
			authorizationLib.assertPermission(getRbacPath(applicationTemplateDTO), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public boolean hasPermission(ApplicationTemplate applicationTemplate, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(applicationTemplate), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public void giveOwnershipPermissions(ApplicationTemplate applicationTemplate) {
		// Grants VIEW, EDIT and DELETE, but not CREATE, on the instance path, so the template must
		// already carry its stored id and type.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(applicationTemplate), new String[] { PERM_VIEW, PERM_EDIT, PERM_DELETE });
	}
}
