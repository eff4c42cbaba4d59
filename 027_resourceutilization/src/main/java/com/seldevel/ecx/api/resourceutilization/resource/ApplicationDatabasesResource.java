/*
 * Wraps a list of application databases together with a count. Null fields are left out of the
 * JSON, so an unset list or total is omitted rather than written as null.
 */
package com.seldevel.ecx.api.resourceutilization.resource;

import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDatabasesResource extends BaseResourcesSupport {
	List<ApplicationDatabaseResource> databases;
	/**
	 * The total is set on its own and is never derived from the size of databases, so the two can
	 * differ.
	 */
	Integer total;

	public List<ApplicationDatabaseResource> getDatabases() {
		return databases;
	}

	public void setDatabases(List<ApplicationDatabaseResource> databases) {
		this.databases = databases;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
