package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.VirtualMachineConfigSummary;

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

	/** The guest's own view (host name, addresses) as vCenter reports it; 124 and 125 read the host name. */
	private GuestInfo guestInfo;

	public GuestInfo getGuestInfo() {
		return guestInfo;
	}

	public void setGuestInfo(GuestInfo guestInfo) {
		this.guestInfo = guestInfo;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/** The VM's configuration: its BIOS uuid; read as vCenter's config summary (instance uuid, path) by 124, 125. */
	public static class Config extends VirtualMachineConfigSummary {
		private String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
}
