/*
 * Carries what a DBUpdater needs for one job: job id, key and type, the observer holding that
 * job's summaries, and a catalog provider. The caller sets the id and observer before requesting
 * the bean, because the DBUpdater constructor reads them. initalizeDbUpdaterSchedule then sets the
 * provider, and the same object is handed to DBUpdaterTask.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

public class DBUpdaterInfo {

	String jobId;
	String jobKey;
	ResourceSummaryObserver resourceSummaryObserver;
	/**
	 * Set by DBUpdater before the task is created; it is null when the catalog connection failed.
	 */
	DTOCatalogProvider catalogProvider;
	String jobType;
	
	public String getJobId() {
		return jobId;
	}
	public String getJobKey() {
		return jobKey;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public void setJobKey(String jobKey) {
		this.jobKey = jobKey;
	}
	public ResourceSummaryObserver getResourceSummaryObserver() {
		return resourceSummaryObserver;
	}
	public void setResourceSummaryObserver(ResourceSummaryObserver vmSummaryObserver) {
		this.resourceSummaryObserver = vmSummaryObserver;
	}
	public DTOCatalogProvider getCatalogProvider() {
		return catalogProvider;
	}
	public void setCatalogProvider(DTOCatalogProvider catalogProvider) {
		this.catalogProvider = catalogProvider;
	}
	
	public String getJobType() {
		return jobType;
	}
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	
}
