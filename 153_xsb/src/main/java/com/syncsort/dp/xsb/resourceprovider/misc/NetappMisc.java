/*
 * Maps a NetApp storage system id to its login credential by reading the record through the DAO
 * and handing its user reference and properties to NodeCredentials.of.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.NetappDAO;
import com.syncsort.dp.xsb.persistence.dto.NetappDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered NetApp storage systems. */
@Component
public class NetappMisc {

	@Autowired
	private NetappDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		NetappDTO node = dao.read(Long.parseLong(id.trim()));
		// The user field is passed as text as it is; when it is null or empty, a "user" or
		// "username" entry in the properties decides.
		return NodeCredentials.of("NetApp storage systems " + id, node, node == null ? null : node.getUser(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
