/*
 * Serializable view of one LUN. The provider's EMCVNXLun is unwrapped into the top-level JSON, and
 * the resource adds a fixed type, the emcvnxId and links from its base class, plus a few optional
 * fields. LunResourceAssembler sets originalPk, protectionTime and sessionId only in its version
 * path, and sets rbacPath in its catalog and version paths.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The implementation class defining methods for handling lun resource representation.
 * This class provides all the functionality for generation resource representation and hypermedia links for resources.
 */
@ECDefaultVisibility
@ECMixIn(classes={EMCVNXLun.class,DTOProviderBaseIgnoreMixin.class})
public class LunResource extends EMCVNXBaseResourceSupport{

	private final String resourceType = "lun";
	
	@JsonUnwrapped
	private EMCVNXLun lun;
	
	// Dropped from the JSON when null, so LUNs not built as versions simply omit these fields.
	@ECJsonIgnoreNullValue
	private String originalPk;
	
	@ECJsonIgnoreNullValue
	private String protectionTime;

	@ECJsonIgnoreNullValue
	private String sessionId;
	
	// Left null by the assembler's plain toResource overloads.
	private String rbacPath;

	// Reads through lun, so this fails if setLun was never called.
	public String getName() {
		return lun.getName();
	}

	public EMCVNXLun getLun() {
		return lun;
	}

	public void setLun(EMCVNXLun lun) {
		this.lun = lun;
	}

	public String getResourceType() {
		return resourceType;
	}
	
	public String getOriginalPk() {
		return originalPk;
	}

	public void setOriginalPk(String originalPk) {
		this.originalPk = originalPk;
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
