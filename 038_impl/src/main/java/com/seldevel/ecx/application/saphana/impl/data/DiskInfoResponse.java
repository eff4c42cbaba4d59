/*
 * Binds a JSON reply carrying two status flags and a list of path entries, which Jackson builds as
 * DiscoverResult datafile objects.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DiskInfoResponse {
	/**
	 * Fields are package-private, so same-package code can read them without the getters; both
	 * flags default to false when absent.
	 */
	@JsonProperty
	boolean issuccess;
	
	@JsonProperty
	boolean partial;
	
	/**
	 * Stays null, not empty, when the reply has no paths key.
	 */
	@JsonProperty
	List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> paths;
	
	
	public boolean getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public boolean getPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> getPaths() {
		return paths;
	}

	public void setPaths(List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> paths) {
		this.paths = paths;
	}

}
