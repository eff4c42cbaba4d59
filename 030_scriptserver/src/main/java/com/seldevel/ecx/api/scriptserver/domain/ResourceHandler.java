/*
 * Declares to the shared security layer that resources of type "script" are handled here. A
 * script's URL path is built from its id alone, and no latest RBAC path is ever reported.
 */
package com.seldevel.ecx.api.scriptserver.domain;

import com.syncsort.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ResourceHandler implements SecurityResourceHandler {

	@Override
	public Set<String> getSupportedTypes() {
		return new HashSet<>(Arrays.asList("script"));
	}

	@Override
	public String getLatestResourcePath(String rbacPathStr) {
		return null;
	}

	@Override
	public String getUrlPathForResource(String type, String id) {
		return "api/script/" + id;
	}

}
