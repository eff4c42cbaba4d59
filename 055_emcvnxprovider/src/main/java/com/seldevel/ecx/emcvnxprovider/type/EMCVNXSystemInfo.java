package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The array's system object. The connection sets the primary key to the system UUID and the software
 * version from the first installed software version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXSystemInfo extends DTOProviderBase {

	private String model;
	private String systemUUID;
	private String platform;
	private String macAddress;
	private String softwareVersion;

	/**
	 * The number before the first dot of the software version, e.g. 4 for "4.1.0.123"; 0 when the
	 * version is unknown or does not start with a number.
	 */
	@JsonIgnore
	public int getMajorVersion() {
		if (softwareVersion == null) {
			return 0;
		}
		int end = 0;
		while (end < softwareVersion.length() && Character.isDigit(softwareVersion.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(softwareVersion.substring(0, end));
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSystemUUID() {
		return systemUUID;
	}

	public void setSystemUUID(String systemUUID) {
		this.systemUUID = systemUUID;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

}
