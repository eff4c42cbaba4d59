/*
 * Builds the fixed links for the resource token collection. Self is base/resourcetoken and up is
 * the ResourceManagerController base, and both are set during construction.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.api.resourcemanager.controller.ResourceManagerController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceTokensLinks extends CommonResourceLinks{

	public ResourceTokensLinks(){
		this.buildTokensLinks();
	}
	
	/**
	 * With no inputs, every instance gets the same two links.
	 */
	private void buildTokensLinks(){		
		WebMvcLinkBuilder resourceTokensLinkBuilder = 
				WebMvcLinkBuilder.linkTo(ResourceManagerController.class);
		
		Link self = resourceTokensLinkBuilder.slash("resourcetoken").withSelfRel(); 
		Link up = resourceTokensLinkBuilder.withRel("up");
		
		this.setSelf(self);
		this.setUp(up);
	}
	

}
