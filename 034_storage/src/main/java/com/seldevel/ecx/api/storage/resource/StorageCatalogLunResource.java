/*
 * Response resource for one catalog LUN. The LUN's fields are written inline beside a fixed "lun"
 * type tag and optional originalPk, protectionTime, sessionId and rbacPath values that callers
 * set.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { StorageCatalogLun.class, DTOProviderBaseIgnoreMixin.class })
public class StorageCatalogLunResource extends BaseResourceSupport {
	// Final with no setter, so every instance reports "lun".
	private final String resourceType = "lun";

	// Unwrapped: Jackson merges the LUN's properties into this object rather than nesting them.
	@JsonUnwrapped
	private StorageCatalogLun storageCatalogLun;

	@ECJsonIgnoreNullValue
	private String originalPk;

	@ECJsonIgnoreNullValue
	private Long protectionTime;

	@ECJsonIgnoreNullValue
	private String sessionId;

	private String rbacPath;

	// Delegates to the wrapped LUN, so setStorageCatalogLun must run first; with no LUN set, this
	// throws NullPointerException.
	public String getName() {
		return this.storageCatalogLun.getName();
	}

	public String getResourceType() {
		return resourceType;
	}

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

	public StorageCatalogLun getStorageCatalogLun() {
		return this.storageCatalogLun;
	}

	public void setStorageCatalogLun(StorageCatalogLun storageCatalogLun) {
		this.storageCatalogLun = storageCatalogLun;
	}
}
