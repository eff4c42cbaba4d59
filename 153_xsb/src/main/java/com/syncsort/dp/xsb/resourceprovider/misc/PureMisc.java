/*
 * Maps a Pure storage system id to its login credential. The record is read through the DAO, and
 * its user's href and JSON properties go to NodeCredentials.of, which resolves an identity user or
 * falls back to the properties.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered Pure storage systems. */
@Component
public class PureMisc {

	@Autowired
	private PureStorageDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		// Text ids are trimmed before parsing; a null id or non-numeric text fails before the DAO
		// is asked.
		PureStorageDTO node = dao.read(Long.parseLong(id.trim()));
		return NodeCredentials.of("Pure storage systems " + id, node, node == null || node.getUser() == null ? null : node.getUser().getHref(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
