/*
 * Collection-level links. buildLinks sets a self link to ProgressController's base mapping, and
 * its parentType and parentId arguments do not enter the link. SummariesResourceAssembler sets the
 * same self link directly.
 */
package com.seldevel.ecx.api.progress.summary;

import com.seldevel.ecx.api.progress.controller.ProgressController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SummariesResourceLinks extends BaseResourceLinks {

	public SummariesResourceLinks() {
		super();
	}

	public void buildLinks(String parentType, String parentId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(ProgressController.class);
		Link self = builder.withSelfRel();
		setSelf(self);

	}
}
