/*
 * Holds per-object-type cataloging counters: a name, accumulated API time, accumulated persist
 * time and an object count, all starting at zero. The add methods sum values into the counters, so
 * one instance can total many others, while the set methods overwrite them.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

public class CatalogingStats {
	private String objectName;
	private long apiTime;
	private long persistTime;
	/**
	 * Kept as a double, so counts and their totals are floating-point sums.
	 */
	private double objectCount;
	
	public CatalogingStats(String name) {
		apiTime = 0;
		persistTime = 0;
		objectCount = 0;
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
