package com.seldevel.ecx.api.applicationserver.type;

/**
 * The key an application server shows before it is registered: the SSH host key or the WinRM
 * certificate, its fingerprint and its type.
 */
public class ApplicationServerHostKey {

	private String key;
	private String fingerprint;
	private String type;

	public ApplicationServerHostKey(String key, String fingerprint, String type) {
		this.key = key;
		this.fingerprint = fingerprint;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public String getType() {
		return type;
	}
}
