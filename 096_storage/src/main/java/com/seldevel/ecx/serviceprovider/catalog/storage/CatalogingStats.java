/*
 * Accumulates, for one named object type, the time spent in the storage API, the time spent
 * converting and persisting, and how many objects were cataloged. The add methods sum into totals
 * that start at zero, while the setters overwrite them.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

/**
 * Helper class to track statistics of provider objects.
 */
public class CatalogingStats {
	private String objectName;
	
	private long apiTime = 0;
	
	private long persistTime = 0;
	
	/**
	 * Callers pass int counts, which widen to this double without loss.
	 */
	private double objectCount = 0;
	
	public CatalogingStats(String name) {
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

	public double getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(double objectCount) {
		this.objectCount = objectCount;
	}
	
	public void addObjectCount(double objectCount) {
		this.objectCount += objectCount;
	}
}
