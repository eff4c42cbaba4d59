/*
 * REST representation of a Spectrum Protect VE server's connection details, filled from a
 * SpectrumProtectVEServerInfo. Copying happens in updateFromVeServerInfo, which the converting
 * constructor calls; a null source leaves every field at its default. The OS user is not copied as
 * an object: it is replaced by a new reference holding only an href built from the user id. The OS
 * key object is taken over as is.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SpectrumProtectVEServerInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

public class SpectrumProtectVEServerInfoResource extends BaseResourceSupport {

	private String name;

	private String hostAddress;

	private int portNumber;

	private String osType;

	@JsonProperty
	private boolean useKeyAuthentication;

	@JsonProperty
	private OsUser osuser;

	@JsonProperty
	private OsKey oskey;

	public SpectrumProtectVEServerInfoResource() {
	}

	public SpectrumProtectVEServerInfoResource(SpectrumProtectVEServerInfo serverInfo) {
		updateFromVeServerInfo(serverInfo);
	}

	public void updateFromVeServerInfo(SpectrumProtectVEServerInfo serverInfo) {
		// On null nothing changes; on an existing instance, all seven fields are overwritten with
		// the source's values.
		if (serverInfo != null) {
			setName(serverInfo.getName());
			setHostAddress(serverInfo.getHostAddress());
			setPortNumber(serverInfo.getPortNumber());
			setOsType(serverInfo.getOsType());
			setUseKeyAuthentication(serverInfo.isUseKeyAuthentication());
			// Only the user id crosses over, so the resulting OsUser carries just an href.
			setOsUser(generateLocalOsUser(serverInfo.getOsUserId()));
			setOskey(serverInfo.getOskey());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public boolean isUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public OsUser getOsuser() {
		return osuser;
	}

	public void setOsUser(OsUser osuser) {
		this.osuser = osuser;
	}

	/**
	 * The href comes from UserUtility with HypervisorController as the base; no other OsUser field
	 * is set.
	 */
	private static OsUser generateLocalOsUser(String userId) {
		String href = UserUtility.generateUserHrefString(HypervisorController.class, userId);

		OsUser user = new OsUser();
		user.setHref(href);

		return user;
	}

	public OsKey getOskey() {
		return oskey;
	}

	public void setOskey(OsKey oskey) {
		this.oskey = oskey;
	}

}
