package com.seldevel.ecx.api.application.domain;

/**
 * Plain holder that links an application server to a VM, its vSphere and its ESX host. Nothing is
 * validated, and any field may be null.
 */
public class AppServerVmInfo {
	/**
	 * The ...Id and ...Uuid fields hold identifiers and the ...Name fields hold display names.
	 * Nothing here keeps each id consistent with its name.
	 */
	private String appServerId;
	private String appServerName;
	private String vmUuid;
	private String vmName;
	private String vsphereId;
	private String vmLocation;
	private String vsphereName;
	private String esxHost;

	/**
	 * @return the appServerId
	 */
	public String getAppServerId() {
		return appServerId;
	}

	/**
	 * @param appServerId the appServerId to set
	 */
	public void setAppServerId(String appServerId) {
		this.appServerId = appServerId;
	}

	/**
	 * @return the appServerName
	 */
	public String getAppServerName() {
		return appServerName;
	}

	/**
	 * @param appServerName the appServerName to set
	 */
	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}

	/**
	 * @return the vmUuid
	 */
	public String getVmUuid() {
		return vmUuid;
	}

	/**
	 * @param vmUuid the vmUuid to set
	 */
	public void setVmUuid(String vmUuid) {
		this.vmUuid = vmUuid;
	}

	/**
	 * @return the vmName
	 */
	public String getVmName() {
		return vmName;
	}

	/**
	 * @param vmName the vmName to set
	 */
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	
	/**
	 * @return the vsphereId
	 */
	public String getVsphereId() {
		return vsphereId;
	}

	/**
	 * @param vsphereId the vsphereId to set
	 */
	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	/**
	 * @return the vmLocation
	 */
	public String getVmLocation() {
		return vmLocation;
	}

	/**
	 * @param vmLocation the vmLocation to set
	 */
	public void setVmLocation(String vmLocation) {
		this.vmLocation = vmLocation;
	}

	/**
	 * @return the vsphereName
	 */
	public String getVsphereName() {
		return vsphereName;
	}

	/**
	 * @param vsphereName the vsphereName to set
	 */
	public void setVsphereName(String vsphereName) {
		this.vsphereName = vsphereName;
	}

	/**
	 * @return the esxHost
	 */
	public String getEsxHost() {
		return esxHost;
	}

	/**
	 * @param esxHost the esxHost to set
	 */
	public void setEsxHost(String esxHost) {
		this.esxHost = esxHost;
	}

}
