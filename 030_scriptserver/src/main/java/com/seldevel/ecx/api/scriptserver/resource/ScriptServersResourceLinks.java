/*
 * Links for the script server collection: self and create both point at the controller root.
 * buildLinks also builds a test action link, which is kept only in its own field and read through
 * getTest.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.seldevel.ecx.api.scriptserver.controller.ScriptServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ScriptServersResourceLinks extends BaseResourceLinks {

	private Link test;
	
	public Link getTest() {
		return test;
	}

	public void buildLinks() {
		Link self = WebMvcLinkBuilder.linkTo(ScriptServerController.class).withSelfRel();
		Link create = WebMvcLinkBuilder.linkTo(ScriptServerController.class).withRel("create");

		test = WebMvcLinkBuilder.linkTo(ScriptServerController.class).slash("?action=test").
				withRel("action");		
		
		setSelf(self);
		setCreate(create);
	}
}
