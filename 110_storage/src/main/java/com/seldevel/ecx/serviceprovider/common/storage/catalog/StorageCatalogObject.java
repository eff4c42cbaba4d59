/*
 * Base catalog record extended by the host, server, mirror, consistency group, volume group and
 * usage classes. It holds common storage fields as plain properties on top of DTOProviderBase, and
 * its setters store values as given, without validation or copying.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Date;
import java.util.Map;

public class StorageCatalogObject extends DTOProviderBase {
	
	/**
	 * The wildcard type lets any map be stored, but callers can only read entries, since the
	 * language allows put with nothing but null. The map is kept by reference, so later changes to
	 * it show through the getter.
	 */
	private Map<?,?> nativeObject;
	
	private String storageType;

	private String storageId;
	
	private String storageServerId;

	private String hostName;

	private Date creationTime;

	private String recoveryPoint;
	
	public StorageCatalogObject() {
		
	}
	
	public Map<?, ?> getNativeObject() {
		return nativeObject;
	}

	public void setNativeObject(Map<?, ?> nativeObject) {
		this.nativeObject = nativeObject;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getStorageId() {
		return storageId;
	}
	
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
	
	public String getStorageServerId() {
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	
	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
}
