/*
 * Checks that a caller-supplied public key matches the key a retriever returns for a host. verify
 * first rejects a null host, a null key or an unpopulated supplied key. It then retrieves the
 * host's key and rejects a null or unpopulated result. Last it compares key, type and fingerprint,
 * in that order. The first mismatch throws its own exception, so only one difference is reported.
 * Returning normally means success. The checks here signal failure with
 * PublicKeyVerificationFailedException, except null arguments, which throw NullPointerException.
 */
package com.seldevel.ecx.vadp.common.domain.security.key;

import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.common.domain.key.PublicKeyRetriever;

import java.util.Objects;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The basic public key verifier implementation, which simply performs an
 * equality check against the key, type and fingerprint of the two keys.
 * 
 */
public class DefaultPublicKeyVerifier implements PublicKeyVerifier {
	private final PublicKeyRetriever retriever;
	
	@Autowired
	public DefaultPublicKeyVerifier(PublicKeyRetriever retriever) {
		// A null retriever fails at construction rather than at the first verify call.
		this.retriever = Objects.requireNonNull(retriever);
	}
	
	@Override
	public void verify(String hostAddress, PublicKey key) {
		Objects.requireNonNull(hostAddress);
		// The supplied key is checked before retrieval, so the retriever is never called for a key
		// that could not match.
		requireSuppliedKeyIsPopulated(hostAddress, key);
		
		final PublicKey actualKey = retriever.retrieve(hostAddress);
		requireRetrievedKeyIsPopulated(hostAddress, key, actualKey);
		
		// Objects.equals treats two nulls as equal, so a field that is null on both keys counts as
		// matching.
		if (isDifferent(actualKey, key, PublicKey::getKey)) {
			throw PublicKeyVerificationFailedException.keyMismatch();
		}
		
		if (isDifferent(actualKey, key, PublicKey::getType)) {
			throw PublicKeyVerificationFailedException.typeMismatch();
		}
		
		if (isDifferent(actualKey, key, PublicKey::getFingerprint)) {
			throw PublicKeyVerificationFailedException.fingerprintMismatch();
		}
	}
	
	private static void requireSuppliedKeyIsPopulated(
			String hostAddress,
			PublicKey key) {
		Objects.requireNonNull(key);
		
		if (key.isNotPopulated()) {
			throw new PublicKeyVerificationFailedException(
					"Supplied key is not fully-populated "
							+ hostAddress
							+ " (missing: "
							+ key.getMissingFields()
							+ ").");
		}
	}
	
	private static void requireRetrievedKeyIsPopulated(
			String hostAddress,
			PublicKey key,
			PublicKey retrievedKey) {
		if (retrievedKey == null) {
			throw new PublicKeyVerificationFailedException(
					"Failed to retrieve public key from "
							+ hostAddress
							+ ".");
		}
		
		if (retrievedKey.isNotPopulated()) {
			throw new PublicKeyVerificationFailedException(
					"Failed to retrieve fully-populated public key from "
						+ hostAddress
						+ " (missing: "
						+ retrievedKey.getMissingFields()
						+ ").");
		}
	}
	
	/**
	 * Applies the same getter to both keys and compares the results. For example, isDifferent(a,
	 * b, PublicKey::getType) is true when the types differ or only one is null.
	 */
	public static <T> boolean isDifferent(PublicKey a, PublicKey b, Function<PublicKey, T> func) {
		return isDifferent(func.apply(a), func.apply(b));
	}
	
	private static <T> boolean isDifferent(T a, T b) {
		return !Objects.equals(a, b);
	}
}
