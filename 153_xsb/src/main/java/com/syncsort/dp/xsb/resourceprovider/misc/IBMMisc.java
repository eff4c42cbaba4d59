/*
 * Maps an IBM storage system id to its login credential by reading the record through the DAO and
 * handing its user reference and properties to NodeCredentials.of.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered IBM storage systems. */
@Component
public class IBMMisc {

	@Autowired
	private IBMSVCDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		IBMSVCDTO node = dao.read(Long.parseLong(id.trim()));
		// The node's user field is passed as the reference text itself, with no href getter; a
		// null or empty value lets the properties decide.
		return NodeCredentials.of("IBM storage systems " + id, node, node == null ? null : node.getUser(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
