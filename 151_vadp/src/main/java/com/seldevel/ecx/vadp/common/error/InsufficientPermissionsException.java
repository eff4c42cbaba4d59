/*
 * Exception for a user account that lacks permissions, specialising the remote installer
 * exception.
 */
package com.seldevel.ecx.vadp.common.error;

/**
 * When a user account is granted insufficient permissions.
 * 
 */
public class InsufficientPermissionsException extends RemoteInstallerException {

	private static final long serialVersionUID = 4039843068513185228L;

	/**
	 * @return Partially-preconfigured exception with parameters initialized.
	 */
	public static InsufficientPermissionsException withParameters(String username, String host) {
		// Parameters are stored in the order username, then host, and the message stays empty.
		InsufficientPermissionsException e = new InsufficientPermissionsException();
		e.setParams(new Object[] { username, host });
		return e;
	}

	public InsufficientPermissionsException(String message) {
		super(message);
	}

	public InsufficientPermissionsException() {
		super("");
	}
	
	/**
	 * Always returns the default message translation key, whatever message or parameters the
	 * instance holds.
	 */
	@Override
	public String getMessageTranslationKey() {
		return getDefaultMessageTranslationKey();
	}
}
