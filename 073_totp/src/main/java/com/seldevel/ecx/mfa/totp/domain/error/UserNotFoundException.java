/*
 * Exception type derived from TotpException, with factories that record the missing user's
 * identifier as a parameter instead of a message.
 */
package com.seldevel.ecx.mfa.totp.domain.error;

public class UserNotFoundException extends TotpException {

	private static final long serialVersionUID = 1L;

	public UserNotFoundException() {
	}
	
	/**
	 * Stores the username as the only parameter through the inherited setParams; the message stays
	 * unset.
	 */
	public static UserNotFoundException forUsername(String username) {
		UserNotFoundException exception = new UserNotFoundException();
		exception.setParams(new Object[] { username });
		return exception;
	}
	
	/**
	 * The long id is autoboxed into the single-element parameter array.
	 */
	public static UserNotFoundException forId(long id) {
		UserNotFoundException exception = new UserNotFoundException();
		exception.setParams(new Object[] { id });
		return exception;
	}

	public UserNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserNotFoundException(String message) {
		super(message);
	}

}
