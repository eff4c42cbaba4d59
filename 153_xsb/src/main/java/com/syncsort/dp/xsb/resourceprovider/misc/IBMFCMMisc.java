/*
 * Maps an IBM FlashCopy Manager node id to its login credential. The record is read through the
 * DAO, and its user's href and JSON properties go to NodeCredentials.of, which resolves an
 * identity user or falls back to the properties.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.persistence.dao.IbmFcmNodeDAO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered IBM FlashCopy Manager nodes. */
@Component
public class IBMFCMMisc {

	@Autowired
	private IbmFcmNodeDAO dao;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		// A null id fails with NullPointerException and non-numeric text with
		// NumberFormatException, before the DAO is asked.
		IbmFcmNodeDTO node = dao.read(Long.parseLong(id.trim()));
		return NodeCredentials.of("IBM FlashCopy Manager nodes " + id, node, node == null || node.getUser() == null ? null : node.getUser().getHref(), node == null ? null : node.getProperties(), identityUserMisc);
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
