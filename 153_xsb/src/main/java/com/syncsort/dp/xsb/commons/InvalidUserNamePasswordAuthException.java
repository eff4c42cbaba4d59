package com.syncsort.dp.xsb.commons;

/** Raised when a remote connection is attempted without user name or password; keeps the host. */
public class InvalidUserNamePasswordAuthException extends XSBAuthenticationException {

	private static final long serialVersionUID = 1L;

	private final String hostName;

	public InvalidUserNamePasswordAuthException(String message, String hostName) {
		super(message);
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}
}
