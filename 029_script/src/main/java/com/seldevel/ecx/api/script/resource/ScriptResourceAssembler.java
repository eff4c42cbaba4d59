/*
 * Turns a Script into a ScriptResource for one HTTP request by storing the script, deriving its
 * RBAC path from the id, and attaching links built from the request, the id, the injected AssocLib
 * and the current session id.
 */
package com.seldevel.ecx.api.script.resource;

import com.seldevel.ecx.api.script.domain.Script;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class ScriptResourceAssembler {

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private SecurityHelper securityHelper;

	public ScriptResource toResource(HttpServletRequest request, Script script) {
		ScriptResource resource = new ScriptResource();
		resource.setScript(script);
		// For id 42 the path is root:0/script:0/script:42; a null id gives script:null through
		// string concatenation.
		resource.setRbacPath("root:0/script:0/script:" + script.getId());
		ScriptResourceLinks links = new ScriptResourceLinks();
		links.buildLinks(request, script.getId(), assocLib,
				securityHelper.getSessionId());
		resource.setLinks(links);
		return resource;
	}
}
