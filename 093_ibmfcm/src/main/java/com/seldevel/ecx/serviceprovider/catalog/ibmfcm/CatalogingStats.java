/*
 * Holds timing and count totals for one kind of cataloged object. The set methods replace a value
 * and the add methods accumulate into it, starting from zero.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

public class CatalogingStats {
	private String objectName;
	/**
	 * The unit is whatever callers pass; FCMBackup passes milliseconds measured with
	 * System.currentTimeMillis.
	 */
	private long apiTime = 0;
	private long persistTime = 0;
	private long objectCount = 0;

	public CatalogingStats(String name){
		objectName = name;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public long getApiTime() {
		return apiTime;
	}

	public void setApiTime(long apiTime) {
		this.apiTime = apiTime;
	}

	public void addApiTime(long apiTime) {
		this.apiTime += apiTime;
	}

	public long getPersistTime() {
		return persistTime;
	}

	public void setPersistTime(long persistTime) {
		this.persistTime = persistTime;
	}

	public void addPersistTime(long persistTime) {
		this.persistTime += persistTime;
	}

	public long getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(long objectCount) {
		this.objectCount = objectCount;
	}

	public void addObjectCount(long objectCount) {
		this.objectCount += objectCount;
	}
}
