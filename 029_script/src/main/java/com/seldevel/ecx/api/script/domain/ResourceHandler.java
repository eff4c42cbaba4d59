/*
 * Declares script as the one resource type this security handler supports, and builds the API URL
 * path for a script id.
 */
package com.seldevel.ecx.api.script.domain;

import com.syncsort.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ResourceHandler implements SecurityResourceHandler {
	@Override
	public Set<String> getSupportedTypes() {
		return new HashSet<String>(Arrays.asList(ScriptRbac.RESTYPE));
	}
	
	@Override
	public String getLatestResourcePath(String rbacPathStr) {
		return null;
	}
	
	@Override
	public String getUrlPathForResource(String type, String id) {
		// The type argument is not used, so id 50 gives api/script/50.
		return "api/" + ScriptRbac.RESTYPE + "/" + id;
	}
}
