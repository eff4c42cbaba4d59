/*
 * Converts an identity user into its API resource. It copies the descriptive fields, sets the RBAC
 * path credential/<id>, and builds links through IdentityUserResourceLinks. Edit and delete links
 * are removed when the caller lacks UPDATE or DELETE on that same path.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.rbac.Authorize;
import com.seldevel.ecx.api.identitymanagement.rbac.Path;
import com.seldevel.ecx.api.identitymanagement.rbac.Permission;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.util.HttpServletRequestUtil;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.translation.Translator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityUserResourceAssembler {

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private Authorize authorize;

	@Autowired
	private Translator translator;

	public IdentityUserResource toResource(HttpServletRequest request, IdentityUser user) {
		IdentityUserResource resource = new IdentityUserResource();

		resource.setId(user.getId());
		resource.setName(user.getName());
		resource.setUsername(user.getUsername());
		resource.setType(user.getType());
		resource.setOstype(user.getOstype());
		resource.setComment(user.getComment());
		resource.setKeyid(user.getKeyid());
		resource.setRealm(user.getRealm());
		resource.setRbacPath(Path.getIdentityPath("credential", user.getId()));

		// the password is only returned, encrypted, for API token requests
		if (HttpServletRequestUtil.hasAPITokenHeader(request)) {
			resource.setPassword(AESSimple.encrypt("<ENCRYPTION_KEY>", user.getPassword()));
		}

		IdentityUserResourceLinks link = new IdentityUserResourceLinks();
		link.buildLinks(request, user.getId(), assocLib, translator);
		if (!authorize.hasPermission(Path.getIdentityPath("credential", user.getId()), Permission.UPDATE)) {
			link.setEdit(null);
		}
		if (!authorize.hasPermission(Path.getIdentityPath("credential", user.getId()), Permission.DELETE)) {
			link.setDelete(null);
		}
		resource.setLinks(link);

		return resource;

	}
}
