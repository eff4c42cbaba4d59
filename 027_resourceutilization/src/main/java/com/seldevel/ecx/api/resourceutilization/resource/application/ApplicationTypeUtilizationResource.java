/*
 * Mutable summary for one application type that ApplicationUtilizationService fills through
 * setters: the type name, the summed database totals of its instances, the number of instances
 * returned, and one entry for each instance that had a database total.
 */
package com.seldevel.ecx.api.resourceutilization.resource.application;

import java.util.List;

public class ApplicationTypeUtilizationResource {

	private String type;
	/**
	 * Both counts stay null when the instance lookup returns no list; callers skip null counts
	 * when summing.
	 */
	private Long protectedDatabases;
	private Long protectedInstances;
	private List<ApplicationInstanceUtilizationResource> applicationInstanceUtilizationResourceList;
	
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	public Long getProtectedInstances() {
		return protectedInstances;
	}

	public void setProtectedInstances(Long protectedInstances) {
		this.protectedInstances = protectedInstances;
	}

	public Long getProtectedDatabases() {
		return protectedDatabases;
	}

	public void setProtectedDatabases(Long protectedDatabases) {
		this.protectedDatabases = protectedDatabases;
	}

	public List<ApplicationInstanceUtilizationResource> getApplicationInstanceUtilizationResourceList() {
		return applicationInstanceUtilizationResourceList;
	}

	public void setApplicationInstanceUtilizationResourceList(
			List<ApplicationInstanceUtilizationResource> applicationInstanceUtilizationResourceList) {
		this.applicationInstanceUtilizationResourceList = applicationInstanceUtilizationResourceList;
	}

}
