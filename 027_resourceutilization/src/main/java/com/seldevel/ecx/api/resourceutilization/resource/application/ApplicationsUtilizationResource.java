/*
 * Top-level result of the application utilization query: the set of application types found, the
 * summed instance and database counts, and the per-type breakdown. ApplicationUtilizationService
 * sets all four fields through setters once its loop has finished, so a freshly constructed object
 * has every field null.
 */
package com.seldevel.ecx.api.resourceutilization.resource.application;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;
import java.util.Set;

public class ApplicationsUtilizationResource extends BaseResourceSupport {
		
	private Set<String> applicationTypes;
	private Long instances;
	private Long databases;
	
	/**
	 * Package-private, unlike the other fields; read and written through the accessors below.
	 */
	List<ApplicationTypeUtilizationResource> applicationTypeUtilizationResourceList;

	public List<ApplicationTypeUtilizationResource> getApplicationTypeUtilizationResourceList() {
		return applicationTypeUtilizationResourceList;
	}

	public void setApplicationTypeUtilizationResourceList(
			List<ApplicationTypeUtilizationResource> applicationTypeUtilizationResourceList) {
		this.applicationTypeUtilizationResourceList = applicationTypeUtilizationResourceList;
	}

	public void setApplicationTypes(Set<String> applicationTypes) {
		this.applicationTypes = applicationTypes;
	}

	public void setInstances(Long instances) {
		this.instances = instances;
	}

	public void setDatabases(Long databases) {
		this.databases = databases;
	}
	
	public Set<String> getApplicationTypes() {
		return applicationTypes;
	}

	public Long getInstances() {
		return instances;
	}

	public Long getDatabases() {
		return databases;
	}

}
