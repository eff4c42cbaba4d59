/*
 * Plain holder for three text settings, each read and written through its own getter and setter,
 * with no checks, defaults or derived values.
 */
package com.seldevel.ecx.application.saphana.impl.data;

public class ConfigurationHelp {
	private String supportedVersion;
	private String platform;
	private String operationsSupported;

	public String getSupportedVersion() {
		return supportedVersion;
	}

	public void setSupportedVersion(String supportedVersion) {
		this.supportedVersion = supportedVersion;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOperationsSupported() {
		return operationsSupported;
	}

	public void setOperationsSupported(String operationsSupported) {
		this.operationsSupported = operationsSupported;
	}
	
}
