/*
 * Reads a registered identity user by numeric id and builds a Credential of its user name and
 * password, or returns only the password. Both paths share read, which turns any read failure or
 * missing record into IdentityUserDoesNotExistException. They also share password, which decrypts
 * only when the user has stored properties.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Credentials of the registered identity users (user name and password, decrypted with the user's own salt and IV). */
@Component
public class IdentityUserMisc {

	@Autowired
	private IdentityUserDAO identityUserDAO;

	public Credential getCredential(String id) {
		IdentityUserDTO user = read(id);
		Credential credential = new Credential();
		credential.setUsername(user.getUsername());
		credential.setPassword(password(user));
		return credential;
	}

	public Credential getCredential(long id) {
		return getCredential(String.valueOf(id));
	}

	public String getDecryptedPassword(String id) {
		return password(read(id));
	}

	public String getDecryptedPassword(long id) {
		return getDecryptedPassword(String.valueOf(id));
	}

	/**
	 * Users without properties keep their password as stored; otherwise the properties JSON is
	 * deserialized and used to decrypt it.
	 */
	private static String password(IdentityUserDTO user) {
		return user.getProperties() == null ? user.getPassword()
				: PasswordUtils.decryptPassword(user.getPassword(), ResourceProperties.deserializeFromJSONString(user.getProperties()));
	}

	private IdentityUserDTO read(String id) {
		IdentityUserDTO user = null;
		// Any runtime failure here, including NumberFormatException from a non-numeric id, becomes
		// the same not-exists exception with the cause kept.
		try {
			user = identityUserDAO.read(Long.parseLong(id.trim()));
		} catch (RuntimeException e) {
			throw new IdentityUserDoesNotExistException("Identity user " + id + " cannot be read", e);
		}
		if (user == null) {
			throw new IdentityUserDoesNotExistException("Identity user " + id + " does not exist", null);
		}
		return user;
	}
}
