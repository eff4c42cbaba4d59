package com.syncsort.dp.xsb.resourceprovider.misc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of VM guests: the identity user a guest credential refers to by id or href. */
@Component
public class VmGuestMisc {

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public Credential getCredential(String id) {
		try {
			return identityUserMisc.getCredential(com.syncsort.dp.xsb.commons.utility.UserUtil.extractUserIdFromHref(id));
		} catch (IdentityUserDoesNotExistException e) {
			throw new VmGuestDoesNotExistException("VM guest credential " + id + " does not exist", e);
		}
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}
}
