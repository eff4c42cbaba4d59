/*
 * One device class, the element type of the list that Provider.listDeviceClass returns, held as
 * plain string fields with getters and setters and no checks on their values.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

public class IbmFcmDeviceClass {
	private String name;
	private String copyServicesHardwareType;
	private String copyServicesPrimaryServerName;
	private String copyServicesServerName;
	/**
	 * Only the user name is held here; this class has no password field.
	 */
	private String copyServicesUsername;
	/**
	 * Kept as a String, not a boolean, so the text is stored exactly as set and callers must
	 * interpret it.
	 */
	private String copyServicesRemote;
	/**
	 * Also a String, so any count or list of target sets arrives unparsed for callers to read.
	 */
	private String targetSets;
	private String targetNaming;
	
	public String getCopyServicesHardwareType() {
		return copyServicesHardwareType;
	}
	public void setCopyServicesHardwareType(String copyServicesHardwareType) {
		this.copyServicesHardwareType = copyServicesHardwareType;
	}
	public String getCopyServicesPrimaryServerName() {
		return copyServicesPrimaryServerName;
	}
	public void setCopyServicesPrimaryServerName(String copyServicesPrimaryServerName) {
		this.copyServicesPrimaryServerName = copyServicesPrimaryServerName;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCopyServicesServerName() {
		return copyServicesServerName;
	}
	public void setCopyServicesServerName(String copyServicesServerName) {
		this.copyServicesServerName = copyServicesServerName;
	}
}
