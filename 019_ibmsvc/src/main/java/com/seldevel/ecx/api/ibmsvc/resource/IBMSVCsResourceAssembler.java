/*
 * Turns server records into collection output in two ways. Registered servers come from the
 * registrar, are each built by the detail assembler, and are rendered to a JSON string with this
 * class's own mapper. Catalog system infos are each built by the resource assembler and wrapped in
 * an IBMSVCsResource object that is returned unserialised. The registrar overload needs init to
 * have run first, since the mapper stays null until then.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRegistar;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Builds the list of registered servers the caller may view.
 */
public class IBMSVCsResourceAssembler {

	@Autowired
	private IBMSVCDetailResourceAssembler ibmSvcDetailResourceAssembler;

	@Autowired
	private IBMSVCResourceAssembler ibmSvcResourceAssembler;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	/**
	 * Built once in init and shared by every call to the registrar overload; only that overload
	 * uses it.
	 */
	private ObjectMapper mapper;

	/**
	 * A private mapper, so the element list is named "ibmsvcs" only in this assembler's output.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, IBMSVCsResourceNameMixin.class);
	}

	/**
	 * Each entry of listAll() becomes one element, in listing order. An empty registrar still
	 * yields a collection, with no elements, carrying the self and create links.
	 */
	public String toResource(IBMSVCRegistar ibmSvcRegistar, BaseQueryOptions queryOptions) {
		List<IBMSVCResource> resources = new ArrayList<IBMSVCResource>();
		for (IBMSVC ibmsvc : ibmSvcRegistar.listAll()) {
			resources.add(ibmSvcDetailResourceAssembler.toResource(ibmsvc));
		}
		// Self and create both point at the controller's base path and differ only in their rel.
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ControllerLinkBuilder.linkTo(IBMSVCController.class).withSelfRel());
		links.setCreate(ControllerLinkBuilder.linkTo(IBMSVCController.class).withRel("create"));
		CollectionResource<IBMSVCResource> resource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, IBMSVCController.class);
		// Serialised here rather than by the framework, so the mix-in added in init sets the
		// element name.
		return IBMSVCUtil.jsonToString(mapper, resource);
	}

	/**
	 * The server nodes found in the catalog; every link carries the catalog request parameters.
	 */
	public IBMSVCsResource toResource(IBMSVCSystemInfo[] systemInfos, BaseQueryOptions queryOptions) {
		List<IBMSVCResource> resources = new ArrayList<IBMSVCResource>();
		for (IBMSVCSystemInfo systemInfo : systemInfos) {
			resources.add(ibmSvcResourceAssembler.toResource(systemInfo, queryOptions));
		}
		// Computed once and appended to the self path, so following self repeats the same catalog
		// query.
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(requestParams).withSelfRel());
		IBMSVCsResource resource = new IBMSVCsResource();
		// The object is returned as is. Its element name comes from the class-level mix-in
		// annotations on IBMSVCsResource, not from a private mapper.
		resource.setIbmsvcs(ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCCatalogController.class));
		return resource;
	}
}
