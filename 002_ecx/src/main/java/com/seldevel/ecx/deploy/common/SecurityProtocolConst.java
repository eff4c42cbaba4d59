package com.seldevel.ecx.deploy.common;

/**
 * Authentication protocols for WinRM connections (default NEGOTIATE; KERBEROS needs a realm).
 */
public class SecurityProtocolConst {

	public enum SecurityProtocol {
		NEGOTIATE,
		KERBEROS
	}
}
