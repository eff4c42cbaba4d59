/*
 * Converts application metadata into an ApplicationResource in one of two ways. The first builds
 * the name, type, RBAC path and links from registered controller info. The second reads those same
 * values back from a JSON node.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.rbac.Path;
import com.fasterxml.jackson.databind.JsonNode;

public class ApplicationResourceAssembler {
	
	/**
	 * A null requestParams gives plain links. Otherwise the catalog variant appends the parameters
	 * to each link.
	 */
	public ApplicationResource toResource(String parentUrl,ApplicationControllerInfo application, String requestParams){
		ApplicationResource resource = new ApplicationResource();
		resource.setName(application.getDisplayName());
		resource.setType(application.getApplicationType());
		resource.setRbacPath(Path.getApplicationPath(application.getRbacName()));
		
		ApplicationResourceLinks links = new ApplicationResourceLinks();
		if(requestParams == null){
			links.buildLinks(parentUrl,application.getEndpoint());
		}else{
			links.buildCatalogLinks(parentUrl,application.getEndpoint(), requestParams);
		}
		
		// Matched ignoring case, so "SAPHANA" and "oracle" also qualify. A null application type
		// throws here.
		if(application.getApplicationType().equalsIgnoreCase("saphana") || 
		   application.getApplicationType().equalsIgnoreCase("Oracle") ||
		   application.getApplicationType().equalsIgnoreCase("Kubernetes"))
		{
			// these application types expose no database group links
			links.setDatabasegroups(null);
			links.setDatabasegroupview(null);
		}
		
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Expects "name", "type" and "rbacPath" keys. A missing key makes get return null and the
	 * textValue call throw. The links node is attached as-is, without rebuilding.
	 */
	public ApplicationResource toResource(JsonNode jsonNode){
		ApplicationResource resource = new ApplicationResource();
		resource.setName(jsonNode.get("name").textValue());
		resource.setType(jsonNode.get("type").textValue());
		resource.setRbacPath(jsonNode.get("rbacPath").textValue());
		resource.setLinks(jsonNode.get("links"));
		return resource;
	}
}
