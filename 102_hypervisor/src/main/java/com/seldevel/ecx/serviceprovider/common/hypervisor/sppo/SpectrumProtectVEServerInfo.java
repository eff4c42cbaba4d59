/*
 * Jackson-bound description of a remote server: address, port, OS type and login details. The OS
 * user is a reference whose href yields a user ID.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.utility.UserUtil;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

/**
 * JSON fields with no matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)	
public class SpectrumProtectVEServerInfo {
	
	private String name;
	private String hostAddress;
	/**
	 * Stays 0 when the JSON has no port value.
	 */
	private int portNumber;
	private String osType;
	@JsonProperty
	private boolean useKeyAuthentication;
	/**
	 * Binds the field under the name "osuser", which differs from the "osUser" name that Jackson
	 * would derive from setOsUser.
	 */
	@JsonProperty
	private OsUser osuser;
	@JsonProperty
	private OsKey oskey;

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
	
	/**
	 * True only when a user is set and its href is non-null and non-empty.
	 */
	public boolean hasOsUser()
	{
		return osuser != null && osuser.getHref() != null && !osuser.getHref().isEmpty();
	}
	
	/**
	 * Callers should check hasOsUser first, because a missing or empty href throws
	 * IllegalArgumentException.
	 */
	public String getOsUserId()
	{
		if(hasOsUser())
		{
			return UserUtil.extractUserIdFromHref(osuser.getHref());
		}
		throw new IllegalArgumentException("Cannot extract OS user ID from empty or null OS user (OS user: '" + osuser + "')");
	}
	
	public void setOsUser(OsUser osuser) {
		this.osuser = osuser;
	}
	
	public OsKey getOskey() {
		return this.oskey;
	}

	public void setOskey(OsKey oskey) {
		this.oskey = oskey;
	}
	
}
