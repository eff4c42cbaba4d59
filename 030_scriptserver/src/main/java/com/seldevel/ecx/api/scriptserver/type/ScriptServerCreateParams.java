/*
 * Request body for creating or updating a script server, checked by Bean Validation when a caller
 * asks for validation. Unlike the stored ScriptServer, the port is a nullable Integer and the
 * login key and user come as link references (KeyWithHref, ObjWithHref), not full objects, so
 * leaving a field out of an update stays possible. Every constraint here lets null pass, so each
 * one checks a value only when the field is given.
 */
package com.seldevel.ecx.api.scriptserver.type;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Request body for registering or updating a script server. On update, null fields keep the stored
 * values.
 */
public class ScriptServerCreateParams {

	/**
	 * Has no constraint, so any name, including an empty one, passes validation here.
	 */
	private String name;

	@Size(min = 1)
	private String hostAddress;

	/**
	 * Bounds are inclusive: 0 and 65535 pass, while -1 and 65536 fail; a null port skips both
	 * checks.
	 */
	@Max(65535)
	@Min(0)
	private Integer portNumber;

	/**
	 * At most 256 characters; a 257-character comment fails validation, and a missing one passes.
	 */
	@Size(max = 256)
	private String comment;

	private String serverType;

	private String vsphereId;

	private String osType;

	private Boolean useKeyAuthentication;

	/**
	 * Given as a reference with a link, not as the key itself; turning it into an OsKey happens
	 * outside this class.
	 */
	private KeyWithHref oskey;

	private ObjWithHref osuser;

	private ApplicationOpProperties opProperties;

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

	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public Boolean getUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public KeyWithHref getOskey() {
		return oskey;
	}

	public void setOskey(KeyWithHref oskey) {
		this.oskey = oskey;
	}

	public ObjWithHref getOsuser() {
		return osuser;
	}

	public void setOsuser(ObjWithHref osuser) {
		this.osuser = osuser;
	}

	public ApplicationOpProperties getOpProperties() {
		return opProperties;
	}

	public void setOpProperties(ApplicationOpProperties opProperties) {
		this.opProperties = opProperties;
	}
}
