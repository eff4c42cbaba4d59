/*
 * Reads a registered identity key by numeric id and returns its user name, secret or private key;
 * the secret and private key are decrypted through PasswordUtils with the key's stored properties.
 * Each public getter goes through read, so an unknown id throws XSBNotFoundException, and the long
 * overloads convert the id to text and delegate.
 */
package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The secrets of the registered identity keys. */
@Component
public class IdentityKeyMisc {

	@Autowired
	private IdentityKeyDAO identityKeyDAO;

	public String getPrivateKey(String id) {
		IdentityKeyDTO key = read(id);
		return decrypted(key.getPrivatekey(), key);
	}

	public String getSecret(String id) {
		IdentityKeyDTO key = read(id);
		return decrypted(key.getSecret(), key);
	}

	/** The identity provider keeps a key's secret and private key encrypted with the key's own properties. */
	private static String decrypted(String value, IdentityKeyDTO key) {
		// There is nothing to decrypt without a value, and without properties the stored text is
		// returned unchanged.
		if (value == null || key.getProperties() == null) {
			return value;
		}
		return PasswordUtils.decryptPassword(value, ResourceProperties.deserializeFromJSONString(key.getProperties()));
	}

	public String getUsername(String id) {
		return read(id).getUser();
	}

	public String getPrivateKey(long id) {
		return getPrivateKey(String.valueOf(id));
	}

	public String getSecret(long id) {
		return getSecret(String.valueOf(id));
	}

	public String getUsername(long id) {
		return getUsername(String.valueOf(id));
	}

	private IdentityKeyDTO read(String id) {
		IdentityKeyDTO key = identityKeyDAO.read(Long.parseLong(id.trim()));
		// A null record is reported as not found here, rather than failing later on a null key.
		if (key == null) {
			throw new XSBNotFoundException("Identity key " + id + " does not exist");
		}
		return key;
	}
}
