/*
 * A REST representation of one device class's settings, all held as strings.
 * FcmDeviceClassesAssembler fills it field by field, with no validation or defaults, so any field
 * may be null. It extends BaseResourceSupport, the same base the list resource uses for setLinks.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class FcmDeviceClassResource extends BaseResourceSupport {

	private String name;
	/**
	 * The copy-services fields are copied one to one from the provider's device class.
	 */
	private String copyServicesHardwareType;
	private String copyServicesPrimaryServerName;
	private String copyServicesServerName;
	private String copyServicesUsername;
	private String copyServicesRemote;
	/**
	 * Kept as a single string exactly as the provider returns it, not as a list.
	 */
	private String targetSets;
	private String targetNaming;
	
	public FcmDeviceClassResource() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCopyServicesHardwareType() {
		return copyServicesHardwareType;
	}

	public void setCopyServicesHardwareType(String copyServicesHardwareType) {
		this.copyServicesHardwareType = copyServicesHardwareType;
	}

	public String getCopyServicesPrimaryServerName() {
		return copyServicesPrimaryServerName;
	}

	public void setCopyServicesPrimaryServerName(
			String copyServicesPrimaryServerName) {
		this.copyServicesPrimaryServerName = copyServicesPrimaryServerName;
	}

	public String getCopyServicesServerName() {
		return copyServicesServerName;
	}

	public void setCopyServicesServerName(String copyServicesServerName) {
		this.copyServicesServerName = copyServicesServerName;
	}

	public String getCopyServicesUsername() {
		return copyServicesUsername;
	}

	public void setCopyServicesUsername(String copyServicesUsername) {
		this.copyServicesUsername = copyServicesUsername;
	}

	public String getCopyServicesRemote() {
		return copyServicesRemote;
	}

	public void setCopyServicesRemote(String copyServicesRemote) {
		this.copyServicesRemote = copyServicesRemote;
	}

	public String getTargetSets() {
		return targetSets;
	}

	public void setTargetSets(String targetSets) {
		this.targetSets = targetSets;
	}

	public String getTargetNaming() {
		return targetNaming;
	}

	public void setTargetNaming(String targetNaming) {
		this.targetNaming = targetNaming;
	}

}
