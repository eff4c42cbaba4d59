/*
 * Spring component telling the shared security layer which resource types this module serves and
 * how to build a URL path for each; it returns null as the latest path.
 */
package com.seldevel.ecx.api.security.service;

import com.syncsort.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ResourceHandler implements SecurityResourceHandler {
	
	@Override
	public Set<String> getSupportedTypes() {
		return new HashSet<>(Arrays.asList("role", "user", "resourcepool"));
	}

	@Override
	public String getLatestResourcePath(String rbacPathStr) {
		return null;
	}

	@Override
	public String getUrlPathForResource(String type, String id) {
		// For type "role" and id "5" this yields "api/security/role/5".
		return "api/security/" + type + "/" + id;
	}
}
