/*
 * Maps a storage system id to the credential of the identity user its record refers to, reading
 * the record through StorageDAO.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered storage systems. */
@Component
public class StorageMisc {

	@Autowired
	private StorageDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		StorageCommonDTO node = dao.read(Long.parseLong(id.trim()));
		// No properties are passed, so the node's user href is the only source; without it
		// NodeCredentials throws that the system has no credential.
		return NodeCredentials.of("storage system " + id, node, node == null || node.getUser() == null ? null : node.getUser().getHref(), null, identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
