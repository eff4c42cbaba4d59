/*
 * Mutable holder that pairs an application server with the VM it runs on and that VM's hypervisor.
 * It is built empty and filled through setters. Equality and hashing rest on appServerId alone
 * once it is set, so instances can be looked up in hash collections by that id.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

public class AppServerVmInfo {

	private String appServerId;
	private String appServerName;
	private String vmId;
	private String vmName;
	private String vmLocation;
	private String hypervisorServerId;
	private String hypervisorServerName;
	private String hypervisorHost;
	
	public AppServerVmInfo() {
		
	}
	public String getAppServerId() {
		return appServerId;
	}
	public void setAppServerId(String appServerId) {
		this.appServerId = appServerId;
	}
	public String getAppServerName() {
		return appServerName;
	}
	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}
	public String getVmId() {
		return vmId;
	}
	public void setVmId(String vmId) {
		this.vmId = vmId;
	}
	public String getVmName() {
		return vmName;
	}
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
	
	public String getHypervisorServerId() {
		return hypervisorServerId;
	}
	public void setHypervisorServerId(String hypervisorServerId) {
		this.hypervisorServerId = hypervisorServerId;
	}
	public String getVmLocation() {
		return vmLocation;
	}
	public void setVmLocation(String vmLocation) {
		this.vmLocation = vmLocation;
	}
	public String getHypervisorServerName() {
		return hypervisorServerName;
	}
	public void setHypervisorServerName(String hypervisorServerName) {
		this.hypervisorServerName = hypervisorServerName;
	}
	public String getHypervisorHost() {
		return hypervisorHost;
	}
	public void setHypervisorHost(String hypervisorHost) {
		this.hypervisorHost = hypervisorHost;
	}
	
	/**
	 * With appServerId set, only the id counts: another AppServerVmInfo with the same id is equal,
	 * a String equal to the id is also equal (id "a1" makes info.equals("a1") true), and any other
	 * type is unequal. With a null id, it falls back to Object reference identity.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			return false;
		} else if (appServerId != null) {
			if (obj instanceof String) {
				final String rhs = (String) obj;
				return appServerId.equals(rhs);
			} else if (obj instanceof AppServerVmInfo) {
				final AppServerVmInfo rhs = (AppServerVmInfo) obj;
				return appServerId.equals(rhs.appServerId);
			} 
			return false;												
		}
		
		return super.equals(obj);
	}
	/**
	 * Matches equals: two objects with the same id hash alike, and a null id uses the identity
	 * hash to pair with the reference-equality fallback. Changing appServerId after the object is
	 * stored in a hash-based collection changes its hash code.
	 */
	@Override
	public int hashCode() {
		if (appServerId != null) {
			return appServerId.hashCode();
		} else {
			return super.hashCode();
		}
	}
	
	/**
	 * Prints only the id and name; the VM and hypervisor fields are left out.
	 */
	@Override
	public String toString() {
		return "AppServerVmInfo [appServerId=" + appServerId + ", appServerName=" + appServerName + "]";
	}

	
}
