/*
 * Wraps a list of RBAC path selections in a resource object, built through the static toResource
 * factory.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class RbacPathsResource extends BaseResourceSupport {
	private List<String> rbacSelections;

	public List<String> getRbacSelections() {
		return rbacSelections;
	}

	public void setRbacSelections(List<String> rbacSelections) {
		this.rbacSelections = rbacSelections;
	}

	/**
	 * Stores the given list reference, so later changes to that list show through the resource.
	 */
	public static RbacPathsResource toResource(List<String> rbacSelections) {
		RbacPathsResource assignmentResource = new RbacPathsResource();
		assignmentResource.setRbacSelections(rbacSelections);
				
		return assignmentResource;
	}
}
