/*
 * Maps an EMC VNX/Unity system id to its login credential. The record is read through the DAO, and
 * its user's href and JSON properties go to NodeCredentials.of, which resolves an identity user or
 * falls back to the properties.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered EMC VNX/Unity storage systems. */
@Component
public class EMCMisc {

	@Autowired
	private EMCVNXDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		// Text ids are trimmed before parsing, so " 7 " reads record 7; non-numeric text throws
		// NumberFormatException before any lookup.
		EMCVNXDTO node = dao.read(Long.parseLong(id.trim()));
		return NodeCredentials.of("EMC VNX/Unity storage systems " + id, node, node == null || node.getUser() == null ? null : node.getUser().getHref(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
