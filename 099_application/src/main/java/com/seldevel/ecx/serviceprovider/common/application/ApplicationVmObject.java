package com.seldevel.ecx.serviceprovider.common.application;

/**
 * The vCenter VM an application server runs on, with the vCenter url and login that found it.
 * The VM is held as Object (a VsphereVM), so readers cast it.
 */
public class ApplicationVmObject {

	private String vsphereUrl;
	private String vsphereUser;
	private String vspherePassword;
	private Object vm;

	public String getVsphereUrl() {
		return vsphereUrl;
	}

	public void setVsphereUrl(String vsphereUrl) {
		this.vsphereUrl = vsphereUrl;
	}

	public String getVsphereUser() {
		return vsphereUser;
	}

	public void setVsphereUser(String vsphereUser) {
		this.vsphereUser = vsphereUser;
	}

	public String getVspherePassword() {
		return vspherePassword;
	}

	public void setVspherePassword(String vspherePassword) {
		this.vspherePassword = vspherePassword;
	}

	public Object getVm() {
		return vm;
	}

	public void setVm(Object vm) {
		this.vm = vm;
	}
}
