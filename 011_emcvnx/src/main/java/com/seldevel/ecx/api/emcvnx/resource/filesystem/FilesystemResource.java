/*
 * Holds one EMC VNX filesystem as a REST response body. The provider's filesystem object is
 * flattened into the JSON, next to an RBAC path and the links set on the base resource. For backup
 * versions it also carries the original key, the protection time and the session id. Null fields
 * are left out of the output.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@ECMixIn(classes = {EMCVNXFileSystem.class, DTOProviderBaseIgnoreMixin.class})
public class FilesystemResource extends EMCVNXBaseResourceSupport {

	// Unwrapped, so the filesystem's own properties appear at the top level of the JSON rather
	// than under a nested filesystem key.
	@JsonUnwrapped
	private EMCVNXFileSystem filesystem;
	// Fixed at construction and exposed only through getResourceType, so every instance reports
	// the same type.
	private final String resourceType = "filesystem";
	private String rbacPath;
	
	// Set by the version assembler to the provider's key before that key is rewritten into the
	// filesystem.<key>.<session> form.
	private String originalPk;

	private String protectionTime;
	
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(String protectionTime) {
		this.protectionTime = protectionTime;
	}

	public EMCVNXFileSystem getFilesystem() {
		return filesystem;
	}

	public void setFilesystem(EMCVNXFileSystem filesystem) {
		this.filesystem = filesystem;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
	
	public String getOriginalPk() {
		return originalPk;
	}

	public void setOriginalPk(String originalPk) {
		this.originalPk = originalPk;
	}
}
