/*
 * Per-summary links. buildLinks stores, as the up link, a link to ProgressController's base
 * mapping made with withSelfRel. The vmsummaryId argument does not enter the link.
 */
package com.seldevel.ecx.api.progress.summary;

import com.seldevel.ecx.api.progress.controller.ProgressController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links for {@link ResourceSummaryResource}
 */
public class SummaryResourceLinks extends BaseResourceLinks {

	public SummaryResourceLinks() {
		super();
	}

	public void buildLinks(String vmsummaryId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(ProgressController.class);
		Link up = builder.withSelfRel();
		setUp(up);
	}

}
