package com.seldevel.ecx.api.security.domain;

/**
 * Request body of a permission check: the RBAC path of the resource.
 */
public class CheckPermissionInput {

	private String resourcePath;

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void validate() {
		if (resourcePath == null || resourcePath.trim().isEmpty()) {
			throw new XSBResourcePathNotValidException();
		}
	}
}
