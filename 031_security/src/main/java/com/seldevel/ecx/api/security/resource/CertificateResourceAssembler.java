/*
 * Turns certificate service records into REST resources with hypermedia links, one at a time or as
 * a list wrapped in a collection resource. The list method maps each record through the
 * single-item method, then adds collection-level up, self and create links. The single-item method
 * copies the record's fields and then asks the injected CertificateService, per certificate type
 * and id, whether to add download, delete and edit links. Links appear only when the matching
 * permission check returns true, so what a response shows depends on the current caller's rights
 * as seen by the service.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.CertificateController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateResource;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class CertificateResourceAssembler {

	/**
	 * Source of the permission checks that decide which links each resource exposes.
	 */
	@Autowired private CertificateService service;

	/**
	 * The request, query options and filters are only passed through to the single-item method,
	 * which does not use them; the order of the input list is kept.
	 */
	public CertsResource toResource(HttpServletRequest request, List<CertificateResource> crts, BaseQueryOptions queryOptions, JsonFilters filters) {
		CertsResource resources = new CertsResource();

		List<CertResource> crtList = new ArrayList<CertResource>();
		for (CertificateResource crt : crts ) {
			crtList.add(toCertificateResource(request, crt, queryOptions, filters));
		}

		//Generate Hypermedia Links
		BaseResourceLinks links = new BaseResourceLinks();
		// Every link is built relative to CertificateController's base mapping, with "certificate"
		// appended for the collection and item paths.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(CertificateController.class);
		links.setUp(controllerLink.withRel("up")); 
		links.setSelf(controllerLink.slash("certificate").withSelfRel());

		//Add create link, HATEOAS way
		if (service.hasCreatePermission())
			links.setCreate(controllerLink.slash("certificate").withRel("create"));

		//Set the resource elements
		resources.setCertificates(crtList);
		resources.setLinks(links);

		return resources;
	}

	/**
	 * Copies the record's fields, then adds links: up and self always, and download, delete and
	 * edit only when the matching permission check for this certificate's type and id passes.
	 */
	public CertResource toCertificateResource(HttpServletRequest request, CertificateResource crt, BaseQueryOptions queryOptions, JsonFilters filters) {
		CertificateResourceLinks links = new CertificateResourceLinks();
		CertResource certResource = new CertResource();
		copyTo(crt, certResource);

		//Generate Hypermedia Links
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(CertificateController.class);
		links.setUp(controllerLink.withRel("up"));
		links.setSelf(controllerLink.slash("certificate").slash(crt.getId()).withSelfRel());
		// This second setUp replaces the one two lines above, so the final up link points at the
		// certificate collection rather than the controller root.
		links.setUp(controllerLink.slash("certificate").withRel("up"));

		//Set download link if the user has permission to view the cert
		if (service.hasViewPermission(crt.getType(), Long.toString(crt.getId())))
			links.setDownload(controllerLink.slash("certificate").slash(crt.getId()).slash("download").withSelfRel());

		//Set delete link if user has permission to delete the cert
		if (service.hasDeletePermission(crt.getType(), Long.toString(crt.getId())))
			links.setDelete(controllerLink.slash("certificate").slash(crt.getId()).withSelfRel());

		//Set edit link if user has permission to edit the cert
		if (service.hasEditPermission(crt.getType(), Long.toString(crt.getId())))
			links.setEdit(controllerLink.slash("certificate").slash(crt.getId()).withSelfRel());

		//Set the links
		certResource.setLinks(links);

		return certResource;
	}

	/**
	 * Copies the given instance of {@link CertificateResource} to
	 * the given instance of {@link CertResource}.
	 */ 
	private void copyTo(CertificateResource crt, CertResource crtResource) {
		crtResource.setDisplayName(crt.getDisplayName());
		crtResource.setId(crt.getId());
		crtResource.setComment(crt.getComment());
		crtResource.setLastUpdated(crt.getLastUpdated());
		crtResource.setName(crt.getName());
		crtResource.setType(crt.getType());
		crtResource.setStoreId(crt.getStoreId());
		crtResource.setRbacPath(crt.getRbacPath());
	}
}
