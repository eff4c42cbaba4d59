package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A virtual machine of a vCenter: its name (see DTOBase) and configuration.
 */
public class VsphereVM extends DTOProviderBase {
	private Config config;
	/** The VM's managed object id (e.g. vm-42). */
	private String mor;

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/** The VM's configuration: its BIOS uuid. */
	public static class Config {
		private String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
}
