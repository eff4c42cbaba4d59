/*
 * Wraps one provider storage object as a JSON resource, adding a fixed type, protection time,
 * session id and an rbac path. The @JsonUnwrapped field puts the storage's own properties directly
 * into this object's JSON instead of nesting them. getName reads from that storage, so setStorage
 * must be called before it.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {
	EMCVNXStorageResource.class,
	DTOProviderBaseIgnoreMixin.class
})
public class StorageResource extends EMCVNXBaseResourceSupport
{
	// Always "storage" with no setter, so every instance reports the same type.
	private final String resourceType = "storage";
  
	@JsonUnwrapped
	private EMCVNXStorageResource storage;
	
	@ECJsonIgnoreNullValue
	private String protectionTime;
	
	@ECJsonIgnoreNullValue
	private String sessionId;
	
	// rbac path
	private String rbacPath;
	
	// Throws a NullPointerException if no storage has been set yet.
	public String getName()
	{
		return storage.getName();
	}
	
	public EMCVNXStorageResource getStorage() {
		return storage;
	}

	public void setStorage(EMCVNXStorageResource storage) {
		this.storage = storage;
	}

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
