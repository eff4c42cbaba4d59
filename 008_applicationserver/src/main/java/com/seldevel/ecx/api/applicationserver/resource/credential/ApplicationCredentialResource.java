/*
 * JSON view of one application credential, serialized with null fields left out. The credential's
 * own properties appear at the top level beside the resource type, rbac path and links.
 */
package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationCredentialResource extends BaseResourceSupport {

	private final String resourceType = "applicationCredential";
	/**
	 * Unwrapping flattens the credential's fields into this object's JSON, so their names must not
	 * clash with resourceType, rbacPath or the inherited fields.
	 */
	@JsonUnwrapped
	private ApplicationCredential credential;

	private String rbacPath;

	/**
	 * @return the credential
	 */
	public ApplicationCredential getCredential() {
		return credential;
	}

	/**
	 * @param credential the credential to set
	 */
	public void setCredential(ApplicationCredential credential) {
		this.credential = credential;
	}

	/**
	 * @return the rbacPath
	 */
	public String getRbacPath() {
		return rbacPath;
	}

	/**
	 * @param rbacPath the rbacPath to set
	 */
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * @return the resourcetype
	 */
	public String getResourceType() {
		return resourceType;
	}

}
