/*
 * Mutable holder that gathers, in one object, the identifying, persisted, virtual machine and
 * credential details of a single security scan server together with the input and output objects
 * exchanged with the scan server provider. It has no logic of its own: each getter returns exactly
 * what the matching setter last stored, and every field starts as null until set. Callers fill it
 * piece by piece and pass it along, so any field may still be null when read.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerIn;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerOut;
import com.syncsort.dp.xsb.persistence.dto.SecurityScanServerDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

public class SecurityServerInfo {

	private String serverHref;
	private String serverId;
	/**
	 * Persisted record of the server, kept alongside the separate id and href strings, which are
	 * not derived from it here.
	 */
	private SecurityScanServerDTO serverDto;
	private VsphereVM serverVm;
	private String serverVmUrl;
	/**
	 * Held by reference, so the getter returns the same Credential object that was set, not a
	 * copy.
	 */
	private Credential serverCred;
	private VSphereNode vsphereNode;
	/**
	 * Provider input and output are stored independently; nothing in this class links or validates
	 * one against the other.
	 */
	private SecurityScanServerIn serverIn;
	private SecurityScanServerOut serverOut;

	public SecurityScanServerIn getServerIn() {
		return serverIn;
	}

	public void setServerIn(SecurityScanServerIn serverIn) {
		this.serverIn = serverIn;
	}

	public SecurityScanServerOut getServerOut() {
		return serverOut;
	}

	public void setServerOut(SecurityScanServerOut serverOut) {
		this.serverOut = serverOut;
	}

	public Credential getServerCred() {
		return serverCred;
	}

	public void setServerCred(Credential serverCred) {
		this.serverCred = serverCred;
	}

	public String getServerHref() {
		return serverHref;
	}

	public void setServerHref(String serverHref) {
		this.serverHref = serverHref;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public SecurityScanServerDTO getServerDto() {
		return serverDto;
	}

	public void setServerDto(SecurityScanServerDTO serverDto) {
		this.serverDto = serverDto;
	}

	public VsphereVM getServerVm() {
		return serverVm;
	}

	public void setServerVm(VsphereVM serverVm) {
		this.serverVm = serverVm;
	}

	public String getServerVmUrl() {
		return serverVmUrl;
	}

	public void setServerVmUrl(String serverVmUrl) {
		this.serverVmUrl = serverVmUrl;
	}

	public VSphereNode getVsphereNode() {
		return vsphereNode;
	}

	public void setVsphereNode(VSphereNode vsphereNode) {
		this.vsphereNode = vsphereNode;
	}

}
