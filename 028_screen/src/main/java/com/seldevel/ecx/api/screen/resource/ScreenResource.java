/*
 * Builds the JSON view of a single screen. toResource takes a map with "id" and "name" keys,
 * copies both values, derives an RBAC path from the id, and attaches a self link under
 * ScreenController.
 */
package com.seldevel.ecx.api.screen.resource;

import com.seldevel.ecx.api.screen.controller.ScreenController;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class ScreenResource extends BaseResourceSupport {

	/**
	 * The screen id is written to JSON as "id", not "screenId".
	 */
	@JsonProperty("id")
	private String screenId;
	private String name;
	private String rbacPath;

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRbacPath() {
    	return rbacPath;
    }

	public void setRbacPath(String rbacPath) {
    	this.rbacPath = rbacPath;
    }

	public static class ScreenResourceLinks extends BaseResourceLinks {
    	
		/**
		 * The self link is the ScreenController base link with the id appended as one more path
		 * segment.
		 */
		void buildLinks(String id) {
			ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(ScreenController.class);
			setSelf(controllerLink.slash(id).withSelfRel());
		}
    	
    }

    /**
     * For example, id "3" gives "screen:0/screen:3". A null id gives "screen:0/screen:null"
     * through string concatenation.
     */
    public static String computeRbacPath(String id) {
    	return "screen:0/screen:" + id;
    }
	
	
	/**
	 * If a key is missing from the map, the matching field gets whatever get returns for it. The
	 * same id is used for both the RBAC path and the link.
	 */
	public static ScreenResource toResource(Map<String,String> screenData) {
		ScreenResource resource = new ScreenResource();
		String screenId = screenData.get("id");
		resource.setScreenId(screenId);
		resource.setName(screenData.get("name"));
		resource.setRbacPath(computeRbacPath(screenId));
		
		ScreenResourceLinks links = new ScreenResourceLinks();
		links.buildLinks(screenId);
		resource.setLinks(links);
		
		return resource;
	}
}
