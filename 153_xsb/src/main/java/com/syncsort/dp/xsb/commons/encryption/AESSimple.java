/*
 * Encrypts and decrypts text with AES/GCM under a key that PBKDF2 derives from a pass phrase. Each
 * call to encrypt draws a fresh salt and IV, so the same text encrypts differently every time. The
 * output packs salt, IV and cipher text into one Base64 string, which decrypt splits by fixed
 * lengths. deriveKey is package-visible and is also used by AESEncryptor.
 */
package com.syncsort.dp.xsb.commons.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with a pass phrase: AES-256/GCM, the key derived from the pass phrase with
 * PBKDF2; the result is Base64 of salt, IV and cipher text, so it carries what decrypt needs.
 */
public final class AESSimple {

	/**
	 * Decrypt relies on these lengths to split the input, so output written under other lengths no
	 * longer decrypts.
	 */
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final int ITERATIONS = 10000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private AESSimple() {
	}

	public static String encrypt(String passphrase, String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(salt);
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// Layout: 16-byte salt, 12-byte IV, then the cipher text with its 16-byte tag, e.g. a
			// 5-byte text gives 49 bytes and 68 Base64 characters.
			ByteBuffer out = ByteBuffer.allocate(salt.length + iv.length + encrypted.length);
			out.put(salt).put(iv).put(encrypted);
			return Base64.getEncoder().encodeToString(out.array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	public static String decrypt(String passphrase, String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] data = Base64.getDecoder().decode(cipherText);
			ByteBuffer in = ByteBuffer.wrap(data);
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			// Input shorter than 28 bytes throws BufferUnderflowException, and altered data fails
			// the GCM tag check; both are wrapped below.
			in.get(salt).get(iv);
			byte[] encrypted = new byte[in.remaining()];
			in.get(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase, salt), new GCMParameterSpec(TAG_BITS, iv));
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalStateException("Decryption failed", e);
		}
	}

	/**
	 * Runs 10,000 PBKDF2-HMAC-SHA256 iterations to derive a 256-bit AES key; the same pass phrase
	 * and salt always give the same key.
	 */
	static SecretKeySpec deriveKey(String passphrase, byte[] salt) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] key = factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}
}
