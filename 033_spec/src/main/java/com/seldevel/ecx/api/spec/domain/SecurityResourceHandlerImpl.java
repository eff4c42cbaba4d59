/*
 * Registers the storage profile resource type with the security layer and maps a resource to its
 * API URL.
 */
package com.seldevel.ecx.api.spec.domain;

import com.syncsort.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Collections;
import java.util.Set;

public class SecurityResourceHandlerImpl implements SecurityResourceHandler {

	@Override
	public Set<String> getSupportedTypes() {
		return Collections.singleton("storageprofile");
	}

  @Override
  public String getLatestResourcePath(String rbacPath) {
    // default behavior is to return null, meaning rbacPath is the latest
  	return null;
  }
	
  @Override
  public String getUrlPathForResource(String resourceType, String resourceId) {
    // For example, type storageprofile and id 7 give "api/spec/storageprofile/7".
    return String.format("api/spec/%s/%s", resourceType, resourceId);
  }
}
