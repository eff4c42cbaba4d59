/*
 * Holds shared string constants and the GuestType enum. Each name constant's value equals its
 * field name, except GUEST_UUID, GUEST_INSTANCEUID and SESSION_ID, which use the camel-case values
 * uuid, instanceUuid and sessionId, and DEPLOY_ROOT_DIR, which holds an absolute directory path
 * instead of a name.
 */
package com.seldevel.ecx.remoteexecutor.type;

public class RemoteExecutorConstants {
	public static final String GUEST_TYPE = "GUEST_TYPE";
	public static final String GUEST_APPLICATION = "GUEST_APPLICATION";
	public static final String GUEST_HOST = "GUEST_HOST";
	public static final String GUEST_USERTYPE= "GUEST_USERTYPE";

	public static final String EXCEPTION_ON_ERROR = "EXCEPTION_ON_ERROR";

	public static final String GUEST_UUID= "uuid";
	public static final String GUEST_INSTANCEUID= "instanceUuid";
	public static final String GUEST_PASSWORD = "GUEST_PASSWORD";
	public static final String GUEST_PORT_NUMBER= "GUEST_PORT_NUMBER";
	public static final String GUEST_USER = "GUEST_USER";
	public static final String GUEST_PRV_KEY = "GUEST_PRV_KEY";
	public static final String GUEST_REMOTE_DIR = "GUEST_REMOTE_DIR";
	public static final String DEPLOY_DIR = "DEPLOY_DIR";
	/**
	 * This is an absolute Unix-style path rather than a lookup name, so it can be used directly as
	 * a directory.
	 */
	public static final String DEPLOY_ROOT_DIR = "/opt/ECX/guesttools";
	public static final String SESSION_ID = "sessionId";
	public static final String FETCH_LOG_FILE = "FETCH_LOG_FILE";
	public static final String GUEST_PUB_KEY = "GUEST_PUB_KEY";
	public static final String GUEST_PUB_KEY_TYPE  = "GUEST_PUB_KEY_TYPE";
	public static final String GUEST_PUB_KEY_FINGERPRINT  = "GUEST_PUB_KEY_FINGERPRINT";
	public static final String GUEST_CERTIFICATE  = "GUEST_CERTIFICATE";
	public static final String WEB_SESSION_ID = "WEB_SESSION_ID";
	public static final String ENFORCE_EXCEPTION_LIMIT = "ENFORCE_EXCEPTION_LIMIT";
	public static final String USE_CA_CERTIFICATE = "USE_CA_CERTIFICATE";

	/**
	 * The private constructor blocks instantiation, so the class exposes only static members.
	 */
	private RemoteExecutorConstants() {
		//intentionally left blank
	}

	/**
	 * Only two guest kinds exist: VIRTUAL and PHYSICAL.
	 */
	public static enum GuestType {
		VIRTUAL, PHYSICAL 
		;
	}
}
