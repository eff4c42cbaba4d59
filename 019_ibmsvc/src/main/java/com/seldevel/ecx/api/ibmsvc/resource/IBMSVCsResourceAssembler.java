package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRegistar;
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

	private ObjectMapper mapper;

	/**
	 * A private mapper, so the element list is named "ibmsvcs" only in this assembler's output.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, IBMSVCsResourceNameMixin.class);
	}

	public String toResource(IBMSVCRegistar ibmSvcRegistar, BaseQueryOptions queryOptions) {
		List<IBMSVCResource> resources = new ArrayList<IBMSVCResource>();
		for (IBMSVC ibmsvc : ibmSvcRegistar.listAll()) {
			resources.add(ibmSvcDetailResourceAssembler.toResource(ibmsvc));
		}
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ControllerLinkBuilder.linkTo(IBMSVCController.class).withSelfRel());
		links.setCreate(ControllerLinkBuilder.linkTo(IBMSVCController.class).withRel("create"));
		CollectionResource<IBMSVCResource> resource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
