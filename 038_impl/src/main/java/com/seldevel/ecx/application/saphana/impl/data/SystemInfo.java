package com.seldevel.ecx.application.saphana.impl.data;

/**
 * The SAP HANA system overview (M_SYSTEM_OVERVIEW) as the discovery reads it: instance id, whether
 * the system is distributed, platform, version and CPU.
 */
public class SystemInfo {

	private String instanceId;
	private Boolean distributed;
	private String platform;
	private String version;
	private String CPU;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public Boolean getDistributed() {
		return distributed;
	}

	public void setDistributed(Boolean distributed) {
		this.distributed = distributed;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCPU() {
		return CPU;
	}

	public void setCPU(String cPU) {
		CPU = cPU;
	}
}
