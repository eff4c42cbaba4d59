/*
 * Response model for one remote system of a storage array: the provider's remote-system object is
 * flattened into the JSON, next to a fixed resource type, links and optional protection-time,
 * session and access-path strings that the assemblers fill in.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={EMCVNXRemoteSystem.class, DTOProviderBaseIgnoreMixin.class})
public class RemoteSystemResource extends EMCVNXBaseResourceSupport {
	private final String resourceType ="remotesystem";
	// @JsonUnwrapped writes the remote system's properties at this object's top level rather than
	// under a nested remoteSystem key.
	@JsonUnwrapped
	private EMCVNXRemoteSystem remoteSystem;
	@ECJsonIgnoreNullValue
	private String protectionTime;
	@ECJsonIgnoreNullValue
	private String sessionId;	
	private String rbacPath;

	// Reads from the wrapped remote system, so setRemoteSystem must be called first or this throws
	// NullPointerException.
	public String getName(){
		return remoteSystem.getName();
	}
	
	public EMCVNXRemoteSystem getRemoteSystem() {
		return remoteSystem;
	}

	public void setRemoteSystem(EMCVNXRemoteSystem remoteSystem) {
		this.remoteSystem = remoteSystem;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}

	public String getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(String protectionTime) {
		this.protectionTime = protectionTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
