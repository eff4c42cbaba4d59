/*
 * Static helpers that turn a user reference into login credentials. An href is cut down to its
 * trailing id, that id is parsed as a long and read through IdentityUserDAO, and the stored
 * password is decrypted using the user's own JSON properties. A missing user record is rethrown as
 * IdentityUserDoesNotExistException, with the id as its parameter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserDoesNotExistException;

public class Utility {
	private Utility() {
	}

	static Credential getIdentityCred(IdentityUserDAO identityUserDAO, ObjWithHref user) {
		String userId = getIdFromHref(user.getHref());

		return getIdentityCred(identityUserDAO, userId);
	}

	/**
	 * Takes the text after the last slash and drops any query string, so
	 * "/api/identity/user/2001?x=1" yields "2001"; an href without a slash is used whole.
	 */
	static String getIdFromHref(String href) {
		int index = href.lastIndexOf('/');
		String userId = href.substring(index + 1);

		index = userId.indexOf('?');
		if (index > 0) {
			userId = userId.substring(0, index);
		}
		return userId;
	}

	static Credential getIdentityCred(IdentityUserDAO identityUserDAO, String userId) {
		try {
			// The id must parse as a long, otherwise NumberFormatException propagates.
			IdentityUserDTO userDto = identityUserDAO.read(Long.parseLong(userId));
			
			Credential cred = new Credential();
			cred.setUsername(userDto.getUsername());
			
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDto.getProperties());
			String password = PasswordUtils.decryptPassword(userDto.getPassword(), resProps);			
			cred.setPassword(password);

			return cred;

		} catch (XSBRecordDoesNotExistException e) {
			IdentityUserDoesNotExistException ex = new IdentityUserDoesNotExistException(null, e);
			String[] params = { userId };
			ex.setParams(params);
			throw ex;
		}
	}
}
