/*
 * Carries one registered script server between layers and to and from JSON: its address and port,
 * its type and OS, its login choice and its application options. It only holds values and checks
 * none of them. The logical-delete flag is annotated so that Jackson leaves it out of the JSON,
 * which makes it a server-side marker that clients never see.
 */
package com.seldevel.ecx.api.scriptserver.domain;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

/**
 * A registered script server: where it is, how to log in to it (an OS user or an SSH key) and its
 * options. Ids are decimal strings.
 */
public class ScriptServer {

	private String id;
	private String name;
	private String hostAddress;
	/**
	 * A primitive int, so a server whose port was never set reads as 0, not null.
	 */
	private int portNumber;
	private String comment;
	private String serverType;
	private String vsphereId;
	private String osType;
	private String applicationType;
	/**
	 * A boxed Boolean, so it can be null when never set, which is not the same as false; callers
	 * that unbox it need a null check first.
	 */
	private Boolean useKeyAuthentication;
	/**
	 * The key and the OS user are independent fields; nothing here stops both from being set, or
	 * neither.
	 */
	private OsKey oskey;
	private OsUser osuser;
	private ApplicationOpProperties opProperties;
	/**
	 * Ignored on both the field and the getter so the flag never reaches a response.
	 */
	@JsonIgnore
	private boolean logicalDelete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Boolean getUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public OsKey getOskey() {
		return oskey;
	}

	public void setOskey(OsKey oskey) {
		this.oskey = oskey;
	}

	public OsUser getOsuser() {
		return osuser;
	}

	public void setOsuser(OsUser osuser) {
		this.osuser = osuser;
	}

	public ApplicationOpProperties getOpProperties() {
		return opProperties;
	}

	public void setOpProperties(ApplicationOpProperties opProperties) {
		this.opProperties = opProperties;
	}

	/**
	 * Repeats the field's ignore so that Jackson, which finds properties through getters, also
	 * skips this one.
	 */
	@JsonIgnore
	public boolean isLogicalDelete() {
		return logicalDelete;
	}

	public void setLogicalDelete(boolean logicalDelete) {
		this.logicalDelete = logicalDelete;
	}
}
