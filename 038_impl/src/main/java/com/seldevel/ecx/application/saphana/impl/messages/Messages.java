package com.seldevel.ecx.application.saphana.impl.messages;

/**
 * A set of error messages for the service at large.
 */
public enum Messages {

	/**
	 * Renaming a constant changes what name() returns and valueOf() accepts.
	 */
	MSG_SVC_AUTHEN_USERNAME_PASSWORD_CANNOT_BE_BLANK,
	MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED,
	MSG_SVC_AUTHEN_USER_NOT_RECOGNIZED,
	MSG_SVC_TENANT_NOT_RECOGNIZED

}
