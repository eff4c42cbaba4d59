/*
 * Response body wrapping a list of protected non-file application records. The assembler fills it
 * through the list constructor, and the getter returns the list as given.
 */
package com.seldevel.ecx.api.application.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class ApplicationProtectedDbsResource extends BaseResourceSupport {
	private List<ApplicationProtectedDbResource> dbs;
	
	public ApplicationProtectedDbsResource(List<ApplicationProtectedDbResource> dbs) {
		this.dbs = dbs;
	}
	
	public ApplicationProtectedDbsResource() {
	}

	public List<ApplicationProtectedDbResource> getDbs() {
		return dbs;
	}

	public void setFilesystems(List<ApplicationProtectedDbResource> dbs) {
		this.dbs = dbs;
	}
}
