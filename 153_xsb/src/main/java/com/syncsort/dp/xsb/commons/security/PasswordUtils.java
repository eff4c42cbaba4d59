package com.syncsort.dp.xsb.commons.security;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.encryption.AESEncryptor;

/**
 * Encrypts stored passwords and secrets; the salt and IV go into the resource's properties.
 * Secrets of one resource share its salt and IV. A value whose properties carry no salt and IV was stored unencrypted and comes back as it is.
 */
public final class PasswordUtils {

	private PasswordUtils() {
	}

	public static String encryptPassword(String password, ResourceProperties properties) {
		if (password == null) {
			return null;
		}
		if (!AESEncryptor.hasProperties(properties)) {
			AESEncryptor.properties(properties);
		}
		return AESEncryptor.encrypt(password, properties);
	}

	public static String decryptPassword(String password, ResourceProperties properties) {
		if (password == null || !AESEncryptor.hasProperties(properties)) {
			return password;
		}
		return AESEncryptor.decrypt(password, properties);
	}
}
