/*
 * Encrypts and decrypts stored secrets with AES/CBC/PKCS5Padding. The key comes from
 * AESSimple.deriveKey, which takes the installation key as the pass phrase and the salt from the
 * resource's properties, and the IV also comes from those properties. properties must have stored
 * a salt and an IV before encrypt or decrypt is called, and the same pair must be kept for
 * decrypting. The installation key is read lazily from keyFile and cached in a static field, so
 * every instance and static caller shares it.
 */
package com.syncsort.dp.xsb.commons.encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.ResourceProperties;

/**
 * Encrypts stored secrets with the installation key (AES-256/CBC). The salt and IV are kept as
 * hex in the resource's properties ({@code ENC_SALT}, {@code ENC_IV}); {@link #properties} puts
 * fresh ones there. The installation key is read from the key file named by the setting
 * {@code xsb.encryption.keyfile}, which is created with a random key at first use.
 */
@Component
public class AESEncryptor {

	public static final String ENC_SALT = "ENC_SALT";
	public static final String ENC_IV = "ENC_IV";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static volatile String keyFile = "data/xsb-encryption.key";
	/**
	 * Null means the key is read, or created, on the next cipher call.
	 */
	private static volatile String installationKey;

	/**
	 * Clearing the cached key makes the next cipher call read the newly configured file.
	 */
	@Value("${xsb.encryption.keyfile:data/xsb-encryption.key}")
	public void setKeyFile(String file) {
		keyFile = file;
		installationKey = null;
	}

	/**
	 * Puts a random 16-byte salt and IV there, each 32 hex characters. Calling it again replaces
	 * them, and text encrypted under the old pair then no longer decrypts.
	 */
	public static void properties(ResourceProperties properties) {
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		RANDOM.nextBytes(salt);
		RANDOM.nextBytes(iv);
		properties.setProperty(ENC_SALT, Hex.encodeHexString(salt));
		properties.setProperty(ENC_IV, Hex.encodeHexString(iv));
	}

	public static boolean hasProperties(ResourceProperties properties) {
		return properties != null && properties.getProperty(ENC_SALT) != null && properties.getProperty(ENC_IV) != null;
	}

	/**
	 * Null in gives null out; otherwise the result is Base64 of the cipher text of the UTF-8
	 * bytes.
	 */
	public static String encrypt(String plainText, ResourceProperties properties) {
		if (plainText == null) {
			return null;
		}
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, properties);
			return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * Bad Base64 (IllegalArgumentException) and a wrong key or padding (GeneralSecurityException)
	 * both come out as IllegalStateException.
	 */
	public static String decrypt(String cipherText, ResourceProperties properties) {
		if (cipherText == null) {
			return null;
		}
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, properties);
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Decryption failed", e);
		}
	}

	/**
	 * A missing salt or IV throws GeneralSecurityException, which encrypt and decrypt wrap. Bad
	 * hex is turned into the same exception type.
	 */
	private static Cipher cipher(int mode, ResourceProperties properties) throws GeneralSecurityException {
		if (!hasProperties(properties)) {
			throw new GeneralSecurityException("No encryption salt and IV in the properties");
		}
		try {
			// The casts rely on the values being stored as String, as properties writes them.
			byte[] salt = Hex.decodeHex(((String) properties.getProperty(ENC_SALT)).toCharArray());
			byte[] iv = Hex.decodeHex(((String) properties.getProperty(ENC_IV)).toCharArray());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, AESSimple.deriveKey(installationKey(), salt), new IvParameterSpec(iv));
			return cipher;
		} catch (DecoderException e) {
			throw new GeneralSecurityException("Invalid encryption salt or IV", e);
		}
	}

	/**
	 * Synchronized so that two threads cannot both create the key file or read it at the same
	 * time. If the file already exists it is only read.
	 */
	private static synchronized String installationKey() {
		if (installationKey == null) {
			Path path = Paths.get(keyFile);
			try {
				if (!Files.exists(path)) {
					byte[] key = new byte[32];
					RANDOM.nextBytes(key);
					if (path.getParent() != null) {
						Files.createDirectories(path.getParent());
					}
					// Stores 32 random bytes as Base64 text (44 characters). That text, read back
					// and trimmed, is the pass phrase itself; it is never decoded.
					Files.write(path, Base64.getEncoder().encode(key));
					try {
						// Restricts the file to its owner; on file systems without POSIX
						// permissions the file is left as created.
						Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-------"));
					} catch (UnsupportedOperationException e) {
						// not a POSIX file system
					}
				}
				installationKey = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the encryption key file " + path, e);
			}
		}
		return installationKey;
	}
}
