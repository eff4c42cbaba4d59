/*
 * Collection-level links: self and create both point at the controller's base path and differ only
 * in their relation name.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PureStoragesResourceLinks extends BaseResourceLinks {

	public void buildLinks() {
		ControllerLinkBuilder clb = ControllerLinkBuilder.linkTo(PureStorageController.class);
		Link self = clb.withSelfRel();
		Link create = clb.withRel("create");
		setSelf(self);
		setCreate(create);
	}
}
