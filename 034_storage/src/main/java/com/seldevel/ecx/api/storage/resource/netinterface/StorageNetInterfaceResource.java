/*
 * Holds one network interface for JSON output. @JsonUnwrapped flattens the wrapped catalog
 * object's fields into the same JSON object, next to a fixed resource type, an RBAC path and the
 * optional original key, protection time and session id. Links come from the base class and are
 * set by the assemblers after the wrapped object is assigned.
 */
package com.seldevel.ecx.api.storage.resource.netinterface;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class StorageNetInterfaceResource extends BaseResourceSupport {

	/**
	 * Final with no setter, so every instance reports "netinterface" as its type.
	 */
	private final String resourceType = "netinterface";
	
	@JsonUnwrapped
	private StorageCatalogNetInterface storageNetInterface;

	@ECJsonIgnoreNullValue
	private String originalPk;

	@ECJsonIgnoreNullValue
	private Long protectionTime;

	@ECJsonIgnoreNullValue
	private String sessionId;

	/**
	 * Returns the storage net interface
	 * @return The storage net interface
	 */
	public StorageCatalogNetInterface getStorageNetInterface() {
		return storageNetInterface;
	}
	
	/**
	 * Sets the storage net interface
	 * @param storageNetInterface The storage net interface
	 */
	public void setStorageNetInterface(StorageCatalogNetInterface storageNetInterface) {
		this.storageNetInterface = storageNetInterface;
	}
	
	public String getName() {
		// Delegates to the wrapped object, so this throws NullPointerException if
		// setStorageNetInterface was never called or was given null.
		return storageNetInterface.getName();
	}
	
	public String getResourceType() {
		return resourceType;
	}

	private String rbacPath;

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getOriginalPk() {
		return originalPk;
	}

	public void setOriginalPk(String originalPk) {
		this.originalPk = originalPk;
	}

	public Long getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
