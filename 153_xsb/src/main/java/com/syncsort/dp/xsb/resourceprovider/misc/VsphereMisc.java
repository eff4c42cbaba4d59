/*
 * Maps a hypervisor server id to its login credential. The record is read through the DAO, and its
 * user's href and JSON properties go to NodeCredentials.of, which resolves an identity user or
 * falls back to the properties.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered hypervisor servers. */
@Component
public class VsphereMisc {

	@Autowired
	private HypervisorDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		// Text ids are trimmed before parsing; a missing record reaches NodeCredentials as null
		// and becomes XSBNotFoundException.
		HypervisorDTO node = dao.read(Long.parseLong(id.trim()));
		return NodeCredentials.of("hypervisor servers " + id, node, node == null || node.getUser() == null ? null : node.getUser().getHref(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
