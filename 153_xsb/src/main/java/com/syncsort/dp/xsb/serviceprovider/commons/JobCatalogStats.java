package com.syncsort.dp.xsb.serviceprovider.commons;

/**
 * Totals of a catalog job over all its tasks: objects cataloged, time spent in provider API calls
 * and time spent persisting.
 */
public class JobCatalogStats {

	private double objectTotalCount;
	private long apiTotalTime;
	private long persistTotalTime;

	public synchronized void addObjectTotalCount(double count) {
		objectTotalCount += count;
	}

	public synchronized void addApiTotalTime(long time) {
		apiTotalTime += time;
	}

	public synchronized void addPersistTotalTime(long time) {
		persistTotalTime += time;
	}

	public synchronized double getObjectTotalCount() {
		return objectTotalCount;
	}

	public synchronized long getApiTotalTime() {
		return apiTotalTime;
	}

	public synchronized long getPersistTotalTime() {
		return persistTotalTime;
	}
}
