package com.seldevel.ecx.mfa.totp.domain.secret;

import java.util.Objects;

import org.apache.commons.codec.binary.Base32;

/**
 * Keeps the raw secret bytes and Base32-encodes them on each request. The held array is never null
 * or empty.
 */
public class Base32EncodedSecret {
	
	private static final Base32 ENCODER = new Base32();

	private final byte[] unencodedBytes;
	

	/**
	 * Capture a given unencoded byte array in order to produce an encoded secret
	 */
	public static Base32EncodedSecret fromUnencoded(byte[] bytes) {
		return new Base32EncodedSecret(bytes);
	}
	
	
	/**
	 * Specifies unencoded byte array
	 */
	private Base32EncodedSecret(byte[] bytes) {
		Objects.requireNonNull(bytes);

		if (bytes.length == 0) {
			throw new IllegalArgumentException("Cannot create secret from empty byte array.");
		}
		
		// The array is stored as given, and asDecodedBytes returns this same instance.
		this.unencodedBytes = bytes;
	}
	
	/**
	 * Capture a given string value in order to produce an encoded secret
	 */
	public static Base32EncodedSecret fromUnencoded(String value) {
		return new Base32EncodedSecret(value);
	}
	
	
	/**
	 * Specifies unencoded String value
	 */
	private Base32EncodedSecret(String value) {
		// String.getBytes() uses the platform default charset, so the stored bytes depend on the
		// JVM setting.
		this(Objects.requireNonNull(value).getBytes());
	}
	
	/**
	 * Capture a given byte array already encoded to Base32 in order to produce an encoded secret
	 * @param value byte array
	 */
	public static Base32EncodedSecret fromEncoded(byte[] value) {
		Objects.requireNonNull(value);
		
		// Input that decodes to no bytes fails in the constructor with IllegalArgumentException.
		byte[] decoded = ENCODER.decode(value);
		
		return new Base32EncodedSecret(decoded);
	}
	
	/**
	 * Capture a given String value already encoded to Base32 in order to produce an encoded secret
	 * @param value String
	 */
	public static Base32EncodedSecret fromEncoded(String value) {
		Objects.requireNonNull(value);
		
		// Input that decodes to no bytes, such as "", fails in the constructor with
		// IllegalArgumentException.
		byte[] decoded = ENCODER.decode(value);
		
		return new Base32EncodedSecret(decoded);
	}

	
	
	
	/**
	 * Base32 encodes the unencoded bytes.
	 */
	public byte[] asEncodedBytes() {
		return ENCODER.encode(unencodedBytes);
	}
	
	
	/**
	 * Base32 encodes the unencoded bytes as a String value.
	 */
	public String asEncodedString() {
		return new String(asEncodedBytes());
	}
	

	/**
	 * Supplies the unencoded bytes.
	 */
	public byte[] asDecodedBytes() {
		return unencodedBytes;
	}
	
	/**
	 * Supplies the original bytes as a String value.
	 */
	public String asDecodedString() {
		return new String(unencodedBytes);
	}
	
	
	@Override
	public String toString() {
		// Gives the Base32 form, the same as asEncodedString.
		return asEncodedString();
	}
}
