/*
 * Exception for a failed public key check. Its three factories build instances with fixed messages
 * for key, type and fingerprint mismatches, so callers can tell which field differed.
 */
package com.seldevel.ecx.vadp.common.domain.security.key;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown when a public key can not be verified.
 * 
 */
public class PublicKeyVerificationFailedException extends XSBException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The message is left unset, because this relies on the implicit no-argument XSBException
	 * constructor.
	 */
	public PublicKeyVerificationFailedException() {

	}
	
	public PublicKeyVerificationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public PublicKeyVerificationFailedException(String message) {
		super(message);
	}
	
	public static PublicKeyVerificationFailedException keyMismatch() {
		return new PublicKeyVerificationFailedException("Key mismatch");
	}
	
	public static PublicKeyVerificationFailedException typeMismatch() {
		return new PublicKeyVerificationFailedException("Key type mismatch");
	}
	
	public static PublicKeyVerificationFailedException fingerprintMismatch() {
		return new PublicKeyVerificationFailedException("Key fingerprint mismatch");
	}
}
