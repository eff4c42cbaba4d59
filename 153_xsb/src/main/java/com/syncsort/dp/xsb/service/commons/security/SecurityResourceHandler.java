package com.syncsort.dp.xsb.service.commons.security;

import java.util.Set;

/**
 * Maps the RBAC resource types of an API part to its resource URLs.
 */
public interface SecurityResourceHandler {

	Set<String> getSupportedTypes();

	/**
	 * @return the current path of a resource moved since the RBAC path was made, or null when
	 *         the given path is the latest
	 */
	String getLatestResourcePath(String rbacPath);

	String getUrlPathForResource(String resourceType, String resourceId);
}
