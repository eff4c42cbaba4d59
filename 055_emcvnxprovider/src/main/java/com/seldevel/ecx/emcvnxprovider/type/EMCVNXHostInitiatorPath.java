/*
 * Models one path of a host initiator as read from or written to JSON. It points to its initiator,
 * to an ethernet port held as the iSCSI target and to an iSCSI portal. It stores values only,
 * skipping unknown keys on input and leaving out null fields on output.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHostInitiatorPath {
	
	private String id;
	private EMCVNXHealth health;
	private String hostUUID;
	private HostInitiatorPathTypeEnum registrationType;
	private Boolean isLoggedIn;
	private String hostPushName;
	/**
	 * Null when the source omitted it, not an empty list.
	 */
	private List<String> sessionIds;
	/**
	 * Holds a full EMCVNXHostInitiator, whose own paths list can contain this object, so both
	 * directions of the link may be set at once.
	 */
	private EMCVNXHostInitiator initiator;
	private EMCVNXEthernetPort iscsiTarget; 
	private EMCVNXIscsiPortal iscsiPortal;
	
	/**
	 * Matched by exact constant name, so ESXAuto here differs from the ESXAUTO spelling used by
	 * the host registration enum.
	 */
	public static enum HostInitiatorPathTypeEnum{
		None,
		ESXAuto,
		Unknown
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public String getHostUUID() {
		return hostUUID;
	}

	public void setHostUUID(String hostUUID) {
		this.hostUUID = hostUUID;
	}

	public HostInitiatorPathTypeEnum getRegistrationType() {
		return registrationType;
	}

	public void setRegistrationType(HostInitiatorPathTypeEnum registrationType) {
		this.registrationType = registrationType;
	}

	public Boolean getIsLoggedIn() {
		return isLoggedIn;
	}

	public void setIsLoggedIn(Boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public String getHostPushName() {
		return hostPushName;
	}

	public void setHostPushName(String hostPushName) {
		this.hostPushName = hostPushName;
	}

	public List<String> getSessionIds() {
		return sessionIds;
	}

	public void setSessionIds(List<String> sessionIds) {
		this.sessionIds = sessionIds;
	}

	public EMCVNXHostInitiator getInitiator() {
		return initiator;
	}

	public void setInitiator(EMCVNXHostInitiator initiator) {
		this.initiator = initiator;
	}

	public EMCVNXEthernetPort getIscsiTarget() {
		return iscsiTarget;
	}

	public void setIscsiTarget(EMCVNXEthernetPort iscsiTarget) {
		this.iscsiTarget = iscsiTarget;
	}

	public EMCVNXIscsiPortal getIscsiPortal() {
		return iscsiPortal;
	}

	public void setIscsiPortal(EMCVNXIscsiPortal iscsiPortal) {
		this.iscsiPortal = iscsiPortal;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
