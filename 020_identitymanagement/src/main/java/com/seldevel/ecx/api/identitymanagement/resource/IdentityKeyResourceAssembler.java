/*
 * Turns a stored identity key into its API resource. It hides or encrypts secret fields by key
 * type, sets the RBAC path, and builds links, dropping edit and delete when the caller lacks the
 * matching permission. The IdentityKey passed in is itself modified and then attached to the
 * resource.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.rbac.Authorize;
import com.seldevel.ecx.api.identitymanagement.rbac.Path;
import com.seldevel.ecx.api.identitymanagement.rbac.Permission;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.util.HttpServletRequestUtil;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityKeyResourceAssembler {

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private Authorize authorize;

	public IdentityKeyResource toResource(HttpServletRequest request, IdentityKey key) {

		IdentityKeyResource resource = new IdentityKeyResource();
		// Key types compare case-insensitively. An ssh_private_key always has its private key
		// cleared. For aws_key, iam_key and ossm_key the secret is AES-encrypted only for requests
		// carrying an API token header, and cleared otherwise. Unlisted types keep all their
		// fields.
		if (key.getKeytype().equalsIgnoreCase("ssh_private_key"))
			key.setPrivatekey(null);
		else if (key.getKeytype().equalsIgnoreCase("aws_key"))
			if (HttpServletRequestUtil.hasAPITokenHeader(request)) {
				key.setSecret(AESSimple.encrypt("<ENCRYPTION_KEY>", key.getSecret()));
			}
			else
				key.setSecret(null);
		else if (key.getKeytype().equalsIgnoreCase("iam_key"))
			if (HttpServletRequestUtil.hasAPITokenHeader(request)) {
				key.setSecret(AESSimple.encrypt("<ENCRYPTION_KEY>", key.getSecret()));
			}
			else
				key.setSecret(null);
		else if (key.getKeytype().equalsIgnoreCase("ossm_key")) {
			if (HttpServletRequestUtil.hasAPITokenHeader(request)) {
				key.setSecret(AESSimple.encrypt("<ENCRYPTION_KEY>", key.getSecret()));
			}
			else
				key.setSecret(null);
		}

		else if (key.getKeytype().equalsIgnoreCase("velero_enc_key")) {
			// Here the passphrase, not the secret, follows the same encrypt-or-clear rule.
			if (HttpServletRequestUtil.hasAPITokenHeader(request)) {
				key.setPassphrase(AESSimple.encrypt("<ENCRYPTION_KEY>", key.getPassphrase()));
			} else {
				key.setPassphrase(null);
			}
		}

		resource.setKey(key);

		resource.setRbacPath(Path.getIdentityPath("key", key.getId()));

		IdentityKeyResourceLinks links = new IdentityKeyResourceLinks();
		links.buildLinks(request, key.getId(), assocLib);
		// The permission checks use the same path as the RBAC path set above.
		if (!authorize.hasPermission(Path.getIdentityPath("key", key.getId()), Permission.DELETE)) {
			links.setDelete(null);
		}
		if (!authorize.hasPermission(Path.getIdentityPath("key", key.getId()), Permission.UPDATE)) {
			links.setEdit(null);
		}

		resource.setLinks(links);

		return resource;
	}

}
