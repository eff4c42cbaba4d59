/*
 * Response resource for one catalog consistency group. The group's own fields are written inline,
 * next to a fixed type tag and optional originalPk, protectionTime, sessionId and rbacPath values
 * that callers fill in through setters.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { StorageCatalogConsistencyGroup.class, DTOProviderBaseIgnoreMixin.class })
public class StorageCatalogConsistencyGroupResource extends BaseResourceSupport {
	// Final with no setter, so getResourceType reports "consistencyGroup" for every instance.
	private final String resourceType = "consistencyGroup";

	// Unwrapped: Jackson merges the group's properties into this object's JSON rather than nesting
	// them under a field name.
	@JsonUnwrapped
	private StorageCatalogConsistencyGroup storageCatalogConsistencyGroup;

	@ECJsonIgnoreNullValue
	private String originalPk;

	// A boxed Long, so it stays null until set.
	@ECJsonIgnoreNullValue
	private Long protectionTime;
	@ECJsonIgnoreNullValue
	private String sessionId;

	// Unlike the three fields above, rbacPath carries no null-value annotation.
	private String rbacPath;

	public StorageCatalogConsistencyGroup getStorageCatalogConsistencyGroup() {
		return this.storageCatalogConsistencyGroup;
	}

	public void setStorageCatalogConsistencyGroup(StorageCatalogConsistencyGroup storageCatalogConsistencyGroup) {
		this.storageCatalogConsistencyGroup = storageCatalogConsistencyGroup;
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
}
