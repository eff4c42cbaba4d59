package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySiteResourceLinks extends HypervisorCatalogBaseResourceLinks {
	
	public static String VERSION = "version";
	public static String SITE = "site";

	public VersionCopySiteResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public void buildLinks(String siteId, String siteName, String fromParam) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// withSelfRel is used only to read the controller's absolute href; that Link object itself
		// is discarded.
		String controllerHref = controllerLink.withSelfRel().getHref();
		String siteHref = 
				controllerHref.substring(0, controllerHref.lastIndexOf('/'))
				+ "/site/" + siteId; 
		Link self = Link.of(siteHref);
		setSelf(self);
	}
}
